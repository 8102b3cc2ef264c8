/*
 * Holds the result of scanning another kind of QR code: its text, a type code, a name and a file
 * path, written through setters only.
 */
package com.veltanex.spuu.model;

/**
 * 其他二维码的扫描结果
 */
public class CameraModel {
	private String code;
	/**
	 * 1 电话，2 网址，3 文本
	 */
	private int type;
	private String name;
	private String filepath;

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
}

/*
 * One message setting and whether it is switched on, stored as a code string and a boolean.
 */
package com.veltanex.spuu.model;

/**
 * 消息设置中的一项（news/ticket/recommend）及其开关
 */
public class SetCode {
	private String code;
	/**
	 * Switch state; false until setEnable is called.
	 */
	private boolean enable;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}

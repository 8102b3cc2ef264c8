/*
 * Plain value object for an update check: whether a newer version exists, where to download it and
 * which version it is. The no-argument constructor suits setter filling and the full one direct
 * use.
 */
package com.veltanex.spuu.model;

public class Update {
	/**
	 * 是否有最新版本
	 */
	private boolean isNew;
	/**
	 * 下载地址
	 */
	private String urlDownload;

	private String version;

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getUrlDownload() {
		return urlDownload;
	}

	public void setUrlDownload(String urlDownload) {
		this.urlDownload = urlDownload;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Update(boolean isNew, String urlDownload, String version) {
		super();
		this.isNew = isNew;
		this.urlDownload = urlDownload;
		this.version = version;
	}

	public Update() {
		super();
	}

	@Override
	public String toString() {
		// Renders all three fields on one line; string concatenation shows a null field as "null".
		return "Update [isNew=" + isNew + ", urlDownload=" + urlDownload + ", version=" + version + "]";
	}

}

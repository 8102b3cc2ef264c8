/*
 * Describes how a scan result should be shown: a type, a display type and a URL.
 */
package com.veltanex.spuu.model;

/**
 * 扫码结果的类型：displayType 为 "json" 时本地显示，为 "html" 时打开 url。
 */
public class UScan {
	private String type;
	/**
	 * Compared as a plain string, so values other than the two documented ones match neither
	 * display path.
	 */
	private String displayType;
	/**
	 * Used when the display type is html.
	 */
	private String url;

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Result of scanning a single item: an int owner flag, customer id, title and code, all stored as
 * given.
 */
package com.veltanex.spuu.model;

/**
 * 单品扫码结果（value 节点）
 */
public class SingleScan {
	/**
	 * Owner flag held as an int rather than a boolean; this class gives no meaning to particular
	 * values.
	 */
	private int isOwner;
	private String customerId;
	private String title;
	private String code;

	public int getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(int isOwner) {
		this.isOwner = isOwner;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

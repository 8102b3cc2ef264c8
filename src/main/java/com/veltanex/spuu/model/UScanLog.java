/*
 * One scan history entry: id, scanned bar code, brand name and creation time.
 */
package com.veltanex.spuu.model;

/**
 * 扫码记录
 */
public class UScanLog {
	private int id;
	/**
	 * Scanned code kept as text, so leading zeros survive.
	 */
	private String barCode;
	private String brandName;
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

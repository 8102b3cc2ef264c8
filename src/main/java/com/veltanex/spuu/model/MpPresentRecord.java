/*
 * Carries the details of one gift transfer as a flat set of text fields plus an int count and a
 * multi-brand flag. Values are filled by setters and read back one by one, with no validation or
 * derived state.
 */
package com.veltanex.spuu.model;

/**
 * 一次赠送记录的详情
 */
public class MpPresentRecord {
	/**
	 * Quantity transferred, an int; a count beyond the int range cannot be held here.
	 */
	private int count;
	private String createTime;
	private String id;
	/**
	 * Because the field is named isMultiBrand, its accessors are getIsMultiBrand and
	 * setIsMultiBrand, unlike the isMultiBrand and setMultiBrand pair in MpCollectRecord.
	 */
	private boolean isMultiBrand;
	private String message;
	private String name;
	private String picture;
	private String reName;
	private String record;
	private String userName;
	private String words;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns false until setIsMultiBrand is called, which is the Java default for a boolean
	 * field.
	 */
	public boolean getIsMultiBrand() {
		return isMultiBrand;
	}

	public void setIsMultiBrand(boolean isMultiBrand) {
		this.isMultiBrand = isMultiBrand;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getReName() {
		return reName;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}

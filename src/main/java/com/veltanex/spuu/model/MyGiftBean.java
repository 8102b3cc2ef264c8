/*
 * Describes one prize in the user's list: numeric id, title, logo address, type text and time
 * text, all stored as given.
 */
package com.veltanex.spuu.model;

/**
 * 我的奖品
 */
public class MyGiftBean {
	private int id;
	private String title;
	private String logo;
	/**
	 * Type is free text here, while UGift tracks its status as an int state.
	 */
	private String type;
	/**
	 * Time kept as an unparsed string.
	 */
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

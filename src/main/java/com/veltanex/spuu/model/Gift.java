/*
 * A prize within a lucky-draw item, referenced from LuckDraw: id, points, logo, rest, summary and
 * title.
 */
package com.veltanex.spuu.model;

/**
 * 摇奖项中的奖品
 */
public class Gift {
	private int id;
	/**
	 * integral and rest are kept as strings, not numbers.
	 */
	private String integral;
	private String logo;
	private String rest;
	private String summary;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setRest(String rest) {
		this.rest = rest;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

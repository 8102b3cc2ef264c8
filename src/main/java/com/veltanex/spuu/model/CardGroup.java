/*
 * A brand card group: id, name, number of cards and colour, kept as a plain holder.
 */
package com.veltanex.spuu.model;

/**
 * 品牌卡分组
 */
public class CardGroup {
	private int id;
	private String name;
	/**
	 * 分组中的卡数
	 */
	private int count;
	/**
	 * 分组颜色 0xRRGGBB
	 */
	private int color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The colour has no alpha part, for example 0xFF8800; CardGroupManager fills it from JSON.
	 */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}

/*
 * A lucky-draw item with an id, a name and one Gift; the gift is null until setGift is called.
 */
package com.veltanex.spuu.model;

/**
 * 摇奖项及其奖品
 */
public class LuckDraw {
	private int id;
	private String name;
	private Gift gift;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}
}

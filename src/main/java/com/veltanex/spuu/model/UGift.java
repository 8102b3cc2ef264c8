/*
 * Serializable gift record shared by the exchange list, draw results and the prize list. Each of
 * those uses only the fields it needs, and the rest keep their Java defaults.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 礼品（兑换礼品列表、摇奖结果、我的奖品共用）。chose 表示在兑换列表中是否被选中。
 */
public class UGift implements Serializable {
	/**
	 * Fixed serialization version; changing it stops older serialized gifts from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	/**
	 * 兑换所需积分
	 */
	private int price;
	/**
	 * 剩余数量
	 */
	private int rest;
	private String logo;
	private String summary;
	/**
	 * Selection state in the exchange list; false until setChose is called.
	 */
	private boolean chose;
	/**
	 * 领取状态
	 */
	private int state;
	/**
	 * Date and time are held as two separate strings and never combined here.
	 */
	private String date;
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

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRest() {
		return rest;
	}

	public void setRest(int rest) {
		this.rest = rest;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isChose() {
		return chose;
	}

	public void setChose(boolean chose) {
		this.chose = chose;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Counts new messages for one application type on one card. The constructor fixes cardId and type,
 * and only num can change later through setNum.
 */
package com.veltanex.spuu.model;

/**
 * 卡应用的新消息数（某张卡的某个应用类型有多少条新消息）
 */
public class PushMessage {
	private int cardId;
	/**
	 * Number of new messages; setNum replaces it outright rather than adding to it.
	 */
	private int num;
	/**
	 * 应用类型：brand/store/news/ticket/recommend/question/...
	 */
	private String type;

	public PushMessage(int cardId, int num, String type) {
		this.cardId = cardId;
		this.num = num;
		this.type = type;
	}

	public int getCardId() {
		return cardId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}
}

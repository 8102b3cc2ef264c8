/*
 * Serializable holder for one integral card entry. It keeps its own id, the id of the card it
 * belongs to, a code, an image code, vip text, the remaining balance as text, a colored flag,
 * customer service phone numbers and a message count. Fields are set either all at once through
 * the full constructor or one by one through setters, and nothing is validated or derived.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

public class MyIntegralCard implements Serializable {

	private static final long serialVersionUID = -3682018449010125244L;

	/**
	 * The int fields default to 0 when the no-argument constructor is used, so an unset id or
	 * cardId reads as 0 rather than null.
	 */
	private int id;

	// 卡Id
	private int cardId;
	// 兑换码
	private String code;
	// 图片编码
	private String imgCode;

	// 会员
	private String vip;
	// 余额
	private String restMoney;
	// 是否彩色标记
	private int colored;
	// 客服电话列表
	private List<String> customerServiceTel;
	// 消息数
	private int messageCount;

	public MyIntegralCard() {
		super();
	}

	/**
	 * Assigns every field directly; the phone list is stored by reference, so later changes to the
	 * caller's list are seen through getCustomerServiceTel.
	 */
	public MyIntegralCard(int id, int cardId, String code, String imgCode,
			String vip, String restMoney, int colored,
			List<String> customerServiceTel, int messageCount) {
		super();
		this.id = id;
		this.cardId = cardId;
		this.code = code;
		this.imgCode = imgCode;
		this.vip = vip;
		this.restMoney = restMoney;
		this.colored = colored;
		this.customerServiceTel = customerServiceTel;
		this.messageCount = messageCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgCode() {
		return imgCode;
	}

	public void setImgCode(String imgCode) {
		this.imgCode = imgCode;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getRestMoney() {
		return restMoney;
	}

	public int getColored() {
		return colored;
	}

	public void setColored(int colored) {
		this.colored = colored;
	}

	public void setRestMoney(String restMoney) {
		this.restMoney = restMoney;
	}

	public List<String> getCustomerServiceTel() {
		return customerServiceTel;
	}

	public void setCustomerServiceTel(List<String> customerServiceTel) {
		this.customerServiceTel = customerServiceTel;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	@Override
	public String toString() {
		return "MyIntegralCard [id=" + id + ", cardId=" + cardId + ", code="
				+ code + ", imgCode=" + imgCode + ", vip=" + vip
				+ ", restMoney=" + restMoney + ", colored=" + colored
				+ ", customerServiceTel=" + customerServiceTel
				+ ", messageCount=" + messageCount + "]";
	}

}

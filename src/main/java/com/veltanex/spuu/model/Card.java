/*
 * Serializable holder for a card package tied to a company id, with points, images, a colouring
 * flag, a message count, a balance, VIP text and a list of Tuopan items. Beyond its accessors it
 * defines only toString, so equality stays Object identity.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable{

	/**
	 * The serial version is set by hand, so serialized instances stay readable while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -7265723255476852873L;
	//卡包id
	private int id;
	//公司id
	private int companyId;
	//积分
	private int integral;
	//卡包名称
	private String title;
	//卡包背景图
	private String imgBg;
	//卡包logo图
	private String imgLogo;
	//卡包Icon图
	private String imgLogoSmall;
	//是否彩色化
	private int colored;
	//消息数
	private int mesgCount;
	//余额
	private String restMoney;
	//vip
	private String vip;
	//会员拓盘
	private List<Tuopan> tuopanList;
	//判断该卡包是E卡还是专享卡
	private String cardInfoFlag = "E";
	
	/**
	 * Leaves the int fields at 0 and the references null, with cardInfoFlag kept at its "E"
	 * initializer.
	 */
	public Card(){
		super();
	}
	
	/**
	 * Copies the thirteen arguments into the fields as given. A null cardInfoFlag replaces the "E"
	 * default, and the Tuopan list is the caller's own object, so later edits to it show through
	 * getTuopanList.
	 */
	public Card(int id, int companyId, int integral, String title,
			String imgBg, String imgLogo, String imgLogoSmall, int colored,
			int mesgCount, String restMoney, String vip, String cardInfoFlag,
			List<Tuopan> tuopanList) {
		super();
		this.id = id;
		this.companyId = companyId;
		this.integral = integral;
		this.title = title;
		this.imgBg = imgBg;
		this.imgLogo = imgLogo;
		this.imgLogoSmall = imgLogoSmall;
		this.colored = colored;
		this.mesgCount = mesgCount;
		this.restMoney = restMoney;
		this.vip = vip;
		this.cardInfoFlag = cardInfoFlag;
		this.tuopanList = tuopanList;
	}

	public String getImgLogoSmall() {
		return imgLogoSmall;
	}

	public void setImgLogoSmall(String imgLogoSmall) {
		this.imgLogoSmall = imgLogoSmall;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgBg() {
		return imgBg;
	}
	public void setImgBg(String imgBg) {
		this.imgBg = imgBg;
	}
	public String getImgLogo() {
		return imgLogo;
	}
	public void setImgLogo(String imgLogo) {
		this.imgLogo = imgLogo;
	}

	public List<Tuopan> getTuopanList() {
		return tuopanList;
	}

	public void setTuopanList(List<Tuopan> tuopanList) {
		this.tuopanList = tuopanList;
	}

	public String getCardInfoFlag() {
		return cardInfoFlag;
	}

	public void setCardInfoFlag(String cardInfoFlag) {
		this.cardInfoFlag = cardInfoFlag;
	}

	public int getColored() {
		return colored;
	}

	public void setColored(int colored) {
		this.colored = colored;
	}

	public int getMesgCount() {
		return mesgCount;
	}

	public void setMesgCount(int mesgCount) {
		this.mesgCount = mesgCount;
	}

	public String getRestMoney() {
		return restMoney;
	}

	public void setRestMoney(String restMoney) {
		this.restMoney = restMoney;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	@Override
	public String toString() {
		// Concatenates every field in a fixed order. Null references print as the text null, and
		// tuopanList is rendered by the list's own toString.
		return "Card [id=" + id + ", companyId=" + companyId + ", integral="
				+ integral + ", title=" + title + ", imgBg=" + imgBg
				+ ", imgLogo=" + imgLogo + ", imgLogoSmall=" + imgLogoSmall
				+ ", colored=" + colored + ", mesgCount=" + mesgCount
				+ ", restMoney=" + restMoney + ", vip=" + vip
				+ ", cardInfoFlag=" + cardInfoFlag + ", tuopanList="
				+ tuopanList + "]";
	}
	
	
}

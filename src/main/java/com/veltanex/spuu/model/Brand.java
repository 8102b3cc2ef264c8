/*
 * Serializable holder for one card package's display and account data, filled through the full
 * constructor or the setters and read through the getters. equals and hashCode both visit all
 * sixteen instance fields, so two equal Brands always give the same hash. Both list fields are
 * stored by reference, so later changes to a passed-in list show up in the Brand, in its equality
 * and in its hash.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is written by Java serialization, the list contents and their Tuopan elements
 * must be serializable too, or writing a Brand throws NotSerializableException.
 */
public class Brand implements Serializable{
	/**
	 * The serial version is set by hand, so saved instances keep loading while the fields stay
	 * compatible; changing the value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -139579165757185755L;
	/**
	 * 卡包id
	 */
	private int cardid;
	/**
	 * 卡包名称
	 */
	private String title ;
	/**
	 * 卡包背景图
	 */
	private String imgBg ;
	/**
	 * 卡包Icon图
	 */
	private String imgLogoSmall;
	/**
	 * 唯一编码
	 */
	private String code;
	/**
	 * 卡包二维码图片地址
	 */
	private String imgCode;
	/**
	 * 卡包vip信息
	 */
	private String vip;
	/**
	 * 消息数
	 */
	private int messageCount ;
	/**
	 * 余额
	 */
	private String restMoney ;
	/**
	 * 联系方式
	 */
	private List<String> customerServiceTel;
	/**
	 * 是否将整个卡包彩色化
	 */
	private int colored;
	/**
	 * 积分
	 */
	private int integral;
	/**
	 * 品牌logo地址
	 */
	private String imgLogo;
	/**
	 * 品牌简介
	 */
	private String summary;
	/**
	 * 判断该卡包是通用E卡还是专享卡
	 */
	private String cardInfoFlag = "E";
	/**
	 * 会员拓盘的条目
	 */
	private List<Tuopan> tuopanList;

	/**
	 * Leaves the int fields at 0 and the reference fields null, except cardInfoFlag, which keeps
	 * its initializer value "E".
	 */
	public Brand() {
		super();
	}
	
	/**
	 * Assigns all sixteen arguments unchecked; a null cardInfoFlag replaces the "E" default, and
	 * both lists are kept as the caller's own objects.
	 */
	public Brand(int cardid, String title, String imgBg,
			String imgLogoSmall, String code, String imgCode, String vip,
			int messageCount, String restMoney, List<String> customerServiceTel, int colored,
			int integral, String imgLogo, String summary, String cardInfoFlag,
			List<Tuopan> tuopanList) {
		super();
		this.cardid = cardid;
		this.title = title;
		this.imgBg = imgBg;
		this.imgLogoSmall = imgLogoSmall;
		this.code = code;
		this.imgCode = imgCode;
		this.vip = vip;
		this.messageCount = messageCount;
		this.restMoney = restMoney;
		this.customerServiceTel = customerServiceTel;
		this.colored = colored;
		this.integral = integral;
		this.imgLogo = imgLogo;
		this.summary = summary;
		this.cardInfoFlag = cardInfoFlag;
		this.tuopanList = tuopanList;
	}

	public int getCardid() {
		return cardid;
	}

	public void setCardid(int cardid) {
		this.cardid = cardid;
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

	public String getImgLogoSmall() {
		return imgLogoSmall;
	}

	public void setImgLogoSmall(String imgLogoSmall) {
		this.imgLogoSmall = imgLogoSmall;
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

	/**
	 * Boxes the int field, so this never returns null.
	 */
	public Integer getMessageCount() {
		return messageCount;
	}

	/**
	 * Unboxes into the int field, so the argument must not be null; an int argument binds to the
	 * int overload further down instead, and both overloads store the same field.
	 */
	public void setMessageCount(Integer messageCount) {
		this.messageCount = messageCount;
	}

	public String getRestMoney() {
		return restMoney;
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

	public int getColored() {
		return colored;
	}

	public void setColored(int colored) {
		this.colored = colored;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
	
	public String getCardInfoFlag() {
		return cardInfoFlag;
	}

	public void setCardInfoFlag(String cardInfoFlag) {
		this.cardInfoFlag = cardInfoFlag;
	}

	public List<Tuopan> getTuopanList() {
		return tuopanList;
	}

	public void setTuopanList(List<Tuopan> tuopanList) {
		this.tuopanList = tuopanList;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public String getImgLogo() {
		return imgLogo;
	}

	public void setImgLogo(String imgLogo) {
		this.imgLogo = imgLogo;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public int hashCode() {
		// Each step multiplies the running result by 31 and adds the next field's hash; null
		// references add 0 and int fields add their own value. With cardInfoFlag null and cardid
		// 5, the first two steps give 31*1+0 = 31, then 31*31+5 = 966; later steps wrap on int
		// overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cardInfoFlag == null) ? 0 : cardInfoFlag.hashCode());
		result = prime * result + cardid;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + colored;
		// A list's hash depends on its element order, so reordering customerServiceTel or
		// tuopanList changes this Brand's hash; a Brand changed through a setter while stored as a
		// HashMap key or in a HashSet can no longer be found there.
		result = prime * result + ((customerServiceTel == null) ? 0 : customerServiceTel.hashCode());
		result = prime * result + ((imgBg == null) ? 0 : imgBg.hashCode());
		result = prime * result + ((imgCode == null) ? 0 : imgCode.hashCode());
		result = prime * result + ((imgLogo == null) ? 0 : imgLogo.hashCode());
		result = prime * result + ((imgLogoSmall == null) ? 0 : imgLogoSmall.hashCode());
		result = prime * result + integral;
		result = prime * result + messageCount;
		result = prime * result + ((restMoney == null) ? 0 : restMoney.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((tuopanList == null) ? 0 : tuopanList.hashCode());
		result = prime * result + ((vip == null) ? 0 : vip.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// After the identity shortcut, the null and exact-class checks make any subclass instance
		// unequal to a plain Brand.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Brand other = (Brand) obj;
		// Reference fields are compared null-safely: two nulls match, null against non-null does
		// not, and otherwise the field's own equals decides. The first mismatch returns false.
		if (cardInfoFlag == null) {
			if (other.cardInfoFlag != null)
				return false;
		} else if (!cardInfoFlag.equals(other.cardInfoFlag))
			return false;
		if (cardid != other.cardid)
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (colored != other.colored)
			return false;
		if (customerServiceTel == null) {
			if (other.customerServiceTel != null)
				return false;
		} else if (!customerServiceTel.equals(other.customerServiceTel))
			return false;
		if (imgBg == null) {
			if (other.imgBg != null)
				return false;
		} else if (!imgBg.equals(other.imgBg))
			return false;
		if (imgCode == null) {
			if (other.imgCode != null)
				return false;
		} else if (!imgCode.equals(other.imgCode))
			return false;
		if (imgLogo == null) {
			if (other.imgLogo != null)
				return false;
		} else if (!imgLogo.equals(other.imgLogo))
			return false;
		if (imgLogoSmall == null) {
			if (other.imgLogoSmall != null)
				return false;
		} else if (!imgLogoSmall.equals(other.imgLogoSmall))
			return false;
		if (integral != other.integral)
			return false;
		if (messageCount != other.messageCount)
			return false;
		if (restMoney == null) {
			if (other.restMoney != null)
				return false;
		} else if (!restMoney.equals(other.restMoney))
			return false;
		if (summary == null) {
			if (other.summary != null)
				return false;
		} else if (!summary.equals(other.summary))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		// List.equals matches elements pairwise in order, so the same Tuopan items in a different
		// order make two Brands unequal.
		if (tuopanList == null) {
			if (other.tuopanList != null)
				return false;
		} else if (!tuopanList.equals(other.tuopanList))
			return false;
		if (vip == null) {
			if (other.vip != null)
				return false;
		} else if (!vip.equals(other.vip))
			return false;
		return true;
	}

	
	
	
}

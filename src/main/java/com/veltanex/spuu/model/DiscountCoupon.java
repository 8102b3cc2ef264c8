/*
 * Serializable coupon record with a no-argument constructor, a twelve-argument constructor
 * covering every field, bean accessors and a toString that lists all fields. It defines no equals
 * or hashCode, so two coupons with the same id are still distinct entries in a HashSet.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * Coupon model. Its fields have package access, so classes in com.veltanex.spuu.model can read and
 * write them directly without going through the setters.
 */
public class DiscountCoupon implements Serializable{
	
	/**
	 * The serial version is set by hand, so serialized coupons stay readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 248919356917213727L;
	/**
	 * The id and both flags use wrapper types, so each can be null; code that unboxes getIsUsed or
	 * getIsPass in a condition must check for null first.
	 */
	Integer id;
	String type;
	String title;
	//使用说明
	String detail;
	//券适用门店和使用期限
	String timeS;
	//是否已使用
	Boolean isUsed;
	//是否到期
	Boolean isPass;
	//地址
	String logo;
	//logo背景高清地址
	String imgHD;
	//二维码地址
	String imgCode;
	//公司简称
	String companyName;
	//内容
	String content;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Leaves all twelve fields null, including both Boolean flags.
	 */
	public DiscountCoupon() {
		super();
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getTimeS() {
		return timeS;
	}
	public void setTimeS(String timeS) {
		this.timeS = timeS;
	}
	/**
	 * For a Boolean wrapper the JavaBeans convention expects the get prefix, so bean tools map
	 * this getter to a property named isUsed; getIsPass works the same way.
	 */
	public Boolean getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}
	public Boolean getIsPass() {
		return isPass;
	}
	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getImgHD() {
		return imgHD;
	}
	public void setImgHD(String imgHD) {
		this.imgHD = imgHD;
	}
	public String getImgCode() {
		return imgCode;
	}
	public void setImgCode(String imgCode) {
		this.imgCode = imgCode;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	/**
	 * Assigns each argument to the field of the same name without checks; content comes last,
	 * after companyName.
	 */
	public DiscountCoupon(Integer id, String type, String title,
			String detail, String timeS, Boolean isUsed, Boolean isPass,
			String logo, String imgHD, String imgCode, String companyName,
			String content) {
		super();
		this.id = id;
		this.type = type;
		this.title = title;
		this.detail = detail;
		this.timeS = timeS;
		this.isUsed = isUsed;
		this.isPass = isPass;
		this.logo = logo;
		this.imgHD = imgHD;
		this.imgCode = imgCode;
		this.companyName = companyName;
		this.content = content;
	}
	@Override
	public String toString() {
		// Prints the fields in declaration order, showing null for any that were never set.
		return "DiscountCoupon [id=" + id + ", type=" + type + ", title="
				+ title + ", detail=" + detail + ", timeS=" + timeS
				+ ", isUsed=" + isUsed + ", isPass=" + isPass + ", logo="
				+ logo + ", imgHD=" + imgHD + ", imgCode=" + imgCode
				+ ", companyName=" + companyName + ", content=" + content + "]";
	}
	
	
}

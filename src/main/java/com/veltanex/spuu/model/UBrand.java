/*
 * Serializable record of one brand card. It groups the brand's identity and kind, its
 * advertisement, barcode type and counts, company, timestamps, summary and lesson fields, picture
 * and display settings. Every numeric field is a boxed Integer, so each can be null when the
 * source left it out, and unboxing such a field into an int throws NullPointerException. Getters
 * and setters pass values straight through with no checks.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

public class UBrand implements Serializable {

	/**
	 * Fixed version id; instances serialized under another value are rejected when read back.
	 */
	private static final long serialVersionUID = 7075727271294354190L;
	
	/**
	 * Ids are boxed Integers, so null means not set and is distinct from 0.
	 */
	private Integer brandId;
	private Integer brandKindId;
	private String brandName;
	private Integer adId;
	private String adFile;
	private String codeType;// 条码类型
	private Integer integral;
	private Integer companyId;
	/**
	 * Both timestamps are plain strings; any parsing or date comparison is left to callers.
	 */
	private String createTime;
	private String updateTime;
	private String summary;// 概要
	private String summaryTitle;// 概要：课堂标题
	private String summaryContent;// 概要：课堂内容
	private String summaryPic;// 概要：课堂封面
	private String brandKindName;
	private String adName;

	/**
	 * The four barcode counts are stored independently; nothing here keeps total equal to used
	 * plus remaining, so callers should not assume it.
	 */
	private Integer totalBarCodeNum;// 总码数
	private Integer activeBarCodeNum;// 有效码数
	private Integer usedBarCodeNum;// 已用码数
	private Integer remainBarCodeNum;// 剩余码数
	private String companyName;// 企业名称
	private String firstCode;// 第一码
	private String pic;// 卡的图片地址

	/**
	 * Stored as an Integer rather than a boolean, so it can hold null or any integer, not only a
	 * yes or no.
	 */
	private Integer showHtmlPage;
	private Integer commentNum;
	private Integer playTime;
	private Integer times;
	private String mzsm;

	public String getMzsm() {
		return mzsm;
	}

	public void setMzsm(String mzsm) {
		this.mzsm = mzsm;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getBrandId() {
		return brandId;
	}

	public void setBrandId(Integer brandId) {
		this.brandId = brandId;
	}

	public Integer getBrandKindId() {
		return brandKindId;
	}

	public void setBrandKindId(Integer brandKindId) {
		this.brandKindId = brandKindId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Integer getAdId() {
		return adId;
	}

	public void setAdId(Integer adId) {
		this.adId = adId;
	}

	public String getAdFile() {
		return adFile;
	}

	public void setAdFile(String adFile) {
		this.adFile = adFile;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	
	/**
	 * Returns the boxed value, so assigning it to an int throws NullPointerException when integral
	 * was never set.
	 */
	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummaryTitle() {
		return summaryTitle;
	}

	public void setSummaryTitle(String summaryTitle) {
		this.summaryTitle = summaryTitle;
	}

	public String getSummaryContent() {
		return summaryContent;
	}

	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}

	public String getSummaryPic() {
		return summaryPic;
	}

	public void setSummaryPic(String summaryPic) {
		this.summaryPic = summaryPic;
	}

	public String getBrandKindName() {
		return brandKindName;
	}

	public void setBrandKindName(String brandKindName) {
		this.brandKindName = brandKindName;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public Integer getTotalBarCodeNum() {
		return totalBarCodeNum;
	}

	public void setTotalBarCodeNum(Integer totalBarCodeNum) {
		this.totalBarCodeNum = totalBarCodeNum;
	}

	public Integer getActiveBarCodeNum() {
		return activeBarCodeNum;
	}

	public void setActiveBarCodeNum(Integer activeBarCodeNum) {
		this.activeBarCodeNum = activeBarCodeNum;
	}

	public Integer getUsedBarCodeNum() {
		return usedBarCodeNum;
	}

	public void setUsedBarCodeNum(Integer usedBarCodeNum) {
		this.usedBarCodeNum = usedBarCodeNum;
	}

	public Integer getRemainBarCodeNum() {
		return remainBarCodeNum;
	}

	public void setRemainBarCodeNum(Integer remainBarCodeNum) {
		this.remainBarCodeNum = remainBarCodeNum;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getFirstCode() {
		return firstCode;
	}

	public void setFirstCode(String firstCode) {
		this.firstCode = firstCode;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public Integer getShowHtmlPage() {
		return showHtmlPage;
	}

	public void setShowHtmlPage(Integer showHtmlPage) {
		this.showHtmlPage = showHtmlPage;
	}

	/**
	 * Fields print in a different order from their declarations, with pic and showHtmlPage ahead
	 * of the barcode counts; null fields print as null.
	 */
	@Override
	public String toString() {
		return "UBrand [brandId=" + brandId + ", brandKindId=" + brandKindId
				+ ", brandName=" + brandName + ", adId=" + adId + ", adFile="
				+ adFile + ", codeType=" + codeType + ", integral=" + integral
				+ ", companyId=" + companyId + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", summary=" + summary
				+ ", summaryTitle=" + summaryTitle + ", summaryContent="
				+ summaryContent + ", summaryPic=" + summaryPic
				+ ", brandKindName=" + brandKindName + ", adName=" + adName
				+ ", pic=" + pic + ", showHtmlPage=" + showHtmlPage + ", totalBarCodeNum=" + totalBarCodeNum 
				+ ", activeBarCodeNum="+activeBarCodeNum + ", usedBarCodeNum="+usedBarCodeNum + ", remainBarCodeNum="+remainBarCodeNum
				+ ", companyName="+companyName + ", firstCode="+firstCode 
				+ ", commentNum="+commentNum +", playTime="+playTime  +", times="+times + ", mzsm=" + mzsm
				+ "]";
	}

}

/*
 * One points record: id, brand name, points, action type and creation time, all set and read as
 * given.
 */
package com.veltanex.spuu.model;

/**
 * 积分记录
 */
public class UIntegralLog {
	private int id;
	private String brandName;
	/**
	 * Boxed, so a missing points value stays null; unboxing it to int throws NullPointerException.
	 */
	private Integer integral;
	/**
	 * scan / question / comment / luck_draw / exchange
	 */
	private String actionType;
	/**
	 * Creation time kept as an unparsed string.
	 */
	private String createTime;

	public void setId(int id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

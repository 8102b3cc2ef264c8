/*
 * Plain serializable holder with no logic. The six-argument constructor sets the group key, the
 * points and the four amounts, while the detail list is supplied only through setConsumLogList.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

/**
 * 消费记录  存放  根据日期共用的  积分和 合计金额
 */
public class ConsumLogsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String time;//当前卡包id+日期，唯一标识
	/**
	 * Points and amounts use wrapper types, so any of them can be null when never set; callers
	 * that unbox them into primitives need a null check first.
	 */
	private Integer integral;
	private Double balancePayment; //订单 余额支付数目
	private Double actualPayment;	//订单 实际支付数目
	private Double couponPayment;	//订单 优惠券抵扣数目
	private Double totalPayment;//订单 小计金额
	private List<ConsumLogDetailBean> consumLogList;
	
	/**
	 * Leaves every field null, including the detail list.
	 */
	public ConsumLogsBean() {
		super();
	}
	
	/**
	 * This constructor takes no detail list, so consumLogList stays null and getConsumLogList
	 * returns null, not an empty list, until setConsumLogList is called.
	 */
	public ConsumLogsBean(String time, Integer integral,
			Double balancePayment, Double actualPayment, Double couponPayment,
			Double totalPayment) {
		super();
		this.time = time;
		this.integral = integral;
		this.balancePayment = balancePayment;
		this.actualPayment = actualPayment;
		this.couponPayment = couponPayment;
		this.totalPayment = totalPayment;
	}

	public Double getBalancePayment() {
		return balancePayment;
	}

	public void setBalancePayment(Double balancePayment) {
		this.balancePayment = balancePayment;
	}

	public Double getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Double actualPayment) {
		this.actualPayment = actualPayment;
	}

	public Double getCouponPayment() {
		return couponPayment;
	}

	public void setCouponPayment(Double couponPayment) {
		this.couponPayment = couponPayment;
	}

	public Double getTotalPayment() {
		return totalPayment;
	}

	public void setTotalPayment(Double totalPayment) {
		this.totalPayment = totalPayment;
	}

	public List<ConsumLogDetailBean> getConsumLogList() {
		return consumLogList;
	}

	public void setConsumLogList(List<ConsumLogDetailBean> consumLogList) {
		this.consumLogList = consumLogList;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}
	
	
	
}

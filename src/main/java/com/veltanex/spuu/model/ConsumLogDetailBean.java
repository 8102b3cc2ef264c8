/*
 * One product line of a consumption record: name, points, amount and quantity. It is serializable,
 * so it can be passed as an Intent extra.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 消费记录中的一项商品
 */
public class ConsumLogDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int integral;
	/**
	 * Held as a double, so amounts are binary floating-point values.
	 */
	private double balance;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

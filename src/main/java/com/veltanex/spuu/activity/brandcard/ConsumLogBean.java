/*
 * One entry of the points consumption log: id, time, amount and type as text, plus a sign flag and
 * a feedback flag.
 */
package com.veltanex.spuu.activity.brandcard;

/**
 * 消费积分记录中的一条
 */
public class ConsumLogBean {
	private int id;
	private String time;
	/**
	 * The amount is kept as text as given; whether it adds or subtracts is told by sign, not by
	 * this value.
	 */
	private String num;
	private String type;
	/**
	 * 1 为增加（显示加号），其它为减少
	 */
	private int sign;
	/**
	 * 是否已评价，1 为已评价
	 */
	private int feedback;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}
}

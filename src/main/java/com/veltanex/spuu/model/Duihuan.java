/*
 * Points redemption record: id, points, time, status text and a detail string, written through
 * setters only.
 */
package com.veltanex.spuu.model;

/**
 * 兑换记录
 */
public class Duihuan {
	private int id;
	private int integral;
	private String time;
	/**
	 * The status is text as received, not a numeric code.
	 */
	private String status;
	private String urlDetail;

	public void setId(int id) {
		this.id = id;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUrlDetail(String urlDetail) {
		this.urlDetail = urlDetail;
	}
}

/*
 * Holds the status code and message that API responses share, and turns the integer success code
 * into a boolean.
 */
package com.veltanex.spuu.model;

/**
 * 接口返回的公共部分：success（1为成功）和 message。
 */
public class MessageModel {
	private int success;
	private String message;

	/**
	 * success 为 1 时返回 true
	 */
	public boolean isSuccess() {
		// Only the value 1 counts as success, so 0, 2 or negative codes all read as failure.
		return success == 1;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

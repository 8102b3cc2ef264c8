/*
 * Result of viewing a consumption review: a numeric level, a record string and the review text.
 */
package com.veltanex.spuu.model;

/**
 * 消费评价的查看结果
 */
public class FeedbackView {
	private int level;
	private String record;
	private String text;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

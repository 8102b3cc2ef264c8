/*
 * One option of a survey question, linked to its question by questionId and ordered by seq.
 */
package com.veltanex.spuu.model;

/**
 * 调查问题的选项
 */
public class UOption {
	private int id;
	/**
	 * Id of the UQuestion this option belongs to; this class does not check that the question
	 * exists.
	 */
	private int questionId;
	private String content;
	/**
	 * Position value; this class does not sort by it or check it for duplicates.
	 */
	private int seq;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}

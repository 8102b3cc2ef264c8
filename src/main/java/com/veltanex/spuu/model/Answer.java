/*
 * Survey data holder: id, reward points, an answered flag and its list of questions.
 */
package com.veltanex.spuu.model;

import java.util.List;

/**
 * 有奖调查问卷：id、积分、是否已答和问题列表
 */
public class Answer {
	private int id;
	private int integral;
	private boolean isAnswered;
	/**
	 * Null until setQuestionList is called; the getter returns the stored list itself.
	 */
	private List<Question> questionList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setIsAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}
}

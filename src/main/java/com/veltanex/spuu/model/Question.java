/*
 * One survey question: its id, text, a selected flag and the list of Option answers it offers.
 */
package com.veltanex.spuu.model;

import java.util.List;

/**
 * 有奖调查中的问题
 */
public class Question {
	private int id;
	private String content;
	private boolean selected;
	/**
	 * Null until setOptionList is called; the setter stores the given list reference as is.
	 */
	private List<Option> optionList;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Option> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
	}
}

/*
 * One selectable answer of a survey question: numeric id, text content and a selected flag.
 */
package com.veltanex.spuu.model;

/**
 * 有奖调查问题的选项
 */
public class Option {
	private int id;
	private String content;
	/**
	 * Selection state; false until setSelected is called.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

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
}

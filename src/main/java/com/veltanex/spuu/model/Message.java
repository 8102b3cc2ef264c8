/*
 * A serializable message text with an id, content and time; the time is kept as a string and is
 * not parsed.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 文本库中的一条留言文本（id、内容、时间），由 MessageManager 解析。
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String content;
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * One comment record: id, rating, text, nickname, title, user id and creation and update times. It
 * implements Serializable so that a record can be written and read back as one object.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 评论记录
 */
public class UCommentLog implements Serializable {
	/**
	 * Fixed serialization version; changing it stops older serialized records from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * 评分 0-100
	 */
	private Integer level;
	private String content;
	private String nickName;
	private String title;
	/**
	 * Numeric id of the author, kept apart from the display nickName.
	 */
	private int userId;
	/**
	 * Creation time kept as an unparsed string.
	 */
	private String createTime;
	private String updateTime;

	public void setId(int id) {
		this.id = id;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}

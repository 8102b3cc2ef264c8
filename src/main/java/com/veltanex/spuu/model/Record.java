/*
 * One entry of the voice library, filled by RecordManager from the id, title, time, second and url
 * keys. It implements Serializable so that an entry can be written and read back as one object.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 语音库中的一条录音
 */
public class Record implements Serializable {
	/**
	 * Fixed serialization version; changing it stops older serialized entries from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	/**
	 * Time string taken unchanged from the entry's time key.
	 */
	private String time;
	/**
	 * 时长，如 00:12
	 */
	private String second;
	/**
	 * Audio address taken from the url key.
	 */
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

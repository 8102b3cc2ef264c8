/*
 * One recommended item from a company's recommendations, holding an id, a thumbnail string and a
 * title with plain getters and setters.
 */
package com.veltanex.spuu.activity.brandcard;

/**
 * 企业推荐中的一条推荐
 */
public class RecommendResponseBean {
	private int id;
	private String thumbnail;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * One brand news item, holding its id, read flag, title, author, times and image addresses as set
 * from the table or the news response.
 */
package com.veltanex.spuu.model;

/**
 * 品牌资讯（表 sp_user_news / 资讯接口的 data 项）。
 */
public class SpUserNews {
	/**
	 * Boxed, so a news id that was never set stays null; unboxing it to an int then throws
	 * NullPointerException.
	 */
	private Integer newsId;
	/**
	 * 是否已读，1为已读
	 */
	private int isReaded;
	private String title;
	private String author;
	/**
	 * Publish time kept as an unparsed string.
	 */
	private String publishTime;
	private String logo;
	private String pic;
	private String updateTime;

	public Integer getNewsId() {
		return newsId;
	}

	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}

	/**
	 * Returns the raw flag; any value other than 1, including the default 0, is not treated as
	 * read.
	 */
	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}

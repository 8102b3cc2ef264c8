/*
 * Holds one recommendation group: an int id, a title and the list of RecommendResponseBean items
 * under it, with a no-arg constructor and setters for filling it field by field.
 */
package com.veltanex.spuu.activity.brandcard;

import java.util.List;

/**
 * 
 * 推荐分组响应的模型类
 *
 */
public class RecommendGroupResponseBean {
	private int id;
	private String title;
	/**
	 * Stored and returned as the same reference, so changes made through the getter reach this
	 * object.
	 */
	private List<RecommendResponseBean> listRecommendS;
	
	public RecommendGroupResponseBean() {}

	public RecommendGroupResponseBean(int id, String title, List<RecommendResponseBean> listRecommendS) {
		this.id = id;
		this.title = title;
		this.listRecommendS = listRecommendS;
	}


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


	public List<RecommendResponseBean> getListRecommendS() {
		return listRecommendS;
	}


	public void setListRecommendS(List<RecommendResponseBean> listRecommendS) {
		this.listRecommendS = listRecommendS;
	}

	@Override
	public String toString() {
		// The list part is rendered by the list's own toString, one entry per item.
		return "RecommendGroupResponseBean [id=" + id + ", title=" + title + ", listRecommendS=" + listRecommendS + "]";
	}

}

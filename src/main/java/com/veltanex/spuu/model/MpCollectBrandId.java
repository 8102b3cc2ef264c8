/*
 * Plain holder for one collectible under a brand: text name, cid, url and creation time, each set
 * and read through matching accessors with no checks or conversion.
 */
package com.veltanex.spuu.model;

/**
 * 某品牌下的一件藏品
 */
public class MpCollectBrandId {
	private String name;
	private String cid;
	private String url;
	/**
	 * Kept as raw text, so no date parsing or formatting happens here.
	 */
	private String createTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

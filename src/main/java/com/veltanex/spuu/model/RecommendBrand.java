/*
 * One recommended brand on the home page: numeric brand id, display name and picture address.
 */
package com.veltanex.spuu.model;

/**
 * 首页推荐品牌
 */
public class RecommendBrand {
	private int brandId;
	private String brandName;
	/**
	 * Picture address stored exactly as set.
	 */
	private String pic;

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

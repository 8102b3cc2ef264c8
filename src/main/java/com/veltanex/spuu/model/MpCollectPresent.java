/*
 * Per-brand summary of collectibles: icon, brand name, a quantity and the numeric brand id, stored
 * as given with no derived values.
 */
package com.veltanex.spuu.model;

/**
 * 按品牌统计的藏品
 */
public class MpCollectPresent {
	private String icon;
	private String name;
	/**
	 * Number of collectibles counted for this brand; an unset value reads as 0.
	 */
	private int quantity;
	/**
	 * Numeric brand key, an int, while MpCollectBrandId identifies items by a String cid.
	 */
	private int brandId;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
}

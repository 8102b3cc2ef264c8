/*
 * Holds one store's details: address, logo, name, phone, summary and a list of photo addresses,
 * filled by setters.
 */
package com.veltanex.spuu.model;

import java.util.List;

/**
 * 门店详情，由 StoreDetailManager 解析。
 */
public class StoreDetail {
	private String address;
	private String logo;
	private String name;
	private String tel;
	private String summary;
	/**
	 * Photo addresses; null until setPhotos is called, and the setter stores the given list
	 * reference without copying it.
	 */
	private List<String> photos;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}

/*
 * Holds one merchant store: id, core-store flag, GPS coordinates, distance from the current
 * position, pictures, name, address, city, phone text and a phone list. It implements Serializable
 * so that a store can be written and read back as one object. No field is computed from another
 * here, so the distance and phone list must be filled in by the caller.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商户门店信息，由 StoreInfoManager 解析。
 */
public class StoreInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it stops older serialized stores from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * 是否核心门店 "1"/"0"
	 */
	private String isKernel;
	/**
	 * Coordinates default to 0.0 until they are set, which cannot be told apart from a real
	 * position at 0.
	 */
	private double latGPS;
	private double lngGPS;
	/**
	 * 与当前位置的距离
	 */
	private double distancePrev;
	private String picBig;
	private String storeName;
	private String pic;
	private String address;
	private String city;
	/**
	 * Single phone string kept beside phoneList; this class does not keep the two consistent.
	 */
	private String phone;
	private String summary;
	/**
	 * Stored as the reference passed to setPhoneList, or null if that setter is never called.
	 */
	private List<String> phoneList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsKernel() {
		return isKernel;
	}

	public void setIsKernel(String isKernel) {
		this.isKernel = isKernel;
	}

	public double getLatGPS() {
		return latGPS;
	}

	public void setLatGPS(double latGPS) {
		this.latGPS = latGPS;
	}

	public double getLngGPS() {
		return lngGPS;
	}

	public void setLngGPS(double lngGPS) {
		this.lngGPS = lngGPS;
	}

	public double getDistancePrev() {
		return distancePrev;
	}

	public void setDistancePrev(double distancePrev) {
		this.distancePrev = distancePrev;
	}

	public void setPicBig(String picBig) {
		this.picBig = picBig;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<String> phoneList) {
		this.phoneList = phoneList;
	}
}

/*
 * Contact details read from a business-card QR code: name, position, tel, mobile, company, fax,
 * email, url, address and postal code. All ten are strings, each null until its setter is called,
 * and the getters return them unchanged.
 */
package com.veltanex.spuu.model;

/**
 * 名片二维码中的联系人信息
 */
public class Contact {
	private String name;
	private String position;
	private String tel;
	private String mobile;
	private String company;
	private String fax;
	private String email;
	private String url;
	private String address;
	/**
	 * The postal code is kept as text, so leading zeros are preserved.
	 */
	private String postalcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}
}

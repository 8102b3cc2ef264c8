/*
 * Holds the profile of the logged-in user, filled field by field from the login response or the
 * local table through plain setters. Most fields are strings stored exactly as received. Id and
 * totalBalance are boxed so that a missing value stays null, while messageCount and notify are
 * primitives that default to 0. toString prints every field for logging or debugging.
 */
package com.veltanex.spuu.model;

/**
 * 当前登录用户的信息，对应登录接口返回的 data 项和本地 User 表。
 */
public class SpUser {
	/**
	 * 用户id（未取到时为null）
	 */
	private Integer id;
	private String userName;
	private String trueName;
	/**
	 * Kind of user name, kept as a separate string and not checked against userName.
	 */
	private String userNameType;
	private String email;
	private String tel;
	private String birthday;
	/**
	 * 性别 "0"/"1"
	 */
	private String sex;
	private String address;
	private String nickName;
	private String lastLoginTime;
	/**
	 * 头像地址
	 */
	private String pic;
	/**
	 * 头像小图地址
	 */
	private String small_pic;
	/**
	 * 个人二维码图片地址
	 */
	private String codeImgUrl;
	private String company;
	/**
	 * The verification states are strings, not booleans; this class does not interpret their
	 * values.
	 */
	private String emailVerified;
	private String telVerified;
	/**
	 * 余额（未取到时为null）
	 */
	private Double totalBalance;
	/**
	 * 未读消息数
	 */
	private int messageCount;
	/**
	 * 是否接收消息通知
	 */
	private int notify;

	/**
	 * Returns the boxed id; assigning a null id to an int throws NullPointerException, so check
	 * for null first.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Accepts null, which stands for an id that has not been fetched.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getUserNameType() {
		return userNameType;
	}

	public void setUserNameType(String userNameType) {
		this.userNameType = userNameType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * The accessor names keep the field's underscore, so bean-style tools see the property as
	 * small_pic.
	 */
	public String getSmall_pic() {
		return small_pic;
	}

	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}

	public String getCodeImgUrl() {
		return codeImgUrl;
	}

	public void setCodeImgUrl(String codeImgUrl) {
		this.codeImgUrl = codeImgUrl;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getTelVerified() {
		return telVerified;
	}

	public void setTelVerified(String telVerified) {
		this.telVerified = telVerified;
	}

	/**
	 * Follows the same rule as getId: unboxing a null balance to double throws
	 * NullPointerException.
	 */
	public Double getTotalBalance() {
		return totalBalance;
	}

	public void setTotalBalance(Double totalBalance) {
		this.totalBalance = totalBalance;
	}

	/**
	 * Primitive, so an unset count reads as 0 rather than null, unlike id and totalBalance.
	 */
	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	/**
	 * Lists all twenty fields in declaration order; a null reference prints as the text null, and
	 * an unset messageCount or notify prints as 0.
	 */
	@Override
	public String toString() {
		return "SpUser [id=" + id + ", userName=" + userName + ", trueName=" + trueName
				+ ", userNameType=" + userNameType + ", email=" + email + ", tel=" + tel
				+ ", birthday=" + birthday + ", sex=" + sex + ", address=" + address
				+ ", nickName=" + nickName + ", lastLoginTime=" + lastLoginTime + ", pic=" + pic
				+ ", small_pic=" + small_pic + ", codeImgUrl=" + codeImgUrl + ", company=" + company
				+ ", emailVerified=" + emailVerified + ", telVerified=" + telVerified
				+ ", totalBalance=" + totalBalance + ", messageCount=" + messageCount
				+ ", notify=" + notify + "]";
	}
}

/*
 * Holds one user's login preferences and saved credentials, plus the last sync time, all filled
 * through setters.
 */
package com.veltanex.spuu.model;

/**
 * 用户登录配置（表 u_config）
 */
public class UConfig {
	private int userId;
	/**
	 * Remember-password and auto-login flags are ints rather than booleans; this class gives no
	 * meaning to particular values.
	 */
	private int isRemberPassword;
	private int isAutoLogin;
	private String userName;
	/**
	 * Stored exactly as passed to setPassword.
	 */
	private String password;
	/**
	 * Last sync time kept as an unparsed string.
	 */
	private String lastSyncTime;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setIsRemberPassword(int isRemberPassword) {
		this.isRemberPassword = isRemberPassword;
	}

	public void setIsAutoLogin(int isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLastSyncTime(String lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
}

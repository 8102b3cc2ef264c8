/*
 * One entry in the member card tray: a name, a count of new messages and the drawable resource id
 * of a local icon. It implements Serializable so that an entry can be written and read back as one
 * object.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 会员卡托盘中的一个应用入口（名称、消息数、本地图标资源id）。
 */
public class Tuopan implements Serializable {
	/**
	 * Fixed serialization version; changing it stops older serialized entries from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * New-message count shown on the entry; defaults to 0.
	 */
	private int messageCount;
	/**
	 * 本地图标的 drawable 资源id
	 */
	private int localLogo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getLocalLogo() {
		return localLogo;
	}

	public void setLocalLogo(int localLogo) {
		this.localLogo = localLogo;
	}
}

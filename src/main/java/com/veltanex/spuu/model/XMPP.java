/*
 * Holds one item of the xmpp configuration, keyed by a string id.
 */
package com.veltanex.spuu.model;

/**
 * xmpp 配置文件中的一项
 */
public class XMPP {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

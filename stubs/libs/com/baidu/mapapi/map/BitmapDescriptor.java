/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

/**
 * 标记图标（只记资源 id，这里不绘制）。
 */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

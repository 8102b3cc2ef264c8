/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

/**
 * 标记图标（这里不绘制，也不记资源 id）。
 */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * 信息窗：一个 View，显示在某个经纬度上方；yOffset 为负表示往上移的像素。
 */
public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}

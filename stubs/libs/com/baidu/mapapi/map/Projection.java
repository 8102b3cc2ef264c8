/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 经纬度与 MapView 上像素坐标的换算：墨卡托投影，当前中心点在 View 的中心，
 * 整个世界在缩放级别 z 时宽 256 * 2^z dp。
 */
public final class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		double world = map.worldSizePx();
		LatLng center = map.getMapStatus().target;
		double dx = (mercatorX(latLng.longitude) - mercatorX(center.longitude)) * world;
		double dy = (mercatorY(latLng.latitude) - mercatorY(center.latitude)) * world;
		return new Point((int) Math.round(map.viewWidth() / 2.0 + dx),
				(int) Math.round(map.viewHeight() / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		double world = map.worldSizePx();
		LatLng center = map.getMapStatus().target;
		double mx = mercatorX(center.longitude) + (point.x - map.viewWidth() / 2.0) / world;
		double my = mercatorY(center.latitude) + (point.y - map.viewHeight() / 2.0) / world;
		double lng = mx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, lng);
	}

	/** 0..1，自西向东 */
	private static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0..1，自北向南 */
	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}

/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

/**
 * 一次定位结果：经纬度（坐标系按 LocationClientOption.setCoorType），精度半径（米），方向（度）。
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;

	BDLocation(double latitude, double longitude, float radius, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}
}

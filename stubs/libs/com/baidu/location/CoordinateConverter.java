/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

/**
 * GPS 坐标（wgs84）换成国测局坐标（gcj02）和百度坐标（bd09ll）的公开算法。
 * 中国境外不做偏移。
 */
final class CoordinateConverter {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private CoordinateConverter() {
	}

	/** 返回 {纬度, 经度} */
	static double[] convert(double lat, double lng, String coorType) {
		if (outOfChina(lat, lng) || coorType == null
				|| !("gcj02".equalsIgnoreCase(coorType) || "bd09ll".equalsIgnoreCase(coorType))) {
			return new double[] {lat, lng};
		}
		double[] gcj = wgsToGcj(lat, lng);
		if ("gcj02".equalsIgnoreCase(coorType)) {
			return gcj;
		}
		return gcjToBd(gcj[0], gcj[1]);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double[] wgsToGcj(double lat, double lng) {
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lat + dLat, lng + dLng};
	}

	private static double[] gcjToBd(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}

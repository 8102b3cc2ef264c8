/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

/**
 * 定位选项。只有坐标类型和是否开 GPS 起作用；地址（setIsNeedAddress/setAddrType）要百度的服务器反查，这里没有。
 */
public class LocationClientOption {

	public enum LocationMode {
		/** 高精度：GPS 和网络定位都用 */
		Hight_Accuracy
	}

	String coorType = "gcj02";
	boolean openGps;

	public void setLocationMode(LocationMode mode) {
	}

	/** "bd09ll"（百度经纬度）、"gcj02"（国测局）或 "wgs84"（GPS 原始） */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setAddrType(String addrType) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}
}

/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

/**
 * 定位选项。地址（setIsNeedAddress/setAddrType）要百度的服务器反查，这里没有，只记下。
 */
public class LocationClientOption {

	public enum LocationMode {
		/** 高精度：GPS 和网络定位都用 */
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	boolean openGps;
	boolean needDeviceDirect;
	boolean isNeedAddress;
	String addrType;
	boolean ignoreKillProcess = true;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** "bd09ll"（百度经纬度）、"gcj02"（国测局）或 "wgs84"（GPS 原始） */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}

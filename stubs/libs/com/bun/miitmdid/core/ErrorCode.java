/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), written from this app's calls
 * (util/MiitHelper, SplashActivity). Return codes of InitSdk, with the real SDK's values.
 */
package com.bun.miitmdid.core;

public final class ErrorCode {
	/** 设备不支持取 OAID */
	public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

	private ErrorCode() {
	}
}

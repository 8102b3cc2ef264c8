/*
 * Device identifiers. getIMEI asks the telephony service and falls back to an empty string, while
 * getUUID keeps a random identifier in private preferences.
 */
package com.veltanex.spuu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SystemUtil {

	private static final String PREF_NAME = "device_uuid";
	private static final String KEY_UUID = "uuid";

	/**
	 * 设备的IMEI. 没有权限、没有电话模块或系统不再提供(Android 10起)时返回"".
	 */
	public static String getIMEI(Context context) {
		// The catch also absorbs the SecurityException thrown when the phone-state permission has
		// not been granted.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return "";
			}
			String imei;
			if (Build.VERSION.SDK_INT >= 26) {
				imei = tm.getImei();
			} else {
				imei = tm.getDeviceId();
			}
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本应用自己生成的设备标识: 第一次调用时生成一个随机UUID并保存, 以后每次启动都返回同一个值.
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes to disk before returning, and the method lock keeps two threads from
			// each storing a different value. Clearing the app's data removes the value, and the
			// next call generates a new UUID.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}

/*
 * Checks whether external storage is mounted read-write; a read-only mount returns false.
 */
package com.veltanex.spuu.util;

import android.os.Environment;

public class SDCardUtils {

	/**
	 * 外部存储(SD卡)是否已挂载且可读写
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), written from this app's calls
 * (util/MiitHelper). Answers "device not supported", as the real SDK does on a device without the
 * identifier service; the listener is not called.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

	public int InitSdk(Context context, IIdentifierListener listener) {
		return 1008612; // 设备不支持取 OAID (the real SDK's ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT)
	}
}

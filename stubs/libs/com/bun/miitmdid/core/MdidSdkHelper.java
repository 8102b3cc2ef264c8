/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), written from this app's calls
 * (util/MiitHelper). The real service lives in the phone maker's system; this stand-in answers as
 * the real SDK does on a device without it: InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT and the
 * listener is not called, so the caller falls back to its own id at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public final class MdidSdkHelper {

	private MdidSdkHelper() {
	}

	public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
		return new MdidSdk().InitSdk(context, listener);
	}
}

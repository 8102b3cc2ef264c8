/*
 * Requests the device OAID through the MdidSdkHelper SDK and reports back through an
 * AppIdsUpdater. getDeviceIds starts the SDK with this object as its listener and passes the SDK's
 * integer return code to OnIdsInAvalid, whatever that code is. When the SDK later calls OnSupport
 * with a supplier, the OAID is handed to OnIdsAvalid. A null listener drops both reports.
 */
package com.veltanex.spuu.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

	public interface AppIdsUpdater {
		void OnIdsAvalid(String oaid);
		void OnIdsInAvalid(int errorCode);
	}

	private AppIdsUpdater _listener;

	public MiitHelper(AppIdsUpdater idsUpdater) {
		_listener = idsUpdater;
	}

	public void getDeviceIds(Context cxt) {
		long timeStart = System.currentTimeMillis();
		// 方式1. CallFromReflect 接入
		int errCode = CallFromReflect(cxt);
		long timeCost = System.currentTimeMillis() - timeStart;
		Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
		if (_listener != null) {
			_listener.OnIdsInAvalid(errCode);
		}
	}

	private int CallFromReflect(Context cxt) {
		return MdidSdkHelper.InitSdk(cxt, true, this);
	}

	private int DirectCall(Context cxt) {
		MdidSdk sdk = new MdidSdk();
		return sdk.InitSdk(cxt, this);
	}

	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) {
		// A null supplier ends the callback with no report, so the caller hears only the init
		// return code.
		if (_supplier == null) {
			return;
		}

		String oaid = _supplier.getOAID();
		String vaid = _supplier.getVAID();
		String aaid = _supplier.getAAID();
		if (_listener != null) {
			_listener.OnIdsAvalid(oaid);
		}
	}
}

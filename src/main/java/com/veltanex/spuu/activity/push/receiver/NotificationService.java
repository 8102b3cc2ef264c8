/*
 * A started push service that, on each start, reads the push host and port saved by ServiceManager
 * and writes them to the log, and does nothing else. Unset values read as "" and 0. It returns
 * START_NOT_STICKY, so the system does not restart it after killing it. Binding is not supported,
 * since onBind returns null.
 */
package com.veltanex.spuu.activity.push.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.veltanex.spuu.constant.MyConstant;

/**
 * 占位：推送服务。真正的推送（XMPP 长连接、收消息、弹通知）需要的推送服务器在这里拿不到，
 * 所以这个 Service 只是一个能启动、能停止的空服务，让启动它的代码照常运行；
 * 它不连接服务器，也不会收到消息。
 */
public class NotificationService extends Service {

	private static final String TAG = NotificationService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = getSharedPreferences(MyConstant.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Log.i(TAG, "push service started (stand-in, no connection to "
				+ prefs.getString(MyConstant.XMPP_HOST, "") + ":"
				+ prefs.getInt(MyConstant.XMPP_PORT, 0) + ")");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Saves push settings to the preferences named by MyConstant.SHARED_PREFERENCE_NAME and starts
 * NotificationService. The constructor writes host, port and version, plus the callback screen
 * when the context is an Activity. After that, setNotificationIcon and startService may be called
 * in either order.
 */
package com.veltanex.spuu.activity.push.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.constant.MyConstant;

/**
 * 推送客户端的入口：把推送设置（XMPP 服务器、端口、版本、回调界面、通知图标）存进
 * "client_preferences"，并启动推送服务 NotificationService。
 */
public final class ServiceManager {

	/** XMPP 客户端标准端口 */
	private static final int XMPP_DEFAULT_PORT = 5222;

	private final Context context;
	private final SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(MyConstant.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Only the host part of BASE_URL is stored as the push host; scheme, port and path are
		// dropped, and the port is fixed at 5222.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// 推送服务器与接口服务器同一主机
		editor.putString(MyConstant.XMPP_HOST, Uri.parse(MyConstant.BASE_URL).getHost());
		editor.putInt(MyConstant.XMPP_PORT, XMPP_DEFAULT_PORT);
		editor.putString(MyConstant.VERSION, SysParameter.VER);
		// With a non-Activity context the callback keys keep whatever was stored before; they are
		// not cleared.
		if (context instanceof Activity) {
			// 点击通知后回到的界面
			Activity activity = (Activity) context;
			editor.putString(MyConstant.CALLBACK_ACTIVITY_PACKAGE_NAME, activity.getPackageName());
			editor.putString(MyConstant.CALLBACK_ACTIVITY_CLASS_NAME, activity.getClass().getName());
		}
		// commit applies these edits before the constructor returns.
		editor.commit();
	}

	public void setNotificationIcon(int iconId) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(MyConstant.NOTIFICATION_ICON, iconId);
		editor.commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}

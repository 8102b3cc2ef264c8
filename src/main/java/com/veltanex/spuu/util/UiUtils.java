/*
 * UI helpers: a modal privacy-consent dialog built from util_dialog_privacy, and a shortcut to
 * this app's page in system settings.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.veltanex.spuu.R;

public class UiUtils {

	/**
	 * 隐私政策同意框. 不能用返回键或点外部关闭.
	 * "阅读"只调用 read, 对话框保留; "不同意"/"同意"先关闭对话框再调用 refuse / agree.
	 */
	public static void showDialogForYszc(Activity activity, final View.OnClickListener read,
			final View.OnClickListener refuse, final View.OnClickListener agree) {
		View view = LayoutInflater.from(activity).inflate(R.layout.util_dialog_privacy, null);
		// setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks
		// outside taps, so the dialog stays until refuse or agree is tapped.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
		dialog.setCanceledOnTouchOutside(false);

		view.findViewById(R.id.util_privacy_read).setOnClickListener(read);
		view.findViewById(R.id.util_privacy_refuse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so the callback can finish the
				// activity or open another dialog without this one still showing.
				dialog.dismiss();
				refuse.onClick(v);
			}
		});
		view.findViewById(R.id.util_privacy_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				agree.onClick(v);
			}
		});
		dialog.show();
	}

	/** 打开本应用在系统设置中的详情页(权限等) */
	public static void toSelfSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		// NEW_TASK is needed here so the settings page opens as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}

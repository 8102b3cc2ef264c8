/*
 * Fills in and shows an AlertDialog that the caller supplies as a prize notice, then returns that
 * same instance.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtil {

	/**
	 * 在给定的 AlertDialog 上显示中奖提示: 内容为 content, 一个"查看奖品"按钮.
	 * 按钮点击交给 showClick(由它决定是否关闭对话框), 按键交给 keyListener.
	 */
	public static AlertDialog getDialog(Activity activity, AlertDialog dialog, String content,
			View.OnClickListener showClick, DialogInterface.OnKeyListener keyListener) {
		dialog.setTitle("恭喜您中奖了");
		dialog.setMessage(content);
		// A null listener still creates the button. The real listener is attached after show,
		// because getButton returns the button only once the dialog has been shown.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "查看奖品", (DialogInterface.OnClickListener) null);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
		// 换成 View.OnClickListener, 点击后不自动关闭
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(showClick);
		return dialog;
	}
}

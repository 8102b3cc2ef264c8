/*
 * Shows a message in an alert dialog that uses a custom layout; the layout's back button closes
 * the dialog.
 */
package com.veltanex.spuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

/**
 * 通用提示框
 *
 */
public class PublicDialog {
	private Activity activity;

	public PublicDialog(Activity activity) {
		this.activity = activity;
	}

	public void showDialog(String message) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		// The layout is set after show(), because showing the dialog installs its default content,
		// which would otherwise replace this layout.
		dialog.getWindow().setContentView(R.layout.alert_dialog);
		((TextView) dialog.findViewById(R.id.txt_show)).setText(message);
		dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}

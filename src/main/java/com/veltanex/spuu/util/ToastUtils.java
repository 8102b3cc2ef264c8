/*
 * Shows a long toast centred on screen, with the toast's default view wrapped in a horizontal
 * LinearLayout; the Context given to the constructor builds both the toast and the wrapper.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtils extends Activity {
	private Context context;

	public ToastUtils(Context context) {
		this.context = context;
	}

	public void show(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		View view = toast.getView();
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(linearLayout);
		toast.show();
	}
}

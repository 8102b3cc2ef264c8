/*
 * Shows an about screen whose version line is filled from UpdateManager, and closes with a
 * slide-right transition from either the layout's back button or the hardware back key.
 */
package com.veltanex.spuu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.biz.UpdateManager;

public class AboutActivity extends Activity {
	private Button btnBack;
	View.OnClickListener backClick = new Button.OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// feature is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about);
		super.onCreate(savedInstanceState);

		// MainActivity.instance is null after SysParameter.cleanSysParameter has run, and that
		// null is passed on here.
		UpdateManager manager = new UpdateManager(this,
				MainActivity.instance);

		TextView textViewVersion = (TextView) findViewById(R.id.txt_version);
		textViewVersion.setText(String.format(
				this.getString(R.string.about_version),
				manager.getAppVersionName()));

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backClick);
	}

	/**
	 * Returning true consumes the back key so the default handling does not also run; every other
	 * key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

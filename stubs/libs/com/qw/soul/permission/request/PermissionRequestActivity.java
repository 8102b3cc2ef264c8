/*
 * Stand-in for the SoulPermission library (com.qw.soul.permission), written from this app's calls
 * (MainActivity, MyBusinessCardActivity); the library is not served by the package registry.
 * A small working replacement over Android's own permission calls.
 */
package com.qw.soul.permission.request;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.qw.soul.permission.SoulPermission;

/**
 * 透明界面：向用户申请缺的权限，得到答复后交给 SoulPermission 并关闭自己。
 * 清单里需要登记（透明主题，如 @android:style/Theme.Translucent.NoTitleBar）。
 */
public class PermissionRequestActivity extends Activity {

	public static final String EXTRA_REQUEST_ID = "soul_permission_request_id";
	public static final String EXTRA_ALL = "soul_permission_all";
	public static final String EXTRA_MISSING = "soul_permission_missing";

	private static final int REQUEST_CODE = 0x5001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 重建时系统仍会把答复送到这里，不再重复申请
			return;
		}
		String[] missing = getIntent().getStringArrayExtra(EXTRA_MISSING);
		if (Build.VERSION.SDK_INT >= 23 && missing != null && missing.length > 0) {
			requestPermissions(missing, REQUEST_CODE);
		} else {
			finishRequest();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE) {
			finishRequest();
		}
	}

	private void finishRequest() {
		SoulPermission.getInstance().onRequestFinished(
				getIntent().getIntExtra(EXTRA_REQUEST_ID, 0),
				getIntent().getStringArrayExtra(EXTRA_ALL));
		finish();
		overridePendingTransition(0, 0);
	}
}

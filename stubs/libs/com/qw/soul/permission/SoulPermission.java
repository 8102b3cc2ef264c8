/*
 * Stand-in for the SoulPermission library (com.qw.soul.permission), written from this app's calls
 * (MainActivity, MyBusinessCardActivity); the library is not served by the package registry.
 * A small working replacement over Android's own permission calls.
 */
package com.qw.soul.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.qw.soul.permission.request.PermissionRequestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查权限；缺的权限通过一个透明的 PermissionRequestActivity 向用户申请，结果回调给监听器
 * （主线程）。应用的 Context 取自当前进程的 Application。
 */
public final class SoulPermission {

	private static final SoulPermission INSTANCE = new SoulPermission();

	private final Map<Integer, CheckRequestPermissionsListener> pending =
			new HashMap<Integer, CheckRequestPermissionsListener>();
	private int nextRequestId = 1;

	private SoulPermission() {
	}

	public static SoulPermission getInstance() {
		return INSTANCE;
	}

	public Permission checkSinglePermission(String permissionName) {
		return check(getContext(), permissionName);
	}

	/**
	 * 全部已有时直接回调 onAllPermissionOk；否则申请缺的那些，用户答复后回调。
	 */
	public void checkAndRequestPermissions(Permissions permissions,
			CheckRequestPermissionsListener listener) {
		Context context = getContext();
		String[] names = permissions.getPermissionNames();
		List<String> missing = new ArrayList<String>();
		for (String name : names) {
			if (!check(context, name).isGranted()) {
				missing.add(name);
			}
		}
		if (missing.isEmpty()) {
			listener.onAllPermissionOk(checkAll(context, names));
			return;
		}
		int requestId;
		synchronized (pending) {
			requestId = nextRequestId++;
			pending.put(requestId, listener);
		}
		// Unlike the SoulPermission library, which asks for permissions through a fragment on the
		// app's current activity, this stub starts its own PermissionRequestActivity in a new task
		// from the application context; the listener waits in pending under its request id until
		// that activity calls onRequestFinished.
		Intent intent = new Intent(context, PermissionRequestActivity.class);
		intent.putExtra(PermissionRequestActivity.EXTRA_REQUEST_ID, requestId);
		intent.putExtra(PermissionRequestActivity.EXTRA_ALL, names);
		intent.putExtra(PermissionRequestActivity.EXTRA_MISSING, missing.toArray(new String[0]));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * PermissionRequestActivity 收到用户答复后调用：重新检查这组权限并回调。
	 */
	public void onRequestFinished(int requestId, String[] names) {
		CheckRequestPermissionsListener listener;
		synchronized (pending) {
			listener = pending.remove(requestId);
		}
		if (listener == null) {
			return;
		}
		Permission[] all = checkAll(getContext(), names);
		List<Permission> refused = new ArrayList<Permission>();
		for (Permission p : all) {
			if (!p.isGranted()) {
				refused.add(p);
			}
		}
		if (refused.isEmpty()) {
			listener.onAllPermissionOk(all);
		} else {
			listener.onPermissionDenied(refused.toArray(new Permission[0]));
		}
	}

	private static Permission[] checkAll(Context context, String[] names) {
		Permission[] result = new Permission[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = check(context, names[i]);
		}
		return result;
	}

	private static Permission check(Context context, String name) {
		int result;
		if (Build.VERSION.SDK_INT >= 23) {
			result = context.checkPermission(name, Process.myPid(), Process.myUid());
		} else {
			// 6.0 以下安装时即授予
			result = PackageManager.PERMISSION_GRANTED;
		}
		return new Permission(name, result);
	}

	/**
	 * 当前进程的 Application（框架的 ActivityThread.currentApplication()）。
	 */
	private static Context getContext() {
		try {
			Object app = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (app != null) {
				return (Context) app;
			}
		} catch (Exception e) {
			throw new IllegalStateException("SoulPermission: no application context", e);
		}
		throw new IllegalStateException("SoulPermission: no application context");
	}
}

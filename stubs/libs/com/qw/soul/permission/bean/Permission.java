/*
 * Stand-in for the SoulPermission library (com.qw.soul.permission), written from this app's calls
 * (MainActivity, MyBusinessCardActivity); the library is not served by the package registry.
 * A small working replacement over Android's own permission calls.
 */
package com.qw.soul.permission.bean;

import android.content.pm.PackageManager;

/**
 * 一项权限及其授予结果。
 */
public class Permission {

	public String permissionName;
	public int grantResult;

	public Permission(String permissionName, int grantResult) {
		this.permissionName = permissionName;
		this.grantResult = grantResult;
	}

	public boolean isGranted() {
		return grantResult == PackageManager.PERMISSION_GRANTED;
	}
}

/*
 * Stand-in for the SoulPermission library (com.qw.soul.permission), written from this app's calls
 * (MainActivity, MyBusinessCardActivity); the library is not served by the package registry.
 * A small working replacement over Android's own permission calls.
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {
	/** 全部已授予 */
	void onAllPermissionOk(Permission[] allPermissions);

	/** 有被拒绝的；参数只含被拒绝的那些 */
	void onPermissionDenied(Permission[] refusedPermissions);
}

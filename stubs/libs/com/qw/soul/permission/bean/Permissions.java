/*
 * Stand-in for the SoulPermission library (com.qw.soul.permission), written from this app's calls
 * (MainActivity, MyBusinessCardActivity); the library is not served by the package registry.
 * A small working replacement over Android's own permission calls.
 */
package com.qw.soul.permission.bean;

/**
 * 要检查/申请的一组权限名。
 */
public class Permissions {

	private final String[] permissionNames;

	private Permissions(String[] permissionNames) {
		this.permissionNames = permissionNames;
	}

	public static Permissions build(String... permissionNames) {
		return new Permissions(permissionNames.clone());
	}

	public String[] getPermissionNames() {
		return permissionNames.clone();
	}
}

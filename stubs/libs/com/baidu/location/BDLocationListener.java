/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

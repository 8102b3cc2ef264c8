/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written from this app's calls
 * (LoginActivity, StoreGroupActivity); the real SDK is a vendor library, not served by the package
 * registry. A small working replacement: the position comes from Android's LocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。start() 后先报一次 GPS/网络定位里最新的已知位置，之后每次系统位置更新都报给
 * 监听器（主线程）。坐标按选项的坐标系换算：中国境内的 GPS 坐标转成 gcj02 或 bd09ll，
 * 境外保持 GPS 坐标（与百度定位一致）。没有定位权限时不报位置。
 */
public final class LocationClient {

	private static final String TAG = "LocationClient";
	private static final long MIN_UPDATE_TIME_MS = 1000L;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager locationManager;
	private boolean started;

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);

		Location last = null;
		for (String provider : providers) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				// The real SDK, whose scan span stays at its default here because this option has
				// no setter for it, locates once after start(); this stub instead keeps delivering
				// every system update until stop(), asking the system for at most one update a
				// second.
				locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, 0f,
						systemListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				// 设备上没有这个定位源
				Log.w(TAG, "no location provider " + provider);
			}
		}
		if (last != null) {
			final Location first = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(first);
				}
			});
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(systemListener);
		}
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		double[] ll = CoordinateConverter.convert(location.getLatitude(), location.getLongitude(),
				option.coorType);
		BDLocation bd = new BDLocation(ll[0], ll[1], location.getAccuracy(), location.getBearing());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bd);
		}
	}
}

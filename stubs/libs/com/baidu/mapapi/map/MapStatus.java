/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图状态：中心点和缩放级别。Builder 里没设的项为 null / NaN，应用时沿用地图当前的值。
 */
public final class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}

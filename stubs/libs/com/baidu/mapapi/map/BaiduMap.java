/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图控制器（MapView.getMap()）。记下地图状态和加上的标记；不绘制地图，也不显示"我的位置"。
 * 在 MapView 上点一下落在某个标记上时，调用标记点击监听。
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Projection projection = new Projection(this);
	// 初始中心和缩放级别同百度地图默认（北京，12 级）
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private float maxZoom = 21f;
	private float minZoom = 3f;
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		mapView.invalidate();
	}

	/**
	 * This stub ignores the flag, so no my-location layer is ever drawn, unlike the Baidu map SDK,
	 * which turns that layer on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * This stub drops the data, unlike the Baidu map SDK, which uses it to place the location
	 * layer.
	 */
	public void setMyLocationData(MyLocationData data) {
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		LatLng target = s.target != null ? s.target : mapStatus.target;
		float zoom = Float.isNaN(s.zoom) ? mapStatus.zoom : Math.max(minZoom, Math.min(maxZoom, s.zoom));
		mapStatus = new MapStatus(target, zoom);
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** 不做动画，直接到位 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		setMapStatus(new MapStatusUpdate(mapStatus));
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions mo = (MarkerOptions) options;
		Marker marker = new Marker(mo.position, mo.zIndex);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * This stub never stores the callback, so onMapLoaded is never called, unlike the Baidu map
	 * SDK, which calls it once the map has loaded.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.attachInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.detachInfoWindow(infoWindow);
			infoWindow = null;
		}
	}

	public Projection getProjection() {
		return projection;
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * MapView 上 (x, y) 处的一次点击：落在标记图标范围内（标记点上方约 48dp、左右各 24dp）
	 * 就调用标记点击监听，重叠时取 zIndex 大的、后加的。
	 */
	boolean onTap(int x, int y) {
		if (markerClickListener == null) {
			return false;
		}
		float density = mapView.getResources().getDisplayMetrics().density;
		Marker hit = null;
		for (Marker m : markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			int dx = x - p.x;
			int dy = y - p.y;
			if (Math.abs(dx) <= 24 * density && dy <= 8 * density && dy >= -48 * density
					&& (hit == null || m.zIndex >= hit.zIndex)) {
				hit = m;
			}
		}
		return hit != null && markerClickListener.onMarkerClick(hit);
	}

	double worldSizePx() {
		return 256.0 * mapView.getResources().getDisplayMetrics().density
				* Math.pow(2, mapStatus.zoom);
	}

	int viewWidth() {
		return mapView.getWidth();
	}

	int viewHeight() {
		return mapView.getHeight();
	}
}

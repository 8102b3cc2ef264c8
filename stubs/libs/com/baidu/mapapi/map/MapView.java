/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's calls (MainActivity,
 * LoginActivity, StoreGroupActivity, StoreMapActivity). The real SDK is a vendor library, not served
 * by the package registry, and a map is a renderer: this is a plain stand-in that lets the code run.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 地图 View。不画地图，只承载信息窗（InfoWindow 的 View 放在其经纬度上方），
 * 点击时把位置交给 BaiduMap 判断是否点中标记。
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final int touchSlop;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	void attachInfoWindow(InfoWindow window) {
		View v = window.view;
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void detachInfoWindow(InfoWindow window) {
		if (window.view.getParent() == this) {
			removeView(window.view);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (window != null && window.view.getParent() == this) {
			// 信息窗底边中点对准经纬度点，再按 yOffset 上下移
			Point p = map.getProjection().toScreenLocation(window.position);
			View v = window.view;
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			int l = p.x - w / 2;
			int t = p.y + window.yOffset - h;
			v.layout(l, t, l + w, t + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - downX) <= touchSlop
						&& Math.abs(event.getY() - downY) <= touchSlop) {
					if (!map.onTap((int) event.getX(), (int) event.getY())) {
						performClick();
					}
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}

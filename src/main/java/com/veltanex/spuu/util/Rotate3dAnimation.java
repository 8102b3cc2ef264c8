/*
 * Computes each frame's matrix with a graphics Camera. The angle moves linearly with interpolated
 * time, the depth grows or shrinks according to reverse, and the projection is shifted so the view
 * turns around the given center. initialize must run before applyTransformation, because that is
 * where the Camera is created.
 */
package com.veltanex.spuu.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转的3D动画: 角度从 fromDegrees 变到 toDegrees, 以 (centerX, centerY) 为中心;
 * 同时在Z轴上推远 depthZ. reverse 为 true 时由近到远(翻出), 否则由远到近(翻入).
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// With depthZ 300 at halfway (0.5), both branches give 150; at the start, reverse gives 0
		// and the forward case gives 300.
		float depth = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);

		Matrix matrix = t.getMatrix();
		// save and restore stop translations and rotations from adding up across frames.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// 以中心点为原点做变换
		matrix.preTranslate(-mCenterX, -mCenterY);
		// Moving the center back after the shift to the origin is what puts the pivot at the
		// center; without both shifts the view would turn about its top-left corner.
		matrix.postTranslate(mCenterX, mCenterY);
	}
}

/*
 * Runs a two-step avatar flow through startActivityForResult. Camera or getPhotoFromGallery starts
 * the first activity. The caller's onActivityResult then routes the returned request code to
 * picselectcodCamera or selectImageFormLocal, and those start the system crop using the current
 * imgX and imgY. The only state kept between the steps is mCurrentPhotoFile, so picselectcodCamera
 * must run on the same instance that called Camera.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照 / 相册选图后裁剪成 imgX * imgY 的头像. 请求码与调用者的 onActivityResult 对应:
 * 2 拍照完成 -> picselectcodCamera(); 3 相册选图完成 -> selectImageFormLocal(data.getData());
 * 1 裁剪完成, 结果 Bitmap 在 extra "data" 中.
 */
public class CameraUtil {

	/** 裁剪完成, 结果在 "data" */
	private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
	/** 拍照完成 */
	private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 2;
	/** 相册选图完成 */
	private static final int PIC_Select_CODE_ImageFromLoacal = 3;

	/**
	 * Resolved once, when the class loads, from the external storage root; Camera creates the
	 * folder when it is needed.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private static final String AUTHORITY = "com.veltanex.spuu.fileProvider";

	private Activity activity;
	/**
	 * Crop output size in pixels, 80 by default. It is read when cropImage builds the intent, so
	 * it must be set before the crop step.
	 */
	private int imgX = 80;
	private int imgY = 80;
	/** 最近一次拍照写入的文件 */
	private File mCurrentPhotoFile;

	public CameraUtil(Activity activity) {
		this.activity = activity;
	}

	public void setImgX(int imgX) {
		this.imgX = imgX;
	}

	public void setImgY(int imgY) {
		this.imgY = imgY;
	}

	/** 打开相机拍照, 原图写入 DCIM/Camera */
	public void Camera() {
		if (!SDCardUtils.ExistSDCard()) {
			Toast.makeText(activity, "没有SD卡,请先安装SD卡！", Toast.LENGTH_LONG).show();
			return;
		}
		PHOTO_DIR.mkdirs();
		// Kept so that picselectcodCamera can crop this same file after the camera returns; each
		// new Camera call replaces it.
		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size photo to this URI instead of returning
		// a small thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(mCurrentPhotoFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, PIC_REQUEST_CODE_SELECT_CAMERA);
	}

	/** 从相册选择图片 */
	public void getPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, PIC_Select_CODE_ImageFromLoacal);
	}

	/** 拍照返回后, 裁剪刚拍的照片 */
	public void picselectcodCamera() {
		// Returns without cropping if Camera was never called on this instance, or if Camera
		// returned early because no SD card was found.
		if (mCurrentPhotoFile == null) {
			return;
		}
		cropImage(getUri(mCurrentPhotoFile));
	}

	/** 相册选图返回后, 裁剪选中的图片 */
	public void selectImageFormLocal(Uri uri) {
		cropImage(uri);
	}

	/** 系统裁剪, 结果以 Bitmap 放在 "data" 中返回(请求码 1) */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", imgX);
		intent.putExtra("outputY", imgY);
		intent.putExtra("scale", true);
		// With return-data the cropped Bitmap comes back inside the result Intent instead of being
		// written to a file.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, PIC_REQUEST_CODE_WITH_DATA);
	}

	private Uri getUri(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(activity.getApplicationContext(), AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	private String getPhotoFileName() {
		// The quotes make IMG literal text, which gives names like IMG_yyyyMMdd_HHmmss.jpg in the
		// device's local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(new Date()) + ".jpg";
	}
}

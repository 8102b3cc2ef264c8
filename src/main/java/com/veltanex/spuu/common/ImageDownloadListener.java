/*
 * Callback that receives an ImageView together with the Bitmap loaded for it.
 */
package com.veltanex.spuu.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

//图片下载监听器
public interface ImageDownloadListener {
	void onImageDownloadFinish(ImageView mImageView,Bitmap bitmap);
}

/*
 * Stand-in for the simple-crop-image library (eu.janmuller.android.simplecropimage), written from
 * this app's call (activity/present/PresentMsgActivity.runCropImage); the library is not served by
 * the package registry. A small working crop screen without user interaction: it cuts the centre of
 * the image at "image-path" to the aspect ratio aspectX:aspectY, scales it to outputX x outputY when
 * "scale" is set, writes it back to "image-path" and returns RESULT_OK with "image-path" in the
 * result. It has to be declared in the manifest.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	private static final String TAG = "CropImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra(IMAGE_PATH);
		boolean ok = path != null && crop(path,
				intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0),
				intent.getBooleanExtra(SCALE, false),
				intent.getIntExtra(OUTPUT_X, 0), intent.getIntExtra(OUTPUT_Y, 0));
		if (ok) {
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static boolean crop(String path, int aspectX, int aspectY, boolean scale,
			int outputX, int outputY) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			Log.w(TAG, "cannot decode " + path);
			return false;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// 中心裁出 aspectX:aspectY 的最大区域；没给比例就不裁
		int cw = w;
		int ch = h;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				cw = (int) ((long) h * aspectX / aspectY);
			} else {
				ch = (int) ((long) w * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
		Bitmap result = cropped;
		if (scale && outputX > 0 && outputY > 0) {
			result = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		boolean png = path.toLowerCase().endsWith(".png");
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					90, out);
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}
}

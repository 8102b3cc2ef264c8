/*
 * Reads a whole GIF stream into memory, decodes it into a Movie and draws the frame for the time
 * elapsed since setGifImage, looping by taking that time modulo the movie duration. onDraw scales
 * the frame to fit the view, centres it, and keeps scheduling redraws while the movie has a
 * nonzero duration. release clears the movie, so later draws show nothing.
 */
package com.veltanex.spuu.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 动画的控件：setGifImage 读入整段 GIF 数据后循环播放，按比例缩放居中显示；
 * release() 停止播放并丢掉已解码的图像。
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

	private Movie mMovie;
	private long mStartTime;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie 不能在硬件加速的画布上绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** 读入 GIF 数据（读完后关闭流）并从第一帧开始播放 */
	public void setGifImage(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// After a read error, the bytes read so far are still decoded; if no movie results,
			// onDraw returns early.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		byte[] data = out.toByteArray();
		mMovie = Movie.decodeByteArray(data, 0, data.length);
		mStartTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/** 停止播放，释放 GIF */
	public void release() {
		mMovie = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Movie movie = mMovie;
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		int duration = movie.duration();
		// For example, 2500 ms after the start a 1000 ms movie shows time 500; with a zero
		// duration the frame at time 0 is shown and no redraws are scheduled.
		int time = duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStartTime) % duration) : 0;
		movie.setTime(time);

		// The smaller ratio fits the whole frame inside the view, leaving equal margins on the
		// other axis.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		float left = (getWidth() - movie.width() * scale) / 2;
		float top = (getHeight() - movie.height() * scale) / 2;
		canvas.save();
		canvas.translate(left, top);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// 约每秒 25 帧刷新
			postInvalidateDelayed(40);
		}
	}
}

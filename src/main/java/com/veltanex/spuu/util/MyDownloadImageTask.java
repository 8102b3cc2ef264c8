/*
 * Fetches a bitmap from a URL off the main thread with AsyncTask and shows it in an ImageView. The
 * URL comes from the constructor, not from the execute() arguments, which doInBackground ignores;
 * the download goes through ImageUtil.getBitmapOnLine and the result is applied in onPostExecute
 * on the main thread.
 */
package com.veltanex.spuu.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.veltanex.spuu.constant.MyConstant;

public class MyDownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

    private static final String TAG = LogTagUtil.makeLogTag(MyDownloadImageTask.class);

    /* 图片的链接地址 */
    private String imgUrl = null;

    /* 要展示图片的view */
    private ImageView imageView;
    private ImageView imageBg;

    public MyDownloadImageTask(ImageView imageView, String imgUrl) {
        this.imageView = imageView;
        this.imgUrl = imgUrl;
    }


    public MyDownloadImageTask(ImageView imageView, ImageView imageBg, String imgUrl) {
        this.imageView = imageView;
        this.imgUrl = imgUrl;
        this.imageBg = imageBg;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return ImageUtil.getBitmapOnLine(imgUrl);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap leaves the view's current image in place; the optional background view is
        // made visible either way.
        if (null != result) {
            imageView.setImageBitmap(result);
        }

        if (null != imageBg) {
            imageBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPreExecute() {
        if(MyConstant.DEBUG){
            Log.d(TAG, "img downloading...");
        }
    }

}

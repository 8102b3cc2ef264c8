/*
 * Loads images for views by file name: from a fixed app data directory when a copy exists,
 * otherwise from the network on a background thread, and caches the decoded bitmaps in maps the
 * caller or this object owns. Every local path is the fixed directory plus the text after the last
 * '/' of the URL, so "…/img/logo.png" and "…/other/logo.png" share one file. Network downloads
 * pass through getBitmapOnLine, which writes the decoded image back to that path through saveImg,
 * so later calls take the local branch. isHeapSizeFull gates the network decode and
 * getLocalBitmap(String); setClose stops further disk writes of downloads that finish later.
 */
package com.veltanex.spuu.sping.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.veltanex.spuu.DownloadImageTask;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.common.ImageDownloadListener;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片加载特定业务逻辑
 *
 */
public class ImgService {
    /**
     * Cache used only by the three-argument initBitmap, keyed by ImageUtil.parseUrlToName of the
     * URL; soft references let the collector drop entries under memory pressure, so each read must
     * check get() for null.
     */
    private HashMap<String, SoftReference<Bitmap>> hash;//软引用的Bitmap对象
    /**
     * Checked in getBitmapOnLine: once the activity is finishing, a finished download is returned
     * but not saved to disk.
     */
    private Activity mActivity;
    /**
     * Set through setClose; when true, getBitmapOnLine skips saving any download that finishes
     * afterwards.
     */
    private boolean isClose;

    public ImgService(Activity acitivity) {
        this.mActivity = acitivity;
        hash = new HashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * Serves the image from a cache map the caller passes in, so several screens can share one
     * cache. The file check uses the URL's last path segment, while the cache key is
     * ImageUtil.parseUrlToName, so the two names can differ. A cached bitmap is reused only when
     * the reference is set, still holds its bitmap and that bitmap is not recycled; otherwise the
     * file is decoded again and the entry replaced. getLocalBitmap(String) returns null when
     * isHeapSizeFull is false, and that null is cached and passed to the listener.
     */
    public void initBitmap(final ImageView imgView, final String imageUrl, final ImageDownloadListener imgListener, final HashMap<String, SoftReference<Bitmap>> hash) {
        final String imgFileName = ImageUtil.parseUrlToName(imageUrl);
        if (isImgExist(imageUrl)) {//如果文件存在
            if (hash.get(imgFileName) == null || hash.get(imgFileName).get() == null || hash.get(imgFileName).get().isRecycled()) {
                Bitmap bitmap = getLocalBitmap(imgFileName);
                hash.put(imgFileName, new SoftReference<Bitmap>(bitmap));
                imgListener.onImageDownloadFinish(imgView, bitmap);
            } else {
                imgListener.onImageDownloadFinish(imgView, hash.get(imgFileName).get());
            }
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a thread that has one, such as the main thread; the listener then runs on
            // that thread, not on the download thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The entry is stored even when the download returned null, so a later call
                    // finds a reference whose get() is null and takes the reload path.
                    hash.put(imgFileName, new SoftReference<Bitmap>((Bitmap) msg.obj));
                    if (msg.obj != null) {
                        imgListener.onImageDownloadFinish(imgView, (Bitmap) msg.obj);
                    }
                }
            };

            Thread thread = new Thread() {
                public void run() {
                    Bitmap bitmap;
                    try {
                        // getBitmapOnLine catches its own I/O and out-of-memory failures and
                        // returns null, which the handler receives; other exceptions are only
                        // logged here and no message is sent, so the listener is never called.
                        bitmap = getBitmapOnLine(imageUrl);
                        Message message = handler.obtainMessage(0, bitmap);
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Same flow as the overload above, but caches in this object's own hash field, so entries live
     * as long as this ImgService.
     */
    public void initBitmap(final ImageView imgView, final String imageUrl, final ImageDownloadListener imgListener) {
        final String imgFileName = ImageUtil.parseUrlToName(imageUrl);
        if (isImgExist(imageUrl)) {
            if (hash.get(imgFileName) == null || hash.get(imgFileName).get() == null || hash.get(imgFileName).get().isRecycled()) {
                Bitmap bitmap = getLocalBitmap(imgFileName);
                hash.put(imgFileName, new SoftReference<Bitmap>(bitmap));
                imgListener.onImageDownloadFinish(imgView, bitmap);
            } else {
                imgListener.onImageDownloadFinish(imgView, hash.get(imgFileName).get());
            }
        } else {
            // Must be created on a thread with a Looper; the listener runs there after the
            // background download finishes.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Null results are cached too; the null-or-recycled check in the local branch
                    // treats them as missing.
                    hash.put(imgFileName, new SoftReference<Bitmap>((Bitmap) msg.obj));
                    if (msg.obj != null) {
                        imgListener.onImageDownloadFinish(imgView, (Bitmap) msg.obj);
                    }
                }
            };

            Thread thread = new Thread() {
                public void run() {
                    Bitmap bitmap;
                    try {
                        bitmap = getBitmapOnLine(imageUrl);
                        Message message = handler.obtainMessage(0, bitmap);
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Returns true while there is room to decode: the allocated native heap in KB plus a 100 KB
     * limit and a further 3072 KB margin must stay below SysParameter.mMaxNativeHeap. For example,
     * 20480 KB allocated becomes 23652, which gives true against a maximum of 65536. Any exception
     * gives false, and callers treat false as "do not decode".
     */
    public boolean isHeapSizeFull() {
        boolean full = true;

        long allocNativeHeap;
        try {
            allocNativeHeap = (Debug.getNativeHeapAllocatedSize() / 1024);

            if (MyConstant.DEBUG)
                Log.e("isHeapSizeFull", "allocNativeHeap=" + allocNativeHeap + "mMaxNativeHeap=" + SysParameter.mMaxNativeHeap);

            long limitHeapSize = 100;
            allocNativeHeap += limitHeapSize;
            allocNativeHeap += 3072;
            if (allocNativeHeap < SysParameter.mMaxNativeHeap) {
                full = true;
            } else {
                full = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return full;
    }

    /**
     * Decodes the image directly from the HTTP stream and returns it. It returns null without
     * connecting when isHeapSizeFull is false, and returns null on an out-of-memory error, on an
     * I/O failure, or when the stream cannot be decoded. It runs on the calling thread, so it is
     * called off the main thread, as initBitmap does.
     */
    public Bitmap getBitmapOnLine(String imageUrl) {
        if (isHeapSizeFull() == false) {
            return null;
        }
        Bitmap bmp = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            // The copy on disk is written only for a decoded image while the activity is alive and
            // setClose(true) has not been called; the bitmap is returned either way.
            if (bmp != null && !mActivity.isFinishing() && !isClose) {
                saveImg(imageUrl, bmp);
            }
        } catch (OutOfMemoryError e) {
            Log.e("spuuImageService", "getBitmapFromDiskCache - ");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Writes the bitmap to the fixed directory under the URL's last path segment, the same name
     * isImgExist and the local loaders look up. If the file cannot be opened it returns without
     * writing. Any exception from compress propagates to getBitmapOnLine's caller.
     */
    private void saveImg(String imgUrl, Bitmap bt) {
        String localurl = null;
        //将图片保存磁盘
        if (SDCardUtils.ExistSDCard()) {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        } else {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        }
        File file = new File(localurl);
        try {
            // A failure here is only logged; opening the stream below creates or truncates the
            // file anyway, and an open failure ends the method.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Takes the text after the last '.', so "logo.png" gives "png". Any extension containing
        // "png" is saved as PNG and everything else as JPEG; for PNG the platform ignores the
        // quality argument.
        String sKZM = imgUrl.substring(imgUrl.lastIndexOf(".") + 1);
        // One device model gets quality 30 instead of 80, which only changes the size of JPEG
        // output.
        if (Build.MODEL.equals("Titan")) {
            if (sKZM.indexOf("png") >= 0) {
                bt.compress(Bitmap.CompressFormat.PNG, 30, fos);
            } else {
                bt.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            }
        } else {
            if (sKZM.indexOf("png") >= 0) {
                bt.compress(Bitmap.CompressFormat.PNG, 80, fos);
            } else {
                bt.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
        }

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cached file named by the last path segment of url and returns it, or null when
     * isHeapSizeFull is false, the file is missing, or decoding fails or runs out of memory. The
     * stream is closed in finally on every path.
     */
    public Bitmap getLocalBitmap(String url) {
        if (isHeapSizeFull() == false) {
            return null;
        }
        Bitmap bitmap = null;
        String localurl = null;
        if (SDCardUtils.ExistSDCard()) {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + url.substring(url.lastIndexOf("/") + 1);
        } else {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + url.substring(url.lastIndexOf("/") + 1);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);


            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, so
            // transparent images lose their transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // inPurgeable and inInputShareable are deprecated flags that newer platform versions
            // ignore.
            options.inPurgeable = true;
            options.inInputShareable = true;


            try {
                bitmap = BitmapFactory.decodeStream(fis, null, options);
            } catch (OutOfMemoryError e) {
                Log.e("spuuimgService", "getBitmapFromDiskCache - ");
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        } catch (OutOfMemoryError e) {
            Log.e("spuuimgService", "getBitmapFromDiskCache - ");
            return null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return bitmap;
    }

    /**
     * Decodes the local file, shows it or hands it to imgListener, and records it in bitmapMap.
     * When count is below 1 the ImageUtil.handleImage result is used for display instead of the
     * decoded image, and that result is also cached under a "dark" key.
     */
    public void getLocalBitmapwithIntegral(final ImageView imgView, final String imageUrl, final HashMap<String, SoftReference<Bitmap>> bitmapMap,
                                           final String key, int count) {

        String localurl = null;
        if (SDCardUtils.ExistSDCard()) {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        } else {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = null;


            try {
                bitmap = BitmapFactory.decodeStream(fis, null, options);
            } catch (OutOfMemoryError e) {
                Log.e("spuuimgService", "getBitmapFromDiskCache - ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closes the stream by hand, with no finally; if decoding threw an out-of-memory error
            // or an exception, bitmap stays null and the method continues with it.
            fis.close();
            Bitmap darkBitmap = null;
            if (imgListener == null) {
                if (imgView != null && bitmap != null) {
                    // count below 1, for example 0, selects the handleImage variant; 1 or more
                    // shows the plain bitmap.
                    if (count < 1) {
                        darkBitmap = ImageUtil.handleImage(bitmap);
                        imgView.setImageBitmap(darkBitmap);
                    } else {
                        imgView.setImageBitmap(bitmap);
                    }
                }
            } else {
                if (count < 1) {
                    darkBitmap = ImageUtil.handleImage(bitmap);
                    imgListener.onImageDownloadFinish(imgView, darkBitmap);
                } else {
                    imgListener.onImageDownloadFinish(imgView, bitmap);
                }

            }


            // Key choice when key is already taken, with index at 0: the plain bitmap goes under
            // "10000" and the variant under "10000dark", then index becomes 1. When key is free,
            // the variant goes under key + "dark", because key is only added afterwards, and index
            // still advances.
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
            if (bitmapMap.get(key) != null) {
                bitmapMap.put((index + 10000) + "", softRef);
                Log.e("", (index + 10000) + "");
                if (darkBitmap != null) {
                    SoftReference<Bitmap> softReDark = new SoftReference<Bitmap>(darkBitmap);
                    if (bitmapMap.get(key) != null)
                        bitmapMap.put((index + 10000) + "dark", softReDark);
                    else
                        bitmapMap.put(key + "dark", softReDark);
                }
                index++;
            } else {
                if (darkBitmap != null) {
                    SoftReference<Bitmap> softReDark = new SoftReference<Bitmap>(darkBitmap);
                    if (bitmapMap.get(key) != null)
                        bitmapMap.put((index + 10000) + "dark", softReDark);
                    else
                        bitmapMap.put(key + "dark", softReDark);
                    index++;
                }

                bitmapMap.put(key, softRef);
                Log.e("", key + "");
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        }
    }

    /**
     * 从本地Bitmap加载图片
     *
     * @param imgView  要装入图片的imageView
     * @param imageUrl 图片的路径url
     */
    public void getLocalBitmap(final ImageView imgView, final String imageUrl, final HashMap<String, SoftReference<Bitmap>> bitmapMap,
                               final String key) {

        String localurl = null;
        if (SDCardUtils.ExistSDCard()) {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        } else {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // No heap check here, unlike getLocalBitmap(String); an out-of-memory error is caught
            // below, and the stream is closed quietly there.
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

            fis.close();

            // 将图片保存至soft

            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
            // bitmapMap may be null here; the image is then shown without being cached.
            if (bitmapMap != null) {
                // An existing key is never overwritten: the new bitmap goes under a numbered key
                // instead, for example "10000" with index 0 and then "10001", so older entries for
                // the same key keep their references.
                if (bitmapMap.get(key) != null) {
                    bitmapMap.put((index + 10000) + "", softRef);
                    Log.e("", (index + 10000) + "");
                    index++;
                } else {
                    bitmapMap.put(key, softRef);
                    Log.e("", key + "");
                }

            }
            if (imgListener == null) {
                if (imgView != null && bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } else {
                imgListener.onImageDownloadFinish(imgView, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            FileUtils.closeQuietly(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        }
    }


    //加载我的卡包界面块状图片
    public void getLocalBitmapForCardInfo(final ImageView imgView, final String imageUrl, final HashMap<String, Bitmap> bitmapMap,
                                          final String key) {

        String localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

            fis.close();
            // 将图片保存至soft
            if (bitmapMap.get(key) != null) {
                // The old bitmap is recycled before it is replaced, so any view still drawing it
                // must already show the new one or nothing; drawing a recycled bitmap throws.
                if (!bitmapMap.get(key).isRecycled()) {
                    bitmapMap.get(key).recycle();
                }
                bitmapMap.put(key, bitmap);
                Log.e("", key + "Clean");
            } else {
                bitmapMap.put(key, bitmap);
                Log.e("", key + "");
            }

            if (imgListener == null) {
                if (imgView != null && bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } else {
                imgListener.onImageDownloadFinish(imgView, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            FileUtils.closeQuietly(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        }
    }

    /**
     * Also records imgView in allImageView under the same key as its bitmap, so callers can later
     * find which view shows which cached bitmap. When the file is missing it falls back to a
     * DownloadImageTask with the same maps and key instead of reporting failure.
     */
    public void getLocalBitmap(final ImageView imgView, final String imageUrl, final HashMap<String, SoftReference<Bitmap>> bitmapMap,
                               final HashMap<String, ImageView> allImageView, final String key) {

        String localurl = null;
        localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Sample size 2 halves each dimension, so an 800x600 file decodes to 400x300, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

            fis.close();
            // 将图片保存至soft
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
            // A key that is taken gets a numbered key such as "10000" in both maps, keeping
            // bitmapMap and allImageView aligned key for key.
            if (bitmapMap.get(key) != null) {
                bitmapMap.put((index + 10000) + "", softRef);
                allImageView.put((index + 10000) + "", imgView);
                Log.e("", (index + 10000) + "");
                index++;
            } else {
                bitmapMap.put(key, softRef);
                allImageView.put(key, imgView);
                Log.e("", key + "");
            }
            if (imgListener == null) {
                if (imgView != null && bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } else {
                imgListener.onImageDownloadFinish(imgView, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            FileUtils.closeQuietly(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("ImgService", "本地没有加载成功,从服务器端取得图片" + imageUrl);
            // The download runs through the framework's asynchronous task, so the view is filled
            // later; this method has already returned.
            DownloadImageTask task = new DownloadImageTask(this, imgView, bitmapMap, allImageView, key);
            task.execute(imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
            if (imgListener != null) {
                imgListener.onImageDownloadFinish(imgView, null);
            }
        }
    }


    /**
     * Returns false only for an out-of-memory error or a missing file, so a caller can start a
     * download for that case; an I/O error notifies listener with null and still returns true. The
     * listener is not called on success: the bitmap is set on imgView directly.
     */
    public boolean getLocalBitmap(final ImageView imgView, final String imageUrl, final HashMap<String, SoftReference<Bitmap>> bitmapMap,
                                  final HashMap<String, ImageView> allImageView, final String key, final ImageDownloadListener listener) {
        String localurl = null;
        localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);


        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Half width and half height, as in the void overload, so both keep bitmaps of the
            // same size.
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;


            Bitmap bit = BitmapFactory.decodeStream(fis, null, options);

            fis.close();


            // 将图片保存至soft
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bit);
            // Same numbered-key scheme, sharing the index counter with the other loaders, so keys
            // stay distinct across all of them.
            if (bitmapMap.get(key) != null) {
                bitmapMap.put((index + 10000) + "", softRef);
                allImageView.put((index + 10000) + "", imgView);
                Log.e("", (index + 10000) + "");
                index++;
            } else {
                bitmapMap.put(key, softRef);
                allImageView.put(key, imgView);
                Log.e("", key + "");
            }
            if (imgView != null && bit != null) {
                imgView.setImageBitmap(bit);
            }
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onImageDownloadFinish(imgView, null);
            }
        }
        return true;
    }

    /**
     * 设定公告动态图加载Bitmap
     *
     * @param imgView
     * @param imageUrl
     * @param bitmapMap
     * @param allImageView
     * @param list
     * @return boolean
     */
    public boolean getLocalBitmapBarcode(final ImageView imgView, final String imageUrl,
                                         final HashMap<String, SoftReference<Bitmap>> bitmapMap, final HashMap<String, ImageView> allImageView,
                                         final String key, ArrayList<String> list) {

        String localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Sample size 1 keeps full resolution, four times the pixels of the halved loaders.
            options.inSampleSize = 1;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bit = BitmapFactory.decodeStream(fis, null, options);
            // 将图片保存至soft
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bit);
            // The entry is written even when decoding returned null, so a later read may get a
            // reference whose get() is null.
            bitmapMap.put(key, softRef);
            allImageView.put(key, imgView);

            Log.e("imgService", "bitmap14");
            if (imgView != null && bit != null && !bit.isRecycled()) {
                imgView.setImageBitmap(bit);
                allImageView.put(key, imgView);
                list.add(key);
            }
            Log.e("imgService", "bitmap13");
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (imgListener != null) {
                        imgListener.onImageDownloadFinish(imgView, null);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设定公告动态图加载Bitmap
     *
     * @param imgView
     * @param imageUrl
     * @param bitmapMap
     * @param allImageView
     * @param list
     * @return boolean
     */
    public boolean getLocalBitmapBrand(final ImageView imgView, final String imageUrl,
                                       final HashMap<String, SoftReference<Bitmap>> bitmapMap, final HashMap<String, ImageView> allImageView,
                                       final String key, ArrayList<String> list) {

        String localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 1;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bit = BitmapFactory.decodeStream(fis, null, options);
            Bitmap roundBit = null;

            Log.e("imgService", "bitmap01");
            if (bit != null && !bit.isRecycled()) {
                // Rounding needs a live bitmap; a null or recycled decode leaves roundBit null.
                roundBit = ImageUtil.getRoundedCornerBitmap(bit, 37.0F);
            }

            // 将图片保存至soft
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(roundBit);
            bitmapMap.put(key, softRef);
            Log.e("imgService", "bitmap02");
            if (imgView != null && roundBit != null && !roundBit.isRecycled()) {
                imgView.setImageBitmap(roundBit);

                allImageView.put(key, imgView);
                list.add(key);
            }
            Log.e("imgService", "bitmap03");
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Loads a file at a full path and scales it to fit a screen-sized box multiplied by reSize,
     * keeping its aspect ratio. It first reads only the bounds, then decodes with a power-of-two
     * sample size, then scales exactly with a Matrix. Returns null when the file cannot be
     * decoded.
     */
    public Bitmap getDrawable(String strImg, int reSize)
    {


        int WIDTH = SysParameter.screenWidth;
        int HEIGHT = SysParameter.screenHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap thumbnail;
        BitmapFactory.decodeFile(strImg, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int be = 1;//be=1表示不缩放
        // Doubles the sample size while either dimension stays above twice the target. On a
        // 480x800 screen with reSize 1, a 2000x2000 image gives 2000 > 960, so be = 2; then 1000 >
        // 960, so be = 4; then 500 passes both checks, so decoding yields 500x500.
        while (originalWidth / be > WIDTH * 2 * reSize || originalHeight / be > HEIGHT * 2 * reSize) {
            be *= 2;
        }

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = be;
        thumbnail = BitmapFactory.decodeFile(strImg, options);
        if (thumbnail != null) {
            float width, height, scaleWidth, scaleHeight;
            height = thumbnail.getHeight();
            width = thumbnail.getWidth();
            float aH, aW;
            aH = (float) 1;
            aW = (float) 1;
            // An image wider than the screen's ratio is fitted to the width, and a taller one to
            // the height. For 500x500 against 480/800: 1 >= 0.6, so aW = 480/500 = 0.96, and the
            // height 480/1 is truncated to 480, so aH = 480/500 = 0.96, giving a 480x480 result.
            if ((width / height) >= ((float) WIDTH / (float) HEIGHT)) {
                aW = (float) (WIDTH * reSize) / (float) width;
                // The target height is truncated to an int before dividing, so the scaled height
                // is a whole number of pixels and the aspect ratio holds to within one pixel.
                aH = ((float) ((int) ((WIDTH * reSize) / (width / height))) / (float) height);
            } else {
                aH = (float) (HEIGHT * reSize) / (float) height;
                aW = (float) ((int) (((HEIGHT * reSize) * (width / height))) / (float) width);
            }
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 缩放图片动作
            scaleWidth = aW;
            scaleHeight = aH;
            matrix.postScale(scaleWidth, scaleHeight);

            // The filter flag smooths the scaled pixels; the result is a new bitmap, and thumbnail
            // is not recycled here.
            Bitmap bmMap = Bitmap.createBitmap(thumbnail, 0, 0, (int) width,
                    (int) height, matrix, true);

            return bmMap;
        }
        return null;
    }

    /**
     * Decodes the cached file at half width and half height with default options; decodeFile
     * returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getLocalCardBitmap(String File_url) {
        Bitmap bitmap = null;
        String localurl = null;
        localurl = "/data/data/com.veltanex.spuu/" + File_url.substring(File_url.lastIndexOf("/") + 1);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(localurl, options);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Wraps the decoded file in a drawable at full size with the default config. Returns null on a
     * missing file, an out-of-memory error or an I/O error; the stream is closed only on the
     * success path.
     */
    public Drawable getLocalDrawable(String imageUrl) {
        String localurl = null;
        localurl = "/data/data/com.veltanex.spuu/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localurl);
            BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeStream(fis));
            fis.close();
            return bd;
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "imgService");
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only checks that a file with the URL's last path segment exists in the fixed directory; a
     * partly written or undecodable file still counts as present.
     */
    public boolean isImgExist(String imageUrl) {
        String localurl;
        if (SDCardUtils.ExistSDCard()) {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        } else {
            String Sboardpath = "/data/data/com.veltanex.spuu/";
            localurl = Sboardpath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        }
        File f = new File(localurl);

        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only takes effect for downloads that finish after the call, since getBitmapOnLine reads the
     * flag after decoding.
     */
    public void setClose(boolean close) {
        this.isClose = close;
    }

    /**
     * Shared counter behind the numbered keys (index + 10000, such as "10000", "10001"), which the
     * loaders use when a key is already taken; it only grows, so each new numbered key is unused.
     */
    private int index = 0;
    /**
     * Read by several loaders: when non-null it receives the bitmap, or null on failure, instead
     * of the image being set on the view.
     */
    private ImageDownloadListener imgListener;

}

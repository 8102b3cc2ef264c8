/*
 * Shows the camera frame that a scan decoded, read from temp.jpg in the app's data folder and
 * turned 90 degrees, with a back button that closes the screen. onCreate reads the name and
 * filepath extras, then builds the views. The loaded and rotated bitmaps stay in fields until
 * onDestroy recycles them. The save listener writes the unrotated bitmap as a JPEG named from the
 * name extra, then closes the screen.
 */
package com.veltanex.spuu.activity.decoderesult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowBarcodeActivity extends BaseActivity {

    private TextView btnLeft;
    private TextView btnRight;
    private TextView txtTopTitle;

    private ImageView imgView;

    private String filePath;

    private String name;

    private Bitmap bitmap;
    private Bitmap resizeBmp;

    private boolean cameraBool = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both extras are read before initControl runs. filePath is used only when cameraBool is
        // false, and name only when saving.
        name = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra("filepath");

        initControl();
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory of both bitmaps now, not at garbage collection. The
        // null and isRecycled checks cover a load that failed.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (resizeBmp != null && !resizeBmp.isRecycled()) {
            resizeBmp.recycle();
            resizeBmp = null;
        }
        super.onDestroy();
    }

    private void initControl() {

        setContentView(R.layout.show_barcode);

        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(leftClick);
        btnRight = (TextView) findViewById(R.id.btn_right);

        // The right button starts hidden, so its save listener runs only if something makes it
        // visible.
        btnRight.setVisibility(View.INVISIBLE);
        btnRight.setOnClickListener(rightClick);
        imgView = (ImageView) findViewById(R.id.img_barcode);

        if (cameraBool) {
            // temp.jpg in the app's data folder: the frame that the scanner read
            bitmap = getLoacalBitmap(new File(getFilesDir().getParentFile(), "temp.jpg").getPath());
            // show the captured image rotated by 90 degrees
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // bitmap is null when temp.jpg is missing or cannot be decoded, which leaves the image
            // view empty.
            if (bitmap != null) {
                // createBitmap applies the matrix to the whole source with filtering, so a 640x480
                // frame comes out 480x640. The unrotated bitmap is kept as well, and it is the one
                // the save listener writes.
                resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imgView.setImageBitmap(resizeBmp);
            }
        } else {
            imgView.setImageBitmap(getLoacalBitmap(filePath));
        }

    }

    View.OnClickListener leftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // An IOException here is only printed, and the screen closes either way.
                saveMyBitmap(name, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            finish();
        }
    };

    /**
     * Opens the file as a stream and decodes it. Returns null if the file is missing, memory runs
     * out, or BitmapFactory cannot decode the data. The finally block closes the stream in every
     * case.
     */
    private Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (OutOfMemoryError e) {
            Log.e("spuu", "getBitmapFromDiskCache - ");
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(fis);
        }
    }

    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // The file name is the name extra passed through StringUtils.StringFilter with .jpg
        // appended, inside a fixed app data directory.
        File f = new File(
                "/data/data/com.sping.veltanex.android/"
                        + StringUtils.StringFilter(bitName) + ".jpg");
        try {
            // createNewFile leaves an existing file alone, and opening the stream then truncates
            // it. A repeated name therefore overwrites the earlier image.
            f.createNewFile();
        } catch (IOException e) {
            Log.e("", e.getMessage());
            e.printStackTrace();

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            Log.e("", e.getMessage());
            e.printStackTrace();

        }
        if (mBitmap == null) {
            Log.e("", "mBitmap==null");
        }
        if (fOut == null) {
            Log.e("", "fOut==null");
        }
        // Quality 100 is the highest JPEG setting. flush and close each catch their own
        // IOException, so a failed flush does not skip the close.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

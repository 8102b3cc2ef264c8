/*
 * Shows one brand's details, received as the serializable "brand" extra from the list screen. It
 * fills in the name, comment count, points and summary, then loads the brand picture into the
 * image view through ImageDownloader. The back key and the left button both close the screen with
 * the same right-slide animation.
 */
package com.veltanex.spuu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MyBrandListDetailActivity extends BaseActivity  {

    private HashMap<String, SoftReference<Bitmap>> hash;
    private HashMap<String, ImageView> hashView;
    private ImageDownloader imageDownloader;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //无标题风格
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_brand_list_detail);
        hash = new HashMap<String, SoftReference<Bitmap>>();
        hashView = new HashMap<String, ImageView>();

        //从上一个页面获得品牌信息结构体
        UBrand brand = (UBrand)getIntent().getSerializableExtra("brand");
        ((TextView)(findViewById(R.id.txt_title))).setText(brand.getBrandName());
        ((TextView)(findViewById(R.id.txt_comment))).setText("评论数:" + brand.getCommentNum());
        ((TextView)(findViewById(R.id.txt_integral))).setText("积分数:" + brand.getIntegral());
        ((TextView)(findViewById(R.id.txt_detail))).setText(brand.getSummary());
        // The default drawable is set first so the view shows something until ImageDownloader
        // delivers the picture for brand.getPic().
        ImageView iv = (ImageView)findViewById(R.id.img_show);
        iv.setImageResource(R.drawable.default_show);
        imageDownloader = new ImageDownloader(this);
        imageDownloader.download(brand.getPic(), iv);
       ((TextView)findViewById(R.id.btn_left)).setOnClickListener(clickBack);
    }
    /**
     * Handles the back key itself so the exit uses the slide animation. Returning true consumes
     * the event, so the superclass's back handling does not run; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                //带返回动画
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Same exit as the back key, for the title bar's left button.
     */
    android.view.View.OnClickListener clickBack =  new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			//带返回动画
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
}

/*
 * Shows the gifts the user picked as an image gallery, along with the current score, the score
 * being spent and the user's avatar. onCreate reads the card, score and gift extras from the
 * starting intent and keeps only the gifts whose ids appear in the chosen-id list. It then creates
 * the image downloader and calls initControl, which binds the views and the gallery adapter. The
 * adapter starts an image download for each item it shows. The back button and the hardware back
 * key both return result code 111 carrying the remaining score, while the left text button just
 * closes and the nearby button opens the store group for the same card.
 */
package com.veltanex.spuu.activity.gift;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.activity.mybrand.ImageDetailActivity;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftShowActivity extends BaseActivity
{
    // 图像缓存操作
    private ImageDownloader imageDownloader = null;
    private Gallery gallery;
    private Button btnBack,btnNearly;
    // 显示礼品列表
    private List<UGift> list;
    private HashMap<String, SoftReference<Bitmap>> hash;
    private HashMap<String, ImageView> hashView;
    private TextView btnLeft,txtScore,txtSpendScore;
    /**
     * Both come from intent extras and default to 0; on exit their difference is returned as
     * giftIntegral.
     */
    private int score,spendScore;
    private ImageView imgIcon;
    private SpUser spUser;
    /**
     * Card id from the intent; it is sent to the store group screen and returned in the result.
     */
    private int cardId;
    /**
     * Only read from the intent and handed back unchanged in the result extras.
     */
    private int integral;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_show);
        list = new ArrayList<UGift>();
        hash = new HashMap<String, SoftReference<Bitmap>>();
        hashView = new HashMap<String, ImageView>();
        cardId= getIntent().getIntExtra("cardid", 0);
        integral=getIntent().getIntExtra("integral", 0);
        UserManager userManager=new UserManager(GiftShowActivity.this);
        // The locally stored user supplies the avatar URL downloaded in initControl.
        spUser=userManager.getUserFromDB();
        score=getIntent().getIntExtra("score", 0);
        spendScore=getIntent().getIntExtra("spendscore", 0);
        ArrayList<String> choseIds = getIntent().getStringArrayListExtra("choseids");
        // The gallery shows those of the listed gifts whose ids were chosen.
        for (UGift gift : (List<UGift>) getIntent().getSerializableExtra("gifts")) {
            // Ids are compared as strings, so gift id 42 matches only if "42" is in choseIds; the
            // gallery order follows the gifts extra, not choseIds.
            if (choseIds.contains(gift.getId() + "")) {
                list.add(gift);
            }
        }
        // initControl 会用到 imageDownloader，须先创建
        imageDownloader = new ImageDownloader(GiftShowActivity.this);
        // Runs after list is filled, because the adapter built here reads list for its count and
        // items.
        initControl();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    private void initControl()
    {
        gallery=(Gallery)findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(GiftShowActivity.this));
        // With three or more gifts the gallery opens on index 1 (the middle one of three); with
        // one or two it stays on index 0.
        if (list.size()>2) {
            gallery.setSelection(1);
        }
        btnBack=(Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClick);
        btnLeft=(TextView)findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(leftClick);
        btnNearly=(Button)findViewById(R.id.btn_nearly);
        btnNearly.setOnClickListener(nearlyClick);
        txtScore=(TextView)findViewById(R.id.txt_score);
        txtScore.setText("当前积分:"+score);
        txtSpendScore=(TextView)findViewById(R.id.txt_spendscore);
        txtSpendScore.setText("花费积分:"+spendScore);
        imgIcon=(ImageView)findViewById(R.id.imageView1);
        // The avatar loads asynchronously into the header icon.
        imageDownloader.download(spUser.getPic(), imgIcon);
    }
    /**
     * Opens the store group list for this card; this activity is not finished, so it stays
     * underneath.
     */
    View.OnClickListener nearlyClick=new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            Intent intent=new Intent();
            intent.putExtra("cardid", cardId);
            intent.putExtra("backname", "礼品兑换");
            intent.setClass(GiftShowActivity.this, StoreGroupActivity.class);
            GiftShowActivity.this.startActivity(intent);
        }
    };
    /**
     * Closes without calling setResult, so the starting activity receives Android's default
     * cancelled result and no score extras.
     */
    View.OnClickListener leftClick=new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            GiftShowActivity.this.finish();
            GiftShowActivity.this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    };
    View.OnClickListener backClick=new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            Intent intent=new Intent();
            // For example, score 500 and spendScore 120 give giftIntegral 380.
            intent.putExtra("giftIntegral",score-spendScore);
            intent.putExtra("cardid", cardId);
            intent.putExtra("integral", integral);
            intent.setClass(GiftShowActivity.this,ImageDetailActivity.class);
            // Uses the same result code and extras as the hardware back key in onKeyDown, so both
            // exits report the same values.
            GiftShowActivity.this.setResult(111,intent);
            GiftShowActivity.this.finish();
            GiftShowActivity.this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not run after this
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent=new Intent();
            intent.putExtra("giftIntegral",score-spendScore);
            intent.putExtra("cardid", cardId);
            intent.putExtra("integral", integral);
            GiftShowActivity.this.setResult(111,intent);
            finish();
            GiftShowActivity.this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // 重写BaseAdapter加载礼品图片
        public class ImageAdapter extends BaseAdapter{
            /**
             * Resource id of the first attribute in R.styleable.Gallery, or 0 when the theme does
             * not set it.
             */
            int mGalleryItemBackground;
            LayoutInflater inflater;

            private ImageAdapter(Context c) {
                inflater = LayoutInflater.from(c);
                TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
                mGalleryItemBackground = a.getResourceId(0, 0);
                // The TypedArray must be recycled after its value is copied out.
                a.recycle();
            }

            @Override
            public int getCount()
            {
                // Counts only the filtered gifts, not every gift passed in the intent.
                return list.size();
            }

            @Override
            public Object getItem(int position)
            {
                return list.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                    ViewGroup parent) {
                String ID = "" + position;
                // A fresh item view is inflated on every call and convertView is not reused; with
                // a null parent, the XML root's layout params are not applied.
                convertView = inflater.inflate(R.layout.gallery_item_single, null);
                UGift item=list.get(position);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_ImageView);
                // The gift is attached as the view's tag so it can be read back from the image
                // view.
                imageView.setTag(item);
                // 异步加载图像
               imageDownloader.download(item.getLogo(), imageView);
                // FIT_XY stretches the logo to fill the view without keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return convertView;
            }
        }
}

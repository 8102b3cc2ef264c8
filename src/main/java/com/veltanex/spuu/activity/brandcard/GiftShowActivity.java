/*
 * Shows the gifts picked for redemption in a Gallery, along with the user's current and spent
 * points and avatar. onCreate reads the card id, integral, score, spent score and serialized gift
 * list from the launching Intent, loads the user from the local database, then initControl wires
 * the views. The shared list backs the inner ImageAdapter, so it must be filled before the adapter
 * is set. Leaving by the back button or the hardware Back key returns a result with the points
 * left after redemption, while the left button just closes.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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
import com.veltanex.spuu.activity.mybrand.ImageDetailActivity;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class GiftShowActivity extends BaseActivity{
	private Gallery gallery;
    private Button btnBack;
    private Button btnLeft;
    private Button btnNearly;
    private List<UGift> list;
    private int cardId;
    private int integral;
    private SpUser spUser;
    private TextView txtScore;
    private TextView txtSpendScore;
    private ImageView imgIcon;
    private ImageDownloader imageDownloader = null;
    private int score,spendScore;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_show);
		list = new ArrayList<UGift>();
		// Missing extras default to 0 for each of the four int values read here.
		cardId = getIntent().getIntExtra("cardid", 0);
		integral = getIntent().getIntExtra("integral", 0);
		spUser = new UserManager(this).getUserFromDB();
		score = getIntent().getIntExtra("score", 0);
		spendScore = getIntent().getIntExtra("spendscore", 0);
		List<String> idList = getIntent().getStringArrayListExtra("choseids");
		// 兑换列表送来所兑换的礼品
		list.addAll((List<UGift>) getIntent().getSerializableExtra("gifts"));
		// Created before initControl because both the gallery adapter and the avatar load use it.
		imageDownloader = new ImageDownloader(this);
		initControl();
	}
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    private void initControl(){
    	gallery = (Gallery)findViewById(R.id.gallery);
    	gallery.setAdapter(new ImageAdapter(this));
    	// With more than two gifts the second item starts selected, so three gifts open on index 1
    	// with one neighbour on each side; with one or two gifts the selection stays on index 0.
    	if(list.size()>2){
    		gallery.setSelection(1);
    	}
    	
    	btnBack = (Button)findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(backClick);
    	btnLeft = (Button)findViewById(R.id.btn_left);
    	btnLeft.setOnClickListener(leftClick);
    	btnNearly = (Button)findViewById(R.id.btn_nearly);
    	btnNearly.setOnClickListener(nearlyClick);
    	
    	txtScore = (TextView)findViewById(R.id.txt_score);
    	txtScore.setText("当前积分:"+score);
    	txtSpendScore = (TextView)findViewById(R.id.txt_spendscore);
    	txtSpendScore.setText("花费积分:"+spendScore);
    	
    	imgIcon = (ImageView)findViewById(R.id.imageView1);
    	// The avatar is fetched only when the stored user has a picture value; otherwise imgIcon
    	// is left as inflated.
    	if(spUser.getPic()!=null){
    		imageDownloader.download(spUser.getPic(), imgIcon);
    	}
    	
    }
  //======================返回=====================================
    View.OnClickListener backClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Intent intent = new Intent();
        	// Remaining points are score minus spendScore, e.g. score 500 and spendScore 120 send
        	// giftIntegral 380; cardid and integral go back unchanged alongside it.
        	intent.putExtra("giftIntegral", score-spendScore);
        	intent.putExtra("cardid", cardId);
        	intent.putExtra("integral", integral);
        	intent.setClass(GiftShowActivity.this, ImageDetailActivity.class);
        	// setResult has to come before finish so the caller receives these extras.
        	setResult(111,intent);
        	finish();
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
        }
    };
    View.OnClickListener leftClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Closes without setResult, so the caller gets no giftIntegral from this path.
        	finish();
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
        }
    };
    //======================跳转附近的门店=====================================
    View.OnClickListener nearlyClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Intent intent = new Intent();
			intent.putExtra("cardid", String.valueOf(cardId));
			intent.putExtra("backname", "礼品兑换");
			intent.setClass(GiftShowActivity.this, StoreGroupActivity.class);
			startActivity(intent);
        }
    };
    public class ImageAdapter extends BaseAdapter{
    	 int mGalleryItemBackground;
		 LayoutInflater inflater;
		    private ImageAdapter(Context context){
		      inflater = LayoutInflater.from(context);
		      // Reads the first attribute of the Gallery styleable, falling back to 0, then
		      // recycles the TypedArray as the API requires.
		      TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
		      //Activity 自带的获取资源的方法
		      mGalleryItemBackground = a.getResourceId(0, 0);
		      a.recycle();
		    }
		    public int getCount(){
		      return list.size();
		    }
		    public Object getItem(int index){
		      return list.get(index);
		    }
		    public long getItemId(int index){
		      return index;
		    }
		    public View getView(int index, View convertView, ViewGroup parent){
		      String txtPosition = index+"";
		      // Each call inflates a new item view, tags the ImageView with its UGift and
		      // downloads the gift logo into it, stretched with FIT_XY.
		      convertView = inflater.inflate(R.layout.gallery_item_single, null);
		      UGift uGift = list.get(index);
		      ImageView iv = (ImageView)convertView.findViewById(R.id.gallery_ImageView);
		      iv.setTag(uGift);
		      imageDownloader.download(uGift.getLogo(),iv);
		      iv.setScaleType(ImageView.ScaleType.FIT_XY);
		      return convertView;
	    }
    }
    //======================点击返回键activity销毁=================
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware Back key like the back button, with the same result extras, code
		// and slide animation, and returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
        	intent.putExtra("giftIntegral", score-spendScore);
        	intent.putExtra("cardid", cardId);
        	intent.putExtra("integral", integral);
			setResult(111,intent);
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

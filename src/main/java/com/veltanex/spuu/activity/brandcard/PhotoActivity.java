/*
 * Shows a store's photo album as a swipeable ViewFlow with a dot indicator. onCreate sends the
 * "storeId" extra to the store detail endpoint through StoreMapGetImagesTask, which is built with
 * this activity. getStoreDetailValue takes a detail response and extracts the photo URLs with
 * StoreDetailManager. It then either shows a no-photo text or binds ImageAdapter, whose cells load
 * each URL through the activity's shared ImageDownloader. The indicator stays hidden until at
 * least one photo is bound.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.StoreDetailManager;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.veltanex.spuu.view.banner.CircleFlowIndicator;
import com.veltanex.spuu.view.banner.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户相册
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	public static int position;
	private List<String>photos;
	private TextView btnBack; //返回按钮
	/**
	 * Shared with ImageAdapter, which reaches it through the enclosing activity as an inner class.
	 */
	private ImageDownloader imageDownloader;//图片下载
	private StoreMapGetImagesTask storeMapGetImagesTask = null;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.card_photo);

		((TextView) findViewById(R.id.txt_back)).setText("店铺详情");
		((TextView) findViewById(R.id.top_title)).setText("商户相册");
		
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		imageDownloader = new ImageDownloader(this);

		// 所需参数的list
		List<NameValuePair> parameterList = new ArrayList<NameValuePair>();

		// 获取搜索的storeId
		Intent intent = getIntent();
		String storeId = intent.getStringExtra("storeId");
		parameterList.add(new BasicNameValuePair("storeId", storeId));

		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		// Hidden so that no dots show while loading or when the store has no photos.
		indic.setVisibility(View.GONE);
		storeMapGetImagesTask = new StoreMapGetImagesTask(this,"http://api.giftapp.example/api/uu/1.1/store/detail", parameterList);
		storeMapGetImagesTask.execute();
	}

	/**
	 * Expects a JSON object whose "success" is 1, with a "data" array; any other success value
	 * shows the "message" field as a toast. A missing or mistyped field throws JSONException,
	 * which is logged and leaves the screen unchanged.
	 */
	public void getStoreDetailValue(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println(jsonObject.getInt("success")+"sucess");
			Integer success = jsonObject.getInt("success");
			Log.e("解析success：", jsonObject.getString("success"));
			if (success == 1) {
				JSONArray dataJsons = jsonObject.getJSONArray("data");
				StoreDetailManager storeDetailManager = new StoreDetailManager();
				photos= storeDetailManager.sync(dataJsons).getPhotos();
				// photos must be non-null here, since size() is called on it.
				if(photos.size()==0){
					((TextView) findViewById(R.id.txt_nophoto)).setVisibility(View.VISIBLE);
					indic.setVisibility(View.GONE);
				}else{
				viewFlow = (ViewFlow) findViewById(R.id.viewflow);  
				viewFlow.setAdapter(new ImageAdapter(this,photos), 0); 
				indic.setVisibility(View.VISIBLE);
				// The indicator is attached after the adapter is set, and this is the only branch
				// that makes it visible.
				viewFlow.setFlowIndicator(indic);
				}
			} else {
				Toast.makeText(this, jsonObject.getString("message"),
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Log.e("", e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	   super.onConfigurationChanged(newConfig);  
	   // viewFlow only exists once photos have been loaded
	   if (viewFlow != null) {
	      viewFlow.onConfigurationChanged(newConfig);  
	   }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		}
	}

	/**
	 * Reports count cells whose item and item id are both the position; getView inflates
	 * photo_gridview afresh on every call, ignoring convertView, and binds no data.
	 */
	class PhotoAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int index;

		public PhotoAdapter(Context context, int count) {
			inflater = LayoutInflater.from(context);
			this.index=count;
		}

		@Override
		public int getCount() {
			return index;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.photo_gridview, null);

			return v;
		}
	}

	/**
	 * Pages the photo URLs; convertView is reused when given, and every bind starts a download of
	 * that position's URL into the cell's imgView, so a reused cell requests its new photo.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Shadows the activity's photos field; getStoreDetailValue passes in the activity's own
		 * list, so both name the same object.
		 */
		private List<String> photos;



		public ImageAdapter(Context context,List<String> photos) { 
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 this.photos = photos;
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) { 
			if (convertView == null) { 
				convertView = mInflater.inflate(R.layout.card_image_item, null);
			} 
			ImageView imageView = ((ImageView) convertView.findViewById(R.id.imgView));
			imageDownloader.download(photos.get(position), imageView);
			return convertView;
		}
	}

}

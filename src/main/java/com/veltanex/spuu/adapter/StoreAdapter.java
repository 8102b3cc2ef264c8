/*
 * Lists stores, one row per StoreInfo, with picture, name, phone, address, distance in kilometres
 * and a marker driven by isKernel. getView resets the row's loading views and pictures, then
 * either shows a no-picture text or hands the url to the list-view ImageLoader with the current
 * busy flag. The row's two ViewStubs are inflated once when it is created, and the holder keeps
 * the text and progress bar they produce.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.StoreInfo;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class StoreAdapter extends BaseAdapter  {
	
	public LayoutInflater mInflater;

	private List<StoreInfo> mlistData;

	private ImageLoader mImageLoader;
	
	/**
	 * Set from outside through setFlagBusy and passed to every image request made in getView.
	 */
	private boolean mBusy = false;
	public Context mContext;
	
	public StoreAdapter(Context context, List<StoreInfo> mlistData) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlistData = mlistData;
		this.mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
		
	public ImageLoader getImageLoader() {

		return mImageLoader;
	}


	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aitao_mybrand_item, null);
			holder = new ViewHolder();
			holder.imgShow = (ImageView) convertView.findViewById(R.id.img_show);
			holder.imgKernel = (ImageView) convertView.findViewById(R.id.img_isKernel);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtTel = (TextView) convertView.findViewById(R.id.txt_tel);
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
			/**设置加载网络图片时提示显示部分.*/
			holder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
			holder.viewStubProgressBar = (ViewStub)convertView.findViewById(R.id.viewstub_progress);
			// A ViewStub can be inflated only once, so both stubs are inflated when the row is
			// created, and later binds use the views they produced.
			holder.viewStubProgressBar.inflate();
			holder.viewStubTextShow = (ViewStub)convertView.findViewById(R.id.viewstub_txt_show);
			holder.viewStubTextShow.inflate();
			holder.txtShow = (TextView) convertView.findViewById(R.id.viewstub_txtview);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.viewstub_progressbar_small);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Hides the loading text and progress bar and puts the storebg picture in both image views
		// before each bind, so nothing from the row's previous store remains.
		holder.txtShow.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.imgBg.setImageBitmap(ImageUtil.readBitMap(mContext, R.drawable.storebg));
		holder.imgShow.setImageBitmap(ImageUtil.readBitMap(mContext, R.drawable.storebg));
		
		StoreInfo storeInfo = mlistData.get(position);
		String imageUrl = storeInfo.getPic();
		/**如果该店铺没有图片url怎显示默认"暂无图片".*/
		if("".equals(imageUrl)){
			holder.txtShow.setVisibility(View.VISIBLE);
			holder.txtShow.setText("暂无图片");
			holder.progressBar.setVisibility(View.GONE);
		/**如果该店铺有图片url,则通过mImageLoader.DisplayImage(url,ImageView,txtShow)来设置.*/	
		}else{
			// The two calls differ only in the fifth argument, which is true while the adapter is
			// marked busy.
			if (!mBusy) {
				mImageLoader.DisplayImage(imageUrl,
						holder.imgShow,holder.progressBar, holder.txtShow, false, true, 10, false,true);
			} else {
				mImageLoader.DisplayImage(imageUrl,
						holder.imgShow,holder.progressBar, holder.txtShow, true, true, 10, false,true);
			}
		}

		holder.txtTel.setText("电话："+storeInfo.getPhone());
		holder.txtName.setText(storeInfo.getStoreName());
		holder.txtAddress.setText("地址："+storeInfo.getAddress());
		// Distance is converted to kilometres and cut to 9 characters: 12345678 gives 12345.678,
		// rounded to 12345.68, written "12345.68KM" and shortened to "12345.68K".
		holder.txtDistance.setText(changeCharacter(
				changeNumberToDistance(Double.valueOf(storeInfo.getDistancePrev())), 9));
		// "1" shows the marker and "0" hides it; any other value leaves whatever visibility the
		// recycled row already had.
		if("1".equals(storeInfo.getIsKernel())){
			holder.imgKernel.setVisibility(View.VISIBLE);
		}else if ("0".equals(storeInfo.getIsKernel())) {
			holder.imgKernel.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView imgShow;
		public ImageView imgKernel;
		public TextView txtName;
		public TextView txtTel;
		public TextView txtAddress;
		public TextView txtDistance;
		public ImageView imgBg;
		public TextView txtShow;
		public ProgressBar progressBar;
		public ViewStub viewStubProgressBar;
		public ViewStub viewStubTextShow;
	}

	/***
	 * 字符串截取
	 *
	 * @param s_at_distance
	 * @param i
	 */
	private String changeCharacter(String s_at_distance, int i) {
		// Returns the trimmed string's first i characters when the trimmed length exceeds i;
		// otherwise it returns the input unchanged and untrimmed.
		if (s_at_distance.trim().length() > i) {
			return s_at_distance.trim().substring(0, i);
		}

		return s_at_distance;
	}

	/***
	 * 把米转换成公里
	 */

	private String changeNumberToDistance(Double number) {
		// Divides metres by 1000 and rounds to 2 decimals half up: 1234.5 becomes 1.2345, then
		// 1.23, returned as "1.23KM".
		Double d_parms = number / 1000;
		return new BigDecimal(d_parms).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue()
				+ "KM";
	}

}

/*
 * Shows a list of UBrand entries as rows with a brand name, an integral label and a picture.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag and clears the previous
 * row's placeholder state. It then hands the picture URL to ImageLoader, passing a different fifth
 * argument while setFlagBusy(true) is in effect. The list passed to the constructor is kept by
 * reference, not copied.
 */
package com.veltanex.spuu.adapter.listview;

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
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.util.List;

//我的  -品牌
public class BrandListAdapter extends BaseAdapter { // 定义一个类：一个品牌广告列表适配器，继承BaseAdapter
	private LayoutInflater mInflater;
	private List<UBrand> mBrandList;
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * Read on every getView call: when true, the fifth DisplayImage argument becomes true instead
	 * of false, so rows built while busy load differently from rows built at rest.
	 */
	private boolean mBusy = false;

	public BrandListAdapter(Context context, List<UBrand> aBrandList) { // 定义一个构造函数：品牌广告列表适配器，传入两个参数：视图上下文和品牌列表
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mBrandList = aBrandList;
		mImageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return mBrandList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBrandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	//重写getView方法器绘制每个item的view
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates its layout, looks up its child views once, and stores them in the
		// tag; a recycled row only reads the tag back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_brand_list_item, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.usercenter_column_a);
			holder.txtIntegral = (TextView) convertView.findViewById(R.id.usercenter_column_b);
			holder.imgShow = (ImageView) convertView.findViewById(R.id.img_show);
			holder.viewStubProgressBar = (ViewStub) convertView.findViewById(R.id.viewstub_progress);
			// Each ViewStub is inflated here, on new rows only, because a stub can be inflated
			// once; the inflated txtShow and progressBar are then found by their own ids.
			holder.viewStubProgressBar.inflate();
			holder.viewStubTextShow = (ViewStub) convertView.findViewById(R.id.viewstub_txt_show);
			holder.viewStubTextShow.inflate();
			holder.txtShow = (TextView) convertView.findViewById(R.id.viewstub_txtview);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.viewstub_progressbar_small);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();// Gets the ViewHolder back from the recycled View
		}
		// Reset before binding, since a recycled row may still show the previous item's text,
		// spinner or picture.
		holder.txtShow.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		String url = mBrandList.get(position).getPic();
		holder.imgShow.setImageBitmap(ImageUtil.readBitMap(mContext, R.drawable.default_show));
	
		// Only an exact empty string shows the text placeholder; a null URL fails this test and
		// still goes to DisplayImage.
		if ("".equals(url)) {
			holder.txtShow.setVisibility(View.VISIBLE);
			holder.txtShow.setText("暂无图片");
			holder.progressBar.setVisibility(View.GONE);
		} else if (!mBusy) {
			mImageLoader.DisplayImage(url, holder.imgShow, holder.progressBar, holder.txtShow, false, false, 0, false, true);
		} else { //快滑时，显示缩略图
			mImageLoader.DisplayImage(url, holder.imgShow, holder.progressBar, holder.txtShow, true, false, 0, false, true); 
		}
        
		holder.txtName.setText(mBrandList.get(position).getBrandName());
		// getIntegral() must not return null here, because toString() is called on its result.
		holder.txtIntegral.setText("积分:" + mBrandList.get(position).getIntegral().toString());

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; one instance lives in each
	 * row's tag.
	 */
	class ViewHolder { // 内部类 ：存放类

		public ImageView imgShow;
		public ViewStub viewStubProgressBar;
		public ViewStub viewStubTextShow;
		public TextView txtShow;
		public ProgressBar progressBar;
		public TextView txtName;
		public TextView txtIntegral;
	}
}

/*
 * Binds a list of Brand objects to grid cells, each showing the small logo, the remaining money
 * and the points. getView reuses recycled cells through a ViewHolder stored as the view's tag, so
 * the findViewById lookups run once per inflated cell.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.util.List;

public class IntegralAndOverAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<Brand> mBrandList;
	private ImageDownloader imageDownloader;

	public IntegralAndOverAdapter(Context context, List<Brand> brandList) {
		inflater = LayoutInflater.from(context);
		mBrandList = brandList;
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the grid shows no cells rather than failing.
		if (mBrandList != null) {
			return mBrandList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return mBrandList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new cell is inflated only when no recycled view is offered, and its holder is
			// attached as the tag that the else branch reads back.
			convertView = inflater.inflate(R.layout.integral_and_over_re_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, recycled or not, so a reused cell shows this position's
		// money and points and not the previous ones.
		imageDownloader.download(mBrandList.get(position).getImgLogoSmall(), holder.getJifen_yue_res_id());
		holder.getYue_text_id().setText("¥" + mBrandList.get(position).getRestMoney());
		holder.getJifen_text_id().setText("积分：" + mBrandList.get(position).getIntegral());
		return convertView;
	}

	class ViewHolder {

		public ViewHolder(View convertView) {
			jifen_yue_res_id = (ImageView) convertView.findViewById(R.id.jifen_yue_res_id);
			yue_text_id = (TextView) convertView.findViewById(R.id.yue_text_id);
			jifen_text_id = (TextView) convertView.findViewById(R.id.jifen_text_id);

		}

		/**
		 * 品牌logo
		 */
		private ImageView jifen_yue_res_id;

		/**
		 * 余额
		 */
		private TextView yue_text_id;

		/**
		 * 积分
		 */
		private TextView jifen_text_id;

		public ImageView getJifen_yue_res_id() {
			return jifen_yue_res_id;
		}

		public TextView getYue_text_id() {
			return yue_text_id;
		}

		public TextView getJifen_text_id() {
			return jifen_text_id;
		}

	}

}

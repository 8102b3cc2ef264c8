/*
 * Fills the nested grid of one recommendation group. Each cell shows an entry's title and loads
 * its thumbnail through ImageDownloader into a bordered MyImageView, reusing recycled cells
 * through a tagged ViewHolder.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.veltanex.spuu.view.MyImageView;

import java.util.List;

public class CompanyTuijianItemAdapter extends BaseAdapter {
	private List<RecommendResponseBean> listData;
	private ImageDownloader  imageDownloader;
	private LayoutInflater inflater;

	public CompanyTuijianItemAdapter(Context context, List<RecommendResponseBean> listData) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
		// Each adapter has its own downloader, and CompanyTuijianAdapter builds a new adapter on
		// every outer bind, so each such bind also creates a new downloader.
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.company_tj_item_gradeview_item, null);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.getTj_item_tx_id().setText(listData.get(position).getTitle());
		// The image is requested on each bind, so a recycled cell is given the thumbnail for its
		// new position.
		imageDownloader.download(listData.get(position).getThumbnail(), holder.getTj_item_img_id());

		return convertView;

	}

	 static class ViewHolder {

	        private TextView tj_item_tx_id;
	        private MyImageView tj_item_img_id;
	        
			public ViewHolder(View view) {
				tj_item_tx_id = (TextView) view.findViewById(R.id.tj_item_tx_id);
				tj_item_img_id = (MyImageView) view.findViewById(R.id.tj_item_img_id);
				// Border width and colour are set once when the holder is made, and recycled cells
				// keep them.
				tj_item_img_id.setBorderWidth(10);
				tj_item_img_id.setColor(Color.WHITE);

			}

			public TextView getTj_item_tx_id() {
				return tj_item_tx_id;
			}

			public ImageView getTj_item_img_id() {
				return tj_item_img_id;
			}

		

	    }

}

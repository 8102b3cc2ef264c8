/*
 * Lists collected presents, one row each with an icon, a shortened name and the quantity. Icons
 * are fetched through a single ImageDownloader made in the constructor, with both the row and its
 * ImageView tagged with the icon url before each download.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MpCollectPresent;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.util.List;

public class PresentAdapter extends BaseAdapter {

	private List<MpCollectPresent> mpCollectPresentList;

	private LayoutInflater mInflater;
	
	private BaseActivity context;

	private ImageDownloader imageDownloader;

	/**
	 * The context is cast to BaseActivity, so this adapter must be created with a BaseActivity or
	 * the constructor throws ClassCastException.
	 */
	public PresentAdapter(Context context, List<MpCollectPresent> mpCollectPresentList) {
		mInflater = LayoutInflater.from(context);
		this.mpCollectPresentList=mpCollectPresentList;
		imageDownloader = new ImageDownloader(context);
		this.context=(BaseActivity) context;
	}

	public int getCount() {
		return mpCollectPresentList.size();
	}

	public Object getItem(int position) {
		return mpCollectPresentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mp_present_item, null);
		}
		// The row tag holds the icon url, so child views are looked up on every call
		ImageView image = (ImageView) convertView
				.findViewById(R.id.image_cardinfo);
		TextView title = (TextView) convertView
				.findViewById(R.id.txt_cardinfoName);
		TextView presentCount = (TextView) convertView
				.findViewById(R.id.txt_present_count);

		String icon = mpCollectPresentList.get(position).getIcon();
		convertView.setTag(icon);
		image.setTag(icon);
		imageDownloader.download(icon, image);

		String name = mpCollectPresentList.get(position).getName();
		// Names longer than 7 characters keep their first 6 and get "...", so a 9-character name
		// shows as 6 characters plus the ellipsis.
		if(name.length()>7){
			name = name.substring(0, 6)+"...";
		}
		title.setText(name);
		// Quantity is shown in brackets after the label "数量".
		presentCount.setText("(数量:"+mpCollectPresentList.get(position).getQuantity()+")");
		
		return convertView;

	}
}

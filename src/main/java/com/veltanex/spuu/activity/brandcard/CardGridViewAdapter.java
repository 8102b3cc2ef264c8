/*
 * Adapts a list of Tuopan items to a grid. Each cell shows the item's local logo and name, and
 * shows its message count as a badge when that count is above zero. ViewHolder only looks up the
 * three child views of one inflated cell.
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
import com.veltanex.spuu.model.Tuopan;

import java.util.List;

/**
 * 卡片 GridView 适配器
 *
 */
public class CardGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Tuopan> TuopanList;

	public CardGridViewAdapter(Context context, List<Tuopan> tuopanList) {
		inflater = LayoutInflater.from(context);
		this.TuopanList = tuopanList;
	}

	@Override
	public int getCount() {
		return TuopanList.size();
	}

	@Override
	public Object getItem(int position) {
		return TuopanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes if the list order changes.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new cell is inflated on every call and the recycled view is ignored, so no badge state
		// carries over from another item.
		View convertView = inflater.inflate(R.layout.card_grid_view_resource, null);
		ViewHolder holder = new ViewHolder(convertView);
		convertView.setTag(holder);
		// A count of 0 or less leaves the badge as the layout defines it.
		if(TuopanList.get(i).getMessageCount() > 0){
			holder.getTi_tx_id().setVisibility(View.VISIBLE);
			holder.getTi_tx_id().setText(String.valueOf(TuopanList.get(i).getMessageCount()));
		}
		holder.getCard_grid_view_image_id().setImageResource(TuopanList.get(i).getLocalLogo());
		holder.getCard_grid_view_text_id().setText(TuopanList.get(i).getName());
		return convertView;
	}

	static class ViewHolder {
		private ImageView card_grid_view_image_id;
		private TextView card_grid_view_text_id;
		private TextView ti_tx_id;

		public ViewHolder(View view) {
			this.card_grid_view_image_id = (ImageView) view.findViewById(R.id.card_grid_view_image_id);
			this.card_grid_view_text_id = (TextView) view.findViewById(R.id.card_grid_view_text_id);
			this.ti_tx_id = (TextView) view.findViewById(R.id.ti_tx_id);
		}

		public ImageView getCard_grid_view_image_id() {
			return card_grid_view_image_id;
		}

		public TextView getCard_grid_view_text_id() {
			return card_grid_view_text_id;
		}

		public TextView getTi_tx_id() {
			return ti_tx_id;
		}
	}

}

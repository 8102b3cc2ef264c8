/*
 * Fills a grid with one cell per CardGroup, showing its name, its count and a background colour.
 * Cells are recycled: the ViewHolder is stored as the view's tag, so findViewById runs only when a
 * cell is first inflated. Each item id is just its position in the list.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.CardGroup;

import java.util.List;

/** 
 * 品牌分类列表适配器类
 * 
 *
 */
public class CardGroupAdapter extends BaseAdapter {
	
	private Context context;
	private List<CardGroup> listData;//定义数据(品牌分类数据)
	private LayoutInflater inflater;

	public CardGroupAdapter(Context context, List<CardGroup> listData) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A null convertView means there is no recycled cell, so a new one is inflated and its
		// holder is attached. Otherwise the existing holder is read back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.brand_classify_grid_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.getBrand_classifyname_id().setText(listData.get(position).getName());
		// The count is turned into a String first because setText(int) would treat the number as a
		// string resource id.
		holder.getBrand_classify_busnum_id().setText(String.valueOf(listData.get(position).getCount()) );
		int color = listData.get(position).getColor();
		// Splits the stored int into its colour channels. For example, 0x3366CC gives r=0x33 (51),
		// g=0x66 (102) and b=0xCC (204). Color.rgb forces full opacity, so any alpha bits in the
		// stored value are ignored.
		holder.getBrand_classify_grid_item_id().setBackgroundColor(Color.rgb(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF));
		return convertView;
	}
	
	/**优化gridview的效率**/
	static class ViewHolder{
		private RelativeLayout brand_classify_grid_item_id;
		private TextView brand_classifyname_id;
		private TextView brand_classify_busnum_id;
		public  ViewHolder(View view){
			brand_classify_grid_item_id=(RelativeLayout)view.findViewById(R.id.brand_classify_grid_item_id);
			brand_classifyname_id=(TextView)view.findViewById(R.id.brand_classifyname_id);
			brand_classify_busnum_id=(TextView)view.findViewById(R.id.brand_classify_busnum_id);
		}
		public TextView getBrand_classifyname_id() {
			return brand_classifyname_id;
		}
		public TextView getBrand_classify_busnum_id() {
			return brand_classify_busnum_id;
		}
		public RelativeLayout getBrand_classify_grid_item_id() {
			return brand_classify_grid_item_id;
		}
	}
}

/*
 * Feeds a list view with one row per consumption-detail bean. Each recycled row is inflated once,
 * and its four text views are cached in a holder kept as the view's tag. getView then fills the
 * name, the points with a "积分" suffix, the balance with a "¥" prefix and the count with a "数量x"
 * prefix. The adapter keeps the caller's list itself rather than a copy, so later changes to that
 * list show up on the next count or getView call.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.ConsumLogDetailBean;

import java.util.List;

/**
 * 消费记录详情
 */
public class ConsumLogDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read on every getCount, getItem and getView, so it must be non-null and must not shrink
	 * between a count and the rows it covers.
	 */
	private List<ConsumLogDetailBean> listData;

	public ConsumLogDetailAdapter(Context context, List<ConsumLogDetailBean> listData) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listData = listData;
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
		// There is no bean id, so the row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free to reuse: inflate one and cache its text views.
		// A reused row already carries its holder as the tag, which avoids repeated findViewById
		// calls while scrolling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.consum_log_detail_adapter_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.getConsum_log_title_name_tx_id().setText(listData.get(position).getName());
		// The value is joined with the suffix through string concatenation, so an integral of 20
		// shows as "20积分" and a null shows as "null积分".
		holder.getConsum_log_jifen_tx_id().setText(listData.get(position).getIntegral()+"积分");
		holder.getConsum_log_yue_tx_id().setText("¥"+listData.get(position).getBalance());
		holder.getConsum_log_num_tx_id().setText("数量x"+listData.get(position).getCount());
		
		return convertView;
	}

	/**
	 * Holds the four text views of one row so that a recycled row is filled without looking them
	 * up again.
	 */
	class ViewHolder {
		private TextView consum_log_title_name_tx_id;
		private TextView consum_log_jifen_tx_id;
		private TextView consum_log_yue_tx_id;
		private TextView consum_log_num_tx_id;

		public ViewHolder(View item) {
			consum_log_title_name_tx_id = (TextView) item.findViewById(R.id.consum_log_title_name_tx_id);
			consum_log_jifen_tx_id = (TextView) item.findViewById(R.id.consum_log_jifen_tx_id);
			consum_log_yue_tx_id = (TextView) item.findViewById(R.id.consum_log_yue_tx_id);
			consum_log_num_tx_id = (TextView) item.findViewById(R.id.consum_log_num_tx_id);
		}

		public TextView getConsum_log_title_name_tx_id() {
			return consum_log_title_name_tx_id;
		}

		public TextView getConsum_log_jifen_tx_id() {
			return consum_log_jifen_tx_id;
		}

		public TextView getConsum_log_yue_tx_id() {
			return consum_log_yue_tx_id;
		}

		public TextView getConsum_log_num_tx_id() {
			return consum_log_num_tx_id;
		}
		
		
	}

}

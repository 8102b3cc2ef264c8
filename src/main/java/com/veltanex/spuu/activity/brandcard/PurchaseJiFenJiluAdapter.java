/*
 * Binds a list of points records to rows of a list view and opens a detail screen from a row's
 * status button. getView inflates a fresh row for each call, fills it from the record at that
 * position, and uses the record's sign to pick a plus or minus icon and an amount color. Records
 * with a non-zero id get a status button whose background follows the feedback flag. Clicking that
 * button starts ConsumDetailActivity with the record's feedback and id as extras.
 * setnotifyDataSetChanged swaps in a new list and redraws, and a null list shows no rows.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanex.spuu.R;

import java.util.List;

/**
 * 
 * 消费积分记录列表的Adapter
 *
 */
public class PurchaseJiFenJiluAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ConsumLogBean> dataList;
	/**
	 * Index 0 is used for records whose sign is 1, and index 1 for every other sign.
	 */
	private int[] color={R.color.chakan_color,R.color.xiaofei_edu_color};
	
	public PurchaseJiFenJiluAdapter(Context context,List<ConsumLogBean> dataList) {
	    this.inflater = LayoutInflater.from(context);
	    this.context = context;
	    this.dataList=dataList;
	}
	
	/**
	 * The list is kept by reference, not copied, and a null list is allowed because getCount then
	 * reports zero.
	 */
	public void setnotifyDataSetChanged(List<ConsumLogBean> dList) {
		dataList = dList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (dataList != null) {
			return dataList.size();
		}
	
		return 0;
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View oldView, ViewGroup parent) {
		View convertView=null;
		ViewHolder holder = null;
		
		// The row is always inflated anew and oldView is never reused, so each call also builds a
		// new ViewHolder.
		convertView = inflater.inflate(R.layout.purchasejifenjilu_list_resource, null);
		holder = new ViewHolder(convertView);
		// Only sign 1 counts as an increase; any other value, such as 0 or -1, gets the minus icon
		// and the second color.
		if(dataList.get(position).getSign()==1) {
			holder.getXiaofei_tx_id().setBackgroundResource(R.drawable.jia_icon);
			holder.getXiaofeiEdu_tx_id().setTextColor(context.getResources().getColor(color[0]));
		}else {
			holder.getXiaofei_tx_id().setBackgroundResource(R.drawable.jian_icon);
			holder.getXiaofeiEdu_tx_id().setTextColor(context.getResources().getColor(color[1]));
		}
		holder.getXiaofeiDate_tx_id().setText(dataList.get(position).getTime());
		holder.getXiaofeiName_tx_id().setText(dataList.get(position).getType());
		holder.getXiaofeiEdu_tx_id().setText(dataList.get(position).getNum());
		
		// Feedback 1 and 0 each get a background and a listener. Any other value leaves the button
		// visible with its layout defaults and no click handler.
		if (dataList.get(position).getId()!=0) {
			if (dataList.get(position).getFeedback()==1) {
				holder.getStatus_btn_id().setBackgroundResource(R.drawable.chakan_button);
				holder.getStatus_btn_id().setOnClickListener(statusOnClickListener(position));
			}else if(dataList.get(position).getFeedback()==0) {
				holder.getStatus_btn_id().setBackgroundResource(R.drawable.daiping_button);
				holder.getStatus_btn_id().setOnClickListener(statusOnClickListener(position));
			}
		}else {
			holder.getStatus_btn_id().setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * The listener reads dataList when clicked, not when bound, so after a list swap it reports
	 * the new list's record at that position.
	 */
	private View.OnClickListener statusOnClickListener(final int position){
		return new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				//获取包含相关数据的Intent对象
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("feedback", dataList.get(position).getFeedback());
				intent.putExtra("consumLogId",dataList.get(position).getId());
				intent.setClass(context,ConsumDetailActivity.class);
				context.startActivity(intent);
			}
			
		};
		
	}
	
	/**
	 * Looks up the five row views once per inflated row; the status "button" is a TextView.
	 */
	static class ViewHolder{
		private TextView xiaofei_tx_id,xiaofeiDate_tx_id,xiaofeiName_tx_id,xiaofeiEdu_tx_id,status_btn_id;
		
		public ViewHolder(View view) {
			xiaofei_tx_id = (TextView)view.findViewById(R.id.xiaofei_tx_id);
			xiaofeiDate_tx_id = (TextView)view.findViewById(R.id.xiaofeiDate_tx_id);
			xiaofeiName_tx_id = (TextView)view.findViewById(R.id.xiaofeiName_tx_id);
			xiaofeiEdu_tx_id  = (TextView)view.findViewById(R.id.xiaofeiEdu_tx_id);
			status_btn_id 		= (TextView)view.findViewById(R.id.status_btn_id);
		}

		public TextView getXiaofei_tx_id() {
			return xiaofei_tx_id;
		}

		public TextView getXiaofeiDate_tx_id() {
			return xiaofeiDate_tx_id;
		}

		public TextView getXiaofeiName_tx_id() {
			return xiaofeiName_tx_id;
		}

		public TextView getXiaofeiEdu_tx_id() {
			return xiaofeiEdu_tx_id;
		}

		public TextView getStatus_btn_id() {
			return status_btn_id;
		}
		
	}
	
}

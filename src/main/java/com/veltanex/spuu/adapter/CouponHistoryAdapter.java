/*
 * Lists past coupons, inflating a fresh row on every call. Only coupons flagged as passed or as
 * used get styled. Their type (DISCOUNT, CASH or EXCHANGE) picks both the row background and the
 * title badge, and their time and detail text are filled in. Any other coupon comes back as the
 * bare layout with its default look and no text.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.DiscountCoupon;

import java.util.List;

/**
 * 历史优惠券
 */
public class CouponHistoryAdapter extends BaseAdapter{
	private List<DiscountCoupon> discountCouponList;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param discountCouponList
	 * 
	 */
	public CouponHistoryAdapter(Context context,
			List<DiscountCoupon> discountCouponList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.discountCouponList = discountCouponList;
	}

	@Override
	public int getCount() {
		return this.discountCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.discountCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call costs a full inflate.
		View view = inflater.inflate(R.layout.aitao_discount_coupon_gridview , null);
		TextView txt_title = (TextView)view.findViewById(R.id.txtTitle);
		TextView txt_time = (TextView)view.findViewById(R.id.txt_time);
		TextView txt_detail  = (TextView)view.findViewById(R.id.txt_detail);
		//根据是否过期的来处理优惠券的背景和logo
		if(this.discountCouponList.get(position).getIsPass()){
			// getType must not be null here, since equals is called on it. A type outside the
			// three names keeps the default background but still gets its time and detail text.
			if(this.discountCouponList.get(position).getType().equals("DISCOUNT")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_discount_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_zhekou_tx);
			}
			else if(this.discountCouponList.get(position).getType().equals("CASH")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_cash_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_daijin_tx);
			}
			else if(this.discountCouponList.get(position).getType().equals("EXCHANGE")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_exchange_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_duihuan_tx);
			}
			
			txt_time.setText(this.discountCouponList.get(position).getTimeS());
			txt_detail.setText(this.discountCouponList.get(position).getDetail());
		}
		else if(this.discountCouponList.get(position).getIsUsed()){
			if(this.discountCouponList.get(position).getType().equals("DISCOUNT")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_discount_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_zhekou_tx);
			}
			else if(this.discountCouponList.get(position).getType().equals("CASH")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_cash_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_daijin_tx);
			}
			else if(this.discountCouponList.get(position).getType().equals("EXCHANGE")){
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_coupon_adapter_exchange_bg));
				txt_title.setBackgroundResource(R.drawable.youhui_duihuan_tx);
			}
			
			txt_time.setText(this.discountCouponList.get(position).getTimeS());
			txt_detail.setText(this.discountCouponList.get(position).getDetail());
		}
		return view;
	}

}

/*
 * Lists the user's coupons, inflating a fresh row per call and styling it by type (DISCOUNT, CASH
 * or EXCHANGE) with no status filter. Before filling each row it checks native heap use with
 * isHeapSizeFull and calls System.gc when that check returns false.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.DiscountCoupon;

import java.util.List;

/**
 * 我的优惠
 * @file DiscountCouponAdapter.java
 */
public class DiscountCouponAdapter extends BaseAdapter{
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
	public DiscountCouponAdapter(Context context,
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
		View view = inflater.inflate(R.layout.aitao_discount_coupon_gridview , null);
		// gc runs when alloc plus the 3172 KB margin reaches or passes mMaxNativeHeap. For
		// example, with alloc at 20480 KB the sum is 23652. Against a limit of 24000 the method
		// returns true and gc is skipped; against 23000 it returns false and gc is requested.
		if(!isHeapSizeFull()){
			System.gc();
		}
		TextView txt_title = (TextView)view.findViewById(R.id.txtTitle);
		TextView txt_time = (TextView)view.findViewById(R.id.txt_time);
		TextView txt_detail  = (TextView)view.findViewById(R.id.txt_detail);
		// A type outside the three names leaves the layout's default background and badge; a null
		// type throws at equals.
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
		return view;
	}
	
	// 已分配的本地堆加上余量仍小于上限时返回true
	private boolean isHeapSizeFull(){
		//当前已分配的堆大小
		long alloc = Debug.getNativeHeapAllocatedSize()/1024 ;
		//计算结果
		long result = alloc + 100 + 3072;
		Log.e("isHeapSizeFull", "allocNativeHeap="+alloc + "mMaxNativeHeap="+SysParameter.mMaxNativeHeap);
		return result<SysParameter.mMaxNativeHeap? true:false;
	}

}

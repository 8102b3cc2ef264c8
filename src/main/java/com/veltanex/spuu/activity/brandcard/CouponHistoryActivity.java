/*
 * Lists a card's past coupons in a grid, split into an expired tab and a used tab. The tabs send
 * list type "1" and "2" respectively. onCreate reads the card id and, if it is non-empty, starts a
 * CouponHistoryTask for the expired list. getCouponListValue takes a response string, parses it
 * into DiscountCoupon objects, stores them in the cache that isTag selects and binds a fresh
 * adapter. A null or bad response shows the "no record" view instead. Tab clicks set isTag first,
 * then either reuse a non-empty cache or decide between a new request and the empty state.
 * discountCouponList holds the list last bound to the grid, and item taps pass its entry to
 * CouponDetailActivity.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CouponHistoryTask;
import com.veltanex.spuu.adapter.CouponHistoryAdapter;
import com.veltanex.spuu.model.DiscountCoupon;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史卡券
 */
public class CouponHistoryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnPassed;
	private Button btnUsed;
	private ScrollView scrollView;
	private TextView notRecord;
	// 卡券id
	private String cardid = "";
	/**
	 * Set whenever a list is bound to the grid; onItemClick indexes into it by grid position.
	 */
	private List<DiscountCoupon> discountCouponList = null;

	private CouponHistoryTask couponHistoryTask = null;

	// 过期
	private List<DiscountCoupon> passedList = new ArrayList<DiscountCoupon>();
	// 已使用
	private List<DiscountCoupon> usedList = new ArrayList<DiscountCoupon>();
	// GrdView历史卡券
	private MyGridView historyGridView;
	private CouponHistoryAdapter historyAdapter;
	// 控制过期的点击
	private String isTag = "ispassed";
	// 返回按钮
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	// 去除点击两次
	private boolean isusedB = false;
	/**
	 * These flags record whether a tab has already been requested. ispassedB starts true because
	 * onCreate covers the expired tab. The used tab's flag is set on its first tap, so later taps
	 * with an empty cache show the empty state without refetching.
	 */
	private boolean ispassedB = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aitao_coupon_history);
		cardid = getIntent().getStringExtra("cardid");
		initView();
		// The intent must supply a non-null id. An empty id skips the network, and every tab then
		// shows the empty state.
		if (!cardid.equals("")) {
			List<NameValuePair> LOGIN_PARAM = new ArrayList<NameValuePair>();
			LOGIN_PARAM.add(new BasicNameValuePair("cid", cardid));
			LOGIN_PARAM.add(new BasicNameValuePair("type", "1"));
			couponHistoryTask = new CouponHistoryTask(this,
					"http://api.brandcard.example/api/uu/1.1/ticket/list", spConfig,
					LOGIN_PARAM);
			couponHistoryTask
					.execute(new String[] {});
		} else {
			getCouponListValue(null);
		}
	}

	public void getCouponListValue(String result) {
		try {
			// A null result stands for "no data" and shows the empty-state text.
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				String message = (String) jsonObject.get("message");
				// These casts need "message" to be a JSON string and "success" a JSON integer. Any
				// other type throws, and the catch below shows the empty state.
				int success = (Integer) jsonObject.get("success");
				if (success == 1) {
					JSONArray array = jsonObject.getJSONArray("data");
					// For an empty array, isNull(0) is also true because there is no element
					// there, so any empty data array shows the empty state.
					if(array.length()==0&&array.isNull(0)){
						scrollView.setVisibility(View.GONE);
						notRecord.setVisibility(View.VISIBLE);
					}else{
						// 卡券信息变量
						discountCouponList = new ArrayList<DiscountCoupon>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Every element must have all these keys. A missing key throws, and
							// the catch then discards the whole list and shows the empty state.
							discountCouponList.add(new DiscountCoupon(object
									.getInt("id"), object.getString("type"),
									object.getString("title"), object
											.getString("detail"), object
											.getString("timeS"),
									isNToBoolen(object.getInt("used")),
									isNToBoolen(object.getInt("pass")), object
											.getString("logo"), object
											.getString("imgHD"), object
											.getString("imgCode"), object
											.getString("companyName"), object
											.getString("content")));
						}
						
						// The cache to fill is chosen from isTag when the result is parsed, not
						// when the request was sent.
						if (isTag.equals("ispassed")) {
							passedList = discountCouponList;
						} else if (isTag.equals("isused")) {
							usedList = discountCouponList;
						}
						if (scrollView.getVisibility() == View.GONE) {
							scrollView.setVisibility(View.VISIBLE);
						}
						if (notRecord.getVisibility() == View.VISIBLE) {
							notRecord.setVisibility(View.GONE);
						}
						// A new adapter is built for each result instead of updating the old one.
						historyAdapter = new CouponHistoryAdapter(this,
								discountCouponList);
						historyGridView.setAdapter(historyAdapter);
					}
				} else if (success == -3) {
					scrollView.setVisibility(View.GONE);
					notRecord.setVisibility(View.VISIBLE);
					ShowProgress(message, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			} else {
				scrollView.setVisibility(View.GONE);
				notRecord.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			scrollView.setVisibility(View.GONE);
			notRecord.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// The back button is chosen as in the detail screen, but always for the fixed label "优惠券".
		Double d = StringUtils.subCharacter("优惠券");
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(this);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		btnBackFour.setOnClickListener(this);

		if (d <= 2.0) {
			btnBack.setText("优惠券");
		} else if (d == 3.0) {
			btnBackThree.setText("优惠券");
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (d == 4.0) {
			btnBackFour.setText("优惠券");
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnBackFour.setText(StringUtils.subCharacter("优惠券", 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		btnPassed = (Button) findViewById(R.id.btn_passed);
		btnUsed = (Button) findViewById(R.id.btn_used);
		// 过滤记录
		notRecord = (TextView) findViewById(R.id.not_record_id);
		// 内容
		scrollView = (ScrollView) findViewById(R.id.scroll_view_id);

		historyGridView = (MyGridView) findViewById(R.id.youhui_history_gridview);
		historyGridView.setOnItemClickListener(this);
		btnPassed.setOnClickListener(this);
		btnUsed.setOnClickListener(this);
	}

	// 显示信息
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_passed:
			// 点击
			isTag = "ispassed";
			btnUsed.setBackgroundResource(R.drawable.comment_3);
			btnPassed.setBackgroundResource(R.drawable.comment_1_down);
			// 请求数据
			if (!cardid.equals("")) {
				// A non-empty cache is shown directly without a network call, making sure the list
				// is visible and the empty text hidden.
				if (passedList.size() > 0) {
					discountCouponList = passedList;
					if (scrollView.getVisibility() == View.GONE) {
						scrollView.setVisibility(View.VISIBLE);
					}
					if (notRecord.getVisibility() == View.VISIBLE) {
						notRecord.setVisibility(View.GONE);
					}
					historyAdapter = new CouponHistoryAdapter(this, passedList);
					historyGridView.setAdapter(historyAdapter);
				} else if (!ispassedB) {
					List<NameValuePair> LOGIN_PARAM = new ArrayList<NameValuePair>();
					LOGIN_PARAM.add(new BasicNameValuePair("cid", cardid));
					LOGIN_PARAM.add(new BasicNameValuePair("type", "1"));
					couponHistoryTask = new CouponHistoryTask(this,
							"http://api.brandcard.example/api/uu/1.1/ticket/list",
							spConfig, LOGIN_PARAM);
					couponHistoryTask.execute(new String[] {});
				}else{
					getCouponListValue(null);
				}
			} else {
				getCouponListValue(null);
			}
			
			break;

		case R.id.btn_back:
		case R.id.btn_back_four:
		case R.id.btn_back_three:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.btn_used:
			isTag = "isused";
			// 点击
			btnUsed.setBackgroundResource(R.drawable.comment_3_down);
			btnPassed.setBackgroundResource(R.drawable.comment_1);

			if (!cardid.equals("")) {
				if (usedList.size() > 0) {
					discountCouponList = usedList;
					if (scrollView.getVisibility() == View.GONE) {
						scrollView.setVisibility(View.VISIBLE);
					}
					if (notRecord.getVisibility() == View.VISIBLE) {
						notRecord.setVisibility(View.GONE);
					}
					historyAdapter = new CouponHistoryAdapter(this, usedList);
					historyGridView.setAdapter(historyAdapter);
				} else if (!isusedB) {
					List<NameValuePair> LOGIN_PARAM = new ArrayList<NameValuePair>();
					LOGIN_PARAM.add(new BasicNameValuePair("cid", cardid));
					// Type "2" requests the used list; isTag was set to "isused" above so that the
					// result fills usedList.
					LOGIN_PARAM.add(new BasicNameValuePair("type", "2"));
					couponHistoryTask = new CouponHistoryTask(this,
							"http://api.brandcard.example/api/uu/1.1/ticket/list",
							spConfig, LOGIN_PARAM);
					couponHistoryTask.execute(new String[] {});
					
				}else{
					getCouponListValue(null);
				}
			}else{
				getCouponListValue(null);
			}
			// This is set after every used-tab tap, whichever branch ran. For example, if the
			// first fetch returns an empty array, usedList stays empty, and the second tap calls
			// getCouponListValue(null) and shows "no record".
			isusedB = true;
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The grid position indexes the list currently bound. The extras use the keys that
		// CouponDetailActivity reads, and "历史" becomes its back label.
		intent.putExtra("discountCouponBean", discountCouponList.get(position));
		intent.putExtra("cardid", cardid);
		intent.putExtra("backname", "历史");
		intent.setClass(this, CouponDetailActivity.class);
		startActivity(intent);
	}

	private boolean isNToBoolen(int value) {
		// Any nonzero value counts as true, so used=2 gives true and only 0 gives false.
		return value == 0 ? false : true;
	}
}

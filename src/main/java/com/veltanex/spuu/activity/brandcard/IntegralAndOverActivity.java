/*
 * Lists the cards described by a JSON string, showing each one's logo, balance and points in a
 * grid. onCreate reads the "json" extra and builds the title bar, then initGridViewDate parses the
 * JSON through BrandManager and either attaches IntegralAndOverAdapter or shows the empty-record
 * view. Tapping a cell opens PurchaseHistoryActivity for that entry.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.model.Brand;

import java.util.List;

/**
 * @class 积分和余额的查询结果list activity
 * 
 */
public class IntegralAndOverActivity extends Activity implements View.OnClickListener {
	private IntegralAndOverAdapter integralAndOverAdapter;
	private List<Brand> brandList;
	private TextView txtTitle, notRecord;
	private GridView integralAndOverGridView;
	private Button btnBack, btnBackFour;
	private IntegralAndOverActivity context = this;
	private String jsonStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.integral_and_over_view);
		jsonStr = this.getIntent().getStringExtra("json");
		// 初始化控件布局
		initLayout();
		// initLayout has to run first, since this call uses the grid and notRecord views it looks
		// up.
		initGridViewDate(jsonStr);
	}

	private void initLayout() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.GONE);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		btnBackFour.setOnClickListener(this);
		btnBackFour.setText("个人中心");
		btnBackFour.setVisibility(View.VISIBLE);
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("积分&余额");
		notRecord = (TextView) findViewById(R.id.not_record_id);
		integralAndOverGridView = (GridView) findViewById(R.id.integral_and_over_gridView);
	}

	// 初始化列表数据
	public void initGridViewDate(String json) {
		// A null JSON string and a parse that gives an empty list end in the same state: grid
		// hidden, notRecord shown.
		if (json != null) {
			BrandManager brandManager = new BrandManager(this);
			// Kept as a field because the item click listener indexes it by position, in the same
			// order the adapter shows.
			brandList = brandManager.getBrandFromJson(json);
			if (brandList.size() != 0) {
				integralAndOverAdapter = new IntegralAndOverAdapter(context, brandList);
				integralAndOverGridView.setAdapter(integralAndOverAdapter);
				integralAndOverGridView.setOnItemClickListener(integralAndOveritemClickListener);
			} else {
				integralAndOverGridView.setVisibility(View.GONE);
				notRecord.setVisibility(View.VISIBLE);
			}
		} else {
			integralAndOverGridView.setVisibility(View.GONE);
			notRecord.setVisibility(View.VISIBLE);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private AdapterView.OnItemClickListener integralAndOveritemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// cid is sent as a String built from the card id, while jifen and yue carry the
			// integral and rest money as their own types.
			intent.putExtra("cid", "" + brandList.get(position).getCardid());
			intent.putExtra("backname", brandList.get(position).getTitle());
			intent.putExtra("jifen", brandList.get(position).getIntegral());
			intent.putExtra("yue", brandList.get(position).getRestMoney());
			intent.setClass(IntegralAndOverActivity.this, PurchaseHistoryActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		switch (viewid) {

		// The only handled button; btn_back is hidden in initLayout, so btn_back_four is the way
		// back.
		case R.id.btn_back_four:
			IntegralAndOverActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		}
	}

}

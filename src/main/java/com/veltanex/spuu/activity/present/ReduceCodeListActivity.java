/*
 * Lists the items for the operation id passed in the intent, loaded from the `reductionInfoList`
 * endpoint. The first request is sent in `onCreate`. Each pull for more sends another request with
 * the last item's time as `endTime`. Both requests use request code 1, so the HTTP callbacks
 * handle them the same way. They post the raw response to the handler, which hands it to
 * `MpRegionItemManager.addCodeList` along with `listScan`, then either creates the adapter or
 * refreshes it and ends the pull indicator.
 */
package com.veltanex.spuu.activity.present;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.service.MpRegionItemManager;
import com.veltanex.spuu.view.more.PullToMoreListView;
import com.veltanex.spuu.view.more.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

//物品列表，按操作id查询，上拉按endTime加载更多

public class ReduceCodeListActivity extends BaseActivity {

	private TextView txtTitle;
	private TextView txtBack;
	private PullToMoreListView pullToMoreView;
	private ListView listShow;
	/**
	 * Null until the first successful response; the FAIL branch uses this to end the pull
	 * indicator only once a list exists.
	 */
	private List<CollectionScan> listScan;
	private MyAdapter adapter;
	private Button btnBack;
	
	private static final int ADDLIST=1;
	private static final int FAIL = 2;
	/**
	 * Sent as `operationId` in every request, including each load-more request.
	 */
	private String id; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_code_list);
		//上页传递id
		Intent intent=getIntent();
		id = intent.getStringExtra("id");
		
		initControl();
		
		// This progress indicator is hidden in both `onHttpSuccess` and `onHttpFail`.
		ShowProgress("正在查询数据...");
		String str = "operationId=" + id;
		doRequestUrl("http://api.giftapp.example/api/uu/1.1/collection/reductionInfoList", str, 1);
		
	}

	private void initControl() {
		pullToMoreView = (PullToMoreListView) findViewById(R.id.list_show);
		pullToMoreView.setOnRefreshListener(refreshListener);
		listShow = pullToMoreView.getRefreshableView();
		listShow.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		txtBack = (TextView) findViewById(R.id.txt_back);
		Intent intent=getIntent();
		String from=intent.getStringExtra("from");
		// The caller must pass a "from" extra; any value other than "UseSelfActivity" shows the
		// gift-information back label.
		if(from.equals("UseSelfActivity")){
			txtBack.setText("自用信息");
		}else{
		txtBack.setText("转赠信息");}

		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("物品列表");

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backBaseClick);
	}

	@Override
	public void onHttpSuccess(int requestCode, String httpString) {
		hideProgress();
		// The raw response string, not the parsed model, is passed on in `msg.obj` for the handler
		// to turn into list entries.
		MessageModel model = MessageService.parseJsonToMessage(httpString);

		if (model.isSuccess()) {
			Message msg = new Message();
			// Only code 1 is ever requested; any other code would leave `what` at 0, which the
			// handler ignores.
			if(requestCode == 1){
				msg.what = ADDLIST;
			}

			msg.obj = httpString;
			handler.sendMessage(msg);
		} else {

			showAlertMessage(model.getMessage());

			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);

		}
	}

	@Override
	public void onHttpFail(int requestCode, Throwable e) {
		// Once the activity is finishing, the progress, handler and alert steps are skipped.
		if (isFinishing()) {
			return;
		}
		hideProgress();

		Message msg = new Message();
		msg.what = FAIL;
		handler.sendMessage(msg);
		showAlertMessage("请求网络失败，请检查手机网络设置！");
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADDLIST:
				
				if(listScan == null){
					listScan = new ArrayList<CollectionScan>();
				}
				
				MpRegionItemManager.addCodeList(msg.obj.toString(), listScan);
				
				// The first response creates the adapter; later responses come from load-more, so
				// they also end the pull indicator.
				if (adapter == null) {
					adapter = new MyAdapter(ReduceCodeListActivity.this);
					listShow.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					pullToMoreView.onRefreshComplete();
				}

				break;
			case FAIL:
				if (listScan != null) {
					pullToMoreView.onRefreshComplete();
				}
				break;
			}
		}
	};

	private void moreList() {
		// Paging by time: with a last item whose time is T the body becomes
		// "operationId=<id>&endTime=T"; with no items the pull just ends.
		if (listScan != null && listScan.size() > 0) {
			String str = "operationId=" + id
					+ "&endTime="
					+ listScan.get(listScan.size() - 1).getTime();
			doRequestUrl("http://api.giftapp.example/api/uu/1.1/collection/reductionInfoList", str, 1);
		}else{
			pullToMoreView.onRefreshComplete();
		}
	}

	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onMore() {
			moreList();
		}
	};

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Safe to read `listScan` here because the adapter is only created after the list
			// exists.
			return listScan.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated once and reused through the tag, so only the two text views are
			// refilled per position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.table_row_code, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			CollectionScan model = listScan.get(position);

			holder.getTxtTitle().setText(model.getTitle());
			holder.getTxtCustemerId().setText(model.getCustemerId());
			return convertView;
		}

		private class ViewHolder {

			private ViewHolder(View view) {
				txtTitle = (TextView) view.findViewById(R.id.txt_title);
				txtCustemerId = (TextView) view.findViewById(R.id.txt_custemerId);
			} 

			public TextView getTxtTitle() {
				return txtTitle;
			}

			public TextView getTxtCustemerId() {
				return txtCustemerId;
			}

			TextView txtTitle;
			TextView txtCustemerId;
		}
	}

}

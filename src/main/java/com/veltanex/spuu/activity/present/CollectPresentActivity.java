/*
 * Shows the user's collected brands as a pull-to-refresh list loaded from the server. onCreate
 * loads it once, a pull reloads it, and onResume reloads it only when isUpdate was set beforehand;
 * every load uses request code 0. onHttpSuccess forwards successful replies to the handler, which
 * parses them into mpCollectPresentList and creates or refreshes the adapter. Tapping a row opens
 * PresentBrandListActivity for that brand, and the right button opens CaptureContinueActivity.
 */
package com.veltanex.spuu.activity.present;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.adapter.PresentAdapter;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.MpCollectPresent;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.service.MpCollectPresentManager;
import com.veltanex.spuu.view.refresh.PullOnlyToRefreshListView;
import com.veltanex.spuu.view.refresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CollectPresentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Assigned the newest instance in each onCreate and never cleared here, giving other code a
	 * static handle to this screen.
	 */
	public static CollectPresentActivity instance;
	private TextView btnBack;
	private PullOnlyToRefreshListView pullToMoreView;
	private List<MpCollectPresent> mpCollectPresentList;
	private PresentAdapter presentAdapter;
	private ListView listShow;
	private Button btnRight;
	private TextView txtTitle;
	private TextView txtBack;
	private TextView txtNote;
	private final int MORE = 1;
	private static final int COLLECTPRESENTLIST = 0;
	/**
	 * Read by onResume: a true value triggers one reload, after which the flag is reset to false.
	 */
	private Boolean isUpdate = false;

	public void setIsUpdate(Boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mp_present_list);
		instance = this;
		init();
		initListView();
		request();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The flag starts false, so the resume right after onCreate does not repeat the load that
		// request started.
		if (isUpdate == true) {
			this.ShowProgress("正在刷新个人珍藏列表...");
			String url = "http://api.app.example/api/uu/1.1/collection/brandList";
			doRequestUrl(url, "", COLLECTPRESENTLIST);
		}
		isUpdate = false;
		super.onResume();

	}

	private void init() {
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText("个人中心");
		btnRight = (Button) findViewById(R.id.btn_finish);
		btnRight.setOnClickListener(this);
		btnRight.setText("专属操作");
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("个人珍藏");
		txtNote = (TextView) findViewById(R.id.txt_note);
		txtNote.setVisibility(View.GONE);
	}

	private void initListView() {

		pullToMoreView = (PullOnlyToRefreshListView) findViewById(R.id.presentListView);
		pullToMoreView.setOnRefreshListener(refreshListener);

		listShow = pullToMoreView.getRefreshableView();
		// 点击listView的item的事件
		listShow.setOnItemClickListener(this);
		listShow.setCacheColorHint(Color.alpha(0));
		listShow.setBackgroundColor(getResources().getColor(R.color.present_bg));
	}

	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshList();
		}

		// Left empty, so only a pull-down refresh sends a request.
		@Override
		public void onMore() {
		}
	};

	private void refreshList() {
		String url = "http://api.app.example/api/uu/1.1/collection/brandList";

		doRequestUrl(url, "", COLLECTPRESENTLIST);

	}

	private void request() {
		this.ShowProgress("正在获取个人珍藏列表...");
		// 请求数据
		String url = "http://api.app.example/api/uu/1.1/collection/brandList";
		String params = "";
		this.doRequestUrl(url, params, COLLECTPRESENTLIST);
	}

	@Override
	public void onHttpSuccess(int what, String data) {

		MessageModel m = MessageService.parseJsonToMessage(data);
		// Only successful replies reach the handler; any other ends the loading.
		if (m.isSuccess()) {
			Message msg = new Message();
			// Code 1 maps to MORE, for which the handler has no case.
			if (what == 0) {
				msg.what = COLLECTPRESENTLIST;

			} else if (what == 1) {
				msg.what = MORE;

			}
			msg.obj = data;
			handler.sendMessage(msg);

		} else {
			hideProgress();
			pullToMoreView.onRefreshComplete();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case COLLECTPRESENTLIST:
				hideProgress();
				// On the first load the list is created and parsed. An empty result shows the note
				// and hides the list without creating an adapter.
				if (mpCollectPresentList == null) {

					mpCollectPresentList = new ArrayList<MpCollectPresent>();
					MpCollectPresentManager.parseMpCollectPresentList(
							msg.obj.toString(), mpCollectPresentList);
					if (mpCollectPresentList.size() == 0) {
						txtNote.setVisibility(View.VISIBLE);
						listShow.setVisibility(View.GONE);
					} else {
						if (presentAdapter == null) {
							presentAdapter = new PresentAdapter(
									CollectPresentActivity.this,
									mpCollectPresentList);
							listShow.setAdapter(presentAdapter);
						} else {
							presentAdapter.notifyDataSetChanged();
						}
					}

				} else {
					// Later loads clear and refill the same list object the adapter holds, so
					// notifyDataSetChanged shows the new rows. Visibility is switched both ways
					// here, because an earlier load may have hidden the list.
					mpCollectPresentList.clear();
					MpCollectPresentManager.parseMpCollectPresentList(
							msg.obj.toString(), mpCollectPresentList);
					boolean empty = mpCollectPresentList.size() == 0;
					txtNote.setVisibility(empty ? View.VISIBLE : View.GONE);
					listShow.setVisibility(empty ? View.GONE : View.VISIBLE);
					// 首次加载为空时还没有创建适配器
					if (presentAdapter == null) {
						presentAdapter = new PresentAdapter(
								CollectPresentActivity.this,
								mpCollectPresentList);
						listShow.setAdapter(presentAdapter);
					} else {
						presentAdapter.notifyDataSetChanged();
					}
					// Only this branch ends the pull indicator, since the first load comes from
					// request rather than from a pull.
					pullToMoreView.onRefreshComplete();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_finish:
			Intent intent = new Intent();
			intent.setClass(this, CaptureContinueActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this,
				PresentBrandListActivity.class);

		// position indexes mpCollectPresentList directly; the brand's id and name are passed on as
		// "brandid" and "title".
		intent.putExtra("brandid", mpCollectPresentList.get(position)
				.getBrandId());
		intent.putExtra("title", mpCollectPresentList.get(position)
				.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}

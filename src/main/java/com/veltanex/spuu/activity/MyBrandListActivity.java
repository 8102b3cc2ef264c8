/*
 * Shows a pull-to-refresh list of brands for the card id passed in the launching intent, loading
 * pages from a server. onCreate sets up the back button and the list view, then firstRequest asks
 * for the first page. onHttpSuccess passes each successful reply to the Handler, keyed by request
 * type. The Handler parses the reply into the shared list: the first load builds the adapter or
 * shows the empty-record view, a pull-down refresh merges newer brands, and "more" merges older
 * ones. Tapping a row opens MyBrandListDetailActivity with that brand.
 */
package com.veltanex.spuu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.adapter.listview.BrandListAdapter;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.listview.cache.ImageLoader;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MyBrandListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Prefix for the request tags passed to doRequestUrl.
	 */
	final String TAG = MyBrandListActivity.class.getSimpleName();
	private Button btnBack,btnBackThree,btnBackFour;
	private BrandListAdapter adapter;
	private ListView listShow;
	private List<UBrand> list;
	private String cardId, title;

	/**
	 * Request types sent with doRequestUrl and returned in onHttpSuccess; each is also the Handler
	 * message code. firstRequest sends 0, refreshList sends 1 and moreList sends 2, so these
	 * values must stay distinct and match those calls.
	 */
	private final int GETLIST = 0;
	private final int REFRESH = 1;
	private final int MORE = 2;

	private TextView notRecord;

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题风格
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_brand_list);
		list = new ArrayList<UBrand>();
		// 从上一个页面获得会员卡号码
		cardId = getIntent().getStringExtra("cardid");
		initButton();
		initControl();
		firstRequest();
	}

	/**
	 * The progress dialog's cancel action calls doCancel, hides the dialog and leaves the screen.
	 * The first request sends only the card id.
	 */
	private void firstRequest() {
		this.ShowProgress("正在获取数据", new android.view.View.OnClickListener() {

			public void onClick(View v) {
				doCancel();
				hideProgress();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("cardId", cardId));
		doRequestUrl("http://api.brandcard.example/api/uu/1.1/brand/list", list, 0, TAG + "_品牌列表");
	}

	/**
	 * Picks one of three back buttons by the measure that StringUtils.subCharacter returns for the
	 * back title, and gives only that button the click listener. For example, a value of 3 shows
	 * btnBackThree, and anything above 4 uses btnBackFour with the text cut by subCharacter(title,
	 * 4). The values 8 and 0 are View.GONE and View.VISIBLE; at 2 or less, btnBack keeps its
	 * layout visibility.
	 */
	private void initButton() {
		notRecord = (TextView) findViewById(R.id.not_record_id);

		TextView t_title = (TextView) findViewById(R.id.top_title);
		t_title.setText("品牌列表");
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);

		title = getIntent().getStringExtra("backname");

		Double titlelength = StringUtils.subCharacter(title);
		if (titlelength <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText(title);
		} else if(titlelength == 3){
			
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(title);
			
			btnBack.setVisibility(8);
			btnBackThree.setVisibility(0);
		} else if (titlelength == 4) {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(title);
			btnBackFour.setVisibility(0);
			btnBack.setVisibility(8);
		} else {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(title, 4));
			btnBackFour.setVisibility(0);
			btnBack.setVisibility(8);
		}
	}

	/**
	 * Sets the adapter's busy flag while the list is flinging and clears it on idle or touch
	 * scroll, then redraws the rows. It is installed only after the first load builds the adapter.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	@Override
	protected void onDestroy() {
		// adapter stays null until a first load returns at least one brand.
		if (adapter != null) {
			ImageLoader imageLoader = adapter.getImageLoader();
			if (imageLoader != null) {
				imageLoader.clearCache();
			}
		}
		super.onDestroy();
	}

	private void initControl() {

		mPullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.list_show));
		mPullToRefreshListView.setOnRefreshListener(refreshListener);

		listShow = mPullToRefreshListView.getRefreshableView();
		// 设置监听器 这个控件的监听器其实是它内部的ListView的监听器，也就是说它没有自己内部的监听器
		listShow.setOnItemClickListener(this);
		// Color.alpha(0) is 0, so the cache color hint is fully transparent.
		listShow.setCacheColorHint(Color.alpha(0));
	}

	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {

			refreshList();

		}

		@Override
		public void onMore() {

			moreList();

		}

	};

	/**
	 * Asks for brands after the first item's createTime. With an empty list there is no time to
	 * send, so it only ends the refresh indicator.
	 */
	private void refreshList() {
		if (list.size() > 0) {
			List<NameValuePair> listvalue = new ArrayList<NameValuePair>();
			listvalue.add(new BasicNameValuePair("cardId", cardId));
			listvalue.add(new BasicNameValuePair("startTime", list.get(0)
					.getCreateTime()));
			doRequestUrl("http://api.brandcard.example/api/uu/1.1/brand/list", listvalue, 1, TAG + "_品牌列表");
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Asks for brands before the last item's createTime. An empty list only ends the indicator.
	 */
	private void moreList() {
		if (list.size() > 0) {
			List<NameValuePair> listvalue = new ArrayList<NameValuePair>();

			listvalue.add(new BasicNameValuePair("cardId", cardId));
			listvalue.add(new BasicNameValuePair("endTime", list.get(
					list.size() - 1).getCreateTime()));
			doRequestUrl("http://api.brandcard.example/api/uu/1.1/brand/list", listvalue, 2, TAG + "_品牌列表");
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onHttpSuccess(int requestType, String result) {
		// Stops a late reply from touching views of a screen that is closing.
		if (isFinishing()) {
			return;
		}

		hideProgress();
		// Only replies the server marks as successful reach the handler; any other ends the pull.
		if (MessageService.parseJsonToMessage(result).isSuccess()) {
			// Message.what defaults to 0, so a request type other than 1 or 2 is handled as
			// GETLIST.
			Message msg = new Message();
			if (requestType == REFRESH) {
				msg.what = REFRESH;
			} else if (requestType == GETLIST) {
				msg.what = GETLIST;
			} else if (requestType == MORE) {
				msg.what = MORE;
			}
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Runs on the thread the Handler was created on. Each case parses into the shared list; a
	 * JSONException is only printed, and the case continues with whatever the list then holds.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETLIST:
				try {
					UBrandManager.parseJsonToBrandList(msg.obj.toString(),
							list, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// No brands on the first load hides both the list and its pull-to-refresh wrapper
				// and shows the empty-record text instead.
				if (list.size() > 0) {
					adapter = new BrandListAdapter(MyBrandListActivity.this,
							list);
					listShow.setAdapter(adapter);
					listShow.setOnScrollListener(mScrollListener);
				} else {
					notRecord.setVisibility(View.VISIBLE);
					listShow.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}
				break;
			case REFRESH:
				// A refresh brings only the brands newer than the first one; they go to the top.
				try {
					UBrandManager.parseJsonToBrandList(msg.obj.toString(),
							list, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// adapter is set at this point because refresh and more send requests only when
				// the list has items.
				adapter.notifyDataSetChanged();
				// 通知停止刷新。
				mPullToRefreshListView.onRefreshComplete();
				break;
			case MORE:
				try {
					UBrandManager.parseJsonToBrandList(msg.obj.toString(),
							list, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// 通知停止刷新。
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The brand is read back as a Serializable "brand" extra by MyBrandListDetailActivity.
		Intent in = new Intent();

		in.putExtra("brand", list.get(position));
		in.setClass(MyBrandListActivity.this, MyBrandListDetailActivity.class);
		startActivity(in);
		// 带返回动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// The three back buttons share one branch: close the screen with the right-slide
		// animation.
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}
}

/*
 * Shows a card's points history and balance history as two tabs over one pull-to-refresh list. The
 * card id from the intent goes to the current tab's endpoint, and each reply comes back through
 * onHttpSuccess, which turns it into a Message for handler. The handler reads the JSON "data"
 * array and "totalNum", stores the rows in that tab's cached list, and records the first and last
 * row times. refreshList sends the first row's time as startTime and moreList sends the last row's
 * time as endTime. Switching tabs reuses a cached list when it has rows and otherwise may fetch
 * the first page.
 */
package com.veltanex.spuu.activity.brandcard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.ConsumLogManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能: 积分消费记录
 * 
 */
public class PurchaseHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "spuu_" + PurchaseHistoryActivity.class.getSimpleName();
	private Button btnBack, btnBackThree, btnBackFour;
	/**
	 * Text from the "backname" intent extra, put on whichever back button initView shows.
	 */
	private String backName = "";
	private TextView notRecord, jifen_jilu_bt, yue_jilu_bt, jifenyueTx,lineId;
	private PurchaseJiFenJiluAdapter purchaseJiFenJiluAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listShow;
	/**
	 * Holds the rows of the latest first-page load and, after LIST_INTEGRAL, is the same object as
	 * that tab's list; refreshList and moreList only send a request while it is non-empty.
	 */
	private List<ConsumLogBean> purchaseJiFenList = new ArrayList<ConsumLogBean>();
	private List<ConsumLogBean> xiaofeiList = new ArrayList<ConsumLogBean>(); // 消费列表
	private List<ConsumLogBean> jifenfeiList = new ArrayList<ConsumLogBean>(); // 积分列表
	/**
	 * Only the values "jifen" (points tab) and "xiaofei" (balance tab) are compared, and they
	 * choose which list, cursor and total text each step uses.
	 */
	private String isTag = "jifen";// 标识：用来判断显示积分还是消费
	private String otherRequestUrl = "http://api.cardshop.example/api/uu/1.1/consumlog/listIntegral";
	/**
	 * These codes are passed to doRequestUrl as request codes, come back as responseCode in
	 * onHttpSuccess, and are reused as handler message codes.
	 */
	private final static int LIST_INTEGRAL = 1;// 显示积分消费记录
	private final static int LIST_BALANCE = 2;// 显示余额消费记录
	private final static int LIST_INTEGRAL_FAILD = 3; // 访问失败
	private final static int LIST_BALANCE_FAILD = 4;
	private final static int LIST_INTEGRAL_MORE = 5;
	private final static int LIST_INTEGRAL_MORE_FAILD = 6;
	private final static int LIST_INTEGRAL_REFRESH = 7;
	private String cid = "";
	private String jifenStr = "";
	private String yueStr = "";
	/**
	 * Per-tab paging cursors: the start time is the first row's time, sent as startTime on
	 * pull-to-refresh; the end time is the last row's time, sent as endTime when loading more.
	 */
	private String jifenstartTame = "";
	private String jifenendTime = "";
	private String yuestartTame = "";
	private String yueendTime = "";
	/**
	 * Flags read in onClick to decide whether an empty tab may start a fresh first-page request.
	 */
	private boolean isjifenB = false;
	private boolean isxiaofeiB = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.card_purchase_history);
		// The card id is sent as "cid" with every request this screen makes.
		cid = getIntent().getStringExtra("cid");
		backName = getIntent().getStringExtra("backname");
		if (MyConstant.ISPUSH) {
			ApplicationStatusUtil.clearNotification(this);
		}
		initView();
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBackThree = (Button) this.findViewById(R.id.btn_back_three);
		btnBackFour = (Button) this.findViewById(R.id.btn_back_four);
		// The measure of backName decides the button: up to 2 uses btnBack, exactly 3 uses
		// btnBackThree, exactly 4 uses btnBackFour, and anything larger uses btnBackFour with text
		// cut by subCharacter(backName, 4).
		Double result = StringUtils.subCharacter(backName);
		if (result <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText(backName);
		} else if (result == 3) {
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (result == 4) {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(backName, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		jifen_jilu_bt = (TextView) this.findViewById(R.id.jifen_jilu_bt);
		yue_jilu_bt = (TextView) this.findViewById(R.id.yue_jilu_bt);
		jifenyueTx = (TextView) this.findViewById(R.id.jifenyue_tx_id);
		jifen_jilu_bt.setOnClickListener(this);
		yue_jilu_bt.setOnClickListener(this);
		notRecord = (TextView) this.findViewById(R.id.not_record_id);
		lineId = (TextView) this.findViewById(R.id.line_id);
		initControl();
		// First load uses the points URL, which matches the initial isTag of "jifen".
		initListViewDate(otherRequestUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A set ISFINISH flag reloads the current tab's first page once, and clearing it
		// afterwards stops later resumes from reloading again.
		if (MyConstant.ISFINISH) {
			initListViewDate(otherRequestUrl);
		}
		MyConstant.ISFINISH = false;
	}

	// 积分/消费记录结果处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every branch parses msg.obj as the raw response string; any parse error is printed
			// and swallowed, so the screen keeps its previous state.
			switch (msg.what) {
			// Load-more result: the new rows are appended to the active tab's list, and the
			// cursors are taken again from the grown list. For example, after 10 rows plus 10
			// more, the end time is row 20's time, which is what the next moreList sends.
			case LIST_INTEGRAL_MORE:
				try {
					JSONObject responses = new JSONObject(msg.obj.toString());
					ConsumLogManager plManager = new ConsumLogManager();
					List<ConsumLogBean> bewSondListDatas = new ArrayList<ConsumLogBean>();
					JSONArray dataArray = responses.getJSONArray("data");
					bewSondListDatas = plManager.sync(dataArray);
					Log.e("spuu", purchaseJiFenList.toString());
					Log.e("spuu", bewSondListDatas.toString());
					if (isTag.equals("jifen")) {
						jifenfeiList.addAll(bewSondListDatas);
						jifenStr = "";
						jifenStr = "积分：" + responses.getString("totalNum");
						jifenyueTx.setText(jifenStr);
						purchaseJiFenJiluAdapter.setnotifyDataSetChanged(jifenfeiList);
						// get(0) throws on an empty list, which lands in the catch and skips
						// onRefreshComplete and re-enabling the tab buttons below.
						jifenstartTame = jifenfeiList.get(0).getTime();
						jifenendTime = jifenfeiList.get((jifenfeiList.size() - 1)).getTime();
					} else if (isTag.equals("xiaofei")) {
						xiaofeiList.addAll(bewSondListDatas);
						yueStr = "";
						yueStr = "余额：" + responses.getString("totalNum");
						jifenyueTx.setText(yueStr);
						purchaseJiFenJiluAdapter.setnotifyDataSetChanged(xiaofeiList);
						yuestartTame = xiaofeiList.get(0).getTime();
						yueendTime = xiaofeiList.get((xiaofeiList.size() - 1)).getTime();
					}
					mPullToRefreshListView.onRefreshComplete();
					jifen_jilu_bt.setEnabled(true);
					yue_jilu_bt.setEnabled(true);
					hideProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LIST_INTEGRAL_MORE_FAILD:
				mPullToRefreshListView.onRefreshComplete();
				hideProgress();
				break;
			// Refresh result: the adapter gets the fetched rows followed by the cached tab list.
			case LIST_INTEGRAL_REFRESH:
				try {
					JSONObject responses = new JSONObject(msg.obj.toString());
					ConsumLogManager plManager = new ConsumLogManager();
					List<ConsumLogBean> bewSondListDatas = new ArrayList<ConsumLogBean>();
					JSONArray dataArray = responses.getJSONArray("data");
					bewSondListDatas = plManager.sync(dataArray);
					if (isTag.equals("jifen")) {
						// The cached tab list itself is not changed here, so the cursors below
						// still come from the earlier rows.
						bewSondListDatas.addAll(jifenfeiList);
						jifenStr = "";
						jifenStr = "积分：" + responses.getString("totalNum");
						jifenyueTx.setText(jifenStr);
						jifenstartTame = jifenfeiList.get(0).getTime();
						jifenendTime = jifenfeiList.get((jifenfeiList.size() - 1)).getTime();
						purchaseJiFenJiluAdapter.setnotifyDataSetChanged(bewSondListDatas);
					} else if (isTag.equals("xiaofei")) {
						bewSondListDatas.addAll(xiaofeiList);
						yueStr = "";
						yueStr = "余额：" + responses.getString("totalNum");
						jifenyueTx.setText(yueStr);
						yuestartTame = xiaofeiList.get(0).getTime();
						yueendTime = xiaofeiList.get((xiaofeiList.size() - 1)).getTime();
						purchaseJiFenJiluAdapter.setnotifyDataSetChanged(bewSondListDatas);
					}
					mPullToRefreshListView.onRefreshComplete();
					jifen_jilu_bt.setEnabled(true);
					yue_jilu_bt.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// First-page result for either tab: the response code is always LIST_INTEGRAL, and
			// isTag decides which cache and total label receive it.
			case LIST_INTEGRAL:
				try {
					JSONObject responses = new JSONObject(msg.obj.toString());
					ConsumLogManager plManager = new ConsumLogManager();
					JSONArray dataArray = responses.getJSONArray("data");
					// An empty "data" array switches to the no-record view instead of building an
					// adapter.
					if (dataArray.length() != 0) {
						setViewVisible();
						purchaseJiFenList = plManager.sync(dataArray);
						if (isTag.equals("jifen")) {
							jifenfeiList = purchaseJiFenList;
							jifenStr = "";
							jifenStr = "积分：" + responses.getString("totalNum");
							jifenyueTx.setText(jifenStr);
							jifenstartTame = purchaseJiFenList.get(0).getTime();
							jifenendTime = purchaseJiFenList.get((purchaseJiFenList.size() - 1)).getTime();
						} else if (isTag.equals("xiaofei")) {
							yueStr = "";
							yueStr = "余额：" + responses.getString("totalNum");
							jifenyueTx.setText(yueStr);
							xiaofeiList = purchaseJiFenList;
							yuestartTame = purchaseJiFenList.get(0).getTime();
							yueendTime = purchaseJiFenList.get((purchaseJiFenList.size() - 1)).getTime();
						}
						// A new adapter is built on every first-page load rather than updating the
						// old one.
						purchaseJiFenJiluAdapter = new PurchaseJiFenJiluAdapter(PurchaseHistoryActivity.this, purchaseJiFenList);
						listShow.setAdapter(purchaseJiFenJiluAdapter);// 设置资料适配
						mPullToRefreshListView.onRefreshComplete();
					} else {
						goneView();
					}
					hideProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs after every message, including codes that match no case.
			System.gc();
		}
	};

	// 网络处理
	@Override
	public void onHttpSuccess(int responseCode, String response) {
		// MessageService decides success from the response body. On success the request code
		// becomes the message code and the raw response is sent to handler.
		MessageModel msgModel = MessageService.parseJsonToMessage(response);
		Message msg = new Message();
		if (msgModel.isSuccess()) {
			if (responseCode == LIST_INTEGRAL) {
				msg.what = LIST_INTEGRAL;
			}
			if (responseCode == LIST_INTEGRAL_MORE) {
				msg.what = LIST_INTEGRAL_MORE;
			} else if (responseCode == LIST_INTEGRAL_REFRESH) {
				msg.what = LIST_INTEGRAL_REFRESH;
			}
			msg.obj = response;
			handler.sendMessage(msg);
		} else {
			// A failed load-more still goes to handler so the pull indicator stops; other failures
			// hide the progress and alert here, and their message keeps code 0, which no case
			// handles.
			if (responseCode == LIST_INTEGRAL_MORE) {
				msg.what = LIST_INTEGRAL_MORE_FAILD;
			} else {
				hideProgress();
				showAlertMessage("加载失败");
			}
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jifen_jilu_bt:
			// Because this flag is set before the check below, an empty cached points list always
			// ends in goneView whether or not the network is available.
			isjifenB = true;
			isTag = "jifen";
			otherRequestUrl = "http://api.cardshop.example/api/uu/1.1/consumlog/listIntegral";
			jifen_jilu_bt.setBackgroundResource(R.drawable.comment_1_down);
			yue_jilu_bt.setBackgroundResource(R.drawable.comment_3);
			// Cached points rows are shown again with a new adapter and the saved total text,
			// without a request.
			if (jifenfeiList.size() > 0) {
				setViewVisible();
				purchaseJiFenJiluAdapter = new PurchaseJiFenJiluAdapter(PurchaseHistoryActivity.this, jifenfeiList);
				listShow.setAdapter(purchaseJiFenJiluAdapter);// 设置资料适配
				jifenyueTx.setText(jifenStr);
			} else {
				if (!checkNetworkInfo()) {
					goneView();
				} else {
					if (!isjifenB) {
						initListViewDate(otherRequestUrl);
					} else {
						goneView();
					}
				}
			}
			break;
		case R.id.yue_jilu_bt:
			// For the balance tab, isxiaofeiB is set only after the check, so the first click with
			// an empty cache and a network connection fetches the first page, and later empty
			// clicks show the no-record view.
			isTag = "xiaofei";
			otherRequestUrl = "http://api.cardshop.example/api/uu/1.1/consumlog/listBalance";
			yue_jilu_bt.setBackgroundResource(R.drawable.comment_3_down);
			jifen_jilu_bt.setBackgroundResource(R.drawable.comment_1);
			if (xiaofeiList.size() > 0) {
				setViewVisible();
				purchaseJiFenJiluAdapter = new PurchaseJiFenJiluAdapter(PurchaseHistoryActivity.this, xiaofeiList);
				listShow.setAdapter(purchaseJiFenJiluAdapter);// 设置资料适配
				jifenyueTx.setText(yueStr);
			} else {
				if (!checkNetworkInfo()) {
					goneView();
				} else {
					if (!isxiaofeiB) {
						initListViewDate(otherRequestUrl);
					} else {
						goneView();
					}
				}
			}
			isxiaofeiB = true;
			break;
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			// When opened from a push, leaving also starts the splash screen and clears ISPUSH so
			// this happens once.
			if (MyConstant.ISPUSH) {
				ApplicationStatusUtil.startSplash(this);
				MyConstant.ISPUSH = false;
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
			break;
		}
	}

	/**
	 * Replaces the total text, the divider and the list with the no-record message.
	 */
	protected void goneView() {
		jifenyueTx.setVisibility(View.GONE);
		lineId.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.GONE);
		notRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of goneView: hides the no-record message and shows the list, the total text and the
	 * divider, whatever their earlier visibility was.
	 */
	private void setViewVisible() {
		if (notRecord.getVisibility() == View.VISIBLE) {
			notRecord.setVisibility(View.GONE);
		}
		if (mPullToRefreshListView.getVisibility() == View.GONE) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			jifenyueTx.setVisibility(View.VISIBLE);
			lineId.setVisibility(View.VISIBLE);
		}
		jifenyueTx.setVisibility(View.VISIBLE);
		lineId.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 网络访问获取信息列表数据
	 */
	private void initListViewDate(String URL) {
		// Cancelling the progress dialog dismisses it and closes the whole screen.
		ShowProgress("正在获取信息列表...", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog.dismiss();
				finish();
			}
		});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("limit", "10"));
		// Requests 10 rows with response code LIST_INTEGRAL for both tabs, so the handler relies
		// on isTag to know which tab asked.
		doRequestUrl(URL, params, LIST_INTEGRAL, TAG + "_积分消费记录");
	}

	private void initControl() {
		mPullToRefreshListView = (PullToRefreshListView) super.findViewById(R.id.list_show);
		listShow = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(refreshListener);
		// Color.alpha(0) is 0, which makes the list's cache color hint transparent.
		listShow.setCacheColorHint(Color.alpha(0));
	}

	/**
	 * Pulling down calls refreshList and pulling up calls moreList, both against the current tab's
	 * URL and cursors.
	 */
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

	private void refreshList() {
		// With no first-page rows there is no startTime to send, so the pull indicator is simply
		// stopped.
		if (purchaseJiFenList.size() > 0) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("cid", cid));
			if (isTag.equals("jifen")) {
				p.add(new BasicNameValuePair("startTime", jifenstartTame));
			} else if (isTag.equals("xiaofei")) {
				p.add(new BasicNameValuePair("startTime", yuestartTame));
			}
			doRequestUrl(otherRequestUrl, p, LIST_INTEGRAL_REFRESH, TAG + "_积分消费记录");
			// Tab buttons stay disabled until the refresh result is handled, so isTag cannot
			// change while the request is in flight.
			jifen_jilu_bt.setEnabled(false);
			yue_jilu_bt.setEnabled(false);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private void moreList() {
		// Asks for 10 rows after the active tab's end time; with no rows loaded it only stops the
		// pull indicator.
		if (purchaseJiFenList.size() > 0) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("cid", cid));
			p.add(new BasicNameValuePair("limit", "10"));
			if (isTag.equals("jifen")) {
				p.add(new BasicNameValuePair("endTime", jifenendTime));
			} else if (isTag.equals("xiaofei")) {
				p.add(new BasicNameValuePair("endTime", yueendTime));
			}
			doRequestUrl(otherRequestUrl, p, LIST_INTEGRAL_MORE, TAG + "_积分消费获取更多");
			jifen_jilu_bt.setEnabled(false);
			yue_jilu_bt.setEnabled(false);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

}

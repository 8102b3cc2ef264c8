/*
 * Loads and shows the details of one consumption record, identified by the consumLogId extra.
 * onCreate builds the title bar, reads the views and the id, then shows a progress dialog and
 * requests the detail. onHttpSuccess hands the reply to the handler, which parses the totals and
 * line items and binds them to the text views and to the grid through ConsumLogDetailAdapter. The
 * feedback button's label is set from the "feedback" extra and again from MyConstant.ISFINISH on
 * resume, and it decides whether a click opens the feedback view or the feedback form.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.ConsumLogDetailBean;
import com.veltanex.spuu.model.ConsumLogsBean;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能描述:消费详情
 * </p>
 * 
 */
public class ConsumDetailActivity extends BaseActivity implements View.OnClickListener {
	private MyGridView gridview;
	private TextView consumDateTx;
	private TextView consumCountTx;
	private TextView yhqShiyong;
	private TextView shiyongYue;
	private TextView shifukuanTx;
	private TextView jifenTx;
	/**
	 * Read from the intent in initView, defaulting to 0; used as the request parameter and in the
	 * feedback screens' extras and URL.
	 */
	private int consumLogId;
	private static final String TAG = LogTagUtil.makeLogTag(ConsumDetailActivity.class);
	/**
	 * Serves as both the request code and the message code for a successful reply.
	 */
	private static final int CONSUMLOG_DETAIL = 1;
	private static final int CONSUMLOG_DETAIL_FAILD = 2;
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	private TextView txtTitle;
	private TextView assessBtn;
	private ConsumLogDetailAdapter consumLogDetailAdapter;

	/** 界面加载完成 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.consum_detail_view);
		// initTopStyle must run before onResume reads assessBtn, and initView must run before the
		// request below because it sets consumLogId.
		initTopStyle();
		// 初始化控件
		initView();
		// If the listener given to ShowProgress fires, the screen closes without waiting for a
		// reply.
		ShowProgress("正在获取内容,请稍候！", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消请求
				doCancelNew();
				hideProgress();
				finish();
			}
		});
		// 获取消费详情
		List<BasicNameValuePair> entities = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair consumLogIdEntity = new BasicNameValuePair("consumLogId", String.valueOf(consumLogId));
		entities.add(consumLogIdEntity);
		doRequestUrl("http://api.shop.example/api/uu/1.1/consumlog/detail", entities, CONSUMLOG_DETAIL, TAG + "消费详情");
	}

	@Override
	public void onHttpSuccess(int requestCode, String result) {
		// The progress dialog is hidden as soon as any reply arrives, before the reply is checked.
		super.onHttpSuccess(requestCode, result);
		hideProgress();
		MessageModel message = MessageService.parseJsonToMessage(result);
		Message msg = new Message();
		// Success forwards the raw JSON; failure forwards only the server's message text, which
		// the handler shows as an alert.
		if (message.isSuccess()) {
			if (requestCode == CONSUMLOG_DETAIL) {
				msg.what = CONSUMLOG_DETAIL;
			}
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			if (requestCode == CONSUMLOG_DETAIL) {
				msg.what = CONSUMLOG_DETAIL_FAILD;
			}
			msg.obj = message.getMessage();
			handler.sendMessage(msg);

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (CONSUMLOG_DETAIL):
				LinearLayout detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
				// The detail block is made visible before parsing and hidden again if parsing
				// fails.
				detail_layout.setVisibility(View.VISIBLE);
				String result = msg.obj.toString();
				ConsumLogsBean consumLogsBean = new ConsumLogsBean();
				try {
					JSONObject jsonObj = new JSONObject(result);
					List<ConsumLogDetailBean> consumLogDetailBeans = new ArrayList<ConsumLogDetailBean>();
					JSONArray jsonArrtay = jsonObj.getJSONArray("data");
					int len = jsonArrtay.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonOb = jsonArrtay.getJSONObject(i);
						ConsumLogDetailBean consumLogDetailBean = new ConsumLogDetailBean();
						// Each line item is parsed in its own try, so one bad field skips the rest
						// of that item but keeps the item. For example, if "balance" is not a
						// number, name and integral are set, balance and count keep the bean's
						// defaults, and the item is still added.
						try {
							consumLogDetailBean.setName(jsonOb.getString("name"));
							consumLogDetailBean.setIntegral(Integer.parseInt(jsonOb.getString("integral")));
							consumLogDetailBean.setBalance(Double.parseDouble(jsonOb.getString("balance")));
							consumLogDetailBean.setCount(Integer.parseInt(jsonOb.getString("count")));

						} catch (Exception e) {
							e.printStackTrace();

						}
						consumLogDetailBeans.add(consumLogDetailBean);
					}

					consumLogsBean.setConsumLogList(consumLogDetailBeans);
					consumLogsBean.setActualPayment(jsonObj.getDouble("actualPayment"));// 实付款
					consumLogsBean.setCouponPayment(jsonObj.getDouble("couponPayment"));// 优惠券付款
					consumLogsBean.setBalancePayment(jsonObj.getDouble("balancePayment"));// 余额付款
					consumLogsBean.setTotalPayment(jsonObj.getDouble("totalPayment"));// 总付款
					consumLogsBean.setIntegral(jsonObj.getInt("integral"));// 积分
					consumLogsBean.setTime(jsonObj.getString("time"));// 时间

				} catch (JSONException e) {
					e.printStackTrace();
					detail_layout.setVisibility(View.GONE);
					showAlertMessage("获取内容失败,请稍后重试！");
					break;
				}

				// Amounts are shown by joining each getter's value with the currency suffix.
				consumDateTx.setText("消费时间" + consumLogsBean.getTime());
				consumCountTx.setText(consumLogsBean.getTotalPayment() + "元");
				yhqShiyong.setText(consumLogsBean.getCouponPayment() + "元");
				shiyongYue.setText(consumLogsBean.getBalancePayment() + "元");
				shifukuanTx.setText(consumLogsBean.getActualPayment() + "元");
				jifenTx.setText(String.valueOf(consumLogsBean.getIntegral()));
				consumLogDetailAdapter = new ConsumLogDetailAdapter(ConsumDetailActivity.this, consumLogsBean.getConsumLogList());
				gridview.setAdapter(consumLogDetailAdapter);
				break;
			case (CONSUMLOG_DETAIL_FAILD):
				showAlertMessage(msg.obj.toString());
				break;
			}

			// Runs after every message, including the parse-failure path above.
			System.gc();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A shared flag checked on every resume, so returning from another screen can switch the
		// label to the rated text without reloading.
		if (MyConstant.ISFINISH) {
			assessBtn.setText("已评");
		}
	}

	/**
	 * <p>
	 * 功能描述:初始化控件
	 * </p>
	 * void
	 */

	private void initView() {
		Intent intent = getIntent();
		consumLogId = intent.getIntExtra("consumLogId", 0);
		consumDateTx = (TextView) findViewById(R.id.consum_date_tx_id);
		gridview = (MyGridView) findViewById(R.id.consum_gridview_id);
		consumCountTx = (TextView) findViewById(R.id.consum_count_tx_id);
		yhqShiyong = (TextView) findViewById(R.id.yhq_diyong_tx_id);
		shiyongYue = (TextView) findViewById(R.id.shiyong_yue_tx_id);
		shifukuanTx = (TextView) findViewById(R.id.shifukuan_tx_id);
		jifenTx = (TextView) findViewById(R.id.jifen_tx_id);
	}

	/**
	 * <p>
	 * 功能描述: 初始化标题布局
	 * </p>
	 * void
	 */
	private void initTopStyle() {
		String topTitle = "消费记录";
		// The back label here is fixed text, so the same branch below is taken every time; all
		// three back buttons get the listener regardless.
		Double conut = StringUtils.subCharacter(topTitle);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(this);

		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		btnBackFour.setOnClickListener(this);

		if (conut <= 2) {

			btnBack.setText("消费记录");

		} else if (conut == 3) {
			btnBackThree.setText("消费记录");
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);

		} else if (conut == 4) {
			btnBackFour.setText("消费记录");
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);

		} else {

			String left = StringUtils.subCharacter(topTitle, 4);
			btnBackFour.setText(left);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("消费详情");
		assessBtn = (TextView) findViewById(R.id.btn_finish);
		assessBtn.setOnClickListener(this);
		// A value of 1 means already rated; any other value, or a missing extra, shows the
		// evaluate label.
		int feedback = getIntent().getIntExtra("feedback", 0);// 1为已评
		if (feedback == 1) {
			assessBtn.setText("已评");
		} else {
			assessBtn.setText("满意度评价");
		}
	}

	// 监听事件的处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_three:
		case R.id.btn_back_four:
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_finish:

			// The setClass call below turns this into an explicit intent for one of the two
			// feedback screens.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The button's current label, not a stored flag, decides which screen opens. The rated
			// text opens FeedbackChaKanActivity with a URL built from consumLogId and doGetUrl();
			// otherwise FeedbackActivity receives only consumLogId.
			if (assessBtn.getText().equals("已评")) {
				String assessChaKanUrl = "http://api.shop.example/api/uu/1.1/consumlog/feedbackView?consumLogId=" + consumLogId + doGetUrl();
				intent.putExtra("backName", "消费详情");
				intent.putExtra("titleName", "查看评论");
				intent.putExtra("url", assessChaKanUrl);
				intent.putExtra("rightName", "");
				intent.putExtra("consumLogId", consumLogId);
				intent.setClass(ConsumDetailActivity.this, FeedbackChaKanActivity.class);

				startActivity(intent);
			} else {
				intent.putExtra("consumLogId", consumLogId);
				intent.setClass(ConsumDetailActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}

			break;
		}
	}
}

/*
 * Shows the user's brand comment records in a list with three tabs (all, commented, not yet
 * commented), built from a JSON string taken from the launching intent or fetched from the myList
 * endpoint. Network replies arrive in onHttpSuccess or onHttpFail and are forwarded as messages to
 * a Handler. The Handler stores the JSON in the json field and in SysParameter.brandJson, then
 * addListView rebuilds the adapter for the current tab. Tapping a row opens either the comment
 * view or the comment submit screen, depending on the tab and the row's action type.
 */
package com.veltanex.spuu.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.CommentActivity;
import com.veltanex.spuu.activity.CommentSubmitActivity;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.database.manager.UCommentLogManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UserCenterCommentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Tab codes; their values 0, 1 and 2 are the literals that onItemClick compares against the
	 * adapter's listType.
	 */
	public static int ALL_COMMENT = 0;
	public static int HAD_COMMENT = 1;
	public static int NO_COMMENT = 2;

	/**
	 * Handler message codes; a Message whose what is never set carries 0, which equals GETCOMMENT
	 * and has no case in the handler's switch.
	 */
	private final int GETCOMMENT = 0;
	private final int GETMYBRAND = 3;
	private final int FAIL = 4;
	private UCommentLogManager uCommonLogManager;
	private ListView listShow;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	/**
	 * Currently selected tab, read by the handler when it re-renders and by refreshList and
	 * moreList.
	 */
	private int type;
	private TextView txtState;
	private TextView notRecord;
	private CommentAdapter adapter;
	private TextView btnBack;
	/**
	 * Rows shown by the current adapter; refreshList and moreList read their first and last
	 * updateTime from it.
	 */
	private List<HashMap<String, Object>> data;
	
	/**
	 * Last list JSON received; every tab is re-parsed from it, and it is forwarded to the submit
	 * page.
	 */
	String json;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_comment);
		txtState = (TextView) findViewById(R.id.txt_state);
		notRecord = (TextView) findViewById(R.id.not_record_id);
		btn1 = (Button) findViewById(R.id.button1);
		btnBack = (TextView) findViewById(R.id.btn_left);
		btnBack.setOnClickListener(backClick);
		
		json = this.getIntent().getStringExtra("json");
		// When the intent already carries list JSON, the all tab is drawn at once with no request;
		// otherwise a progress dialog is shown and the list is fetched.
		if (json != null && json.length() > 0) {
			addListView(ALL_COMMENT);
		} else {
			ShowProgress("正在获取数据");
			doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList", "",
					GETMYBRAND);
		}
		// 默认全部
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1.setBackgroundResource(R.drawable.comment_1_down);
				btn2.setBackgroundResource(R.drawable.comment_2);
				btn3.setBackgroundResource(R.drawable.comment_3);
				type = ALL_COMMENT;
				addListView(ALL_COMMENT);
			}
		});
		// btn2 and btn3 are looked up after btn1's listener is attached, which works because that
		// listener reads them only when clicked.
		btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1.setBackgroundResource(R.drawable.comment_1);
				btn2.setBackgroundResource(R.drawable.comment_2_down);
				btn3.setBackgroundResource(R.drawable.comment_3);
				type = HAD_COMMENT;
				addListView(HAD_COMMENT);
			}
		});
		btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1.setBackgroundResource(R.drawable.comment_1);
				btn2.setBackgroundResource(R.drawable.comment_2);
				btn3.setBackgroundResource(R.drawable.comment_3_down);
				type = NO_COMMENT;
				addListView(NO_COMMENT);
			}
		});
	}
	
	protected void onResume() {
		// isRefresh is a static flag set outside this class; it is cleared right after the request
		// is sent, so each setting triggers one refetch.
		if (MyConstant.isRefresh) {
			ShowProgress("正在更新数据。。。");
			doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList", "",
					GETMYBRAND);
			MyConstant.isRefresh = false;
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void addListView(int type) {
		// The list view is looked up and wired only on the first call; later calls just swap the
		// adapter.
		if (null == listShow) {
			listShow = (ListView) findViewById(R.id.list_show);
			listShow.setCacheColorHint(Color.alpha(0));
			listShow.setOnItemClickListener(this);
		} 
		
		try {
			// The tab type is passed to the parser; a JSONException falls back to an empty list,
			// so the empty-state label is shown.
			data = UBrandManager.parseJsonToHashList(json,type);
		} catch (JSONException e) {
			e.printStackTrace();
			data = new ArrayList<HashMap<String, Object>>();
		}
		
		// Null or empty data hides the list and shows the no-record text.
		if (null == data || data.size() == 0) {
			notRecord.setVisibility(View.VISIBLE);
			listShow.setVisibility(View.GONE);
		} else {
			notRecord.setVisibility(View.GONE);
			listShow.setVisibility(View.VISIBLE);
		}
		adapter = new CommentAdapter(UserCenterCommentActivity.this, data,
				type);
		((TextView) findViewById(R.id.textView1)).setText("我的评论");
		// The state header is visible only on the all tab, the one tab whose rows fill column b.
		if (type == ALL_COMMENT) {
			txtState.setVisibility(View.VISIBLE);
		}
		if (type == HAD_COMMENT) {
			txtState.setVisibility(View.INVISIBLE);
		}
		if (type == NO_COMMENT) {
			txtState.setVisibility(View.INVISIBLE);
		}
		listShow.setAdapter(adapter);
	}

	// 下拉刷新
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
	 * Requests rows newer than the first row, for example a first updateTime of T sends
	 * "startTime=T"; an empty list sends nothing. Each tab sends the same query, and the tab
	 * filter is applied when the handler re-parses the reply.
	 */
	private void refreshList() {
		String updateTime;
		if (data.size() > 0) {
			updateTime = (String) data.get(0).get("updateTime");
			if (type == ALL_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"startTime=" + updateTime, GETMYBRAND);
			} else if (type == HAD_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"startTime=" + updateTime, GETMYBRAND);
			} else if (type == NO_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"startTime=" + updateTime, GETMYBRAND);
			}
		}
	}

	private void moreList() {
		String updateTime;
		if (data.size() > 0) {
			// Uses the last row's updateTime as endTime to ask for older rows; an empty list sends
			// nothing.
			updateTime = (String) data.get(data.size() - 1).get("updateTime");
			if (type == ALL_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"endTime=" + updateTime, GETMYBRAND);
			} else if (type == HAD_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"endTime=" + updateTime, GETMYBRAND);
			} else if (type == NO_COMMENT) {
				doRequestUrl("http://api.brandapp.example/api/uu/1.1/code/myList",
						"endTime=" + updateTime, GETMYBRAND);
			}
		}
	}

	@Override
	public void onHttpSuccess(int flag, String jsonstr) {
		// Replies that arrive after the activity has started finishing are dropped, so no dialog
		// or list update touches a closing screen.
		if (isFinishing()) {
			return;
		}
		hideProgress();
		// Success is judged by MessageService; a reply it rejects and an HTTP failure both end up
		// as a FAIL message.
		if (MessageService.parseJsonToMessage(jsonstr).isSuccess()) {
			Message message = new Message();
			if (flag == GETMYBRAND) {
				message.what = GETMYBRAND;
			} 
			message.obj = jsonstr;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = FAIL;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onHttpFail(int flag, Throwable error) {
		if (isFinishing()) {
			return;
		}
		hideProgress();
		Message message = new Message();
		message.what = FAIL;
		handler.sendMessage(message);
	}

	/**
	 * Keeps the list and tab type it was built with; addListView makes a new adapter on each tab
	 * change or reload.
	 */
	public class CommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HashMap<String, Object>> mlistData;
		private int listType = ALL_COMMENT;

		public CommentAdapter(Context context,
				List<HashMap<String, Object>> listData, int listType) {
			this.mInflater = LayoutInflater.from(context);
			mlistData = listData;
			this.listType = listType;
		}

		@Override
		public int getCount() {
			return mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row must hold brandName and updateTime, and on the all tab also actionType,
			// since a missing key makes toString throw NullPointerException.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.usercenter_comment_record, null);
			}
			TextView clum_a = (TextView) convertView
					.findViewById(R.id.usercenter_column_a);
			clum_a.setText(mlistData.get(position).get("brandName").toString());
			TextView clum_b = (TextView) convertView
					.findViewById(R.id.usercenter_column_b);
			// Column b is filled only on the all tab; in the other tabs it keeps whatever the
			// inflated layout holds.
			if (listType == ALL_COMMENT) {
				clum_b.setText(mlistData.get(position).get("actionType")
						.toString());
			}

			TextView clum_c = (TextView) convertView
					.findViewById(R.id.usercenter_column_c);
			clum_c.setText(mlistData.get(position).get("updateTime").toString());

			convertView.setTag(holder);
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img1;
			public TextView text1;
			public TextView text2;
			public TextView text3;
			public TextView text4;
			public RelativeLayout container;
		}
	}

	/**
	 * Opens the submit screen; brandId must be a string that Integer.parseInt accepts, and the
	 * current list JSON plus a back label go along with it.
	 */
	private void showCommentAddPage(HashMap<String, Object> hm) {
		Intent itt = new Intent();
		itt.putExtra("brandId", Integer.parseInt(hm.get("brandId").toString()));
		itt.putExtra("barCode", hm.get("code").toString());
		itt.putExtra("brandName", hm.get("brandName").toString());
		itt.putExtra("brandSummary", hm.get("summary").toString());
		itt.putExtra("brandPic", hm.get("pic").toString());
		itt.putExtra("json", json); // 传入品牌列表
		itt.putExtra("backname", "我的评论");
		itt.setClass(UserCenterCommentActivity.this,
				CommentSubmitActivity.class);
		startActivity(itt);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showCommentPage(HashMap<String, Object> hm) {
		Intent itt = new Intent();
		// Boolean extra keyed by this class's name, sent only on the path to CommentActivity.
		itt.putExtra("UserCenterCommentActivity", true);
		itt.putExtra("brandId", Integer.parseInt(hm.get("brandId").toString()));
		itt.putExtra("barCode", hm.get("code").toString());
		itt.putExtra("brandName", hm.get("brandName").toString());
		itt.putExtra("brandSummary", hm.get("summary").toString());
		itt.putExtra("brandPic", hm.get("pic").toString());
		itt.setClass(UserCenterCommentActivity.this, CommentActivity.class);
		startActivity(itt);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommentAdapter adapter = (CommentAdapter) parent.getAdapter();
		// listType 0, 1 and 2 correspond to ALL_COMMENT, HAD_COMMENT and NO_COMMENT.
		if (adapter.listType == 0) {
			HashMap<String, Object> hm = (HashMap<String, Object>) adapter
					.getItem(position);
			// On the all tab, a row whose actionType equals "未评" goes to the submit page and any
			// other row goes to the comment page.
			if (hm.get("actionType").equals("未评")) {
				showCommentAddPage(hm);
			} else {
				showCommentPage(hm);
			}
		}
		if (adapter.listType == 1) {
			showCommentPage((HashMap<String, Object>) adapter.getItem(position));
		}
		// Rows on the not-commented tab always open the submit page.
		if (adapter.listType == 2) {
			showCommentAddPage((HashMap<String, Object>) adapter
					.getItem(position));
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// FAIL shows an alert and leaves the list as it was; GETMYBRAND stores the new JSON
			// and redraws with the current type, so the selected tab survives a refresh.
			switch (msg.what) {
			case FAIL:
				showAlertMessageWithOutLoop("获取数据失败");
				return;
			case GETMYBRAND:
				json = msg.obj.toString();
				SysParameter.brandJson = json;
				addListView(type);
				break;
			}
		}
	};

	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

}

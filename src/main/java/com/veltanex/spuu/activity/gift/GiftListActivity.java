/*
 * Loads the gifts that can be exchanged for a card, lets the user pick some, and submits the pick
 * for exchange. Each request is sent with an action code. onHttpSuccess turns the reply into a
 * Message whose what is that code, or a failure code, and posts it to handler, which either
 * rebuilds the list or opens GiftShowActivity. The selection lives in choseList as gift ids in
 * string form, and its price total lives in spendScore. Every add to or remove from choseList,
 * whether from a row tap or a result from the detail page, also adjusts spendScore and recolors
 * txtSpend against score. A new search sets isListClean so the next list reply replaces list
 * instead of extending it.
 */
package com.veltanex.spuu.activity.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.PublicDialog;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.sping.database.manager.UGiftManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.veltanex.spuu.view.more.PullToMoreListView;
import com.veltanex.spuu.view.more.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private final String TAG = GiftListActivity.class.getSimpleName();

	private PublicDialog dialog;
	private TextView btnBack, txtScore, txtSpend, txtBack;

	private Button btnAll, btnCan, btnChose, btnSubmit;
	private Button btnDel, btnSearch;
	private EditText editSearch;
	private RelativeLayout layoutSearch;

	private PullToMoreListView pullToMoreView;
	private ListView listShow, listShow2;

	/**
	 * adapter draws list inside the pull-to-more view and adapter2 draws list2 in listShow2; both
	 * decide a row's check mark from choseList rather than from the gift's own flag.
	 */
	private MyAdapter adapter, adapter2;

	/**
	 * list grows page by page as replies arrive and is emptied only when isListClean is set; list2
	 * is emptied each time the second or third tab is chosen.
	 */
	private List<UGift> list, list2;
	private HashMap<String, ImageView> hashView;

	/**
	 * These action codes are passed to doRequestUrl, compared in onHttpSuccess and switched on in
	 * handler; FAIL and SUBMITFAIL are set only for replies that MessageService reports as
	 * unsuccessful.
	 */
	private final int SUBMIT = 0;
	private final int GETGIFTLIST = 1;

	private final int FAIL = 2;
	private final int SUBMITFAIL = 3;

	/**
	 * page starts at 2 because the initial and search requests send no page parameter, so the
	 * first moreList call asks for page 2, the next for page 3, and so on.
	 */
	private int cardId, page = 2;
	// 是否需要清空处理
	private boolean isListClean = false;
	// 搜索内容
	private String searchStr = "";

	/**
	 * score is the card's balance passed in by the caller; spendScore is the summed price of
	 * selected gifts. For example, with score 100, picking gifts priced 60 and 50 makes spendScore
	 * 110, which turns txtSpend red and makes submitClick refuse.
	 */
	private int score = 0, spendScore = 0;

	private ImageDownloader imageDownloader = null;

	// 已选礼品id
	private ArrayList<String> choseList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift_list);

		choseList = new ArrayList<String>();
		dialog = new PublicDialog(this);
		list = new ArrayList<UGift>();
		list2 = new ArrayList<UGift>();

		// Both extras fall back to 0 when the caller leaves them out.
		cardId = getIntent().getIntExtra("cardid", 0);
		score = getIntent().getIntExtra("score", 0);

		adapter = new MyAdapter(this, list);
		adapter2 = new MyAdapter(this, list2);

		hashView = new HashMap<String, ImageView>();
		// Initial unfiltered load with no page or keyword; its reply comes back as GETGIFTLIST.
		doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", "cardId=" + cardId, GETGIFTLIST);

		initControl();

		imageDownloader = new ImageDownloader(this);

		float density = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initControl() {

		btnAll = (Button) findViewById(R.id.btn_all);
		btnAll.setOnClickListener(allClick);

		btnCan = (Button) findViewById(R.id.btn_can);
		btnCan.setOnClickListener(canClick);

		btnChose = (Button) findViewById(R.id.btn_chose);
		btnChose.setOnClickListener(choseClick);

		btnSubmit = (Button) findViewById(R.id.btn_exchange);
		btnSubmit.setOnClickListener(submitClick);

		btnDel = (Button) findViewById(R.id.btn_del);
		btnDel.setOnClickListener(this);

		btnBack = (TextView) this.findViewById(R.id.btn_left);
		btnBack.setOnClickListener(backBaseClick);

		editSearch = (EditText) findViewById(R.id.edit_search);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(searchClick);

		pullToMoreView = (PullToMoreListView) findViewById(R.id.list_show);
		listShow2 = (ListView) findViewById(R.id.list_show_2);

		// listShow is the ListView inside the pull wrapper, and onItemClick compares against this
		// reference to tell the two lists apart.
		listShow = pullToMoreView.getRefreshableView();
		pullToMoreView.setOnRefreshListener(refreshListener);

		// Color.alpha(0) is 0, so the cache color hint is fully transparent.
		listShow.setCacheColorHint(Color.alpha(0));
		listShow2.setCacheColorHint(Color.alpha(0));

		txtScore = (TextView) findViewById(R.id.txt_score);
		txtScore.setText("当前积分:" + score);

		txtSpend = (TextView) findViewById(R.id.txt_spend);

		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText(getIntent().getStringExtra("backtext"));

		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);

		listShow.setAdapter(adapter);
		listShow.setOnItemClickListener(this);

		listShow2.setAdapter(adapter2);
		listShow2.setOnItemClickListener(this);
	}

	// 全部
	OnClickListener allClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnAll.setBackgroundResource(R.drawable.comment_1_down);
			btnCan.setBackgroundResource(R.drawable.comment_2);
			btnChose.setBackgroundResource(R.drawable.comment_3);
			pullToMoreView.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.VISIBLE);
			listShow2.setVisibility(View.INVISIBLE);
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < choseList.size(); j++) {
					// Ids are compared as text, so a gift with id 7 matches the entry "7".
					if (choseList.get(j).equals(list.get(i).getId() + "")) {
						list.get(i).setChose(true);
						break;
					}
				}
			}

			adapter.notifyDataSetChanged();
		}

	};

	// 可兑换
	OnClickListener canClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnAll.setBackgroundResource(R.drawable.comment_1);
			btnCan.setBackgroundResource(R.drawable.comment_2_down);
			btnChose.setBackgroundResource(R.drawable.comment_3);
			pullToMoreView.setVisibility(View.INVISIBLE);
			listShow2.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.INVISIBLE);
			list2.clear();
		}

	};

	// 已选择
	OnClickListener choseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnAll.setBackgroundResource(R.drawable.comment_1);
			btnCan.setBackgroundResource(R.drawable.comment_2);
			btnChose.setBackgroundResource(R.drawable.comment_3_down);
			pullToMoreView.setVisibility(View.INVISIBLE);
			listShow2.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.INVISIBLE);
			list2.clear();
		}

	};

	// 提交
	OnClickListener submitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (choseList.size() == 0) {
				dialog.showDialog("请选择礼物");
			} else {
				if (spendScore > score) {
					dialog.showDialog("花费积分不能大于当前积分");
				} else {
					// The ids are joined with commas and each gets the suffix _1; choseList
					// ["3","8"] gives "3_1,8_1".
					String ids = "";
					for (int i = 0; i < choseList.size(); i++) {
						if (i == (choseList.size() - 1)) {
							ids += choseList.get(i) + "_1";
						} else {
							ids += choseList.get(i) + "_1,";
						}
					}
					ShowProgress("正在提交数据");
					doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/exchange",
							"cardId=" + cardId + "&id_num=" + ids, SUBMIT);
				}
			}

		}
	};

	/** 搜索事件 */
	OnClickListener searchClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// 搜索信息
			String str = editSearch.getText().toString();

			// Only a changed search text triggers a request, so searching the same text twice does
			// nothing. page is reset and isListClean is set so the reply replaces list. An emptied
			// field goes back to the unfiltered query.
			if (!str.equals(searchStr)) {
				searchStr = str;

				isListClean = true;
				page = 2;

				ShowProgress("正在获取数据");

				if (str.equals("")) {
					doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", "cardId=" + cardId,
							GETGIFTLIST);
				} else {
					// A search with a keyword goes through the name-value-pair overload, which
					// also takes TAG.
					doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", Arrays.asList(new BasicNameValuePair("cardId",
							String.valueOf(cardId)), new BasicNameValuePair("keyword", str)), GETGIFTLIST, TAG);
				}
			}
		}
	};

	/**
	 * With nothing loaded, this just stops the pull indicator. Otherwise it requests the current
	 * page, with or without the keyword, and advances page when the request is sent, not when its
	 * reply arrives.
	 */
	private void moreList() {
		if (list.size() > 0) {
			if (searchStr.equals("")) {
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard",
						"cardId=" + cardId + "&page=" + page, GETGIFTLIST);
			} else {
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", Arrays.asList(new BasicNameValuePair("cardId", String.valueOf(cardId)),
						new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("keyword", searchStr)), GETGIFTLIST, TAG);
			}
			page++;
		} else {
			pullToMoreView.onRefreshComplete();
		}
	}

	OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onMore() {
			// 载入更多
			moreList();
		}
	};

	/**
	 * Runs the UI side of each reply. SUBMIT opens the exchange result screen, GETGIFTLIST merges
	 * the parsed gifts into list, and FAIL only ends the pull indicator.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT: // 提交成功
				int integral = 0;
				try {
					List<Integer> integrals = new ArrayList<Integer>();
					// 数据模型
					JSONObject json = new JSONObject(msg.obj.toString());
					// 券列表
					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json2 = array.getJSONObject(i);
						JSONObject json3 = json2.getJSONObject("card");
						// integral is overwritten on each pass, so the extra carries the last
						// card's value, or 0 when the array is empty or parsing throws.
						integral = json3.getInt("integral");
						integrals.add(integral);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent it = new Intent(GiftListActivity.this, GiftShowActivity.class);
				it.putExtra("choseids", choseList);
				// The cast holds because list is always the ArrayList created in onCreate.
				it.putExtra("gifts", (ArrayList<UGift>) list);
				it.putExtra("score", score);
				it.putExtra("spendscore", spendScore);
				it.putExtra("cardid", cardId);
				it.putExtra("integral", integral);

				// Request code 101 is the one onActivityResult checks, together with result 111,
				// to pass the outcome up and close.
				startActivityForResult(it, 101);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
			case GETGIFTLIST: // 获取礼品列表
				// 清空处理
				if (isListClean) {
					list.clear();
					// 清空标志
					isListClean = false;
				}
				try {
					// choseList is passed to the parser along with list, which is the list the
					// rows are drawn from.
					UGiftManager.parseJsonToGiftList(msg.obj.toString(), list, choseList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				pullToMoreView.onRefreshComplete();
				break;
			case FAIL:
				pullToMoreView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Does nothing once the activity is finishing. A failed submit shows the server's message;
	 * handler has no case for SUBMITFAIL, so that alert is the only response.
	 */
	@Override
	public void onHttpSuccess(int action, String data) {

		if (!isFinishing()) {
			hideProgress();

			MessageModel msgModel = MessageService.parseJsonToMessage(data);

			Message msg = new Message();
			if (msgModel.isSuccess()) {
				if (action == SUBMIT) {
					msg.what = SUBMIT;
				} else if (action == GETGIFTLIST) {
					msg.what = GETGIFTLIST;
				}
			} else {
				if (action == SUBMIT) {
					msg.what = SUBMITFAIL;
					showAlertMessage(msgModel.getMessage());
				} else {
					msg.what = FAIL;
				}
			}

			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Any network failure stops both the progress display and the pull indicator before the alert.
	 */
	@Override
	public void onHttpFail(int action, Throwable error) {
		hideProgress();
		pullToMoreView.onRefreshComplete();
		showAlertMessage("网络异常，请检查手机网络设置！");
	}

	/**
	 * Result 111 on request 101 comes from GiftShowActivity. The extras are put back on the same
	 * intent, which is handed to this activity's caller with code 111 before finishing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		if (requestCode == 101 && resultCode == 111) {
			String cardIds = "";
			int giftIntegral = it.getIntExtra("giftIntegral", 0);
			int id = it.getIntExtra("cardid", 0);
			int integral = it.getIntExtra("integral", 0);

			it.putExtra("giftIntegral", giftIntegral);
			it.putExtra("cardid", id + cardIds);
			it.putExtra("integral", integral);

			setResult(111, it);
			finish();
		}

		// Result code 1 carries a gift from the detail page, and its chose flag decides whether to
		// add or remove it. The contains checks keep spendScore from counting a gift twice; for
		// example, returning a 30-point gift as chosen twice adds 30 only once.
		if (resultCode == 1) {
			UGift gift = (UGift) it.getExtras().getSerializable("gift");
			if (gift.isChose()) {
				if (!choseList.contains(gift.getId() + "")) {
					choseList.add(gift.getId() + "");
					spendScore += gift.getPrice();
					txtSpend.setText("花费积分:" + spendScore);

					if (spendScore > score) {
						txtSpend.setTextColor(Color.RED);
					}
				}
			} else {
				if (choseList.contains(gift.getId() + "")) {
					choseList.remove(gift.getId() + "");
					spendScore -= gift.getPrice();
					txtSpend.setText("花费积分:" + spendScore);

					if (spendScore <= score) {
						txtSpend.setTextColor(Color.BLACK);
					}
				}
			}

			// The returned gift is matched by id, not by reference, and its flag is copied onto
			// the matching entry in each list so both adapters redraw consistently.
			if (list != null) {
				for (int j = 0; j < list.size(); j++) {
					UGift gf = list.get(j);
					if (gf.getId() == gift.getId()) {
						gf.setChose(gift.isChose());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

			if (list2 != null) {
				for (int j = 0; j < list2.size(); j++) {
					UGift gf = list2.get(j);
					if (gf.getId() == gift.getId()) {
						gf.setChose(gift.isChose());
						adapter2.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Clearing the field does not re-run the search; searchStr keeps the old text until the
		// search button is pressed again.
		case R.id.btn_del:
			String str = editSearch.getText().toString();
			editSearch.setText("");
			editSearch.setSelection(0);
			break;
		}
	}

	/**
	 * Toggles the tapped gift. Its id goes into or out of choseList, its price is added to or
	 * subtracted from spendScore, and txtSpend turns red above score and black again at or below
	 * it. For example, with score 50 and spendScore 40, tapping a 20-point gift makes 60 and red,
	 * and tapping it again returns to 40 and black.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull list wraps its adapter to add its footer, so the lists are told apart by view.
		if (parent == listShow) {
			// position indexes list directly, so the tapped row must match the list order the
			// adapter draws.
			UGift gift = list.get(position);
			if (choseList.contains(gift.getId() + "")) {
				choseList.remove(list.get(position).getId() + "");
				gift.setChose(false);
				spendScore -= gift.getPrice();
				txtSpend.setText("花费积分:" + spendScore);

				if (spendScore <= score) {
					txtSpend.setTextColor(Color.BLACK);
				}
			} else {
				choseList.add(list.get(position).getId() + "");
				spendScore += gift.getPrice();
				gift.setChose(true);
				txtSpend.setText("花费积分:" + spendScore);

				if (spendScore > score) {
					txtSpend.setTextColor(Color.RED);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			UGift gift = list2.get(position);
			if (choseList.contains(gift.getId() + "")) {
				choseList.remove(list2.get(position).getId() + "");
				gift.setChose(false);
				spendScore -= gift.getPrice();
				txtSpend.setText("花费积分:" + spendScore);

				if (spendScore <= score) {
					txtSpend.setTextColor(Color.BLACK);
				}
			} else {
				choseList.add(list2.get(position).getId() + "");
				gift.setChose(true);
				spendScore += gift.getPrice();
				txtSpend.setText("花费积分:" + spendScore);

				if (spendScore > score) {
					txtSpend.setTextColor(Color.RED);
				}
			}
			adapter2.notifyDataSetChanged();
		}
	}

	/**
	 * getView inflates a new row on every call instead of reusing convertView, and every row's
	 * item id is 0.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<UGift> list;

		public LinearLayout container;

		public ImageView img;
		private Button btnClick;
		private TextView txtTitle, txtPrice;

		public MyAdapter(Context context, List<UGift> data) {
			this.mInflater = LayoutInflater.from(context);
			this.list = data;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unused")
			String id = position + "";

			// 转为View.
			View view = mInflater.inflate(R.layout.gift_list_item, null);
			UGift gift = list.get(position);

			txtTitle = (TextView) view.findViewById(R.id.txt_name);
			txtTitle.setText(gift.getTitle());

			ImageView imgBrand = (ImageView) view.findViewById(R.id.img_brand);
			imgBrand.setTag(gift);
			imgBrand.setOnClickListener(imgClick);
			// The logo image view is also the tap target that opens the gift's detail page, and
			// the gift stored as its tag tells imgClick which gift was tapped.
			imageDownloader.download(gift.getLogo(), imgBrand);

			txtPrice = (TextView) view.findViewById(R.id.txt_score);
			txtPrice.setText("兑换积分：" + gift.getPrice());

			btnClick = (Button) view.findViewById(R.id.btn_click);
			if (choseList.contains(list.get(position).getId() + "")) {
				btnClick.setBackgroundResource(R.drawable.gift_check);
			} else {
				btnClick.setBackgroundResource(R.drawable.gift_uncheck);
			}

			return view;
		}

		/**
		 * Opens the gift's detail page with num=1 if the gift is chosen and num=0 if not, plus
		 * getPostStr(). A result code of 1 from that page is handled in onActivityResult as a
		 * selection change.
		 */
		OnClickListener imgClick = new OnClickListener() {
			@Override
			public void onClick(View v) {

				UGift gift = (UGift) v.getTag();

				// 跳转到礼品详情页
				Intent intent = new Intent(GiftListActivity.this, WebViewActivity.class);
				intent.putExtra("webViewTitle", "");
				String uStr = "";
				if (gift.isChose()) {
					uStr = "http://api.giftshop.example/api/uu/1.1/gift/html?id=" + gift.getId() + "&num=1"
							+ getPostStr();
				} else {
					uStr = "http://api.giftshop.example/api/uu/1.1/gift/html?id=" + gift.getId() + "&num=0"
							+ getPostStr();
				}

				intent.putExtra("gift", gift);
				// This put replaces the empty title set earlier under the same key.
				intent.putExtra("webViewTitle", "礼品详情");
				intent.putExtra("backname", 4);
				intent.putExtra(getString(R.string.intent_weburl), uStr);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
	}
}

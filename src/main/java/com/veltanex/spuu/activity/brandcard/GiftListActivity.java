/*
 * Shows the gifts that can be redeemed with one card's points, lets the user pick some and submits
 * the exchange. onCreate loads the first page, and searches and pull-for-more load further pages.
 * onHttpSuccess turns each reply into a Message for handler, using the request code as its what.
 * The choice is kept as id strings in choseList, with a running spendScore; both change on taps in
 * onItemClick and on results from the detail page in onActivityResult. Three tabs switch between
 * the paged list of all gifts and list2, which is refilled from list or loadedGifts. A successful
 * exchange opens GiftShowActivity, and its 111 result is passed back to this activity's caller.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.sping.database.manager.UGiftManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.veltanex.spuu.view.more.PullToMoreListView;
import com.veltanex.spuu.view.more.PullToRefreshBase;

import java.lang.ref.SoftReference;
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
	private Button btnBack, btnDel, btnSearch, btnCan, btnChose, btnAll, btnBackThree, btnBackFour;
	private TextView txtTitle, notRecord, txtScore, txtSpend, btnMyJiangpin, btnSubmit;
	private EditText editSearch;
	private PullToMoreListView pullToMoreView;
	private ListView listShow, listShow2;
	private List<UGift> list, list2;
	private MyAdapter adapter, adapter2;

	/**
	 * Each of these codes is both the request code given to doRequestUrl and the what of the
	 * Message posted to handler.
	 */
	private final int SUBMIT = 0;
	private final int GETGIFTLIST = 1;
	private final int FAIL = 2;
	private final int SUBMITFAIL = 3;
	/**
	 * page is the next page moreList asks for. The first load sends no page, so it starts at 2.
	 */
	private int cardId, page = 2, integral;
	/**
	 * Set by a new search so that the next list reply replaces list instead of appending to it.
	 */
	private boolean isListClean = false;
	/**
	 * Keyword of the last search. Empty means the unfiltered list, and moreList uses it to keep
	 * paging the same search.
	 */
	private String searchStr = "";
	private PublicDialog dialog;
	/**
	 * score is the card's points. spendScore is the sum of the prices of the chosen gifts and is
	 * kept in step with choseList.
	 */
	private int score = 0, spendScore = 0;
	/**
	 * Chosen gift ids as strings (id + ""), in the order chosen; every lookup compares against
	 * this string form.
	 */
	private ArrayList<String> choseList;
	/** Each gift loaded so far by its id, so a chosen gift stays known after a search replaces the list. */
	private HashMap<String, UGift> loadedGifts = new HashMap<String, UGift>();
	private HashMap<String, SoftReference<Bitmap>> hash;
	private HashMap<String, ImageView> hashView;
	private ImageDownloader imageDownloader = null;
	private RelativeLayout layoutSearch;
	// 判断是否自定义上一个页面title
	private String backName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_view);
		// 设置top出现时style
		initTopStyle();
		choseList = new ArrayList<String>();
		dialog = new PublicDialog(this);
		list = new ArrayList<UGift>();
		list2 = new ArrayList<UGift>();
		cardId = getIntent().getIntExtra("cardid", 0);
		score = getIntent().getIntExtra("integral", 0);
		adapter = new MyAdapter(this, list);
		adapter2 = new MyAdapter(this, list2);
		hash = new HashMap<String, SoftReference<Bitmap>>();
		hashView = new HashMap<String, ImageView>();
		ShowProgressFinish("正在获取数据");
		// First page: no page parameter is sent, which is why page starts at 2.
		doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", "cardId=" + cardId, GETGIFTLIST);
		initControl();
		imageDownloader = new ImageDownloader(this);
		float density = getResources().getDisplayMetrics().density;
	}

	// 设置top style
	private void initTopStyle() {
		backName = getIntent().getStringExtra("backname");
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		

		Double char_count = StringUtils.subCharacter(backName);
		
		// Picks a back button wide enough for the label. Up to 2 counted characters keep the
		// default button, and 3 and 4 use the wider ones. Longer labels are cut to 4 by
		// subCharacter and go on the widest button.
		if(char_count <= 2 ){
			
			btnBack.setOnClickListener(this);
			btnBack.setText(backName);
			
			
		}else if(char_count ==3){
			
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(char_count ==4){
	
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
				btnBackFour.setOnClickListener(this);
				btnBackFour.setText(StringUtils.subCharacter(backName, 4));
				btnBackFour.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.GONE);
		}
		
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("礼品兑换");
		notRecord = (TextView) findViewById(R.id.not_record_id);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	OnClickListener allClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnAll.setBackgroundResource(R.drawable.comment_1_down);
			btnCan.setBackgroundResource(R.drawable.comment_2);
			btnChose.setBackgroundResource(R.drawable.comment_3);
			pullToMoreView.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.VISIBLE);
			listShow2.setVisibility(View.INVISIBLE);

			// 标记已选中的礼品
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < choseList.size(); j++) {
					if (choseList.get(j).equals(list.get(i).getId() + "")) {
						list.get(i).setChose(true);
						break;
					}
				}
			} // end for i

			adapter.notifyDataSetChanged();
		}
	};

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
			// 可兑换：积分够、还有库存的礼品
			for (UGift gift : list) {
				// Compares with the whole score, not score minus spendScore. With score 100, a
				// gift priced 80 with rest 3 is listed even if 60 is already spent.
				if (gift.getPrice() <= score && gift.getRest() > 0)
					list2.add(gift);
			}
			adapter2.notifyDataSetChanged();
		}
	};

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
			// Taken from loadedGifts rather than list, so gifts chosen before a search that
			// dropped them from list still show here.
			list2.addAll(chosenGifts());
			adapter2.notifyDataSetChanged();

		}
	};

	OnClickListener submitClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Refuses an empty choice, or a total above the points, before asking for
			// confirmation.
			if (choseList.size() == 0) {
				dialog.showDialog("请选择礼物");
			} else if (spendScore > score) {
				dialog.showDialog("花费积分不能大于当前积分");
			} else {
				// 弹出让用户判断是否提交礼物
				new AlertDialog.Builder(GiftListActivity.this)
						.setMessage("提交后我们将扣除相应积分,您可以在'我的奖品'查看待领取奖品，是否继续?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String str = "";
								// Builds id_num as id_1 pairs joined by commas, one of each gift:
								// choseList ["5", "9"] gives "5_1,9_1".
								for (int i = 0; i < choseList.size(); i++) {
									if (i == choseList.size() - 1) {
										str += choseList.get(i) + "_1";
									} else {
										str += choseList.get(i) + "_1,";
									}
								}
								ShowProgress("正在提交数据");
								doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/exchange", "cardId=" + cardId + "&id_num=" + str, SUBMIT);
							}
						}).setNegativeButton("取消", null).show();
			}

		}
	};

	OnClickListener searchClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String strSearch = editSearch.getText().toString();
			// The same keyword twice sends nothing, so pressing search again does not reload.
			if (strSearch.equals(searchStr))
				return;
			searchStr = strSearch;
			isListClean = true;
			// Resets paging because the reply to this request is the first page of the new search.
			page = 2;
			ShowProgress("正在获取数据");
			// An empty keyword goes back to the plain card list, with no keyword parameter.
			if (strSearch.equals(""))
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", "cardId=" + cardId, GETGIFTLIST);
			else
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", Arrays.asList(new BasicNameValuePair("cardId", String.valueOf(cardId)), new BasicNameValuePair("keyword", strSearch)), GETGIFTLIST, TAG);
		}
	};

	private void initControl() {
		btnAll = (Button) findViewById(R.id.btn_all);
		btnAll.setOnClickListener(allClick);
		btnCan = (Button) findViewById(R.id.btn_can);
		btnCan.setOnClickListener(canClick);
		btnChose = (Button) findViewById(R.id.btn_chose);
		btnChose.setOnClickListener(choseClick);
		btnSubmit = (TextView) findViewById(R.id.btn_exchange);
		btnSubmit.setOnClickListener(submitClick);
		btnMyJiangpin = (TextView) findViewById(R.id.btn_myjiangping);
		btnMyJiangpin.setOnClickListener(this);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnDel.setOnClickListener(this);
		editSearch = (EditText) findViewById(R.id.edit_search);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(searchClick);
		pullToMoreView = (PullToMoreListView) findViewById(R.id.list_show);
		listShow2 = (ListView) findViewById(R.id.list_show_2);
		listShow = pullToMoreView.getRefreshableView();
		pullToMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			// Only loading more is used; pulling to refresh does nothing.
			@Override
			public void onRefresh() {
			}

			@Override
			public void onMore() {
				moreList();
			}
		});

		listShow.setCacheColorHint(Color.alpha(0));
		listShow2.setCacheColorHint(Color.alpha(0));

		txtScore = (TextView) findViewById(R.id.txt_score);
		txtScore.setText("我的积分:" + score);
		txtSpend = (TextView) findViewById(R.id.txt_spend);
		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);

		listShow.setAdapter(adapter);
		listShow.setOnItemClickListener(this);
		listShow2.setAdapter(adapter2);
		listShow2.setOnItemClickListener(this);
	}

	/**
	 * Asks for the next page of the current list or search, and advances page as soon as the
	 * request is sent, before the reply. With no gifts loaded it only ends the pull animation.
	 */
	private void moreList() {
		if (list.size() > 0) {
			if (searchStr.equals("")) {
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", "cardId=" + cardId + "&page=" + page, GETGIFTLIST);
			} else {
				doRequestUrl("http://api.giftshop.example/api/uu/1.1/gift/listByCard", Arrays.asList(new BasicNameValuePair("cardId", String.valueOf(cardId)),
						new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("keyword", searchStr)), GETGIFTLIST, TAG);
			}
			// After the first load page is 2, so the first pull asks for page 2 and leaves page at
			// 3.
			page++;
		} else {
			pullToMoreView.onRefreshComplete();
		}
	}

	/**
	 * Runs on the main thread. msg.obj holds the raw reply text. SUBMITFAIL falls to default
	 * because its alert is already shown in onHttpSuccess.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT:
				List<Integer> integerLst = new ArrayList<Integer>();
				int tempScore = 0;
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// tempScore keeps the card integral of the last element in data. It stays 0 if
					// data is empty or parsing fails.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonTemp = jsonArray.getJSONObject(i);
						JSONObject jsonTempCard = jsonTemp.getJSONObject("card");
						tempScore = jsonTempCard.getInt("integral");
						integerLst.add(tempScore);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 礼品兑换成功后展示兑换的礼品与积分，返回时由 onActivityResult 转交剩余积分
				Intent intent = new Intent();
				// score here is still the value from before the exchange. It is replaced by
				// tempScore only after the intent is filled.
				intent.putExtra("choseids", choseList);
				intent.putExtra("gifts", chosenGifts());
				intent.putExtra("score", score);
				intent.putExtra("spendscore", spendScore);
				intent.putExtra("cardid", GiftListActivity.this.cardId);
				intent.putExtra("integral", tempScore);
				intent.setClass(GiftListActivity.this, GiftShowActivity.class);
				// Request code 101: onActivityResult forwards a 111 result from this screen to the
				// caller and finishes.
				GiftListActivity.this.startActivityForResult(intent, 101);
				txtScore.setText("我的积分:" + tempScore);
				score = tempScore;
				// 卡背面翻回时显示兑换后的积分
				MyConstant.exchange = tempScore;
				MyConstant.isExchangeChange = true;
				SysParameter.cleanSysParameterNoInstance();

				GiftListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case GETGIFTLIST:
				// A new search sets isListClean, so its first reply replaces the rows, while page
				// replies append to list.
				if (isListClean) {
					list.clear();
					isListClean = false;
				}
				try {
					// The parser is given choseList, and the list it returns is what list and the
					// loop below use from now on.
					list = UGiftManager.parseJsonToGiftList(msg.obj.toString(), list, choseList);
					// Every gift seen is kept in loadedGifts by id string, so chosenGifts can
					// still find it after list is cleared by a search.
					for (UGift gift : list)
						loadedGifts.put(gift.getId() + "", gift);
					if (list == null || list.size() == 0) {
						notRecord.setVisibility(View.VISIBLE);
					} else {
						notRecord.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pullToMoreView.onRefreshComplete();
				break;
			case FAIL:
				// A failed list reply shows the empty notice, whatever rows are already on screen.
				notRecord.setVisibility(View.VISIBLE);
				pullToMoreView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Draws one list of UGift and is used twice: over list for all gifts, and over list2 for the
	 * two tab views. It keeps the list object given at construction, so changes show only when
	 * made to that object and followed by notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<UGift> list;
		public LinearLayout container;
		private TextView txtTitle, txtPrice;
		public ImageView img;
		private Button btnClick;

		public MyAdapter(Context context, List<UGift> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; rows are told apart by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, and convertView is not reused.
			convertView = mInflater.inflate(R.layout.gift_list_item, null);
			final UGift entity = list.get(position);

			isHeapSizeFull();

			txtTitle = (TextView) convertView.findViewById(R.id.txt_name);
			txtTitle.setText(entity.getTitle());
			ImageView image = (ImageView) convertView.findViewById(R.id.img_brand);
			// The gift is kept as the image's tag so that imgClick knows which gift was tapped.
			image.setTag(entity);
			image.setOnClickListener(imgClick);

			imageDownloader.download(entity.getLogo(), image);

			txtPrice = (TextView) convertView.findViewById(R.id.txt_score);
			txtPrice.setText("兑换积分：" + entity.getPrice());
			btnClick = (Button) convertView.findViewById(R.id.btn_click);
			// The check mark follows choseList, not the gift's own chose flag.
			if (choseList.contains(list.get(position).getId() + "")) {
				btnClick.setBackgroundResource(R.drawable.gift_check);
			} else {
				btnClick.setBackgroundResource(R.drawable.gift_uncheck);
			}

			return convertView;

		}

		/**
		 * Opens the gift's detail page, where num is 1 when the gift's chose flag is set and 0
		 * otherwise. The page's result code 1, carrying the gift back, is handled in
		 * onActivityResult.
		 */
		OnClickListener imgClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UGift gift = (UGift) v.getTag();
				Intent intent = new Intent(GiftListActivity.this, WebViewActivity.class);
				String url = "";

				if (gift.isChose()) {
					url = "http://api.giftshop.example/api/uu/1.1/gift/html?id=" + gift.getId() + "&num=" + 1 + getPostStr();
				} else {
					url = "http://api.giftshop.example/api/uu/1.1/gift/html?id=" + gift.getId() + "&num=" + 0 + getPostStr();
				}
				intent.putExtra("gift", gift);
				intent.putExtra("webViewTitle", "奖品详情");
				intent.putExtra("backname", 4);
				intent.putExtra(getString(R.string.intent_weburl), url);
				GiftListActivity.this.startActivityForResult(intent, 100);
				GiftListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};

	}

	/** The chosen gifts, in the order chosen, whichever list they were loaded in. */
	private ArrayList<UGift> chosenGifts() {
		ArrayList<UGift> chosen = new ArrayList<UGift>();
		for (String id : choseList) {
			// Ids whose gift was never loaded are skipped.
			if (loadedGifts.containsKey(id))
				chosen.add(loadedGifts.get(id));
		}
		return chosen;
	}

	@Override
	public void onHttpSuccess(int RequestCode, String result) {

		// Nothing is posted once the activity is finishing.
		if (!this.isFinishing()) {
			hideProgress();
			MessageModel msgmodel = MessageService.parseJsonToMessage(result);
			Message msg = new Message();
			// Success maps the request code straight to msg.what. A failed submit shows the
			// server's message at once and becomes SUBMITFAIL; any other failure becomes FAIL.
			if (msgmodel.isSuccess()) {
				switch (RequestCode) {
				case SUBMIT:
					msg.what = SUBMIT;
					break;
				case GETGIFTLIST:
					msg.what = GETGIFTLIST;
					break;
				default:
					break;
				}
			} else {
				if (RequestCode == SUBMIT) {
					msg.what = SUBMITFAIL;
					showAlertMessage(msgmodel.getMessage());
				} else {
					msg.what = FAIL;
				}
			}

			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onHttpFail(int RequestCode, Throwable error) {
		// A network failure shows one alert for either request. page stays where moreList advanced
		// it.
		hideProgress();
		pullToMoreView.onRefreshComplete();
		this.showAlertMessage("网络异常，请检查手机网络设置！");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isHeapSizeFull();
		// Result 111 from GiftShowActivity: the values are copied into the same intent, with
		// cardid now a string. The intent is passed up as this activity's own result, and the
		// screen closes.
		if (requestCode == 101 && resultCode == 111) {
			int mGiftIntegral = data.getIntExtra("giftIntegral", 0);
			int cardid = data.getIntExtra("cardid", 0);
			int integral = data.getIntExtra("integral", 0);
			data.putExtra("giftIntegral", mGiftIntegral);
			data.putExtra("cardid", cardid + "");
			data.putExtra("integral", integral);
			GiftListActivity.this.setResult(111, data);
			finish();
		}

		// Result 1 comes back with the gift from the detail page, and its chose flag says whether
		// to add it to the choice or drop it. The contains checks stop a gift from being counted
		// twice in spendScore.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			UGift gift = (UGift) bundle.getSerializable("gift");

			if (gift.isChose()) {
				if (!choseList.contains(gift.getId() + "")) {
					choseList.add(gift.getId() + "");
					spendScore += gift.getPrice();
					txtSpend.setText("消费积分:" + spendScore);
					if (spendScore > score) {
						txtSpend.setTextColor(Color.RED);
					}
				}
			} else {
				if (choseList.contains(gift.getId() + "")) {
					choseList.remove(gift.getId() + "");
					spendScore -= gift.getPrice();
					txtSpend.setText("消费积分:" + spendScore);
					if (spendScore <= score) {
						txtSpend.setTextColor(Color.BLACK);
					}
				}
			}

			// The id is matched in both lists because the same gift may be shown in each. Only the
			// first match in each list is updated.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					UGift tempGift = list.get(i);

					if (tempGift.getId() == gift.getId()) {
						tempGift.setChose(gift.isChose());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

			if (list2 != null) {
				for (int i = 0; i < list2.size(); i++) {
					UGift tempGift = list2.get(i);

					if (tempGift.getId() == gift.getId()) {
						tempGift.setChose(gift.isChose());
						adapter2.notifyDataSetChanged();
						break;
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back buttons finish with the slide-right animation, the reverse of the one used when
		// opening screens.
		case R.id.btn_back:
		case R.id.btn_back_four:
		case R.id.btn_back_three:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_del:
			// Only clears the field. The list keeps the last search until search is pressed again.
			editSearch.getText().toString();
			editSearch.setText("");
			editSearch.setSelection(0);
			break;
		case R.id.btn_myjiangping:
			// Opens MyPrizeActivity for this card without waiting for a result.
			Intent intent = new Intent();
			intent.putExtra("cardid", GiftListActivity.this.cardId);
			intent.putExtra("isFrom", "礼品兑换");
			intent.setClass(GiftListActivity.this, MyPrizeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isHeapSizeFull();
		// Tells the two lists apart by view (the pull list wraps its adapter to add its footer). Each
		// tap toggles the id in choseList and moves spendScore by the gift price in the same direction.
		if (parent == listShow) {
			// With score 100 and spendScore 60, choosing a 50-point gift gives 110 and red text.
			// Tapping it again gives 60 and black text.
			UGift gift = list.get(position);
			if (choseList.contains(gift.getId() + "")) {
				choseList.remove(list.get(position).getId() + "");
				gift.setChose(false);
				spendScore -= gift.getPrice();
				txtSpend.setText("消费积分:" + spendScore);
				if (spendScore <= score) {
					txtSpend.setTextColor(Color.BLACK);
				}
			} else {
				choseList.add(list.get(position).getId() + "");
				spendScore += gift.getPrice();
				gift.setChose(true);
				txtSpend.setText("消费积分:" + spendScore);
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
				txtSpend.setText("消费积分:" + spendScore);
				if (spendScore <= score) {
					txtSpend.setTextColor(Color.BLACK);
				}
			} else {
				choseList.add(list2.get(position).getId() + "");
				gift.setChose(true);
				spendScore += gift.getPrice();
				txtSpend.setText("消费积分:" + spendScore);
				if (spendScore > score) {
					txtSpend.setTextColor(Color.RED);
				}
			}
			adapter2.notifyDataSetChanged();
		}
	}

}

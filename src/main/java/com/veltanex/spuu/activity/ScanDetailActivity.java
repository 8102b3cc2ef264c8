/*
 * Shows the result of a barcode verification, built from the Intent extras "brand", "json",
 * "barCode" and "backname". The page shows a genuine or already-verified notice, the points earned
 * or the parsed brand's message, and the brand name, summary and picture. It then adds up to three
 * tappable lists to one container, in this order: questions, news and comments. Tapping an
 * unanswered question while logged in opens a single-choice dialog; confirming sends the answer
 * through parent.doRequestUrl with request code position + SUBMITQUESTION. onHttpSuccess then
 * either posts that code to handler, which swaps the row's progress bar for a red check mark, or
 * restores the row and shows the server message; these steps share selectIndex, optionS,
 * progressbar, itemSelectedView and the views stored on each UQuestion.
 */
package com.veltanex.spuu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.CornerListView;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.adapter.QuestionAdapter;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.model.UOption;
import com.veltanex.spuu.model.UQuestion;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.database.manager.UQuestionManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class ScanDetailActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Offset added to a question's list position to form its request code, so handler can tell a
	 * question submission apart and recover the index: position 2 becomes 10002, and 10002 - 10000
	 * gives index 2 again.
	 */
	final private static int SUBMITQUESTION = 10000;

	final String TAG = ScanDetailActivity.class.getSimpleName();
	/**
	 * Raw JSON from the Intent, parsed twice: once into ubrand and once into the question list.
	 */
	private String json;
	private String barCode;
	private TextView btn_left;//左上角按钮
	/**
	 * The serialized brand from the Intent supplies name, summary, integral, times and ids;
	 * ubrand, parsed from json, supplies only the message (getMzsm) and picture URL, and stays
	 * null if parsing fails.
	 */
	private UBrand brand;
	private UBrand ubrand;
	private RelativeLayout integralLayout;
	/**
	 * Indexed the same as the question adapter's positions; a submitted entry also carries the
	 * row's progress bar and text view so the response code can update that row.
	 */
	private List<UQuestion> questionS;
//	分批提交问答时，需要用到
	private ProgressBar progressbar;
	/**
	 * Row and progress bar of the last tapped question, saved in fields because the dialog's
	 * confirm callback runs later and reads them.
	 */
	private View itemSelectedView;
	private QuestionAdapter questAdapter;
	/**
	 * Reused by all three add*View methods, so after onCreate it refers to the comment list, not
	 * the question list.
	 */
	private CornerListView questionListView;
	private Integer integral = 0;
	private ImageView imgIntegerArrow;
	/**
	 * Choice in the open question dialog: reset to 0 on each open, updated by the single-choice
	 * listener, read on confirm.
	 */
	private int selectIndex = 0;

	private LinearLayout container;
	private ImageView brandPicView;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scandetail);

		json = getIntent().getStringExtra("json");
		barCode = getIntent().getStringExtra("barCode");
		brand = (UBrand) getIntent().getSerializableExtra("brand");
		final int backname = getIntent().getIntExtra("backname", 0);

		//返回按钮
		final TextView btn_back = (TextView) findViewById(R.id.txt_back_scandetail);
		
		integralLayout = (RelativeLayout) findViewById(R.id.integralLayout);	
		imgIntegerArrow = (ImageView) findViewById(R.id.img_integer_arrow);
		imgIntegerArrow.setVisibility(View.GONE);
		// Unboxed here and below, so a missing "brand" extra or a null integral throws before
		// anything is shown.
		integral = brand.getIntegral();	
		if(integral.intValue() > 0){
			imgIntegerArrow.setVisibility(View.VISIBLE);
			// The points area becomes clickable only when points were earned; onClick then opens
			// MainActivity on tab 3.
			integralLayout.setOnClickListener(this);
		}
		
		// A parse failure only logs; ubrand stays null and later uses fall back to an empty
		// message and a null image URI.
		try {
			ubrand = UBrandManager.parseJsonToBrand(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView textView_brandname = (TextView) findViewById(R.id.textView_yanzheng);
		btn_left = (TextView) findViewById(R.id.btn_left);
		// A backname of 1 labels the back button as the scan-record page; any other value uses the
		// umyz string.
		if (backname == 1) {
			btn_left.setText("扫码记录");
		} else {
			btn_left.setText(getString(R.string.umyz));
		}
		btn_left.setOnClickListener(this);
		//判断是否为首次验证
		if (brand.getTimes().intValue() == 1) {
			// A times value of 1 is treated as the first verification and reported as genuine; any
			// other count gets the already-verified warning, and the thanks line below follows the
			// same test.
			textView_brandname.setText("您查询的" + brand.getBrandName() + "为正品");
		} else {
			textView_brandname.setText("您查询的" + brand.getBrandName() + "已被验证！！");
		}
		//判断是否为首次验证
		if (brand.getTimes().intValue() == 1) {
			((TextView) findViewById(R.id.textView_thanks)).setText("感谢您的支持!");
		} else {
			((TextView) findViewById(R.id.textView_thanks)).setText("若您是购买后首次验证，注意假冒风险!");
		}

		UserManager um = new UserManager(this);
		SpUser su = um.getUserFromDB();

		//扫码积分展示
		TextView txtIntegral = (TextView) findViewById(R.id.textView_integral);
		if (integral > 0) {
			// Logged in means a non-null, non-zero current user id; the name shown falls back to
			// the user name when the true name is empty.
			if (null != getCurrentUserId() && getCurrentUserId() != 0) {// 有积分且登录
				if ("".equals(su.getTrueName())) {
					txtIntegral.setText("当前用户：(" + su.getUserName() + ")+"
							+ integral + "积分");
				} else {
					txtIntegral.setText("当前用户：(" + su.getTrueName() + ")+"
							+ integral + "积分");
				}
			} else {// 有积分未登录
				if (integral > 0) {// 积分大于0
					txtIntegral.setText("本次验证获得(" + integral + ")积分，请登录领取");
				} else {// 积分等于0
					txtIntegral.setText("本次验证获得0积分");
				}
			}
			txtIntegral.setTextColor(Color.BLACK);
		} else {// 无积分
			// Without points, the message is shown instead, and its layout depends on where "::"
			// appears.
			String jMess = ubrand != null ? ubrand.getMzsm() : "";
			// A leading "::" means body only: "::Genuine" splits into ["", "Genuine"] and sr[1] is
			// shown in black.
			if (jMess.indexOf("::") == 0) {
				// 正品提示是黑色
				String[] sr = jMess.split("::");
				txtIntegral.setText(Html.fromHtml("<font color='black'>"
						+ sr[1] + "</font>"));
			} else if (jMess.indexOf("::") > 0) {
				// 标题红色，内容黑色
				String[] sr = jMess.split("::");
				// "Title::Body" splits into ["Title", "Body"]: the title is shown in red, then a
				// line break, then the body in black.
				txtIntegral.setText(Html.fromHtml("<font color='red'>" + sr[0]
						+ "</font>" + "<br>" + "<font color='black'>" + sr[1]
						+ "</font>"));
			} else {
				// No separator: the whole message is shown as plain black text.
				txtIntegral.setText(jMess);
				txtIntegral.setTextColor(Color.BLACK);
			}
		}

		//品牌信息展示
		TextView txtBrandName = (TextView) findViewById(R.id.brand_name);
		TextView txtSummary = (TextView) findViewById(R.id.brand_summary);
		txtBrandName.setText(brand.getBrandName());
		txtSummary.setText(brand.getSummary());

		RelativeLayout brandInfoLayout = (RelativeLayout) findViewById(R.id.layout_brand_info);
		// Opens the brand summary page in WebViewActivity, with a URL built from the brand id plus
		// BaseActivity.getPostStr(); backname 7 is passed on for that screen.
		brandInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanDetailActivity.this,
						WebViewActivity.class);
				intent.putExtra("webViewTitle", "扫码详情");
				intent.putExtra("backname", 7);
				//获取品牌详情链接
				String strUrl = "http://api.scanapp.example/api/uu/1.1/brand/summary?id="+brand.getBrandId() + BaseActivity.getPostStr();
				intent.putExtra(ScanDetailActivity.this.getString(R.string.intent_weburl), strUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		//品牌图片展示
		brandPicView = (ImageView) findViewById(R.id.imageView_brand_pic);
		// Uses the same default picture while loading, for an empty URI and on failure; decodes at
		// a reduced sample size in RGB_565 and caches on disk only, not in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_show)
				.showImageForEmptyUri(R.drawable.default_show)
				.showImageOnFail(R.drawable.default_show)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisk(true).build();
		// When ubrand is null the URI is null, which Universal Image Loader treats as empty, so
		// the default picture appears.
		ImageLoader.getInstance().displayImage(ubrand != null ? ubrand.getPic() : null, brandPicView,
				options);

		//填写问卷调查
		addQuestionListView();
		//添加条目：品牌新闻
		addNewListView();
		//添加条目：品牌评论
		addCommentLogView();

		// Scrolls back to the top after the lists have been added to the page.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.smoothScrollTo(0, 0);
	}

//	问卷调察
	private void addQuestionListView() {
		try {
			// Questions come from the same json as ubrand; a parse error or an empty result
			// returns early, so no question list is added at all.
			questionS = UQuestionManager.parseJsonToList(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (questionS == null || questionS.size() <= 0) {
			return;
		}
		container = (LinearLayout) findViewById(R.id.scan_listViewContainer);
		questionListView = new CornerListView(ScanDetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels; the list is appended to the shared container before the news and
		// comment lists.
		lp.setMargins(8, 8, 8, 28);
		questionListView.setLayoutParams(lp);
		// A cache colour hint of 0 is transparent, so the row background shows while the list
		// scrolls.
		questionListView.setCacheColorHint(0);
		questionListView.setDivider(this.getResources().getDrawable(
				R.drawable.brandlistdetail_line));
		questionListView.setScrollbarFadingEnabled(false);
		questionListView.setFooterDividersEnabled(false);
		container.addView(questionListView);

		//适配器
		Log.e(TAG, "取到问题条数:" + questionS.size());
		questAdapter = new QuestionAdapter(this, questionS);
		questionListView.setAdapter(questAdapter);
		//设置条目点击监听
		questionListView.setOnItemClickListener(this);
		//设置ListView的高度为条目高度
		int h = questionS.size() * (int) getResources().getDimension(
				R.dimen.setting_item_height);
		int dividerHeight = questionListView.getDividerHeight() * (questAdapter.getCount() - 1);
		h += dividerHeight;
		// Works because lp was attached by setLayoutParams above, so getLayoutParams returns that
		// object.
		questionListView.getLayoutParams().height = h;
	}

	/**
	 * 添加条目：品牌新闻
	 */
	private void addNewListView() {
		container = (LinearLayout) findViewById(R.id.scan_listViewContainer);
		// Overwrites questionListView with a new one-row list; the question list stays in the
		// container but the field no longer points to it.
		questionListView = new CornerListView(ScanDetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(8, 28, 8, 28);
		questionListView.setLayoutParams(lp);
		questionListView.setCacheColorHint(0);
		questionListView.setDivider(this.getResources().getDrawable(
				R.drawable.brandlistdetail_line));
		questionListView.setScrollbarFadingEnabled(false);
		questionListView.setFooterDividersEnabled(false);
		container.addView(questionListView);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		//条目标题
		map.put("title", "查看新闻资讯");

		list.add(map);

		// Maps the "title" key of the single row onto list_item_text in question_list_item.
		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), list,
				R.layout.question_list_item,
				new String[] { "title" },
				new int[] { 
				R.id.list_item_text });
		questionListView.setAdapter(adapter);
		//设置条目点击监听
		questionListView.setOnItemClickListener(new ItemClickerListner());
		//设置ListView的高度为条目高度
		int h = list.size() * (int) getResources().getDimension(
				R.dimen.setting_item_height);
		questionListView.getLayoutParams().height = h;
	}

	/**
	 * 添加条目：品牌评论
	 */
	private void addCommentLogView() {
		container = (LinearLayout) findViewById(R.id.scan_listViewContainer);
		// Same one-row list setup as addNewListView, appended last in the container.
		questionListView = new CornerListView(ScanDetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(8, 28, 8, 28);
		questionListView.setLayoutParams(lp);
		questionListView.setCacheColorHint(0);
		questionListView.setDivider(this.getResources().getDrawable(
				R.drawable.brandlistdetail_line));
		questionListView.setScrollbarFadingEnabled(false);
		questionListView.setFooterDividersEnabled(false);
		container.addView(questionListView);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		//条目标题
		map.put("title", "查看评论日志");
		list.add(map);

		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), list,
				R.layout.question_list_item,
				new String[] { "title" },
				new int[] {  
				R.id.list_item_text });
		questionListView.setAdapter(adapter);
		//设置条目点击监听
		questionListView.setOnItemClickListener(new CommentLogItemClickerListner());
		//设置ListView的高度为条目高度
		int h = list.size() * (int) getResources().getDimension(
				R.dimen.setting_item_height);
		questionListView.getLayoutParams().height = h;
	}

	/**
	 * Opens the brand news list for the scanned brand, but only for a logged-in user; otherwise it
	 * shows the login prompt.
	 */
	private class ItemClickerListner implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ScanDetailActivity.this.isLogined()) {
				Log.e(TAG, "点击新闻资讯:");

				Intent intent = new Intent();
				intent.putExtra("brandid", brand.getBrandId());
				intent.putExtra("backname", "认证信息");
				intent.setClass(ScanDetailActivity.this, MyBrandNewsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

			} else {
				showLoginAlert();
			}
		}
	}

	/**
	 * 点击品牌评论事件
	 */
	private class CommentLogItemClickerListner implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the serialized brand's company id, brand id, name, summary and picture, plus
			// the scanned barcode, to CommentActivity.
			if (ScanDetailActivity.this.isLogined()) {
				Log.e(TAG, "点击评论日志:");
				Intent intent = new Intent();
				
				//品牌信息
				intent.putExtra("companyId", brand.getCompanyId());
				intent.putExtra("brandId", brand.getBrandId());
				intent.putExtra("barCode", barCode);
				intent.putExtra("brandName", brand.getBrandName());//品牌名称
				intent.putExtra("brandSummary", brand.getSummary());//品牌简介
				intent.putExtra("brandPic", brand.getPic());//品牌图片链接
				
				intent.setClass(ScanDetailActivity.this, CommentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				showLoginAlert();
			}
		}
	}
	
	/**
	 * Tells the user to log in first; the empty button listener just lets the dialog close on tap.
	 */
	public void showLoginAlert() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("请登录后操作！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	//计分项目
	List<UOption> optionS = null;
	/**
	 * Handles taps on question rows only, so the adapter is the QuestionAdapter set in
	 * addQuestionListView and position indexes questionS.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		if (!this.isLogined()) {
			showLoginAlert();
			return;
		}
		Log.e(TAG, "点击：" + position);

		QuestionAdapter questionAdapter = (QuestionAdapter) parent.getAdapter();
		Log.e(TAG, "点击：" + ((UQuestion) questionAdapter.getItem(position)).getTitle());
		itemSelectedView = view;
		TextView txtvTop = (TextView) view.findViewById(R.id.textView_integral);
		progressbar = (ProgressBar) itemSelectedView.findViewById(R.id.progressbar);
		String oldText = txtvTop.getText().toString();
		Log.e(TAG, "积分标志" + oldText);
		// A row counts as answered if its text holds the check mark set by handler, or its
		// progress bar is not GONE while a submission is in flight; both cases show the same
		// toast.
		if (oldText.contains("√") || progressbar.getVisibility() != View.GONE) {
			if (progressbar.getVisibility() == View.VISIBLE) {
				Toast.makeText(ScanDetailActivity.this, "此项已回答", Toast.LENGTH_SHORT).show();
			} else {
				Log.e(TAG, "此条记录已经提交");
				Toast.makeText(ScanDetailActivity.this, "此项已回答", Toast.LENGTH_SHORT).show();
			}
		} else {

			// Options are joined with a separator and split back into the dialog's item array:
			// contents A and B give "A<sep>B<sep>", which splits into ["A", "B"] because trailing
			// empty pieces are dropped.
			optionS = questionS.get(position).getOptionList();
			String options = "";
			for (UOption op : optionS) {
				options += op.getContent() + "////8899/////";
			}
			String[] op = options.split("////8899/////");
			// 对话框默认选中第一项
			selectIndex = 0;
			new AlertDialog.Builder(this)
					.setTitle(((UQuestion) questionAdapter.getItem(position)).getTitle())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(op, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.e(TAG, "选中：" + which);
									selectIndex = which;
								}
							})
					.setNegativeButton("取消", null)
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e(TAG, "" + which);

							UOption option = null;
							StringBuffer params = new StringBuffer("");
							// An index outside optionS leaves option null, so nothing is sent and
							// the row stays unchanged.
							if (selectIndex < optionS.size()) {
								option = optionS.get(selectIndex);
							}

							if (option != null) {
								// Builds the body questionId=...&optionId=...&brandId=... from the
								// chosen option and the serialized brand.
								params.append("questionId="
										+ option.getQuestionId() + "&");
								params.append("optionId=" + option.getId()
										+ "&");
								params.append("brandId=" + brand.getBrandId());
								//将提交答案的TEXTVIEW显示为进度条，并将实体类保存
								TextView txtvTop = (TextView) itemSelectedView
										.findViewById(R.id.textView_integral);
								txtvTop.setVisibility(View.GONE);
								// The now-visible progress bar is what the check above uses to
								// refuse a second answer while this one is pending.
								progressbar.setVisibility(View.VISIBLE);
								// Qualified with ScanDetailActivity.this because the AdapterView
								// parameter named parent hides the field of that name; the request
								// code encodes the row position.
								ScanDetailActivity.this.parent.doRequestUrl("http://api.scanapp.example/api/uu/1.1/questionlog/add",
										params.toString(), position+SUBMITQUESTION);
								// Stores the row's views on the question so handler and the
								// failure path in onHttpSuccess can reach them by index when the
								// response arrives.
								UQuestion question = questionS.get(position);
								if (question != null) {
									question.setProgressBar(progressbar);
									question.setTxtShow(txtvTop);
								}
							}
						}
					}).show();
		}
	}
	//获取品牌logo
	@SuppressWarnings("unused")
	private Bitmap getPicForUrl(String url) {
		if ("".equals(url) || url.indexOf("http://") < 0) {
			return BitmapFactory.decodeResource(ScanDetailActivity.this.getResources(), R.drawable.default_show);
		} else {
			Bitmap bitmap = null;
			try {
				HttpGet request = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					@SuppressWarnings("resource")
					InputStream is = response.getEntity().getContent();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (OutOfMemoryError e) {
				Log.e("spuu" + TAG, "getBitmapFromDiskCache - ");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(ScanDetailActivity.this.getResources(), R.drawable.default_show);
				}
			}
			return bitmap;
		}
	}

	//网络请求相关
	Handler handler = new Handler() {
		// Created as a field with the no-argument constructor, so the handler runs on the thread
		// that built the activity; only request codes at or above SUBMITQUESTION are acted on.
		@Override
		public void handleMessage(Message msg) {

			//分批次提交信息时
			if (msg.what >= SUBMITQUESTION) {
				UQuestion question = questionS.get(msg.what - SUBMITQUESTION);
				if (question == null){
					return;
				}
				ProgressBar questionProgress = question.getProgressBar();
				questionProgress.setVisibility(View.GONE);
				TextView txtShow = question.getTxtShow();
				txtShow.setVisibility(View.VISIBLE);
				// The red check mark is the text that onItemClick looks for to treat the question
				// as answered.
				Spanned adh = Html.fromHtml("<font color=\"#ff0000\">√</font>");
				txtShow.setText(adh);
			}
		}
	};

	/**
	 * Refers to this activity; it exists so code whose own parameter is named parent can still
	 * reach it.
	 */
	private ScanDetailActivity parent = ScanDetailActivity.this;
	@Override
	public void onHttpSuccess(int what, String json) {
		// On success the request code and raw JSON are handed to handler; on failure the same code
		// is turned back into a question index.
		MessageModel msgModel = MessageService.parseJsonToMessage(json);
		if (msgModel.isSuccess()) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = json;
			this.handler.sendMessage(msg);
		} else {
			// 提交失败：这一题回到可答状态，并提示服务器的消息
			UQuestion question = questionS.get(what - SUBMITQUESTION);
			// Hides the progress bar and shows the text again without a check mark, so the
			// question can be answered again.
			question.getProgressBar().setVisibility(View.GONE);
			question.getTxtShow().setVisibility(View.VISIBLE);
			parent.hideProgress();
			showAlertMessage(msgModel.getMessage());
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back button finishes with a slide-right animation; the points area opens
		// MainActivity on tab 3 and finishes this screen.
		switch (v.getId()) {
		case R.id.btn_left:
			//扫描记录，或，我的验证记录
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.integralLayout:		
			Intent intent = new Intent();
			intent.setClass(ScanDetailActivity.this, MainActivity.class);
			intent.putExtra("tab", 3);
			this.startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}

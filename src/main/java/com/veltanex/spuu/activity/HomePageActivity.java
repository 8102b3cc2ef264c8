/*
 * Builds the home screen: a greeting header with avatar and last-login time, an auto-cycling news
 * banner (ViewFlow with a CircleFlowIndicator), and a ListView of recommended brands. Requests go
 * out through doRequestUrl; onHttpSuccess checks the response envelope and forwards the raw text
 * to the handler, tagged with the request flag as the message code. The handler parses it, updates
 * the views and caches the data. On the first visit, SysParameter.isFirstLoginHome makes both
 * lists load from the network. Later visits reuse the news list held by the application object and
 * the brand JSON saved in the "config" preferences. The isNewsRunning and isRecommendRunning flags
 * keep the refresh button from starting a second request of the same kind while one is in flight.
 */
package com.veltanex.spuu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.user.UserCenterIntegralDetailActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.adapter.HomePageAdapter;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.RecommendBrand;
import com.veltanex.spuu.model.RecommendBrandManager;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.sping.database.manager.SpUserNewsManager;
import com.veltanex.spuu.sping.database.manager.UIntegralLogManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.MyDownloadImageTask;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.veltanex.spuu.view.banner.CircleFlowIndicator;
import com.veltanex.spuu.view.banner.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Besides logging, this prefix forms the tag strings passed with each doRequestUrl call.
	 */
	private final String TAG = "spuu_" + HomePageActivity.class.getSimpleName();
	private NewsAdapter newsAdapter;
	/**
	 * These codes serve both as request flags given to doRequestUrl and as Message.what values
	 * read by the handler.
	 */
	private final static int GETNEWS = 0;
	private final static int GETSCAN = 1;
	private final static int GETBRAND = 2;
	private static final String TXTSHOW = "txtshow";
	/**
	 * Rows keyed by TXTSHOW; the GETSCAN handler writes into the entry at index 1, so that case
	 * needs at least two entries here.
	 */
	private List<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private HomePageAdapter adapter;
	private ListView listView;
	private int screenHeight;
	private ImageDownloader imageDownloader;
	private ImageView imageview;
	private ImageView imgIcon;
	private Button btn_refresh;
	/**
	 * The banner's data, padded with blank SpUserNews entries; NewsAdapter keeps this same list
	 * object, so padding done after setViewFlow still shows in the adapter.
	 */
	private List<SpUserNews> listNews5;
	private int screenWidth;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private TextView nickView;
	private Bitmap bitmapDefaultNews;
	private ImageView imgNewsMore;
	PackageInfo packInfo;
	String versionName;
	private String username;
	/**
	 * Each flag is set when its request is issued and cleared in onHttpSuccess or onHttpFail.
	 */
	private boolean isNewsRunning;
	private boolean isRecommendRunning;
	protected JSONObject m_JsRoot;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// The header is inflated without a parent and added before the GETBRAND handler calls
		// setAdapter, which older platform versions require for header views.
		View layout = LayoutInflater.from(this).inflate(R.layout.list_home_page, null);
		listView = (ListView) findViewById(R.id.list_view);
		listView.addHeaderView(layout);
		imageDownloader = new ImageDownloader(this);

		RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		LinearLayout layoutIntegral = (LinearLayout) findViewById(R.id.linearLayout4);
		// The strip keeps a 480:96 ratio to screen width, e.g. 720 px wide gives 144 px tall.
		layoutIntegral.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth() * 96 / 480;
		RelativeLayout tempRelayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		RelativeLayout relayout_news = (RelativeLayout) findViewById(R.id.layout_news);
		LinearLayout tempGalleryLayout = (LinearLayout) findViewById(R.id.galleryLayout);
		PackageManager manager = getPackageManager();
		try
		{
			// If the lookup fails, versionName stays null.
			packInfo = manager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		SharedPreferences localSharedPreferences = getSharedPreferences("config", 0);
		// The user name keys the brand cache, so each account reads and writes its own stored
		// JSON.
		username = localSharedPreferences.getString("userName", "");

		// Must run before the branch below, since it binds indic and viewFlow, which setViewFlow
		// uses, and it first loads listNews5.
		initControl();
		// Only the first entry after login hits the network; otherwise news comes from the
		// application object and brands from preferences via recommendBrand.
		if (SysParameter.isFirstLoginHome)
		{
			Log.i(TAG, "第一次");
			ShowProgress("正在请求数据中...");
			getNewMsg();
		}
		else
		{
			Log.i(TAG, "缓存中");
			listNews5 = ((SpuuApplication) getApplication()).getSpUserNewsList();
			setvoidListNews();
			recommendBrand();

		}

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams();
		LinearLayout.LayoutParams relayout_params = (LinearLayout.LayoutParams) relayout_news.getLayoutParams();
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) tempGalleryLayout.getLayoutParams();
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) tempRelayout3.getLayoutParams();

		int mainMenuHeight = params1.height;
		int phone_height = getWindowManager().getDefaultDisplay().getHeight();
		int phone_width = getWindowManager().getDefaultDisplay().getWidth();
		// Screens without a tuned layout get a computed top margin for the news area
		if (phone_height != 1184 && phone_width != 720 && phone_height != 960 && phone_width != 540)
		{
			// Worked example: if the free height (screen minus SysParameter.mainHeight minus menu
			// height) is 720 on a 480-wide, 800-tall screen, scale = 1.5 - 1.3625 = 0.1375,
			// newsheight ≈ 5.72 and value = 0.1375 * 800 / 5.72 ≈ 19 px.
			double scale = Double.parseDouble("" + (phone_height - SysParameter.mainHeight - mainMenuHeight)) / Double.parseDouble("" + phone_width) - 1.3625;
			double newsheight = 37.736 * scale + 0.53;

			int value = ((int) (scale * phone_height / newsheight));
			// When the free height is under 1.3625 times the width, scale is negative; value then
			// drops to zero or below and the margins are left alone.
			if (value > 0 && newsheight > 0)
			{

				relayout_params.setMargins(0, value, 0, 0);
				ll.setMargins(0, value, 0, 0);
				l.setMargins(0, value, 0, 0);

				relayout_news.setLayoutParams(relayout_params);
				tempGalleryLayout.setLayoutParams(ll);
				tempRelayout3.setLayoutParams(l);

			}
		}

	}

	@Override
	protected void onPause()
	{
		// Clearing the flag here makes later creations of this screen take the cached path in
		// onCreate.
		if (SysParameter.isFirstLoginHome)
		{
			SysParameter.isFirstLoginHome = false;
		}
		super.onPause();
	}

	private void recommendBrand()
	{
		// The progress is hidden when the handler processes GETBRAND.
		ShowProgress("请求数据中...");
		SharedPreferences preferences = getSharedPreferences("config", 0);
		// With no cache this is "", so the handler's JSONObject parse throws, and its catch block
		// starts the network request.
		String strJson = preferences.getString("recommendbrand" + username, "");
		Message message = new Message();
		message.what = GETBRAND;
		message.obj = strJson.toString();
		handler.sendMessage(message);
	}

	protected List<RecommendBrand> recommendBrandList = new ArrayList<RecommendBrand>();
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case GETNEWS:
					List<SpUserNews> newsList = SpUserNewsManager.getSpUserNewsFromJson(msg.obj.toString());
					// The application copy is replaced too, so the cached path in onCreate sees
					// the latest news.
					listNews5 = newsList;
					((SpuuApplication) getApplication()).setSpUserNewsList(newsList);
					// The adapter is built before padding, so the side buffer follows the unpadded
					// size while the adapter sees the padded list. An empty result pads to one
					// entry; the second size test then finds one and adds nothing.
					setViewFlow();
					if (newsList.size() == 0)
					{
						setvoidListNewsOne();
					}
					if (newsList.size() == 1)
					{
						setvoidListNewsOne();
					}
					else if (newsList.size() == 2)
					{
						setvoidListNewsTwo();
					}
					else
					{
						setvoidListNewsThree();
					}
					break;

				case GETSCAN:
					String str = UIntegralLogManager.getHomePageStr( msg.obj.toString());
					// The text comes from UIntegralLogManager.getHomePageStr and is pushed into
					// row 1, then the adapter redraws.
					arrayList.get(1).put(TXTSHOW, str);
					adapter.notifyDataSetChanged();
					break;

				case GETBRAND:
					hideProgress();
					try
					{
						recommendBrandList = new ArrayList<RecommendBrand>();
						m_JsRoot = new JSONObject(msg.obj.toString());
						// The "data" array becomes the brand list; a missing key or bad JSON
						// throws and skips the adapter and cache steps.
						recommendBrandList = RecommendBrandManager.sync(m_JsRoot.getJSONArray("data"));
						adapter = new HomePageAdapter(HomePageActivity.this, recommendBrandList);
						listView.setAdapter(adapter);
						SharedPreferences spref1 = getSharedPreferences("config", 0);
						Editor eeditor1 = spref1.edit();
						// Rewritten on every successful parse, whether the text came from the
						// cache or the network.
						eeditor1.putString("recommendbrand" + username, msg.obj.toString());
						eeditor1.commit();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						SharedPreferences spref2 = getSharedPreferences("config", 0);
						// A retry happens only when the unparsable text equals the cached copy and
						// no request is running. A failed network reply does not match the cache,
						// so a bad server answer does not loop.
						if (!isRecommendRunning && msg.obj.toString().equals(spref2.getString("recommendbrand" + username, "")))
						{
							isRecommendRunning = true;
							doRequestUrl("http://api.brandapp.example/api/uu/1.1/brand/listRecommend", GETBRAND, TAG + "_推荐品牌");
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void getNewMsg()
	{
		isNewsRunning = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("limit", "3"));
		// The news request is limited to three items, matching the banner's maximum side buffer.
		doRequestUrl("http://api.brandapp.example/api/uu/1.1/news/listPromotion", params, GETNEWS, TAG + "_促销信息");

		isRecommendRunning = true;
		doRequestUrl("http://api.brandapp.example/api/uu/1.1/brand/listRecommend", GETBRAND, TAG + "_推荐品牌");
	}

	public void onHttpSuccess(int flag, String response)
	{
		// Replies arriving after the activity starts finishing are dropped, and the flags are left
		// as they were.
		if (this.isFinishing())
			return;
		// Only replies whose envelope parses as successful reach the handler; others just clear
		// the in-flight flag.
		if (MessageService.parseJsonToMessage(response).isSuccess())
		{
			Message message = new Message();
			switch (flag)
			{
				case GETNEWS:
					message.what = GETNEWS;
					isNewsRunning = false;
					break;

				case GETSCAN:
					message.what = GETSCAN;
					break;

				case GETBRAND:
					message.what = GETBRAND;
					isRecommendRunning = false;
					break;

				case 3:
					message.what = 3;
					break;
			}
			// The handler receives the full response text, not the parsed envelope.
			message.obj = response;
			handler.sendMessage(message);
		}
		else
		{
			switch (flag)
			{
				case GETNEWS:
					isNewsRunning = false;
					break;
				case GETBRAND:
					isRecommendRunning = false;
					break;
			}
		}
	}

	public void onHttpFail(int flag, Throwable error)
	{
		// Clearing the flag lets the refresh button retry after a failure.
		if (flag == GETNEWS)
			isNewsRunning = false;
		else if (flag == GETBRAND)
			isRecommendRunning = false;
		super.onHttpFail(flag, error);
	}

	private void initControl()
	{
		UserManager userManager = new UserManager(this);
		SpUser localUser = userManager.getUserFromDB();

		nickView = (TextView) findViewById(R.id.home_nick_name);
		TextView timeView = (TextView) findViewById(R.id.home_last_login_time);
		btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		imgIcon = (ImageView) this.findViewById(R.id.imageView1);
		android.widget.RelativeLayout.LayoutParams paramsHead = (android.widget.RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
		int mHeight = getWindowManager().getDefaultDisplay().getHeight();
		int mWidth = getWindowManager().getDefaultDisplay().getWidth();
		// At 480 px wide the left margin is (int)(37.2 - 5.8) = 31. At 800 px tall the top margin
		// is (int)(19.32 + 1.41) = 20.
		int leftHead = (int) (0.0775 * (double) mWidth - 5.8);
		int topHead = (int) ((double) mHeight * 17.0 / 704.0 + 1.41);
		paramsHead.setMargins(leftHead, topHead, 0, 0);
		imgIcon.setLayoutParams(paramsHead);

		String name = "";
		String time = "";
		if (localUser != null)
		{
			if (localUser.getTrueName() != null && !"".equals(localUser.getTrueName()))
			{
				// The real name goes through StringUtils.subCharacter with a limit of 6; the login
				// name is used when the real name is null or empty.
				name = "尊敬的 " + StringUtils.subCharacter(localUser.getTrueName(), 6) + " 您好！";
			}
			else
			{
				name = "尊敬的 " + localUser.getUserName() + " 您好！";
			}
			if (localUser.getLastLoginTime() != null)
			{
				// The clock icon becomes visible only when a last-login time exists.
				ImageView home_last_login_time = (ImageView) findViewById(R.id.img_time);
				home_last_login_time.setVisibility(View.VISIBLE);
				time = "您上次登录时间:" + localUser.getLastLoginTime();
			}
		}
		nickView.setText(name);
		timeView.setText(time);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_news);
		FrameLayout flayout = (FrameLayout) findViewById(R.id.framelayout);
		// The news area takes a third of the screen height and its frame is 14 px less, e.g. 266
		// and 252 on an 800 px screen.
		layout.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() / 3;
		flayout.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() / 3 - 14;

		indic = (CircleFlowIndicator) this.findViewById(R.id.viewflowindic);
		viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);

		listNews5 = new ArrayList<SpUserNews>();
		// The empty list above is discarded at once; the application's list is used as is.
		listNews5 = ((SpuuApplication) getApplication()).getSpUserNewsList();
		setvoidListNews();
		setViewFlow();

		imgNewsMore = (ImageView) findViewById(R.id.img_news_more);
		imgNewsMore.setOnClickListener(this);
	}

	/**
	 * Feeds the banner. Each virtual position maps to a real item by position % size. Each page
	 * also updates the indicator's caption and text size.
	 */
	private class NewsAdapter extends BaseAdapter
	{
		private LayoutInflater minflater;
		private CircleFlowIndicator pageup1;
		private List<SpUserNews> mList;


		public NewsAdapter(Context context, CircleFlowIndicator pageup, List<SpUserNews> list)
		{
			minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pageup1 = pageup;
			mList = list;

		}

		// More than one item cycles endlessly
		public int getCount()
		{
			// With two or more items the count is Integer.MAX_VALUE, so the banner can scroll
			// almost without end in either direction.
			if (mList.size() == 0 || mList.size() == 1)
				return 1;
			else
			{
				return Integer.MAX_VALUE;
			}
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				convertView = minflater.inflate(R.layout.image_item, null);
			}
			Log.i("", "newsAdapter:" + position);
			final ImageView image = (ImageView) convertView.findViewById(R.id.imgView);


			// The click listener reads this tag back to find which item was tapped.
			convertView.setTag("" + position);

			if (mList.size() == 0)
			{
				image.setImageResource(R.drawable.home_default);
				pageup1.setShowText("无新闻显示");
			}
			else
			{
				// A logo that is null or the literal text "null" falls back to the default image.
				if (mList.get(position % mList.size()).getLogo() != null
						&& !mList.get(position % mList.size()).getLogo().equals("null"))
				{
					imageDownloader.download(mList.get(position % mList.size()).getLogo(), image);
				}
				else
				{
					image.setImageResource(R.drawable.home_default);
				}

				if (mList.get(position % mList.size()).getTitle() != null
						&& !mList.get(position % mList.size()).getTitle().equals("null"))
				{
					pageup1.setShowText(mList.get(position % mList.size()).getTitle());
				}
				else
				{
					pageup1.setShowText("正在加载");
				}
			}


			WindowManager fm = HomePageActivity.this.getWindowManager();
			Display display = fm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			// The smaller text size is used only when the screen is both under 800 tall and under
			// 480 wide.
			if ((screenHeight < 800) && (screenWidth < 480))
			{
				pageup1.setTextSize(15);
			}
			else
			{
				pageup1.setTextSize(21);
			}
			convertView.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					// An item whose news id is null or "null" opens nothing.
					if (mList.get(Integer.parseInt(v.getTag().toString()) % mList.size()).getNewsId() != null
							&& !mList.get(Integer.parseInt(v.getTag().toString()) % mList.size()).getNewsId().equals("null"))
					{
						Intent intent = new Intent(HomePageActivity.this, WebViewActivity.class);
						intent.putExtra("webViewTitle", "品牌让利");
						intent.putExtra("backname", 5);
						// The query built from getPostStr is appended after the news id.
						String url = "http://api.brandapp.example/api/uu/1.1/news/read?id=" + mList.get(Integer.parseInt(v.getTag().toString()) % mList.size()).getNewsId() + getPostStr();
						intent.putExtra(HomePageActivity.this.getString(R.string.intent_weburl), url);
						HomePageActivity.this.startActivity(intent);
						MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			return convertView;
		}

	}

	// Pads the news list with empty entries
	private void setvoidListNews()
	{
		// Trace: an empty list gets one blank (bound 1 - 0), after which the size-1 test adds
		// none. Sizes 2 and up give bounds of zero or less, so only an empty list changes.
		if (listNews5.size() == 0)
		{
			for (int i = 0; i < 1 - listNews5.size(); i++)
			{
				SpUserNews NULLSpUserNews = new SpUserNews();
				listNews5.add(NULLSpUserNews);
			}
		}
		if (listNews5.size() == 1)
		{
			for (int i = 0; i < 1 - listNews5.size(); i++)
			{
				SpUserNews NULLSpUserNews = new SpUserNews();
				listNews5.add(NULLSpUserNews);
			}
		}
		if (listNews5.size() == 2)
		{
			for (int i = 0; i < 2 - listNews5.size(); i++)
			{
				SpUserNews NULLSpUserNews = new SpUserNews();
				listNews5.add(NULLSpUserNews);
			}

		}
		if (listNews5.size() >= 3)
		{

			for (int j = 0; j < 3 - listNews5.size(); j++)
			{
				SpUserNews NULLSpUserNews = new SpUserNews();
				listNews5.add(NULLSpUserNews);
			}
		}
	}

	private void setvoidListNewsOne()
	{
		// The count is fixed before the loop, so adding entries does not shorten it; from 0 items
		// one blank is added.
		int count = 1 - listNews5.size();
		for (int i = 0; i < count; i++)
		{
			SpUserNews NULLSpUserNews = new SpUserNews();
			listNews5.add(NULLSpUserNews);
		}

	}

	private void setvoidListNewsTwo()
	{
		// From one item one blank is added; from two or more nothing.
		int count = 2 - listNews5.size();
		for (int i = 0; i < count; i++)
		{
			SpUserNews NULLSpUserNews = new SpUserNews();
			listNews5.add(NULLSpUserNews);
		}

	}

	private void setvoidListNewsThree()
	{
		// Lists of three or more are left unchanged.
		int count = 3 - listNews5.size();
		for (int j = 0; j < count; j++)
		{
			SpUserNews NULLSpUserNews = new SpUserNews();
			listNews5.add(NULLSpUserNews);
		}

	}

	private void setViewFlow()
	{
		// Passes the screen width to the indicator before it is attached below.
		indic.setWindowWidth(getWindowManager().getDefaultDisplay().getWidth());
		newsAdapter = new NewsAdapter(HomePageActivity.this, indic, listNews5);
		viewFlow.setAdapter(newsAdapter);
		// The side buffer follows the list size, up to 3. Only lists of two or more get a 4500
		// time span and an auto timer.
		if (listNews5.size() == 0)
		{
			viewFlow.setmSideBuffer(0);
			viewFlow.setFlowIndicator(indic);
		}
		else

			if (listNews5.size() == 1)
			{
				viewFlow.setmSideBuffer(1);
				viewFlow.setFlowIndicator(indic);
			}
			else if (listNews5.size() == 2)
			{
				viewFlow.setmSideBuffer(2);
				viewFlow.setFlowIndicator(indic);
				viewFlow.setTimeSpan(4500);
				// Starting at 3000 leaves room to scroll back. Because 3000 % 2 and 3000 % 3 are
				// both 0, the first page shown is the first news item.
				viewFlow.setSelection(3000 * 1);
				viewFlow.startAutoFlowTimer();
			}
			else if (listNews5.size() >= 3)
			{
				viewFlow.setmSideBuffer(3);
				viewFlow.setFlowIndicator(indic);
				viewFlow.setTimeSpan(4500);
				viewFlow.setSelection(3000 * 1);
				viewFlow.startAutoFlowTimer();
			}
	}

	/**
	 * Pairs the three lists by index, so imgViews and textViews need at least as many entries as
	 * listcardDistribution. Each image shows the default, is tagged with its URL, then downloads.
	 */
	private void getRecommendBrandMore(List<ImageView> imgViews, List<TextView> textViews,
			List<RecommendBrand> listcardDistribution, View view)
	{
		for (int i = 0; i < listcardDistribution.size(); i++)
		{
			TextView dectextview = textViews.get(i);
			dectextview.setText(listcardDistribution.get(i).getBrandName());
			String url = listcardDistribution.get(i).getPic();
			imageview = imgViews.get(i);
			imageview.setImageResource(R.drawable.default_show);
			imageview.setTag(url);
			imageDownloader.download(url, imageview);
		}

	}

	/**
	 * Single-item form of the above: sets the caption, shows the default image, tags it with the
	 * URL and starts the download.
	 */
	private void getRecommendBrand(int position, ImageView imageview, TextView dectextview, String img, String decstr,
			View view)
	{
		dectextview.setText(decstr);
		imageview.setImageResource(R.drawable.default_show);
		imageview.setTag(img);
		imageDownloader.download(img, imageview);

	}

	@Override
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void onResume()
	{
		// The avatar and login check are repeated on every resume, not only on creation.
		super.onResume();

		UserManager userManager = new UserManager(this);
		SpUser localUser = userManager.getUserFromDB();

		if (MainActivity.instance != null)
		{
			// The avatar gets a click listener only when MainActivity.instance exists.
			imgIcon.setOnClickListener(MainActivity.instance.layoutMenu4Click);
		}

		if (localUser != null && localUser.getPic() != null)
		{
			// Downloads into the avatar whenever the stored user has a picture path.
			MyDownloadImageTask myDownloadImageTask = new MyDownloadImageTask(imgIcon, localUser.getPic());
			myDownloadImageTask.execute("");
		}

		if (SysParameter.isFirstLoginHome)
		{
			SpuuApplication spuuApplication = (SpuuApplication) getApplication();
		}

		// If not logged in, control moves to MainActivity and this screen finishes.
		if (!isLogined())
		{
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);

			finish();
			MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		SharedPreferences spref1 = getSharedPreferences("config", 0);
		String oldName = spref1.getString("userName", "");
		// A stored login name replaces the greeting built in initControl, including one based on
		// the real name.
		if (!TextUtils.equals(oldName, ""))
		{
			nickView.setText("尊敬的 " + oldName + " 您好！");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed here and handed to exitOne, so the default back handling
			// never runs.
			this.exitOne();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Cases 1 and 3 compare the clicked view's id with these literal values.
			case 1:
				Intent intentschool = new Intent();
				intentschool.putExtra("companyId", 0);
				intentschool.setClass(this, UserCenterIntegralDetailActivity.class);
				startActivity(intentschool);
				MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
			case 3:
				MainActivity.instance.showMyBrand();
				break;
			case R.id.img_news_more:
				Intent intent = new Intent();
				intent.putExtra("backname", "尚品优优");
				intent.setClass(this, MyBrandNewsActivity.class);
				startActivity(intent);
				MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.btn_refresh:

				// Each request starts only if one of its kind is not already running.
				if (!isNewsRunning)
				{
					isNewsRunning = true;
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("limit", "3"));
					doRequestUrl("http://api.brandapp.example/api/uu/1.1/news/listPromotion", params, GETNEWS, TAG + "_促销信息");
				}

				if (!isRecommendRunning)
				{
					isRecommendRunning = true;
					doRequestUrl("http://api.brandapp.example/api/uu/1.1/brand/listRecommend", GETBRAND, TAG + "_推荐品牌");
				}
				break;
			default:
				break;
		}
	}

}

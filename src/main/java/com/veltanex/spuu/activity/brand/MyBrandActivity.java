/*
 * Shows the user's brand cards, requesting the card list over HTTP on create and again on resume
 * while nothing has been parsed yet. A successful response is passed as a Message to the handler
 * on the main thread, which parses the brands, splits them into pages of six for a ViewPager,
 * fills a ListView, and replaces the local brand table with SQL built from the list. The add
 * button stays unclickable until a successful response, then opens the classification screen. When
 * that screen returns result 101, a background task rewrites the table from the returned list and
 * rebuilds both views.
 */
package com.veltanex.spuu.activity.brand;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.brandcard.BrandClassifyActivity;
import com.veltanex.spuu.adapter.MyBrandListAdapter;
import com.veltanex.spuu.adapter.MyBrandPagerAdapter;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.LogTagUtil;

import java.util.ArrayList;
import java.util.List;

public class MyBrandActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also appended to the request label passed to doRequestUrl.
	 */
	private static final String TAG = LogTagUtil.makeLogTag(MyBrandActivity.class);

	/**
	 * Request type passed to doRequestUrl, echoed back to onHttpSuccess, then reused as the
	 * Message what code.
	 */
	private final static int MYINTEGRALCARD_LIST = 1;
	private final static int MYINTEGRALCARD_LIST_REFRESH = 2;
	private List<Brand> mBrandList;
	private ListView listView;
	private MyBrandListAdapter mAdapter;
	private BrandManager brandManager;
	private List<String> SQList;

	private ImageButton imageAdd;

	/**
	 * Page size used by getListItem to split the brand list for the pager.
	 */
	private int NUMBER_OF_PERPAGE = 6;
	/**
	 * Set by getListItem: the count of full pages and the size of the trailing partial page.
	 */
	private int numberOfPage, numberOfLastPage;
	private int pageForCard = 0;
	private List<List<Brand>> brandListList;

	private boolean isDBOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_mybrand);
		initView();
		brandManager = new BrandManager(this);
		mBrandList = new ArrayList<Brand>();
		SQList = new ArrayList<String>();
		doRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitOne();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doRequest() {
		// Dismissing the dialog hides it and cancels the pending HTTP request through doCancelNew.
		ShowProgress("正在获取数据", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgress();
				// 取消http数据请求
				doCancelNew();
			}
		});
		doRequestUrl("http://api.cardapp.example/api/uu/1.1/myintegralcard/list", MYINTEGRALCARD_LIST, "我的积分卡列表_" + TAG);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listViewBrand);
		imageAdd = (ImageButton) findViewById(R.id.imageAdd);
		imageAdd.setOnClickListener(this);
		// Enabled in onHttpSuccess after a successful response, so the add screen cannot be opened
		// before the list loads.
		imageAdd.setClickable(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only while mBrandList is empty.
		if (mBrandList.size() == 0)
			doRequest();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MYINTEGRALCARD_LIST:
				mBrandList = brandManager.getBrandFromJson(msg.obj.toString());
				SQList = brandManager.getSQLFormBrandList(mBrandList);
				brandListList = getListItem(mBrandList);
				showPages(brandListList);
				mAdapter = new MyBrandListAdapter(MyBrandActivity.this, mBrandList);
				Log.i("brandListList", brandListList.toString());
				listView.setAdapter(mAdapter);
				hideProgress();
				// The delete comes before execSQL, so the table ends up holding only the newly
				// parsed brands.
				brandManager.deleteBrand();
				brandManager.execSQL(SQList);
				break;
			}
		}
	};

	@Override
	public void onHttpSuccess(int type, String jsonData) {
		// The status is checked through MessageService before dispatch; on failure the progress is
		// hidden and an alert is shown instead.
		if (MessageService.parseJsonToMessage(jsonData).isSuccess()) {
			Message msg = new Message();
			imageAdd.setClickable(true);
			if (type == MYINTEGRALCARD_LIST) {
				msg.what = MYINTEGRALCARD_LIST;
			} else if (type == MYINTEGRALCARD_LIST_REFRESH) {
				msg.what = MYINTEGRALCARD_LIST_REFRESH;
			}
			msg.obj = jsonData;
			handler.sendMessage(msg);
		} else {
			hideProgress();
			showAlertMessage("加载失败");
		}
	}

	private List<List<Brand>> getListItem(List<Brand> brandList) {
		// Example: 14 brands give numberOfPage 2 and numberOfLastPage 2, so pages cover [0,6),
		// [6,12) and [12,14). 12 brands give two full pages, and an empty list gives no pages.
		numberOfPage = brandList.size() / NUMBER_OF_PERPAGE;
		numberOfLastPage = brandList.size() % NUMBER_OF_PERPAGE;
		List<List<Brand>> brandListList = new ArrayList<List<Brand>>();
		if (numberOfLastPage > 0) {
			for (int i = 0; i < numberOfPage; i++) {
				List<Brand> object = new ArrayList<Brand>();
				// subList returns views backed by brandList rather than copies, so the new
				// ArrayList is discarded.
				object = brandList.subList(i * NUMBER_OF_PERPAGE, (i + 1) * NUMBER_OF_PERPAGE);
				brandListList.add(object);
			}
			List<Brand> object = new ArrayList<Brand>();
			object = brandList.subList((numberOfPage) * NUMBER_OF_PERPAGE, brandList.size());
			brandListList.add(object);
		} else if (numberOfLastPage == 0) {
			for (int i = 0; i < numberOfPage; i++) {
				List<Brand> obiect = new ArrayList<Brand>();
				obiect = brandList.subList(i * NUMBER_OF_PERPAGE, (i + 1) * NUMBER_OF_PERPAGE);
				brandListList.add(obiect);
			}
		}
		return brandListList;
	}

	/** 每页6张卡，左右翻页 */
	private void showPages(List<List<Brand>> pages) {
		((ViewPager) findViewById(R.id.pagerBrand)).setAdapter(new MyBrandPagerAdapter(getSupportFragmentManager(), pages));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches startActivityForResult in onClick, and the returned extras must
		// carry the serialized "brandList".
		if (requestCode == 100 && resultCode == 101) {
			SysParameter.cleanSysParameterNoInstance();
			Bundle bundle = data.getExtras();
			List<Brand> brandList = (List<Brand>) bundle.getSerializable("brandList");
			// Set while the task runs and cleared in onPostExecute.
			isDBOption = true;
			DatabaseOptionTask task = new DatabaseOptionTask(brandList);
			task.execute("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageAdd:
			Intent intent = new Intent();
			intent.setClass(MyBrandActivity.this, BrandClassifyActivity.class);
			startActivityForResult(intent, 100);
			// The transition is applied through MainActivity.instance rather than this activity.
			MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	class DatabaseOptionTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shadows the outer mBrandList, so the task leaves the activity's field unchanged.
		 */
		private List<Brand> mBrandList;

		public DatabaseOptionTask(List<Brand> mBrandList) {
			super();
			this.mBrandList = mBrandList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ShowProgress("正在同步，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, using the same delete-then-insert order as the handler.
			brandManager.deleteBrand();
			List<String> SQList = brandManager.getSQLFormBrandList(mBrandList);
			brandManager.execSQL(SQList);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Back on the main thread, the pager and list are rebuilt from the task's list.
			showPages(getListItem(mBrandList));
			mAdapter = new MyBrandListAdapter(MyBrandActivity.this, mBrandList);
			listView.setAdapter(mAdapter);
			hideProgress();
			isDBOption = false;
			hideProgress();
			super.onPostExecute(result);
		}
	}

}

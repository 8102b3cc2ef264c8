/*
 * Shows card brands fetched from the server and lets the user pick which ones belong to their own
 * card set. onCreate first reads the user's stored brands into brandList through BrandManager. It
 * then picks a request from the "isKw" extra. onHttpSuccess checks the reply and posts the raw
 * JSON to the handler, which parses it into brandInfoList and builds the adapter on the main
 * thread. Item clicks change brandList in place: new brands are added with flag "A", and owned
 * ones are marked "A" or "D". The finish button drops the "D" entries, sends the remaining card
 * ids and returns the list as the result.
 */
package com.veltanex.spuu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.adapter.CardInfoAdapter;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final int REFREASH = 0;
	private final int REFREASHFAIL = 1;

	private ListView listview;
	private TextView buttonOK;

	private CardInfoAdapter cardInfoAdapter;
	/**
	 * The user's brands as loaded from the local database. Item clicks edit this list in place,
	 * and the finish button returns it to the caller.
	 */
	private List<Brand> brandList;
	/**
	 * Brands parsed from the latest server reply. Its order matches the list rows, so onItemClick
	 * indexes it by row position.
	 */
	private List<Brand> brandInfoList;
	
	private BrandManager brandManager;

	private static final String TAG = LogTagUtil.makeLogTag(CardInfoActivity.class);
	
	/** 进入品牌搜索请求 */
	private static final int CARD_SEARCH = 2;
	/** 获取品牌列表请求 */
	private static final int CARD_LIST = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cardinfo_list);
		init();
		initData();
	}

	/**
	 * brandList is loaded before any request so it is ready when the reply arrives. isKw 1
	 * searches by the "kw" extra, and 2 lists every group through groupId -1. Any other value,
	 * including a missing extra (default 0), lists the group named by the "groupId" extra. Each
	 * branch shows a progress dialog whose cancel button cancels the request and closes the
	 * activity.
	 */
	private void initData() {
		brandList = brandManager.getBrandFromDB();
		if(getIntent().getIntExtra("isKw", 0)==1){//按关键字搜索
			
			ShowProgress("正在搜索...", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideProgress();
					doCancelNew();
					CardInfoActivity.this.finish();
				}
			});
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 要加入的参数
			parameters.add(new BasicNameValuePair("kw", getIntent().getStringExtra("kw")));
			StringBuilder stringBuilder = new StringBuilder("http://api.cardapp.example/api/uu/1.1/card/search");
			doRequestUrl(stringBuilder.toString(),parameters, CARD_SEARCH, "品牌搜索_" + TAG);
		}else if(getIntent().getIntExtra("isKw", 0)==2){//获取全部品牌
			ShowProgress("正在获取品牌列表...", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideProgress();
					doCancelNew();
					CardInfoActivity.this.finish();
				}
			});
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 要加入的参数
			parameters.add(new BasicNameValuePair("groupId", "-1"));
			StringBuilder stringBuilder = new StringBuilder("http://api.cardapp.example/api/uu/1.1/card/list");
			doRequestUrl(stringBuilder.toString(),parameters, CARD_LIST, "品牌搜索_" + TAG);
		}else{//按品牌组获取
			ShowProgress("正在获取品牌列表...", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideProgress();
					doCancelNew();
					CardInfoActivity.this.finish();
				}
			});
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 要加入的参数
			parameters.add(new BasicNameValuePair("groupId", getIntent().getStringExtra("groupId")));
			StringBuilder stringBuilder = new StringBuilder("http://api.cardapp.example/api/uu/1.1/card/list");
			doRequestUrl(stringBuilder.toString(),parameters, CARD_LIST, "品牌搜索_" + TAG);
		}
	}

	/**
	 * Created during construction on the main thread, so replies posted from onHttpSuccess are
	 * handled there. Search and list replies are parsed the same way, and the adapter is rebuilt
	 * for each reply with both lists.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CARD_SEARCH:
			case CARD_LIST:
				brandInfoList = brandManager.getBrandFromJson(msg.obj.toString());
				cardInfoAdapter = new CardInfoAdapter(CardInfoActivity.this,brandInfoList,brandList);
				Log.i("brandInfoList", brandInfoList.toString());
				Log.i("brandList", brandList.toString());
				// A zero cache color hint lets the row background show through while the list
				// scrolls.
				listview.setCacheColorHint(0);
				listview.setAdapter(cardInfoAdapter);
				// The scroll listener is attached only here, after cardInfoAdapter exists, because
				// every callback uses the adapter.
				listview.setOnScrollListener(mScrollListener);
				hideProgress();
				break;
			}
		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		/**
		 * 当滚动条状态发生改变
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling sets the adapter's busy flag. Idle and touch scrolling clear it, and
			// every state change refreshes the rows so they redraw with the new flag.
			switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 启动异步加载图片
					cardInfoAdapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					cardInfoAdapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					cardInfoAdapter.setFlagBusy(true);
					break;
			}
			cardInfoAdapter.notifyDataSetChanged();
		}

		// 滚动时
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * The reply is parsed only for its success flag. On success, the raw JSON goes to the handler,
	 * with the request code used as the message's what. On failure, search and list requests show
	 * the server's own message, and unknown codes show a generic load-failure alert.
	 */
	@Override
	public void onHttpSuccess(int requestCode, String result) {
		MessageModel msg = MessageService.parseJsonToMessage(result);
		if (msg.isSuccess()) {
			Message message = new Message();
			message.what = requestCode;
			message.obj = result;

			handler.sendMessage(message);
		} else {
			if (requestCode == CARD_SEARCH) {
				hideProgress();
				showAlertMessage(msg.getMessage());
			}else if(requestCode == CARD_LIST){
				hideProgress();
				showAlertMessage(msg.getMessage());
			}else if (requestCode == REFREASH) {
				Message message = new Message();
				message.what = REFREASHFAIL;
				message.obj = result;
				handler.sendMessage(message);
			} else {
				hideProgress();
				showAlertMessage("加载失败");
			}
		}

	}
	/**
	 * Request code 0 is turned into a REFREASHFAIL message, and every other code falls back to
	 * BaseActivity's failure handling.
	 */
	@Override
	public void onHttpFail(int requestCode, Throwable error) {
		if (requestCode == REFREASH) {
			Message message = new Message();
			message.what = REFREASHFAIL;
			handler.sendMessage(message);
		} else {
			super.onHttpFail(requestCode, error);
		}
	}
	/**
	 * Must run before initData, which uses the brandManager created at the end of this method.
	 */
	private void init() {
		listview = (ListView) findViewById(R.id.cardInfoListView);
		listview.setOnItemClickListener(this);

		buttonOK = (TextView) findViewById(R.id.btn_finish);
		buttonOK.setText("完成");
		buttonOK.setOnClickListener(this);
		// 中间标题
		TextView textView = (TextView) findViewById(R.id.top_title);
		textView.setText("卡库");
		TextView textbtn = (TextView)findViewById(R.id.btn_back);
		textbtn.setOnClickListener(this);
		brandManager = new BrandManager(this);
	}
	@Override
	protected void onDestroy() {
        // The adapter stays null if no reply arrived, so there is no image cache to clear.
        if(cardInfoAdapter!=null){
            ImageLoader imageLoader = cardInfoAdapter.getImageLoader();
            if (null != imageLoader)
                imageLoader.clearCache();
        }
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_finish:
				// The loop runs backwards so that remove(i) shifts only entries already visited.
				// Take [A, D, D]: a forward loop would remove index 1, then skip the second D that
				// moved into index 1.
				for(int i=brandList.size()-1;i>=0;i--){
					if("D".equals(brandList.get(i).getCardInfoFlag())){
						brandList.remove(i);
					}
				}
				// Card ids are joined with commas, so ids 3 and 7 become "3,7", and an empty list
				// sends an empty string.
				StringBuffer cardIdBuffer = new StringBuffer();
				for(int i=0;i<brandList.size();i++){
					if(i>0){
						cardIdBuffer.append(",");
					}
					cardIdBuffer.append(brandList.get(i).getCardid());
				}
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 要加入的参数
				parameters.add(new BasicNameValuePair("ids", cardIdBuffer.toString()));
				StringBuilder AddCard = new StringBuilder("http://api.cardapp.example/api/uu/1.1/myintegralcard/showhide");
				// A successful reply reaches the handler under code 10012, which has no case
				// there, so it is ignored. A failed reply takes the generic alert branch.
				doRequestUrl(AddCard.toString(), parameters, 10012, "添加卡库");
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("brandList", (Serializable)brandList);
				intent.putExtras(bundle);
				// The caller gets the pruned list under the "brandList" key with result code 101.
				setResult(101, intent);
				finish();
				//设置过渡动画 
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				//释放内存
				System.gc();
				break;
			case R.id.btn_back:
				CardInfoActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}
	
	/**
	 * The tag on the row's check image holds 1 for checked and 0 for unchecked, and the clicked
	 * brand is matched to brandList by card id. An owned, checked brand is marked "D" (after
	 * confirmation if it still holds value). An owned, unchecked brand is marked "A" again. A
	 * brand not yet owned is added with "A": at the front when colored is 1, at the end when it is
	 * 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Bitmap bitmap_check = ImageUtil.readBitMap(this, R.drawable.gift_check);
		final Bitmap bitmap_uncheck = ImageUtil.readBitMap(this, R.drawable.gift_uncheck);
		final ImageView mIsBrandShow = (ImageView) view.findViewById(R.id.gift_check);
		
		final Brand infoBrand = brandInfoList.get(position);
		boolean isContainBrandId = isContainBrandId(brandList, infoBrand);
		if(isContainBrandId){
			
			final Brand myBrand = getBrandFromBrandList(brandList, infoBrand);
			
			if (mIsBrandShow.getTag().equals(Integer.valueOf(1))) {
				// 有积分或余额时先确认再移除
				if(infoBrand.getIntegral()>0 || !"0.00".equals(brandInfoList.get(position).getRestMoney())){
					// The first listener confirms the removal and updates the image and tag. The
					// second listener only closes the dialog and leaves the brand checked.
					showDialogWithTwoButtonForCardInfo("此品牌卡下拥有未消费的积分（余额），移除后您可以重新添加找回会员卡，期间此会员卡的新消息通知以及消费安全验证将暂时关闭。是否继续？", 18,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							myBrand.setCardInfoFlag("D");
							hideMyDialog();
							mIsBrandShow.setImageBitmap(bitmap_uncheck);
							mIsBrandShow.setTag(Integer.valueOf(0));
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hideMyDialog();
						}
					});
				}else{
					myBrand.setCardInfoFlag("D");
					mIsBrandShow.setImageBitmap(bitmap_uncheck);
					mIsBrandShow.setTag(Integer.valueOf(0));
				}
			} else {
				myBrand.setCardInfoFlag("A");
				mIsBrandShow.setImageBitmap(bitmap_check);
				mIsBrandShow.setTag(Integer.valueOf(1));
			}
		}else{
			final int temp = brandInfoList.get(position).getColored();
			
			infoBrand.setCardInfoFlag("A");
			if(temp == 1){
				brandList.add(0, infoBrand);
			}else if(temp == 0){
				brandList.add(infoBrand);
			}
			
			mIsBrandShow.setImageBitmap(bitmap_check);
			mIsBrandShow.setTag(Integer.valueOf(1));
		}
	}
	/**
	 * A linear scan that stops at the first brand with a matching card id. An empty list gives
	 * false.
	 */
	private Boolean isContainBrandId(List<Brand> brandList,Brand aBrand){
		boolean flag = false;
		for(int i=0;i<brandList.size();i++){
			if(brandList.get(i).getCardid()==aBrand.getCardid()){
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * Uses the same match as isContainBrandId and returns null when nothing matches. onItemClick
	 * calls it only after isContainBrandId returned true.
	 */
	private Brand getBrandFromBrandList(List<Brand> brandList,Brand aBrand){
		Brand brand=null;
		for(int i=0;i<brandList.size();i++){
			if(brandList.get(i).getCardid()==aBrand.getCardid()){
				brand = brandList.get(i);
				break;
			}
		}
		return brand;
	}
	
}

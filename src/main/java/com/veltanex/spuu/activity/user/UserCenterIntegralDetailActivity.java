/*
 * Shows a pull-to-refresh list of points log entries. It covers all entries, or one card when the
 * launching intent carries an "id" extra. onCreate reads the intent, builds the views and adapter,
 * then sends the first request. Pull-down and load-more gestures send further requests keyed by
 * the createTime of the first or last row. onHttpSuccess and onHttpFail turn each response into a
 * Message whose what value is one of the request constants. handleMessage then parses the JSON
 * into the shared list and updates the adapter and the pull-to-refresh state.
 */
package com.veltanex.spuu.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UIntegralLog;
import com.veltanex.spuu.sping.database.manager.UIntegralLogManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserCenterIntegralDetailActivity extends BaseActivity {

	/**
	 * Every request goes to this one endpoint, whether initial, refresh or more; only the query
	 * parameters built alongside it set the mode.
	 */
	private static final String URL_Integal = "http://api.integral.example/api/uu/1.1/integrallog/list" ;

	final String TAG = UserCenterIntegralDetailActivity.class.getSimpleName() ;
	private TextView btnBack ;
	private ListView listShow ;
	private MyAdapter adapter ;
	
	//刷新控件
	private PullToRefreshListView mPullToRefreshListView ;
	
	//请求参数
	private Integer companyId ; //当品牌id大于0的时候修改列表操作方式
	private String cardId ; //点击查看历史发送cardid
	
	/**
	 * Shared by the adapter and the handler: parsed entries are appended here or inserted at the
	 * front on refresh, and the adapter reads rows straight from this list.
	 */
	private List<UIntegralLog> list = new ArrayList<UIntegralLog>() ;
	private UIntegralLogManager uIntegralLogManager ;
	/**
	 * These codes are passed to doRequestUrl, checked again in onHttpSuccess and reused as
	 * Message.what, so each value must stay distinct.
	 */
	private static final int GETINTEGRAL = 0 ;
	private static final int REFRESHINTEGRAL = 1 ;
	private static final int GETINTEGRALBYID = 2 ;
	private static final int FAIL = 3 ;
	private static final int REFRESHINTEGRALBYIDREFRESH = 4 ;
	private static final int REFRESHINTEGRALBYIDMORE = 5 ;
	
	
	/* (non-Javadoc)
	 * @see com.veltanex.spuu.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.integetal);
		
		// A null id selects the all-entries request with no cardId parameter; any non-null id adds
		// cardId to every later request too.
		cardId = this.getIntent().getStringExtra("id") ;
		
		
		btnBack = (TextView)findViewById(R.id.btn_left);
		btnBack.setOnClickListener(backClick);
		
		// initControl must run before the request below, because the handler uses listShow,
		// adapter and mPullToRefreshListView when the response arrives.
		this.initControl();
		
		uIntegralLogManager = new UIntegralLogManager() ;
		
		if(cardId==null){//为null 查看总的积分榜单
			// list is created fresh with the activity, so on first creation this check finds it
			// empty and takes the request path.
			if(list.size() > 0){
				listShow.setAdapter(adapter);
			}else{
				ShowProgressFinish("正在获取数据");
				String url = URL_Integal ;
				String param = "" ;
				doRequestUrl(url , param ,GETINTEGRAL) ;
			}
		
		}else{
			ShowProgressFinish("正在获取数据");
			String url = URL_Integal ;
			String param = "cardId="+cardId ;
			doRequestUrl(url , param ,GETINTEGRALBYID) ;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			finish() ;
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void initControl(){
		TextView pinpai = (TextView)findViewById(R.id.pinpaiTitle) ;
		// getExtras() must be non-null here, so the caller has to pass extras; a missing companyId
		// reads as 0 through Bundle.getInt and selects the generic title.
		String brandName = getIntent().getExtras().getString("brandName") ;
	  	String integral = getIntent().getExtras().getString("integral") ;
	  	companyId = getIntent().getExtras().getInt("companyId") ;
	  	if(companyId > 0){
		  	pinpai.setText(brandName+"（"+integral+"分）") ;
	  	}else{
		  	pinpai.setText("积分明细") ;
	  	}
		
	  	adapter = new MyAdapter(this) ; 
	  	mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_show);
		mPullToRefreshListView.setOnRefreshListener(refreshListener);
		// The inner ListView receives the adapter later; the wrapper only supplies the pull and
		// more gestures.
		listShow = mPullToRefreshListView.getRefreshableView() ;
		// Color.alpha(0) yields 0, a fully transparent cache hint.
		listShow.setCacheColorHint(Color.alpha(0)) ;
	}
	
	View.OnClickListener backClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish() ;
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	} ;
	
	/*
	 * 下拉管理
	 */
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// Do work to refresh the list here.
			refreshList() ;
		}
		
		@Override
		public void onMore() {
			moreList() ;
		}
		 
	 } ;
	 
	 
	 private void refreshList(){
		 // With no rows there is no timestamp to anchor on, so the refresh indicator is just
		 // closed.
		 if(list.size() > 0){
			 // The first row's createTime becomes startTime so the server returns entries newer
			 // than those shown, which the handler inserts at index 0.
			 String createTime = list.get(0).getCreateTime() ;
			 if(cardId!=null){//绑定指定 -->根据品牌id获取信息
				 String url = URL_Integal ;
				 String param = "cardId="+cardId+"&startTime="+createTime ;
				 doRequestUrl(url , param ,REFRESHINTEGRALBYIDREFRESH) ;
			 }else{
				 String url = URL_Integal ;
				 String param = "startTime="+createTime ;
				 doRequestUrl(url , param ,REFRESHINTEGRAL) ;
			 }
		 }else{
			 mPullToRefreshListView.onRefreshComplete();
		 }
	 }
	 
	 private void moreList(){
		 if(list.size() > 0){
			 // The last row's createTime becomes endTime so the next page continues after the
			 // oldest entry shown.
			 String createTime= list.get(list.size()-1).getCreateTime() ; 
			 if(cardId!=null){//绑定指定 -->根据品牌id获取信息
				 String url = URL_Integal ;
				 String param = "cardId="+cardId+"&endTime="+createTime ;
				 doRequestUrl(url , param ,REFRESHINTEGRALBYIDMORE) ;
			 }else{
				 String url = URL_Integal ;
				 String param = "endTime="+createTime ;
				 // Without a cardId this reuses REFRESHINTEGRAL, whose handler case only closes
				 // the refresh indicator and does not parse the response.
				 doRequestUrl(url , param ,REFRESHINTEGRAL) ;
			 }
		 }else{
			 mPullToRefreshListView.onRefreshComplete();
		 }
	 }
	
	/**
	 * 自定义适配器 
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private TextView txtTitle  ;
		private TextView txtIntegral ; 
		private TextView txtTime ;
		public LinearLayout container ;
		public ImageView img ;
		

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return list.size();// 返回数组的长度
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call; convertView is not reused.
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.integal_item, null);
			UIntegralLog integralLog = list.get(position) ;
			txtTitle = (TextView)view.findViewById(R.id.txt_title);
			txtTitle.setText(integralLog.getBrandName()) ;
			TextView txtStyle = (TextView)view.findViewById(R.id.txt_style);
			// Only these five action types set a label; any other value leaves txt_style with its
			// layout text, and getActionType() must be non-null.
			if(integralLog.getActionType().equals("scan")){
				txtStyle.setText("类型：扫码") ;
			}else if(integralLog.getActionType().equals("question")){
				txtStyle.setText("类型：回答问卷") ;
			}else if(integralLog.getActionType().equals("comment")){
				txtStyle.setText("类型：评论") ;
			}else if(integralLog.getActionType().equals("luck_draw")){
				txtStyle.setText("类型：摇奖") ;
			}else if(integralLog.getActionType().equals("exchange")){
				txtStyle.setText("类型：礼物兑换") ;
			}
			txtIntegral=(TextView)view.findViewById(R.id.txt_ingetral);
			txtIntegral.setText("积分："+integralLog.getIntegral().toString());
			txtTime=(TextView)view.findViewById(R.id.txt_time);
			// Drops the last 8 characters of createTime; for example, a 19-character value keeps
			// its first 11. A value shorter than 8 characters would throw.
			txtTime.setText(integralLog.getCreateTime().substring(0,integralLog.getCreateTime().length()-8));
			
			
			
			return view;
		}
	}

	
	/*
	 * 处理请求结果
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GETINTEGRAL://进入积分榜单
					try {
						// A JSONException is only printed; the adapter is still set and shows
						// whatever was parsed before the failure.
						uIntegralLogManager.parseJsonToList(msg.obj.toString(), list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listShow.setAdapter(adapter) ;
					hideProgress() ;
					break ;
				case REFRESHINTEGRAL://下拉刷新积分
					mPullToRefreshListView.onRefreshComplete();
					break ;
				case GETINTEGRALBYID://进入积分榜单
					try {
						uIntegralLogManager.parseJsonToList(msg.obj.toString(), list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listShow.setAdapter(adapter) ;
					hideProgress() ;
					break ;
				case REFRESHINTEGRALBYIDMORE:
					try {
						uIntegralLogManager.parseJsonToList(msg.obj.toString(), list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// notifyDataSetChanged is needed because entries were appended to the list the
					// adapter already reads.
					adapter.notifyDataSetChanged() ;
					mPullToRefreshListView.onRefreshComplete();
					break ;
				case REFRESHINTEGRALBYIDREFRESH:
					try {
						uIntegralLogManager.parseJsonToList(msg.obj.toString(), list,0);//下拉刷新添加到头部
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged() ;
					mPullToRefreshListView.onRefreshComplete();
					break ;
				// Closes both the progress dialog and the refresh indicator, since a failure can
				// come from the first load or from a gesture.
				case FAIL:
					hideProgress() ;
					showAlertMessage("加载失败");
					mPullToRefreshListView.onRefreshComplete();
					break ;
			}
		}
		
		
	} ;
	
	
	@Override
	public void onHttpSuccess(int url, String response) {
		// Only the success flag of the parsed message decides between a data case and FAIL; the
		// raw response goes on in msg.obj for the handler to parse.
		MessageModel  model = MessageService.parseJsonToMessage(response) ;
		
		Message msg = new Message() ;
		if(model.isSuccess()){
			if(url==GETINTEGRAL){
				msg.what = GETINTEGRAL ; 
			}else if(url == REFRESHINTEGRAL){
				msg.what = REFRESHINTEGRAL ;
			}else if(url == GETINTEGRALBYID){
				msg.what = GETINTEGRALBYID ;
			}else if(url == REFRESHINTEGRALBYIDMORE){
				msg.what =REFRESHINTEGRALBYIDMORE ;
			}else if(url == REFRESHINTEGRALBYIDREFRESH){
				msg.what = REFRESHINTEGRALBYIDREFRESH ;
			}
			
		}else{
			msg.what = FAIL ;
		}
		
		msg.obj = response ;
		
		// Parsing and view updates happen later in handleMessage, not here.
		handler.sendMessage(msg) ;
	}

	@Override
	public void onHttpFail(int url, Throwable error) {
		Message msg = new Message() ;
		// No obj is set, because the FAIL case never reads it.
		msg.what = FAIL ;
		handler.sendMessage(msg) ;
	}
	
	
	
}

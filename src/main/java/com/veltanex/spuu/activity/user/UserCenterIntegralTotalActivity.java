/*
 * Lists each brand with its points total, parsed from a JSON string passed in the launching
 * intent's "json" extra, and opens the detail screen for a tapped brand. onCreate creates the data
 * list, wires the views, parses the JSON into one map per row and attaches the adapter; it makes
 * no request. Each row is a map holding "brandName", "integral" and "id", which the adapter and
 * onItemClick read by those keys.
 */
package com.veltanex.spuu.activity.user;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.service.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UserCenterIntegralTotalActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	final String TAG = UserCenterIntegralTotalActivity.class.getSimpleName() ;
	private ListView listShow ; 
	/**
	 * The only message code; onHttpSuccess maps request code 1 to it.
	 */
	private final int REFRESHMYBRAND = 1;
	private String json = "";
	private CornerListViewAdapter adapter ;
	
	
	/* (non-Javadoc)
	 * @see com.veltanex.spuu.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.usercenter_integral_allinfo);
		
		// data must exist before parsing, because the manager fills this list in place and the
		// adapter keeps the same reference.
		data = new ArrayList<HashMap<String,Object>>();
		
		this.initControl();
		
		json = getIntent().getStringExtra("json") ;
		
		try {
			// On a JSONException the adapter is never created, so the list shows nothing.
			UBrandManager.parseJsonToHashListForIntegal(json,data,false);
			adapter = new CornerListViewAdapter(this, data) ;
			listShow.setAdapter(adapter) ;
		} catch (JSONException e) {
			e.printStackTrace();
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
		TextView btnBack = (TextView)findViewById(R.id.btn_left) ;
		btnBack.setOnClickListener(clickBack);
		
		listShow = (ListView)findViewById(R.id.list_show);
		// Taps on rows are handled by this activity's onItemClick.
		listShow.setOnItemClickListener(this);
		listShow.setCacheColorHint(Color.alpha(0)) ;
	}
	
	
	View.OnClickListener clickBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish() ;
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	} ;
	
	
	/*
	 * 处理请求结果
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// This case only breaks, so a REFRESHMYBRAND message changes nothing on screen.
				case REFRESHMYBRAND://品牌数据
					
					break ;
			}
		}
		
		
	} ;
	
	
	@Override
	public void onHttpSuccess(int url, String response) {
		// A response that arrives after finish() is dropped before it touches the progress dialog
		// or the handler.
		if(isFinishing()){
			return ;
		}
		hideProgress() ;
		
		MessageModel  model = MessageService.parseJsonToMessage(response) ;
		
		// A failed response posts nothing; it only hides the progress dialog above.
		if(model.isSuccess()){
			Message msg = new Message() ;
			// For any code other than 1, what stays 0, which matches no case in the handler.
			if(url==1){
				msg.what = REFRESHMYBRAND ; 
			}
			msg.obj = response ;
			handler.sendMessage(msg) ;
		}
	}
	
	
	/**
	 * Holds one map per brand row; it is created in onCreate and shared with CornerListViewAdapter
	 * through its constructor.
	 */
	private List<HashMap<String,Object>> data ;
	

	public class CornerListViewAdapter extends BaseAdapter {  
		   
	    private LayoutInflater mInflater;  
	     private List<HashMap<String,Object>> mlistData;
	    
	    /**
	     * 自己定义的构造函数
	     * @param ctx
	     * @param listData
	     */
	    public CornerListViewAdapter(Context ctx,  List<HashMap<String,Object>>listData) {
	        this.mInflater = LayoutInflater.from(ctx);
	         // The adapter keeps the same list, not a copy, so getCount and getView see later
	         // changes to data.
	         this.mlistData=listData;
	    }
	    public int getCount() {
	        return mlistData.size();
	    }
	   
	    public Object getItem(int position) {
	        return mlistData.get(position);
	    }
	    
	    public long getItemId(int position) {
	        return 0;
	    }
	  
	    public View getView(final int position, View convertView, ViewGroup parent) {
	  
	        ViewHolder holder = null;
	        // The holder only serves as a tag on recycled rows; the text views are still found
	        // with findViewById on every call.
	        if(convertView == null) {
	            holder = new ViewHolder();
	            
	            convertView = mInflater.inflate(R.layout.usercenter_list_allintegral,null);
	            convertView.setTag(holder);
	        }else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	            TextView txtBrandName = (TextView)convertView.findViewById(R.id.usercenter_column_a);
	            String txtTitle = mlistData.get(position).get("brandName").toString() ;
	            // Names longer than 15 characters are cut to the first 15 plus "..."; a
	            // 20-character name shows 15 characters and the dots. Each key must be present in
	            // the map, or toString() on null throws.
	            if(mlistData.get(position).get("brandName").toString().length() > 15){
	            	 txtTitle = mlistData.get(position).get("brandName").toString().substring(0, 15) ;
	            	 txtBrandName.setText(txtTitle + "...") ;
	            }else{
	            	txtBrandName.setText(mlistData.get(position).get("brandName").toString());
	            }
	            TextView txtIntegral = (TextView)convertView.findViewById(R.id.usercenter_column_b);
	            // The same 15-character cut applies to the points value, with txtTitle reused as
	            // scratch.
	            if(mlistData.get(position).get("integral").toString().length() > 15){
	            	txtTitle = mlistData.get(position).get("integral").toString().substring(0, 15) ;
	            	txtIntegral.setText(txtTitle+"...") ;
	            }else{
	            	 txtIntegral.setText(mlistData.get(position).get("integral").toString());
	            }
	        
	        return convertView;
	    }
	  
	
	    public final class ViewHolder {
	         public RelativeLayout container ;
	         public ImageView img1 ;
	         public TextView text1 ;
	         public TextView text2 ;
	         public TextView text3 ;
	         public TextView text4 ;
	    }
	  
	} 

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CornerListViewAdapter  adapterClick = (CornerListViewAdapter)parent.getAdapter() ;
		// Reads the adapter's list directly by position; the map must contain brandName, integral
		// and id.
		HashMap<String, Object> map = (HashMap<String, Object>) adapterClick.mlistData.get(position) ;
		Object companyId = map.get("companyId") ;
		Intent intent = new Intent() ; 
		// The constant 1 is sent every time, so the detail screen always titles itself with the
		// brand name and points.
		intent.putExtra("companyId", 1) ;//companyId为0是表示查询积分明细，大于0表示查询某一品牌
		intent.putExtra("brandName", map.get("brandName").toString()) ;
		intent.putExtra("integral", map.get("integral").toString()) ;
		// The detail screen reads this "id" extra as its cardId, so it always requests a single
		// card's entries.
		intent.putExtra("id", map.get("id").toString()) ;
		intent.setClass(this, UserCenterIntegralDetailActivity.class) ;
		startActivity(intent) ;
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
}

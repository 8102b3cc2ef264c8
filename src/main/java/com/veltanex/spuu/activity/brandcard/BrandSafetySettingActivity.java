/*
 * Shows a card's consumption-security screen: it fetches the card's random password and four
 * on/off switches (points, recharge, coupons, balance), lets the user toggle them, and sends the
 * current values back when the user leaves by the top button or the Back key. HTTP callbacks from
 * BaseActivity are turned into Message objects, and the handler updates the views from them. The
 * int flags hold the switch state that the checkbox listener, the handler and the save request
 * share. settingsLoaded blocks the save until a fetch has been parsed.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌 - 安全设置页面
 * 
 */
public class BrandSafetySettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	final String TAG = BrandSafetySettingActivity.class.getSimpleName();

	private CheckBox checkboxIntegral;// 积分
	private CheckBox checkboxRecharge;// 充值
	private CheckBox checkboxTicket;// 优惠券
	private CheckBox checkboxBalance;// 余额
	private TextView randomPassword;// 随机密码
	private String password = "";
	/**
	 * Each flag uses 1 for on and 0 for off. The flags start at 0 and are overwritten by the fetch
	 * and by each checkbox change.
	 */
	private int balance = 0;// 0关闭，1 开启
	private int integral = 0;// 0关闭，1 开启
	private int ticket = 0;// 0关闭，1 开启
	private int recharge = 0;// 0关闭，1 开启
	/**
	 * Becomes true only after all four flags have been read from the fetched JSON. While it is
	 * false, leaving the screen sends nothing, so the starting zeros are never saved over the
	 * server's values.
	 */
	private boolean settingsLoaded = false;// 安全设置是否已获取
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	private TextView txtTitle;
	private LinearLayout safeLayout;
	/**
	 * Taken from the "cardid" intent extra, or 0 if it is absent, and sent as cid in both
	 * requests.
	 */
	private int cardid;
	/**
	 * Codes 1 and 3 are both the httpId of the fetch and save requests and the handler's message
	 * code on success; 2 and 4 are the matching failure codes.
	 */
	private static final int GETSECURITYGET = 1;// 安全设置获取
	private static final int GETSECURITYGETLFAIL = 2;
	private static final int CARD_SECURITYSET = 3;// 安全设置设置
	private static final int CARD_SECURITYSET_FAIL = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_safety_setting_view);
		initTopStyle();
		initView();
	}

	private void initTopStyle(){
		Intent myIntent =getIntent();
		cardid=myIntent.getIntExtra("cardid", 0);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		// The label is a constant, so the same branch is always taken. The measured length picks
		// the two-, three- or four-character back button, and longer labels would be cut to four
		// for the widest button.
		Double lenth = StringUtils.subCharacter("设置");
		if (lenth <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText("设置");
		} else if (lenth == 3) {
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText("设置");
			// Only the chosen button gets this activity as its click listener; the others are
			// hidden or left as the layout sets them.
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (lenth == 4) {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText("设置");
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter("设置", 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}

		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("消费安全");	
	}
	
	private void initView() {
		checkboxIntegral = (CheckBox) findViewById(R.id.checkbox_integral);
		checkboxIntegral.setOnCheckedChangeListener(this);
		checkboxRecharge = (CheckBox) findViewById(R.id.checkbox_recharge);
		checkboxRecharge.setOnCheckedChangeListener(this);
		checkboxTicket = (CheckBox) findViewById(R.id.checkbox_ticket);
		checkboxTicket.setOnCheckedChangeListener(this);
		checkboxBalance = (CheckBox) findViewById(R.id.checkbox_balance);
		checkboxBalance.setOnCheckedChangeListener(this);
		randomPassword = (TextView) findViewById(R.id.random_password_id);
		randomPassword.setText("正在获取密码...");
		// The handler hides this progress on every message it handles, failures included.
		ShowProgress("正在加载...");
		// 卡安全获取
		String postUrl = "http://api.cardservice.example/api/uu/1.1/card/securityGet";
		// The fetch passes its parameters as a query-style string starting with &, while the save
		// uses name-value pairs.
		String params = "&cid=" + cardid;// 卡id
		doRequestUrl(postUrl, params, GETSECURITYGET);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		// Each checkbox maps to one flag. This also runs when the handler calls setChecked with a
		// changed state, which writes back the value that was just loaded.
		switch (buttonView.getId()) {
		case R.id.checkbox_integral:
			if(isChecked){
				integral=1;
			}else{
				integral=0;
			}
			break;
		case R.id.checkbox_recharge:
			if(isChecked){
				recharge=1;
			}else{
				recharge=0;
			}	
			break;
		case R.id.checkbox_ticket:
			if(isChecked){
				ticket=1;
			}else{
				ticket=0;
			}	
			break;
		case R.id.checkbox_balance:
			if(isChecked){
				balance=1;
			}else{
				balance=0;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:	
			// 安全设置设置
			String url = "http://api.cardservice.example/api/uu/1.1/card/securitySet";
			// Sends cid and the four flags as "0"/"1" strings. For example, with only balance on
			// it sends balance=1 and the other three as 0.
			List<BasicNameValuePair> params =new  ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cid", String.valueOf(cardid)));
			params.add(new BasicNameValuePair("integral", String.valueOf(integral)));
			params.add(new BasicNameValuePair("recharge", String.valueOf(recharge)));
			params.add(new BasicNameValuePair("ticket", String.valueOf(ticket)));
			params.add(new BasicNameValuePair("balance", String.valueOf(balance)));
			// The save is started and the activity is finished at once, without waiting for the
			// reply. The HTTP callbacks let CARD_SECURITYSET through while finishing, so its toast
			// still appears.
			if (settingsLoaded) super.doRequestUrl(url, params, CARD_SECURITYSET, "新消息设置");
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Repeats the top button's save-and-close path so that the hardware Back key also saves.
		// Returning true skips the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 安全设置设置
			String url = "http://api.cardservice.example/api/uu/1.1/card/securitySet";
			List<BasicNameValuePair> params =new  ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cid", String.valueOf(cardid)));
			params.add(new BasicNameValuePair("integral", String.valueOf(integral)));
			params.add(new BasicNameValuePair("recharge", String.valueOf(recharge)));
			params.add(new BasicNameValuePair("ticket", String.valueOf(ticket)));
			params.add(new BasicNameValuePair("balance", String.valueOf(balance)));
			if (settingsLoaded) super.doRequestUrl(url, params, CARD_SECURITYSET, "新消息设置");
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onHttpSuccess(int httpId, String result) {
		  // The set request is sent as the screen closes; its result is still shown.
		  if (isFinishing() && httpId != CARD_SECURITYSET)
		   {
		    return;
		   }
		  // For any other httpId, msg.what stays 0, which the handler ignores apart from hiding
		  // the progress.
		  Message msg = new Message();
		  // A reply counts as success only when MessageService parses it as successful. Otherwise
		  // it is reported as the matching failure even though the HTTP call succeeded, and no obj
		  // is attached.
		  if (MessageService.parseJsonToMessage(result).isSuccess()){
			  if(httpId == GETSECURITYGET){msg.what = GETSECURITYGET;}
			  if(httpId == CARD_SECURITYSET){msg.what = CARD_SECURITYSET;}
			  msg.obj = result;
			  handler.sendMessage(msg);
		   }else {
			  if(httpId == GETSECURITYGET){msg.what = GETSECURITYGETLFAIL;} 	
			  if(httpId == CARD_SECURITYSET){msg.what = CARD_SECURITYSET_FAIL;}
			  handler.sendMessage(msg);
		 }
	} 
	@Override
	public void onHttpFail(int httpId, Throwable e) {
	  // Uses the same finishing filter as onHttpSuccess: late fetch results are dropped after
	  // close, but save results are still shown.
	  if (isFinishing() && httpId != CARD_SECURITYSET)
	  {
	   return;
	  }
	  Message msg = new Message();	  	 
	  if(httpId == GETSECURITYGET){msg.what = GETSECURITYGETLFAIL;}
	  if(httpId == CARD_SECURITYSET){msg.what = CARD_SECURITYSET_FAIL;}
	  handler.sendMessage(msg);
	}

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so view
	 * updates posted from the callbacks run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {			
			case GETSECURITYGET:
				// The settings area is shown even if the parsing below fails.
				safeLayout = (LinearLayout) findViewById(R.id.saftlayout);
				safeLayout.setVisibility(View.VISIBLE);
				try {
					JSONObject jsObj = null;
					jsObj = new JSONObject(msg.obj.toString());
					// Expects {"data":[{...}]} and reads only the first element. A missing key or
					// an empty array throws and goes to the catch.
					JSONArray dataJson=jsObj.getJSONArray("data");
					jsObj=dataJson.getJSONObject(0);
					password = jsObj.getString("password");
					randomPassword.setText(password);
					balance = jsObj.getInt("balance");// 0关闭，1 开启
					integral = jsObj.getInt("integral");// 0关闭，1 开启
					recharge = jsObj.getInt("recharge");// 0关闭，1 开启
					ticket = jsObj.getInt("ticket");// 0关闭，1 开启
					// Set before the checkboxes are updated, once the flags hold server values. If
					// a getInt above throws, this stays false and no save is sent, but any flags
					// read before the failure keep their new values.
					settingsLoaded = true;
					// Any value other than 1 is shown as unchecked.
					if(balance==1){
						checkboxBalance.setChecked(true);
					}else{
						checkboxBalance.setChecked(false);
					}
					if(integral==1){
						checkboxIntegral.setChecked(true);
					}else{
						checkboxIntegral.setChecked(false);
					}
					if(recharge==1){
						checkboxRecharge.setChecked(true);
					}else{
						checkboxRecharge.setChecked(false);
					}
					if(ticket==1){
						checkboxTicket.setChecked(true);
					}else{
						checkboxTicket.setChecked(false);
					}				
				} catch (Exception e) {
					randomPassword.setText("加载失败");
					e.printStackTrace();
				}		
				break;
				
			case GETSECURITYGETLFAIL:			
				randomPassword.setText("加载失败");
				break;	
				
			case CARD_SECURITYSET:			
			     Toast.makeText(BrandSafetySettingActivity.this, "设置成功", Toast.LENGTH_SHORT)
				 .show();					
				break;	
				
			case CARD_SECURITYSET_FAIL:			
			     Toast.makeText(BrandSafetySettingActivity.this, "设置失败", Toast.LENGTH_SHORT)
				 .show();					
				break;	
							
			default:
				break;
			}
			System.gc();
		}
	};

}

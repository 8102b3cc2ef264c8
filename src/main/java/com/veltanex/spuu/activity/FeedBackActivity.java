/*
 * Collects free-text feedback from one input field, checks its trimmed length and sends it through
 * the base activity's request helper as a single "content" parameter. Submitting shows a progress
 * indicator first, and onHttpSuccess hides it and reads the JSON reply. A "success" value of 1
 * shows a thank-you dialog whose button closes the screen; any other reply shows the server's
 * message or a generic failure alert. The back key and the title bar's left button both close the
 * screen with the same slide-right animation.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FeedBackActivity extends BaseActivity {
	
	private EditText editText;
	private TextView btnSubmit;
	private TextView btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		btnSubmit = (TextView) findViewById(R.id.finish_Btn);
		editText = (EditText) findViewById(R.id.edit_content);

		btnSubmit.setOnClickListener(click);
		btnBack = (TextView)this.findViewById(R.id.btn_left);
		btnBack.setOnClickListener(backClick);
	}
	
	//击返回键
	@Override
	public boolean onKeyDown (int keyCode , KeyEvent event) {
		// Consuming the back key here, instead of passing it to super, lets the screen close with
		// the slide-right transition; other keys fall through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			FeedBackActivity.this.finish();
			FeedBackActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//返回按钮
	View.OnClickListener backClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			FeedBackActivity.this.finish();			
			FeedBackActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};
	
	//判断提交信息并提交
	private View.OnClickListener click = new View.OnClickListener(){
		
		public void onClick(View v) {
			// The trimmed text must be 1 to 499 characters. Whitespace-only input trims to length
			// 0 and gets the empty-input prompt, while exactly 500 characters fails the upper
			// check and gets the limit alert.
			if((editText.getText().toString().trim().length() > 0) && (editText.getText().toString().trim().length() < 500)){
				submitContent(editText.getText().toString().trim());
			}else if(editText.getText().toString().trim().length() == 0){
				showAlert("请输入您的宝贵意见后再提交！");
			}
			else{
				showAlert("抱歉，字数限制为500字！");
			}
		}
	};
	/**
	 *	提交信息
	 * 
	 */
	public void submitContent(String content){
		ShowProgress("正在提交信息...");
		// The trimmed text is sent as the single form pair "content". The progress indicator shown
		// above stays up until onHttpSuccess hides it.
		doRequestUrl("http://api.shop.example/api/uu/1.1/suggestion/add", Arrays.asList(new BasicNameValuePair("content", content)), 10089, "意见反馈");
	}
	
	public void showAlert(String message)
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	@Override
	public void onHttpSuccess(int httpTag, String response) {
		
		hideProgress();
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(response);
			Integer success = jsObj.getInt("success");
			// Only a success value of exactly 1 counts as accepted; any other number goes to the
			// failure branch.
			if (success == 1) {
				
				new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("提交成功，感谢您对尚品优优的支持！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FeedBackActivity.this.finish();
					}
				}).show();
			} else {
				hideProgress();
				// getString throws when "message" is absent, so a missing message leads to the
				// catch block's generic alert.
				String message = jsObj.getString("message");
				if(message != null){
					showAlertMessage(message);
				}else{
					showAlertMessage("提交失败！");
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks "success", also lands here and gets
			// the generic failure alert.
			hideProgress();
			e.printStackTrace();
			showAlertMessage("提交失败！");
		}
	}

}

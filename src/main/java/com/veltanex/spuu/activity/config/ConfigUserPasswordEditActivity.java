/*
 * Lets a logged-in user change their password. The Finish button runs doUpdateUserInfo, which
 * checks the old password against the locally stored one, requires a new password of at least six
 * characters entered twice identically, and then posts the change with request id 10989.
 * onHttpSuccess reads the JSON reply. On success it stores the new password in memory and,
 * encrypted to hex, under "password" in spConfig; otherwise it shows the server's message. Back
 * and the back key both close the screen with a slide-right animation.
 */
package com.veltanex.spuu.activity.config;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.LogTagUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.Arrays;

public class ConfigUserPasswordEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogTagUtil.makeLogTag(ConfigUserPasswordEditActivity.class);
	
	private TextView btnBack;// 返回
	private TextView btnFinish;// 完成
	private EditText edtOldPassword;
	private EditText edtNewPassword;
	private EditText edtNewPasswordAgain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		setContentView(R.layout.config_user_password_edit); // 设置Activity使用的xml布局文件
		initView(); // 初始化View
	}

	private void initView() {
		btnBack = (TextView) findViewById(R.id.btn_left);
		btnBack.setOnClickListener(this);// 返回
		
		btnFinish = (TextView) findViewById(R.id.finish_Btn);
		btnFinish.setOnClickListener(this);// 完成

		edtOldPassword = (EditText) findViewById(R.id.edt_old_password);
		edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
		edtNewPasswordAgain = (EditText) findViewById(R.id.edt_new_password_again);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void doUpdateUserInfo() {
		try {
			String oldPassword = edtOldPassword.getText().toString();
			String newPassword = edtNewPassword.getText().toString();
			String newPasswordAgain = edtNewPasswordAgain.getText().toString();
			// The old password is checked locally before any request is sent, and a mismatch
			// clears all three fields.
			if (oldPassword.equals(getCurrentPassword())) {
				// For example, "12345" (five characters) is rejected, while "123456" is accepted.
				if(newPassword.length()<6){
					Toast.makeText(this, "新密码不能小于6位字符或数字！", Toast.LENGTH_SHORT).show();
				}else{
					if (newPassword.equals(newPasswordAgain)) {
						ShowProgress("正在提交信息，请稍候...");
						// pwdNewChk carries newPassword because the confirmation was already
						// compared above. ShowProgress stays visible until onHttpSuccess hides it.
						doRequestUrl("http://api.app-service.example/api/uu/1.1/user/pwdEdit", Arrays.asList(new BasicNameValuePair("pwdNew", newPassword),
								new BasicNameValuePair("pwdNewChk", newPassword), new BasicNameValuePair("pwd", oldPassword)), 10989, TAG);
					} else {
						Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				}
				
			} else {
				Toast.makeText(this, "原密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				edtNewPassword.setText("");
				edtNewPasswordAgain.setText("");
				edtOldPassword.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpSuccess(int requestId, String value) {
		try {	
			JSONObject json = new JSONObject(value);
			// A missing "success" field throws a JSONException, which the catch below turns into
			// just hiding the progress indicator.
			if (Integer.valueOf(json.getInt("success")) == 1) {
				// The new password is read again from the field, so it is whatever the field holds
				// when the reply arrives.
				String password = edtNewPassword.getText().toString();// 保存修改的密码
				setCurrentPassword(password);
				AES_ECB_NoPadding_Hex aesECB_NoPadding_Hex = new AES_ECB_NoPadding_Hex();
				// The hex string replaces the "password" preference, the same key ConfigActivity
				// blanks on logout.
				String myhex = aesECB_NoPadding_Hex.getInstance("YOUR_16_CHAR_KEY").encrypt(password);
				SharedPreferences.Editor edt = spConfig.edit();
				edt.putString("password", myhex);
				edt.commit();
				hideProgress();
				showAlertMessageWithOutLoopFinish("密码修改成功，请记住新密码!");
			}else {
				hideProgress();
				// On failure the server's "message" text is logged and shown to the user as is.
				String msg = json.getString("message");
				Log.e(TAG, "修改密码失败："+msg);
				showAlertMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			hideProgress();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.finish_Btn:// 完成
			doUpdateUserInfo();
			break;
		}
	}

}

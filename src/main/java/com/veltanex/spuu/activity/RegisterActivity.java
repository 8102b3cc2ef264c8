/*
 * Registration screen. The user enters a name and a password twice, and after local checks both
 * are encrypted with AES_KEY and posted to the register URL. On a success reply the encrypted name
 * is saved under "username" in spConfig and the login screen opens; otherwise the server message
 * is shown. Leaving returns to login only when this screen was opened from there.
 */
package com.veltanex.spuu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.LogTagUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册帐号
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogTagUtil.makeLogTag(RegisterActivity.class);
	/**
	 * Request id passed to doRequestUrl for the registration call.
	 */
	private static final int REGIST = 1002;

	private EditText edtUserName;
	private EditText edtPassword;
	private EditText edtPasswordAgain;
	// 从哪个界面进入
	private String from;
	/**
	 * Encrypted user name, kept from doRegist until onHttpSuccess stores it.
	 */
	private String userNameEn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.register);
		from = getIntent().getStringExtra("from");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.finish_Btn).setOnClickListener(this);
		edtUserName = (EditText) findViewById(R.id.edt_username);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtPasswordAgain = (EditText) findViewById(R.id.edt_password_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			back();
			break;
		case R.id.finish_Btn:
			doRegist();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button, so login is reopened when needed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doRegist() {
		String userName = edtUserName.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();
		// Checks run in order and the first failure only shows a toast: an empty field, then a
		// password under 6 characters after trimming, then a mismatch with the repeated password.
		// For example, "abc12" fails the length check before the repeat is compared.
		if ("".equals(userName) || "".equals(password)) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码不能小于6位字符或数字！", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(edtPasswordAgain.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
		} else {
			// If encryption throws, the error is printed and neither progress nor a request
			// happens, since both come after it.
			try {
				// 与登录相同，用户名和密码加密后提交
				AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex().getInstance(AES_KEY);
				userNameEn = aes.encrypt(userName);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uname", userNameEn));
				params.add(new BasicNameValuePair("pwd", aes.encrypt(password)));
				ShowProgress("正在注册，请稍候...");
				doRequestUrl(SysParameter.REGISTER_URL, params, REGIST, TAG + "_用户注册");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHttpSuccess(int requestId, String result) {
		// The progress shown in doRegist is hidden before the reply is checked.
		hideProgress();
		MessageModel messageModel = MessageService.parseJsonToMessage(result);
		if (messageModel.isSuccess()) {
			// 登录界面据此填好用户名
			SharedPreferences.Editor editor = spConfig.edit();
			editor.putString("username", userNameEn);
			editor.commit();
			Toast.makeText(this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			// The transition is set right after finish so that it applies to leaving this screen.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			showAlertMessage(messageModel.getMessage());
		}
	}

	private void back() {
		// 登录界面打开注册时已关闭，返回时重新打开
		if ("LoginActivity".equals(from)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

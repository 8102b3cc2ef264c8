/*
 * Lets the user rate a brand and write a comment, then posts both to the comment/add endpoint. The
 * brand id comes from the launching intent. On a successful reply the screen is replaced by
 * UserCenterCommentActivity; other replies show an alert.
 */
package com.veltanex.spuu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class UserCenterCommentAddActivity extends BaseActivity {
	final String TAG = UserCenterCommentAddActivity.class.getSimpleName();
	private RatingBar rateBar;
	private EditText contentEditText;
	/**
	 * Defaults to 0 when the intent has no brandId extra.
	 */
	private Integer brandId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_submit);
		brandId = getIntent().getIntExtra("brandId", 0);

		Button finishBtn = (Button) findViewById(R.id.finish_Btn);
		rateBar = (RatingBar) findViewById(R.id.ratingBar1);
		contentEditText = (EditText) findViewById(R.id.editText_content);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
	}

	public void submitComment() {
		// The rating is sent as the RatingBar progress times ten, for example a progress of 3
		// becomes level "30".
		List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("content", contentEditText.getText().toString()),
				new BasicNameValuePair("level", String.valueOf(rateBar.getProgress() * 10)), new BasicNameValuePair("brandId", String.valueOf(brandId)));
		doRequestUrl("http://api.brandapp.example/api/uu/1.1/comment/add", params, 1003233, TAG);
		ShowProgress("正在提交您的评论，请稍候...");
	}

	/* 成功时执行的方法 */
	@Override
	public void onHttpSuccess(int flag, String jsonstr) {
		try {
			JSONObject jo = new JSONObject(jsonstr);
			String msg = "";
			Integer success = jo.getInt("success");
			// A missing success key raises JSONException and lands in the catch below; success 1
			// opens the list screen without a json extra, so that screen fetches the list itself.
			if (success == 1) {
				hideProgress();
				Intent itt = new Intent();
				itt.putExtra("brandId", brandId);
				itt.setClass(UserCenterCommentAddActivity.this,
						UserCenterCommentActivity.class);
				startActivity(itt);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				hideProgress();
				msg = jo.getString("message");
				Log.e(TAG, "登录失败：" + msg);
				showAlertMessage("格式错误");
			}
		} catch (JSONException e) {
			hideProgress();
			showAlertMessage("评论提交失败");
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the comment list screen before finishing, instead of only closing this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent itt = new Intent();
			itt.setClass(UserCenterCommentAddActivity.this,
					UserCenterCommentActivity.class);
			startActivity(itt);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

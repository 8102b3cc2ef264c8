/*
 * Shows a static help menu whose back button and four topic rows all route to one click handler on
 * the activity itself. The handler switches on the clicked view's id. The back button closes the
 * screen with the slide-right animation, and each topic row opens a dialog with fixed help text
 * through the base activity's alert helper.
 */
package com.veltanex.spuu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		initView();
	}
	
	/**
	 * Every view registered here needs a matching case in onClick; otherwise its taps do nothing.
	 */
	private void initView() {
		TextView leftButton = (TextView) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		LinearLayout help_list_gprs = (LinearLayout) findViewById(R.id.help_list_gprs);
		help_list_gprs.setOnClickListener(this);
		LinearLayout help_list_feedback = (LinearLayout) findViewById(R.id.help_list_feedback);
		help_list_feedback.setOnClickListener(this);
		LinearLayout help_list_integral = (LinearLayout) findViewById(R.id.help_list_integral);
		help_list_integral.setOnClickListener(this);
		LinearLayout help_list_password = (LinearLayout) findViewById(R.id.help_list_password);
		help_list_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.help_list_gprs:
			
			showAlertMessageWithOutLoop(("点击【主页】或我的品牌中的品牌卡logo，打开品牌卡界面，点击卡片的指南针图片，可查看当前品牌在您附近的商户列表"));
			break;
		case R.id.help_list_feedback:
			
			showAlertMessageWithOutLoop(("问题与建议可以通过【设置】中的【意见反馈】提出。"));
			break;
		case R.id.help_list_integral:
			
			showAlertMessageWithOutLoop(("1、验证积分：使用尚品扫描商品上的优码，如果您是第一次验证，则可获得积分；\n2、评论积分：对扫码的商品发表评论、获得积分；\n3、问卷积分：参与问卷调查、获得积分。"));
			break;
		case R.id.help_list_password:
			
			showAlertMessageWithOutLoop(("登录后进入【设置】、点击【账号管理】->修改密码"));
			break;
		}
	}
}

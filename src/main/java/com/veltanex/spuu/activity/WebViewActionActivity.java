/*
 * Displays the page from the "url" extra in a WebView under a title bar built from intent extras.
 * initTopStyle measures the back label with StringUtils.subCharacter to choose one of three back
 * buttons, and shows a right button only when rightName is non-empty; that button opens
 * StoreGroupActivity for the gift. The nested client keeps link navigation inside the same WebView
 * and shows BaseActivity's progress indicator from page start to page finish.
 */
package com.veltanex.spuu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.util.StringUtils;

public class WebViewActionActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView myWebView;
	private Button btnBack,btnBackThree,btnBackFour;
	private TextView txtTitle,btnRight,rightBtnTx;
	private RelativeLayout rightBtLy;
	private String backName = "",titleName = "" ,rightName = "", url;
	/**
	 * Defaults to 0 when absent; passed on as the string "cardid".
	 */
	private int giftId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_action_view);
		backName = getIntent().getStringExtra("backName");
		titleName = getIntent().getStringExtra("titleName");
		rightName = getIntent().getStringExtra("rightName");
		url = getIntent().getStringExtra("url");
		giftId = getIntent().getIntExtra("giftId", 0);
		initTopStyle();
		myWebView = (WebView) findViewById(R.id.web_action_view_id);
		// 设置该WebView要加载的页面URL
		myWebView.loadUrl(url);
		myWebView.setWebViewClient(new myWebViewClient());
	}

	private void initTopStyle() {
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText(titleName);
		btnRight = (TextView) findViewById(R.id.right_btn_id);
		rightBtnTx = (TextView) findViewById(R.id.right_btn_tx_id);
		rightBtLy = (RelativeLayout) findViewById(R.id.right_bt_ly);
		// An empty right label hides the whole right-button layout, so no click listener is
		// attached.
		if(!rightName.equals("")){
			rightBtLy.setVisibility(View.VISIBLE);
			rightBtnTx.setText(rightName);
			btnRight.setOnClickListener(this);
		}else{
			rightBtLy.setVisibility(View.GONE);
		}
		
		// Label length as a Double, compared with 2, 3 and 4 below to choose a button.
		Double length=StringUtils.subCharacter(backName);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(WebViewActionActivity.this);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(WebViewActionActivity.this);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		btnBackFour.setOnClickListener(WebViewActionActivity.this);
		
		// Up to 2 keeps the default button; 3 and 4 swap to wider buttons; longer labels go on the
		// four-wide button as StringUtils.subCharacter(backName, 4) returns them.
		if(length<=2){
			btnBack.setText(backName);
		}
		else if(length==3){
			btnBackThree.setText(backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}
		else if(length==4){
			btnBackFour.setText(backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		else{
			btnBackFour.setText(StringUtils.subCharacter(backName,4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// 事件处理
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_back:
		// All three back buttons act alike, since only one is visible at a time.
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			this.finish();
			// Slide-right transition, called immediately after finish so it applies to the return.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		case R.id.right_btn_id:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("backname", "奖品详情");
			intent.putExtra("cardid", String.valueOf(giftId));
			// Forwards this activity's own "cardId" extra unchanged.
			intent.putExtra("cid", getIntent().getStringExtra("cardId"));
			intent.setClass(WebViewActionActivity.this, StoreGroupActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 不需要调用系统默认的了
			view.loadUrl(url);
			// Loading the URL here and returning true keeps followed links inside this WebView.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Pairs with ShowProgress in onPageStarted, so the indicator spans each page load.
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			ShowProgress("正在加载...");
		}
	}
}

/*
 * Shows a membership rules page for one card in a WebView. onCreate reads the "cid" and "title"
 * extras, and initView labels a back button with the title and loads the rules page for that cid
 * with the doGetUrl suffix appended. The inner WebViewClient keeps link navigation inside the view
 * and shows a progress indicator from page start to page finish.
 */
package com.veltanex.spuu.activity.brandcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.util.StringUtils;

/**
 * @functions 获取VIP信息的webview
 * 
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = MemberActivity.class.getSimpleName();
	private WebView myWebView;
	//品牌ID
	private int cid;
	//标题
	private String title;
	private TextView txtTitle;
	private Button btnBack,btnBackThree,btnBackFour;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aitao_member);
		//得到跳转过来的cid
		cid = this.getIntent().getIntExtra("cid", 0);
		//标题
		title = this.getIntent().getStringExtra("title");
		initView();
	}

	private void initView()
	{

		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("会员说明");
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		// The Double from StringUtils.subCharacter picks the button: up to 2 uses btn_back,
		// exactly 3 uses btn_back_three, exactly 4 uses btn_back_four, and anything larger puts
		// subCharacter(title, 4) on btn_back_four; btn_back is hidden in every branch but the
		// first.
		Double stitle = StringUtils.subCharacter(title);
		if(stitle<=2)
		{
			btnBack.setOnClickListener(this);
			btnBack.setText(title);
			
		}
		else if(stitle==3)
		{
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(title);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(stitle==4){
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(title);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(title, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		// The debug log builds the same URL as the load below, so it shows exactly what is
		// requested.
		if (MyConstant.DEBUG)
			Log.d("VIP请求" + TAG, "https://api.service.example/api/uu/1.1/vip/rule?cid=" + cid + this.doGetUrl());

		myWebView = (WebView) findViewById(R.id.myWebView);
		//通过URL得到页面
		myWebView.loadUrl("https://api.service.example/api/uu/1.1/vip/rule?cid=" + cid + this.doGetUrl());
		myWebView.setWebViewClient(new myWebViewClient());

	}

	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
		// All three back buttons share one handler, since only the one chosen in initView gets
		// this listener.
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			MemberActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	class myWebViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			// Loading the link into this same WebView and returning true keeps navigation in the
			// app instead of handing it to another browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			ShowProgress("正在加载...");
		}
	}

}

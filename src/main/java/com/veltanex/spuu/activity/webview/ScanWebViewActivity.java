/*
 * Shows a web page whose URL comes from the intent extra keyed by the intent_weburl string
 * resource. The back button and the back key both finish the activity with a right-slide
 * transition. The inner client keeps link navigation inside the same WebView and calls
 * hideProgress from BaseActivity whenever a page finishes loading.
 */
package com.veltanex.spuu.activity.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;

/**
 * 
 * 活动，扫码出的webview专用Activity
 * 
 * 
 */
public class ScanWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView myWebView;
	private TextView txtTitle;
	private TextView btnBack;
	private TextView txtBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.scan_webview);
		initView();
	}

	private void initView() {
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText("优码验证");
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("解析详情");

		// The header labels are fixed text; only the WebView content depends on the incoming
		// intent.
		myWebView = (WebView) findViewById(R.id.webview);
		String url = getIntent().getStringExtra(
				getString(R.string.intent_weburl));
		// The client is installed right after the first load starts, and it handles every later
		// link click in the page.
		myWebView.loadUrl(url);
		myWebView.setWebViewClient(new myWebViewClient()); // 这一句使用WebViewClient，比较常见，不做注释
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the activity finishes, but the event is still passed on to
		// super.onKeyDown; other keys go to super unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Name: myWebViewClient Description: 类中复写了shouldOverrideUrlLoading，
	 * 当网页中有打开新链接事件，则会调用该方法。
	 * 
	 */
	class myWebViewClient extends WebViewClient {
		/**
		 * 此方法需要返回一个boolean类型的参数，返回true表示应用接手处理，
		 * 这里在当前WebView中加载新链接。
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * 页面加载结束后需要调用this.hideProgress()
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// hideProgress runs on every page finish, including pages reached through links, not
			// only the first load.
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onClick(View view) {
		// This does the same as the back-key path in onKeyDown, so both exits show the same
		// animation.
		if (view.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}

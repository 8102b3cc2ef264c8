/*
 * Bridges JavaScript in a WebView page to the hosting activity. The page can show a toast, hand
 * over scan JSON or an image list, and open ContactSaveActivity. setVar stores the JSON in
 * SysParameter.singscanjson and posts an empty message with what=1. setImg posts the parsed URL
 * list in obj with what=2. Both messages go to the Handler given through setHandler and are
 * dropped while none is set, so setHandler has to be called before the page invokes either method.
 */
package com.veltanex.spuu.activity.webview;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.ContactSaveActivity;
import com.veltanex.spuu.model.SingleScanManager;
import com.veltanex.spuu.model.WebViewImageManager;

import java.util.List;

/**
 *
 * 此类用于暴露给WebView网页中的方法，添加js调用
 *
 */
public class JavaScriptinterface {
	private BaseActivity mContext;
	private String fromActivity;
	private String title;
	private Handler handler;

	public JavaScriptinterface(BaseActivity c) {
		mContext = c;
	}

	public JavaScriptinterface(BaseActivity c, String fromActivity) {
		this.fromActivity = fromActivity;
		mContext = c;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	// 为js提供的方法
	@JavascriptInterface
	public void setVar(String jstitle, String data) {
		Log.e("setVar", data);
		// The raw JSON is kept in the static SysParameter field, so code outside this class can
		// read it once the what=1 message arrives.
		SysParameter.singscanjson = data;
		SingleScanManager.parseScan(SysParameter.singscanjson).getIsOwner();

		Message msg = new Message();
		msg.what = 1;

		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void setImg(String image) {
		Log.e("setImg", image);
		// The parsed URL list travels as msg.obj, so the receiver must cast obj back to
		// List<String> when what is 2.
		List<String> mimgUrlList = WebViewImageManager.parseImage(image);
		Message msg = new Message();
		msg.obj = mimgUrlList;
		msg.what = 2;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void addContact(String content) {
		Intent intent = new Intent();
		intent.setClass(mContext, ContactSaveActivity.class);
		intent.putExtra("content", content);
		mContext.startActivity(intent);
		// The transition is applied right after startActivity so the contact screen slides in from
		// the left.
		mContext.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}

/*
 * Posts form parameters to a URL in the background and hands the response string to the
 * PhotoActivity that started the task. onPreExecute shows a progress dialog. Its cancel action
 * dismisses the dialog, finishes the activity and sets TaskUtil's return flag. doInBackground
 * returns null when the network check fails or the request throws, and onPostExecute closes the
 * dialog and passes the result, null included, to getStoreDetailValue.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取商户图片的AsyncTask
 * 
 */
public class StoreMapGetImagesTask extends AsyncTask<String, Void, String> {

	private static final String CHARSET = "UTF-8";
	// 上下文
	private Context context;
	// 请求地址
	private String url;
	// 表单参数
	List<NameValuePair> formparams;
	public AlertDialog pBar;
	/**
	 * Static and shared by every instance; this class only reads it and passes it to each request.
	 */
	public static SharedPreferences spConfig;

	/**
	 * context must be a PhotoActivity, because both the cancel action and onPostExecute cast it to
	 * one.
	 */
	public StoreMapGetImagesTask(Context context, String url, List<NameValuePair> formparams) {
		super();
		this.context = context;
		this.url = url;
		this.formparams = formparams;
		pBar = new AlertDialog.Builder(context).create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			// 自定义进度条
			TaskUtil.ShowProgress(pBar, "正在获取内容,请稍候！", context, new View.OnClickListener() {
				public void onClick(View v) {
					if (pBar != null && pBar.isShowing()) {
						// 隐藏进度条
						pBar.dismiss();
					}
					((PhotoActivity) context).finish();
					TaskUtil.setReturn(true);// 任务放弃
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// 检测网络是否可用
			if (!HttpUtils.checkNetWork(context)) {
				return result;
			}
			result = TaskUtil.getHttpPost(context, formparams, url, spConfig);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		try {
			if (pBar != null && pBar.isShowing()) {
				pBar.dismiss();
			}
			((PhotoActivity) context).getStoreDetailValue(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

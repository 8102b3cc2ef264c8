/*
 * An AsyncTask that posts form parameters to a URL off the main thread and hands the reply to
 * PrizesSurveyActivity.initView. onPreExecute shows a progress dialog whose cancel action closes
 * the activity and calls TaskUtil.setReturn(true). doInBackground returns null when there is no
 * network or the post throws. onPostExecute closes the dialog and passes the result, possibly
 * null, on. The context must be a PrizesSurveyActivity, because both callbacks cast it.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.activity.brandcard.PrizesSurveyActivity;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class PrizesSurveyTask extends AsyncTask<String, Void, String> {
	private static final String CHARSET = "UTF-8";
	private String url;
	private Context context;
	private String detail;
	List<NameValuePair> formparams;
	public AlertDialog pBar;
	/**
	 * Static, so each new task replaces the preferences for every instance; doInBackground reads
	 * them when the post runs.
	 */
	public static SharedPreferences spConfig;

	public PrizesSurveyTask(Context context, String url,
			List<NameValuePair> formparams, SharedPreferences spConfig,
			String detail) {
		this.context = context;
		this.url = url;
		PrizesSurveyTask.spConfig = spConfig;
		this.formparams = formparams;
		// The dialog is built at construction with the caller's context and is shown later, in
		// onPreExecute.
		pBar = new AlertDialog.Builder(context).create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			TaskUtil.ShowProgress(pBar, "正在获取内容,请稍候！", context,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pBar != null && pBar.isShowing()) {
								pBar.dismiss();
							}
							((PrizesSurveyActivity) context).finish();
							TaskUtil.setReturn(true);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			// 检测是否连接网络
			if (!HttpUtils.checkNetWork(context)) {
				return null;
			} else {
				result = TaskUtil.getHttpPost(context, formparams, url,
						spConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A failure while dismissing the dialog or in initView is caught and printed here, so it
		// does not propagate out of the callback.
		try {
			if (pBar != null && pBar.isShowing()) {
				pBar.dismiss();
			}
			((PrizesSurveyActivity) context).initView(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

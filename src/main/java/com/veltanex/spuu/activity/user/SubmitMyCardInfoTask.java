/*
 * Posts form parameters to a URL on a background thread while a dialog shows a wait message, then
 * hands the response string to the hosting MyBusinessCardActivity through isSubmitSuccess. The
 * context must be that activity, because both the dialog's click handler and onPostExecute cast
 * it. The result is null when there is no network or the request throws.
 */
package com.veltanex.spuu.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class SubmitMyCardInfoTask  extends AsyncTask<String,Void,String>{
	private static final String CHARSET = "UTF-8";
	private Context context;
	private String url;
	List<NameValuePair> formparams ;

	/**
	 * Static, so each new task overwrites the value every other instance reads.
	 */
	public static SharedPreferences spConfig;

	public AlertDialog pBar;

	public SubmitMyCardInfoTask(Context context, String url,List<NameValuePair> formparams,SharedPreferences spConfig) {
		this.context = context;
		this.url = url;
		this.formparams = formparams;
		SubmitMyCardInfoTask.spConfig = spConfig;
		this.pBar = new AlertDialog.Builder(context).create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			TaskUtil.ShowProgress(pBar, "正在获取内容,请稍候！", context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog button abandons the wait: it closes the dialog, finishes the
					// activity and sets TaskUtil's return flag, while the background request runs
					// on.
					if(pBar!=null&&pBar.isShowing()){
						pBar.dismiss();
			
					}

					((MyBusinessCardActivity) context).finish();
					TaskUtil.setReturn(true);
				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			if(!HttpUtils.checkNetWork(context)){
				return null;
			}

			return TaskUtil.getHttpPost(context,formparams, url,spConfig);
			

			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			
			if(pBar!=null&&pBar.isShowing()){
				pBar.dismiss();
			}		

			((MyBusinessCardActivity) context).isSubmitSuccess(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

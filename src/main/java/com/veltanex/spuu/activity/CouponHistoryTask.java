/*
 * Fetches coupon history for CouponHistoryActivity with one POST on a background thread and hands
 * the raw response text back to that activity. onPreExecute shows a progress dialog whose cancel
 * action closes the activity and sets TaskUtil's return flag. doInBackground posts formparams to
 * url, and onPostExecute dismisses the dialog and passes the result on. The context must be a
 * CouponHistoryActivity; any other context makes the casts throw, and those exceptions are caught
 * and printed.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.activity.brandcard.CouponHistoryActivity;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**下载历史核销券的数据*/
public class CouponHistoryTask extends AsyncTask<String, Void, String> {
    private static final String CHARSET = "UTF-8";
    private Context context;
    private String url;
    /**
     * Static, so each new task overwrites the value seen by every instance.
     */
    public static SharedPreferences spConfig;
    public AlertDialog pBar;
    List<NameValuePair> formparams;

    public CouponHistoryTask(Context context,  String url,  SharedPreferences spConfig, List<NameValuePair> formparams) {
        this.context = context;
        this.url = url;

        // Assigning through this writes the shared static field.
        this.spConfig = spConfig;
        this.formparams = formparams;
        pBar = new AlertDialog.Builder(context).create();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
        	/*
             * 显示自定义对话框
             */
            TaskUtil.ShowProgress(pBar, "正在获取内容,请稍候！", context, new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != pBar && pBar.isShowing()) {
                        pBar.dismiss();
                    }
                    ((CouponHistoryActivity)context).finish();
                    TaskUtil.setReturn(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Returns null both when there is no network and when the request throws, so the
            // activity receives null for either failure.
            if (HttpUtils.checkNetWork(context)) {
                //创建HttpPost请求
                String SysInfo = TaskUtil.getHttpPost(context, formparams, url,  spConfig);
                return SysInfo;

            } else {

                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The dialog is dismissed before the result is delivered, and getCouponListValue is
            // called even when the result is null.
            if (null != pBar && pBar.isShowing()) {
                pBar.dismiss();
            }
            ((CouponHistoryActivity)context).getCouponListValue(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

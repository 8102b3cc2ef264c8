/*
 * Loads coupon data for DiscountCouponActivity with one POST on a background thread and returns
 * the raw response text to that activity. onPreExecute shows a progress dialog whose cancel action
 * closes the activity and sets TaskUtil's return flag. doInBackground posts formparams to url, and
 * onPostExecute dismisses the dialog and calls initCouponDate with the result. The context must be
 * a DiscountCouponActivity; any other context makes the casts throw, and those exceptions are
 * caught and printed.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.activity.brandcard.DiscountCouponActivity;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**网络请求下载优惠券的数据*/
public class CouponTask extends AsyncTask<String, Void, String> {
    private static final String CHARSET = "UTF-8";
    /**
     * Static, so constructing any task replaces the value shared by all instances.
     */
    public  static SharedPreferences spConfig;
    private Context context;
    public AlertDialog pBar;
    private String url;
    private String detail;
    private String cid;
    private List<NameValuePair> formparams;

    public CouponTask(Context context, String cid, String url, SharedPreferences spConfig, List<NameValuePair> formparams,String detail) {
        this.context = context;
        this.detail = detail;
        this.cid = cid;
        this.url = url;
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
                // Cancelling dismisses the dialog, closes the discount coupon page and raises
                // TaskUtil's return flag; this listener does not call cancel on the task.
                public void onClick(View v) {
                    if (null != pBar && pBar.isShowing()) {
                        pBar.dismiss();
                    }
                    ((DiscountCouponActivity)context).finish();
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
                //创建HttpPost对象,执行POST请求
                String result = TaskUtil.getHttpPost(context, formparams, url, spConfig);
                return result;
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
            // The dialog is dismissed first, and initCouponDate is called even when the result is
            // null.
            if (null != pBar && pBar.isShowing()) {
                pBar.dismiss();
            }
            ((DiscountCouponActivity)context).initCouponDate(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

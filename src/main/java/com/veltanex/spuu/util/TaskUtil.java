/*
 * Builds and sends form-encoded HTTP POST requests that carry device and session parameters, and
 * shows a custom progress dialog. getSid and getImei prefer values cached in SysParameter over
 * SharedPreferences, and getHttpPost adds both to each request. A shared static flag set through
 * setReturn acts as a cancel request: getHttpPost checks it before sending and after each stage of
 * reading the response, returns null, and clears it.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.constant.MyConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TaskUtil {
    /**
     * Shared by all callers; once set, the next check in getHttpPost consumes it.
     */
    private static boolean isReturn = false;

    private final static String CHARSET = "UTF-8";

    /**
     * A null or empty SysParameter.sid falls back to the stored "sid" preference, which defaults
     * to an empty string.
     */
    public static String getSid(SharedPreferences preferences) {
        if (SysParameter.sid != null && !"".equals(SysParameter.sid))
            return SysParameter.sid;

        if (preferences.getString("sid", "") == null)
            return "";

        return preferences.getString("sid", "");
    }

    public static String getImei(SharedPreferences preferences) {
        if (SysParameter.imei != null && !"".equals(SysParameter.imei))
            return SysParameter.imei;

        if (preferences.getString("imei", "") == null)
            return "";

        return preferences.getString("imei", "");
    }

    public static void ShowProgress(AlertDialog progressDialog, String showMessage, Context context, View.OnClickListener onClickListener) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // progressDialog must not be null. show() runs before setContentView so the dialog window
        // exists when the custom layout is installed and its views are looked up.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.getWindow().setContentView(R.layout.progress_dialog);
        TextView txt_show = (TextView) progressDialog.findViewById(R.id.txt_show);
        Button btn_back = (Button) progressDialog.findViewById(R.id.btn_back);

        // Messages over 10 characters get a smaller font; over 15 they are cut, e.g. a
        // 20-character message shows its first 15 plus "...".
        if (showMessage.length() > 10) {
            txt_show.setTextSize(15);
        }
        if (showMessage.length() > 15) {
            showMessage = showMessage.substring(0, 15) + "...";
        }

        txt_show.setText(showMessage);

        btn_back.setOnClickListener(onClickListener);
    }

    /**
     * context must be an Activity because of the casts below, and the caller's param list is
     * appended to in place. Returns the body for status 200, an empty string for other codes or a
     * missing entity, and null on exception or cancellation.
     */
    public static String getHttpPost(Context context, List<NameValuePair> param, String strURL, SharedPreferences preferences) {
        String result = "";
        DefaultHttpClient httpclient = null;
        try {
            if (param == null) {
                param = new ArrayList<NameValuePair>();
            }
            if (isReturn()) {
                setReturn(false);
                return null;
            }

            // IMEI
            param.add(new BasicNameValuePair("imei", TaskUtil.getImei(preferences)));
            // sid
            String sid = getSid(preferences);
            if (!sid.equals("")) {
                param.add(new BasicNameValuePair("sid", sid));
            }
            // 版本
            param.add(new BasicNameValuePair("ver", "1.9.30"));
            // 系统参数
            param.add(new BasicNameValuePair("system", "android"));
            param.add(new BasicNameValuePair("clientcode", "spuu"));
            // 手机型号
            param.add(new BasicNameValuePair("phonemodel", android.os.Build.MODEL));
            // 屏幕宽度
            param.add(new BasicNameValuePair("width", String.valueOf(((Activity) context)
                    .getWindowManager().getDefaultDisplay().getWidth())));
            // 屏幕高度
            param.add(new BasicNameValuePair("height", String.valueOf(((Activity) context)
                    .getWindowManager().getDefaultDisplay().getHeight())));

            // The encoded form is a string entity, so the debug log can read it and it can still
            // be sent afterwards.
            HttpEntity httpentity = new UrlEncodedFormEntity(param, "UTF-8");

            if (MyConstant.DEBUG)
                Log.i("Post=====================================>_请求", strURL + "?" + EntityUtils.toString(httpentity, "UTF-8"));

            HttpPost httppost = new HttpPost(strURL);
            httppost.setEntity(httpentity);
            // A new client is made per call; the finally block shuts its connection manager down
            // whatever the outcome.
            httpclient = (new DefaultHttpClient());

            HttpResponse httpresponse = httpclient.execute(httppost);
            // Checked again after the blocking execute so a request cancelled while in flight
            // returns null instead of a result.
            if (isReturn()) {
                setReturn(false);
                return null;
            }
            int code = httpresponse.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity resEntity = httpresponse.getEntity();
                if (isReturn()) {
                    setReturn(false);
                    return null;
                }

                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity, CHARSET);
                    if (isReturn()) {
                        setReturn(false);
                        return null;
                    }
                    if (MyConstant.DEBUG)
                        Log.i("Post=====================================>_结果", result);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    public static boolean isReturn() {
        return isReturn;
    }

    public static void setReturn(boolean isReturn) {
        TaskUtil.isReturn = isReturn;
    }
}

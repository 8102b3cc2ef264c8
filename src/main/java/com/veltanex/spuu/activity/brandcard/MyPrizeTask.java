/*
 * Fetches one gift list in the background for MyPrizeActivity. It shows a cancellable progress
 * dialog, posts formparams to url, parses the "data" array into MyGiftBean objects, and hands the
 * list, or null on any failure, to the activity setter picked by isPrize. The context must be a
 * MyPrizeActivity, because both the dialog handler and onPostExecute cast it. A cancel tap
 * finishes the activity and raises TaskUtil's shared return flag. doInBackground checks that flag
 * once the response arrives and drops the response if it is set.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.veltanex.spuu.model.MyGiftBean;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的奖品数据
 */
public class MyPrizeTask extends AsyncTask<List<MyGiftBean>, Void, List<MyGiftBean>> {

    private static final String CHARSET = "UTF-8";

    private Context context;
    private String url;
    private boolean isPrize;
    /**
     * Static, so constructing any task replaces the value that every instance uses.
     */
    public static SharedPreferences spConfig;
    public AlertDialog pBar;
    List<NameValuePair> formparams;

    public MyPrizeTask(Context context, String url, SharedPreferences spConfig, List<NameValuePair> formparams, boolean isPrize) {
        this.context = context;
        this.url = url;
        MyPrizeTask.spConfig  = spConfig;
        this.isPrize = isPrize;
        this.formparams = formparams;
        pBar = new AlertDialog.Builder(context).create();
    }

    /**
     * 显示加载中条
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The handler dismisses the dialog, finishes the activity and sets the return flag;
            // the request already in flight keeps running, and only its result is discarded.
            TaskUtil.ShowProgress(pBar, "正在获取内容,请稍候！", context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pBar != null && pBar.isShowing()) {
                        pBar.dismiss();
                    }
                    ((MyPrizeActivity) context).finish();
                    TaskUtil.setReturn(true);
                }
            });
        } catch (Exception e) {
            // If the dialog cannot be shown, the failure is only logged and the request still
            // runs.
            e.printStackTrace();
        }
    }

    /**
     * 后台请求
     */
    @Override
    protected List<MyGiftBean> doInBackground(List<MyGiftBean>... params) {
        try {

            boolean isConnect = HttpUtils.checkNetWork(context);
            // No network gives null, which the activity shows as no records.
            if (!isConnect) {
                return null;
            } else {
                String retVal = TaskUtil.getHttpPost(context, formparams, url, spConfig);
                JSONObject jsonObject = new JSONObject(retVal);
                //如果标记为true则不再执行请求同步及跳转
                if (TaskUtil.isReturn()) {
                    TaskUtil.setReturn(false);
                    return null;
                }
                //json解析
                List<MyGiftBean> giftList = new ArrayList<MyGiftBean>();
                JSONArray dataJsons = jsonObject.getJSONArray("data");
                // An empty "data" array yields an empty list, which the setters treat the same as
                // null.
                for (int i = 0, len = dataJsons.length(); i < len; i++) {
                    jsonObject = dataJsons.getJSONObject(i);
                    MyGiftBean giftInfo = new MyGiftBean();
                    // Fields are set in order, so a failure keeps those already set: a missing
                    // "time" still adds an item with id, title, logo and type, while a non-numeric
                    // "id" adds an item with none of them set.
                    try {
                        giftInfo.setId(Integer.parseInt(jsonObject.getString("id")));
                        giftInfo.setTitle(jsonObject.getString("title"));
                        giftInfo.setLogo(jsonObject.getString("logo"));
                        giftInfo.setType(jsonObject.getString("type"));
                        giftInfo.setTime(jsonObject.getString("time"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    giftList.add(giftInfo);
                }
                return giftList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request also clears the flag so that the next task is not discarded.
            TaskUtil.setReturn(false);
        }
        return null;
    }

    /**
     * 获取数据
     */
    @Override
    protected void onPostExecute(List<MyGiftBean> giftList) {
        try {
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
            }
            // isPrize was fixed at construction, so the result goes to the tab that requested it
            // even if the user has switched tabs since.
            if(isPrize){
			 ((MyPrizeActivity)context).setDailingDateToGridView(giftList);
            }else{
				((MyPrizeActivity)context).setYilingDateToGridView(giftList);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

package com.veltanex.spuu.json;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncHttpWraper {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private final static int MAX_TIME_OUT=1000*30;//最大超时时间，毫秒
    static {
        client.setTimeout(MAX_TIME_OUT);
        client.setMaxRetriesAndTimeout(2, MAX_TIME_OUT);
    }

    public static void requestHttpPost(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler) {
        RequestParams requestParams = new RequestParams();
        for(int i=0;i<params.size();i++){
            NameValuePair valuePair=params.get(i);
            requestParams.add(valuePair.getName(), valuePair.getValue());
        }
        Log.i("url:", url+requestParams);
        client.post(url, requestParams, responseHandler);
    }

    public static void requestHttpPost(String url, String postData, AsyncHttpResponseHandler responseHandler) {
        RequestParams requestParams = new RequestParams();
        String [] datas = postData.split("&");
        if(datas!=null && datas.length>0){
        	for(int i=0;i<datas.length;i++){
        		String [] pp = datas[i].split("=", 2);
        		if(pp!=null && pp.length ==2){
        			requestParams.add(pp[0], pp[1]);
        		}
        	}
        }
        client.post(url, requestParams, responseHandler);
    }
    
    public static void requestHttpGet(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void downloadFile(String url, FileAsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
}

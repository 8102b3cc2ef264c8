/*
 * Sends form posts, GETs and file downloads through one static AsyncHttpClient, so callers never
 * build a client and every request shares the same timeout and retry settings. The static
 * initializer configures that client once, when the class loads. Each method then hands its
 * request and handler to the library, which runs the call off the caller's thread and reports the
 * result through the handler.
 */
package com.veltanex.spuu.json;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

import org.apache.http.NameValuePair;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class AsyncHttpWraper {
    private static AsyncHttpClient client = new AsyncHttpClient() {
        // 每个请求用自己的上下文：共用的上下文会把一个请求的连接交给同时进行的另一个请求
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext shared, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            // A BasicHttpContext built on the shared one reads through to it for any attribute it
            // does not hold itself, while attributes set during this request stay local to it.
            return super.sendRequest(httpClient, new BasicHttpContext(shared), request, contentType, handler, context);
        }
    };
    private final static int MAX_TIME_OUT=1000*30;//最大超时时间，毫秒
    static {
        client.setTimeout(MAX_TIME_OUT);
        // The timeout is 30 000 ms (1000 * 30), and a failed request is retried at most twice,
        // with the library's default retry sleep between tries.
        client.setMaxRetriesAndTimeout(2, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    public static void requestHttpPost(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler) {
        RequestParams requestParams = new RequestParams();
        // Each pair becomes a form field, in list order; the log line below prints the url
        // followed by the params.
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
        		// Limit 2 splits only at the first '=', so the chunk "b=x=y" yields field b with
        		// value "x=y", while a chunk with no '=' such as "c" is dropped.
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

    /**
     * The handler writes the body to its own file; otherwise this is the same GET as
     * requestHttpGet.
     */
    public static void downloadFile(String url, FileAsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
}

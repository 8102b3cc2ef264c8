/*
 * Callback contract used by HttpGetClient: a body on success, a failure kind, or download progress
 * as bytes received against the total.
 */
package com.veltanex.spuu.json;

public interface HttpEventCallBack
{	
	 public enum HttpRetId 
	 {
		 EHttpRecvHeader,
		 EHttpResSucceeded,
		 EHttpResCanceled,
		 EHttpResFailed,
		 EHttpResTimerOut,
		 EHttpResException,
		 EHttpBadGATE
	 }
	 void onHttpSuccess(int Uid, String retData);
	 void onHttpFail(int Uid, HttpRetId failedType);
	 void OnHttpReceived(int Uid, int data_recved, int data_total); //监听http接收
}

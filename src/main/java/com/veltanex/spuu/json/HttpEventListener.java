/*
 * Single-callback listener that reports a request id, an outcome kind and any returned text.
 */
package com.veltanex.spuu.json;

public interface HttpEventListener
{	
	 public enum HttpRetId 
	 {
		 EHttpResReading,
		 EHttpResSucceeded,
		 EHttpResCanceled,
		 EHttpResFailed,
		 EHttpResTimerOut,
		 EHttpResException
	 }

    void OnHttpDataReceived(int Uid, HttpRetId retId, String retData);
}

/*
 * Downloads a URL with GET into a local file, making up to three attempts in one synchronous call.
 * SetHttpGetParasGetFile looks up the active APN, records the URL and target file, and then runs
 * startDownLoad on the calling thread. cancelRequest can be called from another thread: it sets a
 * volatile flag that the download checks between steps and inside the read loop, and it
 * disconnects the current connection. Cookies from the first successful response are kept in a
 * static string shared by all instances, and they are only sent on POST requests.
 */
package com.veltanex.spuu.sping.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileGetClient {
	final String TAG = FileGetClient.class.getSimpleName();

	private final int HTTP_READ_BUF_SIZE = 1024;
	private final String HTTP_S_KACCEPT = "*/*";
	private final String HTTP_S_KUSERAGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)";

	private String httpUrlString;
	/**
	 * Response code of the latest attempt; later attempts overwrite it.
	 */
	private int httpResode;
	private HttpURLConnection httpConn;
	/**
	 * Volatile so a cancel from another thread is seen by the download loop without locking.
	 */
	private volatile boolean isCanceled = false;

	private String method;

	private String postData;

	/**
	 * Shared by every instance. Once set, it is never cleared or re-read.
	 */
	public static String cookieString = null;

	final String CMWAP = "cmwap";

	private String toSaveFileName = null;

	/**
	 * Starts empty; set to null when the APN lookup throws, and getExtraInfo can also leave it
	 * null.
	 */
	private String apn = "";

	/**
	 * With no active network the previous apn value is left as it was.
	 */
	public void getNetApn(Context ctx) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
			apn = info.getExtraInfo();
	}

	private String getApn() {
		return apn;
	}

	public void SetHttpGetParasGetFile(Context ctx, String urlstr, String toSaveFN) {

		httpUrlString = urlstr;
		Log.e("", "httpUrlString:" + httpUrlString);
		try {
			getNetApn(ctx);
		} catch (Exception e) {
			apn = null;
		}

		method = "GET";
		toSaveFileName = toSaveFN;
		startDownLoad();
	}

	public void cancelRequest() {
		isCanceled = true;
		disConnect();
	}

	/**
	 * Only a 200 response with a positive Content-Length and a non-empty target file name ends the
	 * loop early. Every other outcome, including thrown exceptions, disconnects or is logged, and
	 * then the next of the three attempts runs. A cancel returns at once and skips any remaining
	 * attempts.
	 */
	public void startDownLoad() {
        for(int i=0;i<3;i++) {
            try {
                String headHost = "";
                URL url;
                // cmwap goes through the carrier proxy with the real host in X-Online-Host
                if (getApn() != null && getApn().equals(CMWAP)) {
                    int mhttpStart = httpUrlString.indexOf('/', 7);
                    headHost = httpUrlString.substring(7, mhttpStart);
                    String targetURL = httpUrlString.substring(mhttpStart);
                    url = new URL("http://10.0.0.172:80" + targetURL);
                } else {
                    url = new URL(httpUrlString);
                }

                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoInput(true);
                httpConn.setDoOutput(method.equals("POST"));
                httpConn.setUseCaches(false);
                httpConn.setRequestMethod(method);

                httpConn.setConnectTimeout(1000 * 10);

                httpConn.setRequestProperty("Accept", HTTP_S_KACCEPT);
                httpConn.setRequestProperty("User-Agent", HTTP_S_KUSERAGENT);
                httpConn.setRequestProperty("Charset", "UTF-8");
                if (cookieString != null && method.equals("POST"))
                    httpConn.setRequestProperty("Cookie", cookieString);
                if (getApn() != null && getApn().equals(CMWAP))
                    httpConn.setRequestProperty("X-Online-Host", headHost);
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("Accept", HTTP_S_KACCEPT);
                httpConn.setRequestProperty("User-Agent", HTTP_S_KUSERAGENT);
                // Checked after each blocking step so that a cancel stops work before the next
                // network call.
                if (isCanceled)
                    return;

                if (method.equals("POST")) {
                    OutputStream outStrm = httpConn.getOutputStream();
                    byte[] tmp = postData.getBytes();
                    outStrm.write(tmp);
                    outStrm.close();
                }
                if (isCanceled)
                    return;

                httpResode = httpConn.getResponseCode();

                Log.e(TAG, "httpResode:" + httpResode);
                if (isCanceled)
                    return;

                if (httpResode == 200) {
                    getCookie(httpConn);
                    int content = httpConn.getContentLength();
                    Log.e("httpGetClient", "content size:" + content);
                    // A Content-Length of 0 or -1 (unknown) saves nothing, and the attempt is
                    // counted like a failure.
                    if (content > 0 && toSaveFileName != null && !"".equals(toSaveFileName)) {
                        byte[] readbuf = new byte[HTTP_READ_BUF_SIZE];
                        InputStream httpIStream = httpConn.getInputStream();
                        try {
                            FileOutputStream fos = new FileOutputStream(toSaveFileName);
                            try {
                                int data_recved = 0;
                                int data_total = 0;
                                // Stops after exactly Content-Length bytes, or when read returns 0
                                // or less, or on cancel. After a cancel, the bytes already written
                                // stay in the file and the retries end.
                                while (!isCanceled && data_total < content) {
                                    data_recved = httpIStream.read(readbuf, 0, HTTP_READ_BUF_SIZE);
                                    Log.e("HttpGetClient", "data_recved:" + data_recved + "--data_total:" + data_total + "--content:" + content);
                                    if (data_recved > 0) {
                                        fos.write(readbuf, 0, data_recved);
                                        // Flushed per chunk so that the bytes received are on disk
                                        // even if a later read throws.
                                        fos.flush();
                                        data_total += data_recved;
                                    } else {
                                        break;
                                    }
                                }
                            } finally {
                                fos.close();
                            }
                        } finally {
                            httpIStream.close();
                        }
                        disConnect();
                        break;
                    }
                    disConnect();
                } else if (httpResode == 301 || httpResode == 302) {
                    Log.e("http:", "Error redirect");
                    disConnect();
                } else if (httpResode == 502 || httpResode == 408) {
                    disConnect();
                } else {
                    Log.e("http:", "Error other");
                    disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("exce http:", String.format("exception:%s", e.getMessage()));
            }
        }
		
	}

	/**
	 * httpConn is null until the first attempt opens a connection.
	 */
	private void disConnect() {
		if (httpConn != null)
			httpConn.disconnect();
	}

	/**
	 * Walks header fields by index until getHeaderField returns null, and joins every Set-Cookie
	 * value with a trailing semicolon. For example, "a=1" and "b=2" give "a=1;b=2;". With no
	 * Set-Cookie header the result is "", which still counts as set.
	 */
	private void getCookie(HttpURLConnection httpURLConnection) {

		if (cookieString == null) {
			Log.e("cookie", "start get cookie");
			String key;
			String itemAtloc;
			StringBuffer cookies = new StringBuffer();
			for (int loc = 0;; loc++) {
				itemAtloc = httpURLConnection.getHeaderField(loc);
				if (itemAtloc == null)
					break;
				key = httpURLConnection.getHeaderFieldKey(loc);

				if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
					cookies.append(itemAtloc + ";");
				}
			}
			cookieString = cookies.toString();
		}
	}
}

/*
 * Sends form-encoded HTTP POST requests on background threads and reports each outcome to an
 * HttpEventCallBack, either as success with the response text or as failure with a HttpRetId code;
 * it also downloads a URL to a file on the calling thread. Each post saves its task id, URL and
 * parameters in fields. When a 200 response carries a message with "登录" after its first character,
 * the worker logs in again, stores the returned sid in SysParameter.sid, puts it into the saved
 * parameters and resends once. Every request uses the single client from getHttpClient, except the
 * first attempt of the list-parameter post, which builds its own client and shuts it down. A
 * volatile cancel flag stops callbacks from firing but does not stop a request.
 */
package com.veltanex.spuu.json;

import android.util.Log;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.json.HttpEventCallBack.HttpRetId;
import com.veltanex.spuu.sping.service.MessageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance handles one request at a time. post overwrites httpTaskId, url and parameters or
 * formparams, and the relogin retry reads them later on the worker thread. A second post on the
 * same instance before the first ends makes that retry send the newer values under the newer task
 * id.
 */
public class MHttpClient {
	
	private static final String CHARSET = "UTF-8";
	//HttpClient只有一个实例,所有连接共享
	private static HttpClient httpClient;
	/**
	 * Invoked only from the worker threads started by post, never from the caller's thread, so any
	 * UI work inside it has to be moved to the main thread.
	 */
	private HttpEventCallBack mNetCallBack;
	/**
	 * Size in bytes of each chunk that downFile copies from the response stream to the file.
	 */
	private final int HTTP_READ_BUF_SIZE = 10240;
	private String url;
	private String parameters;
	private List<NameValuePair> formparams;
	/**
	 * Task id that the relogin and resend methods pass to the callback, since they take no taskid
	 * parameter of their own.
	 */
	private int httpTaskId;
	//任务是否已经取消
	private volatile boolean isCanceled = false;
	private static final String TAG = "MHttpClient";
	
	//构造函数
	public MHttpClient(HttpEventCallBack callback){
		mNetCallBack = callback;
	}
	
	public void setCanceled(boolean b){
		// Each callback checks this flag just before it fires. Setting it does not interrupt the
		// worker, so the HTTP exchange, including any relogin and resend, still runs to the end.
		isCanceled = b; 
	}
	
	/**
	 * 下载文件
	 * @param http_url
	 * @param filename
	 * @return
	 */
	public boolean downFile(String http_url, String filename){
		
		// Blocks until the whole body is written, so it must not run on the Android main thread.
		// Returns false on a non-200 status, on a missing entity, or on any IOException while
		// connecting, reading or writing.
		try {
			HttpGet get = new HttpGet(http_url);
			HttpResponse response = getHttpClient().execute(get);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				return false;
			}
			HttpEntity entity = response.getEntity();
			if(entity == null){
				return false;
			}
			File file = new File(filename);
			FileOutputStream fos = null;
			InputStream is = entity.getContent();
			// done turns true only after every write, the flush and the close succeed. The finally
			// block uses it to delete a partly written file, and it closes the response stream in
			// every case so the pooled connection is released.
			boolean done = false;
			try {
				fos = new FileOutputStream(file);
				byte[] buf = new byte[HTTP_READ_BUF_SIZE];
				int len= 0;
				while ((len = is.read(buf)) != -1 ){
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
				done = true;
			} finally {
				try {
					if(fos != null){
						fos.close();
					}
				} finally {
					// fos is null only when opening the file failed, and then nothing was written
					// that needs removing.
					if(!done && fos != null){
						file.delete();
					}
					is.close();
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 向指定服务器推动Post请求
	 * @param taskid
	 * @param url
	 * @param formparams
	 */
	public void post(final int taskid, final String url, final List<NameValuePair> formparams,final String detail){
		// These fields are what the relogin and resend read if the server asks for a new login.
		// They are set before the thread starts, so Thread.start makes them visible to the worker.
		this.httpTaskId = taskid;
		this.url = url;
		this.formparams = formparams;
		Thread t = new Thread(){
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 12000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
				try {	
					// An empty URL is reported as EHttpResTimerOut rather than EHttpResFailed, and
					// no request is sent.
					if(url.equals("")){
						if(!isCanceled){
							mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResTimerOut);
						}
						return;
					}
					//提交post请求
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
					// UrlEncodedFormEntity holds its encoded body in memory, so reading it here
					// for the log leaves it intact for sending. The log shows the form body as a
					// query string, e.g. url?a=1&b=2.
					if(MyConstant.DEBUG){
						Log.i(detail+"_请求", url+"?"+EntityUtils.toString(entity,CHARSET));
					}
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					// This request builds its own client, with the shared client's timeouts, and shuts
					// it down when done. Only the relogin and the retry go through getHttpClient().
					HttpResponse response = client.execute(httpPost);
					// Only status 200 counts. Any other status, including other 2xx codes, is
					// reported as EHttpResFailed without reading the body.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity resEntity = response.getEntity();
						if(resEntity != null){
							String result = EntityUtils.toString(resEntity, CHARSET);
							if(MyConstant.DEBUG){
								Log.i(detail+"_结果", result);
							}
							if(!isCanceled){
								//登录检查(愚钝的检查)
								String message = null;
								// A parse exception, or a parsed message that is null, leaves
								// message null, and the result then goes to the callback as a
								// success.
								try {
									message = MessageService.parseJsonToMessage(result).getMessage();
								} catch (Exception e) {
								}
								// indexOf must be greater than zero, so the word has to appear
								// after the first character. For "请重新登录" it gives 3 and a relogin
								// starts, while a message beginning with "登录" gives 0 and is
								// delivered as a success. The relogin runs on this worker thread,
								// and its outcome, not this response, reaches the callback.
								if(message != null && message.indexOf("登录")>0){//此为需要重新登录的消息字段
									doLoginNew();
								}else{
									//返回成功结果
									mNetCallBack.onHttpSuccess(taskid, result);
								}
							}
						}else{
							if(!isCanceled){
								mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
							}
						}
					}else{
						if(!isCanceled){
							mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				} catch (ClientProtocolException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				} catch (IOException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				} finally {
					// Runs on every path, including the early return for an empty URL and after a
					// relogin and resend. The shared client used by those two stays open.
					client.getConnectionManager().shutdown();
				}
			}
		};
		// post returns as soon as the thread starts, and the result arrives only through the
		// callback. Every call creates a new thread.
		t.start();
	}
	
	/**
	 * 向指定服务器推动Post请求
	 * @param taskid
	 * @param url
	 * @param parameters 提交参数 字符串
	 */
	public void post(final int taskid, final String url, final String parameters){
		// Unlike the list version, this path sends the first attempt through the shared client and
		// keeps the raw string, which doHttpAgain parses again for a retry.
		this.httpTaskId = taskid;
		this.url = url;
		this.parameters = parameters;
		Thread t = new Thread(){
			public void run() {
				try {	
					if(url.equals("")){
						if(!isCanceled){
							mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResTimerOut);
						}
						return;
					}
					
					// Pairs are split without URL-decoding and then percent-encoded by the entity,
					// so values must be passed unencoded; an already encoded %20 would be sent as
					// %2520.
					List<NameValuePair> params = parseStrToNameValuePair(parameters);
					//提交post请求
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					HttpResponse response = getHttpClient().execute(httpPost);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity resEntity = response.getEntity();
						if(resEntity != null){
							String result = EntityUtils.toString(resEntity, CHARSET);
							Log.e("请求结果:",result);
							if(!isCanceled){
								//登录检查(愚钝的检查)
								try {
									// A parse failure, a null message (its NullPointerException is
									// caught here), or a message without the word after its first
									// character all end in onHttpSuccess with the raw result.
									if(MessageService.parseJsonToMessage(result).getMessage().indexOf("登录")>0){//此为需要重新登录的消息字段
										doLogin();
									}else{
										//返回成功结果
										mNetCallBack.onHttpSuccess(taskid, result);
									}
								} catch (Exception e) {
									//返回成功结果
									mNetCallBack.onHttpSuccess(taskid, result);
								}
							}
						}else{
							if(!isCanceled){
								mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
							}
						}
					}else{
						if(!isCanceled){
							mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				} catch (ClientProtocolException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				} catch (IOException e1) {
					if(!isCanceled){
						mNetCallBack.onHttpFail(taskid, HttpRetId.EHttpResFailed);
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Splits on '&' and then at the first '='. For "a=1&b=&c&d=x=y" the result is (a,1), (b,""),
	 * (c,""), (d,"x=y"). An empty input, or an empty part between "&&", yields a pair with an
	 * empty name and value, while a trailing '&' adds nothing. Repeated names are all kept in
	 * order.
	 */
	private List<NameValuePair> parseStrToNameValuePair(String str){
		List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
		String[] list = str.split("&");
		for (int i = 0; i < list.length; i++) {
			String[] ss = list[i].split("=", -1);
			// A part with no '=' gives length 1 and an empty value.
			if(ss.length == 1){
				nameValues.add(new BasicNameValuePair(ss[0], ""));
			}else if(ss.length == 2){
				nameValues.add(new BasicNameValuePair(ss[0], ss[1]));
			}else{
				String s= list[i].substring(list[i].indexOf("=")+1);
				nameValues.add(new BasicNameValuePair(ss[0], s));
			}
		}
		return nameValues;
	}
	
	/**
	 * 选择登录(表单参数列表版本)
	 */
	private void doLoginNew(){
		try {
			// The login body is the list from BaseActivity.getPostList with uname and pwd
			// appended, read from SysParameter at the time of the relogin. Every outcome is
			// reported under httpTaskId.
			List<NameValuePair> params = BaseActivity.getPostList();
			params.add(new BasicNameValuePair("uname", SysParameter.currentUserName));
			params.add(new BasicNameValuePair("pwd", SysParameter.currentPassword));
			// 提交post请求
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
			HttpPost httpPost = new HttpPost("https://api.shop.example/api/uu/1.1/user/login");
			httpPost.setEntity(entity);
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String result = EntityUtils.toString(resEntity, CHARSET);
					if (!isCanceled) {
						// The login response must be a JSON object with a string sid. Otherwise
						// the JSONException is caught below and the task fails without a resend. A
						// canceled task neither stores the sid nor resends.
						SysParameter.sid = new JSONObject(result).getString("sid");
						doHttpAgainNew();
					}
				} else {
					if (!isCanceled) {
						mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
					}
				}
			} else {
				if (!isCanceled) {
					mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
				}
			}
		} catch (UnsupportedEncodingException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (ClientProtocolException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (IOException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (JSONException e) {
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新登录后，用新的 sid 替换请求中已失效的 sid
	 */
	private static void renewSid(List<NameValuePair> params) {
		// Every pair named "sid" is replaced in place, keeping its position. A list without a sid
		// pair stays unchanged, and the resend then carries no sid.
		for (int i = 0; i < params.size(); i++) {
			if ("sid".equals(params.get(i).getName())) {
				params.set(i, new BasicNameValuePair("sid", SysParameter.sid));
			}
		}
	}

	/**
	 * 重新请求post(表单参数列表版本)
	 */
	private void doHttpAgainNew() {
		try {
			// The same formparams list is encoded again for the resend, with the new sid.
			renewSid(formparams);
			// renewSid has just replaced entries in the same list the caller handed to post, so
			// the caller sees the new sid there too. The resend's response goes straight to the
			// callback with no further login check, so each post gets at most one relogin.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String result = EntityUtils.toString(resEntity, CHARSET);
					Log.e("请求结果:", result);
					if (!isCanceled) {
						mNetCallBack.onHttpSuccess(httpTaskId, result);
					}
				} else {
					if (!isCanceled) {
						mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
					}
				}
			} else {
				if (!isCanceled) {
					mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
				}
			}
		} catch (UnsupportedEncodingException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (ClientProtocolException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (IOException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		}
	}

	/**
	 * 选择登录
	 */
	private void doLogin(){
		try {
			// The user name and password go in as pairs, so '&' in them stays part of the value;
			// the common parameters follow.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uname", SysParameter.currentUserName));
			params.add(new BasicNameValuePair("pwd", SysParameter.currentPassword));
			// addAll adds the common parameters to this new list, so the list from getPostList is
			// not modified here; doLoginNew appends to that list instead.
			params.addAll(BaseActivity.getPostList());
			// 提交post请求
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
			HttpPost httpPost = new HttpPost("https://api.shop.example/api/uu/1.1/user/login");
			httpPost.setEntity(entity);
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String result = EntityUtils.toString(resEntity, CHARSET);
					if (!isCanceled) {
						// Same rules as in doLoginNew: the response must carry a string sid, and a
						// canceled task neither stores it nor resends.
						SysParameter.sid = new JSONObject(result).getString("sid");
						doHttpAgain();
					}
				} else {
					if (!isCanceled) {
						mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
					}
				}
			} else {
				if (!isCanceled) {
					mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
				}
			}
		} catch (UnsupportedEncodingException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (ClientProtocolException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (IOException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (JSONException e) {
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 重新请求post
	 */
	private void doHttpAgain() {
		try {
			// The stored parameter string is parsed again, so the resent body matches the first
			// attempt but for the new sid.
			List<NameValuePair> params = parseStrToNameValuePair(parameters);
			// The string kept in parameters still holds the old sid; only this parsed copy gets
			// the new one. The result is delivered without another login check.
			renewSid(params);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String result = EntityUtils.toString(resEntity, CHARSET);
					Log.e("请求结果:", result);
					if (!isCanceled) {
						mNetCallBack.onHttpSuccess(httpTaskId, result);
					}
				} else {
					if (!isCanceled) {
						mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
					}
				}
			} else {
				if (!isCanceled) {
					mNetCallBack.onHttpFail(httpTaskId,HttpRetId.EHttpResFailed);
				}
			}
		} catch (UnsupportedEncodingException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (ClientProtocolException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		} catch (IOException e1) {
			Log.w(TAG, e1.getMessage());
			if (!isCanceled) {
				mNetCallBack.onHttpFail(httpTaskId, HttpRetId.EHttpResFailed);
			}
		}
	}

	/**
	 * Built once on the first call and returned to every later caller, and synchronized keeps
	 * concurrent first calls from building two clients. A ThreadSafeClientConnManager lets string
	 * posts, downFile and relogins on different threads share it. The pool wait is 10000 ms, the
	 * connect timeout 12000 ms and the read timeout 30000 ms. A timeout surfaces as an
	 * IOException, which the posts report as EHttpResFailed and downFile turns into false.
	 */
	public static synchronized HttpClient getHttpClient(){
		if(null == httpClient) {
			//基本参数(HTTP_1.1, UTF_8)
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// With expect-continue on, a POST first sends its headers with "Expect: 100-continue"
			// and waits for the server's reply before sending the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params,
					"Mozilla/5.0" +
					"(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) " +
					"AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			//超时设置
			//从连接池取连接的timeout
			ConnManagerParams.setTimeout(params, 10000);
			//连接超时
			HttpConnectionParams.setConnectionTimeout(params, 12000);
			//IO读写超时
			HttpConnectionParams.setSoTimeout(params, 30000);
			//SChReg
			SchemeRegistry schReg = new SchemeRegistry();
			// http on port 80 and https on port 443 are the only schemes registered, so URLs with
			// any other scheme cannot be executed by this client.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			//使用线程安全的连接管理器
			ThreadSafeClientConnManager conMag = new ThreadSafeClientConnManager(params, schReg);
			
			// This connection manager and these params serve every later request through the
			// client, and nothing in this class shuts it down.
			httpClient = new DefaultHttpClient(conMag, params);
		}
		return httpClient;
	}
}

/*
 * Runs one blocking HTTP request on whichever thread calls run, and reports the outcome through an
 * HttpEventCallBack as a body string, as download progress, or as a failure kind. A caller first
 * sets the target with SetHttpGetParas (a POST of postData) or SetHttpGetParasGetFile (a GET saved
 * to a file), then runs the object. The caller may call cancelRequest from another thread, which
 * silences later callbacks and disconnects. Cookies from any 200 response are kept in the static
 * cookieString and sent on later POSTs from every instance. When a text reply mentions login,
 * doLogin posts the stored credentials and saves the returned sid, then doHttpAgain repeats the
 * original request with that sid.
 */
package com.veltanex.spuu.json;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.sping.service.MessageService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpGetClient  implements Runnable
{
    final String TAG = HttpGetClient.class.getSimpleName();
    /**
     * Chunk size for file downloads. A known length of 2500 bytes takes at least three reads
     * (1024, 1024, 452), and each read is followed by an OnHttpReceived call.
     */
    private final int HTTP_READ_BUF_SIZE = 1024;
    private final String HTTP_S_KACCEPT = "*/*";
    private final String HTTP_S_KUSERAGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)";
    /**
     * Volatile because cancelRequest may run on another thread and must see the connection that
     * run, doLogin or doHttpAgain opened most recently.
     */
    private volatile HttpURLConnection httpConn;
    private HttpEventCallBack mNetCallBack;
    
    private int httpTaskId;
    private String httpUrlString;
    private String postData;
    /**
     * Static, so one value is shared by every instance and thread; getCookie replaces it whenever
     * a 200 response carries Set-Cookie, and only POSTs send it.
     */
    public static String cookieString;//记住cookie
    /**
     * Replaced by a fresh buffer each time a text body is read; file downloads leave it as it was,
     * so after a download it is empty or holds an earlier text.
     */
    public StringBuffer returnJsonSb;
    /**
     * Set by cancelRequest and never cleared, so a cancelled instance stays silent if it is run
     * again.
     */
    private volatile boolean isCanceled = false;
    private int httpResode;
    final String CMWAP = "cmwap";
    private String toSaveFileName = null;
    /**
     * Extra info of the active network. It stays "" when no network is active and becomes null if
     * the lookup throws; either way the url is used directly.
     */
    private String apn = "";
    
    /**
     * run needs one of the setters first; while method is null the request cannot be built, and
     * the failure is reported as EHttpResException.
     */
    String method = null;
    
    public HttpGetClient(HttpEventCallBack callback)
    {
    	this.mNetCallBack = callback;
    	this.returnJsonSb = new StringBuffer();;
    }
    
	/**
	 * Any exception here propagates, and both setters catch it and set apn to null; with no active
	 * network, apn keeps its previous value.
	 */
	public void getNetApn(Context context) throws Exception {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null) {
			apn = net.getExtraInfo();
		}
    }
    
	private String getApn(){
		return apn;
	}
	
    /**
     * 设置请求参数
     * @param url http网址
     * @param postData post参数
     * @param taskId 请求任务ID
     */
    public void SetHttpGetParas(Context context, String url, String postData, int taskId)
    {
    	// Marks a POST of postData exactly as given, so it must already be form-encoded, because
    	// run writes its bytes unchanged under a form Content-Type.
    	this.httpUrlString = url;
    	this.postData = postData;
    	this.httpTaskId = taskId;
    	Log.e("", "httpUrlString:"+httpUrlString);
    	try {
    		getNetApn(context);
        	} catch (Exception e) {
        		apn = null;
        	}
    	this.method = "POST";
    }
    /**
     * 设置请求参数
     * @param url http网址
     * @param afile 本地路径下载
     * @param taskId 请求任务ID
     */
    public void SetHttpGetParasGetFile(Context context, String url,String postData, String afile, int taskId)
    {
    	// Same as SetHttpGetParas but for a GET; a non-empty afile makes run stream the body to
    	// that path, and postData is stored but a GET never writes it.
    	this.httpUrlString = url;
    	this.postData = postData;
    	this.httpTaskId = taskId;
    	Log.e("", "httpUrlString:"+httpUrlString);
    	try {
    		getNetApn(context);
        } catch (Exception e) {
        	apn = null;
        }
    	this.method = "GET";
    	toSaveFileName = afile;
    }

    
    /**
     * 取消请求
     */
    public void cancelRequest()
    {
    	// The flag is set before disconnecting, so a read that fails because of the disconnect
    	// lands in a catch that sees isCanceled and stays silent.
    	this.isCanceled = true;
    	disConnect();
    }

	@Override
	public void run() {
		try
		{
			// An empty url is reported as EHttpResTimerOut without opening a connection; a null
			// url throws here instead and is reported as EHttpResException.
			if(httpUrlString.equals("")) 
			{
				mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResTimerOut); //执行响应事件
				return;
			}
			
			URL  url;
			String headerHost = "";
			if (getApn()!= null&&getApn().equals(CMWAP)){
				int start = httpUrlString.indexOf('/', 7);
				headerHost = httpUrlString.substring(7, start);
	            String lpage = httpUrlString.substring(start);
	            url = new URL("http://"+"10.0.0.172" + ":" + "80" + lpage);
	        }else{
	            url = new URL(httpUrlString);
	        }
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoInput(true); // 允许输入流，即允许下载
			httpConn.setDoOutput(true);// 允许输出流，即允许上传
			httpConn.setUseCaches(false);// 不使用缓冲
			httpConn.setRequestMethod(method);
			
			//设置头部
			httpConn.setConnectTimeout(30000);//设置超时时间
			httpConn.setReadTimeout(30000);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Accept", HTTP_S_KACCEPT);
			httpConn.setRequestProperty("User-Agent", HTTP_S_KUSERAGENT);
			httpConn.setRequestProperty("Charset", "UTF-8");
			
			// Only POSTs carry the cookie, so downloads never send it.
			if (cookieString != null && method.equals("POST")) {
				httpConn.setRequestProperty("Cookie", cookieString);
			}
			
			if (getApn()!= null&&getApn().equals(CMWAP)){
				httpConn.setRequestProperty("X-Online-Host",headerHost);
			}
			
			httpConn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded");
			// These repeat the earlier Accept and User-Agent values; setRequestProperty replaces a
			// header rather than adding one, so each is sent once.
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			
			// Each cancel check between stages returns with no callback at all, and the finally
			// block still disconnects.
			if (isCanceled) return;
			//开始上传参数
			if (method.equals("POST")) {
				OutputStream outStr = httpConn.getOutputStream();
				// getBytes uses the platform default charset.
				outStr.write(postData.getBytes());
				outStr.close();
			}
			
			if (isCanceled) return;
			
			// getResponseCode sends the request if it is not yet sent and blocks for the status
			// line; a 30 s read timeout surfaces as an exception, not as 408.
			httpResode = httpConn.getResponseCode();
			Log.e(TAG, "httpResode:"+httpResode);
			
			if (isCanceled) return;
			// 若状态码为200,连接成功,获取数据

			if (httpResode == HttpURLConnection.HTTP_OK) 
			{
				
				// 保存cookie
				getCookie(httpConn);
				//获取返回内容
				int content_size = httpConn.getContentLength();
				Log.e("httpGetClient", "content size:"+content_size);
				
				int data_total = 0;
				// getContentLength gives -1 when the length is unknown, and that still passes this
				// test; only an explicit zero length skips reading.
				if (content_size != 0)
				{
					if (toSaveFileName != null && !"".equals(toSaveFileName)){//保存文件
						byte[] buffer = new byte[HTTP_READ_BUF_SIZE];
						InputStream inStr = httpConn.getInputStream();
						FileOutputStream output = new FileOutputStream(toSaveFileName);
						try {
						// With an unknown length (-1), the loop runs until read returns 0 or less,
						// and OnHttpReceived gets -1 as the total; with a known length, it also
						// stops once data_total reaches that length.
						while (content_size < 0 || data_total < content_size)
						{
							if(isCanceled){
								output.close();
								return;
							}
							
							// 读取数据
							int data_recved = inStr.read(buffer, 0,HTTP_READ_BUF_SIZE);
							Log.e("HttpGetClient", "data_recved:"+data_recved+"--data_total:"+data_total+ "--content:"+content_size);
							if (data_recved <= 0) break;
							output.write(buffer, 0, data_recved);
							output.flush();
							data_total += data_recved;
							if(!isCanceled){
								mNetCallBack.OnHttpReceived(httpTaskId, data_total, content_size);
							}
						}
						} finally {
							// This also runs on the cancel return, so both streams are always
							// closed; closing output a second time has no effect.
							output.close();
							inStr.close();
						}
					}else{
						// Decoded with the platform default charset; readLine drops line endings
						// and each line gets "\n", so "a\r\nb" is stored as "a\nb\n".
						BufferedReader br = new BufferedReader(
								new InputStreamReader(httpConn.getInputStream()));
						returnJsonSb = new StringBuffer();
						String s;
						try {
						while ((s = br.readLine()) != null) {
							if(isCanceled){
								br.close();
								return;
							}
							returnJsonSb.append(s).append("\n");
						}
						} finally {
							br.close();
						}
						Log.e("服务器返回：", returnJsonSb.toString());
					}
				}
                System.out.println(isCanceled + "isCanceled=========");
				// A non-empty body is parsed as a message, and if that parse throws, the body is
				// still passed on as a success.
				if (!isCanceled && returnJsonSb != null && !returnJsonSb.toString().equals("")){
				//服务端提示需要登录时，自动重新登录后再次请求
					try{
                        // A message containing the login text hands over to doLogin, which reports
                        // the outcome itself; this first body is then never delivered.
                        if(MessageService.parseJsonToMessage(returnJsonSb.toString()).getMessage().indexOf("登录") > 0) {
                            doLogin();
                        }else {
                            mNetCallBack.onHttpSuccess(httpTaskId, returnJsonSb.toString()); //执行响应事件
                        }
					}catch (Exception e){
						mNetCallBack.onHttpSuccess(httpTaskId, returnJsonSb.toString());
					}
					
				}else if(!isCanceled){
					mNetCallBack.onHttpSuccess(httpTaskId, returnJsonSb.toString()); //执行响应事件
				}
			}else if ((HttpURLConnection.HTTP_MOVED_PERM == httpResode)|| (HttpURLConnection.HTTP_MOVED_TEMP == httpResode)) {
				Log.e("http:", "Error redirect");//重定向
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}else if ( 502 == httpResode) 
			{
				 if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpBadGATE); //执行响应事件
			}
			else if ( 408 == httpResode) 
			{
				if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResTimerOut); //执行响应事件
			}
			else{
				Log.e("http:", "Error other");
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}
	      disConnect();//断开链接
		}catch (Exception e){
			e.printStackTrace();
			Log.e("exce http:", String.format("exception:%s",e.getMessage()));
			// Any exception, including I/O errors caused by cancelRequest's disconnect, becomes
			// EHttpResException unless the request was cancelled.
			if(!isCanceled){
				mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResException); //执行响应事件
			}
		}finally{
			disConnect();
		}
	  }
	
	/**
	 * 登录
	 */
	private void doLogin(){
		// Opens a new connection into httpConn, so cancelRequest now aborts the login, and run's
		// finally later disconnects whichever connection is current.
		try
		{
			URL  url;
			String headerHost = "";
			String loginUrl = "http://api.shop.example/api/uu/1.1/user/login";
			if (getApn()!= null&&getApn().equals(CMWAP)){
				int start = loginUrl.indexOf('/', 7);
				headerHost = loginUrl.substring(7, start);
	            String lpage = loginUrl.substring(start);
	            url = new URL("http://"+"10.0.0.172" + ":" + "80" + lpage);
	        }else{
	            url = new URL(loginUrl);
	        }
			httpConn = (HttpURLConnection) url.openConnection();
			// The read timeout stays at 30 s, but the connect timeout below is 10 s, shorter than
			// in run.
			httpConn.setReadTimeout(30000);
			httpConn.setDoInput(true); // 允许输入流，即允许下载
			httpConn.setDoOutput(true);// 允许输出流，即允许上传
			httpConn.setUseCaches(false);// 不使用缓冲
			httpConn.setRequestMethod("POST");// 使用POST请求
			
			//设置头部
			httpConn.setConnectTimeout(10000);//设置超时时间
			httpConn.setRequestProperty("Accept", HTTP_S_KACCEPT);
			httpConn.setRequestProperty("User-Agent", HTTP_S_KUSERAGENT);
			httpConn.setRequestProperty("Charset", "UTF-8");
			
			// method is still the original request's, so the cookie and the login body below are
			// sent only when that request was a POST.
			if (cookieString != null && method.equals("POST")) {
				httpConn.setRequestProperty("Cookie", cookieString);
			}
			
			if (getApn()!= null&&getApn().equals(CMWAP)){
				httpConn.setRequestProperty("X-Online-Host",headerHost);
			}
			
			httpConn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			
			if (isCanceled) return;
			//开始上传参数
			if (method.equals("POST")) {
				OutputStream outStr = httpConn.getOutputStream();
				
				StringBuffer params = new StringBuffer();
		        // User name and password are URL-encoded, and a null value becomes the text "null"
		        // through String.valueOf; getPostStr is appended exactly as it returns.
		        params.append("uname=" + URLEncoder.encode(String.valueOf(SysParameter.currentUserName), "UTF-8"))
		             .append("&pwd=" + URLEncoder.encode(String.valueOf(SysParameter.currentPassword), "UTF-8"))
		             .append(BaseActivity.getPostStr())
		             ;
				outStr.write(params.toString().getBytes());
				outStr.close();
			}
			
			if (isCanceled) return;
			
			httpResode = httpConn.getResponseCode();
			Log.e(TAG, "httpResode:"+httpResode);
			
			if (isCanceled) return;
			// 若状态码为200,连接成功,获取数据

			if (httpResode == HttpURLConnection.HTTP_OK) 
			{
				// 保存cookie
				getCookie(httpConn);
				//获取返回内容
				int content_size = httpConn.getContentLength();
				Log.e("httpGetClient", "content size:"+content_size);
				
				int data_total = 0;
				if (content_size > 0)
				{
					if (toSaveFileName != null && !"".equals(toSaveFileName)){//保存文件
						byte[] buffer = new byte[HTTP_READ_BUF_SIZE];
						InputStream inStr = httpConn.getInputStream();
						FileOutputStream output = new FileOutputStream(toSaveFileName);
						while (data_total < content_size)
						{
							if(isCanceled){
								output.close();
								return;
							}
							
							// 读取数据
							int data_recved = inStr.read(buffer, 0,HTTP_READ_BUF_SIZE);
							Log.e("HttpGetClient", "data_recved:"+data_recved+"--data_total:"+data_total+ "--content:"+content_size);
							if (data_recved <= 0) break;
							output.write(buffer, 0, data_recved);
							output.flush();
							data_total += data_recved;
							if(!isCanceled){
								mNetCallBack.OnHttpReceived(httpTaskId, data_total, content_size);
							}
						}
						output.close();
					}else{

						BufferedReader br = new BufferedReader(
								new InputStreamReader(httpConn.getInputStream()));
						returnJsonSb = new StringBuffer();
						String s;
						while ((s = br.readLine()) != null) {
							if(isCanceled){
								br.close();
								return;
							}
							returnJsonSb.append(s).append("\n");
						}
						br.close();
					}
				}

                System.out.println(isCanceled + "isCanceled=========");
				if (!isCanceled){
					// The login reply must be a JSON object with a string sid; a parse error or a
					// missing sid throws and is reported as EHttpResException. The sid is stored
					// first so doHttpAgain can put it into the body.
					JSONObject jsonObject = new JSONObject(returnJsonSb.toString());
					//取出当前登录数据
					SysParameter.sid = jsonObject.getString("sid");
					//再次执行上一个接口请求
					doHttpAgain();
				}
			}else if ((HttpURLConnection.HTTP_MOVED_PERM == httpResode)|| (HttpURLConnection.HTTP_MOVED_TEMP == httpResode)) {
				Log.e("http:", "Error redirect");//重定向
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}else if ( 502 == httpResode) 
			{
				 if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpBadGATE); //执行响应事件
			}
			else if ( 408 == httpResode) 
			{
				if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResTimerOut); //执行响应事件
			}
			else{
				Log.e("http:", "Error other");
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}
	      disConnect();//断开链接
		}catch (Exception e){
			e.printStackTrace();
			Log.e("exce http:", String.format("exception:%s",e.getMessage()));
			if(!isCanceled){
				mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResException); //执行响应事件
			}
		}
	}
	
	/**
	 * 重新登录后再次执行请求，并替换其中的sid
	 */
	private void doHttpAgain(){
		// Repeats the original request to httpUrlString, with the same method and host rewrite as
		// run, on a new connection stored in httpConn.
		try
		{
			
			URL  url;
			String headerHost = "";
			if (getApn()!= null&&getApn().equals(CMWAP)){
				int start = httpUrlString.indexOf('/', 7);
				headerHost = httpUrlString.substring(7, start);
				String lpage = httpUrlString.substring(start);
				url = new URL("http://"+"10.0.0.172" + ":" + "80" + lpage);
			}else{
				url = new URL(httpUrlString);
			}
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setReadTimeout(30000);
			httpConn.setDoInput(true); // 允许输入流，即允许下载
			httpConn.setDoOutput(true);// 允许输出流，即允许上传
			httpConn.setUseCaches(false);// 不使用缓冲
			httpConn.setRequestMethod(method);
			
			//设置头部
			httpConn.setConnectTimeout(10000);//设置超时时间
			httpConn.setRequestProperty("Accept", HTTP_S_KACCEPT);
			httpConn.setRequestProperty("User-Agent", HTTP_S_KUSERAGENT);
			httpConn.setRequestProperty("Charset", "UTF-8");
			
			if (cookieString != null && method.equals("POST")) {
				httpConn.setRequestProperty("Cookie", cookieString);
			}
			
			if (getApn()!= null&&getApn().equals(CMWAP)){
				httpConn.setRequestProperty("X-Online-Host",headerHost);
			}
			
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			
			if (isCanceled) return;
			//开始上传参数
			if (method.equals("POST")) {
				OutputStream outStr = httpConn.getOutputStream();
				
				// postData must contain "&sid=". For "a=1&sid=old&b=2", begin is 3 and end is 7
				// within "sid=old&b=2", so rest is postData from index 11, "&b=2", giving
				// "a=1&sid=NEW&b=2". Without "&sid=", begin is -1, substring(0, -1) throws, and
				// EHttpResException is reported.
				int begin = postData.indexOf("&sid=");
				int end = postData.substring(begin + 1).indexOf("&");
				// sid为最后一个参数时，其后没有剩余参数
				String rest = end < 0 ? "" : postData.substring(end + begin + 1);
				String newPostDate = postData.substring(0, begin) + "&sid=" + SysParameter.sid + rest;
				outStr.write(newPostDate.getBytes());
				outStr.close();
			}
			
			if (isCanceled) return;
			
			httpResode = httpConn.getResponseCode();
			Log.e(TAG, "httpResode:"+httpResode);
			
			if (isCanceled) return;
			// 若状态码为200,连接成功,获取数据
			
			if (httpResode == HttpURLConnection.HTTP_OK)
			{
				// 保存cookie
				getCookie(httpConn);
				//获取返回内容
				int content_size = httpConn.getContentLength();
				Log.e("httpGetClient", "content size:"+content_size);
				
				int data_total = 0;
				if (content_size > 0)
				{
					if (toSaveFileName != null && !"".equals(toSaveFileName)){//保存文件
						byte[] buffer = new byte[HTTP_READ_BUF_SIZE];
						InputStream inStr = httpConn.getInputStream();
						FileOutputStream output = new FileOutputStream(toSaveFileName);
						while (data_total < content_size)
						{
							if(isCanceled){
								output.close();
								return;
							}
							
							// 读取数据
							int data_recved = inStr.read(buffer, 0,HTTP_READ_BUF_SIZE);
							Log.e("HttpGetClient", "data_recved:"+data_recved+"--data_total:"+data_total+ "--content:"+content_size);
							if (data_recved <= 0) break;
							output.write(buffer, 0, data_recved);
							output.flush();
							data_total += data_recved;
							if(!isCanceled){
								mNetCallBack.OnHttpReceived(httpTaskId, data_total, content_size);
							}
						}
						output.close();
					}else{
						
						BufferedReader br = new BufferedReader(
								new InputStreamReader(httpConn.getInputStream()));
						returnJsonSb = new StringBuffer();
						String s;
						while ((s = br.readLine()) != null) {
							if(isCanceled){
								br.close();
								return;
							}
							returnJsonSb.append(s).append("\n");
						}
						br.close();
						Log.e("服务器返回：", returnJsonSb.toString());
					}
				}
				
				System.out.println(isCanceled + "isCanceled=========");
				// The retried reply goes straight to onHttpSuccess with no second login check, so
				// another login prompt arrives as an ordinary body instead of starting a new
				// login.
				if (!isCanceled){

					mNetCallBack.onHttpSuccess(httpTaskId, returnJsonSb.toString()); //执行响应事件
				}
			}else if ((HttpURLConnection.HTTP_MOVED_PERM == httpResode)|| (HttpURLConnection.HTTP_MOVED_TEMP == httpResode)) {
				Log.e("http:", "Error redirect");//重定向
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}else if ( 502 == httpResode)
			{
				if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpBadGATE); //执行响应事件
			}
			else if ( 408 == httpResode)
			{
				if(!isCanceled)
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResTimerOut); //执行响应事件
			}
			else{
				Log.e("http:", "Error other");
				if(!isCanceled){
					mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResFailed); //执行响应事件
				}
			}
			disConnect();//断开链接
		}catch (Exception e){
			e.printStackTrace();
			Log.e("exce http:", String.format("exception:%s",e.getMessage()));
			if(!isCanceled){
				mNetCallBack.onHttpFail(httpTaskId, HttpEventCallBack.HttpRetId.EHttpResException); //执行响应事件
			}
		}
	}
	
	private void disConnect(){
		// The volatile field is read once into a local, so a concurrent replacement between the
		// null check and the call cannot change which connection is closed.
		HttpURLConnection conn = httpConn;
		if (conn != null) conn.disconnect();
	}
	
	private void getCookie(HttpURLConnection httpConn){
		// Returning early leaves cookieString unchanged when this response sets no cookie.
		if (httpConn.getHeaderField("Set-Cookie") == null) return;
		Log.e("cookie", "start get cookie");
		StringBuffer sb = new StringBuffer();
		String value;
		int i = 0;
		String key;
		// On HttpURLConnection, header index 0 is usually the status line with a null key. The
		// loop stops at the first index with no value, and every Set-Cookie value, attributes
		// included, is joined with ';': "a=1; Path=/" and "b=2" give "a=1; Path=/;b=2;".
		while ((value = httpConn.getHeaderField(i)) != null) {
			key = httpConn.getHeaderFieldKey(i);
			if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
				sb.append(value + ";");
			}
			i++;
		}
		cookieString = sb.toString();
	  }
	  
}

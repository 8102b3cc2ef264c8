/*
 * Shows a brand advertisement, made of a GIF and an optional MP3 found in the same folder as the
 * ad file, for a fixed play time and then opens the scan result. onCreate reads the intent extras,
 * scans the ad folder in decodegif and schedules a Timer whose task posts PLAYTIMEDOWN.
 * handleMessage runs on the main thread and drives the GIF display, the audio start and the final
 * switch to ScanDetailActivity for the "json" style or WebViewActivity for the "html" style. The
 * flags playOver, isAdvPlayCompleted and loadOk are shared by the timer path, the media callbacks
 * and the options menu. A WebView path can load a URL built from the bar code, the device IMEI and
 * the GSM cell location, and reads the page HTML back through a JavaScript prompt to extract
 * contact fields.
 */
package com.veltanex.spuu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.TAdvParaMsg;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.service.ContactManager;
import com.veltanex.spuu.sping.service.GIFDecode;
import com.veltanex.spuu.sping.service.TCltConfigureMsg;
import com.veltanex.spuu.util.AnimeUtils;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.view.gif.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvActivity extends BaseActivity implements Handler.Callback, Runnable, MediaPlayer.OnCompletionListener
{

	/**
	 * Menu item ids start at Menu.FIRST. onCreateOptionsMenu adds items with these ids and
	 * onOptionsItemSelected switches on them.
	 */
	private static final int KADDCONTACT = Menu.FIRST;
	private static final int KFORWORD = Menu.FIRST + 1;
	private static final int KBACK = Menu.FIRST + 2;
	private String htmlUrl;//解析后跳转HTML页面
	private UBrand brand;
	private ContactManager cm;
	private WebView webView;
	TAdvParaMsg AdvParaMsg;
	private String scanResult;
	private GifView mUserAdvView;
	GIFDecode decode;
	private boolean mediaPlaying = false;
	public int ImageWidth, ImageHeight;
	private String barCode;
	/**
	 * Message codes for handleMessage. UPDATEGIF shows the GIF and starts audio, BROWSER ends the
	 * ad phase or shows the web view, DATA_DOWNLOAD_COMPLETE polls until the ad is done, and
	 * PLAYTIMEDOWN is posted when the play time runs out.
	 */
	public final int UPDATEGIF = 1, BROWSER = 2, DATA_DOWNLOAD_COMPLETE = 3, PLAYTIMEDOWN = 4;
	private Handler handler;
	/**
	 * isAdvPlayCompleted gates navigation in DATA_DOWNLOAD_COMPLETE. It is set by BROWSER when
	 * there is no web page to show, and by PLAYTIMEDOWN.
	 */
	private boolean isAdvPlayCompleted = false, isOnCompleted = false;
	String mp3 = null, gif = null;
	private String style;
	String type = "";
	private Timer timer;
	/**
	 * The task runs on the Timer's own thread, so it only posts PLAYTIMEDOWN and leaves the UI
	 * work to handleMessage on the main thread.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			handler.sendEmptyMessage(PLAYTIMEDOWN);
		}
	};
	/**
	 * loadOk enables the options menu. playOver makes handleMessage drop every later message once
	 * the play time is over.
	 */
	private boolean loadOk = false;
	private boolean playOver = false;

	/**
	 * Builds the page URL off the main thread. With a bar code, the URL packs the code, the IMEI
	 * and the location area and cell ids. These ids stay 0 unless the operator name equals one of
	 * two string resources, in which case they are read from the GsmCellLocation. Without a bar
	 * code, the URL comes from a string resource.
	 */
	Thread loadweb = new Thread() {
		public void run() {
			String webUrl;
			if (barCode != null) {

				TelephonyManager tm = (TelephonyManager) AdvActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

				String networkOperatorName = tm.getNetworkOperatorName();

				int cid = 0;
				int lac = 0;

				if (networkOperatorName.equals(getString(R.string.china_mobile)) || networkOperatorName.equals(getString(R.string.china_unicom))) {
					GsmCellLocation gsm		= (GsmCellLocation)tm.getCellLocation();

					cid = gsm.getCid();
					lac = gsm.getLac();
				}
				webUrl = SysParameter.packSMYZUrlParamL(
								barCode,
								TCltConfigureMsg.getInstance().getmDevIMEI(),
								lac,
								cid
						);
			}
			else
			{
				webUrl = getString(R.string.intent_weburl);
			}

			// setupWebView configures webView, so webView must exist before this thread starts, as
			// Start ensures.
			setupWebView(webUrl);
		}
	};

	/**
	 * isCard, name, mobile and tel are filled by HtmlViewInterface.showHTML from the loaded page.
	 * The menu reads them to offer the add-contact and forward items.
	 */
	private boolean isCard = false;
	private String name = null;
	private String mobile = null;
	private String tel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifplay);
		brand = (UBrand) getIntent().getSerializableExtra("brand");
		// style selects the screen opened after the ad ("json" or "html"). url is passed on to
		// WebViewActivity.
		style = getIntent().getExtras().getString("style");
		htmlUrl = getIntent().getExtras().getString("url");
		AdvParaMsg = new TAdvParaMsg();
		AdvParaMsg.setiAdverType(TAdvParaMsg.TAdverType.EGif);
		// Only the parent folder of this path is used, by decodegif and run, to find the .gif and
		// .mp3 files.
		String AdvFulName = getIntent().getStringExtra("zipname");
		AdvParaMsg.setiAdvFullName(AdvFulName);

        scanResult = getIntent().getStringExtra("json");
        try {
            // The card type parsed from the scan JSON is forwarded as the "type" extra to
            // WebViewActivity. If parsing fails, type stays "".
            type = UBrandManager.parseJsonForCard(scanResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		setTitle(R.string.brand_advertising);
		mUserAdvView = (GifView) findViewById(R.id.gifplay);
		barCode = getIntent().getStringExtra(getString(R.string.intent_ucode));
		// The handler must exist before decodegif runs, because decodegif posts messages to it.
		// Handler(this) delivers those messages to handleMessage.
		handler = new Handler(this);

		Log.e("", "start parser");

		decodegif();
		timer = new Timer();
		// The play time is in seconds and is converted to milliseconds. For example, a play time
		// of 5 fires PLAYTIMEDOWN after 5000 ms. The brand extra must be present.
		timer.schedule(task, brand.getPlayTime() * 1000);
	}


    @Override
    protected void onDestroy()
    {
    	//释放GifView内存。
    	mUserAdvView.release();
    	if (mediaPlayer != null) {
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	// Cancelling stops a pending task from posting to the handler of a destroyed activity.
    	timer.cancel();
    	super.onDestroy();
    }

	/**
	 * Lists every file in the ad folder. The last .gif and the last .mp3 in listing order win. A
	 * GIF posts UPDATEGIF, which also starts the audio. With no MP3, BROWSER is scheduled after
	 * iMinTime seconds. With no GIF, the audio starts here directly. The folder must exist and be
	 * listable.
	 */
	private void decodegif() {
		File p = new File(AdvParaMsg.getiAdvFullName());
		File folder = p.getParentFile();
		File[] files = folder.listFiles();
		Log.e("", "length:" + files.length);
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			Log.e("", "path:" + f.getPath());
			if (f.isFile() && f.getPath().endsWith(".gif")) {
				gif = f.getPath();
			} else if (f.isFile() && f.getPath().endsWith(".mp3")) {
				mp3 = f.getPath();
			}
		}
		// Example: a folder holding ad.gif and music.mp3 posts only UPDATEGIF, and the audio
		// starts when that message is handled.
		if (gif != null) {
			handler.sendEmptyMessage(UPDATEGIF);
		}
		if (mp3 == null) {
			handler.sendMessageDelayed(Message.obtain(handler, BROWSER), AdvParaMsg.getiMinTime() * 1000);
		}
		if (gif == null) {
			mediaPlay();
		}
	}

    /**
     * When showHtmlPage is 0, requests scan data over HTTP with request id 190099, and the answer
     * arrives in onHttpSuccess. The query carries the bar code and fixed location values.
     * Otherwise it creates the WebView and runs loadweb as a Runnable on a new thread. Either way,
     * it then runs this activity's run on another thread to rescan the ad folder.
     */
    private void Start()
    {
    	if (brand != null && brand.getShowHtmlPage() == 0) {
    		doRequestUrl("http://api.scanapp.example/api/uu/1.1//api/sp_32/mobileScan.do?", 
    				"&code=" + barCode
    				+ "&longitude=112.3221&latitude=39.322&lnggps=112.3221&latgps=39.322&cellid=39022&lac=2333", 
    						190099);
    	}
		else
		{
			webView = new WebView(this);
			new Thread(loadweb).start();
		}
    	
    	Log.e("", "start parser");
    	new Thread(this).start();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AnimeUtils.startViewAnimation(mUserAdvView, hasFocus);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// After the play time is over, queued messages are consumed and ignored, including a
		// delayed BROWSER or a reposted DATA_DOWNLOAD_COMPLETE, so nothing happens after
		// navigation.
		if (playOver)
			return true;
		switch (msg.what) {
			case UPDATEGIF:
				// mediaPlay returns at once when audio is already playing or there is no MP3.
				mUserAdvView.setGifImage(FileUtils.getInputStreamFromPath(gif));
				mediaPlay();
				break;

			case BROWSER:
				// Shows the web view only when it was created and the brand asks for an HTML page
				// (showHtmlPage non-null and non-zero). Otherwise it marks the ad phase done so
				// DATA_DOWNLOAD_COMPLETE may navigate.
				if (webView != null && brand.getShowHtmlPage() != null && brand.getShowHtmlPage() != 0) {
					setContentView(webView);
				} else {
					isAdvPlayCompleted = true;
				}
				break;

			case DATA_DOWNLOAD_COMPLETE:
				Log.e("xx", "完成数据获取。。。");
				// Reposts itself every 500 ms until the ad phase is complete. For example, if data
				// arrives at 1 s and BROWSER completes the ad at 3 s, navigation happens at the
				// next poll, by about 3.5 s.
				if (!isAdvPlayCompleted) {
					Message m = Message.obtain();
					m.what = DATA_DOWNLOAD_COMPLETE;
					handler.sendMessageDelayed(m, 500);
				} else {
					Log.e("xx", "下载完成&播放完成");
					// A style other than "json" or "html" leaves the activity open.
					if ("json".equals(style)) {
						Intent intent = new Intent();
						intent.putExtra("json", scanResult);
						intent.putExtra("barCode", barCode);
						intent.putExtra("brand", brand);
						intent.setClass(AdvActivity.this, ScanDetailActivity.class);
						AdvActivity.this.startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					} else if ("html".equals(style)) {
						Intent intent = new Intent(AdvActivity.this,
								WebViewActivity.class);
						intent.putExtra("backname", 6);
                        intent.putExtra("type",type);
						intent.putExtra(
								getString(R.string.intent_weburl),
								htmlUrl);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
				break;

			// The two branches below differ only in that the second stops and releases a player
			// that is still held. A null player means there was no audio, or onCompletion already
			// released it. Both branches set every flag, then navigate.
			case PLAYTIMEDOWN:
				if (null == mediaPlayer) {
					loadOk = true;
					playOver = true;
					isAdvPlayCompleted = true;
					isOnCompleted = true;
					// If the activity is already finishing, for example after the back key,
					// navigation is skipped.
					if (isFinishing()) {
						break;
					}
					// With a scan result, the style picks the target screen. Without one, only the
					// "html" style navigates, opening WebViewActivity with htmlUrl.
					if (scanResult != null) {
                            if("json".equals(style))
                            {
                                timer.cancel();
                                Intent intent = new Intent();
                                intent.putExtra("json", scanResult);
                                intent.putExtra("barCode", barCode);
                                intent.putExtra("brand", brand);
                                intent.setClass(AdvActivity.this,
                                        ScanDetailActivity.class);
                                AdvActivity.this.startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }else  if ("html".equals(style)){
                                timer.cancel();
                                Intent intent = new Intent(AdvActivity.this,
                                        WebViewActivity.class);
                                intent.putExtra(
                                        "webViewTitle",
                                        R.string.result_decode);
                                intent.putExtra("backname", 6);
                                intent.putExtra("type", type);
                                intent.putExtra(getString(R.string.intent_weburl),
                                        htmlUrl);

                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
							}
					} else if ("html".equals(style)) {
                        timer.cancel();
                        Intent intent = new Intent(AdvActivity.this,
                                WebViewActivity.class);
                        intent.putExtra(
                                "webViewTitle",
                                R.string.result_decode);
                        intent.putExtra("backname", 6);
                        intent.putExtra("type", type);
                        intent.putExtra(getString(R.string.intent_weburl),
                                htmlUrl);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
					}
				} else {
					mediaPlayer.stop();
					mediaPlayer.release();
					// Nulling the field lets onDestroy and onKeyDown skip the player.
					mediaPlayer = null;
					mediaPlaying = false;
					loadOk = true;
					playOver = true;
					isAdvPlayCompleted = true;
					isOnCompleted = true;
					if (isFinishing()) {
						break;
					}
					if (scanResult != null) {
                        if("json".equals(style))
                        {
                            timer.cancel();
                            Intent intent = new Intent();
                            intent.putExtra("json", scanResult);
                            intent.putExtra("barCode", barCode);
                            intent.putExtra("brand", brand);
                            intent.setClass(AdvActivity.this,
                                    ScanDetailActivity.class);
                            AdvActivity.this.startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                        else  if ("html".equals(style)){
                            timer.cancel();
                            Intent intent = new Intent(AdvActivity.this,
                                    WebViewActivity.class);
                            intent.putExtra(
                                    "webViewTitle",
                                    R.string.result_decode);
                            intent.putExtra("backname", 6);
                            intent.putExtra("type", type);
                            intent.putExtra(getString(R.string.intent_weburl),
                                    htmlUrl);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        	}
                    	} else if ("html".equals(style)) {
                        timer.cancel();
                        Intent intent = new Intent(AdvActivity.this,
                                WebViewActivity.class);
                        intent.putExtra(
                                "webViewTitle",
                                R.string.result_decode);
                        intent.putExtra("backname", 6);
                        intent.putExtra("type", type);
                        intent.putExtra(getString(R.string.intent_weburl),
                                htmlUrl);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    	}
                    
				}
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK, stops the audio and cancels the timer so PLAYTIMEDOWN does
		// not fire. The key event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			timer.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		File p = new File(AdvParaMsg.getiAdvFullName());
		File folder = p.getParentFile();
		File[] files = folder.listFiles();
		Log.e("", "length:" + files.length);
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			Log.e("", "path:" + f.getPath());
			if (f.isFile() && f.getPath().endsWith(".gif")) {
				gif = f.getPath();
				Log.e("", gif);
			} else if (f.isFile() && f.getPath().endsWith(".mp3")) {
				mp3 = f.getPath();
			}
		}
		if (gif != null) {
			handler.sendEmptyMessage(UPDATEGIF);
		}
		if (mp3 == null) {
			handler.sendMessageDelayed(Message.obtain(handler, BROWSER), AdvParaMsg.getiMinTime() * 1000);
		}
	}



	/**
	 * Holds the player from mediaPlay until it is released by onCompletion, PLAYTIMEDOWN or
	 * onDestroy. Null means there is no active player.
	 */
	private MediaPlayer mediaPlayer;

	private void mediaPlay() {
		// The mediaPlaying guard keeps the GIF path and the no-GIF path from creating two players.
		if (mediaPlaying || mp3 == null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setOnCompletionListener(this);
			FileInputStream fis = new FileInputStream(new File(mp3));
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				// The stream can be closed once setDataSource returns, because the player keeps
				// its own reference to the descriptor.
				fis.close();
			}
			// A failure in any step goes to the catch block, which schedules BROWSER after the
			// minimum time as if there were no audio. mediaPlaying stays false in that case.
			mediaPlayer.prepare();
			mediaPlaying = true;
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("", "exception:" + e.getMessage());
			handler.sendMessageDelayed(
					Message.obtain(handler, BROWSER),
					AdvParaMsg.getiMinTime() * 1000);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("onCompletion", "play over");
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions are ignored until loadOk is set, which happens only when the play time runs
		// out.
		if (!loadOk) {
			return true;
		}
		switch (item.getItemId()) {
			case KADDCONTACT:
				try {
					// Adds the parsed card fields as a contact and shows a toast. Any exception is
					// printed and the toast is skipped.
					cm.AddContactItem(name, mobile, tel);
					Toast.makeText(AdvActivity.this,
							R.string.menu_webview_add_success,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case KFORWORD:
				// Opens the SMS composer with the card name and mobile number, but only when a
				// name was parsed.
				if (name != null) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.putExtra("sms_body", name + " " + mobile);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case KBACK:
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Before loadOk, the menu is left empty. After it, card pages get the add, forward and
		// back items, and other pages get only back.
		if (!loadOk) {
			return true;
		}
		if (isCard) {
			menu.add(0, KADDCONTACT, 0, R.string.menu_webview_add);
			menu.add(0, KFORWORD, 1, R.string.menu_webview_forword);
			menu.add(0, KBACK, 2, R.string.menu_webview_back);
		} else {
			menu.add(0, KBACK, 2, R.string.menu_webview_back);
		}
		return true;
	}

	/**
	 * Parses page HTML sent back through the JavaScript prompt. A page counts as a card only if it
	 * contains "<title>" and both ".word" and ".word2". A page containing ".word2" satisfies both.
	 */
	class HtmlViewInterface {
		public void showHTML(String html) {
			html.toLowerCase();

			if (html.indexOf("<title>") == -1) {

			} else if (!(html.indexOf(".word") == -1 || html.indexOf(".word2") == -1)) {

				isCard = true;
				int ncps = html.indexOf("id=\"cap\"");
				if (ncps != -1) {
					// Each field is the text from the ">" after the id attribute up to the next
					// closing tag. For example, <p id="cap">ABC</p> gives the name "ABC".
					int tm = html.indexOf(">", ncps) + 1;
					int tm1 = html.indexOf("</p>", tm);
					name = html.substring(tm, tm1);
				}
				int mobileindex = html.indexOf("id=\"mobile2\"");
				if (mobileindex != -1) {
					int tm = html.indexOf(">", mobileindex) + 1;
					int tm1 = html.indexOf("</td>", tm);
					mobile = html.substring(tm, tm1);
				}
				int teleindex = html.indexOf("id=\"tele2\"");
				if (teleindex != -1) {
					int tm = html.indexOf(">", teleindex) + 1;
					int tm1 = html.indexOf("</td>", tm);
					tel = html.substring(tm, tm1);
				}
			}
		}

	}

	/**
	 * JavaScript must be enabled for the prompt-based HTML readback. The touch listener requests
	 * focus on down and up so page inputs can take keys. It returns false so the WebView still
	 * handles the event.
	 */
	private void setupWebView(String url) {

		//设置允许JS弹窗
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		final HtmlViewInterface htmlOut = new HtmlViewInterface();

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Example: progress 5 becomes 5000. Progress values of 10 and above reach or
				// exceed the Activity progress maximum of 10000.
				setProgress(progress * 1000);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// A prompt with the message HTMLOUT carries the page HTML in defaultValue.
				// Confirming it and returning true suppresses the dialog. Other prompts get the
				// default handling.
				if ("HTMLOUT".equals(message)) {
					if (defaultValue != null) {
						htmlOut.showHTML(defaultValue);
					}
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page load, injects a script that calls prompt('HTMLOUT', ...) with
				// the html element's inner HTML wrapped in head tags. onJsPrompt receives that
				// call.
				webView.loadUrl("javascript:prompt('HTMLOUT','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

		});
		Log.e("", "webUrl:" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a true "boolean" flag only after onConfigurationChanged has set screenChange.
		if (screenChange) {
			outState.putBoolean("boolean", true);
		}
	}

	boolean screenChange = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenChange = true;
		Log.e("", "onConfigurationChanged");
	}

	@Override
	public void onHttpSuccess(int requestId, String result) {
		try {
			JSONObject json = new JSONObject(result);
			Integer success = json.getInt("success");
			Log.e("解析success：", json.getString("success"));
			if (success == 1) {
				scanResult = result;
				Message m = Message.obtain();
				m.what = DATA_DOWNLOAD_COMPLETE;
				handler.sendMessage(m);
			} else {
				json.getString("message");
			}
		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
		}
	}

}

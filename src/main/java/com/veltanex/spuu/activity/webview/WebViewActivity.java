/*
 * Hosts a page in a WebView and adds native features around it: a back label chosen from the
 * caller's code, an action panel, an image gallery, audio recording to a fixed AMR file, and audio
 * playback in dialogs. The intent supplies the URL, title, type, back code and an optional gift.
 * onCreate wires the views, configures the WebView and only then reads those extras. Work reaches
 * the main thread through two handlers keyed by message codes: handlerActivity for the script
 * bridge, and handler for recording, playback and progress. The recording goes back to the page as
 * Base64 in its record field, and the gift goes back to the caller in the result on leaving.
 */
package com.veltanex.spuu.activity.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.present.PresentMsgActivity;
import com.veltanex.spuu.activity.present.UseSelfActivity;
import com.veltanex.spuu.adapter.GalleryAdapter;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.SingleScan;
import com.veltanex.spuu.model.SingleScanManager;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpDownloader;
import com.veltanex.spuu.util.LocalPlayer;
import com.veltanex.spuu.util.Player;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.webview.MyGallery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class WebViewActivity extends BaseActivity implements OnClickListener {
	/**
	 * Caller's code for the back label, from the backname extra. setBackButton maps 1 to 13 to a
	 * label, and isMPHandler enables the action button only for 6, 11 and 13.
	 */
	private int backno;
	/**
	 * True until the first page finishes; isGiftChoseChange clears it so that the initial load
	 * does not flip the gift's chosen state.
	 */
	private boolean onCreateBool = true;
	private Button btnBack, btnBackThree, button_back;
	private MediaRecorder mr;

	private TextView txtSave, titleView, button_save;
	private WebView webView;
	private FrameLayout frameLayout;
	private MyGallery gallery;
	private String webUrl, recordName, imageUrl, txtback;
	private RelativeLayout saveLayout;
	/**
	 * One fixed location for the recording: each new recording, followed link and cancel deletes
	 * it, startRecord writes it, and playback and FiletoBytes read it.
	 */
	private static final String RECORDPATH = "/data/data/com.veltanex.spuu/song.amr";
	private UGift gift;
	/**
	 * Latest created instance; onDestroy clears it only when it still points to this one, so an
	 * older instance's teardown does not unset a newer one.
	 */
	public static WebViewActivity instance;
	final String TAG = WebViewActivity.class.getSimpleName();
	private RelativeLayout finishLayout;
	private Button btnPresent;
	private Button btnSelfUsed, btnCancle;
	private Animation animation_go, animation_back;
	/** 自用按钮是否被点击 */
	private boolean btnSelfUsedClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. initControl looks up the views and reads webUrl, then setupWebView
		// loads that URL. initIntent runs last and fills the title and back button, which need
		// saveLayout, titleView and the back buttons to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		instance = this;

		initControl();
		setupWebView();
		initIntent();
	}

	private void initIntent() {
		String webViewTitle = getIntent().getStringExtra("webViewTitle");
		// The default 0 matches none of the codes in setBackButton, so txtback is left unset.
		backno = getIntent().getIntExtra("backname", 0);
		String type = getIntent().getStringExtra("type");
		gift = (UGift) getIntent().getSerializableExtra("gift");
		setTitle(webViewTitle, type);
		setBackButton();
	}

	/**
	 * 标题设置
	 * 
	 * @param webViewTitle
	 * @param type
	 */
	private void setTitle(String webViewTitle, String type) {
		// A businessCard type replaces any passed title with the card title, shows the save bar
		// and stops the WebView from taking focus. Otherwise a null title falls back to the app
		// title.
		if ("businessCard".equals(type)) {
			saveLayout.setVisibility(View.VISIBLE);
			webView.setFocusable(false);
			webViewTitle = "名片详情";
		}
		if (webViewTitle != null) {
			titleView.setText(webViewTitle);
		} else {
			titleView.setText(getString(R.string.app_title));
		}
	}

	/**
	 * 后退按钮
	 */
	private void setBackButton() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.btn_top_back);
		if (backno == 1) {
			txtback = "兑换记录";
		} else if (backno == 2) {
			txtback = "资讯列表";
		} else if (backno == 3) {
			txtback = "摇摇抽奖";
		} else if (backno == 4) {
			txtback = "积分兑换";
		} else if (backno == 5) {
			txtback = getString(R.string.app_title);
		} else if (backno == 6) {
			txtback = "优码验证";
		} else if (backno == 7) {
			txtback = "认证信息";
		} else if (backno == 8) {
			txtback = "扫码记录";
		} else if (backno == 9) {
			txtback = "登录页面";
		} else if (backno == 10) {
			txtback = "个人中心";
		} else if (backno == 11) {
			txtback = "扫码";
		} else if (backno == 12) {
			txtback = "品牌让利";
		} else if (backno == 13) {
			txtback = getIntent().getStringExtra("backtext");
		}
		// The label's measured length picks one of three back buttons: up to 2 uses the default
		// button, exactly 3 the wider one, exactly 4 the widest. Anything longer is cut to 4 by
		// subCharacter and shown on the widest. For a length of 3 the default button is hidden and
		// btnBackThree is shown.
		Double length = StringUtils.subCharacter(txtback);
		if (length <= 2) {
			btnBack.setText(txtback);
		} else if (length.doubleValue() == 3) {
			btnBackThree.setText(txtback);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (length.doubleValue() == 4) {
			button_back.setOnClickListener(this);
			button_back.setText(txtback);
			button_back.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			button_back.setText(StringUtils.subCharacter(txtback, 4));
			button_back.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// Looks up the views and registers this activity as click handler for the back, save and
		// action-panel buttons; onClick tells them apart by id. Also reads webUrl, so it must run
		// before setupWebView.
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		gallery = (MyGallery) findViewById(R.id.mygallery);
		webView = (WebView) findViewById(R.id.webview);
		txtSave = (TextView) findViewById(R.id.txt_save);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(this);

		button_back = (Button) findViewById(R.id.btn_back_four);
		button_back.setOnClickListener(this);

		button_save = (TextView) findViewById(R.id.btn_save);
		button_save.setOnClickListener(this);

		saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);
		titleView = (TextView) findViewById(R.id.top_title);
		webUrl = getIntent().getStringExtra(getString(R.string.intent_weburl));
		webView.setFocusableInTouchMode(true);

		// animation_go plays when the action panel opens and animation_back when it closes, from
		// onClick, onKeyDown and handlerActivity.
		animation_go = AnimationUtils.loadAnimation(this, R.anim.store_animation);
		animation_back = AnimationUtils.loadAnimation(this, R.anim.store_animation_back);
		finishLayout = (RelativeLayout) findViewById(R.id.FinishRelativeLayout);

		btnPresent = (Button) findViewById(R.id.btn01);
		btnPresent.setOnClickListener(this);

		btnSelfUsed = (Button) findViewById(R.id.btn02);
		btnSelfUsed.setOnClickListener(this);

		btnCancle = (Button) findViewById(R.id.btn03);
		btnCancle.setOnClickListener(this);
	}

	/** 按下返回键触发的事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by the first open layer in this order: the image gallery frame, the
		// player dialog, then the action panel. With none open, backLastActivity finishes with the
		// result and the event still goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);
				return true;
			} else if (myPlayerDialog != null && myPlayerDialog.isShowing()) {
				player.stop();
				txtPlay.setText("已停止");
				playTime.setText("00:00");
				myPlayerDialog.dismiss();
				return true;
			} else if (finishLayout != null && finishLayout.getVisibility() == View.VISIBLE) {
				finishLayout.setVisibility(View.GONE);
				finishLayout.startAnimation(animation_back);
				return true;
			} else {
				backLastActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * setting WebView
	 */
	private void setupWebView() {
		// Enables JavaScript and registers the bridge under the name android. The bridge is handed
		// handlerActivity, so any messages it sends are handled by that handler's codes 1 and 2.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		JavaScriptinterface myJavaScriptInterface = new JavaScriptinterface(this);
		myJavaScriptInterface.setHandler(handlerActivity);
		webView.addJavascriptInterface(myJavaScriptInterface, "android");
		webView.setWebViewClient(new myWebViewClient());
		Log.e(TAG, "webUrl:" + webUrl);
		webView.loadUrl(webUrl);
		// The initprocess extra defaults to true. Any open progress dialog is hidden first so that
		// only one shows, and tapping it finishes the activity. onPageFinished hides it again.
		Boolean isInitProcess = getIntent().getBooleanExtra("initprocess", true);
		if (isInitProcess) {
			hideProgress();
			ShowProgress("正在加载....", new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Client for in-page navigation and load errors. Each page load passes through onPageStarted
	 * and then onPageFinished.
	 */
	class myWebViewClient extends WebViewClient {
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the WebView is hidden behind a retry dialog. Retry shows it again
			// and reloads the failing address, cancel only shows it again, and both dismiss the
			// dialog held in myDialog.
			webView.setVisibility(View.GONE);
			showDialogWithTwoButton("数据加载失败，是否需要重试？", 18, "重试", "取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.setVisibility(View.VISIBLE);
					view.loadUrl(failingUrl);
					myDialog.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.setVisibility(View.VISIBLE);
					myDialog.dismiss();
				}
			});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("webview", "shouldOverrideUrlLoading:" + url);
			// Each followed link stays in this WebView, since returning true keeps the system from
			// handling it. The recording left from the previous page is deleted, and code 6 opens
			// the progress dialog until onPageFinished hides it.
			FileUtils.deleteFile(RECORDPATH);
			view.loadUrl(url);
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("webview", "onPageFinished:" + url);
			// A page can finish after the activity began finishing; the dialog and page work below
			// is skipped then.
			if (isFinishing())
				return;
			hideProgress();
			// Injects a script that passes the page markup, wrapped in head tags, to a window
			// object named HTMLOUT.
			webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// The checks run in order and the first match ends the method. A page that shows the
			// action button does not toggle the gift, and a page that toggles the gift is not
			// checked for #record.
			if (isMPHandler(url))
				return;
			if (isGiftChoseChange())
				return;
			if (isRecordClick(url))
				return;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the submitting progress only when the started page is exactly the fixed
			// password-recovery address.
			if (isForgetPwd(url))
				return;
		}

	}

	/**
	 * 显示图片
	 * 
	 * @param url
	 */
	private boolean isImgGallery(String url) {
		if (url.indexOf("ks_image") >= 0) {
			webView.loadUrl("javascript:getImageList()");
			imageUrl = url.substring(0, url.lastIndexOf("#"));
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为 saleScan 的 edit2 页面
	 * 
	 * @param url
	 * @return
	 */
	private boolean isMPPresent(String url) {
		if (url.indexOf("edit2") >= 0 && url.indexOf("saleScan") >= 0) {
			Log.e("", "isMPPresent");
			return true;
		}
		return false;
	}

	/**
	 * 页面地址含 ks_button:1 时显示操作按钮
	 */
	private boolean isMPHandler(String url) {
		// backno == 6 优码验证
		if (backno == 11 || backno == 6 || backno == 13) {
			// Only for back codes 11, 6 and 13, and only when ks_button:1 appears after the first
			// character of the address (index above 0). The save bar is then shown with the action
			// text, which onClick checks exactly to toggle the action panel.
			if (url.indexOf("ks_button:1") > 0) {
				saveLayout.setVisibility(View.VISIBLE);
				txtSave.setText("操作");
				return true;
			}
		}
		return false;
	}

	/**
	 * gift chose change
	 * 
	 * @return
	 */
	private boolean isGiftChoseChange() {
		// The first page finish after creation only clears onCreateBool. On each later finish with
		// a gift present, the chosen flag flips and a match is reported. Example: loads one, two
		// and three leave the flag unchanged, flipped, then flipped back.
		if (onCreateBool) {
			onCreateBool = false;
		} else {
			if (gift != null) {
				if (gift.isChose()) {
					gift.setChose(false);
				} else {
					gift.setChose(true);
				}
				return true;
			}
		}
		return false;
	}

	private boolean isRecordClick(String url) {
		// Matches when the text after the last # is exactly record, as in page#record. The old
		// recording is deleted, and code 1 opens the recorder dialog through handler.
		if (url.lastIndexOf("#") != -1) {
			String recordStr = url.substring(url.lastIndexOf("#") + 1);
			if ("record".equals(recordStr)) {
				new File(RECORDPATH).delete();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				return true;
			}
		}
		return false;
	}

	/**
	 * 密码找回
	 */
	private boolean isForgetPwd(String url) {
		// Compares the whole address with one fixed password-recovery address, including its
		// trailing question mark.
		String webUrl = "http://api.app.example/api/uu/1.1/user/pwdForget?";
		if (webUrl.equals(url)) {
			ShowProgress("正在提交数据...");
			return true;
		}
		return false;
	}

	private boolean isPlayRecord(String url) {
		String record = "";
		record = url.substring(url.lastIndexOf("#") + 1);
		if ("audioPlay".equals(record)) {
			showAlertMessageForPlayer(url.substring(0, url.lastIndexOf("#")));
			return true;
		}
		return false;
	}

	private boolean isRecordVedio(String url) {
		if ("ks:record".equals(url)) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			return true;
		}
		return false;
	}

	/**
	 * Reads isPlayerError from the config preferences. 0, which is also the default, streams
	 * through showMusicDialog; 1 downloads first through showPlayerDialog; any other value shows
	 * nothing.
	 */
	private void showAlertMessageForPlayer(String url) {
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		int isPlayerError = sharedPreferences.getInt("isPlayerError", 0);
		if (isPlayerError == 0) {
			showMusicDialog(url);
		} else if (isPlayerError == 1) {
			showPlayerDialog(url);
		}
	}

	/**
	 * Main-thread handler given to the script bridge. Code 1 opens the self-use screen when
	 * btnSelfUsedClick is set, clearing the flag, and the gift screen otherwise. Code 2 opens the
	 * gallery on a list of image URLs passed in msg.obj.
	 */
	Handler handlerActivity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = null;
				if (btnSelfUsedClick) {
					intent = new Intent(WebViewActivity.this, UseSelfActivity.class);
					btnSelfUsedClick = false;
				} else {
					intent = new Intent(WebViewActivity.this, PresentMsgActivity.class);
				}

				// The single scan is parsed from SysParameter.singscanjson. It is copied into a
				// one-element CollectionScan list with status 0 and the scan's code, customer id
				// and title.
				SingleScan singscan = null;
				CollectionScan scancollection = null;
				List<CollectionScan> scanlist = null;
				singscan = SingleScanManager.parseScan(SysParameter.singscanjson);
				scancollection = new CollectionScan();
				scanlist = new ArrayList<CollectionScan>();
				CollectionScan collectionScan = new CollectionScan();
				collectionScan.setCode(singscan.getCode());
				collectionScan.setStatus(0);
				collectionScan.setCustemerId(singscan.getCustomerId());
				collectionScan.setTitle(singscan.getTitle());
				scanlist.add(collectionScan);
				scancollection.setList(scanlist);
				intent.putExtra("from", "WebViewActivity");
				intent.putExtra("scan", scancollection);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Once the next screen is launched, the action panel is closed with its animation
				// if it is open.
				if (finishLayout != null) {
					if (finishLayout.getVisibility() == View.VISIBLE) {
						finishLayout.setVisibility(View.GONE);
						finishLayout.startAnimation(animation_back);
					}
				}
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<String> urlList = (List<String>) msg.obj;
				// Picks the index of the last URL equal to imageUrl, or 0 when none matches. For
				// [a, b, c] with imageUrl b, the gallery opens at 1.
				int currPosition = 0;
				for (int i = 0; i < urlList.size(); i++) {
					Log.e("WebViewActivity", "urlList:" + i + urlList.get(i));
					if (urlList.get(i).equals(imageUrl)) {
						currPosition = i;
					}
				}
				frameLayout.setVisibility(View.VISIBLE);
				gallery.setVerticalFadingEdgeEnabled(false);
				gallery.setHorizontalFadingEdgeEnabled(false);
				GalleryAdapter adapter = new GalleryAdapter(WebViewActivity.this, urlList);
				gallery.setAdapter(adapter);
				gallery.setSelection(currPosition);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Main-thread handler for the recorder and player. 1 opens the recorder dialog, 2 starts
	 * recording with its timer, 3 starts playRunnable on a worker thread, 4 streams playUrl, 5
	 * plays the downloaded file, and 6 shows the loading progress.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showAlertMessage();
				break;
			case 2:
				startRecord();
				// The timer restarts at zero for each recording. Its tick listener stops recording
				// once more than 30 000 ms (1000 * 30) have passed while isRecord holds. A
				// recording therefore lasts at most about 30 seconds before the dialog returns to
				// its idle labels.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				chronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
					public void onChronometerTick(Chronometer arg0) {
						if ((SystemClock.elapsedRealtime() - arg0.getBase()) > 1000 * 30 && isRecord) {
							arg0.stop();
							isRecord = false;
							stopRecord();
							txt_record.setText("点击录音");
							btn_play.setEnabled(true);
							Toast.makeText(WebViewActivity.this, "录音完毕!", 0).show();
						}
					}
				});
				break;
			case 3:
				new Thread(playRunnable).start();
				break;
			case 4:
				// Each request builds a new Player with the dialog's seek bar, time label and
				// dialog, replacing any earlier one held in player.
				player = new Player(WebViewActivity.this, progressBar, playTime, myPlayerDialog);
				txtPlay.setText("正在播放");
				player.playUrl(playUrl);
				break;
			case 5:
				// Built from recordName, which DownloadThread sets before it posts this code.
				localPlayer = new LocalPlayer(WebViewActivity.this, progressBar, playTime, myPlayerDialog, recordName);
				txtPlay.setText("正在播放");
				break;
			case 6:
				ShowProgress("正在加载..", new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread and only posts code 4, so the streaming Player is created on the
	 * main thread.
	 */
	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};
	private Player player;
	private LocalPlayer localPlayer;
	/**
	 * isRecord and isPlay hold the recorder dialog's state. Each of its buttons checks and resets
	 * them, and onPause stops a running recording.
	 */
	private Boolean isRecord = false;
	/**
	 * Created up front, and recreated in startPlaying after each release sets it to null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private Boolean isPlay = false;
	private String playUrl;

	@Override
	protected void onDestroy() {
		// Releases the player and recorder, then deletes the downloaded file under external
		// storage named by recordName. Example: for a URL ending in /b.mp3, recordName is
		// mp3//b.mp3, because the substring keeps the slash.
		super.onDestroy();
		if (instance == this)
			instance = null;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mr != null) {
			mr.release();
			mr = null;
		}
		FileUtils.deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + recordName);
	}

	private AlertDialog myPlayerDialog;
	private SeekBar progressBar;
	private Button btnStop;
	private TextView playTime, txtPlay;

	/**
	 * Playback path for isPlayerError 1. Builds the non-cancelable player dialog and downloads the
	 * file on a DownloadThread, whose code 5 creates the local player. The stop button halts
	 * localPlayer and closes the dialog.
	 */
	private void showPlayerDialog(String url) {
		myPlayerDialog = new AlertDialog.Builder(this).setCancelable(false).create();
		myPlayerDialog.show();
		myPlayerDialog.getWindow().setContentView(R.layout.player);
		txtPlay = (TextView) myPlayerDialog.findViewById(R.id.txt_play);
		playTime = (TextView) myPlayerDialog.findViewById(R.id.txt_time);
		btnStop = (Button) myPlayerDialog.findViewById(R.id.btn_player_stop);
		progressBar = (SeekBar) myPlayerDialog.findViewById(R.id.progress_bar);

		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (localPlayer != null) {
					localPlayer.stop();
				}
				txtPlay.setText("已停止");
				playTime.setText("00:00");
				if (myPlayerDialog != null && myPlayerDialog.isShowing())
					myPlayerDialog.dismiss();
			}
		});
		DownloadThread thread = new DownloadThread(url);
		new Thread(thread).start();
		playUrl = url;
	}

	/**
	 * Playback path for isPlayerError 0. It builds the same dialog, but sets playUrl before
	 * posting code 3, which leads to code 4 streaming it; the stop button halts player.
	 */
	private void showMusicDialog(String url) {
		myPlayerDialog = new AlertDialog.Builder(this).setCancelable(false).create();
		myPlayerDialog.show();
		myPlayerDialog.getWindow().setContentView(R.layout.player);
		txtPlay = (TextView) myPlayerDialog.findViewById(R.id.txt_play);
		playTime = (TextView) myPlayerDialog.findViewById(R.id.txt_time);
		btnStop = (Button) myPlayerDialog.findViewById(R.id.btn_player_stop);
		progressBar = (SeekBar) myPlayerDialog.findViewById(R.id.progress_bar);
		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.stop();
				}
				txtPlay.setText("已停止");
				playTime.setText("00:00");
				if (myPlayerDialog != null && myPlayerDialog.isShowing())
					myPlayerDialog.dismiss();
			}
		});
		playUrl = url;
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	private TextView txt_play, txt_record;
	private Button record;
	private Button btn_play;
	private View img_play;
	private Chronometer chronometer;

	/**
	 * Builds the non-cancelable recorder dialog and stores its views in fields. handler,
	 * stopRecord, startPlaying and onPause use those fields afterwards, so they rely on this
	 * dialog having been shown.
	 */
	private void showAlertMessage() {
		AlertDialog myDialog = new AlertDialog.Builder(this).setCancelable(false).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.record);
		record = (Button) myDialog.findViewById(R.id.record);
		txt_play = (TextView) myDialog.findViewById(R.id.txt_play);
		txt_record = (TextView) myDialog.findViewById(R.id.txt_record);
		Button btnCancel = (Button) myDialog.findViewById(R.id.btn_cancel);
		Button btnFinish = (Button) myDialog.findViewById(R.id.btn_finish);
		btn_play = (Button) myDialog.findViewById(R.id.btn_play);
		img_play = myDialog.findViewById(R.id.img_play);
		chronometer = (Chronometer) myDialog.findViewById(R.id.chronometer);
		record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles recording. Stopping re-enables play. Starting deletes the old file first
				// and posts code 2, so startRecord runs through handler; play stays disabled
				// meanwhile.
				if (isRecord) {
					isRecord = false;
					stopRecord();
					txt_record.setText("点击录音");
					btn_play.setEnabled(true);
				} else {
					new File(RECORDPATH).delete();
					isRecord = true;
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					txt_record.setText("停止录音");
					btn_play.setEnabled(false);
				}
			}
		});
		btn_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback of the recording, and starts only when the file exists.
				// startPlaying clears isPlay when preparing fails, so the check right after it
				// leaves the buttons unchanged in that case.
				if (isPlay) {
					isPlay = false;
					mPlayer.release();
					mPlayer = null;
					record.setEnabled(true);
					img_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					chronometer.stop();
				} else {
					isPlay = true;
					File file = new File(RECORDPATH);
					if (file.isFile() && file.exists()) {
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						startPlaying();
						if (!isPlay)
							return;
						record.setEnabled(false);
						img_play.setBackgroundResource(R.drawable.pause);
						txt_play.setText("停止");
						chronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
							public void onChronometerTick(Chronometer arg0) {
								// Playback is cut off after the same 30 000 ms limit as recording;
								// the player is released and the idle labels restored.
								if ((SystemClock.elapsedRealtime() - arg0.getBase()) > 1000 * 30 && isPlay) {
									isPlay = false;
									mPlayer.release();
									mPlayer = null;
									record.setEnabled(true);
									img_play.setBackgroundResource(R.drawable.play);
									txt_play.setText("播放");
									arg0.stop();
								}
							}
						});
					} else {
						isPlay = false;
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops whichever of recording or playback is running, deletes the file and
				// clears the page's record field, so the page keeps no audio.
				if (isRecord) {
					isRecord = false;
					stopRecord();
				} else if (isPlay) {
					isPlay = false;
					mPlayer.release();
					mPlayer = null;
					record.setEnabled(true);
					btn_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					chronometer.stop();
				}
				new File(RECORDPATH).delete();
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				webView.loadUrl("javascript:document.getElementById('record').value='';void(0);");
			}
		});

		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish stops recording and playback if running, then writes the Base64 text of
				// the file into the page's record field as a JavaScript string.
				if (isRecord) {
					isRecord = false;
					stopRecord();
				}
				if (isPlay) {
					isPlay = false;
					mPlayer.release();
					mPlayer = null;
					record.setEnabled(true);
					btn_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					chronometer.stop();
				}
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}

				try {
					webView.loadUrl("javascript:document.getElementById('record').value='" + FiletoBytes() + "';void(0);");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 将录音文件转化成Base64 */
	public String FiletoBytes() throws UnsupportedEncodingException {
		// Reads the whole recording in one read sized by available(), then Base64-encodes it.
		// Base64 output is ASCII, so the UTF-8 conversion leaves it unchanged. If the file cannot
		// be opened, the error is printed and an empty string is returned.
		File file1 = new File(RECORDPATH);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream myInput = null;
		try {
			myInput = new FileInputStream(file1);
			byte[] buffer = new byte[myInput.available()];
			myInput.read(buffer);
			bos.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myInput != null) {
				try {
					myInput.close();
				} catch (Exception e) {
				}
			}
		}
		byte[] bs = bos.toByteArray();
		byte[] encode = new Base64().encode(bs);
		return new String(encode, "UTF-8");
	}

	private void startPlaying() {
		// Plays RECORDPATH through mPlayer, creating the player when an earlier stop released it.
		// The file descriptor is handed over before the stream closes, and prepare runs
		// synchronously. On completion the player is released and the dialog returns to idle. An
		// IOException clears isPlay, stops the timer and releases the player.
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			File file1 = new File(RECORDPATH);
			FileInputStream myInput = new FileInputStream(file1);
			mPlayer.setDataSource(myInput.getFD());
			myInput.close();
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					isPlay = false;
					mPlayer.release();
					mPlayer = null;
					img_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					record.setEnabled(true);
					chronometer.stop();
				}
			});
		} catch (IOException e) {
			Log.e("out", "prepare() failed");
			isPlay = false;
			chronometer.stop();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	private void stopRecord() {
		// mr is null when startRecord failed or recording already stopped; only the timer is
		// stopped then.
		if (mr != null) {
			// 停止录制
			mr.stop();
			mr.release();// 释放资源
			mr = null;
		}
		chronometer.stop();
	}

	private void startRecord() {
		File file1 = new File(RECORDPATH);
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start. The output is AMR narrowband at RECORDPATH. If prepare or start
		// throws, the recorder is released and mr set to null so that stopRecord skips it.
		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(file1.getAbsolutePath());
		try {
			file1.createNewFile();
			mr.prepare();
			mr.start();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			mr.release();
			mr = null;
		} catch (IOException e1) {
			e1.printStackTrace();
			mr.release();
			mr = null;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends a running recording, resets the dialog labels and frees the
		// recorder.
		super.onPause();
		if (isRecord) {
			chronometer.stop();
			isRecord = false;
			stopRecord();
			txt_record.setText("点击录音");
			btn_play.setEnabled(true);
			Toast.makeText(WebViewActivity.this, "录音停止!", 0).show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Downloads one URL into the mp3/ folder on a worker thread and signals handler when done.
	 */
	class DownloadThread implements Runnable {
		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// The file name is the part of the URL from its last slash, slash included. downFile's
			// -1, 0 and 1 are logged as failed, already present and downloaded. Code 5 is posted
			// whatever the result.
			String urlStr = url;
			HttpDownloader httpDownloader = new HttpDownloader();
			int result = -1;
			recordName = "mp3/" + url.substring(url.lastIndexOf("/"));
			result = httpDownloader.downFile(urlStr, "mp3/", url.substring(url.lastIndexOf("/")));
			String resultMessage = null;
			if (result == -1) {
				resultMessage = "下载失败";
			} else if (result == 0) {
				resultMessage = "文件已经存在，不需要重复下载";
			} else if (result == 1) {
				resultMessage = "文件下载成功";
			}
			Log.e("Player", resultMessage);
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The three back buttons share backLastActivity. The save button acts on its current text:
		// the card text runs the page's addContactForAll, and the action text toggles the panel.
		// btn01 and btn02 both ask the page for its isOwner value. btn02 first sets
		// btnSelfUsedClick, which handlerActivity's code 1 reads to choose the self-use screen.
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			backLastActivity();
			break;
		case R.id.btn_save:
			if (txtSave.getText().equals("保存名片")) {
				webView.loadUrl("javascript:addContactForAll();");
			} else if (txtSave.getText().equals("操作")) {
				if (finishLayout.getVisibility() == View.VISIBLE) {
					finishLayout.setVisibility(View.GONE);
					finishLayout.startAnimation(animation_back);
				} else {
					finishLayout.setVisibility(View.VISIBLE);
					finishLayout.startAnimation(animation_go);
				}
			}
			break;
		case R.id.btn01:
			webView.loadUrl("javascript:getVar('isOwner')");
			break;
		case R.id.btn02:
			btnSelfUsedClick = true;
			webView.loadUrl("javascript:getVar('isOwner')");
			break;
		case R.id.btn03:
			finishLayout.setVisibility(View.GONE);
			finishLayout.startAnimation(animation_back);
			break;
		default:
			break;
		}
	}

	private void backLastActivity() {
		// Returns RESULT_FIRST_USER with the gift when one is present, so the caller receives any
		// chosen state flipped by page loads.
		Intent data = new Intent();
		if (gift != null)
			data.putExtra("gift", gift);
		setResult(Activity.RESULT_FIRST_USER, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

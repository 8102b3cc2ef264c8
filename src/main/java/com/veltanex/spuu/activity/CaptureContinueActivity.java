/*
 * Runs a barcode and QR scanning screen in two modes, single and continuous, toggled by the scan
 * button. The camera preview runs on a SurfaceView through ContinueCameraManager, and
 * CaptureContinueActivityHandler reports each decoded code back through handleDecode. In
 * continuous mode each new code becomes a row in listScan and is posted with request id scanCount
 * + SUBMITONE, so the reply can find and update its row. In single mode the code is posted once
 * and the reply opens a detail, web or advert screen. onHttpSuccess and onHttpFail turn request
 * ids into handler1 messages, and every UI change runs there on the main thread. The camera is
 * closed before a decoded code is handled and reopened through resetDecodeView, either on
 * RESETSCAN or in onResume.
 */
package com.veltanex.spuu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.CaptureContinueActivityHandler;
import com.google.zxing.client.android.ContinueViewfinderView;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.camera.ContinueCameraManager;
import com.google.zxing.common.StringUtils;
import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.decoderesult.DecodeResultForOtherActivity;
import com.veltanex.spuu.activity.decoderesult.DecodeResultForOtherTextActivity;
import com.veltanex.spuu.activity.decoderesult.ScanPresentListActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.CollectionScanManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.model.UScan;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.database.manager.UScanManager;
import com.veltanex.spuu.sping.service.BeepManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.LogTagUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly, shows feedback as the image processing
 * is happening, and then overlays the results when a scan is successful.
 */
public final class CaptureContinueActivity extends BaseActivity implements
		SurfaceHolder.Callback
{

	/**
	 * Tag for log output and the prefix of the request tags given to doRequestUrl.
	 */
	private String TAG = LogTagUtil.makeLogTag(CaptureContinueActivity.class);

	/**
	 * True in continuous mode and false in single mode. scanClick flips it, and the screen starts
	 * in single mode.
	 */
	private Boolean isContinue = false;

	/**
	 * Four zxing metadata kinds, filled once when the class loads.
	 */
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES;
	static
	{
		DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(5);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	/**
	 * Decoding handler for the open camera. It is null whenever decoding is stopped, and
	 * initCamera builds a new one when it finds it null.
	 */
	private CaptureContinueActivityHandler handler;
	/**
	 * Static reference set in onCreate, so it always points at the most recently created screen.
	 */
	public static CaptureContinueActivity instance;
	private ContinueViewfinderView viewfinderView;
	private Button btnScan, btnFinish, btnBack;
	/**
	 * Tells resetDecodeView whether the preview surface already exists, so it can open the camera
	 * at once or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private MediaPlayer mediaPlayer;
	private Animation animation_back;
	private String characterSet;
	private Result lastResult;
	private ListView listShow;
	private TextView txtCount;
	private RelativeLayout layoutBottom;
	private ImageView imgScan;
	private TextView txtDetail;

	private Source source;
	private Vector<BarcodeFormat> decodeFormats;
	/**
	 * decodeResult holds the code of the current single-mode scan and decodeJson the raw reply.
	 * Both are forwarded to the detail, web or advert screens.
	 */
	private String decodeResult, decodeJson;
	/**
	 * Rows of the continuous scan, kept in the order they were added; MyAdapter shows them newest
	 * first. Other code can read it and remove rows through getListScan and removeListScan.
	 */
	private List<CollectionScan> listScan;
	private MyAdapter adapter;
	private String htmlUrl = "";
	/**
	 * Running counter that gives each new row its index and request id. When a previous list is
	 * restored, it resumes from the intentSize extra.
	 */
	private int scanCount;
	private UBrand brand;
	public ContinueCameraManager cameraManager;
	/**
	 * Number of successful row replies, plus the restored count. The finish button acts at once
	 * only while this is above zero.
	 */
	private int btnFinishCount = 0;
	AlphaAnimation myAnimation_Alpha;

	/**
	 * Maps a row index to its code while that row's request is still pending. The entry is removed
	 * when the reply or the failure arrives.
	 */
	private Map<Integer, String> codemap = new HashMap<Integer, String>();

	public ContinueViewfinderView getViewfinderView()
	{
		return viewfinderView;
	}


	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * True while a tap on the finish button is waiting for the first successful reply.
	 */
	public boolean isBtnFinishEnableTimer()
	{
		return btnFinishEnableTimer;
	}

	/**
	 * Removes a row by list position. Rows are later matched by getIndex rather than by position,
	 * so removing one does not break the other rows' pending replies.
	 */
	public void removeListScan(int i)
	{
		listScan.remove(i);
	}

	public List<CollectionScan> getListScan()
	{
		return listScan;
	}

	public Map<Integer, String> getCodemap()
	{
		return codemap;
	}

	/**
	 * Message kinds for handler1 and request ids for doRequestUrl. Ids above SUBMITONE carry a row
	 * index: id 1004 is the reply for the row with index 4. scanCount is raised before use, so
	 * these ids are always above SUBMITONE.
	 */
	private final int SCAN = 0;
	private final int INTEGRALCARD = 1;
	private final int MORE = 2;
	private final int FAIL = 3;
	private final int SUBMIT = 5;
	private final int DOSUBMIT = 6;
	private final int SCANFAIL = 7;
	private final int HTTPFAIL = 8;
	private final int RESETSCAN = 10;
	private final int ADDLIST = 11;
	private final int SCANONEFAIL = 12; // callback
	private final int BTNENABLEFALSE = 14;
	private final int BTNENABLETRUE = 15;
	private final int DOSUBMITSingle = 17;
	private final int SUBMITSingle = 18;
	private final int SUBMITONE = 1000;

	/**
	 * Set when finish is tapped before any row has succeeded. The next BTNENABLETRUE message then
	 * runs finishClick.
	 */
	private boolean btnFinishEnableTimer;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Turns off window animations and keeps the screen on while scanning.
		this.getWindow().setWindowAnimations(0);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		beepManager = new BeepManager(this);
		setContentView(R.layout.capture_continue);
		instance = this;
		cameraManager = new ContinueCameraManager(getApplication());
		viewfinderView = (ContinueViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// No camera or decoding is started here. onResume reaches resetDecodeView, which opens the
		// camera once the surface exists.
		handler = null;
		lastResult = null;
		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);

		animation_back = AnimationUtils.loadAnimation(this,
				R.anim.store_animation_back);
		imgScan = (ImageView) findViewById(R.id.img_scan);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		listShow = (ListView) findViewById(R.id.list_show);
		listShow.setCacheColorHint(Color.alpha(0));
		txtCount = (TextView) findViewById(R.id.txt_scancount);
		btnScan = (Button) findViewById(R.id.btn_cut);
		btnScan.setOnClickListener(scanClick);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(finishClick);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backClick);
		btnBack.setEnabled(true);
		layoutBottom.setVisibility(View.GONE);
		txtDetail = (TextView) findViewById(R.id.txt_detail);

		// A list handed in as the "scan" extra is continued: its rows stay, numbering resumes from
		// intentSize (default 0), and those rows count as already finished for the finish button.
		CollectionScan scan = (CollectionScan) getIntent().getSerializableExtra(
				"scan");
		if (scan == null)
		{
			listScan = new ArrayList<>();
		} else
		{
			listScan = scan.getList();
			scanCount = getIntent().getIntExtra("intentSize", 0);
			btnFinishCount = scanCount;
			adapter = new MyAdapter(this);
			listShow.setAdapter(adapter);
		}

		txtCount.setText(getString(R.string.recode_times) + listScan.size());
	}

	private boolean isBackClick = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// If btnBack is disabled, the back key press is stored in isBackClick and carried out when
		// the next successful reply reaches BTNENABLETRUE. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (btnBack.isEnabled())
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else
			{
				isBackClick = true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen with a right-slide transition in either mode.
	 */
	private View.OnClickListener backClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (isContinue)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}

	};

	/**
	 * With no successful row yet, the tap is not acted on but remembered in btnFinishEnableTimer.
	 */
	private View.OnClickListener finishClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (btnFinishCount > 0)
			{
				finishClick();
			} else
			{
				btnFinishEnableTimer = true;
			}
		}
	};
	/**
	 * Clears the deferred-tap flag and opens ScanPresentListActivity, with no extras, only when at
	 * least one row exists.
	 */
	private void finishClick()
	{
		btnFinishEnableTimer = false;
		if (listScan.size() != 0)
		{
			Intent intent = new Intent(CaptureContinueActivity.this,
					ScanPresentListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Toggles the scan mode. Entering continuous mode shows the bottom list and hides the hint
	 * text. Leaving it hides the list with animation_back and shows the hint again. The mode stays
	 * unchanged while cameraManager is null.
	 */
	private View.OnClickListener scanClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			if (isContinue)
			{
				if (cameraManager != null)
				{
					isContinue = false;
					layoutBottom.setVisibility(View.INVISIBLE);
					layoutBottom.startAnimation(animation_back);
					btnScan.setBackgroundResource(R.drawable.continuescan);
					imgScan.setVisibility(View.VISIBLE);
					txtDetail.setVisibility(View.VISIBLE);
				}

			} else
			{

				if (cameraManager != null)
				{
					isContinue = true;
					layoutBottom.setVisibility(View.VISIBLE);
					btnScan.setBackgroundResource(R.drawable.singlescan);
					imgScan.setVisibility(View.VISIBLE);
					txtDetail.setVisibility(View.GONE);
				}

			}

		}
	};

	@Override
	protected void onResume()
	{

		super.onResume();
		Log.e("CaptureActivity", "onresume");
		// The list may have changed through getListScan or removeListScan while another screen was
		// on top, so the count and the rows are refreshed before scanning restarts.
		txtCount.setText(getString(R.string.recode_times) + listScan.size());
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		resetDecodeView();
	}

	/**
	 * Restarts scanning. If the surface exists, the camera opens now; if not, this activity
	 * registers as the surface callback and surfaceCreated opens it later. Opening the camera also
	 * builds the decode handler when none exists. The decode handler receives whatever
	 * decodeFormats and characterSet hold at that moment. Both are reset to null only afterwards,
	 * and nothing shown sets them to anything else.
	 */
	private void resetDecodeView()
	{

		Log.e("", "resetDecodeView");
		resetStatusView();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface)
		{
			initCamera(surfaceHolder);
		} else
		{
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on older Android versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A ringer in silent or vibrate mode turns off playBeep.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			playBeep = false;
		}

		beepManager.updatePrefs();

		source = Source.NONE;
		decodeFormats = null;
		characterSet = null;

	}

	@Override
	protected void onPause()
	{
		Log.e("CaptureActivity", "onPause");
		super.onPause();
		// Decoding is stopped synchronously before the driver closes, so the decode thread never
		// works on a closed camera.
		if (handler != null)
		{
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();

	}

	@Override
	protected void onDestroy()
	{
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Makes the next resetDecodeView wait for a fresh surfaceCreated before opening the
		// camera.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{

	}

	/**
	 * A valid barcode has been found, so give an indication of success and show the results.
	 *
	 * @param rawResult The contents of the barcode.
	 * @param barcode The decoded barcode image
	 */
	public void handleDecode(Result rawResult, Bitmap barcode)
	{

		// Resets the inactivity timer on each decoded code.
		inactivityTimer.onActivity();
		lastResult = rawResult;
		String rText = this.lastResult.getText().toString().trim();
		// Without a bitmap, the code only hides the viewfinder: no beep, no routing, and no
		// restart.
		if (barcode == null)
		{
			handleDecodeInternally(rawResult, null);
		} else
		{
			beepManager.playBeepSoundAndVibrate();
			Message msg = new Message();
			msg.what = BTNENABLEFALSE;
			handler1.sendMessage(msg);
			if ("QR_CODE".equals(rawResult.getBarcodeFormat().toString()))
			{
				if (rText.indexOf("q.qrapp.example") != -1)
				{
					scanQrCodeRequest(rText);
				} else if (rText.indexOf("tel:") == 0
						|| rText.indexOf("http:") == 0
						|| rText.indexOf("https:") == 0
						|| rText.indexOf("ftp:") == 0)
				{
					// 非唯一企业码
					Intent it = new Intent(CaptureContinueActivity.this,
							DecodeResultForOtherActivity.class);
					it.putExtra("code", rText);
					startActivity(it);
					overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else
				{
					// 普通二维码
					Intent it = new Intent(CaptureContinueActivity.this,
							DecodeResultForOtherTextActivity.class);
					it.putExtra("code", rText);
					startActivity(it);
					overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			} else
			{ // 扫描其他条形码
				// Non-QR barcodes are handled only while the static Ucode flag is set. Otherwise
				// RESETSCAN simply restarts scanning.
				if (Ucode)
				{ // Ucode新编码
					collectionScanResult(rawResult);
				} else
				{ // 非U码条形码
					Message m = new Message();
					m.what = RESETSCAN;
					handler1.sendMessage(m);
				}

			}
		}
	}

	/**
	 * 扫描QR二维码
	 */
	private void scanQrCodeRequest(String rText)
	{
		// Decoding and the camera are stopped first, so no second result arrives while this code
		// is handled. Continuous mode reopens them at once through RESETSCAN.
		try
		{
			if (handler != null)
			{
				handler.quitSynchronously();
				handler = null;
			}
			cameraManager.closeDriver();
			if (isContinue)
			{
				Boolean isInList = false;
				// A code counts as a duplicate if it matches a row's code or its original code.
				// The reply can replace the code field, so the original is kept to still catch a
				// rescan of the same QR.
				for (int i = 0; i < listScan.size(); i++)
				{
					if (listScan.get(i).getCode().equals(rText)
							|| (listScan.get(i).getOriginalCode() != null && listScan
									.get(i).getOriginalCode().equals(rText)))
					{
						isInList = true;
						break;
					}
				}
				if (!isInList)
				{
					// New row: its index is the raised counter, its title is the pending text, and
					// its request id is index + SUBMITONE. For example, the fourth new code is
					// posted as id 1004.
					scanCount++;
					CollectionScan scan = new CollectionScan();
					scan.setCode(rText);
					scan.setOriginalCode(rText);
					String title = getString(R.string.isgetdata);
					scan.setIndex(scanCount);
					scan.setTitle(title);
					listScan.add(scan);
					codemap.put(scanCount, rText);
					List<NameValuePair> list = new ArrayList<>();
					list.add(new BasicNameValuePair("code", rText));

					doRequestUrl("http://api.qrapp.example/api/uu/1.1/collection/scan", list,
							scanCount + SUBMITONE, TAG + "连扫" + scanCount);

					Message m = new Message();
					m.what = ADDLIST;
					handler1.sendMessage(m);

				}

				// Scanning restarts in both cases, but the list is refreshed only when a row was
				// added.
				Message m = new Message();
				m.what = RESETSCAN;
				handler1.sendMessage(m);
			} else
			{
				// Single mode keeps only the text after the last slash; ".../abc123" becomes
				// "abc123" and is sent as "q:abc123". If the text ends in a slash, nothing is
				// sent, and the camera stays closed until a later resetDecodeView.
				rText = rText.substring(rText.lastIndexOf("/") + 1);
				decodeResult = rText;
				if (!"".equals(rText))
				{
					List<NameValuePair> list = new ArrayList<>();
					list.add(new BasicNameValuePair("code", "q:" + rText));
					list.add(new BasicNameValuePair("cellid", "0"));
					list.add(new BasicNameValuePair("lac", "0"));
					// Shows a progress dialog whose cancel button runs dialogClick, which aborts
					// the request and restarts scanning.
					ShowProgress(getString(R.string.isgetdata), dialogClick);

					doRequestUrl("http://api.qrapp.example/api/uu/1.1/scan/byMobile", list,
							SUBMITSingle, TAG + "_扫QR码");
				}
			}

		} catch (Exception e)
		{
			// Shows the exception message, or the generic scan error when it has none. Pressing OK
			// restarts scanning.
			Log.i("Other", e.toString() + "===e.toString");
			String errorString = getString(R.string.scan_error);
			showAlertMessageWithOutLoop((e.getMessage() != null) ? e
					.getMessage().toString().trim() : errorString,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							resetDecodeView();
							myDialog.dismiss();

						}
					});
		}

	}

	/**
	 * 新版条形码（U码）
	 */
	private void collectionScanResult(Result rawResult)
	{
		// Same flow as scanQrCodeRequest, but for non-QR codes. The text is rebuilt from the raw
		// bytes with a guessed character encoding rather than taken from getText.
		try
		{
			if (handler != null)
			{
				handler.quitSynchronously();
				handler = null;
			}

			cameraManager.closeDriver();
			byte[] byteText = rawResult.getRawBytes();

			String rText = new String(byteText,
					StringUtils.guessEncoding(byteText, null));

			Log.i("Other", rText + "==ucode");
			if (isContinue)
			{
				Boolean isInList = false;
				// Duplicates are found by code alone, because these rows store no original code.
				for (int i = 0; i < listScan.size(); i++)
				{
					if (listScan.get(i).getCode().equals(rText))
					{
						isInList = true;
						break;
					}
				}
				if (!isInList)
				{
					scanCount++;
					CollectionScan scan = new CollectionScan();
					scan.setCode(rText);
					String title = getString(R.string.isgetdata);
					scan.setIndex(scanCount);
					scan.setTitle(title);
					listScan.add(scan);
					codemap.put(scanCount, rText);

					List<NameValuePair> list = new ArrayList<>();
					list.add(new BasicNameValuePair("code", rText));

					doRequestUrl("http://api.qrapp.example/api/uu/1.1/collection/scan", list,
							scanCount + SUBMITONE, TAG + "连扫" + scanCount);

					Message m = new Message();
					m.what = ADDLIST;
					handler1.sendMessage(m);

				}

				Message m = new Message();
				m.what = RESETSCAN;
				handler1.sendMessage(m);
			} else
			{
				// Single mode sends the code through handler1 as DOSUBMITSingle, where it is
				// encrypted and posted.
				decodeResult = rText;
				submitBarcode(rText);
			}
		} catch (Exception e)
		{
			String errorString = getString(R.string.scan_error);
			showAlertMessageWithOutLoop((e.getMessage() != null) ? e
					.getMessage().toString().trim() : errorString,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							myDialog.dismiss();
							resetDecodeView();
						}
					});
		}

	}

	public void restartPreviewAfterDelay(long delayMS)
	{
		try
		{
			// handler is null while decoding is stopped. The exception that causes is swallowed,
			// so only the status view is reset.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		} catch (Exception e)
		{
		}

		resetStatusView();
	}

	/**
	 * 按钮扫描回调完成功能可用
	 */
	public void setBtnFinishEnableTrue()
	{
		// Queues BTNENABLETRUE, so the success counter and the button changes happen in handler1's
		// order.
		Message msg = new Message();
		msg.what = BTNENABLETRUE;
		handler1.sendMessage(msg);
	}

	private void submitBarcode(String rText)
	{
		Message msg = new Message();
		msg.what = DOSUBMITSingle;
		msg.obj = rText;
		handler1.sendMessage(msg);
	}

	private void handleDecodeInternally(Result rawResult, Bitmap barcode)
	{
		viewfinderView.setVisibility(View.GONE);
	}

	private void handleDecodeExternally(Result rawResult, Bitmap barcode)
	{
		viewfinderView.drawResultBitmap(barcode);
	}

	/**
	 * Opens the camera driver. On the first open only, it sizes imgScan as a square as wide as the
	 * framing rect, starting at the rect's top, and places txtDetail 100 px above that. For
	 * example, a rect with left 60, right 660 and top 300 gives a 600×600 image at y 300 and the
	 * text at y 200. A failed open shows the exit dialog and builds no decode handler.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			cameraManager.openDriver(surfaceHolder);
			if (isFirstInitCamera)
			{
				isFirstInitCamera = false;
				Rect frame = cameraManager.getFramingRect();
				int width = frame.right - frame.left;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, width);
				layoutParams.setMargins(0, frame.top, 0, 0);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imgScan.setLayoutParams(layoutParams);
				imgScan.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0, frame.top - 100, 0, 0);
				layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				txtDetail.setLayoutParams(layoutParams1);
				txtDetail.setVisibility(View.VISIBLE);
			}

		} catch (IOException ioe)
		{
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e)
		{
			displayFrameworkBugMessageAndExit();
			return;
		}
		if (handler == null)
		{
			// A failure while building the decode handler is swallowed and leaves handler null.
			try
			{
				handler = new CaptureContinueActivityHandler(this,
						decodeFormats, characterSet, cameraManager);
			} catch (Exception e)
			{
			}
		}
	}

	private void displayFrameworkBugMessageAndExit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("");
		// Both OK and cancelling the dialog go to FinishListener.
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	private void resetStatusView()
	{
		viewfinderView.setVisibility(View.VISIBLE);
		// Clears the last result so the next decode starts from a blank state.
		lastResult = null;
	}

	public void drawViewfinder()
	{
		viewfinderView.drawViewfinder();
	}

	/**
	 * Runs every UI update and request step on the main thread. Fixed message kinds are tested by
	 * equality before the id > SUBMITONE test, and none of them exceeds SUBMITONE, so the checks
	 * never overlap.
	 */
	Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String title;
			if (msg.what == SUBMIT)
			{
				// Parses the reply into listScan, opens the list screen with the list wrapped in a
				// new CollectionScan plus the count, then closes this screen.
				CollectionScanManager.parsScan(msg.obj.toString(), listScan);
				Intent intent = new Intent(CaptureContinueActivity.this,
						ScanPresentListActivity.class);
				CollectionScan scan = new CollectionScan();
				scan.setList(listScan);
				intent.putExtra("scan", scan);
				intent.putExtra("intentsize", scanCount);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();

			} else if (msg.what == RESETSCAN)
			{
				resetDecodeView();
			}
			else if (msg.what == ADDLIST)
			{
				txtCount.setText(getString(R.string.recode_times)
						+ listScan.size());
				if (adapter == null)
				{
					adapter = new MyAdapter(CaptureContinueActivity.this);
					listShow.setAdapter(adapter);
				} else
				{
					adapter.notifyDataSetChanged();
				}
			}
            else if (msg.what > SUBMITONE)
			{
				String response = msg.obj.toString();
				int status = CollectionScanManager.parseStatus(response);

				for (int i = 0; i < listScan.size(); i++)
				{
					CollectionScan alistClothclip = listScan.get(i);
					if (alistClothclip.getIndex() == (msg.what - SUBMITONE))
					{

						if (status != 0)
						{// 有问题

							CollectionScan scanError = CollectionScanManager
									.parseErrorScan(response);
							if (scanError != null)
							{
								if (scanError.getCode() != null)
									alistClothclip.setCode(scanError.getCode());
								if (scanError.getBrandId() != -1)
									alistClothclip.setBrandId(scanError
											.getBrandId());
								if (scanError.getTitle() != null)
									alistClothclip.setTitle(scanError
											.getTitle());
								if (scanError.getErrorInfo() != null)
									alistClothclip.setErrorInfo(scanError
											.getErrorInfo());
								alistClothclip.setStatus(scanError.getStatus());
							}
						} else
						{
							setBtnFinishEnableTrue();
							CollectionScan scanCorrent = CollectionScanManager
									.parseCorrectScan(response);
							if (scanCorrent != null)
							{
								if (scanCorrent.getCode() != null)
									alistClothclip.setCode(scanCorrent
											.getCode());
								if (scanCorrent.getBrandId() != -1)
									alistClothclip.setBrandId(scanCorrent
											.getBrandId());
								if (scanCorrent.getTitle() != null)
									alistClothclip.setTitle(scanCorrent
											.getTitle());

								if (scanCorrent.getCustemerId() != null)
									alistClothclip.setCustemerId(scanCorrent
											.getCustemerId());

								alistClothclip.setStatus(scanCorrent
										.getStatus());
							}

						}
						codemap.remove(msg.what - SUBMITONE);
					}
				}
				adapter.notifyDataSetChanged();

			} else if (msg.what == SCANONEFAIL)
			{
				for (int i = 0; i < listScan.size(); i++)
				{
					CollectionScan alistClothclip = listScan.get(i);
					if (alistClothclip.getIndex() == (msg.arg1 - SUBMITONE))
					{
						title = getString(R.string.request_failed);
						alistClothclip.setTitle(title);
						alistClothclip.setErrorInfo("");
						codemap.remove(msg.arg1 - SUBMITONE);
					}
				}
				adapter.notifyDataSetChanged();

			}
			else if (msg.what == DOSUBMIT)
			{
				// Stops decoding before the single-mode request, so no new code arrives meanwhile.
				if (handler != null)
				{
					handler.quitSynchronously();
					handler = null;
				}
				cameraManager.closeDriver();
				String rText = msg.obj.toString();
				try
				{
					// Encrypts the code with the AES ECB helper. If encryption throws, the stack
					// trace is printed and the plain text is sent instead.
					AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex();
					aes = aes.getInstance("YOUR_16_CHAR_KEY");
					rText = aes.encrypt(rText);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Builds the form body from the code, a fixed seed, and cell id and area code both
				// set to "0". It is posted with id SUBMIT, so the reply fills the list screen.
				String data = "code=" + rText + "&seed=" + "seed";

				String cellid = "0";
				String lac = "0";
				data += "&cellid=" + cellid + "&lac=" + lac;
				ShowProgress(getString(R.string.isgetdata), dialogClick);
				doRequestUrl("http://api.qrapp.example/api/uu/1.1/scan/byMobile", data, SUBMIT);
			}
			else if (msg.what == DOSUBMITSingle)
			{
				if (handler != null)
				{
					handler.quitSynchronously();
					handler = null;
				}
				cameraManager.closeDriver();
				String rText = msg.obj.toString();
				try
				{
					AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex();
					aes = aes.getInstance("YOUR_16_CHAR_KEY");
					rText = aes.encrypt(rText);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				String data = "code=" + rText + "&seed=" + "seed";

				String cellid = "0";
				String lac = "0";
				data += "&cellid=" + cellid + "&lac=" + lac;
				ShowProgress(getString(R.string.isgetdata), dialogClick);
				doRequestUrl("http://api.qrapp.example/api/uu/1.1/scan/byMobile", data, SUBMITSingle);
			} else if (msg.what == SUBMITSingle)
			{
				// Keeps the raw reply so doDecode and waitAdv can pass it on as the "json" extra.
				decodeJson = msg.obj.toString();
				doDecode(msg.obj.toString());

			} else if (msg.what == SCANFAIL)
			{
				// Shows the server's failure message. Pressing OK restarts scanning.
				showAlertMessageWithOutLoop(msg.obj.toString(),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								resetDecodeView();
								myDialog.dismiss();

							}
						});
			}
			else if (msg.what == HTTPFAIL)
			{
				// Hides the progress dialog, because onHttpFail does not, then shows the generic
				// load-failed alert.
				hideProgress();
				showAlertMessage(getString(R.string.load_failed),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								resetDecodeView();
								myDialog.dismiss();
							}
						});

			}
			else if (msg.what == BTNENABLETRUE)
			{
				// Counts one more successful row and re-enables back. A stored back press wins
				// over a deferred finish tap: it closes the screen, and finishClick runs only when
				// there was no back press.
				btnFinishCount++;
				btnBack.setEnabled(true);
				if (isBackClick)
				{
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else if (btnFinishEnableTimer)
				{
					finishClick();
				}
			}

		}
	};

	private View.OnClickListener dialogClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Aborts the pending request, closes the progress dialog and restarts scanning.
			doCancel();
			mProgressDialog.dismiss();
			resetDecodeView();

		}
	};

	@Override
	public void onHttpSuccess(int id, String content)
	{
		// Replies that arrive while the screen is closing are dropped.
		if (isFinishing())
		{
			return;
		}
		Log.i("Other", content + "==content");

		MessageModel message = MessageService.parseJsonToMessage(content);
		// The progress dialog is hidden before branching, so both success and failure replies
		// close it.
		hideProgress();
		if (message.isSuccess())
		{
			SysParameter.cleanSysParameterNoInstance();

			// An id other than SUBMIT, SUBMITSingle or one above SUBMITONE leaves what at 0, which
			// matches no handler1 branch.
			Message msg = new Message();
			if (id == SUBMIT)
			{
				msg.what = SUBMIT;
			} else if (id == SUBMITSingle)
			{
				msg.what = id;
			} else if (id > SUBMITONE)
			{
				msg.what = id;
			}
			msg.obj = content;
			handler1.sendMessage(msg);

		} else
		{
			Message msg = new Message();
			// A row request that fails goes to SCANONEFAIL, with the full id in arg1 so the row
			// can be found. Every other request shows the server message through SCANFAIL.
			if (id > SUBMITONE)
			{
				msg.what = SCANONEFAIL;
				msg.arg1 = id;
			} else
			{
				msg.what = SCANFAIL;
			}

			msg.obj = message.getMessage();
			handler1.sendMessage(msg);
		}

	}

	@Override
	public void onHttpFail(int id, Throwable error)
	{
		if (isFinishing())
		{
			return;
		}

		Message msg = new Message();
		// Transport errors follow the same split, but failures that are not row requests go to
		// HTTPFAIL, which hides the progress dialog and shows a generic alert.
		if (id > SUBMITONE)
		{
			msg.what = SCANONEFAIL;
			msg.arg1 = id;
		} else
		{
			msg.what = HTTPFAIL;
		}

		msg.obj = error;
		handler1.sendMessage(msg);
	}

	/**
	 * 单品扫描处理
	 *
	 * @param obj
	 */
	private void doDecode(String obj)
	{
		try
		{
			// Picks the result screen from the display type. With "json" it parses the brand and
			// opens ScanDetailActivity. With "html" it parses the brand and card type, then opens
			// WebViewActivity on the scan URL. When the brand has an advert file, waitAdv runs
			// instead and the method returns early. Any other display type opens nothing.
			UScan scan = UScanManager.parseJsonToUScan(obj);
			if (scan.getDisplayType().equals("json"))
			{
				brand = UBrandManager.parseJsonToBrand(obj);
				if (brand.getAdFile().length() > 0)
				{
					waitAdv(scan);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("json", decodeJson);
				intent.putExtra("barCode", decodeResult);
				intent.putExtra("brand", brand);
				intent.setClass(CaptureContinueActivity.this,
						ScanDetailActivity.class);
				startActivity(intent);
				// The transition is applied through MainActivity's static instance rather than
				// this activity.
				MainActivity.instance.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (scan.getDisplayType().equals("html"))
			{
				brand = UBrandManager.parseJsonForHTML(obj);
				String cardType = UBrandManager.parseJsonForCard(obj);
				htmlUrl = scan.getUrl();
				if (brand.getAdFile().length() > 0)
				{
					waitAdv(scan);
					return;
				}

				Intent intent = new Intent(CaptureContinueActivity.this,
						WebViewActivity.class);
				intent.putExtra("backname", 11);
				intent.putExtra("webViewTitle", getString(R.string.result_decode));
				intent.putExtra("brandName", brand.getBrandName());
				intent.putExtra("type", cardType);
				intent.putExtra(getString(R.string.intent_weburl), htmlUrl);
				startActivity(intent);
				MainActivity.instance.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} catch (JSONException e)
		{
			// A reply that cannot be parsed restarts scanning.
			e.printStackTrace();
			resetDecodeView();
		}
		// RESULT_OK is set on every path that reaches this line, which excludes the early returns
		// after waitAdv.
		CaptureContinueActivity.this.setResult(RESULT_OK);

	}

	/**
	 * 扫码结果带品牌广告：先下载广告包并解压（WaitDialogActivity），播放（AdvActivity）后再显示结果。
	 * 每个品牌的广告包放在自己的目录里，AdvActivity 在包所在的目录里找 .gif 和 .mp3。
	 */
	private void waitAdv(UScan scan)
	{
		// Builds the download target inside the brand's own folder under the app files directory,
		// named by the last path segment of the advert URL. For example, brand 7 with
		// ".../pack.zip" gives files/adv/7/pack.zip. The display type, scan URL, code and reply go
		// along so the result can be shown after the advert.
		String zip = brand.getAdFile();
		File dir = new File(getFilesDir(), "adv/" + brand.getBrandId());
		dir.mkdirs();
		Intent intent = new Intent(CaptureContinueActivity.this,
				WaitDialogActivity.class);
		intent.putExtra(getString(R.string.intent_downurl), zip);
		intent.putExtra(getString(R.string.intent_downfile), new File(dir,
				zip.substring(zip.lastIndexOf("/") + 1)).getPath());
		intent.putExtra(getString(R.string.intent_waittype), 0);
		intent.putExtra(getString(R.string.intent_ucode), decodeResult);
		intent.putExtra("brand", brand);
		intent.putExtra("json", decodeJson);
		intent.putExtra("style", scan.getDisplayType());
		intent.putExtra("url", htmlUrl);
		startActivity(intent);
		MainActivity.instance.overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Shows listScan newest first, reading the list directly. getItem returns null and getItemId
	 * returns 0.
	 */
	class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount()
		{
			// 在此适配器中所代表的数据集中的条目数
			return listScan.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 获取显示的view
			// convertView为null的时候初始化convertView。
			if (convertView == null)
			{
				// Reused rows keep their old state, so both branches below set the text colour and
				// the image visibility again.
				convertView = mInflater.inflate(R.layout.table_row1, null);
			}
			TextView text1 = (TextView) convertView
					.findViewById(R.id.left_text);
			ImageView img1 = (ImageView) convertView.findViewById(R.id.img_1);

			// 最新的扫描显示在最上面
			position = listScan.size() - position - 1;
			// Rows still waiting on their reply are recognised by the pending title text and shown
			// in white with a fixed label. Failed rows show in red with the error image.
			// Successful rows show in white, add the customer id when present, and switch the
			// finish button to its pressed background.
			if (listScan.get(position).getTitle()
					.equals(getString(R.string.isgetdata)))
			{
				text1.setTextColor(Color.WHITE);
				text1.setText(listScan.get(position).getIndex()
						+ "、"
						+ "2131492951");
			} else
			{
				if (listScan.get(position).getStatus() != 0)
				{
					text1.setTextColor(Color.RED);
					text1.setText(listScan.get(position).getIndex()
							+ "、"
							+ listScan.get(position).getTitle()
							+ " "
							+ listScan.get(position).getErrorInfo());
					img1.setVisibility(View.VISIBLE);
				} else
				{
					img1.setVisibility(View.GONE);
					text1.setTextColor(Color.WHITE);
					btnFinish.setBackgroundResource(R.drawable.scan_finish_press);
					if (listScan.get(position).getCustemerId() != null)
					{
						text1.setText(listScan.get(position).getIndex() + "、"
								+ listScan.get(position).getTitle() + "  "
								+ listScan.get(position).getCustemerId());
					} else
					{
						text1.setText(listScan.get(position).getIndex() + "、"
								+ listScan.get(position).getTitle());
					}
				}
			}

			return convertView;
		}
	}

    /**
     * Opens the camera on its own thread and, when no decode handler exists, builds one bound to
     * that thread.
     */
    class SurfaceThread extends Thread
	{

		SurfaceHolder surfaceHolder;

		private SurfaceThread(SurfaceHolder surfaceHolder)
		{
			this.surfaceHolder = surfaceHolder;
		}

		@Override
		public void run()
		{

			try
			{
				cameraManager.openDriver(surfaceHolder);
			} catch (IOException ioe)
			{
				displayFrameworkBugMessageAndExit();
				return;
			} catch (RuntimeException e)
			{
				displayFrameworkBugMessageAndExit();
				return;
			}
			if (handler == null)
			{
				// Gives this thread a Looper so a handler can be created on it. Looper.loop then
				// blocks, running this thread's messages until the looper quits.
				Looper.prepare();
				try
				{
					handler = new CaptureContinueActivityHandler(
							CaptureContinueActivity.this, decodeFormats,
							characterSet, cameraManager);
				} catch (Exception e)
				{
				}
				Looper.loop();
			}
			super.run();
		}

	}

	/**
	 * The different types of scans the app can handle.
	 */
	private enum Source
	{
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private boolean isFirstInitCamera = true;
	/**
	 * Cleared by resetDecodeView when the ringer is not in normal mode. Nothing in this class sets
	 * it back to true.
	 */
	private boolean playBeep = true;
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			// Rewinds the player when it finishes, so the next play starts from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Static and public, so it is shared by every instance and can be set from outside. While it
	 * is false, non-QR barcodes only restart scanning.
	 */
	public static boolean Ucode=false;
}

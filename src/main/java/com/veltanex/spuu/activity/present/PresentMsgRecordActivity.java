/*
 * Shows one gift record, fetched by the "id" intent extra, and plays the voice recording attached
 * to it. onCreate posts the detail request, and onHttpSuccess hands each successful response to
 * the handler on the main thread. The handler fills the views, loads the picture and starts a
 * DownloadThread for the recording, which posts DOWNLOAD_RECORD once the file is on external
 * storage. The fields playerStyle, isThread, recordUrl and mediaPlayer are shared by the button
 * handler, the download thread and the handler, and they decide whether a finished download only
 * shows the duration or starts playback.
 */
package com.veltanex.spuu.activity.present;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MpPresentRecord;
import com.veltanex.spuu.model.MpPresentRecordManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpDownloader;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.io.File;

public class PresentMsgRecordActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Message codes for the handler. PRESENT_CODE_DETAIL is also the action id of the detail
	 * request, so onHttpSuccess can match the reply to it.
	 */
	private final static int PRESENT_CODE_DETAIL = 1;
	private final static int PLAYER_PLAY = 2;
	private final static int PLAYER_STOP = 3;
	private static final int DOWNLOAD_RECORD = 4;
	private static final String RECORD_PATH = "spuu" + File.separator
			+ "record" + File.separator;
	/**
	 * PLAYER_PLAY means idle with the play image shown. PLAYER_STOP means playback is running or
	 * is waiting for a download, with the stop image shown.
	 */
	private int playerStyle = PLAYER_PLAY;
	/**
	 * Folder under external storage where recordings are saved, looked up, and deleted in
	 * onDestroy.
	 */
	private static final String SDCARD_PATH = "mp3" + File.separator;
	private TextView txtBack;
	private TextView txtTitle;
	private TextView txtTime;
	private TextView btnBack;

	private LinearLayout presentLayout;
	private TextView txtName1;

	private TextView txtName2;
	private Button btnPlay;
	private TextView txtAccount;
	private TextView txtReceive;
	private TextView txtInfo;
	private TextView txtRecordTime;
	private ImageView imgPhoto;
	private ImageDownloader imageDownloader;
	private RelativeLayout nameLayout1;
	private RelativeLayout nameLayout2;

	private MediaPlayer mediaPlayer;
	private Chronometer chronometer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.present_msg_record);
		// The progress indicator stays up until the handler receives PRESENT_CODE_DETAIL.
		ShowProgressFinish("正在获取赠送信息...");
		doRequestUrl(
				"http://api.shop.example/api/uu/1.1/collection/reductionInfo",
				"operationId=" + getIntent().getStringExtra("id"),
				PRESENT_CODE_DETAIL);
		initView();

		imageDownloader = new ImageDownloader(this);
	}

	private void initView() {
		txtRecordTime = (TextView) findViewById(R.id.txt_record_time);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("赠送信息");
		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText("珍品记录");
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnPlay = (Button) findViewById(R.id.present_player);
		btnPlay.setOnClickListener(this);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtName1 = (TextView) findViewById(R.id.txt_name1);
		txtName2 = (TextView) findViewById(R.id.txt_name2);
		txtReceive = (TextView) findViewById(R.id.txt_receiver);
		txtAccount = (TextView) findViewById(R.id.txt_account);
		txtInfo = (TextView) findViewById(R.id.txt_info);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		nameLayout1 = (RelativeLayout) findViewById(R.id.nameLayout1);
		nameLayout2 = (RelativeLayout) findViewById(R.id.nameLayout2);
		nameLayout2.setOnClickListener(this);
		presentLayout = (LinearLayout) findViewById(R.id.presentLayout);
	}

	@Override
	public void onHttpSuccess(int actionID, String responseInfo) {
		// A reply that does not parse as success posts nothing, so the views stay unfilled.
		if (MessageService.parseJsonToMessage(responseInfo).isSuccess()) {
			Message msg = new Message();
			// Any other action id leaves what at 0, which no case in the handler matches.
			if (actionID == PRESENT_CODE_DETAIL) {
				msg.what = PRESENT_CODE_DETAIL;
			}

			msg.obj = responseInfo;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built on the main thread, so DownloadThread posts here to reach the views and the
	 * MediaPlayer.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRESENT_CODE_DETAIL:
				hideProgress();
				MpPresentRecord manager = MpPresentRecordManager
						.parseScan(msg.obj.toString());
				presentLayout.setVisibility(View.VISIBLE);
				// Several brands or a count above one show nameLayout2, which opens the code list;
				// a single item uses nameLayout1.
				if (manager.getIsMultiBrand()) {
					nameLayout2.setVisibility(View.VISIBLE);
					nameLayout1.setVisibility(View.GONE);
					txtName2.setText(manager.getName());
				} else {
					if (manager.getCount() > 1) {
						nameLayout2.setVisibility(View.VISIBLE);
						nameLayout1.setVisibility(View.GONE);
						txtName2.setText(manager.getName());
					} else {
						txtName1.setText(manager.getName());
					}
				}

				txtTime.setText(manager.getCreateTime());
				txtReceive.setText(manager.getReName());
				txtAccount.setText(manager.getUserName());
				// Text shorter than 60 characters gets a fixed height of four lines.
				if (manager.getWords().length() < 60) {
					txtInfo.setLines(4);
				}
				txtInfo.setText(manager.getWords());
				recordUrl = manager.getRecord();
				imageDownloader.download(manager.getPicture(), imgPhoto);
				// An empty record URL skips the download; a later tap on play then shows a toast
				// instead.
				if (!"".equals(recordUrl)) {
					isThread = true;
					DownloadThread thread = new DownloadThread(recordUrl);
					new Thread(thread).start();
				}
				Log.e("PresentMsgRecordActivity", msg.obj.toString());
				break;
			case DOWNLOAD_RECORD:
				// Clears the flag set when a download starts, so a later tap can play or start another
				// download.
				isThread = false;
				// Play has not been pressed, so the file is opened only to show its length as
				// "/mm:ss" and then released. For example, 125000 ms gives minutes 2 and prefix
				// "/02", and 125 % 60 = 5 is below 10, so the text is "/02:05".
				if (playerStyle == PLAYER_PLAY) {
					FileUtils fUtils = new FileUtils();
					String fPath = recordUrl.substring(recordUrl
							.lastIndexOf("/") + 1);
					if (fUtils.isFileExist(fPath, SDCARD_PATH)) {
						String path = getRecordPath(recordUrl);
						mediaPlayer = MediaPlayer.create(
								PresentMsgRecordActivity.this,
								Uri.parse("file://" + path));
						int minutes = mediaPlayer.getDuration() / 60000;
						String prefix = (minutes < 10 ? "/0" : "/") + minutes;
						if ((mediaPlayer.getDuration()) / 1000 % 60 < 10) {
							txtRecordTime.setText(prefix + ":0"
									+ mediaPlayer.getDuration() / 1000 % 60);
						} else {
							txtRecordTime.setText(prefix + ":"
									+ mediaPlayer.getDuration() / 1000 % 60);
						}
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} else if (playerStyle == PLAYER_STOP) {
					FileUtils fUtils = new FileUtils();
					String fPath = recordUrl.substring(recordUrl
							.lastIndexOf("/") + 1);
					if (fUtils.isFileExist(fPath, SDCARD_PATH)) {
						String path = getRecordPath(recordUrl);
						mediaPlayer = MediaPlayer.create(
								PresentMsgRecordActivity.this,
								Uri.parse("file://" + path));
						mediaPlayer.setLooping(false);
						mediaPlayer.start();
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										chronometer.stop();
										chronometer.setText("00:00");
										mediaPlayer.stop();
										mediaPlayer.release();
										btnPlay.setBackgroundResource(R.drawable.mp_present_play);
										playerStyle = PLAYER_PLAY;
									}
								});
					}
				}

			}
		}
	};
	/**
	 * Set just before a DownloadThread starts and cleared by the DOWNLOAD_RECORD case.
	 */
	private Boolean isThread = false;
	/**
	 * The file name is the text after the last '/'. It is set to "" by a failed download.
	 */
	private String recordUrl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.present_player:
			// The same button toggles: in the idle state it plays or downloads, otherwise it
			// stops.
			if (PLAYER_PLAY == playerStyle) {
				if (!"".equals(recordUrl)) {
					playerPlay();
				} else {
					Toast.makeText(this, "没有录音", Toast.LENGTH_LONG).show();
				}
			} else if (PLAYER_STOP == playerStyle) {
				playerStop();
			}
			break;
		case R.id.nameLayout2:
			Intent intent = new Intent(this, ReduceCodeListActivity.class);
			// Passes on the same record id along with a marker naming this screen as the caller.
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("from", "PresentMsgRecordActivity");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * Saves the recording in SDCARD_PATH under the URL's last path segment. The results 0 and 1
	 * post DOWNLOAD_RECORD, and -1 clears recordUrl.
	 */
	class DownloadThread implements Runnable {
		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			int result = httpDownloader.downFile(url, SDCARD_PATH,
					this.url.substring(this.url.lastIndexOf("/") + 1));
			String str = "";
			if (result == -1) {
				str = "下载失败";
			} else if (result == 1) {
				str = "文件已存在,不需要重复下载";
			} else if (result == 0) {
				str = "文件下载成功";
			}
			Log.e("aaa", str);
			if (result == 1 || result == 0) {
				Message msg = new Message();
				msg.what = DOWNLOAD_RECORD;
				handler.sendMessage(msg);
			} else if (result == -1) {
				recordUrl = "";
			}

		}
	}

	/**
	 * The button and state are reset even when no player exists yet, for example while a download
	 * is still pending.
	 */
	private void playerStop() {
		btnPlay.setBackgroundResource(R.drawable.mp_present_play);
		playerStyle = PLAYER_PLAY;
		if (mediaPlayer != null) {
			stopMediaPlayer();
		}
	}

	private void stopMediaPlayer() {
		chronometer.stop();
		chronometer.setText("00:00");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * For a URL ending in "/b.mp3", this returns the external storage root followed by
	 * "/mp3/b.mp3". That is the same folder and file name given to the downloader and to
	 * isFileExist.
	 */
	private String getRecordPath(String recordUrl) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ SDCARD_PATH
				+ recordUrl.substring(recordUrl.lastIndexOf("/") + 1);
		return path;
	}

	/**
	 * PLAYER_STOP is set before the file check, so when a download is needed the DOWNLOAD_RECORD
	 * case sees it and starts playback on completion.
	 */
	private void playerPlay() {
		btnPlay.setBackgroundResource(R.drawable.mp_present_stop);
		playerStyle = PLAYER_STOP;
		FileUtils fUtils = new FileUtils();
		String fPath = recordUrl.substring(recordUrl.lastIndexOf("/") + 1);
		if (fUtils.isFileExist(fPath, SDCARD_PATH)) {
			// isThread stays true while a download runs. Taps in that window
			// neither play nor start a second download.
			if (isThread == false) {
				String path = getRecordPath(recordUrl);
				mediaPlayer = MediaPlayer.create(PresentMsgRecordActivity.this,
						Uri.parse("file://" + path));
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				// At the end of playback, the player is released and the button and chronometer
				// return to idle.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						chronometer.stop();
						chronometer.setText("00:00");
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						btnPlay.setBackgroundResource(R.drawable.mp_present_play);
						playerStyle = PLAYER_PLAY;
					}
				});
			}
		} else {
			// If the file is missing, a download starts, unless one is already running.
			if (isThread == false) {
				isThread = true;
				DownloadThread thread = new DownloadThread(recordUrl);
				new Thread(thread).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A player is stopped only in the playing state; the duration probe in the handler already
		// releases its own.
		if (playerStyle == PLAYER_STOP) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		// Removes every downloaded recording when the screen closes, so the next visit downloads
		// again.
		FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ SDCARD_PATH));
	}

}

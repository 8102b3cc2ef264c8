/*
 * Shows a saved customer evaluation for one consumption record. onCreate posts the record id to
 * the feedback endpoint behind a progress dialog, and onHttpSuccess passes the JSON to the
 * main-thread handler, which fills the read-only rating and text through initView. When the
 * evaluation has a recording URL, a background DownloadThread saves the audio under the external
 * mp3 folder and posts message 5. On that message the handler prepares mPlayer only to show the
 * duration, and the player button then toggles playLocalPlayer and stopLocalPlayer through
 * playerStyle. Long-press recording shares the timer views, and onDestroy deletes the downloaded
 * folder.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.present.RecordUtil;
import com.veltanex.spuu.model.FeedbackView;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpDownloader;
import com.veltanex.spuu.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackChaKanActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	private String title;
	private Button btnBack, btnBackThree, btnBackFour;

	private Button btnSubmit, btnRecord, btnMusicDel;
	private String consumLogId;
	private RatingBar rateBar;
	private EditText edtInfo;

	/**
	 * Holds the text FileUtils.FiletoBytes returns for the file at RECORDPATH after a recording
	 * stops; it starts empty, and case 10000 takes its last path segment as a file name.
	 */
	private String words, record = "";

	private FeedbackView feedbackView;
	private RecordUtil recordUtil;
	/**
	 * isLongClick marks a press that started recording, and isRecording marks that the 30-second
	 * cut-off has not yet run; both stop paths clear both flags, so only the first of them acts.
	 */
	private Boolean isLongClick = false, isRecording = false;
	/** 面对面录制界面区域 **/
	private TextView txtTime, txtInfoTip;
	/** 面对面录制界面区域 **/

	//面对面播放
    private RelativeLayout layoutRecord, playerLayout, chakanLayout;
    private Chronometer chronometerRecord,chronometer1;
    private TextView txtTitle;
    private Button presentPlayer;
    public static final String RECORDPATH = "/sdcard/";
    /**
     * The playerStyle values: PLAYER_PLAY means the next press of the player button starts
     * playback, and PLAYER_STOP means it stops it; the code also writes them as the literals 0x1
     * and 0x2.
     */
    public static final int PLAYER_PLAY = 0x1;
    private static final int PLAYER_STOP = 0x2;
    /**
     * This is both the request type given to doRequestUrl and the handler's message code;
     * onHttpSuccess sends the literal 1, which matches it, so changing this value alone would stop
     * the handler from seeing responses.
     */
    private static final int CONSUMLOG_FEEDBACK_VIEW = 0x1;
    private int playerStyle;
    /**
     * DownloadThread sets this to "mp3" plus the URL's last segment with its slash, e.g.
     * "mp3/b.mp3"; getRecordPath keeps only "b.mp3".
     */
    private String recordName;
    private MediaPlayer mediaPlayer;

    private int cid;
    //面对面播放

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_feedback_chakan);
        // Start in play mode so the first press of the player button plays.
        playerStyle = 0x1;

		recordUtil = new RecordUtil(FeedbackChaKanActivity.this, RECORDPATH);

		chakanLayout = (RelativeLayout) findViewById(R.id.layout_chakan);

        /*
            * 面对面播放录音
            * */
        chronometer1 = (Chronometer) findViewById(R.id.chronometer);
        presentPlayer = (Button) findViewById(R.id.present_player);
        presentPlayer.setOnClickListener(FeedbackChaKanActivity.this);

        playerLayout = (RelativeLayout) findViewById(R.id.present_player_bg);
        layoutRecord = (RelativeLayout) findViewById(R.id.layout_record);

        chronometerRecord = (Chronometer) findViewById(R.id.chronometer_record);

        /**面对面录制*/
        txtTime = (TextView) findViewById(R.id.txt_time);
        /**面对面录制*/
        txtTitle = (TextView) findViewById(R.id.top_title);
        txtTitle.setText("查看评价");

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		title = "消费详情";
		// Picks the back button that shows the title by the value StringUtils.subCharacter gives:
		// up to 2 keeps btnBack, 3 or 4 swaps in a wider button, and anything larger puts
		// subCharacter(title, 4) on btnBackFour; only the chosen button gets the click listener.
		if (StringUtils.subCharacter(title) <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText(title);
		} else if (StringUtils.subCharacter(title) == 3) {
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(title);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (StringUtils.subCharacter(title) == 4) {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(title);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(title, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		// The dialog stays up until the handler finishes loading; cancelling it drops the request
		// through doCancelNew and closes the screen.
		ShowProgress("正在加载...", new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancelNew();
				hideProgress();
				finish();
			}
		});

		Intent intent = getIntent();
		// A missing extra gives the default 0, so the request is then sent with consumLogId "0".
		consumLogId = String.valueOf(intent.getIntExtra("consumLogId", 0));

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("consumLogId", consumLogId));

		doRequestUrl("http://api.shop.example/api/uu/1.1/consumlog/feedbackView", nvps,
				CONSUMLOG_FEEDBACK_VIEW, "spuu_查看评价");

	}

	/**
	 * Called only from the handler after feedbackView is set, since it reads the level and text
	 * from it.
	 */
	private void initView() {
		rateBar = (RatingBar) findViewById(R.id.ratingBar);
		TextView txtContent = (TextView) findViewById(R.id.txt_content);

		// Levels 10 to 100 in steps of 10 map to half-star ratings of level / 20, e.g. 70 gives
		// 3.5 stars and "满意"; any other level matches no case and leaves the bar and label as the
		// layout set them.
		switch (feedbackView.getLevel()) {
		/** 星级评定 非常不满意 **/
		case 10:
			rateBar.setRating(0.5f);
			txtContent.setText("非常不满意");
			break;
		case 20:
			rateBar.setRating(1f);
			txtContent.setText("非常不满意");
			break;
		/** 星级评定 不满意 **/
		case 30:
			rateBar.setRating(1.5f);
			txtContent.setText("不满意");
			break;
		case 40:
			rateBar.setRating(2f);
			txtContent.setText("不满意");
			break;
		/** 星级评定 一般 **/
		case 50:
			rateBar.setRating(2.5f);
			txtContent.setText("一般");
			break;
		case 60:
			rateBar.setRating(3f);
			txtContent.setText("一般");
			break;
		/** 星级评定 满意 **/
		case 70:
			rateBar.setRating(3.5f);
			txtContent.setText("满意");
			break;
		case 80:
			rateBar.setRating(4f);
			txtContent.setText("满意");
			break;
		/** 星级评定 非常满意 **/
		case 90:
			rateBar.setRating(4.5f);
			txtContent.setText("非常满意");
			break;
		case 100:
			rateBar.setRating(5f);
			txtContent.setText("非常满意");
			break;
		}

		edtInfo = (EditText) findViewById(R.id.edit_txtinfo);
		edtInfo.setText(feedbackView.getText());

		// Disabling the bar makes it display-only, so the shown rating can't be changed.
		rateBar.setClickable(false);
		rateBar.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_three:
		case R.id.btn_back_four:
		case R.id.btn_back:
            stopLocalPlayer();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
        case R.id.present_player:
            // playLocalPlayer sets playerStyle to 2 and stopLocalPlayer sets it back to 1, so the
            // same button alternates between play and stop.
            if (playerStyle == PLAYER_PLAY) {
                playLocalPlayer();
            } else if (playerStyle == PLAYER_STOP) {
                stopLocalPlayer();
            }
            break;
		}
	}

    private String getRecordPath(String record) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "mp3" + File.separator + record.substring(record.lastIndexOf("/")+1);
    }
    /**
     * Acts only while mPlayer is non-null and nulls it after release, so calls from the back key,
     * the button or the completion listener do nothing more until a new player is made.
     */
    private void stopLocalPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            chronometer1.stop();
            chronometer1.setText("00:00");
            presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
            playerStyle = 0x1;
        }
    }

    /**
     * 播放本地的录音
     */
    public void playLocalPlayer() {
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            // reset returns the player to the idle state; without it, setDataSource would throw on
            // the player that case 5 already prepared.
            mPlayer.reset();
            // 下载到外部存储的 mp3 目录 (HttpDownloader), 从同一处读
            Log.e("spuu_文件地址", getRecordPath(recordName));
            File file = new File(getRecordPath(recordName));
            FileInputStream fis = new FileInputStream(file);
            // MediaPlayer has what it needs once setDataSource returns, so the stream is closed
            // straight away.
            mPlayer.setDataSource(fis.getFD());
            fis.close();
            mPlayer.prepare();
            mPlayer.start();

            // The button and playerStyle switch to stop mode only after start succeeds, because an
            // IOException skips these lines.
            chronometer1.setBase(SystemClock.elapsedRealtime());
            chronometer1.start();
            presentPlayer.setBackgroundResource(R.drawable.mp_present_stop);
            playerStyle = 0x2;

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    stopLocalPlayer();
                }
            });

        } catch (IOException e) {
            // On failure this only logs it, and playerStyle stays 1, so the next press tries
            // again.
            Log.e("out", "prepare() failed");
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any face-to-face recording when the screen leaves the foreground, through a new
		// RecordUtil on RECORDPATH.
		new RecordUtil(this, RECORDPATH).stopRecord2();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // 删除下载录音的文件夹
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "mp3");
        // Deleting the mp3 folder removes the downloaded evaluation audio, so each visit downloads
        // it again.
        FileUtils.deleteDir(file);
    }

	/*
	 /= 长按录音 begin
	 */
	/** 刷卡人面对面长按录音 **/
	@Override
	public boolean onLongClick(View v) {
		// Clears the old file at RECORDPATH, starts recording and shows the recording panel with
		// its chronometer counting from zero.
		if (v.getId() == R.id.btn_present_record) {
			isLongClick = true;
			isRecording = true;
			FileUtils.deleteFile(RECORDPATH);
			btnRecord.setBackgroundResource(R.drawable.mp_record_finish);

			recordUtil.startRecord();
			layoutRecord.setVisibility(View.VISIBLE);

			chronometerRecord.setBase(SystemClock.elapsedRealtime());
			chronometerRecord.start();
			chronometerRecord
					.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chronometer) {
							// Past 30000 ms with recording still on, the tick listener stops the
							// recording itself with the same steps as a release in onTouch;
							// clearing isLongClick here turns the later release into a no-op.
							long elapsedTime = SystemClock.elapsedRealtime()
									- chronometer.getBase();
							if (elapsedTime > 1000 * 30 && isRecording) {
								isRecording = false;
								isLongClick = false;
								chronometer.stop();
								recordUtil.stopRecord();
								layoutRecord.setVisibility(View.GONE);
								playerLayout.setVisibility(View.VISIBLE);
                                chronometer1.setText("00:00");
								txtTime.setText("/" + chronometer.getText());
                                presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
                                playerStyle = 0x1;
								// The record button is disabled once a recording has been stopped.
								btnRecord.setEnabled(false);
								try {
									record = FileUtils.FiletoBytes(RECORDPATH);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		// Returning false reports the long click as not consumed.
		return false;
	}

	/** 刷卡人面对面长按录音松开 **/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// True only if a long press started recording and the 30-second cut-off has not
			// already stopped it, so a short tap or a late release does nothing.
			if (isLongClick) {
				isLongClick = false;
				isRecording = false;

				recordUtil.stopRecord();
				chronometerRecord.stop();
				layoutRecord.setVisibility(View.GONE);
				playerLayout.setVisibility(View.VISIBLE);

				chronometer1.setText("00:00");
				txtTime.setText("/" + chronometerRecord.getText());
                presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
                playerStyle = 0x1;
				btnRecord.setEnabled(false);
				try {
					record = FileUtils.FiletoBytes(RECORDPATH);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Returning false lets the view keep its own touch handling, which is what detects the
		// long press in the first place.
		return false;
	}
	/*
	 /= 长按录音 end
	 */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Made with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there; this is how DownloadThread's result reaches the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONSUMLOG_FEEDBACK_VIEW:
                    try {
                        JSONObject json = null;
                        json = new JSONObject(msg.obj.toString());
                        // Each element overwrites feedbackView, so with several entries only the
                        // last is shown, and an empty array leaves the field unchanged.
                        JSONArray arry = json.getJSONArray("data");
                        for (int i = 0; i < arry.length(); i++) {
                            json = arry.getJSONObject(i);
                            feedbackView = new FeedbackView();
                            feedbackView.setLevel(Integer.parseInt(json
                                    .getString("level")));
                            feedbackView.setRecord(json.getString("record"));
                            feedbackView.setText(json.getString("text"));
                        }
                        // With no entry parsed, the screen only drops the progress dialog and
                        // shows no content.
                        if (feedbackView == null) {
                            hideProgress();
                            break;
                        }
                        initView();

                        String path = feedbackView.getRecord();

                        // A non-empty record URL starts the download and keeps the progress dialog
                        // up until message 5 arrives.
                        if (!"".equals(path)) {
                            DownloadThread mThread = new DownloadThread(path);
                            new Thread(mThread).start();
                        } else {
                            // 没有录音的评价：不用等下载，直接显示(没有可播放的录音)
                            hideProgress();
                            playerLayout.setVisibility(View.GONE);
                            chakanLayout.setVisibility(View.VISIBLE);
                        }

                        playUrl = path;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // In stop mode, if the file exists, this plays it through a separate mediaPlayer
                // created from the file URI, then falls through into case 5.
                case 10000:
                    //播放本地音乐
                    if (playerStyle == 0x2) {
                        //判断已经下载的文件是否存在
                        if (new FileUtils().isFileExist(record.substring(record.lastIndexOf("/") + 1), "mp3/")) {
                            String localPath = getRecordPath(record);
                            mediaPlayer = MediaPlayer.create(FeedbackChaKanActivity.this, Uri.parse("file://" + localPath));
                            mediaPlayer.setLooping(false);
                            mediaPlayer.start();
                            chronometer1.setBase(SystemClock.elapsedRealtime());
                            chronometer1.start();

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // At the end of that playback, the chronometer and button
                                    // return to play mode and mediaPlayer is released.
                                    chronometer1.stop();
                                    chronometer1.setText("00:00");
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
                                    playerStyle=0x1;
                                }
                            });
                        }
                    }
                    // 继续执行下载完毕的处理
                case 5:
                    // 下载完毕，准备播放器并显示时长
                    if (mPlayer == null) {
                        mPlayer = new MediaPlayer();
                    }
                    // Prepares mPlayer on the downloaded file only to read its duration, and
                    // playback waits for the button; DownloadThread sets recordName before it
                    // posts message 5.
                    File file = new File(getRecordPath(recordName));
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        mPlayer.setDataSource(fis.getFD());
                        fis.close();
                        mPlayer.prepare();
                        // Shows the duration in whole seconds, zero-padded below 10: 7500 ms gives
                        // "/00:07" and 25000 ms gives "/00:25".
                        if ((mPlayer.getDuration() / 1000) < 10) {
                            txtTime.setText("/00:0" + mPlayer.getDuration() / 1000);
                        } else {
                            txtTime.setText("/00:" + mPlayer.getDuration() / 1000);
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The progress dialog ends and the content shows whether or not preparing
                        // succeeded, so a failed download still leaves the evaluation visible.
                        hideProgress();
                        chakanLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private String playUrl;

    /**
     * 下载播放的音频文件
     */
    class DownloadThread implements Runnable {

        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String uri = this.url;
            HttpDownloader mhttpDownloader = new HttpDownloader();
            recordName = "mp3" + url.substring(url.lastIndexOf("/"));

            mhttpDownloader.downFile(uri, "mp3" + "/", uri.substring(uri.lastIndexOf("/")));

            // 5 表示下载完毕
            Message message = new Message();
            // Message 5 is sent after downFile returns, whatever its outcome; a missing file then
            // shows up as an IOException in case 5.
            message.what = 5;
            handler.sendMessage(message);
        }
    }

	@Override
	public void onHttpSuccess(int requestType, String result) {
		// requestType is not checked: any successful reply goes to the handler as message 1 with
		// the raw JSON as obj, while a failed reply ends the progress dialog and shows the
		// server's message.
		MessageModel msg = MessageService.parseJsonToMessage(result);
		if (msg.isSuccess()) {
			Message message = new Message();
			message.what = 1;
			message.obj = result;
			handler.sendMessage(message);
		} else {
			hideProgress();
			showAlertMessage(msg.getMessage());
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the back buttons and returns true, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopLocalPlayer();
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}

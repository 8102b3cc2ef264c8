/*
 * Runs a satisfaction-feedback screen for one consumption record: the user picks a star rating,
 * types up to 140 weighted characters and may hold a button to record a voice note of at most 30
 * seconds. The recording goes to one fixed AMR file, which the recorder, the local player, the
 * upload step and the delete steps all share. The static playerStyle field drives the play button
 * as a three-state machine: no recording, recording ready to play, and playing. Submitting posts
 * the text, the level and the file content read as a string. The HTTP success callback hands the
 * response to a Handler, which confirms and closes the screen.
 */
package com.veltanex.spuu.activity.brandcard;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.present.RecordUtil;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Used only by the playback in the handler's 10000 message, separate from mPlayer, which plays
	 * the fixed recording file.
	 */
	private MediaPlayer mediaPlayer;
	private static final int CONSUMLOG_FEEDBACK = 1;
	/**
	 * Single recording file in the app's private data folder; each new long-press deletes it
	 * before recording, so only the latest note exists.
	 */
	private static final String RECORDPATH = "/data/data/com.veltanex.spuu/record2.amr";
	private RecordUtil recordUtil;
	private RatingBar rateBar;
	private Chronometer chronometer1, chronometerRecord;
	private EditText edtInfo;
	private Button btnRecord, btnSubmit, presentPlayer, btnBack, btnMusicDel,
			btnBackThree,btnBackFour;
	private RelativeLayout playerLayout, layoutRecord;
	private TextView txtInfoTip, txtTitle, txtTime;
	/**
	 * isLongClick marks that a press started a recording, so the release in onTouch knows to end
	 * it; isRecording keeps the 30-second tick from ending a recording that has already ended.
	 */
	private Boolean isLongClick = false, isRecording = false;
	private String title, words, record = "";
	/**
	 * Each playerStyle value names what the next tap on the play button does: UNPLAY means there
	 * is no recording and the tap is ignored, PLAY means a recording is ready and the tap starts
	 * it, and STOP means it is playing and the tap stops it.
	 */
	public final static int PLAYER_PLAY = 2;
	private final static int PLAYER_STOP = 3;
	private final static int PLAYER_UNPLAY = 1;
	/**
	 * Created here, released and set to null by stopLocalPlayer, and created again by
	 * playLocalPlayer whenever it is null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * This is static, so it is shared by every instance and keeps its value after the activity
	 * finishes. A new screen resets it in onCreate.
	 */
	public static int playerStyle = PLAYER_UNPLAY;
	private int cid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_feedback);
		playerStyle = PLAYER_UNPLAY;
		initView();
		wordLimit();
		recordUtil = new RecordUtil(this, RECORDPATH);
	}

	private void initView() {
		rateBar = (RatingBar) findViewById(R.id.ratingBar);
		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				TextView tv = (TextView) findViewById(R.id.txt_content);

				// Each label covers a range open at the bottom and closed at the top, so 2.5 falls
				// in the third band; 0 joins the first band through the >= 0 test.
				if (rating >= 0 && rating <= 1) {
					tv.setText("非常不满意");
				} else if (rating > 1 && rating <= 2) {
					tv.setText("不满意");
				} else if (rating > 2 && rating <= 3) {
					tv.setText("一般");
				} else if (rating > 3 && rating <= 4) {
					tv.setText("满意");
				} else if (rating > 4 && rating <= 5) {
					tv.setText("非常满意");
				}
			}
		});

		chronometer1 = (Chronometer) findViewById(R.id.chronometer);
		btnRecord = (Button) findViewById(R.id.btn_present_record);
		btnRecord.setOnLongClickListener(this);
		btnRecord.setOnTouchListener(this);
		presentPlayer = (Button) findViewById(R.id.present_player);
		presentPlayer.setOnClickListener(this);
		playerLayout = (RelativeLayout) findViewById(R.id.present_player_bg);
		btnMusicDel = (Button) findViewById(R.id.btn_music_del);
		btnMusicDel.setOnClickListener(this);
		layoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
		chronometerRecord = (Chronometer) findViewById(R.id.chronometer_record);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtInfoTip = (TextView) findViewById(R.id.txt_txtinfo_tips);
		edtInfo = (EditText) findViewById(R.id.edit_txtinfo);
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("满意度评价");

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);

		title = "消费详情";
		// pick the back button whose width fits the title length
		Double count = StringUtils.subCharacter(title);
		// Only the button picked here gets this activity as its click listener, and the others are
		// hidden or left as the layout set them.
		if (count <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText(title);
		} else if (count == 3) {
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(title);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (count == 4) {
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
		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);
	}

	private void wordLimit() {
		edtInfo.addTextChangedListener(new TextWatcher() {
			private int startPosition, afterPosition;
			private int editNum;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int arg3) {
				// Remember the span just inserted, from start to start + count, so
				// afterTextChanged can remove exactly that input when it crosses the limit.
				startPosition = start;
				afterPosition = start + arg3;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				double editWordNum = 0;

				// letters of type OTHER_LETTER (e.g. CJK) count as one word, anything else as half
				for (int i = 0; i < editable.length(); i++) {
					char temp = editable.charAt(i);
					editWordNum += (Character.getType(temp) == 5 ? 1 : 0.5);
				}
				// The cast truncates toward zero: 280 ASCII letters weigh 140 and leave 0, while
				// 281 weigh 140.5, giving -0.5, which also becomes 0, so that half-weight
				// character is kept; one CJK letter past 140 gives -1 and is deleted.
				editNum = (int) (140 - editWordNum);

				if (editNum < 0) {
					// Deleting from the Editable runs this watcher again on the shortened text,
					// and that nested pass overwrites editNum, so the tip set below shows the
					// recomputed count.
					s.delete(startPosition, afterPosition);
				}
				txtInfoTip.setText("剩余" + editNum + "字");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.submit:
			// Stops playback first so the player is not left running while the request is out.
			delLocalRecord();
			ShowProgress("正在提交数据");
			words = edtInfo.getText().toString().trim();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Falls back to 0 when the launching intent carries no consumLogId.
			int consumLogId = getIntent().getIntExtra("consumLogId", 0);
			nameValuePairs.add(new BasicNameValuePair("consumLogId",String.valueOf(consumLogId)));
			
			nameValuePairs.add(new BasicNameValuePair("text", words));
			// The level is the bar's progress times ten, so a progress of 4 is sent as 40.
			nameValuePairs.add(new BasicNameValuePair("level", String
					.valueOf(rateBar.getProgress() * 10)));
			// record holds the file content read by FileUtils.FiletoBytes after a recording ends,
			// and delRecord empties it, so the voice fields are sent only when a note exists.
			if (!"".equals(record)) {
				nameValuePairs.add(new BasicNameValuePair("record", record));
				nameValuePairs.add(new BasicNameValuePair("recordExt", ".amr"));
			}
			// The tag CONSUMLOG_FEEDBACK comes back in onHttpSuccess, and the progress dialog
			// shown above is hidden there or in the handler.
			doRequestUrl("http://api.feedback-service.example/api/uu/1.1/consumlog/feedback",
					nameValuePairs, CONSUMLOG_FEEDBACK, "满意度评价");
			break;
		case R.id.btn_music_del:
			delRecord();
			break;
		case R.id.present_player:
			switch (playerStyle) {
			case PLAYER_UNPLAY:

				break;
			case PLAYER_PLAY:
				playLocalPlayer();
				break;
			case PLAYER_STOP:
				stopLocalPlayer();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the screen to its no-recording state and enables the record button again; each
	 * finished recording disables it, so a new note can be made only after this runs.
	 */
	private void delRecord() {
		delLocalRecord();
		playerLayout.setVisibility(View.GONE);
		btnRecord.setBackgroundResource(R.drawable.mp_record);
		presentPlayer.setBackgroundResource(R.drawable.mp_present_gray);
		playerStyle = PLAYER_UNPLAY;
		record = "";
		FileUtils.deleteFile(RECORDPATH);
		btnRecord.setEnabled(true);
	}

	/**
	 * Stops only while playing, because stopLocalPlayer calls stop and release on mPlayer, which
	 * is null once an earlier stop has run.
	 */
	private void delLocalRecord() {
		if (playerStyle == PLAYER_STOP) {
			stopLocalPlayer();
		}
	}

	private String getRecordPath(String record) {
		// Takes the part after the last slash, so a/b/c.amr maps to the external mp3 folder plus
		// c.amr; with no slash, lastIndexOf gives -1 and the whole string is used, so an empty
		// record yields the mp3 folder path itself.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "mp3" + File.separator
				+ record.substring(record.lastIndexOf("/") + 1);

	}

	private void stopLocalPlayer() {
		// Releases and nulls the player so the next playLocalPlayer builds a fresh one, and sets
		// the state back to PLAY so the next tap replays the file.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		chronometer1.stop();
		chronometer1.setText("00:00");
		presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
		playerStyle = PLAYER_PLAY;
	}

	@SuppressWarnings("deprecation")
	public void playLocalPlayer() {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			File file = new File(RECORDPATH);

			FileInputStream fis = new FileInputStream(file);

			try {
				// The stream can be closed right after this because the player keeps its own
				// reference to the descriptor; the finally block closes it even when setDataSource
				// throws.
				mPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}

			mPlayer.prepare();
			mPlayer.start();
			chronometer1.setBase(SystemClock.elapsedRealtime());
			chronometer1.start();
			presentPlayer.setBackgroundResource(R.drawable.mp_present_stop);
			playerStyle = PLAYER_STOP;
			// When playback ends on its own, the same stop path resets the chronometer and the
			// button, keeping playerStyle in step with the player.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopLocalPlayer();
				}
			});
		} catch (IOException e) {
			// A missing file also lands here as a FileNotFoundException; playerStyle stays PLAY,
			// so the next tap tries again with a new player.
			Log.e("out", "prepare() failed");
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses a new RecordUtil on the same path rather than the recordUtil field.
		new RecordUtil(this, RECORDPATH).stopRecord2();
	}

	@Override
	public void onHttpSuccess(int tag, String data) {

		// The first of two checks: this one on the whole response chooses between the handler and
		// an error alert, and the handler then parses again with parseJsonToMobileMessage.
		MessageModel message = MessageService.parseJsonToMessage(data);
		if (message.isSuccess()) {
			Message msg = new Message();
			msg.what = CONSUMLOG_FEEDBACK;
			msg.obj = data;
			// The handler is created as a field while the activity is built on the main thread, so
			// the result is handled on that thread.
			handler.sendMessage(msg);
		} else {
			hideProgress();
			showAlertMessage(message.getMessage());
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONSUMLOG_FEEDBACK:
				hideProgress();
				if (MessageService
						.parseJsonToMobileMessage(msg.obj.toString()).isSuccess()) {
					// The uploaded recording is removed once the server accepts it.
					FileUtils.deleteFile(RECORDPATH);
					showAlertMessage("提交成功！", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyConstant.ISFINISH = true;
							FeedbackActivity.this.finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					});
				} else {
					showAlertMessage("提交失败！");
				}
				break;
			// Plays a copy found by file name in the external mp3 folder, but only while the state
			// is STOP; its completion listener resets the chronometer and returns the state to
			// PLAY.
			case 10000:
				if (playerStyle == PLAYER_STOP) {
					FileUtils fu = new FileUtils();
					String recordFileName = record.substring(record
							.lastIndexOf("/") + 1);
					if (fu.isFileExist(recordFileName, "mp3/")) {
						String recordPath = getRecordPath(record);
						mediaPlayer = MediaPlayer.create(
								FeedbackActivity.this,
								Uri.parse("file://" + recordPath));
						mediaPlayer.setLooping(false);
						mediaPlayer.start();
						chronometer1.setBase(SystemClock.elapsedRealtime());
						chronometer1.start();
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										chronometer1.stop();
										chronometer1.setText("00:00");
										mediaPlayer.stop();
										mediaPlayer.release();
										presentPlayer
												.setBackgroundResource(R.drawable.mp_present_play);
										playerStyle = PLAYER_PLAY;
									}
								});
					}
				}
				break;
			default:
				break;
			}
			// Runs after every message, whichever case handled it.
			System.gc();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPlayer is null after playback stopped or failed, so it is released only when still
		// held.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// This removes only this screen's copy in the mp3 folder that getRecordPath resolves into.
		FileUtils.deleteFile(getRecordPath(record));
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.btn_present_record) {
			// Both flags are set together, and whichever comes first clears them: the release in
			// onTouch or the 30-second tick.
			isLongClick = true;
			isRecording = true;
			// Clears the previous file so the recorder starts from nothing on the fixed path.
			FileUtils.deleteFile(RECORDPATH);
			btnRecord.setBackgroundResource(R.drawable.mp_record_finish);
			recordUtil.startRecord();
			layoutRecord.setVisibility(View.VISIBLE);
			chronometerRecord.setBase(SystemClock.elapsedRealtime());
			chronometerRecord.start();
			chronometerRecord
					.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer ch) {
							// recording stops by itself after 30 seconds
							if ((SystemClock.elapsedRealtime() - ch.getBase() > 1000 * 30)
									&& isRecording) {
								// Same end steps as the release branch in onTouch; keep the two in
								// step when changing either.
								isRecording = false;
								isLongClick = false;
								ch.stop();
								recordUtil.stopRecord();
								layoutRecord.setVisibility(View.GONE);
								playerLayout.setVisibility(View.VISIBLE);
								chronometer1.setText("00:00");
								// Shows the total length after a slash, such as /00:30, next to
								// the play chronometer reset to 00:00.
								txtTime.setText("/" + ch.getText());
								presentPlayer
										.setBackgroundResource(R.drawable.mp_present_play);
								playerStyle = PLAYER_PLAY;
								btnRecord.setEnabled(false);
								try {
									record = FileUtils
											.FiletoBytes(RECORDPATH);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Toast.makeText(FeedbackActivity.this, "录音完毕!",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// CANCEL is handled like UP, so a press cut short by the system still ends the recording.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// isLongClick is false when the press was short or the 30-second tick already ended
			// the recording, so a release then changes nothing.
			if (isLongClick) {
				isLongClick = false;
				isRecording = false;
				recordUtil.stopRecord();
				chronometerRecord.stop();
				layoutRecord.setVisibility(View.GONE);
				playerLayout.setVisibility(View.VISIBLE);
				chronometer1.setText("00:00");
				txtTime.setText("/" + chronometerRecord.getText().toString());
				presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
				playerStyle = PLAYER_PLAY;
				btnRecord.setEnabled(false);
				try {
					record = FileUtils.FiletoBytes(RECORDPATH);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Returning false lets the button keep handling the touch itself, which is what lets the
		// long press be detected and reach onLongClick.
		return false;
	}
}

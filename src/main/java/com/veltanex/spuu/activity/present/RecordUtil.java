/*
 * Runs a dialog for recording a voice clip into the file at `path` and playing it back, each
 * capped at 30 seconds by the dialog's chronometer. The shared flags `isRecord` and `isPlay` and
 * the single `mr` and `mPlayer` fields connect the dialog's listeners. They switch off the play
 * button while recording and the record button while playing. Recording starts through handler
 * message 2, which calls `startRecord`, and `stopRecord` ends it. Finish stops any activity and
 * copies the file's bytes into `PresentMsgActivity.camera`, while Cancel deletes the file. The
 * handler also reopens the dialog (message 1) and starts `Player` playback by way of a background
 * thread (messages 3 and 4).
 */
package com.veltanex.spuu.activity.present;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.R;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class RecordUtil {

	private static final int RECORDRESULT = 201;
	private Activity context;
	private Button record;
	private MediaRecorder mr;
	/**
	 * True from a record press until one of the stop paths runs; the 30-second tick listener and
	 * Cancel/Finish read it to decide whether the recorder must be stopped.
	 */
	private Boolean isRecord = false;
	private String path;
	private Boolean isPlay = false;
	/**
	 * Set to null after every release; `startPlaying` makes a new player when it finds null, and
	 * callers treat null after `startPlaying` as a failed start.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private TextView txtPlay;
	
	private AlertDialog myPlayerDialog;
	private Button btn_play;
	private TextView txt_play;
	private TextView txt_record;
	private View img_play;
	private Chronometer chronometer;
	// 进度条
	private SeekBar progressBar;
	//播放时间
	private TextView playTime;
	//播放的文件地址
	private String playUrl;
	//播放对象
	private Player player;

	/**
	 * The context is cast to `Activity`, so callers must pass an `Activity` or construction throws
	 * `ClassCastException`.
	 */
	public RecordUtil(Context c, String path) {
		this.context = (Activity) c;
		this.path = path;
	}
	
	
	
	/**
	 * 转发信息中录音对话框
	 */
	public void showAlertMessage(){
		// The dialog is shown before its window content is set, and every `findViewById` below
		// reads from that content, so this order must stay.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.record);
		record = (Button) myDialog.findViewById(R.id.record);
		txt_play =(TextView) myDialog.findViewById(R.id.txt_play);
		txt_record =(TextView) myDialog.findViewById(R.id.txt_record);
		Button btnCancel = (Button)myDialog.findViewById(R.id.btn_cancel);
		Button btnFinish = (Button)myDialog.findViewById(R.id.btn_finish);
		btn_play =(Button) myDialog.findViewById(R.id.btn_play);
		img_play =(View) myDialog.findViewById(R.id.img_play);
		chronometer = (Chronometer) myDialog.findViewById(R.id.chronometer);
		//开始/停止录音
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecord) {
					isRecord = false;
					chronometer.stop();
					stopRecord();
					txt_record.setText("点击录音");
					btn_play.setEnabled(true);
				} else {
					// The old clip is deleted first so the new recording replaces it; the recorder
					// itself is started on the handler through message 2.
					FileUtils.deleteFile(path);
					isRecord = true;
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
					txt_record.setText("停止录音");
					btn_play.setEnabled(false);  
				}
			}
		});

		//开始/停止播放
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlay) {
					isPlay = false;
					mPlayer.release();
					mPlayer = null;
					record.setEnabled(true);
					img_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					chronometer.stop();
				} else {
					// `isPlay` is set before the file check and reset in the else branch when
					// there is no file to play.
					isPlay = true;
					File file = new File(path);
					if (file.isFile() && file.exists()) {
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						startPlaying();
						// `startPlaying` nulls `mPlayer` when preparing fails, so this check
						// detects the failure and undoes the state set above.
						if (mPlayer == null) {
							isPlay = false;
							chronometer.stop();
							return;
						}
						img_play.setBackgroundResource(R.drawable.pause);
						txt_play.setText("停止");
						record.setEnabled(false);
						// 播放超过30秒自动停止
						chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
							@Override
							public void onChronometerTick(Chronometer chrono) {
								// The tick listener fires about once a second, so playback stops
								// on the first tick past 30000 ms, e.g. at 31 s, if it has not
								// already ended.
								if (SystemClock.elapsedRealtime() - chrono.getBase() > 30 * 1000 && isPlay) {
									isPlay = false;
									mPlayer.release();
									mPlayer = null;
									record.setEnabled(true);
									img_play.setBackgroundResource(R.drawable.play);
									txt_play.setText("播放");
									chrono.stop();
								}
							}
						});
					}else{
						isPlay=false;
					}

				}
			}
		});
		//取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecord) {
					isRecord = false;
					stopRecord(); 
				}else{
					if (isPlay) {
						isPlay = false;
						mPlayer.release();
						mPlayer = null;
						record.setEnabled(true);
						btn_play.setBackgroundResource(R.drawable.play);
						txt_play.setText("播放");
						chronometer.stop();
						
						}
				}
				//删除录音文件
				FileUtils.deleteFile(path);
				if(myDialog!=null&&myDialog.isShowing()){
					myDialog.dismiss();
				}
			}
			});
		//完成
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				if(myDialog!=null&&myDialog.isShowing()){
					myDialog.dismiss();
				}
				// Recording is stopped above before the bytes are read, so the file is complete;
				// an encoding exception is only logged.
				try {
					PresentMsgActivity.camera=FileUtils.FiletoBytes(path);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			});
	}
	
	
	/**
	 *停止录音 
	 */
	public void stopRecord(){
		// Does nothing when no recorder exists, which is the case after a failed `startRecord` or
		// an earlier stop.
		if(mr != null){
		mr.stop();
		mr.release();
		mr =null;
		}
	
	}
	
	/**
	 * 显示提示信息，确定后重新打开录音对话框
	 * 
	 * @param message
	 */
	public void showAlertMessageForPlayerTime(String message) {

		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alert_dialog);
		Button button = (Button) myDialog.findViewById(R.id.btn_back);
		TextView txtShow = (TextView) myDialog.findViewById(R.id.txt_show);
		button.setText("确定");
		txtShow.setText(message);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// After OK a fresh recording dialog is built, not the previous one.
				showAlertMessage();
			}
		});
	}

	public void startPlaying() {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			File file = new File(path);
			// The descriptor is handed to `setDataSource` and the stream is closed in `finally`
			// right after, before `prepare` runs.
			FileInputStream fis = new FileInputStream(file);// 读取文件
			try {
				mPlayer.setDataSource(fis.getFD());// 指定音频文件
			} finally {
				fis.close();
			}
			mPlayer.prepare();
			mPlayer.start();
			// Natural end of playback releases the player and restores the idle UI, just as the
			// manual stop does.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				mPlayer.release();
					mPlayer = null;
					isPlay = false;
					record.setEnabled(true);
					img_play.setBackgroundResource(R.drawable.play);
					txt_play.setText("播放");
					chronometer.stop();
				}
			});
		} catch (IOException e) {
			Log.e("out", "prepare() failed");
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void startRecord() {

		File file = new File(path);
		mr = new MediaRecorder();
		// 表示从那个来源录音
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置输出格式
		mr.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		// 设置音频编码方式
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置采样频率
		mr.setAudioSamplingRate(8000);

		mr.setOutputFile(file.getAbsolutePath());
		try {
			// Any failure in create/prepare/start releases the recorder and leaves `mr` null,
			// which handler case 2 checks to roll back the UI.
			file.createNewFile();
			mr.prepare();
			mr.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		} catch (IOException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		}

	}

	/**
	 * Lets outside code stop an active recording and show a toast; it does nothing when not
	 * recording.
	 */
	public void stopRecord2(){
		if (isRecord) {
			chronometer.stop();
			isRecord = false;
			stopRecord();
			txt_record.setText("点击录音");
			btn_play.setEnabled(true);
			Toast.makeText(context, "录音停止!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Message codes: 1 reopens the recording dialog, 2 starts recording and its 30-second watch, 3
	 * starts a thread that posts 4, and 4 builds a `Player` for `playUrl`.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			showAlertMessage();
				break;
			case 2:
				startRecord();
				// A null recorder means `startRecord` failed, so the flag and buttons go back to
				// the idle state and no timer is started.
				if (mr == null) {
					isRecord = false;
					txt_record.setText("点击录音");
					btn_play.setEnabled(true);
					break;
				}
				
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			// 录音超过30秒自动停止
			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chrono) {
					if (SystemClock.elapsedRealtime() - chrono.getBase() > 30 * 1000 && isRecord) {
						chrono.stop();
						isRecord = false;
						stopRecord();
						txt_record.setText("点击录音");
						btn_play.setEnabled(true);
						Toast.makeText(context, "录音完毕!", Toast.LENGTH_SHORT).show();

					}
				}
			});
				break;
			case 3:
				// The thread only posts message 4 back, so the `Player` is built on the handler's
				// thread.
				new Thread(sendPlayMessage).start();
				break;
			case 4:
				progressBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				player=new Player(context, progressBar, playTime, myPlayerDialog);
				txtPlay.setText("正在播放");
				player.playUrl(playUrl);
			}
		};
	};
	Runnable sendPlayMessage=new Runnable() {
		@Override
		public void run() {
			Message m=new Message();
			m.what=4;
			handler.sendMessage(m);  
		}
	};
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
			// Converts seek bar position to milliseconds; for example, value 50 with max 100 on a
			// 40000 ms track gives 50*40000/100 = 20000.
			this.progress = value* player.mediaPlayer.getDuration()/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo()的参数是媒体时间（毫秒），已在onProgressChanged中由进度值换算
			player.mediaPlayer.seekTo(progress);
		}
	}
}

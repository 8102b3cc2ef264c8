/*
 * Runs a dialog that records up to 30 seconds of microphone audio to one fixed AMR file, plays it
 * back for up to 30 seconds, and on finish hands the file's bytes to PresentMsgActivity.camera.
 * Button clicks flip the isRecord and isPlay flags and disable the opposite button, so the
 * dialog's buttons don't start recording and playback together. Recording starts through a handler
 * message. One shared chronometer shows elapsed time and, through a tick listener that each mode
 * swaps in, enforces the 30-second cap. Cancel stops whatever is active and deletes the file.
 */
package com.veltanex.spuu.util;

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
import com.veltanex.spuu.activity.present.PresentMsgActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 采用mediarecord来进行录音
 */
public class RecordUtil
{

	private static final int RECORDRESULT = 201;

	private Boolean isPlay = false;

	private Boolean isRecord = false;

	/**
	 * Null whenever no recording is in progress; stopRecord relies on that to skip stop and
	 * release.
	 */
	private MediaRecorder mr;

	/**
	 * Released and set to null when playback ends; startPlaying creates a new one when it finds
	 * null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	private Activity context;

	/**
	 * Single file shared by record, play, cancel and finish; each new recording deletes the
	 * previous one first.
	 */
	private static final String RECORDPATH = "/data/data/com.veltanex.spuu/song.amr";

	private TextView txt_play, txtPlay, txt_record;

	private Button btn_play, record;

	private View img_play;

	private Chronometer chronometer;

	private String playUrl;

	private Player player;

	private TextView playTime;

	private SeekBar progressBar;

	private AlertDialog myPlayerDialog;

	/**
	 * The argument is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public RecordUtil( Context context )
	{
		this.context = (Activity) context;
	}

	/**
	 * Each call builds a new dialog and rebinds the view fields to it, so the listeners and helper
	 * methods below act on the latest dialog only.
	 */
	public void showAlertMessage( )
	{
		final AlertDialog myDialog = new AlertDialog.Builder(this.context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.record);
		record = (Button) myDialog.findViewById(R.id.record);
		txt_play = (TextView) myDialog.findViewById(R.id.txt_play);
		txt_record = (TextView) myDialog.findViewById(R.id.txt_record);
		Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
		Button btn_finish = (Button) myDialog.findViewById(R.id.btn_finish);
		btn_play = (Button) myDialog.findViewById(R.id.btn_play);
		img_play = myDialog.findViewById(R.id.img_play);
		chronometer = (Chronometer) myDialog.findViewById(R.id.chronometer);
		record.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick( View v )
									{
										if (isRecord)
										{
											isRecord = false;
											stopRecord();
											txt_record.setText("点击录音");
											btn_play.setEnabled(true);
										} else
										{
											// The old recording is removed before a new one
											// starts; the actual start goes through handler
											// message 2 on the handler's thread.
											FileUtils.deleteFile("/data/data/com.veltanex.spuu/song.amr");
											isRecord = true;
											Message msg = new Message();
											msg.what = 2;
											handler.sendMessage(msg);
											txt_record.setText("停止录音");
											// Play stays disabled until recording stops, which
											// keeps playback from opening the file mid-write.
											btn_play.setEnabled(false);
										}
									}
								});
		btn_play.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick( View v )
									{
										if (isPlay == true)
										{
											isPlay = false;
											mPlayer.release();
											mPlayer = null;
											record.setEnabled(true);
											img_play.setBackgroundResource(R.drawable.play);
											txt_play.setText("播放");
											chronometer.stop();
										} else
										{
											// isPlay is set before the file check and reset in the
											// else branch when no recording file exists.
											isPlay = true;
											File file = new File(RECORDPATH);
											if (file.isFile() && file.exists())
											{
												chronometer.setBase(SystemClock.elapsedRealtime());
												chronometer.start();
												record.setEnabled(false);
												img_play.setBackgroundResource(R.drawable.pause);
												txt_play.setText("停止");
												startPlaying();
												// Replaces the recording tick listener on the shared
												// chronometer; after 30 seconds of playback it
												// releases the player and restores the controls.
												chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
								{
									@Override
									public void onChronometerTick( Chronometer chronometer )
									{
										if (SystemClock.elapsedRealtime() - chronometer.getBase() > 30 * 1000 && isPlay == true)
										{
											isPlay = false;
											mPlayer.release();
											mPlayer = null;
											record.setEnabled(true);
											img_play.setBackgroundResource(R.drawable.play);
											txt_play.setText("播放");
											chronometer.stop();
										}
									}

								});
								} else
								{
									isPlay = false;
								}
							}

						}
						});

		btn_cancel.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick( View v )
									{
										// Recording and playback exclude each other through the
										// disabled buttons, so at most one branch has work to do.
										if (isRecord)
										{
											isRecord = false;
											stopRecord();
										} else if (isPlay)
										{
											isPlay = false;
											mPlayer.release();
											mPlayer = null;
											record.setEnabled(true);
											btn_play.setBackgroundResource(R.drawable.play);
											txt_play.setText("播放");
											chronometer.stop();
										}
										// The file is deleted even when nothing was active, so a
										// cancelled dialog leaves no recording behind.
										FileUtils.deleteFile(RECORDPATH);
										if (myDialog != null && myDialog.isShowing())
										{
											myDialog.dismiss();
										}
									}
								});
		btn_finish.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick( View v )
									{
										if (isRecord)
										{
											isRecord = false;
											stopRecord();
										}
										if (isPlay)
										{
											isPlay = false;
											mPlayer.release();
											mPlayer = null;
											record.setEnabled(true);
											btn_play.setBackgroundResource(R.drawable.play);
											txt_play.setText("播放");
											chronometer.stop();
										}
										if (myDialog != null && myDialog.isShowing())
										{
											myDialog.dismiss();
										}
										try
										{
											// Runs after stopRecord, so the recorder has released
											// the file before its bytes are read.
											PresentMsgActivity.camera = FileUtils.FiletoBytes(RECORDPATH);

										} catch (UnsupportedEncodingException e)
										{
											e.printStackTrace();
										}
									}
								});

	}

	/**
	 * mr.stop() throws a RuntimeException when called too soon after start with no audio captured;
	 * catching it lets release still run. The chronometer stops even when no recorder exists.
	 */
	private void stopRecord( )
	{
		if (mr != null)
		{
			try
			{
				mr.stop();
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			mr.release();
			mr = null;
		}
		chronometer.stop();
	}

	/**
	 * Shows the message with a confirm button; tapping it closes this dialog and opens the
	 * recording dialog.
	 */
	public void showAlertMessageForPlayerTime( String message )
	{
		final AlertDialog myDialog = new AlertDialog.Builder(this.context).create();

		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alert_dialog);
		Button btn_back = (Button) myDialog.findViewById(R.id.btn_back);
		TextView txt_show = (TextView) myDialog.findViewById(R.id.txt_show);
		btn_back.setText("确定");
		txt_show.setText(message);
		btn_back.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick( View v )
										{
											myDialog.dismiss();
											showAlertMessage();
										}
									});

	}

	/**
	 * Built with the no-argument constructor, so it delivers on the Looper of the thread that
	 * created this RecordUtil. Message 1 opens the recording dialog, 2 starts recording and its
	 * 30-second timer, 3 goes through a worker thread that posts 4, and 4 wires the seek bar to a
	 * new Player and plays playUrl.
	 */
	Handler handler = new Handler()
					{
						public void handleMessage( Message msg )
						{
							switch (msg.what)
							{
							case 1:
								showAlertMessage();
								break;
							// 录音
							case 2:
								startRecord();
								chronometer.setBase(SystemClock.elapsedRealtime());
								chronometer.start();
								chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
								{
									@Override
									public void onChronometerTick( Chronometer chronometer )
									{
										// Also checks isRecord, so a tick after a manual stop does
										// nothing.
										if (SystemClock.elapsedRealtime() - chronometer.getBase() > 30 * 1000 && isRecord == true)
										{
											chronometer.stop();
											isRecord = false;
											stopRecord();
											txt_record.setText("点击录音");
											btn_play.setEnabled(true);
											Toast.makeText(context, "录音完毕!", Toast.LENGTH_SHORT).show();
										}
									}
								});
								break;
							// 播放
							case 3:
								new Thread(playRunnable).start();
								break;
							case 4:
								progressBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
								player = new Player(context, progressBar, playTime, myPlayerDialog);
								txtPlay.setText("正在播放");
								player.playUrl(playUrl);
								break;
							}

						};
					};

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
					{
						int progress;
						@Override
						public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
						{
							// Converts the bar position to milliseconds: with max 100 and a 60000
							// ms track, position 25 gives 25 * 60000 / 100 = 15000.
							this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();

						}

						@Override
						public void onStartTrackingTouch( SeekBar seekBar )
						{
						}

						@Override
						public void onStopTrackingTouch( SeekBar seekBar )
						{
							// Seeks only when the user lets go, to the last position computed
							// during the drag.
							player.mediaPlayer.seekTo(progress);

						}

					}

	/**
	 * Only posts message 4, so the Player setup itself runs on the handler's thread rather than
	 * this worker thread.
	 */
	Runnable playRunnable = new Runnable()
					{
						public void run( )
						{
							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);

						};
					};

	/**
	 * The descriptor may be closed once setDataSource returns. An IOException is logged, the play
	 * controls are restored, and playback does not start.
	 */
	private void startPlaying( )
	{
		try
		{
			if (mPlayer == null)
			{
				mPlayer = new MediaPlayer();
			}

			File file = new File(RECORDPATH);
			FileInputStream fis = new FileInputStream(file);
			try
			{
				mPlayer.setDataSource(fis.getFD());
			} finally
			{
				fis.close();
			}
			// prepare() is synchronous, so start() can follow immediately.
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion( MediaPlayer mp )
				{
					// 播放结束，释放资源
					playEnded();
				}
			});
		} catch (IOException e)
		{
			Log.e("out", "prepare() failed");
			playEnded();
		}
	}

	/** Releases the player and restores the play controls. */
	private void playEnded()
	{
		// Same teardown as the play button's stop branch and the 30-second tick cap.
		isPlay = false;
		mPlayer.release();
		mPlayer = null;
		img_play.setBackgroundResource(R.drawable.play);
		txt_play.setText("播放");
		record.setEnabled(true);
		chronometer.stop();
	}

	/**
	 * Setters follow the order MediaRecorder requires: source, then output format, then encoder,
	 * then file. AMR-NB encodes at 8000 Hz.
	 */
	private void startRecord( )
	{
		File file = new File(RECORDPATH);
		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setAudioSamplingRate(8000);
		mr.setOutputFile(file.getAbsolutePath());
		try
		{
			// A failure in createNewFile or prepare releases the recorder and leaves mr null, so
			// start() is never reached and stopRecord later skips it.
			file.createNewFile();
			mr.prepare();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
			mr.release();
			mr = null;
			return;
		} catch (IOException e)
		{
			e.printStackTrace();
			mr.release();
			mr = null;
			return;
		}
		mr.start();

	}

	/**
	 * 停止录音 并停止计时
	 */
	public void stopRecord2( )
	{
		// Public way for the host screen to end a recording early; it does nothing when no
		// recording is in progress.
		if (isRecord)
		{
			chronometer.stop();
			isRecord = false;
			stopRecord();
			txt_record.setText("点击录音");
			btn_play.setEnabled(true);
			Toast.makeText(context, "录音停止!", Toast.LENGTH_SHORT).show();
		}
	}
}

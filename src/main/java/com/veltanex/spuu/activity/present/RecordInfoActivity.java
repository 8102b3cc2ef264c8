/*
 * Shows a grid of audio records loaded from a server and lets the user play, delete or pick one to
 * hand back to the calling screen. Server replies reach onHttpSuccess, which forwards them as
 * Messages to the handler; the handler builds the adapter or removes a deleted row on its own
 * thread. Playback has two modes, read from the "isPlayerError" value in the "config" preferences:
 * 0 streams the URL through Player2, and 1 plays a copy in the external "mp3" folder through
 * MediaPlayer, first downloading it on a DownloadThread that posts message 5 when done. The static
 * myposition marks the playing row, positionList holds rows with downloads in flight, and
 * delposition holds the row whose delete request is pending.
 */
package com.veltanex.spuu.activity.present;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.Record;
import com.veltanex.spuu.model.RecordManager;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpDownloader;
import com.veltanex.spuu.util.LocalPlayer;
import com.veltanex.spuu.util.Player2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the back and add buttons itself, while the inner adapter handles per-row buttons; both
 * share the playback fields below.
 */
public class RecordInfoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = RecordInfoActivity.class.getSimpleName();
	/**
	 * These request codes go to doRequestUrl and come back through onHttpSuccess, where they are
	 * reused as handler message codes; 5 is kept for a finished download.
	 */
	private static final int AUDIO_LIST = 1;
	public static final int ADDRESULT = 3;
	private static final int DEL = 2;
	private Player2 player = null;
	private List<Record> recordList;
	private TextView txtTitle;
	public static GridView gridviewRecordInfo;
	private Button btnBack;
	private Button btnFinish;
	/**
	 * Set by the delete dialog before the server replies, and read when the DEL message arrives to
	 * know which row to drop.
	 */
	public static int delposition = 0;
	private Button btn02;
	private TextView txt02;
	private TextView txt_time02;
	private TextView txt_time03;
	private Chronometer chronometer;
	/**
	 * -1 means nothing is playing; every play, stop and completion path resets or sets it.
	 */
	public static int myposition = -1;
	private MediaPlayer mediaPlayer;
	private LocalPlayer localPlayer;
	private RecordUtil recordUtil;
	private Thread thread;
	/**
	 * Written by the download thread with the file name taken from the URL, then read by handler
	 * case 5 to locate the downloaded file.
	 */
	private String recordName;
	/**
	 * Playback mode, refreshed from preferences on each new play: 0 streams with Player2, 1 plays
	 * a local file with MediaPlayer.
	 */
	private int isPlayerError = 0;
	/**
	 * Rows with a download still running; this blocks a second download for the same row, and
	 * DownloadThread removes its row when it ends.
	 */
	private List<Integer> positionList = Collections.synchronizedList(new ArrayList<Integer>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.present_info);
		initClick();
		gridviewRecordInfo = (GridView) findViewById(R.id.present_gridview_id);
		txtTitle = (TextView) findViewById(R.id.txt_present_title);
		txtTitle.setText("语音库");
		recordUtil = new RecordUtil(this, "/data/data/com.veltanex.spuu/song.amr");
		ShowProgressFinish("正在获取语音库数据..");
		// The reply comes back through onHttpSuccess with AUDIO_LIST, which also clears the
		// progress dialog opened just above.
		doRequestUrl("http://api.audio-service.example/web/1.0/u/json/audio/list.jsp", "", AUDIO_LIST);
	}

	@Override
	protected void onRestart() {
		// Stops local playback and clears the selection so that the refreshed rows all show the
		// idle play button.
		releaseMediaPlayer();
		myposition = -1;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	private void initClick() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnFinish = (Button) findViewById(R.id.btn_add_txtinfo);
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void onHttpSuccess(int afrs, String data) {
		super.onHttpSuccess(afrs, data);
		switch (afrs) {
		case AUDIO_LIST:
			Message msg = new Message();
			msg.what = AUDIO_LIST;
			msg.obj = data;

			handler.sendMessage(msg);
			break;
		case DEL:

			Message msg2 = new Message();
			msg2.what = DEL;
			msg2.obj = data;
			handler.sendMessage(msg2);
			// Only the delete path hides progress here; the list path hides it inside the handler.
			hideProgress();
			break;

		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case AUDIO_LIST:

				hideProgress();
				// A fresh list and adapter replace the old ones, so a reload after adding a record
				// discards any earlier removals and state.
				recordList = RecordManager.parseJsonToList(msg.obj.toString());
				adapter = new RecordInfoAdapter(RecordInfoActivity.this,
						recordList);
				gridviewRecordInfo.setAdapter(adapter);
				break;
			case DEL:
				// Rows after the removed one shift down, e.g. deleting row 2 of 5 leaves 4 rows,
				// with the old row 3 now at 2.
				recordList.remove(delposition);
				adapter.notifyDataSetChanged();
				break;
			// Sent by DownloadThread with arg1 set to the row; playback starts only if that row is
			// still selected, so after tapping elsewhere during a download the file just stays on
			// disk.
			case 5:
				Log.e(TAG, "myposition" + myposition);
				if (myposition != -1 && msg.arg1 == myposition) {
					FileUtils file = new FileUtils();
					// A failed download leaves no file, so the row falls back to its play button.
					if (file.isFileExist(recordName, "mp3/")) {
						// 文件存在，直接播放
						Log.e(TAG, "文件存在");
						String path = getRecordPath(recordName);
						Log.e(TAG, "文件存在" + path);
						mediaPlayer = MediaPlayer.create(RecordInfoActivity.this,
								Uri.parse("file://" + path));
						mediaPlayer.setLooping(false);
						mediaPlayer.start();
						// Resets the timer base to now so the elapsed display starts from 00:00.
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								chronometer.stop();
								chronometer.setText("00:00");
								mediaPlayer.stop();
								mediaPlayer.release();
								btn02.setBackgroundResource(R.drawable.present_play);

								myposition = -1;
							}

						});
					} else {
						btn02.setBackgroundResource(R.drawable.present_play);
						myposition = -1;
					}
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the same location that FileUtils checks and HttpDownloader writes with "mp3/", e.g.
	 * "a.mp3" becomes <external storage>/mp3/a.mp3.
	 */
	private String getRecordPath(String fileName) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "mp3" + File.separator
				+ fileName;
	}

	/**
	 * Releases only in local mode with a row selected and no download pending for it, because a
	 * pending row has not yet got a started MediaPlayer.
	 */
	private void releaseMediaPlayer() {
		if (isPlayerError == 1 && myposition != -1 && mediaPlayer != null
				&& !positionList.contains(myposition)) {
			mediaPlayer.stop();
			mediaPlayer.release();
			myposition = -1;
		}
	}

	@Override
	protected void onPause() {
		if (player != null) {
			player.pause();
		}
		player = null;
		super.onPause();
		// Recording through RecordUtil is stopped whenever the screen leaves the foreground.
		recordUtil.stopRecord2();
	}

	/**
	 * Binds each record to a grid item with play, delete and choose buttons.
	 */
	class RecordInfoAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Result code returned to the caller together with the chosen record.
		 */
		private static final int RECORDURL = 111;
		private static final int DEL = 2;
		private LayoutInflater inflater;
		private List<Record> recordList;
		Button btnPlay;
		TextView txtPlayTime;

		private BaseActivity context;

		public RecordInfoAdapter(Context context, List<Record> recordList) {
			inflater = LayoutInflater.from(context);
			this.context = (BaseActivity) context;
			this.recordList = recordList;
		}

		public int getCount() {
			return recordList.size();
		}

		public Object getItem(int position) {
			return recordList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new item view on every call instead of reusing convertView, so each row
		 * starts in the idle state.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = inflater.inflate(R.layout.recordinfo_gridview_item,
					null);
			TextView txtMax1 = (TextView) convertView
					.findViewById(R.id.txt_record_note);
			TextView txtMax2 = (TextView) convertView
					.findViewById(R.id.txt_record_time);
			txtMax1.setText(recordList.get(position).getTitle());
			txtMax2.setText(recordList.get(position).getTime());

			txtPlayTime = (TextView) convertView.findViewById(R.id.txt_time);
			txtPlayTime.setText("00:00");
			final TextView txt2 = (TextView) convertView
					.findViewById(R.id.txt_time2);
			final TextView txt3 = (TextView) convertView
					.findViewById(R.id.txt_time3);
			// The duration goes into both labels; local mode hides txt_time2 and shows txt_time3
			// next to the chronometer.
			txt2.setText("/" + recordList.get(position).getSecond());
			txt3.setText("/" + recordList.get(position).getSecond());
			// 预览按钮
			btnPlay = (Button) convertView.findViewById(R.id.btn_record_play);
			// Three cases: tapping the playing row stops it; tapping another row stops the old one
			// first; then the new row starts in the current mode.
			btnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Log.e("System.out", recordList.get(position).getUrl());
					String recordPath = recordList.get(position).getUrl();
					// Subtracting the first visible position turns the adapter position into a
					// child index among the views on screen.
					View view = gridviewRecordInfo.getChildAt(position
							- gridviewRecordInfo.getFirstVisiblePosition());
					txt02 = (TextView) view.findViewById(R.id.txt_time);
					chronometer = (Chronometer) view
							.findViewById(R.id.chronometer_time);
					txt_time02 = (TextView) view.findViewById(R.id.txt_time2);
					txt_time03 = (TextView) view.findViewById(R.id.txt_time3);
					// Same row tapped again, so this acts as stop.
					if (myposition == position) {
						if (isPlayerError == 0) {
							Button btn = (Button) gridviewRecordInfo
									.getChildAt(myposition).findViewById(
											R.id.btn_record_play);
							if (player != null) {
								player.pause();
							}
							player = null;
							btn.setBackgroundResource(R.drawable.present_play);
							Log.e(TAG, "btn present_play");

							myposition = -1;
						} else if (isPlayerError == 1) {
							// While the row's download is pending no MediaPlayer was started, so
							// only the button is reset.
							boolean index = positionList.contains(myposition);
							if (!index) {
								chronometer.stop();
								chronometer.setText("00:00");
								mediaPlayer.stop();
								mediaPlayer.release();
								Button btn = (Button) gridviewRecordInfo
										.getChildAt(myposition).findViewById(
												R.id.btn_record_play);
								btn.setBackgroundResource(R.drawable.present_play);
								myposition = -1;
							} else {
								Button btn = (Button) gridviewRecordInfo
										.getChildAt(myposition).findViewById(
												R.id.btn_record_play);
								btn.setBackgroundResource(R.drawable.present_play);
								myposition = -1;
							}
						}
					} else {
						// Another row was active, so its player and views are stopped before the
						// new row takes over.
						if (myposition != -1) {// myposition=-1,处理第一次的情况
							if (isPlayerError == 0) {
								if (player != null) {
									player.pause();
								}
								player = null;
								Button btn = (Button) gridviewRecordInfo
										.getChildAt(myposition).findViewById(
												R.id.btn_record_play);
								btn.setBackgroundResource(R.drawable.present_play);
							} else if (isPlayerError == 1) {
								boolean index = positionList
										.contains(myposition);
								if (!index) {
									mediaPlayer.stop();
									mediaPlayer.release();
									View view2 = gridviewRecordInfo
											.getChildAt(myposition);	
									Button btn = (Button) view2
											.findViewById(R.id.btn_record_play);
									btn.setBackgroundResource(R.drawable.present_play);
									Chronometer c1 = (Chronometer) view2
											.findViewById(R.id.chronometer_time);
									c1.stop();
									c1.setText("00:00");
									myposition = -1;
								} else {
									Button btn = (Button) gridviewRecordInfo
											.getChildAt(myposition)
											.findViewById(R.id.btn_record_play);
									btn.setBackgroundResource(R.drawable.present_play);
									myposition = -1;
								}
							}
						}

						// The mode is read on every new play, so a changed preference applies from
						// the next tap.
						SharedPreferences settings = getSharedPreferences(
								"config", 0);
						isPlayerError = settings.getInt("isPlayerError", 0);
						if (isPlayerError == 0) {
							myposition = position;
							btn02 = (Button) view
									.findViewById(R.id.btn_record_play);
							// Player2 receives the row's button and time label so it can update
							// them during streaming.
							player = new Player2(context, btn02, txt02);
							btn02.setBackgroundResource(R.drawable.present_stop);
							Log.e(TAG, "btn present_stop");
							player.playUrl(recordPath);
						} else if (isPlayerError == 1) {
							myposition = position;
							chronometer.setVisibility(View.VISIBLE);
							txt02.setVisibility(View.GONE);
							txt_time02.setVisibility(View.GONE);
							txt_time03.setVisibility(View.VISIBLE);
							btn02 = (Button) view
									.findViewById(R.id.btn_record_play);
							btn02.setBackgroundResource(R.drawable.present_stop);
							// The file name is the URL's last path segment, e.g.
							// ".../audio/abc.mp3" gives "abc.mp3".
							int index = recordPath.lastIndexOf("/");
							String recordName = recordPath.substring(index + 1);
							FileUtils file = new FileUtils();
							if (file.isFileExist(recordName, "mp3/")) {
								Log.e(TAG, "存在该对象");
								String path = getRecordPath(recordName);
								mediaPlayer = MediaPlayer.create(
										RecordInfoActivity.this,
										Uri.parse("file://" + path));
								mediaPlayer.setLooping(false);
								mediaPlayer.start();
								chronometer.setBase(SystemClock
										.elapsedRealtime());
								chronometer.start();
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												chronometer.stop();
												chronometer.setText("00:00");
												mediaPlayer.stop();
												mediaPlayer.release();
												btn02.setBackgroundResource(R.drawable.present_play);
												myposition = -1;
											}
										});
							} else {
								// Repeated taps during a download start no extra threads; handler
								// case 5 plays the file when it lands.
								if (!positionList.contains(position)) {
									positionList.add(position);
									DownloadThread downloadThread = new DownloadThread(
											recordPath, position);
									thread = new Thread(downloadThread);
									thread.start();
								}
							}
						}
					}
				}
			});

			// 删除按钮
			Button btnDel = (Button) convertView
					.findViewById(R.id.btn_record_del);
			btnDel.setOnClickListener(this);
			// The tag carries the row position to the shared onClick and to the delete dialog.
			btnDel.setTag(position);
			// 选择按钮
			Button btnCh = (Button) convertView
					.findViewById(R.id.btn_record_choice);
			btnCh.setOnClickListener(this);
			btnCh.setTag(position);

			return convertView;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_record_del:
				delDialog(v);
				break;
			case R.id.btn_record_choice:
				Intent intent = new Intent();
				// Sends the tapped row's record back with RECORDURL and closes the screen.
				intent.putExtra("record", recordList.get(Integer.parseInt(v
						.getTag().toString())));
				context.setResult(RECORDURL, intent);
				context.finish();
				break;

			default:
				break;
			}

		}

		protected void delDialog(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage("确认要删除此条录音吗？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int i) {
							if (player != null) {
								player.pause();
							}
							player = null;
							dialogInterface.dismiss();
							ShowProgress("正在删除...");
							// The server request carries the record id; the row is removed only
							// when the DEL reply reaches the handler.
							context.doRequestUrl("http://api.audio-service.example/web/1.0/u/json/audio/delete.jsp",
									"id="
											+ recordList.get(Integer
													.parseInt(v.getTag()
															.toString()))
													.getId(), DEL);
							// Set after the request starts; the handler reads it when the DEL
							// reply is handled.
							delposition = Integer.parseInt(v.getTag()
									.toString());
						}

					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_add_txtinfo:
			Intent i = new Intent();
			i.setClass(RecordInfoActivity.this, AddRecordActivity.class);
			// Request code 0 is not checked; onActivityResult switches on the result code instead.
			startActivityForResult(i, 0);
			RecordInfoActivity.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ADDRESULT from the add screen triggers a full reload of the list.
		switch (resultCode) {
		case ADDRESULT: // 添加
			ShowProgress("正在更新语音库....");
			doRequestUrl("http://api.audio-service.example/web/1.0/u/json/audio/list.jsp", "", AUDIO_LIST);
			break;
		default:
			break;
		}
	}

	/**
	 * Static so it can be reached without an instance; it is replaced on each list load.
	 */
	public static RecordInfoAdapter adapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		// Deletes the whole download cache, so local mode downloads files again on the next visit.
		File cachedir=new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "mp3");
		FileUtils.deleteDir(cachedir);
	}

	/**
	 * Downloads one record's audio into the "mp3" folder off the main thread and then tells the
	 * handler which row finished.
	 */
	class DownloadThread implements Runnable {
		private String url;
		private int position;

		public DownloadThread(String url, int position) {
			this.url = url;
			this.position = position;
		}

		@Override
		public void run() {
			String urlstr = url;
			HttpDownloader httpDownloader = new HttpDownloader();
			int index = url.lastIndexOf("/");
			// Stored before the download so that handler case 5 can find the file by name.
			recordName = url.substring(index + 1);
			// The return value is mapped below: -1 means failure, 1 means the file was already
			// there, 0 means success.
			int i = httpDownloader.downFile(urlstr, "mp3/",
					url.substring(url.lastIndexOf("/") + 1));
			String result = null;
			if (i == -1) {
				result = "下载失败";
			} else if (i == 1) {
				result = "文件已经存在，不需要重复下载";
			} else if (i == 0) {
				result = "文件下载成功";
			}
			// Iterating a synchronized list needs its own lock held, or a click adding a row could
			// run during the loop.
			synchronized (positionList) {
				for (int j = 0; j < positionList.size(); j++) {
					if (positionList.get(j) == position) {
						positionList.remove(j);
						break;
					}
				}
			}
			Log.e("Player", result);
			Message message=new Message();
			message.what=5;
			message.arg1=position;
			// Posted whatever the outcome; the handler checks again whether the file exists before
			// playing.
			handler.sendMessage(message);

		}
	}

}

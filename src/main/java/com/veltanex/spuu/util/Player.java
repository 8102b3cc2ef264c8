/*
 * Streams audio from a URL and, when the stream fails, downloads the file to external storage and
 * plays the local copy. playUrl prepares asynchronously and onPrepared starts playback. onError
 * with MediaPlayer.MEDIA_ERROR_UNKNOWN sets isError, starts a DownloadThread and records the
 * failure in the "config" preferences; the thread's message to handler rebuilds the player on the
 * saved file. A 10 ms timer posts ticks to handleProgress, which writes mm:ss and seek-bar
 * progress. isPause, set only by stop(), keeps playUrl, onPrepared and handler from starting
 * playback afterwards.
 */
package com.veltanex.spuu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private SeekBar skbProgress;
    private Timer mTimer;
    private TextView txtPlay;
    private AlertDialog myDialog;
    private Activity context;
    public MediaPlayer mediaPlayer;
    private String url;
    private boolean isError;
    private boolean isPause;

    /**
     * context must be an Activity, because it is cast here, and skb must not be null, because
     * handleProgress calls isPressed on it without a check.
     */
    public Player(Context context, SeekBar skb, TextView txtPlay,
                  AlertDialog myDialog) {
        this.skbProgress = skb;
        this.txtPlay = txtPlay;
        this.myDialog = myDialog;
        this.context = (Activity) context;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 10);
    }

    /**
     * Starts the current player directly and sets the label to a fixed text rather than a time.
     */
    public void play() {
        mediaPlayer.start();
        txtPlay.setText("正在播放");
    }

    public void playUrl(String url) {
        this.url = url;
        try {
            // setDataSource is legal only on an idle player, so a second call on the same player
            // without a reset throws and lands in the catch.
            if (!isPause) {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        Log.e("", "pause");
        // Set before the null check, so it takes effect even when the player is already gone;
        // nothing in this class clears it.
        isPause = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            handleProgress.removeCallbacks(mTimerTask);

            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            mTimer.cancel();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A preparation that finishes after stop() does not start playback.
        if (!isPause) {
            mp.start();
        }

        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "error" + isError);
        // During the download fallback isError stays true, so any completion reported then does
        // nothing until handler clears the flag.
        if (isError == true) {
            Log.e("mediaPlayer", "error in");
            return;
        }
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
        Log.e("mediaPlayer", "onCompletion");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; other error codes only return false.
        if (what == 1) {
            isError = true;
            // Listeners are detached so the failed player reports nothing more while the file
            // downloads.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            Log.e("url", url);
            DownloadThread downloadThread = new DownloadThread(url);
            new Thread(downloadThread).start();
            int isPlayerError = 1;
            SharedPreferences sp = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("isPlayerError", isPlayerError);
            // commit writes synchronously, on the thread delivering the error callback.
            editor.commit();
        }
        // Returning false marks the error as unhandled, which makes MediaPlayer call the
        // completion listener, already detached above for code 1.
        return false;
    }

    /**
     * Written by DownloadThread and read by handler; a path relative to the external storage root.
     */
    private String recordName;

    class DownloadThread implements Runnable {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String Url = url;
            HttpDownloader httpDownloader = new HttpDownloader();
            // The substring keeps the leading slash: for a url ending in "/song.mp3" the name
            // becomes "mp3//song.mp3" and downFile receives "/song.mp3" as the file name.
            recordName = "mp3/" + url.substring(Url.lastIndexOf("/"));
            int result = httpDownloader.downFile(Url, "mp3/", url.substring(Url
                    .lastIndexOf("/")));
            String str = null;
            // Maps downFile's -1, 0 and 1 to failure, already-present and success log texts, then
            // signals handler to play the local file.
            if (result == -1) {
                str = "下载失败";
            } else if (result == 0) {
                str = "文件已经存在，不需要重复下载";
            } else if (result == 1) {
                str = "文件下载成功";
            }
            Log.e("Player", str);
            handler.sendEmptyMessage(0);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first so callbacks from the rebuilt player are handled normally.
            isError = false;
            if (isPause) {
                return;
            }
            if (mediaPlayer != null) {
                // The player left in the error state is released before a fresh one replaces it.
                mediaPlayer.release();
            }
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + recordName;
            mediaPlayer = new MediaPlayer();
            File f = new File(filePath);
            FileInputStream in = null;
            try {
                in = new FileInputStream(f);
                // Opened from a file descriptor; the stream is closed once the player holds it,
                // and prepare() is synchronous, blocking this handler's thread until the file is
                // ready.
                mediaPlayer.setDataSource(in.getFD());
                mediaPlayer.setOnCompletionListener(Player.this);
                mediaPlayer.setOnErrorListener(Player.this);
                in.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.closeQuietly(in);
            }
        }
    };

    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            // Ticks are ignored while the download fallback is running.
            if (isError == true) {
                return;
            }
            // Nothing is shown while the user is pressing the seek bar.
            if (!mediaPlayer.isPlaying() || skbProgress.isPressed()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = 0;

            if (position > 0) {
                duration = mediaPlayer.getDuration();
            }

            // Example: 612,000 ms gives 612 s, minute 10, second 12, shown as "10:12".
            int time = position / 1000;
            int minute = time / 60;
            int second = time % 60;
            if (minute < 10) {
                if (second < 10) {
                    txtPlay.setText("0" + minute + ":" + "0" + second);
                } else {
                    txtPlay.setText("0" + minute + ":" + second);
                }
            } else {
                if (second < 10) {
                    txtPlay.setText(minute + ":" + "0" + second);
                } else {
                    txtPlay.setText(minute + ":" + second);
                }
            }

            if (duration > 0 && isError == false) {
                // Scales position into the bar's range, e.g. max 1,000, position 45,000 and
                // duration 180,000 give 250.
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
            }
        }

        ;
    };

    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread without locking and posts every 10 ms whenever a player
            // exists, including while paused.
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer != null) {
                // Playback state and the seek bar are checked on the handler's thread.
                handleProgress.sendEmptyMessage(0);
            }
        }
    };
}

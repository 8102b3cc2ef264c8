/*
 * Streams a recording for a row with a play button and a time label, falling back to a downloaded
 * local copy when the stream fails. playUrl resets and prepares asynchronously, onPrepared starts
 * playback unless pause() was called, and a 10 ms timer posts ticks to handleProgress, which
 * writes the elapsed time as mm:ss. On MediaPlayer.MEDIA_ERROR_UNKNOWN, onError sets isError,
 * starts a DownloadThread and flags the failure in the "config" preferences; handler then plays
 * the file under the external storage root. Completion, or a failed fallback, resets the button,
 * the label and RecordInfoActivity.myposition.
 */
package com.veltanex.spuu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.present.RecordInfoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player2 implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private Button btnP;
    private Timer mTimer = new Timer();
    private TextView txtT;
    private Context context;
    public MediaPlayer mediaPlayer;
    private String url;
    private boolean isError;
    /**
     * Only pause() sets this and nothing here clears it, so after a pause playUrl and onPrepared
     * no longer start playback on this object.
     */
    private boolean isPause = false;

    public Player2(Context context, Button btnP, TextView txtT) {
        this.btnP = btnP;
        this.txtT = txtT;
        this.context = context;

        // A failure while configuring is only logged; the timer is still scheduled below.
        try {
            mediaPlayer = new MediaPlayer();
            Log.e("System.out", "new mediaPlayer");
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        // Field initializers run before this body, so mTimerTask is already built; the first tick
        // is immediate, then one every 10 ms.
        mTimer.schedule(mTimerTask, 0, 10);
    }

    public void play() {
        mediaPlayer.start();
    }

    public void playUrl(String url) {
        this.url = url;
        try {
            if (!isPause) {
                // reset() returns the player to idle so setDataSource is legal even when a
                // previous url was loaded, letting one object switch recordings.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        isPause = true;
        // While playing, the player is paused and kept, and a what=1 message clears the label;
        // otherwise the player is released and the field set to null.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            Message msg = new Message();
            msg.what = 1;
            handleProgress.sendMessage(msg);
        } else if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playStop() {
        // Cancelling the timer first stops new ticks; a cancelled Timer cannot be rescheduled, so
        // this object stops for good.
        mTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e("System.out", "mediaPlayer=null");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!isPause) {
            mp.start();
        }
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // onError returns false, so MediaPlayer follows an error with a completion callback; the
        // flag keeps that callback from resetting the row while the download fallback runs.
        if (isError) {
            Log.e("mediaPlayer", "error in");
            return;
        }
        Log.e("mediaPlayer", "onCompletion");
        // Puts the row back to its idle look: play icon, "00:00" and myposition -1.
        btnP.setBackgroundResource(R.drawable.present_play);
        txtT.setText("00:00");
        RecordInfoActivity.myposition = -1;
        Log.e("RecordInfoActivity", "btn present_play");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; here the listeners stay attached, and the isError
        // flag alone suppresses the completion that follows.
        if (what == 1) {
            isError = true;
            Log.e("url", url);
            DownloadThread downloadThread = new DownloadThread(url);

            new Thread(downloadThread).start();
            int isPlayerError = 1;
            SharedPreferences sp = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("isPlayerError", isPlayerError);
            // commit writes the flag synchronously before the callback returns.
            editor.commit();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Written by DownloadThread on its own thread and read by handler after the message arrives;
     * relative to the external storage root.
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
            // Keeps the slash: a url ending in "/take1.mp3" gives "mp3//take1.mp3" here and
            // "/take1.mp3" as downFile's file name.
            recordName = "mp3/" + url.substring(Url.lastIndexOf("/"));
            int result = httpDownloader.downFile(Url, "mp3/", url.substring(Url
                    .lastIndexOf("/")));
            String str = null;
            if (result == -1) {
                str = "下载失败";
            } else if (result == 0) {
                str = "文件已经存在，不需要重复下载";
            } else if (result == 1) {
                str = "文件下载成功";
            }
            Log.e("Player", str);
            // handler was built on the thread that constructed Player2, so the local playback
            // starts on that thread.
            handler.sendEmptyMessage(0);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first so callbacks from the new player are handled normally.
            isError = false;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + recordName;
            // Whatever player exists, possibly the one just created above, is released and
            // replaced by a fresh one for the local file.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            File f = new File(filePath);
            FileInputStream in;
            try {
                in = new FileInputStream(f);
                // The stream is closed once the player holds the descriptor; prepare() blocks this
                // handler's thread until the file is ready.
                mediaPlayer.setDataSource(in.getFD());
                mediaPlayer.setOnCompletionListener(Player2.this);
                mediaPlayer.setOnErrorListener(Player2.this);
                in.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If the file is missing or cannot be prepared, the row returns to its idle state
                // as on completion.
                btnP.setBackgroundResource(R.drawable.present_play);
                txtT.setText("00:00");
                RecordInfoActivity.myposition = -1;
            }

        }
    };
    Handler handleProgress = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            // what 1 comes only from pause() and resets the label to "00:00".
            if (msg.what == 1) {
                txtT.setText("00:00");
                return;
            }
            if (isError == true) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();

            // Example: 83,400 ms gives 83 s, minute 1, second 23, shown as "01:23".
            int time = position / 1000;
            int minute = time / 60;
            int second = time % 60;
            if (minute < 10) {
                if (second < 10) {
                    txtT.setText("0" + minute + ":" + "0" + second);
                } else {
                    txtT.setText("0" + minute + ":" + second);
                }
            } else {
                if (second < 10) {
                    txtT.setText(minute + ":" + "0" + second);
                } else {
                    txtT.setText(minute + ":" + second);
                }
            }
        }

        ;
    };
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Reads the field once into a local, so the null check and isPlaying use the same
            // object even if another thread sets the field to null between them.
            MediaPlayer mp = mediaPlayer;
            if (mp == null) {
                return;
            }
            if (mp != null) {
                try {
                    // Ticks are posted only while playing, so the label stays still when paused.
                    if (mp.isPlaying()) {
                        handleProgress.sendEmptyMessage(0);
                    }
                } catch (IllegalStateException e) {
                    return;
                }
            }
        }

    };
}

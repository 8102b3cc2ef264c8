/*
 * Plays a recording stored under the external storage root and shows its elapsed time as mm:ss,
 * plus seek-bar progress when a seek bar is given. Either constructor opens, prepares and starts
 * playback at once, then starts a timer that ticks every 10 ms. The timer thread posts to a
 * handler, which reads the player position and updates the views on the thread that built the
 * object. stop() ends playback and timer together under the object's lock, and cannot be undone
 * because a cancelled Timer does not run again.
 */
package com.veltanex.spuu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.present.RecordInfoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LocalPlayer implements MediaPlayer.OnCompletionListener {

    private SeekBar skbProgress;
    private Timer mTimer = new Timer();
    private TextView txtPlay;
    private AlertDialog myDialog;
    /**
     * Public, and set to null by stop(); the handler, the timer task and stop() each check it for
     * null before use.
     */
    public MediaPlayer mediaPlayer;
    private Button btn02;

    /**
     * Used with a seek bar and a dialog; the dialog is dismissed when playback completes. A
     * recordName of "mp3/a.amr" resolves to that path under the external storage root.
     */
    public LocalPlayer(Context context, SeekBar skb, TextView txtPlay,
                       AlertDialog myDialog, String recordName) {
        this.skbProgress = skb;
        this.txtPlay = txtPlay;
        this.myDialog = myDialog;
        String filePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + recordName;
        mediaPlayer = new MediaPlayer();
        File f = new File(filePath);
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // The player holds the descriptor after setDataSource, so the stream can be closed at
            // once; a failure anywhere in the block closes it quietly and leaves the player
            // unstarted.
            mediaPlayer.setDataSource(in.getFD());
            mediaPlayer.setOnCompletionListener(this);
            in.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(in);
        }
        // Field initializers run before this body, so mTimerTask below is already built; delay 0
        // and period 10 ms make the first tick immediate, even when opening the file failed.
        mTimer.schedule(mTimerTask, 0, 10);
    }

    /**
     * Used with no seek bar or dialog; the button and label are reset when playback completes.
     */
    public LocalPlayer(Context context, TextView txtPlay, Button btn02,
        String recordName) {
        this.txtPlay = txtPlay;
        this.btn02 = btn02;
        String filePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + recordName;
        mediaPlayer = new MediaPlayer();
        File f = new File(filePath);
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            mediaPlayer.setDataSource(in.getFD());
            mediaPlayer.setOnCompletionListener(this);
            in.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(in);
        }
        mTimer.schedule(mTimerTask, 0, 10);
    }

    /**
     * Synchronized on the same monitor as the timer task, so a tick never reads a player that is
     * midway through release; a second call finds mediaPlayer null and does nothing.
     */
    public synchronized void stop() {
        Log.e("", "pause");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            handleProgress.removeCallbacks(mTimerTask);

            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            // A cancelled Timer cannot schedule again, so this instance cannot resume after
            // stop().
            mTimer.cancel();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The dialog is dismissed at most once; dropping the reference keeps later completions
        // from touching it.
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
        // btn02 is set only by the second constructor, so only that use resets the button icon,
        // the label and the shared static RecordInfoActivity.myposition to -1.
        if (btn02 != null) {
            txtPlay.setText("00:00");
            btn02.setBackgroundResource(R.drawable.present_play);
            RecordInfoActivity.myposition = -1;
        }
        Log.e("mediaPlayer", "onCompletion");
    }

    /**
     * Created during construction, so it runs on that thread's Looper; all view updates happen
     * here.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = 0;
            // Duration is read only once playback has advanced; while position is 0 it stays 0 and
            // the seek bar is left alone.
            if (position > 0) {
                duration = mediaPlayer.getDuration();
            }

            // Example: position 75,500 ms gives time 75, minute 1, second 15, shown as "01:15";
            // from 10 minutes on the leading zero is dropped.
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
            if (duration > 0 && skbProgress != null) {
                // Scales position into the bar's range: max 100, position 30,000 and duration
                // 120,000 give 25.
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
            }

        };
    };

    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (LocalPlayer.this) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer != null) {
                    if (skbProgress != null) {
                        // No update is posted while the user presses the seek bar, so a drag is
                        // not overwritten by the playback position.
                        if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }
    };
}

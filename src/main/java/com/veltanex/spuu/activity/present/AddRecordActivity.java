/*
 * Records a short voice clip into one fixed file, plays it back and uploads it with a title. A
 * long press on the record button starts recording. Lifting the finger, or passing 30 seconds on
 * chronometer2, stops it. The finish button sends the duration text, title, extension and file
 * contents through doRequestUrl with request code 1. onHttpSuccess turns the parsed reply into an
 * ADD or ERROR message for the handler, and on ADD the handler returns result code 3 and closes
 * the screen.
 */
package com.veltanex.spuu.activity.present;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.FileUtils;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class AddRecordActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * stopPlaying, the completion listener and onDestroy each release this player and set it to
     * null. startPlaying creates a new one whenever it finds null, so each playback gets a fresh
     * player.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    private static final String RECORDPATH="/data/data/com.veltanex.spuu/addrecord.amr";
    private EditText editAddRecrod;
    private Button btnAddRecord,btnAddPlay,btnFinish;
    private TextView btnBack;
    private Chronometer chronometer1;
    private Chronometer chronometer2;
    /**
     * Filled at submit time from chronometer2's text, such as "00:12" for a 12-second clip, and
     * sent as the duration.
     */
    private String second="";
    private RecordUtil recordUtil;
    private Boolean isPlaying=false;
    private boolean isRecording=false;
    /**
     * Set true as soon as a recording starts and never reset here, so play and finish treat any
     * started recording as present, however short.
     */
    private boolean hasRecord=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.addrecord);
        FileUtils.deleteFile(RECORDPATH);//删除之前存在的录音
        editAddRecrod=(EditText) findViewById(R.id.edit_add_record);
        btnAddRecord=(Button) findViewById(R.id.btn_add_record);
        btnAddRecord.setOnLongClickListener(this);
        btnAddRecord.setOnTouchListener(this);
        btnAddPlay=(Button) findViewById(R.id.btn_add_play);
        btnAddPlay.setOnClickListener(this);
        recordUtil=new RecordUtil(this,RECORDPATH);//初始化录音工具类
        chronometer1=(Chronometer) findViewById(R.id.chronometer1);//录音开始画面上显示的时间
        chronometer2=(Chronometer) findViewById(R.id.chronometer2);//提交到服务器的录音时长
        btnFinish=(Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        btnBack=(TextView) findViewById(R.id.btn_left);

        btnBack.setOnClickListener(this);

    }
    @Override
    protected void onDestroy() {
        if (hasRecord) {//如果存在录音，并且活动结束时还在播放的话
            if (isPlaying) {
                stopPlaying();
            }
        }
        // After stopPlaying the player is already null, so this only releases a player that was
        // not playing, such as the one created with the field.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
      }

    /**
     * Stopping releases the player rather than pausing it, so the next play starts from the
     * beginning. It also re-enables the record button, which onClick disables during playback.
     */
    private void stopPlaying(){
        isPlaying=false;
        btnAddRecord.setEnabled(true);
        mPlayer.release();
        mPlayer=null;//把播放器释放
        btnAddPlay.setBackgroundResource(R.drawable.recordinfo_player_play);
        chronometer1.stop();
        chronometer1.setText("00:00");
    }
    @Override
    public boolean onLongClick(View v) {
      if(v.getId()==R.id.btn_add_record){
            // The previous clip is deleted before RecordUtil writes the new one. chronometer1
            // shows the time on screen, while chronometer2 measures the length that is later
            // submitted.
            FileUtils.deleteFile(RECORDPATH);
            hasRecord=true;
            isRecording=true;
            btnAddRecord.setBackgroundResource(R.drawable.present_record_finish);
            recordUtil.startRecord();//开始录音
            chronometer1.setBase(SystemClock.elapsedRealtime());
            chronometer1.start();
            chronometer2.setBase(SystemClock.elapsedRealtime());
            chronometer2.start();
            // Each tick compares the elapsed time with 30000 ms. With ticks about once a second,
            // recording stops at the first tick after 30 s, for example at 31 s.
            chronometer2.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {//当录音时间超过30秒时，结束录音
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    if ((SystemClock.elapsedRealtime() - cArg.getBase()) > 30 * 1000) {
                        // Only a recording still in progress is stopped here; onTouch clears this
                        // flag when the finger lift has already stopped it.
                        if(isRecording==true) {
                            isRecording=false;
                            recordUtil.stopRecord();
                            btnAddRecord.setBackgroundResource(R.drawable.present_record_start);
                            chronometer1.stop();
                            chronometer2.stop();
                            chronometer1.setText("00:00");
                            Toast.makeText(AddRecordActivity.this, "录音完毕!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        return false;
    }
    /**
     * Every finger lift on the record button stops recording. chronometer2 is stopped but not
     * reset, so its text keeps the recorded length for upload and for the display after playback.
     * Returning false leaves the event to the button's own touch handling, which is what detects
     * the long press.
     */
    public boolean onTouch(View v,MotionEvent event){
        if(event.getAction()==MotionEvent.ACTION_UP){
            isRecording=false;
            recordUtil.stopRecord();
            btnAddRecord.setBackgroundResource(R.drawable.present_record_start);
            chronometer1.stop();
            chronometer2.stop();
            chronometer1.setText("00:00");
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key discards the recording before closing, just as the on-screen back button
        // does. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileUtils.deleteFile(RECORDPATH);
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_add_play://判断是否存在录音
                if(hasRecord) {
                    // isPlaying is set before startPlaying so that a failed start can clear it
                    // again. In that case the next line leaves the record button enabled.
                    if(isPlaying){//点击播放按钮时判断是否正在播放
                        stopPlaying();//恢复正常的界面
                    }else{
                       isPlaying = true;
                       this.startPlaying();//开始播放
                       btnAddRecord.setEnabled(!isPlaying);//播放时在播放按钮的下方不能再录音
                    }
                }
                break;
            case R.id.btn_finish:
                if(hasRecord){
                   if(isPlaying){
                       stopPlaying();
                   }
                }
                // The title is checked before the recording, so an empty title is reported even
                // when nothing was recorded.
                if(editAddRecrod.getText().toString().equals("")){
                    showAlertMessageWithOutLoop("标题不能为空");
                }else if(!hasRecord){
                    showAlertMessageWithOutLoop("没有录音");
                }else{
                    this.ShowProgress("正在提交数据");
                    try {
                        // The file's contents travel as a string in the "content" field. Request
                        // code 1 is the one onHttpSuccess maps to ADD.
                        String result =FileUtils.FiletoBytes(RECORDPATH);//读取录音文件的内容
                        String title = editAddRecrod.getText().toString();
                        second=chronometer2.getText().toString();
                        List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("second", second), new BasicNameValuePair("title", title),
                                new BasicNameValuePair("ext", ".amr"), new BasicNameValuePair("content", result));
                        doRequestUrl("http://api.app.example/web/1.0/u/json/audio/add.jsp", params, 1, "添加录音");
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_left:
                FileUtils.deleteFile(RECORDPATH);
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

        }
    }
    /**
     * The stream is closed once the player has taken its file descriptor. prepare is synchronous,
     * so start can follow at once.
     */
    public void startPlaying() {
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            File file = new File(RECORDPATH);
            FileInputStream fis = new FileInputStream(file);
            try {
                mPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mPlayer.prepare();
            mPlayer.start();
            btnAddPlay.setBackgroundResource(R.drawable.present_stop);
            chronometer1.setBase(SystemClock.elapsedRealtime());
            chronometer1.start();
            // When the clip ends on its own, the player is released as in stopPlaying.
            // chronometer1 then shows chronometer2's recorded length instead of 00:00.
            mPlayer.setOnCompletionListener(new  MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();//释放对象
                    mPlayer = null;
                    btnAddPlay.setBackgroundResource(R.drawable.recordinfo_player_play);
                    chronometer1.stop();
                    chronometer1.setText(chronometer2.getText());
                    isPlaying=false;
                    btnAddRecord.setEnabled(true);//播放完毕后可以点击录音按钮
                }
            });
        } catch (IOException e) {
            Log.e("out","prepare() failed");
            isPlaying=false;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }
    /**
     * Receives the messages posted by onHttpSuccess. ADD returns result code 3 with an empty
     * intent and closes the screen; ERROR shows the server's message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD:
                    Toast.makeText(AddRecordActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    // 返回结果
                    Intent intent = new Intent();
                    setResult(3, intent);
                    AddRecordActivity.this.finish();
                    AddRecordActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case ERROR:
                    showAlertMessage(msg.obj.toString());
                    break;
            }
        }
    };
    @Override
    public void onHttpSuccess(int what, String data) {
        super.onHttpSuccess(what, data);
        if (isFinishing())
            return;

        this.hideProgress();
        MessageModel m = MessageService.parseJsonToMessage(data);
        Message msg = new Message();
        // 判断返回状态
        if (!m.isSuccess()) {
            msg.what = ERROR;
            msg.obj = m.getMessage();
        } else {
            // A successful reply with any request code other than 1 leaves msg.what at 0, which
            // the handler ignores.
            if (what == 1) {
                msg.what = ADD;
            }
            msg.obj = data;
        }
        handler.sendMessage(msg);
    }
    private static final int ADD=1;
    private static final int ERROR=2;
}

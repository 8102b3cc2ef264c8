/*
 * Lets a user contact a brand's customer service, either by dialling one of the brand's phone
 * numbers or by submitting a text message with an optional voice clip. onCreate reads the Brand
 * extra, shows the first number and builds one call button per number, while initView and
 * wordLimit wire up the widgets and the 140-unit text limit. A long press on the record button
 * records to RECORDPATH; releasing the finger, or reaching 30 seconds, stops it, loads the file
 * into record and enables the play button, whose behaviour follows the static playerStyle. Submit
 * posts the text, the card id and any recording, and onHttpSuccess passes the reply to handler on
 * the main thread.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.present.RecordUtil;
import com.veltanex.spuu.model.Brand;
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

public class CustomerServiceActivity extends BaseActivity implements OnClickListener,OnLongClickListener,OnTouchListener{
	
    private TextView txtTel;
    private EditText edtInfo;
	private ImageView imgCall;
    private Button btnBack;
    private Button btnBackThree;
    private Button btnBackFour;
    private TextView txtTitle;
	private Button btnSubmit;
	/**
	 * isLongClick is set only by onLongClick and tells onTouch that a finger release must end a
	 * recording; isRecording makes the 30-second auto-stop run at most once per recording.
	 */
	private Boolean isLongClick = false,isRecording = false;
    private String words;
    private int cid;
    /**
     * Holds the recorded file's content as returned by FileUtils.FiletoBytes; an empty value means
     * there is no recording, so submit adds no record fields, and delRecord resets it to empty.
     */
    private String record = "";
    private Brand brand;
    private String title;
    private RecordUtil recordUtil;
    private RelativeLayout layoutRecord;
    private Chronometer chronometer1,chronometerRecord;
    
    private List<String> telList;
    private Button btn_call01;
    private RelativeLayout callRelativeLayout;
	private Button btn_cancel;
    private Animation animation_back;
    
    private Button btnRecord;
    private RelativeLayout playerLayout;
    private TextView txtTime;
    private TextView txtInfoTip;
    private Button presentPlayer;
    private Button btnMusicDel;
    
    /**
     * Used only by handler's message 10000, to play a copy under the external mp3 folder; mPlayer
     * plays the local recording.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Play button states: PLAYER_UNPLAY means no recording exists and taps do nothing, PLAYER_PLAY
     * means a recording is ready and a tap starts it, and PLAYER_STOP means it is playing and a
     * tap stops it. playerStyle is static, so all instances of this activity share one value.
     */
    public static final int PLAYER_PLAY = 2;
    private static final int PLAYER_STOP = 3;
    private static final int PLAYER_UNPLAY = 1;
    public static int playerStyle = PLAYER_UNPLAY;
    private static final int SUBMIT = 0;
    /**
     * Recording file in the app's private data directory; it is deleted before each new recording,
     * by delRecord and after a successful submit.
     */
    private static final String RECORDPATH="/data/data/com.veltanex.spuu/record2.amr";
    /**
     * stopLocalPlayer releases this player and sets it to null, and playLocalPlayer creates a new
     * one when it finds null.
     */
    private MediaPlayer mPlayer = new MediaPlayer();//播放音频文件初始化

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_service);
        brand = (Brand) getIntent().getSerializableExtra("brand");
        //电话
        telList = brand.getCustomerServiceTel();
        txtTel = (TextView)findViewById(R.id.txt_cid_title);
        //获取第一个电话
        if (telList.size()>0){
            txtTel.setText(telList.get(0));
        }else{
            txtTel.setText("");
        }
        
        // initView must run before wordLimit, because wordLimit attaches to edtInfo and writes to
        // txtInfoTip, both of which initView looks up; both depend on brand having been read
        // above.
        initView();
        wordLimit();
        recordUtil = new RecordUtil(this,RECORDPATH);//音频录制初始化
        
        //拨打电话控件
        callRelativeLayout = (RelativeLayout) findViewById(R.id.callRelativeLayout);
        //动画控件
        animation_back = AnimationUtils.loadAnimation(this, R.anim.store_animation_back);
        
        //添加电话号码按钮
        LinearLayout  callLayout =  (LinearLayout)findViewById(R.id.addbtncallLayout);//取得存放电话按钮布局
        Button btncall01=(Button) findViewById(R.id.btn_call01); 
        // Each generated call button copies the fixed width and height of the btn_call01 template
        // in the layout.
        int btnHeight =btncall01.getLayoutParams().height;//获取按钮高度
        int btnWidth =btncall01.getLayoutParams().width;//获取按钮宽度
        for(int i=0;i<telList.size();i++){
        	//添加电话号码按钮
            Button btn = new Button(this);
            btn.setText("电话 : " + telList.get(i));
            btn.setBackgroundResource(R.drawable.btn_store_call_selector);
            btn.setTextSize(18);
            btn.setTextColor(Color.BLACK);
            // The autoboxed Integer tag is the telList index that onClick's default branch dials;
            // generated buttons have no id, so their clicks land in that branch.
            btn.setTag(i);
            btn.setOnClickListener(this);//注册按钮 
            //添加到布局中
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
            callLayout.addView(btn, relativeParams);
        }
    }
    
    private void initView(){
    	// 录播按钮控件 
        chronometer1 = (Chronometer) findViewById(R.id.chronometer);//播放时间
    	btnRecord = (Button) findViewById(R.id.btn_present_record);//录音-发送声音按钮
        btnRecord.setOnLongClickListener(this);
        btnRecord.setOnTouchListener(this);
        presentPlayer = (Button) findViewById(R.id.present_player);//播放-暂停按钮
        presentPlayer.setOnClickListener(this);
        playerLayout = (RelativeLayout) findViewById(R.id.present_player_bg);//播放父控件
        btnMusicDel = (Button) findViewById(R.id.btn_music_del);//删除
        btnMusicDel.setOnClickListener(this);
        
        layoutRecord = (RelativeLayout) findViewById(R.id.layout_record);//录音控件
        chronometerRecord = (Chronometer) findViewById(R.id.chronometer_record);//录音时间
        txtTime = (TextView) findViewById(R.id.txt_time);//播放总时间
        txtInfoTip = (TextView) findViewById(R.id.txt_txtinfo_tips);//还可以输入多少字
        edtInfo =(EditText) findViewById(R.id.edit_txtinfo);
        
        txtTitle =(TextView) findViewById(R.id.top_title) ;
        txtTitle.setText("联系客服");
        
        btnBack =(Button) findViewById(R.id.btn_back);
        btnBackThree = (Button) findViewById(R.id.btn_back_three);
        btnBackFour  = (Button) findViewById(R.id.btn_back_four);
        title = brand.getTitle();
        
        // The back button is picked by the title length measured by StringUtils.subCharacter: up
        // to 2 uses btnBack, exactly 3 or 4 uses the matching wider button, and a longer title is
        // cut to 4 on btnBackFour. Only the chosen button gets the click listener.
        Double count = StringUtils.subCharacter(title);
        if (count <= 2) {
            btnBack.setOnClickListener(this);
            btnBack.setText(title);
        }else if(count == 3){
            btnBackThree.setOnClickListener(this);
            btnBackThree.setText(title);
            btnBack.setVisibility(View.GONE);
            btnBackThree.setVisibility(View.VISIBLE);
        }else if(count == 4){
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(title);
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }else{
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(StringUtils.subCharacter(title, 4));
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
        btnSubmit =(Button) findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);
        
        imgCall=(ImageView) findViewById(R.id.img_call);
        imgCall.setOnClickListener(this);

    }
    
	//140个单位字
	private void wordLimit(){
		// Counts each OTHER_LETTER character, such as a Chinese ideograph, as one unit and every
		// other character as half a unit, against a limit of 140.
		edtInfo.addTextChangedListener(new TextWatcher(){
			
			private int editNum;// 实时字数
			private int startPosition, afterPosition;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Records the range just inserted, start to start+count, so afterTextChanged can
				// remove exactly that insertion when it goes over the limit.
				this.startPosition = start;
				this.afterPosition = start + count;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s){
				String allString = s.toString();
				double num = 0;
				for (int i =0; i< allString.length(); i++){
					if (Character.getType(allString.charAt(i)) == Character.OTHER_LETTER){
						num ++;
					}else {
						num += 0.5;
					}
				}
								
				// The cast truncates toward zero. For example, 100 ideographs plus 81 Latin
				// letters make 140.5 units, and (int)(-0.5) is 0, so nothing is removed. At 141
				// units, editNum is -1 and the new text is deleted.
				editNum = (int) (140 - num);
				if (editNum < 0) {
					// Deleting fires afterTextChanged again, which recounts the shortened text.
					s.delete(this.startPosition,this.afterPosition);
				}
				txtInfoTip.setText("剩余" + editNum + "字");
			}
		});
	}

	

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        	case R.id.btn_back:
            case R.id.btn_back_three:
            case R.id.btn_back_four:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        	case R.id.present_player:// 播放暂停功能
        		switch (playerStyle) {
        		case PLAYER_UNPLAY:// 未播放
     			 break;
        		case PLAYER_PLAY://已播放
        			playLocalPlayer();//播放本地音乐
        			break;
        		case PLAYER_STOP:// 停止
        			stopLocalPlayer();
        		default:
        			break;
        		}
        		break;
			case R.id.submit:
    			// Stops playback first if the recording is playing, so the player is not left
    			// running while the request goes out.
    			delLocalRecord();
			    ShowProgress("正在提交数据");
				words = edtInfo.getText().toString().trim();
				cid =brand.getCardid();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("text", words));
				params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
				// The clip and its extension are sent only when a recording exists.
				if (!"".equals(record)) {
					params.add(new BasicNameValuePair("record", record));
					params.add(new BasicNameValuePair("recordExt", ".amr"));
				}
				// SUBMIT is the request code; the reply returns through onHttpSuccess.
				doRequestUrl("http://api.vendor.example/api/uu/1.1/customerservice/add", params, SUBMIT,"联系客服");
				break;
			case R.id.img_call://打电话
				// txtTel is empty when the brand has no numbers, so the call popup appears only
				// when there is a number to dial.
				if (("").equals(txtTel.getText().toString())) {
					Toast.makeText(this, "电话为空,不能拨打电话!", Toast.LENGTH_SHORT)
							.show();
				} else {
					callRelativeLayout.setVisibility(View.VISIBLE);// 显示拨打电话界面
					btn_cancel = (Button) findViewById(R.id.store_cancel);
					btn_cancel.setOnClickListener(this);// 取消拨打电话
					btn_call01 = (Button) findViewById(R.id.btn_call01);
					btn_call01.setOnClickListener(this);// 拨打电话
					// 弹出框的按钮拨打第一个电话(txtTel)，由 default 分支按 tag 取号
					btn_call01.setTag(0);
					btn_call01.setText("电话:" + txtTel.getText().toString());
				}
				break;
			case R.id.btn_music_del:// 删除
				delRecord();
				break;
			case R.id.store_cancel://点击取消隐藏 拨打电话界面
				callRelativeLayout.startAnimation(animation_back);
				callRelativeLayout.setVisibility(View.GONE);
				break;
        	// Any id not matched above is a call button (a generated one or the popup's btn_call01),
        	// whose tag is the Integer index. ACTION_CALL dials at once and needs the CALL_PHONE permission.
        	default:
	                // 采用list来遍历
	                for (int i = 0; i < telList.size(); i++) {
	                    // Only the index equal to the tag is dialled; a tag at or beyond telList's
	                    // size matches nothing.
	                    if (((Integer) view.getTag()).intValue() == i) {
	                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telList.get(i))));
	                    }
	                }
        }
    }
    
	/**
	 * Returns the screen to the no-recording state: it stops playback, hides the player, clears
	 * record, deletes the file and re-enables the record button that each finished recording
	 * disabled.
	 */
	private void delRecord() {// 删除录音
		delLocalRecord();
		playerLayout.setVisibility(View.GONE);
		btnRecord.setBackgroundResource(R.drawable.mp_record);
		presentPlayer.setBackgroundResource(R.drawable.mp_present_gray);
		playerStyle = PLAYER_UNPLAY;
		record = "";
		// 删除文件并把标记重置为默认值
		FileUtils.deleteFile(RECORDPATH); 
		btnRecord.setEnabled(true);
	}
    /**
     * stopLocalPlayer sets mPlayer to null, so this guard runs it only while playback is active.
     */
    private void delLocalRecord() {// 停止本地播放
        if (playerStyle == PLAYER_STOP) {
            stopLocalPlayer();
        }
    }
    
    /**
     * 获得音频文件路径
     * @param record
     * @return
     */
    private String getRecordPath(String record){
    	// Builds <external storage>/mp3/<last path segment of record>; for "x/y/clip.mp3" that
    	// gives .../mp3/clip.mp3. A value without "/" is used whole, because lastIndexOf returns
    	// -1 and the substring starts at 0.
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath()+
    			File.separator+"mp3"+ File.separator + record.substring(record.lastIndexOf("/")+1);
    	return path;
    }
    private void stopLocalPlayer() {
        // The player is released, not just stopped, so the next play builds a fresh MediaPlayer;
        // playerStyle goes back to PLAYER_PLAY so the next tap replays the clip.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        this.chronometer1.stop();// 将计时器清零
        this.chronometer1.setText("00:00");
        this.presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
        playerStyle = PLAYER_PLAY;
    }
    
    public void playLocalPlayer() {//播放本地录音
        try {
                if (mPlayer == null){
                    mPlayer = new MediaPlayer();
                }
                File file = new File(RECORDPATH);// 获取录音文件路径

                FileInputStream fis = new FileInputStream(file);

                try {
                    // The descriptor may be closed as soon as setDataSource returns, so the stream
                    // is closed right afterwards in finally, even if the call throws.
                    mPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                // prepare blocks until the file is ready; a failure goes to the IOException
                // handler, which releases the player.
                mPlayer.prepare();// 缓冲
                mPlayer.start();// 播放

                // The playback timer restarts from zero on every play.
                chronometer1.setBase(SystemClock.elapsedRealtime());
                chronometer1.start();
                this.presentPlayer.setBackgroundResource(R.drawable.mp_present_stop);
                playerStyle = PLAYER_STOP;

                // When playback ends by itself, stopLocalPlayer resets the timer, the button and
                // the state just as a manual stop does.
                mPlayer.setOnCompletionListener(new OnCompletionListener() { // 当播放完毕的时候

                            @Override
                            public void onCompletion(MediaPlayer arg0) {

                                stopLocalPlayer();

                            }
                        });
        } catch (IOException e) {
                Log.e("out", "prepare() failed");
                mPlayer.release();
                mPlayer = null;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        /********************************* 录音 ****************************/
        new RecordUtil(this, RECORDPATH).stopRecord2(); // 停止录音
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback if it is running, releases any player that remains, then deletes the
        // external mp3 folder and its contents, which message 10000 reads from.
        delLocalRecord();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        File sale =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "mp3");
        FileUtils.deleteDir(sale); // 删除文件和文件夹
    }

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		 case R.id.btn_present_record:
			 isLongClick = true; // 长点
			 isRecording = true;
			 // 删除旧录音文件
			 FileUtils.deleteFile(RECORDPATH); 
			 btnRecord.setBackgroundResource(R.drawable.mp_record_finish);
			 recordUtil.startRecord();
			 layoutRecord.setVisibility(View.VISIBLE);
			 chronometerRecord.setBase(SystemClock.elapsedRealtime());// 计时器清零
			 chronometerRecord.start();
			 chronometerRecord.setOnChronometerTickListener(new OnChronometerTickListener() {
			 @Override
			 public void onChronometerTick(Chronometer cArg) {
			        // Auto-stop after 30 seconds, measured from the base set on the press.
			        // Clearing isLongClick makes the later finger release in onTouch do nothing.
			        // For example, if the button is held for 45 seconds, recording stops at the
			        // first tick past 30 and the release at 45 is ignored.
			        if (SystemClock.elapsedRealtime() - cArg.getBase() > 1000 * 30) {
			        	if(isRecording){
			        		isRecording = false;
			        		isLongClick = false;
			        		cArg.stop();
			        		recordUtil.stopRecord();
			        		layoutRecord.setVisibility(View.GONE);
                            playerLayout.setVisibility(View.VISIBLE);
                            chronometer1.setText("00:00");
                            txtTime.setText("/" + cArg.getText());
                            presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
                            playerStyle = PLAYER_PLAY;
                            // Disabling the record button blocks another recording until delRecord
                            // removes this one.
                            btnRecord.setEnabled(false);
                            // 得到录音文件转换成字节
                            try {
                                // Loads the finished file into record for upload; if the call
                                // throws, record keeps its previous value.
                                record = FileUtils.FiletoBytes(RECORDPATH);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            Toast.makeText(CustomerServiceActivity.this, "录音完毕!",Toast.LENGTH_LONG).show();
                        }
			        }
			 	} 
			 });
			 break;
	}
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isLongClick) {
				isLongClick = false;
				isRecording = false;// 录音结束
				recordUtil.stopRecord();
				chronometerRecord.stop();// 停止计时
				layoutRecord.setVisibility(View.GONE);

				playerLayout.setVisibility(View.VISIBLE);
				chronometer1.setText("00:00");
				txtTime.setText("/" + chronometerRecord.getText());
				presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
				playerStyle = PLAYER_PLAY; // 可以播放
				btnRecord.setEnabled(false);
				// 得到录音文件转换成字节
				try {
					record = FileUtils.FiletoBytes(RECORDPATH);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
		// Returning false lets the button's own touch handling run, and that handling is what
		// detects the long press that calls onLongClick.
		return false;
	}
	 
	@Override
	public void onHttpSuccess(int requestCode, String message) {
	    // Every successful reply is posted as SUBMIT whatever its requestCode, so the handler
	    // parses it and updates the UI on the main thread.
	    Message msg = new Message();
	    msg.what = SUBMIT;
	    msg.obj = message;
	    handler.sendMessage(msg);
		super.onHttpSuccess(requestCode, message);
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT:
			    hideProgress();
				// Success comes from the parsed reply's isSuccess flag; on success, the local clip
				// is deleted and the alert's button closes the screen.
				boolean success = MessageService.parseJsonToMobileMessage(
						msg.obj.toString()).isSuccess();
				if (success) {// 提交成功
	                FileUtils.deleteFile(RECORDPATH);
	                showAlertMessage("提交成功！", new OnClickListener() {					    
	                    @Override
	                    public void onClick(View v) {
	                        finish();
	                    }
	                });
									
				}else{
	                showAlertMessage("提交失败！");
				}
				break;
			case 10000: // 播放音乐
				// Message 10000 plays the external mp3 copy named after record's last path
				// segment, but only when playerStyle is PLAYER_STOP and that file exists; on
				// completion it resets the timer and the button and returns to PLAYER_PLAY.
				if (playerStyle == PLAYER_STOP) { // 停止 
					if(new FileUtils().isFileExist(record.substring(record.lastIndexOf("/")+ 1), "mp3/")){
						// 如果本地文件存在，就播本地sd卡的文件
	    				String recordpath = getRecordPath(record); 
	    				mediaPlayer = MediaPlayer.create(CustomerServiceActivity.this,Uri.parse("file://"+recordpath));
	    				mediaPlayer.setLooping(false);
	    				mediaPlayer.start();
	    				chronometer1.setBase(SystemClock.elapsedRealtime());
	    				chronometer1.start();
	    				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	    					
	    					@Override
	    					public void onCompletion(MediaPlayer mp) {
	    						chronometer1.stop();
	    						chronometer1.setText("00:00");
	    						mediaPlayer.stop();
	    						mediaPlayer.release();
	    						presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
	    						playerStyle = PLAYER_PLAY;
	    					}
	    				});
					}

				}
				break;
			default:
				break;
			
			}
			System.gc();
		}
	};
}

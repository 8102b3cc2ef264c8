/*
 * Collects a recipient, a message, an optional photo and an optional voice clip for transferring
 * one or more scanned items, then posts them as name/value pairs and acts on the reply. onCreate
 * reads the scanned items from the Intent, joins the codes of the still-available ones and decides
 * which fields stay editable. The click, long-click and touch listeners fill shared fields (tel,
 * name, sex, words, pic, record, publicStr) that sendMessage later reads. A voice clip comes
 * either from a hold-to-record button that writes a fixed local file or from a library screen that
 * returns a remote URL, and playerStyle decides what the player button does next. Contacts, text
 * templates, photos and library clips come back through onActivityResult by request code, while
 * HTTP replies and download completion go through the handler so they are processed on the main
 * thread.
 */
package com.veltanex.spuu.activity.present;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.decoderesult.ScanPresentListActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.Record;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpDownloader;
import com.veltanex.spuu.util.SDCardUtils;
import com.veltanex.spuu.util.StringUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 赠送页面
 */
@SuppressLint("InflateParams")
public class PresentMsgActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
	final String TAG = PresentMsgActivity.class.getSimpleName();
	/**
	 * SUBMIT is both the request code given to doRequestUrl and the message.what the handler
	 * switches on, because onHttpSuccess forwards the code unchanged; the PLAYER_ values are the
	 * three states of playerStyle.
	 */
	private static final int SUBMIT = 0;
	private static final int PLAYER_RECORDINFO = 1;
	public static final int PLAYER_PLAY = 2;
	private static final int PLAYER_STOP = 3;

	private TextView txtCount, txtInfoTip, txtTime, txtTimeTop;
	/**
	 * Request codes matched in onActivityResult; this one shares the value 1 with
	 * PLAYER_RECORDINFO, but the two are only compared in separate switches.
	 */
	private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
	private static final int CHOOSE_BIG_PICTURE = 106;
	private static final int TAKE_BIG_PICTURE = 104;
	private static final int CROP_BIG_PICTURE = 105;
	/**
	 * Camera shots are written here under a timestamped name, and the gallery path builds the path
	 * of its downscaled copy from this directory too.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private static final int REQ_CROP_3RD = 108;
	private static final int REQ_GALLERY = 107;

	public static String camera;
	private TextView btnCancel, txtCancle;
	public RelativeLayout layoutDetail;
	public Button btnHint, btnPublic;
	private Button presentPlayer;
	private Button btnSubmit, btnMusicDel, btnPhotoDel, btnRecord, btnCameraInfo, btnCamera;
	private ImageView ImageContactPhone, imgTxtInfo, imagePhoto;
	private EditText editPhone, editName, edtInfo, editCid;
	private RadioGroup rgSex;
	private View viewTime;
	private Chronometer chronometerRecord;
	private Chronometer chronometer1;
	/**
	 * Path of the downscaled gallery image that is handed to the cropper.
	 */
	private String mDestPath;
	private String fileName;
	private File mCurrentPhotoFile;
	private Bitmap bitmapPhoto;
	/**
	 * File Uri the camera writes into; the system cropper is told to write its output back to the
	 * same Uri, so both the camera and crop results decode from it.
	 */
	private Uri imageUri;
	private RelativeLayout layoutRecord, playerLayout, layoutTime;
	/**
	 * mediaPlayer plays a downloaded remote clip and is nulled after each release; mPlayer plays
	 * the local recording and is recreated in playLocalPlayer after stopLocalPlayer releases and
	 * nulls it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * State of the multi-number dialog: phoneStr is the tapped number, and phoneId keeps its value
	 * between dialogs and is the preselected entry.
	 */
	private String phoneStr = "";
	private int phoneId = 0;
	private String contactName = "";// 姓名

	/**
	 * editNum is the weighted count left out of 140; startPosition and afterPosition mark the span
	 * of the latest edit, which afterTextChanged removes when the limit is passed.
	 */
	private int editNum = 140;
	private int startPosition = 0;
	private int afterPosition = 0;
	/**
	 * Each screen starts without a recording, so the player button first opens the voice library.
	 */
	public int playerStyle = PLAYER_RECORDINFO;// 播放样式
	/**
	 * True while a DownloadThread runs; it stops a second download from starting and also blocks
	 * playback from the cache until the handler clears it.
	 */
	private Boolean isThread = false;// 线程里标记
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * CONTACT_INFO and ADDRECORD are request codes, while RECORDURL is compared against the result
	 * code that RecordInfoActivity returns.
	 */
	public static final int CONTACT_INFO = 0x65;// 联系人信息
	public static final int TEXTINFORESULT = 0x7B;// 文字信息
	public static final int RECORDURL = 0x6f;// 录音信息
	/**
	 * The local recording file; it is deleted before each new recording, when the clip is removed,
	 * on back and after a successful submit.
	 */
	private static final String RECORDPATH = "/data/data/com.veltanex.spuu/record.amr";// 录音文件路径
	private static final int ADDRECORD = 0x67;
	private static final String DEF_CAPTURE_NAME = "imgsource.jpg";// 默认拍摄原图名称
	private static final String DEF_ZOOM_NAME = "imgzoom.jpg";// 默认缩放图名称
	private static final String DEF_SELECTED_NAME = "avtar.jpg";// 默认裁剪图名称
	/**
	 * isRecording stops the 30-second tick from ending a recording twice; isLongClick tells
	 * onTouch that a finger release ends a recording rather than a plain tap.
	 */
	private Boolean isRecording = false;// 录音是否正常进行
	/**
	 * scanCount is the number of items being transferred, taken from the Intent when codeRegion is
	 * set and otherwise counted in initScanList; position is the index of the last item with
	 * status 0, used for the title when there is one item.
	 */
	private int scanCount = 0;
	private int position = 0;
	/**
	 * Comma-joined codes of the items with status 0, sent as "c".
	 */
	private String barcode = "";
	private String tel = "";
	private String name = "";
	private int sex = 0; // 0先生，1女士
	private String words = "";
	private String pic = "";
	/**
	 * Customer id of the last item with status 0, shown in editCid when exactly one item is
	 * transferred.
	 */
	private String scanCIdStr;
	/**
	 * Empty when there is no clip, an http URL when the clip came from the library, otherwise the
	 * string FileUtils.FiletoBytes produced from the local file; every startsWith("http") test in
	 * this class uses this to choose the remote or the local path.
	 */
	private String record = "";
	/**
	 * Sent as "public"; isPublic holds the same choice as a boolean for the toggle.
	 */
	private int publicStr = 0;// 是否公开，0为非公开，1为公开
	private Boolean isLongClick = false;// 录音是否长按
	private RecordUtil recordUtil;
	private List<CollectionScan> scanList;
	private CollectionScan scan;// 藏品
	private boolean isPublic = false;
	/**
	 * When true, the item count comes from the Intent instead of being counted, and "status"=1 is
	 * added to the request.
	 */
	private boolean codeRegion = false;// 码段

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and the findViewById calls below can find their
		// views.
		super.setContentView(R.layout.present_msg);
		Intent intent = getIntent();
		codeRegion = intent.getBooleanExtra("coderegion", false);
		if (codeRegion) {
			scanCount = intent.getIntExtra("scancount", 0);
		}
		// Runs before the scan block because that block writes into editName, editPhone and
		// edtInfo.
		initView();
		layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
		viewTime = findViewById(R.id.view_time_line);
		txtTimeTop = (TextView) findViewById(R.id.txt_time_content);
		scan = (CollectionScan) intent.getSerializableExtra("scan");
		if (scan != null) {
			scanList = scan.getList();
			// May overwrite scanCount, so the editCid and title checks below must come after it.
			initScanList(scanList);
			// An item that already has a uTime shows its stored time, recipient and message, and
			// those fields are locked.
			if (scan.getuTime() != null) {// 接受
				layoutTime.setVisibility(View.VISIBLE);
				viewTime.setVisibility(View.VISIBLE);
				txtTimeTop.setText(scan.getuTime());
				editName.setText(scan.getuName());
				editName.setEnabled(false);
				editPhone.setText(scan.getuTel());
				editPhone.setEnabled(false);
				edtInfo.setText(scan.getuWord());
				edtInfo.setEnabled(false);
			}
		}
		// Only a single item lets the user edit the custom id, prefilled from initScanList; with
		// zero or several items the field is disabled.
		if (scanCount != 1) {
			editCid.setEnabled(false);
		} else {
			editCid.setText(scanCIdStr);

		}
		btnCancel = (TextView) findViewById(R.id.btn_left);
		btnCancel.setOnClickListener(this);
		txtCancle = (TextView) findViewById(R.id.txt_back);
		// The back label depends on which screens are still alive, read through their static
		// instance fields.
		if (PresentBrandListActivity.instance != null && WebViewActivity.instance != null) {
			txtCancle.setText("藏品详情");

		} else if (ScanPresentListActivity.instance != null) {
			txtCancle.setText("扫码列表");
		} else if (WebViewActivity.instance != null) {
			txtCancle.setText("扫码详情");
		}
		// One item shows its title; any other count shows a total such as "共3件".
		if (scanCount == 1) {
			txtCount.setText(scanList.get(position).getTitle());
		} else {
			txtCount.setText("共" + scanCount + "件");
		}
		wordLimit();

		recordUtil = new RecordUtil(this, RECORDPATH);

	}

	/**
	 * 加载布局
	 */
	private void initView() {
		txtCount = (TextView) findViewById(R.id.txt_count_content);
		ImageContactPhone = (ImageView) findViewById(R.id.img_contact_phone);
		ImageContactPhone.setOnClickListener(this);
		editPhone = (EditText) findViewById(R.id.edit_contact_phone);
		editName = (EditText) findViewById(R.id.edit_contact_name);

		rgSex = (RadioGroup) findViewById(R.id.rg_present_sex);
		rgSex.setOnCheckedChangeListener(this);
		editCid = (EditText) findViewById(R.id.edit_cid_content);

		txtInfoTip = (TextView) findViewById(R.id.txt_txtinfo_tips);
		edtInfo = (EditText) findViewById(R.id.edit_txtinfo);

		imgTxtInfo = (ImageView) findViewById(R.id.img_txt_info);
		imgTxtInfo.setOnClickListener(this);

		layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
		layoutDetail.setOnClickListener(this);
		btnHint = (Button) findViewById(R.id.btn_hint);
		btnHint.setOnClickListener(this);
		btnPublic = (Button) findViewById(R.id.btn_public);
		btnPublic.setOnClickListener(this);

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
		btnCamera = (Button) findViewById(R.id.btn_present_camera);
		btnCamera.setOnClickListener(this);
		btnCameraInfo = (Button) findViewById(R.id.btn_present_camera_info);
		btnCameraInfo.setOnClickListener(this);
		imagePhoto = (ImageView) findViewById(R.id.img_photo);
		btnPhotoDel = (Button) findViewById(R.id.btn_mp_img_del);
		btnPhotoDel.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);

	}

	/**
	 * 文字信息限制
	 */
	private void wordLimit() {
		// Keeps the message within 140 weighted characters and shows how many are left.
		edtInfo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				startPosition = start;
				afterPosition = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				double mdoublenum;
				String content = s.toString();
				mdoublenum = 0;
				for (int i = 0; i < content.length(); i++) {
					// Type 5 is Character.OTHER_LETTER, which includes CJK ideographs; these cost
					// 1 and every other char costs 0.5. For "你好ab" the sum is 1+1+0.5+0.5 = 3, so
					// 137 are left.
					if (Character.getType(content.charAt(i)) == 5) {
						mdoublenum += 1;
					} else {
						mdoublenum += 0.5;
					}
				}
				// The int cast truncates, so a single Latin letter gives 140 - 0.5 = 139.5 and
				// shows 139.
				editNum = (int) (140 - mdoublenum);
				if (editNum < 0) {
					// Removes the span just inserted, as recorded in onTextChanged; the deletion
					// fires this listener again, which recounts and updates the tip.
					s.delete(startPosition, afterPosition);
				}
				txtInfoTip.setText("剩余" + editNum + "字");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_public:
			// Toggles the public flag and its check image; publicStr carries the value sent to the
			// server.
			if (isPublic) {
				publicStr = 0;
				isPublic = false;
				btnPublic.setBackgroundResource(R.drawable.mp_public_uncheck);
			} else {
				publicStr = 1;
				isPublic = true;
				btnPublic.setBackgroundResource(R.drawable.mp_public_check);
			}
			break;
		case R.id.submit:
			// Stops any clip that is playing before the form is checked, so playback does not
			// continue behind the confirm dialog.
			if (record.startsWith("http")) {
				delMediaRecord();
			} else {
				delLocalRecord();
			}
			tel = editPhone.getText().toString().trim();
			name = editName.getText().toString().trim();
			// Name and phone are required; the other fields may stay empty and are then sent as
			// empty strings or left out.
			if (tel.equals("") || name.equals("")) {
				showAlertMessage("请填写转赠人姓名及电话");
				return;
			} else {
				// 确定 dismisses and sends the request; 取消 only dismisses.
				View.OnClickListener btnOkClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						// 发送请求
						sendMessage();

					}
				};
				View.OnClickListener btnCancelClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}
				};
				// The confirm text repeats the recipient and warns that after submitting the user
				// loses exclusive control of the item.
				showDialogWithTwoButtonForOK("接收人:" + editName.getText().toString() + " " + editPhone.getText().toString()
						+ "，\n提交成功后，您对本品将不再拥有专属操作权，是否继续？", Gravity.CENTER, btnOkClickListener,
						btnCancelClickListener);
				// Both branches return, so this case never falls through into the btn_left
				// handling below.
				return;

			}
		case R.id.btn_left:
			keyBack();
			break;

		// Tapping the detail overlay hides it, while the hint button toggles it.
		case R.id.layout_detail:
			layoutDetail.setVisibility(View.GONE);
			break;
		case R.id.btn_hint:
			if (layoutDetail.getVisibility() == View.VISIBLE) {
				layoutDetail.setVisibility(View.GONE);
			} else {
				layoutDetail.setVisibility(View.VISIBLE);
			}

			break;
		// Opens the system contact picker; the chosen contact is read in getContactInfo.
		case R.id.img_contact_phone:
			Intent intentPhone = new Intent();
			intentPhone.setAction(Intent.ACTION_PICK);
			intentPhone.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intentPhone, CONTACT_INFO);
			break;
		// TextInfoActivity is expected to answer with result code 123 and a "content" extra, which
		// replaces the message text.
		case R.id.img_txt_info:
			Intent intent = new Intent();
			intent.setClass(this, TextInfoActivity.class);
			startActivityForResult(intent, 102);
			break;
		case R.id.present_player:
			// PLAYER_RECORDINFO opens the voice library, PLAYER_PLAY starts playback and
			// PLAYER_STOP stops it.
			switch (playerStyle) {
			case PLAYER_RECORDINFO:
				playerRecordInfo();
				break;
			case PLAYER_PLAY:
				playerPlay();
				break;
			case PLAYER_STOP:
				playerStop();
				break;
			}
			break;
		case R.id.btn_present_camera:
			// Writes the camera shot into a new timestamped file under PHOTO_DIR; without external
			// storage only a toast is shown.
			if (SDCardUtils.ExistSDCard()) {
				PHOTO_DIR.mkdirs();
				fileName = getPhotoFileName();
				mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
				Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageUri = Uri.fromFile(mCurrentPhotoFile);
				takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(takePictureFromCameraIntent, TAKE_BIG_PICTURE);
			} else {
				Toast.makeText(this, "没有SD卡,请先安装SD卡！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_present_camera_info:
			// Picks from the gallery; the result is downscaled and cropped through REQ_GALLERY and
			// REQ_CROP_3RD.
			Intent intentGallary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentGallary, REQ_GALLERY);
			break;
		case R.id.btn_music_del:
			delRecord();
			break;
		case R.id.btn_mp_img_del:
			// With pic emptied, sendMessage leaves out the photo fields.
			imagePhoto.setImageBitmap(null);
			pic = "";
			break;

		}

	}

	/**
	 * 发送信息到接口端
	 */
	private void sendMessage() {
		// Reads the shared fields filled by the listeners; only words is taken from its view at
		// this point.
		ShowProgress("正在提交数据");
		words = edtInfo.getText().toString().trim();
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("c", barcode));
		list.add(new BasicNameValuePair("tel", tel));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("sex", String.valueOf(sex)));
		list.add(new BasicNameValuePair("words", words));
		list.add(new BasicNameValuePair("public", String.valueOf(publicStr)));
		// Items sent as a code range also carry status 1.
		if (codeRegion) {
			list.add(new BasicNameValuePair("status", "1"));
		}
		// The custom id is sent only for a single item, matching the only case in which editCid is
		// enabled.
		if (scanCount == 1) {// 单个时
			list.add(new BasicNameValuePair("cid", editCid.getText().toString()));
		}
		// The photo and its extension are added only once a photo has been picked.
		if (!"".equals(pic)) {
			list.add(new BasicNameValuePair("pic", pic));
			list.add(new BasicNameValuePair("picExt", ".jpg"));
		}
		if (!"".equals(record)) {
			list.add(new BasicNameValuePair("record", record));
			// A library clip is sent as its URL alone, while a local recording also carries its
			// extension.
			if (!record.startsWith("http")) {
				list.add(new BasicNameValuePair("recordExt", ".amr"));
			}
		}
		doRequestUrl("http://api.collectibles.example/web/1.0/u/json/collectionChangeOwner.jsp", list, SUBMIT,
				TAG + "赠送");
	}

	/**
	 * 删除录音
	 */
	private void delRecord() {
		// Playback is stopped first, then the player is reset to library mode, the clip is
		// cleared, the local file is deleted and recording is allowed again.
		if (record.startsWith("http")) {
			delMediaRecord();
		} else {
			delLocalRecord();
		}
		playerLayout.setVisibility(View.GONE);
		btnRecord.setBackgroundResource(R.drawable.mp_record);
		presentPlayer.setBackgroundResource(R.drawable.mp_video_library);
		playerStyle = PLAYER_RECORDINFO;
		record = "";
		FileUtils.deleteFile(RECORDPATH);
		btnRecord.setEnabled(true);
	}

	private void delMediaRecord() {
		// 如果正在播放停止播放
		if (playerStyle == PLAYER_STOP) {
			stopMediaPlayer();
		}

	}

	private void delLocalRecord() {
		// 如果正在播放停止播放
		if (playerStyle == PLAYER_STOP) {
			stopLocalPlayer();
		}

	}

	/**
	 * 录音信息页面
	 */
	private void playerRecordInfo() {
		Intent intent = new Intent();
		intent.setClass(this, RecordInfoActivity.class);
		// RecordInfoActivity is expected to return RECORDURL with a Record extra, handled in
		// addRecord.
		startActivityForResult(intent, ADDRECORD);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 播放
	 */
	private void playerPlay() {
		// For a remote clip the state is switched to PLAYER_STOP at once, even before a download
		// finishes, so the handler knows playback is still wanted.
		if (record.startsWith("http")) {
			presentPlayer.setBackgroundResource(R.drawable.mp_present_stop);
			playerStyle = PLAYER_STOP;
			FileUtils fileUtils = new FileUtils();
			// The cached file name is the last URL segment, the same name DownloadThread saves
			// under.
			if (fileUtils.isFileExist(record.substring(record.lastIndexOf("/") + 1), "mp3/")) {
				// While a download runs, the cached file is not played; the handler starts
				// playback when the download ends.
				if (!isThread) {
					mediaPlayer = MediaPlayer.create(this, Uri.parse("file://" + getRecordPath(record)));
					mediaPlayer.setLooping(false);
					mediaPlayer.start();
					chronometer1.setBase(SystemClock.elapsedRealtime());
					chronometer1.start();
					// At the end of the clip the player is released and the button returns to
					// play.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							chronometer1.stop();
							chronometer1.setText("00:00");
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
							playerStyle = PLAYER_PLAY;
						}
					});
				}

			} else {
				// Missing from the cache: downloads once; later taps during the download start
				// nothing new.
				if (!isThread) {
					isThread = true;
					// 声明网络下载对象
					DownloadThread downloadFile = new DownloadThread(record);
					new Thread(downloadFile).start();
				}
			}
		} else {
			playLocalPlayer();
		}
	}

	/**
	 * Builds the cache path under external storage, e.g. a URL ending in "abc.mp3" maps to
	 * "<storage>/mp3/abc.mp3".
	 */
	private String getRecordPath(String record) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mp3" + File.separator + record.substring(record.lastIndexOf("/") + 1);
	}

	/**
	 * 停止
	 */
	private void playerStop() {
		// Pressing stop during a download finds mediaPlayer null but still sets PLAYER_PLAY, so
		// the handler skips playback when the file arrives.
		if (record.startsWith("http")) {
			presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
			playerStyle = PLAYER_PLAY;
			if (mediaPlayer != null) {
				stopMediaPlayer();
			}
		} else {
			stopLocalPlayer();
		}

	}

	/**
	 * 停止线上播放
	 */
	private void stopMediaPlayer() {
		// Only stops and releases; callers set the button image and playerStyle themselves.
		chronometer1.stop();
		chronometer1.setText("00:00");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 停止本地播放
	 */
	private void stopLocalPlayer() {
		// Callers reach this while playerStyle is PLAYER_STOP; after the release, mPlayer is null
		// until playLocalPlayer creates a new one.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		chronometer1.stop();
		chronometer1.setText("00:00");
		presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
		playerStyle = PLAYER_PLAY;
	}

	public void playLocalPlayer() {
		try {
			// Recreates the player, since the previous stopLocalPlayer released and nulled it.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			File file = new File(RECORDPATH);
			FileInputStream inputStream = new FileInputStream(file);
			// The player takes the file descriptor during setDataSource, so the stream can be
			// closed right after.
			mPlayer.setDataSource(inputStream.getFD());
			inputStream.close();
			mPlayer.prepare();
			mPlayer.start();
			chronometer1.setBase(SystemClock.elapsedRealtime());
			chronometer1.start();
			presentPlayer.setBackgroundResource(R.drawable.mp_present_stop);
			playerStyle = PLAYER_STOP;
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopLocalPlayer();
				}
			});
		} catch (IOException e) {
			Log.e("out", "prepare() failed");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls stopRecord2 on a new RecordUtil for the same path whenever the screen is paused.
		RecordUtil recordUtil = new RecordUtil(this, RECORDPATH);
		recordUtil.stopRecord2();
	}

	@Override
	protected void onDestroy() {
		// Both players are released, then the downloaded mp3 folder is deleted so cached clips do
		// not outlive the screen.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mp3");
		FileUtils.deleteDir(file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first three checks are independent of RESULT_OK because two of them expect custom
		// result codes; the switch below runs only on RESULT_OK.
		if (requestCode == CONTACT_INFO && resultCode == Activity.RESULT_OK) {
			getContactInfo(data);
		}
		if (requestCode == ADDRECORD && resultCode == RECORDURL) {
			addRecord(data);
		}
		if (requestCode == 102 && resultCode == 123) {
			if (data == null) {
				return;
			}
			String str = data.getStringExtra("content");
			edtInfo.setText(str);

		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				Log.d(TAG, "TAKE_BIG_PICTURE: data = " + data);
				// The camera wrote into imageUri; the system cropper then makes a 960x960 square
				// and writes it back to the same Uri.
				cropImageUri(imageUri, 960, 960, CROP_BIG_PICTURE);
				break;
			case CHOOSE_BIG_PICTURE:
				Log.d(TAG, "CHOOSE_BIG_PICTURE: data = " + data);
				Log.i("Other", imageUri + "===imageUri");
				// Decodes the image at imageUri, shows it and stores the string Bitmap2Bytes makes
				// from it as pic.
				if (imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					imagePhoto.setImageBitmap(bitmap);
					try {
						pic = FileUtils.Bitmap2Bytes(bitmap);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case CROP_BIG_PICTURE:
				Log.d(TAG, "CROP_BIG_PICTURE: data = " + data);
				if (imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					imagePhoto.setImageBitmap(bitmap);
					try {
						pic = FileUtils.Bitmap2Bytes(bitmap);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case REQ_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
					// Reads the file path of the picked image from the media DATA column, then
					// downscales it before cropping.
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
					actualimagecursor.close();
					mDestPath = PHOTO_DIR + DEF_ZOOM_NAME;
					// The cropper starts only when the downscaled copy was written.
					boolean b = zoomImageAuto(img_path, mDestPath);
					if (b) {
						runCropImage(mDestPath, 300, 300);
					}
				}
				break;
			case REQ_CROP_3RD:
				// CropImage reports the path of its output in "image-path"; a decode failure
				// leaves the previous photo in place.
				String path = data.getStringExtra("image-path");
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					imagePhoto.setImageBitmap(bitmap);
					try {
						pic = FileUtils.Bitmap2Bytes(bitmap);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;

			case PIC_REQUEST_CODE_WITH_DATA:
				// This result carries the bitmap inline in the "data" extra rather than as a file.
				bitmapPhoto = data.getParcelableExtra("data");
				imagePhoto.setImageBitmap(bitmapPhoto);
				try {
					pic = FileUtils.Bitmap2Bytes(bitmapPhoto);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 添加录音
	 * 
	 * @param data
	 */
	private void addRecord(Intent data) {
		// A library clip: record becomes its URL, recording is disabled because only one clip is
		// kept, and the total time shows as "/" + seconds.
		Record record = (Record) data.getSerializableExtra("record");
		String url = record.getUrl();
		String time = record.getSecond();
		this.record = url;
		Log.e("chronometer", "chronometer");
		playerLayout.setVisibility(View.VISIBLE);
		presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
		playerStyle = PLAYER_PLAY;
		btnRecord.setEnabled(false);
		chronometer1.setText("00:00");
		txtTime.setText("/" + time);
	}

	@SuppressWarnings("deprecation")
	private void getContactInfo(Intent data) {
		if (data == null) {
			return;
		}
		Uri contactData = data.getData();
		// Only the first row of the picked contact is read.
		Cursor cursor = managedQuery(contactData, null, null, null, null);
		cursor.moveToFirst();
		contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		List<String> phoneList = new ArrayList<String>();
		phoneList = getContactPhone(cursor);
		// Several numbers open a chooser, one is filled in directly, and none clears the phone
		// field but still fills the name.
		if (phoneList.size() > 1) {
			alertPhoneDialog(phoneList);
		} else if (phoneList.size() == 1) {
			String phoneNumber = StringUtils.replaceBlank(phoneList.get(0));
			// Blanks are removed and a leading "+86" is cut off, so "+86" followed by eleven
			// digits leaves the eleven digits.
			if (phoneNumber.startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			}
			editPhone.setText(phoneNumber);
			editName.setText(contactName);
		} else {
			editPhone.setText("");
			editName.setText(contactName);
		}
	}

	/**
	 * 初始化扫码列表
	 * 
	 * @param list
	 */
	private void initScanList(List<CollectionScan> list) {
		// A null or empty list leaves scanCount, barcode and position unchanged.
		if (list == null || list.size() <= 0) {
			return;
		}
		// Without a code range the count is rebuilt from the items whose status is 0.
		if (!codeRegion) {// 不是码段的
			scanCount = 0;
		}

		// For statuses [0,1,0] with codes A,B,C: scanCount 2, position 2, scanCIdStr from C and
		// barcode "A,C,".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStatus() == 0) {
				position = i;
				if (!codeRegion) {
					scanCount++;
				}
				String code = list.get(i).getCode();
				scanCIdStr = list.get(i).getCustemerId();
				barcode += (code + ",");
			}

		}
		// Drops the trailing comma, so "A,C," becomes "A,C"; barcode stays empty when no item has
		// status 0.
		if (barcode.length() >= 1) {
			barcode = barcode.substring(0, barcode.length() - 1);
		}

	}

	/**
	 * 获取联系人电话号码
	 * 
	 * @param cursor
	 * @return
	 */
	private List<String> getContactPhone(Cursor cursor) {
		// HAS_PHONE_NUMBER above 0 means the phone table is queried by this contact's _ID;
		// otherwise an empty list is returned.
		int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		List<String> phoneList = new ArrayList<String>();
		if (phoneCount > 0) {
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phones.moveToFirst()) {
				// Collects every number of the contact in cursor order, duplicates included.
				while (phones.isAfterLast() == false) {
					String tempPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneList.add(tempPhoneNumber);
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return phoneList;
	}

	/**
	 * 多手机号弹窗
	 * 
	 * @param phoneList
	 */
	public void alertPhoneDialog(final List<String> phoneList) {

		// Clearing phoneStr makes 确定 without a tap fall back to the preselected phoneId.
		phoneStr = "";
		String editStr = editPhone.getText().toString();
		// Preselects the entry equal to the current phone field, if any.
		if (!"".equals(editStr)) {
			for (int i = 0; i < phoneList.size(); i++) {
				if (editStr.equals(phoneList.get(i))) {
					phoneId = i;
				}
			}
		}
		new AlertDialog.Builder(this).setTitle("请选择要赠送的手机号")
				.setSingleChoiceItems(phoneList.toArray(new String[] {}), phoneId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneStr = phoneList.get(which);
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Both branches remove blanks and the "+86" prefix in the same way before
						// filling the phone field.
						if ("".equals(phoneStr)) {
							String phoneNumber = StringUtils.replaceBlank(phoneList.get(phoneId));
							if (phoneNumber.startsWith("+86")) {
								phoneNumber = phoneNumber.substring(3);
							}
							editPhone.setText(phoneNumber);
						} else {
							phoneStr = StringUtils.replaceBlank(phoneStr);
							if (phoneStr.startsWith("+86")) {
								phoneStr = phoneStr.substring(3);
							}
							editPhone.setText(phoneStr);
						}
						editName.setText(contactName);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: deletes the local recording and leaves
		// with a slide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果按返回键

			keyBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void keyBack() {
		FileUtils.deleteFile(RECORDPATH);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sex is set from the checked button's label: 先生 gives 0, 女士 gives 1, any other label
		// keeps the old value.
		RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
		if ("先生".equals(rb.getText().toString())) {
			sex = 0;
		} else if ("女士".equals(rb.getText().toString())) {
			sex = 1;
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onLongClick(View v) {
		// A long press deletes the previous file, starts recording into RECORDPATH and shows the
		// recording timer.
		if (v.getId() == R.id.btn_present_record) {
			isLongClick = true;
			isRecording = true;
			FileUtils.deleteFile(RECORDPATH);
			btnRecord.setBackgroundResource(R.drawable.mp_record_finish);
			recordUtil.startRecord();
			layoutRecord.setVisibility(View.VISIBLE);
			chronometerRecord.setBase(SystemClock.elapsedRealtime());
			chronometerRecord.start();
			chronometerRecord.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Recording stops on its own after 30 seconds; isRecording makes sure this
					// happens once and not after the finger has already been lifted.
					if (SystemClock.elapsedRealtime() - chronometer.getBase() > 30 * 1000 && isRecording) {
						isRecording = false;
						isLongClick = false;
						chronometer.stop();
						recordUtil.stopRecord();
						layoutRecord.setVisibility(View.GONE);
						playerLayout.setVisibility(View.VISIBLE);
						chronometer1.setText("00:00");
						txtTime.setText("/" + chronometer.getText());
						presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
						playerStyle = PLAYER_PLAY;
						btnRecord.setEnabled(false);
						try {
							// The finished file is turned into the string sent as "record", and
							// the record button stays disabled until the clip is deleted.
							record = FileUtils.FiletoBytes(RECORDPATH);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Toast.makeText(PresentMsgActivity.this, "录音完毕!", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling the touch ends the recording only if a long press started it;
		// returning false lets the button still see long clicks.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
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
				playerStyle = PLAYER_PLAY;
				btnRecord.setEnabled(false);
				try {
					record = FileUtils.FiletoBytes(RECORDPATH);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Downloads a remote clip off the main thread into the same cache that playerPlay checks.
	 */
	class DownloadThread implements Runnable {
		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			// Saves under "mp3/" with the last URL segment as file name, which getRecordPath
			// rebuilds.
			httpDownloader.downFile(url, "mp3/", url.substring(url.lastIndexOf("/") + 1));
			Message messageThread = new Message();
			messageThread.what = 10000;
			// Posts 10000 once downdownFile returns; the handler checks whether the file now
			// exists.
			handler.sendMessage(messageThread);
		}
	}

	/**
	 * Created with the activity, so it handles HTTP results and download completion on the main
	 * thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT:
				hideProgress();

				// On success the local recording is deleted and, after the dialog is confirmed,
				// this screen and the other live transfer screens are closed.
				if (MessageService.parseJsonToMobileMessage(msg.obj.toString()).isSuccess()) {
					FileUtils.deleteFile(RECORDPATH);
					showAlertMessage("赠送操作成功！", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (myDialog != null)
								myDialog.dismiss();
							finish();
							if (CaptureContinueActivity.instance != null && !CaptureContinueActivity.instance.isFinishing()) {
								CaptureContinueActivity.instance.finish();
								CaptureContinueActivity.instance = null;
							}
							if (ScanPresentListActivity.instance != null && !ScanPresentListActivity.instance.isFinishing()) {
								ScanPresentListActivity.instance.finish();
								ScanPresentListActivity.instance = null;
							}
							if (WebViewActivity.instance != null && !WebViewActivity.instance.isFinishing()) {
								WebViewActivity.instance.finish();
								WebViewActivity.instance = null;
							}
							if (PresentBrandListActivity.instance != null && !PresentBrandListActivity.instance.isFinishing()) {
								PresentBrandListActivity.instance.finish();
								PresentBrandListActivity.instance = null;
							}
							// The collection list is flagged to refresh instead of being closed.
							if (CollectPresentActivity.instance != null && !CollectPresentActivity.instance.isFinishing()) {
								CollectPresentActivity.instance.setIsUpdate(true);
							}
						}
					});
				} else {
					// On failure the server's message is shown if it has one.
					MessageModel result1 = MessageService.parseJsonToMessage(msg.obj.toString());
					if (result1.getMessage() != null) {
						showAlertMessage(result1.getMessage());
					}
				}

				break;
			case 10000:
				isThread = false;
				// Plays only if the user has not pressed stop during the download.
				if (playerStyle == PLAYER_STOP) {
					String mp3Url = record.substring(record.lastIndexOf("/") + 1);
					FileUtils fileUtils = new FileUtils();
					if (fileUtils.isFileExist(mp3Url, "mp3/")) {
						String file = getRecordPath(record);
						mediaPlayer = MediaPlayer.create(PresentMsgActivity.this, Uri.parse("file://" + file));
						mediaPlayer.setLooping(false);
						mediaPlayer.start();
						chronometer1.setBase(SystemClock.elapsedRealtime());
						chronometer1.start();

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								chronometer1.stop();
								chronometer1.setText("00:00");
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
								presentPlayer.setBackgroundResource(R.drawable.mp_present_play);
								playerStyle = PLAYER_PLAY;
							}
						});
					}
				}
				break;
			}
		}
	};

	@Override
	public void onHttpSuccess(int what, String jsonStr) {
		// Forwards the request code and JSON to the handler instead of handling them on the
		// calling thread.
		Message message = new Message();
		message.what = what;
		message.obj = jsonStr;
		handler.sendMessage(message);
		super.onHttpSuccess(what, jsonStr);
	}

	/**
	 * 直接裁剪到系统截图
	 * 
	 * @param uri
	 * @param width
	 * @param height
	 * @param requestCode
	 */
	private void cropImageUri(Uri uri, int width, int height, int requestCode) {
		// Uses the system crop action with a 1:1 aspect and the given size, writing to the same
		// Uri instead of returning the data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null when the Uri cannot be opened or decoding runs out of memory; the stream is
	 * closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError err) {
			Log.e("spuu" + TAG, "getBitmapFromDiskCache - " + "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
		return bitmap;
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// Names look like "IMG_" plus date and time in yyyyMMdd_HHmmss form, then ".jpg".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 根据规定的宽度自动压缩原始图片
	 * 
	 * @param sourcePath
	 * @param desPath
	 * @return
	 */
	private boolean zoomImageAuto(String sourcePath, String desPath) {
		BitmapFactory.Options bitOpt = new BitmapFactory.Options();
		bitOpt.inJustDecodeBounds = true;
		// First reads only the bounds; a width of 0 or less means the file could not be decoded.
		BitmapFactory.decodeFile(sourcePath, bitOpt);
		int WIDTH = 800;
		int srcWidth = bitOpt.outWidth;
		if (srcWidth <= 0) {
			return false;
		}
		int scale = 1;
		bitOpt.inJustDecodeBounds = false;
		bitOpt.inSampleSize = scale;
		// The sample size is the width divided by 800, e.g. 2400 gives 3, while anything narrower
		// than 800 gives 0 and keeps 1.
		scale = srcWidth / WIDTH;
		if (scale > 0) {
			bitOpt.inSampleSize = scale;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, bitOpt);
			if (bitmap != null) {
				FileOutputStream fos = null;
				boolean written = false;
				try {
					fos = new FileOutputStream(new File(desPath));
					// Saved as JPEG at quality 80; written stays false if compress or the file
					// write fails.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
						fos.flush();
						fos.close();
						written = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtils.closeQuietly(fos);
				}

				// false is returned if writing the file failed.
				bitmap.recycle();
				System.gc();
				return written;
			}
		} catch (OutOfMemoryError e) {
			// 内存不足时视为压缩失败
		}
		return false;
	}

	/**
	 * 调用裁剪图片程序
	 * 
	 * @param sourcePath 图片路径
	 * @param widh
	 * @param height
	 */
	private void runCropImage(String sourcePath, int widh, int height) {
		// Starts the CropImage activity on the given path; equal aspect values give a square, and
		// the result comes back as REQ_CROP_3RD.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", sourcePath);
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);

		intent.putExtra("outputX", widh);
		intent.putExtra("outputY", height);

		startActivityForResult(intent, REQ_CROP_3RD);
	}

}

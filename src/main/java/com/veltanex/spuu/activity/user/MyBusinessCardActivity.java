/*
 * Shows the signed-in user's business card and lets them edit name, sex, birth date, phone, email,
 * address and avatar, then posts the whole card to the server. onCreate loads the stored SpUser,
 * fills the fields from it and downloads the avatar and QR code. Text watchers compare each field
 * with that SpUser and enable the save button and the unsaved-edits flag when they differ. Every
 * save, whether from the button, the leave dialog or a newly chosen photo, passes checkError and
 * checkPhoneEmail before submitMyCardCont starts SubmitMyCardInfoTask. On success, isSubmitSuccess
 * stores the returned user and disables the button again.
 */
package com.veltanex.spuu.activity.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.util.CameraUtil;
import com.veltanex.spuu.util.FileUtils;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.SDCardUtils;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.qw.soul.permission.SoulPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every button and view registered in initView; onClick
 * dispatches on the view id.
 */
public class MyBusinessCardActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout headPortraitImg;
	private ImageView newgrzxPhotobg;
	private EditText newgrzxName;
	private ImageView newgrzxEdit;
	private ImageView newgrzxUma;
	private EditText editSex;
	private EditText editDateOfBirth;
	private EditText cardPhone;
	private EditText editMail;
	private EditText editAddress;
	private RelativeLayout imgLayout;
	private ImageView imgCodeBg;
	private ImageView imgBig;
	private Button btnCamera;
	private Button btnPhone;
	private Button btnCancel;
	private TextView modifyHead;
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	private TextView saveBtn;
	/**
	 * True once any field has differed from spUser since the last successful save. While it is
	 * set, leaving through a back button or the back key shows remindDialog instead of finishing.
	 * Only isSubmitSuccess clears it.
	 */
	private boolean getSaveFocusable = false;
	private TextView txtTitle;
	private LinearLayout editLayout;
	/**
	 * Loaded from the local database in onCreate. The watchers compare edits against these values,
	 * and each submit reuses its nickName and company unchanged.
	 */
	private SpUser spUser;

	private ImageDownloader imageDownloader;

	private SubmitMyCardInfoTask submitMyCardInfoTask = null;
	private List<NameValuePair> formparams = null;
	/**
	 * Last photo passed to setBitmap; setPhoto shows it instead of downloading the stored picture.
	 */
	private Bitmap userBitmap = null;
	private SpuuApplication spuuApp = null;
	/**
	 * Encoded form of the chosen photo from FileUtils.Bitmap2Bytes, sent as the image parameter.
	 * It stays empty until setBitmap runs, so a save of text fields alone sends an empty image.
	 */
	private String PhotoStr = "";
	private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 2;
	private static final int PIC_Select_CODE_ImageFromLoacal = 3;
	private CameraUtil caremaUtil;
	private Animation animation_back;
	// 是否有修改
	boolean isSaveBtncheange = false;
	private String fileName;
	private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
	/**
	 * Camera and gallery outputs are written under this directory, which is created on demand
	 * before each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// 原图
	private File mCurrentPhotoFile;
	// 保存头像
	private Bitmap bitmapPhoto;
	// 保存成功后是否返回
	private boolean isReturn = false;
	/**
	 * Tracks whether the name field shows its cursor, so a tap on the name or its edit icon turns
	 * it on only once; the other controls reset it to false.
	 */
	private boolean isCursorVisible = false;
	private static final int TAKE_BIG_PICTURE = 104; //拍摄大图
	private static final int CROP_BIG_PICTURE = 105;//裁剪大图
	/**
	 * Request code for the gallery pick-and-crop; its result is read back from imageUri, the same
	 * way as CROP_BIG_PICTURE.
	 */
	private static final int CHOOSE_BIG_PICTURE = 106;
	/**
	 * Output location handed to the camera, crop and gallery intents. onActivityResult reads the
	 * finished image from it, so it must stay set between starting an intent and receiving its
	 * result.
	 */
	private Uri imageUri;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.my_business_card_view);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before initView, which reads spUser to fill the fields and to drive the
		// watchers.
		spUser = new UserManager(this).getUserFromDB();
		imageDownloader = new ImageDownloader(this);
		initView();
	}

	private void initView() {
		// 初始化控件
		String backName = getIntent().getStringExtra("backname");
		// StringUtils.subCharacter computes a value for the label that picks which back button
		// shows it. Up to 2 uses the default button, and exactly 3 or 4 use the wider variants.
		// Anything above 4 uses the widest button, with the label cut by subCharacter(backName,
		// 4).
		Double returnName = StringUtils.subCharacter(backName);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(this);
		btnBackFour= (Button)findViewById(R.id.btn_back_four);
		btnBackFour.setOnClickListener(this);
		if(returnName<=2){
			btnBack.setText(backName);
		}else{
			if(returnName==3.0){
				btnBackThree.setText(backName);
				btnBack.setVisibility(View.GONE);
				btnBackThree.setVisibility(View.VISIBLE);
			}else{
				if(returnName==4.0){
					btnBackFour.setText(backName);
					btnBackFour.setVisibility(View.VISIBLE);
					btnBack.setVisibility(View.GONE);
				}else{
					String str=StringUtils.subCharacter(backName,4);
					btnBackFour.setText(str);
					btnBackFour.setVisibility(View.VISIBLE);
					btnBack.setVisibility(View.GONE);
				}
			}
		}
		saveBtn = (TextView) findViewById(R.id.btn_finish);
		saveBtn.setOnClickListener(this);
		saveBtn.setText("保存");
		saveBtn.setTextColor(getResources().getColor(R.color.grid_bg_color));
		saveBtn.setBackgroundResource(R.drawable.unclick_btn_img);
		// The save button starts disabled; cheangeSaveBtnStatus enables it on the first edit.
		saveBtn.setClickable(false);
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("我的名片");
		headPortraitImg = (LinearLayout) findViewById(R.id.head_portrait_img);
		newgrzxPhotobg = (ImageView) findViewById(R.id.newgrzx_photobg_id);
		newgrzxName = (EditText) findViewById(R.id.newgrzx_name_id);
		newgrzxName.setCursorVisible(false);
		newgrzxEdit = (ImageView) findViewById(R.id.newgrzx_edit_id);
		newgrzxUma = (ImageView) findViewById(R.id.newgrzx_uma_id);
		editSex = (EditText) findViewById(R.id.edit_sex_id);
		editDateOfBirth = (EditText) findViewById(R.id.edit_date_of_birth_id);
		cardPhone = (EditText) findViewById(R.id.newcard_phone_id);
		editMail = (EditText) findViewById(R.id.edit_mail_id);
		editAddress = (EditText) findViewById(R.id.edit_address_id);
		imgLayout = (RelativeLayout) findViewById(R.id.img_big_layout);
		imgCodeBg = (ImageView) findViewById(R.id.img_code_bg);

		imgBig = (ImageView) findViewById(R.id.img_big);
		btnCamera = (Button) findViewById(R.id.btn_camera_gallery);
		btnCamera.setOnClickListener(this);
		btnPhone = (Button) findViewById(R.id.btn_phone_gallery);
		btnPhone.setVisibility(View.GONE);
		btnPhone.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		modifyHead = (TextView) findViewById(R.id.modify_head_id);
		animation_back = AnimationUtils.loadAnimation(this, R.anim.store_animation_back);
		editLayout = (LinearLayout) findViewById(R.id.editRelativeLayout);
		// Passing a null listener still makes the panel clickable, so taps on it are not passed on
		// to the views beneath.
		editLayout.setOnClickListener(null);
		caremaUtil = new CameraUtil(MyBusinessCardActivity.this);
		caremaUtil.setImgX(400);
		caremaUtil.setImgY(400);
		// 初始化名片信息
		initLayoutValue();
		// 下载头像和二维码
		longingImag();
		// 编辑框监听内容的变化
		changeEditViewContentListener();
		// 初始化页面控件点击事件的监听器
		imgLayout.setOnClickListener(this);
		imgBig.setOnClickListener(this);
		newgrzxName.setOnClickListener(this);
		newgrzxEdit.setOnClickListener(this);
		newgrzxPhotobg.setOnClickListener(this);
		newgrzxEdit.setOnClickListener(this);
		newgrzxUma.setOnClickListener(this);
		editSex.setOnClickListener(this);
		editDateOfBirth.setOnClickListener(this);
		editAddress.setOnClickListener(this);
		modifyHead.setOnClickListener(this);
		// Picks the header background from the sex text that initLayoutValue set; an empty sex
		// falls back to the male background.
		if (editSex.getText().toString().equals("女士")) {
			headPortraitImg.setBackgroundResource(R.drawable.new_card_wman);
		} else if (editSex.getText().toString().equals("先生")) {
			headPortraitImg.setBackgroundResource(R.drawable.new_card_man);
		}else{
			headPortraitImg.setBackgroundResource(R.drawable.new_card_man);
		}
	}

	/**
	 * 编辑框监听内容的变化
	 */
	protected void changeEditViewContentListener() {
		newgrzxName.addTextChangedListener(new TextWatcher() {
			int startPosition = 0;
			int afterPosition = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Remembers the span about to be inserted, from start to start plus after, so that
				// afterTextChanged can remove exactly the new characters.
				startPosition = start;
				afterPosition = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the name contains a Chinese character, it is capped at 5 characters by
				// deleting the just-inserted span. Typing one character onto a 5-character name
				// gives start 5 and after 1, so delete(5, 6) restores 5 characters. The delete
				// fires this watcher again, and the length is then 5, so nothing more is removed.
				if (!spUser.getTrueName().equals(s.toString())) {
					isSaveBtncheange = true;
					if (isChineseByREG(s.toString())) {
						if (s.length() > 5) {
							s.delete(startPosition, afterPosition);
						}
					}
				}
				// Called on every change, but it acts only when the flag above was just set.
				cheangeSaveBtnStatus();
			}
		});

		editSex.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("女士")) {
					headPortraitImg.setBackgroundResource(R.drawable.new_card_wman);
				} else if (s.toString().equals("先生")) {
					headPortraitImg.setBackgroundResource(R.drawable.new_card_man);
				}
				// spUser.getSex() holds the stored code ("0" or "1"), so the displayed text
				// ("先生" or "女士") is mapped to that code before comparing.
				String code = s.toString().equals("女士") ? "1" : (s.toString().equals("先生") ? "0" : s.toString());
				if (!spUser.getSex().equals(code)) {
					isSaveBtncheange = true;
				}
				cheangeSaveBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editDateOfBirth.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text that differs from the stored birthday counts as an edit; text set by
				// the date picker arrives here through updateTime.
				if (!spUser.getBirthday().equals(s.toString())) {
					isSaveBtncheange = true;
				}
				cheangeSaveBtnStatus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		cardPhone.addTextChangedListener(new TextWatcher() {
			int startPosition = 0;
			int afterPosition = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				startPosition = start;
				afterPosition = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length rules apply only to phone users (see isPhoneUser): an empty field or one
				// longer than 11 characters raises a prompt. The over-long text is cut to 11 only
				// when the prompt's OK is tapped, in promptMsg.
				if (!spUser.getTel().equals(s.toString())) {
					isSaveBtncheange = true;
					if (isPhoneUser()) {
						if (s.toString().length() == 0) {
							s.delete(startPosition, afterPosition);
							promptMsg("手机不能为空！");
						} else if (s.toString().length() > 11) {
							promptMsg("手机号应为11位数字！");
						}
					}
				}
				cheangeSaveBtnStatus();
			}
		});
		editMail.addTextChangedListener(new TextWatcher() {
			int startPosition = 0;
			int afterPosition = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				startPosition = start;
				afterPosition = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Email is required only for non-phone users. For every user, an entry longer than
				// 100 characters has the just-inserted span removed and raises a prompt whose OK
				// handler also trims the text to 100.
				if (!spUser.getEmail().equals(s.toString())) {
					isSaveBtncheange = true;
					if (!isPhoneUser()) {
						if (s.toString().length() == 0) {
							promptMsg("邮箱不能为空！");
						} else if (s.toString().length() > 100) {
							s.delete(startPosition, afterPosition);
							promptMsg("邮箱不能超过100个字符！");
						}
					} else {
						if (s.toString().length() > 100) {
							s.delete(startPosition, afterPosition);
							promptMsg("邮箱不能超过100个字符！");
						}
					}
				}
				cheangeSaveBtnStatus();
			}
		});
		editAddress.addTextChangedListener(new TextWatcher() {
			int startPosition = 0;
			int afterPosition = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				startPosition = start;
				afterPosition = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cap depends on the content: 50 characters once any Chinese character is
				// present, otherwise 100. Overflow is undone by deleting the inserted span.
				if (!spUser.getAddress().equals(s.toString())) {
					isSaveBtncheange = true;
					if (isChineseByREG(s.toString())) {
						if (s.length() > 50) {
							s.delete(startPosition, afterPosition);
						}
					} else {
						if (s.toString().length() > 100) {
							s.delete(startPosition, afterPosition);
						}
					}
				}
				cheangeSaveBtnStatus();
			}
		});
	}

	/**
	 * 初始化名片信息
	 */
	private void initLayoutValue() {
		// Runs before changeEditViewContentListener installs the watchers, so filling the fields
		// here does not mark the card as edited.
		newgrzxName.setText(spUser.getTrueName());
		String sex = "";
		// Stored sex codes: 0 shows 先生, 1 shows 女士, and any other value leaves the field empty.
		if (spUser.getSex().equals("0")) {
			sex = "先生";
		} else if (spUser.getSex().equals("1")) {
			sex = "女士";
		}
		editSex.setText(sex);
		editDateOfBirth.setText(spUser.getBirthday());
		cardPhone.setText(spUser.getTel());
		editMail.setText(spUser.getEmail());
		editAddress.setText(spUser.getAddress());

	}

	private void longingImag() {
		// The avatar and the QR code use two different ImageDownloader entry points; the QR one
		// also takes this activity.
		imageDownloader.download(spUser.getSmall_pic(), newgrzxPhotobg);
		imageDownloader.download2(spUser.getCodeImgUrl(), newgrzxUma, MyBusinessCardActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open overlay, the photo edit panel before the large image panel,
		// and returns without calling super so the activity stays open. The unsaved-edits check
		// runs only when no overlay is open; otherwise super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editLayout.getVisibility() == View.VISIBLE) {
				editLayout.setVisibility(View.GONE);
				return false;
			}

			if (imgLayout.getVisibility() == View.VISIBLE) {
				imgLayout.setVisibility(View.GONE);
				return false;
			}
			// Hides the cursor and turns off text input on the name field before leaving.
			if (newgrzxName.isFocusableInTouchMode()) {
				newgrzxName.setCursorVisible(false);
				newgrzxName.setInputType(InputType.TYPE_NULL);

			}
			if (getSaveFocusable) {
				remindDialog();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Setting isReturn makes the success alert in isSubmitSuccess finish the activity once
	 * dismissed; the discard button finishes at once.
	 */
	private void remindDialog() {
		newgrzxName.setCursorVisible(false);
		isCursorVisible = false;
		isReturn = true;
		showDialogWithTwoButton("您刚才的编辑还没有提交，是否提交保存？", Gravity.CENTER_VERTICAL, "不保存返回", "保存再返回", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMyDialog();
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMyDialog();
				// Saving runs the same validation as the save button, so a failed check keeps the
				// user on the page with a prompt.
				checkError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_three:
		case R.id.btn_back_four:
		case R.id.btn_back:
			if (getSaveFocusable) {
				remindDialog();
			} else {
				if (newgrzxName.isFocusableInTouchMode()) {
					newgrzxName.setCursorVisible(false);
					newgrzxName.setInputType(InputType.TYPE_NULL);
				}
				finish();
				// Slides the page out to the right after finishing.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.btn_finish:
			// Hides the name cursor before validating and submitting.
			newgrzxName.setCursorVisible(false);
			isCursorVisible = false;
			checkError();
			break;
		case R.id.btn_camera_gallery:
			imgLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			// Without camera permission, the user is sent to this app's system settings page
			// instead of starting the capture.
			if(!SoulPermission.getInstance().checkSinglePermission(Manifest.permission.CAMERA).isGranted()){
				Toast.makeText(this, "未获得权限，无法拍照，请去设置中开启相机权限", Toast.LENGTH_LONG).show();
				Intent intents=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intents);
			}else{
				// 相机拍摄
				if (SDCardUtils.ExistSDCard()) {
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
					fileName = getPhotoFileName();
					mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (android.os.Build.VERSION.SDK_INT >=
							Build.VERSION_CODES.N) {
						imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.veltanex.spuu.fileProvider", mCurrentPhotoFile);
						//授予 临时的权限
						intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}else {
						imageUri = Uri.fromFile(mCurrentPhotoFile);
					}
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// The result arrives as TAKE_BIG_PICTURE and is then cropped in place at
					// imageUri.
					startActivityForResult(intentFromCapture, TAKE_BIG_PICTURE);

				} else {
					Toast.makeText(this, "没有SD卡,请先安装SD卡！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_phone_gallery:
			// 手机相册
			if (SDCardUtils.ExistSDCard()) {
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
				fileName = getPhotoFileName();
				mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
				imageUri = Uri.fromFile(mCurrentPhotoFile);
				Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT,null);
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.putExtra("crop", "true");
				intentFromGallery.putExtra("aspectX", 1);
				intentFromGallery.putExtra("aspectY", 1);
				intentFromGallery.putExtra("outputX", 960);
				intentFromGallery.putExtra("outputY", 960);
				intentFromGallery.putExtra("scale", true);
				//将数据保存在Uri中
				intentFromGallery.putExtra("return-data", false);
				intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
				intentFromGallery.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intentFromGallery.putExtra("noFaceDetection", false);
				startActivityForResult(intentFromGallery,CHOOSE_BIG_PICTURE);
			} else {
				Toast.makeText(this, "没有SD卡,请先安装SD卡！", Toast.LENGTH_SHORT).show();
			}
			imgLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_cancel:
			// Closes the photo edit panel with the back animation.
			editLayout.setAnimation(animation_back);
			editLayout.setVisibility(View.GONE);
			break;
		case R.id.img_big:
		case R.id.img_big_layout:
			imgLayout.setVisibility(View.GONE);
			break;
		case R.id.modify_head_id:
			// Opens the panel that offers the camera button.
			editLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.newgrzx_edit_id:
		case R.id.newgrzx_name_id:
			if(!isCursorVisible){
				newgrzxName.setCursorVisible(true);
				isCursorVisible = true;
			}
			break;
		case R.id.edit_date_of_birth_id:
			newgrzxName.setCursorVisible(false);
			isCursorVisible = false;
			birthdayDialog();
			break;
		case R.id.edit_sex_id:
			newgrzxName.setCursorVisible(false);
			isCursorVisible = false;
			editSexInput();
			break;
		case R.id.newgrzx_uma_id:
			newgrzxName.setCursorVisible(false);
			isCursorVisible = false;
			showBigUcode();
			break;
		case R.id.newgrzx_photobg_id:
			// From API 23, storage permission is granted at runtime, so it is checked before
			// showing the enlarged avatar; older versions go straight to it.
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				//验证是否许可权限
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					Toast.makeText(this,"请开启存储权限，否则无法更换头像",Toast.LENGTH_SHORT).show();
					Intent intents=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intents.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intents);
				}else {
					newgrzxName.setCursorVisible(false);
					isCursorVisible = false;
					// Only a user with a stored picture path gets the enlarged view.
					if (spUser.getPic() != null) {
						setPhoto(spUser.getPic());
					}
				}
			} else {
				newgrzxName.setCursorVisible(false);
				isCursorVisible = false;
				if (spUser.getPic() != null) {
					setPhoto(spUser.getPic());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存验证
	 */
	protected void checkError() {
		// Digits are counted after stripping every non-digit, so the length check in
		// checkPhoneEmail ignores spaces and dashes.
		String phone = cardPhone.getText().toString().trim();
		String replace = filterUnNumber(phone);
		int phonelength = replace.length();
        SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd");
        Date start = new Date();
        Calendar birthday = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        String startTime = null;
        int betweenDays = -1;
        // An empty birth date skips the date check. Otherwise both dates become yyyyMMdd integers
        // and are subtracted. A birth date after today gives a negative value, and more than
        // 1000000 means the year digits differ by over 100, since each year is worth 10000. A date
        // that fails to parse leaves betweenDays at -1 and is rejected the same way.
        if (!editDateOfBirth.getText().toString().equals("")) {
	        try {
	        	current.setTime(start);
	        	birthday.setTime(myFmt2.parse(editDateOfBirth.getText().toString()));
	            startTime = myFmt2.format(new Date());
		        int s = Integer.parseInt(startTime.replace("-", ""));
		        int e = Integer.parseInt(editDateOfBirth.getText().toString().replace("-", ""));
		        betweenDays = s - e;
	        } catch (Exception e) {
				e.printStackTrace();
	        }
	        if (betweenDays < 0 || betweenDays > 1000000) {
	        	promptMsg("请输入正确的出生日期！");
	        } else {
	        	checkPhoneEmail(phonelength);
	        }
        } else {
        	checkPhoneEmail(phonelength);
        }
	}

	/**
	 * The required field depends on isPhoneUser: phone users must give a phone and may leave email
	 * empty, while other users must give an email and may leave the phone empty. A phone, when
	 * given, must have 11 digits after filtering and match isPhoneNumber. An email, when given,
	 * must match isEmail. submitMyCardCont runs only when every check passes; otherwise one prompt
	 * names the first failure.
	 */
	protected void checkPhoneEmail(int phonelength) {
		if (!isPhoneUser()) {
			if (!editMail.getText().toString().trim().equals("")) {
				if (isEmail(editMail.getText().toString())) {
					if (!cardPhone.getText().toString().trim().equals("")) {
						// Both bounds together mean exactly 11 digits. The length uses the
						// filtered digits but the pattern sees the raw trimmed text, so a number
						// typed with separators passes this check and then fails isPhoneNumber.
						if ((phonelength <= 11) && (phonelength >= 11)) {
							if (isPhoneNumber(cardPhone.getText().toString().trim())) {
								submitMyCardCont();
							} else {
								promptMsg("请输入正确手机号码！");
							}
						} else {
							promptMsg("手机号码应为11位数字！");
						}
					} else {
						submitMyCardCont();
					}
				} else {
					promptMsg("请输入正确邮箱地址！");
				}
			} else {
				promptMsg("邮箱地址不能为空！");
			}
		} else {
			if (!cardPhone.getText().toString().trim().equals("")) {
				if ((phonelength <= 11) && (phonelength >= 11)) {
					if (isPhoneNumber(cardPhone.getText().toString().trim())) {
						if (!editMail.getText().toString().trim().equals("")) {
							if (isEmail(editMail.getText().toString())) {
								submitMyCardCont();
							} else {
								promptMsg("请输入正确邮箱地址！");
							}
						} else {
							submitMyCardCont();
						}

					} else {
						promptMsg("请输入正确手机号码！");
					}
				} else {
					promptMsg("手机号码应为11位数字！");
				}
			} else {
				promptMsg("手机不能为空！");
			}
		}
	}

	private void submitMyCardCont() {
		// With no network, nothing is sent and only an alert is shown.
		if (HttpUtils.checkNetWork(this)) {
			formparams = new ArrayList<NameValuePair>();
			String sex = "";
			// Any sex text other than 女士, including empty, is sent as 0.
			if (editSex.getText().toString().equals("女士")) {
				sex = "1";
			} else {
				sex = "0";
			}
			formparams.add(new BasicNameValuePair("sex", sex));
			formparams.add(new BasicNameValuePair("trueName", newgrzxName.getText().toString()));
			formparams.add(new BasicNameValuePair("birthday", editDateOfBirth.getText().toString()));
			// Nickname and company are not edited on this page, so the stored values are sent
			// back.
			formparams.add(new BasicNameValuePair("nickName", spUser.getNickName()));
			formparams.add(new BasicNameValuePair("company", spUser.getCompany()));
			formparams.add(new BasicNameValuePair("tel", cardPhone.getText().toString()));
			formparams.add(new BasicNameValuePair("address", editAddress.getText().toString()));
			formparams.add(new BasicNameValuePair("email", editMail.getText().toString()));
			formparams.add(new BasicNameValuePair("QQ", ""));
			formparams.add(new BasicNameValuePair("image", PhotoStr));
			// The task receives the config preferences along with the form; each save builds a new
			// parameter list and a new task.
			spConfig = getSharedPreferences("config", Activity.MODE_PRIVATE);
			submitMyCardInfoTask = new SubmitMyCardInfoTask(this, "https://api.app.example/api/uu/1.1/user/update", formparams, spConfig);
			submitMyCardInfoTask.execute();
		} else {
			showAlertMessage("网络连接错误,不能保存！", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMyDialog();
				}
			});
		}
	}

	public void setPhoto(String imgPath) {
		// A photo chosen in this session is shown instead of the downloaded one.
		if (userBitmap != null) {
			imgBig.setImageBitmap(userBitmap);
		} else {
			imageDownloader.download(imgPath, imgBig);
		}
		// The enlarged avatar is a centred square as wide as the screen. Clearing the backdrop
		// listener means only a tap on the image itself closes it, while modifyHead offers the
		// edit panel.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams photoBigLayoutParams = new RelativeLayout.LayoutParams(width, width);
		photoBigLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgBig.setLayoutParams(photoBigLayoutParams);
		imgBig.setPadding(0, 0, 0, 0);
		modifyHead.setVisibility(View.VISIBLE);
		imgLayout.setVisibility(View.VISIBLE);
		imgCodeBg.setVisibility(View.GONE);
		imgLayout.setOnClickListener(null);
	}

	/**
	 * 显示大图二维码
	 */
	private void showBigUcode() {
		try {
			// The backdrop listener is restored, so tapping anywhere closes the QR view. The frame
			// image is shown behind the code.
			imgLayout.setVisibility(View.VISIBLE);
			imgLayout.setOnClickListener(this);
			imgBig.setImageBitmap(null);
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// Sized from the screen height: on a 1280-pixel-high screen, both the frame and the
			// code are 980 by 980.
			RelativeLayout.LayoutParams phonePhotoLayoutParams = new RelativeLayout.LayoutParams(height - 300, height - 300);
			phonePhotoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams uCodePhotoLayoutParams = new RelativeLayout.LayoutParams(height - 300, height - 300);
			uCodePhotoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgCodeBg.setLayoutParams(phonePhotoLayoutParams);
			modifyHead.setVisibility(View.GONE);
			imgCodeBg.setVisibility(View.VISIBLE);
			imgCodeBg.setImageResource(R.drawable.u_code_kuang);
			imgBig.setLayoutParams(uCodePhotoLayoutParams);
			// getScreenResolution returns height then width, so these two strings match 1280x800
			// and 1184x720 portrait screens, which get wider padding.
			if (getScreenResolution().equals("1280*800") || getScreenResolution().equals("1184*720")) {
				imgBig.setPadding(60, 60, 60, 60);
			} else {
				imgBig.setPadding(40, 40, 40, 40);
			}
			imageDownloader.download2(spUser.getCodeImgUrl(), imgBig, MyBusinessCardActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取屏幕分辨率
	 */
	private String getScreenResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_Width = dm.widthPixels;
		int screen_Hight = dm.heightPixels;
		// Height comes first: a display 720 wide and 1280 high gives "1280*720".
		return String.valueOf(screen_Hight) + "*" + String.valueOf(screen_Width);
	}

	public void isSubmitSuccess(String result) {
		try {
			// Only a success value of 1 counts. The same JSON is then parsed into an SpUser,
			// written to the database and its avatar reloaded, and the save button is disabled
			// again. Any other value shows the server's message. A missing key throws
			// JSONException, which is only logged, so no prompt appears.
			JSONObject jsonObject = new JSONObject(result);
			Integer success = jsonObject.getInt("success");
			String message = jsonObject.getString("message");
			if (success == 1) {
				UserManager userManager = new UserManager(this);
				SpUser user = userManager.getUserFromJson(result);
				userManager.updateUser(user);
				imageDownloader.download(user.getSmall_pic(), newgrzxPhotobg);
				getSaveFocusable = false;
				saveBtn.setTextColor(getResources().getColor(R.color.grid_bg_color));
				saveBtn.setBackgroundResource(R.drawable.unclick_btn_img);
				saveBtn.setClickable(false);
				showAlertMessage("保存成功！", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideMyDialog();
						if (isReturn) {
							finish();
						}
					}
				});
				// The new true name is also stored under userName in the config preferences.
				SharedPreferences.Editor editor = getSharedPreferences("config", Activity.MODE_PRIVATE).edit();
				editor.putString("userName", user.getTrueName());
				editor.apply();
			} else {
				promptMsg(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	 protected void promptMsg(final String returnMessage) {  
		    // Closes any dialog already shown, so prompts from consecutive edits do not stack.
		    if (myDialog != null && myDialog.isShowing()) {  
		      myDialog.cancel();  
		      myDialog.dismiss();  
		    }
		    showAlertMessage(returnMessage, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {  
	              hideMyDialog();
	              // For these two messages, OK also trims the field: the phone to its first 11
	              // characters, the email to at most 100.
	              if(returnMessage.equals("手机号应为11位数字！")){
	            	cardPhone.setText(cardPhone.getText().toString().substring(0, 11));
	              }else if(returnMessage.equals("邮箱不能超过100个字符！")){
	            	  String mail = editMail.getText().toString();
	            	  editMail.setText(mail.substring(0, Math.min(mail.length(), 100)));
	              }
	            }
	          });
	  }  

	/**
	 * 改变保存按钮状态
	 */
	protected void cheangeSaveBtnStatus() {
		// Consumes the one-shot flag: it sets getSaveFocusable, enables the button, then clears
		// the flag. It never disables the button, so reverting a field to its stored value leaves
		// saving enabled.
		if (isSaveBtncheange) {
			getSaveFocusable = true;
			saveBtn.setBackgroundResource(R.drawable.btn_ok_selector);
			saveBtn.setTextColor(getResources().getColor(R.color.top_btn_color));
			saveBtn.setClickable(true);
			isSaveBtncheange = false;
		}
	}

	/**
	 * 出生日期
	 */
	private void birthdayDialog() {
		// An empty or unparsable field leaves placeholder at now. Only an empty field then moves
		// the year back 18, so the picker opens on today's month and day 18 years earlier.
		String string = editDateOfBirth.getText().toString();
		Date placeholder = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
        	placeholder = format.parse(string);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(placeholder);
		int year = myCalendar.get(Calendar.YEAR);
		if (string.equals("")) {
			year = myCalendar.get(Calendar.YEAR) - 18;
		}
		int month = myCalendar.get(Calendar.MONTH);
		int day = myCalendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, listener, year, month, day).show();
	}

	/**
	 * 时间设置监听器
	 */
	private android.app.DatePickerDialog.OnDateSetListener listener = new android.app.DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.e("", "onDataSet");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTime(calendar);
		}
	};

	private void updateTime(Calendar c) {
		// Uses the same yyyy-MM-dd pattern that checkError and birthdayDialog parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		editDateOfBirth.setText(sdf.format(c.getTime()));
	}

	/**
	 * 性别选择
	 */
	private void editSexInput() {
		// Preselects row 0 for 先生 and row 1 for 女士, so the sex array resource must list them in
		// that order.
		final String[] sex = getResources().getStringArray(R.array.sex);
		final ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, sex));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (editSex.getText().toString().equals("先生")) {
			list.setItemChecked(0, true);
		} else if (editSex.getText().toString().equals("女士")) {
			list.setItemChecked(1, true);
		}
		list.setCacheColorHint(Color.alpha(0));
		new AlertDialog.Builder(this).setTitle(R.string.sex_select).setView(list).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing checked, OK leaves the field as it is. Setting the text fires the
				// sex watcher, which updates the header background.
				if (list.getCheckedItemPosition() != -1)
					editSex.setText(sex[list.getCheckedItemPosition()]);
			}
		}).setNegativeButton(R.string.btn_quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 获取相机拍摄照片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is IMG_ plus the local time to the second, then .jpg; the quoted IMG is a
		// literal. Two captures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the current photo in place.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PIC_REQUEST_CODE_WITH_DATA:
				// This path reads the bitmap from the data extra rather than from a file.
				bitmapPhoto = (Bitmap) data.getParcelableExtra("data");
				setBitmap(bitmapPhoto);
				newgrzxPhotobg.setImageBitmap(bitmapPhoto);
				editLayout.setAnimation(animation_back);
				editLayout.setVisibility(View.GONE);
				break;
			case PIC_REQUEST_CODE_SELECT_CAMERA:
				// These two request codes are handled entirely by CameraUtil.
				caremaUtil.picselectcodCamera();
				break;
			case PIC_Select_CODE_ImageFromLoacal:
				caremaUtil.selectImageFormLocal(data.getData());
				break;
			case TAKE_BIG_PICTURE:
				// The captured photo is cropped to 960 by 960 in place and comes back as
				// CROP_BIG_PICTURE.
				cropImageUri(imageUri,960, 960  , CROP_BIG_PICTURE);
				break;
			case CROP_BIG_PICTURE:
			case CHOOSE_BIG_PICTURE:
				if(imageUri != null){
					// Crop and gallery results are read from imageUri, not from data. setBitmap
					// then encodes the image and starts a save.
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					setBitmap(bitmap);
					newgrzxPhotobg.setImageBitmap(bitmap);
					editLayout.setAnimation(animation_back);
					editLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	//裁切照片
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// The same Uri is both input and output, so the crop overwrites the captured file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("scale", true);
		//不返回Bitmap数据，结果写入Uri
		intent.putExtra("return-data", false);
		//格式压缩
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		//不启动人脸识别
		intent.putExtra("noFaceDetection", true);
		//临时的权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On N and later, the crop activity gets read and write grants for the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(intent, requestCode);
	}
	/**
	 * 通过uri解析图片bitmap
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		// Returns null when the Uri cannot be opened or decoding runs out of memory; the stream is
		// closed in every case.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		// userBitmap keeps the decoded image for setPhoto. If encoding throws, PhotoStr keeps its
		// previous value.
		userBitmap = bitmap;
		try {
			PhotoStr = FileUtils.Bitmap2Bytes(bitmap);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
		// Picking a new photo submits the whole card right away, including unsaved field edits,
		// once they pass the checks in checkError.
		checkError();
	}

	/** 判断是否为邮箱地址 */
	public boolean isEmail(String strEmail) {
		// The local part allows letters, digits, underscore, dash and dot. The domain is either
		// dotted labels ending in 2 to 4 letters or a bracketed dotted IPv4 form ending in 1 to 3
		// digits. A top-level part such as com matches, but one of 5 or more letters does not.
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 去除不要的字符，只留数字部分
	 */
	public String filterUnNumber(String str) {
		// Removes every non-digit; for example "12 3-4" becomes "1234".
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 判断是否含有中文字符
	 */
	public boolean isChineseByREG(String str) {
		if (str == null) {
			return false;
		}
		// Uses find(), so one character from U+4E00 to U+9FBF anywhere is enough, and mixed text
		// counts as Chinese.
		Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
		return pattern.matcher(str.trim()).find();
	}

	/**
	 * 判断是否是手机用户： true 是手机用户 false 不是手机用户
	 */
	public boolean isPhoneUser() {
		// A current user name without @ counts as a phone user; one with @ counts as an email
		// user.
		String userName = getCurrentUserName();
		int atStr = userName.indexOf("@");
		return (atStr == -1) ? true : false;
	}

	/**
	 * 判断电话号码是否合法
	 * 
	 */
	public boolean isPhoneNumber(String phoneNumber) {
		// Eleven characters in total: a 1, a second character from the bracketed set, then nine
		// digits. The whole string must match, so spaces or dashes fail.
		String check = "^[1][3,4,5,7,8][0-9]{9}$"; // 验证手机号
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(phoneNumber);
		return matcher.matches();
	}

}

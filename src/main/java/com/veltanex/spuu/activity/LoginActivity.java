/*
 * Login screen that combines a privacy-agreement gate, credential entry and a Baidu map showing
 * the device position. onCreate initializes the map SDK, starts location updates and wires the
 * widgets. It then either restores the saved user name or shows the agreement dialog, and every
 * button in onClick is refused until isAgreedLicense is true. A login encrypts name and password
 * with one AES helper key, stores them in the "config" preferences and posts them, after which
 * onHttpSuccess records the user locally, resets cached data and opens MainActivity. The location
 * listener writes each fix to the "location" preferences and recenters the map until onDestroy
 * clears the static mMapView.
 */
package com.veltanex.spuu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.XMPP;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.PreferenceSetting;
import com.veltanex.spuu.util.PreferenceSetting.SettingsField;
import com.veltanex.spuu.util.SaxParseXml;
import com.veltanex.spuu.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for the four buttons registered in init, while the agreement row
 * and the two link texts get anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = LogTagUtil.makeLogTag(LoginActivity.class);
	private Button buttonLogin, buttonStart, buttonRegister, buttonPwdForget;
	private LinearLayout llYszc;
	private ImageView imgYszc;
	private TextView tvYszcShow, tvYhxyShow;
	/**
	 * Mirrors the AGREEMENT_AGGRED preference: it is loaded in onCreate and written back on every
	 * toggle, so the choice survives restarts.
	 */
	private boolean isAgreedLicense = false;
	private EditText textViewUserName;
	private EditText textViewPassword;
	private CheckBox checkBoxPassword;
	private CheckBox checkBoxAutoLogin;
	/**
	 * Stays null until onHttpSuccess parses a successful login; the guest branch of onClick checks
	 * it before touching sharedPrefs.
	 */
	private SpUser spUser = null;
	/**
	 * Assigned only in onHttpSuccess, to the "client_preferences" file.
	 */
	private SharedPreferences sharedPrefs;
	

	/**
	 * Static so the location listener can test it after onDestroy has set it to null, which is how
	 * fixes that arrive late are dropped.
	 */
	static MapView mMapView = null;
	private BaiduMap mBaiduMap;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Latitude and longitude of the most recent fix, overwritten on every onReceiveLocation call.
	 */
	private double lat;
	private double lon;

	/**
	 * Set by doUserLoginRequest to the encrypted user name, not the typed text.
	 */
	public String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The map SDK must be initialized before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.login);
		
		// Looked up before initLocation, which takes the map from this view.
		mMapView = (MapView) findViewById(R.id.bmapView);
		//定位初始化
		initLocation();
		// 初始化界面元素
		init();
		
		//如果用户已同意 隐私政策，则，不再弹出
		isAgreedLicense = PreferenceSetting.getSettingBoolean(LoginActivity.this, SettingsField.AGREEMENT_AGGRED, false);
        // init has already opened spConfig, so reading the saved name here depends on init running
        // first.
        if(isAgreedLicense) {
        	//显示已同意部分
        	imgYszc.setImageResource(R.drawable.yes_icon);
        	//1、从config文档中读出经过aes加密的用户名
        	//2、将用户名填充
        	getDataFromConfig();
        	//3、清空sid
        	SharedPreferences.Editor editor = spConfig.edit();
    		// Empties the stored session id each time a user who has already agreed reaches this
    		// screen.
    		editor.putString("sid", "");
    		editor.commit();
        } else {
        	//显示未同意部分
        	//并且弹出层显示 隐私政策界面
        	imgYszc.setImageResource(R.drawable.no_icon);
        	
        	// Three callbacks: open the policy page, finish this activity on refusal, or accept
        	// and persist the agreement.
        	UiUtils.showDialogForYszc(LoginActivity.this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
		       		it.setClass(LoginActivity.this, WebViewActivity.class);
		       		it.putExtra("webViewTitle", "隐私政策");
		       		it.putExtra("backname", 9);
		       		it.putExtra(getString(R.string.intent_weburl), "https://privacy.service.example/");
		       		startActivity(it);
		       		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginActivity.this.finish();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					isAgreedLicense = true;
					imgYszc.setImageResource(R.drawable.yes_icon);
					PreferenceSetting.setSettingBoolean(LoginActivity.this, SettingsField.AGREEMENT_AGGRED, isAgreedLicense);
				}
			});
		}
	}
	
	/**
	 * Binds views and listeners and opens the private "config" preferences that getDataFromConfig
	 * and userLoging share.
	 */
	private void init() {

		spConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		
		textViewUserName = (EditText) findViewById(R.id.userName);
		// Puts the cursor at the end of any prefilled text.
		textViewUserName.setSelection(textViewUserName.length());

		textViewPassword = (EditText) findViewById(R.id.passWord);
		textViewPassword.setSelection(textViewPassword.length());

		// 保存密码勾选框
		checkBoxPassword = (CheckBox) findViewById(R.id.checkBox_remember_password);
		checkBoxPassword
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking remember-password also clears auto-login. The callback that
						// follows on the auto-login box receives false and does nothing, so the
						// two listeners cannot loop.
						if (!isChecked) {
							checkBoxAutoLogin.setChecked(false);
						}
					}
				});

		// 自动登录勾选框
		this.checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBox_auto_login);
		checkBoxAutoLogin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking auto-login forces remember-password on; that box's listener
						// then sees true and changes nothing.
						if(isChecked) {
							checkBoxPassword.setChecked(true);
						}
					}
				});
		
		// 不登录直接进入按钮
		buttonStart = (Button) findViewById(R.id.button1);
		buttonStart.setOnClickListener(this);

		// 注册按钮
		buttonRegister = (Button) findViewById(R.id.button2);
		buttonRegister.setOnClickListener(this);

		// 登录按钮
		buttonLogin = (Button) findViewById(R.id.button3);
		buttonLogin.setOnClickListener(this);

		// 忘记密码
		buttonPwdForget = (Button) findViewById(R.id.btn_pwdforget);
		buttonPwdForget.setOnClickListener(this);
		
		llYszc = (LinearLayout) findViewById(R.id.layout_yszc_btn);
		imgYszc = (ImageView) findViewById(R.id.layout_yszc_img);
		tvYszcShow = (TextView) findViewById(R.id.layout_yszc_show);
		tvYhxyShow = (TextView) findViewById(R.id.layout_yhxy_show);
		//是否选中 隐私政策
		llYszc.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Flips the agreement and writes the new value straight to preferences, so
				// successive taps alternate between agreed and not agreed.
				if (isAgreedLicense) {
					isAgreedLicense = false;
					imgYszc.setImageResource(R.drawable.no_icon);
					PreferenceSetting.setSettingBoolean(LoginActivity.this, SettingsField.AGREEMENT_AGGRED, isAgreedLicense);
				} else {
					isAgreedLicense = true;
					imgYszc.setImageResource(R.drawable.yes_icon);
					PreferenceSetting.setSettingBoolean(LoginActivity.this, SettingsField.AGREEMENT_AGGRED, isAgreedLicense);
				}
			}
		});
		//打开 隐私政策 网页
		tvYszcShow.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent();
	       		it.setClass(LoginActivity.this, WebViewActivity.class);
	       		it.putExtra("webViewTitle", "隐私政策");
	       		it.putExtra("backname", 9);
	       		it.putExtra(getString(R.string.intent_weburl), "https://privacy.service.example/");
	       		startActivity(it);
	       		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		//打开 用户协议 网页
		tvYhxyShow.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent();
	       		it.setClass(LoginActivity.this, WebViewActivity.class);
	       		it.putExtra("webViewTitle", "用户协议");
	       		it.putExtra("backname", 9);
	       		it.putExtra(getString(R.string.intent_weburl), "https://privacy.service.example/agreement.html");
	       		startActivity(it);
	       		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Reverses the encryption done in userLoging using the same key. Despite the local names, it
	 * reads the "username" entry and fills the name field. Any exception is printed and the field
	 * is left as it was.
	 */
	private void getDataFromConfig() {
		try {
			String passwordEnc = spConfig.getString("username", "");
			String password = new AES_ECB_NoPadding_Hex().getInstance("YOUR_16_CHAR_KEY").decrypt(passwordEnc);
			textViewUserName.setText(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the clicked view's id, but only after the agreement is accepted; otherwise
	 * every button just shows a toast.
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if(isAgreedLicense) {
			switch (vId) {
			case R.id.btn_pwdforget:
				String userName = textViewUserName.getText().toString();
				// An empty name opens the plain reset page. Otherwise the name is appended as a
				// query parameter, URI-encoded so that, for example, "a b" becomes "a%20b".
				if ("".equals(userName)) {
					Intent intent = new Intent();
					intent.setClass(this, WebViewActivity.class);
					intent.putExtra("webViewTitle", "找回密码");
					intent.putExtra("backname", 9);
					intent.putExtra(getString(R.string.intent_weburl), "http://api.service.example/api/uu/1.1/user/pwdForget");
					startActivity(intent);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, WebViewActivity.class);
					intent.putExtra("webViewTitle", "找回密码");
					intent.putExtra("backname", 9);
					String url = "http://api.service.example/api/uu/1.1/user/pwdForget?username="+Uri.encode(userName);
					intent.putExtra(getString(R.string.intent_weburl), url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
				break;
			case R.id.button1:
				// Guest entry: the current user id is set to 0 and the session id is emptied
				// before MainActivity opens.
				setCurrentUserId(0);
				setSid(getSid());
				setSid("");
	
				Intent it = new Intent();
				// spUser becomes non-null only in onHttpSuccess, which also assigns sharedPrefs,
				// so the badge count is read only after a login.
				if (spUser != null) {
					it.putExtra("messageCount", this.sharedPrefs.getInt("BADGE", 0));
				}
				it.setClass(LoginActivity.this, MainActivity.class);
				startActivity(it);
				finish();
				System.gc();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.button2:
				// 普通用户注册信息
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra("from", "LoginActivity");
				startActivity(intent);
				// Because this activity is finished, going back from RegisterActivity does not
				// return to it.
				finish();
				System.gc();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				
			case R.id.button3:
				// Both fields are trimmed, so input of only spaces counts as empty in userLoging.
				String userNameLogin = textViewUserName.getText().toString().trim();
				String pwdLogin = textViewPassword.getText().toString().trim();
	
				// 转菊花前判断用户名与密码是否为空，不为空才去验证
				userLoging(userNameLogin, pwdLogin);
				break;
				
			default:
				break;
			}
		} else {
			Toast.makeText(LoginActivity.this, "请查看并同意隐私政策", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rejects an empty name or password with a toast. Otherwise it shows progress, encrypts both
	 * values with one AES helper instance, saves the encrypted pair in spConfig and sends that
	 * encrypted pair, not the plain text, to the server.
	 */
	protected void userLoging(String username, String pwd) {
		if ("".equals(username) || "".equals(pwd)) {
			Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
		} else {
			this.ShowProgress("登录中，请稍候...");
			
			try {
				AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex().getInstance("YOUR_16_CHAR_KEY");
				String password = aes.encrypt(pwd);
				String usernameEn = aes.encrypt(username);
				
				SharedPreferences.Editor editor = spConfig.edit();// 获取编辑器
				editor.putString("username", usernameEn);
				editor.putString("password", password);
				editor.commit();
				
				// The seed parameter is always the literal "seed".
				this.doUserLoginRequest(usernameEn, password, "seed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the uname, pwd and seed form fields and passes them to doRequestUrl with request flag
	 * 1001 and a log label made from TAG.
	 */
	public void doUserLoginRequest(String username, String pwd, String seed) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uname", username));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("seed", seed));
		this.userName = username;
		doRequestUrl("https://api.service.example/api/uu/1.1/user/login", params,
				1001, TAG + "_用户登录");
	}

	/**
	 * Receives the login response without examining requestFlag. On success the parsed user is
	 * updated when getUserById finds its id and inserted otherwise, the device and user ids are
	 * saved, and the app switches to MainActivity. On failure the server's message is shown in an
	 * alert.
	 */
	public void onHttpSuccess(int requestFlag, String response) {
		MessageModel messageModel = MessageService.parseJsonToMessage(response);
		if (messageModel.isSuccess()) {
			UserManager userMng = new UserManager(this);
			this.spUser = userMng.getUserFromJson(response);
			if (userMng.getUserById(this.spUser.getId())) {
				userMng.updateUser(this.spUser);
			} else {
				userMng.insertUser(this.spUser);
			}

			/** 保存登录用户的userID到SharedPreferences */
			sharedPrefs = getSharedPreferences("client_preferences", 0);
			// The getImei result is stored next to the user id under DEVICE_ID and USER_ID.
			String deviceId = getImei( );
			SharedPreferences.Editor editor = this.sharedPrefs.edit();
			editor.putString("DEVICE_ID", deviceId);
			editor.putString("USER_ID",String.valueOf(this.spUser.getId()));
			editor.commit();

			/** 读取XMPP信息文件 */
			String fileName = "/sdcard/xmpp.xml";
			SaxParseXml saxParse = new SaxParseXml(this);

			try {
				// Only the first parsed entry is read. Any parse error, including a missing file,
				// is printed and ignored, so the login continues.
				List lists = saxParse.SaxParseFileXML(fileName);
				XMPP xmpp = (XMPP) lists.get(0);
				xmpp.getId();
			} catch (Exception e) {
				e.printStackTrace();
			}

			SpuuApplication app = (SpuuApplication) getApplication();
			app.initImageFetcher();
			
			// The current user id is set to 1 here, against 0 on the guest path of onClick.
			setSid(getSid());
			setCurrentUserId(1);

			// Cached system parameters and stored brands are wiped before MainActivity opens.
			SysParameter.cleanSysParameter(); // 清空参数表
			BrandManager brandMng = new BrandManager(this);
			brandMng.deleteBrand();

			// The server's message count feeds both the global badge and the messageCount extra.
			MyConstant.badge = spUser.getMessageCount();

			Intent intent = new Intent();
			intent.putExtra("messageCount", spUser.getMessageCount());
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);// 跳转动画
			
			this.clearCardInfoCache();
			this.hideProgress();
			this.finish();
			System.gc();

		} else {
			this.hideProgress();
			Log.e(TAG, "登录失败：" + messageModel.getMessage());
			showAlertMessage(messageModel.getMessage());
		}
	}

	public void onHttpFail(int requestFlag, Throwable error) {
		// A failure that arrives while the activity is closing is ignored instead of touching its
		// dialogs.
		if (this.isFinishing())
			return;
		this.hideProgress();
		this.showAlertMessage("请求网络失败，请检查手机网络设置！");
	}

	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Each fix updates the location layer with a fixed direction of 100. It then stores the
		 * coordinates as strings and the radius and direction as floats in the "location"
		 * preferences, and animates the map to the point.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			//mapView 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);

			lat = location.getLatitude();
			lon = location.getLongitude();

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			Log.i("ll", ll + "");
			SharedPreferences mshared = LoginActivity.this.getApplicationContext().getSharedPreferences("location", MODE_PRIVATE);
			SharedPreferences.Editor editor = mshared.edit();
			// Coordinates are saved as text, for example 116.4 becomes "116.4", so readers must
			// parse them back to numbers.
			editor.putString("Location_longitude", location.getLongitude() + "");
			editor.putString("Location_latitude", location.getLatitude() + "");
			editor.putFloat("Location_radius", location.getRadius());
			editor.putFloat("Location_derect", location.getDerect());
			editor.commit();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}

		public void onConnectHotSpotMessage(String s, int i) {
		}

	}

	// 初始化定位
	private void initLocation() {
		// Requires mMapView to be set already. It clears overlays and enables the my-location
		// layer before the client starts.
		mBaiduMap = LoginActivity.mMapView.getMap();
		mBaiduMap.clear();
		mBaiduMap.setMyLocationEnabled(true); //开启定位图层
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		// 设置定位模式：高精度、仅设备、仅网络
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		option.setAddrType("all");
		// 返回的是百度经纬度坐标
		option.setCoorType("bd09ll");
		// 设置是否要地址信息
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(false);

		mLocationClient.setLocOption(option);
		// From here on, fixes arrive at myListener; they stop only in onDestroy.
		mLocationClient.start();
	}

	/**
	 * Stops the location client only while the map still exists, then destroys the map and nulls
	 * the static field so later callbacks return early.
	 */
	protected void onDestroy() {
		if (mMapView != null) {
			mLocationClient.stop();
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwards the pause to the MapView, as the map SDK requires alongside the matching
		// onResume.
		mMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
}

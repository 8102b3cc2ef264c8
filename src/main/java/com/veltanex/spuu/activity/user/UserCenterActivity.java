/*
 * Shows the signed-in user's profile screen: name, sex icon, account, rounded balance, avatar and
 * three record counts, each with a row that leads to another screen. Counts come from SysParameter
 * when already cached; otherwise initViewValue fires an HTTP request tagged with a type code, and
 * onHttpSuccess or onHttpFail turns that code into a Handler message. The handler, on the main
 * thread, caches the raw JSON and count in SysParameter and updates the label, so later visits
 * skip the request. onResume reloads the user from the database and sends a signed-out user to
 * MainActivity.
 */
package com.veltanex.spuu.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.brandcard.IntegralAndOverActivity;
import com.veltanex.spuu.activity.brandcard.MyPrizeActivity;
import com.veltanex.spuu.activity.config.ConfigActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.database.manager.UIntegralLogManager;
import com.veltanex.spuu.sping.database.manager.UScanLogManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.MyDownloadImageTask;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	final String TAG = UserCenterActivity.class.getSimpleName();

	/**
	 * Filled in initViewValue and read by getDecryptUsername, so it must be set before the
	 * username is decrypted.
	 */
	public static SharedPreferences spConfig;

	private SpUser spUser;

	private TextView txtIntegralCount;
	private TextView txtScanCount;
	private TextView txtRecommentCount;
	private String LoginName;
	private Button btnConfig;
	private Button btnEdit;
	private LinearLayout LinearLayoutScanContinue;
	private LinearLayout LinearLayoutCollect;
	private LinearLayout LinearLayoutScan;
	private LinearLayout LinearLayoutIntegral;
	private LinearLayout LinearLayoutRecomment;
	private LinearLayout LinearLayoutGift;
	private LinearLayout LinearLayoutYhxy;
	private LinearLayout LinearLayoutYszc;
	private boolean isIntegralRunning;
	private boolean isScanRunning;
	private boolean isCommentRunning;
	/**
	 * These values are both the request type passed to doRequestUrl and the handler's message
	 * code; a failure code is its request code plus 3.
	 */
	private static final int GETINTEGRAL = 0;
	private static final int GETSCANLOG = 1;
	private static final int GETMYBRAND = 2;

	private static final int GETINTEGRALFAIL = 3;
	private static final int GETSCANLOGFAIL = 4;
	private static final int GETMYBRANDFAIL = 5;

	private static final int DOWNLOAD_IMG = 6;

	private UserManager userManager;

	private RelativeLayout layoutUserCard;

	private TextView userCenterNameView;

	private TextView userCenterCodingView;

	private ImageView imageView;

	private Bitmap userBitmap;
	
	private HashMap<String, SoftReference<Bitmap>> hash;
	
	private HashMap<String,ImageView> hashView;
	private ImageDownloader imageDownloader;

	private TextView txtMoney;

	private ImageView imageSex;

	private ImageView imageMoney;

	/**
	 * Lets other screens reach the live instance; set in initView and cleared in onDestroy.
	 */
	public static UserCenterActivity instance;
	
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Messages can arrive after finish(); dropping them avoids touching views of a closing
			// screen.
			if(isFinishing()){
				return ;
			}

			switch(msg.what)
			{
				// The raw JSON is kept so that later visits and the balance screen reuse it
				// without a new request.
				case UserCenterActivity.GETINTEGRAL:
					isIntegralRunning = false;

					SysParameter.integralJson = msg.obj.toString();

					UIntegralLogManager integralLogManager = new UIntegralLogManager();
					integralLogManager.parseTotal(msg.obj.toString().toString());

					// The count shown is read from SysParameter after parseTotal has run on the
					// same JSON.
					txtIntegralCount.setText("共"+SysParameter.integralCount+"条记录");

					break;
				case UserCenterActivity.GETSCANLOG:
					isScanRunning = false;

					SysParameter.scanJson = msg.obj.toString();

					UScanLogManager userLog= new UScanLogManager();
					// The scan JSON is written to the local database before the cached count is
					// shown.
					userLog.updateDB(msg.obj.toString());



					SysParameter.scanJson = msg.obj.toString();

					txtScanCount.setText("共"+SysParameter.scanCount+"条记录");

					break;
				case UserCenterActivity.GETMYBRAND:
					isCommentRunning = false;
                    try {
						// On a JSON error the earlier comment count stays in SysParameter and is
						// shown unchanged.
						SysParameter.commentCount = UBrandManager.parseJsonForCommentNum(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SysParameter.brandJson = msg.obj.toString();

					txtRecommentCount.setText("共"+SysParameter.commentCount+"条记录");

					break;
				case UserCenterActivity.GETINTEGRALFAIL:
					isIntegralRunning = false;

					txtIntegralCount.setText("加载失败");
					break;
				case UserCenterActivity.GETSCANLOGFAIL:
					isScanRunning = false;

					txtScanCount.setText("加载失败");
					break;
				case UserCenterActivity.GETMYBRANDFAIL:
					isCommentRunning = false;

					txtRecommentCount.setText("加载失败");
					break;

				case UserCenterActivity.DOWNLOAD_IMG:

					imageView.setImageBitmap((Bitmap)msg.obj);

					break;

				// business card upload result
				case 10989:
					try {
						hideProgress();

						JSONObject json = new JSONObject(msg.obj.toString());
						JSONArray jsonArray = json.getJSONArray("data");
						JSONObject obj = jsonArray.getJSONObject(0);

						spUser = userManager.getUserFromDB();

						spUser.setPic(obj.getString("pic"));

						userManager.updateUser(spUser);

						((ImageView) findViewById(R.id.image_ucode)).setImageBitmap(userBitmap);

						showAlertMessage("提交成功");
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter);

		userManager = new UserManager(UserCenterActivity.this);

		// Views are looked up first because initViewValue writes into them and starts requests
		// that update them.
		initView();
		initViewValue();
		
		imageDownloader = new ImageDownloader(this);


	}



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the shared reference when it still points here, so a newer instance created
        // before this one is destroyed keeps it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so edits made on the business card screen show on return.
		spUser = userManager.getUserFromDB();
		Log.i("userManager",userManager.toString());

		MyDownloadImageTask asyncImageLoader = new MyDownloadImageTask(imageView,spUser.getSmall_pic());
		asyncImageLoader.execute("");
		// A signed-out user is redirected and this screen closes.
		if(!isLogined())
		{
			Intent new_intent = new Intent();
			new_intent.setClass(UserCenterActivity.this, MainActivity.class);
			startActivity(new_intent);
			finish();
		}else{
			spUser = userManager.getUserFromDB();


			String sex = spUser.getSex();
			if("1".equals(sex)){
				imageSex.setBackgroundResource(R.drawable.women);
			}else if("0".equals(sex)){
				imageSex.setBackgroundResource(R.drawable.man);
			}else{
				imageSex.setBackgroundResource(R.drawable.man_default);
			}

			String trueName = spUser.getTrueName();
			// A blank or whitespace-only name shows the placeholder label instead.
			if(trueName.trim().equals("")){
				trueName = "姓名";
			}
			userCenterNameView.setText(trueName);
			userCenterCodingView.setText("帐号: "+LoginName);
		}
	}

	@Override
	public void onHttpSuccess(int type, String result) {

		// Ignores replies that arrive while the screen is closing.
		if(isFinishing()){

			return;
		}

		// Only a reply whose message parses as successful is passed on with its body; the type
		// code picks the handler branch.
		if(MessageService.parseJsonToMessage(result).isSuccess()){
			Message msg = new Message();
			if(type==GETINTEGRAL)
				msg.what = UserCenterActivity.GETINTEGRAL;
			else if(type==GETSCANLOG)
				msg.what = UserCenterActivity.GETSCANLOG;
			else if(type==GETMYBRAND)
				msg.what = UserCenterActivity.GETMYBRAND;
			else if(type==10989)
				msg.what = 10989;
			msg.obj = result;
			handler.sendMessage(msg);

		}else{

			// A reply that is not successful maps to the matching failure code, which shows the
			// load-failed label.
			Message msg = new Message();
			if(type==GETINTEGRAL)
				msg.what = UserCenterActivity.GETINTEGRALFAIL;
			else if(type==GETSCANLOG)
				msg.what = UserCenterActivity.GETSCANLOGFAIL;
			else if(type==GETMYBRAND)
				msg.what = UserCenterActivity.GETMYBRANDFAIL;
			handler.sendMessage(msg);
		}


	}

	@Override
	public void onHttpFail(int type, Throwable error) {

		if(isFinishing()){

			return;
		}
		
		
		// Transport failures take the same failure path as unsuccessful replies.
		Message msg = new Message();
		
		if(type==GETINTEGRAL)
			msg.what = UserCenterActivity.GETINTEGRALFAIL;
		else if(type==GETSCANLOG)
			msg.what = UserCenterActivity.GETSCANLOGFAIL;
		else if(type==GETMYBRAND)
			msg.what = UserCenterActivity.GETMYBRANDFAIL;
		handler.sendMessage(msg);


	}

	/**
	 * 初始化控件值
	 */
	private void initViewValue() {
		// Also assigns the static spConfig, which getDecryptUsername needs.
		spUser = userManager.getUserFromDB();
		spConfig = this.getSharedPreferences("config", MODE_PRIVATE);
		LoginName = getDecryptUsername();
		// Rounds half-up to two places; for example 3.14159 becomes 3.14 and 2.5 prints as 2.5,
		// since doubleValue drops the trailing zero. BigDecimal(double) keeps the exact binary
		// value, so 12.345 rounds to 12.34.
		if(spUser.getTotalBalance()!=null){

			Double d = spUser.getTotalBalance();
			BigDecimal bd = new BigDecimal(d);
			BigDecimal bd1 = bd.setScale(2,BigDecimal.ROUND_HALF_UP);

			txtMoney.setText(String.valueOf(bd1.doubleValue()));
			Log.i("String.valueOf(bd1.doubleValue())", String.valueOf(bd1.doubleValue()));
			Log.i("spUser",spUser.toString());
		}
		if(spUser!=null){
			String trueName = StringUtils.subCharacter(spUser.getTrueName(), 6);

			String sex = spUser.getSex();
			if("1".equals(sex)){
				imageSex.setBackgroundResource(R.drawable.women);
			}else if("0".equals(sex)){
				imageSex.setBackgroundResource(R.drawable.man);
			}else{
				imageSex.setBackgroundResource(R.drawable.man_default);
			}

			// An empty name shows only the placeholder label; otherwise the name follows the
			// label.
			if("".equals(trueName)){
				userCenterNameView.setText("姓名");
			}else{
				userCenterNameView.setText("姓名: "+trueName);
			}

			userCenterCodingView.setText("帐号: "+LoginName);
		}

		hash = new HashMap<String, SoftReference<Bitmap>>();
		hashView = new HashMap<String, ImageView>();

		if(spUser.getPic()!=null){
			imageDownloader.download(spUser.getPic(), imageView);
		}

		// A null count means it has not been fetched in this process; each of the three counts is
		// requested independently and resolved by its own type code.
		if(SysParameter.integralCount==null){
			txtIntegralCount.setText("正在加载数据");

			isIntegralRunning = true;

			String url = "http://api.loyalty-app.example/api/uu/1.1/card/balance";
			this.doRequestUrl(url, "", GETINTEGRAL);

		}else{
			txtIntegralCount.setText("共"+SysParameter.integralCount+"条记录");
		}

		if(SysParameter.scanCount==null){
			txtScanCount.setText("正在加载数据");

			isScanRunning = true;

			String url = "http://api.loyalty-app.example/api/uu/1.1/scanlog/myList";
			this.doRequestUrl(url, "", GETSCANLOG);

		}else{
			txtScanCount.setText("共"+SysParameter.scanCount+"条记录");
		}


		if(SysParameter.commentCount==null){
			txtRecommentCount.setText("正在加载数据");

			isCommentRunning = true;

			String url = "http://api.loyalty-app.example/api/uu/1.1/code/myList";
			this.doRequestUrl(url, "", GETMYBRAND);

		}else{
			txtRecommentCount.setText("共"+SysParameter.commentCount+"条记录");
		}
	}

	private String getDecryptUsername() {
		// Returns the empty string if decryption throws, so the account label then shows only its
		// prefix.
		String userName = "";
		try {
			AES_ECB_NoPadding_Hex ch = new AES_ECB_NoPadding_Hex();
			// The stored username is hex-encoded AES ciphertext in the shared config; a missing
			// entry decrypts from the empty string.
			userName = ch.getInstance("YOUR_16_CHAR_KEY").decrypt(spConfig.getString("username", ""));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * 得到控件
	 */
	private void initView() {
		// Published here, before any request is started, so other screens can reach this activity.
		instance = UserCenterActivity.this;
		
		imageDownloader = new ImageDownloader(this);

		// 设置其他控件
		btnConfig = (Button) findViewById(R.id.btn_set);
		btnConfig.setOnClickListener(this);

        btnEdit = (Button) findViewById(R.id.btn_usercenter_edit);
        btnEdit.setOnClickListener(this);

		LinearLayoutScanContinue = (LinearLayout) findViewById(R.id.usercenter_list_scancontinue);
		LinearLayoutScanContinue.setOnClickListener(this);

		LinearLayoutCollect = (LinearLayout) findViewById(R.id.usercenter_list_collect);
		LinearLayoutCollect.setOnClickListener(this);

		LinearLayoutIntegral = (LinearLayout) findViewById(R.id.usercenter_list_integral);
		LinearLayoutIntegral.setOnClickListener(this);

		LinearLayoutScan = (LinearLayout) findViewById(R.id.usercenter_list_scan);
		LinearLayoutScan.setOnClickListener(this);

		LinearLayoutRecomment = (LinearLayout) findViewById(R.id.usercenter_list_comment);
		LinearLayoutRecomment.setOnClickListener(this);

		LinearLayoutGift = (LinearLayout) findViewById(R.id.usercenter_list_gift);
		LinearLayoutGift.setOnClickListener(this);

		LinearLayoutYhxy = (LinearLayout) findViewById(R.id.usercenter_list_yhxy);
		LinearLayoutYhxy.setOnClickListener(this);

		LinearLayoutYszc = (LinearLayout) findViewById(R.id.usercenter_list_yszc);
		LinearLayoutYszc.setOnClickListener(this);

		txtIntegralCount = (TextView) findViewById(R.id.usercenter_list_integral_count);
		txtScanCount = (TextView) findViewById(R.id.usercenter_list_scan_count);
		txtRecommentCount = (TextView) findViewById(R.id.usercenter_list_comment_count);
		userCenterNameView = (TextView) findViewById(R.id.textUserName);
		userCenterNameView.setOnClickListener(this);
		imageSex =  (ImageView) findViewById(R.id.img_sex);
		imageSex.setOnClickListener(this);
		imageMoney =  (ImageView) findViewById(R.id.img_money);
		imageMoney.setOnClickListener(this);
		userCenterCodingView = (TextView) findViewById(R.id.textCoding);
		userCenterCodingView.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.image_ucode);
		imageView.setOnClickListener(this);

		layoutUserCard = (RelativeLayout) findViewById(R.id.relativeLayoutUserCard);
		layoutUserCard.setOnClickListener(this);

		txtMoney = (TextView) findViewById(R.id.txt_money);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and handed to exitOne instead of the default finish.
		case KeyEvent.KEYCODE_BACK:
			exitOne();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Intent intent = new Intent();
		switch (id) {
			case R.id.btn_set:
				startActivity(new Intent(UserCenterActivity.this,
						ConfigActivity.class));
				break;

			case R.id.usercenter_list_scancontinue:
				MainActivity.instance.goScanContinueActivity(this);
				break;

			// Every profile element opens the business card editor with a back label.
			case R.id.btn_usercenter_edit:
			case R.id.textCoding:
			case R.id.image_ucode:
			case R.id.textUserName:
			case R.id.img_sex:
				intent.putExtra("backname","个人中心");
				intent.setClass(UserCenterActivity.this,MyBusinessCardActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
			case R.id.img_money:
				// Blocked only while the label still shows the loading text; after a failure the
				// label changes, so the click proceeds with whatever JSON is cached.
				if(txtIntegralCount.getText().equals("正在加载数据")){
					return ;
				}
				intent.setClass(UserCenterActivity.this,IntegralAndOverActivity.class);
				intent.putExtra("json", SysParameter.integralJson);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.usercenter_list_collect:
			case R.id.relativeLayoutUserCard:
				MainActivity.instance.goCollectActivity(this);
				break;

			case R.id.usercenter_list_scan:
				// Blocked until a scan count has been cached by a successful reply.
				if(SysParameter.scanCount==null){
					return ;
				}

				MainActivity.instance.goScanLogActivity();
				break;

			case R.id.usercenter_list_integral:
				// Same loading-text check as the balance icon.
				if(txtIntegralCount.getText().equals("正在加载数据")){
					return ;
				}
				MainActivity.instance.goUserCenterIntegralTotalActivity();
				break;

			case R.id.usercenter_list_comment:
				// Blocked until the comment count has been cached.
				if(SysParameter.commentCount==null){
					return ;
				}
				MainActivity.instance.goUserCenterCommentActivity();
				break;

			case R.id.usercenter_list_gift:
				MainActivity.instance.goActivity(MyPrizeActivity.class);
				break;

			case R.id.usercenter_list_yhxy:
				// The agreement and privacy rows open the same web view screen with a title and
				// page address.
				Intent i5 = new Intent();
				i5.setClass(UserCenterActivity.this, WebViewActivity.class);
				i5.putExtra("webViewTitle", "用户协议");
				i5.putExtra("backname", 10);
				i5.putExtra(getString(R.string.intent_weburl), "https://privacy.loyalty-app.example/app.html");
				startActivity(i5);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.usercenter_list_yszc:
				Intent i6 = new Intent();
				i6.setClass(UserCenterActivity.this, WebViewActivity.class);
				i6.putExtra("webViewTitle", "隐私政策");
				i6.putExtra("backname", 10);
				i6.putExtra(getString(R.string.intent_weburl), "https://privacy.loyalty-app.example/");
				startActivity(i6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
		}
	}

}

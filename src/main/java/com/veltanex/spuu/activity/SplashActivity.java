/*
 * Decides where the app goes at launch. After the privacy-policy consent, it gets a device
 * identifier and then either waits three seconds and routes through showLoginPage or, for a user
 * already stored locally, logs in again with the saved credentials. Network results arrive in
 * onHttpSuccess and onHttpFail, become Messages, and the handler does the UI work: saving the
 * user, offering an update, or offering a login retry. Navigation needs both an identifier and the
 * end of the timer: showLoginPage returns while deviceIMEI is empty and onDeviceIdReady waits for
 * splashTimeUp, so whichever finishes second triggers it.
 */
package com.veltanex.spuu.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.biz.UpdateManager;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.common.CrashHandler;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.Update;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.MiitHelper;
import com.veltanex.spuu.util.PreferenceSetting;
import com.veltanex.spuu.util.SystemUtil;
import com.veltanex.spuu.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends BaseActivity {
    public final static String TAG = LogTagUtil.makeLogTag(SplashActivity.class);
    private SpUser spUser;
    private UpdateManager updateManager;
    private UserManager userManager;
    /**
     * These codes serve both as the request position passed to doRequestUrl and as Message.what
     * for the handler.
     */
    private final int UPDATE = 1;
    private final int UPDATEFAIL = 2;
    private final int LOGIN = 3;
    private final int LOGINFAIL = 4;
    /**
     * Request code for the unknown-sources settings screen, matched in onActivityResult.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 101;
    private SharedPreferences sharedPrefs;
    private ProgressDialog pd;
    private boolean canEnter = true;
    /**
     * Stays null until an UPDATE response is handled; showLoginPage navigates only when it is null
     * or isNew() is true.
     */
    private Update update = null;
    
    private ImageView imgSplash;
    private Bitmap bitmap;
    private boolean isAgreedLicense;//是否赞同隐私政策
    /**
     * Filled by getOnlyId or its async callbacks; showLoginPage does nothing while it is empty.
     */
    public String deviceIMEI = "";
    public static final int READ_PHONE_STATE_CODE = 1;
    private Timer timer;
    /**
     * Written on the Timer thread by mTimerTask and read by onDeviceIdReady from the identifier
     * callbacks, hence volatile.
     */
    private volatile boolean splashTimeUp = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        updateManager = new UpdateManager(SplashActivity.this, MainActivity.instance);
        userManager = new UserManager(SplashActivity.this);
        pd = new ProgressDialog(SplashActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 判断是否赞同隐私政策
        isAgreedLicense = PreferenceSetting.getSettingBoolean(SplashActivity.this, PreferenceSetting.SettingsField.AGREEMENT_AGGRED, false);
        // initData, and with it the identifier lookup, the timer and the auto-login, runs only
        // once consent is stored as true.
        if (isAgreedLicense) {
            // 已赞同，初始化
            initData();
        } else {
            // 未赞同，弹出提示
            UiUtils.showDialogForYszc(SplashActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开隐私政策的webView详情
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("webViewTitle", "隐私政策");
                    intent.putExtra("backname", 9);
                    intent.putExtra(getString(R.string.intent_weburl), "https://privacy.loyalty-app.example/");
                    startActivity(intent);
                    //设置转场动画
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 不同意，退出app
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 同意，保存并初始化
                    isAgreedLicense = true;
                    // Persisting consent lets the next launch skip the dialog and go straight to
                    // initData.
                    PreferenceSetting.setSettingBoolean(SplashActivity.this,PreferenceSetting.SettingsField.AGREEMENT_AGGRED, isAgreedLicense);
                    initData();
                }
            });
        }
    }

    private void initData(){
        // 获取手机唯一识别码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于安卓6.0
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The result arrives in onRequestPermissionsResult with code 102, which then calls
                // getOnlyId; initData carries on without waiting.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            } else {
                getOnlyId();
            }
        } else {
            getOnlyId();
        }
        // 检查网络连接
        checkNetworkInfoNoDialog();
        SpUser spUserOrigin = userManager.getUserFromDB();
        // 判断是否存在user
        if (spUserOrigin.getId() == null || !userManager.getUserById(spUserOrigin.getId())) {
            //闪屏页面停留3s
            timer = new Timer();
            // Fires once after 3000 ms on the Timer's own thread, not the UI thread.
            timer.schedule(mTimerTask, 3000);
        } else {
            // 已有用户，自动登录一次
            doUserLoginRequest(spConfig.getString("username", ""), spConfig.getString("password", ""),"seed");
        }
        // 注册log
        CrashHandler.getInstance().init(getApplicationContext());
    }
    /**
     * 唯一识别码
     */
    private void getOnlyId() {
        deviceIMEI = SystemUtil.getIMEI(this);
        // Fallback order: the IMEI from SystemUtil, then the ids delivered by MiitHelper, then a
        // UUID from SystemUtil.
        if (TextUtils.isEmpty(deviceIMEI)) {// 不能获取到串号
            MiitHelper appIdsHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    if (!TextUtils.isEmpty(ids)) {//第一步
                        deviceIMEI = ids;
                        setImei(deviceIMEI);
                    } else {//第二步
                        deviceIMEI = SystemUtil.getUUID(SplashActivity.this);
                        setImei(deviceIMEI);
                    }
                    onDeviceIdReady();
                }
                @Override
                public void OnIdsInAvalid(int error) {
                    // For these two codes the callback returns without assigning an id, so
                    // deviceIMEI stays empty and showLoginPage keeps returning early.
                    if (error == 1008614 || error == 0) {//第四步
                        return;
                    } else {//第三步
                        deviceIMEI = SystemUtil.getUUID(SplashActivity.this);
                        setImei(deviceIMEI);
                        onDeviceIdReady();
                    }
                }
            });
            appIdsHelper.getDeviceIds(SplashActivity.this);//第一步
        } else {
            setImei(deviceIMEI);
            // If the timer has not fired yet, onDeviceIdReady does nothing and mTimerTask
            // navigates later, once it finds deviceIMEI set.
            onDeviceIdReady();
        }
    }

    private void onDeviceIdReady() {
        // For example, an id ready at 1 s finds splashTimeUp false and waits, and the 3 s timer
        // then navigates. An id ready at 5 s finds that the timer already set splashTimeUp but
        // returned early, so this call navigates.
        if (splashTimeUp && !isFinishing()) {
            showLoginPage();
        }
    }
    //危险权限参数：requestCode  所有回调中的requestCode都是通过这个变量判断是哪个权限的申请结果
    //permissions  权限名，可以申请多个权限(比如：ACCESS_FINE_LOCATION，ACCESS_FINE_LOCATION)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial on API 29 and above still calls getOnlyId, which falls back to MiitHelper or a
        // UUID when no IMEI comes back; below 29 the user is sent to the app settings and the
        // activity finishes.
        if (requestCode == 102 && grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {//可以同时申请多个权限，判断grantResults的长度，即有多少个权限传入到回调函数中
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于安卓6.0
                if (Build.VERSION.SDK_INT >= 29) {
                    getOnlyId();
                } else {
                    Toast.makeText(getApplicationContext(), "请打开获取手机IMEI权限，否则无法确定设备的唯一性", Toast.LENGTH_LONG).show();
                    UiUtils.toSelfSetting(this);
                    finish();
                }
            }
        }else{
            // This branch also catches grants and any other request code; the identifier is
            // fetched only if the permission is currently held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                getOnlyId();
            }

        }
    }
    /**
     * Shows the alert_dialog layout with a network-error message; its button dismisses the dialog
     * and finishes the activity.
     */
    protected void dialog() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.alert_dialog);
        Button btnBack = (Button) builder.findViewById(R.id.btn_back);
        TextView txtShow=(TextView) builder.findViewById(R.id.txt_show);
        txtShow.setText("网络连接异常，请检查网络！");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After the activity comes back to the foreground, for instance from the privacy page or a
        // settings screen, DownloadTask waits about a second and retries showLoginPage.
        new DownloadTask().execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps mTimerTask from running showLoginPage after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Created as a field during activity construction, so it handles messages on the UI thread;
     * the HTTP callbacks post here instead of touching views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case UPDATE:
                    if (!isFinishing()) {
                        update = updateManager.getUpdateFromJson(message.obj.toString());
                        // When isNew() is false, the install-permission check runs; on API 26 and
                        // above, canRequestPackageInstalls decides between the download dialog and
                        // the settings screen.
                        if (!update.isNew()) {
                            Toast.makeText(SplashActivity.this,"有新版本，请开启安装权限",Toast.LENGTH_SHORT).show();
                            //必须要获取这个权限才能使得在安装未知来源应用的时候安装包默认放到安装列表里面
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean install = getPackageManager().canRequestPackageInstalls();
                                if(install) {
                                    updateManager.showDownloadDialog(update.getUrlDownload(),pd);
                                }else {
                                    Toast.makeText(SplashActivity.this,"有新版本，请开启安装权限",Toast.LENGTH_LONG).show();
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    // The outcome comes back in onActivityResult with
                                    // INSTALL_PACKAGES_REQUESTCODE, which asks for the version
                                    // again.
                                    startActivityForResult(permissionIntent, INSTALL_PACKAGES_REQUESTCODE);
                                }
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case UPDATEFAIL:
                    break;
                case LOGIN:
                    // 获取当前登录赛户信息
                    UserManager userManager = new UserManager(SplashActivity.this);
                    // The user parsed from the login response replaces the stored record when its
                    // id already exists, and is inserted otherwise.
                    spUser = userManager.getUserFromJson(message.obj.toString());
                    // 清sid
                    setSid(getSid());
                    setCurrentUserId(1);
                    // 清系统参数表
                    SysParameter.cleanSysParameter();
                    // 根据userId去查询当前记录是否存在，存在将用户信息修改，不存在添加
                    boolean flag = userManager.getUserById(spUser.getId());
                    if (flag) {
                        // 修改用户信息
                        userManager.updateUser(spUser);
                    } else {
                        // 添加用户信息
                        userManager.insertUser(spUser);
                    }
                    // 图片加载配置类
                    ((SpuuApplication) getApplication()).initImageFetcher();
                    // 清sid
                    setSid(getSid());
                    setCurrentUserId(1);
                    // 清系统参数表
                    SysParameter.cleanSysParameter();
                    // 清品牌表
                    BrandManager brandManager = new BrandManager(SplashActivity.this);
                    // After the brand table is cleared, the message count becomes the global badge
                    // and is also passed to MainActivity as the "messageCount" extra.
                    brandManager.deleteBrand();
                    // 设置徽章数
                    MyConstant.badge = spUser.getMessageCount();
                    Intent it = new Intent();
                    it.putExtra("messageCount", spUser.getMessageCount());
                    // 跳到主页面
                    it.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // 清卡配置信息
                    clearCardInfoCache();
                    SplashActivity.this.finish();
                    System.gc();
                    break;
                case LOGINFAIL:
                    // Retry sends the same stored credentials again, and any exception thrown
                    // while sending is caught and printed; cancel closes the splash screen.
                    showDialogWithTwoButton("网络连接超时", 24, "重试", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View viewOne) {
                            hideMyDialog();
                            try {
                                doUserLoginRequest(spConfig.getString("username", ""), spConfig.getString("password", ""), "seed");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View viewTwo) {
                            hideMyDialog();
                            finish();
                        }
                    });
            }
        }
    };

    TimerTask mTimerTask = new TimerTask() {
        public void run() {
            //计时太自然了，启动就会跑，要判断一下
            if (!isFinishing()) {
                doCancelNew();
                // Set before showLoginPage so that, if the identifier is not ready yet, a later
                // onDeviceIdReady call can still navigate.
                splashTimeUp = true;
                // 跳到登录页面
                showLoginPage();
            }
        }
    };

    public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            try {
                // Notifications are cleared only when MyConstant.ISCLEAR is set; the one-second
                // sleep always runs, and the returned null bitmap is ignored.
                if (MyConstant.ISCLEAR) {
                    // 清除所有通知消息
                    ApplicationStatusUtil.clearNotification(SplashActivity.this);
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, so showLoginPage can start activities from here.
            showLoginPage();
        }
    }

    public void doUserLoginRequest(String userCode, String password, String seed) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uname", userCode)); // 帐号
        params.add(new BasicNameValuePair("pwd", password)); // 密码
        params.add(new BasicNameValuePair("seed", seed)); // 种子
        // The reply is delivered to onHttpSuccess or onHttpFail with position LOGIN.
        doRequestUrl("https://api.loyalty-app.example/api/uu/1.1/user/login", params, LOGIN, TAG + "_用户登录");
    }

    private void checkVersion() {
        String version = updateManager.getAppVersionName();
        // 调用自定义网络请求，根据版本号与服务器对比
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("appCode", "spuu"));
        doRequestUrl("https://api.loyalty-app.example/api/version/isClientUpdated.do", params, UPDATE, TAG + "_监测版本");
    }

    /**
     * 跳转到登陆页面
     */
    public void showLoginPage() {
        // Without an identifier nothing happens; onDeviceIdReady calls this again once one is set
        // and the timer has fired.
        if(TextUtils.isEmpty(deviceIMEI)) {
            return;
        }
        // Null means no version reply has been handled, so navigation goes ahead; a non-null
        // update that is not new leaves the user on the splash for the update flow.
        if (null == update) {
            // 从本地数据库读取用户信息
            SpUser spUserOrigin = userManager.getUserFromDB();
            // No locally stored user sends the user to LoginActivity instead of the main screen.
            if (spUserOrigin.getId() == null) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // 获取手机唯一识别码，设备Id
                sharedPrefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("DEVICE_ID", deviceIMEI);
                editor.putString("USER_ID", String.valueOf(spUserOrigin.getId()));
                editor.commit();
                // 图片加载配置类
                ((SpuuApplication) getApplication()).initImageFetcher();
                // 清sid
                setSid(getSid());
                setCurrentUserId(1);
                // 清系统参数表
                SysParameter.cleanSysParameter();
                // 清品牌表
                BrandManager brandManager = new BrandManager(SplashActivity.this);
                brandManager.deleteBrand();
                // 设置徽章数
                MyConstant.badge = spUserOrigin.getMessageCount();
                Intent it = new Intent();
                it.putExtra("messageCount", spUserOrigin.getMessageCount());
                // 跳到主页面
                it.setClass(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(it);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // 清卡配置信息
                clearCardInfoCache();
                hideProgress();
                SplashActivity.this.finish();
                System.gc();
            }
        } else {
            // 判断版本信息是否最新
            if (update.isNew()) {
                // 从本地数据库读取用户信息
                SpUser spUserOrigin = userManager.getUserFromDB();
                if (spUserOrigin.getId() == null) {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    // 获取手机唯一识别码，设备Id
                    sharedPrefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("DEVICE_ID", deviceIMEI);
                    editor.putString("USER_ID", String.valueOf(spUserOrigin.getId()));
                    editor.commit();
                    // 图片加载配置类
                    ((SpuuApplication) getApplication()).initImageFetcher();
                    // 清sid
                    setSid(getSid());
                    setCurrentUserId(1);
                    // 清系统参数表
                    SysParameter.cleanSysParameter();
                    // 清品牌表
                    BrandManager brandManager = new BrandManager(SplashActivity.this);
                    brandManager.deleteBrand();
                    // 设置徽章数
                    MyConstant.badge = spUserOrigin.getMessageCount();
                    Intent it = new Intent();
                    it.putExtra("messageCount", spUserOrigin.getMessageCount());
                    // 跳到主页面
                    it.setClass(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(it);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // 清卡配置信息
                    clearCardInfoCache();
                    hideProgress();
                    SplashActivity.this.finish();
                    System.gc();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings screen triggers a new version check, sent as a
        // form string "platform=android&version=…&appCode=spuu" with the version name from
        // updateManager.
        if (resultCode == RESULT_OK) {
            if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
                ShowProgress("正在检测");
                doRequestUrl("https://api.loyalty-app.example/api/version/isClientUpdated.do",
                          String.format("%s=%s&%s=%s&%s=%s",  "platform", "android", "version",
                          updateManager.getAppVersionName(), "appCode", "spuu"), UPDATE);
            }
        }
    }

    @Override
    public void onHttpSuccess(int position, String result) {
        // The position given to doRequestUrl picks the Message type; replies for any other
        // position are dropped.
        if (position == UPDATE) {
            Message message = new Message();
            message.what = UPDATE;
            message.obj = result;
            handler.sendMessage(message);
        } else if (position == LOGIN) {
            Message message = new Message();
            // A reply that arrives but whose parsed body is not a success is treated like a
            // network failure and ends in the retry dialog.
            if (MessageService.parseJsonToMessage(result).isSuccess()) {
                message.what = LOGIN;
                message.obj = result;
            } else {
                message.what = LOGINFAIL;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onHttpFail(int position, Throwable error) {
        // UPDATEFAIL is handled as a no-op, while LOGINFAIL shows the retry dialog; failures for
        // any other position post nothing.
        Message message = new Message();
        if (position == UPDATE) {
            message.what = UPDATEFAIL;
            handler.sendMessage(message);
        } else if (position == LOGIN) {
            message.what = LOGINFAIL;
            handler.sendMessage(message);
        }
    }
}

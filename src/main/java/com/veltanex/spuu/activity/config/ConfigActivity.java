/*
 * Runs the settings screen, which opens the info, feedback, help, notification and share screens,
 * checks for app updates, and handles the account row and logout. initView chooses a logged-in or
 * logged-out layout from the stored user name and isLogined(). An update check goes from onClick
 * (or onActivityResult after the install permission screen) to doRequestUrl with id UPDATE. The
 * reply comes back through onHttpSuccess or onHttpFail, which post to handler, and handler shows
 * the download dialog or an alert. Logout clears the session, the saved credentials and the local
 * user and brand data, then opens login and finishes both this screen and MainActivity.instance.
 */
package com.veltanex.spuu.activity.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.AboutActivity;
import com.veltanex.spuu.activity.FeedBackActivity;
import com.veltanex.spuu.activity.HelpActivity;
import com.veltanex.spuu.activity.LoginActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.RegisterActivity;
import com.veltanex.spuu.activity.SendMsgActivity;
import com.veltanex.spuu.activity.brandcard.MsgNotificationSettingActivity;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.biz.UpdateManager;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.Update;
import com.veltanex.spuu.util.StringUtils;

public class ConfigActivity extends BaseActivity implements View.OnClickListener{
    final String TAG = ConfigActivity.class.getSimpleName();
    ConfigActivity parent = this;
    
    private TextView configBackLayout; //返回键
    private LinearLayout configListAbout; //关于
    private LinearLayout configListFeedBack; //意见反馈
    private LinearLayout configListHelp; //帮助中心
    private LinearLayout configListManager; //个人中心
    private LinearLayout configListMesg; //消息通知
    private LinearLayout configListUpdate; //当前版本
    private LinearLayout configListFriend; //推荐给好友
    
    /**
     * These are message codes for handler. UPDATE (0) is also passed as the request id to
     * doRequestUrl, which is why the HTTP callbacks test requestId == 0.
     */
    private final int UPDATE = 0;
    private final int LOGINOUT = 1;
    private final int UPDATEFAIL = 2;
    /**
     * This request code is sent with the unknown-sources settings intent and matched again in
     * onActivityResult.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 101;
    private LinearLayout usercenterListCollect;
    
    private TextView userName;
    private TextView manageAccountTxt;
    private UpdateManager updateManager;
    /**
     * This is a separately constructed instance, used here only for its isLogined() check in
     * initView.
     */
    private BaseActivity baseActivity = new BaseActivity();
    private ProgressDialog pd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        setContentView(R.layout.config); // 设置Activity使用的xml布局文件
        initView(); // 初始化View
        // The UpdateManager parses the version reply and shows the download dialog, and it
        // receives the shared MainActivity.instance.
        updateManager = new UpdateManager(this, MainActivity.instance);
        // One horizontal progress dialog is made here and handed to showDownloadDialog for each
        // update. It is separate from ShowProgress/hideProgress, which cover the version request.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    
    @SuppressWarnings("deprecation")
    private void initView() {
        configListAbout = (LinearLayout) findViewById(R.id.config_list_about);
        configListAbout.setOnClickListener(this);
        configListFeedBack = (LinearLayout) findViewById(R.id.config_list_feedback);
        configListFeedBack.setOnClickListener(this);
        configListHelp = (LinearLayout) findViewById(R.id.config_list_help);
        configListHelp.setOnClickListener(this);
        configListManager = (LinearLayout) findViewById(R.id.config_list_manager);
        configListManager.setOnClickListener(this);
        configListMesg = (LinearLayout) findViewById(R.id.config_list_mesg);
        configListMesg.setOnClickListener(this);
        configListUpdate = (LinearLayout) findViewById(R.id.config_list_update);
        configListUpdate.setOnClickListener(this);
        configListFriend = (LinearLayout) findViewById(R.id.config_list_friend);
        configListFriend.setOnClickListener(this);
        usercenterListCollect = (LinearLayout) findViewById(R.id.usercenter_list_collect);
        
        configBackLayout = (TextView) findViewById(R.id.config_back);
        configBackLayout.setOnClickListener(this);
        userName = (TextView)findViewById(R.id.txt_name);
        manageAccountTxt = (TextView) findViewById(R.id.manage_account_txt);
        // The logged-in layout needs both a non-blank stored user name and isLogined(); either
        // failing sends the screen to manageAccount's login/register mode.
        if(!getCurrentUserName().toString().trim().equals("")){
            if(!baseActivity.isLogined()){
                manageAccount();
            }else {
                userName.setText(getCurrentUserName());
                // The logout button gets its listener only in this branch, and manageAccount hides
                // it otherwise.
                findViewById(R.id.btn_zhuxiao).setOnClickListener(this);
                // This label doubles as state: onClick for config_list_manager compares it with
                // "注册帐号" to choose between registration and password editing.
                manageAccountTxt.setText("管理账号");
            }
        }else {
            manageAccount();
        }
    }
    
    /**
     * Switches the screen to logged-out mode. A touch on the collect row opens LoginActivity on
     * ACTION_DOWN, and UP or CANCEL reset the row background. Returning v.onTouchEvent keeps the
     * view's normal touch handling.
     */
    protected void manageAccount() {
        usercenterListCollect.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    usercenterListCollect.setBackgroundDrawable(getResources().getDrawable(R.drawable.config_corner_round_top));
                    Intent intent = new Intent();
                    intent.setClass(ConfigActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // The screen finishes on the press itself, so the login screen replaces it
                    // without waiting for the finger to lift.
                    finish();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    usercenterListCollect.setBackgroundDrawable(null);
                    break;
                default:
                    break;
                }
                return v.onTouchEvent(event);
            }});
        userName.setText("用户登录");
        findViewById(R.id.btn_zhuxiao).setVisibility(View.GONE);
        manageAccountTxt.setText("注册帐号");
    }

    @Override
    public void onHttpSuccess(int requestId, String value) {
        // Only the update request (id 0) is forwarded to handler. Results go through handler,
        // which was created on the main thread while this activity was built, so dialogs are
        // touched on that thread.
        if(requestId == 0){
            Message msg = new Message();
            msg.what = UPDATE;
            msg.obj = value;
            handler.sendMessage(msg);
        }
        
        super.onHttpSuccess(requestId, value);
    }
    
    @Override
    public void onHttpFail(int requestId, Throwable error) {
        if(requestId == 0){
            Message msg = new Message();
            msg.what = UPDATEFAIL;
            handler.sendMessage(msg);
        }
    }
    
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE:
                hideProgress();
                
                // The raw JSON reply is turned into an Update by UpdateManager.
                Update update = updateManager.getUpdateFromJson(msg.obj.toString());
                System.gc();
                
                // When isNew() is false, the download dialog opens with the update URL and pd.
                // When it is true, a "current version is latest" alert is shown.
                if(!update.isNew()){
                    updateManager.showDownloadDialog(update.getUrlDownload(), pd);
                } else{
                    showAlertMessage("当前是最新版本");
                }
                
                break;
            case UPDATEFAIL:
                // A failed version request only clears the progress indicator and reports that the
                // version info could not be fetched.
                hideProgress();
                
                showAlertMessage("获取版本信息失败");
                
                break;
            default:
                break;
            }
        }
        
    };
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key, so no default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data)  
    {  
        super.onActivityResult(requestCode, resultCode, data);  
        // This resumes the update check after the user returns from the install-permission
        // settings. It runs only on API 26+ with the permission now granted and the matching
        // request code; otherwise the user has to tap the update row again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
            if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
                ShowProgress("正在检测");
                // The query string for app version 2.3.1 would be
                // "platform=android&version=2.3.1&appCode=spuu", and the trailing UPDATE makes the
                // reply arrive with requestId 0.
                doRequestUrl("https://api.app-service.example/api/version/isClientUpdated.do",
                        String.format("%s=%s&%s=%s&%s=%s", "platform","android",
                                "version",updateManager.getAppVersionName(),"appCode","spuu"), UPDATE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //当前版本
        case R.id.config_list_update:
            // 安装权限只在Android 8.0及以上需要申请
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                ShowProgress("正在检测");
                doRequestUrl("https://api.app-service.example/api/version/isClientUpdated.do",
                        String.format("%s=%s&%s=%s&%s=%s", "platform","android",
                                "version",updateManager.getAppVersionName(),"appCode","spuu"), UPDATE);
            } else {
                Toast.makeText(this, "请开启安装权限", Toast.LENGTH_LONG).show();
                Uri packageURI = Uri.parse("package:" + getPackageName());
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), INSTALL_PACKAGES_REQUESTCODE);
            }
            break;
        //返回键
        case R.id.config_back:
            finish();
            break;
        //关于
        case R.id.config_list_about:
            // Navigation to these screens goes through the static MainActivity.instance, so these
            // entries depend on that reference being set.
            MainActivity.instance.goActivity(AboutActivity.class);
            break;
        //意见反馈
        case R.id.config_list_feedback:
            MainActivity.instance.goActivity(FeedBackActivity.class);
            break;
        //帮助中心
        case R.id.config_list_help:
            MainActivity.instance.goActivity(HelpActivity.class);
            break;
        //消息通知
        case R.id.config_list_mesg:
            MainActivity.instance.goActivity(MsgNotificationSettingActivity.class);
            break;
        //推荐给好友
        case R.id.config_list_friend:
            MainActivity.instance.goActivity(SendMsgActivity.class);
            break;
        //个人中心
        case R.id.config_list_manager:
            Intent intent = new Intent();
            // The account label set in initView or manageAccount decides the target here, and the
            // extras tell the target screen which entry opened it.
            if(manageAccountTxt.getText().toString().trim().equals("注册帐号")){
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("from", "ConfigActivity");
            }else {
                intent.setClass(this, ConfigUserPasswordEditActivity.class);
                intent.putExtra("isFrom", "个人中心");
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // 注销账号
        case R.id.btn_zhuxiao:
            
            // The builder's title and message are replaced by the custom layout set next.
            // setContentView comes after show(), so it overrides the content the builder created.
            final AlertDialog myDialog = new AlertDialog.Builder(ConfigActivity.this).setTitle(R.string.hint).setMessage(R.string.update_message).show();
            myDialog.setContentView(R.layout.exit_dialog_multi);
            myDialog.setCanceledOnTouchOutside(false);
            
            TextView taxtAppName = (TextView) myDialog.findViewById(R.id.txt_show);
            taxtAppName.setText("确认注销账号：\n" + StringUtils.subCharacter(getCurrentUserName()+"?", 11));
            
            Button btnOk = (Button)myDialog.findViewById(R.id.btn_ok);
            Button btnNo = (Button)myDialog.findViewById(R.id.btn_cancel);
            btnOk.setText("确定");
            btnNo.setText("取消");

            btnOk.setOnClickListener(
                    new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                        // The logout request is sent with id LOGINOUT, which onHttpSuccess does
                        // not forward, so local state is cleared right away without waiting for
                        // the server's answer.
                        doRequestUrl("http://api.app-service.example/api/uu/1.1/user/logout","",LOGINOUT);
                        setSid("");
                        SysParameter.integralCount = null;
                        SysParameter.scanCount = null;
                        SysParameter.commentCount = null;
                        setCurrentUserId(0);
                        SysParameter.currentPassword = "";
                        setCurrentUserName("");
                        
                      clearAllCache(true);
                      
                      //清除记住密码
                      SharedPreferences.Editor edt = spConfig.edit();
                      edt.putString("username","");
                      edt.putString("password","");
                      edt.commit();
                      // 清除本地user表User信息
                      UserManager um = new UserManager(ConfigActivity.this);
                      um.deleteUser();
                      BrandManager brandManager = new BrandManager(ConfigActivity.this);
                      brandManager.deleteBrand();
                      
                      // The login screen is started before MainActivity.instance and this activity
                      // finish, so the task still has a screen to show and Back cannot return to
                      // the logged-in main screen.
                      Intent intent = new Intent();
                      intent.setClass(ConfigActivity.this, LoginActivity.class);
                      startActivity(intent);

                      MainActivity.instance.finish();
                      
                      finish();
                    myDialog.dismiss();
                }
            });
            btnNo.setOnClickListener(
                    new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    myDialog.dismiss();
                }
            });
            break;
        default:
            break;
        }
    }

}

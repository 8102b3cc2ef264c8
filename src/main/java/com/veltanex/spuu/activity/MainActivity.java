/*
 * Shows the app's main screen as an ActivityGroup whose four-item bottom menu swaps child
 * activities, started through getLocalActivityManager(), into two FrameLayouts: the scanner goes
 * into contentBodyCamera and the home, brand, user-centre and settings screens go into
 * contentBody, and the container not in use is hidden. currentTabIndex records the chosen item so
 * that a repeat click is ignored, and items 1, 3 and 4 need a login checked through a BaseActivity
 * instance. A message badge is drawn from the launch intent, from the shared MyConstant.badge
 * value, or through setBadge. The options menu runs an update check on a worker thread, and its
 * results pass through handler to the main thread.
 */
package com.veltanex.spuu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.brand.MyBrandActivity;
import com.veltanex.spuu.activity.config.ConfigActivity;
import com.veltanex.spuu.activity.present.CollectPresentActivity;
import com.veltanex.spuu.activity.push.receiver.ServiceManager;
import com.veltanex.spuu.activity.user.UserCenterActivity;
import com.veltanex.spuu.activity.user.UserCenterCommentActivity;
import com.veltanex.spuu.activity.user.UserCenterIntegralTotalActivity;
import com.veltanex.spuu.activity.user.UserCenterScanActivity;
import com.veltanex.spuu.biz.UpdateManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.json.HttpEventCallBack;
import com.veltanex.spuu.json.HttpGetClient;
import com.veltanex.spuu.model.Update;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.CameraUtil;
import com.veltanex.spuu.util.Utility;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
public class MainActivity extends ActivityGroup implements HttpEventCallBack {
    /**
     * Set in onCreate to the most recently created MainActivity, so other code can reach the
     * running main screen without holding a reference to it.
     */
    public static MainActivity instance;
    private ImageView imageView1, imageView2, imageView3, imageView4;
    private LinearLayout layout_menu1, layout_menu2, layout_menu3, layout_menu4;
    /**
     * Display width in pixels, filled in onCreate and used there to place the badge. It is static,
     * so every instance shares the last value written.
     */
    public static int screenWidth;
    public Timer timer;
    public TimerTask task;
    //界面菜单index
    private int currentTabIndex = 1;
    //屏幕高度
    public int screenHigh;
    //点击过快
    public boolean tabClick = true;
    //点击菜单序号
    public Integer tabClickIndex;
    //屏幕截图调用内存卡路径：相册
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    // 调用照相机返回图片文件
    private File mCurrentPhotoFile;
    //表示相册路径
    private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 2;
    // 表示相机的requestCode
    private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
    //屏幕图片本地路径
    private String fileName;
    //屏幕图片路径
    private Uri imageUri;
    // 屏幕截图时显示于界面
    private Bitmap bitmapPhoto;
    //表示从本地获取的图片
    private static final int PIC_Select_CODE_ImageFromLoacal = 3;
    //单个图片加载并存储在SD卡上
    private ImageDownloader imageDownloader;
    /**
     * Sized to 180 by 180 in onCreate right after construction.
     */
    private CameraUtil caremaUtil;
    //系统基础方法，包括读取属性
    private BaseActivity baseActivity;
    /**
     * Holds the latest dialog built by showAlertMessage. Its dismiss button reads this field when
     * clicked, so it closes whichever dialog the field holds at that moment.
     */
    private AlertDialog myDialog;
    /**
     * Taken from the launch intent's "tab" extra, default 0. A value of 3 makes a logged-in start
     * open the brand screen instead of home, and the field is reset to 0 once used.
     */
    private int tab;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always lands in the toast branch of exit().
     */
    private long exitTime = 0;
    // 程序tag
    final String TAG = MainActivity.class.getSimpleName();
    //版本升级
    private UpdateManager updateManager;
    //进度条
    private ProgressDialog pd;
    /**
     * Reused by ShowProgress, which returns early while this dialog is showing, so at most one
     * progress dialog from ShowProgress is visible at a time.
     */
    public AlertDialog mProgressDialog;
    /**
     * The client of the most recent request. doRequestUrl replaces it on each call, and doCancel
     * cancels whichever client it refers to.
     */
    protected HttpGetClient m_httpget;

    //主界面
    private FrameLayout contentBody = null;
    //相机界面
    private FrameLayout contentBodyCamera = null;
    //消息数量
    private TextView mainTiTx;
    /**
     * Second badge view, shown in place of mainTiTx when the count is 100 or more. Its text is
     * never set here, so it shows whatever its layout gives it.
     */
    private TextView mainTiTx2;
    // 消息数量
    int messageCount = 0;

    // 判断是否获得相机、定位权限
    private boolean isGotCamPer = true;
    /**
     * Both flags start true and are cleared only by the denial callback of the permission request
     * in onCreate.
     */
    private boolean isGotLocPer = true;

    /**
     * 入口
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialises the Baidu map SDK with the application context before super.onCreate and
        // before any child screen is started. Passing the application context keeps the SDK from
        // holding on to this activity.
        SDKInitializer.initialize(this.getApplicationContext());
        super.onCreate(savedInstanceState);
        // Publishes this activity through the static field before the child screens are started
        // further down.
        instance = this;
        // requestWindowFeature must run before setContentView; the framework throws if a window
        // feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏方向
        setContentView(R.layout.main);
        // The permission request is asynchronous, so onCreate continues and builds the UI at once.
        // Only denials change state, through the listener below; granting everything does nothing.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
            }

            // Walks each refused permission. A camera denial clears isGotCamPer and a location
            // denial clears isGotLocPer, and each shows a long toast. Storage denials match but
            // take no action.
            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                for (int i = 0; i < refusedPermissions.length; i++) {
                    if (refusedPermissions[i].permissionName.equals(Manifest.permission.CAMERA)) {
                        isGotCamPer = false;
                        Toast.makeText(MainActivity.this, "请开启相机权限，否则无法使用扫码功能", Toast.LENGTH_LONG).show();
                    }
                    if (refusedPermissions[i].permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toast.makeText(MainActivity.this, "请开启定位权限，否则无法查看附近的店铺", Toast.LENGTH_LONG).show();
                        isGotLocPer = false;
                    }
                    if (refusedPermissions[i].permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    }
                    if (refusedPermissions[i].permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    }
                }
            }
        });


        // Count passed in by whoever started this activity; a missing extra gives 0.
        Intent data = getIntent();
        messageCount = data.getIntExtra("messageCount", 0);
        imageDownloader = new ImageDownloader(this);
        // 展示消息数量控件
        mainTiTx = (TextView) findViewById(R.id.main_ti_tx_id);
        mainTiTx2 = (TextView) findViewById(R.id.main_ti_tx_id2);
        //获得界面宽度与长度
        screenWidth = Utility.getScreenSize(this).getDefaultDisplay().getWidth();
        screenHigh = Utility.getScreenSize(this).getDefaultDisplay().getHeight();
        Log.i("screenWidth:", screenWidth + "");
        Log.i("screenHigh:", screenHigh + "");
        // 调整数字的位置
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) mainTiTx2
                .getLayoutParams();
        // Places the badge at 65/120 of the screen width, multiplying before dividing so integer
        // division does not lose the fraction. For example, a 1080 px wide screen gives 1080 * 65
        // / 120 = 585. The bottom margin truncates the dimension first: a dimension of 45.0 px
        // gives 45 * 5 / 8 = 28.
        messageParams.leftMargin = screenWidth * 65 / 120;
        messageParams.bottomMargin = (int) getResources().getDimension(
                R.dimen.shack_btn_45)
                * 5 / 8;
        // Both badge views get the same params object, so they sit at the same spot and only one
        // is made visible at a time.
        mainTiTx2.setLayoutParams(messageParams);
        mainTiTx.setLayoutParams(messageParams);
        //设置消息数量
        if (messageCount > 0) {
            // Counts of 100 or more show the second badge view instead of a number. For example,
            // 120 shows mainTiTx2 and hides mainTiTx, while 7 shows "7".
            if (messageCount > 99) {
                mainTiTx2.setVisibility(View.VISIBLE);
                mainTiTx.setVisibility(View.GONE);
            } else {
                mainTiTx.setVisibility(View.VISIBLE);
                mainTiTx.setText(String.valueOf(messageCount));
            }
            // Stores the count in the shared MyConstant.badge so that tab clicks and onResume can
            // redraw the badge later from the same value.
            MyConstant.badge = messageCount;
        } else {
            // Zero or negative counts are stored as 0, and the numeric badge is hidden.
            messageCount = 0;
            mainTiTx.setVisibility(View.GONE);
        }
        // 调用相机定义
        caremaUtil = new CameraUtil(this);
        // 设置屏幕宽度
        caremaUtil.setImgX(180);
        // 设置屏幕高度
        caremaUtil.setImgY(180);

        //升级
        updateManager = new UpdateManager(MainActivity.this, instance);
        // Horizontal progress dialog handed to updateManager.showDownloadDialog when the update
        // check reports a download.
        pd = new ProgressDialog(MainActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Created with new rather than started as an activity. In this class it is used only for
        // its isLogined() check.
        baseActivity = new BaseActivity();
        //切换按钮
        contentBody = (FrameLayout) findViewById(R.id.contentBody);
        contentBodyCamera = (FrameLayout) findViewById(R.id.contentBodyCamera);

        // The height read here is the one declared in the layout params, which is either a pixel
        // size or a negative constant such as WRAP_CONTENT (-2). It is published through
        // SysParameter.mainHeight.
        LinearLayout mainMenuLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        int mainHeight = mainMenuLayout.getLayoutParams().height;
        tab = getIntent().getIntExtra("tab", 0);
        SysParameter.mainHeight = mainHeight;
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        layout_menu1 = (LinearLayout) findViewById(R.id.Layout_menu1);
        layout_menu2 = (LinearLayout) findViewById(R.id.Layout_menu2);
        layout_menu3 = (LinearLayout) findViewById(R.id.Layout_menu3);
        layout_menu4 = (LinearLayout) findViewById(R.id.Layout_menu4);
        //注册监听
        layout_menu1.setOnClickListener(new OnClickListener() {
            // While tabClick is false, the click is only recorded in tabClickIndex and the switch
            // does not happen. tabClickOne runs only when switching is allowed.
            public void onClick(View v) {
                // 暂不可切换时记录点击的菜单
                if (!tabClick) {
                    // The toast appears only for the first deferred click; later ones just
                    // overwrite the index. For example, pressing item 3 and then item 1 shows one
                    // toast and leaves tabClickIndex at 1.
                    if (tabClickIndex == null) {
                        Toast.makeText(MainActivity.this, R.string.wait_camera, Toast.LENGTH_SHORT).show();
                    }
                    tabClickIndex = 1;
                    return;
                }
                tabClickOne();
            }
        });
        layout_menu2.setOnClickListener(new OnClickListener() {
            // The scanner item skips the login check used by the other items. It also ignores the
            // tabClick deferral and only stops on a repeat click.
            public void onClick(View v) {
                if (getCurrentTabIndex() == 2) {
                    return;
                }
                // 判断相机权限，未获得则跳转到应用设置
                if (!SoulPermission.getInstance().checkSinglePermission(Manifest.permission.CAMERA).isGranted()) {
                    Toast.makeText(MainActivity.this, "未获得权限，无法扫码，请去设置中开启相机权限", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    return;
                }
                // The index is set before the views change, so later clicks on item 2 return
                // early. The camera container is filled and shown first, then contentBody is
                // emptied and hidden.
                setCurrentTabIndex(2);
                imageView1.setImageResource(R.drawable.menu_1);
                imageView2.setImageResource(R.drawable.menu_2_s);
                imageView3.setImageResource(R.drawable.menu_3);
                imageView4.setImageResource(R.drawable.menu_4);
                // Emptying the container first detaches any earlier decor view, so the decor view
                // returned by startActivity can be added without already having a parent.
                contentBodyCamera.removeAllViews();
                contentBodyCamera.setVisibility(View.VISIBLE);
                contentBodyCamera
                        .addView(getLocalActivityManager()
                                .startActivity(
                                        "Module2",
                                        new Intent(MainActivity.this,
                                                CaptureContinueActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                                .getDecorView());
                contentBody.removeAllViews();
                contentBody.setVisibility(View.GONE);
            }
        });
        // Items 3 and 4 share the listener fields defined below, which apply the same deferral as
        // item 1.
        layout_menu3.setOnClickListener(layoutMenu3Click);
        layout_menu4.setOnClickListener(layoutMenu4Click);
        // Cleared once here; each branch below then fills exactly one of the two containers.
        contentBody.removeAllViews();
        // Start screen: a logged-in user gets the brand screen when the intent asked for tab 3,
        // and home otherwise. A guest lands on the scanner, the only item that needs no login.
        if (baseActivity.isLogined()) {
            if (tab == 3) {
                setCurrentTabIndex(3);
                // The request is consumed so it takes effect only once.
                tab = 0;
                imageView1.setImageResource(R.drawable.menu_1);
                imageView2.setImageResource(R.drawable.menu_2);
                imageView3.setImageResource(R.drawable.menu_3_s);
                imageView4.setImageResource(R.drawable.menu_4);
                contentBody.setVisibility(View.VISIBLE);
                contentBody
                        .addView(getLocalActivityManager()
                                .startActivity(
                                        "Module1", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                                        new Intent(this,
                                                MyBrandActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                                .getDecorView());
                contentBodyCamera.removeAllViews();
                contentBodyCamera.setVisibility(View.GONE);
            } else {
                imageView1.setImageResource(R.drawable.menu_1_s);
                imageView2.setImageResource(R.drawable.menu_2);
                imageView3.setImageResource(R.drawable.menu_3);
                imageView4.setImageResource(R.drawable.menu_4);
                contentBody.setVisibility(View.VISIBLE);
                contentBody.addView(getLocalActivityManager()
                        .startActivity(
                                "Module1",
                                new Intent(this, HomePageActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
                contentBodyCamera.removeAllViews();
                contentBodyCamera.setVisibility(View.GONE);
            }
        } else { // 没有登录的情况下
            // A guest starts on item 2, so a later click on the scanner item is treated as a
            // repeat and ignored.
            setCurrentTabIndex(2);
            imageView1.setImageResource(R.drawable.menu_1);
            imageView2.setImageResource(R.drawable.menu_2_s);
            imageView3.setImageResource(R.drawable.menu_3);
            imageView4.setImageResource(R.drawable.menu_4);
            contentBodyCamera.removeAllViews();
            contentBodyCamera.setVisibility(View.VISIBLE);
            contentBodyCamera.addView(getLocalActivityManager()
                    .startActivity(
                            "Module2",
                            new Intent(this, CaptureContinueActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
            // contentBody was already emptied above, so it only needs to be hidden.
            contentBody.setVisibility(View.GONE);
        }
    }

    /**
     * 小图标菜单
     */
    public View.OnClickListener layoutMenu3Click = new OnClickListener() {
        // Same deferral as item 1, recording index 3 when switching is not allowed.
        public void onClick(View v) {
            // 暂不可切换时记录点击的菜单
            if (!tabClick) {
                if (tabClickIndex == null) {
                    Toast.makeText(MainActivity.this, R.string.wait_camera, Toast.LENGTH_SHORT).show();
                }
                tabClickIndex = 3;
                return;
            }
            tabClickThree();
        }
    };

    /**
     * 小图标菜单
     */
    public View.OnClickListener layoutMenu4Click = new OnClickListener() {
        // Same deferral as item 1, recording index 4.
        public void onClick(View v) {
            // 暂不可切换时记录点击的菜单
            if (!tabClick) {
                if (tabClickIndex == null) {
                    Toast.makeText(MainActivity.this, R.string.wait_camera, Toast.LENGTH_SHORT).show();
                }
                tabClickIndex = 4;
                return;
            }
            tabClickFour();
        }
    };

    /**
     * 进入连续扫码界面
     */
    public void goScanContinueActivity(BaseActivity baseActivity) {
        // Starts the scanner as a separate full-screen activity on top of this one rather than
        // embedding it in contentBodyCamera.
        startActivity(new Intent(MainActivity.this,
                CaptureContinueActivity.class));
    }

    /**
     * 进入后去添加收藏的品牌界面
     */
    public void goCollectActivity(BaseActivity baseActivity) {
        // overridePendingTransition has to follow startActivity directly to replace the default
        // transition with the slide-left animation.
        startActivity(new Intent(MainActivity.this,
                CollectPresentActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 跳转界面
     *
     * @param class1
     */
    public void goActivity(Class<?> class1) {
        // Opens any activity class with an "isFrom" extra set to the config_back string, using the
        // same slide animation.
        Intent intent = new Intent();
        intent.setClass(this, class1);
        intent.putExtra("isFrom", getResources()
                .getString(R.string.config_back));
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 进入注册界面
     */
    public void goRegisterActivity() {
        // Marks the caller as "ConfigActivity" through the "from" extra; the options menu path
        // below passes "MainActivity" instead.
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        intent.putExtra("from", "ConfigActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 进入评论界面
     */
    public void goUserCenterCommentActivity() {
        // Hands over the brand JSON cached in SysParameter; if nothing was cached, the extra is
        // whatever that field currently holds.
        Intent intent = new Intent();
        intent.setClass(this, UserCenterCommentActivity.class);
        intent.putExtra("json", SysParameter.brandJson);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 进入扫描记录界面
     */
    public void goScanLogActivity() {
        Intent intent = new Intent();
        // The count extra is added only when SysParameter.scanCount is set, and it is sent as a
        // string. companyId is always 0 here.
        if (SysParameter.scanCount != null) {
            intent.putExtra("count", SysParameter.scanCount.toString());
        }
        intent.putExtra("json", SysParameter.scanJson);
        intent.putExtra("companyId", 0);
        intent.setClass(this, UserCenterScanActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 进入积分详情界面
     */
    public void goUserCenterIntegralTotalActivity() {
        // brandId 0 requests the totals across all brands, as the inline comment notes.
        Intent intent = new Intent();
        intent.setClass(this, UserCenterIntegralTotalActivity.class);
        intent.putExtra("json", SysParameter.integralJson);
        intent.putExtra("brandId", 0);// 全部
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // 点击首页响应
    public void tabClickOne() {
        // 如果用户没有登录弹出提示登录操作
        if (!baseActivity.isLogined()) {
            showLoginAlertMessage();
            return;
        }
        // A repeat click does nothing, so the embedded home screen is not restarted.
        if (getCurrentTabIndex() == 1) {
            return;
        }
        setCurrentTabIndex(1);
        imageView1.setImageResource(R.drawable.menu_1_s);
        imageView2.setImageResource(R.drawable.menu_2);
        imageView3.setImageResource(R.drawable.menu_3);
        imageView4.setImageResource(R.drawable.menu_4);
        // Swaps the content: home is embedded in contentBody under the id "Module1", and the
        // camera container is emptied and hidden.
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module1", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, HomePageActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    // 点击我的品牌响应
    public void tabClickThree() {
        // 展示消息数量控件
        if (MyConstant.badge > 0) {
            if (MyConstant.badge < 100) {
                mainTiTx.setVisibility(View.VISIBLE);
                mainTiTx.setText(String.valueOf(MyConstant.badge));
            } else {
                mainTiTx2.setVisibility(View.VISIBLE);
                mainTiTx.setVisibility(View.GONE);
            }
        } else {
            // A non-positive shared count is normalised to 0 and the numeric badge is hidden.
            MyConstant.badge = 0;
            mainTiTx.setVisibility(View.GONE);
        }
        // 如果用户没有登录弹出提示登录操作
        if (!baseActivity.isLogined()) {
            showLoginAlertMessage();
            return;
        }
        // Ignores a repeat click so the embedded brand screen is not restarted.
        if (getCurrentTabIndex() == 3) { // 重复点击不响应
            return;
        }
        setCurrentTabIndex(3);
        imageView1.setImageResource(R.drawable.menu_1);
        imageView2.setImageResource(R.drawable.menu_2);
        imageView3.setImageResource(R.drawable.menu_3_s);
        imageView4.setImageResource(R.drawable.menu_4);
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        // The brand screen is embedded under "Module3" here, while the startup path in onCreate
        // uses "Module1" for it.
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module3", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, MyBrandActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    // 点击个人中心响应
    public void tabClickFour() {
        // 展示消息数量控件
        if (MyConstant.badge > 0) {
            if (MyConstant.badge < 100) {
                mainTiTx.setVisibility(View.VISIBLE);
                mainTiTx.setText(String.valueOf(MyConstant.badge));
            } else {
                mainTiTx2.setVisibility(View.VISIBLE);
                mainTiTx.setVisibility(View.GONE);
            }
        } else {
            MyConstant.badge = 0;
            mainTiTx.setVisibility(View.GONE);
        }
        // 如果用户没有登录弹出提示登录操作
        if (!baseActivity.isLogined()) {
            showLoginAlertMessage();
            return;
        }
        // Ignores a repeat click so the embedded user centre is not restarted.
        if (getCurrentTabIndex() == 4) {
            return;
        }
        setCurrentTabIndex(4);
        imageView1.setImageResource(R.drawable.menu_1);
        imageView2.setImageResource(R.drawable.menu_2);
        imageView3.setImageResource(R.drawable.menu_3);
        imageView4.setImageResource(R.drawable.menu_4_s);
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        // The user centre is embedded under the id "Module4".
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module4", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, UserCenterActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    /**
     * 用户切换到设置界面
     */
    public void showLoginOutConfig() {
        // Embeds the settings screen under "Module5" without changing currentTabIndex or the
        // icons, so the highlighted item stays as it was. A click on that same item is then
        // treated as a repeat and ignored.
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module5", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, ConfigActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    /**
     * 切换到注册界面
     */
    public void showRegister() {
        // Resets the main area to the home item: the index becomes 1, item 1 is highlighted, and
        // HomePageActivity is embedded as "Module1". It runs without the login or repeat checks.
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        setCurrentTabIndex(1);
        imageView1.setImageResource(R.drawable.menu_1_s);
        imageView2.setImageResource(R.drawable.menu_2);
        imageView3.setImageResource(R.drawable.menu_3);
        imageView4.setImageResource(R.drawable.menu_4);
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module1", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, HomePageActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    /**
     * 切换到我的品牌界面
     */
    public void showMyBrand() {
        // 如果用户没有登录弹出提示登录操作
        if (!baseActivity.isLogined()) {
            // Same switch as tabClickThree, minus the badge refresh, for callers that want the
            // brand screen directly.
            showLoginAlertMessage();
            return;
        }
        if (getCurrentTabIndex() == 3) { // 重复点击不响应
            return;
        }
        setCurrentTabIndex(3);
        imageView1.setImageResource(R.drawable.menu_1);
        imageView2.setImageResource(R.drawable.menu_2);
        imageView3.setImageResource(R.drawable.menu_3_s);
        imageView4.setImageResource(R.drawable.menu_4);
        contentBody.removeAllViews();
        contentBody.setVisibility(View.VISIBLE);
        contentBody.addView(getLocalActivityManager()
                .startActivity(
                        "Module3", // 此参数可以是任意字符串，不同的活动间隔字符串不同即可
                        new Intent(this, MyBrandActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        contentBodyCamera.removeAllViews();
        contentBodyCamera.setVisibility(View.GONE);
    }

    // 未登录时弹出的登录提示框是否正在显示
    public boolean isShowingAlertDialog = false;

    public void showLoginAlertMessage() {
        // The flag stops several prompts from stacking when a guest taps several items. It is
        // cleared only by the dialog's button, because the dialog cannot be cancelled.
        if (!isShowingAlertDialog) {
            isShowingAlertDialog = true;
            final AlertDialog myDialog = new AlertDialog.Builder(this).create();
            myDialog.setCancelable(false);
            myDialog.show();
            // The custom layout is installed after show(), since AlertDialog sets up its own
            // content when it is first shown and would replace a layout set earlier.
            myDialog.getWindow().setContentView(R.layout.alert_dialog);
            TextView btn_back = (TextView) myDialog.findViewById(R.id.btn_back);
            TextView txt_show = (TextView) myDialog.findViewById(R.id.txt_show);
            txt_show.setText(R.string.wait_login);
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is the only way out: it opens LoginActivity, finishes this main
                    // screen, then dismisses the dialog.
                    isShowingAlertDialog = false;
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * 结束全部界面
     */
    public static void finishAll() {
        // 结束所有存在的Activity
        List<Activity> activities = new LinkedList<Activity>();
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 退出程序对话框
     */
    public void existDialog() {
        // Title and message are set on the builder, but the window content is then replaced with
        // exit_dialog, whose buttons are wired below.
        final AlertDialog myDialog = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.exit).show();
        myDialog.getWindow().setContentView(R.layout.exit_dialog);
        Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new OnClickListener() {
            // Confirming dismisses the dialog and calls finishAll. If no service with the
            // NotificationService class name is running, it starts one through ServiceManager with
            // the notification icon, and then ends the process.
            public void onClick(View v) {
                myDialog.dismiss();
                finishAll();
                // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                Context context = MainActivity.this;
                // 防止消息推送自行关闭
                if (!ApplicationStatusUtil
                        .isServiceRunning(
                                context,
                                "com.veltanex.spuu.activity.push.receiver.NotificationService")) {
                    ServiceManager mag = new ServiceManager(context);
                    // 设置图标
                    mag.setNotificationIcon(R.drawable.notification);
                    // 开启服务
                    mag.startService();
                }
                // Ending the process also tears down every embedded child screen; System.exit
                // follows in case control returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * 设置菜单项背景为白色
     */
    protected void setMenuBackground() {
        // Installs an inflater factory that catches only the framework's IconMenuItemView and
        // paints it white. A LayoutInflater accepts only one factory, so calling this twice on the
        // same inflater throws IllegalStateException.
        Log.d(TAG, "Enterting setMenuBackGround");
        getLayoutInflater().setFactory(new Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater f = getLayoutInflater();
                        // The white background is applied through a posted Runnable, so it runs on
                        // a later message-loop pass after the view has been created and returned.
                        // The Handler binds to the calling thread's looper.
                        final View view = f.createView(name, null, attrs);
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundColor(Color.WHITE);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                // Other tags, and inflation errors that were swallowed above, return null so the
                // inflater falls back to its normal creation.
                return null;
            }
        });
    }

    /**
     * 菜单：登录后 检查更新、退出；未登录 注册、登录、检查更新、退出（编号与 onOptionsItemSelected 对应）
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it is about to show, so it follows the login
        // state at that moment. The item ids overlap between the two sets: id 1 means exit when
        // logged in and login otherwise.
        menu.clear();
        if (baseActivity.isLogined()) {
            menu.add(0, 0, 0, "检查更新");
            menu.add(0, 1, 1, "退出");
        } else {
            menu.add(0, 0, 0, "注册");
            menu.add(0, 1, 1, "登录");
            menu.add(0, 2, 2, "检查更新");
            menu.add(0, 3, 3, "退出");
        }
        return true;
    }

    /**
     * 设置菜单选项监听器
     *
     * @param p_item
     * @return
     */
    public boolean onOptionsItemSelected(MenuItem p_item) {
        // Ids are read against the same isLogined() test used when the menu was built, so each id
        // maps back to the label it was shown with.
        int item_id = p_item.getItemId();
        if (baseActivity.isLogined()) {
            switch (item_id) {
                case 0: // 检查更新
                    // Shows the progress dialog and then asks the server about updates with
                    // command id 1900, which onHttpSuccess routes back to handler.
                    ShowProgress("2131492953");
                    String version = updateManager.getAppVersionName();
                    // Builds the query string; for example, version name 1.2.0 gives
                    // "platform=android&version=1.2.0&appCode=spuu".
                    String vars = String.format("%s=%s&%s=%s&%s=%s", "platform", "android", "version", version, "appCode", "spuu");

                    doRequestUrl("http://api.app.example/api/version/isClientUpdated.do", vars, 1900);
                    break;
                case 1:// 退出
                    existDialog();
                    break;
            }
        } else {
            switch (item_id) {
                case 0:// 注册
                    Intent intent2 = new Intent();
                    intent2.setClass(MainActivity.this, RegisterActivity.class);
                    intent2.putExtra("from", "MainActivity");
                    startActivity(intent2);
                    break;
                case 1: // 登录
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // After opening the login screen, the main screen finishes so it is rebuilt on
                    // return with the new login state.
                    finish();
                    break;
                case 2: // 检查更新
                    ShowProgress("2131492953");
                    String version = updateManager.getAppVersionName();
                    String vars = String.format("%s=%s&%s=%s&%s=%s", "platform", "android", "version", version, "appCode", "spuu");
                    doRequestUrl("http://api.app.example/api/version/isClientUpdated.do", vars, 1900);
                    break;
                case 3:// 退出
                    existDialog();
                    break;
            }
        }
        // Returns false even for handled items, so the framework's default menu handling still
        // runs.
        return false;
    }

    /**
     * 接入管理类
     */
    @Override
    public void OnHttpReceived(int cmdId, int nTrack, int nValue) {
    }

    /**
     * 接口接入 请求成功回调
     */
    @Override
    public void onHttpSuccess(int nCmdId, String json) {
        // Only command 1900 is handled. The JSON is sent as a Message to handler so the dialogs
        // run on the thread that owns handler, which is the thread that built this activity.
        if (nCmdId == 1900) {
            Message msg = new Message();
            msg.what = 1900;
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }

    /**
     * 接口接入请求 失败回调
     */
    @Override
    public void onHttpFail(int nCmdId, HttpRetId ret) {
        // Any failed command hides the progress dialog here and then posts message 101, whose
        // handler case hides it again and shows an alert.
        hideProgress();
        Log.e(TAG, "2131493079");
        Message msg = new Message();
        msg.what = 101;
        handler.sendMessage(msg);
    }

    /**
     * http访问
     */
    public void doRequestUrl(String url, String vars, int type) {
        // A new client is made for each request and run on its own thread, with this activity as
        // the callback. The field keeps only the latest client for doCancel.
        m_httpget = new HttpGetClient(MainActivity.this);
        Log.e(TAG, "请求：" + url + vars);
        m_httpget.SetHttpGetParas(this, url, vars, type);
        new Thread(m_httpget).start();
    }

    /**
     * 展现进度条
     */
    public void ShowProgress(String showString) {
        // A showing dialog makes the call a no-op. The text rules are: longer than 10 characters
        // drops the text size to 15, and longer than 15 characters keeps the first 15 characters
        // and adds "...". For example, a 20-character string becomes 15 characters plus "..." at
        // size 15.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                return;
            }
        }
        mProgressDialog = new AlertDialog.Builder(this).create();
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mProgressDialog.getWindow().setContentView(
                R.layout.progress_dialog);
        Button btn_back = (Button) mProgressDialog
                .findViewById(R.id.btn_back);
        TextView txt_show = (TextView) mProgressDialog
                .findViewById(R.id.txt_show);
        if (showString.length() > 10) {
            txt_show.setTextSize(15);
        }
        if (showString.length() > 15) {
            showString = showString.substring(0, 15);
            showString = showString + "...";
        }
        txt_show.setText(showString);
        // The dialog is not cancellable, so this back button is its only exit. It cancels the
        // running request before dismissing.
        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                MainActivity.this.doCancel();
                mProgressDialog.dismiss();
            }
        });
    }

    public boolean isCanceled = false;

    public void doCancel() {
        // isCanceled is only ever set to true here. The request is cancelled through the latest
        // client when one exists.
        isCanceled = true;
        if (m_httpget != null) {
            m_httpget.cancelRequest();
        }
        isBusy = false;
    }

    /**
     * Dismisses the progress dialog only if it exists and is showing, so calling this twice is
     * harmless.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        isBusy = false;
    }

    public boolean isBusy = false;

    /**
     * 弹出信息
     */
    public void showAlertMessage(String showString) {
        try {
            // A finishing activity gets no dialog, because showing one would fail once the window
            // is going away.
            if (isFinishing()) return;
            // Calls from a thread other than the main one repost themselves through handler, since
            // dialogs must be created on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final String text = showString;
                handler.post(new Runnable() {
                    public void run() {
                        showAlertMessage(text);
                    }
                });
                return;
            }
            // Unlike the login prompt, this dialog stays cancellable. The same length rules as
            // ShowProgress apply: size 15 above 10 characters, and truncation to 15 characters
            // plus "..." above 15.
            myDialog = new AlertDialog.Builder(MainActivity.this).create();
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.alert_dialog);
            TextView btn_back = (TextView) myDialog
                    .findViewById(R.id.btn_back);
            TextView txt_show = (TextView) myDialog
                    .findViewById(R.id.txt_show);
            if (showString.length() > 10) {
                txt_show.setTextSize(15);
            }
            if (showString.length() > 15) {
                showString = showString.substring(0, 15);
                showString = showString + "...";
            }
            txt_show.setText(showString);
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // If any step above throws, the same dialog is built again, this time without the
            // finishing or thread checks.
            e.printStackTrace();
            myDialog = new AlertDialog.Builder(MainActivity.this).create();
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.alert_dialog);
            TextView btn_back = (TextView) myDialog
                    .findViewById(R.id.btn_back);
            TextView txt_show = (TextView) myDialog
                    .findViewById(R.id.txt_show);
            if (showString.length() > 10) {
                txt_show.setTextSize(15);
            }
            if (showString.length() > 15) {
                showString = showString.substring(0, 15);
                showString = showString + "...";
            }
            txt_show.setText(showString);
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * 升级版本和系统版本比较
     *
     * @param sVer1:版本号
     * @param sVer2:版本号
     * @return sVer1>sVer2=true
     */
    public boolean compareVerToVer(String sVer1, String sVer2) {
        try {
            // Splits on literal dots and compares up to ten segments as integers, treating a
            // missing segment as 0. For example, "1.10" against "1.9" gives 1 = 1 and then 10 > 9,
            // so the result is true, while "1.0" against "1" is equal and returns false.
            String[] strArrayVer1 = sVer1.split("[.]");
            String[] strArrayVer2 = sVer2.split("[.]");
            Integer numVer1 = 0;
            Integer numVer2 = 0;
            // 逐段比较，缺少的段按0处理
            for (int i = 0; i < 10; i++) {
                numVer1 = 0;
                numVer2 = 0;
                if (strArrayVer1.length > i) {
                    numVer1 = Integer.parseInt(strArrayVer1[i].trim());
                }
                if (strArrayVer2.length > i) {
                    numVer2 = Integer.parseInt(strArrayVer2[i].trim());
                }
                if (numVer1 > numVer2) {
                    return true;
                }
                if (numVer1 < numVer2) {
                    return false;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    //通过handler等待异步操作完成
    Handler handler = new Handler() {
        // Runs on the main thread. Each message comes from onHttpSuccess (what 1900, obj holding
        // the JSON) or onHttpFail (what 101, no payload).
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1900:
                    hideProgress();
                    // msg.obj is the raw response string placed there by onHttpSuccess.
                    Update retUpdate = updateManager.getUpdateFromJson(msg.obj.toString());
                    // When the parsed Update reports isNew() as false, the download dialog is
                    // offered with its download URL and the shared horizontal progress dialog;
                    // otherwise the user is told the app is current.
                    if (!retUpdate.isNew()) {
                        // 显示升级对话框
                        updateManager.showDownloadDialog(retUpdate.getUrlDownload(), pd);
                    } else {
                        showAlertMessage(getString(R.string.update_isnew));
                    }
                    break;
                case 101:
                    hideProgress();
                    // The failure alert goes through showAlertMessage, so it is shortened the same
                    // way if longer than 15 characters.
                    showAlertMessage("2131493071");
                    break;
            }
        }
    };

    /**
     * 退出
     */
    public void exit() {
        // Two back presses within 2000 ms exit. For example, a press at 10,000 ms sets exitTime
        // and shows the toast; a press at 11,500 ms (a gap of 1,500) finishes and exits, while a
        // press at 12,500 ms (a gap of 2,500) shows the toast again and resets the timestamp.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.exit_more, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * No range check: any int is stored, and the click handlers compare it with 1 to 4 to detect
     * repeats.
     */
    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    /**
     * 更新消息数量
     *
     * @param num
     */
    public void setBadge(int num) {
        // Only the two views change; MyConstant.badge is left as it is, so onResume and the tab
        // clicks redraw from that value later. Each branch hides the other view. For example, 42
        // shows "42", 100 shows the overflow view, and 0 or less hides both.
        if (num > 0) {
            if (num < 100) {
                mainTiTx.setVisibility(View.VISIBLE);
                mainTiTx.setText(String.valueOf(num));
                mainTiTx2.setVisibility(View.GONE);
            } else {
                mainTiTx.setVisibility(View.GONE);
                mainTiTx2.setVisibility(View.VISIBLE);
            }
        } else {
            mainTiTx.setVisibility(View.GONE);
            mainTiTx2.setVisibility(View.GONE);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to exit(), so the default back action, which would finish
        // the activity, never runs on a single press. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 重启
     */
    protected void onResume() {
        // The badge is redrawn from MyConstant.badge each time the screen returns to the
        // foreground, so counts changed elsewhere appear here.
        super.onResume();
        // 展示消息数量控件
        if (MyConstant.badge > 0) {
            if (MyConstant.badge < 100) {
                mainTiTx.setVisibility(View.VISIBLE);
                mainTiTx.setText(String.valueOf(MyConstant.badge));
            } else {
                mainTiTx2.setVisibility(View.VISIBLE);
                mainTiTx.setVisibility(View.GONE);
            }
        } else {
            MyConstant.badge = 0;
            mainTiTx.setVisibility(View.GONE);
        }
    }
}

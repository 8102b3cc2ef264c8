/*
 * Lets a logged-in user switch new-message notifications on or off and sends the choice to the
 * server when leaving the screen. onCreate builds the header back button and loads the notify
 * value of the locally stored user into a checkbox. The checkbox listener and the row click both
 * record the new value in open and set isPress. The header buttons and the hardware back key both
 * go through isPressSaveSet, and the HTTP reply reaches handler, which closes the screen whether
 * the save worked or not.
 */
package com.veltanex.spuu.activity.brandcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.MyConfigLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 新消息通知
 */
public class MsgNotificationSettingActivity extends BaseActivity implements
        View.OnClickListener {

    final String TAG = LogTagUtil.makeLogTag(MsgNotificationSettingActivity.class);
    /**
     * Request code for the save call and handler code for a successful reply; USER_SETTINGS_FAILD
     * is the handler code for a reply the server marks unsuccessful.
     */
    private final int USER_SETTINGS = 1;
    private final int USER_SETTINGS_FAILD = 2;
    private Button btnBack;
    private Button btnBackThree;
    private Button btnBackFour;
    private TextView txtTitle;
    private MyConfigLinearLayout openNewsNotificationLay;
    private CheckBox openNewsOtheritemChbox;
    private UserManager userManager;
    private BaseActivity baseActivity = null;
    /**
     * Becomes true once the user changes the switch during this visit, even if they change it
     * back, and decides whether leaving sends a save.
     */
    private Boolean isPress = false;

    /**
     * Sent as the notify parameter, "1" for on and "0" for off; every place that sets isPress also
     * writes this value in the same block.
     */
    private String open = "";

    /**
     * Arms the checkbox listener: while false, the next change event is treated as coming from
     * initView and is not recorded.
     */
    private Boolean firstIsNotSetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_notification_setting_view);
        // Must exist before initView, which reads the stored user through it.
        userManager = new UserManager(this);
        initTopStyle();
        initView();
    }

    private void initTopStyle() {
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBackThree = (Button) this.findViewById(R.id.btn_back_three);
        btnBackFour = (Button) this.findViewById(R.id.btn_back_four);
        String sz = "设置";
        // The Double from StringUtils.subCharacter picks the header button, and only that button
        // gets the click listener: 2.0 keeps btnBack, 3.0 uses btnBackThree, 4.0 uses btnBackFour,
        // and a value such as 3.5 or 5 falls to the last branch, which shows the text cut by
        // subCharacter(sz, 4).
        Double strWidth = StringUtils.subCharacter(sz);
        if (strWidth <= 2) {
            btnBack.setOnClickListener(this);
            btnBack.setText(sz);
        } else if (strWidth == 3) {
            btnBackThree.setOnClickListener(this);
            btnBackThree.setText(sz);
            btnBack.setVisibility(View.GONE);
            btnBackThree.setVisibility(View.VISIBLE);
        } else if (strWidth == 4) {
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(sz);
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        } else {
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(StringUtils.subCharacter(sz, 4));
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
        txtTitle = (TextView) this.findViewById(R.id.top_title);
        txtTitle.setText("新消息通知");
    }

    private void initView() {
        baseActivity = new BaseActivity();

        openNewsNotificationLay = (MyConfigLinearLayout) findViewById(R.id.open_news_notification_lay);
        openNewsNotificationLay.setOnClickListener(this);

        openNewsOtheritemChbox = (CheckBox) this
                .findViewById(R.id.open_news_otheritem_chbox_id);
        // A logged-out user gets no checkbox listener and an unclickable box, so the row click can
        // only show a toast.
        if (!baseActivity.isLogined()) {
            openNewsOtheritemChbox.setClickable(false);
        } else {
            // The listener is attached before the stored state is applied, so a setChecked that
            // changes the box reaches it, and firstIsNotSetting keeps that event from counting as
            // a user change.
            openNewsOtheritemChbox
                    .setOnCheckedChangeListener(openNewsOtheritemCheckBoxListener);
            //获取登录用户  若notify  == 0 , 则未开启提醒
            if (userManager.getUserFromDB().getNotify() == 0) {
                // notify 0 means reminders are off; arming the flag here makes the next change
                // count as the user's.
                openNewsOtheritemChbox.setChecked(false);
                firstIsNotSetting = true;
            } else {
                openNewsOtheritemChbox.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back_four:
            case R.id.btn_back_three:
                isPressSaveSet();
                break;
            case R.id.open_news_notification_lay:
                if (!baseActivity.isLogined()) {//根据登录状态判断可否操作
                    Toast.makeText(MsgNotificationSettingActivity.this, "你没有登录不能进行设置！", Toast.LENGTH_SHORT)
                            .show();
                    openNewsOtheritemChbox.setClickable(false);
                } else {
                    // Toggling through setChecked also fires the listener, which, once armed,
                    // writes the same value into open.
                    isPress = true;
                    if (openNewsOtheritemChbox.isChecked()) {
                        openNewsOtheritemChbox.setChecked(false);
                        open = "0";
                    } else {
                        openNewsOtheritemChbox.setChecked(true);
                        open = "1";
                    }
                }
                break;
        }
    }

    protected void isPressSaveSet() {
        // Any toggle sends the request, and the screen is then closed by handler after the reply
        // rather than here.
        if (isPress) {
            //设置  是否开启新消息通知
            List<BasicNameValuePair> parms = new ArrayList<>();
            parms.add(new BasicNameValuePair("notify", open));
            doRequestUrl("http://api.service.example/api/uu/1.1/user/settings", parms, USER_SETTINGS, TAG + "设置消息开关");
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Records a change only when armed; when it is not yet armed, it only arms itself.
     */
    private CompoundButton.OnCheckedChangeListener openNewsOtheritemCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!baseActivity.isLogined()) {
                Toast.makeText(MsgNotificationSettingActivity.this, "你没有登录不能进行设置！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (firstIsNotSetting) {
                    openNewsOtheritemChbox = (CheckBox) buttonView;
                    isPress = true;
                    if (openNewsOtheritemChbox.isChecked()) {
                        open = "1";
                    } else {
                        open = "0";
                    }
                }
                firstIsNotSetting = true;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same save-or-close path as the header buttons instead of
        // reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isPressSaveSet();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHttpSuccess(int requestCode, String responseString) {
        // On success the raw reply goes out as USER_SETTINGS, otherwise as USER_SETTINGS_FAILD;
        // any other request code leaves what at 0, so handler only hides the progress.
        MessageModel model = MessageService.parseJsonToMessage(responseString);
        if (model.isSuccess()) {
            Message msg = new Message();
            if (requestCode == USER_SETTINGS) {
                msg.what = USER_SETTINGS;
            }
            msg.obj = responseString;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            if (requestCode == USER_SETTINGS) {
                msg.what = USER_SETTINGS_FAILD;
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * Runs on the thread that created the activity, so toasts and finish happen there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case USER_SETTINGS://设置开关
                    // The reply carries the updated user, which replaces the local row with the
                    // same id or is inserted if none exists, so the next visit reads the new
                    // notify value.
                    SpUser user = userManager.getUserFromJson(msg.obj.toString());
                    if (userManager.getUserById(user.getId())) {
                        userManager.updateUser(user);
                    } else {
                        userManager.insertUser(user);
                    }
                    Toast.makeText(MsgNotificationSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                case USER_SETTINGS_FAILD:
                    Toast.makeText(MsgNotificationSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
            }
            //清理内存
            System.gc();
        }
    };

}

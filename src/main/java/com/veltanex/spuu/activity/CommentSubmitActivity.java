/*
 * Shows a brand's name, summary and logo from the launching intent and lets the signed-in user
 * rate the brand and write a comment. Tapping the confirm view calls submitComment, which reads
 * the local user and posts title, content, level, brand ID and code, and onHttpSuccess receives
 * the reply. On success an alert is shown whose click listener builds a UCommentLog from the same
 * rating bar, text box and user, returns it with result code 1 and closes the page. spUser is set
 * only in submitComment, so the success listener depends on that call having run first.
 */
package com.veltanex.spuu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.UCommentLog;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSubmitActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = CommentSubmitActivity.class.getSimpleName();
    private Integer brandId;
    private String barCode;
    private String brandPic;
    private String brandName;
    private String brandSummary;
    private String json;
    private EditText contentEditText;
    private RatingBar rateBar;
    private SpUser spUser;
    private ImageLoader mImageLoader;
    private TextView btn_left;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_submit);

        Intent intent = getIntent();
        // getExtras() must not be null here, so the caller has to put extras on the intent; a
        // missing brandId reads as 0 and a missing string reads as null.
        brandId = intent.getExtras().getInt("brandId");//品牌ID
        barCode = intent.getExtras().getString("barCode");//二维码
        brandName = intent.getExtras().getString("brandName");//品牌名称
        brandPic = intent.getExtras().getString("brandPic");//品牌LOGO
        brandSummary = intent.getExtras().getString("brandSummary");//品牌摘要
        json = getIntent().getStringExtra("json");
        String backname = intent.getStringExtra("backname");

        TextView btn_submitSure = (TextView)findViewById(R.id.finish_Btn);//确定
        btn_left = (TextView)findViewById(R.id.btn_left);//取消
        btn_left.setOnClickListener(this);

        rateBar = (RatingBar)findViewById(R.id.ratingBar1);//评分
        ImageView brand_pic = (ImageView)findViewById(R.id.imageView_brand_pic);//品牌LOGO
        TextView brand_name = (TextView)findViewById(R.id.brand_name);//品牌名称
        TextView brand_summary = (TextView)findViewById(R.id.brand_summary);//品牌摘要
        brand_summary.setMovementMethod(ScrollingMovementMethod.getInstance());
        brand_summary.setVerticalScrollBarEnabled(true);//显示滚动条  
        brand_summary.setScrollBarStyle(2);
        // A bundled default picture is put into the logo view before the loader is asked to
        // display brandPic into that same view.
        Bitmap bitmap = ImageUtil.readBitMap(this, R.drawable.default_show);//加载图片
        brand_pic.setImageBitmap(bitmap);
        TextView txt_backname = (TextView)findViewById(R.id.txt_back);
        txt_backname.setText(backname);

        brand_name.setText(brandName);
        brand_summary.setText(brandSummary);
        mImageLoader = new ImageLoader(this);
        mImageLoader.DisplayImage(brandPic, brand_pic, null, null, false, false, 0, false, true);

        contentEditText = (EditText)findViewById(R.id.editText_content);//评论内容
        btn_submitSure.setOnClickListener(new View.OnClickListener() {//完成确定

            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    /**
     * Back finishes with the right-slide animation and then still passes the key on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * Reads the user from the local store on each submit and keeps it in spUser for
     * clickSubmitSuccess. level is the rating bar progress times ten, sent as text, so progress 4
     * gives "40"; an unset brandId is sent as "0". The progress dialog is shown before the request
     * so that it covers the whole round trip.
     */
    public void submitComment() {//提交评论
        spUser = new UserManager(this).getUserFromDB();//取本地用户
        //title:标题 content:内容 level:等级 brandId:品牌ID code:二维码
        List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("title", spUser.getTrueName()), new BasicNameValuePair("content", contentEditText.getText().toString()), new BasicNameValuePair("level", String.valueOf(rateBar.getProgress() * 10)), new BasicNameValuePair("brandId", String.valueOf(brandId)), new BasicNameValuePair("code", barCode));
        ShowProgress("正在提交您的评论，请稍候...");
        doRequestUrl("http://api.app.example/api/uu/1.1/comment/add", params, 1003233, TAG);

    }

    /**
     * Every path hides the progress dialog. A success value of 1 shows the confirmation alert
     * wired to clickSubmitSuccess, and any other value shows the server's message. A body that is
     * not JSON, or lacks success or (on failure) message, ends in the catch and shows a generic
     * failure.
     */
    @Override
    public void onHttpSuccess(int requestCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (Integer.valueOf(jsonObject.getInt("success")) == 1) {
                hideProgress();
                showAlertMessage("提交成功", clickSubmitSuccess);
            } else {
                hideProgress();
                String message = jsonObject.getString("message");
                Log.e(TAG, "登录失败：" + message);
                showAlertMessage(message);
            }
        } catch (JSONException e) {
            hideProgress();
            showAlertMessage("评论提交失败");
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user dismisses the success alert. The level uses the same times-ten rule as
     * submitComment, so the returned comment matches what was sent. The create time is the device
     * clock, formatted as year-month-day hours:minutes:seconds.
     */
    View.OnClickListener clickSubmitSuccess = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyConstant.isRefresh = true;
            // 评论列表（CommentActivity）收到结果 1 后把新评论放在最上面
            UCommentLog comment = new UCommentLog();
            comment.setLevel(rateBar.getProgress() * 10);
            comment.setContent(contentEditText.getText().toString());
            comment.setNickName(spUser.getTrueName());
            comment.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            setResult(1, new Intent().putExtra("comment", comment));
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    };

    /**
     * Only the cancel view is registered with this listener, and it closes the page with the same
     * animation as the back key.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_left:
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        }
    }

    /**
     * The loader's cache is cleared before the superclass teardown, guarded against a loader that
     * was never created.
     */
    @Override
    protected void onDestroy() {
        if(mImageLoader!=null)
            mImageLoader.clearCache();
        super.onDestroy();
    }

}

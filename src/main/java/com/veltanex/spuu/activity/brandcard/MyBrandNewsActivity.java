/*
 * Shows a pull-to-refresh list of news items for one brand, for one card or, when neither id is
 * positive, for the promotion feed, and opens a tapped item in WebViewActivity. The extras read in
 * onCreate fix the source, and the same brand-then-card-then-promotion test picks the title and
 * the endpoint and parameters of every request. Pulling for newer items sends the first item's
 * publish time as startTime and puts the results in front. Loading more sends the last item's
 * publish time as endTime and adds the results at the end, and both fall back to a full load while
 * the list is empty. HTTP callbacks turn each result into a message for handler, which updates
 * mlistData and the adapter.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.adapter.MyBrandNewsAdapter;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.sping.database.manager.SpUserNewsManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯
 */
public class MyBrandNewsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogTagUtil
            .makeLogTag(MyBrandNewsActivity.class);
    /**
     * Request codes, reused as handler codes: GETNEWS replaces the whole list, REFRESHNEWS_START
     * puts new items in front, REFRESHNEWS_END adds them at the end, and FAIL covers an
     * unsuccessful reply or a failed request.
     */
    private static final int GETNEWS = 1;
    private static final int FAIL = 2;
    private static final int REFRESHNEWS_START = 3;
    private static final int REFRESHNEWS_END = 4;

    private TextView tview;
    private TextView notRecord;
    private ListView listShow;
    private Button btnBack;
    private Button btnBackThree;
    private Button btnBackFour;
    /**
     * Text for the header back button, taken from the launching intent.
     */
    private String backname;
    /**
     * Card id as a decimal string; every source choice passes it to Integer.parseInt, so an extra
     * that is not a number throws NumberFormatException.
     */
    private String cardid;
    /**
     * Brand id from the intent, 0 when absent; a value above 0 takes precedence over cardid.
     */
    private int brandid;
    /**
     * Items in display order; index 0 supplies startTime for refresh and the last index supplies
     * endTime for loading more.
     */
    private List<SpUserNews> mlistData = new ArrayList<SpUserNews>();
    private MyBrandNewsAdapter myadapter;
    private PullToRefreshListView mPullToRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_newsall);
        backname = getIntent().getStringExtra("backname");
        cardid = getIntent().getStringExtra("cardid");
        brandid = getIntent().getIntExtra("brandid", 0);
        // A missing card extra becomes "0", so parseInt sees a number and no card is selected.
        if (cardid == null) {
            cardid = "0";
        }

        // When the screen was opened from a push, the notification is cleared; the flag is checked
        // again when leaving.
        if (MyConstant.ISPUSH) {
            ApplicationStatusUtil.clearNotification(this);
        }

        initControl();
        // The progress dialog's cancel action aborts the pending request and closes the screen.
        ShowProgress("正在获取数据", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
                mProgressDialog.dismiss();
                MyBrandNewsActivity.this.finish();
            }
        });
        List<BasicNameValuePair> parms = new ArrayList<>();
        // Example: brandid 5 with cardid "9" sends brandId=5 only, brandid 0 with cardid "9" sends
        // cardId=9, and with both at zero the promotion list is loaded with no parameters.
        if (brandid > 0) {
            parms.add(new BasicNameValuePair("brandId", String.valueOf(brandid)));
            doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_新闻资讯");
        } else if (Integer.parseInt(cardid) > 0) {
            parms.add(new BasicNameValuePair("cardId", cardid));
            doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_最新资讯");
        } else {
            doRequestUrl("http://api.service.example/api/uu/1.1/news/listPromotion", GETNEWS, TAG + "_促销信息");
        }
    }

    private void initControl() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_show);
        listShow = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(refreshListener);
        listShow.setCacheColorHint(Color.alpha(0));
        listShow.setOnItemClickListener(listItemListener);
        listShow.setBackgroundColor(getResources().getColor(R.color.list_bg));

        notRecord = (TextView) findViewById(R.id.not_record_id);

        tview = (TextView) findViewById(R.id.top_title);
        if (brandid > 0) {
            tview.setText("新闻资讯");
        } else if (Integer.parseInt(cardid) > 0) {
            tview.setText("最新资讯");
        } else {
            tview.setText("品牌让利");
        }
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBackThree = (Button) this.findViewById(R.id.btn_back_three);
        btnBackFour = (Button) this.findViewById(R.id.btn_back_four);
        // Same button choice as in the settings screen: btnBack up to 2, btnBackThree at exactly
        // 3, btnBackFour at exactly 4, and otherwise btnBackFour with the text cut by
        // subCharacter(backname, 4).
        Double strWidth = StringUtils.subCharacter(backname);
        if (strWidth <= 2) {
            btnBack.setOnClickListener(this);
            btnBack.setText(backname);
        } else if (strWidth == 3) {
            btnBackThree.setOnClickListener(this);
            btnBackThree.setText(backname);
            btnBack.setVisibility(View.GONE);
            btnBackThree.setVisibility(View.VISIBLE);
        } else if (strWidth == 4) {
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(backname);
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        } else {
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(StringUtils.subCharacter(backname, 4));
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * onRefresh fetches newer items and onMore fetches older ones, through refreshList and
     * moreList.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        public void onRefresh() {
            refreshList();
        }

        public void onMore() {
            moreList();
        }
    };

    private void refreshList() {
        // The reply is handled as REFRESHNEWS_START and placed before the current items; unlike
        // the first load, the promotion request here does send the startTime parameter.
        if (mlistData.size() > 0) {
            String time = mlistData.get(0).getPublishTime();
            List<BasicNameValuePair> parms = new ArrayList<>();
            parms.add(new BasicNameValuePair("startTime", time));
            if (brandid > 0) {
                parms.add(new BasicNameValuePair("brandId", String.valueOf(brandid)));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, REFRESHNEWS_START, TAG + "_最新信息");
            } else if (Integer.parseInt(cardid) > 0) {
                parms.add(new BasicNameValuePair("cardId", cardid));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, REFRESHNEWS_START, TAG + "_最新信息");
            } else {
                doRequestUrl("http://api.service.example/api/uu/1.1/news/listPromotion", parms, REFRESHNEWS_START, TAG + "_促销信息");
            }
        } else {
            // With an empty list there is no time to anchor on, so this repeats the first load
            // under GETNEWS.
            List<BasicNameValuePair> parms = new ArrayList<>();
            if (brandid > 0) {
                parms.add(new BasicNameValuePair("brandId", String.valueOf(brandid)));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_最新信息");
            } else if (Integer.parseInt(cardid) > 0) {
                parms.add(new BasicNameValuePair("cardId", cardid));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_最新信息");
            } else {
                doRequestUrl("http://api.service.example/api/uu/1.1/news/listPromotion", GETNEWS, TAG + "_促销信息");
            }
        }
    }

    private void moreList() {
        if (mlistData.size() > 0) {
            // endTime is the publish time of the last item, and the reply is appended under
            // REFRESHNEWS_END.
            String time = mlistData.get((mlistData.size() - 1)).getPublishTime();
            List<BasicNameValuePair> parms = new ArrayList<>();
            parms.add(new BasicNameValuePair("endTime", time));
            if (brandid > 0) {
                parms.add(new BasicNameValuePair("brandId", String.valueOf(brandid)));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, REFRESHNEWS_END, TAG + "_最新信息");
            } else if (Integer.parseInt(cardid) > 0) {
                parms.add(new BasicNameValuePair("cardId", cardid));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, REFRESHNEWS_END, TAG + "_最新信息");
            } else {
                doRequestUrl("http://api.service.example/api/uu/1.1/news/listPromotion", parms, REFRESHNEWS_END, TAG + "_促销信息");
            }
        } else {
            // As in refreshList, an empty list falls back to a full GETNEWS load.
            List<BasicNameValuePair> parms = new ArrayList<>();
            if (brandid > 0) {
                parms.add(new BasicNameValuePair("brandId", String.valueOf(brandid)));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_最新信息");
            } else if (Integer.parseInt(cardid) > 0) {
                parms.add(new BasicNameValuePair("cardId", cardid));
                doRequestUrl("http://api.service.example/api/uu/1.1/news/list", parms, GETNEWS, TAG + "_最新信息");
            } else {
                doRequestUrl("http://api.service.example/api/uu/1.1/news/listPromotion", GETNEWS, TAG + "_促销信息");
            }
        }
    }

    AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // position is used directly as the index into mlistData.
            SpUserNews news = mlistData.get(position);
            Class<?> nclass = WebViewActivity.class;
            intent.setClass(MyBrandNewsActivity.this, nclass);
            intent.putExtra("webViewTitle", "品牌让利");
            // The web view's back label is this screen's current title.
            intent.putExtra("backtext", tview.getText().toString());
            intent.putExtra("backname", 13);
            // The read URL carries the item's news id followed by the string from
            // BaseActivity.getPostStr().
            String url = "http://api.service.example/api/uu/1.1/news/read?id=" + news.getNewsId() + BaseActivity.getPostStr();
            intent.putExtra(getString(R.string.intent_weburl), url);
            MyBrandNewsActivity.this.startActivity(intent);
            MyBrandNewsActivity.this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    };

    @Override
    public void onHttpSuccess(int requestCode, String responseString) {
        // A reply that arrives while the activity is finishing is dropped before it reaches
        // handler.
        if (isFinishing()) {
            return;
        }
        MessageModel model = MessageService.parseJsonToMessage(responseString);
        Message msg = new Message();
        // A successful reply maps its request code to the same message code, and an unknown code
        // leaves what at 0, which no case handles; any unsuccessful reply becomes FAIL, with obj
        // still holding the raw text.
        if (model.isSuccess()) {
            if (requestCode == GETNEWS) {
                msg.what = GETNEWS;
            } else if (requestCode == REFRESHNEWS_START) {
                msg.what = REFRESHNEWS_START;
            } else if (requestCode == REFRESHNEWS_END) {
                msg.what = REFRESHNEWS_END;
            }
        } else {
            msg.what = FAIL;
        }
        msg.obj = responseString;
        handler.sendMessage(msg);
    }

    @Override
    public void onHttpFail(int requestCode, Throwable e) {
        if (isFinishing()) {
            return;
        }
        Message msg = new Message();
        msg.what = FAIL;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the thread that created the activity. Every branch stops the
     * pull-to-refresh animation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETNEWS:
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        // The parsed data array replaces the whole list, and a null or empty
                        // result hides the list and shows the no-record view instead of setting an
                        // adapter.
                        mlistData = SpUserNewsManager.syncBrand(jsonObj.getJSONArray("data"));
                        if (mlistData != null) {
                            if (mlistData.size() != 0) {
                                // The adapter is created only here; START and END requests are
                                // sent only while mlistData is non-empty, and a non-empty list
                                // first comes from this branch, so myadapter exists by the time
                                // they are sent.
                                myadapter = new MyBrandNewsAdapter(MyBrandNewsActivity.this, mlistData);
                                listShow.setAdapter(myadapter);
                            } else {
                                mPullToRefreshListView.setVisibility(View.GONE);
                                notRecord.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPullToRefreshListView.setVisibility(View.GONE);
                            notRecord.setVisibility(View.VISIBLE);
                        }
                        hideProgress(); // 关闭提示
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                    }
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case REFRESHNEWS_START:
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        List<SpUserNews> lsBrand = new ArrayList<SpUserNews>();
                        lsBrand = SpUserNewsManager.syncBrand(jsonObj.getJSONArray("data"));
                        // New items go first: an old list [A, B] with reply [X] becomes [X, A, B].
                        lsBrand.addAll(mlistData);
                        mlistData = lsBrand;
                        myadapter.setNotifyDataSetChanged(mlistData);
                        mPullToRefreshListView.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESHNEWS_END:
                    try {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        List<SpUserNews> lsBrand = new ArrayList<SpUserNews>();
                        lsBrand = SpUserNewsManager.syncBrand(jsonObj.getJSONArray("data"));
                        // Older items go at the end: [A, B] with reply [C] becomes [A, B, C].
                        mlistData.addAll(lsBrand);
                        myadapter.setNotifyDataSetChanged(mlistData);
                        mPullToRefreshListView.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FAIL:
                    hideProgress();
                    // FAIL can also end the first load, so the progress dialog is hidden before
                    // the alert.
                    showAlertMessageWithOutLoop("加载失败");
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }

            //清理内存
            System.gc();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back_four:
            case R.id.btn_back_three:
                // When the screen was opened from a push, leaving starts the splash screen and
                // clears the flag so later screens do not repeat it.
                if (MyConstant.ISPUSH) {
                    ApplicationStatusUtil.startSplash(MyBrandNewsActivity.this);
                    MyConstant.ISPUSH = false;
                }
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
        }
    }
}

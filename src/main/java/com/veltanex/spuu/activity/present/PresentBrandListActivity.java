/*
 * Shows one brand's collection for the id passed in the "brandid" extra, across three tabs:
 * current holdings, records of additions, and records of reductions. Each tab posts a request
 * through the base activity's doRequestUrl. The reply returns in onHttpSuccess or onHttpFail,
 * which forwards a Message to the handler, and the handler fills or extends that tab's list and
 * updates the count label. buttonClickIndex holds the active tab and is shared state.
 * Pull-to-refresh, load-more, row rendering and item clicks all read it, so it must be set before
 * the tab's list is shown or requested. Each tab's list and count text are cached after the first
 * load, so switching back to a tab does not hit the network again.
 */
package com.veltanex.spuu.activity.present;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.MpCollectBrandId;
import com.veltanex.spuu.model.MpCollectRecord;
import com.veltanex.spuu.model.MpCollectRecordManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.service.MpCollectBrandIdManager;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the back button and the three tab buttons, and as the item
 * click listener for the list.
 */
public class PresentBrandListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    final String TAG = PresentBrandListActivity.class.getSimpleName();

    // 用到常量
    private static final int GETLIST = 1;
    /**
     * These values serve both as the request code passed to doRequestUrl and as the Message.what
     * handled by the handler, so onHttpSuccess can map one straight onto the other. GETLIST,
     * ADDLIST and REDUCELIST replace a tab's list; the *MORE codes append to it; FAIL only stops
     * the refresh indicator.
     */
    private static final int ADDLIST = 2;
    private static final int REDUCELIST = 3;
    private static final int MORE = 4;
    private static final int FAIL = 5;
    private static final int ADDMORE = 6;
    private static final int REDUCEMORE = 7;

    /**
     * Active tab: 1 is holdings, 2 is addition records, 3 is reduction records. It starts at 1
     * because onCreate loads holdings first.
     */
    private int buttonClickIndex = 1;
    private int brandId;
    /**
     * Count labels cached per tab, such as "数量：12" or "记录数：5", so switching tabs can restore the
     * header text without a new request.
     */
    private String numNow;
    private String numAdd;
    private String numReduce;

    // 数据集
    private List<MpCollectBrandId> mpCollectBrandIdList;
    /**
     * Each list stays null until its tab's first successful load. The handler uses null to choose
     * between building a new adapter and clearing and refilling the existing list.
     */
    private List<MpCollectRecord> mpCollectRecordAddList;
    private List<MpCollectRecord> mpCollectRecordReduceList;
    // 使用到的控件
    private TextView btnBack;
    private TextView txtBack;
    private TextView txtTitle;
    private TextView txtCount;
    private PullToRefreshListView pullToMoreView;
    private ListView listShow;
    private Button button1;
    private Button button2;
    private Button button3;

    // 适配器，主要用于ListView承载Adapter用
    private PresentBrandAdapter presentBrandAadapter;
    /**
     * A single record adapter is reused for both record tabs, and it is rebuilt whenever the user
     * switches between them. The ADDMORE and REDUCEMORE handlers notify whichever adapter is
     * currently assigned here.
     */
    private CollectRecordAdapter collectRecordAdapter;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static PresentBrandListActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mp_presentbrand_list);
        instance = this;
        // The brand id is sent as the brandId query parameter on every request; it falls back to 0
        // when the extra is absent.
        brandId = getIntent().getIntExtra("brandid", 0);
        // Views must be bound before request() runs, because the handler writes to txtCount,
        // listShow and pullToMoreView when the reply arrives.
        init();
        initThreeButton();
        initListView();
        request();
    }

    @Override
    public void onDestroy() {
        // The field is cleared only when it still points at this activity, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Initial holdings load. It shows a progress dialog, and the first-load branch of the GETLIST
     * handler hides it.
     */
    private void request() {// 登陆加载列表数据时，配置通用接口，request函数；
        ShowProgress("正在获取现有藏品列表...");
        doRequestUrl("http://api.collect.example/api/app/1.1/collection/list",
                "brandId=" + brandId, GETLIST);
    }

    private void requestAdd() {// 点击"增加记录"button加载列表数据时，配置通用接口，requestAdd函数；
        ShowProgress("正在获取增加记录列表...");
        doRequestUrl("http://api.collect.example/api/app/1.1/collection/addRecord",
                "brandId=" + brandId, ADDLIST);
    }

    private void requestReduce() {// 点击"消减记录"button加载列表数据时，配置通用接口，requestReduce函数；
        ShowProgress("正在获取消减记录列表...");
        doRequestUrl("http://api.collect.example/api/app/1.1/collection/reduction",
                "brandId=" + brandId, REDUCELIST);
    }

    @Override
    public void onHttpSuccess(int requestCode, String jsonData) {
        // 通用解析，判断状态
        MessageModel model = MessageService.parseJsonToMessage(jsonData);
        // Any reply the server flags as unsuccessful goes to the else branch, whatever the request
        // code was.
        if (model.isSuccess()) {
            Message msg = new Message();
            if (requestCode == GETLIST) {// 启动加载数据，加载藏品列表
                msg.what = GETLIST;
            } else if (requestCode == ADDLIST) {// 加载增加记录数据
                msg.what = ADDLIST;
            } else if (requestCode == REDUCELIST) {// 加载消减记录数据
                msg.what = REDUCELIST;
            } else if (requestCode == MORE) {// 加载更多藏品列表数据
                msg.what = MORE;
            } else if (requestCode == ADDMORE) {// 加载更多增加记录数据
                msg.what = ADDMORE;
            } else if (requestCode == REDUCEMORE) {// 加载更多消减记录数据
                msg.what = REDUCEMORE;
            }
            // The raw JSON travels to the handler as msg.obj and is parsed there. A request code
            // outside the six known values leaves what at 0, which the handler ignores.
            msg.obj = jsonData;
            handler.sendMessage(msg);
        } else {
            // On a server-side failure the user sees the server's message, and FAIL stops any pull
            // or load-more indicator that is still spinning.
            hideProgress();
            showAlertMessage(model.getMessage());
            Message msg = new Message();
            msg.what = FAIL;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onHttpFail(int requestCode, Throwable error) {
        // A reply that arrives after the activity has started finishing is dropped, so no dialog
        // is shown on a closing window.
        if (isFinishing()) {
            return;
        }
        hideProgress();
        Message msg = new Message();
        msg.what = FAIL;
        handler.sendMessage(msg);
        showAlertMessage("请求网络失败，请检查手机网络设置！");
    }

    private void initListView() {// 设置ListView
        pullToMoreView = (PullToRefreshListView) findViewById(R.id.list_show);
        pullToMoreView.setOnRefreshListener(refreshListener);
        listShow = pullToMoreView.getRefreshableView();
        listShow.setBackgroundColor(getResources().getColor(R.color.present_bg));
        listShow.setOnItemClickListener(this);
        // Color.alpha(0) is 0, a fully transparent cache color hint, so the list background stays
        // present_bg while scrolling.
        listShow.setCacheColorHint(Color.alpha(0));
        listShow.setBackgroundColor(getResources().getColor(R.color.present_bg));
    }

    /**
     * Pull-to-refresh reloads only the active tab with the same request code as its first load. No
     * progress dialog is shown, because the pull indicator already shows activity and the
     * handler's refill branch does not hide a dialog.
     */
    private void refreshList() {// 刷新列表
        switch (buttonClickIndex) {
            case 1:
                doRequestUrl("http://api.collect.example/api/app/1.1/collection/list",
                        "brandId=" + brandId, GETLIST);
                break;
            case 2:
                doRequestUrl("http://api.collect.example/api/app/1.1/collection/addRecord",
                        "brandId=" + brandId, ADDLIST);
                break;
            case 3:
                doRequestUrl("http://api.collect.example/api/app/1.1/collection/reduction",
                        "brandId=" + brandId, REDUCELIST);
                break;
        }
    }

    private void moreList() {// 加载更多数据
        switch (buttonClickIndex) {
            case 1:
                if (mpCollectBrandIdList != null
                        && mpCollectBrandIdList.size() > 0) {
                    // Paging is cursor based: the createTime of the last loaded holding is sent as
                    // endTime, and the MORE reply is appended after it.
                    doRequestUrl("http://api.collect.example/api/app/1.1/collection/list",
                            "brandId="
                                    + brandId
                                    + "&endTime="
                                    + mpCollectBrandIdList.get(mpCollectBrandIdList.size() - 1).getCreateTime(),
                            MORE);
                } else {
                    // With nothing loaded there is no cursor to page from, so the indicator is
                    // stopped at once instead of being left spinning.
                    pullToMoreView.onRefreshComplete();
                }
                break;
            case 2:
                if (mpCollectRecordAddList != null
                        && mpCollectRecordAddList.size() > 0) {
                    doRequestUrl("http://api.collect.example/api/app/1.1/collection/addRecord",
                            "brandId="
                                    + brandId
                                    + "&endTime="
                                    + mpCollectRecordAddList.get(mpCollectRecordAddList.size() - 1).getCreateTime(),
                            ADDMORE);
                } else {
                    pullToMoreView.onRefreshComplete();
                }
                break;
            case 3:
                if (mpCollectRecordReduceList != null
                        && mpCollectRecordReduceList.size() > 0) {
                    // For the reduction tab the cursor sent as endTime is the last record's id,
                    // not its createTime.
                    doRequestUrl("http://api.collect.example/api/app/1.1/collection/reduction",
                            "brandId="
                                    + brandId
                                    + "&endTime="
                                    + mpCollectRecordReduceList.get(mpCollectRecordReduceList.size() - 1).getId(),
                            REDUCEMORE);
                } else {
                    pullToMoreView.onRefreshComplete();
                }
                break;
        }
    }

    private void init() {//初始化控件
        btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        txtBack = (TextView) findViewById(R.id.txt_back);
        txtBack.setText("个人珍藏");
        txtTitle = (TextView) findViewById(R.id.top_title);
        String religionName = getIntent().getStringExtra("title");
        String subreligionName = "";
        // Titles longer than six characters are cut to six plus "...", so "ABCDEFGH" becomes
        // "ABCDEF...". The caller must supply a "title" extra because its length is read directly.
        if (religionName.length() > 6) {
            subreligionName = religionName.substring(0, 6);
            subreligionName += "...";
        } else {
            subreligionName = religionName;
        }
        txtTitle.setText(subreligionName);
        txtCount = (TextView) findViewById(R.id.txtCount);
    }

    private void initThreeButton() {
        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);
        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(this);
    }

    /**
     * Runs each step on the thread that created the activity, so all list and adapter changes
     * happen on the UI thread. The handler receives messages only from onHttpSuccess and
     * onHttpFail.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETLIST://加载现有藏品列表
                    // First load for holdings: it creates the list, fills it from the JSON, shows
                    // the quantity, and attaches a new adapter. This branch alone hides the
                    // progress dialog that request() opened.
                    if (mpCollectBrandIdList == null) {
                        mpCollectBrandIdList = new ArrayList<MpCollectBrandId>();
                        MpCollectBrandIdManager.parseMpCollectBrandIdList(
                                msg.obj.toString(), mpCollectBrandIdList);
                        numNow =
                                "数量："
                                        + MpCollectBrandIdManager
                                        .getQuantity(msg.obj.toString());
                        txtCount.setText(numNow);
                        presentBrandAadapter = new PresentBrandAdapter(
                                PresentBrandListActivity.this,
                                mpCollectBrandIdList);
                        listShow.setAdapter(presentBrandAadapter);
                        hideProgress();
                        pullToMoreView.onRefreshComplete();
                    } else {
                        // A refresh empties and refills the same list object, so the adapter
                        // already attached to it sees the new rows after notifyDataSetChanged.
                        mpCollectBrandIdList.clear();
                        MpCollectBrandIdManager.parseMpCollectBrandIdList(
                                msg.obj.toString(), mpCollectBrandIdList);
                        numNow =
                                "数量："
                                        + MpCollectBrandIdManager
                                        .getQuantity(msg.obj.toString());
                        txtCount.setText(numNow);
                        presentBrandAadapter.notifyDataSetChanged();
                        pullToMoreView.onRefreshComplete();
                    }
                    break;
                case REDUCELIST://加载消减记录
                    // 第一次加载数据
                    if (mpCollectRecordReduceList == null) {
                        mpCollectRecordReduceList = new ArrayList<MpCollectRecord>();
                        MpCollectRecordManager.parseMpCollectRecordList(
                                msg.obj.toString(), mpCollectRecordReduceList);
                        numReduce =
                                "记录数："
                                        + MpCollectRecordManager
                                        .getQuantity(msg.obj.toString());
                        txtCount.setText(numReduce);
                        collectRecordAdapter = new CollectRecordAdapter(
                                PresentBrandListActivity.this,
                                mpCollectRecordReduceList);
                        listShow.setAdapter(collectRecordAdapter);
                        hideProgress();
                        pullToMoreView.onRefreshComplete();

                    } else {
                        mpCollectRecordReduceList.clear();
                        MpCollectRecordManager.parseMpCollectRecordList(
                                msg.obj.toString(), mpCollectRecordReduceList);
                        numReduce =
                                "记录数："
                                        + MpCollectRecordManager
                                        .getQuantity(msg.obj.toString());
                        txtCount.setText(numReduce);
                        collectRecordAdapter.notifyDataSetChanged();
                        pullToMoreView.onRefreshComplete();
                    }
                    break;
                case MORE://加载更多现有藏品列表
                    // The page is appended to the existing list. moreList only sends MORE when
                    // this list is non-empty, so it is never null here.
                    MpCollectBrandIdManager.parseMpCollectBrandIdList(
                            msg.obj.toString(), mpCollectBrandIdList);
                    presentBrandAadapter.notifyDataSetChanged();
                    pullToMoreView.onRefreshComplete();
                    break;
                case ADDLIST://加载增加记录
                    // Same first-load and refresh split as GETLIST. On first load, the shared
                    // record adapter is replaced by one bound to the addition list.
                    if (mpCollectRecordAddList == null) {
                        mpCollectRecordAddList = new ArrayList<MpCollectRecord>();
                        MpCollectRecordManager.parseMpCollectRecordList(
                                msg.obj.toString(), mpCollectRecordAddList);
                        numAdd =
                                "记录数："
                                        + MpCollectRecordManager.getQuantity(msg.obj.toString());
                        txtCount.setText(numAdd);
                        collectRecordAdapter = new CollectRecordAdapter(
                                PresentBrandListActivity.this, mpCollectRecordAddList);
                        listShow.setAdapter(collectRecordAdapter);
                        hideProgress();
                        pullToMoreView.onRefreshComplete();
                    } else {
                        mpCollectRecordAddList.clear();
                        MpCollectRecordManager.parseMpCollectRecordList(
                                msg.obj.toString(), mpCollectRecordAddList);
                        numAdd =
                                "记录数："
                                        + MpCollectRecordManager
                                        .getQuantity(msg.obj.toString());
                        txtCount.setText(numAdd);
                        collectRecordAdapter.notifyDataSetChanged();
                        pullToMoreView.onRefreshComplete();
                    }
                    break;
                case ADDMORE://加载更多增加记录
                    MpCollectRecordManager.parseMpCollectRecordList(msg.obj.toString(),
                            mpCollectRecordAddList);
                    // This notifies the shared adapter, which the button2 click or the first
                    // ADDLIST load has bound to the addition list.
                    collectRecordAdapter.notifyDataSetChanged();
                    pullToMoreView.onRefreshComplete();
                    break;
                case REDUCEMORE://加载更多消减记录
                    MpCollectRecordManager.parseMpCollectRecordList(msg.obj.toString(),
                            mpCollectRecordReduceList);
                    collectRecordAdapter.notifyDataSetChanged();
                    pullToMoreView.onRefreshComplete();
                    break;
                case FAIL://加载失败
                    // On any failure the pull or load-more indicator is stopped; the lists keep
                    // their previous contents.
                    pullToMoreView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-down triggers a full reload of the active tab, and the load-more gesture triggers a
     * cursor-based page request.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
        }

        @Override
        public void onMore() {
            moreList();
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            case R.id.button1:

                // A pull in progress on the previous tab is ended first, so its indicator does not
                // stay on screen over the new tab.
                pullToMoreView.onRefreshComplete();
                button1.setBackgroundResource(R.drawable.mp_list_bar_button);
                button2.setBackgroundDrawable(null);
                button3.setBackgroundDrawable(null);
                button1.setTextColor(Color.WHITE);
                button2.setTextColor(getResources().getColor(R.color.mp_button_text));
                button3.setTextColor(getResources().getColor(R.color.mp_button_text));
                // The index is set before loading or rebinding, because the refresh, paging and
                // row-rendering code all branch on it.
                buttonClickIndex = 1;
                // A cached list is shown again with its saved count label. Only a tab that has
                // never loaded (null list) goes to the network.
                if (mpCollectBrandIdList == null
                        || mpCollectBrandIdList.size() < 0) {
                    request();

                } else {
                    txtCount.setText(numNow);
                    if (presentBrandAadapter == null) {
                        presentBrandAadapter = new PresentBrandAdapter(
                                PresentBrandListActivity.this,
                                mpCollectBrandIdList);
                    }
                    listShow.setAdapter(presentBrandAadapter);
                }
                if (listShow == null) {
                    initListView();
                }

                break;
            case R.id.button2:

                pullToMoreView.onRefreshComplete();
                button2.setBackgroundResource(R.drawable.mp_list_bar_button);
                button1.setBackgroundDrawable(null);
                button3.setBackgroundDrawable(null);
                button2.setTextColor(Color.WHITE);
                button1.setTextColor(getResources().getColor(R.color.mp_button_text));
                button3.setTextColor(getResources().getColor(R.color.mp_button_text));
                buttonClickIndex = 2;
                if (mpCollectRecordAddList == null
                        || mpCollectRecordAddList.size() < 0) {
                    requestAdd();
                } else {
                    txtCount.setText(numAdd);
                    // A fresh adapter is built over the addition list because the shared record
                    // adapter may still be bound to the reduction list.
                    collectRecordAdapter = null;
                    collectRecordAdapter = new CollectRecordAdapter(
                            PresentBrandListActivity.this, mpCollectRecordAddList);
                    listShow.setAdapter(collectRecordAdapter);
                }
                if (listShow == null) {
                    initListView();
                }

                break;
            case R.id.button3:

                pullToMoreView.onRefreshComplete();
                button3.setBackgroundResource(R.drawable.mp_list_bar_button);
                button2.setBackgroundDrawable(null);
                button1.setBackgroundDrawable(null);
                button3.setTextColor(Color.WHITE);
                button2.setTextColor(getResources().getColor(R.color.mp_button_text));
                button1.setTextColor(getResources().getColor(R.color.mp_button_text));
                buttonClickIndex = 3;
                if (mpCollectRecordReduceList == null
                        || mpCollectRecordReduceList.size() < 0) {
                    requestReduce();
                } else {
                    txtCount.setText(numReduce);
                    collectRecordAdapter = null;
                    // Rebinds the shared record adapter to the reduction list, for the same reason
                    // as in the addition tab.
                    collectRecordAdapter = new CollectRecordAdapter(
                            PresentBrandListActivity.this, mpCollectRecordReduceList);
                    listShow.setAdapter(collectRecordAdapter);
                }
                if (listShow == null) {
                    initListView();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Holdings adapter: each row shows a holding's name and cid from the list it was given. It
     * holds the activity's list object itself, so clearing or appending to that list shows up
     * after notifyDataSetChanged.
     */
    public class PresentBrandAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MpCollectBrandId> mpCollectBrandIdList;

        public PresentBrandAdapter(Context context,
                                   List<MpCollectBrandId> mpCollectBrandIdList) {
            mInflater = LayoutInflater.from(context);
            this.mpCollectBrandIdList = mpCollectBrandIdList;
        }

        @Override
        public int getCount() {
            return mpCollectBrandIdList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the data item; click handling reads the activity's
            // lists by position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.mp_presentbrand_item,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextView txtName = holder.getTxtName();
            TextView txtBranCid = holder.getTxtBranCid();
            txtName.setText(mpCollectBrandIdList.get(index).getName());
            txtBranCid.setText(mpCollectBrandIdList.get(index).getCid());
            return convertView;

        }

        private class ViewHolder {
            TextView txtName;
            TextView txtBrandCid;

            private ViewHolder(View view) {
                txtName = (TextView) view.findViewById(R.id.txt_brand_name);
                txtBrandCid = (TextView) view.findViewById(R.id.txt_brand_cid);
            }

            public TextView getTxtName() {
                return txtName;
            }

            public TextView getTxtBranCid() {
                return txtBrandCid;
            }

        }
    }

    /**
     * Record adapter shared by the addition and reduction tabs. The icons and arrow it draws
     * depend on the active tab, read from buttonClickIndex when each row is drawn.
     */
    public class CollectRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MpCollectRecord> mpCollectRecordList;

        public CollectRecordAdapter(Context context,
                                    List<MpCollectRecord> mpCollectRecordList) {
            mInflater = LayoutInflater.from(context);
            this.mpCollectRecordList = mpCollectRecordList;
        }

        @Override
        public int getCount() {
            return mpCollectRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.mp_presentrecord_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextView createTime = holder.getCreateTime();
            ImageView imgLogo = holder.getImgLogo();
            TextView txtName = holder.getTxtName();
            TextView txtCid = holder.getTxtCid();
            TextView txtNote = holder.getTxtNote();
            ImageView imgArrow = holder.getImgArrow();

            createTime.setText(mpCollectRecordList.get(index).getCreateTime());

            // Type 1 rows get the mp_system icon on the addition tab and the mp_self icon plus an
            // arrow on the reduction tab. Type 2 rows below use mp_get or mp_gift the same way.
            // Rows of other types set neither icon nor quantity text.
            if (mpCollectRecordList.get(index).getType() == 1) {
                if (buttonClickIndex == 2) {// 增加记录
                    imgArrow.setVisibility(View.GONE);
                    imgLogo.setImageResource(R.drawable.mp_system);
                } else if (buttonClickIndex == 3) {// 消减记录
                    imgLogo.setImageResource(R.drawable.mp_self);
                    imgArrow.setVisibility(View.VISIBLE);
                }
                // With a count above 1 the row shows "数量:N", plus "+其他" when the record covers
                // several brands; for example, count 3 with multiple brands shows "数量:3+其他".
                if (mpCollectRecordList.get(index).getCount() > 1) {
                    if (mpCollectRecordList.get(index).isMultiBrand()) {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount()
                                + "+其他");
                    } else {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount());
                    }

                } else {
                    // With a count of 1 or less, a multi-brand record still shows its count plus
                    // "+其他", and a single-brand record shows its customer id instead.
                    if (mpCollectRecordList.get(index).isMultiBrand()) {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount()
                                + "+其他");
                    } else {
                        txtCid.setText(mpCollectRecordList.get(index).getCustomerId());
                    }

                }
            } else if (mpCollectRecordList.get(index).getType() == 2) {
                // The arrow is shown only on the reduction tab, which is the only tab where
                // onItemClick opens a detail screen.
                if (buttonClickIndex == 2) {
                    imgArrow.setVisibility(View.GONE);
                    imgLogo.setImageResource(R.drawable.mp_get);
                } else if (buttonClickIndex == 3) {
                    imgArrow.setVisibility(View.VISIBLE);
                    imgLogo.setImageResource(R.drawable.mp_gift);
                }
                if (mpCollectRecordList.get(index).getCount() > 1) {
                    if (mpCollectRecordList.get(index).isMultiBrand()) {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount()
                                + "+其他");
                    } else {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount());
                    }

                } else {
                    if (mpCollectRecordList.get(index).isMultiBrand()) {
                        txtCid.setText("数量:"
                                + mpCollectRecordList.get(index).getCount()
                                + "+其他");
                    } else {
                        txtCid.setText(mpCollectRecordList.get(index).getCustomerId());
                    }

                }
            }
            // Name and note are set for every row, whatever its type.
            txtName.setText(mpCollectRecordList.get(index).getName());
            txtNote.setText(mpCollectRecordList.get(index).getText());
            return convertView;

        }

        private class ViewHolder {
            TextView createTime;
            ImageView imgLogo;
            TextView txtName;
            TextView txtCid;
            TextView txtNote;
            ImageView imgArrow;

            private ViewHolder(View view) {
                createTime = (TextView) view.findViewById(R.id.createTime);
                imgLogo = (ImageView) view.findViewById(R.id.img_logo);
                txtName = (TextView) view.findViewById(R.id.txt_name);
                txtCid = (TextView) view.findViewById(R.id.txt_cid);
                txtNote = (TextView) view.findViewById(R.id.txt_note);
                imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
            }

            public ImageView getImgArrow() {
                return imgArrow;
            }

            public TextView getCreateTime() {
                return createTime;
            }

            public ImageView getImgLogo() {
                return imgLogo;
            }

            public TextView getTxtName() {
                return txtName;
            }

            public TextView getTxtCid() {
                return txtCid;
            }

            public TextView getTxtNote() {
                return txtNote;
            }
        }
    }

    /**
     * What a tap does depends on the active tab. Holdings open a web page, addition records do
     * nothing, and reduction records open a detail screen chosen by record type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (buttonClickIndex) {
            case 1:
                String brandName = txtTitle.getText().toString();
                // The title shown as the back label is shortened or padded to suit the next
                // screen: "ABCDE" becomes "ABC...", "ABC" becomes "A B C", and "AB" becomes "A"
                // and "B" with four spaces between. Lengths 1 and 4 pass through unchanged, and
                // the title may already end in "..." from init.
                if (brandName.length() > 4) {
                    brandName = brandName.substring(0, 3);
                    brandName += "...";
                } else {
                    if (brandName.length() == 3) {
                        brandName = brandName.substring(0, 1) + " "
                                + brandName.substring(1, 2) + " "
                                + brandName.substring(2);
                    } else if (brandName.length() == 2) {
                        brandName = brandName.substring(0, 1) + "    "
                                + brandName.substring(1);
                    }
                }
                // The holding's URL is passed under the key from R.string.intent_weburl, together
                // with a fixed page title, back-name code 13 and the formatted back text.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(this.getString(R.string.intent_weburl),
                        mpCollectBrandIdList.get(position).getUrl());
                intent.putExtra("webViewTitle", "藏品详情");
                intent.putExtra("backname", 13);
                intent.putExtra("backtext", brandName);
                startActivity(intent);
                break;
            case 2:

                // Addition records open no detail screen; their rows also hide the arrow.
                break;
            case 3:
                // Reads from the reduction list by the reported position, which matches the rows
                // the shared adapter is showing on this tab.
                MpCollectRecord mpCollectRecord = mpCollectRecordReduceList
                        .get(position);
                // Type 1 records pass the whole record as a Serializable, along with the caller's
                // class name under "from". Type 2 records below pass only the record id.
                if (mpCollectRecord.getType() == 1) {
                    Intent intent2 = new Intent();
                    intent2.setClass(this, UseSelfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", mpCollectRecord);
                    intent2.putExtras(bundle);
                    intent2.putExtra("from", "PresentBrandListActivity");
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if (mpCollectRecord.getType() == 2) {
                    Intent intent3 = new Intent();
                    String recordId = mpCollectRecord.getId();
                    intent3.setClass(this, PresentMsgRecordActivity.class);
                    intent3.putExtra("id", recordId);
                    startActivity(intent3);

                }
                break;
        }

    }
}

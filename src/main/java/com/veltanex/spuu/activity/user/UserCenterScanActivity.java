/*
 * Shows the user's scan history as a pull-to-refresh list and opens a detail screen when a row is
 * tapped. onCreate builds the rows from SysParameter.scanJson through UScanLogManager, or asks the
 * server for the list when that gives no rows. Server replies reach onHttpSuccess, which posts a
 * Message keyed by request type; the handler then updates scanLogList, endTime and the adapter on
 * the main thread. onItemClick reads scanLogList by row position, so that list must stay in the
 * same order as the adapter's rows.
 */
package com.veltanex.spuu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.ScanDetailActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.model.UScan;
import com.veltanex.spuu.model.UScanLog;
import com.veltanex.spuu.sping.database.manager.UBrandManager;
import com.veltanex.spuu.sping.database.manager.UScanLogManager;
import com.veltanex.spuu.sping.database.manager.UScanManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.view.refreshmore.PullToRefreshBase;
import com.veltanex.spuu.view.refreshmore.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我的-扫码记录
 */
public class UserCenterScanActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /*控件 */
    private TextView btnBack, notRecord;
    private TextView textView;
    private ListView listShow;
    /*PullToRefreshListView*/
    private PullToRefreshListView mPullToRefreshListView;
    /*数据 */
    private List<HashMap<String, Object>> data;
    /**
     * Stays null until a list has been shown; the HTTPFAIL branch uses null to decide whether to
     * show the empty-state view instead of keeping existing rows.
     */
    private CornerListViewAdapter adapter;
    /*dao */
    private UScanLogManager uScanLogManager;
    //扫码集合
    private List<UScanLog> scanLogList;
    /*常量 */
    private final int GETSCANLOG = 0;
    /**
     * These values match the requestType codes given to doRequestUrl (0 for the first load, 1 for
     * both refresh directions, 2 for a row lookup), and onHttpSuccess maps them one to one.
     */
    private final int REFRESHSCANLOG = 1;
    private final int SCANLOGBYMOBILE = 2;
    private final int HTTPFAIL = 3;
    // 结束时间
    private String endTime = "";

    /**
     * Barcode of the row tapped last; onItemClick sets it and the SCANLOGBYMOBILE branch passes it
     * on to the detail screen.
     */
    private String bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.usercenter_scanrecord);

        textView = (TextView) findViewById(R.id.textView1);
        notRecord = (TextView) findViewById(R.id.not_record_id);
        btnBack = (TextView) findViewById(R.id.btn_left);
        btnBack.setOnClickListener(backClick);
        // 初始化数据库
        uScanLogManager = new UScanLogManager();
        // 初始化数据
        data = uScanLogManager.getList(uScanLogManager.updateDB(SysParameter.scanJson));

        initControl();

        // With no cached rows, a first request is sent with no parameters and the GETSCANLOG
        // branch builds the list when the reply arrives.
        if (data.size() == 0) {// 无缓存数据时从网络获取
            this.ShowProgressFinish("正在获取数据");
            doRequestUrl("http://api.scanrecord.example/api/uu/1.1/scanlog/myList", "", GETSCANLOG);
        } else {
            // This path needs the launching Intent to carry "count" and "json" extras; getExtras()
            // is dereferenced without a check.
            String count = getIntent().getExtras().getString("count");
            String json = getIntent().getExtras().getString("json");
            scanLogList = uScanLogManager.updateDB(json);
            // Records are kept newest first, so the last element is the oldest; its createTime
            // becomes the cursor for loading more.
            endTime = scanLogList.get(scanLogList.size() - 1).getCreateTime();
            String style = count.replaceAll("共", "").replaceAll("条记录", "");
            textView.setText("扫码记录");
            adapter = new CornerListViewAdapter(UserCenterScanActivity.this, data);
            listShow.setAdapter(adapter);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_show);
        // One listener serves both directions: onRefresh for pull-down and onMore for pull-up.
        mPullToRefreshListView.setOnRefreshListener(refreshListener);
        listShow = mPullToRefreshListView.getRefreshableView();
        listShow.setOnItemClickListener(this);
        // 处理listview 滑过背景阴影
        listShow.setCacheColorHint(Color.alpha(0));
    }

    // 返回按钮
    View.OnClickListener backClick = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 下拉刷新
     *
     * @Title: refreshListener
     * @Description: 下拉刷新
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 通知之前置空集合
            refreshList();
        }

        @Override
        public void onMore() {
            // 加载更多
            moreList();
        }
    };

    /**
     * 刷新
     *
     * @Description: 刷新扫码记录
     */
    private void refreshList() {
        // 刷新
        if (scanLogList.size() > 0) {
            // The first record is the newest, so startTime asks the server only for records
            // created after it.
            String updateTime = scanLogList.get(0).getCreateTime();
            String urlParam = "startTime=" + updateTime;
            // Both directions use the same request type; the handler tells the batches apart by
            // their timestamps.
            doRequestUrl("http://api.scanrecord.example/api/uu/1.1/scanlog/myList", urlParam, REFRESHSCANLOG);
        } else {
            // Nothing is loaded yet, so there is no cursor to page from; only the spinner is
            // stopped.
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 加载更多
     *
     * @Description: 加载更多数据
     */
    private void moreList() {
        // 加载更多
        if (scanLogList.size() > 0) {
            // endTime holds the oldest loaded createTime, so the server returns older records.
            String urlParam = "endTime=" + endTime;
            doRequestUrl("http://api.scanrecord.example/api/uu/1.1/scanlog/myList", urlParam, REFRESHSCANLOG);
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    // 网络请求完成
    @Override
    public void onHttpSuccess(int requestType, String message) {
        // Replies can arrive after the screen has closed; they are dropped before any view is
        // touched.
        if (this.isFinishing()) {
            // 当前的界面已经被finish掉，不再处理请求到的数据
            return;
        }
        this.hideProgress();
        // 网络请求完成解析获取数据
        MessageModel model = MessageService.parseJsonToMessage(message);
        Message msg = new Message();
        if (model.isSuccess()) {
            if (requestType == 0) {
                msg.what = GETSCANLOG;
            } else if (requestType == 1) {
                msg.what = REFRESHSCANLOG;
            } else if (requestType == 2) {
                msg.what = SCANLOGBYMOBILE;
            }
            msg.obj = message;
            handler.sendMessage(msg);
        } else {
        	// A failed row lookup (type 2) posts nothing: the progress dialog is already hidden
        	// above, and no alert appears.
        	if(requestType != 2) {
        		msg.what = HTTPFAIL;
        		handler.sendMessage(msg);
        	} 
        }

    }

    /**
     * 消息处理
     */
    Handler handler = new Handler() {
        // Holds the most recent refresh or load-more batch.
        private List<UScanLog> addscanLogList;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Queued messages can still be handled after finish(), so views are left alone once
            // the activity is closing.
            if (UserCenterScanActivity.this.isFinishing()) {
                //当前Activity已经不存在了，防止响应lose exception
                return;
            }
            switch (msg.what) {
                case GETSCANLOG:// 首次加载
                    hideProgress();
                    // The first load replaces both scanLogList and the adapter rows, so they come
                    // from the same parsed records.
                    scanLogList = uScanLogManager.updateDB(msg.obj.toString()); 
                    // 判断内存中数据集合是否存在数据
                    data = uScanLogManager.getList(scanLogList);
                    // On an empty result the list is hidden and the adapter stays null.
                    // scanLogList is then empty, so later pulls only stop the spinner and never
                    // reach the adapter.
                    if (data == null || data.size() == 0) {
                        mPullToRefreshListView.setVisibility(View.GONE);
                        notRecord.setVisibility(View.VISIBLE);
                        break;
                    }
                    // 计算出最后一条数据的结束时间
                    endTime = scanLogList.get(scanLogList.size() - 1).getCreateTime();

                    // 获取条数,设置标题
                    String count = "" + SysParameter.scanCount;
                    String style = count.replaceAll("共", "").replaceAll("条记录", "");
                    textView.setText("扫码记录");
                    adapter = new CornerListViewAdapter(UserCenterScanActivity.this, data);
                    listShow.setAdapter(adapter);
                    break;
                case REFRESHSCANLOG:// 下拉刷新和加载更多
                    // Parses the new batch; a batch of size zero leaves the list and cursor
                    // unchanged.
                    addscanLogList = uScanLogManager.refreshDB(msg.obj.toString());// 返回上面查询数据集合
                    if (addscanLogList.size() != 0) {
                        // 由于集合按照时间倒叙，下拉刷新得到的较新记录放在前面，加载更多的放在后面；保存最后一条结束时间，只有获取上拉方法使用
                        if (addscanLogList.get(0).getCreateTime().compareTo(scanLogList.get(0).getCreateTime()) > 0) {
                            scanLogList.addAll(0, addscanLogList);
                        } else {
                            scanLogList.addAll(addscanLogList);
                        }
                        // Recomputed after every merge so the next load-more starts below the
                        // oldest record now held.
                        endTime = scanLogList.get(scanLogList.size() - 1).getCreateTime();
                        // Rebuilds the row maps from the whole merged list, so the rows keep the
                        // same order as scanLogList.
                        adapter.setnotifyDataSetChanged(uScanLogManager.getList(scanLogList));
                    }
                    // Runs even for an empty batch, so the refresh indicator never stays stuck.
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case SCANLOGBYMOBILE: // 点击扫码记录后跳转界面
                    // 获取扫码数据
                    try {
                        // 接收发过来的json
                        String s = msg.obj.toString();
                        UScan scan = UScanManager.parseJsonToUScan(s);
                        // The card type is read here and only used for the web view branch.
                        String type = UBrandManager.parseJsonForCard(s);
                        // "json" opens the native detail screen and "html" opens the record's URL
                        // in a web view; any other display type opens nothing.
                        if (scan.getDisplayType().equals("json")) {
                            // json
                            UBrand brand = UBrandManager.parseJsonToBrand(s);
                            // 跳转到Activity
                            Intent intent = new Intent();
                            intent.putExtra("json", s);
                            intent.putExtra("barCode", bar);
                            intent.putExtra("brand", brand);
                            intent.putExtra("backname", 1);
                            intent.setClass(UserCenterScanActivity.this, ScanDetailActivity.class);
                            startActivity(intent);
                        } else if (scan.getDisplayType().equals("html")) {
                            UBrandManager.parseJsonForHTML(s);
                            String url = scan.getUrl();
                            String intent_url = url;
                            Intent intent = new Intent(UserCenterScanActivity.this, WebViewActivity.class);
                            intent.putExtra("backname", 8);
                            intent.putExtra("webViewTitle", "扫码详情");
                            intent.putExtra("type", type);
                            intent.putExtra(getString(R.string.intent_weburl), intent_url);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the user stays on the list.
                        e.printStackTrace();
                    }
                    break;
                case HTTPFAIL:// 网络请求失败
                    // If a list is already shown, its rows are kept and only the alert appears.
                    if (adapter == null) {
                        notRecord.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                    mPullToRefreshListView.onRefreshComplete();
                    hideProgress();
                    showAlertMessage("加载失败");
                    break;
                default:
                    break;
            }
        }

    };

    // 扫码记录点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

        // The click position is used directly as an index into scanLogList, which relies on the
        // rows and that list sharing one order.
        int id = scanLogList.get(position).getId();
        bar = scanLogList.get(position).getBarCode();
        // 加载进度条
        this.ShowProgress("正在加载...", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
                hideProgress();
            }
        });

        String urlParam = "?&id=" + id + "&innerUsage=" + 1;
        // Request type 2 routes the reply to the SCANLOGBYMOBILE branch.
        doRequestUrl("http://api.scanrecord.example/api/uu/1.1/scanlog/byMobile", urlParam, 2);
    }

    /**
     * 扫码记录适配器
     */
    public class CornerListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> scanList;

        public CornerListViewAdapter(Context context, List<HashMap<String, Object>> list) {
            this.mInflater = LayoutInflater.from(context);
            // Keeps the list reference it is given; rows read this list on each getView.
            this.scanList = list;
        }

        /**
         * Swaps in a newly built list and redraws; the handler passes a fresh list after each
         * merge.
         */
        public void setnotifyDataSetChanged(List<HashMap<String, Object>> list) {
            scanList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return scanList.size();
        }

        public Object getItem(int position) {
            return scanList.get(position);
        }

        public long getItemId(int position) {
            // Every item id is 0; clicks are resolved by position only.
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Recycled row views are reused, and a layout is inflated only when none is supplied.
            if (view == null) {

                view = mInflater.inflate(R.layout.usercenter_scan_record, null);
            }
            TextView brandView = (TextView) view.findViewById(R.id.usercenter_column_a);
            // Brand names longer than 8 characters are cut to their first 8 followed by "..."; a
            // 10-character name shows 8 characters and "...", while an 8-character name is shown
            // whole.
            if (scanList.get(position).get("brandName").toString().length() > 8) {
                brandView.setText((scanList.get(position).get("brandName").toString()).substring(0, 8) + "...");
            } else {
                brandView.setText(scanList.get(position).get("brandName").toString());
            }
            TextView timeView = (TextView) view.findViewById(R.id.usercenter_column_b);
            // Keeps only the first 10 characters of updateTime, so a longer timestamp loses its
            // tail and shorter values are shown unchanged.
            if (scanList.get(position).get("updateTime").toString().length() > 10) {
                timeView.setText((scanList.get(position).get("updateTime").toString()).substring(0, 10));
            } else {
                timeView.setText(scanList.get(position).get("updateTime").toString());
            }
            return view;
        }
    }
}

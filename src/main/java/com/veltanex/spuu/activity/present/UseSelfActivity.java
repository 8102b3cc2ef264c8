/*
 * Lets the user mark scanned items as kept for own use, or shows an earlier record read-only.
 * onCreate binds the views and then reads the intent. With a CollectionScan extra, the codes whose
 * status is 0 are joined into barcode, and the remark is limited by a weighted 140-unit count.
 * Submitting posts both values with request code 0. onHttpSuccess turns the reply into a Message
 * for handler, so the result is shown on the thread that created the activity. With from
 * "PresentBrandListActivity", a MpCollectRecord is shown instead and the submit controls are
 * hidden.
 */
package com.veltanex.spuu.activity.present;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.decoderesult.ScanPresentListActivity;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.MpCollectRecord;
import com.veltanex.spuu.sping.service.MessageService;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class UseSelfActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private TextView txtBack;
    private TextView txtTitle;
    private Button btnSubmit;
    private EditText editMask;
    /**
     * Read only by initView, together with name.
     */
    private int count = 0;
    private String name;
    private TextView txtCount;
    private String from = "";
    private String time;
    private String remark;
    private TextView btnBack;
    private TextView txtInfoTip;
    private CollectionScan scan;
    private String codes;
    private List<CollectionScan> scanList;
    private String mask;
    /**
     * Number of items to submit. It is either counted in initScanList or taken from the
     * "scancount" extra when codeRegion is set.
     */
    private int scanCount = 0;
    /**
     * Index of the last status-0 item in scanList, used for the title when only one item is
     * selected.
     */
    private int position = 0;
    private String barcode = "";
    /**
     * Set from the "coderegion" extra. When true, scanCount comes from the intent and the submit
     * request adds status=1.
     */
    private boolean codeRegion;
    /**
     * Start and end of the text inserted by the latest edit, kept so afterTextChanged can remove
     * exactly that insertion.
     */
    private int startPosition = 0;
    private int afterPosition = 0;
    /**
     * Units still available for the remark. It starts at the 140-unit limit.
     */
    private int editNum = 140;


    TextWatcher maskWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            startPosition = start;
            // count here is the number of new characters, so afterPosition is the end of the
            // inserted range.
            afterPosition = start + count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            double editLength = 0;
            for (int i = 0; i < editable.length(); i++) {
                // Type 5 is Character.OTHER_LETTER, which includes CJK ideographs. Each such
                // character costs one unit and every other character costs half. For example, 100
                // ideographs plus 60 ASCII characters weigh 130 units, leaving 10.
                int type = Character.getType(editable.charAt(i));
                if (type == 5) {
                    editLength = editLength + 1;
                } else {
                    editLength = editLength + 0.5;
                }
            }

            // Rounding down means 139.5 units leave 0 and an odd half unit is dropped from the
            // remaining count.
            editNum = (int) Math.floor(140 - editLength);
            if (editNum < 0) {
                // Removes the whole insertion that went over the limit. For example, pasting 10
                // ideographs when 135 units are used gives 145 and editNum -5, so all 10 are
                // dropped. The delete runs this watcher again and recomputes editNum, so the tip
                // below shows the value after the deletion.
                s.delete(startPosition, afterPosition);
            }

            txtInfoTip.setText("还可以输入" + editNum + "字");
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mp_useself);

        // initControl must run first, because initIntent writes into txtBack and txtCount, which
        // it looks up.
        initControl();
        initIntent();

    }

    private void initControl() {
        //返回
        btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        txtBack = (TextView) findViewById(R.id.txt_back);


        txtTitle = (TextView) findViewById(R.id.top_title);
        txtTitle.setText("自用信息");

        //提交
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        txtCount = (TextView) findViewById(R.id.txt_count_content);
        //剩余字数显示
        txtInfoTip = (TextView) findViewById(R.id.txt_tip);

        //我能写的评论
        editMask = (EditText) findViewById(R.id.edit_mask);
        editMask.addTextChangedListener(maskWatcher);

        // The order of checks matters. If both the brand list and the web view are open, the
        // collection-detail label wins over the other two.
        if (PresentBrandListActivity.instance != null && WebViewActivity.instance != null) {
            txtBack.setText("藏品详情");
        } else if (ScanPresentListActivity.instance != null) {
            txtBack.setText("扫码列表");
        } else if (WebViewActivity.instance != null) {
            txtBack.setText("扫码详情");
        }
    }

    private void initScanList(List<CollectionScan> scanList) {
        if (scanList != null && scanList.size() > 0) {
            // In code-region mode, scanCount already came from the intent and must not be reset or
            // recounted here.
            if (!codeRegion) {
                scanCount = 0;
            }

            for (int i = 0; i < scanList.size(); i++) {
                if (scanList.get(i).getStatus() == 0) {
                    position = i;
                    if (!codeRegion) {
                        scanCount++;
                    }
                    String code = scanList.get(i).getCode();
                    // Codes are appended to any existing barcode value, separated by commas, and
                    // then the trailing comma is cut. For example, statuses [0,1,0] with codes
                    // A,B,C give "A,C", scanCount 2 and position 2. If no item has status 0,
                    // barcode stays empty.
                    barcode = barcode + code + ",";
                }
            }
            if (barcode.length() >= 1) {
                barcode = barcode.substring(0, barcode.length() - 1);
            }
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // Record mode: the saved remark is shown disabled and not focusable, and the tip, submit
        // button and remark label are hidden at the end.
        if (from.equals("PresentBrandListActivity")) {
            MpCollectRecord record = (MpCollectRecord) getIntent().getExtras().getSerializable("record");
            txtBack.setText("珍品记录");
            EditText edit = (EditText) findViewById(R.id.edit_mask);
            edit.setBackgroundResource(R.drawable.mp_content_bg);
            edit.setPadding(16, 16, 16, 16);
            edit.setText(record.getText());
            edit.setFocusable(false);
            edit.setEnabled(false);
            // A record covering more than one item, like a single record that spans several
            // brands, shows time and count in timelayout with an arrow. Tapping it opens the code
            // list. A single-brand, single-item record uses the _in views and has no link.
            if (record.getCount() > 1) {
                TextView txtTime = (TextView) findViewById(R.id.txt_time_content);
                txtTime.setText(record.getCreateTime());
                TextView txtCount = (TextView) findViewById(R.id.txt_count_content);
                if (record.isMultiBrand()) {
                    // Multi-brand records append "+其他" after the count.
                    txtCount.setText(record.getName() + " 数量" + record.getCount() + "+" + "其他");
                } else {
                    txtCount.setText(record.getName() + " 数量" + record.getCount());
                }


                RelativeLayout totalTime = (RelativeLayout) findViewById(R.id.timelayout);

                totalTime.setVisibility(View.VISIBLE);
                //时间箭头，显示扫码详情
                RelativeLayout scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
                scanLayout.setBackgroundResource(R.drawable.home_content_bg);
                scanLayout.setOnClickListener(layoutTitleClick);
                ImageView arrImg = (ImageView) findViewById(R.id.img_arrow);
                arrImg.setVisibility(View.VISIBLE);
            } else {
                TextView txtCount = (TextView) findViewById(R.id.txt_count_content);

                if (record.isMultiBrand()) {
                    //时间显示
                    TextView txtTime = (TextView) findViewById(R.id.txt_time_content);
                    txtTime.setText(record.getCreateTime());
                    RelativeLayout totalTime = (RelativeLayout) findViewById(R.id.timelayout);
                    totalTime.setVisibility(View.VISIBLE);
                    //时间箭头，显示扫码详情
                    RelativeLayout scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
                    scanLayout.setBackgroundResource(R.drawable.home_content_bg);
                    scanLayout.setOnClickListener(layoutTitleClick);
                    ImageView arrImg = (ImageView) findViewById(R.id.img_arrow);
                    arrImg.setVisibility(View.VISIBLE);
                    txtCount.setText(record.getName() + "数量" + record.getCount() + "+其他");
                } else {
                    //时间显示
                    TextView txtTime = (TextView) findViewById(R.id.txt_time_content_in);
                    txtTime.setText(record.getCreateTime());

                    //名称显示
                    txtCount.setText(record.getName());
                    RelativeLayout totalTime = (RelativeLayout) findViewById(R.id.timelayout_in);
                    totalTime.setVisibility(View.VISIBLE);
                }

            }
            TextView tipContent = (TextView) findViewById(R.id.txt_tip);
            tipContent.setVisibility(View.GONE);
            Button btnSubmit = (Button) findViewById(R.id.btn_submit);
            btnSubmit.setVisibility(View.GONE);
            TextView remark = (TextView) findViewById(R.id.txt_remark);
            remark.setVisibility(View.GONE);
        } else {
            // Scan mode: the scan extra is required here, because its list drives both barcode and
            // the count line.
            scan = (CollectionScan) intent.getSerializableExtra("scan");
            this.codeRegion = intent.getBooleanExtra("coderegion", false);
            if (codeRegion) {
                this.scanCount = intent.getIntExtra("scancount", 0);
            }
            this.scanList = scan.getList();
            this.initScanList(scanList);
            // With exactly one item, its title is shown. Otherwise the total is shown as "共N件".
            if (scanCount == 1) {
                txtCount.setText(scanList.get(position).getTitle());
            } else {
                txtCount.setText("共" + scanCount + "件");
            }

        }
    }

    private void initView() {
        if (count > 1) {
            txtCount.setText(count);
        } else {
            txtCount.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.btn_submit:
                ShowProgress("正在提交...");
                mask = editMask.getText().toString();
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("codes", barcode));
                params.add(new BasicNameValuePair("remark", mask));
                // Code-region submissions send an extra status of 1. Otherwise only codes and
                // remark are sent.
                if (codeRegion) {
                    params.add(new BasicNameValuePair("status", "1"));
                }
                String url = "http://api.example/api/uu/1.1/collection/ownUse";
                // Request code 0 is the value onHttpSuccess maps to SUBMIT.
                doRequestUrl(url, params, 0, "自用");
                break;
            default:
                break;
        }
    }

    private void finishActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * 跳转到扫码列表页面
     */
    private View.OnClickListener layoutTitleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This listener is only attached in record mode, so the "record" extra was already
            // read successfully in initIntent.
            MpCollectRecord record = (MpCollectRecord) (getIntent().getSerializableExtra("record"));
            Intent intent = new Intent(UseSelfActivity.this, ReduceCodeListActivity.class);
            intent.putExtra("id", record.getId());
            intent.putExtra("from", "UseSelfActivity");
            startActivity(intent);
            UseSelfActivity.this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    };

    /**
     * These values must match the what codes set in onHttpSuccess: 0 for success, 1 for failure.
     */
    private static final int SUBMIT = 0;
    private static final int SUBMITFAIL = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUBMIT:
                    hideProgress();

                    showAlertMessage("物品已记录为自用,您可以在物品历史记录查看", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // After the user confirms, each screen in the scan flow that is still
                            // open is finished and its static instance cleared.
                            // CollectPresentActivity is kept but flagged to refresh, and then this
                            // activity closes with the right-slide animation.
                            if (CaptureContinueActivity.instance != null && !CaptureContinueActivity.instance.isFinishing()) {
                                CaptureContinueActivity.instance.finish();
                                CaptureContinueActivity.instance = null;
                            }
                            if (ScanPresentListActivity.instance != null && !ScanPresentListActivity.instance.isFinishing()) {
                                ScanPresentListActivity.instance.finish();
                                ScanPresentListActivity.instance = null;
                            }
                            if (WebViewActivity.instance != null && !WebViewActivity.instance.isFinishing()) {
                                WebViewActivity.instance.finish();
                                WebViewActivity.instance = null;
                            }
                            if (PresentBrandListActivity.instance != null && !PresentBrandListActivity.instance.isFinishing()) {
                                PresentBrandListActivity.instance.finish();
                                PresentBrandListActivity.instance = null;
                            }
                            if (CollectPresentActivity.instance != null && !CollectPresentActivity.instance.isFinishing()) {
                                CollectPresentActivity.instance.setIsUpdate(true);
                            }
                            finishActivity();
                        }
                    });
                    break;
                case SUBMITFAIL:
                    hideProgress();

                    // Failure shows the message text that onHttpSuccess put in obj.
                    showAlertMessage(msg.obj.toString());

                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onHttpSuccess(int requestCode, String returnStr) {
        super.onHttpSuccess(requestCode, returnStr);
        MessageModel msgModel = MessageService.parseJsonToMessage(returnStr);
        // A new Message has what 0, so every successful reply, whatever the request code, is
        // handled as SUBMIT. Every failure becomes SUBMITFAIL.
        Message msg = new Message();
        if (msgModel.isSuccess()) {
            switch (requestCode) {
                case 0:
                    msg.what = 0;
                    break;
                default:
                    break;
            }
        } else {
            msg.what = 1;
        }
        // The server message is attached in both cases, but only the failure branch displays it.
        msg.obj = msgModel.getMessage();
        handler.sendMessage(msg);
    }

}

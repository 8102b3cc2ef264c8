/*
 * Shows a card's coupons in a grid and opens a coupon's detail or the coupon history. onCreate
 * reads the cardid and backname extras, clears the push notification when ISPUSH is set, sets up
 * the back button and starts a CouponTask with cid and type "0". initCouponDate turns a JSON
 * response into DiscountCoupon objects for the adapter, or shows the empty-state view instead.
 * Tapping an item sends the chosen coupon to CouponDetailActivity.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CouponTask;
import com.veltanex.spuu.adapter.DiscountCouponAdapter;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.DiscountCoupon;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券页面
 */
public class DiscountCouponActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	
	/**
	 * Stays null until initCouponDate runs; the history button checks this to decide whether to
	 * send an empty cardid.
	 */
	private List<DiscountCoupon> discountCouponList = null;
	private MyGridView myGridView;
	private TextView btnHistory;
	private DiscountCouponAdapter adapter;
	/**
	 * Overwritten by the cardid extra in onCreate and passed on to the detail and history screens.
	 */
	private String cardid ="0";
    private Button btnBack;
    private Button btnBackThree;
    private Button btnBackFour;
	private TextView txtTitle;
	private ScrollView scroll;
	private TextView notRecord;

	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    super.setContentView(R.layout.aitao_discount_coupon);
	    // 接收back返回值
	    cardid = getIntent().getStringExtra("cardid");
	    String backtitle = getIntent().getStringExtra("backname");
	    if (MyConstant.ISPUSH) {
               ApplicationStatusUtil.clearNotification(this);
        }
	    initView(backtitle);
	    // spConfig must be set before the task is built, because it is passed into the task.
	    spConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cid",String.valueOf(cardid)));
        params.add(new BasicNameValuePair("type","0"));
        new CouponTask(this,cardid,"http://api.vendor.example/api/uu/1.1/ticket/list", spConfig, params,backtitle).execute();
	}
	
	private void initView(String backtitle) {
		
		// Title length picks the button: up to 2 uses btnBack, exactly 3 or 4 uses the wider
		// buttons, and a longer title is cut to 4. Here all three buttons get the listener, hidden
		// ones included.
		Double count = StringUtils.subCharacter(backtitle);
		btnBack =(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
        btnBackThree.setOnClickListener(this);
        btnBackFour  = (Button) findViewById(R.id.btn_back_four);
        btnBackFour.setOnClickListener(this);
		if (count <= 2) {
            btnBack.setText(backtitle);
        }else if(count == 3){
            btnBackThree.setText(backtitle);
            btnBack.setVisibility(View.GONE);
            btnBackThree.setVisibility(View.VISIBLE);
        }else if(count == 4){
            btnBackFour.setText(backtitle);
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }else{
            btnBackFour.setText(StringUtils.subCharacter(backtitle, 4));
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
		btnHistory=(TextView) findViewById(R.id.btn_finish);
		btnHistory.setOnClickListener(this);
		btnHistory.setText("历史");
		txtTitle =(TextView) findViewById(R.id.top_title) ;
        txtTitle.setText("优惠券");
        notRecord = (TextView) findViewById(R.id.not_record_id);
        scroll =(ScrollView) findViewById(R.id.scroll);
		// gridView控件
		myGridView = (MyGridView) findViewById(R.id.cheap_gridview);
		myGridView.setOnItemClickListener(this);
	}
	
	public void initCouponDate(String response){//初始化优惠券数据
        try {
            discountCouponList = new ArrayList<DiscountCoupon>();
            if (response!=null){
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray =jsonObject.getJSONArray("data");
                // For an empty array, length is 0 and isNull(0) is true for the missing index, so
                // the else branch shows the empty view; any non-empty array is parsed in full.
                if (jsonArray.length()!=0||!jsonArray.isNull(0)){
                    for (int kk=0;kk<jsonArray.length();kk++){
                        JSONObject discount =jsonArray.getJSONObject(kk);
                        // A missing key or a wrong type throws into the catch, which shows the
                        // empty view and skips setting the adapter.
                        discountCouponList.add(new  DiscountCoupon(discount.getInt("id"),discount.getString("type"),discount.getString("title"),
                                discount.getString("detail"),discount.getString("timeS"),isNToBoolen(discount.getInt("used")),
                                isNToBoolen(discount.getInt("pass")),discount.getString("logo"),discount.getString("imgHD"),discount.getString("imgCode"),discount.getString("companyName"),discount.getString("content")));
                     }
                 }else{
                    notRecord.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.GONE);
                 }
            }else{
                notRecord.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);
             }
              // The adapter is set even when the list is empty.
              adapter =new DiscountCouponAdapter(this,discountCouponList);
              myGridView.setAdapter(adapter);   
	        }catch(Exception e) {
	        e.printStackTrace();
	        notRecord.setVisibility(View.VISIBLE);
	        scroll.setVisibility(View.GONE);
	        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
            if (MyConstant.ISPUSH) {
                // When the screen was opened from a push, going back starts the splash screen and
                // clears the ISPUSH flag.
                ApplicationStatusUtil.startSplash(this);
                MyConstant.ISPUSH = false;
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    break;
	case R.id.btn_finish:
		Intent intentHistory = new Intent();
		if (discountCouponList!=null){
		    intentHistory.putExtra("cardid", cardid);
        }else{
            intentHistory.putExtra("cardid", "");            
        }
		intentHistory.setClass(this, CouponHistoryActivity.class);
		startActivity(intentHistory);
		break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent =new Intent();
		// position indexes the same list given to the adapter, so it selects the tapped coupon;
		// backname is sent as 优惠券, the same extra this class reads for its own back button.
		intent.putExtra("discountCouponBean", discountCouponList.get(position));
		intent.putExtra("cardid", cardid);
		intent.putExtra("backname", "优惠券");
		intent.setClass(this, CouponDetailActivity.class);
		startActivity(intent);
		
	}
	
	/**
	 * Maps 0 to false and any other value, negatives included, to true; used for the used and pass
	 * fields.
	 */
	private boolean isNToBoolen(int n){
		boolean b =false;
		if (n==0){
			b= false;			
		}else{
			b=true;
		}
		return b;
	}
}

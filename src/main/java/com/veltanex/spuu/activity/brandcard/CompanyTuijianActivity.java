/*
 * Shows a grid of recommendation groups for the card id passed in the launching intent. onCreate
 * sets up the title bar, shows a progress dialog and sends one request. onHttpSuccess checks the
 * reply with MessageService and forwards it as a Message to handler. The handler parses the data
 * array into groups on the main thread and binds them to the grid through CompanyTuijianAdapter,
 * and a failed reply, a parse error or an empty result swaps in the no-record text instead. The
 * shared MyConstant.ISPUSH flag marks an entry from a notification and changes what the back
 * button does.
 */
package com.veltanex.spuu.activity.brandcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.RecommendGroupManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyTuijianActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the list call; the handler matches the success message against the literal
	 * 1.
	 */
	private final int REQUEST = 1;
	/**
	 * Message code for a reply that arrives but reports failure; it carries no payload.
	 */
	private final int HTTPFAIL = 2;
	private TextView notRecord;//没有记录文字显示
	private RelativeLayout relative;//没有记录文字显示布局
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	private TextView txtTitle;
	private GridView company_tuijian_list;
    private CompanyTuijianAdapter companyAdapter = null;
    /**
     * Read from the "cardid" extra in onCreate and sent as the cid form parameter; getStringExtra
     * gives null if the extra is absent.
     */
    private String cardid ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_tuijian_view);
		cardid = getIntent().getStringExtra("cardid");
		initLayout();
		// 如果是推送消息进入的，清除通知
		if (MyConstant.ISPUSH) {
			ApplicationStatusUtil.clearNotification(this);
		}
		
		ShowProgress("正在获取推荐品牌列表...");
		// The request starts only after initLayout, so the views the handler touches already exist
		// when the reply is processed.
		doRequestUrl("http://api.shop.example/api/uu/1.1/recommend/list", "cid=" + cardid, REQUEST);
	}

	
	

	/**
	 * <p>
	 * 功能描述: 初始化控件
	 * </p>
	 * void
	 */
	private void initLayout() {
		  String leftTitle=getIntent().getStringExtra("backname");
		  btnBack = (Button) findViewById(R.id.btn_back);
		  btnBackThree=(Button) findViewById(R.id.btn_back_three);
		  btnBackFour = (Button)findViewById(R.id.btn_back_four);
	        // The value from StringUtils.subCharacter picks the back button: up to 2 uses btnBack,
	        // exactly 3 uses btnBackThree, and exactly 4 uses btnBackFour. Anything above 4 puts
	        // the text cut by subCharacter(leftTitle, 4) on btnBackFour. Only the chosen button
	        // gets this activity as its click listener.
	        Double conut= StringUtils.subCharacter(leftTitle);
	        if(conut<=2){
	        	btnBack.setOnClickListener(this);	 
	        	btnBack.setText(leftTitle);
	        }else if(conut==3){
	        	btnBackThree.setOnClickListener(this);
	        	btnBackThree.setText(leftTitle);
	        	btnBack.setVisibility(View.GONE);
	        	btnBackThree.setVisibility(View.VISIBLE);
	        }else if(conut==4){
	        	btnBackFour.setOnClickListener(this);	 
	        	btnBackFour.setText(leftTitle);
	        	btnBackFour.setVisibility(View.VISIBLE);
	        	btnBack.setVisibility(View.GONE);
	        }else{
	        	btnBackFour.setOnClickListener(this);	 
	        	String left=StringUtils.subCharacter(leftTitle,4);
	        	btnBackFour.setText(left);
	        	btnBackFour.setVisibility(View.VISIBLE);
	        	btnBack.setVisibility(View.GONE);
	        }
		  txtTitle = (TextView)findViewById(R.id.top_title);
		  txtTitle.setText("企业推荐");
		  notRecord =(TextView)findViewById(R.id.not_record_id);
		  relative=(RelativeLayout)findViewById(R.id.relative);
		  company_tuijian_list=(GridView)findViewById(R.id.company_tuijian_list_id);
		
	}

	@Override
	protected void onDestroy() {
		// 当页面销毁时要取消HttpClient请求
		doCancelNew();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back_three:
		case R.id.btn_back_four:
		case R.id.btn_back:
			// 判断如果是推送消息进入的要跳转到首页
			if (MyConstant.ISPUSH) {
				ApplicationStatusUtil.startSplash(this);
				MyConstant.ISPUSH = false;
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

	@Override
	public void onHttpSuccess(int requestCode, String result) {
		MessageModel message = MessageService.parseJsonToMessage(result);
		Message msg = new Message();
		
		// Success keeps the raw JSON in msg.obj for the handler to parse again; failure sends only
		// the HTTPFAIL code.
		if (message.isSuccess()) {
			if (requestCode == REQUEST) {
				msg.what = 1;
			}
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			msg.what = HTTPFAIL;
			handler.sendMessage(msg);
		}
	}


	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (1):
				//取消请求
				doCancelNew();
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					RecommendGroupManager recommendGroupManager = new RecommendGroupManager();
					List<RecommendGroupResponseBean> listRecommendGroups=new ArrayList<RecommendGroupResponseBean>();
					listRecommendGroups=recommendGroupManager.sync(jsonObj.getJSONArray("data"));
					// A null or empty list shows the no-record text and hides the list layout.
					if (listRecommendGroups == null || listRecommendGroups.size() == 0) {
						notRecord.setVisibility(View.VISIBLE);
						relative.setVisibility(View.GONE);
					}
					companyAdapter = new CompanyTuijianAdapter(CompanyTuijianActivity.this, listRecommendGroups);
					company_tuijian_list.setAdapter(companyAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					notRecord.setVisibility(View.VISIBLE);
					relative.setVisibility(View.GONE);
				} catch (Exception ex) {
	                Log.e("spuu_CompanyTuijianActivity", "请求企业推荐数据初始化界面异常！");
					notRecord.setVisibility(View.VISIBLE);
					relative.setVisibility(View.GONE);
	            }
	            Log.e("spuu_CompanyTuijianActivity", "推荐品牌 handleMessage1");
				hideProgress();
				break;
			case (HTTPFAIL):
				notRecord.setVisibility(View.VISIBLE);
				relative.setVisibility(View.GONE);
				hideProgress();
				showAlertMessage("加载失败");
				
			}

			// Runs after every message, whichever case handled it.
			System.gc();
		}
	};

}

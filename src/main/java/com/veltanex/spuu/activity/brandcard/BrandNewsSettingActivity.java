/*
 * Shows and saves the new-message notification settings for one card, whose id arrives in the
 * intent extra "cardid". onCreate sends a "notifyGet" request. onHttpSuccess turns each reply into
 * a Message for the handler, which parses the reply and sets the master checkbox and the five item
 * checkboxes from the first entry. Checkbox listeners keep the boolean flags in step with the
 * boxes. Leaving by the back key or a back button builds enabled and disabled code lists from
 * those flags, sends "notifySet" only when isPress is true, and then finishes the page either way.
 */
package com.veltanex.spuu.activity.brandcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.SetApps;
import com.veltanex.spuu.model.SetCode;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 品牌信息页面新消息通知设置
 * 
 */
public class BrandNewsSettingActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	final String TAG = BrandNewsSettingActivity.class.getSimpleName();
	// 是否打开其他新消息通知项
	private Boolean isOpenNew = false;
	// 其他新消息通知项布局
	private LinearLayout newsSettingLayout;

	private CheckBox openNewsOtheritemChbox;// 点击打开/关闭显示/隐藏 新消息通知的其他项

	// 新闻资讯
	private CheckBox newsInformationCheckbox;
	/**
	 * Each item flag mirrors its checkbox through onCheckedChanged and decides whether the item's
	 * code goes into the enabled or the disabled list when saving.
	 */
	private Boolean isNews = false;
	// 优惠券/代金券
	private CheckBox couponCheckbox;
	private Boolean isTicket = false;
	// 推荐有奖
	private CheckBox recommendCheckbox;
	private Boolean isRecommend = false;
	// 问卷调查
	private CheckBox prizeSurveysCheckbox;
	private Boolean isQuestion = false;
	// 消费记录
	private CheckBox consumptionRecordCheckbox;
	private Boolean isConsum = false;
	
	private TextView txtTitle;
	private Button btnBack,btnBackThree,btnBackFour;
	/**
	 * Gates the save request. It becomes true only when the master checkbox listener runs or a
	 * loaded first entry is enabled, so toggling only item boxes while the master stays untouched
	 * sends nothing.
	 */
	private Boolean isPress = false;
	/**
	 * Read in initView, which onCreate calls before building the "cid" parameter, so the get
	 * request sees the intent value (0 when the extra is absent).
	 */
	private int cardid;
	/**
	 * onHttpSuccess compares the request key with the literals 1 and 3, so CARD_NOTIFYSET and
	 * CARD_NOTIFYGET must stay equal to those keys.
	 */
	private final int CARD_NOTIFYSET = 1;
	private final int CARD_NOTIFYSET_FAILD = 2;
	private final int CARD_NOTIFYGET = 3;
	private final int CARD_NOTIFYGET_FAILD = 4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_news_setting_view);
		initTopStyle();
		initView();

		ShowProgress("正在加载...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid",String.valueOf(cardid)));
		doRequestUrl("http://api.loyaltycard.example/api/uu/1.1/card/notifyGet", params, CARD_NOTIFYGET, "新消息获取");
	}
	
	private void initTopStyle(){
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		//显示标题
		Double length = StringUtils.subCharacter("设置");
		if (length <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText("设置");
		}else if(length == 3){
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText("设置");
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(length == 4){
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText("设置");
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter("设置",4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("新消息通知");
	}

	private void initView() {
		// Must run before onCreate builds the "cid" parameter, which is why initView precedes the
		// request.
		cardid = getIntent().getIntExtra("cardid", 0);
		// 设置view
		newsSettingLayout = (LinearLayout) findViewById(R.id.news_setting_layout_id);
		// 打开其他项checkbox
		openNewsOtheritemChbox = (CheckBox) findViewById(R.id.open_news_otheritem_chbox_id);

		// 新闻资讯
		newsInformationCheckbox = (CheckBox) findViewById(R.id.news_information_checkbox_id);
		newsInformationCheckbox.setOnCheckedChangeListener(this);
		// 优惠券/代金券
		couponCheckbox = (CheckBox) findViewById(R.id.coupon_checkbox_id);
		couponCheckbox.setOnCheckedChangeListener(this);
		// 推荐有奖
		recommendCheckbox = (CheckBox) findViewById(R.id.recommend_checkbox_id);
		recommendCheckbox.setOnCheckedChangeListener(this);
		// 问卷调查
		prizeSurveysCheckbox = (CheckBox) findViewById(R.id.prize_surveys_checkbox_id);
		prizeSurveysCheckbox.setOnCheckedChangeListener(this);
		// 消费记录
		consumptionRecordCheckbox = (CheckBox) findViewById(R.id.consumption_record_checkbox_id);
		consumptionRecordCheckbox.setOnCheckedChangeListener(this);

		// 绑定点击打开其他新消息通知监听器
		openNewsOtheritemChbox
				.setOnCheckedChangeListener(openNewsOtheritemCheckBoxListener);
	}

	// 打开其他新消息通知监听器
	private OnCheckedChangeListener openNewsOtheritemCheckBoxListener = new OnCheckedChangeListener() {

		// Checking the master box shows the item layout and forces the consumption box on. That
		// fires onCheckedChanged when its state changes, so isConsum follows. Unchecking forces it
		// off and hides the layout. Both directions set isPress, so leaving the page saves; the
		// other four items are left as they were.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 点击后改变状态
			openNewsOtheritemChbox = (CheckBox) buttonView;
			if (openNewsOtheritemChbox.isChecked()) {
				newsSettingLayout.setVisibility(View.VISIBLE);
				// 设置状态
				isOpenNew = true;
				isPress = true;
				consumptionRecordCheckbox.setChecked(true);
			} else {
				isPress = true;
				isOpenNew = false;
				consumptionRecordCheckbox.setChecked(false);
				// 设置不可见
				newsSettingLayout.setVisibility(View.GONE);
			}
		}

	};
	// 新消息All
	private ArrayList<SetApps> setAppsList;
	/**
	 * Created as a field during construction, so it is tied to the thread that builds the activity
	 * and touches views from there. Every message first hides the progress dialog, including
	 * message codes that match no case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			hideProgress();
			switch (msg.what) {
			case CARD_NOTIFYSET:
				Toast.makeText(BrandNewsSettingActivity.this,"设置成功", 0).show();
				break;
			case CARD_NOTIFYSET_FAILD:
				Toast.makeText(BrandNewsSettingActivity.this,"设置失败", 0).show();
				break;
			case CARD_NOTIFYGET:
				((LinearLayout) findViewById(R.id.brandnewslayout)).setVisibility(View.VISIBLE);
				 // obj is set only on the success path in onHttpSuccess, and CARD_NOTIFYGET is
				 // only chosen there, so obj is not null here.
				 String returnStr = msg.obj.toString();
				 try {
					JSONObject jsonObject = new JSONObject(returnStr);
					// Expects {"data":[{"enabled":n,"appS":[{"code":s,"enabled":n}, ...]}, ...]}.
					// Any "enabled" other than 0 counts as true. A missing key throws
					// JSONException, caught below, after the settings layout has already been made
					// visible.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					SetApps setApps;
					setAppsList = new ArrayList<SetApps>();
					for (int i = 0; i < jsonArray.length(); i++) {
						setApps = new SetApps();
						JSONObject obj = jsonArray.getJSONObject(i);
						JSONArray keyArray = obj.getJSONArray("appS");
						if (obj.getInt("enabled") == 0) {
							setApps.setEnable(false);
						} else {
							setApps.setEnable(true);
						}
						SetCode setCode ;
						
						List<SetCode> setcodeList = new ArrayList<SetCode>();
						for (int j = 0; j < keyArray.length(); j++) {
							JSONObject val = keyArray.getJSONObject(j);
							setCode = new SetCode();
							if(val.getInt("enabled") == 0){
								setCode.setEnable(false);
							}else{
								setCode.setEnable(true);
							}
							setCode.setCode(val.getString("code"));
							setcodeList.add(setCode);
						}
						setApps.setCodeList(setcodeList);
						setAppsList.add(setApps);
					}
					// Only the first entry is applied; the rest are parsed and kept in setAppsList
					// but not read. If the first entry is disabled, or data is empty, the boxes
					// keep their layout defaults and isPress stays false.
					if(setAppsList.size()>0){
						SetApps SetOneApps = setAppsList.get(0);
						if (SetOneApps.isEnable()) {
							
							newsSettingLayout.setVisibility(View.VISIBLE);
							isOpenNew = true;
							isPress = true;
							// If the box was unchecked, this runs the master listener, which
							// forces the consumption box on. The loop below then sets "consum"
							// from the server value, so the loop must stay after this call.
							openNewsOtheritemChbox.setChecked(true);

							for (int i = 0; i < SetOneApps.getCodeList().size(); i++) {
								SetCode setCode = SetOneApps.getCodeList().get(i);
								// Codes other than the five known ones are ignored. A known code
								// missing from appS leaves its box and flag unchanged.
								if ("news".equals(setCode.getCode())) {
									if (setCode.isEnable()) {
										// setChecked fires onCheckedChanged only when the state
										// changes. The explicit flag assignments keep the flags
										// correct when the box already had that state.
										newsInformationCheckbox.setChecked(true);
										isNews = true;
									}else{
										isNews = false;
										newsInformationCheckbox.setChecked(false);
									}
								} else if ("ticket".equals(setCode.getCode())) {
									if (setCode.isEnable()) {
										isTicket = true;
										couponCheckbox.setChecked(true);
									}else{
										isTicket = false;
										couponCheckbox.setChecked(false);
									}
								} else if ("recommend".equals(setCode.getCode())) {
									if (setCode.isEnable()) {
										isRecommend = true;
										recommendCheckbox.setChecked(true);
									}else{
										isRecommend = false;
										recommendCheckbox.setChecked(false);
									}
								} else if ("question".equals(setCode.getCode())) {
									if (setCode.isEnable()) {
										isQuestion = true;
										prizeSurveysCheckbox.setChecked(true);
									}else{
										isQuestion = false;
										prizeSurveysCheckbox.setChecked(false);
									}
								} else if ("consum".equals(setCode.getCode())) {
									if (setCode.isEnable()) {
										isConsum = true;
										consumptionRecordCheckbox.setChecked(true);
									}else{
										isConsum = false;
										consumptionRecordCheckbox.setChecked(false);
									}
								}
							}
						}
					}	
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case CARD_NOTIFYGET_FAILD:
				Toast.makeText(BrandNewsSettingActivity.this,"获取失败", 0).show();
				break;
			}
			System.gc();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Builds the same payload as the back-button branch of onClick. For example, with isNews
		// and isConsum true and the rest false, code is "news,consum" and invalidCode is
		// "ticket,recommend,question".
		if (keyCode == KeyEvent.KEYCODE_BACK){
			//关闭当前页面
			StringBuffer sbCode = new StringBuffer();
			StringBuffer sbInvalidCode = new StringBuffer();
			String enable = isOpenNew == true ? "1" : "0";
			if (isNews) {
				sbCode.append("news,");
			}else{
				sbInvalidCode.append("news,");
			}
			
			
			if (isTicket) {
				sbCode.append("ticket,");
			}else{
				sbInvalidCode.append("ticket,");
			}
			
			
			if (isRecommend) {
				sbCode.append("recommend,");
			}else{
				sbInvalidCode.append("recommend,");
			}
			
			
			if (isQuestion) {
				sbCode.append("question,");
			}else{
				sbInvalidCode.append("question,");
			}
			
			
			if (isConsum) {
				sbCode.append("consum,");
			}else{
				sbInvalidCode.append("consum,");
			}
			
				
			// Each appended code ends in a comma, so the last character is cut off. A list that
			// got no code becomes "".
			String code = sbCode.toString().length() > 0 ? sbCode.toString()
					.substring(0, sbCode.toString().length() - 1) : "";
			String invalidCode = sbInvalidCode.toString().length() > 0 ? sbInvalidCode.toString()
					.substring(0, sbInvalidCode.toString().length() - 1) : "";

			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cid",String.valueOf(cardid)));
			params.add(new BasicNameValuePair("enabled",enable));
			params.add(new BasicNameValuePair("enableAppCodeS",code));
			params.add(new BasicNameValuePair("disableAppCodeS",invalidCode));
			// The save request is started but not awaited. The page finishes right after, so the
			// reply reaches the handler only after finish.
			if (isPress) {
				doRequestUrl("http://api.loyaltycard.example/api/uu/1.1/card/notifySet", params, CARD_NOTIFYSET, "新消息设置");
			}
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Returning true consumes the back key, so super.onKeyDown does not finish the page a
			// second time without the slide animation.
			return true;
		}
		// Any key other than back gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three back buttons share one branch, since initTopStyle shows and wires only one of
		// them. The payload matches the back-key path in onKeyDown, so a change to the saved codes
		// has to be made in both places.
		case R.id.btn_back:// 左侧
		case R.id.btn_back_three:
		case R.id.btn_back_four:

			StringBuffer sbCode = new StringBuffer();
			StringBuffer sbInvalidCode = new StringBuffer();
			String enable = isOpenNew == true ? "1" : "0";
			if (isNews) {
				sbCode.append("news,");
			}else{
				sbInvalidCode.append("news,");
			}
			
			
			if (isTicket) {
				sbCode.append("ticket,");
			}else{
				sbInvalidCode.append("ticket,");
			}
			
			
			if (isRecommend) {
				sbCode.append("recommend,");
			}else{
				sbInvalidCode.append("recommend,");
			}
			
			
			if (isQuestion) {
				sbCode.append("question,");
			}else{
				sbInvalidCode.append("question,");
			}
			
			
			if (isConsum) {
				sbCode.append("consum,");
			}else{
				sbInvalidCode.append("consum,");
			}
			
				
			String code = sbCode.toString().length() > 0 ? sbCode.toString()
					.substring(0, sbCode.toString().length() - 1) : "";
			String invalidCode = sbInvalidCode.toString().length() > 0 ? sbInvalidCode.toString()
					.substring(0, sbInvalidCode.toString().length() - 1) : "";

			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cid",String.valueOf(cardid)));
			params.add(new BasicNameValuePair("enabled",enable));
			params.add(new BasicNameValuePair("enableAppCodeS",code));
			params.add(new BasicNameValuePair("disableAppCodeS",invalidCode));
			if (isPress) {
				doRequestUrl("http://api.loyaltycard.example/api/uu/1.1/card/notifySet", params, CARD_NOTIFYSET, "新消息设置");
			}

			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * key is the request code passed to doRequestUrl (1 for set, 3 for get). The result's
	 * isSuccess picks between the success and failure codes for that key. Any other key leaves
	 * message.what at 0, which matches no handler case.
	 */
	@Override
	public void onHttpSuccess(int key, String json) {
		MessageModel messageModel = MessageService.parseJsonToMessage(json);
		Message message = new Message();
		if (messageModel.isSuccess()) {
			if (key == 1) {
				message.what = CARD_NOTIFYSET;
			}
			if (key == 3) {
				message.what = CARD_NOTIFYGET;
			}
			message.obj = json;
			handler.sendMessage(message);
		} else {
			if (key == 1) {
				message.what = CARD_NOTIFYSET_FAILD;
			}
			if (key == 3) {
				message.what = CARD_NOTIFYGET_FAILD;
			}
			// The failure message carries no obj, so the failure cases must not read msg.obj.
			handler.sendMessage(message);
		}
	}
	
	

	/**
	 * 新闻资讯
	 * 消费记录
	 * 推荐有奖
	 * 调查问卷
	 * 优惠劵
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps each item flag equal to its checkbox. This fires for user taps and for the
		// setChecked calls in the master listener and the handler.
		switch (buttonView.getId()) {
		case R.id.news_information_checkbox_id:
			if (isChecked) {
				isNews = true;
			}else{
				isNews = false;
			}
			break;
		case R.id.coupon_checkbox_id:
			if (isChecked) {
				isTicket = true;
			}else{
				isTicket = false;
			}
			break;
		case R.id.recommend_checkbox_id:
			if (isChecked) {
				isRecommend = true;
			}else{
				isRecommend = false;
			}
			break;
		case R.id.prize_surveys_checkbox_id:
			if (isChecked) {
				isQuestion = true;
			}else{
				isQuestion = false;
			}
			break;
		case R.id.consumption_record_checkbox_id:
			if (isChecked) {
				isConsum = true;
			}else{
				isConsum = false;
			}
			break;
		// Other views reaching this listener change no flag.
		default:
			break;
		}

	}
}

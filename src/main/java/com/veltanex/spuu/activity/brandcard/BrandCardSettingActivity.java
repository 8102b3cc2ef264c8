/*
 * Shows a settings screen for one brand card. It reads a back-button label and a card id from the
 * launching intent, and picks which of three back buttons to show from the label's measured
 * length. Taps on the two setting rows open the news or safety settings screens with the card id
 * attached, and the back button closes the screen with a right-slide animation.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.util.StringUtils;

public class BrandCardSettingActivity extends BaseActivity implements View.OnClickListener{
	final String TAG = BrandCardSettingActivity.class.getSimpleName();
	private TextView txtTitle;
	private LinearLayout brandNewsSet;
	private LinearLayout brandSafetySet;
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	/**
	 * Card id read from the launching intent's cardid extra, 0 when the extra is absent; it is
	 * forwarded unchanged to both child settings screens.
	 */
	private int cardid;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.brand_card_setting_view);
        initTopStyle();
        initView();
	}
	private void initTopStyle(){
		String backName;
		backName=this.getIntent().getStringExtra("backname");
		cardid=this.getIntent().getIntExtra("cardid", 0);
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBackThree=((Button) findViewById(R.id.btn_back_three));
		btnBackFour=((Button) findViewById(R.id.btn_back_four));
		// Only the button chosen here gets this activity as its click listener, so it alone can
		// close the screen. A length up to 2 keeps btnBack, exactly 3 or exactly 4 swaps to the
		// wider buttons, and anything else falls to the last branch, including a non-whole value
		// such as 2.5. That branch shows the text returned by subCharacter(backName, 4).
		Double length =StringUtils.subCharacter(backName);
		if(length<=2.0){
			btnBack.setOnClickListener(this);
			btnBack.setText(backName);
		}else if(length==3.0){
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);	
		}else if(length==4.0){
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(backName, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		this.txtTitle=(TextView)this.findViewById(R.id.top_title);
		this.txtTitle.setText("设置");
	}
	
	private void initView(){
		brandNewsSet=(LinearLayout)findViewById(R.id.brand_news_set_id);
		brandNewsSet.setOnClickListener(this);
		brandSafetySet=(LinearLayout)findViewById(R.id.brand_safety_set_id);
		brandSafetySet.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int controlId=v.getId();
		// The ACTION_VIEW action stays on the intent, but setClass below makes it explicit, so it
		// reaches only the named activity.
		Intent intent=new Intent(Intent.ACTION_VIEW);
		
		switch (controlId) {
		case R.id.brand_news_set_id:
			intent.setClass(BrandCardSettingActivity.this, BrandNewsSettingActivity.class);
			intent.putExtra("cardid", cardid);
			BrandCardSettingActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.brand_safety_set_id:
			intent.putExtra("cardid", cardid);
			intent.setClass(BrandCardSettingActivity.this, BrandSafetySettingActivity.class);
			BrandCardSettingActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// All three back buttons act the same way: finish, then slide right, the reverse of the
		// left slide used when opening a child screen.
		case R.id.btn_back:
			BrandCardSettingActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_back_three:
			BrandCardSettingActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_back_four:
			BrandCardSettingActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
		
	}
}

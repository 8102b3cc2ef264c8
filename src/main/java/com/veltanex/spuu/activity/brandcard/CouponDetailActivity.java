/*
 * Shows one coupon from the launching intent as a two-sided card that flips in 3D between a front
 * and a back. The front carries the logo, picture, QR code, time and detail; the back carries the
 * rule text. onCreate reads the coupon, the card id and the back-button label, then initView binds
 * the views, starts the image downloads and colours both sides by coupon type. A flip is started
 * by applyRotation, which turns the container edge-on. When that animation ends, DisplayNextView
 * posts SwapViews, which swaps the visible side and turns the new side in from the edge. Tapping
 * the QR code shows an enlarged copy sized to the screen width, and the map pin opens the store
 * list for the card.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.DiscountCoupon;
import com.veltanex.spuu.util.Rotate3dAnimation;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends BaseActivity implements
		View.OnClickListener {
	// 卡券
	private DiscountCoupon discountCouponBean;
	// 返回按钮
	private Button btnBack;
	/**
	 * The three back buttons differ only in width; initView shows whichever suits the label, and
	 * all of them close the screen.
	 */
	private Button btnBackThree;
	private Button btnBackFour;
	// 从此店使用
	private LinearLayout turnLayout;
	private TextView txtTitle;
	
	private RelativeLayout xiangqingBg;
	private RelativeLayout imgLayout;
	private LinearLayout uCodeBg;
	private ImageView imgBig;
	// 详情（正面）
	private TextView txtLogo;
	private TextView detailTxtName;
	private ImageView imgActivity;
	private ImageView imgMap;
	private ImageView imgUCode;
	private ImageView imgLogo;
	private TextView txtTime;
	
	private ImageView imgType;
	
	// 规则说明
	private TextView xqContent;

	private ImageDownloader imageDownloader;

	// 卡券id
	private String cardid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aitao_coupon_detail);
		// The launcher must put a DiscountCoupon under this key, because the next line calls
		// toString on it.
		discountCouponBean = (DiscountCoupon) getIntent().getSerializableExtra(
				"discountCouponBean");
		Log.e("spuu1", discountCouponBean.toString());
		// Kept only to pass on to the store list opened from the map pin.
		cardid = getIntent().getStringExtra("cardid");
		initView();
	}

	private void initView() {
		String backname = getIntent().getStringExtra("backname");
		Double d = StringUtils.subCharacter(backname);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackThree.setOnClickListener(this);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		xqContent =(TextView)findViewById(R.id.xq_content_id);
		xqContent.setOnClickListener(this);
		
		btnBackFour.setOnClickListener(this);
		
		// The value from subCharacter picks the button. At 2 or below the default button keeps the
		// label; at exactly 3 or 4 the matching wider button replaces it. Any larger value uses
		// the widest button with the label cut by subCharacter(backname, 4).
		if(d<=2.0){
			btnBack.setText(backname);
		}else if(d==3.0){
			btnBackThree.setText(backname);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(d==4.0){
			btnBackFour.setText(backname);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setText(StringUtils.subCharacter(backname, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		imageDownloader = new ImageDownloader(this);
		// 标题
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText(discountCouponBean.getTitle());
		TextView txtName = (TextView)findViewById(R.id.txt_title);
		txtName.setText(discountCouponBean.getTitle());
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgType = (ImageView)findViewById(R.id.img_type);
		Log.e("spuu2",discountCouponBean.getLogo()+"discountCouponBean.getLogo()");
		imageDownloader.download(discountCouponBean.getLogo(), imgLogo);
		txtLogo = (TextView) findViewById(R.id.txt_companyName);
		// A non-empty company name replaces the layout's text; an empty one leaves the layout
		// default. The name must not be null, because equals is called on it.
		if(!discountCouponBean.getCompanyName().equals("")){
			txtLogo.setText(discountCouponBean.getCompanyName());
		}
		// 背景
		imgActivity = (ImageView) findViewById(R.id.img_activity);
		imageDownloader.download(discountCouponBean.getImgHD(), imgActivity);
		// 定位
		imgMap = (ImageView) findViewById(R.id.img_map_pin);
		imgMap.setOnClickListener(this);
		// 时间
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtTime.setText(discountCouponBean.getTimeS());
		// 此店使用按钮
		turnLayout = (LinearLayout) findViewById(R.id.turn_layout);
		turnLayout.setOnClickListener(this);
		// 详情名字
		detailTxtName =(TextView)findViewById(R.id.txt_detail);
		detailTxtName.setText(discountCouponBean.getDetail());
		
		// 二维码
		imgUCode = (ImageView) findViewById(R.id.img_u_code);
		Log.e("spuu3",discountCouponBean.getImgCode()+"discountCouponBean.getImgCode()");
		imageDownloader.download(discountCouponBean.getImgCode(), imgUCode);
		imgUCode.setOnClickListener(this);

		// The flip code reads this container's width and height, so it must be assigned before any
		// click can call applyRotation.
		mContainer = (ViewGroup) findViewById(R.id.container);
		layout02 =(LinearLayout)findViewById(R.id.container02);
		layout02.setOnClickListener(this);
		xiangqingBg =(RelativeLayout)findViewById(R.id.container01);
		uCodeBg =(LinearLayout)findViewById(R.id.u_code_bg);
		
		
		// The content is parsed as HTML, so markup in it is rendered; the <br> puts the rules on a
		// new line below the heading.
		xqContent.setText(Html.fromHtml( "规则说明：<br>"+discountCouponBean.getContent()));
		// The coupon type sets the background of both card sides, the type icon and the rule text
		// colour. A type other than the three listed keeps the layout defaults. The type must be
		// non-null for equals.
		if(discountCouponBean.getType().equals("DISCOUNT")){
			xiangqingBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_discount_cl));
			layout02.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_discount_cl));
			imgType.setImageResource(R.drawable.youhui_zhekou_tx);
			xqContent.setTextColor(getResources().getColor(R.color.white));
		}else if(discountCouponBean.getType().equals("CASH")){
			xiangqingBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_cash_cl));
			layout02.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_cash_cl));
			imgType.setImageResource(R.drawable.youhui_daijin_tx);
			xqContent.setTextColor(getResources().getColor(R.color.daijin_tx_color));
		}else if(discountCouponBean.getType().equals("EXCHANGE")){
			xiangqingBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_exchange_cl));
			layout02.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_detail_exchange_cl));
			imgType.setImageResource(R.drawable.youhui_duihuan_tx);
			xqContent.setTextColor(getResources().getColor(R.color.duihuan_tx_color));
		}
		xiangqingBg.setOnClickListener(this);
		// 放大的二维码
		imgLayout = (RelativeLayout)findViewById(R.id.img_big_layout);
		imgBig =(ImageView)findViewById(R.id.img_big);
		// The same QR image is downloaded into the enlarged view now, so it is ready when the user
		// taps the small code.
		imageDownloader.download(discountCouponBean.getImgCode(), imgBig);
		
		imgBig.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.turn_layout:
			// Front to back: the front turns from 0 to 90 degrees (edge-on), then SwapViews shows
			// the back turning from 270 to 360.
			applyRotation(1, 0, 90);
			break;
		case R.id.img_map_pin:
			intent = new Intent();
			// The store list screen receives the card id and uses the given text as its back
			// label.
			intent.putExtra("cardid", cardid);
			intent.putExtra("backname", "优惠券详情");
			intent.setClass(this, StoreGroupActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.img_u_code:
			initImgBig();
			// The overlay is sized before it is shown, so it appears at its screen-based size.
			imgLayout.setVisibility(View.VISIBLE);
			imgLayout.setOnClickListener(this);
			break;
		case R.id.btn_back:
		case R.id.btn_back_three:
		case R.id.btn_back_four:
			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.container02:
		case R.id.xq_content_id:
			// Back to front: the back turns from 360 to 270, then SwapViews brings the front in
			// from 90 to 0. The two taps mirror each other, so each flip ends flat.
			applyRotation(-1, 360, 270);
			break;
		case R.id.img_big:
			// Tapping the enlarged code hides the overlay again.
			imgLayout.setVisibility(View.GONE);
			break;
		}
	}
	private void initImgBig(){
		ImageView imgBarcode =(ImageView)findViewById(R.id.img_ucode_bg);
		// The display width sets both sides, so the code stays square and fits across the screen.
		// With a 720 px width the backdrop is 670×670 and the code 620×620, both centred.
		int heihgt = this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(heihgt-50, heihgt-50);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams mParamsImg = new RelativeLayout.LayoutParams(heihgt-100, heihgt-100);
		mParamsImg.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgBarcode.setLayoutParams(mParams);
		imgBig.setLayoutParams(mParamsImg);
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * @param position a value above -1 to show the back side, or -1 to show the front side
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// The pivot is read at call time from the laid-out container, so the card spins about its
		// current centre.
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		// Each half of a flip lasts 500 ms, so a full flip takes one second.
		rotation.setDuration(500);
		// Keeps the card edge-on after this half ends, so the old side does not snap back to flat
		// before the swap.
		rotation.setFillAfter(true);
		// Speeds up towards the edge here; SwapViews slows down out of it, making the two halves
		// read as one motion.
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener carries the position, which later decides which side SwapViews shows.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}
	
	/**
	 * Declared here but assigned in initView. The container is the rotated view, and layout02 is
	 * the back side.
	 */
	private ViewGroup mContainer;
	private LinearLayout layout02;
	private ImageView imgTurn;
	
	/**
	 * Bridges the two halves of a flip: when the first rotation ends, it queues the side swap.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting runs the swap on a later pass of the message loop instead of inside the
			// animation callback.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Switches which side is visible, then runs the second half of the flip from edge-on back to
	 * flat.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Any position above -1 shows the back; -1 shows the front.
			if (mPosition > -1) {
				xiangqingBg.setVisibility(View.GONE);
				layout02.setVisibility(View.VISIBLE);
				layout02.requestFocus();
				
				// Starting at 270 continues the turn, so the back comes in from the edge where the
				// front disappeared and ends flat at 360.
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				layout02.setVisibility(View.GONE);
				xiangqingBg.setVisibility(View.VISIBLE);

				// Turning from 90 back to 0 undoes the first half of the front's earlier flip,
				// bringing it flat again.
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
				
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}
}

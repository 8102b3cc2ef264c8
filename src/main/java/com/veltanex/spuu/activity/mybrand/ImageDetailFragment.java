/*
 * Shows one brand card at a pixel size passed in through its arguments. The front has a background
 * image, a barcode image, the card code drawn digit by digit, a VIP badge, and the user's name,
 * points and balance. Tapping the front flips the container with a two-half 3D rotation to the
 * back, which holds a grid of per-card app tiles. The tiles are built from two server responses:
 * app ids per card and push-message counts. Two AsyncTasks fetch these and keep the results in
 * static fields and MyConstant flags, and whichever task finishes last calls initAppList again to
 * build the grid. Tapping a tile opens its activity, and for several tile types it also clears
 * that tile's unread count from the card badge, the global badge, the database and the shared
 * message list.
 */
package com.veltanex.spuu.activity.mybrand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.MyBrandListActivity;
import com.veltanex.spuu.activity.brandcard.BrandCardSettingActivity;
import com.veltanex.spuu.activity.brandcard.CardGridViewAdapter;
import com.veltanex.spuu.activity.brandcard.CompanyTuijianActivity;
import com.veltanex.spuu.activity.brandcard.CustomerServiceActivity;
import com.veltanex.spuu.activity.brandcard.DiscountCouponActivity;
import com.veltanex.spuu.activity.brandcard.GiftListActivity;
import com.veltanex.spuu.activity.brandcard.MemberActivity;
import com.veltanex.spuu.activity.brandcard.MyBrandNewsActivity;
import com.veltanex.spuu.activity.brandcard.PrizesSurveyActivity;
import com.veltanex.spuu.activity.brandcard.PurchaseHistoryActivity;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.activity.brandcard.YaoYiYaoActivity;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.biz.UserManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.model.PushMessage;
import com.veltanex.spuu.model.SpUser;
import com.veltanex.spuu.model.Tuopan;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.LogTagUtil;
import com.veltanex.spuu.util.Rotate3dAnimation;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.bitmap.ImageFetcher;
import com.veltanex.spuu.util.bitmap.ImageWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailFragment extends Fragment {
	private static final String TAG = LogTagUtil.makeLogTag(ImageDetailFragment.class);
	private static final String BRAND = "brand";
	/**
	 * The card being shown, read from the arguments in onCreate. Nearly every method dereferences
	 * it without a check, so the fragment must be created through newInstance with a non-null
	 * brand.
	 */
	private Brand mBrand;
	private ImageFetcher mImageFetcher;
	private ImageView mImageView; // 品牌卡图片
	private ViewGroup mContainer;
	/**
	 * width and height are the card's pixel size from the arguments. Every layout rectangle below
	 * is computed from them, and both are 0 when there are no arguments.
	 */
	private int width;
	private int height;
	private ImageView mImageBarCode;
	private View img_container;
	private View imgCard01;
	private RelativeLayout layout8;
	/**
	 * Built once by initCardList and never rebuilt for this fragment. The grid click listener
	 * indexes it by adapter position, so its order must match the adapter's.
	 */
	private List<Tuopan> tuopanList;
	private GridView cardAppGridView;
	private CardGridViewAdapter cardgridadapter;
	private ProgressBar pgbShow;
	private ProgressBar progressBar;
	/**
	 * Static and shared by every instance. It maps a card id, as a string, to that card's app ids
	 * in server order. It is null until MyBrandCardTask parses a response, and it is null again
	 * after a parse that fails.
	 */
	public static Map<String, List<String>> cardAppMap;
	/**
	 * Static message counts for all cards. initAppList filters them by card id, and the tile click
	 * handlers zero the entries they consume.
	 */
	public static List<PushMessage> pushMessageList;
	private TextView tishiIcomTx;
	/**
	 * Running total of unread counts cleared by tile taps in this fragment. Each tap subtracts it
	 * from the brand's original message count, so repeated taps add up instead of overwriting each
	 * other.
	 */
	private int readMessageCount = 0; // 已读消息数
	/**
	 * Static switch shared by both tasks; while it is true, their results are dropped.
	 */
	public static boolean isCanceled = false;
	/**
	 * Static loading placeholder, decoded at most once and reused by every instance.
	 */
	public static Bitmap bitmap;

	/**
	 * Stores height, width and brand in the arguments Bundle, so the values survive when the
	 * system recreates the fragment through the empty constructor.
	 */
	public static ImageDetailFragment newInstance(int height, int width, Brand brand) {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||newInstance ");
		}
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putInt("height", height);
		args.putInt("width", width);
		args.putSerializable(BRAND, brand);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||onCreate ");
		}
		// Each read falls back to 0 or null when there is no Bundle. A null brand later fails in
		// onCreateView at getTitle.
		height = getArguments() != null ? getArguments().getInt("height") : 0;
		width = getArguments() != null ? getArguments().getInt("width") : 0;
		mBrand = getArguments() != null ? (Brand) getArguments().getSerializable(BRAND) : null;
	}

	/**
	 * Requests the app lists for the card ids held in MyConstant.appIds, sending the IMEI from
	 * BaseActivity. The response is handled in MyBrandCardTask.onPostExecute.
	 */
	private void getCardAppList() {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("cardIds", MyConstant.appIds));
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = BaseActivity.getImei();
		MyBrandCardTask task = new MyBrandCardTask(getActivity(), "https://api.cardservice.example/api/uu/1.1/card/appList", formparams, tmDevice);
		task.execute();
	}

	private void getMessageAppList() {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||getMessageAppList ");
		}
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = BaseActivity.getImei();
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// A fresh, empty parameter list is created for each call, because the task appends the
		// common parameters to the list it is given.
		PushMessageTask task = new PushMessageTask(getActivity(), "https://api.cardservice.example/api/uu/1.1/card/messageCount", formparams, tmDevice);
		task.execute();
	}

	public void initAppList() {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||initAppList ");
		}
		
		// Both flags set and a non-null map mean both responses have arrived, so the grid can be
		// built from the shared data. For example, if pushMessageList holds entries for cards 5
		// and 7 and this card is 7, only card 7's entries are passed on.
		if (MyConstant.isAppList && MyConstant.isPushList && null != cardAppMap) {
			List<PushMessage> mPushMessage = new ArrayList<PushMessage>();
			if (pushMessageList != null && pushMessageList.size() > 0) {// 添加对应消息提示
				for (int i = 0; i < pushMessageList.size(); i++) {
					if (pushMessageList.get(i).getCardId() == mBrand.getCardid()) {
						mPushMessage.add(pushMessageList.get(i));
					}
				}
			} else {
				// An empty list replaces a null or empty one, so the click handlers can loop over
				// pushMessageList without a null check.
				pushMessageList = new ArrayList<PushMessage>();
			}
			initCardList(mBrand.getCardid(), mPushMessage);
		} else {
			// Without both responses, both requests start again. Each onPostExecute calls back
			// here, and the grid is built when the second response lands.
			getMessageAppList();
			getCardAppList();
		}
	}

	/**
	 * Inflates the card layout and fixes each overlay's position as a fraction of width and
	 * height, so the overlays line up with the card artwork at any size.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.card_brandcard, container, false);

		RelativeLayout imageka = (RelativeLayout) v.findViewById(R.id.imageka);
		// The card container is fixed at exactly width by height and centered in its parent.
		RelativeLayout.LayoutParams imagekallp = new RelativeLayout.LayoutParams(width, height);
		imagekallp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageka.setLayoutParams(imagekallp);

		mImageView = (ImageView) v.findViewById(R.id.img_card);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The card image is 3.3% of the height shorter than the container. With height 600: 600 -
		// 19.8 gives 580, bottomMargin 19 and rightMargin 10, because each value is truncated to
		// int.
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(width, (int) (height - height * 0.033));
		ilp.bottomMargin = (int) (height * 0.033);
		ilp.rightMargin = (int) (height * 0.018);
		mImageView.setLayoutParams(ilp);

		TextView tvName = (TextView) v.findViewById(R.id.card_pinpai_name);

		pgbShow = (ProgressBar) v.findViewById(R.id.pgb_show);

		tvName.setText(mBrand.getTitle());

		progressBar = (ProgressBar) v.findViewById(R.id.gridview_show);
		mContainer = (ViewGroup) v.findViewById(R.id.imageka);
		img_container = (View) v.findViewById(R.id.img_container);
		imgCard01 = (View) v.findViewById(R.id.img_card01);

		tishiIcomTx = (TextView) v.findViewById(R.id.tishi_icom_tx_id);
		// The unread badge is shown only for a positive count; otherwise it keeps its layout
		// visibility.
		if (mBrand.getMessageCount() > 0) {
			tishiIcomTx.setVisibility(View.VISIBLE);
			tishiIcomTx.setText(String.valueOf(mBrand.getMessageCount()));
		}
		cardAppGridView = (GridView) v.findViewById(R.id.card_rear_gridView);// 品牌卡背面GridView
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 1 runs the first half from 0 to 90 degrees. DisplayNextView then swaps
				// in the back and finishes the turn.
				applyRotation(1, 0, 90);
				
				 // Flipping to the back clears the pending question flag, for this card or
				 // whenever a shake change is pending, and then clears the shake flag. Only
				 // updates raised after this flip reach the back-tap handler below.
				 if(MyConstant.isQuestionChange && MyConstant.questionCardId == mBrand.getCardid()){ 
					 MyConstant.isQuestionChange = false;
				}
				if(MyConstant.isShackChange){
					MyConstant.isQuestionChange = false;
				}
				
				if(MyConstant.isShackChange){
					MyConstant.isShackChange = false;
				}
				
				System.gc();
				// Fills or fetches the back-side grid while the flip runs.
				initAppList();
			}
		});
		imgCard01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position -1 turns the back from 360 to 270 degrees, and SwapViews then brings
				// the front back from 90 to 0.
				applyRotation(-1, 360, 270);
				
				// layout8 is assigned in getTimeAndName, which onCreateView calls before any tap
				// can happen.
				TextView txtInteger = (TextView) layout8.findViewById(R.id.txt_integer);
				// Only one pending points update is shown per flip. The order is a shake change,
				// then a question change for this card, then an exchange change, and each applied
				// flag is cleared so the update shows only once.
				if(MyConstant.isShackChange){
					txtInteger.setText("积分:"+MyConstant.shackIntegral);
					MyConstant.isShackChange = false;					
				}else if(MyConstant.isQuestionChange && MyConstant.questionCardId == mBrand.getCardid()){
					txtInteger.setText("积分:"+MyConstant.questionChange);
					MyConstant.isQuestionChange = false;
				}else{
					if (MyConstant.isExchangeChange) {
						txtInteger.setText("积分:" + MyConstant.exchange);
						MyConstant.isExchangeChange = false;
					}
				}
			}
		});
		// 品牌会员
		ImageView imgMember = (ImageView) v.findViewById(R.id.img_card_member);
		// Opens MemberActivity with the card id under "cid" and the title.
		imgMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("cid", mBrand.getCardid());
				i.putExtra("title", mBrand.getTitle());
				i.setClass(getActivity(), MemberActivity.class);
				getActivity().startActivity(i);
			}
		});

		mImageBarCode = (ImageView) v.findViewById(R.id.img_barcode);
		RelativeLayout.LayoutParams barp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The barcode is a square whose side comes from the height. With width 1000 and height
		// 600: left 134, top 221, side 195.
		barp.leftMargin = (int) (width * 0.134);
		barp.topMargin = (int) (height * 0.369);

		barp.width = (int) (height * 0.326);
		barp.height = (int) (height * 0.326);

		mImageBarCode.setLayoutParams(barp);

		mImageBarCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the brand's code image value to the host activity's enlarged view.
				ImageDetailActivity.setBigPic(mBrand.getImgCode());
			}
		});
		// These calls place the front overlays. getTimeAndName also sets layout8, which the
		// back-tap listener reads.
		getNum(v);
		getVIP(v);
		getTimeAndName(v);

		return v;
	}

	/**
	 * Draws the card code as one digit image per character, in up to 16 fixed slots along the
	 * bottom of the card.
	 */
	private void getNum(View v) {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||getNum ");
		}
		ImageView imgNo = (ImageView) v.findViewById(R.id.img_no);
		RelativeLayout.LayoutParams noImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Integer arithmetic in ten-thousandths of the width: width 1000 gives 50.
		noImg.leftMargin = width * 500 / 10000;
		noImg.topMargin = (int) (height * 0.8600);
		noImg.height = (int) (height * 0.0668);
		imgNo.setImageResource(R.drawable.c_no);
		imgNo.setLayoutParams(noImg);

		ImageView imgNumber0 = null;
		String strNum = "";
		strNum = mBrand.getCode();

		// left starts at 3, so the first digit sits at (1000 + 3*244) * width / 10000. With width
		// 1000 that is 173, the second digit is at 197, and each slot is about 24 px further on.
		int left = 3;
		// The code must be non-null and at most 16 characters. A 17th character leaves imgNumber0
		// null, and the setImageBitmap call below then throws NullPointerException.
		for (int i = 0; i < strNum.length(); i++) {

			if (i == 0) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_0);
			} else if (i == 1) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_1);
			} else if (i == 2) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_2);
			} else if (i == 3) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_3);
			} else if (i == 4) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_4);
			} else if (i == 5) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_5);
			} else if (i == 6) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_6);
			} else if (i == 7) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_7);
			} else if (i == 8) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_8);
			} else if (i == 9) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_9);
			} else if (i == 10) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_10);
			} else if (i == 11) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_11);
			} else if (i == 12) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_12);
			} else if (i == 13) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_13);
			} else if (i == 14) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_14);
			} else if (i == 15) {
				imgNumber0 = (ImageView) v.findViewById(R.id.img_15);
			} else {
				imgNumber0 = null;
			}

			char ss = strNum.charAt(i);
			// Each slot is cleared first. A non-digit character therefore leaves its slot blank
			// but still moves left on, so "12-3" draws 1, 2, a gap, then 3.
			imgNumber0.setImageBitmap(null);

			RelativeLayout.LayoutParams number0Layout0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			number0Layout0.leftMargin = (1000 + left * 244) * width / 10000;
			number0Layout0.topMargin = (int) (height * 0.8600);
			number0Layout0.width = (int) (height * 0.0418);
			number0Layout0.height = (int) (height * 0.0668);

			left++;
			if (ss >= '0' && ss <= '9') {
				if (ss == '0') {
					imgNumber0.setImageResource(R.drawable.c_0);
				} else if (ss == '1') {
					imgNumber0.setImageResource(R.drawable.c_1);
				} else if (ss == '2') {
					imgNumber0.setImageResource(R.drawable.c_2);
				} else if (ss == '3') {
					imgNumber0.setImageResource(R.drawable.c_3);
				} else if (ss == '4') {
					imgNumber0.setImageResource(R.drawable.c_4);
				} else if (ss == '5') {
					imgNumber0.setImageResource(R.drawable.c_5);
				} else if (ss == '6') {
					imgNumber0.setImageResource(R.drawable.c_6);
				} else if (ss == '7') {
					imgNumber0.setImageResource(R.drawable.c_7);
				} else if (ss == '8') {
					imgNumber0.setImageResource(R.drawable.c_8);
				} else if (ss == '9') {
					imgNumber0.setImageResource(R.drawable.c_9);
				}
				imgNumber0.setLayoutParams(number0Layout0);
			}
		}

	}

	/**
	 * Picks the VIP badge from the brand's vip string and makes the badge open the member screen.
	 */
	private void getVIP(View v) {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||getVIP ");
		}
		RelativeLayout relVip = (RelativeLayout) v.findViewById(R.id.vip_layout);
		// An empty value or the plain-member label gives the gray badge. A null value also ends up
		// gray: neither equals call matches, and neither does any level below.
		if ("".equals(mBrand.getVip()) || "普通会员".equals(mBrand.getVip())) {
			relVip.setBackgroundResource(R.drawable.vip_gray);
		} else {
			relVip.setBackgroundResource(R.drawable.vip);
			ImageView imgv = (ImageView) v.findViewById(R.id.img_vip);
			// "1" to "9" set both the colored background and the level icon. Any other value falls
			// back to the gray background and sets no icon.
			if ("1".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_1);
			} else if ("2".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_2);
			} else if ("3".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_3);
			} else if ("4".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_4);
			} else if ("5".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_5);
			} else if ("6".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_6);
			} else if ("7".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_7);
			} else if ("8".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_8);
			} else if ("9".equals(mBrand.getVip())) {
				imgv.setBackgroundResource(R.drawable.vip_9);
			} else {
				relVip.setBackgroundResource(R.drawable.vip_gray);
			}
		}

		// 点击VIP层 跳到会员等级详情
		relVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("cid", mBrand.getCardid());
				i.putExtra("title", mBrand.getTitle());
				i.setClass(getActivity(), MemberActivity.class);
				getActivity().startActivity(i);
			}
		});

		RelativeLayout.LayoutParams vipLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The badge is a square whose side is 10% of the width, placed at 85% of the width and 79%
		// of the height. With width 1000 and height 600: left 850, top 474, side 100.
		vipLayout.leftMargin = (int) (width * 0.85);
		vipLayout.topMargin = (int) (height * 0.79);
		vipLayout.width = (int) (width * 0.1);
		vipLayout.height = (int) (width * 0.1);

		relVip.setLayoutParams(vipLayout);

	}

	/**
	 * 显示姓名、积分和余额
	 * 
	 * @param v
	 */
	private void getTimeAndName(View v) {
		// Places the name, points and balance row at 42.74% of the height and 93.24% of the width,
		// right-aligned. The fields are then filled from the stored user and the brand.
		layout8 = (RelativeLayout) v.findViewById(R.id.layout8);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (height * 0.4274);
		layoutParams.width = (int) (width * 0.9324);
		layout8.setGravity(Gravity.RIGHT);
		layout8.setLayoutParams(layoutParams);
		layout8.setVisibility(View.VISIBLE);

		TextView txtName = (TextView) layout8.findViewById(R.id.txt_name);
		// 获取姓名
		SpUser user = new UserManager(getActivity()).getUserFromDB();
		// The true name is used when it is non-null and non-empty, passed through
		// StringUtils.subCharacter with 7. Otherwise the user name is shown as it is.
		if (null != user.getTrueName() && !"".equals(user.getTrueName())) {
			txtName.setText(StringUtils.subCharacter(user.getTrueName(), 7));
		} else {
			txtName.setText(user.getUserName());
		}

		TextView txtInteger = (TextView) layout8.findViewById(R.id.txt_integer);
		// 取积分
		txtInteger.setText("积分:" + mBrand.getIntegral());

		TextView txtMoney = (TextView) layout8.findViewById(R.id.txt_money);
		// 取余额
		txtMoney.setText("余额:" + mBrand.getRestMoney());

	}

	/**
	 * The pivot is the container's center at the moment of the call, so the container must already
	 * be laid out. The animation runs for 500 ms and speeds up. fillAfter keeps the container at
	 * the end angle (90 or 270, edge-on and invisible) until SwapViews starts the second half.
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Loads both images through the host activity's fetcher once the activity exists. Only an
	 * ImageDetailActivity host provides one; any other host leaves both images unloaded.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||onActivityCreated ");
		}
		// Decoded at most once across all instances, because the field is static.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pinp_ka_ka);
		}

		if (ImageDetailActivity.class.isInstance(getActivity())) {
			mImageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
			try {
				// The fetcher is shared with the activity, so the placeholder is set just for the
				// background load and reset to null before the barcode load. Swapping these calls
				// would give the barcode the card placeholder.
				mImageFetcher.setLoadingImage(bitmap);
				mImageFetcher.loadImage(pgbShow, mBrand.getImgBg(), mImageView, false, 20, false);
				mImageFetcher.setLoadingImage(null);
				mImageFetcher.loadImage(mBrand.getImgCode(), mImageBarCode, false, 0, false);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "加载品牌卡异常"+e.toString(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels pending loads for both image views and drops their drawables before the fragment is
	 * destroyed. Each view is guarded because onCreateView may never have run.
	 */
	@Override
	public void onDestroy() {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||onDestroy ");
		}

		if (mImageView != null) {
			ImageWorker.cancelWork(mImageView);
			mImageView.setImageDrawable(null);
			if (MyConstant.DEBUG) {
				Log.d(TAG, "清除品牌卡图片缓存");
			}
		}
		if (mImageBarCode != null) {
			ImageWorker.cancelWork(mImageBarCode);
			mImageBarCode.setImageDrawable(null);
			if (MyConstant.DEBUG) {
				Log.d(TAG, "清除优码图片缓存");
			}
		}

		super.onDestroy();
	}

	/**
	 * Builds the tile list once from cardAppMap for this card, gives each tile its unread count,
	 * and then attaches the grid adapter.
	 */
	private void initCardList(int cardId, List<PushMessage> mPushMessage) {
		if (MyConstant.DEBUG) {
			Log.d(TAG, "**************" + TAG + "||initCardList ");
		}
		// Runs only on the first call. Later calls reuse the existing tiles and only reattach the
		// adapter.
		if (tuopanList == null) {
			tuopanList = new ArrayList<Tuopan>();
			// The card id must be a key of cardAppMap, because lis is used without a null check.
			List<String> lis = cardAppMap.get(String.valueOf(cardId)); // 卡的应用列表

			// Each known app id becomes a tile, in server order, and unknown ids are skipped. A
			// tile's count comes from the last message of the same type, since later matches
			// overwrite earlier ones. For example, ids news and ticket with a news message of 3
			// give a news tile with 3 and a ticket tile with Tuopan's default count.
			for (int i = 0; i < lis.size(); i++) {
				if ("brand".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("brand".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					// The drawable id also serves as the switch key in the click listener, so
					// every tile type needs its own distinct drawable.
					mPad.setLocalLogo(R.drawable.card_brandlist);
					mPad.setName("品牌列表");
					tuopanList.add(mPad);
				} else if ("store".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("store".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_store);
					mPad.setName("商户定位");
					tuopanList.add(mPad);

				} else if ("news".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("news".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_news);
					mPad.setName("最新资讯");
					tuopanList.add(mPad);

				} else if ("ticket".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("ticket".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_ticket);
					mPad.setName("优惠券");
					tuopanList.add(mPad);

				} else if ("recommend".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("recommend".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_recommend);
					mPad.setName("企业推荐");
					tuopanList.add(mPad);

				} else if ("question".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("question".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_question);
					mPad.setName("有奖调查");
					tuopanList.add(mPad);

				} else if ("luckdraw".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("luckdraw".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_luckdraw);
					mPad.setName("摇奖");
					tuopanList.add(mPad);

				} else if ("exchange".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("exchange".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_exchange);
					mPad.setName("礼品兑换");
					tuopanList.add(mPad);

				} else if ("custom_service".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("custom_service".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_custom_service);
					mPad.setName("联系客服");
					tuopanList.add(mPad);

				} else if ("consum".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("consum".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_consum);
					mPad.setName("消费记录");
					tuopanList.add(mPad);

				} else if ("setting".equals(lis.get(i))) {
					Tuopan mPad = new Tuopan();
					for (int j = 0; j < mPushMessage.size(); j++) {
						if ("setting".equals(mPushMessage.get(j).getType())) {
							mPad.setMessageCount(mPushMessage.get(j).getNum());
						}
					}
					mPad.setLocalLogo(R.drawable.card_setting);
					mPad.setName("设置");
					tuopanList.add(mPad);

				}

			}
		}
		// The grid is wired only while the fragment is attached. A detached call still leaves
		// tuopanList built for the next call.
		if (getActivity() != null){
			cardgridadapter = new CardGridViewAdapter(getActivity(), tuopanList);
			cardAppGridView.setAdapter(cardgridadapter);
			cardAppGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选中时背景透明
			cardAppGridView.setOnItemClickListener(cardAppGridViewClickItemListener);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches unread message counts per card and type, and hands them to initAppList once the app
	 * list has also arrived.
	 */
	class PushMessageTask extends AsyncTask<String, Void, String> {

		private Context context;
		private List<NameValuePair> formparams;
		private String url;
		private static final String CHARSET = HTTP.UTF_8;
		public AlertDialog pBar;
		private String imei;

		public PushMessageTask(Context context, String url, List<NameValuePair> formparams, String imei) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||PushMessageTask ");
			}
			this.context = context;
			this.formparams = formparams;
			this.url = url;
			this.imei = imei;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||doInBackground ");
			}
			String retSrc = "";
			try {
				// A null result, returned when there is no network or the task is canceled, is
				// ignored by onPostExecute.
				if (!HttpUtils.checkNetWork(context)) {
					return null;
				}
				if (isCanceled) {
					return null;
				}
				if (formparams == null) {
					formparams = new ArrayList<NameValuePair>();
				}

				// The common parameters are appended to the list passed in, so the same list must
				// not be reused for a second task.
				formparams.add(new BasicNameValuePair("imei", imei));
				// 判断sid是否为空
				if (!SysParameter.sid.equals("")) {
					formparams.add(new BasicNameValuePair("sid", SysParameter.sid));
				}

				formparams.add(new BasicNameValuePair("ver", "1.9.30"));
				formparams.add(new BasicNameValuePair("system", "android"));
				formparams.add(new BasicNameValuePair("clientcode", "spuu"));
				formparams.add(new BasicNameValuePair("phonemodel", Build.MODEL));
				// The screen size is read through getActivity() on the worker thread. If the
				// fragment is detached, the exception is caught and null is returned.
				formparams.add(new BasicNameValuePair("width", String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getWidth())));
				formparams.add(new BasicNameValuePair("height", String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getHeight())));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
				if (MyConstant.DEBUG) {
					Log.i("请求_我的品牌列表_spuu", url);
				}

				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				HttpResponse response = new DefaultHttpClient().execute(post);
				// A status other than 200 returns "", which onPostExecute treats the same as no
				// response.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (isCanceled) {
						return null;
					}
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						retSrc = EntityUtils.toString(resEntity, CHARSET);
					}
				}
				return retSrc;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||onPostExecute ");
			}
			// The result is applied only when the task is not canceled and the body is non-empty.
			// Setting isPushList before the check lets initAppList build the grid when the app
			// list arrived first.
			if (!isCanceled) {
				if (result != null && !"".equals(result)) {

					pushMessageList = getPushMessgeList(result);
					MyConstant.isPushList = true;
					if (MyConstant.isAppList) {
						initAppList();
					}
				}
			}
		}

		/**
		 * Expects an object with a "data" array of {cardId, num, type} entries. Without network it
		 * returns an empty list. On malformed JSON it keeps the entries parsed before the failing
		 * one.
		 */
		private List<PushMessage> getPushMessgeList(String strResult) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||getPushMessgeList ");
			}
			List<PushMessage> appList = new ArrayList<PushMessage>();
			try {
				if (HttpUtils.checkNetWork(context)) {
					JSONObject jsonObject = new JSONObject(strResult);
					JSONArray mArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < mArray.length(); i++) {
						JSONObject json = mArray.getJSONObject(i);
						int cardId = json.getInt("cardId");
						int num = json.getInt("num");
						String type = json.getString("type");
						appList.add(new PushMessage(cardId, num, type));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return appList;
		}
	}

	/**
	 * Fetches the app ids per card into cardAppMap, and hands them to initAppList once the message
	 * counts have also arrived.
	 */
	class MyBrandCardTask extends AsyncTask<String, Void, String> {

		private Context context;
		private List<NameValuePair> formparams;
		private String url;
		private static final String CHARSET = HTTP.UTF_8;
		private String imei;

		public MyBrandCardTask(Context context, String url, List<NameValuePair> formparams, String imei) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||MyBrandCardTask ");
			}
			this.context = context;
			this.formparams = formparams;
			this.url = url;
			this.imei = imei;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||doInBackground ");
			}
			String retSrc = "";
			try {
				if (!HttpUtils.checkNetWork(context)) {
					return null;
				}
				// An empty url returns null, just like having no network.
				if (url.equals("")) {
					return null;
				}
				if (formparams == null) {
					formparams = new ArrayList<NameValuePair>();
				}
				formparams.add(new BasicNameValuePair("imei", imei));
				// 判断sid是否为空
				if (!SysParameter.sid.equals("")) {
					formparams.add(new BasicNameValuePair("sid", SysParameter.sid));
				}

				formparams.add(new BasicNameValuePair("ver", "1.9.30"));
				formparams.add(new BasicNameValuePair("system", "android"));
				formparams.add(new BasicNameValuePair("clientcode", "spuu"));
				formparams.add(new BasicNameValuePair("phonemodel", Build.MODEL));
				// 增加屏幕宽度
				formparams.add(new BasicNameValuePair("width", String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getWidth())));
				formparams.add(new BasicNameValuePair("height", String.valueOf(getActivity().getWindowManager().getDefaultDisplay().getHeight())));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
				if (MyConstant.DEBUG) {
					Log.i("请求_我的品牌列表_spuu", url);
				}

				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				HttpResponse response = new DefaultHttpClient().execute(post);
				// This flag is checked only after the request finishes, so a cancel raised
				// mid-request discards the response instead of stopping the request.
				if (MyConstant.isCancelRequestAppList) { // 应用列表请求已取消
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (isCanceled) {
						return null;
					}
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						retSrc = EntityUtils.toString(resEntity, CHARSET);
						// isCanceled is checked again after the body is read, because reading the
						// body can take time.
						if (isCanceled) {
							return null;
						}
						if (MyConstant.DEBUG) {
							Log.i("结果_列表_spuu", retSrc);
						}
					}
				}
				return retSrc;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||onPostExecute ");
			}
			try {
				// isAppList is set even when parsing returns null. initAppList's null check on
				// cardAppMap then starts both requests again on its next call.
				if (!isCanceled) {
					cardAppMap = getAppList(result);
					MyConstant.isAppList = true;
					if (MyConstant.isPushList && null != cardAppMap) { // 是否获取到推送消息列表
						initAppList();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (getActivity() != null) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "加载应用列表失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Reads the "cardAppS" object, keyed by card id. Each value is taken as a string and loses
		 * its first and last characters, is split on commas, and each piece loses its first and
		 * last characters. For example, ["news","ticket"] becomes the list news, ticket.
		 */
		private Map<String, List<String>> getAppList(String strResult) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||getAppList ");
			}
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				JSONObject mObject = jsonObject.getJSONObject("cardAppS");
				Map<String, List<String>> appMap = new HashMap<String, List<String>>();
				// 取出key值
				Iterator<String> ite = mObject.keys();
				while (ite.hasNext()) {
					String key = ite.next(); // 这就是key值
					String appId = mObject.getString(key);
					appId = appId.substring(1, appId.length() - 1);
					List<String> val = new ArrayList<String>();
					// A value of [] leaves an empty string after trimming, so the card gets an
					// empty list instead of one blank entry.
					if (!"".equals(appId)) { // 应用列表为空时，不处理，防止异常
						val.clear();
						String[] arrAppId = appId.split(",");
						for (int i = 0; i < arrAppId.length; i++) {
							String sAppId = arrAppId[i];
							sAppId = sAppId.substring(1, sAppId.length() - 1);
							val.add(sAppId);
						}
					}
					appMap.put(key, val);
				}

				// Any JSONException yields null, which callers treat as no app list.
				return appMap;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	// 品牌卡背面列表点击事件
	private AdapterView.OnItemClickListener cardAppGridViewClickItemListener = new AdapterView.OnItemClickListener() {
		// Opens the activity for the tapped tile, chosen by its drawable id. For news, ticket,
		// recommend, question and consum tiles with a positive count, it also marks those messages
		// read.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent("android.intent.action.VIEW");
			switch (tuopanList.get(position).getLocalLogo()) {
			case R.drawable.card_brandlist: // 品牌列表
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), MyBrandListActivity.class);
				startActivity(intent);
				break;
			case R.drawable.card_store: // 商户定位
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), StoreGroupActivity.class);
				startActivity(intent);
				break;
			case R.drawable.card_news: // 最新资讯
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), MyBrandNewsActivity.class);
				startActivity(intent);
				// Example: the brand has 5 unread and the news tile has 3, so readMessageCount
				// becomes 3 and the badge shows 2. A later ticket tile with 2 brings the total to
				// 5 and hides the badge.
				if ("最新资讯".equals(tuopanList.get(position).getName()) && tuopanList.get(position).getMessageCount() > 0) {
					readMessageCount += tuopanList.get(position).getMessageCount();
					int cardMessageCount = mBrand.getMessageCount() - readMessageCount; // 单个品牌卡提示数


					MyConstant.badge -= tuopanList.get(position).getMessageCount();

					if (cardMessageCount > 0) {
						tishiIcomTx.setText(String.valueOf(cardMessageCount));
					} else {
						tishiIcomTx.setVisibility(View.GONE);
					}

					// 更新品牌数据库
					BrandManager brandManager = new BrandManager(getActivity());
					// The remaining count is saved so the card list shows the same number after a
					// restart.
					brandManager.updateBrandByMessageCount(mBrand.getCardid(), cardMessageCount);
					// 更新图标数量
					tuopanList.get(position).setMessageCount(0); // 将消息数量置为0
					cardgridadapter.notifyDataSetChanged();
					// 更新消息队列
					for (int i = 0; i < pushMessageList.size(); i++) {
						if (pushMessageList.get(i).getCardId() == mBrand.getCardid() && "news".equals(pushMessageList.get(i).getType())) {
							pushMessageList.get(i).setNum(0);
						}
					}
				}
				break;
			case R.drawable.card_ticket: // 优惠券
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), DiscountCouponActivity.class);
				startActivity(intent);
				if ("优惠券".equals(tuopanList.get(position).getName()) && tuopanList.get(position).getMessageCount() > 0) {
					readMessageCount += tuopanList.get(position).getMessageCount();
					int cardMessageCount = mBrand.getMessageCount() - readMessageCount; // 单个品牌卡提示数


					MyConstant.badge -= tuopanList.get(position).getMessageCount();

					if (cardMessageCount > 0) {
						tishiIcomTx.setText(String.valueOf(cardMessageCount));
					} else {
						tishiIcomTx.setVisibility(View.GONE);
					}

					// 更新品牌数据库
					BrandManager brandManager = new BrandManager(getActivity());
					brandManager.updateBrandByMessageCount(mBrand.getCardid(), cardMessageCount);
					// 更新图标数量
					tuopanList.get(position).setMessageCount(0); // 将消息数量置为0
					cardgridadapter.notifyDataSetChanged();
					// 更新消息队列
					for (int i = 0; i < pushMessageList.size(); i++) {
						if (pushMessageList.get(i).getCardId() == mBrand.getCardid() && "ticket".equals(pushMessageList.get(i).getType())) {
							pushMessageList.get(i).setNum(0);
						}
					}
				}
				break;
			case R.drawable.card_recommend: // 企业推荐
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				// This screen also receives the whole brand under "card".
				intent.putExtra("card", mBrand);
				intent.setClass(getActivity(), CompanyTuijianActivity.class);
				startActivity(intent);
				if ("企业推荐".equals(tuopanList.get(position).getName()) && tuopanList.get(position).getMessageCount() > 0) {
					readMessageCount += tuopanList.get(position).getMessageCount();
					int cardMessageCount = mBrand.getMessageCount() - readMessageCount; // 单个品牌卡提示数
					MyConstant.badge -= tuopanList.get(position).getMessageCount();

					if (cardMessageCount > 0) {
						tishiIcomTx.setText(String.valueOf(cardMessageCount));
					} else {
						tishiIcomTx.setVisibility(View.GONE);
					}

					// 更新品牌数据库
					BrandManager brandManager = new BrandManager(getActivity());
					brandManager.updateBrandByMessageCount(mBrand.getCardid(), cardMessageCount);
					// 更新图标数量
					tuopanList.get(position).setMessageCount(0); // 将消息数量置为0
					cardgridadapter.notifyDataSetChanged();
					// 更新消息队列
					for (int i = 0; i < pushMessageList.size(); i++) {
						if (pushMessageList.get(i).getCardId() == mBrand.getCardid() && "recommend".equals(pushMessageList.get(i).getType())) {
							pushMessageList.get(i).setNum(0);
						}
					}
				}
				break;
			case R.drawable.card_question: // 有奖调查
				intent.putExtra("cardid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle()); // 品牌卡名称
				// The points are passed here in the brand's own type. The luckdraw tile passes
				// them as strings.
				intent.putExtra("integral", mBrand.getIntegral()); // 该用户在这张品牌卡中的积分
				intent.setClass(getActivity(), PrizesSurveyActivity.class);
				startActivity(intent);
				if ("有奖调查".equals(tuopanList.get(position).getName()) && tuopanList.get(position).getMessageCount() > 0) {
					readMessageCount += tuopanList.get(position).getMessageCount();
					int cardMessageCount = mBrand.getMessageCount() - readMessageCount; // 单个品牌卡提示数
					MyConstant.badge -= tuopanList.get(position).getMessageCount();

					if (cardMessageCount > 0) {
						tishiIcomTx.setText(String.valueOf(cardMessageCount));
					} else {
						tishiIcomTx.setVisibility(View.GONE);
					}

					// 更新品牌数据库
					BrandManager brandManager = new BrandManager(getActivity());
					brandManager.updateBrandByMessageCount(mBrand.getCardid(), cardMessageCount);
					// 更新图标数量
					tuopanList.get(position).setMessageCount(0); // 将消息数量置为0
					cardgridadapter.notifyDataSetChanged();
					// 更新消息队列
					for (int i = 0; i < pushMessageList.size(); i++) {
						if (pushMessageList.get(i).getCardId() == mBrand.getCardid() && "question".equals(pushMessageList.get(i).getType())) {
							pushMessageList.get(i).setNum(0);
						}
					}
				}
				break;
			case R.drawable.card_luckdraw: // 摇奖
				// The card id and points are sent as strings here, while the exchange and setting
				// tiles send the card id as an int. Receivers must read the matching type.
				intent.putExtra("cardid", "" + mBrand.getCardid());
				intent.putExtra("integral", "" + mBrand.getIntegral());
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), YaoYiYaoActivity.class);
				startActivity(intent);
				break;
			case R.drawable.card_exchange: // 礼品兑换
				intent.putExtra("cardid", mBrand.getCardid());
				intent.putExtra("backname", mBrand.getTitle());
				intent.putExtra("integral", mBrand.getIntegral());
				intent.setClass(getActivity(), GiftListActivity.class);
				startActivity(intent);
				break;
			case R.drawable.card_consum: // 消费记录
				// This screen reads the card id under "cid", not "cardid".
				intent.putExtra("cid", String.valueOf(mBrand.getCardid()));
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), PurchaseHistoryActivity.class);
				startActivity(intent);
				if ("消费记录".equals(tuopanList.get(position).getName()) && tuopanList.get(position).getMessageCount() > 0) {
					readMessageCount += tuopanList.get(position).getMessageCount();
					int cardMessageCount = mBrand.getMessageCount() - readMessageCount; // 单个品牌卡提示数
					MyConstant.badge -= tuopanList.get(position).getMessageCount();

					if (cardMessageCount > 0) {
						tishiIcomTx.setText(String.valueOf(cardMessageCount));
					} else {
						tishiIcomTx.setVisibility(View.GONE);
					}

					// 更新品牌数据库
					BrandManager brandManager = new BrandManager(getActivity());
					brandManager.updateBrandByMessageCount(mBrand.getCardid(), cardMessageCount);
					// 更新图标数量
					tuopanList.get(position).setMessageCount(0); // 将消息数量置为0
					cardgridadapter.notifyDataSetChanged();
					// 更新消息队列
					for (int i = 0; i < pushMessageList.size(); i++) {
						if (pushMessageList.get(i).getCardId() == mBrand.getCardid() && "consum".equals(pushMessageList.get(i).getType())) {
							pushMessageList.get(i).setNum(0);
						}
					}
				}
				break;
			case R.drawable.card_custom_service: // 联系客服
				intent.setClass(getActivity(), CustomerServiceActivity.class);
				// The whole brand is passed under the same "brand" key used for this fragment's
				// arguments.
				intent.putExtra(BRAND, mBrand);
				startActivity(intent);
				break;
			case R.drawable.card_setting: // 设置
				/** 以下为设置 **/
				intent.putExtra("cardid", mBrand.getCardid());
				intent.putExtra("backname", mBrand.getTitle());
				intent.setClass(getActivity(), BrandCardSettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This class listens for the end of the first half of the animation. It then posts a new action that effectively swaps the views when the container is
	 * rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * The sign of mPosition tells SwapViews which face to show next: 1 for a front tap, -1 for
		 * a back tap.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||DisplayNextView ");
			}
			mPosition = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||onAnimationEnd ");
			}
			// Posting defers the swap until after this callback returns, so the view changes
			// happen while the container is edge-on.
			mContainer.post(new SwapViews(mPosition));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * This class is responsible for swapping the views and start the second half of the animation.
	 */
	private final class SwapViews implements Runnable {
		/**
		 * Stores the flip direction chosen by the tap that started the first half.
		 */
		private final int mPosition;

		public SwapViews(int position) {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||SwapViews ");
			}
			mPosition = position;
		}

		@Override
		public void run() {
			if (MyConstant.DEBUG) {
				Log.d(TAG, "**************" + TAG + "||run ");
			}
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Going forward, the back is shown and the turn continues from 270 to 360, which
			// matches the 0-to-90 first half, since 270 equals -90. Going back, the front is shown
			// and the turn goes from 90 to 0.
			if (mPosition > -1) {
				img_container.setVisibility(View.GONE);
				imgCard01.setVisibility(View.VISIBLE);
				imgCard01.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				imgCard01.setVisibility(View.GONE);
				img_container.setVisibility(View.VISIBLE);
				img_container.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// The second half slows down, mirroring the first half that speeds up, so the flip
			// looks like one smooth motion.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	// 判断本地堆内存是否仍有余量
	private boolean isHeapSizeFull() {
		// Returns true when the allocated native heap in KB, plus 100 and 3072, is below
		// SysParameter.mMaxNativeHeap. For example, 20000 plus 3172 against 30000 gives true. Any
		// exception gives false.
		boolean heapFull = true;
		try {
			long allocNativeHeap = Debug.getNativeHeapAllocatedSize() / 1024;
			if (MyConstant.DEBUG) {
				Log.e("isHeapSizeFull", "allocNativeHeap=" + allocNativeHeap + "mMaxNativeHeap=" + SysParameter.mMaxNativeHeap);
			}
			long preferSzie = allocNativeHeap + 100 + 3072;
			heapFull = preferSzie < SysParameter.mMaxNativeHeap;
		} catch (Exception e) {
			e.printStackTrace();
			heapFull = false;
		}
		return heapFull;
	}

}

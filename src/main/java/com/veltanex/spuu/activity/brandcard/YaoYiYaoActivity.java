/*
 * Runs a shake-to-win lottery screen for one card. On start it requests the card's prize list, and
 * the handler parses the reply, creates the shake listener and fills a gallery with prize images.
 * A shake then does one of three things: it warns that there are no prizes, it submits a draw at
 * once while free draws remain, or it asks the user to confirm spending points. The draw reply
 * goes back through the same handler, which updates the points, the free draws and the stored
 * card, then shows a win or loss dialog. The isSubmit flag is shared by the shake, dialog, key and
 * lifecycle code so that only one draw runs at a time.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.activity.WebViewActionActivity;
import com.veltanex.spuu.activity.shack.ShakeListener;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.Gift;
import com.veltanex.spuu.model.LuckDraw;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.Shack;
import com.veltanex.spuu.model.ShackManager;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.model.ULuck;
import com.veltanex.spuu.sping.database.manager.LuckManager;
import com.veltanex.spuu.sping.service.BeepManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.DialogUtil;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class YaoYiYaoActivity extends BaseActivity implements OnClickListener {

	private Gallery gallery;
	private Shack shack;
	private Button btnSubmit;
	private TextView txtShow;
	/**
	 * True while a draw is in progress or the screen is paused; onShake ignores shakes while it is
	 * set, and dialog buttons, the back key and onResume clear it.
	 */
	private boolean isSubmit;
	private final int FAIL = 1;
	/**
	 * Request and message code for a draw result; it differs from LUCKDRAW_LISTBYCARD (3), so
	 * onHttpSuccess and the handler can route each reply.
	 */
	private final int SUBMIT = 2;
	private String cardId;
	private ShakeListener mShakeListener = null;

	/**
	 * Null until the first prize list arrives; the handler inflates the stub once and keeps the
	 * reference, so a reloaded list does not inflate it again.
	 */
	ViewStub imageView1;
	private String integral;
	private int giftid;
	private Button btnBack, btnBackThree, btnBackFour;
	private TextView txtTitle;

	// 存储已经下载过的图片的内存
	private HashMap<String, SoftReference<Bitmap>> hash;
	// 存储所加载的View
	private HashMap<String, ImageView> hashView;
	// 图片加载类
	private ImageDownloader imageDownloader = null;
	private LinearLayout shackLayout;
	private View view10dip;
	private View view72dip;

	/**
	 * Pixel widths read from the layout params of two spacer views in onCreate; initControl needs
	 * them to compute the gallery spacing, so they must be read first.
	 */
	private int width10dip;
	private int width72dip;

	private String backName = "";
	/**
	 * Result of the latest draw; the loss dialog's click handler reads its free-draw count after
	 * the handler has returned.
	 */
	private ULuck luckResult = null;

	private AlertDialog alertDialog = null;

	// 奖品列表
	private static final int LUCKDRAW_LISTBYCARD = 3;
	/**
	 * Set when a draw wins; onResume then reloads the prize list once and clears the flag, so
	 * returning from the prize page shows fresh data.
	 */
	private boolean isprizewinning = false;

	/**
	 * Runs on the main thread. For a prize list it parses the reply, then calls findViews before
	 * setListeners because setListeners uses the listener that findViews creates, and only then
	 * builds the adapter, which reads shack.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LUCKDRAW_LISTBYCARD:
				try {
					shack = ShackManager.parseJsonToShack(msg.obj.toString());
					findViews();
					setListeners();
					adapter = new ImageAdapter(YaoYiYaoActivity.this);
					gallery.setAdapter(adapter);
					// With at least two prizes, the second one is centred; for example, three
					// prizes show with the middle one selected.
					if (shack.getLuckDrawList().size() >= 2) {
						gallery.setSelection(1);
					}
					if (imageView1 == null) {
						imageView1 = (ViewStub) findViewById(R.id.imageView1);
						imageView1.inflate();
					}
					shackLayout.setVisibility(View.VISIBLE);
					txtShow.setText("当前积分：" + integral + "\n" + "今天剩余免费摇奖次数："
							+ shack.getFreeTimes() + "\n" + "超出限免后每次扣除积分："
							+ shack.getIntegral());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT:
				try {
					luckResult = LuckManager.parseResultJsonToULuck(msg.obj
							.toString());
					// The server's new balance replaces giftIntegral, which onShake checks for
					// paid draws; it is also published through MyConstant and written into the
					// stored card record.
					giftIntegral = luckResult.getIntegral();
					MyConstant.shackIntegral = giftIntegral;
					MyConstant.isShackChange = true;
					SysParameter.cleanSysParameterNoInstance();
					new BrandManager(YaoYiYaoActivity.this).updateBrandById(
							Integer.parseInt(cardId), giftIntegral);

					integral = luckResult.getIntegral() + "";
					// 下一次摇奖按这次之后剩下的免费次数判断
					shack.setFreeTimes(luckResult.getFreeTimes());
					txtShow.setText("当前积分：" + integral + "\n" + "今天剩余免费摇奖次数："
							+ luckResult.getFreeTimes() + "\n" + "超出限免后每次扣除积分："
							+ shack.getIntegral());

					// A win pulls a prize-detail dialog; a non-win reply is parsed again as a
					// generic message to tell a server error from a plain loss.
					if (luckResult.isWin()) {
						isprizewinning = true;
						// Only the first gift in the result is used, and showClick builds the
						// detail link from its id.
						giftid = ((UGift) luckResult.getGiftList().get(0)).getId();
						final String content = "您还剩余" + luckResult.getIntegral()
								+ "个积分,剩余免费摇奖的次数为"
								+ luckResult.getFreeTimes() + "次,若免费次数为0次时,继续摇奖每次将消耗"
								+ shack.getIntegral() + "个积分";
						// The dialog cannot be cancelled by touch, so onKeyListener handles the
						// back key for it.
						alertDialog = new AlertDialog.Builder(
								YaoYiYaoActivity.this).setCancelable(false)
								.create();
						DialogUtil.getDialog(YaoYiYaoActivity.this,
								alertDialog, content, showClick, onKeyListener);
					} else {
						// When the message reports failure, its text is shown; otherwise the loss
						// notice appears. Both buttons clear isSubmit so the next shake can draw.
						MessageModel messageerror = MessageService
								.parseJsonToMessage(msg.obj.toString());
						if (!messageerror.isSuccess()) {
							showAlertMessageWithOutLoop(
									messageerror.getMessage(),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											isSubmit = false;
											hideMyDialog();
										}
									});
						} else {
							showAlertMessageWithOutLoop("很遗憾，本次没有中奖",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											myDialog.dismiss();

											// Both branches re-enable shaking; when no free draws
											// remain, the next shake takes the paid-draw path
											// because shack's free count was updated above.
											if (luckResult.getFreeTimes() == 0) {
												isSubmit = false;
												myDialog.dismiss();
											} else {
												isSubmit = false;
											}
										}
									});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			System.gc();
		}
	};
	/**
	 * Opens the page of the won gift, adding getPostStr() to the query, and dismisses the win
	 * dialog. isSubmit stays set until onPause and onResume run; onResume then clears it and
	 * reloads the list because isprizewinning is true.
	 */
	OnClickListener showClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(YaoYiYaoActivity.this, WebViewActivity.class);
			i.putExtra("webViewTitle", "奖品详情");
			i.putExtra("backname", 3);
			String urlString = "http://api.shopcard.example/api/uu/1.1/luckdraw/html?id="
					+ giftid + getPostStr();
			i.putExtra(getString(R.string.intent_weburl), urlString);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			alertDialog.dismiss();
		}
	};
	/**
	 * Back on the win dialog dismisses it, re-enables shaking, restarts the sensor listener and
	 * reloads the prize list. Returning false lets the key event continue.
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& alertDialog.isShowing()) {// 监听到是返回键
				alertDialog.dismiss();
				isSubmit = false;
				if (mShakeListener != null) {
					mShakeListener.start();
				}
				loginLuckDrawItem();
			}
			return false;
		}
	};
	private ImageAdapter adapter;
	private BeepManager beepManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Steps run in order: the top bar, the spacer widths, the card id and points from the
		// intent, then initControl, which needs the widths, and finally the prize-list request. An
		// exception stops the remaining steps.
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.yaoyiyao_view);

			this.initTopStyle();

			view10dip = findViewById(R.id.view10dip);

			view72dip = findViewById(R.id.view72dip);

			width10dip = view10dip.getLayoutParams().width;

			width72dip = view72dip.getLayoutParams().width;

			hash = new HashMap<String, SoftReference<Bitmap>>();
			hashView = new HashMap<String, ImageView>();
			cardId = getIntent().getStringExtra("cardid");

			integral = getIntent().getStringExtra("integral");

			// A missing points extra counts as zero, which blocks paid draws in onShake.
			if (integral == null) {
				integral = "0";
			}

			// A non-numeric points extra throws here, and the outer catch then skips initControl
			// and the request.
			giftIntegral = Integer.parseInt(integral);

			beepManager = new BeepManager(this);

			initControl();
			loginLuckDrawItem();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化图片加载类
		imageDownloader = new ImageDownloader(this);

	}

	private void initTopStyle() {
		this.backName = this.getIntent().getStringExtra("backname");
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("摇摇中奖");

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBackThree = (Button) findViewById(R.id.btn_back_three);
		btnBackFour = (Button) findViewById(R.id.btn_back_four);
		// The value from subCharacter picks the button: 2 or less uses the standard back button, 3
		// and 4 use the wider ones, and anything larger shows a text shortened by
		// subCharacter(backName, 4) on the widest button.
		Double temp = StringUtils.subCharacter(this.backName);
		if (temp <= 2) {
			btnBack.setOnClickListener(this);
			btnBack.setText(this.backName);
		} else if (temp.doubleValue() == 3.0) {
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(this.backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		} else if (temp.doubleValue() == 4.0) {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(this.backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		} else {
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter(this.backName, 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
		shackLayout = (LinearLayout) findViewById(R.id.shack_layout);
	}

	@Override
	protected void onPause() {
		// Stops shake detection and sets isSubmit so that no draw starts while the screen is
		// hidden.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		isSubmit = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a win, the list is reloaded before shaking is re-enabled and the sensor restarted.
		if (isprizewinning) {
			loginLuckDrawItem();
			isprizewinning = false;
		}
		isSubmit = false;
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	protected void loginLuckDrawItem() {
		// Cancelling this progress dialog closes the whole screen. The card id is posted, and the
		// reply comes back through onHttpSuccess with code 3.
		this.ShowProgress("正在获取数据", new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgress();
				YaoYiYaoActivity.this.finish();
			}
		});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cardId", cardId));
		doRequestUrl("http://api.shopcard.example/api/uu/1.1/luckdraw/listByCard",
				params, LUCKDRAW_LISTBYCARD, "摇一摇");
	}

	@Override
	public void onHttpSuccess(int dataFlag, String result) {
		// Replies that arrive after finish are dropped. Progress is hidden before dispatch, and
		// codes other than 3 and 2 are ignored.
		if (YaoYiYaoActivity.this.isFinishing()) {
			return;
		}
		hideProgress();
		if (dataFlag == LUCKDRAW_LISTBYCARD) {
			Message msg = new Message();
			msg.what = LUCKDRAW_LISTBYCARD;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (dataFlag == SUBMIT) {
			Message msg = new Message();
			msg.what = SUBMIT;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

	private void initControl() {
		btnSubmit = (Button) findViewById(R.id.btn_finish);

		btnSubmit.setText("我的奖品");
		btnSubmit.setOnClickListener(submitClick);

		txtShow = (TextView) findViewById(R.id.txt_show);
		gallery = (Gallery) findViewById(R.id.gallery);

		int windowsWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();

		// Divides the width left after two 10dip and three 72dip spacers into four gaps; for
		// example, a 480px screen with spacers of 15px and 108px gives (480 - 30 - 324) / 4 = 31px
		// after integer division.
		int spacingWidth = (windowsWidth - width10dip * 2 - width72dip * 3) / 4;
		gallery.setSpacing(spacingWidth);

		gallery.setOnItemClickListener(itemClick);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back with the shared dialog showing only closes it and re-enables shaking; otherwise
			// the screen finishes with a slide-right animation. Both paths return false.
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
				isSubmit = false;
				this.hideProgress();
				return false;
			} else {
				finish();
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Points balance as an int, set from the intent extra and replaced after each draw; zero
	 * always blocks paid draws.
	 */
	private int giftIntegral;

	/**
	 * 提交
	 */
	OnClickListener submitClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the card's prize list; cardId must parse as an int.
			Intent i = new Intent(YaoYiYaoActivity.this, MyPrizeActivity.class);
			i.putExtra("cardid", Integer.parseInt(cardId));
			i.putExtra("isFrom", "摇摇中奖");
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};

	/**
	 * 监听摇动动作
	 */
	private void findViews() {
		// Creates the listener only once, so reloading the prize list keeps the same instance.
		if (mShakeListener == null) {
			mShakeListener = new ShakeListener(this);
		}

	}

	private void setListeners() {
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				try {
					if (!isSubmit) {
						beepManager.playBeepSoundAndVibrate();
						// Set before any branch, so further shakes are ignored until a dialog
						// button, a cancel or the back key clears the flag.
						isSubmit = true;
						if (shack.getLuckDrawList().size() <= 0) {
							showAlertMessage("非常抱歉，没有礼品，暂不能摇奖！", new OnClickListener() {
								@Override
								public void onClick(View v) {
									isSubmit = false;
									YaoYiYaoActivity.this.hideMyDialog();
								}
							});
						} else if (shack.getFreeTimes() > 0) {
							// 如果有免费使用次数
							YaoYiYaoActivity.this.ShowProgress("正在抽奖",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											YaoYiYaoActivity.this.doCancel();
											isSubmit = false;
											YaoYiYaoActivity.this
													.hideProgress();

										}
									});
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("cardId", cardId));
							doRequestUrl(
									"http://api.shopcard.example/api/uu/1.1/luckdraw/result",
									params, SUBMIT, "摇奖");

						} else {
							// 如果积分不低于每次摇奖的积分
							if (giftIntegral != 0
									&& giftIntegral >= Integer.parseInt(shack
											.getIntegral())) {
								final AlertDialog myDialog = new AlertDialog.Builder(
										YaoYiYaoActivity.this)
										.setTitle("摇奖")
										.setMessage("您确定通过扣除积分进行抽奖吗?")
										.show();
								// The standard dialog is replaced by a custom layout, and its OK
								// and cancel buttons are looked up in it.
								myDialog.getWindow().setContentView(
										R.layout.yaoyiyao_dialog);
								Button btnOk = (Button) myDialog
										.findViewById(R.id.btn_ok);
								Button btnCancel = (Button) myDialog
										.findViewById(R.id.btn_cancel);
								btnOk.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										YaoYiYaoActivity.this.ShowProgress(
												"正在抽奖", new OnClickListener() {

													@Override
													public void onClick(
															View view) {
														YaoYiYaoActivity.this
																.doCancel();
														isSubmit = false;
														YaoYiYaoActivity.this
																.hideProgress();

													}
												});
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair(
												"cardId", cardId));
										doRequestUrl(
												"http://api.shopcard.example/api/uu/1.1/luckdraw/result",
												params, SUBMIT, "摇奖");
									}
								});
								btnCancel
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												myDialog.dismiss();
												YaoYiYaoActivity.this
														.hideMyDialog();
												isSubmit = false;
											}
										});
							} else {
								showAlertMessageWithOutLoop("您的积分不足，暂不能参与抽奖！",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												isSubmit = false;
												YaoYiYaoActivity.this
														.hideProgress();
												myDialog.dismiss();
											}
										});
							}
						}
					}
				} catch (Exception e) {
					// Any exception from the shake logic is shown as a toast.
					Toast.makeText(YaoYiYaoActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 滚动条项目点击监听
	 */
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The click position indexes shack's list directly, matching getItemId and the
			// adapter's item order.
			int giftId = ((LuckDraw) shack.getLuckDrawList().get(position)).getId();
			String urlString = "http://api.shopcard.example/api/uu/1.1/luckdraw/html?id="
					+ giftId + getPostStr();

			// 跳转到奖品详情页面
			intent.putExtra("backName", "摇摇中奖");
			intent.putExtra("titleName", "奖品详情");
			intent.putExtra("url", urlString);
			intent.putExtra("rightName", "兑奖地点");
			intent.putExtra("giftId", giftId);
			intent.putExtra("cardId", cardId);
			intent.setClass(YaoYiYaoActivity.this, WebViewActionActivity.class);
			startActivity(intent);
			YaoYiYaoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};

	/**
	 * Count and items come straight from shack's prize list, so the adapter is only valid after
	 * the handler has set shack.
	 */
	public class ImageAdapter extends BaseAdapter {

		LayoutInflater inflater;
		int mGalleryItemBackground;

		// 构造函数
		private ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shack.getLuckDrawList().size();
		}

		@Override
		public Object getItem(int position) {
			return shack.getLuckDrawList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			TextView textView = null;
			String urlString = position + "";
			View localConvertView = null;
			// A fresh row is inflated on every call and convertView is not reused; the row is
			// tagged with the gift id.
			localConvertView = inflater.inflate(R.layout.shack_gallery, null);
			Gift gift = ((LuckDraw) shack.getLuckDrawList().get(position)).getGift();
			localConvertView.setTag(gift.getId() + "");

			imageView = (ImageView) localConvertView.findViewById(R.id.gallery_ImageView);
			// A placeholder shows until the downloader fills in the gift logo; the gift is stored
			// as the image tag.
			imageView.setImageResource(R.drawable.default_show);
			imageView.setTag(gift);
			imageDownloader.download(gift.getLogo(), imageView);

			textView = (TextView) localConvertView
					.findViewById(R.id.gallery_TextView);
			// The gift title is shortened with subCharacter(..., 4) to fit under the image.
			textView.setText(StringUtils.subCharacter(gift.getTitle()
					.toString(), 4));

			return localConvertView;
		}
	}

	/**
	 * Picks a coarse provider, falling back to the network provider when none is available, and
	 * requests updates if it has no last fix. It then polls the network provider's last fix every
	 * 3 ms and only returns once one exists, blocking the caller until then.
	 */
	public Location getLocation() {
		// 获取地理位置管理器
		LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		crit.setAltitudeRequired(false);
		crit.setBearingRequired(false);
		crit.setCostAllowed(true);
		crit.setPowerRequirement(Criteria.POWER_HIGH);
		crit.setSpeedRequired(false);
		String bestProvider = mgr.getBestProvider(crit, true);
		Log.e("Location", "currentProvider: " + bestProvider);// 当前定位的方式

		// 获取Location
		if (bestProvider == null) {
			bestProvider = LocationManager.NETWORK_PROVIDER;
		}

		if (mgr.getLastKnownLocation(bestProvider) == null) {
			mgr.requestLocationUpdates(bestProvider, 0, 0, locationListener);
		}

		// 等待网络定位结果
		Location location = null;
		while (true) {
			location = mgr.getLastKnownLocation("network");
			if (location != null) {
				Log.e("Location", "Latitude: " + location.getLatitude());// 获取纬度值
				Log.e("Location", "Longitude: " + location.getLongitude());// 获取经度值
				return location;
			}
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				Log.e("Location", e.getMessage());
			}
		}
	}

	/**
	 * Receives the updates requested in getLocation and only logs them.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("Location", "onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("Location", "onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("Location", "onProviderDisabled");
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.e("Location", "onLocationChanged");
			Log.e("Location", "onLocationChanged Latitude"
					+ location.getLatitude());// 获取纬度值
			Log.e("Location", "onLocationChanged location"
					+ location.getLongitude());// 获取经度值
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shake listener is stopped when the screen is destroyed, as well as in onPause.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// All three back buttons close the screen with the same slide-right animation used by the
		// back key.
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_four:
		case R.id.btn_back_three:
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

}

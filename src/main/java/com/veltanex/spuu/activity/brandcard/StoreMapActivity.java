/*
 * Shows one store, passed in the intent as the serializable "store" extra, on a Baidu map next to
 * its photo, name, address, summary and phone numbers. onCreate starts the map SDK and inflates
 * the layout. init then fills the detail views and adds one call button per phone. initMap centres
 * the map on the store's GPS point and drops a pin, and onchildMarker makes a tap on that pin open
 * a bubble. onClick handles going back, opening PhotoActivity, showing or hiding the call panel,
 * and dialing, and the MapView is passed each activity lifecycle event.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.model.StoreDetail;
import com.veltanex.spuu.model.StoreInfo;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图商户详情界面
 * 
 */
public class StoreMapActivity extends BaseActivity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView imageView;
	private Button btn_cancel;
	private TextView btn_left;
	private StoreInfo storeInfo = null;
	private ImageDownloader imageDownloader;
	private List<String> photos;
	/**
	 * Numbers shown in txtTel and on the generated call buttons; a button's Integer tag is its
	 * index in this list.
	 */
	private List<String> phoneList;
	private TextView txtName, txtTel, txtAddress, txtDesc;
	private ImageView imgCall, imgMap;
	private Button btn_call01;
	Animation imageViewAniOut = null;
	Animation imageVIewAniIn = null;
	public boolean isBusy = false;
	private RelativeLayout callLayout, callRelativeLayout;
	private SpuuApplication app;
	private Animation animation_back;
	/**
	 * Bubble view, inflated once in initMap and reused for every marker tap.
	 */
	private View popView;
	MapStatus mMapStatus;
	private StoreDetail storeDatail;

	private ImageView imageKernel;
	public AlertDialog mProgressDialog;

	public void onCreate(Bundle savedInstanceState) {

		// The SDK is set up before setContentView because the layout inflates a MapView, which
		// needs the SDK initialized first.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);

		app = (SpuuApplication) getApplication();

		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aitao_store_map);

		mMapView = (MapView) findViewById(R.id.bmapView);

		storeInfo = (StoreInfo) this.getIntent().getSerializableExtra("store");
		imageDownloader = new ImageDownloader(this);
		photos = new ArrayList<String>();
		// imageDownloader must exist before init, which downloads the photo. initMap creates
		// mBaiduMap and popView, so it must run before onchildMarker, which uses both.
		init();
		initMap();
		onchildMarker();
	}

	// 点击弹出框
	private void onchildMarker() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The close image's listener is set again on every tap; tapping it hides the
				// bubble.
				ImageView NButton = (ImageView) popView.findViewById(R.id.map_bubbleImage);
				NButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
					}
				});
				TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
				TextView desc = (TextView) popView.findViewById(R.id.map_bubbleText);

				// With no store, the bubble shows fixed placeholder text.
				if (storeInfo != null) {
					title.setText(storeInfo.getStoreName());
					desc.setText(storeInfo.getAddress());

				} else {

					title.setText("商户信息");
					desc.setText("暂无信息");

				}

				// 获得弹出View
				popView.setVisibility(View.VISIBLE);
				LatLng pt = marker.getPosition();
				// 把经纬度转换为x,y信息
				Point location = mBaiduMap.getProjection().toScreenLocation(pt);
				LatLng ll = mBaiduMap.getProjection().fromScreenLocation(location);
				LatLng ll2 = new LatLng(storeInfo.getLatGPS(), storeInfo.getLngGPS());

				// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
				InfoWindow mInfoWindow = new InfoWindow(popView, ll, -47);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				popView.setVisibility(View.VISIBLE);
				// Returning true marks the tap as handled.
				return true;
			}
		});
	}

	// 初始化地址
	private void initMap() {
		popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
		popView.setVisibility(View.GONE);
		// 初始化mapView引用
		mBaiduMap = mMapView.getMap();

		LatLng point = new LatLng(storeInfo.getLatGPS(), storeInfo.getLngGPS());
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_0);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);

		MapStatusUpdate msu = null;
		// The map opens centred on the store at zoom level 12.
		mMapStatus = new MapStatus.Builder().target(point).zoom(12).build();
		msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Any exception, for example a missing "store" extra, ends setup at that point. Views
		// after it are left unbound. A store without a phone list is treated as having no phones.
		try {
			storeInfo = (StoreInfo) this.getIntent().getSerializableExtra("store");
			phoneList = storeInfo.getPhoneList() != null ? storeInfo.getPhoneList() : new ArrayList<String>();
			imageView = (ImageView) findViewById(R.id.img_show);
			imageView.setOnClickListener(this);
			imageDownloader.download(storeInfo.getPic(), imageView);

			btn_left = (TextView) findViewById(R.id.btn_left);
			btn_left.setOnClickListener(this);

			callLayout = (RelativeLayout) findViewById(R.id.call_layout);
			callLayout.setOnClickListener(this);

			callRelativeLayout = (RelativeLayout) findViewById(R.id.callRelativeLayout);
			animation_back = AnimationUtils.loadAnimation(StoreMapActivity.this, R.anim.store_animation_back);
			txtName = (TextView) findViewById(R.id.txt_name);
			txtName.setText(storeInfo.getStoreName());
			txtTel = (TextView) findViewById(R.id.txt_tel);
			txtTel.setMovementMethod(LinkMovementMethod.getInstance());
			// Numbers are joined with newlines and no trailing one, e.g. ["111","222"] gives
			// "111\n222". With an empty list, txtTel keeps the text from the layout.
			if (phoneList.size() > 0) {
				StringBuffer phones = new StringBuffer();
				for (int i = 0; i < phoneList.size() - 1; i++) {
					phones.append(phoneList.get(i) + "\n");
				}
				phones.append(phoneList.get(phoneList.size() - 1));
				txtTel.setText(phones);
			}
			imgCall = (ImageView) findViewById(R.id.img_call);

			txtAddress = (TextView) findViewById(R.id.txt_address);
			txtAddress.setText(storeInfo.getAddress());
			txtDesc = (TextView) findViewById(R.id.txt_content);
			txtDesc.setText(storeInfo.getSummary());
			imgMap = (ImageView) findViewById(R.id.img_map);
			imageKernel = (ImageView) findViewById(R.id.isKernel);
			// "0" hides the badge and "1" shows it. Any other value, null included, leaves the
			// layout's visibility unchanged.
			if ("0".equals(storeInfo.getIsKernel())) {
				imageKernel.setVisibility(View.GONE);
			} else if ("1".equals(storeInfo.getIsKernel())) {
				imageKernel.setVisibility(View.VISIBLE);
			}
			LinearLayout call_layout = (LinearLayout) findViewById(R.id.addbtncallLayout);

			Button btncall01 = (Button) findViewById(R.id.btn_call01);
			// btn_call01's layout size is reused for every generated button, so all call buttons
			// match it.
			int btncall01Height = btncall01.getLayoutParams().height;
			int btncall01Width = btncall01.getLayoutParams().width;
			for (int i = 0; i < phoneList.size(); i++) {
				Button btnCall = new Button(this);
				btnCall.setText("电话 : " + phoneList.get(i));
				btnCall.setBackgroundResource(R.drawable.btn_store_call_selector);
				btnCall.setTextSize(18);
				btnCall.setTextColor(Color.BLACK);
				// The index tag lets onClick's default branch look up which number to dial; two
				// phones give buttons tagged 0 and 1.
				btnCall.setTag(i);
				btnCall.setOnClickListener(this);
				LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(btncall01Width, btncall01Height);
				call_layout.addView(btnCall, lay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取byte
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// 开始读取
		while ((len = is.read(buffer, 0, 1024)) != -1) {
			baos.write(buffer, 0, len);
			baos.flush();
		}
		return baos.toByteArray();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the img_show case uses this intent.
		Intent intent = new Intent();
		switch (id) {
		case R.id.btn_left:
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.img_show:
			intent.putExtra("storeId", String.valueOf(storeInfo.getId()));
			intent.setClass(this, PhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.call_layout:
			// Only an exact empty string counts as "no phone" and shows the toast.
			if ("".equals(storeInfo.getPhone())) {

				Toast.makeText(this, "电话为空,不能拨打电话!", Toast.LENGTH_SHORT).show();
			} else {
				// 拨打电话导航栏
				callRelativeLayout.setVisibility(View.VISIBLE);
				btn_cancel = (Button) findViewById(R.id.store_cancel);
				btn_cancel.setOnClickListener(this);
				btn_call01 = (Button) findViewById(R.id.btn_call01);
				btn_call01.setOnClickListener(this);
				// The panel's first button always shows the store's main phone, whatever phoneList
				// holds.
				btn_call01.setText("电话:" + storeInfo.getPhone());
			}
			break;
		case R.id.store_cancel:
			// The exit animation starts before the panel is set to GONE.
			callRelativeLayout.startAnimation(animation_back);
			callRelativeLayout.setVisibility(View.GONE);
			break;
		default:
			// 拨打点中的电话：号码按钮的 tag 是它在 phoneList 里的位置，btn_call01 打门店电话
			String phone = v.getTag() instanceof Integer ? phoneList.get((Integer) v.getTag()) : storeInfo.getPhone();
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			// Without the CALL_PHONE grant, the user sees a toast and the permission is requested
			// with request code 0. The call is not retried, so a later tap is what dials.
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(StoreMapActivity.this, "请开启通话权限", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CALL_PHONE }, 0);
				return;
			}
			startActivity(intentCall);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The null check lets destroy run even if the map view was never found.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity's own pause and resumed before its own
		// resume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is saved into the same bundle after the activity's state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the activity's own state is restored; nothing is passed back to the map view.
		super.onRestoreInstanceState(savedInstanceState);
	}

}

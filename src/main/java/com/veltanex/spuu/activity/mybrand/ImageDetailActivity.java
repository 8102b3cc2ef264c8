/*
 * Presents the user's brand cards from the local database as a full-screen pager of
 * ImageDetailFragment pages, and adds an overlay for showing one picture enlarged. onCreate loads
 * the brand list and publishes the card ids as a comma list in MyConstant.appIds. It also sizes
 * the card background from the screen height, attaches the application's shared ImageFetcher and
 * cache, and builds the pager, optionally jumping to the page in the "position" extra. onResume
 * reloads the list and refreshes the pager, onPause flushes the image cache, and onDestroy clears
 * the static state kept on ImageDetailFragment. Other code can call the static setBigPic, which
 * routes through the registered instance to setPic to fill and show the overlay; the back key
 * hides that overlay before it closes the screen.
 */
package com.veltanex.spuu.activity.mybrand;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltanex.spuu.R;
import com.veltanex.spuu.SpuuApplication;
import com.veltanex.spuu.activity.brandcard.PhotoListener;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.util.bitmap.ImageCache;
import com.veltanex.spuu.util.bitmap.ImageFetcher;

import java.util.List;

public class ImageDetailActivity extends FragmentActivity implements
		View.OnClickListener, PhotoListener {
	/**
	 * Directory name used for the cacheP parameters built in onCreate.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	public static final String EXTRA_IMAGE = "extra_image";

	private ImagePagerAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private ViewPager mPager;

	private RelativeLayout imgLayout;
	private ImageView imgBig, imgCodeBg;
	private ViewStub imgHelpMyBrandCard;

	private PackageInfo packInfo;
	private String username;

	private ImageCache.ImageCacheParams cacheParams;
	/**
	 * Static so setBigPic can reach the live instance; it is set in onCreate and cleared in
	 * onDestroy.
	 */
	private static PhotoListener photolistenser;
	/**
	 * Card size in pixels, worked out in onCreate and passed to every page fragment.
	 */
	private int cardBgHeight, cardBgwidth;
	private List<Brand> brandList;
	private String versionName;
	
	private BrandManager brandManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_mybrand_card);
		
		SpuuApplication application=(SpuuApplication)this.getApplication();
		
		brandManager=new BrandManager(ImageDetailActivity.this);
		
		PackageManager manager = this.getPackageManager();
		// Any exception during setup is printed, and the activity keeps whatever was initialised
		// before the failure.
		try {
			packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;

			photolistenser = this;
			imgLayout = (RelativeLayout) findViewById(R.id.img_big_layout);
			imgCodeBg = (ImageView) findViewById(R.id.img_code_bg);
			imgLayout.setOnClickListener(this);
			imgBig = (ImageView) findViewById(R.id.img_big);
			imgBig.setOnClickListener(this);
			
			SharedPreferences spf = this.getSharedPreferences("config", MODE_PRIVATE);
			username = spf.getString("userName", "");
			initData();
			// Must follow initData because it reads brandList.
			getCardAppList();
			// For a display 800 px tall, the height is 800*908/1000 = 726 and the width is 726*3/2
			// = 1089 in integer math.
			this.cardBgHeight = getWindowManager().getDefaultDisplay()
					.getHeight()
					* 908 / 1000;
			this.cardBgwidth = cardBgHeight * 3 / 2;
			ViewStub view = (ViewStub) findViewById(R.id.card_bg);
			// The stub is inflated first, because card_bg_img exists only in the inflated layout.
			view.inflate();
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.card_bg_img);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardBgwidth, cardBgHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(params);

			// The ImageFetcher takes care of loading images into our ImageView
			// children asynchronously
			mImageFetcher = application.getImageFetcher();
			ImageCache.ImageCacheParams cacheP = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
			cacheP.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of
													// app memory
			cacheParams = application.getCacheParams();
			Log.i("cacheParams",  ""+cacheParams);
			
			mImageFetcher.addImageCache(this.getSupportFragmentManager(),
					this.cacheParams);
			mImageFetcher.setImageFadeIn(false);
			
			Log.i("brandList", ""+brandList.toString());
			// The page count follows brandList, which onResume reloads and then notifies the
			// adapter.
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), brandList.size());
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			mPager.setPageMargin((int) getResources().getDimension(
					R.dimen.image_detail_pager_margin));
			// Keeps up to two pages on each side of the current page alive.
			mPager.setOffscreenPageLimit(2);

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// -1 means the extra is absent, and the pager then stays on page 0.
			final int currentItem = getIntent().getIntExtra("position", -1);
			if (currentItem != -1)
				mPager.setCurrentItem(currentItem);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While the enlarged picture is visible, back only hides it and consumes the key;
			// otherwise the activity finishes with a slide and the key still goes to super.
			if (imgLayout.getVisibility() == View.VISIBLE) {
				imgLayout.setVisibility(View.GONE);
				return true;
			} else {
				finish();
				this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		brandList = brandManager.getBrandFromDB();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Clears the static flag that onDestroy sets, so fragments see it reset when this
			// screen is shown again.
			ImageDetailFragment.isCanceled = false;
			// getCount reads this field, so the notify below picks up any change in the number of
			// cards; MyConstant.appIds is not rebuilt here.
			brandList = brandManager.getBrandFromDB();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			// Flushes the image cache whenever the activity leaves the foreground.
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Bitmap bitmap = ImageDetailFragment.bitmap;
			// These static collections outlive the activity, so they are emptied and nulled here.
			if (ImageDetailFragment.cardAppMap != null) {
				ImageDetailFragment.cardAppMap.clear();
				ImageDetailFragment.cardAppMap = null;
			}
			if (ImageDetailFragment.pushMessageList != null) {
				ImageDetailFragment.pushMessageList.clear();
				ImageDetailFragment.pushMessageList = null;
			}

			ImageDetailFragment.isCanceled = true;
			// Clears the listener only if it still points to this instance, so a newer instance
			// that registered since stays registered.
			if (photolistenser == this) {
				photolistenser = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter as there could be a large number of items in
	 * the ViewPager and we don't want to retain them all in memory at once but
	 * create/destroy them on the fly.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			// Reads the current brandList, so a reload in onResume changes the page count.
			return brandList.size();
		}

		@Override
		public Fragment getItem(int position) {
			try {
				final Brand cardItem = brandList.get(position);
				return ImageDetailFragment.newInstance(cardBgHeight,cardBgwidth, cardItem);
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrowing makes a bad position fail loudly instead of handing the pager a null
				// fragment.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the {@link ImageFetcher} used by this Activity to load images.
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	@Override
	public void onClick(View v) {
		// Tapping either the enlarged image or its backdrop hides the overlay.
		switch (v.getId()) {
		case R.id.img_big:
		case R.id.img_big_layout:
			imgLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * For card ids 3 and 7 this builds "3,7," and stores "3,7"; an empty list stores "".
	 */
	private void getCardAppList() {
		String cardAppList = "";
		for (int i = 0; i < brandList.size(); i++) {
			cardAppList += brandList.get(i).getCardid() + ",";
		}
		// 去掉末尾的逗号
		MyConstant.appIds = cardAppList.length() > 0
				? cardAppList.substring(0, cardAppList.length() - 1) : "";
	}

	/**
	 * Does nothing when no instance is registered, for example after onDestroy.
	 */
	public static void setBigPic(String picPath) {
		if (photolistenser != null) {
			photolistenser.setPic(picPath, 0, null, 0);
		}
	}

	@Override
	public void setPic(String picPath, int i, View view, int flag) {
		try {
			// Clears the previous bitmap so it does not show while the new one loads.
			imgBig.setImageBitmap(null);
			int displayHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			// Square frame sized from the display height; at 800 px the frame is 750 px and the
			// image 700 px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayHeight - 50,
					displayHeight - 50);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(displayHeight - 100,
					displayHeight - 100);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgCodeBg.setLayoutParams(params);
			imgCodeBg.setVisibility(View.VISIBLE);
			imgCodeBg.setImageResource(R.drawable.u_code_kuang);
			imgBig.setLayoutParams(params2);
			imgLayout.setVisibility(View.VISIBLE);
			// Matches the "height*width" text from getScreenResolution; those two sizes get larger
			// padding.
			if (getScreenResolution().equals("1280*800")
					|| getScreenResolution().equals("1184*720")) {
				imgBig.setPadding(60, 60, 60, 60);
				imgLayout.setPadding(70, 70, 70, 70);
			} else {
				imgLayout.setPadding(50, 50, 50, 50);
				imgBig.setPadding(40, 40, 40, 40);
			}
			mImageFetcher.loadImage(picPath, imgBig, false, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取手机的分辨率
	private String getScreenResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Height comes first, so a screen 1280 tall and 800 wide gives "1280*800".
		return String.valueOf(screenHeight) + "*" + String.valueOf(screenWidth);
	}
}

/*
 * Builds one row for each Brand in mBrandInfoList. Each row shows a logo through ImageLoader, a
 * title cut to nine characters, the points, the summary and a check mark. The check mark's state
 * comes from the entry with the same card id in the second list, mBrandList. Every call inflates a
 * fresh row and ignores convertView. The two check bitmaps are decoded once in the constructor and
 * shared by all rows. setFlagBusy changes the fifth argument passed to DisplayImage.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.util.List;

public class CardInfoAdapter extends BaseAdapter {

	/**
	 * Read on each getView call, so a change takes effect only for rows built after it.
	 */
	private boolean mBusy = false;

	private List<Brand> mBrandInfoList;// 定义数据
	private List<Brand> mBrandList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;// 加载图片缓存类
	private Context mContext;
	private Bitmap bitmap_check;
	private Bitmap bitmap_uncheck;


	// 构造函数
	public CardInfoAdapter(Context context, List<Brand> mBrandInfoList,
			List<Brand> mBrandList) {
		this.mInflater = LayoutInflater.from(context);
		this.mBrandInfoList = mBrandInfoList;
		this.mBrandList = mBrandList;
		this.mImageLoader = new ImageLoader(context);
		mContext = context;
		// Both bitmaps are decoded once here and reused by every row instead of being decoded per
		// row.
		bitmap_check = ImageUtil.readBitMap(mContext, R.drawable.gift_check);
		bitmap_uncheck = ImageUtil.readBitMap(mContext, R.drawable.gift_uncheck);
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 返回总项数
	 */
	@Override
	public int getCount() {
		return mBrandInfoList.size();
	}

	/**
	 * 返回用户选择的数据项内容
	 */
	@Override
	public Object getItem(int position) {
		return mBrandInfoList.get(position);
	}

	/**
	 * 通过位置获取数据项的Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回以适当的格式构建的项视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row is always freshly inflated, which the ViewStub calls below rely on. A ViewStub
		// leaves the hierarchy once inflated, so it could not be found again in a reused view.
		View view = mInflater.inflate(R.layout.cardinfo_item, null);

		/* 取得自定义好的相关主件 **/
		ImageView image = (ImageView) view.findViewById(R.id.image_cardinfo);
		TextView name = (TextView) view.findViewById(R.id.txt_cardinfoName);
		TextView price = (TextView) view.findViewById(R.id.txt_cardinfoIntegral);
		TextView info = (TextView) view.findViewById(R.id.txt_cardinfoDesc);
		ImageView giftCheck = (ImageView) view.findViewById(R.id.gift_check);

		// 加载进度条和提示文字的ViewStub
		ViewStub stub2 = ((ViewStub) view
				.findViewById(R.id.viewstub_progress));
		stub2.inflate();
		ViewStub stub1 = ((ViewStub) view
				.findViewById(R.id.viewstub_txt_show));
		stub1.inflate();
		TextView mViewTxt = ((TextView) view
				.findViewById(R.id.viewstub_txtview));
		ProgressBar mProgress = (ProgressBar) view
				.findViewById(R.id.viewstub_progressbar_small);
		// Both placeholders start hidden; only an empty logo string shows the text.
		mViewTxt.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);

		Bitmap bitmap;
		// The default image is shown until ImageLoader replaces it.
		bitmap = ImageUtil.readBitMap(mContext, R.drawable.default_show);
		image.setImageBitmap(bitmap);
		// 绑定数据给每个项
		String ImgLogo = mBrandInfoList.get(position).getImgLogo();
		// A null logo does not equal "", so it takes the ImageLoader branch.
		if ("".equals(ImgLogo)) {
			mViewTxt.setVisibility(View.VISIBLE);
			mViewTxt.setText("暂无图片");
			mProgress.setVisibility(View.GONE);
		} else {
			// The two calls differ only in the fifth argument, which follows mBusy.
			if (!mBusy) {
				mImageLoader.DisplayImage(ImgLogo, image, mProgress,
						mViewTxt, false, false, 0, false, true);
			} else {
				mImageLoader.DisplayImage(ImgLogo, image, mProgress,
						mViewTxt, true, false, 0, false, true);
			}
		}

		String title = mBrandInfoList.get(position).getTitle();
		title = changeCharacterToDot(title);
		price.setText(mBrandInfoList.get(position).getIntegral() + "积分");
		name.setText(title);
		info.setText(mBrandInfoList.get(position).getSummary());
		Brand mBrand = mBrandInfoList.get(position);

		// Flags E and A show the checked image with tag 1, and D shows the unchecked image with
		// tag 0. Any other flag, or a card id missing from mBrandList, leaves the layout's default
		// image and no tag.
		if (isContainBrandId(mBrandList, mBrand)) {
			// The membership test just above means this lookup never returns null here.
			String flag = getBrandFromBrandList(mBrandList, mBrand)
					.getCardInfoFlag();
			if ("E".equals(flag) || "A".equals(flag)) {
				giftCheck.setImageBitmap(bitmap_check);
				giftCheck.setTag(1);
			} else if ("D".equals(flag)) {
				giftCheck.setImageBitmap(bitmap_uncheck);
				giftCheck.setTag(0);
			}
		}
		return view;

	}

	/**
	 * Trims the name and shortens it to nine characters plus "...". For example, "ABCDEFGHIJK" (11
	 * characters) becomes "ABCDEFGHI...". A name of nine characters or fewer after trimming is
	 * returned as passed, surrounding spaces included.
	 */
	private String changeCharacterToDot(String name) {
		int width = name.trim().length();
		int pos = 9;
		if (width > pos) {
			name = name.trim().substring(0, pos) + "...";
		}
		return name;
	}

	/**
	 * Linear scan on card id that stops at the first match; an empty list gives false.
	 */
	private Boolean isContainBrandId(List<Brand> list, Brand brand) {
		for (Brand mBrand : list) {
			if (mBrand.getCardid() == brand.getCardid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry with the same card id, so a later duplicate is never seen; returns
	 * null when there is no match.
	 */
	private Brand getBrandFromBrandList(List<Brand> list, Brand mBrand) {
		for (Brand object : list) {
			if (object.getCardid() == mBrand.getCardid()) {
				return object;
			}
		}
		return null;
	}
}

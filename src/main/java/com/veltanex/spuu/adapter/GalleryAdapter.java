/*
 * Supplies gallery pages for a list of image URLs. Each getView call creates a MyImageView tagged
 * with its URL and asks ImgService to load it. If the download callback fires during that call,
 * the shared flag is set and the image view is returned. Otherwise a placeholder layout is
 * returned and the position is stored in integerlist. When a later callback finds its position
 * there, it removes it and calls notifyDataSetChanged, so the gallery calls getView again.
 */
package com.veltanex.spuu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanex.spuu.R;
import com.veltanex.spuu.common.ImageDownloadListener;
import com.veltanex.spuu.sping.service.ImgService;
import com.veltanex.spuu.view.webview.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 展示图片的类
 *
 */
public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity context;
	private List<String> urlList;
	private ImgService imgService;
	private List<Integer> integerlist; //此集合用来保存没load图片成功的下标，集合里的数字代表 下标
    /**
     * Set to false before each initBitmap call and read right after it, so it only tells whether
     * this call's callback has already run.
     */
    private boolean flag;
	public GalleryAdapter(Activity c, List<String> urlList) {
		mInflater = LayoutInflater.from(c);
		// c是Activity变量
		context = c;
		this.urlList = urlList;
		imgService = new ImgService(c);
	}

	// 返回总共有多少项
	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the URL.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View parent, ViewGroup group) {
		// 加载一个初始化好的MyImageView
		MyImageView  item = new MyImageView(context);
		item.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The list is created once and kept across calls, so a callback sees every pending
		// position.
		if(integerlist==null){
			integerlist=new ArrayList<Integer>();
		}
		final String imageUrl =urlList.get(position);
		flag=false;
		item.setTag(imageUrl);
		imgService.initBitmap(item, imageUrl,new ImageDownloadListener() {

			@Override
			public void onImageDownloadFinish(ImageView rimageView, Bitmap rbitmap) {
				// The bitmap is set only while the activity is alive and only if the view's tag
				// still holds this URL. The pending-list cleanup runs either way.
				if(!context.isFinishing()){
					if (rimageView.getTag().toString().equals(imageUrl)) {
						rimageView.setImageBitmap(rbitmap);
					}
				}
			    flag=true;
			    for(int i=0;i<integerlist.size();i++){
			    	// integerlist.get(i) is unboxed here, so positions are compared by value.
			    	if(integerlist.get(i)==position){
			    		integerlist.remove(i);
			    		GalleryAdapter.this.notifyDataSetChanged();
			    		// Stops after the first match, so if the position was added twice, one
			    		// copy stays in the list.
			    		break;
			    	}
			    }
			}
		});
		View view = mInflater.inflate(R.layout.mp_gallery_item, null);
		LinearLayout imgLayout=(LinearLayout)view.findViewById(R.id.imgLayout);
		imgLayout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if(flag){
			flag=false;
			return item;
		}else{
			// A position is added each time its download is still pending when getView returns, so
			// repeated calls can store the same position more than once.
			integerlist.add(position);
			return view;
		}
	}
}

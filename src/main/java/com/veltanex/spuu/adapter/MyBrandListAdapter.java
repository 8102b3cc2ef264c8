/*
 * Shows brands two per row: row position p holds brand 2p in the left cell and brand 2p+1 in the
 * right cell. getView binds each brand's title and small logo through Universal Image Loader and
 * hides the right cell when no brand is left for it. A tap on a filled cell opens
 * ImageDetailActivity with that brand's index in the flat list as the "position" extra. Child
 * views are cached in a ViewHolder kept as the row's tag.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.mybrand.ImageDetailActivity;
import com.veltanex.spuu.model.Brand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyBrandListAdapter extends BaseAdapter {
    private LayoutInflater layout = null;
    private Context context;
    private List<Brand> mBrandList;
    ViewHolder holder = null;
    private Brand brands;
    private DisplayImageOptions optionsThumbNail;

    public MyBrandListAdapter(Context context, List<Brand> brandList) {
        this.context = context;
        this.layout = LayoutInflater.from(context);
        this.mBrandList = brandList;
        // Placeholder default_show is used while loading, for an empty uri and on failure; RGB_565
        // halves bitmap memory and images are cached on disk.
        optionsThumbNail= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_show)         // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_show)       // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_show)           // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true)
                .build();
    }
    /**
     * Rows are the brand count halved and rounded up, so 5 brands make 3 rows, the last with only
     * a left cell; a null list gives 0.
     */
    @Override
    public int getCount() {
        if(null != mBrandList) {
            double size = mBrandList.size();
            return (int) Math.ceil(size/2);
        }else{
            return 0;
        }
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {

        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = layout.inflate(R.layout.brand_list_item,null);
            holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.brand_layout_left);
            holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.brand_layout_right);
            holder.titleText = (TextView)convertView.findViewById(R.id.textViewBrand);
            holder.titleImage = (ImageView)convertView.findViewById(R.id.imageViewBrand);
            holder.titleText1 = (TextView)convertView.findViewById(R.id.textViewBrand1);
            holder.titleImage1 = (ImageView)convertView.findViewById(R.id.imageViewBrand1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Left cell index, for example row 2 starts at brand 4.
        int index = position * 2;
        if(index < mBrandList.size()) {
            brands = mBrandList.get(index);
            holder.titleText.setText(brands.getTitle());
            ImageLoader.getInstance().displayImage(brands.getImgLogoSmall(), holder.titleImage, optionsThumbNail);
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped cell is disabled while the activity is started and enabled again
                    // afterwards.
                    view.setEnabled(false);
                    Intent intent = new Intent();
                    // The extra is the brand's index in the flat list, not the row number: the
                    // left cell of row 2 sends 4.
                    intent.putExtra("position", position * 2);
                    intent.setClass(context, ImageDetailActivity.class);
                    context.startActivity(intent);
                    view.setEnabled(true);
                }
            });
        }else{
            return convertView;
        }
        index = index + 1;
        if(index < mBrandList.size()) {
            brands = mBrandList.get(index);
            // Set visible again because a recycled row may have had its right cell hidden for an
            // odd-length list.
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.titleText1.setText(brands.getTitle());
            ImageLoader.getInstance().displayImage(brands.getImgLogoSmall(), holder.titleImage1, optionsThumbNail);
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    Intent intent = new Intent();
                    intent.putExtra("position", position * 2 + 1);
                    intent.setClass(context, ImageDetailActivity.class);
                    context.startActivity(intent);
                    view.setEnabled(true);
                }
            });
        }else{
            // INVISIBLE hides the empty right cell but keeps its space in the layout, unlike GONE.
            holder.rightLayout.setVisibility(View.INVISIBLE);
            return convertView;
        }
        return convertView;
    }

    /**
     * Fields without a suffix belong to the left cell, fields ending in 1 to the right cell.
     */
    class ViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        ImageView titleImage;
        TextView titleText;
        ImageView titleImage1;
        TextView titleText1;

    }
}

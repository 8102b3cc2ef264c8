/*
 * Shows recommended brands as rows of four cells, one RecommendBrand per cell. getCount turns the
 * brand count into a row count, and getView maps row position p to brand indices 4p to 4p+3,
 * filling cells left to right until the list runs out. Child views are looked up once per inflated
 * row by setViewItem and kept in a ViewHolder stored as the row's tag. Tapping a filled cell
 * passes that brand's id to moveToStoreGroup, which opens StoreGroupActivity.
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
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.brandcard.StoreGroupActivity;
import com.veltanex.spuu.model.RecommendBrand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 首页list列表设置
 */
public class HomePageAdapter extends BaseAdapter {
    private Context mContext;
    //存储首页图标资源
    private List<RecommendBrand> pointItems;
    /**
     * Display options shared by every cell: default_show is shown while loading, for an empty uri
     * and on failure, RGB_565 uses 2 bytes per pixel instead of 4, IN_SAMPLE_INT downsamples by
     * whole-number factors, and images are cached on disk.
     */
    private DisplayImageOptions optionsThumbNail;
    public HomePageAdapter(Context context, List<RecommendBrand> mDatas) {
        this.mContext = context;
        this.pointItems = mDatas;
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
     * Row count is the brand count divided by four, rounded up, so 10 brands give ceil(2.5) = 3
     * rows; a null list gives 0 rows.
     */
    @Override
    public int getCount() {
        if(null != pointItems) {
            double size = pointItems.size();
            return (int) Math.ceil(size/4);
        }else{
            return 0;
        }
    }
    @Override
    public Object getItem(int position) {
        return pointItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated without a parent, and its views are looked up once here rather
            // than on every bind.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_recommen_brand_item,null,false);
            setViewItem(view, holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
            setViewItem(holder);
        }

        // First brand index of this row, for example row 2 starts at index 8.
        int index = position * 4;
        // Cells 2 to 4 are emptied before binding because a recycled row may still show another
        // row's brands; cell 1 needs no clearing since, for any position below getCount, 4p is
        // below the list size and cell 1 is always overwritten.
        clearSlot(holder.layout2, holder.brandImageView2, holder.brandName2);
        clearSlot(holder.layout3, holder.brandImageView3, holder.brandName3);
        clearSlot(holder.layout4, holder.brandImageView4, holder.brandName4);
        if(index < pointItems.size()) {
            holder.brandName1.setText(pointItems.get(index).getBrandName());
            ImageLoader.getInstance().displayImage(pointItems.get(index).getPic(), holder.brandImageView1, optionsThumbNail);
            holder.layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The brand is read from the list when the cell is tapped, at index position *
                    // 4, so the click follows the list's contents at that moment.
                    String ids =  pointItems.get(position * 4).getBrandId() + "";
                    moveToStoreGroup(ids);
                }
            });
        }else{
            // Running out of brands returns early and leaves the remaining cells as cleared above;
            // with 10 brands, row 2 fills cells 1 and 2 (indices 8 and 9) and returns at index 10.
            return view;
        }

        index = index + 1;
        if(index < pointItems.size()) {
            holder.brandName2.setText(pointItems.get(index).getBrandName());
            ImageLoader.getInstance().displayImage(pointItems.get(index).getPic(), holder.brandImageView2, optionsThumbNail);
            holder.layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ids = pointItems.get(position * 4 + 1).getBrandId() + "";
                    moveToStoreGroup(ids);
                }
            });
        }else{
            return view;
        }
        index = index + 1;
        if(index < pointItems.size()) {
            holder.brandName3.setText(pointItems.get(index).getBrandName());
            ImageLoader.getInstance().displayImage(pointItems.get(index).getPic(), holder.brandImageView3, optionsThumbNail);
            holder.layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ids = pointItems.get(position * 4 + 2).getBrandId() + "";
                    moveToStoreGroup(ids);

                }
            });
        }else{
            return view;
        }
        index = index + 1;
        if(index < pointItems.size()) {
            holder.brandName4.setText(pointItems.get(index).getBrandName());
            ImageLoader.getInstance().displayImage(pointItems.get(index).getPic(), holder.brandImageView4, optionsThumbNail);
            holder.layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ids = pointItems.get(position * 4 + 3).getBrandId() + "";
                    moveToStoreGroup(ids);
                }
            });
        }else{
            return view;
        }
        return view;
    }

    /**
     * Cancels any image load still pending for this ImageView, so an image requested by the row's
     * earlier use cannot appear in a reused cell. It also empties the picture and text and removes
     * the click listener, so an empty cell opens nothing. The layout itself stays visible.
     */
    private void clearSlot(LinearLayout layout, ImageView imageView, TextView textView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageDrawable(null);
        textView.setText("");
        layout.setOnClickListener(null);
    }

    /**
     * 跳转到店家集合页面
     */
    private void moveToStoreGroup(String ids){
        // Passes the brand id as "cardid" and a fixed back label as "backname" to
        // StoreGroupActivity, starting it from the adapter's context.
        Intent intent = new Intent();
        intent.putExtra("cardid", String.valueOf(ids));
        intent.putExtra("backname", "尚品优优");
        intent.setClass(mContext,StoreGroupActivity.class);
        mContext.startActivity(intent);
        // The slide-in transition is applied through the static MainActivity.instance, so that
        // field must be set whenever a cell is tapped.
        MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Looks up the four cell layouts and their image and name views in a freshly inflated row and
     * stores them in the holder, so later binds reuse the cached references.
     */
    private void setViewItem(View convertView, ViewHolder holder) {
            holder.layout1 = (LinearLayout) convertView
                    .findViewById(R.id.linear1);
            holder.layout2 = (LinearLayout) convertView
                    .findViewById(R.id.linear2);
            holder.layout3 = (LinearLayout) convertView
                    .findViewById(R.id.linear3);
            holder.layout4 = (LinearLayout) convertView
                    .findViewById(R.id.linear4);
            holder.brandImageView1 = (ImageView) convertView
                    .findViewById(R.id.imageview1);
            holder.brandName1 = (TextView) convertView
                    .findViewById(R.id.txt1);
            holder.brandImageView2 = (ImageView) convertView
                    .findViewById(R.id.imageview2);
            holder.brandName2 = (TextView) convertView
                    .findViewById(R.id.txt2);
            holder.brandImageView3 = (ImageView) convertView
                    .findViewById(R.id.imageview3);
            holder.brandName3 = (TextView) convertView
                    .findViewById(R.id.txt3);
            holder.brandImageView4 = (ImageView) convertView
                    .findViewById(R.id.imageview4);
            holder.brandName4 = (TextView) convertView
                    .findViewById(R.id.txt4);

    }

    private void setViewItem(ViewHolder holder){
        holder.brandImageView1 = holder.brandImageView1;
        holder.brandName1= holder.brandName1;

        holder.brandImageView2 = holder.brandImageView2;
        holder.brandName2= holder.brandName2;

        holder.brandImageView3 = holder.brandImageView3;
        holder.brandName3= holder.brandName3;

        holder.brandImageView4 = holder.brandImageView4;
        holder.brandName4= holder.brandName4;

    }

    /**
     * Holds the views of one row's four cells; suffix n is the cell for brand index position * 4 +
     * n - 1.
     */
    public static class ViewHolder {
        LinearLayout layout1;
        ImageView brandImageView1;
        TextView brandName1;
        LinearLayout layout2;
        ImageView brandImageView2;
        TextView brandName2;
        LinearLayout layout3;
        ImageView brandImageView3;
        TextView brandName3;
        LinearLayout layout4;
        ImageView brandImageView4;
        TextView brandName4;
    }
}

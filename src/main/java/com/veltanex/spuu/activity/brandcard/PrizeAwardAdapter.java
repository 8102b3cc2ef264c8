/*
 * Binds claimed prizes to grid cells. Each cell shows the gift logo, fetched by the adapter's own
 * ImageDownloader, along with the gift time and title. Inflated cells keep a ViewHolder in their
 * tag, so recycled cells skip the findViewById lookups and only have their three fields rewritten.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MyGiftBean;
import com.veltanex.spuu.util.downloadimage.ImageDownloader;

import java.util.List;

public class PrizeAwardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context ;

    /**
     * Must be non-null, since getCount calls size() on it; MyPrizeActivity only ever passes
     * non-empty lists.
     */
    private List<MyGiftBean> listData;
    private com.veltanex.spuu.util.downloadimage.ImageDownloader imageDownloader;

    public PrizeAwardAdapter(Context context ,List<MyGiftBean> listData){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listData = listData;
        this.imageDownloader = new ImageDownloader(context);
       }

    @Override
    public int getCount() {
    	return listData.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the bean itself, while getItemId returns just the position.
        return listData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh cell gets its holder stored as the tag, and a recycled cell must carry the
        // holder set here, as the cast below assumes.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.prize_award_adapter_item, null);
        	viewHolder = new ViewHolder(convertView);
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }


        // All three fields are set on every bind, so a recycled cell's text never shows its
        // earlier row.
        this.imageDownloader.download(listData.get(position).getLogo() ,viewHolder.getPrize_award_img());
        viewHolder.getPrize_award_date_title().setText(listData.get(position).getTime());//已经领奖 日期
        viewHolder.getPrize_award_info().setText(listData.get(position).getTitle());	// 已经领奖 奖品名称
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it caches the three child views found
     * once per inflated cell.
     */
    static class ViewHolder {
        private ImageView prize_award_img;
        private TextView prize_award_date_title;
        private TextView prize_award_info;

        public ViewHolder(View layout){
        	prize_award_img = (ImageView) layout.findViewById(R.id.prize_award_img);
        	prize_award_date_title = (TextView) layout.findViewById(R.id.prize_award_date_title);
        	prize_award_info = (TextView) layout.findViewById(R.id.prize_award_info);
        }
		public ImageView getPrize_award_img() {
			return prize_award_img;
		}
		public TextView getPrize_award_date_title() {
			return prize_award_date_title;
		}
		public TextView getPrize_award_info() {
			return prize_award_info;
		}
        
    }
}

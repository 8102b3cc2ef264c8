/*
 * Binds pending prizes to grid cells. Each cell shows the gift logo through the adapter's
 * ImageDownloader, the title, and a badge image picked by gift type. Like the claimed-prize
 * adapter, it stores a ViewHolder in each inflated cell's tag, so recycled cells only rebind data.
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

import java.util.ArrayList;
import java.util.List;

public class PrizeInfoAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the constructor's argument, which may be null.
     */
    private List<MyGiftBean> prizeItemList = new ArrayList<MyGiftBean>();
    private LayoutInflater inflater;
    private ImageDownloader imageDownloader;
    
    public PrizeInfoAdapter(Context context,List<MyGiftBean> itemList){
        inflater = LayoutInflater.from(context);
		this.prizeItemList = itemList;
		imageDownloader = new ImageDownloader(context);
    }
    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid asks for no views.
        if(prizeItemList!=null)
        	return prizeItemList.size();
        return 0;
    } 
    @Override
    public Object getItem(int position) {
        return prizeItemList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler; 
    	if(convertView==null){
    		convertView = inflater.inflate(R.layout.prize_grid_resource, null);
    		viewHodler = new ViewHolder(convertView);
    		convertView.setTag(viewHodler);
    	}else{
    		viewHodler = (ViewHolder) convertView.getTag();
    	}
    	
        imageDownloader.download(prizeItemList.get(position).getLogo(), viewHodler.getCard_grid_image_id());
        viewHodler.getCard_grid_text_id().setText(prizeItemList.get(position).getTitle());
        // The type must be non-null, since equals is called on it; "摇" selects the prize_yao_img
        // badge and any other value prize_dui_img, so every bind sets one badge and a recycled
        // cell keeps no stale one.
        if(prizeItemList.get(position).getType().equals("摇")){
        	viewHodler.getPrize_dui_icon_id().setImageResource(R.drawable.prize_yao_img);
        }else{
        	viewHodler.getPrize_dui_icon_id().setImageResource(R.drawable.prize_dui_img);
        }
        return convertView;
    } 
    /**
     * Caches the title, logo and badge views found once per inflated cell.
     */
    static class ViewHolder{ 
    	private TextView card_grid_text_id; 
    	private ImageView card_grid_image_id;
    	private ImageView prize_dui_icon_id;
    	
    	public ViewHolder(View layout){
    		card_grid_text_id = (TextView) layout.findViewById(R.id.card_grid_text_id);
    		card_grid_image_id = (ImageView) layout.findViewById(R.id.card_grid_image_id);
    		prize_dui_icon_id = (ImageView) layout.findViewById(R.id.prize_dui_icon_id);
    	}
		public ImageView getCard_grid_image_id() {
			return card_grid_image_id;
		}
		public TextView getCard_grid_text_id() {
			return card_grid_text_id;
		}
		public ImageView getPrize_dui_icon_id() {
			return prize_dui_icon_id;
		}
    } 
}

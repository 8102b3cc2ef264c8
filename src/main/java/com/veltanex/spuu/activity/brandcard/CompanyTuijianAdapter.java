/*
 * Binds each recommendation group to one cell of the outer grid, made of a title strip and a
 * nested grid of its entries. getView reuses recycled cells through ViewHolder and colours the
 * title by position. It then gives the nested grid a new CompanyTuijianItemAdapter and a click
 * listener that opens the chosen entry's detail page in WebViewActivity.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.webview.WebViewActivity;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.view.MyGridView;

import java.util.List;

public class CompanyTuijianAdapter extends BaseAdapter {
	private List<RecommendGroupResponseBean> listData;// 定义数据list

	private LayoutInflater inflater;
	private Context context;

	public CompanyTuijianAdapter(Context context, List<RecommendGroupResponseBean> listData) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
	}


	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, not a value taken from the data.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			// Inflated without a parent; the holder is stored as the view's tag so recycled views
			// skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.company_tj_gradeview_item, null);//填入布局文件
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.getCmp_tj_cont_title().setText(listData.get(position).getTitle());//头
		// Backgrounds cycle every three cells: position 4 gives 4 % 3 = 1 and the second colour,
		// while position 6 gives 0 and the first.
		int mod=position%3;
		if (mod==0) {
			
			holder.getCmp_tj_cont_title().setBackgroundResource(R.color.type_clor_one);
		}else if(mod==1){
			holder.getCmp_tj_cont_title().setBackgroundResource(R.color.type_clor_two);

		}else if(mod==2){
			holder.getCmp_tj_cont_title().setBackgroundResource(R.color.type_clor_three);

		}
		// Every bind, including one on a recycled view, builds a new inner adapter and replaces
		// the previous listener, so the nested grid always matches this position.
		CompanyTuijianItemAdapter companyTuijianItemAdapter = new CompanyTuijianItemAdapter(context, listData.get(position).getListRecommendS());
		GridView company_tuijian_item_grid_id = holder.getCompany_tuijian_item_grid_id();
		company_tuijian_item_grid_id.setAdapter(companyTuijianItemAdapter);//展示品牌
		
		// 详情跳转事件
        company_tuijian_item_grid_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                Intent intent = new Intent();
                // 设置跳转
                intent.setClass(context, WebViewActivity.class);
                // The entry id goes into the rid extra and also into the detail URL, which is
                // RECOMMEND_DETAIL_URL plus "?rid=" plus the id plus BaseActivity.getPostStr().
                intent.putExtra("rid", listData.get(position).getListRecommendS().get(p).getId());
                // 详情页地址
                intent.putExtra(context.getString(R.string.intent_weburl), MyConstant.Recommend.RECOMMEND_DETAIL_URL + "?rid="
                        + listData.get(position).getListRecommendS().get(p).getId() + BaseActivity.getPostStr());
                context.startActivity(intent);
            }
        });
		
		
		
		return convertView;

	}
	
	 /**
	  * Holds the two views of a cell; the nested grid is looked up as a MyGridView but returned as
	  * a GridView.
	  */
	 class ViewHolder {

	        private MyGridView company_tuijian_item_grid_id;
	        private TextView  cmp_tj_cont_title;
	        
			public ViewHolder(View view) {
				cmp_tj_cont_title = (TextView) view.findViewById(R.id.cmp_tj_cont_title);//头显示
				company_tuijian_item_grid_id = (MyGridView) view.findViewById(R.id.company_tuijian_item_grid_id);
			}

		
			public TextView getCmp_tj_cont_title() {
				return cmp_tj_cont_title;
			}
			public GridView getCompany_tuijian_item_grid_id() {
				return company_tuijian_item_grid_id;
			}

	    }

}

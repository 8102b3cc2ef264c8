/*
 * Shows a paged list of scanned items whose codes fall between a start code and an end code taken
 * from the launching intent. onCreate picks one of two query endpoints by the "ishandler" flag and
 * requests the first page. onHttpSuccess passes each successful response to the handler as
 * ADDLIST, and posts FAIL otherwise. The handler parses the page with MpRegionItemManager, keeps
 * the rows in listScan, which MyAdapter reads directly, and builds the adapter on the first
 * non-empty page. Pulling for more calls moreList, which asks for the next page using the time of
 * the last row as endTime.
 */
package com.veltanex.spuu.activity.present;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.service.MpRegionItemManager;
import com.veltanex.spuu.view.more.PullToMoreListView;
import com.veltanex.spuu.view.more.PullToRefreshBase;

import java.util.List;

/**
 * 标签列表页面
 * */
public class RegionListActivity extends BaseActivity {

	/**
	 * Handler message codes. ADDLIST is also the request code for every list request, so a
	 * response's request code and its handler message share one value.
	 */
	private static final int ADDLIST = 1;
	private static final int FAIL = 2;
	
	private ListView listShow;
	private MyAdapter adapter;
	
	private TextView txtCount;
	
	private TextView txtBack;
	private Button btnBack;	
	private TextView txtTitle;
	
	/**
	 * Range bounds sent with every request, first page and later pages alike.
	 */
	private String startCode;
	private String endCode;
	
	/**
	 * Chosen once in onCreate; moreList reuses it so later pages come from the same endpoint as
	 * the first.
	 */
	private String url;
	private List<CollectionScan> listScan;
	
	private PullToMoreListView pullToMoreView;
	/**
	 * Selects the endpoint in onCreate and is passed to MpRegionItemManager.addList each time a
	 * page is parsed.
	 */
	private boolean isHandler;
	
	/**
	 * Paged results are kept in listScan, which MyAdapter reads directly: the first page sets it,
	 * later pages are appended to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADDLIST:
				// msg.obj is the raw response text that onHttpSuccess put there.
				List<CollectionScan> page = MpRegionItemManager.addList(msg.obj.toString(), isHandler);
				// With no adapter yet this is treated as the first page, so the list is simply
				// replaced, even by null or an empty list.
				if (adapter == null) {
					listScan = page;
				} else if (page != null) {
					// 加载更多：接在已有的行后面，序号接着编
					for (CollectionScan item : page)
						item.setIndex(item.getIndex() + listScan.size());
					// The offset is read before addAll, so every item of the page gets the same
					// shift. Example: with 20 rows shown, a page numbered 1..20 becomes 21..40.
					listScan.addAll(page);
				}
				// An empty first page leaves adapter null, so the next ADDLIST is again handled as
				// a first page.
				if(listScan != null && listScan.size() > 0) {
					if(adapter == null) {
						//初始哈加载数据
						txtCount.setText("数量:" + MpRegionItemManager.getQuantity(msg.obj.toString()));
						adapter = new MyAdapter(RegionListActivity.this);
						listShow.setAdapter(adapter);
					} else {
						// Later pages only refresh the shared list and end the load-more indicator
						// that onMore started.
						adapter.notifyDataSetChanged();
						pullToMoreView.onRefreshComplete();
					}
				}
				break;
			case FAIL:
				// Ends the indicator only once an earlier page has set the list, that is, when a
				// load-more request failed rather than the first query.
				if(listScan != null)
					pullToMoreView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mp_region_list);
		
		// A missing startcode or endcode leaves the field null, and the query string then carries
		// the text "null".
		isHandler = getIntent().getBooleanExtra("ishandler", false);
		startCode = getIntent().getStringExtra("startcode");
		endCode = getIntent().getStringExtra("endcode");
		
		if(isHandler)
			url = "http://api.service.example/api/uu/1.1/collection/sectionValid";
		else
			url = "http://api.service.example/api/uu/1.1/collection/sectionInValid";

		initControl();
		ShowProgress("正在查询数据...");
		// The first query sends only the code range; later pages also send endTime, added in
		// moreList.
		doRequestUrl(url, "startCode=" + startCode + "&endCode=" + endCode, ADDLIST);
	}

	private void initControl() {	
		txtCount = (TextView) findViewById(R.id.txt_count);
		
		
		pullToMoreView = (PullToMoreListView) findViewById(R.id.list_show);
		pullToMoreView.setOnRefreshListener(refreshListener);
		listShow = pullToMoreView.getRefreshableView();
		listShow.setCacheColorHint(Color.alpha(0));
		

		txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText("扫码列表");
		
		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("物品列表");
				
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backBaseClick);
	}

	@Override
	public void onHttpSuccess(int requestCode, String responseText) {
		// Progress is hidden before parsing, for the first query and for load-more responses
		// alike.
		this.hideProgress();	
		MessageModel msgM = MessageService.parseJsonToMessage(responseText);
		if(msgM.isSuccess()) {
			Message msg = new Message();
			if(requestCode == ADDLIST)
				msg.what = ADDLIST;			
			// The whole response text is passed on; the handler parses it again for both rows and
			// count.
			msg.obj = responseText;
			handler.sendMessage(msg);
		} else {
			// A server-side failure alerts the user and also posts FAIL, so a pending load-more
			// indicator is cleared.
			this.showAlertMessage(msgM.getMessage());
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	}
	

	@Override
	public void onHttpFail(int requestCode, Throwable error) {
		// Once the activity is finishing, no progress, handler or dialog work is done.
		if(isFinishing())
			return;
		this.hideProgress();
		Message msg = new Message();
		msg.what = FAIL;
		handler.sendMessage(msg);
		this.showAlertMessage("请求网络失败，请检查手机网络设置！");
	}

	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
	
		}
	
		@Override
		public void onMore() {
			moreList();
		}
	};
	
	/**
	 * Pages by time: the last row's time becomes endTime for the next request. With no rows there
	 * is nothing to page from, so the indicator is closed at once.
	 */
	private void moreList() {
		if(listScan != null && listScan.size() > 0) {
			doRequestUrl(url, "startCode=" + startCode + "&endCode=" + endCode + "&endTime=" + listScan.get(listScan.size() - 1).getTime(), ADDLIST);
		}
		else
			pullToMoreView.onRefreshComplete();
	}
	/**
	 * Holds no list of its own and reads the activity's listScan on every call, so the handler
	 * must update listScan before calling notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
	
		@Override
		public int getCount() {
			return listScan.size();
		}
	
		@Override
		public Object getItem(int position) {				
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is passed in for reuse; its child views are
			// looked up once and cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.table_row_present, null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			CollectionScan item = listScan.get(position);
	
			TextView txtId = viewHolder.getTxtId();
			ImageView img1 = viewHolder.getImg1();
			
			txtId.setText(item.getIndex() + "、");
			
			TextView txtTitle = viewHolder.getTxtTitle();
			txtTitle.setText(item.getTitle());
										
			TextView txtCustemerId = viewHolder.getTxtCustemerId();
			
			// A nonzero status marks a problem row: red text and the problem icon, with the error
			// info in place of the customer id. Each branch sets every colour and the icon's
			// visibility, because a recycled view may still carry the other state.
			if(item.getStatus() != 0) {
				img1.setVisibility(View.VISIBLE);
				img1.setBackgroundResource(R.drawable.scan_problem);
				txtCustemerId.setText(item.getErrorInfo());
				txtCustemerId.setTextColor(Color.RED);
				txtTitle.setTextColor(Color.RED);
				txtId.setTextColor(Color.RED);
			} else {
				txtCustemerId.setText(item.getCustemerId());
				txtCustemerId.setTextColor(Color.BLACK);
				txtTitle.setTextColor(getResources().getColor(R.color.gray_big));
				txtId.setTextColor(getResources().getColor(R.color.gray_big));
				img1.setVisibility(View.GONE);
			}
			
			ImageView imgDelete = viewHolder.getImgDelete();
			// The delete icon from the shared row layout is always hidden in this list.
			imgDelete.setVisibility(View.GONE);
			return convertView;
		}
		
		// 类ViewHolder用以缓存控件
		private class ViewHolder {	
			
			TextView txtId;		
			ImageView img1;			
			TextView txtTitle;		
			TextView txtCustemerId;
			
			ImageView imgDelete;
			
			private ViewHolder(View v) {
				txtId = (TextView) v.findViewById(R.id.txt_id);
				img1 = (ImageView) v.findViewById(R.id.img_1);
				txtTitle = (TextView) v.findViewById(R.id.txt_title);
				txtCustemerId = (TextView) v.findViewById(R.id.txt_custemerId);
				
				imgDelete = (ImageView) v.findViewById(R.id.img_del);
			}
			
			public TextView getTxtId() {
				return txtId;
			}
			
			public ImageView getImg1() {
				return img1;
			}
			
			public TextView getTxtTitle() {
				return txtTitle;
			}
			
			public TextView getTxtCustemerId() {
				return txtCustemerId;
			}
			
			public ImageView getImgDelete() {
				return imgDelete;
			}
		}
	}
}

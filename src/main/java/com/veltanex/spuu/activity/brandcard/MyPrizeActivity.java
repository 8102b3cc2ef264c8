/*
 * Shows a user's prizes on two tabs, pending and claimed, each with its own grid, and both tabs
 * share one no-record text. onCreate fetches the pending list through MyPrizeTask, and the claimed
 * list is requested the first time its tab is tapped. Each task calls back
 * setDailingDateToGridView or setYilingDateToGridView, according to the isPrize value it was built
 * with. Those setters store the list and bind a new adapter. Tapping a grid cell opens that gift's
 * detail page in WebViewActionActivity, indexing the stored list by cell position. isPrize also
 * records which tab is visible, so the setters know whether to show their grid.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.WebViewActionActivity;
import com.veltanex.spuu.model.MyGiftBean;
import com.veltanex.spuu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的奖品
 */
public class MyPrizeActivity extends BaseActivity implements View.OnClickListener{
	private static final int GRID_ITEM_FIRST = 0;
	/**
	 * Card filter read from the "cardid" extra; 0, the default when the extra is absent, means no
	 * "cid" parameter is sent.
	 */
	private int cardId;
	private Button btnBack; //返回按钮
	private Button btnBackThree;
	private Button btnBackFour;
	private MyPrizeActivity myprizeContext = this;
	private GridView dailing_gridView;	//待领奖品
	private GridView yiling_gridView;	//已领奖品
	/**
	 * Stays null until a non-empty pending result arrives; the item click listener indexes this
	 * same list that backs dailingAdapter, so cell positions match list positions.
	 */
	private List<MyGiftBean> dailingDateList = null;//待领奖品信息
	/**
	 * Same rule as the pending list: only a non-empty claimed result is ever stored here.
	 */
	private List<MyGiftBean> yilingDateList = null;//已领奖品信息
	private TextView dailingqu_bt;	//待领奖品按钮
	private TextView yilingqu_bt;   //已领奖品按钮
    private PrizeInfoAdapter dailingAdapter;
    private PrizeAwardAdapter prizeAwardAdapter;
    private TextView notRecord;
    private MyPrizeTask myPrizeTask = null;
    /**
     * True while the pending tab is selected; each new MyPrizeTask copies it to choose which
     * setter receives its result, and the setters read it to decide grid visibility.
     */
    private boolean isPrize = true;
    private SharedPreferences spConfig;
    /**
     * Cleared after the first click on the claimed tab, so a claimed list that came back null or
     * empty is not requested again; later clicks show the no-record text instead.
     */
    private boolean isyilingquClick = true;
    private boolean isdailingClick = true;
	/**
	 * requestWindowFeature has to come before setContentView, and initLayout must run before a
	 * task starts because the task's callbacks use the grids and notRecord it looks up; initLayout
	 * dereferences getIntent().getExtras(), so the launching intent must carry extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.myprize_view);
		initLayout(); //初始化界面控件
		spConfig = getSharedPreferences("config", MODE_PRIVATE);
		cardId = getIntent().getIntExtra("cardid", 0);
	    List <NameValuePair> formparams=new ArrayList<NameValuePair>();//向服务端发送参数
	    // Example: an intent with cardid 12 sends cid=12 to myList, while an intent without cardid
	    // sends the request with no parameters.
	    if(cardId == 0){
        	myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/myList",spConfig,formparams,isPrize);
        	myPrizeTask.execute();
        }else{
        	formparams.add(new BasicNameValuePair("cid",String.valueOf(cardId)));
        	myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/myList",spConfig,formparams,isPrize);
        	myPrizeTask.execute();
        }
	}
	/**
	 * 初始化界面布局
	 * */
	private void initLayout(){
		//返回按钮文字处理
		String backText = getIntent().getExtras().getString("isFrom");
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBackThree = (Button)findViewById(R.id.btn_back_three);
		btnBackFour = (Button)findViewById(R.id.btn_back_four);
		// The width comes from StringUtils.subCharacter; up to 2 keeps the default back button, 3
		// and 4 swap in the wider buttons, and anything wider is cut with subCharacter(backText,
		// 4) and shown on the four-width button; only the chosen button gets the click listener.
		Double sub_width = StringUtils.subCharacter(backText);
		if(sub_width <= 2){
			btnBack.setOnClickListener(this);
			btnBack.setText(backText);
		}else if(sub_width == 3){
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText(backText);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(sub_width == 4){
        	btnBackFour.setOnClickListener(this);
        	btnBackFour.setText(backText);
        	btnBackFour.setVisibility(View.VISIBLE);
        	btnBack.setVisibility(View.GONE);
        }else{
        	backText = StringUtils.subCharacter(backText, 4);
        	btnBackFour.setOnClickListener(this);
        	btnBackFour.setText(backText);
        	btnBackFour.setVisibility(View.VISIBLE);
        	btnBack.setVisibility(View.GONE);
		}
		dailingqu_bt = (TextView)findViewById(R.id.dailingqu_bt);
		yilingqu_bt = (TextView)findViewById(R.id.yilingqu_bt);
		notRecord = (TextView) findViewById(R.id.not_record_id);
		dailingqu_bt.setOnClickListener(this);
		yilingqu_bt.setOnClickListener(this);
		dailing_gridView = (GridView)findViewById(R.id.dailing_gridView);
		yiling_gridView = (GridView)findViewById(R.id.yiling_gridView);
		yiling_gridView.setOnItemClickListener(yilingRridClickItemListenre);
		dailing_gridView.setOnItemClickListener(dailingRridClickItemListenre);
	}//初始化结束
	/**
	 * 向GridView 中填充数据*/
	public void setDailingDateToGridView(List<MyGiftBean> gridDateList){
		// A null result (no network, request failure or cancel) and an empty one both hide the
		// grid and show the no-record text, whichever tab is selected, and leave dailingDateList
		// as it was.
		if(gridDateList == null){
			dailing_gridView.setVisibility(View.GONE);
			notRecord.setVisibility(View.VISIBLE);
		}else{
			if(gridDateList.size()!=0){
				// The grid is made visible again only if an earlier empty result had hidden it
				// and the pending tab is the one shown.
				if(isPrize && dailing_gridView.getVisibility() == View.GONE){
					dailing_gridView.setVisibility(View.VISIBLE);
					notRecord.setVisibility(View.GONE);
				}
				// A new adapter is built for every non-empty result rather than refreshing the old
				// one.
				this.dailingDateList = gridDateList;
				dailingAdapter = new PrizeInfoAdapter(myprizeContext, dailingDateList);//实例化对象
				dailing_gridView.setAdapter(dailingAdapter);//绑定Adapter
			}else{
				dailing_gridView.setVisibility(View.GONE);
				notRecord.setVisibility(View.VISIBLE);
			}
		}
	}	
	/**
	 * 向GridView 中填充数据*/
	public void setYilingDateToGridView(List<MyGiftBean> gridDateList){
		// On success, the grid is shown if the received tab is the one shown. Both null and
		// empty results leave yilingDateList unset.
		if(gridDateList != null && gridDateList.size()!=0){
			this.yilingDateList = gridDateList;
			if(!isPrize){
				yiling_gridView.setVisibility(View.VISIBLE);
				notRecord.setVisibility(View.GONE);
			}
			prizeAwardAdapter = new PrizeAwardAdapter(myprizeContext, yilingDateList);//实例化对象
			yiling_gridView.setAdapter(prizeAwardAdapter);//绑定Adapter
		}else{
			// Runs for null or empty results regardless of isPrize, so the no-record text appears
			// even if the pending tab is showing.
			yiling_gridView.setVisibility(View.GONE);
			notRecord.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * position comes from the pending grid, so it indexes dailingDateList, the list that grid's
	 * adapter was built from; for gift id 57 the URL is gift/html?id=57&num=1 followed by whatever
	 * getPostStr() returns.
	 */
	private AdapterView.OnItemClickListener dailingRridClickItemListenre = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int giftId = dailingDateList.get(position).getId();

            // 拼接 url 字符串
            String url = "http://api.giftapp.example/api/uu/1.1/gift/html?id=" + giftId + "&num=" + 1 + getPostStr();

            Intent intent = new Intent();
            intent.putExtra("backName" , "我的奖品");
            intent.putExtra("titleName" , "奖品详情");
            intent.putExtra("url" , url);
            intent.putExtra("rightName" , "兑奖地点");
            intent.putExtra("giftId" , giftId);
            // cardId travels as a String while giftId stays an int, so the receiving activity must
            // read each with the matching getter.
            intent.putExtra("cardId" , String.valueOf(cardId));
            intent.setClass(myprizeContext, WebViewActionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
    
	/**
	 * Same as the pending listener, but reads yilingDateList, which backs the claimed grid.
	 */
	private AdapterView.OnItemClickListener yilingRridClickItemListenre = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int giftId = yilingDateList.get(position).getId();

            // 拼接 url 字符串
            String url = "http://api.giftapp.example/api/uu/1.1/gift/html?id=" + giftId + "&num=" + 1 + getPostStr();

            Intent intent = new Intent();
            intent.putExtra("backName" , "我的奖品");
            intent.putExtra("titleName" , "奖品详情");
            intent.putExtra("url" , url);
            intent.putExtra("rightName" , "兑奖地点");
            intent.putExtra("giftId" , giftId);
            intent.putExtra("cardId" , String.valueOf(cardId));
            intent.setClass(myprizeContext, WebViewActionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
	@Override
	public void onClick(View v) {
		// A fresh list on every click, so "cid" is added at most once to the request it goes with.
		List <NameValuePair> formparams=new ArrayList<NameValuePair>();//向服务端发送参数
		switch (v.getId()) {
		// All three back buttons share one handler, since initLayout wires up whichever one is
		// shown.
		case R.id.btn_back:
		case R.id.btn_back_three:
        case R.id.btn_back_four:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.dailingqu_bt:
			dailing_gridView.setVisibility(View.VISIBLE);
			yiling_gridView.setVisibility(View.GONE);
			// 另一页的"暂无记录"不留在这一页上
			notRecord.setVisibility(View.GONE);
			// isPrize must be set before any task is built below, because the task copies it to
			// route its result.
			isPrize = true;
			isdailingClick = false;
			dailingqu_bt.setBackgroundResource(R.drawable.comment_1_down);
			yilingqu_bt.setBackgroundResource(R.drawable.comment_3);
			// dailingDateList is null before any result and also after a null or empty one, so
			// this check covers all three cases.
			if(dailingDateList == null){
				if(isdailingClick){
					if(cardId == 0){
		            	myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/myList",spConfig,formparams,isPrize);
		            	myPrizeTask.execute();
		            }else{
		            	formparams.add(new BasicNameValuePair("cid",String.valueOf(cardId)));
		            	myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/myList",spConfig,formparams,isPrize);
		            	myPrizeTask.execute();
		            }
				}else{
					dailing_gridView.setVisibility(View.GONE);
				    notRecord.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.yilingqu_bt:
			yiling_gridView.setVisibility(View.VISIBLE);
			dailing_gridView.setVisibility(View.GONE);
			notRecord.setVisibility(View.GONE);
			// false routes the logList result to setYilingDateToGridView.
			isPrize = false;
			yilingqu_bt.setBackgroundResource(R.drawable.comment_3_down);
			dailingqu_bt.setBackgroundResource(R.drawable.comment_1);
			// When a claimed list is already stored, the grid made visible above keeps its
			// existing adapter and no request is sent.
			if(yilingDateList == null){
				if(isyilingquClick){
					if(cardId == 0){
						// Claimed prizes come from the logList endpoint, pending ones from myList.
						myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/logList",spConfig,formparams,isPrize);
						myPrizeTask.execute();
					}else{
						formparams.add(new BasicNameValuePair("cid",String.valueOf(cardId)));
						myPrizeTask = new MyPrizeTask(myprizeContext,"http://api.giftapp.example/api/uu/1.1/gift/logList",spConfig,formparams,isPrize);
						myPrizeTask.execute();
					}
				}else{
					yiling_gridView.setVisibility(View.GONE);
					notRecord.setVisibility(View.VISIBLE);
				}
			}
			// Cleared after the check above, so only the first click can start a logList request.
			isyilingquClick = false;
			break;
		default: 
			break;
		}
	}
	
}

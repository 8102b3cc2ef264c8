/*
 * Lists brand card groups in a grid fetched from a remote endpoint, and lets the user open
 * CardInfoActivity by group, by typed keyword, or from the finish button. onCreate shows a
 * cancellable progress dialog and fires the request. onHttpSuccess checks the reply and posts it
 * to handler, which parses the groups and binds the grid. Every route into CardInfoActivity uses
 * request code 100, and a 101 result is passed straight back to whichever screen opened this one,
 * which then closes. A static instance field points at the live activity while it exists.
 */
package com.veltanex.spuu.activity.brandcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CardInfoActivity;
import com.veltanex.spuu.adapter.CardGroupAdapter;
import com.veltanex.spuu.model.CardGroup;
import com.veltanex.spuu.model.CardGroupManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandClassifyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = BrandClassifyActivity.class.getSimpleName();
	private static final int CARD_GROUP = 1;
	private static final int CARD_SEARCH = 2;
	private MyGridView brandClassifyGrid;
	private TextView txtTitle;
	private TextView btnFinish;   //全部
	private Button btnBack;
	private Button btnBackThree;
	private Button btnBackFour;
	private Button btnDel;
	private EditText edtSearch;
	private Button btnSearch;
	public static BrandClassifyActivity instance;
	private List<CardGroup> cardGroupList; 
	private CardGroupAdapter cardGroupAdapter;
	
	/**
	 * The handler is created while the activity is constructed, so it runs on that thread's
	 * looper. onHttpSuccess sends results here so that the grid is built on that thread rather
	 * than inside the callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CARD_GROUP:
				try {
					JSONObject jsons=null;
					jsons=new JSONObject(msg.obj.toString());
					CardGroupManager cardGroupManager = new CardGroupManager();
					cardGroupList = new ArrayList<CardGroup>();
					// The list comes only from the reply's data array. The item listener is
					// attached after binding, so onItemClick never runs before cardGroupList is
					// set.
					cardGroupList = cardGroupManager.sync(jsons.getJSONArray("data"));
					cardGroupAdapter =new  CardGroupAdapter(BrandClassifyActivity.this, cardGroupList);
					Log.i("cardGroupList", cardGroupList.toString());
					brandClassifyGrid.setAdapter(cardGroupAdapter);
					brandClassifyGrid.setOnItemClickListener(BrandClassifyActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the try block, so the progress dialog closes even when the JSON
				// cannot be parsed.
				hideProgress();
				break;
			// A search reply only dismisses the progress dialog; nothing is drawn.
			case CARD_SEARCH:
				hideProgress();
				break;
			default:
				break;
			}
			System.gc();
			}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_classify_view);
        initTopStyle();
        initControl();
        instance=this;
        // Cancelling the dialog stops the pending request through doCancelNew and leaves the
        // screen.
        ShowProgress("正在获取品牌分类...", new View.OnClickListener(){public void onClick(View v){
		hideProgress();
		doCancelNew();
		finish();
	}});
        // CARD_GROUP is the request code that onHttpSuccess reads back to choose the handler
        // branch.
        doRequestUrl("http://api.brandcards.example/api/uu/1.1/card/group", CARD_GROUP, "品牌分类_"+TAG);
    }
    @Override
    public void onHttpSuccess(int requestCode, String sResult) {
		MessageModel msgModel = MessageService.parseJsonToMessage(sResult);
		// Any other request code leaves msg.what at 0, which the handler's default branch ignores.
		// On a failed reply the progress dialog is closed here and the server's message is shown
		// instead.
		if(msgModel.isSuccess()){
			Message msg = new Message();
			if(requestCode==CARD_GROUP)msg.what=CARD_GROUP;
			if(requestCode==CARD_SEARCH)msg.what=CARD_SEARCH;
			msg.obj = sResult;
			handler.sendMessage(msg);
		}else{
			hideProgress();
			showAlertMessage(msgModel.getMessage());
		}
	}
    
    private void initTopStyle(){
		this.txtTitle=(TextView)this.findViewById(R.id.top_title);
		this.txtTitle.setText("品牌分类");
		this.btnFinish=(TextView)this.findViewById(R.id.btn_finish);
		this.btnFinish.setOnClickListener(this);
		this.btnFinish.setText("全部");
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBackThree=((Button) findViewById(R.id.btn_back_three));
		btnBackFour=((Button) findViewById(R.id.btn_back_four));
		// Uses the same back-button choice as the settings screen, but on a fixed label, so the
		// same branch is taken every time. Only the chosen button is wired to clicks.
		Double length =StringUtils.subCharacter("我的品牌");
		if(length<=2.0){
			btnBack.setOnClickListener(this);
			btnBack.setText("我的品牌");
		}else if(length==3.0){
			btnBackThree.setOnClickListener(this);
			btnBackThree.setText("我的品牌");
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);	
		}else if(length==4.0){
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText("我的品牌");
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setOnClickListener(this);
			btnBackFour.setText(StringUtils.subCharacter("我的品牌", 4));
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
	}
	private void initControl(){
		brandClassifyGrid=(MyGridView)this.findViewById(R.id.brand_classify_grid_id);
		btnSearch=(Button)this.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		edtSearch=(EditText)this.findViewById(R.id.edit_search);
		btnDel=(Button)findViewById(R.id.btn_del);
		btnDel.setOnClickListener(this);

	}
	public void onClick(View v) {
		int resId = v.getId();
		Intent intent=new Intent();
		switch (resId) {
		case R.id.btn_search:
			// isKw tells CardInfoActivity which way it was reached. It is 1 with the typed kw
			// here, 2 from the finish button with no other extra, and 0 with a groupId from a grid
			// tap.
			intent.putExtra("isKw", 1);
			intent.putExtra("kw", edtSearch.getText().toString());
			intent.setClass(BrandClassifyActivity.this, CardInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_back:
			BrandClassifyActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_back_three:
			BrandClassifyActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_back_four:
			BrandClassifyActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_del:
			edtSearch.setText("");
			break;
		case R.id.btn_finish:
			intent.putExtra("isKw", 2);
			intent.setClass(BrandClassifyActivity.this, CardInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}
	
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This reuses the intent that started this screen rather than a new one. Any extras it
		// arrived with therefore travel on to CardInfoActivity along with isKw and groupId.
		Intent intent = getIntent();
		intent.putExtra("isKw", 0);
		intent.putExtra("groupId", String.valueOf(cardGroupList.get(position).getId()));
		intent.setClass(BrandClassifyActivity.this, CardInfoActivity.class);
		startActivityForResult(intent, 100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a 101 reply to request 100 is relayed. Other outcomes, such as backing out of
		// CardInfoActivity with a cancelled result, leave this screen open.
		if(requestCode==100&&resultCode==101){ //将所选的品牌传回之前页面
			setResult(101, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	@Override
	protected void onDestroy() {
		// The check keeps a newer instance, already stored by its own onCreate, from being cleared
		// when an older one is destroyed later.
		if(instance==this){
			instance=null;
		}
		super.onDestroy();
	}
}

/*
 * Lists comments for one brand and lets the user go write a new one. When
 * "UserCenterCommentActivity" is true, it lists the user's own comments and hides the add button
 * instead. onCreate reads the brand extras and requests the list. onHttpSuccess checks the reply
 * and posts it to the handler, which stores the parsed comments through
 * UCommentLogManager.updateDB and attaches the adapter. A comment returned from
 * CommentSubmitActivity with result code 1 is put at the top and counted in the title.
 */
package com.veltanex.spuu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.UCommentLog;
import com.veltanex.spuu.sping.database.manager.UCommentLogManager;
import com.veltanex.spuu.sping.service.MessageService;

import java.util.List;

import org.json.JSONException;

public class CommentActivity extends BaseActivity implements View.OnClickListener{
	final String TAG =CommentActivity.class.getSimpleName();
	private TextView btn_left;
	private List<UCommentLog> mlistData;//评论对象
	private UCommentLogManager commentManager;
	private MyAdapter myadapter;
	private ListView listview;
	private Integer brandId;
	private String barCode;
	private final int GETCOMMENT=0;
	/**
	 * True when opened from the user's own comment list, which then requests by bar code instead
	 * of brand id.
	 */
	private boolean state;
	private TextView tview;
	private String brandName;
	private String brandPic;
	private String brandSummary;
	/**
	 * Number of comments shown. It is reset from each reply and raised by one for each comment
	 * added from the submit screen.
	 */
	private int number=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);	
		listview=(ListView) findViewById(R.id.myBrandListView);
		TextView btn_right=(TextView) findViewById(R.id.button_comment_add);//添加评论按钮
		TextView txt_comment_add=(TextView) findViewById(R.id.txt_comment_add);
		TextView txt_back= (TextView) findViewById(R.id.txt_back);
		btn_left =(TextView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		myadapter= new MyAdapter(this);
		//取出前一个类传来的参数
		Intent intent =getIntent();
		// getExtras() must not be null here, and a missing brandId reads as 0.
		brandId  =intent.getExtras().getInt("brandId");
		barCode = intent.getExtras().getString("barCode");
		brandName = intent.getExtras().getString("brandName");
		brandPic = intent.getExtras().getString("brandPic");
		brandSummary = intent.getExtras().getString("brandSummary");
		state= getIntent().getBooleanExtra("UserCenterCommentActivity", false);
		if(state){
			btn_right.setVisibility(View.INVISIBLE);
			txt_comment_add.setVisibility(View.INVISIBLE);
			txt_back.setText("我的评论");
		}

		commentManager =new UCommentLogManager();
		// The cancel button cancels the pending request, closes the dialog and leaves the
		// activity.
		ShowProgress("正在获取数据", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCancel();
				mProgressDialog.dismiss();
				finish();
			}
		});
		// Both requests use GETCOMMENT, so both replies go through the same handler branch.
		if(state){
			doRequestUrl("http://api.cardapp.example/api/uu/1.1/comment/myList","code="+barCode, GETCOMMENT);//评论列表
		}else{
			doRequestUrl("http://api.cardapp.example/api/uu/1.1/comment/list","brandId="+brandId, GETCOMMENT);//评论列表
		}
		tview =(TextView) findViewById(R.id.pinpaiTitle);
		
		/**添加评论按钮跳转页面**/
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent();
				intent.putExtra("brandId", brandId);
				intent.putExtra("brandName", brandName);
				intent.putExtra("brandSummary", brandSummary);
				intent.putExtra("brandPic", brandPic);
				intent.putExtra("barCode", barCode);
				intent.putExtra("backname", "评论列表");
				intent.setClass(CommentActivity.this,CommentSubmitActivity.class);
				// Request code 0 is passed, but onActivityResult checks only the result code.
				startActivityForResult(intent,0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}});
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==GETCOMMENT){
				hideProgress();
				try {
					// If parsing throws, mlistData keeps its previous value (null on the first
					// reply), and the adapter then shows no rows.
					mlistData= commentManager.updateDB(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listview.setAdapter(myadapter);
				listview.setCacheColorHint(0);
				number=0;
				if(mlistData!=null){
					number=mlistData.size();
				}

				// The title gets no count here; a count appears only after a comment is added.
				tview.setText("评论列表");
			}
		}

	};

	@Override
	public void onHttpSuccess(int requestCode, String result) {
		
		MessageModel msg = MessageService.parseJsonToMessage(result);
		if(msg.isSuccess()){
			Message message=new Message();
			message.what=GETCOMMENT;
			message.obj=result;
			handler.sendMessage(message);

		}else{
			hideProgress();
			showAlertMessage("加载失败");
		}
	}
	public class MyAdapter   extends BaseAdapter{
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be attached before any data
			// arrives.
			return mlistData == null ? 0 : mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is never reused.
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			final UCommentLog comment= mlistData.get(position);
			final RatingBar rab =(RatingBar) convertView.findViewById(R.id.comment_level_rate);
			rab.setNumStars(5);
			// Level is on a 0–100 scale and is mapped to five stars. For example, 80 gives 5 × 0.8
			// = 4 stars. The float cast before dividing matters, because integer division would
			// give 0 for any level under 100.
			rab.setRating(5*(((float)comment.getLevel().intValue())/100));		

			final TextView txt_zuoz=(TextView) convertView.findViewById(R.id.textView_zuozhe);
			final TextView txt_time=(TextView) convertView.findViewById(R.id.textView_time);
			// Shows the first 10 characters of the creation time, so the time string must be at
			// least that long.
			txt_time.setText(comment.getCreateTime().substring(0, 10));
			String zz ="";
			// A null or empty nickname is shown as anonymous.
			if((comment.getNickName()!=null&&!"".equals(comment.getNickName()))){
				zz=comment.getNickName();
				txt_zuoz.setText("作者:"+zz);
			}else{
				zz="匿名";
				txt_zuoz.setText("作者:"+zz);
			}
			TextView txt_body=(TextView) convertView.findViewById(R.id.textView_content);
			txt_body.setText(comment.getContent());


			return convertView;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 adds a comment. This assumes a reply has already filled mlistData.
		if(resultCode==1){
			UCommentLog comment = (UCommentLog) data.getExtras().getSerializable("comment");
			mlistData.add(0, comment);
			myadapter.notifyDataSetChanged();
			number++;
			// With 3 comments listed, adding one shows a count of 4 in the title.
			tview.setText("评论(" + number + "份)");
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}

	}

}

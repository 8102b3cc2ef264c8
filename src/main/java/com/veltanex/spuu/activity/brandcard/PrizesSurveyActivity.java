/*
 * Loads a prize survey for one card, shows its questions as a list, lets the user pick one option
 * per question in a dialog, and submits the picked option ids. onCreate starts PrizesSurveyTask
 * with the card id, and initView builds the screen from the question-list JSON. Each pick is
 * stored as a QuestionAnswer keyed by row position in questionAnswerList, and the submit button
 * sends those ids with request code 1001. onHttpSuccess passes every response to the handler,
 * which either updates the card's points and closes the screen, or shows the server message and
 * hides the survey.
 */
package com.veltanex.spuu.activity.brandcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.CornerListView;
import com.veltanex.spuu.R;
import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.PrizesSurveyTask;
import com.veltanex.spuu.biz.BrandManager;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.Answer;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.Option;
import com.veltanex.spuu.model.Question;
import com.veltanex.spuu.model.QuestionManager;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.util.ApplicationStatusUtil;
import com.veltanex.spuu.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizesSurveyActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	final String TAG = PrizesSurveyActivity.class.getSimpleName() ;
	/**
	 * Message code the handler uses for a failed submit response; a successful submit keeps its
	 * request code 1001 instead.
	 */
	private static final int SUBMITQUESTION = 10000 ;
	private TextView txtTitle ;
	private Button btnBack ;
	private Button btnSubmit ;
	private Button btnBackThree;
	private Button btnBackFour;
	private String backName = "";
	private String cardId ;
	/**
	 * Parsed survey records; only element 0 is ever read, for its reward points, its paper id and
	 * its question list.
	 */
	private List<Answer> answerList ;     //返回带问题结果 
	private List<Question> questionList ;   //问题结果
	private CornerListView questionListView;
	private QuestionAdapter questAdapter;
	private View itemSelectedView;
	private LinearLayout container ;
	/**
	 * Holds at most one entry per list row, because onItemClick updates an existing entry found by
	 * isContainPosition instead of adding a second one.
	 */
	private List<QuestionAnswer> questionAnswerList = new ArrayList<QuestionAnswer>() ;
	private ProgressBar progressbar ;
	/**
	 * Shared between the dialog's choice listener and its confirm button, and reset to the
	 * preselected index each time a dialog opens, so confirming without tapping an option keeps
	 * that preselection.
	 */
	private int selectIndex = 0 ;
	private TextView notRecord;
	private TextView txtInteger ;
	/**
	 * Options of the question whose dialog was opened last; the confirm callback reads this field
	 * when it runs, not a copy taken when the dialog was built.
	 */
	List<Option> optionS = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prizes_survey_view) ;
		backName = getIntent().getStringExtra("backname");
		cardId = getIntent().getStringExtra("cardid") ;
		txtTitle = (TextView)findViewById(R.id.top_title) ;
		txtTitle.setText("有奖调查");
		btnSubmit = (Button)findViewById(R.id.prizes_submit_btn) ;
		btnSubmit.setOnClickListener(this) ;
		btnBack = (Button)findViewById(R.id.btn_back) ;
		btnBackThree = (Button)findViewById(R.id.btn_back_three) ;
		btnBackFour = (Button)findViewById(R.id.btn_back_four) ;
		txtInteger = (TextView)findViewById(R.id.textView1) ;
		if (MyConstant.ISPUSH) {
			ApplicationStatusUtil.clearNotification(this);
		}
		// The length measure from StringUtils.subCharacter picks which back button carries the
		// caller's name: up to 2 uses btn_back, 3 and 4 use the wider buttons, and anything longer
		// is cut to 4 and shown on the four-wide button.
		Double len =  StringUtils.subCharacter(backName) ;
		if(len <= 2){
			btnBack.setOnClickListener(this) ;		
			btnBack.setText(backName);
		}else if(len == 3){
			btnBackThree.setOnClickListener(this) ;
			btnBackThree.setText(backName);
			btnBack.setVisibility(View.GONE);
			btnBackThree.setVisibility(View.VISIBLE);
		}else if(len == 4){
			btnBackFour.setOnClickListener(this) ;
			btnBackFour.setText(backName);
			btnBackFour.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else{
			btnBackFour.setOnClickListener(this) ;
			btnBackFour.setText(StringUtils.subCharacter(backName,4));
			btnBackFour.setVisibility(View.VISIBLE);			
			btnBack.setVisibility(View.GONE);
		}
		// spConfig is the inherited preferences field; it is set before the task is built because
		// the task receives it.
		spConfig = getSharedPreferences("config",MODE_PRIVATE);
		
		List<NameValuePair> reqParam = new ArrayList<NameValuePair>();
		reqParam.add(new BasicNameValuePair("cid", cardId));
		// The request carries only the card id as "cid"; the reply reaches initView as JSON.
		PrizesSurveyTask surveyTask = new PrizesSurveyTask(this, "http://api.app.example/api/uu/1.1/question/list",reqParam,spConfig,backName) ;
		surveyTask.execute();
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	        if (msg.what == SUBMITQUESTION){           
	            // Failed submit: the server message is shown and the list container, the points
	            // text and the submit button are hidden; container is assigned only in
	            // addQuestionListView, so this branch needs a question list to have been built.
	            showAlertMessageWithOutLoop(msg.obj.toString());  
	            
	            container.setVisibility(View.GONE) ;
	            txtInteger.setVisibility(View.GONE);
	            btnSubmit.setVisibility(View.GONE) ;
	        }else if(msg.what == 1001){
				MyConstant.isQuestionChange = true;
				SysParameter.cleanSysParameterNoInstance();
				// Integer.parseInt needs cardId to be a decimal number string, otherwise it throws
				// NumberFormatException.
				MyConstant.questionCardId = Integer.parseInt(cardId);

				BrandManager brandManager = new BrandManager(PrizesSurveyActivity.this);
				// New point total is the caller's "integral" extra (0 if absent) plus this
				// survey's reward, for example 50 + 10 = 60, and it is saved to the brand record
				// with that card id.
				MyConstant.questionChange = getIntent().getIntExtra("integral", 0) + answerList.get(0).getIntegral();
				brandManager.updateBrandById(Integer.parseInt(getIntent().getStringExtra("cardid")), MyConstant.questionChange);

				showAlertMessage("提交成功", new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
	        System.gc();
	    }
	};
	@SuppressWarnings("unused")
	public void initView(String json){
		MessageModel msg = MessageService.parseJsonToMessage(json);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
		notRecord = (TextView)findViewById(R.id.not_record_id);
		// A failed list response, an empty data array and a survey with no questions all end in
		// the same state: only the not_record text is visible, and only the failure case also
		// shows an alert.
		if(msg.isSuccess()){
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsondata = jsonObject.getJSONArray("data");
				// 得到带问题数据集合
				if (jsondata.length() != 0) {
					answerList = QuestionManager.sync(jsondata);
					
					txtInteger.setText("成功提交本问卷即得"+answerList.get(0).getIntegral()+"积分奖励");
					// 带问题session（session对应问卷）里面带的问题（session对应一问卷,一问可有很多个问题的）
					if (answerList.get(0).getQuestionList().size() != 0) {
						btnSubmit.setVisibility(View.VISIBLE);
						addQuestionListView(answerList.get(0).getQuestionList());
						scrollView.smoothScrollTo(0, 0);
						// questionList is the same list the adapter was given, so onItemClick can
						// index it with the adapter position.
						questionList = answerList.get(0).getQuestionList();
						notRecord.setVisibility(View.GONE);
					} else {
						findViewById(R.id.textView1).setVisibility(View.GONE);
						btnSubmit.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
						notRecord.setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(R.id.textView1).setVisibility(View.GONE);
					btnSubmit.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					notRecord.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// On a JSONException the views keep whatever visibility they had before this call.
				e.printStackTrace();
			}
			
		}else{
			scrollView.setVisibility(View.GONE);
			notRecord.setVisibility(View.VISIBLE);
			findViewById(R.id.textView1).setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
			showAlertMessage(msg.getMessage());
		}
	
	}
	
	/**
	 * Builds the CornerListView in code and adds it to the container; nothing is added for a null
	 * or empty list.
	 */
	private void addQuestionListView(List<Question> questionList){
		if(questionList != null && questionList.size() > 0){
			container = (LinearLayout)findViewById(R.id.scan_listViewContainer) ; 
			questionListView = new CornerListView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 8, 8, 28);
			questionListView.setLayoutParams(params);
			questionListView.setCacheColorHint(0);
			questionListView.setDivider(getResources().getDrawable(R.drawable.brandlistdetail_line)); 
			questionListView.setScrollbarFadingEnabled(false);
			questionListView.setFooterDividersEnabled(false);
			container.addView(questionListView);
			Log.e(TAG, "取到问题条数:"+questionList.size()) ;
			questAdapter = new QuestionAdapter(this, questionList);
			questionListView.setAdapter(questAdapter);
			questionListView.setOnItemClickListener(this) ;
			// Sets the list height to show every row at once: rows times item height plus one
			// divider between each pair of rows. For example, 5 questions with a 48px item and a
			// 1px divider give 240 + 4 = 244px.
			int lvH = questionList.size()*(int)this.getResources().getDimension(R.dimen.setting_item_height) + (questionListView.getDividerHeight() * (questAdapter.getCount() - 1));
			android.view.ViewGroup.LayoutParams lvP = (android.view.ViewGroup.LayoutParams) questionListView.getLayoutParams();
			// getLayoutParams returns the params object already set on the view, so changing its
			// height takes effect without calling setLayoutParams again.
			lvP.height = lvH;
			RelativeLayout itcl = (RelativeLayout) findViewById(R.id.relativeLayout1);
			itcl.setVisibility(View.VISIBLE);
		}
	}

	@Override //这里是点击问题
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		QuestionAdapter adapter = (QuestionAdapter) parent.getAdapter();
		
		itemSelectedView = view ;
		TextView txtIntegral = (TextView)itemSelectedView.findViewById(R.id.textView_integral) ;
		progressbar = (ProgressBar)itemSelectedView.findViewById(R.id.progressbar) ;
		String integral = txtIntegral.getText().toString() ;
		
		Question questionOne = (Question)adapter.getItem(position);
		optionS = questionList.get(position).getOptionList() ;
		// Option texts are joined with a marker string and split back into an array for the
		// dialog. For example, "A" and "B" become "A" + marker + "B" + marker, and split drops the
		// trailing empty piece, leaving ["A","B"].
		Iterator<Option> it = optionS.iterator() ;
		String tt = "" ;
		while(it.hasNext()){
			tt += it.next().getContent()+"////8899/////" ;			
		}
		String[] anOp = (String[])tt.split("////8899/////") ;
		final int index = isContainPosition(questionAnswerList, position) ;
		// A question answered before reopens with its earlier option checked; a new question
		// starts with option 0.
		int which = -1 == index ? 0 : questionAnswerList.get(index).getWhich() ;	
		// 未点选项直接确定时，以对话框中预选的选项为准
		selectIndex = which ;
		 
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(PrizesSurveyActivity.this).setTitle(questionOne.getContent())
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems( anOp, which,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				selectIndex = paramInt ;
			}
			})					
			.setNegativeButton("取消", null) ;
		localBuilder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				Option option = null ;
				Log.e(TAG, paramInt+"") ;
				// An index past the end of the option list leaves option null, and then nothing is
				// recorded or marked.
				if(selectIndex < optionS.size()){
					option = optionS.get(selectIndex) ;
				}else{
					option = null ;
				}
				
				if(null != option){
					if( -1 == index){
						questionAnswerList.add(new QuestionAnswer(position, option.getId(), selectIndex)) ;
					}else{
						questionAnswerList.get(index).setAnswerid(option.getId()) ;
						questionAnswerList.get(index).setWhich(selectIndex) ;
					}
					// Marks the row that was tapped, kept in itemSelectedView, by hiding its
					// progress bar and replacing its points text with a red check mark.
					TextView txtIntegral = (TextView)itemSelectedView.findViewById(R.id.textView_integral) ;
					txtIntegral.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					Spanned signIcon = Html.fromHtml("<font color=\"#ff0000\">√</font>") ; 
					txtIntegral.setVisibility(View.VISIBLE);
					txtIntegral.setText(signIcon);
				}
		}
		}).show() ;

	}

	@Override
	public void onHttpSuccess(int what, String result) {
		MessageModel msg = MessageService.parseJsonToMessage(result);
		if(msg.isSuccess()){
			Message msgss = new Message();
			msgss.what = what ;
			msgss.obj = result ;
			handler.sendMessage(msgss);
		}else{
			progressbar.setVisibility(View.GONE);
			Message msgss = new Message();
			msgss.what = SUBMITQUESTION ;
			msgss.obj = msg.getMessage() ;
			handler.sendMessage(msgss);
			hideProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_back_four:
		case R.id.btn_back_three:
				// When the screen was opened from a notification, the splash screen is started and
				// the flag cleared before this activity finishes.
				if (MyConstant.ISPUSH) {
					ApplicationStatusUtil.startSplash(PrizesSurveyActivity.this);
					MyConstant.ISPUSH = false;
				}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
			case R.id.prizes_submit_btn:
				// Because each row appears at most once in questionAnswerList, its size matching
				// the question count means every question has an answer.
				if(questionAnswerList.size() < answerList.get(0).getQuestionList().size()){
					showAlertMessage("您还有问题没有回答哦");
				}else{
					// Ids are joined with commas in the order the questions were first answered,
					// not in row order. For example, answering row 2 (id 7) and then row 0 (id 3)
					// gives "7,3".
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < questionAnswerList.size(); i++) {						
						if (i > 0) {
							sb.append(",");
						}
						sb.append(questionAnswerList.get(i).getAnswerid());
					}
					List<NameValuePair> reqParam = new ArrayList<NameValuePair>();
					reqParam.add(new BasicNameValuePair("paperId", String.valueOf(answerList.get(0).getId())));
					reqParam.add(new BasicNameValuePair("optionId", sb.toString()));
					this.doRequestUrl("http://api.app.example/api/uu/1.1/question/submit", reqParam, 1001, TAG+"_用户登录");
				}				
			break;
		}
	}	
	/**
	 * Linear search for the entry recorded for a row; returns its index in the list, or -1 when
	 * the row has no answer yet.
	 */
	private int isContainPosition(List<QuestionAnswer> questionAnswerList,int position){
		int index = -1 ;
		for(int i=0 ;i<questionAnswerList.size() ;i++){
			if(questionAnswerList.get(i).getPosition() == position){
				return i ;
			}
		}
		return index ;
	}
	
	class QuestionAdapter extends BaseAdapter{

		private LayoutInflater mInflater;	
		private List<Question> mlistData=null;
		private List<Option> optionS=null;
		
		public QuestionAdapter(Context context,List<Question> data){
			this.mInflater = LayoutInflater.from(context);
			this.mlistData = data;
		}
		
		@Override
		public int getCount() {
			return mlistData.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The title is set only when a new row is inflated; a convertView passed in is
			// returned with the text it already holds.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.question_list_item, null);
				TextView cardMoney = (TextView)convertView.findViewById(R.id.list_item_text);
				// Titles longer than 13 characters are cut to their first 13 followed by "..", so
				// a 20-character title shows as 13 characters plus the dots.
				if(mlistData.get(position).getContent().length()>13){
					cardMoney.setText((mlistData.get(position).getContent()).substring(0,13)+"..");
				}else{
					cardMoney.setText(mlistData.get(position).getContent());
				}
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}			 
			
			return convertView;
			
		}
		public final class ViewHolder{
			 public TextView text1;
			 public TextView text2;
		     public TextView text3;
		     public ImageView img1;
		     public TextView text4;
		     public RelativeLayout container;
		 }
	}
	/**
	 * 问题与选项答案
	 */
	class QuestionAnswer{
		/**
		 * position is the row index that isContainPosition matches on, answerid is the option id
		 * sent on submit, and which is the option's index in the dialog array, used to preselect
		 * it when the dialog reopens.
		 */
		private int position ; //第几个问题
		private int answerid ; //问题选择ID
		private int which ; //第几个选项
		public QuestionAnswer(){
			
		}
		public QuestionAnswer(int position , int answerid ,int which){
			this.position = position ;
			this.answerid = answerid ;
			this.which = which ;
		}
		public int getWhich() {
			return which;
		}
		public void setWhich(int which) {
			this.which = which;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public int getAnswerid() {
			return answerid;
		}
		public void setAnswerid(int answerid) {
			this.answerid = answerid;
		}
		@Override
		public String toString() {
			return "QuestionAnswer [position=" + position + ", answerid="
					+ answerid + ", which=" + which + "]";
		}
		
	}
}

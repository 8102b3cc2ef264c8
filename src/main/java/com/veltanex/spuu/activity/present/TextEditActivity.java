/*
 * Lets the user write a new text message, or edit one passed in as the "message" intent extra,
 * with a remaining-length counter. Length is counted in half units against a limit of 140: a
 * character of type OTHER_LETTER, such as a Chinese character, counts as one, and any other
 * character as a half. Finish sends the content to the add endpoint, or the content and the id to
 * the edit endpoint when editing. onHttpSuccess turns the reply into an ADD, UPDATE or ERROR
 * message for the handler, which on success sets result code 1 or 2 and closes the page.
 */
package com.veltanex.spuu.activity.present;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 添加文本信息页面
public class TextEditActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtText;

	private TextView txtHint;

	private Button btnBack;
	private Button btnFinish;
	
	private com.veltanex.spuu.model.Message msgM;

	/**
	 * Remaining allowance, 140 minus the weighted length; afterTextChanged reads it to decide
	 * whether the text may grow.
	 */
	private int editNum = 140;
	/**
	 * Last accepted text, used to roll back an edit once the allowance has reached zero.
	 */
	private String editSave = "";
	/**
	 * DELETE, ADD and UPDATE are request codes passed to doRequestUrl and reused as handler
	 * message codes; ERROR is only a message code.
	 */
	private final static int DELETE = 0;
	private final static int ADD = 1;
	private final static int UPDATE = 2;
	private final static int ERROR = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.textedit);

		msgM = (com.veltanex.spuu.model.Message) getIntent().getSerializableExtra(
				"message");

		if (msgM != null) {
			editSave = msgM.getContent();
			// 汉字等算一个字，其他字符算半个字
			double doubleNum = 0;
			// Example: "ab中" counts 0.5 + 0.5 + 1 = 2, leaving 138.
			for (int i = 0; i < editSave.length(); i++) {
				int type = Character.getType(editSave.charAt(i));
				if (type == Character.OTHER_LETTER) {
					doubleNum++;
				} else {
					doubleNum += .5;
				}
			}
			// The cast truncates: 3.5 units used leaves 136.5, shown as 136.
			editNum = (int) (140 - doubleNum);
		}

		initControl();
	}

	TextWatcher editWathch = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence temp, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			double doubleNum = 0;
			for (int i = 0; i < str.length(); i++) {
				int type = Character.getType(str.charAt(i));
				if (type == Character.OTHER_LETTER) {
					doubleNum++;
				} else {
					doubleNum += .5;
				}
			}
			// Uses the allowance from the previous change. Once it is zero, longer text is
			// replaced by the saved text and the return skips the counter update. That setText
			// runs this watcher again with text that is not longer, so it is accepted and the
			// counter is recomputed.
			if (editNum == 0) {
				if (editSave.length() < str.length()) {
					edtText.setText(editSave);
					return;
				} else {
					editSave = s.toString();
				}
			} else {
				editSave = s.toString();
			}
			editNum = (int) (140 - doubleNum);
			txtHint.setText("剩余" + editNum + "字");
		}

	};

	private void initControl() {		
		txtHint = (TextView) findViewById(R.id.txt_remain);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);

		edtText = (EditText) findViewById(R.id.edit_content);
		edtText.setTextSize(30);
		edtText.addTextChangedListener(editWathch);

		if (msgM != null) {
			// This first hint uses the plain character count; the setText below fires the watcher,
			// which replaces it with the weighted count.
			txtHint.setText("剩余" + (140 - msgM.getContent().length()) + "字");
			edtText.setText(msgM.getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_del:
			ShowProgress("正在删除数据");
			String id = "id=" + msgM.getId();						
			doRequestUrl("http://api.service.example/web/1.0/u/json/message/edit.jsp", id, DELETE);
			break;
			
		case R.id.btn_finish:
			// With no message extra this is a new entry and only content is sent; editing also
			// sends the message id so the server updates that entry.
			if (msgM == null) {
				ShowProgress("正在提交数据");
				String content = edtText.getText().toString();				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));								
				doRequestUrl("http://api.service.example/web/1.0/u/json/message/add.jsp", params, ADD, TAG + "_增加消息");
			} else {
				ShowProgress("正在提交数据");
				String content = edtText.getText().toString();				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));									
				params.add(new BasicNameValuePair("id", String.valueOf(msgM.getId())));												
				doRequestUrl("http://api.service.example/web/1.0/u/json/message/edit.jsp", params, UPDATE, TAG + "_修改消息");
			}
			break;
		default:
			break;
		}
	}
	
	private static final String TAG = "spuu_" + TextEditActivity.class.getSimpleName();
	

	@Override
	public void onHttpSuccess(int requestCode, String responseText) {
		super.onHttpSuccess(requestCode, responseText);
		// Responses that arrive after the page has started closing are dropped, so no result or
		// dialog comes from a finishing activity.
		if(isFinishing())
			return;
		this.hideProgress();
		
		MessageModel msgM = MessageService.parseJsonToMessage(responseText);
		Message msg = new Message();

		if(msgM.isSuccess()) {
			switch (requestCode) {
			case ADD:
				msg.what = ADD;
				break;
			case UPDATE:
				msg.what = UPDATE;
				break;
			default:
				break;
			}
			msg.obj = responseText;
		} else {
			// On failure the server's message text travels in msg.obj so the handler can show it.
			msg.what = ERROR;
			msg.obj = msgM.getMessage();
		}
		
		handler.sendMessage(msg);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD:
				Toast.makeText(TextEditActivity.this, "添加成功", Toast.LENGTH_LONG)
						.show();
				Intent addIntent = new Intent();
				// Result codes 1 (add) and 2 (update) match ADDRESULT and UPDATERESULT in
				// TextInfoActivity, which reloads on either. The intent is still needed, because
				// that activity ignores results whose data is null.
				TextEditActivity.this.setResult(1, addIntent);
				TextEditActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case UPDATE:
				Toast.makeText(TextEditActivity.this, "修改成功", Toast.LENGTH_LONG)
				.show();
				Intent upIntent = new Intent();
				TextEditActivity.this.setResult(2, upIntent);
				TextEditActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case ERROR:
				showAlertMessage(msg.obj.toString());
				break;
			default:
				break;
			}

		}

	};
}

/*
 * Shows the user's saved text messages in a grid and lets the user pick, add, edit or delete one.
 * onCreate requests the list, and the GETLIST response goes through the handler, which parses it
 * with MessageManager and builds a TextInfoAdapter over it. Adding or editing opens
 * TextEditActivity for a result, and ADDRESULT or UPDATERESULT triggers a full reload. Deleting
 * asks for confirmation, stores the row position in delPosition and removes that row locally once
 * the server confirms. Tapping a message's content returns it to the caller as the "content" extra
 * with result code 123.
 */
package com.veltanex.spuu.activity.present;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.database.manager.MessageManager;

import java.util.List;

/**
 * 	文本内容模板界面
 * */
public class TextInfoActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridviewTextInfo;
	private TextInfoAdapter adapter;
	private Button btnBack;
	private Button btnAdd;

	/**
	 * The adapter holds this same list, so removing a row here and calling notifyDataSetChanged is
	 * enough to update the grid.
	 */
	private List<com.veltanex.spuu.model.Message> list;
	/**
	 * Position of the row whose delete request is pending; the DEL branch of the handler removes
	 * this index.
	 */
	private int delPosition;

	/**
	 * Request codes, also used as the handler's message codes.
	 */
	private static final int DEL = 1;
	
	private static final int GETLIST = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETLIST:
				hideProgress();
				// Each reload parses a fresh list and sets a new adapter rather than updating the
				// old one.
				list = MessageManager.parseJsonToList(msg.obj.toString());
				adapter = new TextInfoAdapter(TextInfoActivity.this,
						list);
				gridviewTextInfo.setAdapter(adapter);
				break;
			case DEL:
				hideProgress();
				Toast.makeText(TextInfoActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// Removes by index, so it relies on the list not changing between the confirmation
				// and the server's reply.
				list.remove(delPosition);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.present_info);
		// The GETLIST branch of the handler hides this progress once the list arrives.
		ShowProgressFinish("正在获取数据..");
		doRequestUrl("http://api.service.example/web/1.0/u/json/message/list.jsp", "", GETLIST);
		initControl();
	}

	private void initControl() {
		gridviewTextInfo = (GridView) findViewById(R.id.present_gridview_id);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.btn_add_txtinfo);
		btnAdd.setOnClickListener(this);
	}

	/**
	 * Result codes set by TextEditActivity: 1 after an add, 2 after an update.
	 */
	public static final int UPDATERESULT = 2;
	public static final int ADDRESULT = 1;
	public static final int DELETERESULT = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);			
			break;
		case R.id.btn_add_txtinfo:
			Intent intent = new Intent();
			intent.setClass(this, TextEditActivity.class);
			// 带返回值的页面跳转 第一个参数是Intent对象，第二个参数是readquest
			// code是用于标识返回的码。 此方法必重写onActivityResult方法
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an intent, such as leaving the editor with its back button, cause no
		// reload.
		if (data == null) {
			return;
		}
		// Both an add and an edit reload the whole list from the server instead of patching the
		// local copy.
		if (resultCode == ADDRESULT) {
			//添加
			ShowProgress("正在更新文本库....");
			doRequestUrl("http://api.service.example/web/1.0/u/json/message/list.jsp", "", GETLIST);
		} else if (resultCode == UPDATERESULT) {
			//修改
			ShowProgress("正在更新文本库....");
			doRequestUrl("http://api.service.example/web/1.0/u/json/message/list.jsp", "", GETLIST);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the list reference given at construction. There is no view holder, so child views are
	 * looked up on every getView call.
	 */
	class TextInfoAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<com.veltanex.spuu.model.Message> list;

		public TextInfoAdapter(Context context,
				java.util.List<com.veltanex.spuu.model.Message> pList) {
			inflater = LayoutInflater.from(context);
			list = pList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			com.veltanex.spuu.model.Message message = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.textinfo_gridview_item,
						null);
			}
			TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			txtTime.setText(message.getTime());

			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.layout_content);

			TextView txtContent = (TextView) convertView
					.findViewById(R.id.txt_content);
			txtContent.setText(message.getContent());

			// Tags carry row data to the shared listeners: the content text for picking, the
			// Message for editing, the position for deleting. They are set again on every getView,
			// so a recycled view never keeps another row's data.
			layout.setTag(message.getContent());
			layout.setOnClickListener(contentClick);

			ImageView imgEditTxtInfo = (ImageView) convertView
					.findViewById(R.id.img_edit);
			imgEditTxtInfo.setOnClickListener(editClick);
			imgEditTxtInfo.setTag(message);

			ImageView imgDelTxtInfo = (ImageView) convertView
					.findViewById(R.id.img_del);
			imgDelTxtInfo.setOnClickListener(delClick);
			imgDelTxtInfo.setTag(position);
			return convertView;
		}

		View.OnClickListener editClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TextInfoActivity.this,
						TextEditActivity.class);
				// The Message is passed as a serializable extra; TextEditActivity reads it back
				// under "message", and its presence puts the editor in edit mode.
				intent.putExtra("message", (com.veltanex.spuu.model.Message) v.getTag());
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};

		View.OnClickListener delClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog(v);
			}
		};

		View.OnClickListener contentClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("content", v.getTag().toString());
				// Result code 123 and the chosen content go back to whatever started this page.
				TextInfoActivity.this.setResult(123, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		};

		// 删除
		protected void delDialog(final View v) {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(
					TextInfoActivity.this);
			tDialog.setMessage("确认要删除此条文本信息吗？");
			tDialog.setTitle("提示");
			tDialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							ShowProgress("正在删除数据");
							
							// The tag holds the row position as an Integer and is read back
							// through its string form. Example: confirming on the third row sends
							// the id of list.get(2) and stores 2 in delPosition.
							String id = "id=" + list.get(Integer.parseInt(v.getTag().toString())).getId();														
							doRequestUrl("http://api.service.example/web/1.0/u/json/message/delete.jsp", id, DEL);
							delPosition = Integer.parseInt(v.getTag().toString());
						}
					});
			tDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			tDialog.create().show();
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String responseText) {
		super.onHttpSuccess(requestCode, responseText);
		// Only GETLIST and DEL responses are forwarded. Both are handed to the handler, which
		// performs the list and adapter updates; a delete only when the server made it.
		switch (requestCode) {
		case GETLIST:
			Message msg = new Message();
			msg.what = GETLIST;
			msg.obj = responseText;
			handler.sendMessage(msg);
			break;
		case DEL:
			MessageModel m = MessageService.parseJsonToMessage(responseText);
			// A failed delete never reaches the handler, so progress is hidden here and the row
			// stays in the list.
			if (!m.isSuccess()) {
				hideProgress();
				showAlertMessage(m.getMessage());
				break;
			}
			Message msgDel = new Message();
			msgDel.what = DEL;
			msgDel.obj = responseText;
			handler.sendMessage(msgDel);
			break;
		default:
			break;
		}
	}
}

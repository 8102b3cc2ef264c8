/*
 * Shows a scanned code as text, with a copy button that puts it on the clipboard and a two-row
 * list that opens a barcode view or a text view of it. onCreate reads the code, records it in a
 * CameraModel of type 3 with a ".png" path built from the raw code, and then builds the screen in
 * initControl. A child screen that returns result 1 closes this one with the same result.
 */
package com.veltanex.spuu.activity.decoderesult;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.CameraModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DecodeResultForOtherTextActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnLeft;
	private TextView editShow;
	private Button btnCopy;
	private LinearLayout layoutContent;
	private ListView listView;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String code;
	private String filePath;
	private CameraModel camModel;
	/**
	 * Starts true and is only read in this class, so onCreate always fills camModel and the list
	 * handler opens the barcode view by name.
	 */
	private boolean cameraBool = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.code = getIntent().getStringExtra("code");
		this.filePath = getIntent().getStringExtra("filepath");
		if (cameraBool) {
			camModel = new CameraModel();
			camModel.setCode(code);
			camModel.setName(code);
			camModel.setType(3);
			// Unlike the .jpg path in the other result screen, the code goes into this path
			// without filtering.
			filePath = "/data/data/com.sping.veltanex.android/" + code + ".png";
			camModel.setFilepath(filePath);
		}
		initControl();
	}

	/**
	 * 初始化基本控件
	 */
	private void initControl() {
		setContentView(R.layout.decode_result_text);
		btnLeft = (TextView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		editShow = (TextView) findViewById(R.id.txt_show);
		editShow.setText(code);
		btnCopy = (Button) findViewById(R.id.btn_copy);
		btnCopy.setOnClickListener(this);

		// The order matters, because onlistClick treats position 0 as "show code" and any other
		// position as "detail".
		String[] name = new String[] { "", "" };
		name[0] = getResources().getString(R.string.show_code);
		name[1] = getResources().getString(R.string.init_detail);
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_text", name[i]);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,
				list, // 数据来源
				R.layout.question_list_item1, // 这里是用来显示每一个条目的，对应下面的子项目，注意不是系统的ListView
				new String[] { "item_text" },
				// 将map里面键值为item_text的value，装入id为list_item_text的TextView中
				new int[] { R.id.list_item_text });
		listView = (ListView) layoutContent.findViewById(R.id.list_view);

		listView.setAdapter(adapter);
		// 绑定一个单击处理器
		listView.setOnItemClickListener(onlistClick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without the slide animation used by the left button, and returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DecodeResultForOtherTextActivity.this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	AdapterView.OnItemClickListener onlistClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens the barcode view and any other row opens the text view. Both use
			// request code 0, so the result comes back to onActivityResult.
			if (position == 0) {
				if (cameraBool) {
					Intent i = new Intent(DecodeResultForOtherTextActivity.this, ShowBarcodeActivity.class);
					i.putExtra("camerabool", true);
					i.putExtra("name", code);
					DecodeResultForOtherTextActivity.this.startActivityForResult(i, 0);
				} else {
					File file = new File(filePath);
					if (file.exists()) {
						Intent i = new Intent(DecodeResultForOtherTextActivity.this, ShowBarcodeActivity.class);
						i.putExtra("filepath", filePath);
						DecodeResultForOtherTextActivity.this.startActivityForResult(i, 0);
					} else {
						showAlertMessage("此次扫码没有缓存图片");
					}
				}
			} else {
				Intent i = new Intent(DecodeResultForOtherTextActivity.this, ShowTextActivity.class);
				i.putExtra("code", code);
				i.putExtra("camerabool", cameraBool);
				DecodeResultForOtherTextActivity.this.startActivityForResult(i, 0);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from a child is passed up and closes this screen as well. Any other result
		// leaves it open.
		if (resultCode == 1) {
			this.setResult(1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_copy:
			// This is the older text-only clipboard manager from android.text, which is enough to
			// copy the code string.
			ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			copy.setText(code);
			showAlertMessage("复制成功");
			break;
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}

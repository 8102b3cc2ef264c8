/*
 * Shows a scanned code and lets the user open a barcode view or a text view of it, or dial it or
 * browse to it. The code counts as a phone number if it contains "tel:" and as an address if it
 * contains "http:", "https:" or "ftp:". onCreate reads the code from the launching intent, and
 * initCode classifies it and sets telBool or urlBool before initControl builds the screen from
 * those flags. A one-row list in the title area shows the code and is handled by
 * ItemClickerListner, which matches rows by their text. The two-row list below is handled by
 * onlistClick, which matches rows by position. A child screen that returns result 1 closes this
 * one with the same result.
 */
package com.veltanex.spuu.activity.decoderesult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.CornerListView;
import com.veltanex.spuu.R;
import com.veltanex.spuu.model.CameraModel;
import com.veltanex.spuu.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecodeResultForOtherActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnLeft;
	private TextView txtName;
	private LinearLayout layoutTitle;
	private LinearLayout layoutContent;
	private CornerListView listTitle;
	private ImageView imgTitle;
	private ListView listView;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the decoded text. After initCode runs, a phone code holds only the part after "tel:".
	 */
	private String code = "";
	/**
	 * Starts as the "filepath" extra, but initCode replaces it with a path built from the code.
	 */
	private String filePath;
	/**
	 * At most one of these two flags is set, because initCode checks for "tel:" first and only
	 * then for the address schemes.
	 */
	private boolean telBool;
	private boolean urlBool;
	private CameraModel camModel;
	/**
	 * Starts true and is only read in this class, so both click handlers take their cameraBool
	 * branch.
	 */
	private boolean cameraBool = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "code" extra must be present, because initCode calls indexOf on it straight away.
		this.code = getIntent().getStringExtra("code");
		this.filePath = getIntent().getStringExtra("filepath");
		// initCode must run first, because initControl reads telBool, urlBool and the trimmed
		// code.
		initCode();
		initControl();
	}

	/**
	 * 验证内容
	 */
	private void initCode() {
		// "tel:" is searched for anywhere in the text, not only at the start, so "Call tel:10086"
		// is treated as a phone and trimmed to "10086". A code that contains both "tel:" and
		// "http:" is treated as a phone.
		if (code.indexOf("tel:") >= 0) {
			telBool = true;
			// Keeps only the text after "tel:", so "tel:10086" becomes "10086". Every
			// later use of code sees the bare number, and the dial step adds "tel:" back.
			code = code.substring(code.indexOf("tel:") + 4);
		} else if (code.indexOf("https:") >= 0 || code.indexOf("ftp:") >= 0 || code.indexOf("http:") >= 0) {
			urlBool = true;
		}
		// camModel gets type 1 for a phone and type 2 for an address. For any other code no type
		// is set. The cache path is the code passed through StringUtils.StringFilter, with ".jpg"
		// added.
		if (cameraBool) {
			camModel = new CameraModel();
			camModel.setCode(code);
			if (telBool) {
				camModel.setType(1);
			} else if (urlBool) {
				camModel.setType(2);
			}
			camModel.setName(code);
			filePath = "/data/data/com.sping.veltanex.android/" + StringUtils.StringFilter(code) + ".jpg";
			camModel.setFilepath(filePath);
		}
	}

	/**
	 * 初始化基本控件
	 */
	private void initControl() {
		setContentView(R.layout.decode_result_noweb);
		btnLeft = (TextView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		txtName = (TextView) findViewById(R.id.txt_name);
		if (telBool) {
			txtName.setText(R.string.phone);
		}

		layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		imgTitle = (ImageView) findViewById(R.id.img_little);
		if (telBool) {
			imgTitle.setImageResource(R.drawable.litle5);
		} else if (urlBool) {
			imgTitle.setImageResource(R.drawable.litle6);
		}

		// Only a phone or an address gets a title row. For any other code the title area stays
		// empty.
		if (telBool) {
			addList(listTitle, layoutTitle, code, R.layout.question_list_item_left_tel);
		} else if (urlBool) {
			addList(listTitle, layoutTitle, code, R.layout.question_list_item_left_web);
		}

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
		// Back closes the screen without the slide animation used by the left button. It returns
		// false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DecodeResultForOtherActivity.this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This handler is attached to the title row built by addList.
	 */
	private ItemClickerListner listner = new ItemClickerListner();

	AdapterView.OnItemClickListener onlistClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens the barcode view by name, and every other row opens the text view.
			// Both use request code 0, so the result comes back to onActivityResult.
			if (position == 0) {
				if (cameraBool) {
					Intent i = new Intent(DecodeResultForOtherActivity.this, ShowBarcodeActivity.class);
					i.putExtra("camerabool", true);
					i.putExtra("name", code);
					DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
				} else {
					File file = new File(filePath);
					if (file.exists()) {
						Intent i = new Intent(DecodeResultForOtherActivity.this, ShowBarcodeActivity.class);
						i.putExtra("filepath", filePath);
						DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
					} else {
						showAlertMessage("此次扫码没有缓存图片");
					}
				}
			} else {
				Intent i = new Intent(DecodeResultForOtherActivity.this, ShowTextActivity.class);
				i.putExtra("code", code);
				i.putExtra("camerabool", cameraBool);
				DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
			}
		}
	};

	private class ItemClickerListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView txtName = (TextView) view.findViewById(R.id.list_item_text);
			// Rows are told apart by comparing their text with the two list labels and then with
			// the code. The title row holds the code itself, so tapping it reaches the last
			// branch.
			if (txtName.getText().toString().equals(getResources().getString(R.string.show_code))) {
				if (cameraBool) {
					Intent i = new Intent(DecodeResultForOtherActivity.this, ShowBarcodeActivity.class);
					i.putExtra("camerabool", true);
					i.putExtra("name", code);
					DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
				} else {
					File file = new File(filePath);
					if (file.exists()) {
						Intent i = new Intent(DecodeResultForOtherActivity.this, ShowBarcodeActivity.class);
						i.putExtra("filepath", filePath);
						DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
					} else {
						showAlertMessage("此次扫码没有缓存图片");
					}
				}
			} else if (txtName.getText().toString().equals(getResources().getString(R.string.init_detail))) {
				Intent i = new Intent(DecodeResultForOtherActivity.this, ShowTextActivity.class);
				i.putExtra("code", code);
				i.putExtra("camerabool", cameraBool);
				DecodeResultForOtherActivity.this.startActivityForResult(i, 0);
			} else if (txtName.getText().toString().equals(code)) {
				// Each choice opens a confirmation dialog first. Its cancel button only dismisses
				// the dialog.
				if (telBool) {
					new AlertDialog.Builder(DecodeResultForOtherActivity.this).setTitle("是否要拨打电话")
							.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The "tel:" prefix removed in initCode is added back here to
									// make the dial address.
									Intent intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + code));
									DecodeResultForOtherActivity.this.startActivity(intent);
								}
							}).show();
				} else if (urlBool) {
					new AlertDialog.Builder(DecodeResultForOtherActivity.this).setTitle("是否要打开网页")
							.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The page address is parsed from where its scheme starts
									// within the code.
									Uri uri = Uri.parse(webAddress());
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									DecodeResultForOtherActivity.this.startActivity(intent);
								}
							}).show();
				}
			}
		}
	}

	private String webAddress() {
		int start = code.length();
		for (String scheme : new String[] { "https:", "ftp:", "http:" }) {
			int index = code.indexOf(scheme);
			if (index >= 0 && index < start) {
				start = index;
			}
		}
		return code.substring(start);
	}

	/**
	 * 列表控件
	 */
	private void addList(CornerListView cornerList, LinearLayout layout, String content, int view) {
		// Wraps the single text in a one-entry list under the key "title", which is the key the
		// adapters in addCornerListView bind to list_item_text.
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", content);
		listData.add(map);
		addCornerListView(cornerList, layout, listData, listner, view);
	}

	/**
	 * 新建列表
	 */
	private void addCornerListView(CornerListView cornerList, LinearLayout layoutLinear,
			List<Map<String, String>> mListData, AdapterView.OnItemClickListener itemClicker, int view) {
		// A new list view is built on each call and added to layoutLinear before its adapter is
		// set.
		cornerList = new CornerListView(this);

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels. The tel and web rows get an 8 px inset. Other layouts get -1
		// above and below, so neighbouring lists overlap by one pixel.
		if (view == R.layout.question_list_item_left_tel || view == R.layout.question_list_item_left_web) {
			listParams.setMargins(8, 8, 8, 8);
		} else {
			listParams.setMargins(0, -1, 0, -1);
		}
		cornerList.setLayoutParams(listParams);
		cornerList.setCacheColorHint(0);
		Drawable drawable = getResources().getDrawable(R.drawable.brandlistdetail_line);
		cornerList.setDivider(drawable); // 设置分割线
		cornerList.setScrollbarFadingEnabled(false); // 滚动条不自动隐藏
		layoutLinear.addView(cornerList);

		SimpleAdapter adapter = null;
		// Each accepted layout id gets an adapter with the same key and target view, built on the
		// application context.
		if (view == R.layout.question_list_item_left_tel)
			adapter = new SimpleAdapter(this.getApplicationContext(), mListData, R.layout.question_list_item_left_tel,
					new String[] { "title" }, new int[] { R.id.list_item_text });

		else if (view == R.layout.question_list_item_left_web)
			adapter = new SimpleAdapter(this.getApplicationContext(), mListData, R.layout.question_list_item_left_web,
					new String[] { "title" }, new int[] { R.id.list_item_text });
		else if (view == R.layout.question_list_item_bg)
			adapter = new SimpleAdapter(this.getApplicationContext(), mListData, R.layout.question_list_item_bg,
					new String[] { "title" }, new int[] { R.id.list_item_text });
		cornerList.setAdapter(adapter);
		cornerList.setOnItemClickListener(itemClicker);

		int number = mListData.size();
		int height = (int) getResources().getDimension(R.dimen.setting_item_height);
		int dividerHeight = cornerList.getDividerHeight();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from a child is passed up and closes this screen too, so a chain of these
		// screens unwinds together. Any other result leaves this screen open.
		if (resultCode == 1) {
			this.setResult(1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The left button closes the screen with a slide-right animation.
		if (i == R.id.btn_left) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}

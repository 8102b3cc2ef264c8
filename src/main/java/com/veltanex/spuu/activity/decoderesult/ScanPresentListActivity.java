/*
 * Shows the batch of codes scanned by CaptureContinueActivity as a batch-gift list and lets the
 * user send it on to a gift screen or a self-use screen. The list and the pending-code map are the
 * capture activity's own objects, so onCreate needs CaptureContinueActivity.instance to be set.
 * When the map holds codes, their details are requested and merged into the list. When exactly two
 * valid entries of the same brand remain, a range query can be made. HTTP callbacks turn each
 * request id into a handler message, and the handler updates the list, the finish button and the
 * range panel on the main thread.
 */
package com.veltanex.spuu.activity.decoderesult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;
import com.veltanex.spuu.activity.present.PresentMsgActivity;
import com.veltanex.spuu.activity.present.RegionListActivity;
import com.veltanex.spuu.activity.present.UseSelfActivity;
import com.veltanex.spuu.model.CollectionScan;
import com.veltanex.spuu.model.CollectionScanManager;
import com.veltanex.spuu.model.MessageModel;
import com.veltanex.spuu.model.MpRegion;
import com.veltanex.spuu.sping.service.MessageService;
import com.veltanex.spuu.sping.service.MpRegionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanPresentListActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Assigned in onCreate and cleared in onDestroy.
	 */
	public static ScanPresentListActivity instance = null;
	/**
	 * This is the same list object as the capture activity's, so deletions and merged status
	 * changes here are visible there too.
	 */
	private List<CollectionScan> listScan;
	private ListView listShow;
	private MyAdapter adapter;
	private TextView txtShow;
	private Button btnLeft;// 返回
	private TextView txtTitle;// 标题
	private Button btnRight;// 右键（完成，底部布局）
	private CheckBox chbRegion;// 查看区间物品
	private TextView txtStartId, txtEndId, txtTotal, txtValid, txtInValid;
	private ImageView imgDetail;// 区间明细按钮
	private LinearLayout layoutValid, layoutInvalid, layoutValidArrow,
			layoutInvalidArrow;
	private Animation animation_back, animation_option_back;// 动画

	private RelativeLayout finishLayout;
	private RelativeLayout layoutDetail, layoutRegion;// 区间说明，明细
	private Button btn01, btn02, btn03;
	/**
	 * Comma-joined codes of every entry in listScan, rebuilt from the remaining entries after each
	 * deletion.
	 */
	private String ucode = "";
	/**
	 * Comma-joined values of codemap, sent as the c parameter of the detail request.
	 */
	private String code = "";

	/**
	 * Result of the range query. Null means not fetched yet, so regionCheck requests it;
	 * isRegionVisible sets it back to null whenever the list stops having exactly two entries.
	 */
	private MpRegion region;
	/**
	 * Replaced in onCreate by the capture activity's map; its values are the codes still waiting
	 * for a detail lookup.
	 */
	private Map<Integer, String> codemap = new HashMap<Integer, String>();
	private final static String TAG = ScanPresentListActivity.class
			.getSimpleName();
	/**
	 * The request ids GETDETAIL and GETREGION are also used as handler what codes on success;
	 * onHttpFail maps them to DETAILFAIL and REGIONFAIL.
	 */
	private static final int GETDETAIL = 0;

	private static final int DETAILFAIL = 1;

	private static final int GETREGION = 2;
	private static final int REGIONFAIL = 3;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case GETDETAIL:
				// Clearing the shared map after a successful lookup leaves no code in it waiting
				// for another detail request.
				CaptureContinueActivity.instance.getCodemap().clear();
				String json = msg.obj.toString();
				CollectionScan sc = CollectionScanManager.parseScan(json);
				List<CollectionScan> datalist = sc.getList();
				// For each returned item, only the first list entry with an equal code is updated,
				// because of the break. A non-zero status copies the error info, and status 0
				// copies the customer id instead.
				for (int i = 0; i < datalist.size(); i++) {
					CollectionScan scan = datalist.get(i);
					for (int j = 0; j < listScan.size(); j++) {
						CollectionScan s = listScan.get(j);
						if (scan.getCode().equals(s.getCode())) {
							if (scan.getStatus() != 0) {
								s.setCode(scan.getCode());
								s.setTitle(scan.getTitle());
								s.setErrorInfo(scan.getErrorInfo());
								s.setBrandId(scan.getBrandId());
								s.setStatus(scan.getStatus());
							} else {
								s.setCode(scan.getCode());
								s.setTitle(scan.getTitle());
								s.setCustemerId(scan.getCustemerId());
								s.setBrandId(scan.getBrandId());
								s.setStatus(scan.getStatus());
							}
							break;
						}
					}
				}

				// If no entry has status 0 after the merge, the finish button is disabled, since
				// rightClick would refuse anyway.
				boolean flag = false;
				for (int i = 0; i < listScan.size(); i++) {
					CollectionScan s = listScan.get(i);
					if (s.getStatus() == 0) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					btnRight.setEnabled(false);
				}

				adapter.notifyDataSetChanged();
				isRegionVisible();
				break;
			case DETAILFAIL:
				btnRight.setEnabled(false);
				showAlertMessage("网络连接失败");
				break;

			case GETREGION:
				// The valid and invalid arrows are hidden when the count is "0", which matches the
				// click listeners that ignore "0".
				region = MpRegionManager.parseRegion(msg.obj.toString());
				layoutRegion.setVisibility(View.VISIBLE);
				txtStartId.setText("开始条件:" + region.getStartCustomerId());
				txtEndId.setText("结束条件:" + region.getEndCustomerId());
				txtTotal.setText("区间物品总数:" + region.getBatchTotal());
				txtInValid.setText("无操作权物品:" + region.getBatchInValid());
				txtValid.setText("可操作物品:" + region.getBatchValid());

				if (region.getBatchValid().equals("0")) {
					layoutValidArrow.setVisibility(View.GONE);
				}
				if (region.getBatchInValid().equals("0")) {
					layoutInvalidArrow.setVisibility(View.GONE);
				}
				break;
			case REGIONFAIL:
				showAlertMessage("网络连接失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scanlist_edit);
		listScan = CaptureContinueActivity.instance.getListScan();

		instance = this;

		codemap = CaptureContinueActivity.instance.getCodemap();

		// For codes A and B the loop builds "A,B," and the substring trims the trailing comma,
		// giving "A,B".
		for (int i = 0; i < listScan.size(); i++) {
			ucode += listScan.get(i).getCode() + ",";
		}
		ucode = ucode.substring(0, ucode.length() - 1);
		initControl();
		// With pending codes, details are fetched and the region check runs in the handler
		// afterwards; without them the check runs right away.
		if (codemap.size() > 0) {
			ShowProgress("正在获取数据");
			for (Map.Entry<Integer, String> entry : codemap.entrySet()) {
				int key = entry.getKey();
				String v = entry.getValue();
				code += v + ",";

			}
			code = code.substring(0, code.length() - 1);
			doRequestUrl("http://api.giftscan.example/web/1.0/u/json/collectionScan.jsp",
					"c=" + code, GETDETAIL);

		} else {
			isRegionVisible();
		}

	}

	/**
	 * The range controls are shown only for exactly two entries that are both status 0 and have
	 * equal brand ids. With two entries that fail this test nothing is changed. With any other
	 * count the controls are hidden, unchecked and the cached region is dropped, so a later check
	 * queries again.
	 */
	private void isRegionVisible() {
		if (listScan.size() == 2) {
			if (listScan.get(0).getStatus() == 0 &&  listScan.get(1).getStatus()==0 && listScan.get(0)
					.getBrandId() ==  listScan.get(1).getBrandId()) {
				chbRegion.setVisibility(View.VISIBLE);
				imgDetail.setVisibility(View.VISIBLE);
			}
		} else {
			imgDetail.setVisibility(View.GONE);
			chbRegion.setVisibility(View.GONE);
			chbRegion.setChecked(false);
			layoutRegion.setVisibility(View.GONE);
			region = null;
		}
	}

	@Override
	public void onHttpSuccess(int id, String res) {

		// Callbacks that arrive while the activity is finishing are dropped, so the handler never
		// touches a closing screen.
		if (isFinishing())
			return;
		MessageModel me = MessageService.parseJsonToMessage(res);
		hideProgress();
		// Only a successful response is forwarded, with the raw string as obj; an unsuccessful one
		// shows the server message without changing the list.
		if (me.isSuccess()) {
			Message msg = new Message();
			if (id == GETDETAIL) {
				msg.what = GETDETAIL;
			} else if (id == GETREGION) {
				msg.what = GETREGION;

			}
			msg.obj = res;
			handler.sendMessage(msg);
		} else {
			showAlertMessage(me.getMessage());
		}

	}

	@Override
	public void onHttpFail(int id, Throwable error) {
		if (isFinishing())
			return;
		hideProgress();
		Message msg = new Message();
		if (id == GETDETAIL) {
			msg.what = DETAILFAIL;
		} else if (id == GETREGION) {
			msg.what = REGIONFAIL;
		}
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open finish panel and consumes the key. Otherwise backClick
		// finishes the activity and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (finishLayout != null
					&& finishLayout.getVisibility() == View.VISIBLE) {
				finishLayout.setVisibility(View.GONE);
				finishLayout.startAnimation(animation_option_back);
				btnRight.setEnabled(true);
				return true;
			} else {
				backClick();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after listScan is assigned, because the adapter and the record-count label read it.
	 */
	private void initControl() {
		listShow = (ListView) findViewById(R.id.list_show);
		adapter = new MyAdapter(this);
		listShow.setAdapter(adapter);
		listShow.setCacheColorHint(0);

		txtShow = (TextView) findViewById(R.id.txt_show);
		txtShow.setText("已记录数:" + listScan.size());

		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("扫码");
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btn_finish);
		btnRight.setOnClickListener(rightClick);
		btnRight.setEnabled(true);

		txtTitle = (TextView) findViewById(R.id.top_title);
		txtTitle.setText("批量赠送");

		chbRegion = (CheckBox) findViewById(R.id.chb_region);
		chbRegion.setOnCheckedChangeListener(regionCheck);

		imgDetail = (ImageView) findViewById(R.id.img_detail);
		imgDetail.setOnClickListener(detailClick);

		layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
		layoutDetail.setOnClickListener(detailLayoutClick);

		// Both animations are loaded from the same resource, as separate instances.
		animation_back = AnimationUtils.loadAnimation(this,
				R.anim.store_animation_back);
		animation_option_back = AnimationUtils.loadAnimation(this,
				R.anim.store_animation_back);
		// 底部布局信息
		finishLayout = (RelativeLayout) findViewById(R.id.FinishRelativeLayout);
		finishLayout.setVisibility(View.GONE);
		btn01 = (Button) findViewById(R.id.btn01);
		btn01.setOnClickListener(this);
		btn02 = (Button) findViewById(R.id.btn02);
		btn02.setOnClickListener(this);
		btn03 = (Button) findViewById(R.id.btn03);
		btn03.setOnClickListener(this);

		layoutRegion = (RelativeLayout) findViewById(R.id.layout_region);
		txtStartId = (TextView) findViewById(R.id.txt_start_id);
		txtEndId = (TextView) findViewById(R.id.txt_end_id);
		txtTotal = (TextView) findViewById(R.id.txt_batch_total);
		txtValid = (TextView) findViewById(R.id.txt_batch_valid);
		txtInValid = (TextView) findViewById(R.id.txt_batch_invalid);
		layoutValid = (LinearLayout) findViewById(R.id.layout_valid1);
		layoutValid.setOnClickListener(layoutValidClick);
		layoutInvalid = (LinearLayout) findViewById(R.id.layout_invalid1);
		layoutInvalid.setOnClickListener(layoutInvalidClick);

		layoutValidArrow = (LinearLayout) findViewById(R.id.layout_valid);
		layoutInvalidArrow = (LinearLayout) findViewById(R.id.layout_invalid);
	}

	/**
	 * Opens RegionListActivity for the valid items between the first two codes, with ishandler set
	 * to true; the invalid variant below omits that extra.
	 */
	View.OnClickListener layoutValidClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!region.getBatchValid().equals("0")) {
				Intent intent = new Intent(ScanPresentListActivity.this,
						RegionListActivity.class);
				intent.putExtra("ishandler", true);
				intent.putExtra("startcode", listScan.get(0).getCode());
				intent.putExtra("endcode", listScan.get(1).getCode());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};
	/**
	 * Same as layoutValidClick, but for the items without operation rights and without the
	 * ishandler extra.
	 */
	View.OnClickListener layoutInvalidClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!region.getBatchInValid().equals("0")) {
				Intent intent = new Intent(ScanPresentListActivity.this,
						RegionListActivity.class);
				intent.putExtra("startcode", listScan.get(0).getCode());
				intent.putExtra("endcode", listScan.get(1).getCode());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};
	View.OnClickListener detailLayoutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutDetail.setVisibility(View.GONE);
		}
	};

	View.OnClickListener detailClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutDetail.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * When checked, the region is requested with the first two codes as start and end unless it is
	 * cached, in which case the panel is shown at once. Unchecking hides the panel with an
	 * animation.
	 */
	OnCheckedChangeListener regionCheck = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean arg1) {
			if (arg1) {
				if (region == null) {
					ShowProgress("正在查询数据..");
					doRequestUrl("http://api.giftscan.example/api/uu/1.1/collection/section", "startCode="
							+ listScan.get(0).getCode() + "&endCode="
							+ listScan.get(1).getCode(), GETREGION);
				} else {
					layoutRegion.setVisibility(View.VISIBLE);
				}
			} else {
				layoutRegion.setVisibility(View.GONE);
				layoutRegion.startAnimation(animation_back);
			}

		}
	};
	/**
	 * Toggles the finish panel. Opening it needs at least one status-0 entry; for example,
	 * statuses 0, 1 and 2 give count 1, so the panel opens, while statuses 1 and 2 give 0 and an
	 * alert is shown.
	 */
	View.OnClickListener rightClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (finishLayout.getVisibility() == View.VISIBLE) {
				finishLayout.setVisibility(View.GONE);
				finishLayout.startAnimation(animation_option_back);
				btnRight.setEnabled(true);
			} else {

				int count = 0;
				for (int i = 0; i < listScan.size(); i++) {
					CollectionScan cs = listScan.get(i);
					if (cs.getStatus() == 0) {
						count += 1;
					}
				}
				if (count == 0) {
					showAlertMessage("至少有一个可操作品牌,请重新添加！");
					return;
				}
				finishLayout.setVisibility(View.VISIBLE);
				finishLayout.setOnClickListener(null);

			}
		}
	};

	@Override
	protected void onDestroy() {
		// The static field is cleared only if it still points to this instance, so destroying an
		// older instance never clears a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void backClick() {
		ScanPresentListActivity.this.finish();
		ScanPresentListActivity.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * btn01 sends the gift to others through PresentMsgActivity, btn02 goes to UseSelfActivity,
	 * and btn03 closes the finish panel the same way back does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backClick();
			break;
		case R.id.btn01:
			clickGift(false);
			break;
		case R.id.btn02:
			clickGift(true);
			break;
		case R.id.btn03:
			finishLayout.setVisibility(View.GONE);
			finishLayout.startAnimation(animation_option_back);
			btnRight.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The whole list is wrapped in a new CollectionScan as the scan extra. When the range panel is
	 * visible, coderegion and the valid count parsed from the region are added as well.
	 */
	private void clickGift(boolean isSelf) {
		Intent intent;
		if (isSelf) {
			intent = new Intent(ScanPresentListActivity.this,
					UseSelfActivity.class);
		} else {
			intent = new Intent(ScanPresentListActivity.this,
					PresentMsgActivity.class);
		}
		CollectionScan scan = new CollectionScan();
		scan.setList(listScan);
		intent.putExtra("scan", scan);
		intent.putExtra("from", "ScanPresentListActivity");
		if (layoutRegion.getVisibility() == View.VISIBLE) {
			intent.putExtra("coderegion", true);
			int cou = Integer.parseInt(region.getBatchValid());
			intent.putExtra("scancount", cou);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Rows are shown newest first: with three entries, position 0 shows index 2 and position 2
	 * shows index 0.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, so every branch below resets the text, colors and icon
			// visibility it sets.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.table_row_present,
						null);
			}
			CollectionScan scan = listScan.get(listScan.size() - position - 1);
			TextView txtId = (TextView) convertView.findViewById(R.id.txt_id);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_1);
			txtId.setText(scan.getIndex() + "、");
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			txtTitle.setText(scan.getTitle());
			TextView txtCust = (TextView) convertView
					.findViewById(R.id.txt_custemerId);
			// Entries with a non-zero status show the problem icon and their error info in red;
			// valid entries show the customer id in the normal colors.
			if (scan.getStatus() != 0) {
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.scan_problem);
				txtCust.setText(scan.getErrorInfo());
				txtCust.setTextColor(0xffff0000);
				txtTitle.setTextColor(0xffff0000);
				txtId.setTextColor(0xffff0000);
			} else {
				txtCust.setText(scan.getCustemerId());
				txtCust.setTextColor(0xff000000);
				txtTitle.setTextColor(getResources().getColor(R.color.gray_big));
				txtId.setTextColor(getResources().getColor(R.color.gray_big));
				img.setVisibility(View.GONE);
			}
			ImageView img_del = (ImageView) convertView
					.findViewById(R.id.img_del);
			// The tag holds the list index, not the row position, so a deletion removes the entry
			// that row shows.
			img_del.setTag(listScan.size() - position - 1);
			img_del.setOnClickListener(delClick);
			return convertView;
		}

		View.OnClickListener delClick = new OnClickListener() {
			@Override
			public void onClick(View vi) {
				// On confirm, the tagged entry is removed, the list and count are refreshed, and
				// ucode is rebuilt; the length check keeps an emptied list from producing a bad
				// substring. The region check then runs again, since the count may have changed.
				showDialogWithTwoButton("是否删除？\n", 18, "是", "否",
						new OnClickListener() {

							@Override
							public void onClick(View view) {
								// vi is the delete icon that was clicked, so its tag names the
								// entry of that row even after the dialog opens.
								int tag = Integer.parseInt(vi.getTag()
										.toString());
								listScan.remove(tag);

								adapter.notifyDataSetChanged();
								txtShow.setText("已记录数:" + listScan.size());
								myDialog.dismiss();
								// 按剩余条目重建编码串
								ucode = "";
								for (int i = 0; i < listScan.size(); i++) {

									ucode += listScan.get(i).getCode() + ",";
								}
								if (ucode.length() > 0) {
									ucode = ucode.substring(0, ucode.length() - 1);
								}
								isRegionVisible();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View view) {
								myDialog.dismiss();
							}

						});
			}
		};
	}

}

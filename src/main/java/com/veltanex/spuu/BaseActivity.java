/*
 * Base activity for the app's screens, bundling HTTP requests, dialogs and session state. Requests
 * go through one of two clients. Each call appends the shared device and session parameters from
 * getPostList and registers its callback in a list so doCancel can silence it. Results arrive on
 * the UI thread at onHttpSuccess or onHttpFail, which subclasses override. Session values live in
 * static SysParameter fields shared by all activities, and imei, sid and the encrypted password
 * are also kept in the private "config" preferences that onCreate opens.
 */
package com.veltanex.spuu;

import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.activity.mybrand.ImageDetailFragment;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.json.AsyncHttpWraper;
import com.veltanex.spuu.json.HttpEventCallBack;
import com.veltanex.spuu.json.MHttpClient;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.sping.service.ImgService;
import com.veltanex.spuu.util.AES_ECB_NoPadding_Hex;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.TaskUtil;
import com.veltanex.spuu.util.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有界面的基类：网络请求、进度框与提示框、会话信息
 *
 */
public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	private static final String CHARSET = "UTF-8";
	// 登录时加密用户名与密码的密钥（见 LoginActivity）
	protected static final String AES_KEY = "YOUR_16_CHAR_KEY";

	// "config" 配置
	public SharedPreferences spConfig;
	/**
	 * At most one progress dialog exists at a time: ShowProgress does nothing while this one is
	 * showing.
	 */
	public AlertDialog mProgressDialog;
	/**
	 * Holds the most recent alert or two-button dialog; each new one overwrites it, so
	 * hideMyDialog reaches only the latest.
	 */
	public AlertDialog myDialog;

	// 返回按钮：关闭当前界面
	public View.OnClickListener backBaseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			// Called after finish to play the slide-right exit animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	// 表单字符串请求 (AsyncHttpWraper)
	private final List<RequestHandler> asyncRequests = new ArrayList<RequestHandler>();
	// 表单参数列表请求 (MHttpClient，会话过期时自动重新登录)
	private final List<MHttpClient> httpClients = new ArrayList<MHttpClient>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before getCurrentPassword, which reads the stored password from it.
		spConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 进程重启后从配置恢复密码，供重新登录与修改密码时核对
		getCurrentPassword();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Stored globally so getPostList can send the screen size with every request.
		SysParameter.screenWidth = dm.widthPixels;
		SysParameter.screenHeight = dm.heightPixels;
	}

	/** 请求成功，在界面线程回调 */
	public void onHttpSuccess(int id, String result) {
	}

	/** 请求失败，在界面线程回调 */
	public void onHttpFail(int id, Throwable error) {
		// Late failures for a closing screen are ignored, so no dialog is shown on it.
		if (isFinishing())
			return;
		hideProgress();
		showAlertMessage("请求网络失败，请检查手机网络设置！");
	}

	/**
	 * 提交表单字符串（如 "&cid=1"），后接公共参数
	 */
	public void doRequestUrl(String url, String postData, int id) {
		RequestHandler handler = new RequestHandler(id);
		// Tracked so doCancel can mark it canceled; RequestHandler removes it again when the
		// response arrives.
		asyncRequests.add(handler);
		// The shared pairs go after the caller's string, so "&cid=1" is sent as
		// "&cid=1&imei=...&sid=..." and so on.
		AsyncHttpWraper.requestHttpPost(url, postData + getPostStr(), handler);
	}

	/**
	 * 提交表单参数列表，后接公共参数
	 */
	public void doRequestUrl(String url, List<? extends NameValuePair> params, int id, String logTag) {
		// Copies the caller's list, so appending the shared pairs leaves it unchanged.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>(params);
		formparams.addAll(getPostList());
		// UiCallBack moves the client's worker-thread callbacks onto the UI thread.
		MHttpClient client = new MHttpClient(new UiCallBack());
		httpClients.add(client);
		client.post(id, url, formparams, logTag);
	}

	/**
	 * 只提交公共参数
	 */
	public void doRequestUrl(String url, int id, String logTag) {
		doRequestUrl(url, new ArrayList<NameValuePair>(), id, logTag);
	}

	/** 取消全部未完成的请求 */
	public void doCancel() {
		for (RequestHandler handler : asyncRequests) {
			// Canceled handlers still receive their response but drop it instead of calling
			// onHttpSuccess or onHttpFail.
			handler.canceled = true;
		}
		asyncRequests.clear();
		doCancelNew();
	}

	/** 取消表单参数列表请求 */
	public void doCancelNew() {
		for (MHttpClient client : httpClients) {
			client.setCanceled(true);
		}
		// Clearing forgets the clients, so requests already sent are no longer tracked after this.
		httpClients.clear();
	}

	/** 拼在网页地址后的公共参数 */
	public String doGetUrl() {
		return getPostStr();
	}

	/** 公共参数：&imei=..&sid=..&ver=.. */
	public static String getPostStr() {
		StringBuilder sb = new StringBuilder();
		// Emits every pair from getPostList in order as &name=value; with no sid, the sid pair is
		// "&sid=".
		for (NameValuePair pair : getPostList()) {
			sb.append('&').append(pair.getName()).append('=').append(pair.getValue());
		}
		return sb.toString();
	}

	/** 公共参数，与 TaskUtil.getHttpPost 所加相同；返回的列表可修改 */
	public static List<NameValuePair> getPostList() {
		// Values are read from SysParameter at call time, so they follow the current session and
		// screen size.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", getImei()));
		params.add(new BasicNameValuePair("sid", SysParameter.sid == null ? "" : SysParameter.sid));
		params.add(new BasicNameValuePair("ver", SysParameter.VER));
		params.add(new BasicNameValuePair("system", "android"));
		params.add(new BasicNameValuePair("clientcode", "spuu"));
		params.add(new BasicNameValuePair("phonemodel", android.os.Build.MODEL));
		params.add(new BasicNameValuePair("width", String.valueOf(SysParameter.screenWidth)));
		params.add(new BasicNameValuePair("height", String.valueOf(SysParameter.screenHeight)));
		return params;
	}

	// ---------------- 会话 ----------------

	public static String getImei() {
		// Never returns null; an unset imei becomes an empty string.
		return SysParameter.imei == null ? "" : SysParameter.imei;
	}

	public void setImei(String imei) {
		SysParameter.imei = imei;
		// Memory is updated even before onCreate has opened the preferences; persisting is skipped
		// then.
		if (spConfig != null)
			spConfig.edit().putString("imei", imei).commit();
	}

	public String getSid() {
		// Reads through TaskUtil from the stored config once the preferences are open, and falls
		// back to the in-memory value before that.
		return spConfig == null ? SysParameter.sid : TaskUtil.getSid(spConfig);
	}

	public void setSid(String sid) {
		SysParameter.sid = sid;
		if (spConfig != null)
			spConfig.edit().putString("sid", sid).commit();
	}

	public Integer getCurrentUserId() {
		return SysParameter.currentUserId;
	}

	public void setCurrentUserId(int userId) {
		SysParameter.currentUserId = userId;
	}

	public String getCurrentUserName() {
		return SysParameter.currentUserName;
	}

	public void setCurrentUserName(String userName) {
		SysParameter.currentUserName = userName;
	}

	/** 当前密码；内存中没有时取登录时保存（加密）的密码 */
	public String getCurrentPassword() {
		// Decrypts only when memory holds nothing and a non-empty stored value exists, and caches
		// the result in SysParameter so later calls skip decryption. A failed decrypt is logged,
		// and the method returns whatever memory holds, possibly null.
		if (TextUtils.isEmpty(SysParameter.currentPassword) && spConfig != null
				&& !TextUtils.isEmpty(spConfig.getString("password", ""))) {
			try {
				SysParameter.currentPassword = new AES_ECB_NoPadding_Hex().getInstance(AES_KEY)
						.decrypt(spConfig.getString("password", ""));
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		return SysParameter.currentPassword;
	}

	public void setCurrentPassword(String password) {
		SysParameter.currentPassword = password;
	}

	/** 是否已登录（游客为未登录） */
	public boolean isLogined() {
		// Both null and 0 count as not logged in.
		return SysParameter.currentUserId != null && SysParameter.currentUserId != 0;
	}

	/** 清卡的应用列表与消息数缓存，下次打开卡时重新获取 */
	public void clearCardInfoCache() {
		MyConstant.isAppList = false;
		MyConstant.isPushList = false;
		MyConstant.appIds = "";
		ImageDetailFragment.cardAppMap = null;
		ImageDetailFragment.pushMessageList = null;
	}

	/** 注销时清缓存 */
	public void clearAllCache(boolean clearNews) {
		// Passing false for clearNews keeps the application's news list.
		clearCardInfoCache();
		SysParameter.integralJson = null;
		SysParameter.brandJson = null;
		if (clearNews)
			((SpuuApplication) getApplication()).setSpUserNewsList(new ArrayList<SpUserNews>());
	}

	/** 主界面各页按返回：交给主界面，两次返回退出程序 */
	public void exitOne() {
		// When hosted inside MainActivity, back handling is delegated to it; a standalone screen
		// simply closes.
		if (getParent() instanceof MainActivity) {
			((MainActivity) getParent()).exit();
		} else {
			finish();
		}
	}

	// ---------------- 进度框 ----------------

	public void ShowProgress(String showString) {
		// The default back action cancels all pending requests and hides the dialog but keeps the
		// screen open.
		ShowProgress(showString, new View.OnClickListener() {
			public void onClick(View v) {
				doCancel();
				hideProgress();
			}
		});
	}

	public void ShowProgress(String showString, View.OnClickListener backClick) {
		// A second call while one is showing is ignored, including its text and listener.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog = new AlertDialog.Builder(this).create();
		TaskUtil.ShowProgress(mProgressDialog, showString, this, backClick);
	}

	/** 进度框，返回键取消请求并关闭界面 */
	public void ShowProgressFinish(String showString) {
		ShowProgress(showString, new View.OnClickListener() {
			public void onClick(View v) {
				doCancel();
				hideProgress();
				finish();
			}
		});
	}

	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// ---------------- 提示框 ----------------

	public void showAlertMessage(String showString) {
		showAlertMessage(showString, null);
	}

	public void showAlertMessage(final String showString, final View.OnClickListener backClick) {
		// Off the main thread, re-posts the same call to the UI thread and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				public void run() {
					showAlertMessage(showString, backClick);
				}
			});
			return;
		}
		if (isFinishing())
			return;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		myDialog = dialog;
		// The custom layout is set on the window after show(), and its views are then looked up
		// from that layout.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alert_dialog);
		TextView txtShow = (TextView) dialog.findViewById(R.id.txt_show);
		View btnBack = dialog.findViewById(R.id.btn_back);
		// Messages over 10 characters use 15 sp text; a null message keeps the default size.
		if (showString != null && showString.length() > 10) {
			txtShow.setTextSize(15);
		}
		txtShow.setText(showString);
		// Without a listener the button only dismisses the dialog; a supplied listener must
		// dismiss it itself.
		btnBack.setOnClickListener(backClick != null ? backClick : new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same as showAlertMessage, including the hop to the UI thread.
	 */
	public void showAlertMessageWithOutLoop(String showString) {
		showAlertMessage(showString, null);
	}

	public void showAlertMessageWithOutLoop(String showString, View.OnClickListener backClick) {
		showAlertMessage(showString, backClick);
	}

	/** 提示后关闭界面 */
	public void showAlertMessageWithOutLoopFinish(String showString) {
		// The button closes both the dialog and the screen.
		showAlertMessage(showString, new View.OnClickListener() {
			public void onClick(View v) {
				hideMyDialog();
				finish();
			}
		});
	}

	public void hideMyDialog() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	/** 两个按钮的对话框 */
	public void showDialogWithTwoButton(String showString, int gravity, String okText, String cancelText,
			View.OnClickListener okClick, View.OnClickListener cancelClick) {
		if (isFinishing())
			return;
		myDialog = new AlertDialog.Builder(this).create();
		// The dialog is not cancelable and no dismiss is attached to either button, so it stays
		// until a listener closes it, for example with hideMyDialog.
		myDialog.setCancelable(false);
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.exit_dialog);
		TextView txtShow = (TextView) myDialog.findViewById(R.id.txt_show);
		Button btnOk = (Button) myDialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) myDialog.findViewById(R.id.btn_cancel);
		txtShow.setGravity(gravity);
		txtShow.setText(showString);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		btnOk.setOnClickListener(okClick);
		btnCancel.setOnClickListener(cancelClick);
	}

	public void showDialogWithTwoButtonForOK(String showString, int gravity, View.OnClickListener okClick,
			View.OnClickListener cancelClick) {
		showDialogWithTwoButton(showString, gravity, "确定", "取消", okClick, cancelClick);
	}

	public void showDialogWithTwoButtonForCardInfo(String showString, int gravity, View.OnClickListener okClick,
			View.OnClickListener cancelClick) {
		showDialogWithTwoButton(showString, gravity, "继续", "取消", okClick, cancelClick);
	}

	// ---------------- 其他 ----------------

	/** 网络是否可用，不可用时提示 */
	public boolean checkNetworkInfo() {
		// The alert is shown only when the network check fails.
		if (checkNetworkInfoNoDialog())
			return true;
		showAlertMessage("网络连接异常，请检查网络！");
		return false;
	}

	/** 网络是否可用 */
	public boolean checkNetworkInfoNoDialog() {
		return HttpUtils.checkNetWork(this);
	}

	/** 本地堆内存是否仍有余量（true 为有余量） */
	public boolean isHeapSizeFull() {
		return new ImgService(this).isHeapSizeFull();
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	/** AsyncHttpWraper 的回调，在发起请求的界面线程上执行 */
	private class RequestHandler extends AsyncHttpResponseHandler {
		private final int id;
		boolean canceled = false;

		RequestHandler(int id) {
			this.id = id;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Removed first so the list does not grow, even for canceled requests.
			asyncRequests.remove(this);
			if (canceled)
				return;
			String result = "";
			try {
				// A null body becomes an empty string; the IOException catch covers an unsupported
				// encoding and leaves the result empty.
				result = responseBody == null ? "" : new String(responseBody, CHARSET);
			} catch (IOException e) {
				Log.w(TAG, e);
			}
			onHttpSuccess(id, result);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			asyncRequests.remove(this);
			if (!canceled)
				onHttpFail(id, error);
		}
	}

	/** MHttpClient 在工作线程回调，转到界面线程 */
	private class UiCallBack implements HttpEventCallBack {
		@Override
		public void onHttpSuccess(final int id, final String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					BaseActivity.this.onHttpSuccess(id, result);
				}
			});
		}

		@Override
		public void onHttpFail(final int id, final HttpRetId failedType) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The failure type is wrapped as an IOException message so subclasses handle
					// both clients through one onHttpFail.
					BaseActivity.this.onHttpFail(id, new IOException(String.valueOf(failedType)));
				}
			});
		}

		/**
		 * Download progress is ignored.
		 */
		@Override
		public void OnHttpReceived(int id, int dataRecved, int dataTotal) {
		}
	}
}

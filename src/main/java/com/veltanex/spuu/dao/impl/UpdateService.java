/*
 * Checks for, prompts for and downloads an app update APK, then passes it to the system installer.
 * getUpdateFromJson turns server JSON into an Update; showDownloadDialog shows a two-button
 * prompt, and choosing download runs showDownloadAPK. That method streams the file on a background
 * thread into external storage, drives the supplied ProgressDialog, and then calls openFile.
 * Failures are posted as DOWN_ERROR to the handler, and isCancelDownload is shared between the
 * cancel button and the download thread. When the context is a SplashActivity, declining the
 * update, cancelling the download or a failed download all open LoginActivity and finish the
 * splash screen.
 */
package com.veltanex.spuu.dao.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.LoginActivity;
import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.dao.IUpdate;
import com.veltanex.spuu.model.Update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService implements IUpdate{

	private MainActivity mainActivity;
	private static final String TAG = "UpdateManager";

	private static final int INSTALL_PACKAGES_REQUESTCODE = 101;

	/**
	 * The message code the download thread posts to the handler when any step throws.
	 */
	private static final int DOWN_ERROR = 1;

	// 主页面代表
	private Context context = null;
	// 取消下载标记
	private Boolean isCancelDownload = false;

	/*
	 * 构造
	 */
	public UpdateService(Context context,MainActivity mainActivity) {
		this.context = context;
		this.mainActivity=mainActivity;
	}

	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that creates this
	 * service; the toast and activity switch then run there instead of on the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 下载apk失败
			if (msg.what == DOWN_ERROR) {
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
				// The match is a substring test on the context's class name, so any class whose
				// name contains SplashActivity takes this branch.
				if (context.getClass().getName()
						.contains("SplashActivity")) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				}
			}
		}
	};

	/*
	 * 将json数据转为实体对象
	 */
	@Override
	public Update getUpdateFromJson(String json) {

		// Returns a non-null Update even on a parse error, filled only up to the failing key; an
		// isNew value other than 0 or 1 leaves the Update's default.
		Update update = new Update();
		try {
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj.getInt("isNew") == 1) {
				update.setNew(true);
			} else if (jsonObj.getInt("isNew") == 0) {
				update.setNew(false);
			}
			update.setUrlDownload(jsonObj.getString("urlDownload"));
			update.setVersion(jsonObj.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return update;
	}
	
	/*
	 * 显示更新提示框
	 */
	@Override
	public void showDownloadDialog(final String downloadURL,final ProgressDialog pDialog) {
		
		// The dialog is shown first so its window exists; setContentView then replaces the
		// builder's title and message with the exit_dialog layout, which is why the message is set
		// again on txt_show.
		final AlertDialog myDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.hint).setMessage(R.string.update_message)
				.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.exit_dialog);
		TextView txtShow = (TextView) myDialog.findViewById(R.id.txt_show);
		txtShow.setText(context.getResources().getString(R.string.update_message));
		Button btnOK = (Button) myDialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) myDialog.findViewById(R.id.btn_cancel);
		btnOK.setText("下载");
		btnCancel.setText("以后再说");
		btnOK.setOnClickListener(new View.OnClickListener() {  
	             @Override  
	             public void onClick(View v) {  
						// The prompt is closed before the progress dialog opens, so the two are
						// never shown at once.
						myDialog.dismiss(); 
						showDownloadAPK(downloadURL, pDialog);
	             } 
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context.getClass().getName()
						.contains("SplashActivity")) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				}
				myDialog.dismiss();
			}
		});
	}
	
	/**
	* 安装apk
	*/
	private void installApk(File apkFileUri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFileUri), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/*
	 * 尝试打开一个文件
	 */
	public void openFile(File f){
		// Accepts only names whose last four characters are ".apk", such as "updata.apk"; the
		// length test keeps substring from going out of range, and a null file throws here, which
		// the download thread's catch turns into DOWN_ERROR.
		if(f.getName().contains(".") && f.getName().length()>=4 && f.getName().substring(f.getName().length()-4).equals(".apk")){
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			if(Build.VERSION.SDK_INT>=24){
				Uri uri=FileProvider.getUriForFile(context,"com.veltanex.spuu.fileProvider",f);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
			}else{
				Uri uri = Uri.fromFile(f);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		}else{
			Toast.makeText(context, "无法打开该文件", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	* 下载apk
	*/

	private void showDownloadAPK(final String downLoadURL,final ProgressDialog pDialog) {
		pDialog.setMessage("正在下载更新");
		pDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling does not stop the transfer; it only sets the flag that the thread
				// checks before opening the file.
				isCancelDownload = true;
				if (context.getClass().getName()
						.contains("SplashActivity")) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				}
			}
		});
		pDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(downLoadURL, pDialog);
					// A cancel pressed during the transfer or during this three-second pause still
					// stops openFile from running.
					sleep(3 * 1000);
					pDialog.dismiss();
					if(!isCancelDownload){
						openFile(file);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	* 从服务器获取文件
	*/
	private File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		// Reached only when external storage is mounted; otherwise the method returns null, which
		// then makes openFile throw.
		URL Url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		// 获取到文件的大小
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// The fixed name in the storage root means each download overwrites the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		
		// Counts the bytes written so far and feeds them to the progress dialog, whose maximum was
		// set from the response's content length.
		int total = 0;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// 获取当前下载量
			pd.setProgress(total);
		}
		fos.close();
		bis.close();
		is.close();
		return file;
		} else {
		return null;
		}
	}

	/*
	 * 获取版本名
	 */
	@Override
	public String getAppVersionName() {
		// Stays "" if the package lookup fails, so callers comparing versions get an empty string
		// instead of an exception.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException", e);
		}
		return versionName;
	}
}

/*
 * Shows a horizontal progress dialog while a background HttpGetClient downloads a file named by
 * the launching intent into a temporary path, then acts on the result by download type. For type 0
 * it unzips the temporary file into its own folder, copies it to the final path and starts
 * AdvActivity with the brand, json, style and url extras it received. For type 1 it hands the
 * temporary file to the system package installer. The client reports progress, success and failure
 * through the HttpEventCallBack methods, told apart by the task id set in downloadHttp, and its
 * thread is started only after downloadHttp has set the URL, target and task id.
 */
package com.veltanex.spuu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.veltanex.spuu.R;
import com.veltanex.spuu.json.HttpEventCallBack;
import com.veltanex.spuu.json.HttpGetClient;
import com.veltanex.spuu.model.UBrand;
import com.veltanex.spuu.sping.service.UnZipFile;
import com.veltanex.spuu.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class WaitDialogActivity extends Activity implements HttpEventCallBack{
	
	final String TAG=WaitDialogActivity.class.getSimpleName();
	
	private ProgressDialog mWaitDialog = null;
	private String barCode,downloadUrl,destFile;
	private UBrand brand;
	
	 /**
	  * Running total of bytes reported by OnHttpReceived for the current download.
	  */
	 private int mCurrentDownLoadSize;
	 /**
	  * Set by onConfigurationChanged; while false, onSaveInstanceState stores no progress.
	  */
	 private boolean screenChange = false;
	 private int CurrentProValue = 0;
	 /**
	  * Dialog maximum, so the progress bar is shown as a percentage.
	  */
	 private static final int KProgressFinalValue = 100;
	//http下载
	 private HttpGetClient   m_httpget ; 
	 
	 // json字符串
	private String json;
	
	// 样式
	String style;
	
	// html本地地址
	String htmlUrl;
	
	/**
	 * Path the download is written to; it is also the file unzipped or installed afterwards.
	 */
	private String destFileTemp;
	
	private int mDownLoadType ;
	/**
	 * The two ids, 102 and 103, tell the callbacks which kind of download finished.
	 */
	private static final int KHttpDownloadAdvTaskId = 102 ;
	private static final 	int KHttpUpdateAppTaskId = KHttpDownloadAdvTaskId+1 ;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.waitdlg);
		
		// 获取信息
		brand=(UBrand) getIntent().getSerializableExtra("brand");
		json=getIntent().getStringExtra("json");
		style=getIntent().getStringExtra("style");
		htmlUrl=getIntent().getStringExtra("url");

		mCurrentDownLoadSize = 0;
		// The dialog exists before the download thread starts, so progress callbacks always find
		// it.
		InitProgressDialog(savedInstanceState);
		downloadHttp();
		new Thread(m_httpget).start();	
	}
	
     private void InitProgressDialog(Bundle savedInstanceState)
    {
    	mWaitDialog =new  ProgressDialog(this);
    	mWaitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//Horizontal:
    	mWaitDialog.setTitle(getString(R.string.wait_adv_title));
    	mWaitDialog.setMessage(getString(R.string.wait_adv_content));
    	mWaitDialog.setIcon(R.drawable.download);
   	    mWaitDialog.setMax(KProgressFinalValue);
    	mWaitDialog.setIndeterminate(false);
    	// Not cancelable, so the dialog closes only through the success or failure callbacks.
    	mWaitDialog.setCancelable(false);
    	mWaitDialog.show();
    	
    }	
     
     private void downloadHttp(){
    	 m_httpget = new HttpGetClient(this);		
 		 downloadUrl = getIntent().getStringExtra(getString(R.string.intent_downurl)); ;
 		 destFile = getIntent().getStringExtra(getString(R.string.intent_downfile));
 		 // The temporary name inserts "_temp" before the extension and keeps the extension itself.
 		 if(destFile.lastIndexOf(".")>0){
			destFileTemp = destFile.substring(0,destFile.lastIndexOf(".")-1)+"_temp"+destFile.substring(destFile.lastIndexOf("."));

 		 }
 		 // A missing extra counts as 0; a value other than 0 or 1 sets no download parameters.
 		 mDownLoadType =  getIntent().getIntExtra(getString(R.string.intent_waittype), 0);
 		
 	     Log.e("", "downloadUrl:" + downloadUrl);

 		// 0: 广告包下载, 1: 更新APK
 		if(mDownLoadType == 0){
 			// The barcode is read only for ad packages, since only that branch forwards it.
 			barCode = getIntent().getStringExtra(getString(R.string.intent_ucode));
 	    	m_httpget.SetHttpGetParasGetFile(this,downloadUrl, null, destFileTemp,KHttpDownloadAdvTaskId );	
 		}else if(mDownLoadType == 1){
 	    	m_httpget.SetHttpGetParasGetFile(this,downloadUrl, null, destFileTemp,KHttpUpdateAppTaskId);	
 		}
     }
     
     
     private void UnZipFileDeal(String zipFile){
    	 // Extracts into the zip's own folder, e.g. "/sdcard/x/a.zip" unpacks into "/sdcard/x/".
    	 String path = zipFile.substring(0,zipFile.lastIndexOf("/"));
		 UnZipFile unZipFile = new UnZipFile(zipFile, path+"/");
		 unZipFile.unzip(); 
     }
     
     /**
      * 随机动画效果
      */
   	private void useRandomActivityAnim() {
   		// Math.abs of Integer.MIN_VALUE stays negative and leaves remainder -2, which falls to the
   		// final branch; every other draw gives 0 to 5.
   		int index = Math.abs(new Random().nextInt());
   		index = index%6;
   		
   		Log.e("anim", "anim index="+index);
   		
   		if(index==0){
   			overridePendingTransition(R.anim.in_alpha_action, R.anim.out_alpha_action);
   		}else if (index==1){
   			overridePendingTransition(R.anim.in_rotate_action, R.anim.out_rotate_action);
   		}else if (index==2){
   			overridePendingTransition(R.anim.in_scale_action, R.anim.out_scale_action);
   		}else if (index==3){
   			overridePendingTransition(R.anim.in_translate_right_action, R.anim.out_translate_right_action);
   		}else if (index==4){
   			overridePendingTransition(R.anim.in_custom_action, R.anim.out_custom_action);
   		}else{
   			overridePendingTransition(R.anim.in_translate_left_action, R.anim.out_translate_left_action);
   		}
   		
   	}
   	
   	
     @Override
     protected void onSaveInstanceState(Bundle outState) {
    	 	super.onSaveInstanceState(outState);
    	    if( screenChange ){
    	    	   // Saved only after a configuration change.
    	    	   outState.putInt("value", CurrentProValue);  //when change screen store the change value of progress bar
    	    	   outState.putBoolean("boolean", screenChange); 
    	   }
     }
     
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
   	  super.onConfigurationChanged(newConfig);
   	  screenChange = true;  //Signs that change screen occurs
     }
     
	@Override
	public void onHttpSuccess(int taskId, String respStr) {
		if(taskId == KHttpDownloadAdvTaskId){
			
			Log.d("adv", "download ok...");
         
            mWaitDialog.dismiss();
            
            // 对压缩包进行解压
    		UnZipFileDeal(destFileTemp);
    		
    		// 复制一份
    		File file=new File(destFileTemp);
    		File destFile1=new File(destFile);
    		try {
    			// A failed copy is only logged; AdvActivity is still started.
    			FileUtils.copyFile(file, destFile1);
    		} catch (Exception e2) {
    			e2.printStackTrace();
    		}
    		
    		Intent adv_intent = new Intent(WaitDialogActivity.this,AdvActivity.class);
    		adv_intent.putExtra(getString(R.string.intent_ucode), barCode);
    		// AdvActivity receives the temporary path, not the copied file.
    		adv_intent.putExtra("zipname", destFileTemp);
    		adv_intent.putExtra("brand", brand);
    		adv_intent.putExtra("json", json);
    		adv_intent.putExtra("style", style);
    		adv_intent.putExtra("url", htmlUrl);
    		startActivity(adv_intent);
           
            MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // Called right after startActivity so the random transition applies to this switch.
            useRandomActivityAnim();
            
            setResult(Activity.RESULT_OK);
            WaitDialogActivity.this.finish();
          }
		else if(taskId == KHttpUpdateAppTaskId){
         	  Log.e(TAG, "update new apk");         	  
              // Because the dialog is nulled below, a second success callback for this task
              // returns here.
              if(mWaitDialog == null)
           	  	return;
              
              mWaitDialog.dismiss();
              mWaitDialog = null;
     
              // Marks the file executable through a shell command; a failure is only logged and
              // installation goes on.
              String pmcommand = "chmod +x " + destFileTemp;
              Runtime r = Runtime.getRuntime();
              try {
              r.exec(pmcommand);
              } catch (IOException e) {
            	e.printStackTrace();
              }

              Log.e("", "destFile:"+destFileTemp);
              File M_APK_FILE = new File(destFileTemp);
        	  Uri uri = Uri.fromFile(M_APK_FILE);

        	  Intent intent = new Intent(Intent.ACTION_VIEW);
        	  // The APK MIME type routes the view intent to the system package installer.
        	  intent.setDataAndType(uri,"application/vnd.android.package-archive");
        	  
        	  // Unlike the ad branch, this activity is not finished and stays beneath the
        	  // installer.
        	  startActivity(intent);
        	  	MainActivity.instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
	}

	@Override
	public void onHttpFail(int taskId, HttpRetId retId) {
		Log.e("", "http get error");
		// Dialogs are touched on the UI thread, since this callback may arrive from the download
		// thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWaitDialog.dismiss();
				
				new AlertDialog.Builder(WaitDialogActivity.this)
				.setMessage("下载文件失败")
				.setPositiveButton(
						R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,
									int which) {
								// The activity closes only when the user confirms the failure
								// message.
								WaitDialogActivity.this.finish();
							}
						}).show();
			}
		});
	}
	
	public void OnHttpReceived(int taskId, int currentReadLen,
			int HttpFileLen) {
		
		if(taskId == KHttpDownloadAdvTaskId || taskId == KHttpUpdateAppTaskId){
   	      mCurrentDownLoadSize += currentReadLen;
   	      // Multiplying before dividing keeps integer precision, e.g. 512 of 2048 bytes gives
   	      // 51200 / 2048 = 25.
   	      CurrentProValue =  (currentReadLen*100) /HttpFileLen; //Get current percent for http file
   	      mWaitDialog.setProgress(CurrentProValue); //Show download progree of file N%
		}
		
	}
  
}

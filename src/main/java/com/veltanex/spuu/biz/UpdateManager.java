/*
 * Passes version-update calls to one UpdateService, which is built from both a Context and the
 * MainActivity passed in.
 */
package com.veltanex.spuu.biz;

import android.app.ProgressDialog;
import android.content.Context;

import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.dao.impl.UpdateService;
import com.veltanex.spuu.model.Update;

//版本更新 - 接口
public class UpdateManager {
	UpdateService dao=null;
	
	/**
	 * The MainActivity is handed on to UpdateService, so this manager can only be built where such
	 * an activity exists.
	 */
	public UpdateManager(Context context,MainActivity activity) {
		dao = new UpdateService(context,activity);
	}
	
	public Update getUpdateFromJson(String strJson) {  
		return dao.getUpdateFromJson(strJson); 
	}
	
	public String getAppVersionName() { 
		return dao.getAppVersionName();
	}
	
	public void showDownloadDialog(String url,ProgressDialog pd) { 
		dao.showDownloadDialog(url, pd);
	}
}

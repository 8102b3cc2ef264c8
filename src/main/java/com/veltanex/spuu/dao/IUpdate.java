/*
 * Declares app-update helpers: the installed version name, parsing update JSON, and a download
 * prompt.
 */
package com.veltanex.spuu.dao;

import android.app.ProgressDialog;

import com.veltanex.spuu.model.Update;

public interface IUpdate {

	public String getAppVersionName();
	
	public Update getUpdateFromJson(String json);
	
	public void showDownloadDialog(String downloadURL, ProgressDialog pDialog);

}

/*
 * Parses a scan result response into a UScan holding its type and display type, and reads the URL
 * only when the display type is "html".
 */
package com.veltanex.spuu.sping.database.manager;

import com.veltanex.spuu.model.UScan;

import org.json.JSONException;
import org.json.JSONObject;

public class UScanManager {

	public static UScan parseJsonToUScan(String json) throws JSONException{
		UScan model = new UScan();
		JSONObject jsonObject = new JSONObject(json);
		model.setType(jsonObject.getString("type"));
		model.setDisplayType(jsonObject.getString("displayType"));
		// For any other displayType the url stays unset; a missing "type" or "displayType" throws
		// to the caller.
		if(jsonObject.getString("displayType").equals("html")){
			model.setUrl(jsonObject.getString("url"));
		}
		return model;
	}

}

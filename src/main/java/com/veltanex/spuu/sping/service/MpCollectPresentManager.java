/*
 * Parses a present list response into MpCollectPresent models, replacing the contents of the
 * caller's list.
 */
package com.veltanex.spuu.sping.service;

import com.veltanex.spuu.model.MpCollectPresent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpCollectPresentManager {
	public static void parseMpCollectPresentList(String json,List<MpCollectPresent> list) {
		JSONObject jsonObject;
		// Cleared before parsing. On a JSON error the list holds only the elements parsed before
		// the failure, or nothing if the top-level parse fails.
		list.clear();
		try {
			jsonObject = new JSONObject(json);
		    JSONArray jaData =  jsonObject.getJSONArray("data");
		    int size = jaData.length();
		    for(int i=0;i<size;i++){
		    	MpCollectPresent model = new MpCollectPresent();
		    	jsonObject = jaData.getJSONObject(i);
		    	model.setIcon(jsonObject.getString("icon"));
		    	model.setName(jsonObject.getString("name"));
		    	model.setQuantity(jsonObject.getInt("quantity"));
		    	model.setBrandId(jsonObject.getInt("brandId"));
		    	list.add(model);
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

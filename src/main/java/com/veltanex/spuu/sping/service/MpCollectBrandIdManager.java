/*
 * Parses a brand list response into MpCollectBrandId models and reads a "quantity" count, with
 * errors logged rather than thrown.
 */
package com.veltanex.spuu.sping.service;

import com.veltanex.spuu.model.MpCollectBrandId;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpCollectBrandIdManager {
	/**
	 * Appends to the caller's list without clearing it. If any element lacks a field, the elements
	 * before it stay added and the rest are dropped.
	 */
	public static void  parseMpCollectBrandIdList(String json,List<MpCollectBrandId> list) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		    JSONArray jaData =  jsonObject.getJSONArray("data");
		    int size = jaData.length();
		    for(int i=0;i<size;i++){
		    	MpCollectBrandId model = new MpCollectBrandId();
		    	jsonObject = jaData.getJSONObject(i);
		    	model.setName(jsonObject.getString("name"));
		    	model.setCid(jsonObject.getString("cid"));
		    	model.setUrl(jsonObject.getString("url"));
		    	// createTime is filled from the JSON "id" field.
		    	model.setCreateTime(jsonObject.getString("id"));
		    	list.add(model);
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when the JSON or its "quantity" key cannot be read.
	 */
	public static int  getQuantity(String json) {
		JSONObject jsonObject;
		int quantity=0;
		try {
			jsonObject = new JSONObject(json);
		    
		    quantity = jsonObject.getInt("quantity");
		    return quantity;
		} catch (JSONException e) {
			e.printStackTrace();
			return quantity;
		}
		
	}

}

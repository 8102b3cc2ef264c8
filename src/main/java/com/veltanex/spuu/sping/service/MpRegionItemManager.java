/*
 * Parses region item responses into CollectionScan models for the valid and invalid code lists,
 * and reads their "quantity" count. addList builds a fresh list and returns null on error, while
 * addCodeList appends to a list the caller passes in.
 */
package com.veltanex.spuu.sping.service;

import com.veltanex.spuu.model.CollectionScan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpRegionItemManager {

	public static List<CollectionScan> addList(String json, boolean isValid) {
		try {
			List<CollectionScan> list = new ArrayList<CollectionScan>();
			JSONObject jsonObject;
			JSONArray jaData;
			jsonObject = new JSONObject(json);
			jaData = jsonObject.getJSONArray("data");
			int size = jaData.length();
			for (int i = 0; i < size; i++) {
				CollectionScan model = new CollectionScan();
				jsonObject = jaData.getJSONObject(i);
				// The index is 1-based, so the first element gets 1.
				model.setIndex(i+1);
				model.setTitle(jsonObject.getString("name"));
				model.setCode(jsonObject.getString("barcode"));
				// time is filled from the JSON "id" field.
				model.setTime(jsonObject.getString("id"));
				// Valid items get status 0 and a customer id from "cid"; invalid items get status
				// 1 and their error text from "text".
				if (isValid) {
					model.setStatus(0);
					model.setCustemerId(jsonObject.getString("cid"));
				} else {
					model.setStatus(1);
					model.setErrorInfo(jsonObject.getString("text"));
				}
				list.add(model);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			// Any bad element discards the whole result, not just that element.
			return null;
		}
	}

	/**
	 * Returns 0 when the JSON or its "quantity" key cannot be read.
	 */
	public static int getQuantity(String json) {
		JSONObject jsonObject;
		int quantity = 0;
		try {
			jsonObject = new JSONObject(json);
			quantity = jsonObject.getInt("quantity");
			return quantity;
		} catch (JSONException e) {
			e.printStackTrace();
			return quantity;
		}

	}

	
	/**
	 * Appends name, id and cid only; index, code and status are not set on these models. Elements
	 * before a failing one stay in the list.
	 */
	public static  void addCodeList(String json, List<CollectionScan> list) {
		int size = list.size();
		try {
			JSONObject jsonObject  = new JSONObject(json);
			JSONArray jaData = jsonObject.getJSONArray("data");
			int newSize = jaData.length();
			for (int i = 0; i < newSize; i++) {
				CollectionScan model = new CollectionScan();
				jsonObject = jaData.getJSONObject(i);
				model.setTitle(jsonObject.getString("name"));
				model.setTime(jsonObject.getString("id"));
				model.setCustemerId(jsonObject.getString("cid"));
				list.add(model);
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

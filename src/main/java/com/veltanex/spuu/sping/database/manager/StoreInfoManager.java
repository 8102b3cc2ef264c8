/*
 * Reads an array of store records into StoreInfo objects. Each element must carry every listed
 * key, including a "phoneList" array that is copied into a list of strings, or a JSONException
 * ends the call.
 */
package com.veltanex.spuu.sping.database.manager;

import com.veltanex.spuu.model.StoreInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoManager {

	final String TAG = StoreInfoManager.class.getSimpleName();

	public ArrayList<StoreInfo> sync(JSONArray jsonArray) throws JSONException {
		JSONObject jsonObject = null;
		ArrayList<StoreInfo> list = new ArrayList<StoreInfo>();
		// A null array yields null, while an empty one yields an empty list.
		if (jsonArray == null) {
			return null;
		}
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObject = jsonArray.getJSONObject(i);
			StoreInfo storeInfo = new StoreInfo();
			storeInfo.setId(jsonObject.getInt("id"));
			storeInfo.setIsKernel(jsonObject.getString("isKernel"));
			// Coordinates and distancePrev are read as doubles; getDouble also accepts numeric
			// strings.
			storeInfo.setLatGPS(jsonObject.getDouble("latGPS"));
			storeInfo.setLngGPS(jsonObject.getDouble("lngGPS"));
			storeInfo.setDistancePrev(jsonObject.getDouble("distancePrev"));
			storeInfo.setPicBig(jsonObject.getString("picBig"));
			storeInfo.setStoreName(jsonObject.getString("storeName"));
			storeInfo.setPic(jsonObject.getString("pic"));
			storeInfo.setAddress(jsonObject.getString("address"));
			storeInfo.setCity(jsonObject.getString("city"));
			storeInfo.setPhone(jsonObject.getString("phone"));
			// The phone array is looked up again for each element; an empty array gives an empty
			// list, while a missing key throws.
			int len = jsonObject.getJSONArray("phoneList").length();
			List<String> phoneList = new ArrayList<String>();
			for (int j = 0; j < len; j++) {
				phoneList.add(jsonObject.getJSONArray("phoneList").getString(j));
			}
			storeInfo.setPhoneList(phoneList);
			storeInfo.setSummary(jsonObject.getString("summary"));
			list.add(storeInfo);
		}
		return list;
	}
}

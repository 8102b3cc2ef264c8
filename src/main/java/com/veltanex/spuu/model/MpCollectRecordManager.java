/*
 * Static helpers that read JSON response text. One appends an MpCollectRecord for each element of
 * the data array to a list the caller supplies, and the other two read a single integer from the
 * top level. They report JSON errors only by printing the stack trace.
 */
package com.veltanex.spuu.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpCollectRecordManager {

	/**
	 * 解析json中的记录列表，结果加入mpCollectRecordList
	 * @param json
	 * @param mpCollectRecordList
	 */
	public static void parseMpCollectRecordList(String json,List<MpCollectRecord> mpCollectRecordList) {
		// A JSONException ends the whole loop, so the caller's list may end up holding only the
		// records added before the failing element.
		try {
			JSONObject obj=new JSONObject(json);
			JSONArray array=obj.getJSONArray("data");
			for(int i=0;i<array.length();i++){
				MpCollectRecord mpCollectRecord=new MpCollectRecord();
				JSONObject jsonObj=array.getJSONObject(i);
				mpCollectRecord.setName(jsonObj.getString("name"));
				mpCollectRecord.setCustomerId(jsonObj.getString("customerId"));
				mpCollectRecord.setId(jsonObj.getString("id"));
				mpCollectRecord.setType(jsonObj.getInt("type"));
				mpCollectRecord.setCount(jsonObj.getLong("count"));
				mpCollectRecord.setCreateTime(jsonObj.getString("createTime"));
				// isMultiBrand is optional here: a missing or non-integer value is swallowed, and
				// only the value 1 sets the flag; 0 or an absent key leaves the record's initial
				// value.
				try{
					if(jsonObj.getInt("isMultiBrand")==1)
						mpCollectRecord.setMultiBrand(true);
				}catch(Exception e){}
				mpCollectRecord.setText(jsonObj.getString("text"));
				mpCollectRecordList.add(mpCollectRecord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取发放的总数
	 * @param json
	 * @return
	 */
	public static int getQuantity(String json) {
		// Returns 0 when the text does not parse or lacks an integer quantity, the same result as
		// a real quantity of 0.
		int Quantity=0;
		try {
			JSONObject obj=new JSONObject(json);
			Quantity=obj.getInt("quantity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Quantity;
	}
	
	/**
	 * 获取已领取的总数
	 * @param json
	 * @return
	 */
	public static int getTotal(String json) {
		// Falls back to 0 on the same failures as getQuantity.
		int total=0;
		try {
			JSONObject obj=new JSONObject(json);
			total=obj.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
}

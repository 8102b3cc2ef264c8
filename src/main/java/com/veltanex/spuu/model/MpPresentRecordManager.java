/*
 * Maps one flat JSON object onto a single MpPresentRecord, one key per setter.
 */
package com.veltanex.spuu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MpPresentRecordManager {

	/**
	 * 解析扫描二维码后的json
	 * @param json
	 * @return
	 */
	public static MpPresentRecord parseScan(String json) {
		// The record is created before parsing, so a record is always returned, never null. On a
		// JSONException, the fields set before the failing key keep their values and the rest stay
		// unset.
		MpPresentRecord mpPresentRecord = new MpPresentRecord();
		try {
			JSONObject obj = new JSONObject(json);
			mpPresentRecord.setCount(obj.getInt("count"));
			mpPresentRecord.setCreateTime(obj.getString("createTime"));
			mpPresentRecord.setId(obj.getString("id"));
			// isMultiBrand is required here, so a missing key aborts the reads that follow it. Any
			// value other than 1, such as 0 or 2, sets false.
			if(obj.getInt("isMultiBrand")==1)
				mpPresentRecord.setIsMultiBrand(true);
			else
				mpPresentRecord.setIsMultiBrand(false);
			mpPresentRecord.setMessage(obj.getString("message"));
			mpPresentRecord.setName(obj.getString("name"));
			mpPresentRecord.setPicture(obj.getString("picture"));
			mpPresentRecord.setReName(obj.getString("reName"));
			mpPresentRecord.setRecord(obj.getString("record"));
			mpPresentRecord.setUserName(obj.getString("userName"));
			mpPresentRecord.setWords(obj.getString("words"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mpPresentRecord;
	}
}

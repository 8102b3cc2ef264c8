/*
 * Turns a voice-library JSON response into a list of Record objects by walking the data array and
 * copying five keys from each entry.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordManager {

	/**
	 * 解析语音库列表 data[{id,title,time,second,url}]。不会返回null：出错时返回出错前已解析的项。
	 */
	public static List<Record> parseJsonToList(String json) {
		// The list is created before parsing begins, so malformed input still returns a list
		// rather than null.
		List<Record> list = new ArrayList<Record>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jaData = jsonObject.getJSONArray("data");
			for (int i = 0; i < jaData.length(); i++) {
				// Reuses the jsonObject variable for each element, since the outer object is no
				// longer needed once data has been read.
				jsonObject = jaData.getJSONObject(i);
				Record record = new Record();
				// getInt and getString throw when a key is missing, which ends the loop; if the
				// third entry has no url, the first two records are returned.
				record.setId(jsonObject.getInt("id"));
				record.setTitle(jsonObject.getString("title"));
				record.setTime(jsonObject.getString("time"));
				record.setSecond(jsonObject.getString("second"));
				record.setUrl(jsonObject.getString("url"));
				list.add(record);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

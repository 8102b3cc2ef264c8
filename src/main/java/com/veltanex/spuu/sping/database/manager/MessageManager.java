/*
 * Turns a text-library JSON response into Message objects by reading each entry of the data array.
 */
package com.veltanex.spuu.sping.database.manager;

import com.veltanex.spuu.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本库（留言文本）列表的解析
 */
public class MessageManager {

	/**
	 * 解析 data 数组中的 {id,content,time}。不会返回null：解析出错时返回出错前已解析的项。
	 */
	public static List<Message> parseJsonToList(String json) {
		// Created before parsing, so a failure returns a list rather than null.
		List<Message> list = new ArrayList<Message>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jaData = jsonObject.getJSONArray("data");
			for (int i = 0; i < jaData.length(); i++) {
				// Each element must be an object; getJSONObject throws otherwise, which stops the
				// loop.
				JSONObject jo = jaData.getJSONObject(i);
				Message message = new Message();
				// A missing id, content or time key throws, so if entry 2 lacks time, only entries
				// 0 and 1 are returned.
				message.setId(jo.getInt("id"));
				message.setContent(jo.getString("content"));
				message.setTime(jo.getString("time"));
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

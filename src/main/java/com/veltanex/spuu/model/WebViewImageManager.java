/*
 * Turns the JSON string array passed back from a web page into a list of image addresses.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewImageManager {

	/**
	 * 解析网页 getImageList() 传回的图片地址数组（JSON 字符串数组）。不会返回null：出错时返回出错前已解析的项。
	 */
	public static List<String> parseImage(String json) {
		List<String> list = new ArrayList<String>();
		try {
			// Input that is not a JSON array throws here, so the result is an empty list.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				// A JSONException at index i ends the loop and leaves items 0 to i-1 in the list.
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

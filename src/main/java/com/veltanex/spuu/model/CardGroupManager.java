/*
 * Turns a JSON array of card groups into CardGroup objects, in the same order as the array.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardGroupManager {

	/**
	 * 解析品牌卡分组 data[{id,name,count,color}]。color 可以是数字（0xRRGGBB）或 "#RRGGBB"。
	 * 任何一项缺字段时抛出 JSONException。
	 */
	public List<CardGroup> sync(JSONArray jsonArray) throws JSONException {
		List<CardGroup> list = new ArrayList<CardGroup>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			CardGroup cardGroup = new CardGroup();
			cardGroup.setId(jsonObject.getInt("id"));
			cardGroup.setName(jsonObject.getString("name"));
			cardGroup.setCount(jsonObject.getInt("count"));
			String color = jsonObject.getString("color");
			if (color.startsWith("#")) {
				// The hex digits after '#' are read as a number, so "#FF8800" gives 0xFF8800,
				// which is 16746496. The value is parsed as a long and then cast, so an 8-digit
				// value keeps only its low 32 bits.
				cardGroup.setColor((int) Long.parseLong(color.substring(1), 16));
			} else {
				cardGroup.setColor(jsonObject.getInt("color"));
			}
			list.add(cardGroup);
		}
		return list;
	}
}

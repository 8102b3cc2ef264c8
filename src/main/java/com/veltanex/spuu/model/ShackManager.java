/*
 * Parses one JSON object into a Shack. It reads the top-level freeTimes, help and integral values,
 * then turns each "data" element into a LuckDraw whose nested "gift" object is read into a Gift.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShackManager {

	/**
	 * Returns null for any failure, including malformed JSON, a missing key or a missing gift, so
	 * one bad draw entry discards the whole result rather than only that entry.
	 */
	public static Shack parseJsonToShack(String json){
		try {
			Shack shack = new Shack();
			LuckDraw luckDraw;
			Gift gift;
			JSONObject jsonObject = new JSONObject(json);
			shack.setFreeTimes(jsonObject.getInt("freeTimes"));
			shack.setHelp(jsonObject.getString("help"));
			shack.setIntegral(jsonObject.getString("integral"));
			
			// The draw list is attached only after every element parses; an empty "data" array
			// yields an empty list, not null.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			List<LuckDraw> luckDraws = new  ArrayList<LuckDraw>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				luckDraw = new LuckDraw();
				luckDraw.setId(jsonObject2.getInt("id"));
				luckDraw.setName(jsonObject2.getString("name"));
				JSONObject jsonObject3 =jsonObject2.getJSONObject("gift");
				gift = new Gift();
				gift.setId(jsonObject3.getInt("id"));
				gift.setIntegral(jsonObject3.getString("integral"));
				gift.setLogo(jsonObject3.getString("logo"));
				gift.setRest(jsonObject3.getString("rest"));
				gift.setSummary(jsonObject3.getString("summary"));
				gift.setTitle(jsonObject3.getString("title"));
				luckDraw.setGift(gift);
				luckDraws.add(luckDraw);
			}
			shack.setLuckDrawList(luckDraws);
			
			return shack;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

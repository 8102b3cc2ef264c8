/*
 * Static readers turn server JSON strings into draw models: a draw page into ULuck, a draw result
 * into ULuck with its win flag, a list of gift ids, a gift history and an exchange record list.
 * Each one walks a top-level "data" array item by item. Any missing or mistyped required key
 * throws JSONException, so one bad item fails the whole call.
 */
package com.veltanex.spuu.sping.database.manager;

import com.veltanex.spuu.model.Duihuan;
import com.veltanex.spuu.model.UGift;
import com.veltanex.spuu.model.ULuck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckManager {

	public static ULuck parseJsonToULuck(String json) throws JSONException {
		ULuck uLuck = new ULuck();
		JSONObject jo = new JSONObject(json);
		// integral, freeTimes and help are required top-level keys; getInt also accepts numeric
		// strings.
		uLuck.setIntegral(jo.getInt("integral"));
		uLuck.setFreeTimes(jo.getInt("freeTimes"));
		uLuck.setHelp(jo.getString("help"));
		JSONArray ja = jo.getJSONArray("data");

		for (int i = 0; i < ja.length(); i++) {
			UGift uGift = new UGift();

			JSONObject jso = ja.getJSONObject(i);
			uGift.setId(jso.getInt("id"));
			uGift.setTitle(jso.getString("name"));
			JSONObject giftObj = jso.getJSONObject("gift");

			uGift.setLogo(giftObj.getString("logo"));
			// The gift's title is set after the item's name, so the stored title comes from the
			// nested gift object.
			uGift.setTitle(giftObj.getString("title"));
			// "rest" is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException rather than JSONException.
			uGift.setRest(Integer.parseInt(giftObj.getString("rest")));

			uLuck.addGift(uGift);
		}
		return uLuck;
	}

	/**
	 * Unlike parseJsonToULuck, this reads the isWin flag and no help text, and it keeps each
	 * item's own name as the title along with only the gift logo.
	 */
	public static ULuck parseResultJsonToULuck(String json) throws JSONException {
		ULuck uLuck = new ULuck();
		JSONObject jo = new JSONObject(json);

		uLuck.setWin(jo.getInt("isWin"));
		uLuck.setFreeTimes(jo.getInt("freeTimes"));
		uLuck.setIntegral(jo.getInt("integral"));
		JSONArray ja = jo.getJSONArray("data");
		for (int i = 0; i < ja.length(); i++) {
			UGift uGift = new UGift();

			JSONObject jso = ja.getJSONObject(i);
			uGift.setId(jso.getInt("id"));
			uGift.setTitle(jso.getString("name"));
			JSONObject giftObj = jso.getJSONObject("gift");
			uGift.setLogo(giftObj.getString("logo"));
			uLuck.addGift(uGift);
		}
		return uLuck;
	}

	public static List<UGift> parseResultJsonToUGift(String json) throws JSONException {
		List<UGift> luckIdList = new ArrayList<UGift>();
		JSONObject jo = new JSONObject(json);
		JSONArray ja = jo.getJSONArray("data");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jso = ja.getJSONObject(i);
			UGift uGift = new UGift();
			JSONObject giftObj = jso.getJSONObject("gift");
			// The id comes from the nested gift object, not from the outer item.
			uGift.setId(giftObj.getInt("id"));
			luckIdList.add(uGift);
		}
		return luckIdList;
	}

	public static List<UGift> parseJsonToGistList(String json) throws JSONException {
		List<UGift> rtnList = new ArrayList<UGift>();
		JSONObject jso = new JSONObject(json);
		JSONArray jarr = jso.getJSONArray("data");
		for (int i = 0; i < jarr.length(); i++) {
			UGift uGift = new UGift();
			JSONObject jobj = jarr.getJSONObject(i);
			uGift.setState(jobj.getInt("state"));
			// The same "time" value fills both the date and the time field.
			uGift.setDate(jobj.getString("time"));
			uGift.setTime(jobj.getString("time"));

			// Id, title and logo come from the nested luckDraw object and its gift, not from the
			// outer record.
			JSONObject jobjLuckDraw = jobj.getJSONObject("luckDraw");
			uGift.setId(jobjLuckDraw.getInt("id"));
			uGift.setTitle(jobjLuckDraw.getString("name"));
			JSONObject jobjGift = jobjLuckDraw.getJSONObject("gift");
			uGift.setLogo(jobjGift.getString("logo"));

			rtnList.add(uGift);
		}
		return rtnList;
	}

	/**
	 * Each record must carry id, integral, time, status and urlDetail; status is kept as a string.
	 */
	public static List<Duihuan> parseJsonToDuihuanList(String json) throws JSONException {
		List<Duihuan> rtnList = new ArrayList<Duihuan>();
		JSONObject jso = new JSONObject(json);
		JSONArray jarr = jso.getJSONArray("data");
		for (int i = 0; i < jarr.length(); i++) {
			Duihuan duihuan = new Duihuan();
			JSONObject jobj = jarr.getJSONObject(i);
			duihuan.setId(jobj.getInt("id"));
			duihuan.setIntegral(jobj.getInt("integral"));
			duihuan.setTime(jobj.getString("time"));
			duihuan.setStatus(jobj.getString("status"));
			duihuan.setUrlDetail(jobj.getString("urlDetail"));
			rtnList.add(duihuan);
		}
		return rtnList;
	}

}

/*
 * Builds UGift lists from two sources: the objects in a server JSON data array, with a chosen flag
 * taken from a list of id strings, and rows of the u_gift table selected by ID, which are always
 * marked chosen. Both methods append to the list the caller passes in.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanex.spuu.model.UGift;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品
 *
 */

public class UGiftManager {


	/**
	 * Each element of the data array becomes a UGift appended to the caller's list, which is also
	 * returned. The JSON integral field fills the price.
	 */
	public static List<UGift> parseJsonToGiftList(
			String StrContent, List<UGift> list, List<String> listRedList) throws JSONException {

		JSONObject jsonObject = new JSONObject(StrContent);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			UGift sp = new UGift();
			sp.setId(jsonObject.getInt("id"));
			sp.setTitle(jsonObject.getString("title"));
			sp.setPrice(jsonObject.getInt("integral"));
			sp.setRest(jsonObject.getInt("rest"));
			sp.setLogo( jsonObject.getString("logo"));
			sp.setSummary(jsonObject.getString("summary"));
			// A gift is chosen when its id, as a decimal string, equals an entry of listRedList,
			// so id 7 matches "7". Otherwise false is set only on the last pass, and with an empty
			// listRedList setChose is never called.
			int size =listRedList.size();
			//为字段设置好是否被选择状态
			for (int j = 0; j < listRedList.size(); j++) {
				if (listRedList.get(j).equals(sp.getId()+"")) {
					sp.setChose(true);
					break;
				}else{
					if(j==size-1){
						sp.setChose(false);
					}
				}
			}
			list.add(sp);
		}
		return list;
	}

	//==================================================================//

	//查询兑换的商品
	public static void getGiftListBydbId(	SQLiteDatabase db, List<String> removeDbIds,List<UGift> list) {

		// The IDs are joined with commas, so [3, 8] gives "3,8", which goes unquoted into the IN
		// clause.
		String mString = "";
		for (int i = 0; i < removeDbIds.size(); i++) {
			if(i==removeDbIds.size()-1){
				mString = mString + removeDbIds.get(i);
			}else{
				mString = mString + removeDbIds.get(i) + ",";
			}
		}
		Cursor result = db.rawQuery("select * from u_gift where ID in ("
				+ mString + ")", null);
		while (result.moveToNext()) {
			UGift gift = new UGift();
			// 查询出来的数值加入链表
			gift.setId(result.getInt(result.getColumnIndex("ID")));
			gift.setTitle(result.getString(result.getColumnIndex("TITLE")));
			gift.setPrice(result.getInt(result.getColumnIndex("PRICE")));
			gift.setRest(result.getInt(result.getColumnIndex("REST")));
			gift.setLogo(result.getString(result.getColumnIndex("LOGO")));
			gift.setSummary(result.getString(result.getColumnIndex("SUMMARY")));
			// Every row found by ID counts as an exchanged gift, so each is marked chosen.
			gift.setChose(true);
			list.add(gift);
		}
		result.close();
	}



}

/*
 * Converts server JSON for scan logs into UScanLog models and reads the local u_scan_log SQLite
 * table into lists of string-keyed maps for display. updateDB and refreshDB parse a response
 * object and pass its "data" array to sync. updateDB also writes the response's "total" into the
 * shared static SysParameter.scanCount. The getList family and getListByUserId each build one map
 * per row under the keys updateTime, brandName and actionType, and some add id and barcode. Every
 * cursor read is closed before the method returns.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.UScanLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UScanLogManager {
	final String TAG = UScanLogManager.class.getSimpleName();

	public UScanLogManager() {
	}

	/**
	 * Returns null for a null array and an empty list for an empty one. A missing "id", "code" or
	 * "createTime" in any element throws and discards the whole list. A missing brand object or
	 * brandName only blanks that model's brand name.
	 */
	public List<UScanLog> sync(JSONArray jaData) throws JSONException {
		if(jaData==null)return null;
		int totalCount = jaData.length();
		List<UScanLog> list = new ArrayList<UScanLog>();
		for (int i = 0; i < totalCount; i++) {
			if(jaData.getJSONObject(i)!=null){
				JSONObject jsonObject = jaData.getJSONObject(i);
				UScanLog model = new UScanLog();
				int id = jsonObject.getInt("id");
				model.setId(id);
				String code = jsonObject.getString("code");
				model.setBarCode(code);
				try {
					String brandName = jsonObject.getJSONObject("brand").getString("brandName");
					model.setBrandName(brandName);
				} catch (Exception e) {
					model.setBrandName("");
				}
				
				String createTime = jsonObject.getString("createTime");
				model.setCreateTime(createTime);
				list.add(model);
			}
		}
		return list;
	}

	public List<UScanLog> updateDB(String json) {
		List<UScanLog> list = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Runs before "data" is read, so scanCount is updated even if the array later fails to
			// parse; a missing "total" skips the array and returns null.
			SysParameter.scanCount = jsonObject.getInt("total");
			JSONArray jaData = jsonObject.getJSONArray("data");
			list = sync(jaData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as updateDB but leaves SysParameter.scanCount untouched; returns null on any JSON
	 * error.
	 */
	public List<UScanLog> refreshDB(String json) {
		List<UScanLog> list = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jaData = jsonObject.getJSONArray("data");
			list = sync(jaData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Only this variant puts a header row of label strings at index 0, so data rows start at index
	 * 1 and come newest UPDATE_TIME first.
	 */
	public List<HashMap<String, Object>> getListByUserId(Integer userID, SQLiteDatabase db) {
		List<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();

		Cursor cursorScanLog = db.rawQuery("select * from u_scan_log where USER_ID = " + userID + " order by UPDATE_TIME desc ", null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("updateTime", "时间");
		map.put("brandName", "名称");
		map.put("actionType", "类型");
		List.add(map);
		while (cursorScanLog.moveToNext()) {
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			SimpleDateFormat src = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat des = new SimpleDateFormat("yyyy-MM-dd");
			String time = cursorScanLog.getString(cursorScanLog.getColumnIndex("UPDATE_TIME"));
			try {
				// Keeps only the date part. A 14-digit yyyyMMddHHmmss value becomes yyyy-MM-dd
				// from its first eight digits. A value that fails to parse is shown as an empty
				// string.
				time = des.format(src.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
				time = "";
			}
			map2.put("updateTime", time);
			String brandName = cursorScanLog.getString(cursorScanLog.getColumnIndex("BRAND_NAME"));
			// Names longer than 8 characters are cut to their first 8 and then "..". A
			// 12-character name gives 8 characters plus "..", 10 in all, and a null name is stored
			// as null.
			if (null != brandName && brandName.length() > 8) {
				brandName = brandName.substring(0, 8) + "..";
			}
			map2.put("brandName", brandName);
			String actionType = cursorScanLog.getString(cursorScanLog.getColumnIndex("CLIENT_TYPE"));
			// Only "scan" and "mobile" get display labels; any other CLIENT_TYPE value, including
			// null, is stored unchanged.
			if ("scan".equals(actionType)) {
				actionType = "扫码";

			}
			if ("mobile".equals(actionType)) {
				actionType = "验证商品";
			}
			map2.put("actionType", actionType);

			List.add(map2);
		}
		cursorScanLog.close();
		return List;
	}

	/**
	 * Builds rows from models that are already parsed, with no header row. createTime is copied as
	 * is, without date reformatting, and every row gets the scan label whatever its source. Here
	 * id is stored as the model's int.
	 */
	public List<HashMap<String, Object>> getList(List<UScanLog> listUScanLog) {
		List<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();

		int size = listUScanLog.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			SimpleDateFormat src = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat des = new SimpleDateFormat("yyyy-MM-dd");
			String time = listUScanLog.get(i).getCreateTime();
			map2.put("updateTime", time);
			map2.put("id", listUScanLog.get(i).getId());
			map2.put("barcode", listUScanLog.get(i).getBarCode());
			String brandName = listUScanLog.get(i).getBrandName();
			map2.put("brandName", brandName);
			String actionType = "扫码";
			map2.put("actionType", actionType);
			List.add(map2);
		}
		return List;
	}

	/**
	 * Reads rows for all users, newest CREATE_TIME first, with no header row. CREATE_TIME is
	 * stored raw and ID as the column's String value.
	 */
	public List<HashMap<String, Object>> getList(SQLiteDatabase db) {
		List<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();

		Cursor cursorScanLog = db.rawQuery("select * from u_scan_log order by CREATE_TIME desc ", null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		while (cursorScanLog.moveToNext()) {
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			SimpleDateFormat src = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat des = new SimpleDateFormat("yyyy-MM-dd");
			String time = cursorScanLog.getString(cursorScanLog.getColumnIndex("CREATE_TIME"));
			String barcode = cursorScanLog.getString(cursorScanLog.getColumnIndex("BAR_CODE"));
			String id = cursorScanLog.getString(cursorScanLog.getColumnIndex("ID"));
			map2.put("updateTime", time);
			map2.put("id", id);
			map2.put("barcode", barcode);
			String brandName = cursorScanLog.getString(cursorScanLog.getColumnIndex("BRAND_NAME"));
			map2.put("brandName", brandName);
			String actionType = cursorScanLog.getString(cursorScanLog.getColumnIndex("CLIENT_TYPE"));
			if ("scan".equals(actionType)) {
				actionType = "扫码";

			}
			if ("mobile".equals(actionType)) {
				actionType = "验证商品";
			}
			map2.put("actionType", actionType);
			List.add(map2);
		}
		cursorScanLog.close();
		return List;
	}

	/**
	 * Same rows as getList(SQLiteDatabase), but appended to the caller's list, so any entries
	 * already in it are kept ahead of the new ones.
	 */
	public void getList(SQLiteDatabase db, List<HashMap<String, Object>> List) {

		Cursor cursorScanLog = db.rawQuery("select * from u_scan_log order by CREATE_TIME desc ", null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		while (cursorScanLog.moveToNext()) {
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			SimpleDateFormat src = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat des = new SimpleDateFormat("yyyy-MM-dd");
			String time = cursorScanLog.getString(cursorScanLog.getColumnIndex("CREATE_TIME"));
			String barcode = cursorScanLog.getString(cursorScanLog.getColumnIndex("BAR_CODE"));
			String id = cursorScanLog.getString(cursorScanLog.getColumnIndex("ID"));
			map2.put("updateTime", time);
			map2.put("id", id);
			map2.put("barcode", barcode);
			String brandName = cursorScanLog.getString(cursorScanLog.getColumnIndex("BRAND_NAME"));
			map2.put("brandName", brandName);
			String actionType = cursorScanLog.getString(cursorScanLog.getColumnIndex("CLIENT_TYPE"));
			if ("scan".equals(actionType)) {
				actionType = "扫码";

			}
			if ("mobile".equals(actionType)) {
				actionType = "验证商品";
			}
			map2.put("actionType", actionType);
			List.add(map2);
		}
		cursorScanLog.close();

	}
	/**
	 * Unlike sync, elements lacking brand.brandName are skipped entirely. A missing "createTime"
	 * in a kept element throws for the whole call.
	 */
	public static List<HashMap<String, Object>> parseJsonToHashListForScan(String json) throws JSONException {
		List<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jaData = jsonObject.getJSONArray("data");
		int length = jaData.length();
		for(int i=0;i<length;i++){
			  jsonObject = jaData.getJSONObject(i);
			  map = new HashMap<String, Object>();
			  try {
				  String brandName = jsonObject.getJSONObject("brand").getString("brandName");
				  map.put("brandName",brandName);
			  } catch (Exception e) {
				  continue;
			  }
			  map.put("updateTime", jsonObject.getString("createTime"));
			  List.add(map);
		}
		return List;
	}
}

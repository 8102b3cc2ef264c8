/*
 * Moves brand data between server JSON, the local SQLite table u_brand and the UI. sync upserts a
 * JSON array of brands row by row, and the static parse methods turn other response shapes into
 * UBrand objects, strings or row maps. The database helpers read or upsert single rows keyed by
 * BRAND_ID, and getByBarCode resolves a bar code through the code ranges in u_brand_code. Callers
 * pass in an open SQLiteDatabase and keep ownership of it.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veltanex.spuu.activity.user.UserCenterCommentActivity;
import com.veltanex.spuu.model.UBrand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UBrandManager {
	
	final String TAG = UBrandManager.class.getSimpleName();
	/**
	 * Does an upsert for each element: a select on BRAND_ID decides between update and insert.
	 * Every listed key is required, so a missing key throws JSONException and the elements before
	 * it stay written. A null array does nothing.
	 */
	public void sync(JSONArray jsonArray, SQLiteDatabase db) throws JSONException{
		if(jsonArray==null)return;
		for(int index=0,len = jsonArray.length();index<len;index++){
			JSONObject json = jsonArray.getJSONObject(index);
			UBrand model = new UBrand();
			model.setBrandId(json.getInt("brandId"));
			model.setBrandKindId(json.getInt("brandKindId"));
			model.setBrandName(json.getString("brandName"));
			model.setAdId(json.getInt("adId"));
			model.setAdFile(json.getString("adFile"));
			model.setSummary(json.getString("summary"));
			model.setCodeType(json.getString("codeType"));
			model.setIntegral(json.getInt("integral"));
			model.setCompanyId(json.getInt("companyId"));
			model.setPic(json.getString("pic"));
			model.setCreateTime(json.getString("createTime"));
			model.setUpdateTime(json.getString("updateTime"));
			model.setShowHtmlPage(json.getInt("showHtmlPage"));
			// An existing row gets all thirteen columns overwritten, so a field the server sends
			// empty replaces the stored value.
			Cursor cursor = db.rawQuery("select * from u_brand where BRAND_ID ="+model.getBrandId(), null);
			if(cursor.moveToNext()){
			    db.execSQL("update u_brand set BRAND_KIND_ID=?,BRAND_NAME=?,AD_ID=?,AD_FILE=?,SUMMARY=?,CODE_TYPE=?,INTEGRAL=?,COMPANY_ID=?,PIC=?,SHOW_HTML_PAGE=?,CREATE_TIME=?,UPDATE_TIME=? " +
			    		"where BRAND_ID=? ", 
			    		new Object[]{model.getBrandKindId(),model.getBrandName(),model.getAdId(),model.getAdFile(),model.getSummary(),model.getCodeType(),
			    		model.getIntegral(),model.getCompanyId(),model.getPic(), model.getShowHtmlPage(), model.getCreateTime(),model.getUpdateTime(),model.getBrandId()});
			    Log.e(TAG,"update u_brand success");
			}else{
				db.execSQL("insert into u_brand (BRAND_ID,BRAND_KIND_ID,BRAND_NAME,AD_ID,AD_FILE,SUMMARY,CODE_TYPE,INTEGRAL," +
						"COMPANY_ID,PIC,SHOW_HTML_PAGE,CREATE_TIME,UPDATE_TIME)" +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					new Object[]{model.getBrandId(),model.getBrandKindId(),model.getBrandName(),model.getAdId(),model.getAdFile(),model.getSummary(),model.getCodeType(),
					model.getIntegral(),model.getCompanyId(),model.getPic(),model.getShowHtmlPage(),model.getCreateTime(),model.getUpdateTime()});
				Log.e(TAG,"insert u_brand success");
			}
			cursor.close();
			
		}
	}
	
	/**
	 * Reads the top-level integral and times plus the nested brand object; all of these are
	 * required. The optional mzsm and ad parts are guarded separately.
	 */
	public static UBrand parseJsonToBrand(String result) throws JSONException{
		UBrand brand = new UBrand();
		JSONObject jsonObject = new JSONObject(result);
		brand.setIntegral(jsonObject.getInt("integral"));
		brand.setTimes(jsonObject.getInt("times"));
		JSONObject jsonBrand = jsonObject.getJSONObject("brand");
		brand.setBrandId(jsonBrand.getInt("brandId"));
		brand.setBrandName(jsonBrand.getString("brandName"));
		brand.setSummary(jsonBrand.getString("summary"));
		brand.setPic(jsonBrand.getString("pic"));
		brand.setCreateTime(jsonBrand.getString("createTime"));
		
		// A missing mzsm only prints the stack trace and leaves that field unset; parsing goes on.
		try{
			brand.setMzsm(jsonObject.getString("mzsm"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			brand.setAdFile(jsonObject.getJSONObject("ad").getString("zip"));
			brand.setPlayTime(jsonObject.getJSONObject("ad").getInt("playTime"));
		}catch(Exception ex){
			brand.setAdFile("");
			brand.setPlayTime(0);
		}
		
		return brand;
	}
	
	/**
	 * One try covers both brand and ad, so any missing key falls back to an empty adFile and a
	 * playTime of 1. Unlike parseJsonToBrand, a brandId or brandName read before the failure is
	 * kept.
	 */
	public static UBrand parseJsonForHTML(String result) throws JSONException{
		UBrand brand = new UBrand();
		JSONObject jsonObject = new JSONObject(result);
		try{
			JSONObject jsonBrand = jsonObject.getJSONObject("brand");
			brand.setBrandId(jsonBrand.getInt("brandId"));
			brand.setBrandName(jsonBrand.getString("brandName"));
			brand.setAdFile(jsonObject.getJSONObject("ad").getString("zip"));
			brand.setPlayTime(jsonObject.getJSONObject("ad").getInt("playTime"));
		}catch(Exception ex){
			brand.setAdFile("");
			brand.setPlayTime(1);
		}
		
		return brand;
	}
	
	public static String parseJsonForCard(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		return jsonObject.getString("type");
	}
	
	/**
	 * Builds a fresh list in response order. The comment count is read from the key commendNum.
	 */
	public static List<UBrand> parseJsonToBrandList(String result) throws JSONException{
		List<UBrand> brandLst = new ArrayList<UBrand>();
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int index =0;index<jsonArray.length();index++){
			JSONObject obj = jsonArray.getJSONObject(index);
			UBrand brand = new UBrand();
			brand.setBrandId(obj.getInt("brandId"));
			brand.setBrandName(obj.getString("brandName"));
			brand.setSummary(obj.getString("summary"));
			brand.setPic(obj.getString("pic"));
			brand.setCreateTime(obj.getString("createTime"));
			brand.setCommentNum(obj.getInt("commendNum"));
			brandLst.add(brand);
		}
		return brandLst;
	}
	
	/**
	 * Appends into the caller's list. With insertFirst each item is put at index 0, so data [A,B]
	 * lands as [B,A] ahead of the existing items.
	 */
	public static void parseJsonToBrandList(String result,List<UBrand> brandLst,boolean insertFirst) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int index =0;index<jsonArray.length();index++){
			JSONObject obj = jsonArray.getJSONObject(index);
			UBrand brand = new UBrand();
			brand.setBrandId(obj.getInt("brandId"));
			brand.setBrandName(obj.getString("brandName"));
			brand.setSummary(obj.getString("summary"));
			brand.setPic(obj.getString("pic"));
			brand.setIntegral(obj.getInt("integral"));
			brand.setCreateTime(obj.getString("createTime"));
			brand.setCommentNum(obj.getInt("commendNum"));
			if(insertFirst)
				brandLst.add(0,brand);
			else
				brandLst.add(brand);
		}
	}
	
	/**
	 * Turns scan records into row maps and filters them by the requested comment state. A type
	 * matching none of the three constants gives an empty list.
	 */
	public static List<HashMap<String,Object>> parseJsonToHashList(String result,int type) throws JSONException{
		List<HashMap<String,Object>> brandLst = new ArrayList<HashMap<String,Object>>();
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int index =0;index<jsonArray.length();index++){
			JSONObject obj = jsonArray.getJSONObject(index);
			HashMap<String,Object> brand = new HashMap<String,Object>();
			// Keeps at most the first 10 characters of scanTime; a 19-character value is cut to
			// its first 10.
			if(obj.getString("scanTime").length()>10)
				brand.put("updateTime", obj.getString("scanTime").substring(0,10));
			else
				brand.put("updateTime", obj.getString("scanTime"));
			brand.put("brandName", obj.getString("brandName"));
			// Any commented value above zero gets the commented label; zero gets the other one.
			if(obj.getInt("commented")>0){
				brand.put("actionType", "已评");
				
			}else{
				brand.put("actionType", "未评");
			}
			
			//根据状态过滤数据
			if(type== UserCenterCommentActivity.HAD_COMMENT && obj.getInt("commented")>0){
				brandLst.add(brand);
			}else if(type== UserCenterCommentActivity.NO_COMMENT && obj.getInt("commented")==0){
				brandLst.add(brand);
			}else if(type== UserCenterCommentActivity.ALL_COMMENT){
				brandLst.add(brand);
			}
			
			// These keys are put after the map joins the list, and they still show up because the
			// list holds the same map object.
			brand.put("brandId", obj.getString("brandId"));
			brand.put("code", obj.getString("code"));
			brand.put("pic", obj.getString("pic"));
			brand.put("summary", obj.getString("summary"));
		}
		return brandLst;
	}
	
	/**
	 * Each element must have a nested card object. title is stored as brandName, and integral and
	 * id are stored as strings. insertFirst reverses the order as in parseJsonToBrandList.
	 */
	public static void parseJsonToHashListForIntegal(String result,List<HashMap<String,Object>> brandLst,boolean insertFirst) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int index =0;index<jsonArray.length();index++){
			JSONObject obj = jsonArray.getJSONObject(index).getJSONObject("card");
			HashMap<String,Object> brand = new HashMap<String,Object>();
			
			brand.put("brandName", obj.getString("title"));
			
			brand.put("integral", obj.getString("integral"));
			brand.put("id", obj.getString("id"));
			if(insertFirst)
				brandLst.add(0,brand);
			else
				brandLst.add(brand);
		}
	}
	
	public static int parseJsonForCommentNum(String result)throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		// The count is just the length of the data array; the entries are not read.
		return jsonArray.length();
	}
	
	public static String parseJsonToPath(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		// Takes zip from the first element only; an empty data array throws JSONException.
		return jsonArray.getJSONObject(0).getString("zip");
	}
	
	
	/**
	 * Returns an empty string when no row has this id.
	 */
	public static String getAdFileByBrandId(Integer brandId,SQLiteDatabase db){
		String result = "";
		Cursor cursor = db.rawQuery("select * from u_brand where BRAND_ID="+brandId, null);
		if(cursor.moveToNext()){
			result = cursor.getString(cursor.getColumnIndex("AD_FILE"));
		}
		cursor.close();
		return result;
	}
	
	
	/**
	 * Upserts only AD_FILE. A newly inserted row gets just BRAND_ID and AD_FILE, and every other
	 * column is left at its table default.
	 */
	public static void updateAdFileByBrandId(String adFile,Integer brandId,SQLiteDatabase db){
		Cursor cursor = db.rawQuery("select * from u_brand where BRAND_ID ="+brandId, null);
		if(cursor.moveToNext()){
		    db.execSQL("update u_brand set AD_FILE=? where BRAND_ID=? ", 
		    		new Object[]{adFile,brandId});
		}else{
			db.execSQL("insert into u_brand (BRAND_ID,AD_FILE)values(?,?)", 
					new Object[]{brandId,adFile});
		}
		cursor.close();
	}
	
	/**
	 * Returns null when no range contains the code. If ranges overlap, only the first brand row
	 * the cursor returns is used, and just seven fields are filled in.
	 */
	public static UBrand getByBarCode(String barCode,SQLiteDatabase db){
		  UBrand model = null;
		  // the bar code must lie within a brand's code range
		  Cursor cursor = db.rawQuery(
				  "select * from u_brand where BRAND_ID in " +
				  		"(select BRAND_ID from u_brand_code where CODE_START <= ? and ? <= CODE_END ) ",
				  new String[]{String.valueOf(barCode), String.valueOf(barCode)});
		  if(cursor.moveToNext()){
			  model = new UBrand();
			  model.setBrandId(cursor.getInt(cursor.getColumnIndex("BRAND_ID")));
			  model.setAdFile(cursor.getString(cursor.getColumnIndex("AD_FILE")));
			  model.setBrandName(cursor.getString(cursor.getColumnIndex("BRAND_NAME")));
			  model.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
			  model.setAdId(cursor.getInt(cursor.getColumnIndex("AD_ID")));
			  model.setCompanyId(cursor.getInt(cursor.getColumnIndex("COMPANY_ID")));
			  model.setShowHtmlPage(cursor.getInt(cursor.getColumnIndex("SHOW_HTML_PAGE")));
		  }
		  cursor.close();
		  return model;
	  }
	
	public static int getCount(SQLiteDatabase db){
		int result = 0;
		Cursor cursor = db.rawQuery("select count(*) as totalCount from u_brand  ", null);
		// count(*) always yields one row, so an empty table returns 0.
		if(cursor.moveToNext()){
			result =  cursor.getInt(cursor.getColumnIndex("totalCount"));
		}
		cursor.close();
		return result;
	}
}

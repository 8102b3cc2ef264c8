/*
 * Reads and parses user comment data. sync maps a JSON data array to UCommentLog objects without
 * writing anything, and updateDB and parseJsonToBrandId are thin wrappers that feed it. The
 * remaining methods query u_comment_log in SQLite, either straight into UCommentLog objects or
 * joined with u_scan_log and u_brand into display row maps. Those row maps begin with a header
 * row, and a type argument picks all, commented or uncommented rows. Each method closes the cursor
 * it opens.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veltanex.spuu.model.UCommentLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCommentLogManager {
	
	final String TAG = UCommentLogManager.class.getSimpleName();
	/**
	 * Parses the response's data array and returns the list sync builds; no database is touched.
	 */
	public List<UCommentLog> updateDB(String str) throws JSONException {
		JSONObject jsonObject = new JSONObject(str);
		return sync(jsonObject.getJSONArray("data"));
	  }
	
	public void deleteDB(SQLiteDatabase db){
		db.execSQL("delete from u_comment_log");
	}

	
	/**
	 * The list from sync is dropped, so the only effect is a JSONException when the data is
	 * malformed.
	 */
	public void parseJsonToBrandId(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		sync(jsonObject.getJSONArray("data"));
	}
	
	public List<UCommentLog>  sync(JSONArray jsonArray) throws JSONException{
		List<UCommentLog> commentLst = new ArrayList<UCommentLog>();
		// Returns null, not an empty list, when given a null array; callers must check for this.
		if(jsonArray==null)return null;
		for(int index=0,len = jsonArray.length();index<len;index++){
			JSONObject json = jsonArray.getJSONObject(index);
			UCommentLog model = new UCommentLog();
			model.setId(json.getInt("id"));
			model.setLevel(json.getInt("level"));
			model.setContent(json.getString("content"));
			// The JSON author key is stored as the nick name.
			model.setNickName(json.getString("author"));
			model.setCreateTime(json.getString("createTime"));
			commentLst.add(model);
		}
		return commentLst;
	}
	
	/**
	 * Builds one row per distinct bar code the user scanned, using the earliest scan time. It
	 * shows whether the user's comment log has any entry for that bar code, with the newest
	 * comment id taken by max(ID), and the brand name where one exists.
	 */
	public List<HashMap<String,Object>> getAllCommentListByUserId(Integer userId,int type,SQLiteDatabase db){
		  List<HashMap<String,Object>> remarkLst = new ArrayList<HashMap<String,Object>>();
		  String selectSql = "select t.UPDATE_TIME as col_a,b.BRAND_NAME as col_b,c.ID as col_c,t.BAR_CODE as col_d  from (" +
				  "select BAR_CODE, BRAND_ID ,min(UPDATE_TIME) as UPDATE_TIME  from u_scan_log where USER_ID = "+userId+" group by BAR_CODE  ) t " +
				  "left outer join (select BAR_CODE, max(ID) as ID from u_comment_log where USER_ID = "+userId+" group by BAR_CODE) c on" +
				  "  t.BAR_CODE = c.BAR_CODE " +
				  " left outer join u_brand b on t.BRAND_ID=b.BRAND_ID order by t.UPDATE_TIME desc";
		  Log.e(TAG,selectSql);
		  Cursor cursor = db.rawQuery(selectSql, null);
		  //添加表头
		  HashMap<String,Object> commentModel = new HashMap<String,Object>();
		  commentModel.put("updateTime", "时间");
		  commentModel.put("brandName", "名称");
		  commentModel.put("actionType", "状态");
		  // The header row is always element 0, so the list has one more entry than there are data
		  // rows, and even an empty result has size 1.
		  remarkLst.add(commentModel); //表头行
		  
		  while(cursor.moveToNext()){
			  commentModel = new HashMap<String,Object>();
			  SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				
				String str =   cursor.getString(cursor.getColumnIndex("col_a"));
				String updateTime ="";
				// Reformats a 14-digit yyyyMMddHHmmss value to yyyy-MM-dd. On a ParseException the
				// time is left as an empty string.
				try {
					Date date2 = sdf1.parse(str);
					updateTime = sdf2.format(date2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			  commentModel.put("updateTime", updateTime);
			  String brandName = cursor.getString(cursor.getColumnIndex("col_b"));
			  // Brands that are missing from the left join show as N/A. Names longer than 8
			  // characters keep their first 8 and get "..", so a 10-character name becomes 8
			  // characters plus "..".
			  if(brandName==null)
				  brandName = "N/A";
			  if(brandName!=null&&brandName.length()>8)  
				  commentModel.put("brandName",brandName.substring(0,8)+ "..");
			  else
				  commentModel.put("brandName", brandName);
			  
			  String commentId = cursor.getString(cursor.getColumnIndex("col_c"));
			  String actionType = "";
			  // A null or blank comment id means the bar code has no comment from this user.
			  if(commentId==null ||"".equals(commentId.trim())){
				  actionType = "未评";
			  }else{
				  actionType = "已评";
			  }
			  commentModel.put("actionType", actionType);
			  commentModel.put("barCode", cursor.getString(cursor.getColumnIndex("col_d")));
			  // type 0 keeps every row, 1 only commented rows and 2 only uncommented ones; any
			  // other value leaves just the header.
			  if(type==0){
				  remarkLst.add(commentModel);
			  }else{
				  if(type==1 && "已评".equals(actionType))
					  remarkLst.add(commentModel);
				  if(type==2 && "未评".equals(actionType))
					  remarkLst.add(commentModel);
			  }
			  
		  }
		  cursor.close();
		  return remarkLst;
	  }
	
	/**
	 * Starts from u_comment_log itself, so each row is one comment, newest CREATE_TIME first. The
	 * brand is looked up through a scan row for the same bar code. The group by on BAR_CODE picks
	 * one scan row per code, so a comment gets at most one brand row.
	 */
	public List<HashMap<String,Object>> getAllCommentList(int type,SQLiteDatabase db){
		  List<HashMap<String,Object>> remarkLst = new ArrayList<HashMap<String,Object>>();
		  String selectSql = "select c.CREATE_TIME as CREATE_TIME,b.BRAND_NAME as col_b,c.ID as col_c,c.BAR_CODE as col_d from u_comment_log c " +
				  "left outer join (select BAR_CODE, BRAND_ID from u_scan_log group by BAR_CODE) s on c.BAR_CODE = s.BAR_CODE " +
				  "left outer join u_brand b on s.BRAND_ID=b.BRAND_ID order by c.CREATE_TIME desc";
		  Log.e(TAG,selectSql);
		  Cursor cursor = db.rawQuery(selectSql, null);
		  //添加表头
		  HashMap<String,Object> commentModel = new HashMap<String,Object>();
		  commentModel.put("updateTime", "时间");
		  commentModel.put("brandName", "名称");
		  commentModel.put("actionType", "状态");
		  remarkLst.add(commentModel); //表头行
		  
		  // The finally block closes the cursor even when a row throws.
		  try {
		  while(cursor.moveToNext()){
			  commentModel = new HashMap<String,Object>();
			  SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				
				String str =   cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
				String updateTime ="";
				try {
					Date date2 = sdf1.parse(str);
					updateTime = sdf2.format(date2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			  commentModel.put("updateTime", updateTime);
			  String brandName = cursor.getString(cursor.getColumnIndex("col_b"));
			  if(brandName==null)
				  brandName = "N/A";
			  if(brandName!=null&&brandName.length()>8)  
				  commentModel.put("brandName",brandName.substring(0,8)+ "..");
			  else
				  commentModel.put("brandName", brandName);
			  
			  // col_c is the comment's own ID, so a row counts as uncommented only when that ID is
			  // null or blank.
			  String commentId = cursor.getString(cursor.getColumnIndex("col_c"));
			  String actionType = "";
			  if(commentId==null ||"".equals(commentId.trim())){
				  actionType = "未评";
			  }else{
				  actionType = "已评";
			  }
			  commentModel.put("actionType", actionType);
			  commentModel.put("barCode", cursor.getString(cursor.getColumnIndex("col_d")));
			  if(type==0){
				  remarkLst.add(commentModel);
			  }else{
				  if(type==1 && "已评".equals(actionType))
					  remarkLst.add(commentModel);
				  if(type==2 && "未评".equals(actionType))
					  remarkLst.add(commentModel);
			  }
			  
		  }
		  } finally {
		  cursor.close();
		  }
		  return remarkLst;
	  }
	
	
	
	
	/**
	 * Rows come newest UPDATE_TIME first. Unlike getList, the nick name is not read here.
	 */
	public List<UCommentLog> getListByCompanyId(Integer companyId,SQLiteDatabase db){
		  List<UCommentLog> commentLst = new ArrayList<UCommentLog>();
		  Cursor cursor = db.rawQuery("select * from u_comment_log    WHERE COMPANY_ID ="+companyId+" order by UPDATE_TIME desc ", null);
		  Log.e(TAG,"start");
		  while(cursor.moveToNext()){
			  UCommentLog comment = new UCommentLog();
			  comment.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			  comment.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			  comment.setLevel(cursor.getInt(cursor.getColumnIndex("LEVEL")));
			  comment.setTitle( cursor.getString(cursor.getColumnIndex("TITLE")));
			  comment.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
			  comment.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
			  comment.setUpdateTime(cursor.getString(cursor.getColumnIndex("UPDATE_TIME")));
			  commentLst.add(comment);
		  }
		  cursor.close();  
		  return commentLst;
	  }
	
	public List<UCommentLog> getList(SQLiteDatabase db){
		  List<UCommentLog> commentLst = new ArrayList<UCommentLog>();
		  Cursor cursor = db.rawQuery("select * from u_comment_log order by CREATE_TIME desc ", null);
		  Log.e(TAG,"start");
		  while(cursor.moveToNext()){
			  UCommentLog comment = new UCommentLog();
			  comment.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			  comment.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			  comment.setLevel(cursor.getInt(cursor.getColumnIndex("LEVEL")));
			  comment.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			  comment.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
			  comment.setNickName(cursor.getString(cursor.getColumnIndex("NICK_NAME")));
			  comment.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
			  comment.setUpdateTime(cursor.getString(cursor.getColumnIndex("UPDATE_TIME")));
			  commentLst.add(comment);
		  }
		  cursor.close();  
		  return commentLst;
	  }
	  
	
	/**
	 * Returns the most recently updated comment by this user on this bar code, or null when there
	 * is none.
	 */
	public static UCommentLog getByUserIdAndBarCode(Integer userId,String barCode,SQLiteDatabase db){
	  UCommentLog comment = null;
	  String sql = "select * from u_comment_log    WHERE USER_ID ="+userId+" and BAR_CODE=? order by UPDATE_TIME desc ";
	  Log.e("",sql);
	  Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(barCode)});
	  if(cursor.moveToNext()){
		  comment = new UCommentLog();
		  
		  comment.setId(cursor.getInt(cursor.getColumnIndex("ID")));
		  comment.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
		  comment.setLevel(cursor.getInt(cursor.getColumnIndex("LEVEL")));
		  comment.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		  comment.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
		  comment.setCreateTime( cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
		  comment.setUpdateTime(cursor.getString(cursor.getColumnIndex("UPDATE_TIME")));
	  }
	  cursor.close();  
	  return comment;
  }

}

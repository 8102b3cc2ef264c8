/*
 * Converts a user profile between server JSON, an SpUser object and the local User table.
 * getUserFromJson builds an SpUser from the response's "data" array and also writes the session id
 * and current user name into static SysParameter fields. insertUser and updateUser map the
 * object's fields onto named columns through DBHelper, which opens and closes the database on each
 * call. getUserFromDB reads stored rows back into one SpUser. The column-name fields must match
 * the User table that SQliteHelper creates.
 */
package com.veltanex.spuu.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.dao.IUser;
import com.veltanex.spuu.db.DBHelper;
import com.veltanex.spuu.model.SpUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements IUser{
	private DBHelper dbHelper = null;
	/**
	 * These strings must match the column names in SQliteHelper.onCreate exactly, otherwise
	 * getColumnIndex returns -1 for a misspelt column.
	 */
	private String tableName = "User";
	private String QQ = "QQ";
	private String address = "address";
	private String birthday = "birthday";
	private String code_imgurl = "code_imgurl";
	private String company = "company";
	private String email = "email";
	private String user_id = "user_id";
	private String is_emailverified ="is_emailverified";
	private String is_telverified = "is_telverified";
	private String last_logintime = "last_logintime";
	private String message_count = "message_count";
	private String nickname = "nickname";
	private String notify = "notify";
	private String pic = "pic";
	private String sex = "sex";
	private String small_pic = "small_pic";
	private String tel = "tel";
	private String total_balance = "total_balance";
	private String truename = "truename";
	private String username = "username";
	private String username_type = "username_type";
	/**
	 * 构造函数（数据库助手类）
	 */
	public UserService(Context context) {
		// Each UserService creates its own DBHelper, and with it its own SQliteHelper, for the
		// given context.
		dbHelper = new DBHelper(context);
	}
	/**
	 * 插入用户信息到本地数据库中
	 * @param u
	 */
	@Override
	public void insertUser(SpUser u) {
		// _id is not put, so SQLite assigns it through AUTOINCREMENT.
		ContentValues values = new ContentValues();
			values.put(address, u.getAddress());
			values.put(birthday, u.getBirthday());
			values.put(code_imgurl, u.getCodeImgUrl());
			values.put(company, u.getCompany());
			values.put(email, u.getEmail());
			values.put(user_id, u.getId());
			values.put(is_emailverified, u.getEmailVerified());
			values.put(is_telverified, u.getTelVerified());
			values.put(last_logintime, u.getLastLoginTime());
			values.put(message_count,u.getMessageCount());
			values.put(nickname, u.getNickName());
			values.put(notify, u.getNotify());
			values.put(pic, u.getPic());
			values.put(sex, u.getSex());
			values.put(small_pic, u.getSmall_pic());
			values.put(tel, u.getTel());
			values.put(total_balance, u.getTotalBalance());
			values.put(truename, u.getTrueName());
			values.put(username, u.getUserName());
			values.put(username_type, u.getUserNameType());
		// Adds a new row on every call, and nothing here first checks whether a row with this
		// user_id exists; getUserById answers that question.
		dbHelper.insert(tableName, values);	
	}
	/**
	 * 更新用户信息
	 * @param u
	 */
	@Override
	public void updateUser(SpUser u) {
		ContentValues values = new ContentValues();
		values.put(address, u.getAddress());
		values.put(birthday, u.getBirthday());
		values.put(code_imgurl, u.getCodeImgUrl());
		values.put(company, u.getCompany());
		values.put(email, u.getEmail());
		values.put(user_id, u.getId());
		values.put(is_emailverified, u.getEmailVerified());
		values.put(is_telverified, u.getTelVerified());
		values.put(last_logintime, u.getLastLoginTime());
		values.put(message_count,u.getMessageCount());
		values.put(nickname, u.getNickName());
		values.put(notify, u.getNotify());
		values.put(pic, u.getPic());
		values.put(sex, u.getSex());
		values.put(small_pic, u.getSmall_pic());
		values.put(tel, u.getTel());
		values.put(total_balance, u.getTotalBalance());
		values.put(truename, u.getTrueName());
		values.put(username, u.getUserName());
		values.put(username_type, u.getUserNameType());
        // The where clause is built by concatenation, so id 42 gives "user_id=42". Every row with
        // that user_id is overwritten, and if no row matches, nothing changes and no error is
        // raised.
        dbHelper.update(tableName, values,user_id+"="+u.getId(), null);
	}
	/**
	 * 从json中获取用户信息
	 * @param jsonStr
	 */
	@Override
	public SpUser getUserFromJson(String jsonStr) {
		SpUser u = new SpUser();
		try {
			// A malformed string or a missing "data" array throws JSONException, which is caught
			// below, so the method returns a blank SpUser rather than null.
			JSONObject jo = new JSONObject(jsonStr);
			JSONArray jsonDataArray = jo.getJSONArray("data");
			try{
				// sid is optional. If it is absent, the exception is printed and SysParameter.sid
				// keeps its previous value.
				SysParameter.sid = jo.getString("sid");
			}catch(Exception e){
				e.printStackTrace();
			}
			// Every element overwrites the same SpUser, so with several entries the last one wins,
			// and with an empty array u stays blank.
			for (int i = 0; i < jsonDataArray.length(); i++) {
				JSONObject joData = jsonDataArray.getJSONObject(i);
				// A missing required key makes getString, getInt or getDouble throw, which jumps
				// to the outer catch, so u is returned with only the fields set before that key.
				u.setId(joData.getInt("id"));
				u.setUserName(joData.getString("userName"));
				u.setTrueName(joData.getString("trueName"));
				// This static side effect happens as soon as userName is read, even if a later key
				// then fails.
				SysParameter.currentUserName = joData.getString("userName");
				u.setUserNameType(joData.getString("userNameType"));
				u.setEmail(joData.getString("email"));
				u.setTel(joData.getString("tel"));
				u.setBirthday(joData.getString("birthday"));
				// A JSON null is stored as an empty string, because getString on a null value
				// would give the text "null".
				if(joData.isNull("sex")){
					u.setSex("");
				}else{
					u.setSex(joData.getString("sex"));
				}
				u.setAddress(joData.getString("address"));
				u.setCompany(joData.getString("company"));
				u.setNickName(joData.getString("nickName"));
				u.setLastLoginTime(joData.getString("lastLoginTime"));
				u.setPic(joData.getString("pic"));
				u.setEmailVerified(joData.getString("isEmailVerified"));
				u.setTelVerified(joData.getString("isTelVerified"));
				u.setTotalBalance(joData.getDouble("totalBalance"));
				//messageCount 可能缺失
				try {
					// If messageCount is missing or not numeric, the value is skipped and parsing
					// continues with the next key.
					u.setMessageCount(joData.getInt("messageCount"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				u.setNotify(joData.getInt("notify"));
				u.setCodeImgUrl(joData.getString("codeImgUrl"));
				u.setSmall_pic(joData.getString("small_pic"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return u;
	}
	/**
	 * 从本地数据库中获取用户信息
	 */
	@Override
	public SpUser getUserFromDB() {
		// The result is never null: an empty table yields a blank SpUser.
		SpUser u = null;
		String sql = "select * from "+tableName;
		Cursor cursor = dbHelper.rawQuery(sql);
		u = new SpUser();
		// Each row overwrites u, and there is no ORDER BY, so with several stored rows the result
		// is whichever row the cursor returns last.
		while(cursor.moveToNext()){
			u.setAddress(cursor.getString(cursor.getColumnIndex(address)));
			u.setBirthday(cursor.getString(cursor.getColumnIndex(birthday)));
			u.setCodeImgUrl(cursor.getString(cursor.getColumnIndex(code_imgurl)));
			u.setCompany(cursor.getString(cursor.getColumnIndex(company)));
			u.setEmail(cursor.getString(cursor.getColumnIndex(email)));
			u.setEmailVerified(cursor.getString(cursor.getColumnIndex(is_emailverified)));
			u.setId(cursor.getInt(cursor.getColumnIndex(user_id)));
			u.setLastLoginTime(cursor.getString(cursor.getColumnIndex(last_logintime)));
			u.setMessageCount(cursor.getInt(cursor.getColumnIndex(message_count)));
			u.setNickName(cursor.getString(cursor.getColumnIndex(nickname)));
			u.setNotify(cursor.getInt(cursor.getColumnIndex(notify)));
			u.setPic(cursor.getString(cursor.getColumnIndex(pic)));
			u.setSex(cursor.getString(cursor.getColumnIndex(sex)));
			u.setSmall_pic(cursor.getString(cursor.getColumnIndex(small_pic)));
			u.setTel(cursor.getString(cursor.getColumnIndex(tel)));
			u.setTelVerified(cursor.getString(cursor.getColumnIndex(is_telverified)));
			// The schema declares total_balance as varchar, and getDouble converts the stored text
			// back to a number.
			u.setTotalBalance(cursor.getDouble(cursor.getColumnIndex(total_balance)));
			u.setTrueName(cursor.getString(cursor.getColumnIndex(truename)));
			u.setUserName(cursor.getString(cursor.getColumnIndex(username)));
			u.setUserNameType(cursor.getString(cursor.getColumnIndex(username_type)));
		}
		cursor.close();
		return u;
	}
	/**
	 * 删除数据库用户信息对应表中的数据
	 */
	@Override
	public void deleteUser() {
    	// A null where clause deletes every row but keeps the table, unlike dropUser, which
    	// removes the table itself.
    	dbHelper.delete(tableName, null, null);
	}
	/**
	 * 删除数据库用户信息对应表
	 */
	@Override
	public void dropUser() {
    	// Uses DROP TABLE IF EXISTS, so calling it when the table is already gone does nothing.
    	dbHelper.drop(tableName);
	}
	/**
	 * 通过用户号判断用户是否在数据库中
	 */
	@Override
	public boolean getUserById(int userId) {
		Cursor cursor = null;
        // Only reports whether a matching row exists. userId 7 gives "select * from User where
        // user_id = 7".
        String sql = "select * from "+tableName+ " where "+user_id+" = "+userId;
        try{
        	cursor = dbHelper.rawQuery(sql);
        	if(cursor.moveToNext()){
        		return true;
        	}
        }catch(SQLException e){
        	// The SQL error is rethrown unchanged after the finally block below has run.
        	throw e;
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        	// Runs on every path, including the early return true, and closes the database the
        	// helper has open.
        	dbHelper.close();
        }
        return false;
	}
}

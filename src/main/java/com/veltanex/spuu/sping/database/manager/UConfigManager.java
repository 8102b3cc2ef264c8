/*
 * Reads and writes per-user rows of the u_config table: the last sync time, saved user name and
 * password, the remember-password and auto-login flags, and the IS_LATEST flag. Every method takes
 * an open SQLiteDatabase from the caller and closes its own cursor before returning.
 * getLastSyncTimeByUserName looks up the user's ID in sp_user, then hands it to
 * getLastSyncTimeByUserId. Within this class, updateLastSyncTime is the only method that sets
 * IS_LATEST, and getLatestUserLoginConfig reads that flag back to restore the last login.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.UConfig;

public class UConfigManager {
	final String TAG = UConfigManager.class.getSimpleName();

	//=========================================================================
	/**
	 * 获取上一次同步数据的时间
	 * @param id  0表示首次登陆默认时间
	 * @param db
	 * @return
	 */
	public String getLastSyncTimeByUserId(Integer id, SQLiteDatabase db) {
		// A null id is treated as user 0, so the query always has a number to match.
		if (id == null) {
			id = 0;
		}
		Cursor result = db.rawQuery("select * from u_config where USER_ID = "+id, null);
		// If the user has no row, the initial time held in SysParameter is returned instead.
		String lastSyncTime = SysParameter.initDataBaseTime;
		if (result.moveToNext()) {
			lastSyncTime = result.getString(result.getColumnIndex("LAST_SYNC_TIME"));
		}
		result.close();
		return lastSyncTime;
	}

	//=========================================================================
	//根据用户名获取上一次同步数据的时间
	public String getLastSyncTimeByUserName(String userName, SQLiteDatabase db) {
		// A null or empty name returns an empty string, not the initial sync time that an unknown
		// name gets below.
		if (userName == null || "".equals(userName))return "";

		// Single quotes are doubled for the SQL string literal, so a'b is sent as 'a''b'.
		Cursor result = db.rawQuery("select * from sp_user where USER_NAME = '"+userName.replaceAll("'","''")+"'", null);
		String lastSyncTime = SysParameter.initDataBaseTime;
		if (result.moveToNext()) {
			int id = result.getInt(result.getColumnIndex("ID"));
			// The sp_user cursor is closed before delegating, and the delegate can still fall back
			// to the initial time if u_config has no row for that ID.
			result.close();
			return getLastSyncTimeByUserId(id,db);
		} else {
			result.close();
			return lastSyncTime;
		}
	}
	//=========================================================================

	public void updateLastSyncTime(Integer UserId, SQLiteDatabase db,String lastSyncTime,String userName,String password,Integer isRemberPassword,Integer isAutoLogin) {
		if (UserId == null) {
			UserId = 0;
		}
		int isLatest = 0;
		// For a real user, IS_LATEST is cleared on every row first and this row then gets 1, so
		// only this user is flagged afterwards. User 0 is stored with 0 and leaves other rows'
		// flags alone.
		if (UserId != 0) {
			db.execSQL("update u_config set IS_LATEST = 0 ");
			isLatest = 1;
		}
		// Acts as an upsert: an existing row for the user is updated in place, otherwise a new one
		// is inserted.
		Cursor result = db.rawQuery("select * from u_config where USER_ID = ? ", new String[] { UserId.toString() });
		if (result.moveToNext()) {
			db.execSQL( "update u_config set LAST_SYNC_TIME=?,USER_NAME=?,PASSWORD=?,IS_REMBER_PASSWORD=?,IS_AUTO_LOGIN=?,IS_LATEST=? where USER_ID=? ",new Object[]{lastSyncTime,userName,password,isRemberPassword,isAutoLogin,isLatest,UserId});
			Log.e(TAG, "update u_config success");
		}else{
			db.execSQL( "insert into u_config (USER_ID, LAST_SYNC_TIME ,USER_NAME,PASSWORD,IS_REMBER_PASSWORD,IS_AUTO_LOGIN ,IS_LATEST )values(?,?,?,?,?,?,? )",new Object[]{UserId,lastSyncTime,userName,password,isRemberPassword,isAutoLogin,isLatest});
			Log.e(TAG, "insert u_config success");
		}
		result.close();
	}

	public void updateLoginState(Integer UserId, SQLiteDatabase db,String userName,String password,Integer isRemberPassword,Integer isAutoLogin) {
		if (UserId == null) {
			UserId = 0;
		}
		// Unlike updateLastSyncTime, nothing is written when the user has no row yet, and
		// LAST_SYNC_TIME and IS_LATEST keep their values.
		Cursor result = db.rawQuery("select * from u_config where USER_ID = ? ", new String[] { UserId.toString() });
		if (result.moveToNext()) {
			db.execSQL( "update u_config set  USER_NAME=?,PASSWORD=?,IS_REMBER_PASSWORD=?,IS_AUTO_LOGIN=? where USER_ID=? ",new Object[]{userName,password,isRemberPassword,isAutoLogin,UserId});
			Log.e(TAG, "update u_config success");
		}
		result.close();
	}
	/**
	 * 最近一次登陆用户的登陆配置信息
	 * @param db
	 * @return
	 */
	public static UConfig getLatestUserLoginConfig(SQLiteDatabase db){
		UConfig uConfig = null;
		// Returns null when no row is flagged. If several rows are flagged, only the first row the
		// cursor yields is used.
		Cursor result = db.rawQuery("select * from u_config where IS_LATEST = 1 ", null);
		if (result.moveToNext()) {
			uConfig = new UConfig();
			uConfig.setUserId(result.getInt(result.getColumnIndex("USER_ID")));
			uConfig.setIsRemberPassword(result.getInt(result.getColumnIndex("IS_REMBER_PASSWORD")));
			uConfig.setIsAutoLogin(result.getInt(result.getColumnIndex("IS_AUTO_LOGIN")));
			uConfig.setUserName(result.getString(result.getColumnIndex("USER_NAME")));
			uConfig.setPassword(result.getString(result.getColumnIndex("PASSWORD")));
			uConfig.setLastSyncTime(result.getString(result.getColumnIndex("LAST_SYNC_TIME")));
		}
		result.close();
		return uConfig;
	}
	//=========================================================================
	
}

/*
 * Turns server news JSON into SpUserNews objects and reads and updates two local SQLite tables,
 * sp_user_news and sp_user_news_brand. Read state lives in two places: the IS_READED column, and a
 * comma-separated list of news ids kept in SharedPreferences under "newsread" plus the current
 * user id (0 when none is stored). setStateToRead writes that list, and sync reads it to force
 * matching items to read. getHomePageBool and isUnreadMsg decide the unread marker from table
 * rows, and getHomePageStr builds a short headline text from a response, while the listing methods
 * reformat and truncate titles and dates for display.
 */
package com.veltanex.spuu.sping.database.manager;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.SpUserNews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpUserNewsManager {

	final String TAG = SpUserNewsManager.class.getSimpleName();

	/**
	 * 从josn中获得数据
	 * 
	 * @param response
	 * @return
	 */
	public static List<SpUserNews> getSpUserNewsFromJson(String response) {
		// Any JSONException, including one item missing a key, is caught and turns the whole
		// result into null rather than a partial list.
		try {
			List<SpUserNews> listSpUserNews = new ArrayList<SpUserNews>();
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray == null) {
				return null;
			}

			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				jsonObject = jsonArray.getJSONObject(i);
				SpUserNews spUserNews = new SpUserNews();
				spUserNews.setNewsId(jsonObject.getInt("newsId"));
				spUserNews.setIsReaded(jsonObject.getInt("isReaded"));
				spUserNews.setTitle(jsonObject.getString("title"));
				spUserNews.setAuthor(jsonObject.getString("author"));
				spUserNews.setPublishTime(jsonObject.getString("publishTime"));
				spUserNews.setLogo(jsonObject.getString("logo"));

				listSpUserNews.add(spUserNews);
			}
			return listSpUserNews;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析新闻数据，本地已读记录中的新闻标记为已读
	 * 
	 * @param jsonArray
	 * @param sharedPreferences
	 * @throws JSONException
	 */
	public static void sync(JSONArray jsonArray, SharedPreferences sharedPreferences) throws JSONException {
		JSONObject jsonObject = null;
		// The read-id list is keyed by the current user, so ids marked read for one user do not
		// affect another.
		int userId = sharedPreferences.getInt("currentUserId", 0);

		List<String> listNewsId = new ArrayList<String>();
		String strnewsRead = sharedPreferences.getString("newsread" + userId, "");
		// An empty stored string means nothing has been read yet; splitting it would give a single
		// empty id.
		if (!strnewsRead.equals("")) {
			String strs[] = strnewsRead.split(",");
			for (int s = 0; s < strs.length; s++) {
				listNewsId.add(strs[s]);
			}
		}

		if (jsonArray == null) {
			return;
		}
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObject = jsonArray.getJSONObject(i);

			SpUserNews spUserNews = new SpUserNews();
			spUserNews.setNewsId(jsonObject.getInt("newsId"));

			// Ids are compared as strings, matching the comma-joined text that setStateToRead
			// stores; e.g. a stored "12,15" makes news 15 count as read whatever the server sent.
			if (listNewsId.contains(spUserNews.getNewsId() + "")) {
				spUserNews.setIsReaded(1);
			} else {
				spUserNews.setIsReaded(jsonObject.getInt("isReaded"));
			}
			spUserNews.setTitle(jsonObject.getString("title"));
			spUserNews.setAuthor(jsonObject.getString("author"));
			spUserNews.setPublishTime(jsonObject.getString("publishTime"));
			spUserNews.setLogo(jsonObject.getString("logo"));
		}
	}

	/**
	 * 解析响应中的新闻数据
	 * 
	 * @param response
	 * @param sharedPreferences
	 */
	public static void updateNewsDB(String response, SharedPreferences sharedPreferences) {
		try {
			// A missing or non-array "data" key is caught here and only printed, so the caller
			// gets no sign of failure.
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.getJSONArray("data");
			sync(jsonArray, sharedPreferences);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析品牌信息
	 * 
	 * @param jsonArray
	 * @throws JSONException
	 */
	public static List<SpUserNews> syncBrand(JSONArray jsonArray) throws JSONException {
		JSONObject jsonObject = null;
		List<SpUserNews> listSpUserNews = new ArrayList<SpUserNews>();
		// A null array gives null, while an empty array gives an empty list.
		if (jsonArray == null) {
			return null;
		}
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObject = jsonArray.getJSONObject(i);
			SpUserNews spUserNews = new SpUserNews();
			spUserNews.setNewsId(jsonObject.getInt("newsId"));
			spUserNews.setIsReaded(jsonObject.getInt("isReaded"));
			spUserNews.setTitle(jsonObject.getString("title"));
			spUserNews.setAuthor(jsonObject.getString("author"));
			spUserNews.setPublishTime(jsonObject.getString("publishTime"));
			listSpUserNews.add(spUserNews);
		}
		return listSpUserNews;
	}

	/**
	 * 解析响应中的品牌信息
	 * 
	 * @param response
	 */
	public static void updateNewsDBBrand(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.getJSONArray("data");
			syncBrand(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回小红点的布尔值
	 * 
	 * @param response
	 * @param db
	 * @return
	 */
	public static boolean getHomePageBool(String response, SQLiteDatabase db) {
		SpUserNews spUserNews = new SpUserNews();
		try {
			JSONObject jsn = new JSONObject(response);
			// Only the first element of "data" is read; an empty array or a missing key is caught
			// below and leaves spUserNews without these values.
			spUserNews.setNewsId(jsn.getJSONArray("data").getJSONObject(0).getInt("newsId"));
			spUserNews.setTitle(jsn.getJSONArray("data").getJSONObject(0).getString("title"));
			spUserNews.setPublishTime(jsn.getJSONArray("data").getJSONObject(0).getString("publishTime"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 只记录最新一条（第一行）的 NEWS_ID
		boolean flagnoread = true;
		Integer NEWS_ID = null;
		// Rows come newest id first, so the first row read holds the latest local news id.
		Cursor cursor = db.rawQuery("select * from sp_user_news order by NEWS_ID desc", null);
		while (cursor.moveToNext()) {
			if (flagnoread) {
				flagnoread = false;
				NEWS_ID = cursor.getInt(cursor.getColumnIndex("NEWS_ID"));
			}

			// The first unread row ends the scan with true, and the cursor is closed before
			// returning.
			if (cursor.getInt(cursor.getColumnIndex("IS_READED")) == 0) {
				cursor.close();
				return true;
			}
		}
		cursor.close();

		// An empty table leaves nothing local to compare against, so the marker is shown.
		if (NEWS_ID == null) {
			return true;
		} else {
			// When every local row is read, the result depends on whether the newest local id
			// differs from the first id in the response; e.g. local 40 against remote 41 gives
			// true, and 41 against 41 gives false.
			return !NEWS_ID.equals(spUserNews.getNewsId());
		}
	}

	/**
	 * 本地是否有未读消息
	 * 
	 * @param db
	 * @return
	 */
	public static boolean isUnreadMsg(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select * from sp_user_news where IS_READED = 0 order by NEWS_ID desc", null);
		// moveToNext is true only when at least one unread row exists, so the query serves as an
		// existence check.
		boolean flag = cursor.moveToNext();
		cursor.close();
		if (flag) {
			return true;
		}
		return false;
	}

	/**
	 * 获得待机页面的字符串
	 * 
	 * @param response
	 * @param db
	 * @return
	 */
	public static String getHomePageStr(String response, SQLiteDatabase db) {
		SpUserNews spUserNews = new SpUserNews();
		try {
			JSONObject jsn = new JSONObject(response);
			// Side effect: the response's "total" goes into the shared static
			// SysParameter.integralCount before any news is read; a missing "total" stops here and
			// returns the placeholder.
			SysParameter.integralCount = jsn.getInt("total");

			spUserNews.setNewsId(jsn.getJSONArray("data").getJSONObject(0).getInt("newsId"));
			spUserNews.setTitle(jsn.getJSONArray("data").getJSONObject(0).getString("title"));
			spUserNews.setPublishTime(jsn.getJSONArray("data").getJSONObject(0).getString("publishTime"));

		} catch (JSONException ex) {
			// Any JSON failure, including an empty data array, returns this fixed placeholder
			// text.
			return "无";
		}

		// Titles longer than 7 characters are cut to their first 6 plus ".."; e.g. an 8-character
		// title gives 6 characters, "..", then the publish time, while a 7-character title is kept
		// whole.
		if (spUserNews.getTitle().length() > 7) {
			return spUserNews.getTitle().substring(0, 6) + ".." + spUserNews.getPublishTime();
		} else {
			return spUserNews.getTitle() + spUserNews.getPublishTime();
		}
	}

	/**
	 * 根据用户ID获得商家newslist的信息
	 * 
	 * @param userId
	 * @param db
	 * @return
	 */
	public List<HashMap<String, Object>> getListByUserId(Integer userId, SQLiteDatabase db) {
		List<HashMap<String, Object>> listHashMap = new ArrayList<HashMap<String, Object>>();
		// The inner query keeps at most two of the user's rows, newest UPDATE_TIME first; the left
		// outer join keeps a row even with no matching company, leaving MAIN_BRAND_NAME null.
		Cursor cursor = db.rawQuery("select t.*,b.MAIN_BRAND_NAME from (select * from sp_user_news where USER_ID = " + userId + " order by UPDATE_TIME desc limit 0,2 ) t left outer join feas_company b on t.COMPANY_ID = b.COMPANY_ID  ",
				null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// New formatters are made for each row; UPDATE_TIME must be a 14-digit yyyyMMddHHmmss
			// string to be shown as yyyy-MM-dd.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
			String date = "";
			String report_day_str = cursor.getString(cursor.getColumnIndex("UPDATE_TIME"));
			// If UPDATE_TIME fails to parse, the exception is printed and the row is still added
			// with an empty date.
			try {

				date = simpleDateFormat2.format(simpleDateFormat.parse(report_day_str));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			// Titles over 10 characters become their first 10 plus "..."; a 12-character title
			// shows 10 characters and the ellipsis.
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";
			}
			hashMap.put("title", title);
			String brandName = cursor.getString(cursor.getColumnIndex("MAIN_BRAND_NAME"));
			// The null check covers rows without a matching company; names over 5 characters keep
			// 5 plus "..".
			if(brandName!=null && brandName.length()>5){
				brandName=brandName.substring(0, 5)+"..";
			}

			hashMap.put("brandName", brandName);
			hashMap.put("updateTime", date);
			hashMap.put("newsId", cursor.getInt(cursor.getColumnIndex("NEWS_ID")));
			listHashMap.add(hashMap);
		}
		cursor.close();
		return listHashMap;
	}

	/**
	 * 根据用户ID和商家ID获得newslist的信息
	 * 
	 * @param userId
	 * @param CompanyId
	 * @param db
	 * @return
	 */
	public List<SpUserNews> getListByUserIdAndCompanyId(Integer userId, Integer CompanyId, SQLiteDatabase db) {
		List<SpUserNews> listHashMap = new ArrayList<SpUserNews>();
		String sql = "select t.*,b.MAIN_BRAND_NAME from (select * from sp_user_news where USER_ID = " + userId;
		// A CompanyId of zero or less drops the company filter and returns all of the user's news;
		// a null CompanyId throws NullPointerException when unboxed.
		if (CompanyId > 0) {
			sql += " and COMPANY_ID=" + CompanyId;
		}
		// Rows are ordered newest PUBLISH_TIME first; unlike getListByUserId there is no row
		// limit.
		sql += " order by PUBLISH_TIME desc  ) t left outer join feas_company b on t.COMPANY_ID = b.COMPANY_ID  ";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			SpUserNews spUserNews = new SpUserNews();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
			String date = "";
			String report_day_str = cursor.getString(cursor.getColumnIndex("UPDATE_TIME"));
			try {
				date = simpleDateFormat2.format(simpleDateFormat.parse(report_day_str));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String date2 = "";
			String publishtime = cursor.getString(cursor.getColumnIndex("PUBLISH_TIME"));
			try {
				// PUBLISH_TIME goes through the same yyyyMMddHHmmss to yyyy-MM-dd conversion as
				// UPDATE_TIME; a value that fails to parse leaves its date empty while the row is
				// still added.
				date2 = simpleDateFormat2.format(simpleDateFormat.parse(publishtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String pic = cursor.getString(cursor.getColumnIndex("PIC"));
			String author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
			Integer newsId = cursor.getInt(cursor.getColumnIndex("NEWS_ID"));

			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";
			}
			spUserNews.setTitle(title);
			spUserNews.setPublishTime(date2);
			spUserNews.setUpdateTime(date);
			spUserNews.setPic(pic);
			spUserNews.setAuthor(author);
			spUserNews.setNewsId(newsId);

			listHashMap.add(spUserNews);
		}
		cursor.close();
		return listHashMap;
	}

	/**
	 * 获得news数据
	 * 
	 * @param db
	 * @return
	 */
	public List<SpUserNews> getList(SQLiteDatabase db) {
		List<SpUserNews> listHashMap = new ArrayList<SpUserNews>();
		String sql = "select * from sp_user_news order by NEWS_ID desc";

		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			SpUserNews spUserNews = new SpUserNews();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

			String publishtime = cursor.getString(cursor.getColumnIndex("PUBLISH_TIME"));

			// PUBLISH_TIME is passed on as stored, and titles are not shortened here, unlike in
			// the other listing methods.
			String date2 = publishtime;

			String pic = cursor.getString(cursor.getColumnIndex("PIC"));
			String author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
			Integer newsId = cursor.getInt(cursor.getColumnIndex("NEWS_ID"));

			// IS_READED is copied per row, so this list carries the local read state.
			int IsReaded = cursor.getInt(cursor.getColumnIndex("IS_READED"));

			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			spUserNews.setTitle(title);
			spUserNews.setPublishTime(date2);
			spUserNews.setPic(pic);
			spUserNews.setAuthor(author);
			spUserNews.setNewsId(newsId);
			spUserNews.setIsReaded(IsReaded);
			listHashMap.add(spUserNews);
		}
		cursor.close();
		return listHashMap;
	}

	/**
	 * 获得品牌news数据
	 * 
	 * @param db
	 * @return
	 */
	public List<SpUserNews> getListBrand(SQLiteDatabase db) {
		List<SpUserNews> listHashMap = new ArrayList<SpUserNews>();
		String sql = "select * from sp_user_news_brand order by NEWS_ID desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			SpUserNews spUserNews = new SpUserNews();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

			String publishtime = cursor.getString(cursor.getColumnIndex("PUBLISH_TIME"));
			// Keeps the first 10 characters of PUBLISH_TIME; a stored value shorter than 10
			// characters throws StringIndexOutOfBoundsException.
			publishtime = publishtime.substring(0, 10);
			String date2 = publishtime;

			String pic = cursor.getString(cursor.getColumnIndex("PIC"));
			String author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
			Integer newsId = cursor.getInt(cursor.getColumnIndex("NEWS_ID"));
			int IsReaded = cursor.getInt(cursor.getColumnIndex("IS_READED"));

			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			// Brand titles keep up to 15 characters before being cut to 15 plus "...".
			if (title.length() > 15) {
				title = title.substring(0, 15) + "...";
			}

			spUserNews.setTitle(title);
			spUserNews.setPublishTime(date2);
			spUserNews.setPic(pic);
			spUserNews.setAuthor(author);
			spUserNews.setNewsId(newsId);
			spUserNews.setIsReaded(IsReaded);

			listHashMap.add(spUserNews);
		}
		cursor.close();
		return listHashMap;
	}

	/**
	 * 删除公共消息表
	 * 
	 * @param db
	 */
	public static void deleteNews(SQLiteDatabase db) {
		// A null database makes this a no-op; otherwise every row of sp_user_news is removed.
		if (db != null) {
			db.execSQL("delete from sp_user_news");
		}
	}

	/**
	 * 删除品牌消息表
	 * 
	 * @param db
	 */
	public static void deleteBrand(SQLiteDatabase db) {
		// Removes every row of the brand table; db must not be null.
		db.execSQL("delete from sp_user_news_brand");
	}

	/**
	 * 把News全部设置成已读
	 * 
	 * @param db
	 * @param sharedPreferences
	 * @param list
	 */
	public void setStateToRead(SQLiteDatabase db, SharedPreferences sharedPreferences, List<String> list) {

		// Stored ids are appended to the caller's list, so the list must be mutable and is changed
		// by this call; only stored ids already present are skipped, and duplicates already in the
		// list stay.
		int userId = sharedPreferences.getInt("currentUserId", 0);
		String newsread = "newsread" + userId;
		String value = "";
		// 取出已经读过的值，和 list再次拼在一起
		
		String strnewsRead = sharedPreferences.getString(newsread, "");
		if (!strnewsRead.equals("")) {
			String strs[] = strnewsRead.split(",");
			for (int i = 0; i < strs.length; i++) {
				if (!list.contains(strs[i]))
					list.add(strs[i]);
			}
		}
		// Joins with commas and no trailing comma; e.g. the list ["3","7"] with a stored "5" gives
		// "3,7,5".
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				value += list.get(i);
			} else {
				value += "," + list.get(i);
			}
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("newsread" + userId, value);
		// commit writes synchronously and returns once the preference is saved.
		editor.commit();
		// Every row in sp_user_news is marked read, not only the ids in the list; the ids kept in
		// preferences let sync re-mark them when fresh data arrives.
		db.execSQL("update sp_user_news set IS_READED=?", new Object[] { "1" });
	}

	/**
	 * 根据消息ID把消息设置成已读
	 * 
	 * @param newsId
	 * @param db
	 */
	public static void setStateToReadByNewId(String newsId, SQLiteDatabase db) {
		// newsId is bound as a parameter; an id with no matching row changes nothing.
		db.execSQL("update sp_user_news set IS_READED=? where NEWS_ID=?", new Object[] { "1", newsId });
	}

	/**
	 * 根据消息ID把品牌消息设置成已读
	 * 
	 * @param newsId
	 * @param db
	 */
	public static void setStateToReadByBrandNewId(String newsId, SQLiteDatabase db) {
		// Same as setStateToReadByNewId, but on the brand table.
		db.execSQL("update sp_user_news_brand set IS_READED=? where NEWS_ID=?", new Object[] { "1", newsId });
	}
}

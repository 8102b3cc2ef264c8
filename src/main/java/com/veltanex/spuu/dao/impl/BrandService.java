/*
 * Maps Brand objects to and from a local "Brand" table through DBHelper, and parses Brand lists
 * out of a server JSON response. The column names are held in string fields that the ContentValues
 * writers, the cursor readers and the SQL text builder all share, so one name change affects every
 * path. Customer service phones are stored as one comma-joined string and split back into a list
 * on read. The list from getBrandFromJson can be passed to getSQLFormBrandList, and execSQL hands
 * the resulting statements to DBHelper.
 */
package com.veltanex.spuu.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.veltanex.spuu.dao.IBrand;
import com.veltanex.spuu.db.DBHelper;
import com.veltanex.spuu.model.Brand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandService implements IBrand{
	
	/**
	 * Created once per instance; both cursor-reading methods call close on it in their finally
	 * blocks after each query.
	 */
	private DBHelper dbHelper = null;
	
	//表名
	private String tableName = "Brand";
	
	/*
	 * 获取引用
	 */
	public BrandService(Context context){
		this.dbHelper = new DBHelper(context);
	}
	
	/*
	 * 字段
	 */
	private String card_id = "card_id";//卡券id
	/**
	 * Each string in this group is used verbatim as a column name in inserts, updates, cursor
	 * reads and the generated INSERT text, so it must match the table schema exactly, including
	 * its spelling.
	 */
	private String integral = "integral";//积分
	private String title = "title"; //标题
	private String img_bg = "img_bg"; //主图
	private String img_logo_small = "img_logo_small"; //标识
	private String code = "code"; //卡券代码
	private String img_code = "img_code"; //卡券二维码
	private String vip = "vip"; //是否会员
	private String messge_count = "messge_count"; //消息数
	private String rest_money = "rest_money"; //余额
	/**
	 * The list of phones is flattened to one column; insertBrand, updateBrand and joinTels join
	 * with "," and both readers split on ",", so a phone containing a comma would come back as two
	 * entries.
	 */
	private String customer_service_tel = "customer_service_tel"; //客服电话,有多个时以,分隔
	private String colored = "colored"; //是否点亮
	private String img_logo = "img_logo";
	private String summary = "summary";
	/*
	 * 新增Brand
	 */
	public void insertBrand(Brand brand){
		// Copies every Brand field into ContentValues under its column name, then lets DBHelper
		// insert the row.
		ContentValues cv = new ContentValues();
		cv.put(card_id, brand.getCardid());
		cv.put(integral, brand.getIntegral());
		cv.put(title,brand.getTitle());
		cv.put(img_bg,brand.getImgBg());
		cv.put(img_logo_small,brand.getImgLogoSmall());
		cv.put(code,brand.getCode());
		cv.put(img_code,brand.getImgCode());
		cv.put(vip,brand.getVip());
		cv.put(messge_count,brand.getMessageCount());
		cv.put(rest_money,brand.getRestMoney());
		cv.put(img_logo,brand.getImgLogo());
		cv.put(summary,brand.getSummary());
		StringBuffer buff=new StringBuffer();
		List<String> tels=brand.getCustomerServiceTel();
		// When the list is null the column is left out of cv, so the row gets the table's default
		// for it.
		if(tels != null){
			for(int i=0;i<tels.size();i++){
				// Each phone is followed by a comma and the last character is then cut off:
				// ["a","b"] gives "a,b," and then "a,b"; an empty list stores "".
				buff.append(tels.get(i)+",");
			}
			String tmpTel = buff.toString();
			if(tmpTel.length()>0){
				tmpTel = tmpTel.substring(0, tmpTel.length()-1);
			}else{
				tmpTel = "";
			}
			cv.put(customer_service_tel,tmpTel);
		} 
		
		cv.put(colored,brand.getColored());
		dbHelper.insert(tableName, cv);
	}
	
	/*
	 * 更新Brand
	 */
	public void updateBrand(Brand brand){
		// Builds the same ContentValues as insertBrand, then updates only the rows whose card_id
		// equals the Brand's card id.
		ContentValues cv = new ContentValues();
		cv.put(card_id, brand.getCardid());
		cv.put(integral, brand.getIntegral());
		cv.put(title,brand.getTitle());
		cv.put(img_bg,brand.getImgBg());
		cv.put(img_logo_small,brand.getImgLogoSmall());
		cv.put(code,brand.getCode());
		cv.put(img_code,brand.getImgCode());
		cv.put(vip,brand.getVip());
		cv.put(messge_count,brand.getMessageCount());
		cv.put(rest_money,brand.getRestMoney());
		cv.put(img_logo,brand.getImgLogo());
		cv.put(summary,brand.getSummary());
		StringBuffer buff=new StringBuffer();
		List<String> tels=brand.getCustomerServiceTel();
		// With a null phone list the column is not in cv, so the stored phones stay unchanged on
		// update.
		if(tels != null){
			for(int i=0;i<tels.size();i++){
				buff.append(tels.get(i)+",");
			}
			String tmpTel = buff.toString();
			if(tmpTel.length()>0){
				tmpTel = tmpTel.substring(0, tmpTel.length()-1);
			}else{
				tmpTel = "";
			}
			cv.put(customer_service_tel,tmpTel);
		} 
		
		cv.put(colored,brand.getColored());
		// The card id is an int, so the where clause is plain text such as card_id=42, with no
		// bind arguments.
		this.dbHelper.update(tableName, cv, card_id + "=" + brand.getCardid(), null);
	}
	
	/**
	 * 根据cardid更新card的积分
	 */
	public void updateBrandById(int card_id ,int integral){
		ContentValues cv = new ContentValues();
		cv.put("integral", integral);
		this.dbHelper.update(tableName, cv, this.card_id + "=" + card_id, null);
	}
	
	/*
	 * 根据ID查询Brand
	 */
	@Override
	public Brand getBrandById(String id) {
		// The id text is placed unquoted after "=", so it must be the numeric card id: "42" gives
		// select * from Brand where card_id = 42.
		String sql = "select * from Brand where card_id = " + id;
		Cursor c = null;
		Brand b = null;
		try {
			c = dbHelper.rawQuery(sql);
			// The Brand is created before reading rows, so when no row matches the caller still
			// gets a non-null Brand with default field values.
			b = new Brand();
			// If several rows match, each one overwrites the same Brand, so the last row read
			// wins.
			while (c.moveToNext()) {
				b.setCode(c.getString(c.getColumnIndex(this.code)));
				b.setImgCode(c.getString(c.getColumnIndex(this.img_code)));
				b.setVip(c.getString(c.getColumnIndex(this.vip)));
				b.setMessageCount(c.getInt(c.getColumnIndex(this.messge_count)));
				b.setRestMoney(c.getString(c.getColumnIndex(this.rest_money)));
				b.setColored(c.getInt(c.getColumnIndex(this.colored)));
				
				b.setCardid(c.getInt(c.getColumnIndex(this.card_id)));
				b.setIntegral(c.getInt(c.getColumnIndex(this.integral)));
				b.setTitle(c.getString(c.getColumnIndex(this.title)));
				b.setImgBg(c.getString(c.getColumnIndex(this.img_bg)));
				b.setImgLogoSmall(c.getString(c.getColumnIndex(this.img_logo_small)));
				b.setImgLogo(c.getString(c.getColumnIndex(this.img_logo)));
				b.setSummary(c.getString(c.getColumnIndex(this.summary)));
				
				String tmpStr = c.getString(c.getColumnIndex(this.customer_service_tel));
				// The continue only skips the phone split; all other fields are already set, and
				// an empty or null column leaves the phone list unset.
				if(tmpStr==null||tmpStr.length()==0){
					continue ;
				}else{
					String [] tels=tmpStr.split(",");
					List<String> tList=new ArrayList<String>();
					for(int i=0;i<tels.length;i++){
						tList.add(tels[i]);
					}
					b.setCustomerServiceTel(tList);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally{
			c.close();
			dbHelper.close();
		}
		return b;
	}
	/*
	 * 将json解析为Brand列表
	 */
	@Override
	public List<Brand> getBrandFromJson(String json) {
		// Expects an object whose "data" array holds items with flat fields (code, imgCode, vip,
		// messageCount, restMoney, colored), a nested "card" object (id, integral, title, images,
		// company.summary) and a "customerServiceTel" array.
		try {
			JSONObject jsonobject = new JSONObject(json);
			List<Brand> brandList = new ArrayList<Brand>();
			
			JSONArray brandJsonArray = jsonobject
					.getJSONArray("data");
			if(brandJsonArray == null){
				return null;
			}
			int n = brandJsonArray.length();
			for (int i = 0; i < n; i++) {
				JSONObject brandJsonObject = brandJsonArray
						.getJSONObject(i);
				Brand brand = new Brand();
				// A missing or mistyped key throws here and stops filling this Brand; the fields
				// after it keep their defaults, but the partly filled Brand is still added to the
				// list.
				try {
					brand.setCode(brandJsonObject.getString(this.code));
					brand.setImgCode(brandJsonObject.getString("imgCode"));
					brand.setVip(brandJsonObject.getString(this.vip));
					brand.setMessageCount(brandJsonObject.getInt("messageCount"));
					brand.setRestMoney(brandJsonObject.getString("restMoney"));
					brand.setColored(brandJsonObject.getInt(this.colored));
					
					brand.setCardid(brandJsonObject.getJSONObject("card").getInt("id"));
					brand.setIntegral(brandJsonObject.getJSONObject("card").getInt(this.integral));
					brand.setTitle(brandJsonObject.getJSONObject("card").getString(this.title));
					brand.setImgBg(brandJsonObject.getJSONObject("card").getString("imgBg"));
					brand.setImgLogoSmall(brandJsonObject.getJSONObject("card").getString("imgLogoSmall"));
					brand.setImgLogo(brandJsonObject.getJSONObject("card").getString("imgLogo"));
					brand.setSummary(brandJsonObject.getJSONObject("card").getJSONObject("company").getString(this.summary));
					
					JSONArray array=brandJsonObject.getJSONArray("customerServiceTel");
					List<String> tels=new ArrayList<String>();
					for(int m=0;m<array.length();m++){
						tels.add(array.getString(m));
					}
					brand.setCustomerServiceTel(tels);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				brandList.add(brand);
			}
			// Malformed top-level JSON, or a missing "data" array, makes getJSONArray or the
			// constructor throw, so the method returns null from the end instead of this list.
			return brandList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<Brand> getBrandFromDB() {
		Cursor c = null;
		
		List<Brand> brandList = null;
		try {
			String sql = "select * from Brand";
			c = dbHelper.rawQuery(sql);
			brandList = new ArrayList<Brand>();
			while (c.moveToNext()) {
				Brand b = new Brand();
				b.setCode(c.getString(c.getColumnIndex(this.code)));
				b.setImgCode(c.getString(c.getColumnIndex(this.img_code)));
				b.setVip(c.getString(c.getColumnIndex(this.vip)));
				b.setMessageCount(c.getInt(c.getColumnIndex(this.messge_count)));
				b.setRestMoney(c.getString(c.getColumnIndex(this.rest_money)));
				b.setColored(c.getInt(c.getColumnIndex(this.colored)));
				
				b.setCardid(c.getInt(c.getColumnIndex(this.card_id)));
				b.setIntegral(c.getInt(c.getColumnIndex(this.integral)));
				b.setTitle(c.getString(c.getColumnIndex(this.title)));
				b.setImgBg(c.getString(c.getColumnIndex(this.img_bg)));
				b.setImgLogoSmall(c.getString(c.getColumnIndex(this.img_logo_small)));
				b.setImgLogo(c.getString(c.getColumnIndex(this.img_logo)));
				b.setSummary(c.getString(c.getColumnIndex(this.summary)));
				String tmpStr = c.getString(c.getColumnIndex(this.customer_service_tel));
				// Unlike getBrandById, the empty check wraps the split directly, so the Brand is
				// still added when it has no phones.
				if(tmpStr!=null&&tmpStr.length()!=0){
					String [] tels=tmpStr.split(",");
					List<String> tList=new ArrayList<String>();
					for(int i=0;i<tels.length;i++){
						tList.add(tels[i]);
					}
					b.setCustomerServiceTel(tList);
				}
				
				brandList.add(b);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			c.close();
			dbHelper.close();
		}
		return brandList;
	}

	/*
	 * 转义SQL字符串中的单引号
	 */
	private String escapeSql(Object value){
		// Doubles each single quote so the value can sit inside '...' in SQL: O'Neil becomes
		// O''Neil; a null value becomes the four-letter text null.
		return String.valueOf(value).replace("'", "''");
	}
	
	/*
	 * 客户电话以,连接, 与读取时的分隔一致
	 */
	private String joinTels(List<String> tels){
		// Uses the same comma separator that the readers split on; a null list gives "", and
		// ["a","b"] gives "a,b".
		return tels == null ? "" : TextUtils.join(",", tels);
	}
	
	/*
	 * 构建同步SQL语句
	 */
	@Override
	public List<String> getSQLFormBrandList(List<Brand> brandList) {
		// Produces one INSERT per Brand, in list order; an empty list gives an empty result.
		List<String> sqls = new ArrayList<String>();
		for ( int i = 0; i < brandList.size(); i++ ) {
			// The column list and the VALUES list must stay in the same order; card id, integral,
			// message count and colored go in unquoted as numbers, and every text field is quoted
			// and passed through escapeSql.
			String sql = "INSERT INTO " + tableName + " ("
							+ card_id + "," 
							+ integral + "," +title
							+ "," +img_bg+","+img_logo_small + ","
							+ code +","+img_code +","+vip +","+messge_count +","+rest_money+","
							+ customer_service_tel+","+colored+","+img_logo+","+summary+")"
							+ "VALUES (" 
							+ brandList.get(i).getCardid() + ","
							+ brandList.get(i).getIntegral() + ","
							+ "'"+escapeSql(brandList.get(i).getTitle())+"',"
							+ "'"+escapeSql(brandList.get(i).getImgBg())+"'," + "'"
							+ escapeSql(brandList.get(i).getImgLogoSmall())+"'"+","
							+ "'"+escapeSql(brandList.get(i).getCode())+"'," 
							+ "'"+escapeSql(brandList.get(i).getImgCode()) + "'"+","
							+ "'"+escapeSql(brandList.get(i).getVip()) + "'"+","
							+ brandList.get(i).getMessageCount()+","
							+ "'"+escapeSql(brandList.get(i).getRestMoney())+"',"
							+ "'"+escapeSql(joinTels(brandList.get(i).getCustomerServiceTel()))+"'," 
							+ brandList.get(i).getColored() + "," +"'"
							+ escapeSql(brandList.get(i).getImgLogo()) + "',"+"'"
							+ escapeSql(brandList.get(i).getSummary()) + "')" ;
			sqls.add(sql);
		}
		return sqls;
	}

	@Override
	public void execSQL(List<String> sqlList) {
		// Passes the whole statement list to DBHelper; how the statements are grouped or committed
		// is up to DBHelper.
		dbHelper.execSQL(sqlList);
	}
	
	/**
	 * 根据cardid更新card的消息数
	 */
	public void updateBrandByMessageCount(int card_id ,int messageCount){
		// Changes only the messge_count column of the matching card row.
		ContentValues cv = new ContentValues();
		cv.put(messge_count, messageCount);
		this.dbHelper.update(tableName, cv, this.card_id + "=" + card_id, null);
	}

	@Override
	public void deleteBrand() {
		// A null where clause removes every row but keeps the table, while dropBrand removes the
		// table itself.
		this.dbHelper.delete(tableName,null, null);
	}

	@Override
	public void dropBrand() {
		this.dbHelper.drop(tableName);
	}
}

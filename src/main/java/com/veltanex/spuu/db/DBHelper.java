/*
 * Wraps SQliteHelper with one method per kind of database operation. Each write method opens the
 * writable database, runs one statement, rethrows any SQLException and closes the database in
 * finally. rawQuery instead returns a live cursor that the caller must close. The List overload of
 * execSQL runs a batch of statements inside a single transaction.
 */
package com.veltanex.spuu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

/**
 * 数据库操作的组件类
 */
public class DBHelper {
	/**
	 * Every method reaches the database through this helper, which creates or upgrades the schema
	 * the first time a database is opened.
	 */
	private SQliteHelper helper = null;//SQLiteHelper的对象
	/**
	 * 构造函数 传入上下文并初始化helper
	 * @param context
	 */
	public DBHelper(Context context){
		helper = new SQliteHelper(context);
	}
	/**
	 * 数据库文件是否存在
	 */
	public boolean checkDBExist(){
		// The file name matches SQliteHelper.NAME. Only the file's existence is checked, not its
		// tables.
		File Db = new File("/data/data/com.veltanex.spuu/databases/", "spuuDB");
	    if (Db.exists()) {
	       return true;
	    } else {
	       return false;
	    }
	}
	/**
     * 执行任意sql语句
     * @param sql 
     * @throws SQLException
     */
    public void execSQL(String sql) throws SQLException{
    	SQLiteDatabase db = null;
    	try {
    		// Opening can run onCreate or onUpgrade first. If opening throws, db stays null, which
    		// is why the finally block checks for null.
    		db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
    }
    /**
     * 向数据库插入一条记录
     * @param tablename 表名
     * @param values 字段和值
     * @throws SQLException
     */
	public void insert(String tablename, ContentValues values) throws SQLException {
		   SQLiteDatabase db = null;
		   try {
			db = helper.getWritableDatabase();
		    // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and
		    // that value is discarded here.
		    db.insert(tablename, null, values);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
		    
		}
	/**
     * 修改某一条记录
     * @param tablename 表名
     * @param values 字段和值
     * @param clause 条件
     * @param args 值
     * @throws SQLException
     */
    public void update(String tablename, ContentValues values, String clause, String[] args) throws SQLException {
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getWritableDatabase();
			db.update(tablename, values, clause, args);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
        
    }
    /**
     * 删除数据
     * @param tablename
     * @param clause
     * @param args
     * @throws SQLException
     */
    public void delete(String tablename, String clause, String[] args) throws SQLException {
    	SQLiteDatabase db = null;
    	try {
    		db =helper.getWritableDatabase();
			db.delete(tablename, clause, args);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
        
    }
    /**
     * 删除表
     * @param tablename
     * @throws SQLException
     */
    public void drop(String tablename) throws SQLException{
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS "+tablename);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
    }
    /**
     * 删除数据
     * @param sql
     * @throws SQLException
     */
    public void delete(String sql) throws SQLException {
    	// Runs any complete SQL text, not only deletes, unlike the overload above, which builds
    	// the statement from a table and clause.
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			throw e;
		}finally{
			if(db!=null) db.close();
		}
        
    }
    /**
     * 根据sql语句查询得到游标
     * @param sql
     * @throws SQLException
     */
    public Cursor rawQuery(String sql) throws SQLException{
    	Cursor cursor = null;
    	try{
    		// The cursor is returned open along with the database behind it. Callers close the
    		// cursor, and getUserById also calls close().
    		cursor = helper.getReadableDatabase().rawQuery(sql, null);
    	}catch(SQLException e){
    		throw e;
    	}
    	
		return cursor;
    }
    /**
     * 根据sql语句查询单值（取第一行第一列，无结果返回-1）
     * @param sql
     */
    public double rawQuerySingle(String sql){
    	// The method returns -1 when the query yields no row. For example, "select count(*) from
    	// User" always yields one row, so it returns the count itself.
    	double count = -1;
    	Cursor cursor = null;
    	cursor = this.rawQuery(sql);
    	// Only the first column of the first row is read; any further rows are ignored.
    	if(cursor.moveToNext())
    		count = cursor.getDouble(0);	
    	cursor.close();
    	return count;
    }
    /**
     * 在一个事务中执行提交的List中的sql语句
     * @param sqls
     */
    public boolean execSQL(List<String> sqls){
    	SQLiteDatabase db = null;
    	boolean flag = false;
    	try {
    		db = helper.getWritableDatabase();
    		db.beginTransaction(); // 开始事务
			// A failing statement throws before setTransactionSuccessful, so endTransaction rolls
			// back the whole batch and the method returns false. An empty list commits nothing and
			// returns true.
			for(String sql: sqls){
				db.execSQL(sql);
			}
			db.setTransactionSuccessful(); // 事务成功
    		flag = true;
		} catch (SQLException e) {
		}finally{
			if(db!=null){
				// endTransaction must run before close so that the commit or rollback is applied.
				db.endTransaction();
				db.close();
			}
		}
		return flag;
    }
    public void close(){
    	// Closes whichever database the helper currently has open.
    	helper.close();
    }
}

/*
 * Defines the local SQLite file name, the schema version and the tables, which Android's
 * SQLiteOpenHelper uses to create or upgrade the database on first open. onCreate builds the Brand
 * and User tables. When the stored version is lower than VERSION, onUpgrade drops both tables and
 * rebuilds them, so all cached rows are lost. DBHelper creates one instance per context.
 */
package com.veltanex.spuu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作的组件类 数据库的创建和升级
 */
public class SQliteHelper extends SQLiteOpenHelper {
	/**
	 * DBHelper.checkDBExist hardcodes the same file name, so the two must change together.
	 */
	private static final String NAME = "spuuDB";  //SQLite的db文件名		
    /**
     * Raising this number makes the next open run onUpgrade, which empties and recreates both
     * tables.
     */
    private static final int VERSION = 4;//版本为4

    /**
     * The null argument selects the default cursor factory.
     */
    public SQliteHelper(Context context) {
            super(context, NAME, null, VERSION);
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//品牌列表
    	db.execSQL("CREATE TABLE if not exists Brand("
    			+ "[_id] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
    			+ "[card_id] integer,"
    			+ "[title] varchar(100),"
    			+ "[img_bg] varchar(100),"
    			+ "[img_logo_small] varchar(100),"
    			+ "[code] varchar(100),"
    			+ "[img_code] varchar(100),"
    			+ "[vip] varchar(100),"
    			+ "[messge_count] integer(100),"
    			+ "[rest_money] varchar(100),"
    			+ "[customer_service_tel] varchar(100),"
    			+ "[colored] integer(100),"
    			+ "[integral] integer(100),"
    			+ "[img_logo] varchar(100),"
    			+ "[summary] integer(100));");
    	//用户信息
    	db.execSQL("CREATE TABLE if not exists User("
    			+ "[_id] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
    			+ "[QQ] varchar(100),"
    			+ "[address] varchar(100),"
    			+ "[birthday] varchar(100),"
    			+ "[code_imgurl] varchar(100),"
    			+ "[company] varchar(100),"
    			+ "[email] varchar(100),"
    			+ "[user_id] integer(100),"
    			+ "[is_emailverified] varchar(100),"
    			+ "[is_telverified] varchar(100),"
    			+ "[last_logintime] varchar(100),"
    			+ "[message_count] integer(100),"
    			+ "[nickname] varchar(100),"
    			+ "[notify] integer(100),"
    			+ "[pic] varchar(100),"
    			+ "[sex] varchar(100),"
    			+ "[small_pic] varchar(100),"
    			+ "[tel] varchar(100),"
    			+ "[total_balance] varchar(100),"
    			+ "[truename] varchar(100),"
    			+ "[username] varchar(100),"
    			+ "[username_type] varchar(100));");
    }

    /**
     * oldVersion and newVersion are not used. Every upgrade, for example from 3 to 4, performs the
     * same full drop and recreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
    }
    /**
     * 删除所有表
     * @param db
     */
    public void dropTable(SQLiteDatabase db){
    	// Drops exactly the two tables that onCreate creates, so dropTable followed by onCreate
    	// leaves empty tables with the current columns.
    	db.execSQL("DROP TABLE IF EXISTS Brand");
        db.execSQL("DROP TABLE IF EXISTS User");
    }
}

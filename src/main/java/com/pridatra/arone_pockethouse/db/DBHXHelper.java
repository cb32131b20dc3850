/*
 * Creates and owns a separate SQLite database with one table of userid and userpsd text columns,
 * keyed on userid. One instance per process is shared through a synchronized lazy accessor. The
 * table is built when the file is first created, and a version change only logs.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 环信用户数据库的帮助类（单例）
 */
public class DBHXHelper  extends SQLiteOpenHelper{

	public static final String TAG = "DBHelper";
	/** 数据库信息 */
	public static final String DB_NAME = "pocketHouseHX.db"; //数据库名称
	public static final int DB_VERSION = 1; //数据库版本
	/**
	 * Set by the first getInstance call and kept for the process; the context passed on later
	 * calls is ignored.
	 */
	private static DBHXHelper mInstance = null; //数据库帮助类的实例
	
	/** 表名 */
	public static final String TABLE_HX = "hx";
	
	 /** 用户信息表格中的字段 */
	public static final String HX_USER_ID = "userid";
	public static final String HX_USER_PSD = "userpsd";
	
	private DBHXHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * 建立一个启用数据库连接的帮助类
	 * @param context 给定的上下文，以供使用
	 * @return 返回OpenHelper实例类
	 */
	public static synchronized DBHXHelper getInstance(Context context){
		// 检测静态变量是否为空
		if (mInstance == null) {
			// 需要保证只有一个DBHelper被建立
			mInstance = new DBHXHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		String CREATE_HX_TABLE = 
		"CREATE TABLE IF NOT EXISTS " 
		+ TABLE_HX+ " ("
		+HX_USER_ID + " TEXT PRIMARY KEY, "
		+ HX_USER_PSD +" TEXT"
		+")" ;
		
		// IF NOT EXISTS makes this a no-op if the table is already there, and the TEXT PRIMARY KEY
		// rejects a second row with the same userid.
		db.execSQL(CREATE_HX_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade");
	}

}

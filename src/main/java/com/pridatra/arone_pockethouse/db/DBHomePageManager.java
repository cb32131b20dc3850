/*
 * Stores and queries homepage records in the Homepage table of the shared main database, addressed
 * by sid. Each method fetches the writable database into the db field before its SQL. The date
 * lookups scan every row with the given sid and return the value from the last row read, or null
 * when none match. UpdateHomePage builds on that lookup to replace the rows for a sid with one
 * fresh row.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pridatra.arone_pockethouse.entity.HomePage;

public class DBHomePageManager {
    public static final String TAG = "DBHomePageManager";
	private DBHelper helper; // 数据库帮助类的实例
	private SQLiteDatabase db; // 数据库的实例

	/**
	 * @param context
	 *            上下文
	 */
	public DBHomePageManager(Context context) {
		helper = DBHelper.getInstance(context);
	}
	
	/**
	 * This inserts without checking for an existing sid, so calling it twice for one sid leaves
	 * two rows. type is not set here, so it stays null.
	 */
	public void AddHomePage(HomePage homepage) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.KEY_HOMEPAGE_SID, homepage.getSid());
		values.put(DBHelper.KEY_HOMEPAGE_MODIFTDATE, homepage.getModifyDate());
		values.put(DBHelper.KEY_HOMEPAGE_STARTDATE, homepage.getStartDate());
		values.put(DBHelper.KEY_HOMEPAGE_ENDDATE, homepage.getEndDate());
		values.put(DBHelper.KEY_HOMEPAGE_URL, homepage.getUrl());
		values.put(DBHelper.KEY_HOMEPAGE_LOCATION, homepage.getLocation());
		db.insert(DBHelper.TABLE_HOMEPAGE, null, values);

	}
	
	public void DeleteHomePageByPath(String url) {
		// 通过广告的存储地址清空该记录的修改日期
		db = helper.getWritableDatabase();
		// This sets the date to a single space rather than NULL, so the row stays and
		// GetHomePageModifidate then returns " " for its sid instead of null.
		String sql = "update " + DBHelper.TABLE_HOMEPAGE + " set "
				+ DBHelper.KEY_HOMEPAGE_MODIFTDATE + " =  ' '  WHERE "
             + DBHelper.KEY_HOMEPAGE_URL + " = ?";

		db.execSQL(sql, new Object[] { url });
		
	}
	
	public String GetHomePageModifidate(HomePage homePage){
		
		db = helper.getWritableDatabase();
		String modifydata = null;
	
		String sql = "Select * From " + DBHelper.TABLE_HOMEPAGE + " Where "
				+ DBHelper.KEY_HOMEPAGE_SID + " = " + homePage.getSid() ;// 查询数据
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			modifydata = cursor.getString(cursor.getColumnIndex(DBHelper.KEY_HOMEPAGE_MODIFTDATE));
		}
		cursor.close();
		 Log.i(TAG, "modifydata="+modifydata);
		return modifydata;
	}
	
	public String GetHomePageStartData(int sid) {
		db = helper.getWritableDatabase();
		String startdata = null;
		
		String sql = "Select * From " + DBHelper.TABLE_HOMEPAGE + " Where "
				+ DBHelper.KEY_HOMEPAGE_SID + " = " + sid ;// 查询数据
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			startdata = cursor.getString(cursor.getColumnIndex(DBHelper.KEY_HOMEPAGE_STARTDATE));
		}
		cursor.close();
		 Log.i(TAG, "startdata="+startdata);
		return startdata;
	}
	
	public String GetHomePageEndData(int sid) {
		db = helper.getWritableDatabase();
		String enddata = null;
		
		String sql = "Select * From " + DBHelper.TABLE_HOMEPAGE + " Where "
				+ DBHelper.KEY_HOMEPAGE_SID + " = " + sid ;// 查询数据
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			enddata = cursor.getString(cursor.getColumnIndex(DBHelper.KEY_HOMEPAGE_ENDDATE));
		}
		cursor.close();
		 Log.i(TAG, "enddata="+enddata);
		return enddata;
	}
	
	public void UpdateHomePage(HomePage homePage) {
		 // 已有该编号的记录时先删除，再插入新记录
		 if(GetHomePageModifidate(homePage)!=null){
			 String sql = "DELETE FROM " + DBHelper.TABLE_HOMEPAGE
						+ " WHERE " + DBHelper.KEY_HOMEPAGE_SID
						+ " = " + homePage.getSid() ;

				// db was just set by GetHomePageModifidate. The delete only runs when that lookup
				// gave a non-null date, so a row whose date was blanked to a space by
				// DeleteHomePageByPath is still removed.
				db.execSQL(sql);
		 }
			 // This runs whether or not a delete happened, so a sid with no row simply gets its
			 // first row here.
			 ContentValues values = new ContentValues();
			 values.put(DBHelper.KEY_HOMEPAGE_SID, homePage.getSid());
			 values.put(DBHelper.KEY_HOMEPAGE_MODIFTDATE, homePage.getModifyDate());
			 values.put(DBHelper.KEY_HOMEPAGE_STARTDATE, homePage.getStartDate());
			 values.put(DBHelper.KEY_HOMEPAGE_ENDDATE, homePage.getEndDate());
			 values.put(DBHelper.KEY_HOMEPAGE_URL, homePage.getUrl());
			 values.put(DBHelper.KEY_HOMEPAGE_LOCATION, homePage.getLocation());
			 db.insert(DBHelper.TABLE_HOMEPAGE, null, values);
		
		 
	}
	
}

/*
 * Stores and reads back the userid/userpsd pair kept in the single table of the helper's database.
 * Each method fetches the database from the shared helper into the db field before using it, so no
 * call order is needed. AddHXUser inserts one row, getHXuser scans all rows and keeps the last one
 * read, and DeleteHXUser empties the table.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridatra.arone_pockethouse.entity.HXUser;

public class DBHXManager {
	private DBHXHelper helper; // 数据库帮助类的实例
	private SQLiteDatabase db; // 数据库的实例

	/**
	 * @param context
	 *            上下文
	 */
	public DBHXManager(Context context) {
		helper = DBHXHelper.getInstance(context);
	}

	/**
	 * 增加环信用户信息
	 * 
	 * @param HXuser
	 *            用户信息的实体类
	 */
	public void AddHXUser(HXUser HXuser) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHXHelper.HX_USER_ID, HXuser.getHXUserId());
		values.put(DBHXHelper.HX_USER_PSD, HXuser.getHXUserPsd());
		// userid is the primary key, so inserting an id already present fails and the old row
		// stays. Clearing the table with DeleteHXUser first lets a new pair be stored.
		db.insert(DBHXHelper.TABLE_HX, null, values);

	}

	/**
	 * 从数据库获得环信用户信息，有多条记录时返回最后一条
	 * 
	 * @return 环信用户信息，没有记录时为null
	 */
	public HXUser getHXuser() {
		HXUser HXuser = null;
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM "
				+ DBHXHelper.TABLE_HX;// 查询数据
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String hxuserid = cursor
					.getString(cursor
							.getColumnIndex(DBHXHelper.HX_USER_ID));
			String hxuserpsd = cursor.getString(cursor
					.getColumnIndex(DBHXHelper.HX_USER_PSD));

			HXuser = new HXUser();
			HXuser.setHXUserId(hxuserid);
			HXuser.setHXUserPsd(hxuserpsd);
		}
		cursor.close();
		return HXuser;
	}

	/**
	 * 删除表中的环信用户信息
	 * 
	 */
	public void DeleteHXUser() {
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM " + DBHXHelper.TABLE_HX);
	}

}

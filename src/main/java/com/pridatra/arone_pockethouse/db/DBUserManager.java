/*
 * Keeps a user profile in the SQLite User table, using the DBHelper returned by
 * DBHelper.getInstance. Each getter walks every row and keeps the value from the last one, and
 * each update statement has no WHERE clause. The code therefore treats the table as holding a
 * single user, and DeleteUser can clear it before a new row is added. AddUser and storeUser always
 * insert and never update.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridatra.arone_pockethouse.entity.User;

public class DBUserManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBUserManager(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Copies every User field into its column and inserts a new row. A second call without
	 * DeleteUser leaves two rows, and the getters then report whichever row the cursor returns
	 * last.
	 */
	public void AddUser(User user) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", user.getUserName());
		values.put("imageurl", user.getUserImageUrl());
		values.put("sex", user.getUserSex());
		values.put("birthday", user.getUserBirthday());
		values.put("phonenumber",
				user.getUserPhoneNumber());
		values.put("token", user.getUserToken());
		values.put("account", user.getUserAccount());
		values.put("address", user.getUserAddress());
		values.put("age", user.getUserAge());
		values.put("email", user.getUserEmail());
		values.put("profession", user.getUserProfession());
		values.put("userid", user.getUserId());
		// The column is spelled fansccount here, and getUser reads the same spelling, so both
		// places must change together.
		values.put("fansccount", user.getUserFansCount());
		values.put("attentioncount", user.getUserAttentionCount());
		values.put("logindate", user.getUserLoginDate());
		values.put("bindqq", user.getUserBindQQ());
		values.put("bindweibo", user.getUserBindWEIBO());
		values.put("bindweixin", user.getUserBindWEIXIN());
		values.put("thirdid", user.getUserThirdId());
		values.put("thirdname", user.getUserThirdName());
		values.put("thirdaccount", user.getUserThirdAccount());
		values.put("thirdtype", user.getUserThirdType());
		
		db.insert("User", null, values);
	}

	/**
	 * Builds a User from the last row the cursor returns, or returns null if the table is empty.
	 */
	public User getUser() {
		User user = null;
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			String phonenumbe = rawQuery
					.getString(rawQuery
							.getColumnIndex("phonenumber"));
			String name = rawQuery.getString(rawQuery
					.getColumnIndex("name"));
			String birthday = rawQuery.getString(rawQuery
					.getColumnIndex("birthday"));
			String imageurl = rawQuery.getString(rawQuery
					.getColumnIndex("imageurl"));
			String sex = rawQuery.getString(rawQuery
					.getColumnIndex("sex"));
			String token = rawQuery.getString(rawQuery
					.getColumnIndex("token"));
			String bindqq = rawQuery.getString(rawQuery
					.getColumnIndex("bindqq"));
			String bindweibo = rawQuery.getString(rawQuery
					.getColumnIndex("bindweibo"));
			String bindweixin = rawQuery.getString(rawQuery
					.getColumnIndex("bindweixin"));
			String account = rawQuery.getString(rawQuery
					.getColumnIndex("account"));
			String address = rawQuery.getString(rawQuery
					.getColumnIndex("address"));
			String age = rawQuery.getString(rawQuery
					.getColumnIndex("age"));
			String email = rawQuery.getString(rawQuery
					.getColumnIndex("email"));
			String profession = rawQuery.getString(rawQuery
					.getColumnIndex("profession"));
			int userid = rawQuery.getInt(rawQuery
					.getColumnIndex("userid"));
			int fanscount = rawQuery.getInt(rawQuery
					.getColumnIndex("fansccount"));
			int attentioncount = rawQuery.getInt(rawQuery
					.getColumnIndex("attentioncount"));
			String logindate = rawQuery.getString(rawQuery
					.getColumnIndex("logindate"));
			// thirdid is read as an int, while the other third-party columns are read as strings.
			int thirdid = rawQuery.getInt(rawQuery
					.getColumnIndex("thirdid"));
			String thirdname = rawQuery.getString(rawQuery
					.getColumnIndex("thirdname"));
			String thirdaccount = rawQuery.getString(rawQuery
					.getColumnIndex("thirdaccount"));
			String thirdtype = rawQuery.getString(rawQuery
					.getColumnIndex("thirdtype"));
			user = new User();
			user.setUserBirthday(birthday);
			user.setUserImageUrl(imageurl);
			user.setUserName(name);
			user.setUserPhoneNumber(phonenumbe);
			user.setUserSex(sex);
			user.setUserToken(token);
			user.setUserAccount(account);
			user.setUserBindQQ(bindqq);
			user.setUserBindWEIBO(bindweibo);
			user.setUserBindWEIXIN(bindweixin);
			user.setUserAddress(address);
			user.setUserAge(age);
			user.setUserEmail(email);
			user.setUserFansCount(fanscount);
			user.setUserAttentionCount(attentioncount);
			user.setUserProfession(profession);
			user.setUserId(userid);
			user.setUserLoginDate(logindate);
			user.setUserThirdId(thirdid);
			user.setUserThirdName(thirdname);
			user.setUserThirdAccount(thirdaccount);
			user.setUserThirdType(thirdtype);

		}
		rawQuery.close();
		return user;
	}

	/**
	 * Clears every row in User.
	 */
	public void DeleteUser() {
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM User");
	}

	/**
	 * Inserts a minimal row holding only the token, the phone number and a name made by prefixing
	 * a fixed string to the phone number; every other column is left unset.
	 */
	public void storeUser(String phoneNumber,String token) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("token", token);
		values.put("phonenumber", phoneNumber);
		values.put("name", "\ufffd\u00fb\ufffd"+phoneNumber);
		db.insert("User", null, values);
	}

	/**
	 * The column name is concatenated into the SELECT and also passed to getColumnIndex, so it
	 * must exactly match a User column. Returns the last row's value, or null when the table is
	 * empty.
	 */
	public String getSomeString(String column) {
		db = helper.getReadableDatabase();
		String sql = "SELECT " + column + "  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		String name = null;
		while (rawQuery.moveToNext()) {
			name = rawQuery.getString(rawQuery.getColumnIndex(column));
		}
		rawQuery.close();
		return name;
	}

	/**
	 * Reads the name column, which storeUser fills with the prefixed phone number.
	 */
	public String getUserNickName() {
		db = helper.getReadableDatabase();
		String sql = "SELECT name  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		String name = null;
		while (rawQuery.moveToNext()) {
			name = rawQuery.getString(rawQuery.getColumnIndex("name"));
		}
		rawQuery.close();
		return name;
	}

	/**
	 * Returns the last row's phone number, or null with no rows.
	 */
	public String getUserTelNum() {
		db = helper.getReadableDatabase();
		String sql = "SELECT phonenumber  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		String telnum = null;
		while (rawQuery.moveToNext()) {
			telnum = rawQuery.getString(rawQuery.getColumnIndex("phonenumber"));
		}
		rawQuery.close();
		return telnum;
	}

	/**
	 * Returns the last row's token, or null with no rows.
	 */
	public String getUserToken() {
		db = helper.getReadableDatabase();
		String sql = "SELECT token  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		String token = null;
		while (rawQuery.moveToNext()) {
			token = rawQuery.getString(rawQuery.getColumnIndex("token"));
		}
		rawQuery.close();
		return token;
	}

	/**
	 * Returns 0 when the table has no rows.
	 */
	public int getUserId() {
		db = helper.getReadableDatabase();
		String sql = "SELECT userid  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		int id = 0;
		while (rawQuery.moveToNext()) {
			id = rawQuery.getInt(rawQuery.getColumnIndex("userid"));
		}
		rawQuery.close();
		return id;
	}

	/**
	 * Returns the last row's thirdtype, or null with no rows.
	 */
	public String getUserThirdType() {
		db = helper.getReadableDatabase();
		String sql = "SELECT thirdtype  FROM User";

		Cursor rawQuery = db.rawQuery(sql, null);
		String thirdType = null;
		while (rawQuery.moveToNext()) {
			thirdType = rawQuery.getString(rawQuery.getColumnIndex("thirdtype"));
		}
		rawQuery.close();
		return thirdType;
	}

	/**
	 * With no WHERE clause, this sets thirdtype on every row. String.valueOf turns a null argument
	 * into the four-letter text "null", not SQL NULL.
	 */
	public void updateThirdType(String thirdType) {

		db = helper.getWritableDatabase();
		String sql = "update User set thirdtype" + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(thirdType) });
	}

	/**
	 * Like every update below it, this rewrites the column on all rows, and a null argument is
	 * stored as the text "null".
	 */
	public void updateUserName(String userName) {

		db = helper.getWritableDatabase();
		String sql = "update User set name" + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(userName) });
	}

	/**
	 * Overwrites phonenumber on every row.
	 */
	public void updatePhone(String phone) {
		db = helper.getWritableDatabase();
		String sql = "update User set phonenumber" + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(phone) });
	}

	/**
	 * Overwrites sex on every row.
	 */
	public void updateUserSex(String sex) {
		db = helper.getWritableDatabase();
		String sql = "update User set sex" + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(sex) });
	}

	/**
	 * Overwrites birthday on every row.
	 */
	public void updateBirthDate(String birthday) {
		db = helper.getWritableDatabase();
		String sql = "update User set birthday" + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(birthday) });
	}

	// The column name cannot be bound, only the value.
	public void updateSomeString(String column, String someString) {
		db = helper.getWritableDatabase();
		// Like the fixed-column updates, this has no WHERE clause and applies to every row.
		String sql = "update User set " + column + " =  ?";
		db.execSQL(sql, new Object[] { String.valueOf(someString) });
	}
}

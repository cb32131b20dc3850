/*
 * Defines and versions the main app database, with five tables: user profile, model, homepage,
 * layer and model photo records. Table and column names are public constants, so the manager
 * classes build their SQL from the same strings. One instance per process comes from the
 * synchronized lazy accessor. A new file gets all five tables from onCreate. An existing file runs
 * onUpgrade, whose branches, chosen by the starting version, create, alter or rebuild the Model,
 * Homepage, Layer and ModelPhotos tables.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TAG = "DBHelper";

	/** 数据库信息 */
	public static final String DB_NAME = "pocketHouse.db"; // 数据库名称

	/**
	 * This is the User table's key column. It shares its string with KEY_MODEL_ID and
	 * KEY_MODEL_PHOTOS_ID, which works because a column name only has to be unique within one
	 * table.
	 */
	public static final String KEY_ID = "id";// 编号

	// Model Table(模型表)
	public static final String KEY_MODEL_ID = "id";// 编号
	public static final String KEY_MODEL_MOEDLID = "modelID";// 模型ID
	public static final String KEY_MODEL_BRAND = "brand";// 品牌信息
	public static final String KEY_MODEL_PRICE = "price";// 价格
	public static final String KEY_MODEL_SCALE = "scale";// 比例
	public static final String KEY_MODEL_GOODSURL = "goodsurl";// 商品链接
	public static final String KEY_MODEL_THUMB = "thumb";// 缩略图存储地址
	public static final String KEY_MODEL_DOWNLOADURL = "modeldownloadurl";// 模型下载地址
	public static final String KEY_MODEL_SAVEPATH = "savepath";// 缩略图本地存储地址
	public static final String KEY_MODEL_MOEDSAVEPATH = "modelsavepath";// 模型本地存储地址
	public static final String KEY_MODEL_NAME = "name";// 模型名字
	public static final String KEY_MODEL_HEIGHT = "height";// 模型高度
	public static final String KEY_MODEL_WIDTH = "width";// 模型宽度
	public static final String KEY_MODEL_LENGTH = "length";// 模型长度
	public static final String KEY_MODEL_CATEGORY = "category";//模型种类
	public static final String KEY_MODEL_CATEGORYID = "categoryID";//模型种类编号
	
	// USER Table(用户信息)
	public static final String KEY_USER_ID = "userid";// 用户编号
	public static final String KEY_USER_NAME = "name";// 用户名
	public static final String KEY_USER_ACCOUNT = "account";// 用户账号
	public static final String KEY_USER_THIRD_ID = "thirdid";// 第三方账户编号
	public static final String KEY_USER_THIRD_TYPE = "thirdtype";// 第三方账户类型
	public static final String KEY_USER_THIRD_ACCOUNT = "thirdaccount";// 第三方账户名
	public static final String KEY_USER_THIRD_NAME = "thirdname";// 第三方名
	public static final String KEY_USER_PHONENUMBER = "phonenumber";// 电话号码
	public static final String KEY_USER_IMAGEURL = "imageurl";// 头像路径
	public static final String KEY_USER_BINDQQACCOUNT = "bindqq";// 绑定QQ账号
	public static final String KEY_USER_BINDWEIBOACCOUNT = "bindweibo";// 绑定微博账号
	public static final String KEY_USER_BINDWEIXINACCOUNT = "bindweixin";// 绑定微信账号
	public static final String KEY_USER_EMAIL = "email";// 邮箱
	public static final String KEY_USER_AGE = "age";// 年龄
	public static final String KEY_USER_BIRTHDAY = "birthday";// 生日日期
	public static final String KEY_USER_ADDRESS = "address";// 地址
	public static final String KEY_USER_SEX = "sex";// 性别
	public static final String KEY_USER_TOKEN = "token";// 令牌
	public static final String KEY_USER_PROFESSION = "profession";// 职业

	public static final String KEY_USER_FANS_COUNT = "fansccount";// 粉丝数量
	public static final String KEY_USER_ATTENTION_COUNT = "attentioncount";// 关注数量

	public static final String KEY_USER_RECENT_LOGIN_DATE = "logindate";// 用户最近一次登录的时间
	
	//Homepage Table（主页表）
	public static final String KEY_HOMEPAGE_SID = "sid";// 主页编号
	/**
	 * The Homepage and Layer tables both have a column named type. Likewise, name appears in both
	 * User and Model.
	 */
	public static final String KEY_HOMEPAGE_TYPE = "type";// 主页类型
	public static final String KEY_HOMEPAGE_MODIFTDATE = "modifyDate";// 修改日期
	public static final String KEY_HOMEPAGE_STARTDATE = "startDate";// 开始日期
	public static final String KEY_HOMEPAGE_ENDDATE = "endDate";// 结束日期
	public static final String KEY_HOMEPAGE_URL = "url";// 主页链接
	public static final String KEY_HOMEPAGE_LOCATION = "location";// 主页位置
	
	//Layer Table(图层表)
	public static final String KEY_LAYER_PLANID ="layerplanid";//方案编号
	public static final String KEY_LAYER_TYPE = "type";// 图层类型
	public static final String KEY_LAYER_BACKGROUND = "backgroundUrl";// 背景url
	public static final String KEY_LAYER_THUMB = "thumbUrl";// 缩略图url
	public static final String KEY_LAYER_GOODSURL = "goodsUrl";// 商品url
	public static final String KEY_LAYER_PICURL = "picUrl";// 图片url
	public static final String KEY_LAYER_DATE = "date";// 日期
	public static final String KEY_LAYER_GOODSID = "goodsID";// 商品ID

	//ModelPhotos Table
	public static final String KEY_MODEL_PHOTOS_ID = "id";// 编号
	public static final String KEY_MODEL_PHOTOS_MOEDLID = "modelID";//模型ID
	public static final String KEY_MODEL_PHOTOS_SAVENAME = "saveName";// 模型图片存储名子
	public static final String KEY_MODEL_PHOTOS_URL = "url";// 模型图片存储地址

	/** 表名 */
	public static final String TABLE_USER = "User";
	public static final String TABLE_MODEL = "Model";
	public static final String TABLE_HOMEPAGE = "Homepage";
	public static final String TABLE_LAYER = "Layer";
	public static final String TABLE_MODEL_PHOTOS = "ModelPhotos";
	

	/**
	 * Raising this makes the framework call onUpgrade with the stored and new versions on the next
	 * open. A file with no stored version goes through onCreate instead. Each new schema step
	 * needs a matching branch in onUpgrade.
	 */
	public static final int DB_VERSION = 7; // 数据库版本
	/**
	 * The helper and the connection it opens are shared by DBHomePageManager, DBLayerManager and
	 * any other caller of getInstance.
	 */
	private static DBHelper mInstance = null; // 数据库帮助类的实例

	

	/**
	 * 私有的构造方法，确保为单例
	 * 
	 * @param context
	 */
	private DBHelper(Context context) {

		// Null passes no cursor factory, so queries return the default cursor type.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 建立一个启用数据库连接的帮助类
	 * 
	 * @param context
	 *            给定的上下文，以供使用
	 * @return 返回OpenHelper实例类
	 */
	public static synchronized DBHelper getInstance(Context context) {
		// 检测静态变量是否为空
		if (mInstance == null) {
			// 需要保证只有一个DBHelper被建立
			mInstance = new DBHelper(context);
		}
		// Once the instance exists, the context given on later calls is ignored.
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i(TAG, "onCreate");
		// id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row inserted without
		// it gets the next integer automatically. userid is an ordinary column with no uniqueness
		// rule.
		String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER
				+ " (" + KEY_ID + " INTEGER PRIMARY KEY, " 
				+ KEY_USER_NAME + " TEXT," 
				+ KEY_USER_ID + " INTEGER," 
				+ KEY_USER_ACCOUNT + " TEXT," 
				+ KEY_USER_ADDRESS + " TEXT," 
				+ KEY_USER_BINDQQACCOUNT + " TEXT,"
				+ KEY_USER_BINDWEIBOACCOUNT + " TEXT," 
				+ KEY_USER_BINDWEIXINACCOUNT + " TEXT," 
				+ KEY_USER_AGE + " TEXT,"
				+ KEY_USER_EMAIL + " TEXT,"
				 + KEY_USER_RECENT_LOGIN_DATE +" TEXT,"
				 + KEY_USER_PROFESSION +" TEXT,"
				 + KEY_USER_PHONENUMBER +" TEXT,"
				 + KEY_USER_IMAGEURL +" TEXT,"
				 + KEY_USER_SEX + " TEXT,"
				 + KEY_USER_TOKEN +" TEXT,"
				 + KEY_USER_BIRTHDAY +" TEXT,"
				 + KEY_USER_FANS_COUNT +" INTEGER,"
				 + KEY_USER_ATTENTION_COUNT +" INTEGER,"
				 + KEY_USER_THIRD_ID +" INTEGER,"
				 + KEY_USER_THIRD_ACCOUNT +" TEXT,"
				 + KEY_USER_THIRD_NAME +" TEXT,"
				 + KEY_USER_THIRD_TYPE +" TEXT" + ")";
		db.execSQL(CREATE_USER_TABLE);
		// Model has no primary key or unique column, so the same model id can sit in several rows.
		// FLOAT columns get real-number affinity in SQLite.
		String CREATE_MODEL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODEL
				+ " (" + KEY_MODEL_ID + " INTEGER , " 
				+ KEY_MODEL_BRAND + " TEXT," 
				+KEY_MODEL_MOEDLID +" INTEGER,"
				+KEY_MODEL_MOEDSAVEPATH +" TEXT,"
				+KEY_MODEL_SAVEPATH +" TEXT,"
				+KEY_MODEL_DOWNLOADURL+" TEXT,"
				+ KEY_MODEL_HEIGHT +" FLOAT,"
				+ KEY_MODEL_LENGTH + " FLOAT,"
				+ KEY_MODEL_PRICE +" FLOAT,"
				+ KEY_MODEL_SCALE + " TEXT,"
				+ KEY_MODEL_GOODSURL +" TEXT,"
				+ KEY_MODEL_NAME + " TEXT," 
				+ KEY_MODEL_CATEGORY + " TEXT," 
				+ KEY_MODEL_CATEGORYID + " INTEGER,"
				+ KEY_MODEL_THUMB + " TEXT,"
				+ KEY_MODEL_WIDTH + " FLOAT"
				+ ")";
		db.execSQL(CREATE_MODEL_TABLE);
		
		// Homepage has no key either. DBHomePageManager.UpdateHomePage keeps one row per sid by
		// deleting before inserting.
		String CREATE_HOMEPAGE_TABLE ="CREATE TABLE IF NOT EXISTS "+TABLE_HOMEPAGE+" (" +
				KEY_HOMEPAGE_SID +" INTEGER,"
					+KEY_HOMEPAGE_TYPE +" TEXT,"
					+KEY_HOMEPAGE_MODIFTDATE +" TEXT,"
					+KEY_HOMEPAGE_STARTDATE +" TEXT,"
					+KEY_HOMEPAGE_ENDDATE +" TEXT,"
					+KEY_HOMEPAGE_URL +" TEXT,"
					+KEY_HOMEPAGE_LOCATION +" TEXT "
					+ ")";
		
		db.execSQL(CREATE_HOMEPAGE_TABLE);
		
		// DBLayerManager.AddLayer matches rows by plan id plus thumbnail url and updates instead
		// of inserting when that pair exists. The plan id is stored as TEXT.
		String CREATE_LAYER_TABLE ="CREATE TABLE IF NOT EXISTS "+TABLE_LAYER+" (" 
				+ KEY_LAYER_PLANID + " TEXT,"
				+ KEY_LAYER_TYPE + " TEXT,"
				+ KEY_LAYER_BACKGROUND + " TEXT,"
				+ KEY_LAYER_THUMB + " TEXT," 
				+ KEY_LAYER_GOODSURL + " TEXT," 
				+ KEY_LAYER_PICURL + " TEXT," 
				+ KEY_LAYER_DATE + " TEXT,"
				+ KEY_LAYER_GOODSID + " TEXT "
				+ ")";
		db.execSQL(CREATE_LAYER_TABLE);
		// The layout is the same as the ModelPhotos statement at the end of onUpgrade, so new and
		// upgraded files get the same columns for this table.
		String CREATE_MODEL_PHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODEL_PHOTOS + 
				" (" + KEY_MODEL_PHOTOS_ID + "  INTEGER," 
				+ KEY_MODEL_PHOTOS_MOEDLID + "  INTEGER," 
				+ KEY_MODEL_PHOTOS_SAVENAME+ " TEXT," 
				+ KEY_MODEL_PHOTOS_URL +" TEXT " + " )";
		db.execSQL(CREATE_MODEL_PHOTOS_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int CurrentVersion, int NewVersion) {

		Log.i(TAG, "onUpgrade");
		Log.i(TAG, "oldVersion=" + CurrentVersion+ "newVersion="+NewVersion);

		// Runs for any upgrade starting at version 1; IF NOT EXISTS leaves an existing Model table
		// as it is.
		if (CurrentVersion == 1) {

			// This repeats the onCreate layout, so a file coming from version 1 gets Model with
			// the category columns already present and never needs the version 2 ALTER branch.
			String CREATE_MODEL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODEL
					+ " (" + KEY_MODEL_ID + " INTEGER , " 
					+ KEY_MODEL_BRAND + " TEXT," 
					+KEY_MODEL_MOEDLID +" INTEGER,"
					+KEY_MODEL_MOEDSAVEPATH +" TEXT,"
					+KEY_MODEL_SAVEPATH +" TEXT,"
					+KEY_MODEL_DOWNLOADURL+" TEXT,"
					+ KEY_MODEL_HEIGHT +" FLOAT,"
					+ KEY_MODEL_LENGTH + " FLOAT,"
					+ KEY_MODEL_PRICE + " FLOAT,"
					+ KEY_MODEL_SCALE + " TEXT,"
					+ KEY_MODEL_GOODSURL +" TEXT,"
					+ KEY_MODEL_NAME + " TEXT," 
					+ KEY_MODEL_CATEGORY + " TEXT," 
					+ KEY_MODEL_CATEGORYID + " INTEGER,"
					+ KEY_MODEL_THUMB + " TEXT,"
					+ KEY_MODEL_WIDTH + " FLOAT"
					+ ")";
			db.execSQL(CREATE_MODEL_TABLE);
		}
		else if(CurrentVersion==2){
			// ALTER TABLE ADD COLUMN throws if the column already exists, so this pair must only
			// run on a Model table that lacks both columns; here that is a start at version 2.
			String addColumnSQL = "ALTER TABLE " + TABLE_MODEL
					+ " ADD COLUMN " + KEY_MODEL_CATEGORY + " TEXT   "
					;
			// The two columns go in separate statements because SQLite's ALTER TABLE adds one
			// column per statement.
			db.execSQL(addColumnSQL);
			addColumnSQL = "ALTER TABLE " + TABLE_MODEL
					+ " ADD COLUMN " + KEY_MODEL_CATEGORYID + " INTEGER "
					;
			db.execSQL(addColumnSQL);
			
		}
		// Unlike the if/else above, the remaining checks are separate ifs, so one upgrade runs
		// every later step that applies. For example, going from 3 to 7 rebuilds Homepage, creates
		// Layer and then creates ModelPhotos.
		if (CurrentVersion <= 3) {
            // Dropping first discards every stored Homepage row, so the table is recreated with
            // the current columns even if an older layout existed under the same name.
            String DELETE_HOMEPAGE = "drop table if exists " + TABLE_HOMEPAGE;
            db.execSQL(DELETE_HOMEPAGE);
            String CREATE_HOMEPAGE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_HOMEPAGE+" (" +
    				KEY_HOMEPAGE_SID +" INTEGER,"
    				+KEY_HOMEPAGE_TYPE +" TEXT,"
    				+KEY_HOMEPAGE_MODIFTDATE +" TEXT,"
    				+KEY_HOMEPAGE_STARTDATE +" TEXT,"
    				+KEY_HOMEPAGE_ENDDATE +" TEXT,"
    				+KEY_HOMEPAGE_URL +" TEXT,"
    				+KEY_HOMEPAGE_LOCATION +" TEXT "
    				+ ")";
    		
    		db.execSQL(CREATE_HOMEPAGE_TABLE);
        }
		
		if (CurrentVersion <=4) {
            // IF NOT EXISTS leaves a Layer table that is already present untouched, with whatever
            // columns it had.
            String CREATE_LAYER_TABLE ="CREATE TABLE IF NOT EXISTS "+TABLE_LAYER+" (" + KEY_LAYER_PLANID + " TEXT,"
    				+ KEY_LAYER_TYPE + " TEXT,"
    				+ KEY_LAYER_BACKGROUND + " TEXT,"
    				+ KEY_LAYER_THUMB + " TEXT," 
    				+ KEY_LAYER_GOODSURL + " TEXT," 
    				+ KEY_LAYER_PICURL + " TEXT," 
    				+ KEY_LAYER_DATE + " TEXT,"
    				+ KEY_LAYER_GOODSID + " TEXT " + " )";
    		db.execSQL(CREATE_LAYER_TABLE);
        }
		
		// Runs for any upgrade starting at version 5; the ALTER throws if Layer already has goodsID.
		if (CurrentVersion==5) {
			String addColumnSQL = "ALTER TABLE " + TABLE_LAYER
					+ " ADD COLUMN " + KEY_LAYER_GOODSID + " TEXT "
					;
			db.execSQL(addColumnSQL);
		}
		
		// Every upgrade reaches this block because DB_VERSION is 7, so from 6 it is the only step
		// run. IF NOT EXISTS keeps an existing ModelPhotos table.
		if (NewVersion==7) {
			String CREATE_MODEL_PHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODEL_PHOTOS + 
					" (" + KEY_MODEL_PHOTOS_ID + "  INTEGER," 
					+ KEY_MODEL_PHOTOS_MOEDLID + "  INTEGER," 
					+ KEY_MODEL_PHOTOS_SAVENAME+ " TEXT," 
					+ KEY_MODEL_PHOTOS_URL +" TEXT " + " )";
			db.execSQL(CREATE_MODEL_PHOTOS_TABLE);
		}
	}
}

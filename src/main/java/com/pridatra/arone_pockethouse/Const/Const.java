/*
 * Collects the app's shared constants in one class: broadcast and key strings, integer status and
 * message codes grouped by feature, order status codes, picker option arrays, and file-system
 * paths. The paths are built once, when the class is first initialized, by appending fixed folder
 * and file names to the external storage directory. Two fields are mutable statics that any code
 * can change at run time.
 */
package com.pridatra.arone_pockethouse.Const;

import android.os.Environment;

public class Const {
	public static final String CHANGEVIEW = "change_view";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String HAVENEWINF = "have_new_inf";
	public static final String CLEARALLINF = "clear_all";
	public static final String REFLESHINF = "reflesh_inf";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String ERROR_COM = "ERROR";
	public static final String IS_RECEIVE = "isreceive";

	/**
	 * Third-party account types are numbered from 1 to 3.
	 */
	public static final int UserThirdType_QQ = 1;
	public static final int UserThirdType_WEIXIN = 2;
	public static final int UserThirdType_WEIBO = 3;
	public static final String IMAGEURL_PROJECTNAME = "";
	public static final String IMAGEURL_MODELNAME = "";
	public static final String IMAGEURL_GENERALNAME = "http://images.example/";
	public static final String QINIUYUNIMAGE_PROJECTNAME = "tocdesign";
	public static final String QINIUYUNIMAGE_MODELNAME = "tocmodel";
	public static final String QINIUYUNIMAGE_GENERALNAME = "tocpic";
	public static final String CONST_TEXTURE = "texture";
	/**
	 * Not final, so this flag is shared mutable state that any class can overwrite; it starts at
	 * 0.
	 */
	public static int IS_FIRST_FLAG = 0;

	public static final int COUPON_GETDATE_SUCCESS = 7;
	public static final int COUPON_MOREDATE_SUCCESS = 8;
	public static final int COUPON_GETDATE_FAIL = 9;

	public static final float SCALE=0.105F;

	/**
	 * Evaluated once at class initialization, so if the external storage directory changes later
	 * these strings still point at the old location.
	 */
	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels";
	public static final String ROOT_DIR_DES = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels_des";
	/**
	 * The bg, back, thumb and texture folders are subfolders of ROOT_DIR, whereas ROOT_DIR_DES and
	 * the share folder sit beside it at the storage root.
	 */
	public static final String ROOT_DIR_BG = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels/bg";
	public static final String ROOT_DIR_BACK = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels/back";
	public static final String ROOT_DIR_THUMB = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels/thumb";
	public static final String ROOT_DIR_TEXTURE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/imodels/texture";
	public static final String ROOT_DIR_SHARETHUMB = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/share";
	public static final String HOMEPAGE_URL = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/homapages";
	/**
	 * The three homepage image paths are files inside the HOMEPAGE_URL folder and must keep the
	 * same folder spelling for the files to be found there.
	 */
	public static final String HOMEPAGE_NORMAL = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/homapages/normal.jpg";
	public static final String HOMEPAGE_FESTIVAL1 = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/homapages/festivalone.jpg";
	public static final String HOMEPAGE_FESTIVAL2 = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/homapages/festivaltwo.jpg";

	public static final int LOAD_MODEL = 900;

	public static final int MYCOLLECTWAREURL=1;
	public static final int MYCOLLECTSHOPURL=2;
	public static final int WARELISTURL =3;
	/**
	 * Order status codes run from 0 to 8 and then jump to 10 for a closed order; no constant here
	 * takes 9.
	 */
	public static final int MYORDER_ALL=0;//全部订单
	public static final int MYORDER_WAITPAY=1;//待付款
	public static final int MYORDER_WAITSEND=2;//待发货
	public static final int MYORDER_WAITRECEIVE=3;//待收货
	public static final int MYORDER_WAITEVALUATE=4;//待评价
	public static final int MYORDER_RETURNING_APPLYING=5;//退货进行中(申请中)
	public static final int MYORDER_RETURN_ING=6;//退货中
	public static final int MYORDER_RETURN_OK=7;//退货成功
	public static final int MYORDER_EVALAUATE_OK=8;//已评价
	public static final int MYORDER_CLOSE=10;//关闭
	/**
	 * Plan result codes 0 to 6 overlap the order codes, and the coupon codes 7 to 9 overlap them
	 * too, so a value alone does not tell which group it belongs to.
	 */
	public static final int PLAN_GETDATE_SUCCESS=0;
	public static final int PLAN_MOREDATE_SUCCESS=1;
	public static final int PLAN_PRAISE_SUCCESS=2;
	public static final int PLAN_COLLECT_SUCCESS=3;
	public static final int PLAN_GETDATE_FAIL=4;
	public static final int PLAN_DELETE_SUCCESS=5;
	public static final int PLAN_DELETE_FAIL=6;
	public static final String DeviceInfoFileName="DeviceInfo";
	public static final String DeviceInfo_XGToken="xingeToken";


	/**
	 * Four consecutive codes, 10000 to 10003, for the start, in-progress, completed and error
	 * stages of a task.
	 */
	public static final int START = 10000;
	public static final int HANDLING = 10001;
	public static final int COMPLETED = 10002;
	public static final int ERROR = 10003;


	/**
	 * A second mutable static flag, separate from IS_FIRST_FLAG; both start at 0 and nothing in
	 * this class links them.
	 */
	public static int IS_FIRST = 0;

	public static final int AndroiddeviceType = 0;

	/**
	 * 取消订单理由
	 */
	public static final String[] cancel_order_items = new String[] {"我不想买了", "信息填写错误，重新拍", "卖家缺货",
			"其他原因"};

	/**
	 * 退货理由
	 */
	public static final String[] return_good_items = new String[] {"我不想买了", "购买的商品有瑕疵", "购买的商品不是正品",
			"其他原因"};


	public static final String PERCENT = "PERCENT";

	/**
	 * GPSFILE names a store holding two entries, read and written under the longitude and latitude
	 * keys.
	 */
	public static final String GPSFILE = "GPS";
	public static final String GPSFILE_LONGITUDE = "longitude";
	public static final String GPSFILE_LATITUDE = "latitude";

	public static final String PLANCITY_ACTION = "com.city";

	// 事件状态
	public static final int EVENT_MINUS = 202;

	/**
	 * Event codes 201 to 207 are each distinct, although they are declared out of numeric order.
	 */
	public static final int EVENT_MINUSALL = 203;
	// like状态
	public static final int EVEVT_LIKE = 205;

	public static final int FUR_INF = 206;
	// 加入喜欢状态
	public static final int EVEVT_ADD_LIKE = 204;

	/**
	 * A thread count, not an event code, even though it sits among the event constants.
	 */
	public static final int MAX_DOWNLOAD_THREAD = 3;
	// 截图事件
	public static final int EVEVT_SCREENSHOT = 201;
	// 模型缩略图下载事件
	public static final int DOWNLOADMODELTHUMB = 207;
}

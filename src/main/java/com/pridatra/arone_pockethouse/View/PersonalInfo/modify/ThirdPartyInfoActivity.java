/*
 * Shows which of three third-party accounts (QQ, WeChat, Weibo) are linked to the signed-in user
 * and lets each row bind or unbind its account. onCreate looks up the views and reads a locally
 * stored comma-joined list of type codes. It then reads the intent's "thirdtype" array and "token"
 * and marks a row as bound for each code "1", "2" or "3". Binding runs the social SDK's OAuth,
 * fetches platform info and then sends the account id to the server on a worker thread through
 * handleThirdBind. Unbinding sends UnBindThirdAccount from a worker thread in the three unbind
 * methods. Worker threads report back through the handler, whose message codes set each row's
 * icon, label and bound flag on the main thread.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：第三方绑定页面
 * */
public class ThirdPartyInfoActivity extends Activity {

	public final static String TAG = "ThirdPartyInfoActivity";

	private ImageButton thirdpartyinfo_back_btn;
	private RelativeLayout bind_qq, bind_weibo, bind_weixin;
	private ImageView icon_qq, icon_weibo, icon_weixin;
	private TextView info_qq, info_weibo, info_weixin;

	/**
	 * These flags choose between bind and unbind when a row is tapped. initUI sets them from the
	 * intent, the handler updates them, and the unbind workers also clear them.
	 */
	private boolean IsBindQQ, IsBindWEIBO, IsBindWEIXIN;
	/**
	 * These are the account ids sent with bind and unbind requests. Each is loaded from the local
	 * store keys "bindqq", "bindweixin" and "bindweibo" when the row starts bound, or taken from
	 * the SDK callback during a bind.
	 */
	private String ThirdQQAccount, ThirdWEIBOAccount, ThirdWEIXINAccount;
	private String type;
	/**
	 * This is the comma-separated list of bound type codes from the local store, and its length
	 * decides whether an unbind is allowed. For example, "0,1" has length 3 and so counts as one
	 * account, while "0,1,3" has length 5. It is rewritten and saved after each successful bind or
	 * unbind.
	 */
	private String thirdBind = "";
	/**
	 * This comes from the intent and is used only by initUI to draw the starting state. Unbind
	 * permission is decided by thirdBind instead.
	 */
	private String[] thirdType;
	private UserFunctions userfunction;

	/**
	 * These are handler message codes, four per platform. They differ from the server type codes 1
	 * = QQ, 2 = WeChat and 3 = Weibo that are passed to UserFunctions.
	 */
	public static final int BIND_QQ_SUCCESS = 0; // 绑定qq成功
	public static final int BIND_QQ_FAIL = 1; // 绑定qq失败
	public static final int UNBIND_QQ_SUCCESS = 2; // 解绑qq成功
	public static final int UNBIND_QQ_FAIL = 3; // 解绑qq失败
	public static final int BIND_WEIXIN_SUCCESS = 4; // 绑定weixin成功
	public static final int BIND_WEIXIN_FAIL = 5; // 绑定weixin失败
	public static final int UNBIND_WEIXIN_SUCCESS = 6; // 解绑weixin成功
	public static final int UNBIND_WEIXIN_FAIL = 7; // 解绑weixin失败
	public static final int BIND_WEIBO_SUCCESS = 8; // 绑定weibo成功
	public static final int BIND_WEIBO_FAIL = 9; // 绑定weibo失败
	public static final int UNBIND_WEIBO_SUCCESS = 10; // 解绑weibo成功
	public static final int UNBIND_WEIBO_FAIL = 11; // 解绑weibo失败

	/**
	 * This is the social SDK service obtained under the descriptor "com.umeng.login". All three
	 * login flows share it for OAuth and platform-info calls.
	 */
	private UMSocialService mController;

	/**
	 * Session token taken from the intent; it is sent with every bind and unbind request.
	 */
	private String token;
	private DBUserManager usermanager;

	/**
	 * True when a non-empty phone number is stored locally. It lets an unbind go ahead even when
	 * thirdBind lists only one account.
	 */
	private boolean isPhoneUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thirdparty);
		// Registers this activity in the application-wide list kept by ApplicationConst.
		ApplicationConst.getInstance().addActivity(this);
		// The order matters: initdata finds the views and creates usermanager, which initUI then
		// uses, and listeners are attached last.
		initdata();
		initUI();
		setOnclickListener();
	}

	private void initdata() {
		thirdpartyinfo_back_btn = (ImageButton) findViewById(R.id.thirdpartyinfo_back_btn);

		icon_qq = (ImageView) findViewById(R.id.qq_icon);
		icon_weibo = (ImageView) findViewById(R.id.weibo_icon);
		icon_weixin = (ImageView) findViewById(R.id.weixin_icon);

		info_qq = (TextView) findViewById(R.id.info_qq);
		info_weibo = (TextView) findViewById(R.id.info_weibo);
		info_weixin = (TextView) findViewById(R.id.info_weixin);

		bind_qq = (RelativeLayout) findViewById(R.id.bind_qq);
		bind_weibo = (RelativeLayout) findViewById(R.id.bind_weibo);
		bind_weixin = (RelativeLayout) findViewById(R.id.bind_weixin);

		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		userfunction = new UserFunctions();
		usermanager = new DBUserManager(this);

		// Held for the life of the activity and updated in memory alongside the store after each
		// bind or unbind.
		thirdBind = usermanager.getUserThirdType();
	}

	private void initUI() {
		Intent i = getIntent();
		// getStringArrayExtra returns null when the extra is absent. The loop below is then
		// skipped, and every row keeps its layout default with its flag false.
		thirdType = i.getStringArrayExtra("thirdtype");
		token = i.getStringExtra("token");
		// Both a null number and an empty string mean the user has no phone login.
		if (usermanager.getUserTelNum() != null
				&& !usermanager.getUserTelNum().equalsIgnoreCase(""))
			isPhoneUser = true;
		if (thirdType != null) {
			// Each code marks one row as bound. Unknown codes are ignored, and a repeated code
			// just repeats the same settings.
			for (int j = 0; j < thirdType.length; j++) {
				type = thirdType[j];
				if (type.equalsIgnoreCase("1")) {// qq登录
					Log.i(TAG, "qq登录");
					icon_qq.setImageResource(R.drawable.qq_bind);
					info_qq.setText("已绑定");
					info_qq.setTextColor(getResources().getColor(R.color.blue));
					// The bound account id comes from the local store rather than the intent, so
					// that a later unbind has an id to send.
					ThirdQQAccount = usermanager.getSomeString("bindqq");
					Log.i(TAG, "已绑定QQ=" + ThirdQQAccount);
					IsBindQQ = true;
				} else if (type.equalsIgnoreCase("2")) {// 微信登录
					icon_weixin.setImageResource(R.drawable.weixin_bind);
					info_weixin.setText("已绑定");
					info_weixin.setTextColor(getResources()
							.getColor(R.color.blue));
					Log.i(TAG, "微信登录");
					ThirdWEIXINAccount = usermanager.getSomeString("bindweixin");
					Log.i(TAG, "已绑定weixin=" + ThirdWEIXINAccount);
					IsBindWEIXIN = true;
				} else if (type.equalsIgnoreCase("3")) {// 微博登录
					Log.i(TAG, "微博登录");
					icon_weibo.setImageResource(R.drawable.weibo_bind);
					info_weibo.setText("已绑定");
					info_weibo.setTextColor(getResources()
							.getColor(R.color.blue));
					// 获取已绑定的新浪微博uid
					ThirdWEIBOAccount = usermanager.getSomeString("bindweibo");
					Log.i(TAG, "已绑定weibo=" + ThirdWEIBOAccount);
					IsBindWEIBO = true;
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes the activity explicitly before the default back handling; the back button below
		// routes here too.
		finish();
		super.onBackPressed();
	}

	private void setOnclickListener() {

		thirdpartyinfo_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Each row reads its flag when tapped. A row showing "bound" unbinds, and any other row
		// starts the OAuth bind flow.
		bind_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsBindQQ) { // 解绑qq
					unbindQQ();
				} else { // 绑定qq
					login_qq();
				}
			}
		});

		bind_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsBindWEIBO) { // 解绑weibo
					unbindWEIBO();
				} else { // 绑定weibo
					login_weibo();
				}
			}
		});

		bind_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsBindWEIXIN) { // 解绑weixin
					unbindWEIXIN();
				} else { // 绑定微信
					login_weixin();
				}
			}
		});
	}

	// ////////////////////////////////绑定qq///////////////////////////////
	/**
	 * qq登录
	 */

	private void login_qq() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID， 参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registers the QQ handler with the SDK before the OAuth call below. A new handler is
		// registered on every tap.
		qqSsoHandler.addToSocialSDK();

		mController.doOauthVerify(this, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权开始",
								Toast.LENGTH_SHORT).show(); // 开始授权时，可以在这里加入弹框提示
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权错误",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权完成",
								Toast.LENGTH_SHORT).show();
						Log.i(TAG, "qqvalue=" + value);
						// The QQ id bound to the user is the auth bundle's "uid", or null when
						// absent. The platform info fetched next is only logged.
						ThirdQQAccount = value.getString("uid", null);
						Log.i(TAG, "ThirdQQAccount=" + ThirdQQAccount);

						// Platform info is requested only after authorization completes, and the
						// server bind happens inside this callback.
						mController.getPlatformInfo(
								ThirdPartyInfoActivity.this,
								SHARE_MEDIA.QQ,
								new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										Toast.makeText(
												ThirdPartyInfoActivity.this,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();

									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// handleThirdBind runs only for status 200 with a non-null
										// map. Any other status is only logged.
										if (status == 200 && info != null) {
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
												Log.i(TAG, "key=" + key);
											}
											Log.d(TAG, sb.toString());
											handleThirdBind(ThirdQQAccount, 1);
										} else {
											Log.d("QQTestData", "发生错误：" + status);
										}
									}
								});

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// ///////////////////////////////////////绑定微博///////////////////////////////

	/**
	 * weibo登录
	 */
	private void login_weibo() {

		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// Here onComplete only shows a success or failure toast. The bind itself is driven by the
		// getPlatformInfo call below, which is issued straight after doOauthVerify rather than
		// from its callback.
		mController.doOauthVerify(this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							Toast.makeText(ThirdPartyInfoActivity.this, "授权成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ThirdPartyInfoActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});

		mController.getPlatformInfo(ThirdPartyInfoActivity.this,
				SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
						Toast.makeText(ThirdPartyInfoActivity.this,
								"获取平台数据开始...", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// The Weibo bind is sent only on status 200 with a non-null map.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString()
										+ "\r\n");
								Log.i(TAG, "key=" + key);
								// The Weibo id is read from the info map's "uid" key. If that key
								// is missing, ThirdWEIBOAccount keeps whatever value it already
								// held, which may be null.
								if (key.equals("uid"))
									ThirdWEIBOAccount = info.get(key)
											.toString();
								Log.i(TAG, "uid=" + ThirdWEIBOAccount);
							}

							// Runs after the loop so that the "uid" found anywhere in the map is
							// the one that gets bound.
							handleThirdBind(ThirdWEIBOAccount, 3);
							Log.d("WEIBOTestData", sb.toString());
						} else {
							Log.d("WEIBOTestData", "发生错误：" + status);
						}
					}
				});
	}

	// ///////////////////////////绑定微信/////////////////////////////////

	/**
	 * 微信登录
	 */
	private void login_weixin() {

		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		// Registers the WeChat handler with the SDK before the OAuth call below.
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权开始",
								Toast.LENGTH_SHORT).show(); // 开始授权时，可以在这里加入弹框提示
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权错误",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权完成",
								Toast.LENGTH_SHORT).show();

						// As with QQ, platform info is fetched only once authorization completes,
						// and the bind is sent from its callback.
						mController.getPlatformInfo(
								ThirdPartyInfoActivity.this,
								SHARE_MEDIA.WEIXIN,
								new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										Toast.makeText(
												ThirdPartyInfoActivity.this,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
												// The WeChat id bound to the user is the "openid"
												// entry of the platform info, not a field of the
												// auth bundle.
												if (key.equals("openid"))
													ThirdWEIXINAccount = info
															.get(key)
															.toString();
											}
											Log.d("TestData", sb.toString());
											// If no "openid" key was present, the id sent is
											// whatever ThirdWEIXINAccount already held.
											handleThirdBind(ThirdWEIXINAccount, 2);
										} else {
											Log.d("TestData",
													"发生错误：" + status);
										}
									}

								});

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(ThirdPartyInfoActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/*
	 * 解绑qq
	 */
	private void unbindQQ() {
		// 判断是否可以解绑qq
		if (thirdBind.length() > 3 || isPhoneUser) { // 已绑定第三方账号大于一个，可以解绑
			// The server call runs on a new thread so the network request stays off the main
			// thread. The thread starts only when thirdBind is longer than 3 characters (more than
			// one code) or the user has a phone number.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject o = null;
					int success = 0;
					// Type code 1 tells the server this is the QQ account.
					o = userfunction.UnBindThirdAccount(token, ThirdQQAccount, 1);
					Log.i(TAG, ThirdQQAccount);
					Log.i(TAG, "1");
					Log.i(TAG, "解绑账号json=" + o);
					if (o != null) {
						try {
							// If "success" is missing or not an int, success stays 0 and the
							// failure message is sent.
							success = o.getInt("success");
						} catch (JSONException e) {

							e.printStackTrace();
						}
						if (success == 1) {
							// The message is queued before the list is edited, and the handler
							// applies it later on the main thread.
							handler.sendEmptyMessage(UNBIND_QQ_SUCCESS);
							int b = thirdBind.indexOf("1");
							// Removes the first "1" together with the comma before it. For
							// example, with "0,1,3", b = 2, giving "0" + ",3" = "0,3".
							thirdBind=thirdBind.substring(0,b-1)+thirdBind.substring(b+1);
							Log.i(TAG, "thirdBind="+thirdBind);
							// Persists the shortened list so that it is read back by initdata the
							// next time this screen opens.
							usermanager.updateThirdType(thirdBind);
							IsBindQQ=false;
						} else
							handler.sendEmptyMessage(UNBIND_QQ_FAIL);
					} else
						handler.sendEmptyMessage(UNBIND_QQ_FAIL);
				}
			}).start();
		} else { // 已绑定第三方账号小于等于一个，不可以解绑
			// Reached when only one code is listed and no phone number is stored, so no request is
			// sent.
			Toast.makeText(this, "对不起，你只绑定了qq账号，因此不能解绑qq账号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 解绑weibo
	 */
	private void unbindWEIBO() {
		// 判断是否可以解绑weibo

		Log.i(TAG, "thirdBind="+thirdBind);
		Log.i(TAG, "thirdBind.length() ="+thirdBind.length() );
		// The same permission rule as QQ applies. For example, "0,3" (length 3) with no phone
		// number is refused, while "0,1,3" is allowed.
		if (thirdBind.length() > 3 || isPhoneUser) { // 已绑定第三方账号大于一个，可以解绑
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject o = null;
					int success = 0;
					// Type code 3 tells the server this is the Weibo account.
					o = userfunction.UnBindThirdAccount(token, ThirdWEIBOAccount, 3);
					Log.i(TAG, ThirdWEIBOAccount);
					Log.i(TAG, "3");
					Log.i(TAG, "解绑账号json=" + o);
					if (o != null) {
						try {
							success = o.getInt("success");
						} catch (JSONException e) {

							e.printStackTrace();
						}
						if (success == 1) {
							handler.sendEmptyMessage(UNBIND_WEIBO_SUCCESS);
							int b = thirdBind.indexOf("3");
							// Removes ",3" from the list. For example, with "0,1,3", b = 4, giving
							// "0,1" + "" = "0,1".
							thirdBind=thirdBind.substring(0,b-1)+thirdBind.substring(b+1);
							Log.i(TAG, "thirdBind="+thirdBind);
							usermanager.updateThirdType(thirdBind);
							IsBindWEIBO=false;
						} else
							handler.sendEmptyMessage(UNBIND_WEIBO_FAIL);
					} else
						handler.sendEmptyMessage(UNBIND_WEIBO_FAIL);
				}
			}).start();
		} else { // 已绑定第三方账号小于等于一个，不可以解绑
			Toast.makeText(this, "对不起，你只绑定了微博账号，因此不能解绑微博账号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 解绑weixin
	 */
	private void unbindWEIXIN() {
		// 判断是否可以解绑weixin
		if (thirdBind.length() > 3 || isPhoneUser) { // 已绑定第三方账号大于一个，可以解绑
			// The same thread and permission rule as QQ, here with type code 2 for WeChat.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject o = null;
					int success = 0;
					o = userfunction.UnBindThirdAccount(token, ThirdWEIXINAccount, 2);
					Log.i(TAG, ThirdWEIXINAccount);
					Log.i(TAG, "2");
					Log.i(TAG, "解绑账号json=" + o);
					if (o != null) {
						try {
							success = o.getInt("success");
						} catch (JSONException e) {

							e.printStackTrace();
						}
						if (success == 1) {
							handler.sendEmptyMessage(UNBIND_WEIXIN_SUCCESS);
							int b = thirdBind.indexOf("2");
							// Removes ",2" from the list. For example, with "0,2,3", b = 2, giving
							// "0" + ",3" = "0,3".
							thirdBind=thirdBind.substring(0,b-1)+thirdBind.substring(b+1);
							Log.i(TAG, "thirdBind="+thirdBind);
							usermanager.updateThirdType(thirdBind);
							IsBindWEIXIN=false;
						} else
							handler.sendEmptyMessage(UNBIND_WEIXIN_FAIL);
					} else
						handler.sendEmptyMessage(UNBIND_WEIXIN_FAIL);
				}
			}).start();
		} else { // 已绑定第三方账号小于等于一个，不可以解绑
			Toast.makeText(this, "对不起，你只绑定了微信账号，因此不能解绑微信账号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 绑定第三方账号
	 */
	private void handleThirdBind(final String thirdAccount, final int thirdType) {
		// The int parameter thirdType hides the field of the same name, so inside this method
		// thirdType is the server type code, not the intent array.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject o = null;
				int success = 0;
				o = userfunction.BindThirdAccount(token, thirdAccount,
						thirdType);
				Log.i(TAG, thirdAccount);
				Log.i(TAG, thirdType+"");
				Log.i(TAG, "绑定新的账号json=" + o);
				if (o != null) {
					try {
						// An unreadable "success" value leaves 0 and falls through to the failure
						// branch.
						success = o.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						Log.i(TAG, "?????="+thirdBind);
						if (thirdBind==null) {
							// A missing list is seeded with "0", so a first QQ bind yields "0,1".
							// That gives the later unbinds a leading element whose comma they can
							// strip.
							thirdBind="0";
						}
						// The new code is appended after a comma. For example, "0,1" plus type 3
						// becomes "0,1,3", whose length of 5 now passes the more-than-one check.
						thirdBind = thirdBind + "," + thirdType;
						usermanager.updateThirdType(thirdBind);
						if (thirdType == 1) {// qq绑定
							// Stores the account id under the same key that initUI reads when the
							// screen is opened again.
							usermanager.updateSomeString("bindqq", thirdAccount);
							handler.sendEmptyMessage(BIND_QQ_SUCCESS);
						} else if (thirdType == 2) {// 微信绑定
							usermanager.updateSomeString("bindweixin", thirdAccount);
							handler.sendEmptyMessage(BIND_WEIXIN_SUCCESS);
						} else if (thirdType == 3) {// 微博绑定
							usermanager.updateSomeString("bindweibo", thirdAccount);
							handler.sendEmptyMessage(BIND_WEIBO_SUCCESS);
						}
					} else {
						// A server rejection maps to the platform's fail message, and a type
						// outside 1–3 sends no message at all.
						if (thirdType == 1)
							handler.sendEmptyMessage(BIND_QQ_FAIL);
						else if (thirdType == 2)
							handler.sendEmptyMessage(BIND_WEIXIN_FAIL);
						else if (thirdType == 3)
							handler.sendEmptyMessage(BIND_WEIBO_FAIL);
					}
				} else {
					// A null response is treated the same as a rejection.
					if (thirdType == 1)
						handler.sendEmptyMessage(BIND_QQ_FAIL);
					else if (thirdType == 2)
						handler.sendEmptyMessage(BIND_WEIXIN_FAIL);
					else if (thirdType == 3)
						handler.sendEmptyMessage(BIND_WEIBO_FAIL);
				}
			}
		}).start();
	}

	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and can touch views safely. Each case sets the row's icon, label, text colour and flag
	 * together.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful unbind shows the row as unbound in grey.
			case UNBIND_QQ_SUCCESS:
				icon_qq.setImageResource(R.drawable.qq_unbind);
				info_qq.setText("未绑定");
				info_qq.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindQQ = false;
				break;
			// A failed unbind puts the row back in the bound state in blue.
			case UNBIND_QQ_FAIL:
				icon_qq.setImageResource(R.drawable.qq_bind);
				info_qq.setText("已绑定");
				info_qq.setTextColor(getResources().getColor(R.color.blue));
				IsBindQQ = true;
				break;
			case UNBIND_WEIXIN_SUCCESS:
				icon_weixin.setImageResource(R.drawable.weixin_unbind);
				info_weixin.setText("未绑定");
				info_weixin.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindWEIXIN = false;
				break;
			case UNBIND_WEIXIN_FAIL:
				icon_weixin.setImageResource(R.drawable.weixin_bind);
				info_weixin.setText("已绑定");
				info_weixin.setTextColor(getResources()
						.getColor(R.color.blue));
				// Only the log message is logged here; it does not trigger a login.
				Log.i(TAG, "微信登录");
				IsBindWEIXIN = true;
				break;
			case UNBIND_WEIBO_SUCCESS:
				icon_weibo.setImageResource(R.drawable.weibo_unbind);
				info_weibo.setText("未绑定");
				info_weibo.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindWEIBO = false;
				break;
			case UNBIND_WEIBO_FAIL:
				icon_weibo.setImageResource(R.drawable.weibo_bind);
				info_weibo.setText("已绑定");
				info_weibo.setTextColor(getResources().getColor(R.color.blue));
				IsBindWEIBO = true;
				break;
			// Bind results mirror the unbind cases: success shows the row as bound and sets its
			// flag, and failure shows it as unbound.
			case BIND_QQ_SUCCESS:
				icon_qq.setImageResource(R.drawable.qq_bind);
				info_qq.setText("已绑定");
				info_qq.setTextColor(getResources().getColor(R.color.blue));
				IsBindQQ = true;
				break;
			// On a bind failure the row's flag is cleared, so the next tap retries the bind.
			case BIND_QQ_FAIL:
				icon_qq.setImageResource(R.drawable.qq_unbind);
				info_qq.setText("未绑定");
				info_qq.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindQQ = false;
				break;
			case BIND_WEIBO_SUCCESS:
				icon_weibo.setImageResource(R.drawable.weibo_bind);
				info_weibo.setText("已绑定");
				info_weibo.setTextColor(getResources().getColor(R.color.blue));
				IsBindWEIBO = true;
				break;
			case BIND_WEIBO_FAIL:
				icon_weibo.setImageResource(R.drawable.weibo_unbind);
				info_weibo.setText("未绑定");
				info_weibo.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindWEIBO = false;
				break;
			// The WeChat bind success case sets the same bound state that initUI draws for code
			// "2".
			case BIND_WEIXIN_SUCCESS:
				icon_weixin.setImageResource(R.drawable.weixin_bind);
				info_weixin.setText("已绑定");
				info_weixin
						.setTextColor(getResources().getColor(R.color.blue));
				Log.i(TAG, "微信登录");
				IsBindWEIXIN = true;
				break;
			case BIND_WEIXIN_FAIL:
				icon_weixin.setImageResource(R.drawable.weixin_unbind);
				info_weixin.setText("未绑定");
				info_weixin.setTextColor(getResources().getColor(android.R.color.darker_gray));
				IsBindWEIXIN = false;
				break;
			}

		}

	};

}

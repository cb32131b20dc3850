/*
 * Signs a user in either with a phone number and password or through QQ, WeChat or Weibo
 * authorization via the Umeng social SDK, then stores that user locally and moves to the next
 * screen. The phone path validates both fields, checks the network and runs the server call in an
 * AsyncTask. Each third-party path authorizes, fetches the platform profile, then posts the
 * account to the server on a plain thread. Both paths pass the returned token to AddUser, which
 * fetches the full profile and replaces the stored user, setting userSaved. Results reach the UI
 * thread as handler messages, 1 for success and 2 for failure. The shared dialog field is shown
 * when a login starts and dismissed on every outcome.
 */
package com.pridatra.arone_pockethouse.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYSaveActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are written on background threads (tokens, userSaved, isFirstLogin, network) and
 * read later on the UI thread, so their values are only meaningful after the step that sets them
 * has finished.
 */
public class loginActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "loginActivity";
	private ProgressDialog dialog;
	private ImageView btn_back;
	private ImageView login_qq;
	private ImageView login_weibo;
	private ImageView login_weixin;
	private ImageView btn_register;
	private ImageView btn_forgetpwd;
	private TextView btn_login;
	private EditText mETPhoneNumber;
	/**
	 * Holds the validated, trimmed phone number, or null after a failed validation.
	 */
	private String mPhoneNumber;
	private EditText mETPassword;
	/**
	 * Holds the trimmed password only when it is 6 to 20 characters long, otherwise null.
	 */
	private String mPassword;
	private UMSocialService mController;
	private UserFunctions userFunction;
	private String UserToken;
	private String UserThirdToken;
	private String ThirdQQAccount;
	private String ThirdWEIBOAccount;
	private String ThirdWEIXINAccount;
	private String ThirdWEIBOName;
	private String ThirdWEIXINName;
	private String ThirdQQName;
	private String ThirdQQImgUrl;
	private String ThirdWEIXINImgUrl;
	private String ThirdWEIBOImgUrl;
	private DBUserManager manager;
	/**
	 * Read from the "enterid" extra, 0 when absent; the value 2 makes a successful non-first login
	 * simply finish back to the caller.
	 */
	private int enterid;
	private boolean isDiySave = false;
	private String XGToken;
	private Intent intent;
	private BaseFuctions baseFuctions;
	/**
	 * Chooses the failure toast after a phone login: false means no reply or a user that could not
	 * be stored (network message), true means the server rejected the credentials.
	 */
	private boolean network = true;
	/**
	 * Only handleThirdLogin assigns this from the server's "first" flag; the phone path keeps
	 * whatever value it already has.
	 */
	private boolean isFirstLogin;
	/**
	 * Set by AddUser: false at its start and true only after the user row is written.
	 */
	private boolean userSaved;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_main);
		// Registers this activity in the shared list; the success branch of the handler removes it
		// again.
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	private void init() {
		intent = getIntent();
		// Without the intent, enterid stays 0 and isDiySave stays false, giving the default
		// success route to the personal home page.
		if (intent != null) {
			enterid = intent.getIntExtra("enterid", 0);
			isDiySave = intent.getBooleanExtra("diysave", false);
		}
		Log.i(TAG, "enterid=" + enterid);
		btn_back       = (ImageView) findViewById(R.id.login_back);
		login_qq       = (ImageView) findViewById(R.id.login_qq);
		login_weibo    = (ImageView) findViewById(R.id.login_weibo);
		login_weixin   = (ImageView) findViewById(R.id.login_weixin);
		btn_register   = (ImageView) findViewById(R.id.login_register);
		btn_forgetpwd  = (ImageView) findViewById(R.id.login_forgetpwd);
		mETPhoneNumber = (EditText)  findViewById(R.id.login_phonenumber);
		mETPassword = (EditText) findViewById(R.id.login_password);
		btn_login      = (TextView) findViewById(R.id.login_btn_login);
		btn_back.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		login_weibo.setOnClickListener(this);
		login_weixin.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_forgetpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		// One social service instance serves all three platforms; onActivityResult also looks up
		// SSO handlers through its config.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// Reads the "xingeToken" entry of the private DeviceInfo preferences, an empty string when
		// it was never stored.
		XGToken = getSharedPreferences("DeviceInfo", MODE_PRIVATE)
				.getString("xingeToken", "");
		Log.i(TAG, "XGToken=" + XGToken);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			// The back icon reuses onBackPressed so both exits get the same slide animation.
			onBackPressed();
			break;
		case R.id.login_btn_login:
			login();// 账号登录
			break;
		case R.id.login_forgetpwd:
			// 忘记密码
			Intent forgetPwdIntent = new Intent();
			forgetPwdIntent.setClass(loginActivity.this,
					ForgetPwdActivity.class);
			startActivity(forgetPwdIntent);
			break;
		case R.id.login_register:
			// 注册
			Intent registerIntent = new Intent();
			registerIntent.setClass(loginActivity.this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.login_qq:
			login_qq();
			break;
		case R.id.login_weibo:
			login_weibo();
			break;
		case R.id.login_weixin:
			login_weixin();
			break;
		default:
			break;
		}
	}

	// 手机号登录
	private void login() {
		// Checks run in order and stop at the first failure, so only one error toast and focus
		// change happen per tap.
		if (!validateAccount())
			return;
		if (!validatePwd())
			return;
		if (!IsNetWork())
			return;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is stored in the shared field so onPostExecute, or the handler, can
				// dismiss it.
				dialog = ProgressDialog.show(loginActivity.this, "", "正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Waits two seconds before the request; an interrupt skips the request and
					// returns false, which then shows a failure toast.
					Thread.sleep(2000);
					if (handleLogin()) {// 处理登陆
						return true;
					}
				} catch (InterruptedException e) {

				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result) {// 登陆成功
					// Success is routed through the same handler message as third-party login so
					// both share one navigation path.
					handler.sendEmptyMessage(1);
				} else {// 账号登陆失败
					// The network flag was set by handleLogin on the worker thread before
					// returning, so it is final by the time onPostExecute runs.
					if (network) {
						MyToast.showCustomToast(loginActivity.this,
								"账号或密码错误,请检查是否输入正确");
					} else {
						MyToast.showCustomToast(loginActivity.this,
								"对不起，您的网络状况不太好！");
					}
				}
			}
		}.execute();

	}

	/**
	 * A fresh BaseFuctions is built on each call; a false result ends login before any request is
	 * sent.
	 */
	private boolean IsNetWork() {
		baseFuctions = new BaseFuctions(this);
		return baseFuctions.isNetWork();
	}

	// 处理登陆
	private boolean handleLogin() {
		userFunction = new UserFunctions();
		// Runs on the AsyncTask's worker thread; AddUser below also makes a server call, so this
		// method must never run on the UI thread.
		JSONObject json = userFunction.PhoneloginUser(mPhoneNumber, mPassword);
		Log.i(TAG, "loginjson=" + json);
		if (json != null) {
			int success = 0;
			try {
				// success starts at 0, so a reply whose "success" cannot be read counts as a
				// rejection.
				success = json.getInt("success");
				UserToken = json.getJSONObject("data").getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Example: success 1 and the profile stored gives true with network true; success 1
			// but the profile failed gives false with network false; success 0 gives false with
			// network true; a null reply gives false with network false.
			if (success == 1) {
				Log.i(TAG, "登陆成功，返回json=" + json);
				AddUser(UserToken);
				network = userSaved;
				return userSaved;
			}else{
				network = true;
			}
		}else{
			network = false;
		}
		return false;
	};

	// 判断手机号码
	private boolean validateAccount() {
		boolean isPassedValidate = true;
		// Cleared first so a failed check never leaves an earlier number in place.
		mPhoneNumber = null;
		if (isNull(mETPhoneNumber)) {
			isPassedValidate = false;
			MyToast.showCustomToast(this, "请输入手机号码");
			mETPhoneNumber.requestFocus();
		} else {
			// Stored trimmed, so surrounding spaces in the field are ignored.
			String mobile = mETPhoneNumber.getText().toString().trim();
			boolean ismatches = matchPhone(mobile);
			if (ismatches) {
				mPhoneNumber = mobile;
			} else {
				isPassedValidate = false;
				MyToast.showCustomToast(this, "手机号码格式不正确");
				mETPhoneNumber.requestFocus();
			}
		}
		return isPassedValidate;
	}

	// 判断密码
	private boolean validatePwd() {
		boolean isPassedValidate = true;
		mPassword = null;
		// Example: " abc12 " trims to 5 characters and is rejected; "abcdef" is 6 and accepted; 21
		// characters are rejected.
		String password = mETPassword.getText().toString().trim();
		if (password.length() < 6) {
			isPassedValidate = false;
			MyToast.showCustomToast(this, "密码不能小于6位");
			mETPassword.requestFocus();
		} else if (password.length() > 20) {
			isPassedValidate = false;
			MyToast.showCustomToast(this, "密码不能大于20位");
			mETPassword.requestFocus();
		} else {
			mPassword = password;
		}
		return isPassedValidate;
	}

	private static boolean isNull(EditText edit) {
		String content = edit.getText().toString().trim();
		// A field containing only spaces counts as empty because the text is trimmed first.
		return content == null || content.length() <= 0;
	}

	private static boolean matchPhone(String text) {
		boolean types;
		// Accepts exactly 11 digits: a prefix of 13x, 15x except 154, 170/176/178 (17 with 6, 7 or
		// 8), 145/147, or 18x, then eight digits. Example: "13812345678" matches; "15412345678"
		// does not.
		String telReg = "^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telReg);
		Matcher m = p.matcher(text);
		types = m.matches();
		return types;
	}

	// QQ登录
	private void login_qq() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		// The QQ handler must be added to the SDK before doOauthVerify so the QQ platform is
		// available for authorization.
		qqSsoHandler.addToSocialSDK();
		mController.doOauthVerify(this, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						// The dialog opens when authorization starts and stays up through the
						// profile fetch and server login until a handler message or a failure
						// callback closes it.
						dialog = ProgressDialog.show(loginActivity.this, "",
								"正在登录,请稍后...");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "授权错误",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@SuppressLint("NewApi")
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "登陆完成",
								Toast.LENGTH_SHORT).show();
						Log.i(TAG, "qqvalue=" + value);
						// The QQ account id comes from the authorization bundle's "uid", while
						// name and image come from the later profile data.
						ThirdQQAccount = value.getString("uid", null);
						Log.i(TAG, "ThirdQQAccount=" + ThirdQQAccount);
						mController.getPlatformInfo(loginActivity.this,
								SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										Toast.makeText(loginActivity.this,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Only status 200 with a map goes on to server login;
										// anything else closes the dialog and leaves the user on
										// this screen.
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
												// Keys not named here are only logged; a missing key
												// leaves the field with its value from any earlier
												// attempt.
												if (key.equals("screen_name")) {
													ThirdQQName = info.get(key)
															.toString();
												}
												if (key.equals("profile_image_url")) {
													ThirdQQImgUrl = info.get(
															key).toString();
												}
											}
											Log.d(TAG, "QQTestData="
													+ sb.toString());
											// Type 1 marks QQ, matching the "1" that AddUser maps
											// to the QQ binding.
											handleThirdLogin(ThirdQQAccount, 1,
													ThirdQQName, ThirdQQImgUrl);
										} else {
											Log.d("QQTestData", "发生错误：" + status);
											dialog.dismiss();
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
	}

	// 微信登录
	private void login_weixin() {
		UMWXHandler wxHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		// Turns off refresh-token use for this WeChat handler before authorization begins.
		wxHandler.setRefreshTokenAvailable(false);
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						dialog = ProgressDialog.show(loginActivity.this, "",
								"正在登录,请稍后...");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "授权错误",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "登陆完成",
								Toast.LENGTH_SHORT).show();
						mController.getPlatformInfo(loginActivity.this,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										Toast.makeText(loginActivity.this,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// The WeChat account id is read from the profile's
										// "openid" rather than from the authorization bundle.
										if (status == 200 && info != null) {
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											Log.i(TAG, "keys=" + keys);
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
												if (key.equals("openid")) {
													ThirdWEIXINAccount = info
															.get(key)
															.toString();
												}
												if (key.equals("nickname")) {
													ThirdWEIXINName = info.get(
															key).toString();
												}
												if (key.equals("headimgurl")) {
													ThirdWEIXINImgUrl = info
															.get(key)
															.toString();
												}
											}
											Log.d(TAG,
													"TestData=" + sb.toString());
											// Type 2 marks WeChat, matching the "2" that AddUser
											// maps to the WeChat binding.
											handleThirdLogin(
													ThirdWEIXINAccount, 2,
													ThirdWEIXINName,
													ThirdWEIXINImgUrl);
										} else {
											Log.d("TestData", "发生错误：" + status);
											dialog.dismiss();
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
	}

	// 微博登录
	private void login_weibo() {
		// Weibo uses the Sina SSO handler set on the shared config; onActivityResult finds it
		// there by request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.doOauthVerify(loginActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(loginActivity.this, "授权错误",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Authorization only counts when the bundle holds a non-empty "uid";
						// otherwise the dialog closes with a failure toast.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							Toast.makeText(loginActivity.this, "登陆成功",
									Toast.LENGTH_SHORT).show();
							// 获取相关授权信息
							mController.getPlatformInfo(
									loginActivity.this,
									SHARE_MEDIA.SINA,
									new SocializeListeners.UMDataListener() {
										@Override
										public void onStart() {
											Toast.makeText(
													loginActivity.this,
													"获取平台数据开始...",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onComplete(int status,
												Map<String, Object> info) {
											// The account id here is taken from the profile's
											// "uid" key, and server login runs once after all keys
											// are read.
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
													if (key.equals("uid")) {
														ThirdWEIBOAccount = info
																.get(key)
																.toString();
													}
													if (key.equals("screen_name")) {
														ThirdWEIBOName = info
																.get(key)
																.toString();
													}
													if (key.equals("profile_image_url")) {
														ThirdWEIBOImgUrl = info
																.get(key)
																.toString();
													}
													Log.i(TAG,"uid="+ThirdWEIBOAccount+"   screen_name="+ThirdWEIBOName+"   ThirdWEIBOImgUrl="+ThirdWEIBOImgUrl);
												}
												// Type 3 marks Weibo, matching the "3" that AddUser
												// maps to the Weibo binding.
												handleThirdLogin(
														ThirdWEIBOAccount, 3,
														ThirdWEIBOName,
														ThirdWEIBOImgUrl);
												Log.d(TAG,
														"WEIBOTestData="
																+ sb.toString());
											} else {
												Log.d("WEIBOTestData", "发生错误："
														+ status);
												dialog.dismiss();
											}
										}
									});
						} else {
							Toast.makeText(loginActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						// Cancelling closes the dialog without a toast, unlike QQ and WeChat.
						dialog.dismiss();
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
						dialog = ProgressDialog.show(loginActivity.this, "",
								"正在登录,请稍后...");
					}
				});
	}

	// 第三方处理登陆
	private boolean handleThirdLogin(final String thirdAccont,
			final int thirdType, final String thirdName, final String thirdImage) {
		// A plain thread is used because the SDK callbacks arrive where network calls must not
		// run, and AddUser also calls the server.
		new Thread(new Runnable() {
			@Override
			public void run() {
				userFunction = new UserFunctions();
				JSONObject json = userFunction.ThirdloginUser(thirdAccont,
						thirdType, thirdName, thirdImage);
				Log.i(TAG, "loginThirdjson=" + json);
				if (json != null) {
					int success = 0;
					JSONObject obj;
					try {
						success = json.getInt("success");
						obj = json.getJSONObject("data");
						UserThirdToken = obj.getString("token");
						// isFirstLogin is set before AddUser and the handler message, so the
						// handler sees the value from this reply.
						isFirstLogin = obj.getBoolean("first");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						AddUser(UserThirdToken);
						// A server success whose profile cannot be stored is still reported as
						// failure (message 2).
						handler.sendEmptyMessage(userSaved ? 1 : 2);
						Log.i(TAG, "登录成功，返回json=" + json);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
		return false;
	};

	/**
	 * Created during field setup on the UI thread, so messages sent from worker threads are
	 * handled on the UI thread, where toasts and activity starts are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				// First-time users go to the recommendation screen with type 1, before any other
				// routing rule is checked.
				if(isFirstLogin){
					MyToast.showCustomToast(loginActivity.this,
							"登陆成功,来关注几个人吧~");
					Intent intent = new Intent(loginActivity.this, RecommendManActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				}else{
					// Returning to the DIY save screen takes priority over enterid;
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one.
					if (isDiySave) {
						Intent intent = new Intent(loginActivity.this,
								DIYSaveActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
					} else if (enterid == 2) {
						MyToast.showCustomToast(loginActivity.this, "登陆成功");
						overridePendingTransition(R.anim.lefttoright,
								R.anim.righttoleft);
						finish();
					} else {
						MyToast.showCustomToast(loginActivity.this, "登陆成功");
						Intent intent = new Intent(loginActivity.this,
								PersonalHomePageActivity.class);
						intent.putExtra("typeid", 0);
						startActivity(intent);
						finish();
					}
				}
				// Drops this activity from the shared list once it has finished on success,
				// undoing the registration made in onCreate.
				if (ApplicationConst.activityList.contains(loginActivity.this)) {
					ApplicationConst.activityList.remove(loginActivity.this);
				}
				break;
			// Failure keeps the activity open so the user can retry; only the dialog is closed.
			case 2:
				dialog.dismiss();
				MyToast.showCustomToast(loginActivity.this, "登陆失败，请重新登录");
				break;
			default:
				break;
			}
		}
	};

	// 登陆添加用户
	private void AddUser(String token) {
		// Reset first so any early return or JSON error leaves the flag false, which callers treat
		// as failure.
		userSaved = false;
		manager = new DBUserManager(loginActivity.this);
		// The stored user is deleted before the profile is fetched, so a failed fetch or parse
		// leaves no user stored at all.
		manager.DeleteUser();
		userFunction = new UserFunctions();
		User user = new User();
		userFunction = new UserFunctions();
		JSONObject userinfo;
		try {
			// Runs on the caller's background thread; a null reply returns with userSaved still
			// false.
			userinfo = userFunction.GetUserInfo(token);
			Log.i(TAG, "Token=***");
			Log.i(TAG, "userinfo=" + userinfo);
			if (userinfo == null) return;
			// Every getString and getInt below throws if its key is missing, which skips the save
			// and leaves userSaved false.
			JSONObject objdata = userinfo.getJSONObject("data");
			JSONObject objuser = objdata.getJSONObject("user");
			String usernickname = objuser.getString("account");
			String useraddress = objuser.getString("address");
			String userage = objuser.getString("age");
			String userbirthday = objuser.getString("birthDate");
			String useremail = objuser.getString("email");
			String usericon = objuser.getString("icon");
			int userid = objuser.getInt("id");
			String userlogindate = objuser.getString("loginDate");
			String username = objuser.getString("name");
			String userphone = objuser.getString("phone");
			String userprofession = objuser.getString("profession");
			String usersex = objuser.getString("sex");
			int userfanscount = objdata.getInt("fansCnt");
			int userattentioncount = objdata.getInt("followsCnt");
			// Starts with "0", then each bound account appends ",type"; example: bindings of types
			// 1 and 3 give "0,1,3". With no bindings the type is not set on the user.
			String thirdtype = "0";
			String thirdaccount;
			JSONArray array = objuser.getJSONArray("thirds");
			Log.i(TAG, "array=" + array);
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject tempobj = array.getJSONObject(i);
					if (tempobj != null) {
						thirdaccount = tempobj.getString("thirdAccount");
						// The type string grows for every entry, including types other than 1, 2
						// or 3, which set no binding field.
						thirdtype += ","+tempobj.getString("thirdType");
						if (tempobj.getString("thirdType").equalsIgnoreCase(
								"1")) {
							Log.i(TAG, "setUserBindQQ="+thirdaccount);
							user.setUserBindQQ(thirdaccount);
						} else if (tempobj.getString("thirdType")
								.equalsIgnoreCase("2")) {
							Log.i(TAG, "setUserBindweixin="+thirdaccount);
							user.setUserBindWEIXIN(thirdaccount);
						} else if (tempobj.getString("thirdType")
								.equalsIgnoreCase("3")) {
							Log.i(TAG, "setUserBindweibo="+thirdaccount);
							user.setUserBindWEIBO(thirdaccount);
						}
					}
				}
				Log.i(TAG, "thirdtype111111="+thirdtype);
				user.setUserThirdType(thirdtype);
			}
			Log.i(TAG, "userid="+userid);
			user.setUserToken(token);
			user.setUserToken(token);
			user.setUserAccount(usernickname);
			user.setUserAddress(useraddress);
			user.setUserAge(userage);
			user.setUserBirthday(userbirthday);
			user.setUserEmail(useremail);
			user.setUserImageUrl(usericon);
			user.setUserId(userid);
			user.setUserLoginDate(userlogindate);
			user.setUserPhoneNumber(userphone);
			user.setUserProfession(userprofession);
			user.setUserSex(usersex);
			user.setUserFansCount(userfanscount);
			user.setUserAttentionCount(userattentioncount);
			// Display name falls back to a fixed prefix plus the phone number when the name is
			// empty; if both are empty no name is set.
			if (username != null && !username.equalsIgnoreCase("")) {
				Log.i(TAG, "登录用户" + username);
				user.setUserName(username);
			} else if (userphone != null && !userphone.equalsIgnoreCase("")) {
				Log.i(TAG, "登录用户为手机用户" + userphone);
				user.setUserName("用户" + userphone);
			}
			Log.i(TAG, "user=" + user);
			manager.AddUser(user);
			// Only reached after the row is written, so true means the local user matches this
			// login.
			userSaved = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onBackPressed() {
		// Sets the slide animation and finishes, the same exit used after a successful login with
		// enterid 2.
		overridePendingTransition(R.anim.lefttoright,
				R.anim.righttoleft);
		finish();
	}
}

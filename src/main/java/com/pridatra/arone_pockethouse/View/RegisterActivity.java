/*
 * Registers a phone account. Pressing the code button checks the phone number, then requests an
 * SMS code on a background task and starts a 60-tick countdown on the button. Pressing complete
 * checks the phone, the password length and that both password fields match. It then calls the
 * register service, stores the returned token with the phone number and opens
 * RecommendManActivity. The mPhoneNumber, mPhoneCode and mPassword fields are filled on the UI
 * thread before each background task reads them. Button and toast updates return to the UI thread
 * through handler, onPostExecute or runOnUiThread.
 */
package com.pridatra.arone_pockethouse.View;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
import com.pridatra.arone_pockethouse.View.Settings.AgreementActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "RegisterActivity";

	private TextView btn_GetPhoneCode, btn_RegisterComplete;
	private ImageView btn_back;
	private ImageView register_protocol;
	private EditText ETPhoneNumber, ETPhoneCode, ETPassword, ETPasswordAgain;
	/**
	 * Filled by the validate methods and read by handleGetPhoneCode and handleRegister on
	 * background threads.
	 */
	private String mPhoneNumber, mPhoneCode, mPassword;
	private UserFunctions userfunction;
	private DBUserManager dbManager;

	/**
	 * One Timer for the activity's lifetime, created in init and cancelled in onDestroy.
	 */
	private Timer timer;
	private Task task;
	/**
	 * Counter shared by every countdown task; it is reset to 60 on each successful send.
	 */
	private int TimeStartNumber = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_main);

		ApplicationConst.getInstance().addActivity(this);// 将此activity加入至ApplicationConst中以便程序的退出

		// 初始化工具
		dbManager = new DBUserManager(this);

		// 初始化页面UI
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer also stops any countdown task still scheduled on it.
		timer.cancel();
		timer = null;
	}

	private void init() {

		ETPhoneNumber = (EditText) findViewById(R.id.register_phonenumber);
		ETPhoneCode = (EditText) findViewById(R.id.register_authcode);
		ETPassword = (EditText) findViewById(R.id.register_password);
		ETPasswordAgain = (EditText) findViewById(R.id.register_password_again);

		register_protocol = (ImageView) findViewById(R.id.register_protocol);
		btn_GetPhoneCode = (TextView) findViewById(R.id.register_getauthcode);
		btn_RegisterComplete = (TextView) findViewById(R.id.register_btn_complete);
		btn_back = (ImageView) findViewById(R.id.register_back);

		btn_GetPhoneCode.setOnClickListener(this);
		btn_RegisterComplete.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		register_protocol.setOnClickListener(this);

		timer = new Timer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:// 返回上一页
			finish();
			break;
		case R.id.register_getauthcode:// 获取验证码
			GetPhoneCode();
			break;
		case R.id.register_btn_complete:// 注册
			Register();
			break;
		case R.id.register_protocol:
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void GetPhoneCode() {
		// validateAccount already sets mPhoneNumber on success; the next line assigns the same
		// trimmed text again.
		if (validateAccount()) {
			mPhoneNumber = ETPhoneNumber.getText().toString().trim();
			Log.i(TAG, "输入的手机号为：" + mPhoneNumber);
			// 进行网络访问，获取手机验证码
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MyToast.showCustomToast(RegisterActivity.this,
							"正在发送验证码...");
					// The button is disabled while a request runs, so repeated taps cannot send a
					// second request.
					btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clicked);
					btn_GetPhoneCode.setClickable(false);
					btn_GetPhoneCode.setText("正在发送");
				}

				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						// Waits 2 s before the network call; an interrupt skips the call and
						// reports failure.
						Thread.sleep(2000);
						if (handleGetPhoneCode()) {
							return true;
						}

					} catch (InterruptedException e) {

					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						MyToast.showCustomToast(RegisterActivity.this,
								"发送验证码成功");
						// Cancels an older countdown so two tasks never decrement the shared
						// counter together.
						if (task != null) {// 把任务from time表中取消
							task.cancel();
						}
						task = new Task();
						TimeStartNumber = 60;
						if (timer != null) {
							// The first tick comes after 100 ms and then one every second. Ticks
							// show 59 down to 0, and the 61st tick ends the countdown, about 60 s
							// later.
							timer.schedule(task, 100, 1000);
						}
					} else {
						// Restores the button on any failure; for server code 0, handler also
						// restores it and shows the server's message.
						btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clickget);
						btn_GetPhoneCode.setClickable(true);
						btn_GetPhoneCode.setText("获取验证码");
					}
				}

			}.execute();
		}
	}

	private void Register() {
		// The && short-circuits, so an invalid phone shows one toast and the password is not
		// checked.
		if (validateAccount() && validatePwd()) {
			mPhoneNumber = ETPhoneNumber.getText().toString().trim();
			mPhoneCode = ETPhoneCode.getText().toString();
			mPassword = ETPassword.getText().toString().trim();

			// Compares the raw, untrimmed text of the two password fields and shows a toast when
			// they differ.
			if (IsSamePhoneNumber()) {

				// 进行注册
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						MyToast.showCustomToast(RegisterActivity.this,
								"正在注册...");
					}

					@Override
					protected Boolean doInBackground(Void... arg0) {
						try {
							Thread.sleep(2000);
							if (handleRegister()) {
								return true;
							}

						} catch (InterruptedException e) {

						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							MyToast.showCustomToast(RegisterActivity.this,
									"注册成功");
							Intent intent = new Intent(RegisterActivity.this,
									RecommendManActivity.class);
							startActivity(intent);
							finish();
						} else {
							MyToast.showCustomToast(RegisterActivity.this,
									"注册失败");
						}
					}

				}.execute();
			}
		}
	}

	/**
	 * 获得手机号获取验证码
	 */
	private boolean handleGetPhoneCode() {
		userfunction = new UserFunctions();

		JSONObject json = userfunction.GetRegisterPhoneCode(mPhoneNumber);

		// If reading "success" throws, successCode stays 0. The code-0 path then runs with a null
		// errorMsg.
		int successCode = 0;
		String errorMsg = null;
		if (json != null) {
			Log.i(TAG, "获取验证码json=" + json);
			try {
				successCode = json.getInt("success");
				errorMsg = json.getString("errormes");
				Log.i(TAG, "successCode=" + successCode + "   errorMsg="+ errorMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only code 0 sends the message that restores the button and shows the server error.
			// For a null response or any other code onPostExecute restores the button.
			if (successCode == 1) {
				return true;
			} else if (successCode == 0) {
				// Runs on a background thread, so the error goes to handler, which updates the
				// button on the UI thread.
				Message message = new Message();
				message.what = 0;
				Bundle data = new Bundle();
				data.putString("errorMsg", errorMsg);
				message.setData(data);
				handler.sendMessage(message);
			}
		}
		return false;
	}

	private boolean handleRegister() {
		// 进行网络连接，以便作出注册操作
		userfunction = new UserFunctions();
		JSONObject jsonRegister = userfunction.PhoneRegister(mPhoneNumber,
				mPhoneCode, mPassword);
		if (jsonRegister != null) {
			try {
				// 获取是否注册成功
				if (jsonRegister.getString("success") != null) {
					String res = jsonRegister.getString("success");

					// Only a "success" value of 1 stores the token and returns true; any
					// JSONException falls through to false.
					if (Integer.parseInt(res) == 1) {
						JSONObject tJson = jsonRegister
								.getJSONObject("data");
						String token = tJson.getString("token");// 获得token并存放到数据库中去
						// The token comes from the nested "data" object and is saved with the
						// phone number before success is reported.
						dbManager.storeUser(mPhoneNumber, token);
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 检查输入的电话号码的正确性
	 */
	 private boolean validateAccount() {
		boolean valid = false;
		// Cleared first, so a failed check leaves mPhoneNumber null.
		mPhoneNumber = null;

		if (isNull(ETPhoneNumber)) {
			MyToast.showCustomToast(RegisterActivity.this, "请输入手机号码");
			ETPhoneNumber.requestFocus();
		} else {
			String account = ETPhoneNumber.getText().toString().trim();
			if (matchPhone(account)) {
				mPhoneNumber = account;
				valid = true;
			} else {
				MyToast.showCustomToast(RegisterActivity.this, "手机号码格式不正确");
				ETPhoneNumber.requestFocus();
			}

		}
		return valid;
	}

	private boolean validatePwd() {
		boolean valid = false;
		mPassword = null;
		String pwd = ETPassword.getText().toString().trim();

		// Limits apply to the trimmed length, 6 to 20 inclusive: " 12345 " counts as 5 and is
		// rejected, and 21 characters are rejected.
		if (pwd.length() < 6) {
			MyToast.showCustomToast(RegisterActivity.this, "密码不能小于6位");
			ETPassword.requestFocus();
		} else if (pwd.length() > 20) {
			MyToast.showCustomToast(RegisterActivity.this, "密码不能大于20位");
			ETPassword.requestFocus();
		} else {
			mPassword = pwd;
			valid = true;
		}

		return valid;
	}

	private boolean isNull(EditText editText) {
		String text = editText.getText().toString().trim();
		// Because of the trim, a field holding only spaces counts as empty.
		if (text == null || text.equals("") || text.length() <= 0) {
			return true;
		}
		return false;
	}

	private boolean matchPhone(String regex) {
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(regex);
		return matcher.matches();
	}

	private boolean IsSamePhoneNumber() {
		boolean temp;
		String password = ETPassword.getText().toString();
		String passwordAgain = ETPasswordAgain.getText().toString();

		if (password.equals(passwordAgain)) {
			temp = true;
		} else {
			MyToast.showCustomToast(RegisterActivity.this, "对不起，你两次输入密码不同");
			temp = false;
		}
		return temp;
	}

	/**
	 * Created with no Looper while the activity is built on the main thread, so handleMessage runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clickget);
				btn_GetPhoneCode.setClickable(true);
				btn_GetPhoneCode.setText("获取验证码");
				String errorMsg = msg.getData().getString("errorMsg");
				MyToast.showCustomToast(RegisterActivity.this, errorMsg);
				break;
			}
		};
	};

	/**
	 * Runs on the Timer's own thread, so each tick posts its work to the UI thread.
	 */
	class Task extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Runs on the UI thread, so the counter is only changed there. Once it drops
					// below zero, the task cancels itself, sets the label to "重新获取" and makes the
					// button clickable.
					TimeStartNumber--;
					btn_GetPhoneCode.setText("重新获取(" + TimeStartNumber + ")");
					if (TimeStartNumber < 0) {
						// Stops only this task; the Timer stays usable for the next send.
						Task.this.cancel();
						btn_GetPhoneCode
								.setBackgroundResource(R.drawable.register_clickget);
						btn_GetPhoneCode.setClickable(true);
						btn_GetPhoneCode.setText("重新获取");
					}
				}
			});
		}
	}

}

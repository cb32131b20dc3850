/*
 * Resets a forgotten password through an SMS code. Getting a code first validates the phone
 * number. An AsyncTask then waits two seconds and calls the server: success starts a Timer
 * countdown on the button, failure re-enables it, and a server error text arrives through the
 * handler. Completing validates the number, the password length and the repeated entry. Another
 * AsyncTask then sends number, code and password, and finishes the activity on success. Each task
 * reads fields that the UI thread sets just before it starts.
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
 * 描述：忘记密码
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ForgetPwdActivity";
	private EditText ETPhoneNumber;
	private EditText ETPhoneCode;
	private EditText ETPassword, ETPasswordAgain;
	private TextView btn_GetPhoneCode, btn_RegisterComplete;
	private ImageView forgetpwd_protocol ;
	private ImageView btn_back;

	/**
	 * Current countdown; a new one is made on every successful send because a TimerTask can be
	 * scheduled only once.
	 */
	private Task task;
	/**
	 * Created in init and cancelled in onDestroy; the null check before scheduling keeps a task
	 * that finishes after destroy from using it.
	 */
	private Timer timer;
	/**
	 * Counts down from 60 and is reset on each successful send.
	 */
	private int TimeStartNumber = 60;// 60秒倒计时
	/**
	 * Set on the UI thread before each AsyncTask starts, and read by its background method.
	 */
	private String mPhoneNumber, mPassword, mPhoneCode;
	
	private DBUserManager dbManager;
	private UserFunctions userfunction;
	
	/**
	 * Built during construction on the main thread, so it runs there; it handles only what 0,
	 * which handleGetPhoneCode posts when the server reports success 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 重新开启 获取验证码
				btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clickget);
				btn_GetPhoneCode.setClickable(true);
				btn_GetPhoneCode.setText("获取验证码");
				//验证码情况
				String errorMsg=msg.getData().getString("errorMsg");
				MyToast.showCustomToast(ForgetPwdActivity.this, errorMsg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpwd_main);
		ApplicationConst.getInstance().addActivity(this);
		dbManager = new DBUserManager(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so Task no longer touches the button; the null lets a late
		// onPostExecute skip scheduling, since scheduling on a cancelled Timer throws
		// IllegalStateException.
		timer.cancel();
		timer = null;
	}
	
	/**
	 * 该方法用于进行初始化
	 */
	private void init() {
		ETPhoneNumber = (EditText) findViewById(R.id.forgetpwd_phonenumber);
		ETPhoneCode = (EditText) findViewById(R.id.forgetpwd_authcode);
		ETPassword = (EditText) findViewById(R.id.forgetpwd_password);
		ETPasswordAgain = (EditText) findViewById(R.id.forgetpwd_password_again);
		forgetpwd_protocol = (ImageView) findViewById(R.id.forgetpwd_protocol);
		btn_GetPhoneCode = (TextView) findViewById(R.id.forgetpwd_btn_getauthcode);
		btn_RegisterComplete = (TextView) findViewById(R.id.forgetpwd_complete);
		btn_back = (ImageView) findViewById(R.id.forgetpwd_back);
		btn_GetPhoneCode.setOnClickListener(this);
		btn_RegisterComplete.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		forgetpwd_protocol.setOnClickListener(this);
		timer = new Timer();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.forgetpwd_back:
			this.finish();
			break;
		case R.id.forgetpwd_btn_getauthcode:
			GetPhoneCode();
			break;		
		case R.id.forgetpwd_complete:
			ForgetPwdComplete();
			break;		
		case R.id.forgetpwd_protocol:
			i = new Intent();
			i.setClass(this, AgreementActivity.class);
			startActivity(i);			
			break;
		default:
			break;
		}
	}

	/**
	 * 短信验证码获取
	 */
	private void GetPhoneCode() {
		// validateAccount already stores the trimmed number; the next line reads the same value
		// again.
		if (validateAccount() ) {
			mPhoneNumber = ETPhoneNumber.getText().toString().trim();//获得输入的手机号
			Log.i(TAG, "输入的手机号为：" + mPhoneNumber);
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MyToast.showCustomToast(ForgetPwdActivity.this, "正在发送验证码...");
					// 不能获取验证码
					btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clicked);
					// The button stays disabled until the request fails or the countdown
					// drops below zero.
					btn_GetPhoneCode.setClickable(false);
					btn_GetPhoneCode.setText("正在发送");
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Fixed two-second pause before the request; an interrupt makes the task
						// return false, which re-enables the button.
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
						MyToast.showCustomToast(ForgetPwdActivity.this, "发送验证码成功");
						// Cancels the previous countdown so that two tasks never decrement the
						// shared counter together.
						if (task != null) {
							task.cancel();
						}
						task = new Task();
						// Reset so that each send counts down from 60 again.
						TimeStartNumber = 60;
						if (timer != null) {
							// First tick comes after 100 ms, then one each second.
							timer.schedule(task, 100, 1000);// 开定时器
						}
					} else {
						// 重新开启 获取验证码
						btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clickget);
						btn_GetPhoneCode.setClickable(true);
						btn_GetPhoneCode.setText("获取验证码");
					}
				}
			}.execute();
		}
	}

	/**
	 * 忘记密码更新成功
	 */
	private void ForgetPwdComplete() {
		// The phone format is checked first, then the password length; the two entries are
		// compared only after that, in IsSamePhoneNumber.
		if (validateAccount() && validatePwd()) {
			mPhoneNumber = ETPhoneNumber.getText().toString().trim();//获得本地TEXT 手机号码
			// The code is taken as typed: it is not trimmed and not checked for being empty.
			mPhoneCode = ETPhoneCode.getText().toString();//获得本地TEXT 
			mPassword = ETPassword.getText().toString().trim();//获得本地TEXT 密码
			if( IsSamePhoneNumber() ){//获得输入的两次密码是否一致，一致就加载！
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MyToast.showCustomToast(ForgetPwdActivity.this, "正在修改密码...");						
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Same two-second pause; an interrupt returns false, and the failure toast
						// is shown.
						Thread.sleep(2000);
						if (handleForgetPwd()) {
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
						MyToast.showCustomToast(ForgetPwdActivity.this,
								"修改成功");								
						// Closes the screen only on success; on failure the fields stay as entered
						// for another try.
						ForgetPwdActivity.this.finish();
					}else{
						MyToast.showCustomToast(ForgetPwdActivity.this,
								"修改失败");		
					}
				}
				
			}.execute();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private boolean handleGetPhoneCode() {
		// Runs on the AsyncTask worker thread. It returns true only for success 1. With success 0
		// it forwards errormes to the handler. A null reply or any other code returns false
		// without a message, and onPostExecute re-enables the button.
		userfunction = new UserFunctions();
		JSONObject json = userfunction.GetForgetPhoneCode(mPhoneNumber);
		int successCode = 0;
		String errorMsg = null;
		if (json != null) {
			Log.i(TAG,"获取验证码json="+json);
			try {
				successCode = json.getInt("success");
				// success is read before errormes, so a reply with success 1 but no errormes still
				// returns true, while the JSONException leaves errorMsg null.
				errorMsg = json.getString("errormes");
				Log.i(TAG,"successCode="+successCode+"   errorMsg="+errorMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (successCode == 1) {
				return true;
			} else if (successCode == 0) {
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
	
	/**
	 * 忘记密码处理
	 */
	private boolean handleForgetPwd() {
		userfunction = new UserFunctions();
		JSONObject jsonForgetPwd = userfunction.PhoneForgetPasswordComplete(mPhoneNumber,mPhoneCode, mPassword);
		if (jsonForgetPwd != null) {
			Log.i(TAG, "jsonRegister="+jsonForgetPwd);
			try {
				// success is read as text and parsed, so a numeric 1 or the string "1" returns
				// true; a missing key ends in the catch and returns false.
				if (jsonForgetPwd.getString("success") != null) {
					String res = jsonForgetPwd.getString("success");
					if (Integer.parseInt(res) == 1) {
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
	 * 手机号码验证
	 */
	private boolean validateAccount() {
		// Cleared first so that a failed check leaves mPhoneNumber null.
		mPhoneNumber = null;
		if (isNull(ETPhoneNumber)) {
			// 提示信息
			MyToast.showCustomToast(ForgetPwdActivity.this, "请输入手机号码");
			ETPhoneNumber.requestFocus();
			return false;
		} else {
			String account = ETPhoneNumber.getText().toString().trim(); // 获得本地的手机号
			if (matchPhone(account)) {
				this.mPhoneNumber = account;
				return true;
			} else {
				MyToast.showCustomToast(ForgetPwdActivity.this, "手机号码格式不正确");
				ETPhoneNumber.requestFocus();
				return false;
			}
		}
	}

	/**
	 * 密码
	 */
	private boolean validatePwd() {
		// Length is counted after trimming: "  abc12  " trims to 5 characters and is rejected,
		// while 6 to 20 characters are accepted.
		mPassword = null;
		String pwd = ETPassword.getText().toString().trim();

		if (pwd.length() < 6) {
			MyToast.showCustomToast(ForgetPwdActivity.this, "密码不能小于6位");
			ETPassword.requestFocus();
			return false;
		} else if (pwd.length() > 20) {
			MyToast.showCustomToast(ForgetPwdActivity.this, "密码不能大于20位");
			ETPassword.requestFocus();
			return false;
		} else {
			this.mPassword = pwd;
			return true;

		}
	}

	/**
	 * 判断空
	 * 
	 * @param editText
	 * @return
	 */
	private static boolean isNull(EditText editText) {

		String text = editText.getText().toString().trim();

		// Whitespace-only input trims to length 0 and counts as empty.
		if (text != null && text.length() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 手机号码校验
	 * 
	 * @param phone
	 * @return
	 */
	private static boolean matchPhone(String phone) {
		boolean flag = false;
		// Eleven digits in all. Allowed prefixes are 13 with any digit, 15 with any digit but 4,
		// then 176 to 178, 145 or 147, and 18 with any digit, followed by eight digits. So
		// 13812345678 matches and 15412345678 does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		flag = m.matches();
		return flag;
	}
		
	/**
	 * Compares the two password fields as typed, without trimming, so "abc123" and "abc123 "
	 * differ even though validatePwd trims the first.
	 */
	private boolean IsSamePhoneNumber(){
		boolean isSameNumber = false;//匹配不同！
		String number1 = ETPassword.getText().toString();
		String number2 = ETPasswordAgain.getText().toString();
		if( number1.equals(number2) ){
			isSameNumber = true ;//匹配相同！
		}else{
			MyToast.showCustomToast(ForgetPwdActivity.this, "对不起，您两次输入密码不同");		
		}
		return isSameNumber;
	}
	
	
	/**
	 * Each tick decrements before it displays, so the button reads 59 after the first 100 ms. The
	 * counter reaches -1 about 60 seconds later, and the button is then re-enabled. The task keeps
	 * ticking until it is cancelled, and each later tick sets the same re-enabled text.
	 */
	final class Task extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the counter and the button are changed
			// only on the UI thread through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TimeStartNumber--;
					btn_GetPhoneCode.setText("重新获取(" + TimeStartNumber + ")");
					if (TimeStartNumber < 0) {
						// 重新开启 获取验证码
						btn_GetPhoneCode.setBackgroundResource(R.drawable.register_clickget);
						btn_GetPhoneCode.setClickable(true);
						btn_GetPhoneCode.setText("重新获取");
					}
				}
			});
		}
	}
}

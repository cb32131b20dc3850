/*
 * Drives the second step of a phone-number change: the user enters a new number, requests a
 * verification code for it, then submits that code to confirm the change. Each button runs an
 * AsyncTask that waits two seconds, calls UserFunctions off the UI thread, then updates the UI in
 * onPostExecute. mPhoneNumber, set when a code is requested, and mPhoneCode, read at submit time,
 * are the shared state passed to the network calls. After a successful send, a Timer-driven Task
 * counts the request button down before it can be pressed again, and the Handler reports
 * server-side send failures.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelCheckNewPhoneActivity extends Activity {
	private EditText identifyingcode_edit;
	private Button identifyingcode;
	private Button getidentifyingcode;
	private EditText tel_edit;
	private ImageButton thirdpartyinfo_back_btn;
	private ImageButton changetelinfo_back_btn;
	private DBUserManager Usermanager;
	private TextView changetel_call_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changetelinfo);
		ApplicationConst.getInstance().addActivity(this);
		initdata();
		setOnclickListener();
	

	}

	/**
	 * Must run before setOnclickListener, because the listeners and the countdown use the views
	 * and the timer created here.
	 */
	private void initdata() {
		timer = new Timer();
		Usermanager = new DBUserManager(this);
		identifyingcode_edit = (EditText) findViewById(R.id.identifyingcode_edit);
		identifyingcode = (Button) findViewById(R.id.identifyingcode);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		getidentifyingcode = (Button) findViewById(R.id.getidentifyingcode);
		changetelinfo_back_btn = (ImageButton) findViewById(R.id.changetelinfo_back_btn);	
		changetel_call_text=(TextView) findViewById(R.id.changetel_call_text);
		//文字下划线
		changetel_call_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changetel_call_text.getPaint().setAntiAlias(true);
		tel_edit.setHint("请输入新手机号");
	}

	private void setOnclickListener() {
		changetelinfo_back_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangeTelCheckNewPhoneActivity.this.onBackPressed();
				}
			});
		// Requesting a code validates the number first, so nothing is sent for an empty or badly
		// formed entry.
		getidentifyingcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetPhoneCode();

			}
		});
		identifyingcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is read on the UI thread before the task starts, because doInBackground
				// must not touch views.
				mPhoneCode = identifyingcode_edit.getText().toString();
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "正在验证...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// The fixed two-second pause comes before the request; if the thread
							// is interrupted, the check is skipped and the result is false.
							Thread.sleep(2000);
							if (CheckNewPhone())
								return true;
						} catch (InterruptedException e) {
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// On success the local phone number has already been updated by
						// CheckNewPhone, so the profile screen opened next can show it.
						if (result) {
							MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this,"验证新手机号成功，正在跳转用户信息界面");
							Intent intent = new Intent(ChangeTelCheckNewPhoneActivity.this, PersonalInfoActivity.class);
							startActivity(intent);
							ChangeTelCheckNewPhoneActivity.this.finish();
						}else
						{
							MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "验证失败");
						}
					}
			}.execute();
		}
	});
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Setting the timer to null also stops a send that completes after destruction from
		// scheduling a countdown, because onPostExecute checks for null.
		timer.cancel();
		timer = null;
		super.onDestroy();
	}

	public  static final String TAG = "ChangeTelCheckNewPhoneActivity";
	private Timer timer;
	private Task task;
	private String mPhoneNumber;
	private String mPhoneCode;
	/**
	 * Seconds left in the countdown, reset to 60 for each successful send.
	 */
	private int TimeStartNumber = 60;
	private UserFunctions userfunction = null;


	private boolean validateAccount() {
		boolean valid = false;
		// Cleared first, so a failed validation leaves no number from an earlier attempt.
		mPhoneNumber = null;
		if (isNull(tel_edit)) {
			MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "请输入手机号码");
			tel_edit.requestFocus();
		} else {
			String account = tel_edit.getText().toString().trim();
			if (matchPhone(account)) {
				valid = true;
				mPhoneNumber = account;
			} else {
				MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "手机号码格式不正确");
				tel_edit.requestFocus();
			}
		}
		return valid;
	}
	private boolean matchPhone(String text) {
		Pattern p;
		Matcher m;
		boolean result = false;
		// Accepts exactly eleven digits with an allowed prefix: 13x, 15x except 154, 176 to 178,
		// 145 or 147, and 18x. For example, 13812345678 matches, while 15412345678 and 1381234567
		// (ten digits) do not.
		p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$");
		m = p.matcher(text);
		result = m.matches();
		return result;
	}

	private boolean isNull(EditText str) {
		String valueStr = str.getText().toString().trim();
		boolean flag;
		// The text has already been trimmed, so a field holding only spaces counts as empty.
		flag = valueStr == null || valueStr.length() <= 0 ? true : false;
		return flag;
	}
	private void GetPhoneCode() {
		if (validateAccount()) {
			// Stores the trimmed field text as the number to send.
			mPhoneNumber = tel_edit.getText().toString().trim();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "正在发送验证码...");
					// The button is disabled at once so repeated taps cannot start parallel sends.
					getidentifyingcode.setBackgroundResource(R.drawable.register_clicked);
					getidentifyingcode.setClickable(false);
					getidentifyingcode.setText("正在发送");
				}

				protected Boolean doInBackground(Void... params) {
					try {

						Thread.sleep(2000);
						if (handleGetPhoneCode())
							return true;
					} catch (InterruptedException e) {
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this, "发送验证码成功");
						// Any running countdown is cancelled, so a repeat request never leaves two
						// tasks decrementing the same counter.
						if (task != null)
							task.cancel();
						task = new Task();
						TimeStartNumber = 60;
						// The first tick comes after 100 ms and the rest follow every second.
						if (timer != null)
							timer.schedule(task, 100, 1000);
					} else {
						// This also runs after a code-0 failure, where the Handler message
						// performs the same reset and adds the server's message.
						getidentifyingcode.setBackgroundResource(R.drawable.register_clickget);
						getidentifyingcode.setClickable(true);
						getidentifyingcode.setText("获取验证码");
					}
				}
			}.execute();
		}
	}
	//验证新手机号码
	private boolean CheckNewPhone() {
		// Runs on the background thread and relies on mPhoneNumber from an earlier successful code
		// request, together with the saved user token.
		boolean result=true;
		userfunction = new UserFunctions();

		String token = Usermanager.getUserToken();

		JSONObject jsoncheckNewPhone = userfunction.UpdateNewPhone(token,mPhoneNumber,mPhoneCode);
		Log.i(TAG, "token=" + jsoncheckNewPhone);
		Log.i(TAG, "新json=" + jsoncheckNewPhone);

		if (jsoncheckNewPhone != null) {
			String res;
			try {

				// getString throws if "success" is absent, so a reply without it ends in the catch
				// block and returns false.
				if (jsoncheckNewPhone.getString("success") != null) {
					res = jsoncheckNewPhone.getString("success");
					if (Integer.parseInt(res) == 1) {
						// Only a reply whose "success" parses to 1 updates the local record; every
						// other reply returns false and leaves it as it was.
						Usermanager.updatePhone(mPhoneNumber);
					}
					else
						result=false;
				}
				else
					result=false;
			} catch (JSONException e) {

				e.printStackTrace();
				result=false;
			}

		} else {
			result=false;
		}

		return result;
}

	//获取验证码
	private boolean handleGetPhoneCode(){
		boolean result=true;
		userfunction = new UserFunctions();
		JSONObject json =userfunction.GetNewPhoneCode(mPhoneNumber);
		// Stays 0 if "success" is missing, because getInt throws before assignment, so such a
		// reply follows the code-0 error path with a null message.
		int successCode=0;
		String errorMsg=null;
		if (json != null) {
			try {
				successCode = json.getInt("success");
				errorMsg=json.getString("errormes");
			} catch (JSONException e) {
				e.printStackTrace();

			}
			//successCode ==1表示成功获取验证码
			if (successCode == 1) {
				return result;
			}else if(successCode==0){

				// Toasts and button changes must happen on the UI thread, so the failure is passed
				// to the Handler rather than handled in this background method.
				Message message=new Message();
				message.what=successCode;
				android.os.Bundle bundle=new android.os.Bundle();
				bundle.putString("errorMsg", errorMsg);
				message.setData(bundle);
				handler.sendMessage(message);
			}

		}
		// Replies with codes other than 0 or 1, and null replies, return false without a Handler
		// message, so the only feedback is the button reset in onPostExecute.
		return false;

	}
	/**
	 * Ticks on the Timer thread but changes the button through runOnUiThread, since views may only
	 * change on the UI thread.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The counter drops before it is shown, so the first tick shows 59. At -1,
					// reached on the 61st tick, the task cancels and the button becomes active
					// again.
					TimeStartNumber--;
					getidentifyingcode.setText("重新获取(" + TimeStartNumber + ")");
					if (TimeStartNumber < 0) {
						Task.this.cancel();
						getidentifyingcode.setBackgroundResource(R.drawable.register_clickget);
						getidentifyingcode.setClickable(true);
						getidentifyingcode.setText("重新获取");
					}

				}
			});
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there even when the
	 * message comes from doInBackground.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					getidentifyingcode.setBackgroundResource(R.drawable.register_clickget);
					getidentifyingcode.setClickable(true);
					getidentifyingcode.setText("获取验证码");
					// The text can be null when the reply had no "errormes" field.
					String errorMsg=msg.getData().getString("errorMsg");
					MyToast.showCustomToast(ChangeTelCheckNewPhoneActivity.this,errorMsg);
					break;

				default:
					break;
			}

		}
	};
}

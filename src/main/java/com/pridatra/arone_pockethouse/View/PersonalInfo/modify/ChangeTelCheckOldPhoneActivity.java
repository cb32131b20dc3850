/*
 * Verifies the user's current phone number with an SMS code before moving on to the new-number
 * screen. The number arrives in the "oldphone" intent extra and fills tel_edit. Requesting a code
 * validates the number's format, asks the server in an AsyncTask and then runs a 60-second
 * countdown on the button through a shared Timer and the inner Task. Submitting the typed code
 * checks it against the server; on success the activity opens ChangeTelCheckNewPhoneActivity and
 * finishes. The underlined text instead clears the stored HX user and opens HXLoginActivity with a
 * uid. mPhoneNumber, mPhoneCode, task and TimeStartNumber are the state these steps share.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.HX.HXLoginActivity;
import com.pridatra.arone_pockethouse.db.DBHXManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelCheckOldPhoneActivity extends Activity {

	private EditText identifyingcode_edit;
	private Button identifyingcode;
	private EditText tel_edit;
	private Button getidentifyingcode;
	private ImageButton thirdpartyinfo_back_btn;
	private ImageButton changetelinfo_back_btn;
	private TextView changetel_call_text;
	private DBHXManager dbhxuser;
	private DBUserManager dbuser;

	private String hx_uid;
	private String uid;
	private String mPhoneNumber;
	private String mPhoneCode;
	private UserFunctions userfunction;
	/**
	 * One Timer serves every countdown; onDestroy cancels it, and after that any schedule call
	 * throws IllegalStateException.
	 */
	private Timer timer;
	private Task task;
	/**
	 * Seconds left on the resend countdown; each successful send resets it to 60, and each Task
	 * tick lowers it by one.
	 */
	private int TimeStartNumber = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_changetelinfo);

		ApplicationConst.getInstance().addActivity(
				ChangeTelCheckOldPhoneActivity.this);
		initdata();
		setOnclickListener();
	}

	private void initdata() {
		dbuser = new DBUserManager(this);
		dbhxuser = new DBHXManager(this);
		timer = new Timer();
		identifyingcode_edit = (EditText) findViewById(R.id.identifyingcode_edit);
		identifyingcode = (Button) findViewById(R.id.identifyingcode);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		getidentifyingcode = (Button) findViewById(R.id.getidentifyingcode);
		changetelinfo_back_btn = (ImageButton) findViewById(R.id.changetelinfo_back_btn);
		changetel_call_text = (TextView) findViewById(R.id.changetel_call_text);
		// setFlags replaces all of the paint's flags rather than adding to them, so anti-aliasing
		// has to be turned on again on the next line.
		changetel_call_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changetel_call_text.getPaint().setAntiAlias(true);
		
		// validateAccount later reads and checks this prefilled number, so the user can still edit
		// it before requesting a code.
		String tel = getIntent().getStringExtra("oldphone");
		tel_edit.setText(tel);
	}

	private void setOnclickListener() {
		changetelinfo_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		changetel_call_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// uid prefers the local user's numeric id, then the HX user id, and otherwise a
				// random account from getAccount; for example, with an HX user but no local user,
				// uid becomes the HX id.
				if (dbhxuser.getHXuser() != null) {
					hx_uid = dbhxuser.getHXuser().getHXUserId();
					if (dbuser.getUser() != null) {
						uid = Integer
								.toString(dbuser.getUser().getUserId());
					} else {
						uid = hx_uid;
					}
				} else {
					if (dbuser.getUser() == null) {
						uid = getAccount();
					} else {
						uid = Integer
								.toString(dbuser.getUser().getUserId());
					}
				}
				// uid is worked out before this delete, because the HX record is where hx_uid
				// comes from.
				dbhxuser.DeleteHXUser();
				Intent intent = new Intent(ChangeTelCheckOldPhoneActivity.this,
						HXLoginActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		getidentifyingcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetPhoneCode();
			}
		});

		identifyingcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The code is read here on the UI thread, because doInBackground must not touch
				// views.
				mPhoneCode = identifyingcode_edit.getText().toString();
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						MyToast.showCustomToast(
								ChangeTelCheckOldPhoneActivity.this, "正在验证...");
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Waits a fixed 2 s before the request; an interrupt skips the check
							// and counts as a failure.
							Thread.sleep(2000);
							// CheckOldPhone sends mPhoneNumber, which only validateAccount sets,
							// so it stays null until a code has been requested for a valid number.
							if (CheckOldPhone()) {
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
							MyToast.showCustomToast(
									ChangeTelCheckOldPhoneActivity.this,
									"验证原手机号成功，请输入新手机号并验证");
							Intent intent = new Intent(
									ChangeTelCheckOldPhoneActivity.this,
									ChangeTelCheckNewPhoneActivity.class);
							startActivity(intent);
							finish();
						} else {
							MyToast.showCustomToast(
									ChangeTelCheckOldPhoneActivity.this, "验证失败");
						}
					}

				}.execute();
			}
		});
	}
	
	/**
	 * Builds 10 characters, each one a letter or a digit with even odds, and lowercases the
	 * result, so the output only holds a–z and 0–9.
	 */
	public String getAccount() {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 65 and 97 are the codes of 'A' and 'a'; adding 0–25 picks a letter in either
				// case, for example 97 + 2 gives 'c'.
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val.toLowerCase();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops every countdown so no tick runs after the views are gone.
		timer.cancel();
		super.onDestroy();
	}

	private boolean validateAccount() {
		boolean valid = false;
		// Cleared first so that a failed check leaves no stale number behind.
		mPhoneNumber = null;

		if (isNull(tel_edit)) {
			MyToast.showCustomToast(this, "请输入手机号码");
			tel_edit.requestFocus();
		} else {
			String account = tel_edit.getText().toString().trim();
			if (matchPhone(account)) {
				mPhoneNumber = account;
				valid = true;
			} else {
				MyToast.showCustomToast(this, "手机号码格式不正确");
				tel_edit.requestFocus();
			}
		}
		return valid;
	}

	private boolean matchPhone(String text) {
		// Accepts exactly 11 digits whose first three fit the listed prefixes: "13812345678"
		// matches, while "15412345678" (prefix 154) and a 10-digit number do not.
		Matcher matcher = Pattern.compile(
				"^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$")
				.matcher(text);
		return matcher.matches();
	}

	private boolean isNull(EditText editText) {
		String text = editText.getText().toString().trim();
		// trim() never returns null, so only the length decides; input made only of spaces counts
		// as empty.
		if (text != null && text.length() > 0) {
			return false;
		}
		return true;
	}

	private void GetPhoneCode() {
		if (validateAccount()) {
			mPhoneNumber = tel_edit.getText().toString().trim();
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MyToast.showCustomToast(ChangeTelCheckOldPhoneActivity.this,
							"正在发送验证码...");
					// The button is disabled while the request runs, so repeated taps cannot send
					// several codes at once.
					getidentifyingcode.setBackgroundResource(R.drawable.register_clicked);
					getidentifyingcode.setClickable(false);
					getidentifyingcode.setText("正在发送");
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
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
						MyToast.showCustomToast(
								ChangeTelCheckOldPhoneActivity.this, "发送验证码成功");
						// Cancels any countdown still running, so only one Task ever changes the
						// button text.
						if (task != null) {
							task.cancel();
						}
						task = new Task();
						TimeStartNumber = 60;
						try {
							// The first tick comes after 100 ms and later ticks come every 1000
							// ms.
							timer.schedule(task, 100, 1000);
						} catch (IllegalStateException e) {
							// The activity is already destroyed and its timer cancelled.
						}
					} else {
						// On failure the button becomes usable again; when the server answered 0,
						// the handler message also shows its error text.
						getidentifyingcode
								.setBackgroundResource(R.drawable.register_clickget);
						getidentifyingcode.setClickable(true);
						getidentifyingcode.setText("获取验证码");
					}
				}

			}.execute();
		}
	}

	/**
	 * Returns true only when the response's "success" value parses to 1; a null response or a
	 * missing key gives false.
	 */
	private boolean CheckOldPhone() {
		boolean success = true;
		userfunction = new UserFunctions();
		JSONObject jsonRegister = userfunction.CheckOldPhone(mPhoneNumber,
				mPhoneCode);
		if (jsonRegister != null) {
			try {
				if (jsonRegister.getString("success") != null) {
					String res = jsonRegister.getString("success");
					if (Integer.parseInt(res) == 1) {
						return success;
					} else {
						return false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Runs on the background thread: 1 means the code was sent, while 0 posts the server's
	 * "errormes" to the handler, which then updates the views on the UI thread.
	 */
	private boolean handleGetPhoneCode() {
		boolean success = true;
		userfunction = new UserFunctions();
		JSONObject json = userfunction.GetOldPhoneCode(mPhoneNumber);
		int successCode = 0;
		String errorMsg = null;
		// A null response skips both branches, so false is returned and no error message is
		// posted.
		if (json != null) {
			try {
				successCode = json.getInt("success");
				errorMsg = json.getString("errormes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (successCode == 1) {
				return success;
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
	 * Counts down on the UI thread: starting from 60, the ticks show 59 down to 0, and the 61st
	 * tick reaches -1, which at once restores the button and cancels the task.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TimeStartNumber--;
					getidentifyingcode.setText("重新获取(" + TimeStartNumber+")");
					if(TimeStartNumber<0){
						getidentifyingcode.setBackgroundResource(R.drawable.register_clickget);
						getidentifyingcode.setClickable(true);
						getidentifyingcode.setText("重新获取");
						Task.this.cancel();
					}
				}

			});

		}
	}

	

	/**
	 * Created on the main thread, so messages sent from doInBackground are handled where the views
	 * may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getidentifyingcode
						.setBackgroundResource(R.drawable.register_clickget);
				getidentifyingcode.setClickable(true);
				getidentifyingcode.setText("获取验证码");
				String errorMsg = msg.getData().getString("errorMsg");
				MyToast.showCustomToast(ChangeTelCheckOldPhoneActivity.this,
						errorMsg);
				break;
			}
		};
	};

}

/*
 * Verifies a phone number with an SMS code that the user requests and then types in, and on
 * success opens ChangeTelCheckNewPhoneActivity. Requesting a code validates the typed number, asks
 * the server in an AsyncTask and starts a 60-second countdown on the button with a Timer and the
 * inner Task. Server-side send errors return to the UI thread through the handler, which
 * re-enables the button and shows the message. mPhoneNumber, mPhoneCode, task and TimeStartNumber
 * carry state from the send step through to verification.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.annotation.SuppressLint;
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
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelInfoActivity extends Activity {

	private EditText identifyingcode_edit;
	private Button identifyingcode;
	private EditText tel_edit;
	private Button getidentifyingcode;
	private ImageButton thirdpartyinfo_back_btn;
	private ImageButton changetelinfo_back_btn;
	private TextView changetel_call_text;

	private String mPhoneNumber;
	private String mPhoneCode;
	private UserFunctions userfunction;
	private Timer timer;
	private Task task;
	private int TimeStartNumber = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_changetelinfo);

		ApplicationConst.getInstance().addActivity(ChangeTelInfoActivity.this);
		initdata();
		setOnclickListener();
	}

	private void initdata() {
		// A daemon timer thread does not keep the process running on its own.
		timer = new Timer(true);
		identifyingcode_edit = (EditText) findViewById(R.id.identifyingcode_edit);
		identifyingcode = (Button) findViewById(R.id.identifyingcode);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		getidentifyingcode = (Button) findViewById(R.id.getidentifyingcode);
		changetelinfo_back_btn = (ImageButton) findViewById(R.id.changetelinfo_back_btn);
		changetel_call_text = (TextView) findViewById(R.id.changetel_call_text);
		changetel_call_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changetel_call_text.getPaint().setAntiAlias(true);
	}

	private void setOnclickListener() {
		changetelinfo_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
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
				// The code is read on the UI thread before the task starts, because doInBackground
				// must not touch views.
				mPhoneCode = identifyingcode_edit.getText().toString();
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						MyToast.showCustomToast(ChangeTelInfoActivity.this,
								"正在验证...");

					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Waits a fixed 2 s before handleRegister; an interrupt counts as a
							// failed check.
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
							MyToast.showCustomToast(ChangeTelInfoActivity.this,
									"验证成功");
							Intent intent = new Intent(
									ChangeTelInfoActivity.this,
									ChangeTelCheckNewPhoneActivity.class);
							startActivity(intent);
							finish();

						} else {
							MyToast.showCustomToast(ChangeTelInfoActivity.this,
									"验证失败");
						}
					}

				}.execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Only the current countdown is cancelled; purge then drops the cancelled tasks from the
		// timer's queue.
		if (task != null) {
			task.cancel();
		}
		timer.purge();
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
		// Takes 11 digits with a listed three-digit prefix: "18600001111" passes and "16600001111"
		// fails.
		Matcher matcher = Pattern.compile(
				"^((13[0-9])|(15[^4,\\D])|(17[678])|(14[57])|(18[0-9]))\\d{8}$")
				.matcher(text);
		return matcher.matches();
	}

	private boolean isNull(EditText editText) {
		String text = editText.getText().toString().trim();
		// trim() never returns null, so input made only of spaces counts as empty.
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
					MyToast.showCustomToast(ChangeTelInfoActivity.this,
							"正在发送验证码...");
					// The button stays disabled until the countdown ends or the handler restores
					// it after a send error.
					getidentifyingcode
							.setBackgroundResource(R.drawable.register_clicked);
					getidentifyingcode.setClickable(false);
					getidentifyingcode.setText("正在发送");
				}

				// 发送请求到服务器获取验证码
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
						MyToast.showCustomToast(ChangeTelInfoActivity.this,
								"发送验证码成功");
						// Only one countdown may drive the button text at a time.
						if (task != null) {
							task.cancel();
						}
						task = new Task();
						TimeStartNumber = 60;
						timer.schedule(task, 100, 1000);
					}
				}

			}.execute();
		}
	}

	/**
	 * Checks mPhoneNumber with mPhoneCode on the server and succeeds only when "success" parses to
	 * 1; mPhoneNumber is null until a valid number has been validated.
	 */
	private boolean handleRegister() {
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

	private boolean handleGetPhoneCode() {
		boolean success = true;
		userfunction = new UserFunctions();
		JSONObject json = userfunction.GetOldPhoneCode(mPhoneNumber);
		int successCode = 0;
		// The default text is kept when the response is null; when "errormes" is missing, getInt
		// has already set successCode, so a 0 still posts the message.
		String errorMsg = "发送验证码失败";
		if (json != null) {
			try {
				successCode = json.getInt("success");
				errorMsg = json.getString("errormes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A null response leaves successCode at 0, so the default error text reaches the handler
		// and the button comes back.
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
		return false;
	}

	/**
	 * Each tick lowers TimeStartNumber and shows it, from 59 down to 0; on reaching -1 the task
	 * cancels itself and the button is enabled again.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TimeStartNumber--;
					getidentifyingcode.setText("重新获取(" + TimeStartNumber + ")");
					if (TimeStartNumber < 0) {
						Task.this.cancel();
						getidentifyingcode
								.setBackgroundResource(R.drawable.register_clickget);
						getidentifyingcode.setClickable(true);
						getidentifyingcode.setText("重新获取");
					}
				}

			});
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can change the button after a
	 * failed send from the background thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getidentifyingcode
						.setBackgroundResource(R.drawable.register_clickget);
				getidentifyingcode.setClickable(true);
				getidentifyingcode.setText("获取验证码");
				String errorMsg = msg.getData().getString("errorMsg");
				MyToast.showCustomToast(ChangeTelInfoActivity.this, errorMsg);
				break;
			}
		};
	};

}

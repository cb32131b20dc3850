/*
 * Binds a phone number to the user in two steps. The first step requests an SMS code in an
 * AsyncTask, and the reply's data.registered flag sets isRegister; a Handler message then hides or
 * shows the password fields. A successful request also starts a Timer countdown that keeps the
 * code button disabled. The bind step validates input according to isRegister and sends token,
 * number and code, plus a password when the number is not registered, from a second AsyncTask. On
 * success it stores the number locally and opens PersonalInfoActivity; isRegister stays false
 * until a code reply sets it, so the code request normally comes first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindNewPhoneActivity extends Activity {
    public static final String TAG = "BindNewPhoneActivity";
    private UserFunctions userfunction;
    private DBUserManager Usermanager;//数据库
    private Button code_btn, bindphone_btn;//获取验证码按钮，绑定手机号按钮
    private EditText tel, code_text;//手机号码输入，验证码输入
    private ImageButton back_btn;//返回按钮
    private TextView changetel_call_text;//客服电话
    /**
     * One Timer for the activity's lifetime; onDestroy cancels and nulls it, and a late code reply
     * checks for null before scheduling on it.
     */
    private Timer timer;//验证码发送定时器
    private Task task;
    /**
     * Seconds left on the resend countdown; reset to 60 on each successful code request and
     * decremented once per Task tick.
     */
    private int TimeStartNumber = 60;
    private String mPhoneNumber, mPassword;
    private String mPhoneCode;//用户输入的验证码
    /**
     * Set only from the code-request reply and false until then, so the bind button asks for the
     * password fields if no code has been requested yet.
     */
    private boolean isRegister;//注册手机 还是 登录手机 标志位
    private EditText ETPassword;//输入密码
    private EditText ETPasswordAgain;//再次输入密码，确认是否相同
    private LinearLayout IsRegisterLayout;//显示密码输入框标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bindnewphone);
        // Registers this activity with the shared ApplicationConst instance.
        ApplicationConst.getInstance().addActivity(BindNewPhoneActivity.this);
        initdata();
        setOnclickListener();
    }

    private void initdata() {
        timer = new Timer();
        Usermanager = new DBUserManager(this);

        IsRegisterLayout = (LinearLayout) findViewById(R.id.bindphone_password_layout);
        code_text = (EditText) findViewById(R.id.bindphone_code_text);
        code_btn = (Button) findViewById(R.id.bindphone_getcode);
        tel = (EditText) findViewById(R.id.bindphone_phone);
        bindphone_btn = (Button) findViewById(R.id.bindphone_btn);
        back_btn = (ImageButton) findViewById(R.id.bindphone_back_btn);
        changetel_call_text = (TextView) findViewById(R.id.changetel_call_text);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        changetel_call_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changetel_call_text.getPaint().setAntiAlias(true);//抗锯齿;
        ETPassword = (EditText) findViewById(R.id.bindphone_password);
        ETPasswordAgain = (EditText) findViewById(R.id.bindphone_password_again);
    }

    private void setOnclickListener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetPhoneCode();
            }
        });
        bindphone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows the last code reply: a registered number needs only a valid
                // phone, otherwise the password must be 6 to 20 characters and match the
                // confirmation field.
                if (isRegister) {
                    if (!validateAccount()) {
                        return;
                    }
                } else {
                    if (!(validateAccount() && validatePwd())) {
                        return;
                    } else {
                        mPassword = ETPassword.getText().toString().trim();
                        // IsSamePhoneNumber compares the two password fields, not phone numbers.
                        if (!IsSamePhoneNumber()) {
                            return;
                        }
                    }

                }
                // Read again here because the registered branch skips the password steps; the code
                // is sent as typed, without trimming.
                mPhoneNumber = tel.getText().toString().trim();
                mPhoneCode = code_text.getText().toString();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        MyToast.showCustomToast(BindNewPhoneActivity.this, "正在验证...");
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // Waits two seconds while the toast shows before calling the server;
                            // an interrupt during the wait skips the call and reports failure.
                            Thread.sleep(2000);
                            if (CheckNewPhone()) return true;
                        } catch (InterruptedException e) {
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean == true) {
                            MyToast.showCustomToast(BindNewPhoneActivity.this, "绑定手机号成功，正在跳转用户信息界面");
                            Intent intent = new Intent(BindNewPhoneActivity.this, PersonalInfoActivity.class);
                            startActivity(intent);
                            BindNewPhoneActivity.this.finish();
                        } else {
                            MyToast.showCustomToast(BindNewPhoneActivity.this, "验证失败");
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
        // Cancelling stops any running countdown Task, and nulling the field makes a code reply
        // that arrives later skip scheduling, since a cancelled Timer accepts no new tasks.
        timer.cancel();
        timer = null;
        super.onDestroy();
    }


    private boolean validateAccount() {
        boolean flag = false;
        // Cleared first so that a failed check leaves mPhoneNumber null rather than an earlier
        // value.
        mPhoneNumber = null;
        if (isNull(tel)) {
            MyToast.showCustomToast(BindNewPhoneActivity.this, "请输入手机号码");
            tel.requestFocus();
        } else if (!matchPhone(tel.getText().toString().trim())) {
            MyToast.showCustomToast(BindNewPhoneActivity.this, "手机号码格式不正确");
            tel.requestFocus();
        } else {
            mPhoneNumber = tel.getText().toString().trim();
            flag = true;
        }
        return flag;
    }

    private boolean matchPhone(String phone) {
        // Accepts exactly 11 digits starting 13, 15 or 18, where the digit after 15 may not be 4:
        // 13812345678 and 15912345678 match, while 15412345678 and 1381234567 do not.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        return pattern.matcher(phone).matches();
    }

    private boolean isNull(EditText E) {
        String temp = E.getText().toString().trim();
        // The text is trimmed first, so a field holding only spaces counts as empty.
        if (temp == null || temp.length() <= 0) {
            return true;
        }
        return false;
    }

    //获取手机验证码
    private void GetPhoneCode() {
        if (validateAccount()) {
            mPhoneNumber = tel.getText().toString().trim();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    MyToast.showCustomToast(BindNewPhoneActivity.this, "正在发送验证码...");
                    // The button is made unclickable before the request so it cannot be tapped
                    // again while the request runs; each failure path re-enables it.
                    code_btn.setBackgroundResource(R.drawable.register_clicked);
                    code_btn.setClickable(false);
                    code_btn.setText("正在发送");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        Thread.sleep(2000);
                        if (handleGetPhoneCode()) return true;
                    } catch (InterruptedException e) {
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean == true) {
                        MyToast.showCustomToast(BindNewPhoneActivity.this, "发送验证码成功");
                        // Cancels a countdown left from an earlier request so only one Task
                        // decrements the shared counter.
                        if (task != null) {
                            task.cancel();
                        }
                        task = new Task();
                        TimeStartNumber = 60;
                        // First tick after 100 ms, then one per second: the label runs 59, 58 down
                        // to 0, and on the 61st tick the count reaches -1, the Task cancels itself
                        // and the button is re-enabled, about 60 seconds in all.
                        if (timer != null)
                            timer.schedule(task, 100, 1000);
                    } else {
                        // Failure covers an interrupted wait, a null reply and any success code
                        // other than 1; the button is restored here even when the Handler already
                        // restored it for code 0.
                        code_btn.setBackgroundResource(R.drawable.register_clickget);
                        code_btn.setClickable(true);
                        code_btn.setText("获取验证码");
                    }
                }
            }.execute();
        }
    }

    private boolean validatePwd() {
        boolean flag = false;
        mPassword = null;
        // Length is counted after trimming, so a 6-character password with spaces around it
        // passes, and mPassword keeps the trimmed value.
        String tempPwd = ETPassword.getText().toString().trim();
        if (tempPwd.length() < 6) {
            MyToast.showCustomToast(BindNewPhoneActivity.this, "密码不能小于6位");
            ETPassword.requestFocus();
        } else if (tempPwd.length() > 20) {
            MyToast.showCustomToast(BindNewPhoneActivity.this, "密码不能大于20位");
            ETPassword.requestFocus();
        } else {
            mPassword = tempPwd;
            flag = true;
        }
        return flag;
    }

    private boolean IsSamePhoneNumber() {
        String numberOne = ETPassword.getText().toString();
        String numberTwo = ETPasswordAgain.getText().toString();
        if (numberOne.equals(numberTwo)) {
            return true;
        } else {
            MyToast.showCustomToast(BindNewPhoneActivity.this, "对不起，你两次输入密码不同");
            return false;
        }
    }

    private boolean CheckNewPhone() {
        userfunction = new UserFunctions();
        JSONObject json = null;
        // Runs on the AsyncTask's background thread; the token comes from the local user database.
        String token = Usermanager.getUserToken();
        // A number reported as registered goes to User_BindOldPhone with no password; otherwise
        // User_BindNewPhone also receives the password.
        if (isRegister) {
            json = userfunction.User_BindOldPhone(token, mPhoneNumber, mPhoneCode);
            Log.i(TAG, "mPhoneNumber=" + mPhoneNumber);
            Log.i(TAG, "mPhoneCode=" + mPhoneCode);
            Log.i(TAG, "json=" + json);
        } else {
            json = userfunction.User_BindNewPhone(token, mPhoneNumber, mPassword, mPhoneCode);
            Log.i(TAG, "mPhoneNumber=" + mPhoneNumber);
            Log.i(TAG, "mPhoneCode=" + mPhoneCode);
            Log.i(TAG, "json=" + json);
        }
        try {
            if (json != null && json.getString("success") != null) {
                String res = json.getString("success");
                // The success value arrives as a string and is parsed as an integer; only 1
                // counts, and only then is the local phone number updated to the bound one.
                if (Integer.parseInt(res) == 1) {
                    Usermanager.updatePhone(mPhoneNumber);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from the code-request AsyncTask's background thread, so view changes go through the
     * Handler instead of touching views directly.
     */
    private boolean handleGetPhoneCode() {
        userfunction = new UserFunctions();
        JSONObject json = userfunction.User_GetPhoneCode(mPhoneNumber);
        String errorMsg = null;
        int successCode = 0;
        Log.i(TAG, "getcodejson=" + json);
        if (json != null) {
            try {
                // Fields are read in order: if errormes or data.registered is missing, the
                // exception leaves isRegister unchanged, so a success reply without data keeps the
                // previous value.
                successCode = json.getInt("success");
                errorMsg = json.getString("errormes");
                isRegister = json.getJSONObject("data").getBoolean("registered");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (successCode == 1) {
                handler.sendEmptyMessage(1);
                return true;
            } else if (successCode == 0) {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg", errorMsg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
        return false;
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and may
     * update views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("static-access")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Registered numbers hide the password fields and others show them, matching
                    // the branch the bind button takes.
                    if (isRegister) {
                        IsRegisterLayout.setVisibility(View.GONE);
                    } else {
                        IsRegisterLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    code_btn.setBackgroundResource(R.drawable.register_clickget);
                    code_btn.setClickable(true);
                    code_btn.setText("获取验证码");
                    Bundle bundle = msg.getData();
                    String errorMsg = bundle.getString("errorMsg");
                    MyToast.showCustomToast(BindNewPhoneActivity.this, errorMsg);
                    break;
            }
        }
    };

    class Task extends TimerTask {
        public void run() {
            // Timer threads cannot touch views, so each tick moves to the UI thread, where the
            // counter is read and changed.
            BindNewPhoneActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    TimeStartNumber--;
                    code_btn.setText("重新获取(" + TimeStartNumber + ")");
                    // The label is written before this check, so the -1 text shows only for the
                    // instant before it is replaced.
                    if (TimeStartNumber < 0) {
                        Task.this.cancel();
                        code_btn.setBackgroundResource(R.drawable.register_clickget);
                        code_btn.setClickable(true);
                        code_btn.setText("重新获取");
                    }
                }
            });
        }
    }
}

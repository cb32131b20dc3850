/*
 * Changes the password of the user whose phone number is stored locally. The number is read once
 * from the user database. Tapping the update button checks that the new password and its
 * confirmation match, then sends phone, old and new password from a plain background thread. The
 * reply's success code becomes a Handler message, and the Handler, on the main thread, shows the
 * server's message on failure or a success toast and opens PersonalInfoActivity. Only the match is
 * checked locally; no length or empty-field rule applies here.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

    public static final String TAG = "ChangePasswordActivity";
    private ImageButton changepasswordinfo_back_btn;//返回
    private Button btn_UpdatePassword;//修改密码
    private EditText EToldPassword, ETnewPassword, ETnewPasswordAgain;//旧密码 新密码 确认新密码
    private String phone, oldpwd, newpwd;//手机号 旧密码 新密码
    private DBUserManager userManager;
    private UserFunctions userFunction;//用户功能

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changepassword);
        ApplicationConst.getInstance().addActivity(this);
        initdata();
        setOnclickListener();
    }

    private void initdata() {
        userFunction = new UserFunctions();
        userManager = new DBUserManager(ChangePasswordActivity.this);
        // Read once here; every request from this screen sends this number.
        phone = userManager.getUserTelNum();
        btn_UpdatePassword = (Button) findViewById(R.id.identifyingcode);
        changepasswordinfo_back_btn = (ImageButton) findViewById(R.id.changepasswordinfo_back_btn);
        EToldPassword = (EditText) findViewById(R.id.old_password_edit);
        ETnewPassword = (EditText) findViewById(R.id.new_password_edit);
        ETnewPasswordAgain = (EditText) findViewById(R.id.new_password_again_edit);

    }

    private void setOnclickListener() {
        changepasswordinfo_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_UpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsSamePhoneNumber compares the two new-password fields; on a mismatch it shows a
                // toast and no request starts.
                if (IsSamePhoneNumber()) {
                    // The network call runs off the main thread, so its result comes back through
                    // the Handler instead of touching views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleUpdatePwd();
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private boolean IsSamePhoneNumber() {
        String numberOne = ETnewPassword.getText().toString();
        String numberTwo = ETnewPasswordAgain.getText().toString();
        if (numberOne.equals(numberTwo)) {
            return true;
        } else {
            MyToast.showCustomToast(ChangePasswordActivity.this, "对不起，你两次输入密码不同");
            return false;
        }
    }

    private void handleUpdatePwd() {
        oldpwd = EToldPassword.getText().toString();
        newpwd = ETnewPassword.getText().toString();
        JSONObject json = userFunction.UpdateUserInfo_Password(phone, oldpwd, newpwd);
        Log.i(TAG, "phone=" + phone);
        String errorMsg = null;
        int successCode = 0;
        if (json != null) {
            Log.i(TAG, "修改密码json=" + json);
            try {
                // Read before "errormes". If "success" is missing, successCode stays 0 and the
                // error branch shows a generic failure message.
                successCode = json.getInt("success");
                // Because success is read first, a reply with success 1 but no errormes still
                // counts as success; the exception only leaves errorMsg null.
                errorMsg = json.getString("errormes");
                Log.i(TAG, "successCode=" + successCode + "   errorMsg=" + errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Codes other than 1, or a null reply, post an error message.
        if (successCode == 1) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            // Falls back to a fixed text when errorMsg is null, as on a null reply or one lacking
            // errormes, so the toast always gets a message.
            bundle.putString("errorMsg", errorMsg != null ? errorMsg : "修改密码失败");
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Built on the main thread in a field initializer, so handleMessage runs there and may update
     * views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("static-access")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String errorMsg = bundle.getString("errorMsg");
                    MyToast.showCustomToast(ChangePasswordActivity.this, errorMsg);
                    break;
                case 1:
                    MyToast.showCustomToast(ChangePasswordActivity.this, "修改密码成功！");
                    Intent i = new Intent();
                    i.setClass(ChangePasswordActivity.this, PersonalInfoActivity.class);
                    startActivity(i);
                    break;
            }
        }
    };

}

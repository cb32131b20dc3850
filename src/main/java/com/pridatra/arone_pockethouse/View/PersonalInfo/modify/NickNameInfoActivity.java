/*
 * Lets the user change their nickname. The field is prefilled from the "nickname" intent extra,
 * and the submit button starts a worker thread. That thread first asks the server whether the name
 * is already taken and, only if it is not, sends the update with the locally stored user token. On
 * success the new name is also written to the local user database. The worker never touches the
 * views itself; it posts message code 0, 1 or 3 to handler, which shows a toast on the main thread
 * and leaves the screen on success.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameInfoActivity extends Activity{

	private ImageButton nicknameinfo_back_btn;
	private EditText nickname_edit;
	private Button nickname_submit;
	private DBUserManager dbmanager;
	private UserFunctions userfunction;
	private Intent intent;
	private String nickname;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there even though the
	 * worker thread posts them.
	 */
	Handler handler;
	public final static String  TAG ="NickNameInfoActivity";
	/**
	 * Server error text shared by two threads: the worker resets it to null at the start of each
	 * submit and sets it before posting code 1, and the handler reads it to pick the toast.
	 */
	private  String errormes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nicknameinfo);
		ApplicationConst.getInstance().addActivity(this);
		userfunction = new UserFunctions();
		dbmanager = new DBUserManager(this);  
		intent = getIntent();
		if(intent!=null){
			// Null when the extra is absent; the field then starts empty, since TextView treats
			// null text as an empty string.
			nickname = intent.getStringExtra("nickname");
		}
		// Handler异步通信 更新UI界面
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://修改昵称
					Toast.makeText(NickNameInfoActivity.this,"提交成功，昵称已经修改！",Toast.LENGTH_SHORT).show();
					onBackPressed();
					break;
				case 1://提交失败
					// Null means no server message was captured, for example because the request
					// threw, so a network-failure hint is shown instead.
					if(errormes!=null){
					Toast.makeText(NickNameInfoActivity.this, errormes, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(NickNameInfoActivity.this, "提交失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();	
					}
					break;	
				case 3://用户名已经存在
					// Code 3 carries the server's message under the "error" bundle key and falls
					// back to a fixed "nickname exists" text.
					Bundle data = msg.getData();
					String error = data.getString("error");
					if(error!=null){
					Toast.makeText(NickNameInfoActivity.this, data.getString("error"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(NickNameInfoActivity.this, "对不起，此昵称已存在", Toast.LENGTH_SHORT).show();
					}
					break;	
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Runs after nickname is read, because initdata fills the field from it.
		initdata();
		setOnclickListener();
	}
	
	private void initdata(){
		nicknameinfo_back_btn = (ImageButton) findViewById(R.id.nicknameinfo_back_btn);
		nickname_edit  = (EditText) findViewById(R.id.nickname_edit);
		nickname_submit = (Button) findViewById(R.id.nickname_submit);
		nickname_edit.setText(nickname);
	}
	
	/* 设置监听 */
	private void setOnclickListener(){
		
		nicknameinfo_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		nickname_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				
		        //异步线程-修改-
				new Thread(new Runnable() {
							
							@Override
							public void run() {							
							JSONObject json_check;
							// Cleared first so that a message from an earlier failed submit cannot
							// appear for this one.
							errormes = null;
							try {
								//添加验证用户名合法判断
									json_check = userfunction.User_NameIsValid(nickname_edit.getText().toString());
									Log.i(TAG, "check json"+json_check);
									if(json_check.get("success").toString().equals("1")){
										// A flag of true leads to code 3, the name-taken case;
										// only false goes on to the update.
										boolean isnull = json_check.getJSONObject("data").getBoolean("flag");		
								     if(!isnull){									
							          JSONObject json = userfunction.UpdateUserInfo_Name(dbmanager.getUserToken(), nickname_edit.getText().toString());
							          if(json.get("success").toString().equals("1")){							    
								            // The local database changes only after the server
								            // confirms, which keeps the two in step.
								            dbmanager.updateUserName(nickname_edit.getText().toString());
								            handler.sendEmptyMessage(0);    
							          }else{						
								
								        errormes = json.get("errormes").toString();
								        handler.sendEmptyMessage(1);    
							           }
								    	 }else{								    
								      Message msg = new Message();
								      Bundle bundle = new Bundle();
								      bundle.putString("error",json_check.get("errormes").toString());
								      msg.setData(bundle);
								      msg.what = 3;
								      handler.sendMessage(msg);

								     }
								    }else{						
								  handler.sendEmptyMessage(1);
								 }
							}catch(Exception e){
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}				
							
						}
					}).start();	
				
			}
		});
		
	    
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	

}

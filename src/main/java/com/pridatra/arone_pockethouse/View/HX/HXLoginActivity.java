/*
 * Connects the user to online customer service through the chat service and shows the connection
 * state. The chat login comes from the local database. On the first visit it is made from the
 * intent's uid, used as both user id and password, and stored. Later visits reuse the stored login
 * whatever uid is passed. The result comes back through callbacks that update the status text on
 * the UI thread.
 */
package com.pridatra.arone_pockethouse.View.HX;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.db.DBHXManager;
import com.pridatra.arone_pockethouse.entity.HXUser;

/*
 * 在线客服入口：以uid登录环信客服，环信用户保存在本地数据库，再次进入时沿用
 * */
public class HXLoginActivity extends Activity {
	private ImageButton hx_back;
	private TextView hx_state;
	private DBHXManager dbhxManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hx_login);
		ApplicationConst.getInstance().addActivity(this);
		hx_back = (ImageButton) findViewById(R.id.hx_back);
		hx_state = (TextView) findViewById(R.id.hx_state);
		hx_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dbhxManager = new DBHXManager(this);
		HXUser user = dbhxManager.getHXuser();
		if (user == null) {
			user = new HXUser();
			// The uid serves as both the id and the password of the new chat user.
			user.setHXUserId(getIntent().getStringExtra("uid"));
			user.setHXUserPsd(getIntent().getStringExtra("uid"));
			dbhxManager.AddHXUser(user);
		}
		hx_state.setText("正在连接客服...");
		// login returns at once. The callbacks below arrive later on another thread, so each of
		// them goes through show().
		EMChatManager.getInstance().login(user.getHXUserId(), user.getHXUserPsd(), new EMCallBack() {
			@Override
			public void onSuccess() {
				show("已连接在线客服");
			}

			@Override
			public void onError(int code, String message) {
				// The error code and message are not shown; every failure gets the same text.
				show("连接客服失败，请稍后再试");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** The chat service answers on a thread of its own. */
	private void show(final String state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hx_state.setText(state);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen does not log out of the chat service.
		ApplicationConst.activityList.remove(this);
		finish();
	}
}

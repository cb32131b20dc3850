/*
 * Shows a WeChat screen whose back button finishes the activity. Its logo button copies a fixed
 * account-ID string to the system clipboard and confirms with a centred short toast.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;

/*
 * 微信界面
 * */
public class OurWeixinActivity extends Activity {
	// 返回键
	private ImageButton our_weixin_back;
	// 微信二维码
	private ImageButton our_weixin_logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the point the window
		// feature has to precede.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weixin);
		ApplicationConst.getInstance().addActivity(this);
		our_weixin_back = (ImageButton) findViewById(R.id.our_weixin_back_btn);
		our_weixin_logo = (ImageButton) findViewById(R.id.our_weixin_logo);

		our_weixin_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OurWeixinActivity.this.onBackPressed();
			}
		});

		our_weixin_logo.setOnClickListener(new OnClickListener() {

			// The suppression covers ClipboardManager.setText, which is deprecated in favour of
			// setPrimaryClip.
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				ClipboardManager cmb = (ClipboardManager) OurWeixinActivity.this.getSystemService(CLIPBOARD_SERVICE);
				cmb.setText("example_wechat");
				Toast toast = Toast.makeText(OurWeixinActivity.this, "微信号已经复制到粘贴板上", Toast.LENGTH_SHORT);
				// Centres the toast with zero x and y offsets instead of using the default bottom
				// position.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// finish() runs before the default back handling, the same order AboutUsActivity uses.
		OurWeixinActivity.this.finish();
		super.onBackPressed();
	}
}

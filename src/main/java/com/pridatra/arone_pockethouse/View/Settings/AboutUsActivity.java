/*
 * Shows an about screen: it fills a version label from the installed package's PackageManager
 * entry and wires tap targets that open other screens. All the wiring happens once in onCreate,
 * after the activity registers itself with the ApplicationConst singleton. The agreement image
 * opens AgreementActivity and the WeChat row opens OurWeixinActivity. The Weibo row opens
 * DIYInfWebViewActivity with the string extra flag "4", and the help row opens GuideActivity with
 * the boolean extra isHelp. Both the back button and the system back key end in the same
 * onBackPressed override.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.GuideActivity;

/*
 * 关于我们设置界面
 * */
public class AboutUsActivity extends Activity {
	// 返回按钮
	private ImageButton about_us_back;
	// 我们的微信
	private RelativeLayout our_weixin;
	// 我们的微博
	private RelativeLayout our_weibo;
	// 版本号
	private TextView our_version;
	private ImageView our_agreement;
	// 帮助界面
	private RelativeLayout help_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// ApplicationConst receives this activity before any view is looked up.
		ApplicationConst.getInstance().addActivity(this);

		about_us_back = (ImageButton) findViewById(R.id.about_us_back_btn);
		our_weixin = (RelativeLayout) findViewById(R.id.our_weixin_bg);
		our_weibo = (RelativeLayout) findViewById(R.id.our_weibo_bg);
		our_version = (TextView) findViewById(R.id.about_us_revision);
		our_agreement = (ImageView)findViewById(R.id.agreement);
		help_bg = (RelativeLayout) findViewById(R.id.help_bg);

		about_us_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Routing the button through onBackPressed makes it behave the same as the
				// hardware back key.
				AboutUsActivity.this.onBackPressed(); // 返回按钮
			}
		});
		//关于协议监听
		our_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(AboutUsActivity.this, AgreementActivity.class);
				AboutUsActivity.this.startActivity(i);
			}
		});
		//	我们的微信
		our_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(AboutUsActivity.this, OurWeixinActivity.class);
				AboutUsActivity.this.startActivity(i);
			}
		});
		//我们的微博
		our_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // Built from the application context rather than this activity; the receiving
				 // screen reads the "flag" extra as the string "4", not as an int.
				 Intent intent = new Intent(getApplicationContext(),DIYInfWebViewActivity.class);
				 intent.putExtra("flag", "4");
		         startActivity(intent);
			}
		});
		//帮助
		help_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(AboutUsActivity.this, GuideActivity.class);
				i.putExtra("isHelp", true);
				AboutUsActivity.this.startActivity(i);
			}
		});
		
		PackageManager manager = this.getPackageManager();//软件信息
		PackageInfo info = null;
		try {
			// Flags 0 asks for the basic PackageInfo, which is enough for versionName.
			info = manager.getPackageInfo(this.getPackageName(), 0);//软件版本 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
			String version = info.versionName; 
			// Concatenating with "" turns a null versionName into the text "null" instead of
			// passing null to setText.
			our_version.setText(""+version);


	}

	@Override
	public void onBackPressed() {
		// finish() runs first, and super.onBackPressed then applies the default back handling to
		// the same activity.
		AboutUsActivity.this.finish();
		super.onBackPressed();
	}

}

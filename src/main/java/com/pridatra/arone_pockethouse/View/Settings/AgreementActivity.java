/*
 * Shows the user agreement page from URL_AGREEMENT in a WebView, on a screen without a title bar.
 * The activity joins ApplicationConst's activity list when created. It leaves that list when the
 * user goes back, whether by the on-screen button or the back key, because both go through
 * onBackPressed.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;

/*
 * 用户协议界面
 * */
public class AgreementActivity extends Activity {
	public static final String URL_AGREEMENT = "http://shop.example/apiv2/eshop/agreement";
	// 返回按钮
	private ImageButton agreement_back;
	// 协议内容
	private WebView agreement_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the title bar would already
		// be set up.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		ApplicationConst.getInstance().addActivity(this);
		agreement_back = (ImageButton) findViewById(R.id.agreement_back_btn);
		agreement_webview = (WebView) findViewById(R.id.agreement_webview);
		agreement_webview.loadUrl(URL_AGREEMENT);
		agreement_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		ApplicationConst.activityList.remove(this);
		AgreementActivity.this.finish();
		super.onBackPressed();
	}
}

package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng social SDK's WeChat callback activity (the app's wxapi.WXEntryActivity
 * extends it). No WeChat app answers here, so it is a plain Activity.
 */
public class WXCallbackActivity extends Activity {
}

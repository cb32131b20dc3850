package com.tencent.android.tpush;

import java.security.MessageDigest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Stand-in for Tencent XG push's manager (a push service that can't be had here). No push server
 * is reached.
 * - registerPush: the device's token is the SHA-1 (hex) of "xg:" + ANDROID_ID, kept in the app's
 *   preferences "xg_push" (XGPushConfig.getToken reads it); unregisterPush forgets it.
 * - onActivityStarted: an activity opened from a notification has these extras on its intent:
 *     "xg_click_content" (String, required: it marks the launch as a notification click),
 *     "xg_click_title" (String), "xg_click_custom" (String, the custom content, JSON),
 *     "xg_click_msgid" (long).
 *   Without "xg_click_content" the launch is a normal one and the result is null.
 */
public class XGPushManager {

	private static final String EXTRA_CONTENT = "xg_click_content";
	private static final String EXTRA_TITLE = "xg_click_title";
	private static final String EXTRA_CUSTOM = "xg_click_custom";
	private static final String EXTRA_MSGID = "xg_click_msgid";

	public static void registerPush(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		prefs(context).edit().putString("token", sha1("xg:" + (id != null ? id : "0"))).commit();
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().remove("token").commit();
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent i = activity.getIntent();
		if (i == null || i.getStringExtra(EXTRA_CONTENT) == null) {
			return null;
		}
		return new XGPushClickedResult(activity.getClass().getName(), i.getStringExtra(EXTRA_TITLE),
				i.getStringExtra(EXTRA_CONTENT), i.getStringExtra(EXTRA_CUSTOM), i.getLongExtra(EXTRA_MSGID, 0));
	}

	public static void onActivityStoped(Activity activity) {
		// Clicks are read from the launching intent only, so nothing is held between starts.
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}

	private static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

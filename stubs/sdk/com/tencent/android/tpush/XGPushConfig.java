package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent XG push's configuration: getToken gives the token that
 * XGPushManager.registerPush made for this device (null when not registered).
 */
public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
		// The stand-in writes no push log, so there is nothing to switch.
	}

	public static String getToken(Context context) {
		return XGPushManager.prefs(context).getString("token", null);
	}
}

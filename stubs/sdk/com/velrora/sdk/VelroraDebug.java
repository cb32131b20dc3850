// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk;

import android.util.Log;

/** SDK logging, to the Android log under the tag "Velrora" unless one is given. */
public class VelroraDebug {
	private static final String TAG = "Velrora";

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, String.valueOf(msg));
	}

	public static void log(int priority, String msg) {
		log(priority, TAG, msg);
	}

	public static void log(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void printStackTrace(int priority, Throwable t) {
		log(priority, TAG, Log.getStackTraceString(t));
	}
}

package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's app update service (a service that can't be had here): no update is
 * looked for, so update(Context) does nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}

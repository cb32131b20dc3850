package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the Easemob chat SDK's entry point (a chat server that can't be had here): it is
 * initialised and connects to nothing.
 */
public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;
	private boolean debugMode;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}

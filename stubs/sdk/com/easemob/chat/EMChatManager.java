package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

/**
 * Stand-in for the Easemob chat SDK's login (a chat server that can't be had here): a login of a
 * named user is accepted and answered on the main looper; it connects to nothing.
 */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(final String user, String password, final EMCallBack callback) {
		final boolean ready = user != null && user.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ready) {
					callback.onSuccess();
				} else {
					callback.onError(-1, "no user");
				}
			}
		});
	}
}

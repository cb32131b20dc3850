package com.easemob;

/** Stand-in for the Easemob chat SDK's result callback (the chat server can't be had here). */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

/**
 * Replacement for the qiniu upload client's completion handler: the key, the outcome and the
 * server's JSON reply (null when there is none).
 */
public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}

/*
 * Builds a form for each message call, always led by the token, and posts it through the one
 * JSONParser made in the constructor. The parsed reply goes back as it is, and null means failure.
 * The two list calls page with pageNum and pageSize, the read and delete calls name one message by
 * messageID, and the count and clear calls send the token alone. Each call blocks on the network,
 * so callers must run it off the UI thread.
 */
package com.pridatra.arone_pockethouse.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Thin wrappers over the message endpoints (personal messages and system broadcasts). Each method
 * posts form pairs through JSONParser and returns its result unchecked (null on failure).
 */
public class MessageFuctions {
	private final String LOGTAG = "MessageFuctions";
	/**
	 * Each URL joins the shared API base with an endpoint path, so a change of base means editing
	 * all six constants.
	 */
	private final String URL_GetUserMessage = "https://www.homeplan.example/apiv2/"
			+ "message/getUserMessage";
	private final String URL_GetUnReadCount = "https://www.homeplan.example/apiv2/"
			+ "message/getUnReadCount";
	private final String URL_ReadMessage = "https://www.homeplan.example/apiv2/"
			+ "message/readMessage";
	private final String URL_DeleteMessage = "https://www.homeplan.example/apiv2/"
			+ "message/deleteMessage";
	private final String URL_ClearAllMessage = "https://www.homeplan.example/apiv2/"
			+ "message/clearAllMessage";
	private final String URL_GetUserBroadCast = "https://www.homeplan.example/apiv2/"
			+ "message/getUserBroadCast";
	/**
	 * JSONParser keeps nothing between requests, so one instance serves every call here.
	 */
	private JSONParser jsonParser;

	public MessageFuctions() {
		jsonParser = new JSONParser();
	}

	// 获取个人消息
	public JSONObject Message_getUserMessage(String token, int pageNum, int pageSize) {
		// The pairs are sent in list order, each value URL-encoded in UTF-8. A null token goes out
		// as empty text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// Numbers travel as decimal text. For example, pageNum 2 and pageSize 10 add
		// "pageNum=2&pageSize=10" after the token.
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUserMessage, params);
		return json;
	}

	// 未读消息数
	public JSONObject Message_getUnReadCount(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// The count comes inside the returned JSONObject, and the caller reads it there.
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUnReadCount, params);
		return json;
	}

	// 标记已读
	public JSONObject Message_readMessage(String token, int messageID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// messageID picks the one message to mark; the token says whose it is.
		params.add(new BasicNameValuePair("messageID", String.valueOf(messageID)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ReadMessage, params);
		return json;
	}

	// 删除消息
	public JSONObject Message_deleteMessage(String token, int messageID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("messageID", String.valueOf(messageID)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteMessage, params);
		return json;
	}

	// 清空消息
	public JSONObject Message_clearAllMessage(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// Only the token is sent, so the server decides what "all" covers.
		JSONObject json = jsonParser.getJSONFromUrl(URL_ClearAllMessage, params);
		return json;
	}

	// 获取系统广播
	public JSONObject Message_getUserBroadCast(String token, int pageNum, int pageSize) {
		// Paged the same way as the personal messages, but against the broadcast endpoint.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUserBroadCast, params);
		return json;
	}
}

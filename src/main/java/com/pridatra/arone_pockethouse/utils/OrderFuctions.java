/*
 * Builds name-value parameter lists for the shop API's order, favourite and coupon endpoints, and
 * hands each list with its endpoint URL to one shared JSONParser. Every public method follows the
 * same path. It creates a fresh list, adds the token first and then its own fields, calls
 * getJSONFromUrl, and returns that JSONObject unchanged. Whatever the parser yields on failure
 * therefore reaches the caller as is. The methods keep no state between calls apart from the
 * parser built in the constructor, so they need no call order.
 */
package com.pridatra.arone_pockethouse.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderFuctions {
	private final String LOGTAG = "OrderFuctions";
	/**
	 * Every endpoint constant joins the same API base with its own path, so moving to another host
	 * means editing each constant, including the coupon one written on a single line.
	 */
	private final String URL_GetOrderList = "https://api.shop.example/apiv2/"
			+ "personalmall/getOrder";
	private final String URL_CancelOrder = "https://api.shop.example/apiv2/"
			+ "personalmall/cancelOrder";
	private final String URL_DeleteOrder = "https://api.shop.example/apiv2/"
			+ "personalmall/deleteOrder";
	private final String URL_GetOrderDetail = "https://api.shop.example/apiv2/"
			+ "personalmall/orderDetail";
	private final String URL_JoinCart = "https://api.shop.example/apiv2/"
			+ "furniture/userCollectionFurniture";
	private final String URL_CancelJoinCart = "https://api.shop.example/apiv2/"
			+ "eshop/unCollectionGoods";
	private final String URL_ExtendReceive = "https://api.shop.example/apiv2/"
			+ "personalmall/delayConfirm";
	private final String URL_SureReceive = "https://api.shop.example/apiv2/"
			+ "personalmall/confirmGoods";
	private final String URL_RemindSend = "https://api.shop.example/apiv2/"
			+ "personalmall/remindDelivery";
	private final String URL_GetOptimalSolutionOfCoupons="https://api.shop.example/apiv2/"+"personalmall/getOptimalSolutionOfCoupons";
	/**
	 * Created once in the constructor and reused by every request method of this instance.
	 */
	private JSONParser jsonParser;

	public OrderFuctions() {
		jsonParser = new JSONParser();
	}

	// 提醒发货
	public JSONObject RemindSend(String token, String orderID) {
		// The list holds exactly two pairs, token then orderID, with orderID passed through as the
		// caller's string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		JSONObject json = jsonParser.getJSONFromUrl(URL_RemindSend, params);
		return json;
	}

	// 延迟收货
	public JSONObject ExtendReceive(String token, String orderID) {
		// Same two pairs as RemindSend; only the target URL differs, as it also does for
		// SureReceive, DeleteOrder and GetOrderDetail.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ExtendReceive, params);
		return json;
	}

	// 确认收货
	public JSONObject SureReceive(String token, String orderID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		JSONObject json = jsonParser.getJSONFromUrl(URL_SureReceive, params);
		return json;
	}

	// 收藏商品
	public JSONObject JoinCart(String token, int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// The numeric id is sent as its decimal text, so 42 becomes "42"; UnJoinCart converts it
		// the same way.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_JoinCart, params);
		return json;
	}

	// 取消收藏
	public JSONObject UnJoinCart(String token, int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_CancelJoinCart, params);
		return json;
	}

	// 获取全部订单
	public JSONObject GetAllOrderlist(String token, int pageSize, int pageNum) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// Both order-list methods post to URL_GetOrderList; this one omits the status pair, while
		// GetOrderlist adds it, e.g. pageSize 10, pageNum 2 and status 1 become "10", "2" and "1".
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOrderList, params);
		return json;
	}

	// 获得订单列表
	public JSONObject GetOrderlist(String token, int pageSize, int pageNum,
			int status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOrderList, params);
		return json;
	}
	public JSONObject CancelOrder(String token, String orderID, String message) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		// The cancellation message is added as given, after token and orderID.
		params.add(new BasicNameValuePair("message", message));
		JSONObject json = jsonParser.getJSONFromUrl(URL_CancelOrder, params);
		return json;
	}

	public JSONObject DeleteOrder(String token, String orderID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteOrder, params);
		return json;
	}

	public JSONObject GetOrderDetail(String token, String orderID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOrderDetail, params);
		return json;
	}
	public JSONObject getOptimalSolutionOfCoupons(String token,String jsons) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// jsons is sent as one string value, so the caller must serialize the coupon data before
		// calling; the debug log below runs only after the request returns.
		params.add(new BasicNameValuePair("jsons", jsons));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOptimalSolutionOfCoupons, params);
		// 不记录token
		Log.d("TTTTTTTTTparams", "jsons=" + jsons);
		return json;
	}

}

/*
 * Wraps the shop and goods endpoints: collect state of a shop or a goods item, a goods item's
 * variants, and the list and claiming of shop coupons. Each method builds form pairs, posts them
 * through the one JSONParser made in the constructor, and returns the parsed reply, or null on
 * failure. The collect and goods calls use one API base, and the coupon calls use another.
 */
package com.pridatra.arone_pockethouse.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Thin wrappers over the endpoints the shop and goods web pages need: collect state, a goods
 * item's variants and shop coupons. Each method posts form pairs through JSONParser and returns
 * its result unchecked (null on failure).
 */
public class NavigationFunctions {
	private final String LOGTAG = "NavigationFunctions";
	/**
	 * The first three URLs share one base, and the coupon URLs below use a different one, so each
	 * must be changed on its own.
	 */
	private final String URL_IsCollectionMall = "https://www.homeplan.example/apiv2/"
			+ "eshop/isCollectionMall";
	private final String URL_IsCollectionGoods = "https://www.homeplan.example/apiv2/"
			+ "eshop/isCollectionGoods";
	private final String URL_GetGoodsInfo = "https://www.homeplan.example/apiv2/"
			+ "eshop/goodsInfo";
	private final String URL_GetShopCoupons = "https://www.homeshop.example/apiv2/"
			+ "personalmall/getShopCoupons";
	private final String URL_ReceiveShopCoupons = "https://www.homeshop.example/apiv2/"
			+ "personalmall/receiveShopCoupons";
	/**
	 * JSONParser holds no state between requests, so one instance serves every call.
	 */
	private JSONParser jsonParser;

	public NavigationFunctions() {
		jsonParser = new JSONParser();
	}

	// 是否收藏了该商家/商场
	public JSONObject Navigation_isCollectionMall(String token, int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// The id goes out as decimal text after the token; a null token is sent as empty text.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_IsCollectionMall, params);
		return json;
	}

	// 是否收藏了该商品
	public JSONObject Navigation_isCollectionGoods(String token, int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_IsCollectionGoods, params);
		return json;
	}

	// 商品的规格、价格和库存(加入购物车时选规格和数量)
	public JSONObject getGoodsInfo(int id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This is the only call here without a token, so the variants can be fetched before login.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetGoodsInfo, params);
		return json;
	}

	// 商家的优惠券
	public JSONObject getShopCoupons(String token, int shopID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// shopID picks whose coupons are listed; the token lets the reply relate them to this
		// user.
		params.add(new BasicNameValuePair("shopID", String.valueOf(shopID)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetShopCoupons, params);
		return json;
	}

	// 领取优惠券
	public JSONObject receiveShopCoupons(String token, int couponType, int couponID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		// Both numbers are sent as decimal text. For example, couponType 1 and couponID 42 post
		// "couponType=1&couponID=42" after the token.
		params.add(new BasicNameValuePair("couponType", String.valueOf(couponType)));
		params.add(new BasicNameValuePair("couponID", String.valueOf(couponID)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ReceiveShopCoupons, params);
		return json;
	}
}

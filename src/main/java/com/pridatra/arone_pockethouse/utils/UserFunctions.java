/*
 * Wraps each server endpoint the app calls in one method that builds a list of name/value form
 * parameters from its arguments and passes it, with a fixed endpoint address, to the shared
 * JSONParser's getJSONFromUrl. Each method returns that call's JSONObject without inspecting it,
 * so any reading of the reply is left to callers. Besides the constant address fields, the only
 * state is the parser created in the constructor, and no request data is kept between calls.
 * Numbers, including boxed Double values, are turned into text with String.valueOf before being
 * added. Nothing here enforces an order between calls, such as requesting a phone code before
 * registering with it.
 */
package com.pridatra.arone_pockethouse.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	/**
	 * Single parser used by every request method; it is assigned only in the constructor, so every
	 * call goes through the same instance.
	 */
	private JSONParser jsonParser;
	private final String LOGTAG = "UserFuncations-JSON";

	/**
	 * Endpoint addresses, each read by at least one request method below; some are shared, for
	 * example all five UpdateUserInfo_* methods send to URL_UpdateUserInfo and differ only in the
	 * field they add.
	 */
	private final String URL_GetGPS = "https://www.homeshop.example/apiv2/eshop/getCityByGPS";
	private final String URL_DeviceInfo = "https://www.homeshop.example/apiv2/authority/addDevice";
	private final String URL_ThirdLogin = "https://www.homeshop.example/apiv2/authority/thirdLogin";
	/**
	 * Read by both GetRegisterPhoneCode and GetNewPhoneCode, so the register flow and the
	 * new-phone step of the phone change request codes from the same endpoint.
	 */
	private final String URL_GetRegisterPhoneCode = "https://www.homeshop.example/apiv2/authority/getRegisterPhoneCode";
	private final String URL_PhoneRegister = "https://www.homeshop.example/apiv2/authority/register";
	private final String URL_PhoneLogin = "https://www.homeshop.example/apiv2/authority/accountLogin";
	private final String URL_GetUserInfo = "https://www.homeshop.example/apiv2/authority/userInfo";
	private final String URL_UpdateUserInfo = "https://www.homeshop.example/apiv2/authority/updateUser";
	private final String URL_GetForgetPhoneCode = "https://www.homeshop.example/apiv2/authority/getRetrievePhoneCode";
	private final String URL_ForgetPassword = "https://www.homeshop.example/apiv2/authority/retrievePassword";
	private final String URL_UpdatePassword = "https://www.homeshop.example/apiv2/authority/updatePassword";
	private final String URL_GetOldPhoneCode = "https://www.homeshop.example/apiv2/authority/getUpdatePhoneCode";
	private final String URL_UpdateOldPhone = "https://www.homeshop.example/apiv2/authority/checkUpdatePhone";
	private final String URL_UpdateNewPhone = "https://www.homeshop.example/apiv2/authority/updatePhone";
	private final String URL_BindThirdAccount = "https://www.homeshop.example/apiv2/authority/bindThird";
	private final String URL_UnBindThirdAccount = "https://www.homeshop.example/apiv2/authority/unBindThird";
	private final String URL_AddGPS = "https://www.homeshop.example/apiv2/authority/addGPS";
	private final String URL_AddUserXinGe = "https://www.homeshop.example/apiv2/authority/addUserXinGe";
	private final String URL_GetQINIUToken = "https://www.homeshop.example/apiv2/file/getQINIUToken";
	private final String URL_getFurnitureByCondition = "https://www.homeshop.example/apiv2/furniture/getFurnitureByCondition";
	private final String URL_getFurnitureInfo = "https://www.homeshop.example/apiv2/furniture/getFurnitureInfo";
	private final String URL_getDecryptKey = "https://www.homeshop.example/apiv2/file/getDecryptKey";
	private final String URL_postDiyDecorate = "https://www.homeshop.example/apiv2/decorate/postDiyDecorate";
	private final String URL_getALLStyle = "https://www.homeshop.example/apiv2/decorate/getALLStyle";
	private final String URL_getALLBrand = "https://www.homeshop.example/apiv2/decorate/getALLBrand";
	private final String URL_getALLSpace = "https://www.homeshop.example/apiv2/decorate/getALLSpace";
	private final String URL_GetCity = "https://www.homeshop.example/apiv2/eshop/regionList";
	private final String URL_GetUserFocusList = "https://www.homeshop.example/apiv2/authority/userFocusList";
	private final String URL_GetUserFansList = "https://www.homeshop.example/apiv2/authority/userFansList";
	private final String URL_GetOtherUserFocusList = "https://www.homeshop.example/apiv2/authority/otherFocusList";
	private final String URL_GetOtherUserFansList = "https://www.homeshop.example/apiv2/authority/otherFansList";
	private final String URL_SearchUsers = "https://www.homeshop.example/apiv2/authority/searchUser";
	private final String URL_BindNewPhone = "https://www.homeshop.example/apiv2/authority/bindPhone";
	private final String URL_BindOldPhone = "https://www.homeshop.example/apiv2/authority/bindRegisterPhone";
	private final String URL_GetPhoneCode = "https://www.homeshop.example/apiv2/authority/phoneCode";
	private final String URL_TokenIsValid = "https://www.homeshop.example/apiv2/authority/tokenIsValid";
	private final String URL_GetModelThumb = "https://www.homeshop.example/apiv2/furniture/getModelthumb";
	private final String URL_CheckName = "https://www.homeshop.example/apiv2/authority/isExsistName";
	private final String URL_CheckNameRelation = "https://www.homeshop.example/apiv2/authority/isExsistName";
	private final String URL_GetMoreModeltInfo = "https://www.homeshop.example/apiv2/furniture/getMoreModeltInfo";
	private final String URL_GetPersonCart = "https://www.homeshop.example/apiv2/personalmall/getPersonCart";

	/**
	 * Addresses for the cart, shipping address, order, comment, payment and return methods near
	 * the end of the class.
	 */
	private final String URL_AddConAddress = "https://www.homeshop.example/apiv2/personalmall/addConAddress";
	private final String URL_UpdateShippingAddress = "https://www.homeshop.example/apiv2/personalmall/updateShippingaddress";
	private final String URL_GetShipingAddress = "https://www.homeshop.example/apiv2/personalmall/getShipingAddress";
	private final String URL_DelConAddress = "https://www.homeshop.example/apiv2/personalmall/delConAddress";
	private final String URL_ProduceOrder = "https://www.homeshop.example/apiv2/personalmall/produceOrder";	
	private final String URL_UpdateCartNum = "https://www.homeshop.example/apiv2/personalmall/updateCartNum";	
	private final String URL_ShareAssess = "https://www.homeshop.example/apiv2/personalmall/commentGoods";
	private final String URL_CustomerService = "https://www.homeshop.example/apiv2/personalmall/returnGoodsMoney";
	private final String URL_CustomerServiceNew = "https://www.homeshop.example/apiv2/personalmall/returnGoodsOnSend";
	private final String URL_PayOrder = "https://www.homeshop.example/apiv2/personalmall/payOrder";

	/**
	 * Coupon list and coupon count endpoints; both identify the user only by token.
	 */
	private final String URL_MyReceiveCoupon = "https://www.homeshop.example/apiv2/personalmall/getUserCoupons";
	private final String URL_MyReceiveCouponCounts = "https://www.homeshop.example/apiv2/personalmall/getUserCouponsCounts";

	/**
	 * Creating the parser here means every method can use jsonParser without a null check.
	 */
	public UserFunctions() {
		jsonParser = new JSONParser();
	}



	/**
	 * Sends only the name, with no token, so it can be called before the user has logged in.
	 */
	public JSONObject User_NameIsValid(String name) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		JSONObject json = jsonParser.getJSONFromUrl(URL_CheckName, params);
		return json;
	}

	/**
	 * The uid is sent as decimal text; for example, uid 42 becomes the value "42" beside the
	 * token.
	 */
	public JSONObject User_CheckNameRelation(String token,int uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_CheckNameRelation, params);
		return json;
	}

	/**
	 * Unlike the other paged lists, this one takes pageNum before pageSize; for example, (token,
	 * 1, 2, 20) sends usingState "1", pageNum "2", pageSize "20".
	 */
	public JSONObject User_MyReceiveCoupon(String token,int usingState,int pageNum,int pageSize){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("usingState", String.valueOf(usingState)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_MyReceiveCoupon, params);
		return json;
	}
	/**
	 * Sends only the token and returns the count reply for the coupon list above.
	 */
	public JSONObject User_MyReceiveCouponCount (String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_MyReceiveCouponCounts, params);
		return json;
	}




	/**
	 * Sends the token alone, so its reply is the only place this class learns whether a stored
	 * token is still accepted.
	 */
	public JSONObject User_TokenIsValid(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_TokenIsValid, params);
		return json;
	}



	/**
	 * Unlike User_BindOldPhone, this variant also sends a password with the phone and code.
	 */
	public JSONObject User_BindNewPhone(String token, String phone,String password, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(URL_BindNewPhone, params);
		return json;
	}

	/**
	 * Same as User_BindNewPhone but without a password, and sent to a different endpoint.
	 */
	public JSONObject User_BindOldPhone(String token, String phone, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(URL_BindOldPhone, params);
		return json;
	}

	/**
	 * Takes only the phone number; no token is sent.
	 */
	public JSONObject User_GetPhoneCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetPhoneCode, params);
		return json;
	}

	/**
	 * Paged search: pageSize comes before pageNum here, so (t, "abc", 20, 1) sends pageSize "20"
	 * and pageNum "1". The key is sent exactly as given, with no trimming.
	 */
	public JSONObject User_SearchUsers(String token, String key,int pageSize,int pageNum) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_SearchUsers, params);
		return json;
	}

	/**
	 * Lists for the token's own user; compare User_GetOtherFans, which names the user by id and
	 * takes the token last.
	 */
	public JSONObject User_GetFans(String token, int pageSize, int pageNum) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUserFansList, params);
		return json;
	}

	/**
	 * Same parameters as User_GetFans, sent to the focus list endpoint.
	 */
	public JSONObject User_GetFocus(String token, int pageSize, int pageNum) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUserFocusList,
				params);
		return json;
	}

	/**
	 * The user whose list is wanted is given by id; the token comes last in both the argument list
	 * and the parameter list.
	 */
	public JSONObject User_GetOtherFans(int id, int pageSize, int pageNum,String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOtherUserFansList, params);
		return json;
	}

	/**
	 * Same parameters and order as User_GetOtherFans, sent to the other user's focus list
	 * endpoint.
	 */
	public JSONObject User_GetOtherFocus(int id, int pageSize, int pageNum,String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOtherUserFocusList,
				params);
		return json;
	}

	/**
	 * The coordinates are boxed Double, so String.valueOf chooses its Object overload: 121.47
	 * becomes "121.47" and a null argument becomes the text "null" rather than throwing. The key
	 * is spelled "longtitude", and that spelling is what gets sent. No token is included.
	 */
	public JSONObject GetGPS(Double longtitue, Double latitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("longtitude",String.valueOf(longtitue) ));
		params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetGPS, params);
		return json;
	}

	/**
	 * Sends an empty parameter list; the reply depends only on the endpoint.
	 */
	public JSONObject GetCity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetCity, params);
		return json;
	}

	/**
	 * deviceType is sent as its decimal text next to the given xingeToken, with no user token.
	 */
	public JSONObject DeviceInfo(String xingeToken, int deviceType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("xingeToken", xingeToken));
		params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeviceInfo, params);
		return json;
	}

	/**
	 * The name argument goes out under the key "thirdName", not "name"; thirdType is sent as
	 * decimal text.
	 */
	public JSONObject ThirdloginUser(String thirdAccount, int thirdType,String name,String thirdIcon) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("thirdAccount", thirdAccount));
		params.add(new BasicNameValuePair("thirdType", String.valueOf(thirdType)));
		params.add(new BasicNameValuePair("thirdName", name));
		params.add(new BasicNameValuePair("thirdIcon", thirdIcon));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ThirdLogin, params);
		return json;
	}

	/**
	 * Login by phone and password only; whatever identifies the session is in the returned JSON,
	 * not stored here.
	 */
	public JSONObject PhoneloginUser(String phone, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(URL_PhoneLogin, params);
		return json;
	}

	/**
	 * Requests a code for the register flow; PhoneRegister later sends that code back with the
	 * phone.
	 */
	public JSONObject GetRegisterPhoneCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetRegisterPhoneCode,params);
		return json;
	}

	/**
	 * Sends the phone under "phone", with the code and password exactly as given.
	 */
	public JSONObject PhoneRegister(String mPhoneNumber, String code, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mPhoneNumber));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(URL_PhoneRegister, params);
		return json;
	}

	/**
	 * Token-only request; the reply is returned unchanged.
	 */
	public JSONObject GetUserInfo(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetUserInfo, params);
		return json;
	}

	/**
	 * Returns the parser result directly instead of through a local, which makes no difference to
	 * callers.
	 */
	public JSONObject UpdateUserInfo_Name(String token, String name) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("name", name));
		return jsonParser.getJSONFromUrl(URL_UpdateUserInfo, params);
	}

	/**
	 * Age is taken as a String and sent unchanged, so any number formatting is up to the caller.
	 */
	public JSONObject UpdateUserInfo_Age(String token, String age) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("age", age));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateUserInfo, params);
		return json;
	}


	/**
	 * The icon string is sent as given; this class does not upload any file itself.
	 */
	public JSONObject UpdateUserInfo_Icon(String token, String icon) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("icon", icon));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateUserInfo, params);
		return json;
	}

	/**
	 * Sex is sent as a String exactly as supplied, under the key "sex".
	 */
	public JSONObject UpdateUserInfo_Sex(String token, String sex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sex", sex));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateUserInfo, params);
		return json;
	}

	/**
	 * The date goes out under the key "birthDate" with no reformatting, so the caller must supply
	 * the format the server reads.
	 */
	public JSONObject UpdateUserInfo_Birthday(String token, String date) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("birthDate", date));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateUserInfo, params);
		return json;
	}

	/**
	 * Requests a code for the forgot-password flow; PhoneForgetPasswordComplete sends it back.
	 */
	public JSONObject GetForgetPhoneCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetForgetPhoneCode,params);
		return json;
	}

	/**
	 * Identifies the account by phone and code, not by token, so it works when the user is logged
	 * out.
	 */
	public JSONObject PhoneForgetPasswordComplete(String PhoneNumber, String code,String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", PhoneNumber));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ForgetPassword, params);
		return json;
	}

	/**
	 * This password change identifies the account by phone rather than token and sends the old
	 * password under "password" with the new one under "newPassword".
	 */
	public JSONObject UpdateUserInfo_Password(String phone, String passsword, String newPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", passsword));
		params.add(new BasicNameValuePair("newPassword", newPassword));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdatePassword, params);
		return json;
	}

	/**
	 * Requests a code for the phone currently on the account, the first step of a phone change.
	 */
	public JSONObject GetOldPhoneCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOldPhoneCode,params);
		return json;
	}

	/**
	 * Sends the old phone and its code to the check endpoint; UpdateNewPhone is the later step
	 * that sends the token.
	 */
	public JSONObject CheckOldPhone(String mPhoneNumber, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mPhoneNumber));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateOldPhone, params);
		return json;
	}

	/**
	 * Reuses the register-code endpoint, so the code for the new phone is requested the same way
	 * as a registration code.
	 */
	public JSONObject GetNewPhoneCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetRegisterPhoneCode, params);
		return json;
	}

	/**
	 * Completes the change by sending the token with the new phone and its code.
	 */
	public JSONObject UpdateNewPhone(String token, String mPhoneNumber,
			String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("phone", mPhoneNumber));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateNewPhone, params);
		return json;
	}

	/**
	 * Bind and unbind send the same three fields and differ only in endpoint; thirdType is sent as
	 * decimal text.
	 */
	public JSONObject BindThirdAccount(String token,String thirdAccount,int thirdType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("thirdAccount", thirdAccount));
		params.add(new BasicNameValuePair("thirdType", String.valueOf(thirdType)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_BindThirdAccount, params);
		return json;
	}

	/**
	 * Same parameters as BindThirdAccount, sent to the unbind endpoint.
	 */
	public JSONObject UnBindThirdAccount(String token,String thirdAccount,int thirdType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("thirdAccount", thirdAccount));
		params.add(new BasicNameValuePair("thirdType", String.valueOf(thirdType)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UnBindThirdAccount,params);
		return json;
	}

	/**
	 * Same coordinate handling as GetGPS, including the "longtitude" key and "null" text for null
	 * values, plus the user token.
	 */
	public JSONObject AddGPS(String token, Double longtitue, Double latitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("longtitude",String.valueOf(longtitue) ));
		params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_AddGPS, params);
		return json;
	}


	// Add Xinge Token
	public JSONObject AddUserXingeToken(String token, String xingeToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("xingeToken", xingeToken));
		JSONObject json = jsonParser.getJSONFromUrl(URL_AddUserXinGe, params);
		return json;
	}

	// Get QiNiu Image Token
	public JSONObject GetQiNiuImageToken(String bucket) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("bucket", bucket));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetQINIUToken, params);
		return json;
	}

	/**
	 * Builds a filtered furniture page. pageSize, pageNum and recommend are always sent, and each
	 * filter is added only when its argument is non-null. Argument names differ from keys: brandId
	 * goes out as "brand", styleId as "style", spaceId as "space", keyword as "keyWord" and type
	 * as "category". For example, (20, 1, t, 0, null, "3", null, " sofa ", null) sends pageSize
	 * "20", pageNum "1", recommend "0", style "3", keyWord "sofa" and regionID.
	 */
	public JSONObject getFurnitureByCondition(int pageSize, int pageNum,
			String token, int recommend, String brandId, String styleId,
			String spaceId,String keyword,String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum",String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("recommend",String.valueOf(recommend)));
		// Only null skips a filter; an empty string still adds the key with an empty value.
		if (brandId!=null){
			params.add(new BasicNameValuePair("brand",brandId) );
		}
		if (styleId!=null){
			params.add(new BasicNameValuePair("style", styleId));
		}
		if (spaceId!=null){
			params.add(new BasicNameValuePair("space", spaceId));
		}
		// trim runs before sending, so "  sofa " becomes "sofa", and a keyword of only spaces is
		// sent as an empty value rather than skipped.
		if (keyword!=null) {
			params.add(new BasicNameValuePair("keyWord", keyword.trim()));
		}
		if (type!=null){
			params.add(new BasicNameValuePair("category", type));
		}
		// A fixed regionID text that does not depend on any argument; GetFurnitureInfo and
		// GetMoreModeltInfo send the same value, so changing it in one place means changing all
		// three.
		params.add(new BasicNameValuePair("regionID", "4") );
		// Writes the list's toString to the debug log before the request is made.
		Log.d("TTTTTTTTTTT",""+params);
		JSONObject json = jsonParser.getJSONFromUrl(URL_getFurnitureByCondition,params);
		return json;
	}

	/**
	 * The id argument is sent under the key "fids" as given, along with the same fixed regionID as
	 * the furniture query.
	 */
	public JSONObject GetFurnitureInfo(String token, String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("fids", id));
		params.add(new BasicNameValuePair("regionID", "4") );
		JSONObject json = jsonParser.getJSONFromUrl(URL_getFurnitureInfo, params);
		return json;
	}

	/**
	 * No parameters are sent; the key comes back inside the returned JSON.
	 */
	public JSONObject GetDecryptKey() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(URL_getDecryptKey, params);
		return json;
	}
	
	
	/**
	 * json_model must already be serialized by the caller; it is sent unparsed under "jsons" with
	 * the token.
	 */
	public JSONObject postDiyDecorate(String json_model,String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jsons", json_model));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_postDiyDecorate, params);
		return json;
	}
	
	/**
	 * Token-only lookup; GetALLBrand and GetALLSpace follow the same pattern with their own
	 * endpoints.
	 */
	public JSONObject GetALLStyle(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getALLStyle, params);
		return json;
	}
	
	/**
	 * Same shape as GetALLStyle, sent to the brand endpoint.
	 */
	public JSONObject GetALLBrand(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getALLBrand, params);
		return json;
	}
	
	/**
	 * Same shape as GetALLStyle, sent to the space endpoint.
	 */
	public JSONObject GetALLSpace(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getALLSpace, params);
		return json;
	}
	
	/**
	 * The ids string is sent as one value, so joining several ids is the caller's job. No token is
	 * sent.
	 */
	public JSONObject GetModelThumb(String ids) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ids", ids));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetModelThumb, params);
		return json;
	}
	
	/**
	 * Sends the mids string as one value with the same fixed regionID as the furniture query.
	 */
	public JSONObject GetMoreModeltInfo(String mids) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mids", mids));
		params.add(new BasicNameValuePair("regionID", "4") );
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetMoreModeltInfo, params);
		// Logged after the request returns, so the output shows what was sent, not the reply.
		Log.d("TTTTTTTTTTparams",""+params);
		return json;
	}
	
	/**
	 * Token-only request for the user's cart.
	 */
	public JSONObject GetPersonCart(String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetPersonCart, params);
		return json;
	}
	
	/**
	 * Token-only request for the saved shipping addresses.
	 */
	public JSONObject GetShipingAddress(String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetShipingAddress, params);
		return json;
	}
	
	/**
	 * defau is sent as decimal text, so 1 becomes "1"; the address, phone and name strings are
	 * sent unchanged.
	 */
	public JSONObject AddConAddress (String token,String caddress,String shipPhone,String shipName,int defau){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("caddress", caddress));
		params.add(new BasicNameValuePair("shipPhone", shipPhone));
		params.add(new BasicNameValuePair("shipName", shipName));
		params.add(new BasicNameValuePair("defau", String.valueOf(defau)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_AddConAddress, params);
		return json;
	}
	
	/**
	 * Same fields as AddConAddress, plus caid, which picks the stored address to update.
	 */
	public JSONObject UpdateShippingAddress(String token,int caid,String caddress,String shipPhone,String shipName,int defau){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("caid", String.valueOf(caid)));
		params.add(new BasicNameValuePair("caddress", caddress));
		params.add(new BasicNameValuePair("shipPhone", shipPhone));
		params.add(new BasicNameValuePair("shipName", shipName));
		params.add(new BasicNameValuePair("defau", String.valueOf(defau)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateShippingAddress, params);
		return json;
	}
	
	/**
	 * Only the token and the address id are sent.
	 */
	public JSONObject DelConAddress (String token,int caid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("caid", String.valueOf(caid)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DelConAddress, params);
		return json;
	}
	
	/**
	 * amount goes through Double.toString, so 99.5 becomes "99.5", 100.0 becomes "100.0", and
	 * 12345678.0 becomes "1.2345678E7"; jsons is sent unparsed.
	 */
	public JSONObject ProduceOrder (String token,int addressID,String jsons,double amount,String couponJsons){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("addressID", String.valueOf(addressID)));
		params.add(new BasicNameValuePair("jsons", jsons));
		params.add(new BasicNameValuePair("amount", String.valueOf(amount)));

		// couponJsons is added only when non-null, and String.valueOf on a non-null String returns
		// that same text.
		if (couponJsons != null){
			params.add(new BasicNameValuePair("couponJsons", String.valueOf(couponJsons)));
		}
		JSONObject json = jsonParser.getJSONFromUrl(URL_ProduceOrder, params);
		return json;
	}
	
	/**
	 * All three numbers are sent as decimal text; goodsChildID is always sent, with no special
	 * case for zero.
	 */
	public JSONObject UpdateCartNum (String token,int id,int mount,int goodsChildID){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("mount", String.valueOf(mount)));

		params.add(new BasicNameValuePair("goodsChildID", String.valueOf(goodsChildID)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_UpdateCartNum, params);
		return json;
	}
	
	/**
	 * orderID is taken as a String while goodsID and orderDetailID are ints; anony goes out as
	 * decimal text. The order of adds only sets the order of the parameters in the list.
	 */
	public JSONObject ShareAssess (String token,String content,int goodsID,
			int orderDetailID,String orderID,int commentType,String img,int anony){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("goodsID", String.valueOf(goodsID)));
		params.add(new BasicNameValuePair("orderID", orderID));
		params.add(new BasicNameValuePair("orderDetailID", String.valueOf(orderDetailID)));
		params.add(new BasicNameValuePair("commentType", String.valueOf(commentType)));
		// Unlike most optional fields here, which only check for null, img is also left out when
		// it is an empty string.
		if (img != null && img.length() != 0){
			params.add(new BasicNameValuePair("img", img));
		}
		params.add(new BasicNameValuePair("anony", String.valueOf(anony)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_ShareAssess, params);
		return json;
	}

	/**
	 * orderIDS is one string sent as given, so several order ids must be joined by the caller;
	 * channel is sent unchanged.
	 */
	public JSONObject PayOrder (String token,String orderIDS,String channel){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderIDS", orderIDS));
		params.add(new BasicNameValuePair("channel", channel));
		JSONObject json = jsonParser.getJSONFromUrl(URL_PayOrder, params);
		return json;
	}
	/**
	 * amount is a boxed Double, so a null becomes the text "null" and 50.0 becomes "50.0"; m and
	 * info are sent as given.
	 */
	public JSONObject ReturnGoodsMoney (String token,String orderDetailID,String m,
			String info,Double amount,String imgs){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderDetailID", orderDetailID));
		params.add(new BasicNameValuePair("m", m));
		params.add(new BasicNameValuePair("info", info));
		params.add(new BasicNameValuePair("amount", String.valueOf(amount)));

		// imgs is left out when null or empty, so a request with no images has no "imgs" key at
		// all.
		if (imgs != null && imgs.length() != 0){
			params.add(new BasicNameValuePair("imgs", imgs));
		}

		JSONObject json = jsonParser.getJSONFromUrl(URL_CustomerService, params);
		return json;
	}

	/**
	 * Same fields and amount handling as ReturnGoodsMoney, but it never sends images and goes to
	 * the other return endpoint.
	 */
	public JSONObject ReturnMoneyOnly (String token,String orderDetailID,String m,
			String info,Double amount){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderDetailID", orderDetailID));
		params.add(new BasicNameValuePair("m", m));
		params.add(new BasicNameValuePair("info", info));
		params.add(new BasicNameValuePair("amount", String.valueOf(amount)));

		JSONObject json = jsonParser.getJSONFromUrl(URL_CustomerServiceNew, params);
		return json;
	}

}

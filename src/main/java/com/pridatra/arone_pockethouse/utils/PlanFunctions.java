/*
 * Wraps the app's plan, comment, follow and collection web endpoints as one Java method per server
 * call. Each public method copies its arguments, if any, into a fresh list of name/value pairs,
 * with numbers turned into text by String.valueOf. It passes that list and one of the endpoint
 * constants to the shared JSONParser and returns the JSONObject it gets back without inspecting
 * it. The session token is passed in on each call and never stored. The only state kept between
 * calls is the key field, which the map-based Plan_DeleteWares overwrites. No call order is
 * required.
 */
package com.pridatra.arone_pockethouse.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PlanFunctions {
	private final String LOGTAG = "PlanFuncations";
	/**
	 * Endpoint addresses, one per method below; several are shared, e.g. both comment methods post
	 * to URL_commentDesigned and both Plan_DeleteWares overloads post to URL_DeleteWares.
	 */
	private final String URL_Focus= "https://www.homeplan.example/apiv2/authority/userFocus";
	private final String URL_Collection= "https://www.homeplan.example/apiv2/decorate/userCollectionDesigned";
	private final String URL_Praise= "https://www.homeplan.example/apiv2/decorate/userPraiseDesigned";
    private final String URL_getSysDecorate= "https://www.homeplan.example/apiv2/decorate/getSysDecorate";
    private final String URL_getDiyDesigned= "https://www.homeplan.example/apiv2/decorate/getDiyDesigned";
    private final String URL_getFocusDesigned= "https://www.homeplan.example/apiv2/decorate/getFocusDesigned";
    private final String URL_commentDesigned= "https://www.homeplan.example/apiv2/decorate/commentDesigned";
    private final String URL_designedComments= "https://www.homeplan.example/apiv2/decorate/designedComments";
    private final String URL_deleteComment= "https://www.homeplan.example/apiv2/decorate/deleteComment";
    private final String URL_getDesignedPraise= "https://www.homeplan.example/apiv2/decorate/getDesignedPraise";
    private final String URL_getModifyDesigned= "https://www.homeplan.example/apiv2/decorate/getModifyDesigned";
    private final String URL_searchDecorate= "https://www.homeplan.example/apiv2/decorate/searchDecorate";
    private final String URL_getALLSpace= "https://www.homeplan.example/apiv2/decorate/getALLSpace";
    private final String URL_getALLStyle= "https://www.homeplan.example/apiv2/decorate/getALLStyle";
    
    private final String URL_getUserOwnPlan= "https://www.homeplan.example/apiv2/decorate/userDesigned";
    private final String URL_getUserOwnCollection= "https://www.homeplan.example/apiv2/decorate/getUserCollection";
    private final String URL_getUserOwnPraise= "https://www.homeplan.example/apiv2/decorate/getPraiseDesigned";
    
    private final String URL_getSysDecorateModels= "https://www.homeplan.example/apiv2/decorate/getSysDecorateModels";
    private final String URL_getDIYDecorateModels= "https://www.homeplan.example/apiv2/decorate/getDiyDecorateModels";
    
    private final String URL_getPlanInfo = "https://www.homeplan.example/apiv2/decorate/getDecorateInfo";
    
    private final String URL_getMyPlanRecommend = "https://www.homeplan.example/apiv2/decorate/getUserSysDecorate";
    private final String URL_getMyPlanDiy = "https://www.homeplan.example/apiv2/decorate/getUserDiyDecorate";
    
    private final String URL_getModeltInfo = "https://www.homeplan.example/apiv2/furniture/getModeltInfo";
    
    private final String URL_getRecommendMan = "https://www.homeplan.example/apiv2/decorate/getRecommendDesigned";
    private final String URL_AttentionUsers ="https://www.homeplan.example/apiv2/authority/userFocusMore";
    
    private final String URL_getMycollectShop ="https://www.homeplan.example/apiv2/eshop/getCollectionShop";
    private final String URL_getMycollection ="https://www.homeplan.example/apiv2/furniture/getUserCollection";
    
    private final String URL_DelectShop ="https://www.homeplan.example/apiv2/eshop/unCollection";
    private final String URL_DeleteWares ="https://www.homeplan.example/apiv2/eshop/unMoreCollectionGoodsWithCartID";
    private final String URL_DeleteWare ="https://www.homeplan.example/apiv2/eshop/unCollectionGoods";
    
    private final String URL_GetOtherUserInfo ="https://www.homeplan.example/apiv2/authority/getOthersInfo";
    private final String URL_GetOtherUserDesignPlan = "https://www.homeplan.example/apiv2/decorate/othersDesigned";
    private final String URL_GetOtherUserPraisePlan = "https://www.homeplan.example/apiv2/decorate/othersPraised";
    
    private final String URL_GetPlanFurnitureList = "https://www.homeplan.example/apiv2/decorate/getDecorateFurniture";
    
    private final String URL_DeleteMyPlan = "https://www.homeplan.example/apiv2/decorate/delDecorate";
    

    /**
     * Only the two constants below are spelled URl_ rather than URL_; GetSysPage and
     * Plan_GetDecorateTitles refer to them under that spelling.
     */
    private final String URl_GetSysPage = "https://www.homeplan.example/apiv2/message/getDisPlayPage";//获取banner
    private final String URl_GetDecorateTitles = "https://www.homeplan.example/apiv2/decorate/getDecorateTitles";//获取嵌套方案标题列表

	
	/**
	 * Single parser created in the constructor and reused by every request method; the methods add
	 * no error handling of their own, so a caller receives whatever this parser returns, including
	 * any null it may produce.
	 */
	private JSONParser jsonParser;
	/**
	 * Written only inside the map-based Plan_DeleteWares loop; it holds the last map key visited
	 * and is not read anywhere else.
	 */
	private Integer key;

	/**
	 * The parser is the only thing set up here, so an instance is ready for any request method
	 * right after construction.
	 */
	public PlanFunctions(){
		jsonParser = new JSONParser();
	}

	
	
	/**
	 * 获取banner
	 */
	public JSONObject GetSysPage() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An empty parameter list is sent, so the banner request carries no token or paging
		// values.
		JSONObject json = jsonParser.getJSONFromUrl(URl_GetSysPage, params);
		return json;
	}
	
	
	/**
	 * 获取嵌套方案标题列表
	 */
	public JSONObject Plan_GetDecorateTitles(int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id is the only parameter; no token is sent for the title list.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URl_GetDecorateTitles, params);
		return json;
	}
	
	
	/**
	 * 删除我的方案
	 */
	public JSONObject Plan_DeleteMyplan(int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Deleting sends the plan id plus the token, leaving the server to decide whose plan it
		// is.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteMyPlan, params);
		return json;
	}
	
	
	/**
	 * 获取方案家具列表
	 */
	public JSONObject Plan_GetFurnitureList(int id, int regionID, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// regionID is sent alongside the plan id, so the same plan can be queried once per region;
		// e.g. id 12 and regionID 3 go out as "12" and "3".
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("regionID", String.valueOf(regionID)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetPlanFurnitureList, params);
		return json;
	}
	
	/**
	 * 获取其他用户的详细资料
	 */
	public JSONObject Plan_GetOtherUserInfo(int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same id-plus-token shape as Plan_DeleteMyplan and Plan_GetPlanInfo, differing only in
		// endpoint.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOtherUserInfo, params);
		return json;
	}
	
	/**
	 * 获取其他用户设计的方案列表
	 */
	public JSONObject Plan_GetOtherUserDesignPlan(int pageNum, int pageSize, String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Paging values are sent as given; this method does no range check, so a page number of 0
		// or a negative size reaches the server unchanged.
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOtherUserDesignPlan, params);
		return json;
	}
	
	
	/**
	 * 获取用户点赞过的方案
	 */
	public JSONObject Plan_GetOtherUserPraisePlan(int pageNum, int pageSize, String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same four parameters in the same order as Plan_GetOtherUserDesignPlan; only the endpoint
		// differs.
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_GetOtherUserPraisePlan, params);
		return json;
	}
	
	/**
	 * 我的收藏删除家具
	 */
	public JSONObject Plan_DeleteWare(int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Removes one collected item by its id; the two Plan_DeleteWares overloads below remove
		// several at once.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteWare, params);
		return json;
	}
	
	
	/**
	 * 我的收藏删除家具
	 */
	public JSONObject Plan_DeleteWares(HashMap<Integer,ArrayList<Integer>> deleteGoodList, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Accumulates every goods id from every map entry into one comma-separated string.
		StringBuffer idarray = new StringBuffer();
		
		// The map's keys only group the ids; they are not sent. Ids come out in the HashMap's key
		// iteration order, then list order within each key, e.g. {3:[10,11], 5:[12]} may yield
		// "10,11,12".
		Iterator<Integer> iter = deleteGoodList.keySet().iterator();
		while(iter.hasNext()){
			// Each key is stored in the key field before its list is read, so after the loop that
			// field holds the last key visited.
			key = iter.next();
			// Each value list is read through get(key); a key mapped to an empty list adds
			// nothing.
			for(Integer gid: deleteGoodList.get(key)){
				idarray.append(gid);
				idarray.append(",");
			}
		}
		// drop the trailing comma
		if(idarray.length() > 0){
			// Runs only when at least one id was appended, so an empty map, or a map whose lists
			// are all empty, sends an empty string rather than failing on index -1.
			idarray.deleteCharAt(idarray.length()-1);
		}
		Log.d("TTTTTTTTT", "gids="+idarray);
		// This overload sends the ids under collectGoodsIDs, while the List overload below sends
		// them under gids to the same endpoint.
		params.add(new BasicNameValuePair("collectGoodsIDs", idarray.toString()));
		params.add(new BasicNameValuePair("token", token));
		// params.get(0) is the collectGoodsIDs pair added just above, so the log shows the joined
		// ids and not the token.
		Log.d("TTTTTTTTT", "params:"+params.get(0));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteWares, params);
		Log.d("TTTTTTTTT", "json:"+json);
		return json;
	}
	
	/**
	 * 我的收藏删除家具
	 */
	public JSONObject Plan_DeleteWares(List<Integer> gids, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Ids are joined with String concatenation, one new string per element; for [4, 7, 9] the
		// loop builds "4,", "4,7," and finally "4,7,9".
		String idarray = "";
		for(int i=0; i<gids.size(); i++){
			// The last element is appended without a comma, so no trailing separator needs
			// removing; an empty list skips the loop and sends "".
			if (i==(gids.size()-1)) {
				idarray = idarray + gids.get(i);
			}
			else {
				idarray = idarray + gids.get(i) + ",";
			}
		}
		Log.i(LOGTAG, "gids="+idarray);
		// Parameter name gids, unlike collectGoodsIDs in the map-based overload, though both go to
		// URL_DeleteWares.
		params.add(new BasicNameValuePair("gids", idarray));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DeleteWares, params);
		return json;
	}	
	
	
	/**
	 * 删除收藏的商家
	 */
	public JSONObject Plan_DeleteShop(int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_DelectShop, params);
		return json;
	}
	
	
	/**
	 * 我的收藏的商家
	 */
	public JSONObject Plan_GetMyCollectShop(int pageNum, int pageSize, String token, double longtitude, double latitude) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		// Coordinates are sent as String.valueOf(double) text, e.g. 116.4 becomes "116.4"; the
		// parameter name longtitude is kept exactly as written because it is the key the request
		// carries.
		params.add(new BasicNameValuePair("longtitude", String.valueOf(longtitude)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getMycollectShop, params);
		return json;
	}
	
	

	/**
	 * 我的收藏的家具
	 */
	public JSONObject Plan_GetMyCollection(int pageNum, int pageSize, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		// Paged list of collected furniture, as opposed to collected shops in
		// Plan_GetMyCollectShop.
		JSONObject json = jsonParser.getJSONFromUrl(URL_getMycollection, params);
		return json;
	}
	
	
	/**
	 * 关注用户
	 */
	public JSONObject Plan_AttentionUsers(String token, List<Integer> uids) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Same join as the List overload of Plan_DeleteWares: ids [8, 15] give "8,15", one id
		// gives just that id, and an empty list sends "".
		String uidarray = "";
		for(int i=0; i<uids.size(); i++){
			if (i==(uids.size()-1)) {
				uidarray = uidarray + uids.get(i);
			}
			else {
				uidarray = uidarray + uids.get(i) + ",";
			}
		}
		Log.i(LOGTAG, "uids="+uidarray);
		// Here the token is added before the joined uids, the reverse of the deletion methods;
		// order in the list is the order of the pairs handed to the parser.
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uids", uidarray));
		JSONObject json = jsonParser.getJSONFromUrl(URL_AttentionUsers, params);
		return json;
	}
	
	/**
	 * 获取推荐设计师列表
	 */
	public JSONObject Plan_GetRecommendMan(int pageNum, int pageSize, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getRecommendMan, params);
		return json;
	}
	

	/**
	 * 获取用户自己系统推荐方案列表
	 */
	public JSONObject Plan_userOwnRecommendPlan(String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token-first order is shared by all five user-own list methods, which differ only in
		// endpoint.
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getMyPlanRecommend, params);
		return json;
	}
	
	/**
	 * 获取用户自己的diy列表接口
	 */
	public JSONObject Plan_userOwnDIYPlan(String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getMyPlanDiy, params);
		return json;
	}
	
	
	/**
	 * 方案详情接口
	 */
	public JSONObject Plan_GetPlanInfo(int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getPlanInfo, params);
		return json;
	}
	
	/**
	 * 获取用户自己的方案列表
	 */
	public JSONObject Plan_userOwnPlan(String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getUserOwnPlan, params);
		return json;
	}
	/**
	 * 获取用户自己的收藏列表
	 */
	public JSONObject Plan_userOwnCollection(String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getUserOwnCollection, params);
		return json;
	}
	/**
	 * 获取用户自己的点赞列表
	 */
	public JSONObject Plan_userOwnPraise(String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getUserOwnPraise, params);
		return json;
	}
	/**
	 * 用户关注接口
	 */
	public JSONObject Plan_userFocus(String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// Follows a single user by id; Plan_AttentionUsers follows several through a different
		// endpoint.
		JSONObject json = jsonParser.getJSONFromUrl(URL_Focus, params);
		return json;
	}
	
	/**
	 * 用户收藏接口
	 */
	public JSONObject Plan_userCollection(String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// Collect and praise take the same token and id and differ only in endpoint.
		JSONObject json = jsonParser.getJSONFromUrl(URL_Collection, params);
		return json;
	}
	
	/**
	 * 用户点赞接口
	 */
	public JSONObject Plan_userPraise(String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_Praise, params);
		return json;
	}
	
	/**
	 * 获取精选设计列表接口
	 */
	public JSONObject Plan_GetRecommend(int pageNum, int pageSize, int id, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		// subList(0, 3) covers pageNum, pageSize and id, the first three pairs, so the token added
		// fourth is left out of the log line.
		Log.i("aaaaaaaaa",""+params.subList(0, 3));
		// This featured list posts to URL_getSysDecorate; Plan_Search_Recommend adds filter values
		// but uses a separate search endpoint.
		JSONObject json = jsonParser.getJSONFromUrl(URL_getSysDecorate, params);
		return json;
	}
	
	/**
	 * 获取通用DIY列表接口
	 */
	public JSONObject Plan_GetDIY(int pageNum, int pageSize, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getDiyDesigned, params);
		return json;
	}
	
	/**
	 * 获取关注列表接口
	 */
	public JSONObject Plan_GetAttention(int pageNum, int pageSize, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("token", token));
		// Paged list from the focus endpoint, the plan counterpart of Plan_GetRecommend and
		// Plan_GetDIY.
		JSONObject json = jsonParser.getJSONFromUrl(URL_getFocusDesigned, params);
		return json;
	}
	
	/** 
	 * 评论方案接口(发表评论)
	 */
	public JSONObject Plan_Comment(int decorateID, String content, String token) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("decorateID", String.valueOf(decorateID)));
		// The comment text is sent as given, with no trimming or length check in this method.
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("token", token));
		JSONObject json = jsonParser.getJSONFromUrl(URL_commentDesigned, params);
		return json;
	}
	
	/** 
	 * 回复评论(回复评论)
	 */
	public JSONObject Plan_Comment_comment(int decorateID, String content, String token,int pid) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("decorateID", String.valueOf(decorateID)));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("token", token));
		// The only difference from Plan_Comment: pid names the comment being replied to, and the
		// request goes to the same endpoint.
		params.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_commentDesigned, params);
		return json;
	}
	
	/** 
	 * 获取方案评论列表(评论列表)
	 */
	public JSONObject Plan_GetComment(int id, String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_designedComments, params);
		return json;
	}
	
	/**
	 * 删除自己评论(删除回复)
	 */
	public JSONObject Plan_DeleteComment(int cid, String token, int id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// cid picks the comment and id the plan it belongs to; both are sent together with the
		// token.
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_deleteComment, params);
		return json;
	}

	/**
	 * 获取点赞列表(方案点赞列表)
	 */
	public JSONObject Plan_GetDesignedPraise(int id, String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same id, token, page and size layout as Plan_GetComment and Plan_GetModify; only the
		// endpoint differs.
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getDesignedPraise, params);
		return json;
	}
	
	/**
	 * 获取方案可改动列表接口
	 */
	public JSONObject Plan_GetModify(int id, String token, int pageNum, int pageSize) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getModifyDesigned, params);
		return json;
	}

	/**
	 * 获取全部空间
	 */
	public JSONObject Plan_GetALLSpace() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Like GetSysPage, sends no parameters at all, so the full space list does not depend on
		// the user.
		JSONObject json = jsonParser.getJSONFromUrl(URL_getALLSpace, params);
		return json;
	}	
	
	
	/**
	 * 获取全部风格
	 */
	public JSONObject Plan_GetALLStyle() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same parameterless request as Plan_GetALLSpace, against the style endpoint.
		JSONObject json = jsonParser.getJSONFromUrl(URL_getALLStyle, params);
		return json;
	}
	
	/**
	 * 获取系统方案的样板房列表
	 */
	public JSONObject Plan_GetSysDecorateModels(String id, String regionId) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// id and regionId arrive already as strings and are passed without conversion or checking,
		// unlike the int-based methods above.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("regionID", regionId));
		// Logs the whole parameter list; it holds only id and regionID, since this request sends
		// no token.
		Log.d("TTTTTTTTTTTGetSysDecorateModelsparams", params.toString());
		JSONObject json = jsonParser.getJSONFromUrl(URL_getSysDecorateModels, params);
		return json;
	}	
	
	/**
	 * 获取DIY方案的样板房列表
	 */
	public JSONObject Plan_GetDIYDecorateModels(String id, String regionId) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same two pairs as Plan_GetSysDecorateModels, sent to the DIY model endpoint.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("regionID", regionId));
		Log.d("TTTTTTTTTTTGetDIYDecorateModelsparams", params.toString());
		JSONObject json = jsonParser.getJSONFromUrl(URL_getDIYDecorateModels, params);
		return json;
	}		
	
	/**
	 * 推荐方案筛选接口
	 */
	public JSONObject Plan_Search_Recommend(int pageNum, int pageSize, int type, int comprehensive, int space, int style, int regionID, String token, String keyWord) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every numeric filter is always sent, even at its default value; only keyWord is
		// optional.
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("comprehensive", String.valueOf(comprehensive)));
		params.add(new BasicNameValuePair("space", String.valueOf(space)));
		params.add(new BasicNameValuePair("style", String.valueOf(style)));
		params.add(new BasicNameValuePair("regionID", String.valueOf(regionID)));
		params.add(new BasicNameValuePair("token", token));
		// The keyword typed in PlanSearchGuideActivity, trimmed as getFurnitureByCondition does.
		if (keyWord != null) {
			// A null keyword leaves the keyWord pair out entirely, while a blank one, e.g. "  ",
			// is trimmed and sent as an empty value.
			params.add(new BasicNameValuePair("keyWord", keyWord.trim()));
		}
		JSONObject json = jsonParser.getJSONFromUrl(URL_searchDecorate, params);
		return json;
	}
	

	/**
	 * 获取家具模型信息
	 */
	public JSONObject Plan_GetModeltInfo(String modelId, String regionId) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The key here is modelID rather than id, and regionID comes second, matching the plan
		// model lookups above.
		params.add(new BasicNameValuePair("modelID", modelId));
		params.add(new BasicNameValuePair("regionID", regionId));
		JSONObject json = jsonParser.getJSONFromUrl(URL_getModeltInfo, params);
		return json;
	}	
	
}

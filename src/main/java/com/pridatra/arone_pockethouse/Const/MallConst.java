/*
 * Holds integer status codes for mall features: city list loading, product search and model
 * download, collecting and uncollecting malls and goods, and connection and name lookup results.
 * The feature codes run consecutively from 0 to 20, while the error and city lookup codes use 100
 * and 200 to 202, so they stay clear of that range.
 */
package com.pridatra.arone_pockethouse.Const;

/**
 * 这个类里面定义了一些和商城有关的常量
 */
public class MallConst {
	public static final int GET_CITY_URI_SUCCESS = 0;//下载城市列表uri成功
	public static final int GET_CITY_URI_FAIL =1;//下载城市列表uri失败

	/**
	 * 这里定义了搜索事件的一些状态
	 */
	//商品搜索
	public static final int GET_SEARCH_URL_SUCCESS = 2;//获得搜索页面的URl返回
	/**
	 * The double underscore in the two search failure names is part of the identifier and must be
	 * matched exactly.
	 */
	public static final int GET_SEARCH_URL__FAIL = 3;//商品搜索失败
	public static final int GET_LISTSEARCH_URL_SUCCESS = 4;//搜索商品，搜索到多个
	public static final int GET_LISTSEARCH_URL__FAIL=5;//搜索商品结果为null
	public static final int GET_DOWNLAODMODE_URL_SUCCESS=6;//下载商品uri地址
	public static final int GET_DOWNLAODMODE_UI_CHANGE=7;//下载商品在显示上

	/**
	 * 这里定义了收藏商城商品的一些状态
	 */
	public static final int GET_COLLECTION_MALL_SUCCESS = 8;
	/**
	 * Codes 8 to 14 cover the collect and uncollect results for malls and for goods.
	 */
	public static final int GET_COLLECTION_GOODS_SUCCESS = 9;
	public static final int GET_COLLECTION_GOODS_FAIL = 10;
	public static final int GET_UNCOLLECTION_MALL_SUCCESS = 11;
	public static final int GET_UNCOLLECTION_MALL_FAIL = 12;
	public static final int GET_UNCOLLECTION_GOODS_SUCCESS = 13;
	public static final int GET_UNCOLLECTION_GOODS_FAIL = 14;


	/**
	 * 根据城市id找出相对应的城市
	 */
	public static final int GET_CITY_ID = 200;
	/**
	 * Codes 200 to 202 form one block, apart from GET_ERROR at 100.
	 */
	public static final int GET_CITY_ID_ERROR = 201;
	/**
	 * 这里定义了一些从网络获取的状态
	 */
	public static final int GET_ERROR = 100;
	public static final int GET_CONNECTIONMALL_TRUE = 15;
	public static final int GET_CONNECTIONGOODS_TRUE = 16;
	//显示连接成功
	public static final int GET_CONNECTIONMALL_UI_TRUE = 17;
	public static final int GET_CONNECTIONGOODS_UI_TRUE = 18;
	public static final int GET_GOODS_NAME_TURE =19;//取得名字
	public static final int GET_MALL_NAME_TURE = 20;

	public static final int GET_WEB_ERROR = 202;

}

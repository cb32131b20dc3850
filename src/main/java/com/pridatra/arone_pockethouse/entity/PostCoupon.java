package com.pridatra.arone_pockethouse.entity;

/**
 * 配合 shopingCart
 * @ClassName PostCoupon
 * 
 */
public class PostCoupon {

	/**
	 * Shop id this coupon post belongs to.
	 */
	int id;   //所选购商品 1	id 商家 id
	/**
	 * Passed on as one string; nothing here splits or checks it.
	 */
	String  shopIDs;
	
	public int getId() {
		return id;
	}
	public String getShopIDs() {
		return shopIDs;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShopIDs(String shopIDs) {
		this.shopIDs = shopIDs;
	}
	
	
	
	
}

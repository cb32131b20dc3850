/*
 * Holds one coupon together with a claim record of it, filled and read through plain getters and
 * setters, and flattens every field into one comma-joined line in toString. Instances are
 * serializable with a fixed version of 1.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 优惠券实体类
 * @ClassName Coupon
 *
 */
public class Coupon implements Serializable{
	
	/**
	 * Fixed at 1, so the version does not shift when fields are added, and old serialized coupons
	 * stay readable with new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	int couponID;
	Date beginDate,createDate,endDate;
	String couponCondition;

	int couponType;//抵扣金额  折扣
	/**
	 * Kept as text because its meaning depends on couponType; nothing in this class parses or
	 * checks the amount.
	 */
	String couponValue;  //可能是百分率 也可能是定额

	int id,shopOrMallID;//这个id 是优惠券的领取记录
	String nickName;//用户昵称
	String shopOrMallName;//这个优惠券适用于哪个商场 或者哪个商家 具体情况看shopOrMallID 和 couponType
	/**
	 * Stored as one string; nothing in this class splits it into separate ids.
	 */
	String shopIDs;//领取所用的商家id
	
	
	
	public int getCouponID() {
		return couponID;
	}
	public Date getBeginDate() {
		return beginDate;
	}
	public String getCouponCondition() {
		return couponCondition;
	}
	public int getCouponType() {
		return couponType;
	}
	public String getCouponValue() {
		return couponValue;
	}
	 
	public Date getCreateDate() {
		return createDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	 
	public int getId() {
		return id;
	}
	 
	public int getShopOrMallID() {
		return shopOrMallID;
	}
	public String getNickName() {
		return nickName;
	}
	public String getShopOrMallName() {
		return shopOrMallName;
	}
	public String getShopIDs() {
		return shopIDs;
	}
	
	public void setCouponID(int couponID) {
		this.couponID = couponID;
	}
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	public void setCouponCondition(String couponCondition) {
		this.couponCondition = couponCondition;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}
	 
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	 
	public void setId(int id) {
		this.id = id;
	}
	public void setShopOrMallID(int shopOrMallID) {
		this.shopOrMallID = shopOrMallID;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setShopOrMallName(String shopOrMallName) {
		this.shopOrMallName = shopOrMallName;
	}
	public void setShopIDs(String shopIDs) {
		this.shopIDs = shopIDs;
	}
	/**
	 * Joins the fields with commas in this order: couponID, beginDate, couponCondition,
	 * couponType, couponValue, createDate, endDate, id, shopOrMallID, nickName, shopOrMallName,
	 * shopIDs. Null references print as "null" and dates use Date.toString, so a value that holds
	 * a comma itself makes the line hard to split back apart.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append(couponID).append(",").append(beginDate).append(",")
				.append(couponCondition).append(",").append(couponType).append(",").append(couponValue)
				.append(",").append(createDate).append(",").append(endDate).append(",").append(id)
				.append(",").append(shopOrMallID).append(",").append(nickName).append(",").append(shopOrMallName).append(",").append(shopIDs).toString();
	}
	
	
	
	
}

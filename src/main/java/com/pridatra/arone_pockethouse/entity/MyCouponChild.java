/*
 * Holds one coupon's type, value, condition, owner name and validity window. The dates and amounts
 * are all kept as strings. Each field has a plain getter and setter, and CouponChild extends it
 * with more fields.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * The user's own coupon (fastjson, getUserCoupons list[i].couponInfo). Dates are server text
 * (yyyy-MM-dd HH:mm:ss), not Date as in Coupon, because callers split them.
 */
public class MyCouponChild implements Serializable {
	/**
	 * The fixed version id is inherited in meaning by subclasses that serialize these fields.
	 */
	private static final long serialVersionUID = 1L;
	private int couponType;//1店铺 其他商场
	/**
	 * The value and condition are text, so any arithmetic on them needs a parse by the caller.
	 */
	private String couponValue;
	private String couponCondition;
	private String shopOrMallName;
	/**
	 * For example, "2020-01-01 00:00:00" split on the space gives the date part "2020-01-01".
	 */
	private String beginDate;
	private String endDate;

	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public String getCouponValue() {
		return couponValue;
	}
	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}
	public String getCouponCondition() {
		return couponCondition;
	}
	public void setCouponCondition(String couponCondition) {
		this.couponCondition = couponCondition;
	}
	public String getShopOrMallName() {
		return shopOrMallName;
	}
	public void setShopOrMallName(String shopOrMallName) {
		this.shopOrMallName = shopOrMallName;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}

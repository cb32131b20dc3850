package com.pridatra.arone_pockethouse.entity;

/**
 * A shop coupon that can be claimed (fastjson, data.shopCoupons): the keys of MyCouponChild plus
 * couponID (sent to receiveShopCoupons) and usingState (1 = already claimed).
 */
public class CouponChild extends MyCouponChild {
	private static final long serialVersionUID = 1L;
	private int couponID;
	private int usingState;

	public int getCouponID() {
		return couponID;
	}
	public void setCouponID(int couponID) {
		this.couponID = couponID;
	}
	public int getUsingState() {
		return usingState;
	}
	public void setUsingState(int usingState) {
		this.usingState = usingState;
	}
}

package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A forwarded (ancestor or child) plan shown in the horizontal strip under a Plan.
 * Parsed with fastjson as an element of Plan.ancestors / Plan.children; identity and userID are set locally.
 */
public class TranspondPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int decorateID;//方案id
	private int identity;//在条带里的类型
	private int userID;
	private String userName;
	private String thumb;
	private boolean praise;

	public int getDecorateID() {
		return decorateID;
	}
	public void setDecorateID(int decorateID) {
		this.decorateID = decorateID;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public boolean isPraise() {
		return praise;
	}
	public void setPraise(boolean praise) {
		this.praise = praise;
	}
}

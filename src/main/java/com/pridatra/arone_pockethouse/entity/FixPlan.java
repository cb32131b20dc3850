package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A user's modified ("fixed") version of a plan (fastjson, getModifyDesigned); identity is set locally.
 */
public class FixPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int decorateID;
	private int userID;
	private String userName;
	private String icon;
	private String thumb;
	private int identity;
	private int praiseCount;
	private boolean praise;

	public int getDecorateID() {
		return decorateID;
	}
	public void setDecorateID(int decorateID) {
		this.decorateID = decorateID;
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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public boolean isPraise() {
		return praise;
	}
	public void setPraise(boolean praise) {
		this.praise = praise;
	}
}

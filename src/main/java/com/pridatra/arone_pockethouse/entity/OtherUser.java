package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * Another user's profile summary, built with setters in SingleUserHomeActivity.
 */
public class OtherUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String icon;
	private int sex;
	private int fansCnt;
	private int followsCnt;
	private boolean focus;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getFansCnt() {
		return fansCnt;
	}
	public void setFansCnt(int fansCnt) {
		this.fansCnt = fansCnt;
	}
	public int getFollowsCnt() {
		return followsCnt;
	}
	public void setFollowsCnt(int followsCnt) {
		this.followsCnt = followsCnt;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
}

/*
 * Adds a sex code and fan and follow counts to the ZanUser fields, each with a plain getter and
 * setter.
 */
package com.pridatra.arone_pockethouse.entity;

/**
 * Another user's profile summary, built with setters in SingleUserHomeActivity.
 */
public class OtherUser extends ZanUser {
	private static final long serialVersionUID = 1L;
	private int sex;
	/**
	 * Both counts start at 0 and are only changed through the setters, not computed here.
	 */
	private int fansCnt;
	private int followsCnt;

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
}

/*
 * Carries a plan's praise and comment counts and whether it is praised, as plain fields; the
 * counts start at 0 and praised at false until set.
 */
package com.pridatra.arone_pockethouse.entity;

public class RefreshPlan {
	private int planid;
	private int parisecount;
	private int commentcount;
	private boolean praised;
	 
	
	public int getPlanid() {
		return planid;
	}
	public void setPlanid(int planid) {
		this.planid = planid;
	}
	public int getParisecount() {
		return parisecount;
	}
	public void setParisecount(int parisecount) {
		this.parisecount = parisecount;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public boolean isPraised() {
		return praised;
	}
	public void setPraised(boolean praised) {
		this.praised = praised;
	}
	
	 
	
}

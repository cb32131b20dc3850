package com.pridatra.arone_pockethouse.entity;

/**
 * A user's modified ("fixed") version of a plan (fastjson, getModifyDesigned); identity is set locally.
 */
public class FixPlan extends TranspondPlan {
	private static final long serialVersionUID = 1L;
	private String icon;
	private int praiseCount;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}

/*
 * Describes one image to show for a period: an int id, a url, a location string and three date
 * strings. Each field has a plain getter and setter with no checks.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A start-page or festival image description (fastjson, getDisPlayPage), stored by DBHomePageManager.
 */
public class HomePage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This stays 0 until it is set.
	 */
	private int sid;
	/**
	 * All three dates are strings. Comparing them with the current time means the caller has to
	 * parse them first.
	 */
	private String modifyDate;
	private String startDate;
	private String endDate;
	private String url;
	private String location;

	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}

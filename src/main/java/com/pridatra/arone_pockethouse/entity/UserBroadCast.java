/*
 * Holds one broadcast message: id, title, body, icon, post date, url, jump settings and a read
 * flag. Each field has a plain getter and setter with no checks.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A system broadcast (fastjson). jumpType chooses the page it opens; jumpID is numeric text.
 */
public class UserBroadCast implements Serializable {
	private static final long serialVersionUID = 1L;
	private int messageID;
	private String title;
	private String info;
	private String messageIcon;
	private String postDate;
	private String url;
	/**
	 * Different jumpType values lead to different pages. This is 0 until it is set.
	 */
	private int jumpType;
	/**
	 * Kept as a String, so converting it to a number is left to the caller.
	 */
	private String jumpID;
	/**
	 * This starts false and changes only through the setter.
	 */
	private boolean read;

	public int getMessageID() {
		return messageID;
	}
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getMessageIcon() {
		return messageIcon;
	}
	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}
	public String getPostDate() {
		return postDate;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getJumpType() {
		return jumpType;
	}
	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}
	public String getJumpID() {
		return jumpID;
	}
	public void setJumpID(String jumpID) {
		this.jumpID = jumpID;
	}
	/**
	 * Under JavaBeans rules, a boolean getter named getRead still exposes a property called read,
	 * just as isRead would.
	 */
	public boolean getRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}

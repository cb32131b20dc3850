/*
 * Holds one comment as plain fields: three int ids, four strings for names, text and icon, a date
 * string and two flags. Each field has an unchecked getter and setter, so any value the parser or
 * a caller supplies is stored as it is. The class has no logic of its own. Replies are linked to
 * other comments only through the ids.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One comment on a plan (fastjson, designedComments). pid is 0 for a top-level comment, else the id of
 * the comment replied to; self marks the current user's own comments.
 */
public class CommentUser implements Serializable {
	/**
	 * The fixed version id keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private int cid;//评论id
	private int pid;//回复的评论id
	private int uid;
	private String userName;
	private String replyUName;
	private String content;
	private String icon;
	/**
	 * The date is kept as text, so callers do any parsing or reformatting themselves.
	 */
	private String createDate;
	/**
	 * Both flags start false until they are set, so an object built without them reads as neither.
	 */
	private boolean focus;
	private boolean self;

	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getReplyUName() {
		return replyUName;
	}
	public void setReplyUName(String replyUName) {
		this.replyUName = replyUName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	public boolean isSelf() {
		return self;
	}
	public void setSelf(boolean self) {
		this.self = self;
	}
}

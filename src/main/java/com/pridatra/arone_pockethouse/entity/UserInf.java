/*
 * Holds one personal message: two int ids, a type code, a plan id, a name, content, a post date
 * and a read flag. Each field has a plain getter and setter with no checks.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A personal message or notification (MsgInformationFragment builds it with setters).
 */
public class UserInf implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id and messageID are stored separately, and nothing here ties one to the other.
	 */
	private int id;
	private int messageID;
	private int messageType;//0关注 1评论 2赞 3修改 4系统
	/**
	 * This stays 0 unless it is set, for example for message types that have no plan.
	 */
	private int decorateID;
	private String name;
	private String content;
	/**
	 * The post date is text, so sorting or formatting needs a parse by the caller.
	 */
	private String postDate;
	private boolean read;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMessageID() {
		return messageID;
	}
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public int getDecorateID() {
		return decorateID;
	}
	public void setDecorateID(int decorateID) {
		this.decorateID = decorateID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPostDate() {
		return postDate;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
	/**
	 * A boolean getter named getRead still exposes a bean property called read.
	 */
	public boolean getRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}

/*
 * Pairs the user name and password for the chat server named in the field comments; instances are
 * serializable.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

public class HXUser  implements  Serializable{
	
	private String HXUserId;  //环信服务器的用户名
	private String HXUserPsd;  //密码
	
	public void HXUser() {
		
	}
	public String getHXUserId() {
		return HXUserId;
	}
	public void setHXUserId(String hXUserId) {
		HXUserId = hXUserId;
	}
	public String getHXUserPsd() {
		return HXUserPsd;
	}
	public void setHXUserPsd(String hXUserPsd) {
		HXUserPsd = hXUserPsd;
	}
	
	
	
}

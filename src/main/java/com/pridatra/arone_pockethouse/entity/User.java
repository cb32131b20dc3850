/*
 * Holds a user's profile: account and id, name, contact details, bound social accounts, follow and
 * fan counts, a token and third-party login fields. Each field has a getter and setter that store
 * and return the value unchanged, and the class is serializable with a fixed version of 1.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Fixed at 1, so adding a field keeps old serialized users readable, with the new field left
	 * at its default.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field names start with a capital letter while the accessors use the usual bean form, so
	 * UserName is read by getUserName.
	 */
	private String UserAccount;// 用户账号
	private int UserId;//用户id
	/**
	 * Login date, age and birthday are all free-text strings; nothing here parses them or checks
	 * their format.
	 */
	private String UserLoginDate;//登录日期
	private String UserName ;    //用户名
	private String UserSex;      //性别
	private String UserImageUrl;
	private String UserPhoneNumber; //手机号码
	private String UserAddress;   //用户地址
	private String UserAge;
	private String UserEmail;
	private String UserProfession;
	private String UserBindWEIBO; //绑定新浪微博账号
	private String UserBindWEIXIN;  //绑定微信账号
	private String UserBindQQ;   //绑定QQ 账号
	/**
	 * Both counts are ints that default to 0 and are only stored here, never incremented or
	 * checked.
	 */
	private int UserAttentionCount; //关注数
	private int UserFansCount; //  粉丝数
	private String UserBirthday;
	/**
	 * Stored and returned as given; nothing in this class creates or checks it.
	 */
	private String UserToken;
	/**
	 * The third-party id is an int defaulting to 0, while the third-party name, account and type
	 * are strings that stay null until set.
	 */
	private int UserThirdId;
	private String UserThirdName,UserThirdAccount;
	private String UserThirdType;
	
	
	
	
	 public  String getUserName() {
		return UserName;
	}
	
	 public void setUserName(String userName){
		 this.UserName = userName;
	 }
	 
	 public  String getUserSex() {
		 return UserSex;
	 }
	 
	 public void setUserSex(String userSex) {
		 this.UserSex = userSex;
	 }
	 
     public String getUserImageUrl(){
		 return UserImageUrl;
	 }
	 public  void setUserImageUrl(String userImageUrl)
		{
			this.UserImageUrl=userImageUrl;
		}
	public  String getUserPhoneNumber(){
		return UserPhoneNumber;
	}
	public  void setUserPhoneNumber(String userPhoneNumber){
		this.UserPhoneNumber = userPhoneNumber;
	}
 
	public String getUserBirthday() {
		return UserBirthday;
	}
	public void setUserBirthday(String userBirthday) {
		this.UserBirthday = userBirthday;
	}
	
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		this.UserToken = userToken;
	}
	public int  getUserFansCount() {
		return UserFansCount;
	} 
	
	public void  setUserFansCount(int userFansCount) {
		this.UserFansCount=userFansCount;
	} 
	
	public int  getUserAttentionCount() {
		return UserAttentionCount;
	} 
	
	public void  setUserAttentionCount(int userAttentionCount) {
		this.UserAttentionCount=userAttentionCount;
	}
	
	public  String getUserBindQQ() {
		return UserBindQQ;
	}
	public void  setUserBindQQ(String userBindQQ) {
		this.UserBindQQ=userBindQQ;
	}
	
	public  String getUserBindWEIBO() {
		return UserBindWEIBO;
	}
	public void  setUserBindWEIBO(String userBindWEIBO) {
		this.UserBindWEIBO=userBindWEIBO;
	}
	public  String getUserBindWEIXIN() {
		return UserBindWEIXIN;
	}
	public void  setUserBindWEIXIN(String userBindWEIXIN) {
		this.UserBindWEIXIN=userBindWEIXIN;
	}
	
	public  String getUserAccount() {
		return UserAccount;
	}
	public void  setUserAccount(String userAccount) {
		this.UserAccount=userAccount;
	}
	
	public  String getUserAddress() {
		return UserAddress;
	}
	public void  setUserAddress(String userAddress) {
		this.UserAddress=userAddress;
	}
	
	public  String getUserAge() {
		return UserAge;
	}
	public void  setUserAge(String userAge) {
		this.UserAge=userAge;
	}
	
	public String getUserEmail() {
		return UserEmail;
	}
	public void  setUserEmail(String userEmail) {
		this.UserEmail=userEmail;
	}
	
	public String getUserProfession() {
		return UserProfession;
	}
	public void  setUserProfession(String userProfession) {
		this.UserProfession=userProfession;
	}
	
	
	public int getUserId() {
		return UserId;
	}
	/**
	 * Assigns without "this." because the lower-case parameter does not shadow the capitalised
	 * field, so both forms set the same value.
	 */
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getUserLoginDate() {
		return UserLoginDate;
	}
	public void setUserLoginDate(String userLoginDate) {
		UserLoginDate = userLoginDate;
	}
	
	public int getUserThirdId() {
		return UserThirdId;
	}
	public void setUserThirdId(int userThirdId) {
		UserThirdId = userThirdId;
	}
	public String getUserThirdName() {
		return UserThirdName;
	}
	public void setUserThirdName(String userThirdName) {
		UserThirdName = userThirdName;
	}
	public String getUserThirdAccount() {
		return UserThirdAccount;
	}
	public void setUserThirdAccount(String userThirdAccount) {
		UserThirdAccount = userThirdAccount;
	}
	public String getUserThirdType() {
		return UserThirdType;
	}
	public void setUserThirdType(String userThirdType) {
		UserThirdType = userThirdType;
	}

}

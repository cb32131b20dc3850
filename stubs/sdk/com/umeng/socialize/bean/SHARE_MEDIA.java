package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform names: the three platforms the app signs in
 * with and shares to.
 */
public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN
}

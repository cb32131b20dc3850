package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's WeChat handler: sets WeChat up (the app id and secret go
 * nowhere).
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN, 5103);
	}

	public void setRefreshTokenAvailable(boolean available) {
		// The local sign-in keeps no WeChat token, so there is none to refresh.
	}
}

package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK's single-sign-on handler: it sets a platform up
 * (addToSocialSDK). Sign-in completes here without another app's activity, so no result
 * ever comes back through authorizeCallBack.
 */
public abstract class UMSsoHandler {

	private final SHARE_MEDIA platform;
	private final int requestCode;

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.get().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// No platform activity was started, so there is no pending sign-in to finish.
	}
}

package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng social SDK's service (QQ / WeChat / Weibo sign-in and share), a service
 * that can't be had here. No platform is reached:
 * - doOauthVerify: a platform set up on this device (its handler added) signs in to its one local
 *   account, uid = "<platform>_<ANDROID_ID>" (e.g. "qq_9774d56d682e549c"; "0" stands for a missing
 *   ANDROID_ID); the Bundle has "uid". Its name is "<PLATFORM>用户" + the id's first 6 characters.
 *   A platform not set up gets onError.
 * - getPlatformInfo: for a signed-in platform, status 200 and the account's info under the keys
 *   the platform uses (QQ/Sina: uid, screen_name, profile_image_url; WeChat: openid, nickname,
 *   headimgurl; the local account has no picture, so the image URL is ""); else status 401.
 * - directShare: code 200 when the platform is set up and there is a text or a share content for
 *   it; else 400.
 * onStart runs at once; every result comes on the main looper.
 */
public class UMSocialService {

	private static final Set<SHARE_MEDIA> signedIn = EnumSet.noneOf(SHARE_MEDIA.class);

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final SocializeEntity entity = new SocializeEntity();
	private String shareText;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.get();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final String uid = uid(context, platform);
		listener.onStart(platform);
		main.post(new Runnable() {
			public void run() {
				if (!getConfig().isSetUp(platform)) {
					listener.onError(new SocializeException(platform + " is not set up on this device"), platform);
					return;
				}
				synchronized (signedIn) {
					signedIn.add(platform);
				}
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		final String uid = uid(context, platform);
		listener.onStart();
		main.post(new Runnable() {
			public void run() {
				boolean in;
				synchronized (signedIn) {
					in = signedIn.contains(platform);
				}
				listener.onComplete(in ? 200 : 401, in ? info(platform, uid) : null);
			}
		});
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		BaseShareContent c = contents.get(platform);
		final boolean ok = getConfig().isSetUp(platform) && (shareText != null || (c != null && c.hasContent()));
		listener.onStart();
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(platform, ok ? 200 : 400, entity);
			}
		});
	}

	private static Map<String, Object> info(SHARE_MEDIA platform, String uid) {
		String device = uid.substring(uid.indexOf('_') + 1);
		String name = platform.name() + "用户" + device.substring(0, Math.min(6, device.length()));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("openid", uid);
			info.put("nickname", name);
			info.put("headimgurl", "");
		} else {
			info.put("uid", uid);
			info.put("screen_name", name);
			info.put("profile_image_url", "");
		}
		return info;
	}

	private static String uid(Context context, SHARE_MEDIA platform) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return platform.name().toLowerCase(Locale.US) + "_" + (id != null ? id : "0");
	}
}

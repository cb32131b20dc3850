package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for what the Umeng social SDK's per-platform share contents have in common: the
 * text, the link and the image shared to one platform.
 */
public abstract class BaseShareContent {

	private final SHARE_MEDIA platform;
	private String text;
	private String targetUrl;
	private UMImage image;

	protected BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return platform;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	/** True when there is something to share: a text, a link or an image. */
	public boolean hasContent() {
		return text != null || targetUrl != null || image != null;
	}
}

package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image: an image from the app's resources.
 */
public class UMImage {

	final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}

package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image: an image from the app's resources; no share
 * leaves the device, so it is not read.
 */
public class UMImage {

	public UMImage(Context context, int resId) {
	}
}

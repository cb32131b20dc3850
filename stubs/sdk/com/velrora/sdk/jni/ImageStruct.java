// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import android.graphics.Bitmap;

/** An image handed to a callback (a screenshot); release/delete drop it. */
public class ImageStruct {
	private Bitmap bitmap;

	ImageStruct(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void release() {
		bitmap = null;
	}

	public void delete() {
		bitmap = null;
	}
}

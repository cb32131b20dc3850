package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the large guide pictures at a low memory cost.
 */
public class ImageUtils {

	/**
	 * Decodes the drawable resource resId as an RGB_565 Bitmap (half the memory of ARGB_8888),
	 * unscaled for the screen density, straight from the resource stream.
	 */
	public static Bitmap setdraw(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inScaled = false;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}

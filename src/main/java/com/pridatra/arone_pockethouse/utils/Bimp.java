package com.pridatra.arone_pockethouse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * Pictures picked for upload, kept between screens. Each Bitmap list is index-aligned with its
 * URL list: listbitmap/picturepath for the after-sale service screen, tempSelectBitmap/photoPath
 * for the review screen.
 */
public class Bimp {
	/** Largest side of a decoded picture, in pixels. */
	private static final int MAX_SIDE = 1000;

	public static ArrayList<Bitmap> listbitmap = new ArrayList<Bitmap>();
	public static ArrayList<String> picturepath = new ArrayList<String>();
	public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
	public static ArrayList<String> photoPath = new ArrayList<String>();

	/**
	 * Decodes the picture file at path, scaled down by a power of two until neither side exceeds
	 * MAX_SIDE; null when path is null or not a readable picture (callers check for null).
	 */
	public static Bitmap decodeBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

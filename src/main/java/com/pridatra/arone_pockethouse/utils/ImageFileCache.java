package com.pridatra.arone_pockethouse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file cache of downloaded pictures keyed by URL, in external storage under "imagecache"
 * (one PNG per URL, named by the URL's hash).
 */
public class ImageFileCache {
	private static final String TAG = "ImageFileCache";
	public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imagecache";

	public ImageFileCache() {
	}

	/** The cached picture of url, or null when there is none. */
	public Bitmap getImage(String url) {
		if (url == null) {
			return null;
		}
		File file = file(url);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// Unreadable: drop it so it is fetched again.
			file.delete();
		} else {
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		File dir = new File(DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + DIR);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "save " + url + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	private File file(String url) {
		return new File(DIR, Integer.toHexString(url.hashCode()) + ".png");
	}
}

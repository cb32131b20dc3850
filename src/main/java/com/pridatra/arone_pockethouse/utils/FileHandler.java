package com.pridatra.arone_pockethouse.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Temporary picture files, e.g. a cropped avatar saved before it is uploaded.
 */
public class FileHandler {
	private static final String TAG = "FileHandler";
	public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp";

	/** Saves bitmap as DIR/name.jpg and returns that path, or null when it cannot be written. */
	public static String SaveBitmap(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "save " + file + ": " + e);
			return null;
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

	/** Deletes the file at path, if there is one. */
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			Log.w(TAG, "cannot delete " + path);
		}
	}
}

package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small disk cache of JSON replies keyed by string, kept in files under the context's cache
 * directory ("ACache"). The plan lists keep their first page here so they show at once next time.
 */
public class ACache {
	private static final String TAG = "ACache";
	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** The one cache of this app, under getCacheDir()/ACache. */
	public static synchronized ACache get(Context ctx) {
		if (instance == null) {
			instance = new ACache(new File(ctx.getApplicationContext().getCacheDir(), "ACache"));
		}
		return instance;
	}

	public synchronized void put(String key, JSONObject value) {
		if (value == null) {
			remove(key);
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(value.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "put " + key + ": " + e);
		} finally {
			close(out);
		}
	}

	/** The JSONObject stored under key, or null when there is none or it is unreadable. */
	public synchronized JSONObject getAsJSONObject(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "get " + key + ": " + e);
		} catch (JSONException e) {
			Log.e(TAG, "get " + key + ": " + e);
		} finally {
			close(in);
		}
		return null;
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		// The key's hash names the file, so any key text is allowed.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}

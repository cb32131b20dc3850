package com.pridatra.arone_pockethouse.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridatra.arone_pockethouse.View.DIY.DIYMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts a downloaded model package with the key the server hands out (file/getDecryptKey): the
 * one place for it, used by the furniture list (FurnitureGridAdapter) and the plan screen.
 */
public class DesUtil {
	/**
	 * Must match how the server encrypts the packages: DES in ECB mode with PKCS5 padding, the key
	 * being the UTF-8 bytes of the key text (the first 8 are used, as DESKeySpec does).
	 */
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * Decrypts srcZip into destZip, showing the progress in the dialog's title. When done it hands
	 * the model to the DIY screen as FurnitureGridAdapter does for a ready model: sets
	 * DIYMainActivity.ModelPath, dismisses the dialog and brings DIYMainActivity to the front
	 * (it loads ModelPath in onResume). Runs on a worker thread; dialog calls go to the UI thread.
	 * On failure nothing is handed over and the exception is thrown, leaving the caller's timeout
	 * to report it.
	 */
	public static void decrypt(String srcZip, String destZip, String key, final Context context,
			final ProgressDialog progressdialog) throws Exception {
		decryptFile(srcZip, destZip, key, progressdialog);
		DIYMainActivity.ModelPath = destZip;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, DIYMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Decrypts srcZip into destZip and nothing more (a plan's models, which the plan screen hands
	 * over itself). A wrong key or a damaged file throws, and no destZip is left.
	 */
	public static void decrypt(String srcZip, String destZip, String key) throws Exception {
		decryptFile(srcZip, destZip, key, null);
	}

	private static void decryptFile(String srcZip, String destZip, String key, final ProgressDialog progressdialog)
			throws Exception {
		File src = new File(srcZip);
		File dest = new File(destZip);
		if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);

		Handler ui = new Handler(Looper.getMainLooper());
		long total = src.length();
		long done = 0;
		int shown = -1;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				byte[] plain = cipher.update(buf, 0, n);
				if (plain != null) {
					out.write(plain);
				}
				done += n;
				final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 100;
				if (percent != shown && progressdialog != null) {
					shown = percent;
					ui.post(new Runnable() {
						@Override
						public void run() {
							progressdialog.setTitle("解密中... " + percent + " %");
						}
					});
				}
			}
			// Checks and strips the padding; a wrong key or a damaged file fails here.
			out.write(cipher.doFinal());
		} catch (Exception e) {
			close(out);
			out = null;
			dest.delete();
			throw e;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}

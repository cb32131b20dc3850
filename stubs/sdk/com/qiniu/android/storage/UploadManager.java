/*
 * Sends the file as one multipart/form-data POST (key, token, file) on a daemon thread to the URL
 * in the system property qiniu.upload.url. Unlike the Qiniu SDK, it never contacts Qiniu's upload
 * hosts and never switches to a resumable block upload for large files.
 */
package com.qiniu.android.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

/**
 * Replacement for the qiniu upload client (its served build only reaches the public upload hosts):
 * put() sends the file as a multipart/form-data POST (fields "key", "token", then "file") to the system property "qiniu.upload.url" (default http://images.example/upload)
 * on a worker thread. The handlers run on the main looper: progress as the file goes out, then
 * complete(key, ResponseInfo, the JSON reply or null).
 */
public class UploadManager {

	private final Handler main = new Handler(Looper.getMainLooper());

	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler completion, final UploadOptions options) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				ResponseInfo info;
				JSONObject reply = null;
				try {
					Answer a = upload(new File(filePath), key, token, options);
					try {
						reply = new JSONObject(a.body);
					} catch (Exception notJson) {
						reply = null;
					}
					info = new ResponseInfo(a.status, a.status == 200 ? null : a.body);
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo done = info;
				final JSONObject json = reply;
				main.post(new Runnable() {
					public void run() {
						completion.complete(key, done, json);
					}
				});
			}
		}, "qiniu-upload");
		t.setDaemon(true);
		t.start();
	}

	private static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private Answer upload(File file, final String key, String token, UploadOptions options) throws Exception {
		String boundary = "----upload" + System.nanoTime();
		StringBuilder head = new StringBuilder();
		field(head, boundary, "key", key);
		field(head, boundary, "token", token);
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
				.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		byte[] start = head.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		final long size = file.length();
		InputStream in = new FileInputStream(file);
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qiniu.upload.url",
				"http://images.example/upload")).openConnection();
		try {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			c.setFixedLengthStreamingMode(start.length + size + end.length);
			OutputStream out = c.getOutputStream();
			out.write(start);
			byte[] buf = new byte[16384];
			long sent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				sent += n;
				// Only the progress handler is read from the options. Unlike the Qiniu SDK, the
				// cancellation signal is never checked, so an upload always runs to the end.
				if (options != null && options.progressHandler != null) {
					final UpProgressHandler p = options.progressHandler;
					final double percent = size == 0 ? 1 : (double) sent / size;
					main.post(new Runnable() {
						public void run() {
							p.progress(key, percent);
						}
					});
				}
			}
			out.write(end);
			out.close();
			int status = c.getResponseCode();
			InputStream r = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (r != null) {
				while ((n = r.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
				r.close();
			}
			return new Answer(status, reply.toString("UTF-8"));
		} finally {
			in.close();
			c.disconnect();
		}
	}

	private static void field(StringBuilder sb, String boundary, String name, String value) {
		if (value != null) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
					.append("\"\r\n\r\n").append(value).append("\r\n");
		}
	}
}

package org.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for xUtils' HTTP manager: get() downloads the URL into params' save path with a
 * real HTTP GET, on params' executor. The bytes go to
 * "<save path>.tmp" and move onto the save path once whole, so an old file stays until then.
 * With auto-resume a left-over .tmp is continued with a Range header (a server that answers 200
 * instead of 206 gets the whole file again). The callbacks come on the main looper:
 * onWaiting, onStarted, onLoading(total, current, true) every 300 ms and at the end, then
 * onSuccess(File) / onError / onCancelled, then onFinished. cancel() stops the download.
 */
public class HttpManager {

	HttpManager() {
	}

	@SuppressWarnings("unchecked")
	public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
		final Download d = new Download(params, (Callback.CommonCallback<File>) callback);
		if (d.progress != null) {
			d.main.post(new Runnable() {
				public void run() {
					d.progress.onWaiting();
				}
			});
		}
		params.getExecutor().execute(d);
		return d;
	}

	private static final class Download implements Runnable, Callback.Cancelable {
		final Handler main = new Handler(Looper.getMainLooper());
		final RequestParams params;
		final Callback.CommonCallback<File> callback;
		final Callback.ProgressCallback<File> progress;
		volatile boolean cancelled;
		volatile HttpURLConnection connection;

		Download(RequestParams params, Callback.CommonCallback<File> callback) {
			this.params = params;
			this.callback = callback;
			this.progress = callback instanceof Callback.ProgressCallback ? (Callback.ProgressCallback<File>) callback : null;
		}

		public void cancel() {
			cancelled = true;
			HttpURLConnection c = connection;
			if (params.isCancelFast() && c != null) {
				c.disconnect();
			}
		}

		public void run() {
			if (cancelled) {
				finish(null, new Callback.CancelledException("cancelled before start"));
				return;
			}
			if (progress != null) {
				main.post(new Runnable() {
					public void run() {
						progress.onStarted();
					}
				});
			}
			try {
				finish(download(), null);
			} catch (Throwable e) {
				finish(null, cancelled ? new Callback.CancelledException("cancelled") : e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		private File download() throws IOException {
			File file = new File(params.getSaveFilePath());
			File part = new File(file.getPath() + ".tmp");
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long have = params.isAutoResume() && part.exists() ? part.length() : 0;
			HttpURLConnection c = (HttpURLConnection) new URL(params.getUri()).openConnection();
			connection = c;
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (have > 0) {
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = c.getResponseCode();
			if (code >= 300) {
				if (code == 416) {
					part.delete(); // the left-over part no longer fits the file: start afresh next time
				}
				throw new IOException("HTTP " + code + " for " + params.getUri());
			}
			if (code != 206) {
				have = 0;
			}
			long length = c.getContentLengthLong();
			long total = length < 0 ? 0 : have + length;
			long current = have;
			long shown = 0;
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(part, have > 0);
			try {
				byte[] buf = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					if (System.currentTimeMillis() - shown >= 300) {
						shown = System.currentTimeMillis();
						loading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				throw new Callback.CancelledException("cancelled");
			}
			loading(total == 0 ? current : total, current);
			if (file.exists() && !file.delete() || !part.renameTo(file)) {
				throw new IOException("cannot move " + part + " to " + file);
			}
			return file;
		}

		private void loading(final long total, final long current) {
			if (progress != null) {
				main.post(new Runnable() {
					public void run() {
						progress.onLoading(total, current, true);
					}
				});
			}
		}

		private void finish(final File result, final Throwable error) {
			main.post(new Runnable() {
				public void run() {
					if (error == null) {
						callback.onSuccess(result);
					} else if (error instanceof Callback.CancelledException) {
						callback.onCancelled((Callback.CancelledException) error);
					} else {
						callback.onError(error, false);
					}
					callback.onFinished();
				}
			});
		}
	}
}

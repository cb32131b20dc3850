package org.xutils;

/**
 * Replacement for xUtils' entry point (the served xUtils lacks PriorityExecutor(int)): x.http()
 * gives the downloader.
 */
public final class x {

	private static final HttpManager HTTP = new HttpManager();

	private x() {
	}

	public static HttpManager http() {
		return HTTP;
	}
}

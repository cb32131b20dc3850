package org.xutils.http;

import java.util.concurrent.Executor;

/**
 * Replacement for xUtils' request parameters, as the app sets them for a download: the URL, the
 * file to save into, resume, the executor and fast cancel.
 */
public class RequestParams {

	private final String uri;
	private String saveFilePath;
	private boolean autoResume;
	private boolean cancelFast;
	private Executor executor;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	/** Resume: go on from the bytes a broken download left (in "<save path>.tmp"). */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isCancelFast() {
		return cancelFast;
	}

	/** Fast cancel: cancel() also drops the connection instead of waiting for the next read. */
	public void setCancelFast(boolean cancelFast) {
		this.cancelFast = cancelFast;
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}
}

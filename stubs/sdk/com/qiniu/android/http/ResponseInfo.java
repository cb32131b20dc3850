package com.qiniu.android.http;

/**
 * Replacement for the qiniu upload client's response info: the server's HTTP status, or -1 when
 * the upload failed before an answer (file or network); error holds the reason or the server's
 * error body.
 */
public final class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}

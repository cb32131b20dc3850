package com.qiniu.android.storage;

import java.util.Map;

/**
 * Replacement for the qiniu upload client's options: extra form fields, the file's MIME type,
 * a CRC check (the replacement sends none), a progress handler and a cancellation signal; any
 * may be null.
 */
public final class UploadOptions {

	final Map<String, String> params;
	final String mimeType;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}

package com.qiniu.android.storage;

import java.util.Map;

/**
 * Replacement for the qiniu upload client's options. Of them the app sets only the progress handler;
 * extra fields, the MIME type, the CRC check and the cancellation signal are taken and not used.
 */
public final class UploadOptions {

	final UpProgressHandler progressHandler;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.progressHandler = progressHandler;
	}
}

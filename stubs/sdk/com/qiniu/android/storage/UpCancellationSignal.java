package com.qiniu.android.storage;

/**
 * Replacement for the qiniu upload client's cancellation signal: asked while the file is sent.
 */
public interface UpCancellationSignal {

	boolean isCancelled();
}

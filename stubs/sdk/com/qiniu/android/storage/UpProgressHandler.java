package com.qiniu.android.storage;

/**
 * Replacement for the qiniu upload client's progress handler: percent goes from 0 to 1.
 */
public interface UpProgressHandler {

	void progress(String key, double percent);
}

package org.xutils.common;

/**
 * Replacement for xUtils' callback types: a download's outcome (CommonCallback), its progress
 * (ProgressCallback), the handle that cancels it (Cancelable) and the cancel reason.
 */
public interface Callback {

	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
		void onWaiting();

		void onStarted();

		void onLoading(long total, long current, boolean isDownloading);
	}

	interface Cancelable {
		void cancel();
	}

	class CancelledException extends RuntimeException {

		public CancelledException(String detailMessage) {
			super(detailMessage);
		}
	}
}

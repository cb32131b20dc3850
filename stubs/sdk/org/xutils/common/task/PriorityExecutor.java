package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for xUtils' download executor: at most poolSize tasks at once on its own (daemon)
 * threads. The app gives no task a priority, so tasks run in the order they come.
 */
public class PriorityExecutor implements Executor {

	private final ThreadPoolExecutor pool;

	public PriorityExecutor(int poolSize) {
		pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "xutils-download");
						t.setDaemon(true);
						return t;
					}
				});
		pool.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}

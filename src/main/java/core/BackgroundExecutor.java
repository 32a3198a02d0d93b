/*
 * Runs submitted work on a fixed-size pool whose threads are daemons, so queued or running tasks
 * never keep the process alive.
 */
package core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of daemon threads for task callbacks.
 */
public final class BackgroundExecutor implements Executor {
	public final ExecutorService pool;

	public BackgroundExecutor(int threads) {
		// Each pool thread gets the same name and is made a daemon before the pool starts it.
		this.pool = Executors.newFixedThreadPool(threads, runnable -> {
			Thread thread = new Thread(runnable, "task-background");
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public final void execute(Runnable runnable) {
		this.pool.execute(runnable);
	}
}

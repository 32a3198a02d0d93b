/*
 * Process-wide executors: one posts to the main thread, and one is a BackgroundExecutor built with
 * 3.
 */
package app.tasks;

import core.BackgroundExecutor;

public abstract class TaskExecutors {
    public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();
    public static final BackgroundExecutor backgroundExecutor = new BackgroundExecutor(3);
}

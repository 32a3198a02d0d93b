package app.tasks;

/**
 * A result that arrives later: finished once, with a result, an exception, or canceled.
 * Listeners are told through the dispatcher after the lock is released.
 */
public final class Task {
    public final Object lock = new Object();
    public final ListenerQueue dispatcher = new ListenerQueue();
    public boolean finished;
    public boolean canceled;
    public Exception exception;
    public Object result;

    /**
     * Finished with a result: not failed and not canceled.
     */
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.finished && !this.canceled && this.exception == null;
        }
    }

    /**
     * Queues the listener; a task that has already finished tells it at once.
     */
    public final void addListener(TaskListener listener) {
        this.dispatcher.add(listener);
        synchronized (this.lock) {
            if (!this.finished) {
                return;
            }
        }
        this.dispatcher.dispatch(this);
    }

    public final void setFailure(Exception exception) {
        finish(exception, null, false);
    }

    public final void setResult(Object result) {
        finish(null, result, false);
    }

    /**
     * Cancels the task, unless it has finished, and tells its listeners.
     */
    public final void dispatchAll() {
        finish(null, null, true);
    }

    /**
     * Only the first outcome counts.
     */
    private void finish(Exception exception, Object result, boolean canceled) {
        synchronized (this.lock) {
            if (this.finished) {
                return;
            }
            this.finished = true;
            this.exception = exception;
            this.result = result;
            this.canceled = canceled;
        }
        this.dispatcher.dispatch(this);
    }
}

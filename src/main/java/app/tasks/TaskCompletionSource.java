/*
 * Owns one Task and lets a producer fail it, storing the exception and then having the task's
 * dispatcher notify listeners.
 */
package app.tasks;

import java.util.Objects;

public final class TaskCompletionSource {
    public final Task task = new Task();

    public final void setException(Exception exception) {
        Task task = this.task;
        Objects.requireNonNull(exception, "Exception must not be null");
        synchronized (task.lock) {
            // Only the first call has any effect, so the first exception is kept and listeners are
            // notified once.
            if (task.finished) {
                return;
            }
            task.finished = true;
            task.exception = exception;
        }
        // Dispatch is called after task.lock is released.
        task.dispatcher.dispatch(task);
    }
}

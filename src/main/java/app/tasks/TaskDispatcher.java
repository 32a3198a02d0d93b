/*
 * Adapts one listener registration on a task to an executor. The constructor used fixes kind,
 * which sets the target's type and the task state that triggers a callback. onResult routes by
 * kind. Each route checks under lock that a target is set and then hands a runnable to the
 * executor, so the callback runs on that executor rather than on the caller's thread. Kind 0
 * forwards cancellation to a forwarder's downstream task, 1 fires on every result, 2 fires on
 * failure and 3 fires on success.
 */
package app.tasks;

import core.BackgroundExecutor;

import java.util.concurrent.Executor;

public final class TaskDispatcher implements TaskListener {
    /**
     * Set to 0 to 3 by the constructors and read only by onResult's switch.
     */
    public final int kind;
    public final Executor executor;
    /**
     * Guards reads of target; CompletionRunnable synchronizes on the same object.
     */
    public final Object lock;
    /**
     * A TaskForwarder, OnCompleteListener or OnFailureListener, depending on kind; if it is null,
     * every dispatch path returns without scheduling anything.
     */
    public final Object target;

    /**
     * Kind 0 reacts only to canceled tasks.
     */
    public TaskDispatcher(BackgroundExecutor executor, TaskForwarder taskForwarder) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.target = taskForwarder;
    }

    // The extra parameter only selects the success-listener form.
    public TaskDispatcher(BackgroundExecutor executor, TaskForwarder taskForwarder, int i) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor;
        this.target = taskForwarder;
    }

    /**
     * Kind 1 schedules the listener for any result, whatever the task's state.
     */
    public TaskDispatcher(Executor executor, OnCompleteListener onCompleteListener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.target = onCompleteListener;
    }

    /**
     * Kind 2 wraps a failure listener.
     */
    public TaskDispatcher(Executor executor, OnFailureListener onFailureListener) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.target = onFailureListener;
    }

    private final void dispatchComplete(final Task task) {
        synchronized (this.lock) {
            if (this.target == null) {
                return;
            }
        }
        this.executor.execute(new TaskRunnable(23, this, task));
    }

    private final void dispatchFailure(final Task task) {
        // Schedules only when the task is neither complete nor canceled, so a canceled task never
        // reaches a failure listener.
        if (!task.isComplete() && !task.canceled) {
            synchronized (this.lock) {
                if (this.target == null) {
                    return;
                }
            }
            this.executor.execute(new TaskRunnable(24, this, task));
        }
    }

    private final void dispatchSuccess(final Task task) {
        // Schedules only for complete tasks; in any other state nothing is queued.
        if (task.isComplete()) {
            synchronized (this.lock) {
                if (this.target == null) {
                    return;
                }
            }
            this.executor.execute(new TaskRunnable(25, this, task));
        }
    }

    @Override
    public final void onResult(Task task) {
        switch (this.kind) {
            case 0:
                // This kind ignores results that are not canceled.
                if (task.canceled) {
                    synchronized (this.lock) {
                        if (this.target == null) {
                            return;
                        }
                    }
                    this.executor.execute(new CompletionRunnable(this));
                }
                return;
            case 1:
                dispatchComplete(task);
                return;
            case 2:
                dispatchFailure(task);
                return;
            default:
                dispatchSuccess(task);
                return;
        }
    }
}

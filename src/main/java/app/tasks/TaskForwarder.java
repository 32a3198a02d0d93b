/*
 * Links an upstream task to a downstream one. As a TaskListener it hands each upstream result to
 * its executor inside a runnable whose variant is chosen by kind. As a success and failure
 * listener it completes the downstream task with the same result or the same exception. It also
 * holds a Continuation.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class TaskForwarder implements TaskListener, OnSuccessListener, OnFailureListener {
    public final int kind;
    public final Executor executor;
    public final Continuation continuation;
    public final Task task;

    /**
     * kind 0 selects one runnable variant in onResult, and any other value selects the other.
     */
    public TaskForwarder(Executor executor, Continuation continuation, Task task, int kind) {
        this.kind = kind;
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void onResult(final Task task) {
        switch (this.kind) {
            case 0:
                this.executor.execute(new TaskRunnable(21, this, task));
                return;
            default:
                this.executor.execute(new TaskRunnable(22, this, task));
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The downstream task completes with the same result.
        this.task.setResult(result);
    }

    @Override
    public final void onFailure(Exception exception) {
        // The downstream task fails with the upstream exception, unwrapped.
        this.task.setFailure(exception);
    }
}

package app.tasks;

/**
 * The work TaskDispatcher and TaskForwarder queue on their executors. kind 21 turns the task into
 * the downstream result through the continuation, 22 forwards the task the continuation returns,
 * 23 tells a complete listener, 24 a failure listener, 25 a success listener.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Task task;

    public TaskRunnable(int kind, Object owner, Task task) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.kind == 21 || this.kind == 22) {
            continueWith((TaskForwarder) this.owner);
            return;
        }
        TaskDispatcher dispatcher = (TaskDispatcher) this.owner;
        Object target;
        synchronized (dispatcher.lock) {
            target = dispatcher.target;
        }
        if (target == null) {
            return;
        }
        switch (this.kind) {
            case 23:
                ((OnCompleteListener) target).onComplete(this.task);
                return;
            case 24:
                ((OnFailureListener) target).onFailure(this.task.exception);
                return;
            default:
                ((OnSuccessListener) target).onSuccess(this.task.result);
        }
    }

    private void continueWith(TaskForwarder forwarder) {
        Object value;
        try {
            value = forwarder.continuation.then(this.task);
        } catch (TaskRuntimeException e) {
            forwarder.task.setFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            forwarder.task.setFailure(e);
            return;
        }
        if (this.kind == 21) {
            forwarder.task.setResult(value);
            return;
        }
        Task next = (Task) value;
        if (next == null) {
            forwarder.task.setFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The returned task's success, failure and cancel reach the downstream task.
        next.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, forwarder, 0));
        next.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, (OnFailureListener) forwarder));
        next.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, forwarder));
    }
}

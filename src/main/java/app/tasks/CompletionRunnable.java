/*
 * Runs on a dispatcher's executor for a canceled upstream task: it takes the dispatcher's lock
 * and, if a forwarder is set, makes the forwarder's downstream task notify all its listeners.
 */
package app.tasks;

public final class CompletionRunnable implements Runnable {
    public final TaskDispatcher owner;

    public CompletionRunnable(TaskDispatcher taskDispatcher) {
        this.owner = taskDispatcher;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            TaskForwarder taskForwarder = (TaskForwarder) this.owner.target;
            if (taskForwarder != null) {
                taskForwarder.task.dispatchAll();
            }
        }
    }
}

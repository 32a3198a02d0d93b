package app.tasks;

import java.util.ArrayDeque;

/**
 * The listeners waiting on one task. dispatch hands each of them the task once.
 */
public final class ListenerQueue {
    public final ArrayDeque<TaskListener> queue = new ArrayDeque<>();

    public final synchronized void add(TaskListener listener) {
        this.queue.add(listener);
    }

    public final void dispatch(Task task) {
        while (true) {
            TaskListener listener;
            synchronized (this) {
                listener = this.queue.poll();
            }
            if (listener == null) {
                return;
            }
            listener.onResult(task);
        }
    }
}

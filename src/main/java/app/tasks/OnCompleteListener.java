/*
 * Callback that is called with a Task once the task has completed.
 */
package app.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}

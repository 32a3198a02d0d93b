package app.tasks;

/**
 * Told once when the task it waits on has finished.
 */
public interface TaskListener {
    void onResult(Task task);
}

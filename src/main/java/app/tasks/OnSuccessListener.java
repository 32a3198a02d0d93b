package app.tasks;

/**
 * Receives the result of a task that completed.
 */
public interface OnSuccessListener {
    void onSuccess(Object result);
}

/*
 * Unchecked exception that carries a task's exception as its cause.
 */
package app.tasks;

public final class TaskRuntimeException extends RuntimeException {
    public TaskRuntimeException(Exception cause) {
        super(cause);
    }
}

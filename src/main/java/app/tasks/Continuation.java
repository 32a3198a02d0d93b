/*
 * Callback that takes a finished Task and returns a value derived from it.
 */
package app.tasks;

public interface Continuation {
    Object then(Task task);
}

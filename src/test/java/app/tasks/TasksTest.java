/*
 * Tests the task classes with Robolectric. Listener work is handed to executors and runs only when
 * those executors run it: the main looper, the background pool, or a list the test drains by hand.
 * The tests cover first-exception-wins failure, how forwarders carry failure, success and
 * cancellation to a downstream task, and which dispatcher reacts to which outcome.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Runnables given to queue are only stored, so each test decides when that listener work
     * happens by calling runQueued.
     */
    final List<Runnable> queued = new ArrayList<>();
    final Executor queue = queued::add;

    /**
     * Runs in FIFO order, including work queued by the runs themselves, until nothing is left.
     */
    void runQueued() {
        while (!queued.isEmpty()) queued.remove(0).run();
    }

    @Test
    public void setExceptionFailsTheTaskOnceAndTellsListenersOnTheirExecutors() {
        TaskCompletionSource source = new TaskCompletionSource();
        List<Object> told = new ArrayList<>();
        source.task.addListener(new TaskDispatcher(TaskExecutors.mainExecutor, (OnFailureListener) told::add));
        source.task.addListener(new TaskDispatcher(queue, (OnCompleteListener) told::add));
        source.task.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, new TaskForwarder(queue, t -> t, new Task(), 0), 1));
        Exception first = new Exception("first");
        source.setException(first);
        source.setException(new Exception("second"));
        // Nothing is told synchronously, because setException only hands work to the executors and
        // the main looper has not been idled yet.
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        runQueued();
        // The failure listener gets the first exception and the completion listener gets the task,
        // so the second setException changed nothing.
        assertEquals(List.of(first, source.task), told);
        assertSame(first, source.task.exception);
        // Null is refused with NullPointerException even after the task has already failed.
        assertThrows(NullPointerException.class, () -> source.setException(null));
    }

    @Test
    public void forwardersPassFailureAndSuccessAndCancelGoesDownstream() throws Exception {
        Task failed = new Task();
        TaskForwarder toFailed = new TaskForwarder(queue, t -> t, failed, 0);
        Exception boom = new Exception("boom");
        // Calling onFailure directly fails the target at once with the same exception object, with
        // no executor step in between.
        toFailed.onFailure(boom);
        assertSame(boom, failed.exception);

        Task upstream = new Task();
        Task downstream = new Task();
        // The mapping function receives the upstream task, and its return value becomes the
        // downstream result, here "got value".
        upstream.addListener(new TaskForwarder(queue, t -> "got " + t.result, downstream, 0));
        upstream.setResult("value");
        runQueued();
        assertTrue(downstream.isComplete());
        assertEquals("got value", downstream.result);

        Task canceled = new Task();
        Task target = new Task();
        canceled.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, new TaskForwarder(queue, t -> t, target, 0)));
        // A dispatch with neither a result nor an exception counts as cancellation. The forwarder
        // runs on the background pool, so the test polls for up to about a second.
        canceled.dispatchAll();
        for (int i = 0; i < 100 && !target.canceled; i++) Thread.sleep(10);
        assertTrue(target.canceled);
    }

    @Test
    public void eachDispatcherKindReactsOnlyToItsOutcome() {
        List<Object> told = new ArrayList<>();
        Task done = new Task();
        done.addListener(new TaskDispatcher(queue, (OnFailureListener) told::add));
        done.addListener(new TaskDispatcher(queue, new TaskForwarder(queue, t -> t, new Task(), 0)));
        done.setResult("ok");
        runQueued();
        // A successful task reaches neither the failure listener nor, through the forwarder, told.
        assertTrue(told.isEmpty());

        Task canceled = new Task();
        canceled.addListener(new TaskDispatcher(queue, (OnFailureListener) told::add));
        canceled.addListener(new TaskDispatcher(queue, (OnCompleteListener) told::add));
        canceled.dispatchAll();
        runQueued();
        // A canceled task tells only the completion listener and keeps a null exception.
        assertEquals(List.of(canceled), told);
        assertNull(canceled.exception);
    }
}

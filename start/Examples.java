/*
 * Prints what the task library and ModeSpec do, one test each. tasks attaches failure and
 * completion listeners on the main executor and a forwarding dispatcher on the background
 * executor. It fails the source twice and idles the main looper so those callbacks run, then tries
 * setException(null) and prints any NullPointerException. It also calls forwarders directly and
 * waits for a cancellation to reach a downstream task. modeSpec prints the mode, padding and size
 * derived from four combinations of ScreenInfo flags.
 */
import android.os.Looper;

import app.layout.ModeSpec;
import app.tasks.OnCompleteListener;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.tasks.TaskDispatcher;
import app.tasks.TaskExecutors;
import app.tasks.TaskForwarder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import screen.ScreenInfo;

import static org.robolectric.Shadows.shadowOf;

/** The README's examples of the task library and ModeSpec: mvn -q -Pstart test -Dstart.test=Examples */
@RunWith(RobolectricTestRunner.class)
public class Examples {
    @Test
    public void tasks() throws Exception {
        TaskCompletionSource source = new TaskCompletionSource();
        Task task = source.task;
        task.addListener(new TaskDispatcher(TaskExecutors.mainExecutor, (OnFailureListener) e -> System.out.println("failure listener: " + e.getMessage())));
        task.addListener(new TaskDispatcher(TaskExecutors.mainExecutor, (OnCompleteListener) t -> System.out.println("complete listener: finished=" + t.finished)));
        Task next = new Task();
        // The forwarder would map a success to "unused" and complete next; since the source only
        // fails, the print after idling shows whether next finished anyway.
        task.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, new TaskForwarder(TaskExecutors.mainExecutor, t -> "unused", next, 0), 1));
        source.setException(new Exception("disk full"));
        // A second failure follows the first; the later print shows which exception message the
        // task kept.
        source.setException(new Exception("second"));
        // Listeners dispatched to mainExecutor run only when the main looper is idled, so this
        // comes before any result is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("success listener called: " + next.finished + "; exception kept: " + task.exception.getMessage());
        try {
            source.setException(null);
        } catch (NullPointerException e) {
            System.out.println("setException(null) throws: " + e.getMessage());
        }

        Task failed = new Task();
        Task done = new Task();
        // The forwarders' callbacks are called directly, with no source task, so a failure lands
        // in failed.exception and a success passes through the identity function into done.result.
        new TaskForwarder(TaskExecutors.mainExecutor, t -> t, failed, 0).onFailure(new Exception("passed on"));
        new TaskForwarder(TaskExecutors.mainExecutor, t -> t, done, 0).onSuccess("result");
        System.out.println("forwarded: " + failed.exception.getMessage() + ", " + done.result);

        Task canceled = new Task();
        Task downstream = new Task();
        canceled.addListener(new TaskDispatcher(TaskExecutors.backgroundExecutor, new TaskForwarder(TaskExecutors.mainExecutor, t -> t, downstream, 0)));
        // canceled is given no result or exception; dispatchAll sends it through the background
        // dispatcher, and the loop waits up to 1 s for downstream to be marked canceled.
        canceled.dispatchAll();
        for (int i = 0; i < 100 && !downstream.canceled; i++) Thread.sleep(10);
        System.out.println("cancel reached downstream: " + downstream.canceled);
    }

    @Test
    public void modeSpec() {
        ScreenInfo info = new ScreenInfo();
        info.padding = 8;
        info.size = 48;
        // Each row sets expanded, defaultMode and mini, going from all three true to all three
        // false.
        boolean[][] flags = {{true, true, true}, {false, true, true}, {false, false, true}, {false, false, false}};
        for (boolean[] f : flags) {
            info.expanded = f[0];
            info.defaultMode = f[1];
            info.mini = f[2];
            ModeSpec spec = ModeSpec.fromScreenInfo(info);
            System.out.println("mode " + spec.mode + " padding " + spec.padding + " size " + spec.size);
        }
    }
}

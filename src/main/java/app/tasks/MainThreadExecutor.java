/*
 * Executor that runs each Runnable later on the main looper's thread, by posting it to a handler
 * bound to that looper.
 */
package app.tasks;

import android.os.Looper;

import threading.MainHandler;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final MainHandler handler = new MainHandler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}

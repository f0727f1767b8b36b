/*
 * Provides one shared Executor, created at class load, that hands every runnable to post on a
 * LooperHandler built with the main Looper.
 */
package app.tasks;

import android.os.Looper;

import java.util.concurrent.Executor;

import handler.LooperHandler;

public final class MainThreadExecutors {
    public static final Executor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();

    private static final class MainThreadExecutor implements Executor {
        private final LooperHandler handler = new LooperHandler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public final void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}

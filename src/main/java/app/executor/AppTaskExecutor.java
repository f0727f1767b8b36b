/*
 * Provides one process-wide TaskExecutor that forwards main-thread checks, main-thread posts and
 * disk-IO work to a DefaultTaskExecutor delegate. getIoExecutor exposes a plain Executor whose
 * commands all go through the same instance.
 */
package app.executor;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public final class AppTaskExecutor extends TaskExecutor {

    private static volatile AppTaskExecutor instance;
    /**
     * Resolves the singleton on each execute call, so the first command creates it if nothing else
     * has.
     */
    private static final Executor ioExecutor = new Executor() {
        @SuppressWarnings("NullableProblems")
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };

    private DefaultTaskExecutor defaultExecutor;
    private DefaultTaskExecutor delegate;


    private AppTaskExecutor() {
        defaultExecutor = new DefaultTaskExecutor();
        delegate = defaultExecutor;
    }

    public static AppTaskExecutor getInstance() {
        // Double-checked locking: the volatile read skips the lock once set, and the second null
        // test stops racing threads from each building an instance.
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                instance = new AppTaskExecutor();
            }
        }
        return instance;
    }

    public static Executor getIoExecutor() {
        return ioExecutor;
    }


    public final boolean isMainThread() {
        return delegate.isMainThread();
    }

    public final void postToMainThread(Runnable task) {
        delegate.postToMainThread(task);
    }

    public final void executeOnDiskIO(Runnable task) {
        delegate.executeOnDiskIO(task);
    }
}

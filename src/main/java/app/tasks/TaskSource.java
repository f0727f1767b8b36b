/*
 * Producer side of a task: it owns one TaskImpl, exposes it through getTask, and lets callers
 * finish, fail or cancel it, with the try methods returning TaskImpl's boolean.
 */
package app.tasks;

public final class TaskSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskSource() {
    }

    public final androidx.activity.result.c_2 getTask() {
        return task;
    }

    public final void setResult() {
        task.finish();
    }

    public final boolean trySetException(Exception e) {
        return task.tryFail(e);
    }

    public final boolean trySetCancelled() {
        return task.tryCancel();
    }
}

/*
 * Public listener told when a task finishes, and given that task.
 */
package app.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(
            androidx.activity.result.c_2 task
    );
}

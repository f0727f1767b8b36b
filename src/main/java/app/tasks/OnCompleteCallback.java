/*
 * Package-internal callback for a finished task, implemented by OnCompleteForwarder.
 */
package app.tasks;

interface OnCompleteCallback<TResult> {
    void onComplete(
            androidx.activity.result.c_2 task
    );
}

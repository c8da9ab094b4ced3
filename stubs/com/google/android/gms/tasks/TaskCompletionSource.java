// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (play-services-tasks), which the
// registry does not serve: the producer side of a task that completes later (the remote config
// stand-in's fetch).
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}

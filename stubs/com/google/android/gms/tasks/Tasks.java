// Stand-in for Play services' Tasks: completed tasks, succeeded or failed. The result itself is not
// kept, since no caller reads it.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(e);
    }
}

// Stand-in for Play services' Tasks (see Task).
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    /**
     * The stand-in's tasks are finished when they are returned, so this never waits.
     */
    public static <T> T await(Task<T> task) throws ExecutionException {
        // Unlike Play services, there is no main-thread check.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}

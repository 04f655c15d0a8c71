// Stand-in for Play services' Task (com.google.android.gms.tasks), which is not served in a version
// that runs beside play-services-ads 8.4.0. Only the members the app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a finished operation; listeners are called on the main thread.
 */
public class Task<T> {

    private final T mResult;
    private final Exception mException;

    protected Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public T getResult() {
        // A failed task gives null here; Play services' getResult throws a
        // RuntimeExecutionException.
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        if (mException == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (mException != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}

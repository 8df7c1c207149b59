// Stand-in for Play services tasks: a result that is already complete (and successful) when handed out, as the
// stand-in services never fail or cancel; listeners added to it run at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** Used by the stand-in services to hand out a finished result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this; // never fails
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this; // never cancelled
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}

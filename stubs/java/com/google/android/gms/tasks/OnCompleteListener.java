package com.google.android.gms.tasks;

/**
 * Stand-in for Google's task listener (see Task).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

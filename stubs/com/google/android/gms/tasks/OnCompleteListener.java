/*
 * Stand-in for Play services' completion listener (replaces com.google.android.gms.tasks.OnCompleteListener).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

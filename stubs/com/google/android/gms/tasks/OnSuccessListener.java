/*
 * Stand-in for Play services' success listener (replaces com.google.android.gms.tasks.OnSuccessListener).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

/*
 * Result callback whose real entry point adds a type string; the inherited two-argument onResult
 * is a no-op.
 */
package com.hihonor.hivoice.manager.callback;

public abstract class SplitResultCallback<R> implements ResultCallback<R> {

    public abstract void onResult(int code, R result, String type);

    @Override
    public void onResult(int code, R result) {
    }
}

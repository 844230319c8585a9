/*
 * Single-method callback that hands back a status code together with typed result data.
 */
package com.hihonor.hivoice.offlineasr.callback;

public interface CallbackResult<T> {
    void onResult(int code, T data);
}

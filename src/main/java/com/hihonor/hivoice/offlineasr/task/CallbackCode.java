package com.hihonor.hivoice.offlineasr.task;

/**
 * CallbackCode.
 */
public interface CallbackCode {
    /**
     * onResultCode.
     *
     * @param code int
     */
    void onResultCode(int code);
}

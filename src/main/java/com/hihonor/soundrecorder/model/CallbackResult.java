package com.hihonor.soundrecorder.model;

/**
 * The interface to receive result callbacks.
 *
 */
public interface CallbackResult<T> {
    /**
     * Executed when result is returned.
     * @param resultCode Custom status code.
     * @param result Return result.
     */
    void onResult(int resultCode, T result);
}

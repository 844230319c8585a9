package com.hihonor.soundrecorder.model;

/**
 * The interface to receive result callbacks.
 *
 */
public interface CallbackCode {
    /**
     * Executed when result is returned.
     * @param resultCode Custom status code.
     */
    void onResult(int resultCode);
}

/*
 * Receives Results; concern returns null unless an implementation overrides it.
 */
package com.hihonor.hivoice.aigc.engine;

public interface Listener {
    default String concern() {
        return null;
    }

    void onResult(Result result);

    void onFinish(Result result);
}

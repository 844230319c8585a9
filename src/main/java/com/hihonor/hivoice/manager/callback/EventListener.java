/*
 * Generic callback splitting delivery into a typed result path and a typed error path.
 */
package com.hihonor.hivoice.manager.callback;

public interface EventListener<R, E> {

    void onEvent(R result);

    void onError(E error);
}

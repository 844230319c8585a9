/*
 * Callback taking a primitive boolean, so no Boolean boxing occurs.
 */
package com.hihonor.hivoice.manager.callback;

@FunctionalInterface
public interface BooleanConsumer {
    void accept(boolean value);
}

/*
 * No-op AsrStateChangeListener, so callers can override onStateChange only when needed.
 */
package com.hihonor.hivoice.manager.callback;

public class SimpleAsrStateChangeListener implements AsrStateChangeListener {
    @Override
    public void onStateChange(int state) {

    }
}

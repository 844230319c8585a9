/*
 * Provides an IPlayCallback whose four methods do nothing; PlayCallbackWrapper uses it as its
 * starting delegate, so events can be sent before any callback is set.
 */
package com.hihonor.hivoice.player;

/**
 * 默认空数据实现类
 *
 */
public class DefaultPlayCallback implements IPlayCallback {
    @Override
    public void onStart() {
        // 默认空实现
    }

    @Override
    public void onPlayProgressChanged(float percent) {
        // 默认空实现
    }

    @Override
    public void onCompletion() {
        // 默认空实现
    }

    @Override
    public void onPause() {
        // 默认空实现
    }
}

/*
 * Sends each playback event to one replaceable delegate and then to a list of extra listeners, so
 * SequenceMediaPlayer can report to many observers through a single IPlayCallback. The delegate
 * starts as a DefaultPlayCallback and is always called first; list members follow in the order
 * they were added.
 */
package com.hihonor.hivoice.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放回调
 *
 */
public class PlayCallbackWrapper implements IPlayCallback {
    public IPlayCallback delegate = new DefaultPlayCallback();
    /**
     * Locked during each dispatch and by SequenceMediaPlayer's add and remove methods, so the list
     * cannot change from another thread while it is being walked.
     */
    public final List<IPlayCallback> callbacks = new ArrayList<>();

    public PlayCallbackWrapper() {
    }

    @Override
    public void onStart() {
        this.delegate.onStart();
        synchronized (this.callbacks) {
            for (IPlayCallback callback : this.callbacks) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        }
    }

    @Override
    public void onPlayProgressChanged(float percent) {
        this.delegate.onPlayProgressChanged(percent);
        synchronized (this.callbacks) {
            for (IPlayCallback callback : this.callbacks) {
                if (callback != null) {
                    callback.onPlayProgressChanged(percent);
                }
            }
        }
    }

    @Override
    public void onCompletion() {
        this.delegate.onCompletion();
        synchronized (this.callbacks) {
            for (IPlayCallback callback : this.callbacks) {
                if (callback != null) {
                    callback.onCompletion();
                }
            }
        }
    }

    @Override
    public void onPause() {
        this.delegate.onPause();
        synchronized (this.callbacks) {
            for (IPlayCallback callback : this.callbacks) {
                if (callback != null) {
                    callback.onPause();
                }
            }
        }
    }
}

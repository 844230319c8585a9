/*
 * Registry that fans voice-mark changes out to listeners in registration order, with all access
 * synchronized on the instance.
 */
package com.hihonor.hivoice.manager.callback;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;

import java.util.ArrayList;
import java.util.List;

public class VoiceMarkChangeObservable {
    private final List<VoiceMarkChangeListener> listeners = new ArrayList<>();

    /**
     * contains uses equals, so an equal listener is registered once.
     */
    public synchronized void addListener(VoiceMarkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(VoiceMarkChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs onChange under the lock; a listener that adds or removes listeners from onChange can
     * cause ConcurrentModificationException.
     */
    public synchronized void notifyListeners(String changeType, List<VoiceMarkEntity> changeEntities) {
        for (VoiceMarkChangeListener listener : listeners) {
            listener.onChange(changeType, changeEntities);
        }
    }

}

/*
 * Keeps observers keyed by each event type they declare and delivers events to them synchronously
 * on the caller's thread. Register and remove run while holding the map's lock. Notify copies one
 * type's list under the lock and calls onChange outside it, so an observer may register or remove
 * observers while it is being notified.
 */
package com.android.soundrecorder.common.observer;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.observer.EventObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class EventObservable {
    private static final String TAG = "EventObservable";
    /** key: event type; value: observers registered for that event type */
    private final Map<String, List<EventObserver>> mEventObservers = new HashMap<>(7);

    /**
     * Adds the observer to the list for each type it reports, creating lists on demand and
     * skipping any list that already holds it. Registering the same observer again therefore never
     * delivers an event to it twice.
     */
    public void registerObserver(EventObserver eventObserver) {
        if (eventObserver == null) {
            return;
        }
        synchronized (mEventObservers) {
            String[] eventTypes = eventObserver.getObserverEventType();
            if (eventTypes == null || eventTypes.length <= 0) {
                HwLog.warn(TAG, "eventTypes is empty");
                return;
            }
            for (String eventType : eventTypes) {
                List<EventObserver> eventObserverList = mEventObservers.
                        get(eventType);
                if (eventObserverList == null) {
                    eventObserverList = new ArrayList<>(7);
                    mEventObservers.put(eventType, eventObserverList);
                }
                if (eventObserverList.contains(eventObserver)) {
                    HwLog.debug(TAG, "already exist");
                    continue;
                }
                eventObserverList.add(eventObserver);
            }
        }
    }

    /**
     * Removal uses the types the observer reports at this moment. If those types changed after
     * registration, entries under the old types remain, and emptied lists stay in the map.
     */
    public void removeObserver(EventObserver eventObserver) {
        if (eventObserver == null) {
            return;
        }
        synchronized (mEventObservers) {
            String[] eventTypes = eventObserver.getObserverEventType();
            if (eventTypes == null || eventTypes.length <= 0) {
                return;
            }
            for (String eventType : eventTypes) {
                List<EventObserver> eventObserverList = mEventObservers.
                        get(eventType);
                if (eventObserverList == null) {
                    continue;
                }
                if (eventObserverList.indexOf(eventObserver) >= 0) {
                    eventObserverList.remove(eventObserver);
                }
            }
        }
    }

    public void notifyObserver(String eventType, Object data) {
        // mEventObservers is final and never null, so this check returns only for a null eventType
        // or an empty map.
        if (Stream.of(mEventObservers, eventType).anyMatch(Objects::isNull) || mEventObservers.size() <= 0) {
            return;
        }
        final List<EventObserver> eventObserverList;
        synchronized (mEventObservers) {
            List<EventObserver> registered = mEventObservers.get(eventType);
            eventObserverList = registered == null ? null : new ArrayList<>(registered);
        }
        if (eventObserverList != null) {
            for (EventObserver eventObserver : eventObserverList) {
                eventObserver.onChange(eventType, data);
            }
        }
    }

    public void notifyObserver(String eventType) {
        notifyObserver(eventType, null);
    }
}

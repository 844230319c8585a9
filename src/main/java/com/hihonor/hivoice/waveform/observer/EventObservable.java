/*
 * Keeps a map from each event type to the observers subscribed to it, and dispatches notifications
 * to them. registerObserver adds an observer once under every type its getObserverEventType
 * returns, creating lists as needed. removeObserver asks for the types again and removes the
 * observer from each of them. notifyObserver copies one type's list while holding the map's lock,
 * then calls onChange on each copied entry after releasing it.
 */
package com.hihonor.hivoice.waveform.observer;

import com.hihonor.hivoice.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class EventObservable implements IEventObservable{
    private static final String TAG = "EventObservable";
    private static final int LIST_INIT_CAPACITY = 7;
    private static final int MAP_INIT_CAPACITY = 7;

    /**
     * The map's own monitor guards registration, removal and the list copy in notifyObserver; a
     * list emptied by removal stays in the map.
     */
    private final Map<String, List<EventObserver>> mEventObservers = new HashMap<>(MAP_INIT_CAPACITY);

    /**
     * 通知订阅者
     * @param eventType  事件类型
     * @param data 通知携带的数据
     */
    @Override
    public void notifyObserver(String eventType, Object data) {
        // A null event type dispatches nothing; an unregistered type finds no list and notifies
        // nobody.
        if (Stream.of(mEventObservers, eventType).noneMatch(Objects::isNull)) {
            if (mEventObservers.size() > 0) {
                List<EventObserver> eventObservers;
                synchronized (mEventObservers) {
                    List<EventObserver> registered = mEventObservers.get(eventType);
                    // Because the loop runs over a snapshot, onChange can register or remove
                    // observers without disturbing it, and no lock is held during callbacks. An
                    // observer removed during a dispatch still receives the current event.
                    eventObservers = registered == null ? null : new ArrayList<>(registered);
                }
                if (eventObservers != null) {
                    for (EventObserver observer: eventObservers) {
                        observer.onChange(eventType, data);
                    }
                }
            }
        }
    }

    /**
     * registerObserver
     * @param observer 订阅自己
     */
    @Override
    public void registerObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }
        // Registration and removal share this lock; notifyObserver takes it only to copy a list.
        synchronized (mEventObservers) {
            String[] types = observer.getObserverEventType();
            if (types != null && types.length > 0) {
                for (String type: types) {
                    List<EventObserver> eventObservers = mEventObservers.get(type);
                    if (eventObservers == null) {
                        eventObservers = new ArrayList<>(LIST_INIT_CAPACITY);
                        mEventObservers.put(type, eventObservers);
                    }
                    // An observer registered twice, or one listing the same type twice, is still
                    // stored once and notified once per event of that type.
                    if (eventObservers.contains(observer)) {
                        continue;
                    }
                    eventObservers.add(observer);
                }
            } else {
                LogUtils.logWarn(TAG, "eventTypes is empty");
            }
        }
    }

    /**
     * removeObserver
     * @param observer 取消自己的订阅
     */
    @Override
    public void removeObserver(EventObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (mEventObservers) {
            // Removal uses the types reported now, so an observer must report the same types it
            // gave at registration; otherwise it stays subscribed to any type it no longer lists.
            String[] eventTypes = observer.getObserverEventType();
            if (eventTypes != null && eventTypes.length > 0) {
                for (String eventType: eventTypes) {
                    List<EventObserver> eventObservers = mEventObservers.get(eventType);
                    if (eventObservers != null && eventObservers.indexOf(observer) >= 0) {
                        eventObservers.remove(observer);
                    }
                }
            }
        }
    }

    /**
     * 通知订阅者
     * @param eventType 事件类型
     */
    @Override
    public void notifyObserver(String eventType) {
        notifyObserver(eventType, null);
    }
}

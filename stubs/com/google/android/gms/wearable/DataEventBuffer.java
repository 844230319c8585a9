/*
 * Stand-in for Play services' buffer of data events (replaces com.google.android.gms.wearable.DataEventBuffer).
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    public DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}

/*
 * Stand-in for Play services' Wearable data event (replaces com.google.android.gms.wearable.DataEvent):
 * a data item that changed or was deleted.
 */
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}

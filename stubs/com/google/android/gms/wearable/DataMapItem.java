/*
 * Stand-in for Play services' data-map view of a data item (replaces
 * com.google.android.gms.wearable.DataMapItem). Items here are the ones PutDataRequest makes.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(((PutDataRequest) item).mDataMap);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}

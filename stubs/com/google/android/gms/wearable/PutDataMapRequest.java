/*
 * Stand-in for Play services' data-map request builder (replaces
 * com.google.android.gms.wearable.PutDataMapRequest).
 */
package com.google.android.gms.wearable;

/**
 * Takes any path; Play services requires one leading slash.
 */
public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap);
    }
}

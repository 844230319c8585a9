/*
 * Stand-in for Play services' request to put a data item (replaces
 * com.google.android.gms.wearable.PutDataRequest): the item under its path, with its data map.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest implements DataItem {
    private final Uri mUri;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mUri = new Uri.Builder().scheme("wear").path(path).build();
        mDataMap = dataMap;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }
}

/*
 * Stand-in for Play services' Wearable data item (replaces com.google.android.gms.wearable.DataItem):
 * the item's uri (wear://<node>/<path>).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}

/*
 * Stand-in for Play services' Wearable entry point (replaces com.google.android.gms.wearable.Wearable).
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }
}

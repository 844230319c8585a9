/*
 * Stand-in for Play services' Wearable asset (replaces com.google.android.gms.wearable.Asset): a
 * block of bytes sent with a data item.
 */
package com.google.android.gms.wearable;

public class Asset {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}

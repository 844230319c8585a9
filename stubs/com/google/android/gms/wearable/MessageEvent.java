/*
 * Stand-in for Play services' Wearable message (replaces com.google.android.gms.wearable.MessageEvent).
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();
}

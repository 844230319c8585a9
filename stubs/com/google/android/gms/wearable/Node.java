/*
 * Stand-in for Play services' Wearable peer device (replaces com.google.android.gms.wearable.Node).
 */
package com.google.android.gms.wearable;

public interface Node {
}

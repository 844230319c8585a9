/*
 * Stand-in for Play services' Wearable listener service (replaces
 * com.google.android.gms.wearable.WearableListenerService): a Service whose callbacks the wearable
 * connection calls; by default they do nothing. A stock device has no wearable connection to bind it.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node node) {
    }

    public void onPeerDisconnected(Node node) {
    }
}

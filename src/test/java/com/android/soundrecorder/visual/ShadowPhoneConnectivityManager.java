package com.android.soundrecorder.visual;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The host's connectivity manager on a phone: it supports every network type, a mobile network
 * too (the host's answers no, as on a tablet with Wi-Fi alone).
 */
@Implements(ConnectivityManager.class)
public class ShadowPhoneConnectivityManager extends ShadowConnectivityManager {
    @Implementation
    protected boolean isNetworkSupported(int networkType) {
        return true;
    }
}

/*
 * Stand-in for the ROM's connectivity helper (replaces com.hihonor.android.net.ConnectivityManagerEx):
 * the stock ConnectivityManager's answer.
 */
package com.hihonor.android.net;

import android.net.ConnectivityManager;

public class ConnectivityManagerEx {
    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager.isNetworkSupported(networkType);
    }
}

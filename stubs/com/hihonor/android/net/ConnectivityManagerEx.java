/*
 * Stand-in for the ROM's connectivity helper (replaces com.hihonor.android.net.ConnectivityManagerEx):
 * whether the stock ConnectivityManager knows the network type (it gives no NetworkInfo for a type
 * the device does not support).
 */
package com.hihonor.android.net;

import android.net.ConnectivityManager;

public class ConnectivityManagerEx {
    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager.getNetworkInfo(networkType) != null;
    }
}

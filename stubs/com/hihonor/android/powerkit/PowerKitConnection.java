/*
 * Stand-in for the ROM power service's connection callback (replaces
 * com.hihonor.android.powerkit.PowerKitConnection).
 */
package com.hihonor.android.powerkit;

public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}

/*
 * Stand-in for the ROM's power service client (replaces com.hihonor.android.powerkit.HiHonorPowerKit).
 * It connects on the main thread and keeps the app's resource grants (package and type, until the
 * timeout) in this process; a stock system has no such policy to tell.
 */
package com.hihonor.android.powerkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class HiHonorPowerKit {
    private final Map<String, Long> mGrants = new HashMap<>();

    private HiHonorPowerKit() {
    }

    public static HiHonorPowerKit getInstance(Context context, PowerKitConnection connection) {
        new Handler(Looper.getMainLooper()).post(connection::onServiceConnected);
        return new HiHonorPowerKit();
    }

    public String getPowerKitVersion() throws RemoteException {
        return "1";
    }

    public synchronized boolean applyForResourceUse(String packageName, int type, long timeoutMillis, String tag)
            throws RemoteException {
        if (packageName == null || timeoutMillis <= 0) {
            return false;
        }
        mGrants.put(packageName + ":" + type, SystemClock.elapsedRealtime() + timeoutMillis);
        return true;
    }

    public synchronized boolean unapplyForResourceUse(String packageName, int type) throws RemoteException {
        Long expiry = mGrants.remove(packageName + ":" + type);
        return expiry != null && expiry > SystemClock.elapsedRealtime();
    }
}

/*
 * Forwards calls for the current user, storage volumes, volume paths and network support to the
 * matching Ex helper classes, adding no logic of its own. Each method is a single stateless call,
 * so they can be used in any order.
 */
package com.android.soundrecorder.util;

import android.net.ConnectivityManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresPermission;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.net.ConnectivityManagerEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;

public class HideInterfaceUtils {

    /**
     * activityManagerGetCurrentUser
     *
     * @return int
     */
    @RequiresPermission(
        anyOf = {
            "android.permission.INTERACT_ACROSS_USERS",
            "android.permission.INTERACT_ACROSS_USERS_FULL"
        }
    )
    public static int activityManagerGetCurrentUser() {
        // Callers are expected to hold one of the two cross-user permissions named in the
        // annotation.
        return ActivityManagerEx.getCurrentUser();
    }

    /**
     * storageManagerGetVolumeList
     *
     * @param storageManager storageManager
     * @return StorageVolume[]
     */
    public static StorageVolume[] storageManagerGetVolumeList(StorageManager storageManager) {
        return StorageManagerEx.getVolumeList(storageManager);
    }

    /**
     * storageVolumeGetPath
     *
     * @param storageVolume storageVolume
     * @return String
     */
    public static String storageVolumeGetPath(StorageVolume storageVolume) {
        return StorageVolumeEx.getPath(storageVolume);
    }

    /**
     * connectivityManagerIsNetworkSupported
     *
     * @param connectivityManager connectivityManager
     * @param networkType networkType
     * @return boolean
     */
    public static boolean connectivityManagerIsNetworkSupported(
            ConnectivityManager connectivityManager,
            int networkType) {
        // The Ex method takes the network type first and the manager second, the reverse of this
        // wrapper's parameter order.
        return ConnectivityManagerEx.isNetworkSupported(networkType, connectivityManager);
    }
}

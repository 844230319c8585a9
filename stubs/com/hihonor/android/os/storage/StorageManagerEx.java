/*
 * Stand-in for the ROM's storage helper (replaces com.hihonor.android.os.storage.StorageManagerEx):
 * the stock StorageManager's volume list.
 */
package com.hihonor.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }
}

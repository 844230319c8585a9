/*
 * Stand-in for the ROM's volume helper (replaces com.hihonor.android.os.storage.StorageVolumeEx):
 * the stock StorageVolume's directory, null when the volume is not mounted.
 */
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeEx {
    public static String getPath(StorageVolume storageVolume) {
        File directory = storageVolume.getDirectory();
        return directory == null ? null : directory.getPath();
    }
}

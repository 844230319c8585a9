/*
 * Forwards disk-cache key hashing to the image cache Utils helper unchanged.
 */
package com.android.soundrecorder.visual;

import com.android.soundrecorder.imagecache.Utils;

public class ImageMemoryCacheManager {
    public static String hashKeyForDisk(String key) {
        return Utils.hashKeyForDisk(key);
    }
}

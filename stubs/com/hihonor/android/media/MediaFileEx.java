/*
 * Stand-in for the ROM's media-file helper (replaces com.hihonor.android.media.MediaFileEx): the
 * stock android.media.MediaFile MIME type of a file name.
 */
package com.hihonor.android.media;

import android.media.MediaFile;

public class MediaFileEx {
    public static String getMimeTypeForFile(String path) {
        return MediaFile.getMimeTypeForFile(path);
    }
}

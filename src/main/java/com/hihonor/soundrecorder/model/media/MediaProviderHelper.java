package com.hihonor.soundrecorder.model.media;

import android.content.Intent;
import android.net.Uri;

import com.android.soundrecorder.util.AppUtils;

import java.io.File;

/**
 * helper to ask the media provider to scan files
 */
public class MediaProviderHelper {

    /**
     * The scan broadcast is addressed to this package only, not to every receiver.
     */
    private static final String MEDIA_PROVIDER_PACKAGE = "com.android.providers.media.module";

    private MediaProviderHelper() {
    }

    /**
     * get shared object
     *
     * @return MediaProviderHelper Instance
     */
    public static MediaProviderHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * scan file without blocking main thread.
     *
     * @param file file to scan
     */
    public void scanAsync(final File file) {
        // A null or missing file is ignored and nothing is broadcast.
        if (file == null || !file.exists()) {
            return;
        }
        final Intent intent = new Intent()
                .setPackage(MEDIA_PROVIDER_PACKAGE)
                .setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                .setData(Uri.fromFile(file));
        AppUtils.getApp().sendBroadcast(intent);
    }

    /**
     * Inner holder
     */
    private static class InstanceHolder {

        /**
         * Created when the holder class is first loaded by getInstance; class initialization makes
         * this thread-safe without locking.
         */
        private static final MediaProviderHelper INSTANCE = new MediaProviderHelper();
    }

}

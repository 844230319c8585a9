package com.hihonor.soundrecorder.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.media.MediaFileEx;

import java.io.File;
import java.io.IOException;

/**
 * Scan helper
 *
 */
public class MediaScanHelper {
    /**
     * One helper serves one scan. The File overload sets mFile and never clears it, so later calls
     * to that overload on the same helper are ignored.
     */
    private MediaScannerConnection.OnScanCompletedListener scanCompletedListener;
    private MediaScannerConnection mConnection;
    private File mFile;
    private String mMimeType;

    private MediaScanHelper(@NonNull Context context) {
        mConnection = new MediaScannerConnection(context.getApplicationContext(), new Client());
    }

    /**
     * Create helper
     *
     * @param context Context
     * @return Media scan helper
     */
    public static MediaScanHelper create(@NonNull Context context) {
        return new MediaScanHelper(context);
    }

    /**
     * Scan file
     *
     * @param path     Path
     * @param mimeType String
     * @param listener Scan completed listener
     */
    public void scanFile(String path, String mimeType,
                         MediaScannerConnection.OnScanCompletedListener listener) {
        if (TextUtils.isEmpty(path)) {
            HwLog.info("MediaScannerHelper", "path is empty ");
            return;
        }
        File file = new File(path);
        scanFile(file, mimeType, listener);
    }

    /**
     * Scan file
     *
     * @param file     Recording file
     * @param mimeType String
     * @param listener Scan completed listener
     */
    public void scanFile(File file, String mimeType,
                         MediaScannerConnection.OnScanCompletedListener listener) {
        if (mFile != null) {
            HwLog.warn("MediaScannerHelper", "scanFile: scan already started.");
            return;
        }

        mFile = file;
        mMimeType = mimeType;
        scanCompletedListener = listener;

        // mFile is stored even when the file is invalid, so a rejected call still blocks later
        // File-overload calls.
        if (mFile == null || !mFile.exists() || !mFile.isFile()) {
            HwLog.info("MediaScannerHelper",
                    "scanFile: file is null, or not exist, or not a file.");
            return;
        }

        // connect is asynchronous. The scan starts in onMediaScannerConnected.
        mConnection.connect();
    }

    /**
     * Scan file
     *
     * @param path Path
     */
    public void scanFile(String path) {
        if (TextUtils.isEmpty(path)) {
            HwLog.warn("MediaScannerHelper", "path is empty ");
            return;
        }
        // This overload skips the one-scan check and overwrites mFile. Any listener from an
        // earlier call stays set.
        mFile = new File(path);

        if (!mFile.exists() || !mFile.isFile()) {
            HwLog.warn("MediaScannerHelper", "scanFile: file is not exist, or not a file.");
            return;
        }
        // The mime type is derived from the path instead of being passed in.
        mMimeType = MediaFileEx.getMimeTypeForFile(path);
        mConnection.connect();
    }

    private class Client implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
            // Connected with no file set, so there is nothing to scan and the connection is
            // released.
            if (mFile == null) {
                mConnection.disconnect();
                return;
            }
            scan(mFile, mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (scanCompletedListener != null) {
                scanCompletedListener.onScanCompleted(path, uri);
            }
            // The connection is released after each completed scan, after the listener runs.
            mConnection.disconnect();
        }

        private void scan(File file, String mimeType) {
            // Checked again because the file may be removed between connect and this callback. If
            // it is gone, no scan runs and the listener is called with a null uri.
            if (file.isFile()) {
                try {
                    // The canonical path resolves symbolic links and relative parts before the
                    // path is handed to the scanner.
                    mConnection.scanFile(file.getCanonicalPath(), mimeType);
                    return;
                } catch (IOException e) {
                    HwLog.error("MediaScannerHelper", "scan: error");
                }
            }
            onScanCompleted(file.getPath(), null);
        }
    }
}

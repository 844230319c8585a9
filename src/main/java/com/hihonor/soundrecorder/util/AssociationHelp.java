/*
 * Imports transcripts of call recordings from an external content provider into this app's private
 * files directory. moveCallRecordAsrJson lists the provider's recordings, and for each call
 * recording that lacks a local asr.json it calls getFile. getFile streams the remote transcript
 * through a file descriptor, writes it along with an empty speaker-separation file, and marks the
 * recording in the local database. findFoldName maps a recording path to the per-recording
 * subfolder, and both methods must agree on that subfolder.
 */
package com.hihonor.soundrecorder.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.hihonor.soundrecorder.datasource.bean.AsrSpeakBean;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** 跨应用联动帮助类 */
public class AssociationHelp {
    /**
     * Columns requested from the provider; only record_path is read back.
     */
    private static final ArrayList<String> S_ASSOCIATION_PROJECTION = new ArrayList<>();
    private static final String TAG = "AssociationHelp";

    static {
        S_ASSOCIATION_PROJECTION.add("subtitle_path");
        S_ASSOCIATION_PROJECTION.add("date");
        S_ASSOCIATION_PROJECTION.add("number");
        S_ASSOCIATION_PROJECTION.add("record_path");
    }

    /**
     * move call record asr result
     *
     * @param context context
     */
    public static void moveCallRecordAsrJson(Context context) {
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String filePath;
        String folder;
        // Any exception from the query or from handling a row ends the whole scan; rows already
        // handled keep their files.
        try (Cursor cursor = contentResolver.query(
                Uri.parse("content://com.hihonor.recordassistant.AssociationProvider"),
                S_ASSOCIATION_PROJECTION.toArray(new String[0]), null, null, null)) {
            if (cursor == null) {
                return;
            }
            HwLog.warn(TAG, "moveCallRecordAsrJson: " + cursor.getCount());
            while (cursor.moveToNext()) {
                // A missing column gives index -1, which is treated as a null path, so the row is
                // skipped.
                int recordPathIndex = cursor.getColumnIndex("record_path");
                filePath = recordPathIndex != -1 ? cursor.getString(recordPathIndex) : null;
                if (!TextUtils.isEmpty(filePath) && filePath
                        .contains("CallRecord")) {
                    folder = findFoldName(filePath);
                    // The transcript is fetched only when FileUtils.checkFile rejects the asr.json
                    // location, and that location uses the same folder computation as getFile.
                    if (!FileUtils.checkFile(new File(
                            AppUtils.getApp().getFilesDir().getPath() + folder,
                            "asr.json"))) {
                        getFile(context, filePath);
                    }
                }
            }

        } catch (Exception e) {
            HwLog.error(TAG, "associationCursor exception");
        }
    }

    @NonNull
    private static String findFoldName(String filePath) {
        //路径中/hivoice/以及之后作为folderName
        int startIndex = filePath.indexOf(Config.HIVOICE_PATH);
        // Without the HIVOICE_PATH marker there is no folder, and the empty result makes callers
        // use the files directory root.
        if (startIndex < 0) {
            HwLog.info(TAG, "findFoldName: HIVOICE_PATH not found.");
            return "";
        }
        int endIndex = filePath.lastIndexOf(".");
        if (endIndex == -1) {
            endIndex = filePath.length();
        }
        // A last dot that comes before the marker, for example one in a parent directory, gives an
        // inverted range that substring would reject.
        if (startIndex >= endIndex) {
            HwLog.info(TAG, "findFoldName: invalid indices.");
            return "";
        }
        // Example: a marker at index 20 and a last dot at 45 give characters 20 through 44, which
        // is the marker up to the file name without its extension.
        return filePath.substring(startIndex, endIndex);
    }

    private static void getFile(@NonNull Context context, @NonNull String filePath) {
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        ParcelFileDescriptor pfd = null;
        try {
            ContentResolver contentResolver =
                    context.getContentResolver();
            // The remote path is appended to a fixed provider URI prefix and opened read-only.
            Uri uri = Uri.parse(Config.PHONE_ASSOCIATION_URI + filePath);
            pfd = contentResolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                inputStream = new FileInputStream(pfd.getFileDescriptor());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                final StringBuilder fileContent = new StringBuilder();
                String tempString;
                // readLine drops line terminators, so each line gets a newline back; the result
                // ends with a newline even if the source did not.
                while ((tempString = reader.readLine()) != null) {
                    fileContent.append(tempString).append("\n");
                }
                final String contentStr = fileContent.toString();
                String folder = findFoldName(filePath);
                HwLog.warn(TAG, "association fileContent folder = " + folder);
                // Without audio-to-text support the content is still read, but nothing is written
                // or updated.
                if (AppUtils.isSupportAudioToText()) {
                    //本地文字稿,写入asr.json
                    FileUtils.writeStringToNewFile(
                            AppUtils.getApp().getFilesDir().getPath() + folder,
                            "asr.json",
                            contentStr);
                    //角色分离,写入asr_speak.json
                    FileUtils.writeStringToNewFile(
                            AppUtils.getApp().getFilesDir().getPath() + folder,
                            "asr_speak.json",
                            JsonUtils.getJsonString(new AsrSpeakBean()));
                    // The flag value 2 is stored against the remote record path, and only after
                    // both files are written.
                    AppDataBase.getInstance().recordDao()
                            .updateSpeechFlag(filePath, 2L);
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, filePath + ": " + e.getMessage());
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the
            // others: first the reader, then the stream it wraps, then the descriptor.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                HwLog.error(TAG, " reader close ioException");
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                HwLog.error(TAG, " inputStream close ioException");
            }
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
                HwLog.error(TAG, " pfd close ioException");
            }
        }
    }
}

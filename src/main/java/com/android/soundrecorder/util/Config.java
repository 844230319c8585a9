/*
 * Holds fixed limits, provider uris, directory names and validation ranges for recordings. Most
 * values are plain constants, but TRASH_RECORD_DIR and TRASH_RECORD_DIR_OLD are computed when the
 * class first loads, the latter through the stored application.
 */
package com.android.soundrecorder.util;

import android.net.Uri;
import android.os.Environment;

import com.hihonor.android.app.GtaPkgNameConstant;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Config {

    /** Recording limit time configure */
    public static final long MAX_NORMAL_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);

    /**
     * Each duration is in milliseconds: 12 hours is 43,200,000 and 8 hours is 28,800,000.
     */
    public static final long MAX_INTERVIEW_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long MAX_MEETING_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);
    public static final long MAX_CONCERT_RECORD_DURATION = TimeUnit.HOURS.toMillis(8);
    public static final long MAX_SPEECH_RECORD_DURATION = TimeUnit.HOURS.toMillis(8);
    public static final long MAX_SPEECH_SPEECH_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);

    public static final long GET_CONTENT_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);

    /**
     * 30 days is 2,592,000,000 ms, which exceeds the int range, so it needs a long.
     */
    public static final long EXPIRATION_TIME = TimeUnit.DAYS.toMillis(30);

    public static final Uri PHONE_AUTORECORD_URI =
            Uri.parse("content://com.android.phone.autorecord/files");
    public static final Uri PHONE_ASSISTANTRECORD_URI =
            Uri.parse(
                    "content://com.hihonor.recordassistant.provider.RecordsProvider/record_files");
    public static final Uri PHONE_ASSOCIATION_URI =
            Uri.parse("content://com.hihonor.recordassistant.AssociationProvider/asrfile");
    public static final String GTA_CLOUD_ACTION =
            GtaPkgNameConstant.GTA_PACKAGE_NAME_CLOUD + ".action.EXTERNAL_LOGIN";
    public static final Uri GTA_CLOUD_SWITCH_STATUS_URI =
            Uri.parse(
                    "content://"
                            + GtaPkgNameConstant.GTA_PACKAGE_NAME_HI_CLOUD
                            + ".SwitchStatusProvider/backup");

    /**
     * Resolves to /Sounds/ with a slash separator, with separators on both sides, while
     * CALL_RECORD_DIR is the relative Sounds/CallRecord with neither.
     */
    public static final String RECORD_DIR_PATH =
            File.separator + "Sounds" + File.separator;
    public static final String CALL_RECORD_DIR =
            "Sounds" + File.separator + "CallRecord";
    /**
     * Read from external storage once at class load, so it keeps that root for the whole process
     * and ends with a slash.
     */
    public static final String TRASH_RECORD_DIR =
            Environment.getExternalStorageDirectory().toString() + "/.File_Recycle/";
    /** the record dir to save trash record */
    public static final String TRASH_RECORD_DIR_OLD = getTrashRecordDir();

    public static final String HIVOICE_PATH =
            File.separator + "Sounds" + File.separator;
    public static final String CALLRECORD_PATH =
            File.separator
                    + "Sounds"
                    + File.separator
                    + "CallRecord"
                    + File.separator;

    /**
     * Also runs during class initialization for TRASH_RECORD_DIR_OLD, so Config must first load
     * after AppUtils.init. It returns an empty string when there is no external files directory or
     * the canonical path fails.
     */
    public static String getTrashRecordDir() {
        HwLog.info("Config", "getTrashRecordDir");
        String trash = "";
        try {
            File trashFile = AppUtils.getApp().getExternalFilesDir("trash");
            if (trashFile != null) {
                trash = trashFile.getCanonicalPath();
            }
        } catch (IOException e) {
            HwLog.error("Config", "getTrashRecordDir: error");
        }
        return trash;
    }

    /**
     * isValidRecordMode
     *
     * @param mode mode
     * @return boolean
     */
    public static boolean isValidRecordMode(int mode) {
        // Inclusive bounds give six modes, 0 through 5; 6 or -1 is invalid.
        return mode >= 0
                && mode <= 5;
    }

    /**
     * isValidSpeechFlag
     *
     * @param speechFlag speechFlag
     * @return boolean
     */
    public static boolean isValidSpeechFlag(long speechFlag) {
        // Inclusive bounds give five values, -2 through 2.
        return speechFlag >= -2 && speechFlag <= 2;
    }

    /**
     * Fields of an annotation type are implicitly public static final; this one joins the public
     * Sounds directory with a trailing slash.
     */
    public @interface Trash {
        String FILE_PARENT_PATH =
                Environment.getExternalStoragePublicDirectory("Sounds").toString() + "/";
    }
}

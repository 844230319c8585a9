/*
 * Builds per-recording file paths under a hidden .vtdata folder of the recordings directory, and
 * closes streams without throwing. The text and angle path builders also remember the last path
 * they built. The matching getNow getters return that path, and they return null until the first
 * build.
 */
package com.android.soundrecorder.voicetext.util;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class VtUtil {

    private static String sDataFilePath;
    private static String sTextFilePath;
    private static String sAngleFilePath;
    private static String sAngleRTFilePath;

    /**
     * Default root, used until setSdcardRoot is called and restored when that method is given
     * null.
     */
    private static String sSdcardRoot = "/storage/emulated/0";

    static {
        sDataFilePath = sSdcardRoot + Config.RECORD_DIR_PATH + ".vtdata/";
    }

    /**
     * Only the data folder path is rebuilt here; paths already remembered for the getNow getters
     * keep the old root.
     */
    public static void setSdcardRoot(String sdcardRoot) {
        HwLog.info("VTUtil", "setSdcardRoot : " + sdcardRoot);
        sSdcardRoot = sdcardRoot == null ? "/storage/emulated/0" : sdcardRoot;
        sDataFilePath = sSdcardRoot + Config.RECORD_DIR_PATH + ".vtdata/";
    }

    public static String getSdcardRoot() {
        return sSdcardRoot;
    }

    /**
     * Creates the data folder with mkdir, which does not create missing parent folders. A failure
     * is only logged and the path is still returned; for example, title "rec" gives the data
     * folder path followed by "rec_text".
     */
    public static String getTextRecorderFilePath(String title) {
        File dataFile = new File(sDataFilePath);
        if (!dataFile.exists() && !dataFile.mkdir()) {
            HwLog.error("VTUtil", dataFile + " make failed!");
        }
        sTextFilePath = sDataFilePath + title + "_text";
        return sDataFilePath + title + "_text";
    }

    public static String getNowTextRecorderFilePath() {
        return sTextFilePath;
    }

    public static String getNowAngleRecorderFilePath() {
        return sAngleFilePath;
    }

    public static String getNowAngleRtRecorderFilePath() {
        return sAngleRTFilePath;
    }

    /**
     * Unlike the text and role paths, the angle path builders do not create the folder.
     */
    public static String getAngleRtFilepath(String title) {
        String angleRTFile = sDataFilePath + title + "_rt_angle";
        sAngleRTFilePath = angleRTFile;
        return angleRTFile;
    }

    public static String getAngleFilePath(String title) {
        String angleFile = sDataFilePath + title + "_angle";
        sAngleFilePath = angleFile;
        return angleFile;
    }

    public static String getRoleCalOutFilePath(String title) {
        File dataFile = new File(sDataFilePath);
        if (!dataFile.exists() && !dataFile.mkdir()) {
            HwLog.error("VTUtil", "make failed!");
        }
        return sDataFilePath + title + "_rolecalout";
    }

    /**
     * Null is ignored and close failures are logged rather than thrown, so callers can use this in
     * finally blocks.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HwLog.error("VTUtil", "closeStream exception");
            }
        }
    }
}

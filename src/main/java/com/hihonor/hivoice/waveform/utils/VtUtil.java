/*
 * Builds file paths for the per-recording voice data files under a ".vtdata" folder beneath the
 * storage root and Config.RECORD_DIR_PATH, and closes streams quietly. Every path is the shared
 * data directory plus the caller's prefix plus a fixed suffix. The angle, real-time angle and text
 * getters also store the path they build in static fields, which the matching getNow methods
 * return later. Those getNow methods return null until their builder has run. setSdcardRoot
 * rebuilds the data directory, so it should be called before building paths; paths already stored
 * keep the old root.
 */
package com.hihonor.hivoice.waveform.utils;

import com.hihonor.hivoice.log.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 *
 * 多语音目录数的工具类
 *
 */
public class VtUtil {
    public static final String ANGLE_REALTIME_FILENAME = "_rt_angle";
    public static final String ANGLE_FILENAME = "_angle";
    public static final String ENHANCE_FILENAME = "_text";
    public static final String ROLECALOUT_FILENAME = "_rolecalout";
    public static final String DATA_DIR_NAME = ".vtdata";

    private static final String TAG = "VTUtil";
    private static final String INTERNAL_SDCARD_ROOT = "/storage/emulated/0";
    private static String sSdcardRoot = INTERNAL_SDCARD_ROOT;
    /**
     * Starts on the internal storage root; only setSdcardRoot changes it.
     */
    private static String sDataFilePath = INTERNAL_SDCARD_ROOT + Config.RECORD_DIR_PATH + DATA_DIR_NAME + "/";
    private static String sTextFilePath;
    private static String sAngleFilePath;
    private static String sAngleRTFilePath;

    private VtUtil() {
    }

    /**
     * 关闭流
     *
     * @param closeable 关闭流及资源
     */
    public static void closeStream(Closeable closeable) {
        // A null argument is ignored, and an IOException is logged and swallowed, so callers can
        // use this in finally blocks without a second try.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "closeStream exception");
        }
    }

    /**
     * 获取声源定位结果文件保存路径
     *
     * @param sd5VTPrefix 文件前缀
     * @return String 文件路径
     */
    public static String getAngleFilePath(String sd5VTPrefix) {
        // With the default root and prefix "abc", the result is "/storage/emulated/0" +
        // Config.RECORD_DIR_PATH + ".vtdata/abc_angle"; this method does not create the directory.
        sAngleFilePath = sDataFilePath + sd5VTPrefix + ANGLE_FILENAME;
        return (sDataFilePath + sd5VTPrefix + ANGLE_FILENAME);
    }

    /**
     * 获取实时声源定位结果文件路径
     *
     * @param sd5VTPrefix vt前缀
     * @return String 文件路径
     */
    public static String getAngleRtFilepath(String sd5VTPrefix) {
        sAngleRTFilePath = sDataFilePath + sd5VTPrefix + ANGLE_REALTIME_FILENAME;
        return (sDataFilePath + sd5VTPrefix + ANGLE_REALTIME_FILENAME);
    }

    /**
     * 获取当前声源定位结果文件保存路径
     *
     * @return 当前声源定位结果文件保存路径
     */
    public static String getNowAngleRecorderFilePath() {
        return sAngleFilePath;
    }

    /**
     * 获取当前实时声源定位结果文件路径
     *
     * @return 当前实时声源定位结果文件路径
     */
    public static String getNowAngleRtRecorderFilePath() {
        return sAngleRTFilePath;
    }

    /**
     * 获取当前文本识别结果保存文件路径
     *
     * @return 当前文本识别结果保存文件路径
     */
    public static String getNowTextRecorderFilePath() {
        return sTextFilePath;
    }

    /**
     * 获取角色计算结果文件路径，目录不存在时先创建
     *
     * @param sd5VTPrefix 文件前缀
     * @return 文件路径
     */
    public static String getRoleCalOutFilePath(String sd5VTPrefix) {
        // File.mkdir creates only the last folder, so it fails when the parent record directory is
        // missing; that failure is only logged and the path is still returned. Unlike the angle
        // and text builders, this path is not stored for a later getNow call.
        File file = new File(sDataFilePath);
        if (!file.exists() && !file.mkdir()) {
            LogUtils.logError(TAG, "make failed!");
        }
        return (sDataFilePath + sd5VTPrefix + ROLECALOUT_FILENAME);
    }

    /**
     * 获取sdcard根路径
     *
     * @return sdcard根路径
     */
    public static String getSdcardRoot() {
        return sSdcardRoot;
    }

    /**
     * 获得文本识别结果路径
     *
     * @param sd5VtPrefix string
     * @return string
     */
    public static String getTextRecorderFilePath(String sd5VtPrefix) {
        File file = new File(sDataFilePath);
        if (!file.exists() && !file.mkdir()) {
            LogUtils.logError(TAG, file + " make failed!");
        }
        sTextFilePath = sDataFilePath + sd5VtPrefix + ENHANCE_FILENAME;
        return (sDataFilePath + sd5VtPrefix + ENHANCE_FILENAME);
    }

    /**
     * 设置sdcard根路径
     *
     * @param sdcardRoot sdcard路径
     */
    public static void setSdcardRoot(String sdcardRoot) {
        LogUtils.logInfo(TAG, "setSdcardRoot : " + sdcardRoot);
        // A null root falls back to the internal storage root, so the data path never starts with
        // "null".
        sSdcardRoot = sdcardRoot == null ? INTERNAL_SDCARD_ROOT : sdcardRoot;
        sDataFilePath = sSdcardRoot + Config.RECORD_DIR_PATH + DATA_DIR_NAME + "/";
    }
}

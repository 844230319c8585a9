/*
 * Stand-in for the ROM's store of configuration files pushed to the device (replaces
 * com.hihonor.android.cust.HwCfgFilePolicy). The download folder is the system property
 * persist.sys.cfg_download_dir (none on a stock device); the answer is {path, version}, the version
 * being the file's modification time, or null when no such file was downloaded.
 */
package com.hihonor.android.cust;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;

public class HwCfgFilePolicy {
    public static String[] getDownloadCfgFile(String relativeDir, String filePath) {
        String downloadDir = SystemProperties.get("persist.sys.cfg_download_dir", "");
        File file = new File(downloadDir, filePath);
        if (TextUtils.isEmpty(downloadDir) || !file.isFile()) {
            return null;
        }
        return new String[] {file.getPath(), String.valueOf(file.lastModified())};
    }
}

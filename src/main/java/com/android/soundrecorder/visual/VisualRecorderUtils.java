/*
 * File helpers for visual recordings. They create timestamped picture files in a hidden .pictures
 * folder under the record directory (adding a .nomedia marker when the folder is first made),
 * delete picture files, copy images into the public Pictures directory on a background thread, and
 * strip tab, CR and LF characters from text. Picture names use the current time to the second.
 */
package com.android.soundrecorder.visual;

import android.os.Environment;

import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisualRecorderUtils {

    private static final String TAG = "VisualRecorderUtils";

    /**
     * create a new pictures dir if dont exist, and the each file that have different current time.
     * SD card folder || .pictures || -> new pic file : currenttime_picture.jpg
     */
    public static File getPictureFile() {
        // The root is always the SD card directory reported by RemainingTimeCalculator, unlike the
        // overload below, which picks a root from the given path.
        String basePath = RemainingTimeCalculator.getInstance().getSdcardDirectory();
        String picturesDir = Config.RECORD_DIR_PATH + ".pictures";
        File dirFile = new File(basePath, picturesDir);
        // Names have one-second resolution, so two calls within the same second build the same
        // path. The existing file is then returned as it is.
        String filepath = basePath + picturesDir + File.separator + getCurrentLongTime() +
            "_picture.jpg";
        File file = new File(filepath);
        // The .nomedia marker is written only when the folder did not exist yet. If mkdirs fails,
        // the createNewFile below throws and the IOException is logged.
        if (!dirFile.exists()) {
            try {
                if (!dirFile.mkdirs()) {
                    HwLog.warn(TAG, "Unable to create external cache directory");
                }
                // A .nomedia file tells the Android media scanner to skip this folder, so these
                // pictures stay out of the gallery.
                boolean isSuccess = new File(dirFile, ".nomedia").createNewFile();
                HwLog.debug(TAG, "getPictureFile1() createNewFile success = " + isSuccess);
            } catch (IOException exception) {
                HwLog.error(TAG, "getPictureFile exception1");
            }
        }
        // Permissions are set only on a newly created file. A file that already exists is returned
        // untouched.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    HwLog.warn(TAG, "Unable to create file.");
                }
            } catch (IOException exception) {
                HwLog.error(TAG, "getPictureFile exception2");
            }
            // setReadable(true, true) grants read access to the owner only.
            file.setReadable(true, true);
            if (!file.setWritable(true)) {
                HwLog.warn(TAG, "Unable to set file setWritable.");
            }
        }
        return file;
    }

    /**
     * create a new pictures dir if dont exist, and the each file that have different current time.
     * @param filepath File path of input image
     * @return file File全路径.pictures/currentTime_picture.jpg, or null if the storage is unknown
     */
    public static File getPictureFile(String filepath) {
        // Picks the storage root by substring match, checking internal storage before external. A
        // null path, or one under neither root, leaves basePath null and the method returns null.
        String basePath = null;
        if (filepath != null) {
            if (filepath.contains(RemainingTimeCalculator.getInternalStorage())) {
                basePath = RemainingTimeCalculator.getInternalStorage();
            } else if (filepath.contains(RemainingTimeCalculator.getExternalStorage())) {
                basePath = RemainingTimeCalculator.getExternalStorage();
            } else {
                HwLog.debug(TAG, "getPictureFile: do nothing");
            }
        }
        if (basePath != null) {
            String picturesDir = Config.RECORD_DIR_PATH + ".pictures";
            File dirFile = new File(basePath, picturesDir);
            String fileName = basePath + picturesDir + File.separator + getCurrentLongTime() +
                "_picture.jpg";
            File file = new File(fileName);
            if (!dirFile.exists()) {
                try {
                    if (!dirFile.mkdirs()) {
                        HwLog.warn(TAG, "Unable to create external cache directory");
                    }
                    boolean isSuccess = new File(dirFile, ".nomedia").createNewFile();
                    HwLog.debug(TAG, "getPictureFile() createNewFile success = " + isSuccess);
                } catch (IOException exception) {
                    HwLog.error(TAG, "Unable to create external cache directory, IOException");
                }
            }
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        HwLog.warn(TAG, "Unable to create file.");
                    }
                } catch (IOException exception) {
                    HwLog.error(TAG, "Unable to create external cache directory, IOException");
                }
                file.setReadable(true, true);
                if (!file.setWritable(true)) {
                    HwLog.warn(TAG, "Unable to set file setWritable.");
                }
            }
            return file;
        }
        return null;
    }

    /**
     * Called delete image file.
     * @param filePath path
     */
    public static void deleteImageFile(String filePath) {
        // A null path is ignored. A failed delete is only logged, so callers get no signal.
        if (filePath == null) {
            return;
        }
        File readyDeleteFile = new File(filePath);
        if (!readyDeleteFile.delete()) {
            HwLog.error(TAG, "deleteImageFile failed");
        }
    }

    /**
     * build the target path of the copy in the pictures directory
     * @param path Path of input image
     */
    public static String copyFilePath(String path) {
        String filePath = null;
        if (path != null) {
            // Keeps only the last segment: "/a/b/c.jpg" gives "c.jpg", so the target is
            // <sdcard>/Pictures/c.jpg. A path made only of slashes splits into an empty array and
            // yields null.
            String[] paths = path.split("/");
            if (paths.length > 0) {
                filePath = RemainingTimeCalculator.getInstance().getSdcardDirectory()
                        + File.separator
                        + Environment.DIRECTORY_PICTURES + File.separator
                        + paths[paths.length -1];
            }
        }
        return filePath;
    }

    /**
     * copy file
     * @param path Path of input image
     */
    public static void copyImageFile(String path) {
        if (path == null) {
            return;
        }
        String filePath = copyFilePath(path);
        if (filePath == null) {
            return;
        }
        File srcFile = new File(path);
        File targetFile = new File(filePath);
        // Returns as soon as the copy is queued, so the target may not exist yet when this method
        // returns.
        copyFileAsync(srcFile,targetFile);
    }

    /**
     * copy file
     * @param source source file
     * @param target target file
     */
    public static void copyFileAsync(final File source, final File target) {
        // runAsync without an executor runs on the common ForkJoinPool. The returned future is
        // discarded, so failures appear only in copyFile's log.
        CompletableFuture.runAsync(() -> {
            HwLog.info(TAG, "run " + Thread.currentThread().getName());
            copyFile(source, target);
            HwLog.info(TAG, "run end " + Thread.currentThread().getName());
        });
    }

    private static void copyFile(File source, File target) {
        if (source == null || !source.exists() || target == null) {
            HwLog.debug(TAG, "intent to copy file but the source or the target is note availible!");
            return;
        }

        // Skipping identical paths matters because opening the FileOutputStream would truncate the
        // target, which would wipe the source before it is read.
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return;
        }

        if(!target.exists()){
            try {
                if (!target.createNewFile()) {
                    HwLog.debug(TAG, "create new file failed!");
                }
            } catch (IOException e) {
                HwLog.error(TAG, "target.createNewFile(), IOException");
            }
        }

        long start = System.currentTimeMillis();

        // The output stream is opened before the input stream, so any existing target content is
        // truncated first.
        try(FileOutputStream fos = new FileOutputStream(target);
                FileInputStream fis = new FileInputStream(source)) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            target.setReadable(true, true);
            if (!target.setWritable(true)) {
                HwLog.info(TAG, "set image file permission failed");
            }
        } catch (IOException e) {
            HwLog.error(TAG, "copyFile. ");
            // On an I/O failure the partly written target is deleted so no truncated image is left
            // behind.
            if (target.exists() && !target.delete()) {
                HwLog.warn(TAG, "delete incomplete target file failed");
            }
        }

        long end = System.currentTimeMillis();
        long use = end - start;
        HwLog.info(TAG, "Copy image bytes to file, usage: " + use);
    }

    /**
     * replace all space enter like characters.
     * @param string : original string
     * @return : replace string
     *
     */
    public static String replaceBlankEnterChars(String string) {
        String dest = "";
        if (string!=null) {
            // Only tab, CR and LF are removed, and ordinary spaces are kept: "a\tb\n" becomes
            // "ab". A null input returns "".
            Pattern pattern = Pattern.compile("\t|\r|\n");
            Matcher matcher = pattern.matcher(string);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    private static String getCurrentLongTime() {
        String currentLongTime = null;
        try {
            // yyyyMMddHHmmss gives a 14-digit local timestamp at second resolution, used as the
            // picture file name prefix.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            currentLongTime = formatter.format(curDate);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "getCurrentLongTime. error");
        }
        return currentLongTime;
    }

}

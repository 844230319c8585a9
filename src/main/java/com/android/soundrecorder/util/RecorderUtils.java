/*
 * A static helper class for the recorder. Its static initializer builds four digit typefaces and
 * records the internal and external storage roots in RemainingTimeCalculator, so that setup has
 * run before any other method here. Recordings are kept in step with the system media store by
 * path: lookup, insert or update, and delete always match on the DATA column through
 * buildSelection, and a media-scan broadcast covers files that are not yet indexed. Path helpers
 * derive rename targets, sidecar files under a ".vtdata" folder and storage roots from a
 * recording's path. The remaining helpers check battery, disk, audio-source, layout-direction and
 * device state and format sizes and numbers for display.
 */
package com.android.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.file.FileInfo;
import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.android.media.AudioManagerEx;
import com.hihonor.android.media.MediaFileEx;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.hivoice.waveform.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

public class RecorderUtils {
    /**
     * Each of the four digit typefaces is created once in the static block from a font family name
     * in string resources, always in NORMAL style, and can be applied to a Paint through
     * setHonorDigitForPaint.
     */
    public static final Typeface HONOR_DIGIT_LITE;
    public static final Typeface HONOR_DIGIT_REGULAR;
    public static final Typeface HONOR_DIGIT_MEDIUM;
    public static final Typeface HONOR_DIGIT_DEMI_BOLD;
    private static final int[] AUDIO_SOURCES = new int[]{1, 4, 5, 6, 7, 9};
    /**
     * The only use in this class is a read by isDirMoving and checkKillSelf; while it is true,
     * checkKillSelf will not end the process.
     */
    private static boolean sIsDirMoving = false;

    static {
        // This runs on first use of the class, so AppUtils must already be able to supply
        // resources and the application context at that point.
        Resources resources = AppUtils.getResources();
        HONOR_DIGIT_LITE = Typeface.create(resources.getString(R.string.magic_text_font_family_light),
                Typeface.NORMAL);
        HONOR_DIGIT_REGULAR = Typeface.create(resources.getString(R.string.magic_text_font_family_regular),
                Typeface.NORMAL);
        HONOR_DIGIT_MEDIUM = Typeface.create(resources.getString(R.string.magic_text_font_family_medium),
                Typeface.NORMAL);
        HONOR_DIGIT_DEMI_BOLD = Typeface.create(resources.getString(R.string.magic_text_font_family_demibold),
                Typeface.NORMAL);
        // Storage roots are set here so that getFileDescription and
        // getSdcardRootFromFullPath-style path checks see real roots without any explicit setup
        // call.
        initStorage();
    }

    /**
     * 获取样本音的URI
     *
     * @param context
     *            Context
     * @param filePath
     *            样本音的文件路径
     * @return uri
     */
    public static Uri getSampleUriByPosition(Context context, String filePath) {
        // Media rows are numbered under this base URI, so a found row id such as 42 becomes the
        // base URI followed by "/42".
        Uri baseUri = MediaStore.Files.getContentUri("external");
        Uri uri = null;
        // The base URI is built before this guard, but a null path or context returns before any
        // query or broadcast.
        if (filePath == null || context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(baseUri, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath}, null)) {
            // This FileProvider URI is used only as the target of a scan request. If the path lies
            // outside the provider's configured roots it throws, the catch below logs it, and uri
            // stays null so the fallback still runs.
            Uri mediaUri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files",
                    new File(filePath));
            if (cursor == null) {
                // A null cursor means the provider gave no answer, so the file is handed to the
                // media scanner, in the hope that a later lookup finds a row.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
                HwLog.debug("RecorderUtils", "getSampleUriByPosition: the cursor is null.");
            }
            if (cursor != null && cursor.moveToFirst()) {
                uri = Uri.parse(baseUri.toString() + "/" + cursor.getString(0));
            }
            // Both branches call moveToFirst on the same cursor; an empty result means the path is
            // not indexed yet, so a scan is requested just as in the null-cursor case.
            if (cursor != null && !cursor.moveToFirst()) {
                HwLog.debug("RecorderUtils", "getSampleUriByPosition : the cursor is not null, but first is false.");
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error("RecorderUtils", "query file error");
        } catch (Exception e) {
            HwLog.error("RecorderUtils", "unknown exception");
        }
        // When there is no media row, or any exception occurs, the caller still gets a
        // FileProvider URI for the file, or null if that also fails.
        if (uri == null) {
            uri = getSampleUriByPosition(filePath);
        }
        return uri;
    }

    /**
     * 获取样本音的URI
     *
     * @param filePath
     *            样本音的文件路径
     * @return uri
     */
    public static Uri getSampleUriByPosition(String filePath) {
        // Gives a FileProvider content URI based on the application context rather than a
        // media-store row URI; any IllegalArgumentException, SecurityException or other exception
        // is logged and turns into null.
        if (filePath == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(AppUtils.getApp(), "com.android.soundrecorder.files", new File(filePath));
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error("RecorderUtils", "get file uri error");
        } catch (Exception e) {
            HwLog.error("RecorderUtils", "unknown exception");
        }

        return null;
    }

    /**
     * 更新mediaDB文件信息
     *
     * @param context
     *            Context
     * @param file
     *            history record file
     * @param newFile
     *            new history record file
     */
    public static void updateFileForMediaProvider(Context context, File file, File newFile) {
        // Any null argument makes this a no-op, so neither the delete nor the scan happens.
        if (Stream.of(context, file, newFile).anyMatch(Objects::isNull)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // Removes every media row whose DATA equals the old absolute path, so the renamed or
            // moved file does not leave a stale entry behind.
            int delete = resolver.delete(MediaStore.Files.getContentUri("external"),
                    buildSelection(MediaStore.Files.FileColumns.DATA), new String[] {file.getAbsolutePath()});
            // Finding no row is only logged; the scan of the new file below is still requested.
            if (delete <= 0) {
                HwLog.error("RecorderUtils", "no record deleted ");
            }
            Uri mediaUri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", newFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error("RecorderUtils", "updateFileForMedia: error");
        } catch (Exception e) {
            HwLog.error("RecorderUtils", "Delete file exception");
        }
    }

    /**
     * add the file to media db if success
     *
     * @param fileInfo
     *            fileInfo
     * @return uri
     */
    public static Uri addToMediaDb(FileInfo fileInfo) {
        // Returns the URI of the media row that was updated or inserted, or null if none was
        // obtained.
        if (fileInfo == null) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        try {
            // The stored DATA value is the canonical form of the path. If canonicalising throws,
            // DATA is left out of the values and the rest of the row is still written.
            cv.put(MediaStore.Audio.Media.DATA, new ExternalStorageFile(fileInfo.getFilePath()).getCanonicalPath());
        } catch (IOException e) {
            HwLog.error("RecorderUtils", "Write to media data failed !");
        }
        cv.put(MediaStore.Audio.Media.DATE_ADDED, currentTime);
        // The duration comes from getFileDuration in milliseconds; it is 0 when no audio track
        // with a duration can be read.
        cv.put(MediaStore.Audio.Media.DURATION, getFileDuration(fileInfo.getFilePath()));
        cv.put(MediaStore.Audio.Media.MIME_TYPE, MediaFileEx.getMimeTypeForFile(fileInfo.getFilePath()));
        Uri uri = null;
        Uri baseUri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = AppUtils.getContentResolver();
        // The lookup matches the raw path from fileInfo, not the canonical one written into DATA
        // above.
        try (Cursor cursor = resolver.query(baseUri, new String[]{MediaStore.Files.FileColumns._ID},
                buildSelection(MediaStore.Files.FileColumns.DATA), new String[]{fileInfo.getFilePath()},
                null)) {
            // When a row already exists for this path it is updated in place, and its URI is
            // rebuilt from the base URI plus the row id.
            if (cursor != null && cursor.moveToFirst()) {
                uri = Uri.parse(baseUri.toString() + File.separator + cursor.getString(0));

                if (resolver.update(uri, cv, null, null) <= 0) {
                    HwLog.error("RecorderUtils", "addToMediaDb failed. ");
                }
            } else {
                // The else branch runs when the query finds nothing, and deletes any rows matching
                // the path before the insert. This keeps the insert from adding a second row for
                // the same file.
                int delete = resolver.delete(MediaStore.Files.getContentUri("external"),
                        buildSelection(MediaStore.Files.FileColumns.DATA),
                        new String[]{fileInfo.getFilePath()});
                if (delete == 0) {
                    HwLog.error("RecorderUtils", "no files deleted ");
                }
                // A null result from insert leaves uri null, and the method returns it.
                uri = resolver.insert(baseUri, cv);
                if (uri != null) {
                    // IS_MUSIC is written in a second update on the new row, together with the
                    // same values again, and only after the insert succeeded.
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
                    resolver.update(uri, cv, null, null);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error("RecorderUtils", "addToMediaDb: runtime exception: ");
        }
        HwLog.info("RecorderUtils", "Add recording to media store finish !");
        return uri;
    }

    /**
     * create record detail dialog
     *
     * @param context
     *            context
     * @param fileInfo
     *            fileInfo
     * @param listener
     *            listener
     * @return AlertDialog
     */
    @Nullable
    public static AlertDialog createRecordDetailDialog(Context context, FileInfo fileInfo,
                                                       DialogInterface.OnClickListener listener) {
        // A null context or a null path gives no dialog; fileInfo is dereferenced here, so the
        // caller must pass a non-null one.
        if (context == null || fileInfo.getFilePath() == null) {
            return null;
        }
        // The dialog cannot be dismissed by back or an outside tap; its negative button is the
        // only close action and reports to the caller's listener.
        AlertDialog dialog =
                new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.record_detail_info).setNegativeButton(R.string.record_detail_close,
                        listener).create();
        View view = dialog.getLayoutInflater().inflate(R.layout.layout_record_detail_dialog, null);
        dialog.setView(view);
        File file = new File(fileInfo.getFilePath());
        HwTextView nameText = view.findViewById(R.id.name_content);
        if (nameText != null) {
            nameText.setText(file.getName());
        }
        HwTextView timeText = view.findViewById(R.id.time_content);
        if (timeText != null) {
            // When the configured language is "pt", the time shown is the file's last-modified
            // time in a fixed day/month/year pattern. Every other language shows the FileInfo
            // create time in the system format.
            if(AppUtils.getResources().getConfiguration().locale.getLanguage().equals("pt")){
                timeText.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(file.lastModified())));
            }else{
                timeText.setText(TimeUtils.formatTimeBySystem(context, fileInfo.getCreateTime()));
            }
        }
        HwTextView sizeText = view.findViewById(R.id.size_content);
        if (sizeText != null) {
            // The size is read from the file on disk at the moment the dialog is built, and
            // formatted by the platform's file-size formatter.
            sizeText.setText(Formatter.formatFileSize(context, file.length()));
        }
        HwTextView contentText = view.findViewById(R.id.path_content);
        if (contentText != null) {
            // The path row shows only the storage label, one folder name and the file name, never
            // the full directory chain.
            contentText.setText(getFileDescription(fileInfo.getFilePath()));
        }
        return dialog;
    }

    /**
     * 获取录音文件所在存储卡和目录描述+录音文件名
     *
     * @param filePath
     *            文件路径
     * @return result
     */
    private static String getFileDescription(String filePath) {
        // Empty or null input gives an empty string, which the detail dialog shows as blank.
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error("RecorderUtils", "getFileDescription filePath is null");
            return "";
        }
        String dot = File.separator;
        int indexOfDot = filePath.lastIndexOf(dot);
        // A path with no separator is shown unchanged, without a storage label.
        if (indexOfDot == -1) {
            return filePath;
        }
        // The storage label is internal only when the path starts with the internal root that
        // initStorage recorded; any other prefix is labelled as the SD card. For example,
        // "<internal root>/Sounds/a.m4a" becomes the internal label, then "/Sounds/a.m4a".
        String fileName = filePath.substring(indexOfDot + 1);
        // 显示文件来源
        String storage =
                AppUtils.getString(
                        filePath.startsWith(RemainingTimeCalculator.getInternalStorage())
                                ? R.string.internal_storage
                                : R.string.sd_storage_90);
        // Any path containing the call-record folder name is shown under that folder; all others
        // are shown under "Sounds", whatever their real parent directory is.
        String specifyRecordDir = filePath.contains(Config.CALL_RECORD_DIR) ? Config.CALL_RECORD_DIR : "Sounds";
        String description = storage + dot + specifyRecordDir + dot + fileName;
        // The result is mirrored only when the app configuration is right-to-left, and the file
        // name is forced left-to-right only if the path currently exists as a regular file.
        return RecorderUtils.isLayoutRtl() ? mirrorDirection(description, dot, new File(filePath).isFile()) : description;
    }

    /**
     * Surrounds the text with the code points 0x202A and 0x202C; null or empty input gives ""
     * rather than two bare control characters.
     */
    public static String forceLtrString(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        return (char)0x202A + origin + (char)0x202C;
    }

    // 将字符串从RTL方向转为前LTR显示
    private static String mirrorDirection(String origin, String dot, boolean isFile) {
        // 1. dialog 显示字符处于RTL时:
        // 1.1 再增加一层RTL显示屏蔽
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // This second check uses the default locale rather than the configuration that
            // isLayoutRtl reads, so the two tests can disagree. When the locale is right-to-left,
            // each separator gets 0x200F put before it; the separator is a plain "/", so
            // replaceAll's regex treats it literally.
            origin = origin.replaceAll(dot, (char)0x200F + dot);
        }

        // 2. 最后一个是文件名时,需要转为强制性 LTR显示
        if (isFile) {
            // The last separator marks the start of the file name, which is then wrapped in 0x202D
            // and 0x202C.
            int lastIndex = origin.lastIndexOf(dot);
            if (lastIndex == -1) {
                return origin;
            }
            String fileNameStr = origin.substring(lastIndex + 1);
            // String.replace changes every occurrence of the file-name text in the description,
            // not only the last segment.
            origin = origin.replace(fileNameStr, (char)0x202D + fileNameStr + (char)0x202C);
        }
        return origin;
    }

    /**
     * delete selected records
     *
     * @param context
     *            Context
     * @param fileInfo
     *            fileinfo
     * @param isTrash
     *            remove from trash then delete it
     */
    public static void deleteSelectedRecording(Context context, FileInfo fileInfo, boolean isTrash) {
        if (fileInfo == null) {
            return;
        }
        File file = new File(fileInfo.getFilePath());
        // The folder for the recording's data source is removed first, whether or not the audio
        // file itself is deleted below.
        File vtaDir = new File(FileUtils.getFilePathHiVoiceDir(fileInfo.getDataFrom()));
        if (vtaDir.exists()) {
            FileUtils.deleteFolder(vtaDir);
        }
        boolean isSuccess = false;
        // The audio file is deleted from disk only in trash mode, and the public trash folder of
        // its parent is cleaned up only after that delete succeeds.
        if (isTrash) {
            isSuccess = file.delete();
            if (!isSuccess) {
                HwLog.error("RecorderUtils", "deleteSelectedRecording: delete file failed");
            }
            if (isSuccess) {
                FileUtils.deletePublicTrashFolder(FileUtils.getCanonicalPath(file.getParentFile()));
            }
        }
        Cursor autoRecordcursor = null;
        Cursor assistantCursor = null;
        ContentResolver resolver = AppUtils.getContentResolver();
        try {
            // Both phone-recording providers are checked the same way: a row is deleted only if a
            // query first finds one with this exact path.
            autoRecordcursor =
                    resolver.query(Config
                            .PHONE_AUTORECORD_URI, new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + "=?", new String[]{fileInfo.getFilePath()}, null, null);
            if (autoRecordcursor != null
                    && autoRecordcursor.getCount() > 0
                    && autoRecordcursor.moveToFirst()) {
                if (resolver.delete(Config
                        .PHONE_AUTORECORD_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{fileInfo
                        .getFilePath()}) > 0) {
                    HwLog.verbose("RecorderUtils",
                            "deleteSelectedRecording : delete phone autorecord file from DB successed!");
                }
            }
            assistantCursor =
                    resolver.query(Config
                            .PHONE_ASSISTANTRECORD_URI, new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + "=?", new String[]{fileInfo.getFilePath()}, null, null);
            if (assistantCursor != null
                    && assistantCursor.getCount() > 0
                    && assistantCursor.moveToFirst()) {
                if (resolver.delete(Config
                        .PHONE_ASSISTANTRECORD_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{fileInfo
                        .getFilePath()}) > 0) {
                    HwLog.verbose("RecorderUtils",
                            "deleteSelectedRecording : delete phone recordassistant file from DB successed!");
                }
            }
        } catch (RuntimeException e) {
            HwLog.error("RecorderUtils", "deleteSelectedRecording : error" + e.getClass());
        } finally {
            if (autoRecordcursor != null) {
                autoRecordcursor.close();
            }
            if (assistantCursor != null) {
                assistantCursor.close();
            }
        }
        // This lookup may itself send a media-scan broadcast when the path is not indexed.
        Uri uri = getSampleUriByPosition(context, fileInfo.getFilePath());
        int deleteResult = 0;
        if (uri != null) {
            // The media row is removed only when the URI is a content URI and the file was deleted
            // above. Outside trash mode, isSuccess stays false, so no media row is deleted.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && isSuccess) {
                try {
                    deleteResult = resolver.delete(uri, null, null);
                    if (deleteResult > 0) {
                        HwLog.verbose("RecorderUtils", "deleteSelectedRecording : delete file from mediaDB successed!");
                    }
                } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
                    HwLog.warn("RecorderUtils", "deleteSelectedRecording: error");
                }
            }
        }
    }

    /**
     * 删除分享过程中产生的vt临时文件
     *
     * @param argv 音频文件路径
     */
    public static void deleteTempVtFile(String argv) {
        // The share text path is derived from the audio path by RecordBackupUtils; an empty result
        // means there is nothing to remove.
        String vtFilePath = RecordBackupUtils.buildShareVtFilePath(argv);
        if (TextUtils.isEmpty(vtFilePath)) {
            return;
        }
        File vtFile = new File(vtFilePath);
        if (vtFile.exists()) {
            boolean result = vtFile.delete();
            if (!result) {
                HwLog.error("RecorderUtils", "delete temp text file failed");
            }
        }
    }

    /**
     * delete text file
     *
     * @param argv
     *            recordFile Path
     */
    public static void deleteSpeechFiles(String argv) {
        if (TextUtils.isEmpty(argv)) {
            return;
        }
        // Each sidecar lives in the hidden ".vtdata" folder beside the recording and is named
        // after the base name. For example, "/d/Sounds/a.m4a" gives "/d/Sounds/.vtdata/a_text".
        String textFile = getDataFileName(argv, "_text");
        String angleFile = getDataFileName(argv, "_angle");
        String rtAngleFile = getDataFileName(argv, "_rt_angle");
        String roleCalOutFile = getDataFileName(argv, "_rolecalout");
        // If the audio path has no separator or extension, getDataFileName returns "", and a File
        // on "" does not exist, so that delete is skipped.
        File textFileObj = new File(textFile);
        File angleFileObj = new File(angleFile);
        File rtAngleFileObj = new File(rtAngleFile);
        File roleCalOutFileObj = new File(roleCalOutFile);
        boolean result;
        if (textFileObj.exists()) {
            result = textFileObj.delete();
            if (!result) {
                HwLog.error("RecorderUtils", "delete text file failed");
            }
        }
        if (angleFileObj.exists()) {
            result = angleFileObj.delete();
            if (!result) {
                HwLog.error("RecorderUtils", "delete angle debug file failed");
            }
        }
        if (rtAngleFileObj.exists()) {
            result = rtAngleFileObj.delete();
            if (!result) {
                HwLog.error("RecorderUtils", "delete role cal out file failed");
            }
        }
        if (roleCalOutFileObj.exists()) {
            result = roleCalOutFileObj.delete();
            if (!result) {
                HwLog.error("RecorderUtils", "delete angle file failed");
            }
        }

        // The temporary share file is removed after the four sidecars, even when some of those
        // deletes failed.
        deleteTempVtFile(argv);
    }

    /**
     * Returns the duration in milliseconds of the first audio track that declares a duration. The
     * result is 0 when no such track exists or reading fails with IOException or
     * ClassCastException.
     */
    public static long getFileDuration(String path) {
        MediaExtractor mex = new MediaExtractor();
        try {
            mex.setDataSource(path);
            int trackCount = mex.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mex.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio") && format.containsKey(MediaFormat.KEY_DURATION)) {
                    // KEY_DURATION is in microseconds, so 5,000,000 becomes 5000 ms.
                    return format.getLong(MediaFormat.KEY_DURATION) / 1000;
                }
            }
        } catch (IOException | ClassCastException e) {
            HwLog.error("RecorderUtils", "getFileDuration : IOException");
            return 0;
        } finally {
            // The extractor is released in every path, including the early return inside the loop.
            mex.release();
        }
        return 0;
    }

    /**
     * Keeps the directory and extension and swaps only the base name; for example, "/a/b/old.m4a"
     * with "new" gives "/a/b/new.m4a".
     */
    public static String getRenameFileName(String originFilePath, String newFileName) {
        if (originFilePath == null || newFileName == null) {
            // A null input, a path without a separator or a name without an extension all give "",
            // so callers must treat "" as failure.
            return "";
        }
        String dot = File.separator;
        int indexOfDot = originFilePath.lastIndexOf(dot);
        if (indexOfDot == -1) {
            return "";
        }
        String dirPath = originFilePath.substring(0, indexOfDot);
        String fileName = originFilePath.substring(indexOfDot + 1);
        int suffixIndexOfDot = fileName.lastIndexOf(".");
        if (suffixIndexOfDot == -1) {
            return "";
        }

        // The new name is inserted as given, with no check for separators or an existing extension
        // inside it.
        return dirPath + dot + newFileName + fileName.substring(suffixIndexOfDot);
    }

    /**
     * Builds the path dir/.vtdata/base+suffix from a recording path, dropping its extension; an
     * empty path or suffix, a missing separator or a missing extension give "".
     */
    public static String getDataFileName(String filePath, String suffix) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix)) {
            return "";
        }
        String dot = File.separator;
        int indexOfDot = filePath.lastIndexOf(dot);
        if (indexOfDot == -1) {
            return "";
        }
        String dirPath = filePath.substring(0, indexOfDot);
        String fileName = filePath.substring(indexOfDot + 1);
        int suffixIndexOfDot = fileName.lastIndexOf(".");
        if (suffixIndexOfDot == -1) {
            return "";
        }
        return dirPath + dot
                + ".vtdata" + dot
                + fileName.substring(0, suffixIndexOfDot) + suffix;
    }

    /**
     * Example: "/a/b/rec.m4a" with fileSuffix "_x", pathSuffix "sub" and originFileSuffix ".txt"
     * gives "/a/b/sub/rec_x.txt". The original extension is always dropped unless the caller
     * passes it back in as originFileSuffix.
     */
    public static String buildFilePath(
            String filePath, String fileSuffix, String pathSuffix, String originFileSuffix) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // The path is split on "/" but joined with File.separator; on Android both are "/".
        String dot = "/";
        int originIndexOfDot = filePath.lastIndexOf(dot);
        if (originIndexOfDot == -1) {
            return "";
        }
        String dirPath = filePath.substring(0, originIndexOfDot);
        String fileName = filePath.substring(originIndexOfDot + 1);
        int suffixIndexOfDot = fileName.lastIndexOf(".");
        if (suffixIndexOfDot == -1) {
            return "";
        }
        fileName = fileName.substring(0, suffixIndexOfDot);
        StringBuilder path = new StringBuilder(dirPath);
        if (!TextUtils.isEmpty(pathSuffix)) {
            path.append(File.separator).append(pathSuffix);
        }
        path.append(File.separator).append(fileName);
        if (!TextUtils.isEmpty(fileSuffix)) {
            path.append(fileSuffix);
        }
        if (!TextUtils.isEmpty(originFileSuffix)) {
            path.append(originFileSuffix);
        }
        return path.toString();
    }

    /**
     * Returns the text before the first "Sounds" minus one character, which is taken to be the
     * separator; for example, "/storage/X/Sounds/a.m4a" gives "/storage/X".
     */
    public static String getSdcardRootFromFullPath(String fullPath) {
        if (fullPath == null) {
            return null;
        }
        int index = fullPath.indexOf("Sounds");
        // A null result covers a missing "Sounds" (index -1) and a path that starts with it (index
        // 0), where no root is left.
        if (index < 1) {
            return null;
        }
        return fullPath.substring(0, index - 1);
    }

    /**
     * 初始化内容卡
     */
    public static void initStorage() {
        HwLog.info("RecorderUtils", "initStorage: with application context.");
        // Uses the application context so it can be called from the static initializer, before any
        // Activity exists.
        initStorage(AppUtils.getApp());
    }

    /**
     * 初始化内容卡
     *
     * @param context 应用上下文
     */
    public static void initStorage(@NonNull Context context) {
        HwLog.info("RecorderUtils", "initStorage");
        boolean hasRemovableDevice = false;
        StorageManager manager = context.getSystemService(StorageManager.class);
        // The volume list and each volume's path come through HideInterfaceUtils, and each path is
        // normalised by externalStorageReplacePath before it is stored.
        StorageVolume[] listVolume = HideInterfaceUtils.storageManagerGetVolumeList(manager);
        for (StorageVolume volume : listVolume) {
            String absolutePath = volume == null ? null : HideInterfaceUtils.storageVolumeGetPath(volume);
            if (absolutePath == null) {
                continue;
            }
            String path = RemainingTimeCalculator.externalStorageReplacePath(absolutePath);
            // The first non-emulated volume with a path becomes the external root, and later
            // removable volumes are ignored. Each emulated volume overwrites the internal root, so
            // the last one listed wins.
            if (!volume.isEmulated()) {
                if (!hasRemovableDevice) {
                    RemainingTimeCalculator.setExternalStorage(path);
                    hasRemovableDevice = true;
                }
            } else {
                RemainingTimeCalculator.setInternalStorage(path);
            }
        }

        // If the recorded external root is not present on disk, the internal root is used as
        // external too, so later code always gets a path that exists.
        if (!RemainingTimeCalculator.getLocalPath(RemainingTimeCalculator.getExternalStorage()).exists()) {
            RemainingTimeCalculator.setExternalStorage(RemainingTimeCalculator.getInternalStorage());
        }

        HwLog.info("RecorderUtils", "got ExternalStorage = "
                + RemainingTimeCalculator.getExternalStorage()
                + "; mInternalStorage = " + RemainingTimeCalculator.getInternalStorage());
    }

    public static boolean isWifiOnly(@NonNull Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // True when the device reports no support for the mobile network type, whatever connection
        // is active now.
        return !HideInterfaceUtils.connectivityManagerIsNetworkSupported(manager, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isVoiceCapable() {
        return getResBooleanByPackageName("config_voice_capable", "com.android.internal", "android");
    }

    private static boolean isSmsCapable() {
        return getResBooleanByPackageName("config_sms_capable", "com.android.internal", "android");
    }

    /**
     * Looks up a platform boolean resource by name in the first package, then in the second. It
     * returns true when neither id is found or the read throws, so missing resources count as
     * capable.
     */
    private static boolean getResBooleanByPackageName(
            String valueName, String firstPackage, String secondPackage) {
        boolean value = true;
        try {
            Resources resources = AppUtils.getResources();

            int firIdentifier = resources
                    .getIdentifier(valueName, "bool", firstPackage);
            if (firIdentifier > 0) {
                return resources.getBoolean(firIdentifier);
            }

            int secIdentifier = resources
                    .getIdentifier(valueName, "bool", secondPackage);
            return secIdentifier > 0 ? resources.getBoolean(secIdentifier) : value;
        } catch (Resources.NotFoundException e) {
            HwLog.error("RecorderUtils", "getResBooleanByPackageName. error");
        }

        return true;
    }

    public static boolean isDataOnlyMode() {
        // Data-only means SMS-capable without voice. When neither resource exists, both lookups
        // give true, so both this check and isWifiOnlyMode give false.
        return !isVoiceCapable() && isSmsCapable();
    }

    public static boolean isWifiOnlyMode() {
        return !isVoiceCapable() && !isSmsCapable();
    }

    /**
     * 打开输入法
     *
     * @param editText
     *            文本输入框
     */
    public static void openInputMethod(final HwEditText editText) {
        // Each call makes its own Timer thread, which the task cancels after it runs once, so the
        // thread does not stay alive.
        Timer timer = new Timer();
        // 延时显示键盘
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        AppUtils.getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
                HwLog.debug("RecorderUtils", "openInputMethod->run : open input method.");
                timer.cancel();
            }
        }, 270);
    }

    /**
     * 动态设置透明状态栏
     *
     * @param activity
     *            调用activity
     * @param on
     *            开关
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (activity == null) {
            return;
        }
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bitsTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared, and other window flags are kept.
            // The attributes must be set back on the window for the change to take effect.
            winParams.flags |= bitsTranslucentStatus;
        } else {
            winParams.flags &= ~bitsTranslucentStatus;
        }
        win.setAttributes(winParams);
    }

    public static boolean isLayoutRtl() {
        // Reads the layout direction from the app resource configuration, not from the default
        // locale that mirrorDirection and bidiWrap check.
        return Configuration.SCREENLAYOUT_LAYOUTDIR_RTL
                == (AppUtils.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK);
    }

    public static boolean isProgressBarLayoutRtl() {
        String language = Locale.getDefault().getLanguage();
        // Urdu ("ur") is excluded, so progress bars run left to right there even in a
        // right-to-left layout.
        return isLayoutRtl() && !"ur".equals(language);
    }

    public static boolean isPortrait() {
        return AppUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isMobileCharge(Context context) {
        if (context == null) {
            return false;
        }

        // With a null receiver, nothing stays registered; the call just returns the last sticky
        // battery broadcast, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        if (batteryStatus == null) {
            return false;
        }

        int status = IntentUtils.getExtraInt(batteryStatus, BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging, so a plugged-in full device passes the charge check.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Returns the battery percentage, or 90 when there is no context or no BatteryManager; the
     * fallback stays above the low-battery threshold of 5 in calculateMemoryAndPower.
     */
    public static int getBatteryLevel(Context context) {
        if (context != null) {
            BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
            if (batteryManager != null) {
                return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        }
        return 90;
    }


    /**
     * disk and battery is enough for continue recording.
     *
     * @return true 可继续录音 ， false 不满足继续录音
     */
    public static boolean calculateMemoryAndPower(Context context, boolean isPlaybackPlaying) {
        // timeRemaining is divided by 3600 and compared with 0.5 below, so any value up to 1800
        // counts as too little; for example, 1800 gives 0.5 and blocks recording.
        float remaining = 1.0F * RemainingTimeCalculator.getInstance()
                .timeRemaining() / 3600;

        // While charging, only remaining space is checked and battery level is ignored.
        if (isMobileCharge(context)) {
            if (remaining <= 0.5F) {
                ToastUtils.makeText(
                        context,
                        context.getResources().getString(R.string.disk_short_only_toast),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } else {
            int battery = getBatteryLevel(context);
            // The combined case has to be tested first: battery at or below 5 percent and low
            // space together give one joint toast instead of two separate ones.
            if (battery <= 5 && remaining <= 0.5F) {
                ToastUtils.makeText(
                        context,
                        context.getResources()
                                .getString(R.string.battery_short_or_disk_short_toast),
                        Toast.LENGTH_LONG).show();
                return false;
            } else if (battery <= 5) {
                ToastUtils.makeText(
                        context,
                        context.getResources().getString(R.string.battery_short_only_toast),
                        Toast.LENGTH_LONG).show();
                return false;
            } else if (remaining <= 0.5F) {
                ToastUtils.makeText(
                        context,
                        context.getResources().getString(R.string.disk_short_only_toast),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    public static boolean isAudioSourceActive() {
        HwLog.info("RecorderUtils",
                "MediaRecorder.AudioSource.MIC = " + AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.MIC)
                        + "   MediaRecorder.AudioSource.VOICE_CALL = "
                        + AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_CALL)
                        + "   MediaRecorder.AudioSource.VOICE_COMMUNICATION = "
                        + AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                        + "   MediaRecorder.AudioSource.CAMCORDER = "
                        + AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.CAMCORDER)
                        + "   MediaRecorder.AudioSource.VOICE_RECOGNITION = "
                        + AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_RECOGNITION));
        // True if any of the five capture sources is active. The log line above has already
        // queried each source once, so every source is queried twice per call.
        return AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.MIC)
                || AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_CALL)
                || AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                || AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.CAMCORDER)
                || AudioManagerEx.isSourceActive(MediaRecorder.AudioSource.VOICE_RECOGNITION);
    }

    /**
     * 麦克风是否正被占用
     */
    public static boolean isMicrophoneOccupied() {
        AudioManager audioManager = AppUtils.getApp().getSystemService(AudioManager.class);
        // Any active recording configuration the system reports makes this true, and that includes
        // recordings started by this app.
        return !audioManager.getActiveRecordingConfigurations().isEmpty();
    }

    /**
     * better to use this method to convert long to String to display.
     *
     * @param digit Digit
     * @return String
     */
    public static String getNumberFormat(Object digit) {
        //  null就没必要显示了，否则Log里就显示“null”了
        if (digit == null) {
            return "";
        }
        // Uses the default locale's grouping and decimal marks; for example, 1234567 becomes
        // "1,234,567" in English.
        return NumberFormat.getNumberInstance().format(digit);
    }

    /**
     *  input length limit.
     * @param inputString input text
     * @return truncated text
     */
    public static String checkStringLength(String inputString) {
       // Input of 12800 characters or more is cut to its first 12799 characters, so even text of
       // exactly 12800 loses one; shorter text and null are returned as they are.
       if (inputString != null && inputString.length() >= 12800) {
           inputString = inputString
                   .subSequence(0, 12800 - 1)
                   .toString();
       }
       return inputString;
    }

    public static boolean isDirMoving() {
        return sIsDirMoving;
    }

    // Process kill app scenarios
    public static void checkKillSelf() {
        // The process is ended only when all four checks hold: no activity in the stack, recorder
        // state 0, playback not working, and no directory move in progress.
        boolean isActivityStackEmpty = ActivityStacker.getInstance().isEmpty();
        boolean isIdleState = RecordController.getInstance().getCurrentState()
                == 0;
        boolean isAudioServiceBusy = PlayController.getInstance().isWorking();
        HwLog.info("RecorderUtils", "checkKillSelf activityNotRunning = " + isActivityStackEmpty
                + ", isIdleState = " + isIdleState + ", isWorking = " + isAudioServiceBusy);
        if (isActivityStackEmpty && isIdleState && !isAudioServiceBusy && !sIsDirMoving) {
            AppUtils.killSelfProcess();
        }
    }

    /**
     * 录音方式
     *
     * @return 录音方式
     */
    public static int getRecordMode() {
        // The value depends only on whether PreferenceUtil reports the China area.
        return PreferenceUtil.isChinaArea() ? 5 : 3;
    }

    /**
     * Estimates the size of a selection as its share of the file: (selectEnd − selectStart) ×
     * fileLength ÷ duration. For example, 30,000 of 60,000 with 2,000,000 bytes gives 1,000,000.
     */
    public static String getCutMemory(long selectStart, long selectEnd, long duration, long fileLength) {
        // A duration of zero or less would divide by zero, so it gives null instead.
        if (duration <= 0) {
            HwLog.error("RecorderUtils", "getCutMemory error.");
            return null;
        }

        final long cutByte = (selectEnd - selectStart) * fileLength / duration;
        if (cutByte > 0) {
            // Any positive estimate below 10,000 bytes is raised to 10,000, so the display is
            // never smaller than that. An end at or before the start gives a non-positive value
            // and null.
            return bidiWrap(roundBytes(cutByte < 10 * 1000 ? 10 * 1000 : cutByte));
        } else {
            return null;
        }
    }

    /**
     * 为画笔设置数字字体.
     *
     * @param context context
     * @param textPaint textPaint
     * @param typeFace typeFace
     */
    public static void setHonorDigitForPaint(
            Context context, Paint textPaint, Typeface typeFace) {
        // If any argument is null the paint is left unchanged; only the typeface is applied.
        if (context == null || textPaint == null || typeFace == null) {
            return;
        }

        textPaint.setTypeface(typeFace);
    }

    private static String bidiWrap(final String bytes) {
        if (TextUtils.isEmpty(bytes)) {
            return null;
        }

        boolean isRtl = TextUtils
                .getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;

        // In a right-to-left locale, the number and unit are wrapped for a right-to-left context
        // so they keep their order inside surrounding text.
        return isRtl ? BidiFormatter.getInstance(true).unicodeWrap(bytes) : bytes;
    }

    /**
     * Scales in decimal steps of 1000: bytes are first turned into units of 1,000,000, then
     * divided by 1000 again each time the value reaches 900. Each step picks the matching suffix
     * string from AppUtils.getStringFromAndroid. For example, 950,000,000 gives 950 and then 0.95.
     */
    private static String roundBytes(final long bytes) {
        boolean isNegative = bytes < 0;
        float result = (isNegative ? -bytes : bytes) / 1000.0F / 1000.0F;
        long mult = 1000L * 1000L;
        String suffix;
        if (result >= 900) {
            suffix = AppUtils.getStringFromAndroid(3);
            result = result / 1000;
            mult = 1000L * 1000L * 1000L;
        } else {
            suffix = AppUtils.getStringFromAndroid(2);
        }
        if (result >= 900) {
            suffix = AppUtils.getStringFromAndroid(4);
            result = result / 1000;
            mult = mult * 1000L;
        }
        return AppUtils
                .getStringFromAndroid(
                        "fileSizeSuffix",
                  String.format(mult == 1 || result >= 100 ? "%.0f" : "%.2f",
                                (isNegative ? -result : result)),
                        suffix);
    }

    /**
     * Returns true only if some built-in microphone lists the required encoding: PCM float up to
     * API level R, and packed 24-bit PCM on later levels.
     */
    public static Boolean ifDeviceSupportHighRecord() {
        // 判断设备是否支持高清录音必须满足以下两个条件：
        // 1：输入设备（AudioManager.getDevices(1))中有类型为15（TYPE_BUILTIN_MIC）的设备
        // 2：其EncodingType集合中包含（Build.VERSION.SDK_INT <= 30 ? 4 : 21）
        AudioManager audioManager = AppUtils.getApp().getSystemService(AudioManager.class);
        AudioDeviceInfo[] audioDeviceInfoList = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo audioDr : audioDeviceInfoList) {
            if (audioDr.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                int[] encodingFormats = audioDr.getEncodings();
                for (int value : encodingFormats) {
                    if (value == (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R
                            ? AudioFormat.ENCODING_PCM_FLOAT
                            : AudioFormat.ENCODING_PCM_24BIT_PACKED)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Boolean isHighRecordMode() {
        if (ifDeviceSupportHighRecord()) {
            // High-quality mode needs both device support and a stored preference equal to 1;
            // unsupported devices always give false, whatever the preference is.
            return PreferenceUtil.getInstance().getHighMode() == 1;
        }
        return false;
    }

    /**
     * 获取 ActBarHeight
     *
     * @param context 获取ActionBar高度时依附的上下文（窗口）
     * @return ActionBar高度
     */
    public static int getActionBarHeight(Context context) {
        // Zero is returned for a null context and when the theme gives no size for the attribute.
        final int defActionBarSize = 0;
        if (context == null) {
            HwLog.info("RecorderUtils", "getActionBarHeight -> Activity not found");
            return defActionBarSize;
        }

        TypedArray arr = context
                .getTheme()
                .obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        int result = defActionBarSize;
        try {
            result = arr.getDimensionPixelSize(0, defActionBarSize);
        } finally {
            // The TypedArray is recycled in finally so it is returned even if reading the
            // dimension throws.
            arr.recycle();
        }
        return result;
    }

    /**
     * Gives "column = ?" with a single placeholder, so callers pass exactly one selection
     * argument, the value to match.
     */
    public static String buildSelection(@NonNull String columnName) {
        return columnName + " = ?";
    }
}

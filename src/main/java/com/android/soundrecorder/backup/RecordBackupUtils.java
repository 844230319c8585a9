/*
 * Static helpers that keep plain-text backups of recording metadata in a dot-named backup folder
 * under the recorder directory on primary storage, mirror them onto the other storage volume when
 * one exists, and read them back to rebuild FileInfo maps, voice mark lists and json files. Writes
 * go createBackupFile, then writeContent, then copyToOtherSdcardFile; reads go through
 * isFileInBackupDirectory, which falls back to the mirrored copy. Per-recording backups are named
 * by ImageMemoryCacheManager.hashKeyForDisk of the recording path, so the rename and delete
 * helpers recompute those names to keep backups in step with recordings. A second group zips the
 * trash directory into clone/trash.zip under the app data dir and hands out ParcelFileDescriptors
 * for clone backup and restore. No mutable state is shared; every path is rebuilt on each call.
 */
package com.android.soundrecorder.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.VisualRecorderUtils;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.ParseUtils;
import com.hihonor.soundrecorder.util.PermissionUtils;
import com.hihonor.soundrecorder.util.TagUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RecordBackupUtils {
    private static final String TAG = "RecordBackupUtils";
    /**
     * Base name of the backup file that holds one line per recording with seven ';'-terminated
     * fields.
     */
    private static final String RECORD_MODE_FILE_NAME = "recordmode";
    private static final String TAG_SUFFIX = ".txt";
    /**
     * Suffix of tag backup files, whose full name is the hash of the recording path plus this
     * suffix.
     */
    private static final String TAG_FILE_SUFFIX = "_tag.txt";
    /**
     * Suffix of ASR backup base names; TAG_SUFFIX is appended later, so the full name ends in
     * "_asr_json.txt".
     */
    private static final String ASR_FILE_SUFFIX = "_asr_json";
    private static final String BACKUP_DIR = ".backup";
    private static final String TRANSFER_NAME = ".vtTemp";
    private static final String TEMP_VT_FILE_EXTENSION = ".txt";
    private static final String TAG_SPLIT = ";";
    /**
     * Written in place of a missing field so that each tag line keeps the same number of fields.
     */
    private static final String NULL_TAG = "null";
    /**
     * Separates the source file path from the "name_content" part of an ASR record; readers cut
     * the path at the last occurrence of this separator.
     */
    private static final String SPLIT = ";&&;&&;";
    private static final String RECORDER_FILE_PATH = Config.RECORD_DIR_PATH;

    /**
     * Generate temporary vt file
     *
     * @param filePath String filePath
     * @return String full path of temporary vt file
     */
    public static String buildShareVtFilePath(String filePath) {
        // The temp file path is derived from the recording path with TRANSFER_NAME and
        // TEMP_VT_FILE_EXTENSION; the media scan broadcast is sent whether or not the file exists
        // yet.
        String path = RecorderUtils.buildFilePath(filePath, null, TRANSFER_NAME,
                TEMP_VT_FILE_EXTENSION);
        AppUtils.getApp().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(path))));
        return path;
    }

    /**
     * Returns the path of a freshly created empty backup file on primary storage, or null when the
     * folder can't be made, creation fails, or content is null.
     */
    private static String createBackupFile(String backupFile, String content) {
        // curBackupDirectory's absolute path belong to primary storage device.
        String curBackupDirectory = RemainingTimeCalculator.getInstance().getSdcardDirectory()
                + RECORDER_FILE_PATH + BACKUP_DIR;
        // createDirectoryIfNeed creates only the backup folder itself, so this fails when the
        // recorder directory is missing on primary storage.
        if (!createDirectoryIfNeed(curBackupDirectory)) {
            return null;
        }

        String curLogFile = curBackupDirectory + File.separator + backupFile + TAG_SUFFIX;
        // A null content makes createNewBackupFile delete the old file and report false; the
        // mirrored copy on the other volume is then deleted too, so passing null removes a backup
        // from both volumes.
        if (!createNewBackupFile(curLogFile, content)) {
            if (Objects.isNull(content)) {
                deleteOtherSdcardFile(curBackupDirectory, backupFile);
            }
            return null;
        }

        return curLogFile;
    }

    private static void deleteOtherSdcardFile(String curBackupDirectory, String backupFileName) {
        String needDeleteBackupFile = checkOtherSdcardFile(curBackupDirectory, backupFileName);
        if (needDeleteBackupFile != null) {
            if (!(new File(needDeleteBackupFile).delete())) {
                HwLog.error(TAG, "delete other sdcard file failure");
            }
        }
    }

    /**
     * Any existing file is deleted first so the later write starts from an empty file; returns
     * true only when a new empty file was created, and a null content deletes without recreating.
     */
    private static boolean createNewBackupFile(String curLogFile, String content) {
        HwLog.info(TAG, "createNewBackupFile: ");
        if (Objects.isNull(curLogFile) || curLogFile.trim().isEmpty()) {
            HwLog.info(TAG, "createNewBackupFile: filename is illegal.");
            return false;
        }
        File lastFile = null;
        try {
            lastFile = new File(curLogFile);
            // 删除上次生成的文件
            if (lastFile.exists()) {
                boolean isDelete = lastFile.delete();
                HwLog.info(TAG, "createNewBackupFile: delete = " + isDelete);
            }

            // if content is null don't need to create.
            if (Objects.isNull(content)) {
                HwLog.info(TAG, "createNewBackupFile: content is illegal.");
                return false;
            }

            boolean isCreateSuccess = lastFile.createNewFile();
            if (!isCreateSuccess) {
                HwLog.info(TAG, "createNewBackupFile: create file failed");
                return false;
            } else {
                HwLog.info(TAG, "create file end");
                return true;
            }
        } catch (IOException ex) {
            HwLog.error(TAG, "createNewBackupFile error");
            return false;
        }
    }

    /**
     * Returns true if the directory already exists; otherwise it is created only when its parent
     * exists, so at most one missing level is added. Null or blank paths give false.
     */
    private static boolean createDirectoryIfNeed(String directory) {
        if (Objects.isNull(directory) || directory.trim().isEmpty()) {
            HwLog.info(TAG, "createDirectoryIfNeed: directory is illegal.");
            return false;
        }
        File directoryDir = new File(directory);
        if (directoryDir.exists()) {
            return true;
        }

        File parent = directoryDir.getParentFile();
        boolean isParentExist = Objects.nonNull(parent) && parent.exists();
        if (!isParentExist) {
            HwLog.info(TAG, "createDirectoryIfNeed: parent isn't exist.");
            return false;
        } else {
            return directoryDir.mkdirs();
        }
    }

    /**
     * Transfer data to text destination file, used for voice to word shared interface.
     *
     * @param path is the destination file.
     * @param content is the data needs to be transferred to word.
     */
    public static void writeToVoiceTextFile(String path, String content) {
        // Creates the target file if it is missing, then overwrites it with content; if creation
        // throws IOException the write is still attempted and its own failure is only logged.
        if (Objects.isNull(path)) {
            return;
        }
        File shareTextFile = new File(path);
        try {
            if (!shareTextFile.exists()) {
                boolean isCreateSuccess = shareTextFile.createNewFile();
                if (!isCreateSuccess) {
                    HwLog.error(TAG, "create file error");
                    return;
                }
            }
        } catch (IOException ex) {
            HwLog.error(TAG, "writeToVoiceTextFile IOException");
        }

        writeContent(path, content);
    }

    /**
     * Write content to backup file and copy it to the other sdcard
     *
     * @param fileName backup file name without suffix
     * @param content content to write
     */
    public static void writeToBackupFile(String fileName, String content) {
        // Order matters: the file is created empty, filled, and only then copied to the other
        // volume so the mirror gets the written content.
        HwLog.info(TAG, "writeToBackupFile");
        String curLogFile = createBackupFile(fileName, content);
        if (Objects.isNull(curLogFile)) {
            HwLog.warn(TAG, "currentLogFile == null return");
            return;
        }
        if (Objects.isNull(content)) {
            HwLog.warn(TAG, "content == null return");
            return;
        }
        writeContent(curLogFile, content);
        // The mirrored copy keeps the same file name under the other volume's backup folder.
        copyToOtherSdcardFile(curLogFile, fileName);
    }

    /**
     * No-op when either argument is null; FileWriter truncates the file, so each call replaces the
     * whole content, and IO errors are only logged.
     */
    private static void writeContent(String curLogFile, String content) {
        if (Objects.isNull(curLogFile) || Objects.isNull(content)) {
            return;
        }

        try (Writer write = new FileWriter(curLogFile)) {
            write.write(content);
        } catch (IOException ex) {
            HwLog.error(TAG, "writeContent: error");
        }
    }

    /**
     * The other volume's root is looked up from the primary backup path; the copy is made only
     * when that root exists and its backup folder exists or can be created under an existing
     * recorder folder.
     */
    private static void copyToOtherSdcardFile(String backupFile, String tagAsrFileHash) {
        if (Objects.isNull(backupFile)) {
            return;
        }

        String otherSdcardName = getOtherSdcardPath(backupFile);
        if (Objects.isNull(otherSdcardName)) {
            return;
        }

        File directoryDir = new File(otherSdcardName);
        if (directoryDir.exists()) {
            String backupFileName = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR + File.separator
                    + tagAsrFileHash + TAG_SUFFIX;
            String backupDirectory = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR;
            if (createDirectoryIfNeed(backupDirectory)) {
                VisualRecorderUtils.copyFileAsync(new File(backupFile), new File(backupFileName));
            }
        } else {
            HwLog.warn(TAG, "directoryDir not exist, don't need to copy");
        }
    }

    /**
     * Thin wrapper over RemainingTimeCalculator.getOtherStorage; callers treat a null result as no
     * second volume.
     */
    @Nullable
    private static String getOtherSdcardPath(String primarySdcardName) {
        if (Objects.isNull(primarySdcardName)) {
            return null;
        }
        String removeStorageInKeywords = RemainingTimeCalculator.getOtherStorage(primarySdcardName);
        return removeStorageInKeywords;
    }

    /**
     * The first argument only locates the other volume; returns the mirrored backup path only when
     * that file exists there, else null.
     */
    @Nullable
    private static String checkOtherSdcardFile(String backupFile, String backupFileName) {
        String otherSdcardName = getOtherSdcardPath(backupFile);
        if (Objects.isNull(otherSdcardName)) {
            return null;
        }
        File directoryDir = new File(otherSdcardName);
        if (directoryDir.exists()) {
            String backupFileNameTemp = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR + File.separator
                    + backupFileName + TAG_SUFFIX;
            HwLog.info(TAG, "checkOtherSdcardFile directoryDir exists");
            File lastFile = new File(backupFileNameTemp);
            if (lastFile.exists()) {
                return backupFileNameTemp;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Read text file line by line
     *
     * @param filePath String filePath
     *
     * @return List of all trimmed lines
     */
    private static List<String> readFileByLines(String filePath) {
        // Never returns null: an empty path gives an empty list, and an IOException returns the
        // lines read so far. Each line is trimmed, so leading and trailing spaces are lost.
        if (TextUtils.isEmpty(filePath)) {
            return Collections.emptyList();
        }
        BufferedReader reader;
        InputStreamReader inputReader = null;
        FileInputStream inputStream = null;
        String tempString;
        List<String> content = new ArrayList<>(16);
        try {
            inputStream = new FileInputStream(filePath);
            inputReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8.name());
            reader = new BufferedReader(inputReader);
            while ((tempString = reader.readLine()) != null) {
                // Get a line of data
                content.add(tempString.trim());
            }
        } catch (IOException ex) {
            HwLog.error(TAG, "readFileByLines: error ");
        } finally {
            try {
                if (Objects.nonNull(inputReader)) {
                    // Closing the reader also closes the stream under it; the later stream close
                    // is then harmless.
                    inputReader.close();
                }
                if (Objects.nonNull(inputStream)) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                HwLog.error(TAG, "readFileByLines: error ");
            }
        }
        return content;
    }

    /**
     * Concatenate lines into one String
     *
     * @param content List<String> content
     *
     * @return String with all lines appended in order, or null if the list is null or empty
     */
    @Nullable
    public static String transferListToString(List<String> content) {
        // Lines are joined with no separator, e.g. ["ab", "cd"] becomes "abcd"; the builder is
        // presized to the total length so it never grows.
        if (Objects.isNull(content) || content.isEmpty()) {
            return null;
        }
        Iterator<String> iterator = content.iterator();
        String line = null;
        StringBuilder sb = new StringBuilder(content.stream().mapToInt(String::length).sum());
        while (iterator.hasNext()) {
            line = iterator.next();
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Save the data in the data to the data list
     *
     * @param values ContentValues values is a description of field data.
     * @param tagList List<String> tagList
     */
    public static void saveDataToTagList(ContentValues values, List<String> tagList) {
        // Builds one tag line
        // "_data;type;time_in_session;content;picpath;copypicpach;quick_tag_text_index;" plus a
        // line separator, the same layout getNewTag produces. Missing values for the last four
        // keys are written as "null"; the first three are appended as objects, which also prints
        // "null" for a missing value.
        if (Objects.isNull(values) || Objects.isNull(tagList)) {
            return;
        }
        StringBuilder sb = new StringBuilder(18);
        sb.append(values.get("_data"))
            .append(TAG_SPLIT)
            .append(values.get("type"))
            .append(TAG_SPLIT)
            .append(values.get("time_in_session"))
            .append(TAG_SPLIT);
        String content = values.getAsString("content");
        if (Objects.isNull(content)) {
            sb.append(NULL_TAG);
        } else {
            sb.append(content);
        }
        sb.append(TAG_SPLIT);
        String picPath = values.getAsString("picpath");
        if (Objects.isNull(picPath)) {
            sb.append(NULL_TAG);
        } else {
            sb.append(picPath);
        }
        sb.append(TAG_SPLIT);

        String copyPicPath = values.getAsString("copypicpach");
        if (Objects.isNull(copyPicPath)) {
            sb.append(NULL_TAG);
        } else {
            sb.append(copyPicPath);
        }
        sb.append(TAG_SPLIT);

        String quickTagTextIndex = values.getAsString("quick_tag_text_index");
        if (Objects.isNull(quickTagTextIndex)) {
            sb.append(NULL_TAG);
        } else {
            sb.append(quickTagTextIndex);
        }
        sb.append(TAG_SPLIT).append(System.lineSeparator());
        HwLog.info(TAG, "saveDataToTagList quickTagTextIndex: " + quickTagTextIndex + ", content: " + content);
        tagList.add(sb.toString());
    }

    /**
     * The argument is only null-checked; the lines come from FileListCache's full list. Each
     * recording becomes
     * "path;recordMode;speechFlag;anglePath;isFileUploaded;transferVoice;isSupportSessionCalibration;".
     * An empty list writes an empty string, which still creates an empty backup file.
     */
    public static void writeAllInfoIntoBackupFile(List<FileInfo> fileInfos) {
        if (Objects.isNull(fileInfos)) {
            return;
        }
        List<FileInfo> fileInfoList = FileListCache.getInstance().getAllFileInfoList();
        if (Objects.isNull(fileInfoList)) {
            return;
        }
        StringBuilder sb = new StringBuilder(18);
        for (FileInfo record : fileInfoList) {
            sb.append(record.getFilePath()).append(TAG_SPLIT)
                    .append(record.getRecordMode()).append(TAG_SPLIT)
                    .append(record.getSpeechFlag()).append(TAG_SPLIT)
                    .append(record.getAnglePath()).append(TAG_SPLIT)
                    .append(record.getIsFileUploaded()).append(TAG_SPLIT)
                    .append(record.getTransferVoice()).append(TAG_SPLIT)
                    .append(record.getIsSupportSessionCalibration()).append(TAG_SPLIT)
                    .append(System.lineSeparator());
        }
        writeToBackupFile(RECORD_MODE_FILE_NAME, sb.toString());
    }

    /**
     * Rebuilds a map keyed by file path from the record-mode backup; a missing or empty file
     * yields an empty map, and a later line for the same path replaces the earlier one.
     */
    public static Map<String, FileInfo> restoreFileInfoFromBackupFile() {
        Map<String, FileInfo> fileInfoMap = new HashMap<>(16);
        String needReadBackupFile = isFileInBackupDirectory(RECORD_MODE_FILE_NAME);
        if (Objects.isNull(needReadBackupFile)) {
            HwLog.debug(TAG, "needReadBackupFile == null");
            return fileInfoMap;
        }
        List<String> reader = readFileByLines(needReadBackupFile);
        if (Objects.isNull(reader) || reader.isEmpty()) {
            return fileInfoMap;
        }
        for (String iterator : reader) {
            FileInfo fileInfo = new FileInfo();
            String lineContent = VisualRecorderUtils.replaceBlankEnterChars(iterator);
            // String.split drops trailing empty strings, so the trailing ';' gives exactly seven
            // parts; a line whose last field is empty yields fewer parts and is skipped.
            String[] contentArray = lineContent.split(TAG_SPLIT);
            if (contentArray.length != 7) {
                continue;
            }
            fileInfo.setFilePath(contentArray[0]);
            fileInfo.setAnglePath(contentArray[3]);
            fileInfo.setTransferVoice(contentArray[5]);
            try {
                // Unparsable numbers fall back to -1 for record mode and speech flag, 0 for upload
                // state and 1 for session calibration; the entry is stored only after all four
                // setters ran.
                fileInfo.setRecordMode(ParseUtils.parseLong(contentArray[1], -1L));
                fileInfo.setSpeechFlag(ParseUtils.parseLong(contentArray[2], -1L));
                fileInfo.setIsFileUploaded(ParseUtils.parseLong(contentArray[4], 0L));
                fileInfo.setIsSupportSessionCalibration(ParseUtils.parseLong(contentArray[6], 1L));
                fileInfoMap.put(contentArray[0], fileInfo);
            } catch (NumberFormatException e) {
                HwLog.error(TAG, "restoreFileInfoFromBackupFile: error");
            }
        }
        return fileInfoMap;
    }

    @Nullable
    public static String isFileInBackupDirectory(String backupFileName) {
        if (TextUtils.isEmpty(backupFileName)) {
            return null;
        }
        // curBackupDirectory's absolute path belong to primary storage device.
        String curBackupDirectory = RemainingTimeCalculator.getInstance().getSdcardDirectory()
                + RECORDER_FILE_PATH + BACKUP_DIR;
        if (!createDirectoryIfNeed(curBackupDirectory)) {
            return null;
        }

        HwLog.info(TAG, "isFileInBackupDirectory CreateSuccess");
        String curLogFile = curBackupDirectory + File.separator + backupFileName + TAG_SUFFIX;
        File file = new File(curLogFile);
        boolean isExist = file.exists();
        if (isExist) {
            HwLog.info(TAG, "isFileInBackupDirectory curBackupDirectory1");
            return curLogFile;
        }
        String needReadBackupFile = checkOtherSdcardFile(curLogFile, backupFileName);
        if (Objects.nonNull(needReadBackupFile)) {
            return needReadBackupFile;
        }
        HwLog.info(TAG, "isFileInBackupDirectory curBackupDirectory2");
        return null;
    }

    /**
     * tagUri is read as a local file path. The consumer, which may be null, gets false for empty
     * arguments, an empty file, or no line that TagUtils could parse; otherwise it gets true from
     * the HiVoiceHelper callback whatever the result, since the result is only logged.
     */
    public static void rewriteToJsonFromBackupFile(String tagUri, String filePath, Consumer<Boolean> consumer) {
        if (TextUtils.isEmpty(tagUri) || TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "rewriteToJsonFromBackupFile filename or filePath is empty");
            if (Objects.nonNull(consumer)) {
                consumer.accept(false);
            }
            return;
        }

        List<String> reader = readFileByLines(tagUri);
        if (Objects.isNull(reader) || reader.isEmpty()) {
            if (Objects.nonNull(consumer)) {
                consumer.accept(false);
            }
            return;
        }
        // Raw list because TagUtils returns an Optional of unknown element type.
        List voiceMarkInfoList = new ArrayList<>();
        for (String iterator : reader) {
            String lineContent = VisualRecorderUtils.replaceBlankEnterChars(iterator);
            if (Objects.isNull(lineContent) || TextUtils.isEmpty(lineContent)) {
                continue;
            }
            Optional<?> optionalVoiceMarkInfo = TagUtils.restoreTagFromBackupFile(lineContent);
            if (optionalVoiceMarkInfo.isPresent()) {
                voiceMarkInfoList.add(optionalVoiceMarkInfo.get());
            }
        }
        if (voiceMarkInfoList.isEmpty()) {
            if (Objects.nonNull(consumer)) {
                consumer.accept(false);
            }
            return;
        }

        HiVoiceHelper.addVoiceMarkInfoList(FileUtils.getFileShowNameFromPath(filePath),
                voiceMarkInfoList, result -> {
                    TagUtils.logOnAddingVoiceMarkInfoListCallback(TAG, result);
                    if (Objects.nonNull(consumer)) {
                        consumer.accept(true);
                    }
                });
    }

    /**
     * Finds the ASR backup by hash of hiVoiceFile; returns false when no backup exists and true
     * when it is empty or has been processed. Each line is a Base64 record from
     * addFileToBackupFileList.
     */
    public static boolean reWriteToFileFromBackupFile(String hiVoiceFile, String filePath, String oldFilePath) {
        if (TextUtils.isEmpty(hiVoiceFile) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        String needReadBackupFile = isFileInBackupDirectory(ImageMemoryCacheManager.hashKeyForDisk(hiVoiceFile)
                + ASR_FILE_SUFFIX);
        if (TextUtils.isEmpty(needReadBackupFile)) {
            return false;
        }
        List<String> datas = readFileByLines(needReadBackupFile);
        if (Objects.isNull(datas) || datas.isEmpty()) {
            return true;
        }
        datas.stream().forEach(backupString -> {
            if (TextUtils.isEmpty(backupString) || TextUtils.isEmpty(oldFilePath)) {
                return;
            }
            String oldDir = FileUtils.getFilePathHiVoiceDir(oldFilePath);
            String backup = new String(Base64.getDecoder().decode(backupString));
            // Text before the last SPLIT is the path of the json file the record was taken from.
            String backupNameOld = backup.substring(0, backup.lastIndexOf(SPLIT));
            // Whether the respective recording files are under the same folder.
            String newDir = FileUtils.getFilePathHiVoiceDir(backupNameOld);
            // A record is restored only when its source folder matches oldFilePath's folder; it is
            // then written into filePath's folder.
            if (newDir.equals(oldDir)) {
                newDir = FileUtils.getFilePathHiVoiceDir(filePath);
                reWriteToFileFromBackupContentString(backup, newDir);
            }
        });
        return true;
    }

    /**
     * Writes the content part of one decoded record back as asr.json, asr_speak.json or
     * voice_mark_info.json in newDirPath; the first name found anywhere in the record picks the
     * branch, and empty content writes nothing.
     */
    public static void reWriteToFileFromBackupContentString(String backupString, String newDirPath) {
        if (TextUtils.isEmpty(backupString) || TextUtils.isEmpty(newDirPath)) {
            return;
        }
        int index;
        String contentValue;
        File dir = new File(newDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (backupString.contains("asr.json")) {
            // 9 is the length of "asr.json_". For "/p/asr.json;&&;&&;asr.json_{x}" the first
            // "asr.json_" is the one after SPLIT, so the content is "{x}".
            index = backupString.indexOf("asr.json" + "_") + 9;
            contentValue = backupString.substring(index);
            if (!contentValue.isEmpty()) {
                FileUtils.writeStringToNewFile(dir.getPath(),
                        "asr.json", contentValue);
            }
        } else if (backupString.contains("asr_speak.json")) {
            // 15 is the length of "asr_speak.json_", so the substring starts right after the name
            // prefix.
            index = backupString.indexOf("asr_speak.json" + "_")
                    + 15;
            contentValue = backupString.substring(index);
            if (!contentValue.isEmpty()) {
                FileUtils.writeStringToNewFile(dir.getPath(),
                        "asr_speak.json", contentValue);
            }
        } else if (backupString.contains("voice_mark_info.json")) {
            // 21 is the length of "voice_mark_info.json_", so the substring starts right after the
            // name prefix.
            index = backupString.indexOf("voice_mark_info.json"
                    + "_") + 21;
            contentValue = backupString.substring(index);
            if (!contentValue.isEmpty()) {
                FileUtils.writeStringToNewFile(dir.getPath(),
                        "voice_mark_info.json", contentValue);
            }
        }
    }

    /**
     * Restores every record of the ASR backup for fileName into its original folder under the
     * app's files dir; returns false when no backup exists and true when it is empty or processed.
     */
    public static boolean reWriteToFileFromBackupFileList(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String needReadBackupFile = isFileInBackupDirectory(ImageMemoryCacheManager.hashKeyForDisk(fileName)
                + ASR_FILE_SUFFIX);
        if (TextUtils.isEmpty(needReadBackupFile)) {
            return false;
        }
        List<String> datas = readFileByLines(needReadBackupFile);
        if (Objects.isNull(datas) || datas.isEmpty()) {
            return true;
        }

        datas.stream().forEach(backupString -> {
            String backup = new String(Base64.getDecoder().decode(backupString));
            String backupNameOld = backup.substring(0, backup.lastIndexOf(SPLIT));
            // The target folder is the part of the recorded path from the first
            // Config.HIVOICE_PATH up to, but not including, the last '/', appended to
            // getFilesDir().
            int start = backupNameOld.indexOf(Config.HIVOICE_PATH);
            int end = backupNameOld.lastIndexOf("/");
            String dirOld = backupNameOld.substring(start, end);
            File filesDir = AppUtils.getApp().getFilesDir();
            dirOld = filesDir + dirOld;
            // Records whose folder resolves outside the files dir, for example through ".."
            // segments, are skipped.
            if (!isInsideDirectory(filesDir, dirOld)) {
                HwLog.warn(TAG, "reWriteToFileFromBackupFileList: directory out of files dir");
                return;
            }
            reWriteToFileFromBackupContentString(backup, dirOld);
        });
        return true;
    }

    /**
     * Compares canonical paths; the appended separator keeps a sibling such as "/data/files2" from
     * matching base "/data/files". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, String path) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException ex) {
            HwLog.error(TAG, "isInsideDirectory: error");
            return false;
        }
    }

    /**
     * Deletes whichever ASR backup copy isFileInBackupDirectory finds first, primary before
     * mirror; returns true once a copy was found, even if the delete fails.
     */
    public static boolean removeBackupFile(String fileName) {
        HwLog.warn(TAG, "removeBackupFile: " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String needReadBackupFile = isFileInBackupDirectory(ImageMemoryCacheManager.hashKeyForDisk(fileName)
                + ASR_FILE_SUFFIX);
        if (TextUtils.isEmpty(needReadBackupFile)) {
            return false;
        }
        File file = new File(needReadBackupFile);
        if (file.exists()) {
            file.delete();
        }

        return true;
    }

    /**
     * Reads the file at backupString and appends one Base64 line for "path" + SPLIT + name + "_" +
     * content. The encoding keeps newlines and separators in the json off the backup line, so
     * readFileByLines later gets one record per line. Empty names add nothing; newContent must be
     * a mutable list.
     */
    public static void addFileToBackupFileList(List<String> newContent, String backupString, String name) {
        HwLog.info(TAG, "addFileToBackupFileList start.");
        if (TextUtils.isEmpty(name)) {
            HwLog.info(TAG, "fileStyle is empty.");
            return;
        }
        String record = backupString + SPLIT + name + "_"
                + FileUtils.readFileToString(backupString);
        newContent.add(Base64.getEncoder().encodeToString(record.getBytes()) + System.lineSeparator());

        HwLog.info(TAG, "addFileToBackupFileList end.");
    }


    /**
     * Both temp paths are derived from the recording paths, and each derivation also sends a media
     * scan broadcast, before the rename.
     */
    public static void renameTempVtFile(String oldFileFullName, String newFileFullName) {
        String oldVtPath = RecordBackupUtils.buildShareVtFilePath(oldFileFullName);
        String buildNewFileFullName = RecordBackupUtils.buildShareVtFilePath(newFileFullName);
        renameFile(oldVtPath, buildNewFileFullName);
    }

    /**
     * Renames the tag and ASR backups on primary storage from the old path's hash to the new one,
     * then rewrites the old full path inside them. On the other volume only the tag backup is
     * renamed. Finally the record-mode backup is rebuilt on the io executor.
     */
    public static void renameBackupFiles(String oldFileFullName, String newFileFullName) {
        final String curBackupDirectory= RemainingTimeCalculator.getInstance().getSdcardDirectory()
                + RECORDER_FILE_PATH + BACKUP_DIR;
        if (!createDirectoryIfNeed(curBackupDirectory)) {
            return;
        }
        final String oldTagBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(oldFileFullName) + TAG_FILE_SUFFIX;
        final String newTagBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(newFileFullName) + TAG_FILE_SUFFIX;
        final File tagFile = new File(oldTagBackupPath);
        final File newTagFile = new File(newTagBackupPath);
        // Deleting an existing target first keeps renameTo from failing on an occupied name.
        if (newTagFile.exists()) {
            HwLog.info(TAG, "deleteBackupFiles newTagFile.delete() = " + newTagFile.delete());
        }
        if (tagFile.exists()) {
            boolean isTagFileExists = tagFile.renameTo(newTagFile);
            // Runs even if the rename failed; the new path then has no file, readFileByLines
            // returns an empty list and nothing is written.
            replaceFilePathInText(newTagBackupPath, oldFileFullName, newFileFullName);
            HwLog.info(TAG, "tagFile.renameTo(newTagFile) = " + isTagFileExists);
        }
        final String oldHiVoiceBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(oldFileFullName)
            + ASR_FILE_SUFFIX + TAG_SUFFIX;
        final String newHiVoiceBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(newFileFullName)
            + ASR_FILE_SUFFIX + TAG_SUFFIX;
        final File hivoiceFile = new File(oldHiVoiceBackupPath);
        final File newHiVoiceFile = new File(newHiVoiceBackupPath);
        if (newHiVoiceFile.exists()) {
            HwLog.info(TAG, "deleteBackupFiles newHiVoiceFile.delete() = " + newHiVoiceFile.delete());
        }
        if (hivoiceFile.exists()) {
            boolean isHivoiceFileExists = hivoiceFile.renameTo(newHiVoiceFile);
            replaceFilePathInText(newHiVoiceBackupPath, oldFileFullName, newFileFullName);
            HwLog.info(TAG, "hivoiceFile.renameTo(newHiVoiceFile) = " + isHivoiceFileExists);
        }
        renameOtherCardBackupFile(oldTagBackupPath, oldFileFullName, newFileFullName);
        AppExecutors.io().execute(() -> {
            // The list argument is only null-checked; writeAllInfoIntoBackupFile reads
            // FileListCache's full list itself.
            RecordBackupUtils.writeAllInfoIntoBackupFile(FileListCache.getInstance().getFileList(0));
        });
    }

    /**
     * Same delete-then-rename-then-rewrite for the tag backup on the other volume;
     * oldTagBackupPath only locates that volume.
     */
    private static void renameOtherCardBackupFile(String oldTagBackupPath, String oldFileFullName, String newFileFullName) {
        String otherSdcardName = getOtherSdcardPath(oldTagBackupPath);
        if (Objects.isNull(otherSdcardName)) {
            return;
        }
        File directoryDir = new File(otherSdcardName);
        if (directoryDir.exists()) {
            String oldTagBackupName = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR + File.separator + ImageMemoryCacheManager.hashKeyForDisk(oldFileFullName) + TAG_FILE_SUFFIX;
            File tagFile = new File(oldTagBackupName);
            String newTagBackupName = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR + File.separator + ImageMemoryCacheManager.hashKeyForDisk(newFileFullName) + TAG_FILE_SUFFIX;
            File newTagFile = new File(newTagBackupName);
            if (newTagFile.exists()) {
                HwLog.info(TAG, "deleteOtherCardFile newTagFile.delete() = " + newTagFile.delete());
            }
            if (tagFile.exists()) {
                boolean isTagFileExists = tagFile.renameTo(newTagFile);
                replaceFilePathInText(newTagBackupName, oldFileFullName, newFileFullName);
                HwLog.info(TAG, "otherTagFile.renameTo(newTagFile) = " + isTagFileExists);
            }
        } else {
            HwLog.warn(TAG, "directoryDir not exist,do not need to copy");
        }
    }

    /**
     * Clears any file at the target name, then renames only if the source exists; both results are
     * logged at error level.
     */
    private static void renameFile(String oldFilePath, String newFilePath) {
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
            return;
        }

        File newFile = new File(newFilePath);
        if (newFile.exists()) {
            boolean isDeleteFile = newFile.delete();
            HwLog.error(TAG, "delete file result = " + isDeleteFile);
        }
        File oldFile = new File(oldFilePath);
        if (oldFile.exists()) {
            boolean isRenameToSuccess = oldFile.renameTo(new File(newFilePath));
            HwLog.error(TAG, "renameTo result = " + isRenameToSuccess);
        }
    }


    /**
     * Rewrites the file with every literal occurrence of the old path replaced; an empty or
     * unreadable file is left untouched.
     */
    private static void replaceFilePathInText(String filePath, String oldFileFullName, String newFileFullName) {
        List<String> datas = readFileByLines(filePath);
        if (Objects.isNull(datas) || datas.isEmpty()) {
            return;
        }
        Iterator<String> iterator = datas.iterator();
        String line = null;
        StringBuilder sb = new StringBuilder(18);
        while (iterator.hasNext()) {
            line = iterator.next();
            if (Objects.nonNull(line)) {
                try {
                    // Pattern.quote and Matcher.quoteReplacement make both paths literal, so
                    // "a.m4a" doesn't also match "aXm4a" and a '$' or '\' in the new name isn't
                    // read as a group reference.
                    line = line.replaceAll(Pattern.quote(oldFileFullName), Matcher.quoteReplacement(newFileFullName));
                } catch (IndexOutOfBoundsException ex) {
                    HwLog.error(TAG, "replaceFilePathInText: error");
                }
                // Lines were trimmed when read and are rejoined with the platform line separator,
                // so the rewritten file loses leading and trailing spaces.
                sb.append(line).append(System.lineSeparator());
            }
        }
        writeContent(filePath, sb.toString());
    }

    /**
     * Deletes the tag and ASR backups for a recording on primary storage and the tag backup on the
     * other volume; if the primary backup folder can't be created, nothing is deleted on either
     * volume.
     */
    public static void deleteBackupFiles(String fileNeedDelete) {
        final String curBackupDirectory = RemainingTimeCalculator.getInstance().getSdcardDirectory()
                + RECORDER_FILE_PATH + BACKUP_DIR;
        if (!createDirectoryIfNeed(curBackupDirectory)) {
            return;
        }
        final String curTagBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(fileNeedDelete) + TAG_FILE_SUFFIX;
        final File tagFile = new File(curTagBackupPath);
        if (tagFile.exists()) {
            HwLog.info(TAG, "deleteBackupFiles curTagFile.delete() = " + tagFile.delete());
        }
        final String hiVoiceBackupPath = curBackupDirectory + File.separator + ImageMemoryCacheManager.hashKeyForDisk(fileNeedDelete)
            + ASR_FILE_SUFFIX + TAG_SUFFIX;
        final File hivoiceFile = new File(hiVoiceBackupPath);
        if (hivoiceFile.exists()) {
            HwLog.info(TAG, "deleteBackupFiles hivoiceBackup.delete() = " + hivoiceFile.delete());
        }
        deleteOtherCardFile(curTagBackupPath, fileNeedDelete);
    }

    /**
     * oldTagBackupPath only locates the other volume; only the tag backup named by the hash of
     * fileNeedDelete is removed there.
     */
    private static void deleteOtherCardFile(String oldTagBackupPath, String fileNeedDelete) {
        String otherSdcardName = getOtherSdcardPath(oldTagBackupPath);
        if (Objects.isNull(otherSdcardName)) {
            return;
        }
        File directoryDir = new File(otherSdcardName);
        if (directoryDir.exists()) {
            String deleteTagBackupName = otherSdcardName + RECORDER_FILE_PATH + BACKUP_DIR + File.separator + ImageMemoryCacheManager.hashKeyForDisk(fileNeedDelete) + TAG_FILE_SUFFIX;
            File deleteTagFile = new File(deleteTagBackupName);
            if (deleteTagFile.exists()) {
                HwLog.info(TAG, "deleteOtherCardFile: delete result = " + deleteTagFile.delete());
            }
        } else {
            HwLog.warn(TAG, "directoryDir not exist,don't need to copy");
        }
    }

    /**
     * Returns one serialized tag line per non-null MultiTag from TagUtils, or an empty list when
     * there are none.
     */
    public static List<String> getTagsFromRepo() {
        List<String> tag = new ArrayList<>(16);
        final List<MultiTag> tagUris = TagUtils.getAllTags();
        if (tagUris == null || tagUris.isEmpty()) {
            return tag;
        }
        for (MultiTag tagEntry : tagUris) {
            if (tagEntry == null) {
                continue;
            }
            StringBuilder builder = getNewTag(tagEntry);
            tag.add(builder.toString());
        }
        return tag;
    }

    /**
     * Same seven-field layout as saveDataToTagList, except the quick tag index is a number: a
     * negative index such as -1 is written as "0", never "null".
     */
    private static StringBuilder getNewTag(MultiTag tagEntry) {
        StringBuilder builder = new StringBuilder(18);
        builder.append(tagEntry.getCurFile()).
                append(TAG_SPLIT).
                append(tagEntry.getTagType()).
                append(TAG_SPLIT).
                append(tagEntry.getStartInSession()).
                append(TAG_SPLIT);
        String content = tagEntry.getTextTag().getContent();
        if (Objects.isNull(content)) {
            builder.append(NULL_TAG);
        } else {
            builder.append(content);
        }
        builder.append(TAG_SPLIT);
        String picPath = tagEntry.getPicTag().getContent();
        if (Objects.isNull(picPath)) {
            builder.append(NULL_TAG);
        } else {
            builder.append(picPath);
        }
        builder.append(TAG_SPLIT);

        String copyPicPath = tagEntry.getPicTag().getCopyPicPath();
        if (Objects.isNull(copyPicPath)) {
            builder.append(NULL_TAG);
        } else {
            builder.append(copyPicPath);
        }
        builder.append(TAG_SPLIT);

        long quickTagTextIndex = tagEntry.getQuickTagTextIndex();
        if (quickTagTextIndex < 0) {
            quickTagTextIndex = 0;
        }
        builder.append(quickTagTextIndex).append(TAG_SPLIT).append(System.lineSeparator());
        HwLog.info(TAG, "getNewTag quickIndex: " + quickTagTextIndex + ", content: " + content);
        return builder;
    }

    /**
     * Rewrites the record-mode backup with field three (speech flag) replaced on lines whose path
     * equals fullPath exactly. Example: "/r/a.m4a;1;0;x;0;t;1;" with speechFlag 2 becomes
     * "/r/a.m4a;1;2;x;0;t;1;".
     */
    public static void updateBackUpFileInfo(String fullPath, long speechFlag) {
        if (Objects.isNull(fullPath)) {
            return;
        }
        String needReadBackupFile = isFileInBackupDirectory(RECORD_MODE_FILE_NAME);
        if (Objects.isNull(needReadBackupFile)) {
            return;
        }
        List<String> records = readFileByLines(needReadBackupFile);
        if (Objects.isNull(records) || records.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder(18);
        for (String record : records) {
            String recordContent = VisualRecorderUtils.replaceBlankEnterChars(record);
            String[] contentArray = recordContent.split(TAG_SPLIT);
            // Lines not splitting into seven fields are dropped from the output, so if no line
            // qualifies the backup is emptied.
            if (contentArray.length == 7) {
                sb.append(contentArray[0]).append(TAG_SPLIT).append(contentArray[1])
                        .append(TAG_SPLIT);
                if (fullPath.equals(contentArray[0])) {
                    sb.append(speechFlag).append(TAG_SPLIT);
                } else {
                    sb.append(contentArray[2]).append(TAG_SPLIT);
                }
                sb.append(contentArray[3]).append(TAG_SPLIT).append(contentArray[4])
                        .append(TAG_SPLIT).append(contentArray[5]).append(TAG_SPLIT)
                        .append(contentArray[6]).append(TAG_SPLIT).append(System.lineSeparator());
            }
        }
        // Always writes to primary storage and then mirrors, even when the data was read from the
        // other volume's copy.
        writeToBackupFile(RECORD_MODE_FILE_NAME, sb.toString());
    }

    /**
     * Mode "r" zips the trash directory into clone/trash.zip and opens it for reading. Any other
     * mode prepares clone/trash.zip for restore: with '+' the existing file is kept or created,
     * with 'w' it is recreated empty. Every caught failure and any other mode return an empty
     * Optional.
     */
    public static Optional<ParcelFileDescriptor> handleTrashFiles(Context context, String mode) {
        HwLog.info(TAG, "handleFiles start mode:" + mode);
        if (Objects.isNull(context)) {
            HwLog.error(TAG, "context is null");
            return Optional.empty();
        }
        // Flag bits come from the letters, e.g. "w+" gives MODE_WRITE_ONLY | MODE_APPEND.
        int fileMode = getFileMode(mode);
        try {
            // Only the exact string "r" takes the backup path; "rw" falls through to the restore
            // branches.
            if ("r".equals(mode)) {
                // 源目录
                File recordDirFile = new File(Config.TRASH_RECORD_DIR);
                // 克隆到新目录
                copyFile(context, recordDirFile);
                // 备份时需要备份的zip文件
                File backupDirFile = new File(context.getDataDir() + File.separator + "clone"
                        + File.separator + "trash.zip");
                return getReadFileDescriptor(backupDirFile, fileMode);
            }

            File restoreFile = new File(context.getDataDir(), "clone");
            if (!restoreFile.exists() && !restoreFile.mkdirs()) {
                HwLog.warn(TAG, "restore failed. folder doesn't exist and can't create clone/databases");
                return Optional.empty();
            }
            // 恢复zip文件的保存位置
            File newFile = new File(restoreFile, "trash.zip");
            // '+' is checked before 'w', so "w+" opens in append mode without truncating an
            // earlier zip.
            if (mode.contains("+")) {
                if (!newFile.exists() && !newFile.createNewFile()) {
                    HwLog.warn(TAG, "restore failed. file doesn't exist and can't create new file in append mode");
                    return Optional.empty();
                }
                return Optional.of(ParcelFileDescriptor.open(newFile, fileMode));
            }

            if (mode.contains("w")) {
                return getWriteFileDescriptor(fileMode, newFile);
            }

            HwLog.info(TAG, "do nothing");
            return Optional.empty();
        } catch (FileNotFoundException ex) {
            HwLog.error(TAG, "ParcelFileDescriptor file unknown");
        } catch (IOException ex) {
            HwLog.error(TAG, "failed for io.");
        } catch (Exception e) {
            HwLog.error(TAG, "failed for exception.");
        }

        return Optional.empty();
    }

    /**
     * Always starts from an empty file: an existing file is deleted and recreated; fails with
     * empty if the delete or the creation fails.
     */
    @NonNull
    private static Optional<ParcelFileDescriptor> getWriteFileDescriptor(int fileMode,
                                                         File restoreFile) throws IOException {
        if (Objects.isNull(restoreFile)) {
            HwLog.error(TAG, "restoreFile is null");
            return Optional.empty();
        }
        if (restoreFile.exists()) {
            boolean isDeleteSuccess = restoreFile.delete();
            if (!isDeleteSuccess) {
                HwLog.info(TAG, "restoreFile delete failed");
                return Optional.empty();
            }
            boolean isCreateSuccess = restoreFile.createNewFile();
            HwLog.info(TAG, "when restoreFile is existed. delete file and create new file: " + isCreateSuccess);
            if (isCreateSuccess) {
                return Optional.of(ParcelFileDescriptor.open(restoreFile, fileMode));
            }
        } else {
            boolean isCreateSuccess = restoreFile.createNewFile();
            HwLog.info(TAG, "when restoreFile doesn't exist. create new file: " + isCreateSuccess);
            if (isCreateSuccess) {
                return Optional.of(ParcelFileDescriptor.open(restoreFile, fileMode));
            }
        }
        return Optional.empty();
    }

    /**
     * Opens the zip only when it exists at the given path, else returns empty.
     */
    @NonNull
    private static Optional<ParcelFileDescriptor> getReadFileDescriptor(File backupDirFile,
                                                        int fileMode) throws FileNotFoundException {
        if (Objects.nonNull(backupDirFile) && backupDirFile.exists()) {
            HwLog.info(TAG, "handleFiles backupDirFile is exist");
            return Optional.of(ParcelFileDescriptor.open(backupDirFile, fileMode));
        } else {
            HwLog.warn(TAG, "handleFiles backupDirFile is not exist");
            return Optional.empty();
        }
    }

    /**
     * Each letter adds its flag and other characters are ignored: "r" gives MODE_READ_ONLY, "rw"
     * gives READ_ONLY | WRITE_ONLY, which equals MODE_READ_WRITE, and "" gives 0.
     */
    public static int getFileMode(String mode) {
        int modeBits = 0;
        if (mode.contains("w")) {
            modeBits |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            modeBits |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            modeBits |= ParcelFileDescriptor.MODE_APPEND;
        }
        return modeBits;
    }

    /**
     * A single file becomes a zip with one entry named after it; for a directory only its direct
     * children are added, each under its own name, and subdirectories fail to open and are
     * skipped. A missing source leaves any earlier zip untouched. All exceptions are logged, so
     * the zip may be partial.
     */
    public static void copyFile(Context context, File srcFileDir) {
        try {
            HwLog.info(TAG, "copyFile start...");
            if ((srcFileDir == null) || !srcFileDir.exists()) {
                HwLog.warn(TAG, "copyFile srcFileDir is null or not exist");
                return;
            }
            HwLog.info(TAG, "copyFile srcFileDir is " + srcFileDir.getPath());
            File restoreFile = createDestFile(context, "trash.zip");
            if (restoreFile == null) {
                HwLog.warn(TAG, "copyFile destFile is null");
                return;
            }
            ZipOutputStream zos = null;
            if (srcFileDir.isFile()) {
                try {
                    HwLog.info(TAG, "copyFile destFile:" + restoreFile);
                    // Files.newOutputStream creates the zip or truncates an existing one.
                    zos = new ZipOutputStream(Files.newOutputStream(restoreFile.toPath()));
                    addFileToZip(zos, srcFileDir, srcFileDir.getName());
                } catch (IOException e) {
                    HwLog.info(TAG, "copyFile IOException");
                } finally {
                    if (zos != null) {
                        zos.close();
                    }
                }
            } else {
                try {
                    zos = new ZipOutputStream(Files.newOutputStream(restoreFile.toPath()));
                    File[] fileArray = srcFileDir.listFiles();
                    if (fileArray != null && fileArray.length > 0) {
                        for (File file : fileArray) {
                            addFileToZip(zos, file, file.getName());
                        }
                    }
                } catch (IOException e) {
                    HwLog.info(TAG, "copyFile IOException");
                } finally {
                    if (zos != null) {
                        zos.close();
                    }
                }
            }
            HwLog.info(TAG, "copyFile finish...");
        } catch (Exception ex) {
            HwLog.warn(TAG, "copyFile is error ex:" + ex);
        }
    }

    /**
     * Streams the file into one entry named parenPath in 1024-byte chunks; the entry is closed in
     * finally so the next entry can start even after a read error, which leaves this entry
     * truncated.
     */
    private static void addFileToZip(ZipOutputStream zos, File file, String parenPath) {
        if (zos == null) {
            HwLog.info(TAG, "addFileToZip zipOut is null");
            return;
        }
        if (file == null || !file.exists()) {
            HwLog.info(TAG, "addFileToZip file is null or file is not exists()");
            return;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            ZipEntry zipEntry = new ZipEntry(parenPath);
            zos.putNextEntry(zipEntry);
            byte[] bs = new byte[1024];
            int length;
            while ((length = fis.read(bs)) > 0) {
                zos.write(bs, 0, length);
            }
        } catch (IOException ex) {
            HwLog.info(TAG, "addFileToZip IOException ex:" + ex);
        } finally {
            try {
                zos.closeEntry();
            } catch (IOException ex) {
                HwLog.info(TAG, "addFileToZip finally IOException " + ex);
            }
        }
    }

    /**
     * Ensures the clone folder exists and removes any old file with that name, so the zip is built
     * from scratch; the File is returned without being created, and only a null context gives
     * null.
     */
    private static File createDestFile(Context context, String fileName) {
        if (context == null) {
            HwLog.warn(TAG, "createDestFile context is null");
            return null;
        }
        File cloneDir =  new File(context.getDataDir() + File.separator + "clone");
        if (!cloneDir.exists()) {
            boolean isCreateSuccess = cloneDir.mkdirs();
            HwLog.info(TAG, "copyFile isCreateSuccess:" + isCreateSuccess);
        }
        File destFile = new File(cloneDir, fileName);
        if (destFile.exists()) {
            boolean isDeleteSuccess = destFile.delete();
            HwLog.info(TAG, "createDestFile destFile isDeleteSuccess:" + isDeleteSuccess);
        }
        return destFile;
    }

    /**
     * Removes the clone folder and everything below it; failures are only logged.
     */
    public static void deleteCloneFolder(Context context) {
        if (context == null) {
            HwLog.info(TAG, "deleteCloneFolder context is null");
            return;
        }
        final File cloneDir = new File(context.getDataDir() + File.separator + "clone");
        if (cloneDir.exists()) {
            try {
                deleteFolderWithFiles(cloneDir.toPath());
            } catch (IOException e) {
                HwLog.info(TAG, "deleteCloneFolder IOException");
            }
        }
    }

    /**
     * Reverse ordering puts children before parents, e.g. "clone/trash.zip" is deleted before
     * "clone", so each directory is empty when its turn comes. A failed delete is logged and the
     * walk continues.
     */
    public static void deleteFolderWithFiles(Path paramPath) throws IOException {
        try (Stream<Path> stream = Files.walk(paramPath)) {
            stream.sorted(Comparator.reverseOrder()).forEach(paramRealPath -> {
                try {
                    Files.delete(paramRealPath);
                } catch (IOException e) {
                    HwLog.error(TAG, "failed to delete file");
                }
            });
        }
    }

    /**
     * For each repository record whose file is gone, the database row is removed; its backup files
     * and temp vt file are deleted only when storage permission is held. Records with a null path
     * are skipped, and the elapsed time is logged in milliseconds.
     */
    public static void removeRedundantData() {
        long time = System.currentTimeMillis();
        RecordRepository.getInstance().getAllFileInfoList().stream()
                .map(FileInfo::getFilePath)
                .filter(Objects::nonNull)
                .filter(filePath -> !new File(filePath).exists())
                .forEach(filePath -> {
                    RecordRepository.getInstance().deleteRecord(filePath);
                    if (PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
                        deleteBackupFiles(filePath);
                        RecorderUtils.deleteTempVtFile(filePath);
                    }
                });
        HwLog.info(TAG, "removeRedundantData: delta(ms) = " + (System.currentTimeMillis() - time));
    }
}

/*
 * Exports a recording's tags in two ways. backupTags turns each MultiTag into ContentValues,
 * clamping its time to the recording duration, and writes them to a backup file keyed by a hash of
 * the path. writeTagToFileFromDB loads tags through TagRepository, numbers them per file in order
 * of start time, and writes them as voice_mark_info.json in the hivoice folder. The numbering
 * lives in the shared static S_SORTED_TAG_MAP. sortMultiTagList must fill it before
 * getSequenceNumber reads it, and each call rebuilds it from scratch.
 */
package com.hihonor.soundrecorder.datasource.file;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.visual.MultiTag;
import com.hihonor.soundrecorder.datasource.bean.AsrTagBean;
import com.hihonor.soundrecorder.datasource.db.repository.TagRepository;
import com.hihonor.soundrecorder.util.TagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 标签调用记录操作类
 */
public class TagFilesUtils {
    private static final String TAG = "TagFilesUtils";

    // 按文件路径缓存排序后的标签序号
    private static final Map<String, TreeMap<Long, Integer>> S_SORTED_TAG_MAP =
            new TreeMap<>();

    /**
     * 标签数据备份
     *
     * @param filePath filePath
     * @param duration 录音时长
     * @param tags     tags
     */
    public static void backupTags(String filePath, long duration, List<MultiTag> tags) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // When there are no tags, no backup file is written.
        if (tags != null && !tags.isEmpty()) {
            List<String> tagList = new ArrayList<>(tags.size());
            for (MultiTag tag : tags) {
                ContentValues tagValues = new ContentValues();
                // 超过录音时长的标签时间按录音时长保存
                if (tag.getStartInSession() <= duration) {
                    tagValues.put("time_in_session", tag.getStartInSession());
                    tagValues.put("quick_tag_text_index", tag.getQuickTagTextIndex());
                } else {
                    tagValues.put("time_in_session", duration);
                    tagValues.put("quick_tag_text_index", tag.getQuickTagTextIndex());
                }
                tag.bindTagContent(tagValues, filePath);
                RecordBackupUtils.saveDataToTagList(tagValues, tagList);
            }
            // The backup name is the disk hash key of the path plus "_tag", so each recording has
            // its own backup file.
            RecordBackupUtils.writeToBackupFile(ImageMemoryCacheManager.hashKeyForDisk(filePath) + "_tag",
                    RecordBackupUtils.transferListToString(tagList));
        }
    }

    /**
     * 输出文件对应的标签
     *
     * @param fileInfo fileInfo
     */
    public static void writeTagToFileFromDB(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.info(TAG, "function writeTagToFileFromDB fileInfo is null");
            return;
        }
        String filePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            HwLog.info(TAG, "function writeTagToFileFromDB filePath is null");
            return;
        }

        String dataFrom = fileInfo.getDataFrom();
        String realFilePath = filePath;
        // For a file in either trash, dataFrom gives the folder to write into, but the tags are
        // still looked up by the current path below.
        if (FileUtils.isFileInTrash(realFilePath)
                || FileUtils.isFileInOldTrash(realFilePath)) {
            realFilePath = dataFrom;
        }
        if (TextUtils.isEmpty(realFilePath)) {
            HwLog.warn(TAG, "writeTagToFileFromDB realFilePath isEmpty");
            return;
        }

        boolean isInHiVoiceFileDir = realFilePath.contains(Config.HIVOICE_PATH);
        if (!isInHiVoiceFileDir) {
            HwLog.warn(TAG, "writeTagToFileFromDB realFilePath invalid.");
            return;
        }
        List<MultiTag> multiTags = TagRepository.getInstance().getMultiTagsByFile(fileInfo.getFilePath());
        List<AsrTagBean> asrTagBeans = new ArrayList<>();
        if (multiTags == null || multiTags.isEmpty()) {
            return;
        }
        // 遍历获取对应标签对象并赋值，输出为json文件形式
        sortMultiTagList(multiTags);
        for (MultiTag tag : multiTags) {
            AsrTagBean asrTagBean = new AsrTagBean();
            asrTagBean.setAbsoluteTime(tag.getStartInSession());
            asrTagBean.setDisplayName(TagUtils.getDisplayName(AppUtils.getApp(), tag, ""));
            // The count is the tag's 1-based position by time within its own file, or -1 if its
            // file or time is absent from the map.
            asrTagBean.setCount(getSequenceNumber(tag.getCurFile(), tag.getStartInSession()));
            asrTagBean.setTagData(tag.getCurFile());
            asrTagBean.setType(tag.getTagType());
            asrTagBean.setGroupIndex(0);
            asrTagBeans.add(asrTagBean);
        }
        String json = JsonUtils.getJsonString(asrTagBeans);
        String rootPath = FileUtils.getFilePathHiVoiceDir(realFilePath);
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(json)) {
            HwLog.info(TAG, "The content or other parameters are empty, function execute return");
            return;
        }
        FileUtils.writeStringToNewFile(rootPath, "voice_mark_info.json", json);
        HwLog.info(TAG, "create " + rootPath + " tag json successful");
    }

    private static void sortMultiTagList(List<MultiTag> multiTags) {
        if (multiTags == null) {
            HwLog.info(TAG, "function sortMultiTagList multiTags is null");
            return;
        }
        // Clearing first keeps numbers from an earlier export from carrying over to this one.
        S_SORTED_TAG_MAP.clear();
        for (MultiTag tag : multiTags) {
            if (tag.getCurFile() == null) {
                continue;
            }
            // Tags in the same file with equal start times share one key and so one number. Times
            // 5000, 1000, 5000 give 1000 → 1 and 5000 → 2. Tags with a null file are left out.
            S_SORTED_TAG_MAP.computeIfAbsent(tag.getCurFile(), k -> new TreeMap<>())
                    .put(tag.getStartInSession(), 0);
        }
        for (Map.Entry<String, TreeMap<Long, Integer>> treeMapEntry : S_SORTED_TAG_MAP.entrySet()) {
            int index = 1;
            for (Map.Entry<Long, Integer> nestedEntry : treeMapEntry.getValue().entrySet()) {
                // Numbers rise with time because TreeMap iterates its keys in ascending order.
                nestedEntry.setValue(index);
                index++;
            }
        }
    }

    /**
     * Returns -1 for a null file name, a file absent from the map, or a time not recorded for it.
     */
    private static int getSequenceNumber(String filename, long time) {
        if (filename == null) {
            HwLog.info(TAG, "function getSequenceNumber filename is null");
            return -1;
        }
        TreeMap<Long, Integer> treeMap = S_SORTED_TAG_MAP.get(filename);
        return treeMap != null ? treeMap.getOrDefault(time, -1) : -1;
    }
}

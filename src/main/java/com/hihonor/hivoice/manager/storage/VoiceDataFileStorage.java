/*
 * Stores one recording's ASR result, speaker info and mark list as JSON files in the directory
 * given by getSaveDir, which here is the fixed constructor root and in subclasses may depend on
 * voiceId. Each operation first gets a path from a get...SaveFile helper, which returns null when
 * the directory is missing or is not a directory, and then reads or rewrites the whole file. Marks
 * are edited read-modify-write: getAllMarkInfo parses the full list, the caller changes it, and
 * saveMarkInfo writes it back. The mark methods are synchronized on the instance, and the content
 * methods throw on the main thread via checkWorkThread.
 */
package com.hihonor.hivoice.manager.storage;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * VoiceDataFilePersistence: 语音数据文件持久化管理
 */
public class VoiceDataFileStorage implements IVoiceDataStorage {
    private static final String TAG = "VoiceDataFilePersistence";

    /**
     * Root for every file while getSaveDir is not overridden; if it is null, every file lookup
     * yields null and nothing is read or written.
     */
    private File mSaveRootDir;

    public VoiceDataFileStorage(File saveRootDir) {
        mSaveRootDir = saveRootDir;
    }


    /**
     * 根据index获取唯一水印信息
     *
     * @param index 要获取水印信息的index
     */
    @Nullable
    private VoiceMarkEntity getMarkInfoByCountIndex(int index, List<VoiceMarkEntity> voiceMarkList) {
        if (CollectionUtils.isNullOrEmpty(voiceMarkList)) {
            return null;
        }
        for (VoiceMarkEntity mark : voiceMarkList) {
            if (mark == null) {
                continue;
            }
            if (index == mark.getCount()) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Throws a RuntimeException when MainHandler reports the main thread, so no disk I/O starts
     * there.
     */
    private void checkWorkThread() {
        if (MainHandler.isMainThread()) {
            throw new RuntimeException("should call in work thread");
        }
    }

    /**
     * 获取Count最大值
     *
     * @return int
     */
    private synchronized int getMaxCount(List<VoiceMarkEntity> voiceMarkList) {
        if (CollectionUtils.isNullOrEmpty(voiceMarkList)) {
            return 0;
        }
        int maxCount = 0;
        for (VoiceMarkEntity entity : voiceMarkList) {
            if (entity == null) {
                continue;
            }
            maxCount = Math.max(entity.getCount(), maxCount);
        }
        return maxCount;
    }

    @Override
    @WorkerThread
    @Nullable
    public synchronized List<VoiceMarkEntity> addMarkInfo(String voiceId, List<VoiceMarkEntity> addMarkInfo) {
        checkWorkThread();
        if (CollectionUtils.isNullOrEmpty(addMarkInfo)) {
            LogUtils.logWarn(TAG, "addMarkInfo error!");
            return null;
        }
        List<VoiceMarkEntity> markInfo = getAllMarkInfo(voiceId);
        if (markInfo == null) {
            markInfo = new ArrayList<>();
        }

        List<VoiceMarkEntity> validMarkInfo = new ArrayList<>();
        for (VoiceMarkEntity entity : addMarkInfo) {
            if (entity == null || entity.getCount() <= 0) {
                continue;
            }
            validMarkInfo.add(entity);
        }
        markInfo.addAll(validMarkInfo);
        saveMarkInfo(voiceId, markInfo);
        return validMarkInfo;
    }

    /**
     * Keeps marks whose absolute time in milliseconds lies inside any partition (bounds in
     * microseconds, inclusive) and shifts them left, so the kept partitions form one continuous
     * timeline starting at 0. A partition's shift is the first partition's start plus every gap
     * between consecutive partitions before it.
     */
    @Override
    @WorkerThread
    @Nullable
    public synchronized List<VoiceMarkEntity> cutoutMarkInfo(String voiceId, List<Pair<Long, Long>> partitions) {
        checkWorkThread();
        List<VoiceMarkEntity> voiceMarkList = getAllMarkInfo(voiceId);
        List<VoiceMarkEntity> marks = new ArrayList<>();
        if (CollectionUtils.isNullOrEmpty(voiceMarkList)) {
            return marks;
        }

        // 从第一个partition开始顺延
        long offset = TimeUnit.MICROSECONDS.toMillis(partitions.get(0).first);
        for (int i = 0; i < partitions.size(); i++) {
            Pair<Long, Long> partition = partitions.get(i);

            // 更新偏移（当前partition的首部时间减去上个分区的末端时间）
            if (i - 1 >= 0) {
                // Example: partitions 1,000,000–3,000,000 and 5,000,000–6,000,000 µs give an
                // offset of 1000 ms for the first and 1000 + (5000 − 3000) = 3000 ms for the
                // second, so marks at 2000 and 5500 ms become 1000 and 2500 ms.
                offset += TimeUnit.MICROSECONDS.toMillis(partition.first - partitions.get(i - 1).second);
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // changing offset.
            long currentOffset = offset;

            // 过滤出相关区间水印列表
            List<VoiceMarkEntity> filterMarks = voiceMarkList.stream()
                    .filter(mark -> mark.getAbsoluteTime() >= TimeUnit.MICROSECONDS.toMillis(partition.first)
                            && mark.getAbsoluteTime() <= TimeUnit.MICROSECONDS.toMillis(partition.second))
                    .peek(mark -> mark.setAbsoluteTime(mark.getAbsoluteTime() - currentOffset))
                    .collect(Collectors.toList());

            // The shift is applied to the entities just loaded from the file, and nothing is saved
            // here, so the stored marks keep their original times.
            marks.addAll(filterMarks);
        }
        // Merges marks from all partitions into one order using VoiceMarkEntity's own compareTo.
        Collections.sort(marks);
        return marks;
    }

    @Override
    public void destroy() {
        // Deletes the voiceId hash file in the agent's cache directory, without the main-thread
        // check the content methods make.
        FileUtils.deleteRecursively(new File(getVoiceIdHashFile()));
    }

    @Override
    @WorkerThread
    @Nullable
    public synchronized List<VoiceMarkEntity> getAllMarkInfo(String voiceId) {
        checkWorkThread();
        File file = getMarkSaveFile(voiceId);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            LogUtils.logWarn(TAG, "getMarkInfo target file note exist");
            return null;
        }
        // Reads the whole file and parses it as a JSON array into an ArrayList, which callers then
        // change and pass back to saveMarkInfo.
        String markFileData = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(file));
        Type type = new TypeToken<ArrayList<VoiceMarkEntity>>() {}.getType();
        return (List<VoiceMarkEntity>) JsonUtils.fromJsonWithType(markFileData, type);
    }

    @Override
    @WorkerThread
    public File getAllMarkInfoFile(String voiceId) {
        // Has no checkWorkThread call, so it can be used on any thread to locate the mark file.
        File saveDir = getSaveDir(voiceId);
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid");
            return null;
        }
        File file = new File(saveDir, VOICE_MARK_INFO_FILE_NAME);
        if (!file.exists()) {
            LogUtils.logWarn(TAG, "Mark file does not exist");
            return null;
        }
        return file;
    }

    /**
     * Returns the path even when the file does not exist yet, which saveMarkInfo relies on to
     * create it; null only when the save directory is unusable.
     */
    @Nullable
    public File getMarkSaveFile(String voiceId) {
        File saveDir = getSaveDir(voiceId);
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid");
            return null;
        }
        return new File(saveDir, VOICE_MARK_INFO_FILE_NAME);
    }

    @WorkerThread
    @Nullable
    @Override
    public String getArsMapInfo(String voiceId) {
        checkWorkThread();
        File file = getAsrMapSaveFile(voiceId);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            LogUtils.logWarn(TAG, "getArsMapInfo target file note exist");
            return null;
        }
        return CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(file));
    }

    @Nullable
    public File getAsrMapSaveFile(String voiceId) {
        File saveDir = getSaveDir(voiceId);
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid");
            return null;
        }
        return new File(saveDir, VOICE_ASR_MAP_FILE_NAME);
    }

    /**
     * Ignores voiceId and returns the constructor root; GeneralVoiceDataFileStorage overrides this
     * per voice, and every file helper depends on it.
     */
    public File getSaveDir(String voiceId) {
        return mSaveRootDir;
    }

    @Nullable
    @Override
    public synchronized String getSpeakerInfo(String voiceId) {
        checkWorkThread();
        File file = getSpeakerSaveFile(voiceId);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            LogUtils.logWarn(TAG, "getSpeakerInfo target file note exist");
            return null;
        }
        return CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(file));
    }

    @Nullable
    public File getSpeakerSaveFile(String voiceId) {
        File saveDir = getSaveDir(voiceId);
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid");
            return null;
        }
        return new File(saveDir, VOICE_ASR_SPEAK_FILE_NAME);
    }

    @Override
    public String getVoiceIdHashFile() {
        // Built from the agent's cache directory, independent of voiceId and of getSaveDir.
        File cachePath = NoteHiVoiceAgent.getInstance().getCacheSaveDir();
        return FileUtils.getFileCanonicalPath(cachePath)
                + File.separator + VOICE_ID_HASH_FILE_NAME;
    }

    @Override
    public void removeAsrMap(String voiceId) {
        checkWorkThread();
        File file = getAsrMapSaveFile(voiceId);
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public void removeSpeakerMap(String voiceId) {
        checkWorkThread();
        File file = getSpeakerSaveFile(voiceId);
        if (file != null) {
            file.delete();
        }
    }

    @Override
    @WorkerThread
    @Nullable
    public synchronized List<VoiceMarkEntity> removeVoiceMarkInfo(String voiceId, List<Integer> countIds) {
        checkWorkThread();
        // A null or empty id list returns null without touching the file; otherwise the full list
        // is rewritten even when no id matched.
        if (CollectionUtils.isNullOrEmpty(countIds)) {
            return null;
        }
        List<VoiceMarkEntity> markInfo = getAllMarkInfo(voiceId);
        markInfo = markInfo == null ? new ArrayList<>() : markInfo;
        List<VoiceMarkEntity> removeList = new ArrayList<>();
        Iterator<VoiceMarkEntity> iterator = markInfo.iterator();
        while (iterator.hasNext()) {
            VoiceMarkEntity info = iterator.next();
            // Autoboxes the count to look it up in countIds, so every mark with a matching count
            // is removed, duplicates included.
            if (info == null || !countIds.contains(info.getCount())) {
                continue;
            }
            removeList.add(info);
            // 删除词条
            iterator.remove();
        }

        saveMarkInfo(voiceId, markInfo);
        return removeList;
    }

    @Override
    public synchronized boolean saveAsrMap(String voiceId, String asrMapJson) {
        checkWorkThread();
        // Empty JSON is refused before any file access; otherwise the string goes to saveStrToFile
        // and true is returned without a write result.
        if (TextUtils.isEmpty(asrMapJson)) {
            return false;
        }
        File file = getAsrMapSaveFile(voiceId);
        if (file == null) {
            return false;
        }
        CommonUtils.saveStrToFile(asrMapJson, FileUtils.getFileCanonicalPath(file));
        return true;
    }

    @WorkerThread
    @Override
    @Nullable
    public synchronized List<VoiceMarkEntity> saveMarkInfo(String voiceId, List<VoiceMarkEntity> markInfo) {
        checkWorkThread();
        File file = getMarkSaveFile(voiceId);
        if (file == null) {
            return null;
        }
        // The whole list is written on each save, so callers pass back the full edited list rather
        // than only the changes.
        if (file.exists()) {
            file.delete();
        }
        String jsonString = JsonUtils.toJsonString(markInfo);
        CommonUtils.saveStrToFile(jsonString, FileUtils.getFileCanonicalPath(file));
        return markInfo;
    }

    @Override
    public synchronized boolean saveSpeakerInfo(String voiceId, String speakerInfoJson) {
        checkWorkThread();
        if (TextUtils.isEmpty(speakerInfoJson)) {
            return false;
        }
        File file = getSpeakerSaveFile(voiceId);
        if (file == null) {
            return false;
        }
        CommonUtils.saveStrToFile(speakerInfoJson, FileUtils.getFileCanonicalPath(file));
        return true;
    }

    @Override
    @Nullable
    public synchronized VoiceMarkEntity updateMarkName(String voiceId, String name, int countId) {
        checkWorkThread();
        List<VoiceMarkEntity> markInfo = getAllMarkInfo(voiceId);
        markInfo = markInfo == null ? new ArrayList<>() : markInfo;
        // Renames the first mark whose count equals countId; when none matches, null is returned
        // and nothing is saved.
        VoiceMarkEntity markInfoByCountIndex = getMarkInfoByCountIndex(countId, markInfo);
        if (markInfoByCountIndex == null) {
            return null;
        }

        markInfoByCountIndex.setDisplayName(name);
        // Every rename also sets the type to TEXT_TYPE_EDITED, whatever it was before.
        markInfoByCountIndex.setType(VoiceMarkEntity.TEXT_TYPE_EDITED);
        saveMarkInfo(voiceId, markInfo);
        return markInfoByCountIndex;
    }
}

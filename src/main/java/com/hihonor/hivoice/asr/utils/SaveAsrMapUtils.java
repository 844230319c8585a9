/*
 * Keeps one process-wide instance, reached through Factory.INSTANCE, that holds the cached
 * transcription map, the transcription status and the speaker info for the current root file path.
 * setRootFilePath discards all three whenever the new path differs from the stored one, so the
 * cached content stays tied to a single file path.
 */
package com.hihonor.hivoice.asr.utils;

import android.text.TextUtils;

import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.StringUtils;

//缓存已转写的音频内容
public class SaveAsrMapUtils{
    private static final String TAG = "SaveAsrMapUtils";

    public String cacheAsrMap;
    public TransStatus transStatus;
    public String rootFilePath;
    public String speakerInfo;
    public boolean rootFilePathChanged;
    public String uuid;
    public String traceUuid;

    /**
     * rootFilePathChanged starts true, and both UUIDs are generated once here for the singleton.
     */
    private SaveAsrMapUtils() {
        rootFilePathChanged = true;
        uuid = CommonUtils.getUuid();
        traceUuid = CommonUtils.getUuid();
    }

    public static class Factory {
        public static final SaveAsrMapUtils INSTANCE = new SaveAsrMapUtils();

        private Factory() {}
    }

    public void saveCacheAsrMap(String asrMap) {
        LogUtils.logInfo(TAG, "saveCacheAsrMap:" + StringUtils.toLogString(asrMap));
        this.cacheAsrMap = asrMap;
    }

    public String getCacheAsrMap() {
        LogUtils.logInfo(TAG, "getCacheAsrMap:" + StringUtils.toLogString(this.cacheAsrMap));
        return cacheAsrMap;
    }
    // 保存说话人信息
    public void saveCacheSpeakerInfo(String speakerMap) {
        this.speakerInfo = speakerMap;
        LogUtils.logInfo(TAG, "saveCacheSpeakerInfo:" + StringUtils.toLogString(this.speakerInfo));
    }

    public void setRootFilePath(String rootFilePath) {
        // TextUtils.equals treats two nulls as equal, so passing null while no path is stored
        // counts as unchanged and keeps the cache.
        rootFilePathChanged = !TextUtils.equals(rootFilePath, this.rootFilePath);
        LogUtils.logInfo(TAG, "setRootFilePath:" + rootFilePathChanged + "," + this.rootFilePath + "," + rootFilePath);
        if (rootFilePathChanged) {
            this.cacheAsrMap = "";
            this.transStatus = null;
            this.speakerInfo = null;
        }
        this.rootFilePath = rootFilePath;
    }
}

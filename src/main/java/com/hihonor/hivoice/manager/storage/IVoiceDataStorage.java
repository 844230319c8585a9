/*
 * Defines how per-voice data is persisted: an ASR result string, a speaker-info string and a list
 * of VoiceMarkEntity marks, each kept as JSON under the file names declared here, plus a voiceId
 * hash file that destroy removes. Mark operations find entries by their count value. Most calls
 * are marked for worker threads, and the file-based VoiceDataFileStorage throws when they run on
 * the main thread.
 */
package com.hihonor.hivoice.manager.storage;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;

import java.io.File;
import java.util.List;

/**
 * 语音数据持久化管理
 */
public interface IVoiceDataStorage {
    /**
     * asr源数据文件名
     */
    String VOICE_ASR_MAP_FILE_NAME = "asr.json";

    /**
     * mark文件名
     */
    String VOICE_MARK_INFO_FILE_NAME = "voice_mark_info.json";

    /**
     * 说话人信息文件名
     */
    String VOICE_ASR_SPEAK_FILE_NAME = "asr_speak.json";

    /**
     * voiceId哈希文件名
     */
    String VOICE_ID_HASH_FILE_NAME = "voiceIdHash.json";

    /**
     * 添加mark
     *
     * @return 新增的有效mark列表
     */
    @WorkerThread
    List<VoiceMarkEntity> addMarkInfo(String voiceId, List<VoiceMarkEntity> entities);

    /**
     * 裁剪
     */
    @WorkerThread
    List<VoiceMarkEntity> cutoutMarkInfo(String voiceId, List<Pair<Long, Long>> partitions);

    /**
     * 删除voiceId哈希文件
     */
    void destroy();

    /**
     * 获取全部mark
     *
     * @return mark列表
     */
    @WorkerThread
    List<VoiceMarkEntity> getAllMarkInfo(String voiceId);

    /**
     * In the file-based implementation this returns null both when the voice's directory is
     * unusable and when the mark file has not been created yet, so a non-null result refers to a
     * file that existed when it was checked.
     */
    @WorkerThread
    File getAllMarkInfoFile(String voiceId);

    /**
     * 获取asr结果
     *
     * @return asr结果
     */
    @Nullable
    @WorkerThread
    String getArsMapInfo(String voiceId);

    /**
     * 获取说话人信息
     *
     * @return speaker结果
     */
    @WorkerThread
    String getSpeakerInfo(String voiceId);

    /**
     * 获取voiceId哈希文件路径
     *
     * @return 文件路径
     */
    String getVoiceIdHashFile();

    /**
     * 删除asr结果
     */
    @WorkerThread
    void removeAsrMap(String voiceId);

    /**
     * 删除说话人信息
     */
    @WorkerThread
    void removeSpeakerMap(String voiceId);

    /**
     * 删除mark
     *
     * @return 被删除的mark列表
     */
    @WorkerThread
    List<VoiceMarkEntity> removeVoiceMarkInfo(String voiceId, List<Integer> countId);

    /**
     * 保存asr结果
     *
     * @return 是否保存成功
     */
    @WorkerThread
    boolean saveAsrMap(String voiceId, String asrMapJson);

    /**
     * 保存mark
     *
     * @return 保存的mark列表
     */
    @WorkerThread
    List<VoiceMarkEntity> saveMarkInfo(String voiceId, List<VoiceMarkEntity> entities);

    /**
     * 保存说话人信息
     *
     * @return 是否保存成功
     */
    @WorkerThread
    boolean saveSpeakerInfo(String voiceId, String speakerInfoJson);

    /**
     * 更新mark名称
     *
     * @return 更新名称后的mark
     */
    @WorkerThread
    VoiceMarkEntity updateMarkName(String voiceId, String name, int countId);
}

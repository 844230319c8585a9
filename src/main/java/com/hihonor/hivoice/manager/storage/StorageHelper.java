/*
 * Static shortcuts that pass ASR and speaker read, save and remove calls on to the
 * IVoiceDataStorage that NoteHiVoiceAgent returns, fetched again on every call rather than cached.
 */
package com.hihonor.hivoice.manager.storage;

import androidx.annotation.WorkerThread;

import com.hihonor.hivoice.manager.NoteHiVoiceAgent;

/**
 * StorageHelper
 */
public class StorageHelper {

    /**
     * 获取说话人信息
     */
    @WorkerThread
    public static String getSpeakerInfo(String voiceId) {
        // Follows the storage's threading rule: the file-based storage throws a RuntimeException
        // on the main thread and returns null when the directory or file is missing.
        return NoteHiVoiceAgent.getInstance().getVoiceDataStorage().getSpeakerInfo(voiceId);
    }

    /**
     * asr结果删除
     */
    @WorkerThread
    public static void removeAsrMap(String voiceId) {
        NoteHiVoiceAgent.getInstance().getVoiceDataStorage().removeAsrMap(voiceId);
    }

    /**
     * 说话人信息删除
     */
    @WorkerThread
    public static void removeSpeakerMap(String voiceId) {
        NoteHiVoiceAgent.getInstance().getVoiceDataStorage().removeSpeakerMap(voiceId);
    }

    /**
     * 存储asr结果
     */
    @WorkerThread
    public static boolean saveAsrMap(String voiceId, String asrMapJson) {
        return NoteHiVoiceAgent.getInstance().getVoiceDataStorage().saveAsrMap(voiceId, asrMapJson);
    }

    /**
     * 存储说话人结果
     */
    @WorkerThread
    public static boolean saveSpeakerInfo(String voiceId, String speakerInfoJson) {
        return NoteHiVoiceAgent.getInstance().getVoiceDataStorage().saveSpeakerInfo(voiceId, speakerInfoJson);
    }
}

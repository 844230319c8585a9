package com.hihonor.hivoice.offlineasr;

import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

/**
 * 离线转写与翻译
 */
public interface IOfflineTranslation {


    /**
     * asr map
     * @param voiceId asr id
     */
    default void getAsrMap(String voiceId, @Nullable ValueCallback<String> result) {
    }

    /**
     * asr map
     * @param voiceId asr id
     */
    default void syncAsrMap(String key,String voiceId) {
    }
    /**
     * asr加载状态
     * @param isEnable 是否加载中
     * @param selectLanguage 源语言
     * @param language 目标语言
     * @param voiceId 录音文件id
     * @param groupVoiceId groupId
     */
    default void asrLoading(boolean isEnable, String selectLanguage, String language, String voiceId,
                      String groupVoiceId) {
    }

    /**
     * 同步说话人信息
     * @param voiceId 录音文件id
     * @param asrText asr结果
     */
    default void syncSpeakerInfo(String voiceId, String asrText) {
    }

    /**
     * 同步asr状态
     * @param voiceId 录音文件id
     */
    default void syncAsrState(String voiceId) {
    }

    /**
     * 同步翻译结果
     * @param voiceId 录音文件id
     */
    default void syncAsrTranslate(String voiceId) {
    }

}

/*
 * Builds the map from keys to display text that AiSummaryRenderConfig keeps as its i18n strings.
 * Two static suppliers feed getMap(). innerSupplier turns app string resources into a new HashMap
 * on every call. userSupplier, which setSupplier can replace, returns extra entries and gives an
 * empty map until it is replaced. getMap() asks both suppliers and merges the user entries into
 * the built-in map. Because the suppliers are static, a setSupplier call affects every later
 * getMap() call in the process, while maps already returned stay as they were.
 */
package com.hihonor.hivoice.manager.config;

import android.content.Context;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class I18nMapHelper {
    /**
     * innerSupplier never fills KEY_AI_CALL_SUMMARY_TITLE or KEY_AUDIO_DELETED_TEXT, so their
     * values can come only from a user supplier.
     */
    public static final String KEY_AI_CALL_CONTENT_TITLE = "contentTitle";
    public static final String KEY_AI_CALL_SUMMARY_TITLE = "aiSummaryTitle";
    public static final String KEY_AI_CALL_SUMMARY_TODO_TITLE = "aiSummaryTodoTitle";
    private static final String KEY_ASR_TRANSLATE = "asrtranslate";
    private static final String KEY_DISTINGUI_SHSPEAKERS = "distinguishSpeakers";
    private static final String KEY_ADD_AUDIOTAG = "addAudioTag";
    private static final String KEY_AUDIO_ASR_WORKING = "audioAsrWorking";
    private static final String KEY_AUDIO_ASR_PAUSED = "audioAsrPaused";
    private static final String KEY_VOICE_TOTEXT = "voiceToText";
    private static final String KEY_ASR_MIC_SOURCE = "micSource";

    private static final String KEY_ASR_TEXT_VOICE = "textVoice";

    private static final String KEY_ASR_TEXT_MORE = "textMore";

    public static final String KEY_AUDIO_DELETED_TEXT="deleteText";
    private static final String KEY_ASR_SPEAKER_RECOGNIZING = "speakerRecognizing";
    private static final String KEY_SELECT_SPEAKERS = "selectSpeakers";
    private static final String KEY_ARIA_RECORD = "aria_record";
    private static final String KEY_ARIA_PLAY = "aria_play";
    private static final String KEY_ARIA_PAUSE = "aria_pause";
    private static final String KEY_AI_DECLARATION = "ai_declaration";
    private static final String KEY_SCROLL_BOTTOM = "scroll_bottom";
    private static final String KEY_RESTART_ASR = "restart_asr";
    private static final String RETRANSCRIBE_EMPTY = "retranscribe_empty";
    private static final String KEY_AI_GENERATING = "generating";
    private static final String TAG = "I18nMapHelper";
    /**
     * The default returns a new empty map, so the merge adds nothing until setSupplier installs
     * another supplier.
     */
    private static Supplier<Map<String, String>> userSupplier = new Supplier<Map<String, String>>() {
        @Override
        public Map<String, String> get() {
            return new HashMap<>();
        }
    };
    private static Supplier<Map<String, String>> innerSupplier = new Supplier<Map<String, String>>() {
        @Override
        public Map<String, String> get() {
            // This reads the appContext field directly; when it is null the supplier returns null
            // instead of a partial map, and getMap() then starts from an empty map.
            Context context = ContextUtils.appContext;
            if (context == null) {
                LogUtils.logWarn(TAG, "innerSupplier context is null");
                return null;
            }
            HashMap<String, String> map = new HashMap<>();
            // Only this entry goes through context.getString; the others use
            // ContextUtils.getAppString.
            map.put(KEY_AI_GENERATING, context.getString(R.string.hvc_ai_summary_generating));
            map.put(KEY_ASR_TRANSLATE, ContextUtils.getAppString(R.string.asr_record_to_translation));
            map.put(KEY_DISTINGUI_SHSPEAKERS, ContextUtils.getAppString(R.string.distinguish_speakers));
            map.put(KEY_ADD_AUDIOTAG, ContextUtils.getAppString(R.string.add_audio_tag));
            map.put(KEY_AUDIO_ASR_WORKING, ContextUtils.getAppString(R.string.hvc_audio_asr_working));
            map.put(KEY_AUDIO_ASR_PAUSED, ContextUtils.getAppString(R.string.hvc_audio_asr_paused));
            map.put(KEY_VOICE_TOTEXT, ContextUtils.getAppString(R.string.asr_record_to_text));
            map.put(KEY_ASR_MIC_SOURCE, ContextUtils.getAppString(R.string.audio_source_mic));
            // KEY_ASR_TEXT_VOICE and KEY_ARIA_RECORD are both filled from the same resource,
            // hvc_subtab_recording.
            map.put(KEY_ASR_TEXT_VOICE, ContextUtils.getAppString(R.string.hvc_subtab_recording));
            map.put(KEY_ASR_TEXT_MORE, ContextUtils.getAppString(R.string.ContentDescription_more));
            map.put(KEY_ASR_SPEAKER_RECOGNIZING, ContextUtils.getAppString(R.string.hvc_speaker_recognizing));
            map.put(KEY_SELECT_SPEAKERS, ContextUtils.getAppString(R.string.select_speakers));
            map.put(KEY_AI_CALL_SUMMARY_TODO_TITLE, ContextUtils.getAppString(R.string.hvc_list_to_dos_to_dos));
            map.put(KEY_AI_CALL_CONTENT_TITLE, ContextUtils.getAppString(R.string.hvc_call_summary_origin_text));
            map.put(KEY_ARIA_RECORD, ContextUtils.getAppString(R.string.hvc_subtab_recording));
            map.put(KEY_ARIA_PLAY, ContextUtils.getAppString(R.string.hvc_content_description_audio_play));
            map.put(KEY_ARIA_PAUSE, ContextUtils.getAppString(R.string.hvc_audio_perform_notification_pause_btn));
            map.put(KEY_AI_DECLARATION, ContextUtils.getAppString(R.string.hvc_content_generated_by_ai));
            map.put(KEY_SCROLL_BOTTOM, ContextUtils.getAppString(R.string.hvc_description_scroll_bottom));
            map.put(KEY_RESTART_ASR, ContextUtils.getAppString(R.string.restart_asr));
            map.put(RETRANSCRIBE_EMPTY, ContextUtils.getAppString(R.string.asr_empty_content));
            return map;
        }
    };

    // user-supplied entries override the built-in ones
    public static Map<String, String> getMap() {
        // The inner map is fetched first and is the one that gets mutated and returned. For
        // example, the 21 built-in keys plus a user map of 2 entries, one of them "generating",
        // give 22 entries, with the user's text for "generating".
        Map<String, String> innerMap = innerSupplier.get();
        Map<String, String> userMap = userSupplier.get();
        if (innerMap == null) {
            innerMap = new HashMap<>();
        }
        // A null from a custom supplier is accepted and leaves only the built-in entries.
        if (userMap != null) {
            innerMap.putAll(userMap);
        }
        return innerMap;
    }

    /**
     * A null argument is ignored and the current supplier is kept.
     */
    public static void setSupplier(Supplier<Map<String, String>> supplier) {
        if (supplier != null) {
            // Each call replaces the supplier rather than chaining it, so only the last one set is
            // ever asked.
            userSupplier = supplier;
        }
    }

}

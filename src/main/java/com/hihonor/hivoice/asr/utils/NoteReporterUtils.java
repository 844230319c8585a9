/*
 * Sends usage and failure telemetry through the HiView and HiViewEx reporting APIs. The ASR,
 * translation, AIGC and error-type failure reporters throttle each key to one HiView event per two
 * hours. They read the last report time through PreferenceUtil before sending and write it back
 * after sending. The feature reporters put their fields into an insertion-ordered map and pass it
 * to reportOnceEventWithMap. That method flattens the map into a brace-delimited string and sends
 * it either through reportHiEventByContext, which adds a fixed offset to the event ID, or directly
 * with the ID unchanged.
 */
package com.hihonor.hivoice.asr.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Range;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.PackageUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NoteReporterUtils {

    private static final String TAG = "NoteReporterUtils";


    // 错误原因上报范围限制
    public static final Range<Integer> failureReasonRange = Range.create(1, 5);

    /**
     * Reports an ASR failure tagged with the agent's current source language and, when a context
     * is given, the app version. It sends at most one event per failure reason every two hours;
     * calls inside that window only log.
     */
    public static void reportAsrFailure(Context context, int failureReason) {
        HnAIAgent hnAiAgent = HnAIAgent.getInstance();
        // A null source language is sent as an empty string rather than left out.
        String asrLanguage = hnAiAgent.getSrcLanguage() == null ? "" : hnAiAgent.getSrcLanguage().toString();
        // Each failure reason has its own throttle key; reason 3 gives "ASR3", which
        // PreferenceUtil stores as "doc_error_code_ASR3" in the "common" preferences.
        String key = "ASR" + String.valueOf(failureReason);
        long lastSyncTime = PreferenceUtil.getLastSyncErrorCodeTime(context, key);
        long curTime = System.currentTimeMillis();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms. A key that was never reported reads back as 0, so the
        // difference is the whole current epoch time and the first report always goes out.
        if (curTime - lastSyncTime > 2 * 60 * 60 * 1000) {
            HiEvent event = new HiEvent(907022011);
            event.putString ("ASR_LANGUAGE", asrLanguage);
            event.putInt("FAILURE_REASON", failureReason);
            if(context != null) {
                event.putString("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
            }
            HiView.report(event);
            // The timestamp is written only after HiView.report returns, so the window starts from
            // the last completed report.
            PreferenceUtil.setLastSyncErrorCodeTime(context, key);
        } else {
            LogUtils.logInfo(TAG, "time is not up: ASR");
        }
    }

    /**
     * Reads both languages from the HnAIAgent singleton, turning null into "", then delegates to
     * reportTranslateFailure, which does the throttling.
     */
    public static void reportTranslateFailureByAgent(Context context, int failureReason) {
        HnAIAgent hnAiAgent = HnAIAgent.getInstance();
        String srcLanguage = hnAiAgent.getSrcLanguage() == null? "" : hnAiAgent.getSrcLanguage().toString();
        String dstLanguage = hnAiAgent.getDstTranslateLanguage() != null? hnAiAgent.getDstTranslateLanguage().toString():"";
        reportTranslateFailure(context, failureReason, srcLanguage, dstLanguage);
    }

    /**
     * 上报翻译失败
     * @param context 上下文
     * @param failureReason 失败原因
     * @param srcLanguage 源语言
     * @param dstLanguage 目标语言
     */
    public static void reportTranslateFailure(Context context, int failureReason, String srcLanguage, String dstLanguage) {
        // Keys carry a "TRAN" prefix, so translation reason 3 is throttled apart from "ASR3".
        String key = "TRAN" + String.valueOf(failureReason);
        long lastSyncTime = PreferenceUtil.getLastSyncErrorCodeTime(context, key);
        long curTime = System.currentTimeMillis();
        if (curTime - lastSyncTime > 2 * 60 * 60 * 1000) {
            String saveDstLanguage = dstLanguage == null ? "" : dstLanguage;
            // The TRANSLATE_LANGUAGE value is source, then ">>", then target; a null target leaves
            // the part after ">>" empty.
            StringBuilder translateLanguage = new StringBuilder().append(srcLanguage).append(">>").append(saveDstLanguage);
            HiEvent event = new HiEvent(907022012);
            event.putString("TRANSLATE_LANGUAGE", translateLanguage.toString());
            event.putInt("FAILURE_REASON", failureReason);
            if(context != null) {
                event.putString("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
            }
            HiView.report(event);
            PreferenceUtil.setLastSyncErrorCodeTime(context, key);
        } else {
            LogUtils.logInfo(TAG, "time is not up: TRAN");
        }
    }

    /**
     * Unlike the ASR and translation reporters, this one returns without reporting when the
     * context is null, and it always attaches the app version.
     */
    public static void reportAigcFailure(Context context, int aigcScenes, int failureReason) {
        if (context == null) {
            LogUtils.logError(TAG, "reportAigcFailError context null.");
            return;
        }
        // Scene and reason are joined with no separator; scene 2 with reason 4 gives "AIGC24".
        String key = "AIGC" + String.valueOf(aigcScenes) + String.valueOf(failureReason);
        long lastSyncTime = PreferenceUtil.getLastSyncErrorCodeTime(context, key);
        long curTime = System.currentTimeMillis();
        if (curTime - lastSyncTime > 2 * 60 * 60 * 1000) {
            HiEvent event = new HiEvent(907022010);
            event.putInt("AIGC_SCENES", aigcScenes);
            event.putInt("FAILURE_REASON", failureReason);
            event.putString("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
            HiView.report(event);
            PreferenceUtil.setLastSyncErrorCodeTime(context, key);
        } else {
            LogUtils.logInfo(TAG, "time is not up: AIGC");
        }
    }

    /**
     * 上报记录仪使用的相关功能埋点
     * @param context 上下文
     * @param cardFunction 卡片功能
     * @param aigcScenes AIGC场景
     * @param meetingTemplate 会议模板
     */
    public static void reportAigcCardFunction(Context context, int cardFunction, int aigcScenes, String meetingTemplate) {
        if (context == null) {
            LogUtils.logError(TAG, "reportAigcCardFunction context null.");
            return;
        }
        // LinkedHashMap keeps insertion order, and that order becomes the field order in the
        // reported string.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("CARD_FUNCTION", cardFunction);
        map.put("AIGC_SCENES", aigcScenes);
        map.put("AIGC_MEETING_TEMPLATE", meetingTemplate);
        map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
        // The true flag routes the event through reportHiEventByContext, so 880 goes out as
        // 990710880; there is no time throttle, so every call reports.
        NoteReporterUtils.reportOnceEventWithMap(context, 880, map, true);
    }

    /**
     * 上报asr错误原因
     * @param context 上下文
     * @param reason 错误原因
     */
    public static void reportErrorReason(Context context, int reason) {
        // 仅上报范围内的错误原因
        if (failureReasonRange.contains(reason)) {
            // Range.create(1, 5) includes both ends, so reasons 1 through 5 pass; reason 3 is sent
            // as "{reason:3}" under 702 plus the offset, which is 990710702.
            reportHiEventByContext(context, 702, String.format(Locale.ROOT,"{reason:%d}", reason));
        } else {
            LogUtils.logInfo(TAG, "Ignore non-standard error reporting : " + reason);
        }
    }

    /**
     * 上报异常类型,导致无法识别的异常（通过errorType, ASRStatus和scenes一起分析）
     * @param context 上下文
     * @param errorType 错误类型码
     * @param state 上报状态
     * @param scenes 上报业务功能页面
     */

    public static void reportErrorType(Context context, int errorType, int state, String scenes) {
        // The key is the bare error type with no prefix, for example "12", so it is throttled
        // separately from the prefixed ASR, TRAN and AIGC keys.
        String key = String.valueOf(errorType);
        long lastSyncTime = PreferenceUtil.getLastSyncErrorCodeTime(context, key);
        long curTime = System.currentTimeMillis();
        //2小时错误上报时间间隔
        if (curTime - lastSyncTime > 2 * 60 * 60 * 1000) {
            // The context is used only for the throttle lookups; no version or package field is
            // attached to this event.
            HiEvent event = new HiEvent(907022009).putInt("errorType", errorType);
            event.putInt("ASRStatus", state);
            event.putString("scenes", scenes);
            HiView.report(event);
            PreferenceUtil.setLastSyncErrorCodeTime(context, String.valueOf(errorType));
        } else {
            LogUtils.logInfo(TAG, "time is not up: " + errorType);
        }
    }

    /**
     * 上报语音识别格式事件
     *
     * @param context 用于埋点的上下文
     * @param countryIso ASR语言
     */
    public static void reportAsrLanguageType(Context context, String countryIso) {
        if (context == null) {
            LogUtils.logError(TAG, "reportAsrLanType context null.");
            return;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ASR_LANGUAGE", countryIso);
        map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
        // Event 805 takes the offset path, which makes it 990710805, and it is sent on every call
        // with no throttle.
        NoteReporterUtils.reportOnceEventWithMap(context, 805, map, true);
        LogUtils.logError(TAG, "reportAsrLanType context end");
    }

    /**
     * 识音时长统计
     *
     * @param context 用于埋点的上下文
     * @param type 语音转文字类型
     * @param recordSize 语音文件大小，单位B
     * @param recordDuration 语音时长，单位ms
     * @param language 识别语言编码, 例如 "zh-CN"
     * @param time 总耗时，单位ms
     */
    public static void reportOfflineRecognizeDuration(
            Context context, int type, long recordSize, long recordDuration, String language, long time) {
        if (context == null) {
            LogUtils.logError(TAG, "reportOfflineRecognizeDuration context null.");
            return;
        }
        LogUtils.logInfo(TAG, "reportOfflineRecognizeDuration.");
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("TYPE", type);
        map.put("RECORD_SIZE", recordSize);
        map.put("RECORD_DURATION", recordDuration);
        map.put("LANGUAGE", language);
        map.put("TIME", time);
        map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
        // With false, 990190338 is sent through HiViewEx as given, without the offset that
        // reportHiEventByContext adds.
        NoteReporterUtils.reportOnceEventWithMap(
                context, 990190338, map, false);
    }

    /**
     * 离线多语识别状态上报统计
     *
     * @param context 用于埋点的上下文
     * @param type 语音转类型
     * @param status 转写状态
     * @param language 识别语言编码, 例如 "zh-CN"
     * @param hasText 是否有文本(单语/多语)转写出来
     * @param audioSize 音频大小
     * @param audioDuration 音频时长, 单位毫秒
     * @param audioType 音频类型
     */
    public static void reportOfflineRecognizeStatus(Context context, int type, int status,
                                                    String language, int hasText, int audioSize, int audioDuration, String audioType) {
        if (context == null) {
            LogUtils.logError(TAG, "reportOfflineRecognizeStatus context null.");
            return;
        }
        LogUtils.logInfo(TAG, "reportOfflineRecognizeStatus.");
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("TYPE", type);
        map.put("STATUS", status);
        map.put("LANGUAGE", language);
        map.put("HAS_TEXT", hasText);
        map.put("AUDIO_SIZE", audioSize);
        map.put("AUDIO_DURATION", audioDuration);
        map.put("AUDIO_TYPE", audioType);
        // A null or empty language or audio type is left out of the string by
        // reportOnceEventWithMap; numeric fields are always included.
        map.put("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
        map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
        NoteReporterUtils.reportOnceEventWithMap(
                context, 921, map, true);
    }

    /**
     * 语音布局事件埋点
     *
     * @param context 用于埋点的上下文
     * @param operationType 操作类型
     * @param extra 描述
     */
    public static void reportVoiceLayoutEvent(Context context, int operationType, String extra) {
        if (context == null) {
            LogUtils.logError(TAG, "reportVoiceLayoutEvent context null.");
            return;
        }
        // Returns silently, without logging, whenever PackageUtils.isSoundRecorder reports false.
        if (!PackageUtils.isSoundRecorder(context)) {
            return;
        }
        LogUtils.logInfo(TAG, "reportVoiceLayoutEvent.");
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("TYPE", operationType);
        map.put("DES", extra);
        map.put("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
        // Sent under the raw ID 990190337, without the offset.
        NoteReporterUtils.reportOnceEventWithMap(
                context, 990190337, map, false);
    }

    /**
     * 上报通话相关埋点
     * @param type 类型
     * @param thread 错误
     * @param subThread 子错误
     * @param des 描述
     */
    public static void reportCallEvent(int type, int thread, int subThread,  String des) {
        // Needs no context and has no throttle; every call sends one HiView event.
        HiEvent event = new HiEvent(907003019);
        event.putInt("TYPE", type);
        // The call ID, session ID and the time and length counters are fixed to empty strings and
        // zeros; only type, the two error codes and the description vary.
        event.putString("CALL_ID", "");
        event.putString("SESSION_ID", "");
        event.putInt("RECORD_TIME", 0);
        event.putInt("SUBTITLE_LENGTH", 0);
        event.putInt("INPUT_TOTAL", 0);
        event.putInt("INPUT_LENGTH", 0);
        event.putInt("ERROR", thread);
        event.putInt("SUB_ERROR", subThread);
        event.putString("DESCRIPTION", des);
        HiView.report(event);
    }

    /**
     * 按上下文上报事件
     * @param context 上下文
     * @param eventId 事件ID，上报时加上固定偏移
     * @param des 事件内容
     */
    public static void reportHiEventByContext(Context context, int eventId, String des) {
        // Sends des as free-form content under eventId + 990710000, so 702 becomes 990710702.
        if (context == null) {
            LogUtils.logWarn(TAG, "reportHiEventByContext context is null");
            return;
        }
        // A null description is sent as an empty string.
        if(TextUtils.isEmpty(des)) {
            des = "";
        }
        try {
            // If the HiViewEx extension classes are missing at runtime, the NoClassDefFoundError
            // or NoExtAPIException is logged and the event is dropped.
            HiViewEx.report(HiViewEx.byContent(eventId + 990710000,
                    context, des));
        } catch (NoExtAPIException | java.lang.NoClassDefFoundError noClassDefFoundError) {
            LogUtils.logError(TAG, "NoClassDefFoundError");
        }
    }


    /**
     * 手动设置字段内容(map类型，可支持不同类型的数据)
     * @param context 上下文
     * @param eventId 事件ID
     * @param eventMap 字段map
     */
    public static void reportOnceEventWithMap(Context context, int eventId, HashMap<String, Object> eventMap, boolean isRepeatedOnce) {
        // Flattens eventMap into one string in the map's iteration order and sends it.
        // isRepeatedOnce chooses between the offset path through reportHiEventByContext and a
        // direct send with eventId as given.
        if (context == null) {
            LogUtils.logWarn(TAG, "reportOnceEventWithMap error");
            return;
        }
        if (eventMap == null || eventMap.isEmpty()) {
            LogUtils.logWarn(TAG, "reportOnceEventWithMap map is null");
            return;
        }
        StringBuilder eventBuilder = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
            String eventName = entry.getKey();
            Object eventValue = entry.getValue();
            // Entries with an empty key or a null value are skipped, and so are empty string
            // values below.
            if (TextUtils.isEmpty(eventName) || eventValue == null) {
                continue;
            }
            if (eventValue instanceof String) {
                if (TextUtils.isEmpty((String) eventValue)) {
                    continue;
                }
                // Keys stay unquoted, while string values are trimmed and wrapped in double
                // quotes; TYPE=2 with DES=" up " yields {TYPE:2,DES:"up"}.
                eventBuilder.append(eventName).append(":")
                        .append(String.format(Locale.ROOT, "\"%s\"", ((String) eventValue).trim()));
            } else {
                eventBuilder.append(eventName).append(":").append(eventValue);
            }
            // Every kept entry adds a trailing comma, and the last one is removed after the loop.
            eventBuilder.append(",");
        }
        // A length of 1 means only "{" was written because every entry was skipped, so nothing is
        // sent.
        if (eventBuilder.length() <= 1) {
            LogUtils.logWarn(TAG, "reportOnceEventWithMap map is null");
            return;
        }
        eventBuilder.deleteCharAt(eventBuilder.length() - 1);
        eventBuilder.append("}");
        if (isRepeatedOnce) {
            reportHiEventByContext(context, eventId, eventBuilder.toString());
        } else {
            String eventContent = eventBuilder.toString();
            if (TextUtils.isEmpty(eventContent)) {
                eventContent = "";
            }
            try {
                HiViewEx.report(HiViewEx.byContent(eventId, context, eventContent));
            } catch (NoClassDefFoundError | NoExtAPIException e) {
                LogUtils.logError(TAG, "NoClassDefFoundError");
            }
        }
    }
}

/*
 * Turns string report ids into numeric operate codes and sends them as one-off events through
 * NoteReporterUtils. Three static maps group the ids, and the first map holding the id decides the
 * event number (457, 458 or 459) and which extra fields are read from the JSON data. Each event
 * carries SOURCE, OPERATE and the app's package name, plus TAB or INFO depending on the group.
 * Nothing is sent while ContextUtils.appContext is null. report returns true on every path, so a
 * wrapper never sees this reporter decline.
 */
package com.hihonor.hivoice.datareport;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.PackageUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 默认上报实现类
 */
public class DefaultDataReporter implements IDataReporter {

    /**
     * Keys are report ids and values are the OPERATE codes sent. The static block fills the maps,
     * and because they are public and mutable, other code can add ids at runtime.
     */
    public static Map<String, Integer> asrControlIds = new HashMap<>();
    public static Map<String, Integer> tagWindowIds = new HashMap<>();
    public static Map<String, Integer> audioSettingIds = new HashMap<>();

    static {
        // 定义的id都从1开始根据顺序递增
        asrControlIds.put("asr_control_asr", 1);
        asrControlIds.put("asr_control_mark_list", 2);
        asrControlIds.put("asr_control_meeting_summary", 3);
        asrControlIds.put("asr_control_audio_setting", 4);
        asrControlIds.put("asr_control_coherence", 5);
        asrControlIds.put("asr_control_show_asr_content", 6);
        asrControlIds.put("wave_control_show_asr_text", 7);

        tagWindowIds.put("tag_window_batch_edit", 1);
        tagWindowIds.put("tag_window_share", 2);
        tagWindowIds.put("tag_window_rename", 3);
        tagWindowIds.put("tag_window_delete", 4);

        audioSettingIds.put("audio_setting_window_edit", 1);
        audioSettingIds.put("audio_setting_window_skip_mute", 2);
        audioSettingIds.put("audio_setting_window_play_speed", 3);
    }

    @Override
    public boolean report(String reportId, JsonObject data) {
        // An empty or null id is logged and still counted as handled by returning true.
        if (TextUtils.isEmpty(reportId)) {
            LogUtils.logError("DefaultDataReporter", "onReport reportId is null");
            return true;
        }

        LogUtils.logError("DefaultDataReporter", "onReport reportId:" + reportId);

        // Groups are checked in this order, so an id present in more than one map is reported only
        // for the first.
        if (asrControlIds.containsKey(reportId) && asrControlIds.get(reportId) != null) {
            Integer operateId = asrControlIds.get(reportId);
            if (operateId == null) {
                LogUtils.logError("DefaultDataReporter", "onReport operateId is null");
                return true;
            }

            Context context = ContextUtils.appContext;
            // SOURCE is read from data with -1 passed as the fallback. OPERATE is the mapped code;
            // for example, asr_control_coherence gives 5.
            int source = JsonUtils.getInt(data, "SOURCE", -1);
            int operate = operateId;
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportVoiceCardControlClick context null.");
            } else {
                LogUtils.logInfo("NoteReporterUtils", "reportVoiceCardControlClick.");
                // A LinkedHashMap keeps the parameters in insertion order when they are passed on.
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("SOURCE", source);
                params.put("OPERATE", operate);
                params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 457, params, true);
            }
        } else if (tagWindowIds.containsKey(reportId)) {
            Integer operateId = tagWindowIds.get(reportId);
            if (operateId == null) {
                LogUtils.logError("DefaultDataReporter", "onReport operateId is null");
                return true;
            }

            Context context = ContextUtils.appContext;
            int source = JsonUtils.getInt(data, "SOURCE", -1);
            int operate = operateId;
            // Example: tag_window_share sends event 458 with the SOURCE read from data, OPERATE 2,
            // TAB read with fallback -1, and the package name.
            int tab = JsonUtils.getInt(data, "TAB", -1);
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportVoiceCardControlClick context null.");
            } else {
                LogUtils.logInfo("NoteReporterUtils", "reportVoiceCardControlClick.");
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("SOURCE", source);
                params.put("OPERATE", operate);
                params.put("TAB", tab);
                params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 458, params, true);
            }
        } else if (audioSettingIds.containsKey(reportId)) {
            Integer operateId = audioSettingIds.get(reportId);
            if (operateId == null) {
                LogUtils.logError("DefaultDataReporter", "onReport operateId is null");
                return true;
            }

            Context context = ContextUtils.appContext;
            int source = JsonUtils.getInt(data, "SOURCE", -1);
            int operate = operateId;
            // INFO is read as a string with an empty-string fallback, and only this group sends
            // it.
            String info = JsonUtils.getString(data, "INFO", "");
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportAudioSettingWindowClick context null.");
            } else {
                LogUtils.logInfo("NoteReporterUtils", "reportAudioSettingWindowClick.");
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("SOURCE", source);
                params.put("OPERATE", operate);
                params.put("INFO", info);
                params.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 459, params, true);
            }
        }

        // Ids that are in none of the maps fall through to here and are reported as handled
        // without anything being sent.
        return true;
    }
}

package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.storage.SummaryDataStorage;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.audio.edit.tag.TagRepo;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.I18nMapHelper;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hosts the voice panel's web content and drives it through mJsBridge. Nearly every call builds a
 * JavaScript call as a string and invokes it on "voiceBridge.". Methods that do not check
 * mJsBridge for null require it to be set first.
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout
        , EditButtonView.OnButtonClickListener
{
    private static final String TAG = "SmartVoiceLayout";
    private VoicePanelJsBridge mJsBridge;
    /**
     * Starts as an empty anonymous implementation, so the field is non-null until something else
     * is assigned.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {};
    private String mAudioFilePath;
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    private AudioSettingsLayout mAudioSettingsView;


    /**
     * Concatenation yields the literal call getAsrMapReduced(false).
     */
    private void requestAsrMapReduced(ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getAsrMapReduced(" + false + ")", "voiceBridge.", voiceBridge);
    }


    /**
     * The filter is placed between single quotes as-is; for example, true and "abc" give
     * getAsrMapReduced(true,'abc').
     */
    private void requestAsrMapReducedFiltered(boolean isReformatted, String filter, ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getAsrMapReduced(" + isReformatted + ",'" + filter + "')", "voiceBridge.", voiceBridge);
    }

    /**
     * Same as the filtered request with a third argument; for example,
     * getAsrMapReduced(true,'abc',false).
     */
    private void requestAsrMapReducedFlagged(boolean isReformatted, String filter, boolean b, ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getAsrMapReduced(" + isReformatted + ",'" + filter + "'," + b + ")", "voiceBridge.",
                voiceBridge);
    }

    private void requestAsrText(ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getAsrText()", "voiceBridge.", voiceBridge);
    }

    private void requestBlockText(ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getBlockText()", "voiceBridge.", voiceBridge);
    }

    private void requestControlHeight(ValueCallback<String> voiceBridge) {
        mJsBridge.callJsMethod("getElementClientRect('" + "control" + "')", "voiceBridge.", voiceBridge);
    }

    /**
     * The JS side always receives both keys, and "list" is always empty here, as in
     * {"data":[...],"list":[]}.
     */
    private void sendAsrResults(List list) {
        if (mJsBridge != null) {
            Map<String, List> map = new HashMap<>();
            map.put("data", list);
            List lastList = new ArrayList<>();
            map.put("list", lastList);
            String json = JsonUtils.toJsonString(map);
            // The JSON carries recognized text, so only a desensitized form is logged.
            LogUtils.logInfo("VoicePanelJsBridge", "onAsrResults:" + StringUtils.desensitize(json));
            mJsBridge.callJsMethod("onAsrResults(" + json + ")", "voiceBridge.", null);
        }
    }

    /**
     * A null pause list is replaced by an empty one, so "list" is always sent as an array.
     */
    private void sendAsrResultsV2(List asrContents, List asrContentsWhenPause) {
        if (mJsBridge != null) {
            Map<String, List> map = new HashMap<>();
            map.put("data", asrContents);
            List lastList = asrContentsWhenPause;
            if (lastList == null) {
                LogUtils.logWarn("VoicePanelJsBridge", "onAsrResults asrContentsWhenPause is null.");
                lastList = new ArrayList<>();
            }
            map.put("list", lastList);
            String json = JsonUtils.toJsonString(map);
            LogUtils.logInfo("VoicePanelJsBridge", "onAsrResults v2:" + StringUtils.desensitize(json));
            mJsBridge.callJsMethod("onAsrResults(" + json + ")", "voiceBridge.", null);
        }
    }

    private void sendTranslateResult(String result) {
        // The result is inserted as a JavaScript expression, so it must already be a valid literal
        // such as JSON.
        mJsBridge.callJsMethod("onTranslateResult(" + result + ")", "voiceBridge.", null);
    }

    /**
     * Popups are dismissed and the listener detached before the reference is dropped, so the old
     * view cannot call back into this layout.
     */
    private void releaseAudioSettings() {
        if (mAudioSettingsView != null) {
            mAudioSettingsView.dismissPopups();
            mAudioSettingsView.itemClickListener = null;
        }
        mAudioSettingsView = null;
    }

    private void removeTips(String key) {
        // Unlike the callJsMethod callers, this passes the key through toJsString instead of
        // concatenating it.
        mJsBridge.callJsFunction("removeTips", mJsBridge.toJsString(key), null);
    }

    /**
     * A null or empty list returns before anything is sent to the panel or to TagRepo.
     */
    private void handleMarkInfoRequest(List infos) {
        LogUtils.logWarn(TAG, "requestAllMarkInfo empty");
        if (CollectionUtils.isNullOrEmpty(infos)) {
            return;
        }
        String json = JsonUtils.toJsonString(infos);
        syncMarkInfo(json);
        // Sync the tags of the current recording unless a sync is already running
        TagRepo tagRepo = TagRepo.INSTANCE;
        String audioFilePath = mAudioFilePath;
        // An empty path skips the tag sync; the mark list has still been sent above.
        if (TextUtils.isEmpty(audioFilePath)) {
            Log.i("TagRepo", "Tags had synced.");
        } else if (tagRepo.isSyncing) {
            Log.i("TagRepo", "Not to sync tags is syncing .");
        } else {
            // The path and flag are set before saving, so a call arriving during the save sees
            // isSyncing and skips.
            tagRepo.syncPath = audioFilePath;
            tagRepo.isSyncing = true;
            Log.i("TagRepo", "syncTags mPath: " + tagRepo.syncPath);
            tagRepo.saveTags(tagRepo.convertToTags(audioFilePath, infos));
            // After saving, tagList is replaced by pendingTagList, and observers are then told to
            // redraw.
            tagRepo.tagList.clear();
            tagRepo.tagList.addAll(tagRepo.pendingTagList);
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
        }
    }

    /**
     * Stored under "type_ai_summary_block". With a dataType of "markdown", the markdown content
     * and slate JSON are kept. Any other dataType, including a missing one (which defaults to ""),
     * keeps contentHTML instead.
     */
    private void saveAiBlockData(String data) {
        if (mVoiceLayoutCallback == null || mVoiceLayoutCallback.getAiSummaryManager() == null) {
            LogUtils.logWarn(TAG, "onFinish saveData null");
            return;
        }
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        JsonObject json = JsonUtils.parseJsonObject(data);
        if (json == null) {
            LogUtils.logWarn(TAG, "onFinish saveData json is null");
            return;
        }
        String slateJson = "";
        String dateType = JsonUtils.getString(json, "dataType", "");
        String templateId = "call-summary-normal";
        LogUtils.logInfo(TAG, "saveAIBlockData templateId:" + templateId + "," + dateType);
        if (TextUtils.isEmpty(templateId)) {
            LogUtils.logWarn(TAG, "saveAIBlockData templateId is null");
            return;
        }
        AiBlockData aiBlockData = new AiBlockData(templateId);
        if ("markdown".equals(dateType)) {
            aiBlockData.setMarkDown(JsonUtils.getString(json, "content", ""));
            JsonElement slate = json.get("slateJson");
            if (slate != null) {
                slateJson = JsonUtils.toJsonString(slate);
            }
            LogUtils.logInfo(TAG, "saveAIBlockData slateJson:" + StringUtils.desensitize(slateJson));
            // slateJson stays "" when the field is absent, and it is stored only when it parses to
            // a non-empty array; "[]" is not stored.
            if (!JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(slateJson))) {
                aiBlockData.setSlateJson(slateJson);
            }
        } else {
            aiBlockData.setContentHTML(JsonUtils.getString(json, "contentHTML", ""));
        }
        // The title is looked up under the "aiSummaryTitle" key of the i18n map.
        aiBlockData.setTitle(CollectionUtils.getValue(I18nMapHelper.getMap(), "aiSummaryTitle"));
        SummaryDataStorage dataStorage = aiSummaryManager.getDataStorage();
        dataStorage.storage.put("type_ai_summary_block", JsonUtils.toJsonString(aiBlockData));
    }

    private void saveAsrCacheMapData() {
        // Only a value that is non-empty and not the text "null" is cached.
        mJsBridge.callJsMethod("getAsrMapCache(false)", "voiceBridge.", value -> {
            if (value != null
                    && !TextUtils.isEmpty(value.toString())
                    && !"null".equals(value.toString())) {
                SaveAsrMapUtils.Factory.INSTANCE.saveCacheAsrMap(value.toString());
                LogUtils.logInfo(TAG, "saveAsrCacheMapData value");
            }
        });
        mJsBridge.getSpeakerInfoCache(value -> {
            if (value != null
                    && !TextUtils.isEmpty(value.toString())
                    && !"null".equals(value)) {
                SaveAsrMapUtils.Factory.INSTANCE.saveCacheSpeakerInfo(value.toString());
                LogUtils.logInfo(TAG, "saveCacheSpeakerInfo value = ");
            }
        });
    }

    /**
     * The consumer receives "" for a null, empty or "null" value, or for a bean whose list is
     * empty. Otherwise it receives the raw string before the callback persists it. The callback
     * runs only on that path.
     */
    private void saveAsrMapData(final Consumer<String> consumer, final Object value) {
        if (value == null
                || TextUtils.isEmpty(value.toString())
                || "null".equals(value.toString())) {
            LogUtils.logWarn(TAG, "saveAsrMapData value is null");
            if (consumer != null) {
                consumer.accept("");
            }
            return;
        }
        LogUtils.logInfo(TAG, "saveAsrMapData, value:" + value.toString().length());
        SaveAsrBean saveAsrBean = JsonUtils.fromJson(value.toString(), SaveAsrBean.class);
        if (saveAsrBean == null || CommonUtils.isEmpty(saveAsrBean.getList())) {
            LogUtils.logWarn(TAG, "saveAsrMapData saveAsrBean is empty");
            if (consumer != null) {
                consumer.accept("");
            }
            return;
        }
        if (consumer != null) {
            consumer.accept(value.toString());
        }
        mVoiceLayoutCallback.saveAsrMapData(value.toString());
    }

    /**
     * Always treated as markdown with no dataType check. It gets no title and is stored under
     * "type_ai_summary_todo_block".
     */
    private void saveTodoBlockData(String data) {
        if (mVoiceLayoutCallback == null || mVoiceLayoutCallback.getAiSummaryManager() == null) {
            LogUtils.logWarn(TAG, "onFinish saveData null");
            return;
        }
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        JsonObject json = JsonUtils.parseJsonObject(data);
        if (json == null) {
            LogUtils.logWarn(TAG, "onFinish saveData json is null");
            return;
        }
        AiBlockData aiBlockData = new AiBlockData("call-summary-normal");
        aiBlockData.setMarkDown(JsonUtils.getString(json, "content", ""));
        String slateJson = "";
        JsonElement slate = json.get("slateJson");
        if (slate != null) {
            slateJson = JsonUtils.toJsonString(slate);
        }
        LogUtils.logInfo(TAG, "saveTodoBlockData slateJson:" + StringUtils.desensitize(slateJson));
        if (!JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(slateJson))) {
            aiBlockData.setSlateJson(slateJson);
        }
        SummaryDataStorage dataStorage = aiSummaryManager.getDataStorage();
        dataStorage.storage.put("type_ai_summary_todo_block", JsonUtils.toJsonString(aiBlockData));
    }

    private void scrollAsrListBottom(boolean smooth) {
        // These are the CSS scroll-behavior values, giving for example scrollAsrList(1,'smooth').
        String behavior = smooth ? "smooth" : "auto";
        mJsBridge.callJsMethod("scrollAsrList(1,'" + behavior + "')", "voiceBridge.", null);
    }

    private void setBackdropFilter(boolean isDarkMode) {
        if (mJsBridge != null) {
            LogUtils.logInfo("VoicePanelJsBridge", "setBackdropFilter:" + isDarkMode);
            mJsBridge.callJsMethod("setBackdropFilter(" + isDarkMode + ")", "voiceBridge.", null);
        }
    }

    private void setFilterMenuActive(int position) {
        if (mJsBridge != null) {
            LogUtils.logInfo("VoicePanelJsBridge", "setFilterMenuActive  " + position);
            mJsBridge.callJsMethod("setFilterMenuActive(" + position + ")", "voiceBridge.", null);
        }
    }

    /**
     * The highlight is inserted unquoted, so callers pass a ready JavaScript literal.
     */
    private void setHighlight(String highlight) {
        mJsBridge.callJsMethod("setHighlight(" + highlight + ")", "voiceBridge.", null);
    }


    private void scrollCursorIntoView() {
        mJsBridge.callJsMethod("scrollCursorIntoView()", "voiceBridge.", null);
    }

    private void setRestartAsrEnabled(boolean enabled) {
        if (mJsBridge == null) {
            return;
        }
       LogUtils.logInfo("VoicePanelJsBridge", "setRestartAsrEnabled  " + enabled);
        mJsBridge.callJsMethod("setRestartAsrEnabled(" + enabled + ")", "voiceBridge.", null);
        if (enabled) {
            // Only on enabling, the cursor scroll is posted to the view's queue to run 300 ms
            // later.
            postDelayed(this::scrollCursorIntoView, 300L);
        }
    }

    private void setVoiceAIData(final AIBlockItem item, final boolean isNeedAnimation) {
        LogUtils.logInfo("VoicePanelJsBridge", "setVoiceAIData, needAnimation:" + isNeedAnimation);
        // If the item does not serialize, the error is logged and nothing is sent. Otherwise
        // needAnimation travels inside the same object.
        JsonObject param = JsonUtils.toJsonObject(item);
        if (param == null) {
            LogUtils.logError("VoicePanelJsBridge", "setVoiceAIData null data");
        } else {
            param.addProperty("needAnimation", isNeedAnimation);
            mJsBridge.callJsMethod("setVoiceAIData(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
        }
    }

    private void setVoiceCardLocalWav(boolean setLocal) {
        mJsBridge.callJsMethod("setVoiceCardLocalWav(" + setLocal + ")", "voiceBridge.", null);
    }

    private void showAiAnimTextBg(boolean show, String content) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.logInfo("VoicePanelJsBridge", "showAiAnimTextBg  " + show + "  " + content);
        // The content is placed between single quotes as-is.
        mJsBridge.callJsMethod("aiAnimationHelper(" + show + ",'" + content + "')", "voiceBridge.", null);
    }

    private void showAsrError(int type) {
        if (mJsBridge == null) {
            return;
        }
        final String content;
        // Type 1 shows the no-network text, and any other value shows the retry text. The type
        // itself is also passed to JS unchanged.
        if (type == 1) {
            content = getContext().getString(R.string.notepad_translate_tips_no_network);
        } else {
            content = getContext().getString(R.string.retry_failed_asr);
        }
        final String button = getContext().getString(R.string.retry);
        JsonObject param = new JsonObject();
        param.addProperty("show", Boolean.TRUE);
        param.addProperty("content", content);
        param.addProperty("button", button);
        param.addProperty("type", type);
        mJsBridge.callJsMethod("showAsrError(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
    }

    private void showContentVisible(boolean visible) {
        mJsBridge.callJsMethod("setTextVisible(" + visible + ")", "voiceBridge.", null);
    }

    private void showSpeakersDialog(SpeakerInfo speakerInfo, SpeakerInfo lastSpeaker) {
        // When the listener returns true, nothing below runs, including the reports.
        if (mFunctionClickListener.onSpeakSelect(speakerInfo)) {
            LogUtils.logWarn(TAG, "onSpeakSelect is consumed by other module");
            return;
        }
        if (mJsBridge != null) {
            // The speaker list is saved 100 ms after the sync, and only when the bridge exists.
            // The reports still fire without it.
            syncSpeakerInfo(lastSpeaker);
            postDelayed(() -> saveSpeakList(), 100L);
        }
        Context context = getContext();
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportAsrSpeakerFilter context null.");
        } else {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("USERPACKAGE", PackageUtils.getUserPackage(context));
            // Event 699 is reported only when a context exists, but page event 8 below is reported
            // regardless.
            NoteReporterUtils.reportEvent(context, 699, map, true);
        }
        NoteReporterUtils.reportPageEvent(getContext(), 8, getPageReportParam());
    }

    private void startRecord() {
        LogUtils.logInfo("VoicePanelJsBridge", "startRecording");
        mJsBridge.callJsMethod("startRecording()", "voiceBridge.", null);
    }

    private void switchControlTool(boolean isShow) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchControlTool, isShow:" + isShow);
        // The flag is sent as 1 or 0 rather than true or false.
        mJsBridge.callJsMethod("switchControlTool(" + (isShow ? 1 : 0) + ")", "voiceBridge.", null);
    }


    private void switchRtl(boolean isRtl) {
        Map map = I18nMapHelper.getMap();
        // The whole i18n map is sent along with the direction flag.
        mJsBridge.callJsMethod("switchRtl(" + isRtl + "," + JsonUtils.toJsonString(map) + ")", "voiceBridge.", null);
    }

    private void switchScrollToBottomButtonVisibility(boolean show) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchScrollToBottomButtonVisibility:" + show);
        mJsBridge.callJsMethod("switchScrollToBottomButtonVisibility(" + show + ")", "voiceBridge.", null);
    }

    private void switchSpeaker(boolean open) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchSpeaker:" + open);
        mJsBridge.callJsMethod("switchSpeaker(" + open + ")", "voiceBridge.", null);
    }

    private void switchSubtitlesModel(boolean showContent) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchSubtitlesModel:" + showContent);
        mJsBridge.callJsMethod("switchSubtitlesModel(" + showContent + ")", "voiceBridge.", null);
    }

    private void switchToNextRecallPart() {
        mJsBridge.callJsMethod("nextSearchWithTime(1)", "voiceBridge.", null);
    }

    private void syncAsrMap(String asrMap, long offsetInMillis) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.logInfo("VoicePanelJsBridge", "syncAsrMap, fadeInMs:" + offsetInMillis);
        // asrMap is inserted raw, so it must be JSON. The offset is in milliseconds and is logged
        // as fadeInMs.
        mJsBridge.callJsMethod("syncAsrMap(" + asrMap + "," + offsetInMillis + ")", "voiceBridge.", null);
    }

    private void syncMarkInfoToBridge(String markList) {
        if (mJsBridge == null) {
            return;
        }
        mJsBridge.callJsMethod("updateMarkList(" + markList + ")", "voiceBridge.", null);
    }

    private void ttsStopTrackingWords() {
        mJsBridge.callJsMethod("ttsStopTrackingWords()", "voiceBridge.", null);
    }

    private void updateAsrLoading(boolean show, String content, String cancelBtnText, String activeBtnText) {
        if (mJsBridge == null) {
            return;
        }
        // With Gson, addProperty given a null string stores a JSON null, so absent button texts
        // reach JS as null.
        JsonObject param = new JsonObject();
        param.addProperty("show", show);
        param.addProperty("content", content);
        param.addProperty("cancel", cancelBtnText);
        param.addProperty("active", activeBtnText);
        mJsBridge.callJsMethod("asrLoading(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
    }

}

/*
 * Drives the voice panel page from Java by building JavaScript call strings and running them in
 * the WebView. Most methods pass a function name and its arguments to evaluateScript, which
 * prefixes "javascript:" and an object path. The path is "voiceBridge." except for
 * renderVoiceCard, which uses "window.". Arguments are inlined as JSON, array text, numbers or
 * quoted strings. callVoiceBridge builds "window.voiceBridge.<method>(param)" and reposts to the
 * WebView's looper when called from another thread, while evaluateScript calls the view directly.
 * stopRecording and syncRecordingTime are also exposed to page JavaScript.
 */
package com.hihonor.hivoice.webview;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VoicePanelJsBridge {
    public VoicePanelJsBridge(WebView webView) {
        this.webView = webView;
    }

    public final WebView webView;

    public void syncAsrMap(String asrMapJson) {
        LogUtils.logInfo("VoicePanelJsBridge", "syncAsrMap");
        // asrMapJson is inlined unquoted, so the caller must pass a JavaScript expression such as
        // a JSON object.
        evaluateScript("syncAsrMap(" + asrMapJson + ")", "voiceBridge.", null);
    }

    public void syncAsrState(String asrState) {
        evaluateScript("syncAsrState(" + asrState + ")", "voiceBridge.", null);
    }

    public void syncAsrTranslate(String asrState) {
        evaluateScript("syncAsrTranslate(" + asrState + ")", "voiceBridge.", null);
    }

    public void syncSpeakerInfo(String speaker) {
        LogUtils.logInfo("VoicePanelJsBridge", "syncSpeakerInfo " + speaker);
        evaluateScript("syncSpeakerInfo(" + speaker + ")", "voiceBridge.", null);
    }
    @JavascriptInterface
    public void stopRecording() {
        LogUtils.logInfo("VoicePanelJsBridge", "stopRecording");
        evaluateScript("stopRecording()", "voiceBridge.", null);
    }

    @JavascriptInterface
    public void syncRecordingTime(int[] times) {
        // Arrays.toString gives JavaScript array syntax, e.g. {3,15} -> "[3, 15]". A null array
        // gives the text null.
        evaluateScript("syncRecordingTime(" + Arrays.toString(times) + ")", "voiceBridge.", null);
    }

    public void syncPlayProgress(double progress) {
        evaluateScript("syncPlayProgress(" + progress + ")", "voiceBridge.", null);
    }

    public final void callVoiceBridge(String methodName, String param, @Nullable ValueCallback<String> valueCallback) {
        if (webView == null) {
            LogUtils.logError("VoicePanelJsBridge", "webView is null");
            return;
        }
        if (TextUtils.isEmpty(methodName)) {
            LogUtils.logError("VoicePanelJsBridge", "method is null return");
            return;
        }
        // A null param becomes empty, which makes a call with no arguments, e.g. methodName
        // "pause" -> "javascript:window.voiceBridge.pause()".
        if (param == null)
        {
            param = "";
        }
        StringBuilder scriptBuilder = new StringBuilder()
                .append("javascript:window.voiceBridge.")
                .append(methodName)
                .append("(")
                .append(param)
                .append(")");
        String script = scriptBuilder.toString();
        // WebView methods must run on the looper the view was created on, so a call from another
        // thread is posted to the view's handler. getHandler can be null while the view is not
        // attached, and in that case the script is not run.
        if (webView.getWebViewLooper() != Looper.myLooper()) {
            LogUtils.logInfo("VoicePanelJsBridge",
                    "All WebView methods must be called on the same thread, so re-post to original thread.");
            Optional.ofNullable(webView.getHandler())
                    .ifPresent(handler -> handler.post(() -> webView.evaluateJavascript(script, null)));
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Null and empty both give the two-character literal "". Other text is escaped as a JSON string.
     */
    public final String quote(String text) {
        return TextUtils.isEmpty(text) ? "\"" + "" + "\"" : JsonUtils.toJsonString(text);
    }

    public void notifyAsrResult(String result) {
        LogUtils.logInfo("VoicePanelJsBridge", "onAsrResult：" + StringUtils.toLogString(result));
        evaluateScript("onAsrResult(" + result + ")", "voiceBridge.", null);
    }

    public void getAsrMap(ValueCallback valueCallback) {
        // Passes the literal false as the only argument. The page's result string arrives through
        // valueCallback.
        evaluateScript("getAsrMap(" + false + ")", "voiceBridge.", valueCallback);
    }

    public void updateRecordInfo(int[] timeArr) {
        Map<String, Object> paramMap = new HashMap<>();
        // Wrapped in a map so the page receives one object with a timeList field rather than a
        // bare array.
        paramMap.put("timeList", timeArr);
        String recordInfoJson = JsonUtils.toJsonString(paramMap);
        evaluateScript("updateRecordInfo(" + recordInfoJson + ")", "voiceBridge.", null);
    }

    public void setHighlightByTime(int[][] timeArr, String extraData) {
        String script;
        // Null or empty gives "[]". Otherwise deepToString builds a nested literal, e.g.
        // {{0,1200},{1500,3000}} -> "[[0, 1200], [1500, 3000]]". extraData goes through quote,
        // so a null extraData becomes "".
        if (timeArr == null || timeArr.length == 0) {
            script = "setHighlightByTime(" + "[]" + "," + quote(extraData) + ")";
        } else {
            script = "setHighlightByTime(" + Arrays.deepToString(timeArr)
                    + "," + quote(extraData) + ")";
        }
        evaluateScript(script, "voiceBridge.", null);

    }

    public void playVoice(double time) {
        evaluateScript("playVoice(" + time + ")", "voiceBridge.", null);
    }

    public void pauseVoice() {
        evaluateScript("pauseVoice()", "voiceBridge.", null);
    }

    public void updateMarkName(int id, String name) {
        // escape the name so it stays inside the single-quoted JS string literal
        String safeName = name == null ? null : name.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The escaped name goes inside single quotes, e.g. id 3 and name it's ->
        // updateMarkName(3,'it\'s').
        evaluateScript("updateMarkName(" + id + ",'" + safeName + "')", "voiceBridge.", null);
    }

    public void changeSelectSpeaker(List<String> selectSpeaker) {
        String selectSpeakerJson = JsonUtils.toJsonString(selectSpeaker);
        evaluateScript("changeSelectSpeaker(" + selectSpeakerJson + ")", "voiceBridge.", null);
    }

    public void getAIBlockData(String blockId, ValueCallback<String> valueCallback) {
        LogUtils.logInfo("VoicePanelJsBridge", "getAIBlockData");
        evaluateScript("getAIBlockData('" + blockId + "')", "voiceBridge.", valueCallback);
    }

    public void showEmptyAsrContent(boolean isShow) {
        LogUtils.logInfo("VoicePanelJsBridge", "showEmptyAsrContent  " + isShow);
        evaluateScript("showEmptyAsrContent(" + isShow + ")", "voiceBridge.", null);
    }


    public void renderVoiceCard(RenderConfig renderConfig) {
        LogUtils.logWarn("VoicePanelJsBridge", "renderVoiceCard  " + JsonUtils.toJsonString(renderConfig));
        // Unlike the other calls, this targets a global function on window. The config is
        // serialized twice: once for the log and once for the script.
        evaluateScript("renderVoiceCard(" + JsonUtils.toJsonString(renderConfig) + ")", "window.", null);
    }

    public void getSpeakerList(ValueCallback valueCallback) {
        evaluateScript("getSpeakerList()", "voiceBridge.", valueCallback);
    }

    public final void evaluateScript(String script, String className, @Nullable ValueCallback<String> valueCallback) {
        if (webView == null) {
            LogUtils.logWarn("VoicePanelJsBridge", "BaseWebView Object == null");
            return;
        }
        if (TextUtils.isEmpty(script)) {
            LogUtils.logInfo("VoicePanelJsBridge", "script == null");
            return;
        }
        // Runs on the calling thread with no looper check, so callers must already be on the
        // WebView's thread. When valueCallback is given, it receives the script's result.
        webView.evaluateJavascript("javascript:" + className + script, valueCallback);
    }
}

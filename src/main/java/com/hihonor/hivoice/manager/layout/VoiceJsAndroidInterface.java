/*
 * Receives calls from the web page loaded in a WebView and routes each to a VoiceLayout, a
 * FunctionClickListener, an IAudioPlayer or the VoicePanelJsBridge. The bridge comes from the
 * constructor and the other three from setters, and any of them may be null; each handler checks
 * the one it needs and skips that step when it is missing. For playback, marks and page load, the
 * listener is asked first, and a true result means it handled the event, so the built-in player or
 * layout action is skipped. WebView runs JavascriptInterface methods on its own background thread,
 * so handlers that touch popups, dialogs, the player or the bridge hand that work to
 * MainHandler.post, while the rest forward directly on the calling thread. Several button handlers
 * first report an analytics event tagged with the layout's report source.
 */
package com.hihonor.hivoice.manager.layout;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.datareport.DataReportUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.HiVoiceUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;

import java.util.HashMap;
import java.util.Map;

public class VoiceJsAndroidInterface {

    private static final String TAG = "VoiceJsAndroidInterface";

    /**
     * Target for most layout actions; set after construction, so calls that arrive before
     * setVoiceLayout only log.
     */
    private VoiceLayout mVoiceLayout;
    private VoicePanelJsBridge mJsBridge;
    private IAudioPlayer mAudioPlayer;
    /**
     * Optional hook that can intercept or extend page events; when it is null, the layout or
     * player default runs instead.
     */
    private FunctionClickListener defaultFunctionClickListener;

    public VoiceJsAndroidInterface(VoicePanelJsBridge jsBridge) {
        mJsBridge = jsBridge;
    }

    public void setVoiceLayout(VoiceLayout voiceLayout) {
        mVoiceLayout = voiceLayout;
    }

    public void setAudioPlayer(IAudioPlayer audioPlayer) {
        mAudioPlayer = audioPlayer;
    }

    public void setDefaultFunctionClickListener(FunctionClickListener listener) {
        defaultFunctionClickListener = listener;
    }

    /**
     * Builds the payload sent with each button-click report. It has a single SOURCE entry taken
     * from the layout, or no entries at all when no layout is attached.
     */
    private JsonObject getReportSourceData() {
        Map<String, Object> reportData = new HashMap<>();
        if (mVoiceLayout != null) {
            reportData.put("SOURCE", mVoiceLayout.getReportSource());
        }
        return JsonUtils.toJsonObject(reportData);
    }

    @JavascriptInterface
    public void notifySaveAsrMap() {
        LogUtils.logInfo(TAG, "notifySaveAsrMap:");
        if (mVoiceLayout != null) {
            mVoiceLayout.notifySaveAsrMap();
        }
    }

    /**
     * Dispatches a tap on highlighted text by type: "time" passes both the content and the
     * element, while "phone", "url" and "email" pass only the content. Any other type, including
     * null (TextUtils.equals treats it as no match), is ignored.
     */
    @JavascriptInterface
    public void clickHighlight(String type, String content, String ele) {
        LogUtils.logInfo(TAG, "clickHighlight  type = " + type);
        if (defaultFunctionClickListener == null) {
            return;
        }
        if (TextUtils.equals(type, "time")) {
            defaultFunctionClickListener.clickDate(content, ele);
        } else if (TextUtils.equals(type, "phone")) {
            defaultFunctionClickListener.clickPhoneNumber(content);
        } else if (TextUtils.equals(type, "url")) {
            defaultFunctionClickListener.clickUrl(content);
        }else if (TextUtils.equals(type, "email")) {
            defaultFunctionClickListener.clickEmail(content);
        }
    }

    /**
     * Routes page log lines into the app log. The page-supplied tag is only part of the message;
     * the app TAG is always used as the log tag.
     */
    @JavascriptInterface
    public void log(String tag, String message) {
        LogUtils.logInfo(TAG, "log, tag:" + tag + ",message:" + message);
    }

    /**
     * Both receivers are notified independently, so the layout and the listener each see the edit
     * when present.
     */
    @JavascriptInterface
    public void contentsHasEdited() {
        LogUtils.logInfo(TAG, "contentsHasEdited");
        if (mVoiceLayout != null) {
           mVoiceLayout.contentsHasEdited();
        }

        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.contentsHasEdited();
        }
    }

    /**
     * Only logs its three arguments; it has no other effect.
     */
    @JavascriptInterface
    public void onJsCall(String param1, String param2, String param3) {
        Log.i(TAG, "onJsCall called:" + param1 + "," + param2 + "," + param3);
    }

    /**
     * The listener can claim the pause by returning true; otherwise the player is paused in a
     * posted task.
     */
    @JavascriptInterface
    public void pauseVoice() {
        LogUtils.logInfo(TAG, "pauseVoice");
        if(defaultFunctionClickListener != null) {
            if (defaultFunctionClickListener.onPauseVoice()) {
                return;
            }
        }
        MainHandler.post(() -> {
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
        });
    }

    /**
     * Plays from a fractional position. progress is a 0..1 share of the duration, e.g. duration
     * 120000 ms and progress 0.25 give seekTo(30000). prepare runs before seekTo and start in the
     * same posted task, so the seek applies to a prepared player. The position argument is only
     * logged and passed to the listener.
     */
    @JavascriptInterface
    public void playVoice(float progress, int position) {
        LogUtils.logInfo(TAG, "playVoice," + progress + "," + position);
        if (defaultFunctionClickListener != null) {
            if (defaultFunctionClickListener.onPlayVoice(progress, position)) {
                Log.w(TAG, "user handle play");
                return;
            }
        }
        // Reached only when there is no listener or it returned false for onPlayVoice.
        Log.i(TAG, "play voice");
        MainHandler.post(() -> {
            if (mAudioPlayer == null) {
                return;
            }
            mAudioPlayer.prepare();
            mAudioPlayer.seekTo((int)(mAudioPlayer.getDuration() * progress));
            mAudioPlayer.start();
        });
    }

    /**
     * Seeks without starting playback, using the same fraction-of-duration rule as playVoice (0.5
     * of 60000 ms gives 30000). The double is multiplied by an int duration and then truncated to
     * int.
     */
    @JavascriptInterface
    public void setPlayProgress(double progress) {
        LogUtils.logInfo(TAG, "setPlayProgress, percent:" + progress);
        if (defaultFunctionClickListener != null) {
            if (defaultFunctionClickListener.changePlayProgress(progress)) {
                LogUtils.logInfo(TAG, "setPlayProgress handled, percent:" + progress);
                return;
            }
        }
        MainHandler.post(() -> {
            if (mAudioPlayer != null) {
                mAudioPlayer.seekTo((int)(mAudioPlayer.getDuration() * progress));
            }
        });
    }

    /**
     * Result goes straight back to the page; without a listener the answer is false.
     */
    @JavascriptInterface
    public boolean checkCoherenceContent(String content) {
        LogUtils.logInfo(TAG, "checkCoherenceContent");
        if (defaultFunctionClickListener != null) {
            return defaultFunctionClickListener.checkCoherenceContent(content);
        }
        return false;
    }

    /**
     * Without a listener the translate popup opens right away. With one, the popup opens only if
     * the listener's callback reports enabled as true; the callback's thread is not fixed here, so
     * the popup is still posted.
     */
    @JavascriptInterface
    public void clickAsrTranslateBtn(String transState, String locationString) {
        LogUtils.logInfo(TAG, "clickAsrTranslateBtn  " + transState + "  " + locationString);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.clickAsrTranslateBtn(enabled -> {
                LogUtils.logInfo(TAG, "clickAsrTranslateBtn ," + enabled);
                if (enabled) {
                    MainHandler.post(() -> {
                        LogUtils.logInfo(TAG, "clickAsrTranslateBtn  " + transState + "  " + locationString);
                        if (mVoiceLayout != null) {
                            mVoiceLayout.showTransPopupWindow(transState, locationString);
                        }
                    });
                }
            });
        } else {
            MainHandler.post(() -> {
                LogUtils.logInfo(TAG, "showTransPopupWindow ");
                if (mVoiceLayout != null) {
                    mVoiceLayout.showTransPopupWindow(transState, locationString);
                }
            });
        }
    }

    /**
     * Reports the event first and then lets the listener react; nothing is shown by this class
     * itself.
     */
    @JavascriptInterface
    public void clickContentBtn() {
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_show_asr_content", reportData);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.onShowContentBtnClk();
        }
    }


    @JavascriptInterface
    public void clickLoadingCancel() {
        LogUtils.logInfo(TAG, "clickLoadingCancel,");
        if (mVoiceLayout != null) {
            mVoiceLayout.cancelOfflineAsr();
        }
    }

    @JavascriptInterface
    public void clickSpeakerBtn(boolean show) {
        LogUtils.logInfo(TAG, "clickSpeakerBtn:" + show);
        if (mVoiceLayout != null) {
            mVoiceLayout.clickSpeakerBtn(show);
        }
    }

    /**
     * Same gating as the translate button, after an analytics report: the listener's callback
     * decides whether the ASR popup appears.
     */
    @JavascriptInterface
    public void clickAsrBtn(String asrState, String locationString) {
        LogUtils.logInfo(TAG, "clickAsrBtn  " +  asrState + "  " + locationString);
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_asr", reportData);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.clickAsrBtn(enabled -> {
                LogUtils.logInfo(TAG, "clickAsrBtn ," + enabled);
                if (enabled) {
                    MainHandler.post(() ->{
                        LogUtils.logInfo(TAG, "clickAsrBtn  " +  asrState + "  " + locationString);
                        if (mVoiceLayout != null) {
                            mVoiceLayout.showAsrPopupWindow(asrState, locationString);
                        }
                    });
                }
            });
            // A second overload is then called with a supplier that yields the current asrState,
            // so the listener receives both the enabled callback and the state string.
            defaultFunctionClickListener.clickAsrBtn(() -> asrState);
        } else {
            MainHandler.post(() ->{
                LogUtils.logInfo(TAG, "clickAsrBtn  showAsrPopupWindow");
                if (mVoiceLayout != null) {
                    mVoiceLayout.showAsrPopupWindow(asrState, locationString);
                }
            });
        }
    }

    /**
     * Reports the click, then hands both strings to the listener unchanged.
     */
    @JavascriptInterface
    public void clickCoherenceBtn(String first, String second) {
        LogUtils.logInfo(TAG, "clickCoherenceBtn");
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_coherence", reportData);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.clickCoherenceBtn(first, second);
        }
    }

    /**
     * Listener gets first refusal on the mark time string; the layout records the mark only if the
     * listener returns false or is absent.
     */
    @JavascriptInterface
    public void clickMarkBtn(String time) {
        LogUtils.logInfo(TAG, "clickMarkBtn:" + time);
        if (defaultFunctionClickListener != null) {
            if (defaultFunctionClickListener.onClickMarkBtn(time)) {
                return;
            }
        }

        if (mVoiceLayout != null) {
            mVoiceLayout.clickMarkBtn(time);
        }
    }

    /**
     * Both JSON strings are passed through unparsed; the layout interprets them.
     */
    @JavascriptInterface
    public void clickMoreBtn(String moreStatusJson, String locationJson) {
        MainHandler.post(() -> {
            if (mVoiceLayout != null) {
                mVoiceLayout.clickMoreBtn(moreStatusJson, locationJson);
            }
        });
    }

    @JavascriptInterface
    public void onClickSpeakerListHeaderBtn(String allJsonList, String selectedJsonList, String locationJsonString) {
        LogUtils.logInfo(TAG, "onClickSpeakerListHeaderBtn  ");
        MainHandler.post(() -> {
            if (mVoiceLayout != null) {
                mVoiceLayout.showSpeakersDialog(allJsonList, selectedJsonList, locationJsonString);
            }
        });
    }

    /**
     * Opens the rename dialog for one speaker, identified by its current label and id.
     */
    @JavascriptInterface
    public void onClickSpeakerBtn(String originalSpeakerLabel, long originalSpeakerId) {
        LogUtils.logInfo(TAG, "onClickSpeakerBtn  " + originalSpeakerLabel + "  " + originalSpeakerId);
        MainHandler.post(() -> {
            if (mVoiceLayout != null) {
                mVoiceLayout.showSpeakersRenameDialog(originalSpeakerLabel, originalSpeakerId);
            }
        });
    }

    /**
     * The listener is told synchronously on the WebView thread, then the page's startRecording()
     * script is run through the bridge in a posted task, with "voiceBridge." and null as the other
     * two arguments.
     */
    @JavascriptInterface
    public void startRecording(String label, String showAsr, String showCoherence) {
        LogUtils.logInfo(TAG, "startRecording" + label + "," + showCoherence);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.onStartRecording(label, showAsr, showCoherence);
        }
        MainHandler.post(() -> {
            if (mJsBridge != null) {
                LogUtils.logInfo("VoicePanelJsBridge", "startRecording");
                mJsBridge.evaluateScript("startRecording()", "voiceBridge.", null);
            }
        });
    }

    /**
     * Mirrors startRecording: listener first, then the bridge's own stopRecording in a posted
     * task.
     */
    @JavascriptInterface
    public void stopRecording() {
        LogUtils.logInfo(TAG, "stopRecording");
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.onStopRecording();
        }
        MainHandler.post(() -> {
            if (mJsBridge != null) {
                mJsBridge.stopRecording();
            }
        });
    }

    @JavascriptInterface
    public void restartVoiceToText(boolean isNormaLanguage){
        LogUtils.logInfo(TAG, "restartVoiceToText");
        if(mVoiceLayout != null) {
            mVoiceLayout.restartVoiceToText(isNormaLanguage);
        }
    }

    @JavascriptInterface
    public void clickSettingBtn() {
        LogUtils.logInfo(TAG, "clickSettingBtn");
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_audio_setting", reportData);
        if (mVoiceLayout != null) {
            mVoiceLayout.clickSettingBtn();
        }
    }

    @JavascriptInterface
    public void clickMarkListBtn() {
        LogUtils.logInfo(TAG, "clickMarkListBtn");
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_mark_list", reportData);
        if (mVoiceLayout != null) {
            mVoiceLayout.clickMarkListBtn();
        }
    }

    /**
     * Both listener overloads are called in order: the one with content and element, then the
     * no-argument one.
     */
    @JavascriptInterface
    public void clickMeetingSummaryBtn(String content, String ele) {
        LogUtils.logInfo(TAG, "clickMeetingSummaryBtn called");
        JsonObject reportData = getReportSourceData();
        DataReportUtils.reporterWrapper.reportEvent("asr_control_meeting_summary", reportData);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.onMeetingSummaryBtnClk(content, ele);
            defaultFunctionClickListener.onMeetingSummaryBtnClk();
        }
    }

    /**
     * Deletes the stored summary through the layout's AISummaryManager. A missing layout is logged
     * as an error, while a missing manager returns silently.
     */
    @JavascriptInterface
    public void clickDeleteSummary() {
        if (mVoiceLayout == null) {
            LogUtils.logError(TAG, "click delete summary, manager is null.");
            return;
        }
        AISummaryManager manager = mVoiceLayout.getAiSummaryManager();
        if (manager == null) {
            return;
        }
        manager.getDataStorage().deleteSummaryBlockAsync();
    }

    @JavascriptInterface
    public void clickDeleteAIBlock(String ele) {
        LogUtils.logInfo(TAG, "clickDeleteAIBlock：" + ele);
        if (mVoiceLayout != null) {
            mVoiceLayout.clickDeleteAIBlock(ele);
        }
    }


    @JavascriptInterface
    public void clickTipsText(int index) {
        LogUtils.logInfo(TAG, "clickTipsText:" + index + "," + index);
        if (defaultFunctionClickListener != null) {
            defaultFunctionClickListener.clickTipsText(index);
        }
    }

    /**
     * index and isChecked are only logged; the layout's clickCheckbox receives no arguments.
     */
    @JavascriptInterface
    public void clickCheckbox(int index, boolean isChecked) {
        LogUtils.logInfo(TAG, "clickCheckbox："+ index + "," + isChecked);
        if( mVoiceLayout != null) {
            mVoiceLayout.clickCheckbox();
        }
    }

    /**
     * Page-ready signal: a true result from the listener's onLoaded suppresses the layout's
     * onLoaded.
     */
    @JavascriptInterface
    public void onLoaded() {
        LogUtils.logInfo(TAG, "onLoaded  ");
        if (defaultFunctionClickListener != null) {
            if (defaultFunctionClickListener.onLoaded()) {
                return;
            }
        }

        MainHandler.post(() ->{
            if(mVoiceLayout != null) {
                mVoiceLayout.onLoaded();
            }
        });
    }

     @JavascriptInterface
    public void onLoadedVoiceAIData() {
        LogUtils.logInfo(TAG, "onLoadedVoiceAIData  ");
        if (mVoiceLayout != null) {
            mVoiceLayout.onLoadedVoiceAIData();
        }
    }

    @JavascriptInterface
    public void onLocalVoiceBannedButtonClicked() {
        LogUtils.logInfo(TAG, "onLocalVoiceBannedButtonClicked");
        MainHandler.post(() ->{
            if(mVoiceLayout != null) {
                mVoiceLayout.onLocalVoiceBannedButtonClicked();
            }
        });
    }

    /**
     * Called directly on the WebView thread, unlike the dialog and popup handlers above.
     */
    @JavascriptInterface
    public void updateTextRect(String value) {
        LogUtils.logInfo(TAG, "updateTextRect:" + value);
        if (mVoiceLayout != null) {
            mVoiceLayout.updateTextRectScrollState(value);
        }
    }

    /**
     * The msg text is only implied by the call; the layout saves its own speaker list rather than
     * parsing msg.
     */
    @JavascriptInterface
    public void onUpdateSpeakerInfo(String msg) {
        LogUtils.logInfo(TAG, "onUpdateSpeakerInfo");
        if (mVoiceLayout != null) {
            mVoiceLayout.saveSpeakList();
        }
    }

    /**
     * Returns null to the page when no layout is attached.
     */
    @Nullable
    @JavascriptInterface
    public String getAvatarUrl(String icon) {
        Log.i(TAG, "getAvatarUrl  avatarId = " + icon);

        if (mVoiceLayout != null) {
            return mVoiceLayout.getAvatarUrl(icon);
        }

        return null;
    }

    /**
     * Chooses the dark or light asset by the layout's render config. If the layout or its config
     * is null, light (isDarkMode false) is used, and the third flag is always false here.
     */
    @JavascriptInterface
    public String getAiBlockStreamerBg() {
        LogUtils.logInfo(TAG, "getAiBlockStreamerBg");
        boolean isDarkMode = mVoiceLayout != null && mVoiceLayout.getRenderConfig() != null
                ? mVoiceLayout.getRenderConfig().isDarkMode() : false;
        return HiVoiceUtils.getAnimAssetUrl("insertAbstractBg", isDarkMode, false);
    }

    /**
     * All four values are forwarded unchanged after logging.
     */
    @JavascriptInterface
    public void finishVoiceAIPreview(String blockType, String status, String sound, int duration) {
        LogUtils.logInfo(TAG, "finishVoiceAIPreview："+ blockType + "," + status
                + "," + sound + "," + duration);
        if (mVoiceLayout != null) {
            mVoiceLayout.finishVoiceAIPreview(blockType, status, sound, duration);
        }
    }

    @JavascriptInterface
    public void aiBlockDataReady(String blockType) {
        LogUtils.logWarn(TAG, "aiBlockDataReady:" + blockType);
        if (mVoiceLayout != null) {
            mVoiceLayout.aiBlockDataReady(blockType);
        }
    }

    @JavascriptInterface
    public void requestSummaryInfo() {

    }

    @JavascriptInterface
    public void requestMarkInfo() {
        LogUtils.logInfo(TAG, "requestMarkInfo:");
        if (mVoiceLayout != null) {
            mVoiceLayout.requestMarkInfo();
        }
    }

    @JavascriptInterface
    public void dfxReport(int code, String msg) {
        LogUtils.logInfo(TAG, "dfxReport:" + code + "," + msg);
        if (mVoiceLayout != null) {
            mVoiceLayout.dfxReport(code, msg);
        }
    }

    /**
     * Sends the recording length back to the page and, if audio is already playing, resyncs the
     * page position. Returns early with no reply when there is no player.
     */
    @JavascriptInterface
    public void requestVoiceInfo() {
        LogUtils.logInfo(TAG, "requestVoiceInfo");
        if (mAudioPlayer == null) {
            return;
        }
        // Duration is read on the calling thread before posting, so the value sent is the one at
        // request time.
        int duration = mAudioPlayer.getDuration();
        MainHandler.post(() -> {
            if (mJsBridge != null) {
                mJsBridge.updateRecordInfo(new int[]{duration});
            }
            // The resync runs only when both the player and the layout report playing. The
            // position is sent as a fraction, e.g. current 45000 of 90000 ms gives 0.5f.
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                if (mVoiceLayout != null && mVoiceLayout.isPlaying()) {
                    mVoiceLayout.syncPlayVoice(mAudioPlayer.getCurrentPosition() * 1.0f / mAudioPlayer.getDuration());
                }
            }
        });
    }
}

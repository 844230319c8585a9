package com.hihonor.hivoice.manager.layout;

import android.webkit.ValueCallback;

import androidx.annotation.StringRes;

import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.entity.TipsItem;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;

import java.util.List;
import java.util.function.Consumer;

/**
 * Every method here has an empty default, so an implementation overrides only what its page
 * supports. Any other call does nothing without an error. Callers cannot assume a call had an
 * effect. The default bodies never invoke callbacks, so a ValueCallback passed to getAsrText,
 * getSpeakerList, getAsrMap or getAsrMapReduced, or the Consumer passed to saveAsrData, is never
 * called unless the method is overridden. Code that waits for such a result must not block on it.
 * Several names are overloaded: saveAsrData, onAsrResults, getAsrMapReduced and syncAsrMap.
 * Overriding one overload leaves the others as no-ops, so each overload used has to be overridden
 * on its own. Progress values given to syncPlayProgress are ratios in [0,1], not seconds. For
 * example, 0.25 means a quarter of the recording has played. syncPlayVoice, on the other hand,
 * takes a position in seconds.
 */
public interface IVoiceLayout {

    /**
     * 设置id
     *
     * @param voiceId voiceId
     */
    default void setVoiceId(String voiceId) {}


    /**
     * setVoiceLayoutCallback
     *
     * @param voiceLayoutCallback voiceLayoutCallback
     */
    default void setVoiceLayoutCallback(VoiceLayoutCallback voiceLayoutCallback) {}

    /**
     * 设置文件名字
     *
     * @param audioFile 文件名字
     */
    default void setAudioFile(String audioFile) {}

    /**
     * saveAsrData
     */
    default void saveAsrData() {}

    /**
     * saveAsrData
     */
    default void saveAsrData(Consumer<String> consumer) {}

    /**
     * saveSecAsrData
     */
    default void saveSecAsrData() {}

    /**
     * startRecord
     */
    default void startRecord() {}

    /**
     * onFinishWebView
     */
    default void onFinishWebView() {}

    /**
     * 关闭弹窗
     *
     * @return 是否有弹窗显示
     */
    default boolean closePopUpWindow() {
        // Returning false reports that no popup was showing, so the caller goes on with its normal
        // handling, such as the back action. An override that closes a popup should return true so
        // the caller stops there.
        return false;
    }

    /**
     * exitRecallMode
     */
    default void exitRecallMode() {}

    /**
     * closeTransToJs
     */
    default void closeTransToJs() {}

    /**
     * sync verifyInfo
     *
     * @param verifyInfo verifyInfo
     */
    default void syncAsrState(String verifyInfo) {}

    /**
     * syncAsrTranslate
     *
     * @param translateInfo translateInfo
     */
    default void syncAsrTranslate(String translateInfo) {}

    /**
     * 同步当前voiceId的录音暂停播放状态
     */
    default void syncPausePlay() {}

    /**
     * 同步录音播放进度
     *
     * @param total [0,1]之间的录音的播放比例，形参=0.0表示已播放到0%; 形参=1.0表示已播放到100%;
     */
    default void syncPlayProgress(double total) {}

    /**
     * syncRecordInfo
     *
     * @param recordInfo recordInfo
     */
    default void syncRecordInfo(int[] recordInfo) {}

    /**
     * 停止录制
     */
    default void stopRecord() {}

    /**
     * asrTailing
     */
    default void asrTailing() {}

    /**
     * onAsrResult
     *
     * @param info asr结果
     */
    default void onAsrResult(String info) {}

    /**
     * onTranslateResult
     *
     * @param info 翻译结果
     */
    default void onTranslateResult(String info) {}

    /**
     * syncPlayVoice
     *
     * @param curSec curSec
     */
    default void syncPlayVoice(double curSec) {}

    /**
     * updateRecordStatus
     *
     * @param isRecording 是否在录音
     */
    default void updateRecordStatus(boolean isRecording) {}

    /**
     * onDestroy
     */
    default void onDestroy() {}

    /**
     * switchScrollToBottomButtonVisibility
     *
     * @param isShow boolean
     */
    default void switchScrollToBottomButtonVisibility(boolean isShow) {}

    /**
     * switchRtl
     *
     * @param isRtl isRtl
     */
    default void switchRtl(boolean isRtl) {}

    /**
     * showErrorToast
     *
     * @param res res
     */
    default void showErrorToast(@StringRes int res) {}

    /**
     * insertVoiceAIBlock
     *
     * @param aiBlockItem AIBlockItem
     * @param isEditStatus boolean
     */
    default void insertVoiceAIBlock(AIBlockItem aiBlockItem, boolean isEditStatus) {}

    /**
     * setBackdropFilter
     *
     * @param isAiEntire boolean
     */
    default void setBackdropFilter(boolean isAiEntire) {}

    /**
     * showContentVisible
     *
     * @param isVisible boolean
     */
    default void showContentVisible(boolean isVisible) {}

    /**
     * 取回录音后点击标记跳转的前端接口
     *
     * @param markList List
     * @param extraData extraData
     */
    default void setRecallHighlightByTime(int[][] markList, String extraData) {}

    /**
     * switchToNextRecallPart
     */
    default void switchToNextRecallPart() {}

    /**
     * clearAsrCacheData
     */
    default void clearAsrCacheData() {}

    /**
     * 设置是展示逐字跟随还是按句跟随
     *
     * @param isSentence true为按句跟随、false为逐字跟随
     */
    default void switchSubtitlesModel(boolean isSentence) {}

    /**
     * onAsrResults
     *
     * @param realTimeAsrBeansString 实时更新的asr
     * @param sumBeansString 增量更新的摘要String
     */
    default void onAsrResults(List<AsrDataBean> realTimeAsrBeansString,
        List<SaveAsrBean.AsrContentBean> sumBeansString) {}

    /**
     * 接收实时asr结果
     * @param asrDataBeans asr转出来的数据集合(和段落同体)
     */
    default void onAsrResults(List<AsrDataBean> asrDataBeans) {};

    /**
     * 调整字体大小
     * @param fontSizeRate
     */
    default void changeFontSize(int fontSizeRate) {};

    /**
     * ttsStopTrackingWords
     */
    default void ttsStopTrackingWords() {}

    /**
     * closeAsrToJs
     */
    default void closeAsrToJs() {}

    /**
     * endAnimation
     */
    default void endAnimation() {}

    /**
     * startAnimation
     *
     * @param isRecord 是否是录音
     */
    default void startAnimation(boolean isRecord) {}

    /**
     * getAsrText
     *
     * @param asrTextCallback asrTextCallback
     */
    default void getAsrText(ValueCallback<String> asrTextCallback) {}

    /**
     * getSpeakerList
     *
     * @param speakerListCallback speakerListCallback
     */
    default void getSpeakerList(ValueCallback<SpeakerInfo> speakerListCallback) {}

    /**
     * changeSelectSpeaker
     *
     * @param selectSpeaker selectSpeaker
     */
    default void changeSelectSpeaker(List<String> selectSpeaker) {}

    /**
     * switchSpeaker
     *
     * @param switchSpeaker switchSpeaker
     */
    default void switchSpeaker(boolean switchSpeaker) {}

    /**
     * cancelAsrResult
     *
     * @param resultId resultId
     */
    default void cancelAsrResult(String resultId) {}

    /**
     * syncSpeakerInfo
     *
     * @param speakerInfo speakerInfo
     */
    default void syncSpeakerInfo(String speakerInfo) {}

    /**
     * addAsrMark
     */
    default void addAsrMark(String markInfo) {}

    /**
     * addSegmentationTips
     *
     * @param tipsList
     * @param clickable
     */
    default void addSegmentationTips(List<TipsItem> tipsList, boolean clickable) {}

    /**
     * addTips
     *
     * @param text
     * @param clickable TRUE代表添加可以点击的，key关联
     * @param tips key
     */
    default void addTips(String text, boolean clickable, String tips) {}

    /**
     * addEllipsesTips
     *
     * @param text
     * @param clickable TRUE代表添加可以点击的，key关联
     */
    default void addEllipsesTips(String text, boolean clickable, String tips) {}

    /**
     * removeTips
     *
     * @param key
     */
    default void removeTips(String key) {}

    /**
     * addTtsContent
     *
     * @param ttsContent ttsContent
     */
    default void addTtsContent(String ttsContent) {}

    /**
     * getAsrMap
     *
     * @param valueCallback valueCallback
     */
    default void getAsrMap(ValueCallback<String> valueCallback) {}

    /**
     * getAsrMapReduced
     *
     * @param valueCallback valueCallback
     */
    default void getAsrMapReduced(ValueCallback<String> valueCallback) {}

    /**
     * getAsrMapReduced
     *
     * @param withMapKeys 包含键名
     * @param asrUuid 对应uuid
     * @param valueCallback valueCallback
     */
    default void getAsrMapReduced(boolean withMapKeys, String asrUuid, ValueCallback<String> valueCallback) {}

    /**
     * getAsrMapReduced
     *
     * @param asrKeyFlag 是否获取包含AsrMap精简版数据
     * @param oldTransparent
     * @param valueCallback valueCallback
     */
    default void getAsrMapReduced(boolean asrKeyFlag, String oldTransparent, boolean newTransparent, ValueCallback<String> valueCallback) {}

    /**
     * updateAsrLoading
     *
     * @param loading loading
     * @param reqId reqId
     */
    default void updateAsrLoading(boolean loading, String reqId, String errNo, String errMessage) {}

    /**
     * syncAsrMap
     *
     * @param asrMap asrMap
     */
    default void syncAsrMap(String asrMap) {}

    /**
     * syncAsrMap
     */
    default void syncAsrMap(String mapData, long offsetInMillis) {}

    /**
     * restoreAsrData
     */
    default void restoreAsrData() {}

    /**
     * addMark
     *
     * @param markId  addMark
     */
    default void addMark(int markId) {}

    /**
     * syncMarkInfo
     *
     * @param marks markInfo
     */
    default void syncMarkInfo(String marks) {}

    /**
     * updateMarkName
     *
     * @param markId  label id
     * @param markName  label name
     */
    default void updateMarkName(int markId, String markName) {}

    /**
     * onMarkListChange
     *
     * @param markList  markList
     */
    default void onMarkListChange(List<VoiceMarkEntity> markList) {}

    /**
     * saveAsrCacheMapData
     */
    default void saveAsrCacheMapData() {}

    /**
     * isContentsEdited
     */
    default boolean isContentsEdited() {
        // Without an override the content always counts as unedited. Any check that depends on
        // edits, such as deciding whether to save, will then skip them.
        return false;
    }

    /**
     * 同步离线模型的识别结果
     * @param ret 结果码，-1 为失败
     * @param type 识别请求类型
     * @param asrEvent 识别事件
     * @param error 异常信息
     */
    default void syncOfflineAsrResult(int ret, String type, RecognizeEvent asrEvent, RecognizeError error) {}
}

/*
 * Contract between the voice recording and transcript UI and its host for user actions: recording
 * start and stop, transcription and translation menu items, marks, speakers, summaries, playback,
 * and taps on phone numbers, emails, dates and links. Abstract methods must be implemented. The
 * default methods let implementers skip optional events: boolean defaults return false, and the
 * mark-list item defaults log under TAG first.
 */
package com.hihonor.hivoice.manager.callback;

import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.log.LogUtils;

import java.util.List;
import java.util.function.Supplier;

/**
 * 功能点击监听
 *
 */
public interface FunctionClickListener {

    /**
     * Log tag used by the default mark-list item handlers.
     */
    String TAG = "FunctionClickListener";

    void onStartRecording(String mLanguage, String mTransLanguage, String asrSpeakerId);

    /**
     * @return true  开始波形之前，自行开始录音
     */
    default boolean waveStartRecording(){
        return false;
    }

    /**
     * 停止录音
     */
    void onStopRecording();

    /**
     * 每次转写完毕(成稿或者翻译)
     * 弹出菜单-实时转写按钮点击
     */
    void onAsrItemBtnClk();

    /**
     * 每次转写完毕(成稿或者翻译)
     * 弹出菜单-实时翻译按钮点击
     */
    void onTransItemBtnClk();

    default void onRestartAsr() {
    }

    /**
     * Default reports false for any content, including null, since the argument is not read.
     */
    default boolean checkCoherenceContent(String content) {
        return false;
    }

    default void clickCoherenceBtn(String apiToken, String asrLanguage) {
    }

    default void contentsHasEdited() {
    }

    default boolean onChangeAsrLanguage(AsrResultBean mAsrResult) {
        return false;
    }

    /**
     * Default approves at once by passing true to the consumer; a null consumer is ignored.
     */
    default void clickAsrBtn(BooleanConsumer ttsConsumer) {
        if (ttsConsumer != null) {
            ttsConsumer.accept(true);
        }
    }

    /**
     * Same default as clickAsrBtn: passes true to a non-null consumer.
     */
    default void clickAsrTranslateBtn(BooleanConsumer ttsConsumer) {
        if (ttsConsumer != null) {
            ttsConsumer.accept(true);
        }
    }

    /**
     * Overload of clickAsrBtn taking a Supplier; a bare null argument matches both overloads and
     * will not compile without a cast. The default calls get() once, only when the supplier is
     * non-null.
     */
    default void clickAsrBtn(Supplier<String> ttsConsumer) {
        if (ttsConsumer != null) {
            ttsConsumer.get();
        }
    }

    default boolean clickLoadingCancel() {
        return false;
    }

    default boolean onSpeakSelect(SpeakerInfo bean) {
        return false;
    }

    default boolean clickSpeakerBtn(boolean isShowSpeaker) {
        return false;
    }

    /**
     * 提交会议总结
     */
    boolean onMeetingSummaryBtnClk();

    /**
     * 每次转写完毕(成稿或者翻译)
     * 弹出菜单-标记列表按钮点击
     */
    default boolean onMarkListBtnClk(){
        return false;
    }

    default void onMarkListInfoChange(List<VoiceMarkEntity> voiceMarkInfos) {
    }

    /**
     * Logs the event and returns false; the mark-list item handlers below share this shape.
     */
    default boolean onMarkListItemDelete(VoiceMarkEntity voiceMarkInfo) {
        LogUtils.logInfo(TAG, "onMarkListItemDelete");
        return false;
    }

    default boolean onMarkListItemRename(VoiceMarkEntity voiceMarkInfo) {
        LogUtils.logInfo(TAG, "onMarkListItemRename");
        return false;
    }

    default boolean onMarkListItemClick(VoiceMarkEntity voiceMarkInfo) {
        LogUtils.logInfo(TAG, "onMarkListItemClick");
        return false;
    }

    default void onMarkInfoEdited() {
    }

    default void onSpeakerListInfoChange(SpeakerInfo speakerInfo) {
    }

    default void onSpeakerInfoEdited() {
    }

    boolean onClickMarkBtn(String markName);

    void onTelephoneCaptionClk();

    void onTypedReplyClk();

    boolean onMeetingSummaryBtnClk(String question, String answer);

    void onShowContentBtnClk();

    boolean onPauseVoice();

    boolean onPlayVoice(float playTime, int duration);

    boolean onLoaded();

    /**
     * 详情-电话选中回调
     */
    void clickPhoneNumber(String phoneNumber);

    /**
     * 详情-邮箱选中回调
     */
    void clickEmail(String emailAddress);

    /**
     * 详情-日期选中回调
     */
    void clickDate(String date, String text);

    /**
     * 链接点击跳转
     */
    void clickUrl(String url);

    /**
     * 修改播放进度
     */
    boolean changePlayProgress(double percent);

    /**
     * 点击tips
     *
     */
    void clickTipsText(int index);

}

package com.hihonor.hivoice.asr;

import com.hihonor.hivoice.asr.entity.SpeakerInfo;

import java.util.function.Consumer;

/**
 * 说话人弹窗回调接口
 *
 */
public interface OnShowSpeakListener {

    /**
     * 显示说话人
     *
     * @param isShow 是否显示
     * @param callback 回调
     */
    void onShowSpeak(boolean isShow, Consumer<SpeakerInfo> callback);

    /** 弹窗消失时的回调 */
    void onPopupWindowDismiss();
}

package com.hihonor.soundrecorder.hivoice;

/**
 * Receives card events from the voice layout: load completion, content button click, expand or
 * collapse, and height change.
 */
public interface VoiceLayoutCardCallback {
    /**
     * VoiceLayout 加载完
     */
    public void onJsLoaded();

    /**
     * showContentBtn的点击回调
     */
    public void onShowContentBtnClk();

    /**
     * 大小卡片展开、收起回调
     * @param isExpanded true:展开 isExpanded:false 收起
     */
    public void onExpandOrCollapse(boolean isExpanded);

    /**
     * voiceLayout高度变动
     * @param viewHeight 新的高度
     */
    public void onVoiceLayoutHeightChanged(int viewHeight);

}

package com.hihonor.hivoice.manager.callback;

/**
 * State codes are spaced by ten, and onStateChange receives one of these constants.
 */
public interface AsrStateChangeListener {

    /** 无结果 */
    int STATE_NONE = 0;

    /** 实时成稿结果 */
    int STATE_ASR = 10;

    /** 实时翻译 */
    int STATE_ASR_TRANSLATE = 20;

    /** 离线成稿 */
    int STATE_OFFLINE_ASR = 30;

    /** 离线翻译 */
    int STATE_OFFLINE_TRANSLATE = 40;

    /** 离线转写结束 */
    int STATE_OFFLINE_SUCCESS = 50;

    /**
     * 转写状态变历
     *
     * @param state 转写状态
     */
    void onStateChange(int state);
}

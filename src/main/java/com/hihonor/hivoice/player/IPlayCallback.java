package com.hihonor.hivoice.player;

/**
 * 音频播放器回调
 *
 */
public interface IPlayCallback {
    /**
     * 音频开始播放
     */
    void onStart();

    /**
     * 音频播放进度
     *
     * @param percent 进度
     */
    void onPlayProgressChanged(float percent);

    /**
     * 播放完成时调用
     */
    void onCompletion();

    /**
     * 音频播放暂停
     */
    void onPause();
}

package com.hihonor.hivoice.player;

import java.util.List;

/**
 * Contract shared by the controller and SequenceMediaPlayer. Per the docs below, durations and
 * positions are in milliseconds.
 */
public interface IAudioPlayer {
    /**
     * 开始播放
     */
    void start();
    /**
     * 准备播放音频
     */
    void prepare();
    /**
     * 开始播放
     *
     * @param cacheStart 开始回调
     */
    void start(Runnable cacheStart);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 是否正在播放
     */
    boolean isPlaying();

    /**
     * 停止音频
     */
    void release();

    /**
     * 播放进度
     *
     * @param progress
     */
    void seekTo(int progress);

    /**
     * 音频播放长度
     * @return 音频时长，单位：毫秒
     */
    int getDuration();

    /**
     * 音频当前播放时长
     * @return 当前播放进度，单位：毫秒
     */
    int getCurrentPosition();

    /**
     * 改变播放速度
     * @param speed 播放速度，本地播放座位倍速参数
     */
    void setSpeed(float speed);

    /**
     * Replaces the play list with a one-entry list.
     */
    void setAudioFile(String filePath);

    void setAudioPlayList(List<String> playList);

    /**
     * 设置播放回调
     * @param callback 回调
     */
    void setPlayCallback(IPlayCallback callback);

    /**
     * The default bodies ignore the call, so implementations without listener support need no code
     * here.
     */
    default void addPlayCallback(IPlayCallback callback) { }

    default void removePlayCallback(IPlayCallback callback) { }
}

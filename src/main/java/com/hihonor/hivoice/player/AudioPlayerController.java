/*
 * Gives callers a single IAudioPlayer that drives a SequenceMediaPlayer and ties its playback to
 * the shared AudioFocusManager. Each start first requests focus, pause and release give focus
 * back, and system focus events resume or pause the wrapped player through focusListener. Most
 * calls are forwarded to player, and once release has set player to null they do nothing or return
 * false or 0.
 */
package com.hihonor.hivoice.player;

import android.content.Context;

import com.hihonor.hivoice.log.LogUtils;

import java.util.List;

public class AudioPlayerController implements IAudioPlayer {
    public Context context;

    public IAudioPlayer player;

    public AudioFocusManager audioFocusManager;

    /**
     * Starts only a player that is not playing and pauses only one that is, so repeated focus
     * events do not flip playback back and forth.
     */
    public AudioFocusManager.AudioFocusListener focusListener = new AudioFocusManager.AudioFocusListener() {
        @Override
        public void onFocusGained() {
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        }

        @Override
        public void onFocusLost() {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
    };

    /**
     * Setting the listener replaces any listener another user of the singleton had set, so focus
     * events go to the controller built most recently.
     */
    public AudioPlayerController(Context context) {
        this.context = context;
        audioFocusManager = AudioFocusManager.getInstance(context);
        audioFocusManager.setFocusListener(focusListener);
        player = new SequenceMediaPlayer(this.context);
    }

    @Override
    public void setAudioPlayList(List<String> playList) {
        if (player != null) {
            player.setAudioPlayList(playList);
        }
    }

    @Override
    public void setAudioFile(String filePath) {
        if (player != null) {
            player.setAudioFile(filePath);
        }
    }

    @Override
    public void start(Runnable cacheStart) {
        LogUtils.logInfo("AudioPlayerController", "onPlayStart--");
        // Focus is requested before playback; a refused request is only logged by the manager, and
        // playback still goes ahead.
        audioFocusManager.requestAudioFocus();
        player.start(cacheStart);
    }

    @Override
    public void pause() {
        LogUtils.logInfo("AudioPlayerController", "onPlayPause--");
        // Focus is released only when something was actually paused; pausing an idle player keeps
        // any focus that is held.
        if (player != null && player.isPlaying()) {
            player.pause();
            releaseAudioFocusManage();
        }
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void prepare() {
        if (player != null) {
            player.prepare();
        }
    }


    @Override
    public void release() {
        releaseAudioFocusManage();
        // Clears the manager's listener only while it is still this controller's, so a listener
        // set later by another controller survives this release.
        if (audioFocusManager.focusListener == focusListener) {
            audioFocusManager.setFocusListener(null);
        }
        if (player != null) {
            player.release();
            // With player null, later calls on this controller take their null branches.
            player = null;
        }
    }

    @Override
    public void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public void setSpeed(float speed) {
        LogUtils.logInfo("AudioPlayerController", "setSpeed--" + speed);
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * 设置播放回调
     *
     * @param callback 回调
     */
    @Override
    public void setPlayCallback(IPlayCallback callback) {
        this.player.setPlayCallback(callback);
    }

    @Override
    public void addPlayCallback(IPlayCallback callback) {
        if (player == null) {
            return;
        }
        player.addPlayCallback(callback);
    }

    @Override
    public void removePlayCallback(IPlayCallback callback) {
        if (player == null) {
            return;
        }
        player.removePlayCallback(callback);
    }

    /**
     * 释放焦点获取对象
     */
    private void releaseAudioFocusManage() {
        // Fetches the singleton again; getInstance returns the same object stored in
        // audioFocusManager. With a null context nothing happens.
        if (context != null) {
            AudioFocusManager audioFocusManage = AudioFocusManager.getInstance(context);
            if (audioFocusManage.audioFocused
                    && audioFocusManage.audioManager != null && audioFocusManage.focusChangeListener != null) {
                audioFocusManage.abandonAudioFocus();
                audioFocusManage.audioManager.abandonAudioFocus(audioFocusManage.focusChangeListener);
            }
        }
    }
}

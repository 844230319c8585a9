package com.android.soundrecorder;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.RemoteException;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.IOnPreparedListener;

import java.io.IOException;

/**
 * The one media player that PlaybackService drives. A file is opened with setDataSource and is
 * prepared in the background; once prepared the player is initialized until it is stopped,
 * fails or is released. In handset mode the file plays as a call, through the earpiece, so a
 * change of mode needs the file opened again.
 */
public class MultiPlayer {
    private static final String TAG = "MultiPlayer";
    private static final MultiPlayer INSTANCE = new MultiPlayer();

    private MediaPlayer mPlayer;
    private boolean mIsInitialized;

    private MultiPlayer() {
    }

    public static MultiPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
    }

    public synchronized void release() {
        mIsInitialized = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Opens path for playback. preparedListener is told once the file is ready to start; an error
     * leaves the player uninitialized and then reaches errorListener.
     */
    public synchronized void setDataSource(Context context, String path, IOnPreparedListener preparedListener,
            MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        init();
        mIsInitialized = false;
        MediaPlayer player = mPlayer;
        try {
            player.reset();
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(PreferenceUtil.getInstance().getHandset()
                            ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(path);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener((mp, what, extra) -> {
                onError(mp, what);
                return errorListener != null && errorListener.onError(mp, what, extra);
            });
            player.setOnPreparedListener(mp -> onPrepared(mp, preparedListener));
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            HwLog.error(TAG, "setDataSource failed: " + e.getClass().getSimpleName());
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void onPrepared(MediaPlayer mp, IOnPreparedListener preparedListener) {
        synchronized (this) {
            if (mp != mPlayer) {
                return;
            }
            mIsInitialized = true;
        }
        // The listener runs outside the lock: it may start playback at once.
        if (preparedListener != null) {
            try {
                preparedListener.onPrepared();
            } catch (RemoteException e) {
                HwLog.error(TAG, "onPrepared: listener is gone");
            }
        }
    }

    /**
     * A player whose media server died cannot be used again, so it is replaced.
     */
    private synchronized void onError(MediaPlayer mp, int what) {
        if (mp != mPlayer) {
            return;
        }
        mIsInitialized = false;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mPlayer.release();
            mPlayer = new MediaPlayer();
        }
    }

    public synchronized boolean isInitialized() {
        return mIsInitialized;
    }

    public synchronized void start() {
        if (mIsInitialized) {
            mPlayer.start();
        }
    }

    public synchronized void pause() {
        if (mIsInitialized) {
            mPlayer.pause();
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            mPlayer.reset();
        }
        mIsInitialized = false;
    }

    public synchronized boolean isPlaying() {
        return mIsInitialized && mPlayer.isPlaying();
    }

    public synchronized long duration() {
        return mIsInitialized ? mPlayer.getDuration() : -1;
    }

    public synchronized long position() {
        return mIsInitialized ? mPlayer.getCurrentPosition() : -1;
    }

    public synchronized long seek(long whereto) {
        if (mIsInitialized) {
            mPlayer.seekTo((int) whereto);
        }
        return whereto;
    }

    /**
     * Sets the playback speed; the player throws IllegalStateException when it has no file and
     * IllegalArgumentException for a speed it does not support.
     */
    public synchronized void speedPlay(float speed) {
        if (mPlayer == null) {
            throw new IllegalStateException("no player");
        }
        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
    }
}

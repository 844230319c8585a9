/*
 * Plays a stream of PCM chunks fed from another thread and signals when playback has finished.
 * play creates the track and a dedicated handler thread whose single message runs playAudio.
 * playAudio blocks taking chunks from a queue filled by write until the ENG_FLAG marker arrives.
 * It then estimates how much written audio is still sounding and schedules release after that
 * delay. release stops output, drops audio focus, ends the thread, frees the track and calls
 * onEnd.
 */
package com.hihonor.intelligent.player.honorTts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.intelligent.player.AudioFocusManager;
import com.hihonor.intelligent.util.LogUtil;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

public class HonorTtsPlayer {
    /**
     * End-of-stream marker compared by identity: only this exact instance ends playback, while any
     * other empty array is written as zero-length audio.
     */
    public static final byte[] ENG_FLAG = new byte[0];
    /**
     * Volatile because stop clears it from the caller's thread while playAudio checks it on the
     * handler thread.
     */
    private volatile boolean isNeedPlay = true;
    private final LinkedBlockingDeque<byte[]> mPlayQueue = new LinkedBlockingDeque<>();
    private final CallBack playCallBack;
    private AudioStreamTrack mAudioTrack;

    private HandlerThread mHandlerThread;
    private Handler mPlayHandler;

    public HonorTtsPlayer(CallBack callback) {
        this.playCallBack = callback;
    }

    public void play(Bundle bundle) {
        LogUtil.info("HonorTtsPlayer", "play");
        isNeedPlay = true;
        mAudioTrack = new AudioStreamTrack(bundle);

        mHandlerThread = new HandlerThread("HonorTtsPlayer");
        mHandlerThread.start();
        mPlayHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                playAudio();
            }
        };
        mPlayHandler.removeCallbacksAndMessages(null);
        // The message code is not inspected; any message starts playAudio, which then occupies the
        // handler thread until the stream ends.
        mPlayHandler.sendEmptyMessage(1001);
        AudioFocusManager.getInstance().requestAudioFocus(null, bundle);
    }

    private void stop() {
        LogUtil.info("HonorTtsPlayer", "stop");
        isNeedPlay = false;
        AudioFocusManager.getInstance().abandonAudioFocus();
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
            }
            // Queued chunks are discarded, so data written but not yet taken is never played.
            if (mPlayQueue != null) {
                mPlayQueue.clear();
            }
        } catch (IllegalStateException error) {
            LogUtil.warning("HonorTtsPlayer", "exception when mAudioTrack execute stop:" + error.getMessage());
        }
    }

    public void release() {
        LogUtil.info("HonorTtsPlayer", "release");
        stop();
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread.interrupt();
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        if (playCallBack != null) {
            playCallBack.onEnd();
        }
    }

    public void write(byte[] audioData) {
        try {
            mPlayQueue.put(audioData);
        } catch (InterruptedException error) {
            LogUtil.error("HonorTtsPlayer", "add buffer error:" + error.getMessage());
        }
        LogUtil.info("HonorTtsPlayer", "add buffer: " + audioData.length);
    }

    private void playAudio() {
        if (mAudioTrack == null) {
            LogUtil.warning("HonorTtsPlayer", "playBuffer, mAudioTrack is null");
            return;
        }
        int totalBytes = 0;
        byte[] audioData;
        while (true) {
            if (!isNeedPlay) {
                LogUtil.info("HonorTtsPlayer", "isNeedPlay is false break");
                return;
            }
            try {
                audioData = mPlayQueue.take();
                LogUtil.info("HonorTtsPlayer", "audio data: " + audioData);
            } catch (InterruptedException error) {
                LogUtil.error("HonorTtsPlayer", "play audio error: " + error.getMessage());
                // An interrupt ends the loop; if playback was not stopped, it falls through to the
                // end-of-stream timing below, just as ENG_FLAG does.
                if (!isNeedPlay) {
                    return;
                }
                break;
            }

            if (audioData == null) {
                continue;
            }
            if (audioData == ENG_FLAG) {
                LogUtil.warning("HonorTtsPlayer", "ENG_FLAG");
                break;
            }
            totalBytes += audioData.length;
            if (mAudioTrack != null) {
                int dataSize = mAudioTrack.write(audioData, 0);
                LogUtil.info("HonorTtsPlayer", String.format(Locale.ROOT, "audio track write data length: %d", dataSize));
                if (dataSize != audioData.length) {
                    LogUtil.warning("HonorTtsPlayer", "write not done");
                }
            } else {
                LogUtil.warning("HonorTtsPlayer", "mAudioTrack is null");
            }
        }
        if (mAudioTrack == null) {
            release();
            return;
        }

        float webTtsAllTime;
        float currentPlayTime = -1.0f;
        int rate = -1;
        if (mAudioTrack != null) {
            currentPlayTime = mAudioTrack.getCurrentPlayTime();
            rate = mAudioTrack.getRate();
        }

        if (currentPlayTime < 0) {
            LogUtil.warning("HonorTtsPlayer", "currentPlayTime < 0");
            release();
            return;
        }
        // Bytes divided by two give frames for 16-bit mono, and frames divided by the rate give
        // seconds. For example, 64000 bytes at 16000 Hz is 2.0 s, and with 0.5 s already played
        // the wait is 1500 ms.
        webTtsAllTime = totalBytes * 1.0f / 2 / 1.0f / rate;
        int waitTime = (int) ((webTtsAllTime - currentPlayTime) * 1000);
        LogUtil.info("HonorTtsPlayer", "all time = " + webTtsAllTime + " delay = " + waitTime);
        if (waitTime <= 0) {
            release();
        } else {
            // Release is deferred so onEnd fires once the track has played out the data it still
            // buffers, rather than as soon as the last write returns.
            mPlayHandler.postDelayed(() -> this.release(), waitTime);
        }
    }

    public interface CallBack {
        /**
         * 播放结束
         */
        void onEnd();
    }
}

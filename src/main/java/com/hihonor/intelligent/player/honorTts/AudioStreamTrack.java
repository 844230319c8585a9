/*
 * Wraps one streaming AudioTrack for mono 16-bit PCM, built from an optional Bundle that gives the
 * sample rate and stream type. Callers push byte buffers through write, which starts playback if
 * needed and loops until the buffer is consumed. stop ends that loop through a shared flag, and
 * release frees the track. A lock guards the track reference, so stop, release and position
 * queries from other threads see the current instance. Once release has run, write returns -1 and
 * the play time reads -1.
 */
package com.hihonor.intelligent.player.honorTts;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;

import com.hihonor.intelligent.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class AudioStreamTrack {
    private final Object mAudioTrackLock = new Object();
    /**
     * Cleared by stop so a write loop on another thread exits after its current chunk; every write
     * call sets it again.
     */
    private final AtomicBoolean isSpeaking = new AtomicBoolean(false);

    private AudioTrack mAudioTrack;

    /**
     * Requested sample rate, kept for byte-to-seconds maths in callers; it is the Bundle value or
     * the 16000 default, not a value read back from the track.
     */
    private int mRate;

    AudioStreamTrack(Bundle bundle) {
        mAudioTrack = createAudioTrack(bundle);
    }

    private AudioTrack createAudioTrack(Bundle bundle) {
        final int rate = getSampleRate(bundle);
        this.mRate = rate;
        final int streamType = bundle == null ? 0 : bundle.getInt("stream_type");
        final int buffsize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        LogUtil.debug("PlayerTrack",
                "createAudioTrack rate=" + rate + " ,buffsize=" + buffsize
                        + " ,streamType=" + streamType);
        AudioTrack ret = new AudioTrack(streamType, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
        // A track that fails to initialize is released and replaced by null, which makes write
        // return -1 and the play time -1.
        if (ret.getState() != AudioTrack.STATE_INITIALIZED) {
            ret.release();
            ret = null;
            LogUtil.warning("PlayerTrack", "createAudioTrack null");
        }
        return ret;
    }

    private int getSampleRate(Bundle bundle) {
        if (bundle == null) {
            return 16000;
        }
        int rate = bundle.getInt("sample_rate");
        // A missing key reads as 0 from the Bundle, so an absent rate and a zero rate both fall
        // back to 16000 Hz.
        if (rate == 0) {
            rate = 16000;
        }
        return rate;
    }

    public int write(byte[] buffer, int byteOffset) {
        AudioTrack audioTrack;
        // Only the reference is read under the lock; the blocking write runs outside it, so stop
        // can take the lock in the meantime.
        synchronized (this.mAudioTrackLock) {
            audioTrack = this.mAudioTrack;
        }
        if (audioTrack == null) {
            return -1;
        }
        this.isSpeaking.set(true);
        return writeAndPlay(audioTrack, buffer, byteOffset);
    }

    private int writeAndPlay(AudioTrack audioTrack, byte[] buffer, int offset) {
        // count is an absolute index into buffer, so the result is the offset reached; for
        // example, offset 0 and a fully written 3200-byte buffer returns 3200.
        int count = offset;
        try {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
            int byteLen = buffer.length - offset;

            while (true) {
                if (count >= buffer.length || !isSpeaking.get()) {
                    break;
                }
                int bytes_written = audioTrack.write(buffer, count, byteLen);
                if (bytes_written <= 0) {
                    LogUtil.warning("PlayerTrack",
                            "writeAndPlay error:" + bytes_written + ";count:" + count + ";len:"
                                    + buffer.length);
                    break;
                }
                count += bytes_written;
                byteLen -= bytes_written;
            }
        } catch (IllegalStateException e) {
            LogUtil.warning("PlayerTrack", "play error" + e.getMessage());
        }
        return count;
    }

    public void stop() {
        LogUtil.info("PlayerTrack", "stop");
        isSpeaking.set(false);
        synchronized (mAudioTrackLock) {
            if (mAudioTrack != null) {
                try {
                    mAudioTrack.stop();
                } catch (IllegalStateException e) {
                    LogUtil.warning("PlayerTrack", "stop error", e);
                }
            }
        }
    }

    public void release() {
        LogUtil.info("PlayerTrack", "release");
        synchronized (mAudioTrackLock) {
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            this.mAudioTrack = null;
        }
    }

    public float getCurrentPlayTime() {
        final float currentPlayTime;
        synchronized (mAudioTrackLock) {
            if (mAudioTrack != null) {
                int playFarm = mAudioTrack.getPlaybackHeadPosition();
                int rate = mAudioTrack.getPlaybackRate();
                float parameters = (float) rate;
                // Frames played divided by the rate gives seconds; for example, a head position of
                // 32000 at 16000 Hz is 2.0 seconds.
                float duration = playFarm * 1.0f / parameters * 1.0f;
                currentPlayTime = duration;

                LogUtil.info("PlayerTrack", "playFarm = " + playFarm
                        + ",rate = " + rate + ",currentPlayTime = " + currentPlayTime);
            } else {
                currentPlayTime = -1.0f;
            }
        }
        return currentPlayTime;
    }

    public int getRate() {
        return mRate;
    }

}

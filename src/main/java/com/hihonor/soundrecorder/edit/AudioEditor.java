package com.hihonor.soundrecorder.edit;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.sample.AudioSampler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * class to edit audio
 *
 */
public abstract class AudioEditor {
    protected static final String TAG = AudioEditor.class.getSimpleName();
    private static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    protected int mBufferSize = 1024 * 1024;
    protected int mSampleRate = 16000;
    protected int mByteDepth = 2;
    protected int mChannelCount = 1;
    protected final List<Pair<Long, Long>> timeSlices = new ArrayList<>(1);
    protected volatile boolean mIsActive = false;
    protected ProgressListener listener = ProgressListener.DEFAULT;
    /**
     * With an unbounded queue the pool never grows past one thread, so edits run one at a
     * time in submission order; the thread ends once the queue is empty.
     */
    private Executor mExecutor =
            new ThreadPoolExecutor(0, MAX_POOL_SIZE, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>());

    /**
     * Appends to earlier slices. Subclasses read each pair as (start, end) in microseconds and
     * rely on ascending, non-overlapping order.
     */
    public AudioEditor setTimeSlice(List<Pair<Long, Long>> slices) {
        this.timeSlices.addAll(slices);
        return this;
    }

    public AudioEditor setBufferSize(int bufferSize) {
        if (bufferSize <= 0) {
            this.mBufferSize = 1024 * 1024;
            return this;
        }
        this.mBufferSize = bufferSize;
        return this;
    }

    public AudioEditor setSampleRate(int sampleRate) {
        if (sampleRate <= 0) {
            this.mSampleRate = 16000;
            return this;
        }
        this.mSampleRate = sampleRate;
        return this;
    }

    public AudioEditor setByteDepth(int byteDepth) {
        if (byteDepth <= 0) {
            this.mByteDepth = 2;
            return this;
        }
        this.mByteDepth = byteDepth;
        return this;
    }

    /**
     * Unlike the other setters, a non-positive value falls back to stereo, not the initial 1.
     */
    public AudioEditor setChannelCount(int channelCount) {
        if (channelCount <= 0) {
            this.mChannelCount = AudioSampler.Channel.STEREO.getChannelCount();
            return this;
        }
        this.mChannelCount = channelCount;
        return this;
    }

    /**
     * implements a simple cut operation that cut audio file according to time slice
     *
     * @param audio    audio to cut off
     * @param destFile the audio file cut to
     * @return audio editor instance
     */

    public AudioEditor cutOut(String audio, String destFile, ProgressListener progressListener) {
        checkArgs(audio, destFile, progressListener);
        startEditAsync(() -> doCutOut(audio, destFile));
        return this;
    }

    /**
     * check arguments before edit, set progress listener if provided
     *
     * @param audio    audio to edit
     * @param destFile file to store after edit
     */

    private void checkArgs(String audio, String destFile, ProgressListener progressListener) {
        if (TextUtils.isEmpty(audio) || TextUtils.isEmpty(destFile)) {
            throw new IllegalArgumentException("audio file or dest file should not by null");
        }
        // A null listener keeps the previous one. The listener is replaced even when the
        // empty-slice check below throws.
        if (progressListener != null) {
            this.listener = progressListener;
        }
        if (timeSlices.isEmpty()) {
            throw new IllegalStateException("time slice to edit is empty");
        }
    }

    private void startEditAsync(Runnable runnable) {
        // Set before submitting, so a stop() right after cutOut returns still cancels the queued
        // edit.
        mIsActive = true;
        mExecutor.execute(() -> {
            try {
                runnable.run();
                // Reported whenever doCutOut returns normally, including an early return or a cut
                // ended by stop().
                listener.onCompletion();
            } catch (Exception e) {
                listener.onException(e);
            } finally {
                postEdit();
            }
        });
    }

    /**
     * cancel edit process
     */
    public void stop() {
        // Only clears the flag; running loops end at their next check, and postEdit still runs.
        mIsActive = false;
    }

    /**
     * do cut operation
     *
     * @param audio    audio to edit
     * @param destFile file to store after edit
     */
    protected abstract void doCutOut(String audio, String destFile);

    protected abstract void postEdit();

    public interface ProgressListener {
        ProgressListener DEFAULT = new ProgressListener() {
            @Override
            public void onCompletion() {
                HwLog.info(TAG, "edit finished");
            }

            @Override
            public void onProgress(int progressPercent) {
            }

            @Override
            public void onException(@NonNull Exception e) {
                HwLog.error(TAG, "edit failed");
            }
        };

        void onCompletion();

        void onProgress(int progressPercent);

        void onException(Exception e);
    }
}

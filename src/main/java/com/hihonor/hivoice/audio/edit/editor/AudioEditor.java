package com.hihonor.hivoice.audio.edit.editor;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  Abstract AudioEditor.
 */
public abstract class AudioEditor {
    /**
     * The queue is unbounded, so the pool never grows past one thread, and queued
     * edits run one after another in submission order; the thread ends once the queue is empty.
     */
    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    public int bufferSize = 1024 * 1024;
    public int sampleRate = 16000;
    public int channels = 2;
    public int sampleWidth = 1;
    /**
     * Shared by every edit on this instance, and replaced per file in editAll.
     */
    public final List<Pair<Long, Long>> sections = new ArrayList<>(1);
    public volatile boolean running = false;
    public ProgressListener listener = ProgressListener.DEFAULT;
    public Executor executor = new ThreadPoolExecutor(0, CORE_COUNT, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>());

    /**
     * All files run in one task. Progress is count × 100 / total, e.g. 3 files give 33, 66, 100. A
     * null or empty list calls onCompletion without cutting anything.
     */
    public AudioEditor editAll(List<AudioSettingsManager.CutFileInfo> fileInfosToCut, ProgressListener listener) {
        runAsync(() -> {
            int count = 0;
            int total = fileInfosToCut != null ? fileInfosToCut.size() : 0;
            if (total == 0) {
                if (listener != null) {
                    this.listener = listener;
                }
                return;
            }
            for (AudioSettingsManager.CutFileInfo cutFileInfo : fileInfosToCut) {
                sections.clear();
                sections.addAll(cutFileInfo.sections);
                // Inside the task, a validation failure reaches onException through runAsync
                // instead of the caller.
                checkAndPrepare(cutFileInfo.originalFile, cutFileInfo.destFile, listener);
                cutToFile(cutFileInfo.originalFile, cutFileInfo.destFile);
                count++;
                if (listener != null) {
                    listener.onProgress(count * 100 / total);
                }
            }
        });
        return this;
    }

    /**
     * Start to edit the input audio file
     *
     * @param sourcePath repath of input audio file to edit
     * @param destPath edited file target, a defined path
     * @param listener the operation listener to notify edit state
     */
    public AudioEditor edit(String sourcePath, String destPath, ProgressListener listener) {
        // Validated on the calling thread, so bad arguments throw to the caller before anything is
        // queued.
        checkAndPrepare(sourcePath, destPath, listener);
        runAsync(() -> cutToFile(sourcePath, destPath));
        return this;
    }

    /**
     * A null listener keeps the one already set. Sections must be filled before this call.
     */
    public final void checkAndPrepare(String sourcePath, String destPath, ProgressListener listener) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
            throw new IllegalArgumentException("audio file or dest file should not by null");
        }
        if (null != listener) {
            this.listener = listener;
        }
        if (sections.isEmpty()) {
            throw new IllegalStateException("time slice to edit is empty");
        }
    }

    /**
     * Reset after an edit has completed
     */
    public abstract void release();

    /**
     * Cut the needed section of an audio file and write to the file
     */
    public abstract void cutToFile(String sourcePath, String destPath);

    /**
     * Marks running before queueing. The task always ends with release(), after either
     * onCompletion or onException.
     */
    public final void runAsync(Runnable runnable) {
        running = true;
        executor.execute(
                () -> {
                    try {
                        runnable.run();
                        listener.onCompletion();
                    } catch (Exception e) {
                        listener.onException(e);
                    } finally {
                        release();
                    }
                });
    }

    public interface ProgressListener {
        ProgressListener DEFAULT =
                new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Should be customization
                    }

                    @Override
                    public void onCompletion() {
                        Log.i("AudioEditor", "edit finished");
                    }

                    @Override
                    public void onException(@NonNull Exception e) {
                        Log.e("AudioEditor", "edit failed");
                    }
                };

        void onProgress(int progress);

        void onCompletion();

        void onException(Exception exception);
    }
}

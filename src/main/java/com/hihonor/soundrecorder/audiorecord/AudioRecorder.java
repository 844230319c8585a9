/*
 * Wraps one shared Android AudioRecord in a small state machine that captures PCM audio and pushes
 * it to a listener. createAudio builds the recorder and marks it READY. startRecord starts capture
 * and spawns a thread that reads buffers in a loop. pauseRecord, stopRecord and releaseRecord
 * change the volatile status, which ends that loop. stopRecord also releases the recorder, so
 * createAudio must run again before the next start.
 */
package com.hihonor.soundrecorder.audiorecord;

import android.media.AudioRecord;

import com.android.soundrecorder.util.HwLog;

public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();

    private int mBufferSizeInBytes = 0;
    private AudioRecord mAudioRecord;
    /**
     * Volatile because the caller's thread writes it and the reading thread checks it on each pass
     * of its loop.
     */
    private volatile RecordStatus mRecordStatus = RecordStatus.STATUS_NO_READY;

    public enum RecordStatus {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE,
        STATUS_STOP
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the single instance
     * is created lazily without locking.
     */
    private static class AudioRecorderHolder {
        private static AudioRecorder instance = new AudioRecorder();
    }

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return AudioRecorderHolder.instance;
    }

    public void createAudio(int audioSource, int sampleRateInHz,
                            int channelConfig, int audioFormat) {
        // This size is used to build the AudioRecord and also as the length of every read in
        // processAudioData.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (mBufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
            HwLog.warn(TAG, "createAudio::bufferSizeInBytes is equal of audio record's error_bad_value.");
        } else {
            mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                    audioFormat, mBufferSizeInBytes);
        }

        mRecordStatus = RecordStatus.STATUS_READY;
    }

    public void startRecord(final RecordStreamListener listener) {
        if (mAudioRecord == null) {
            HwLog.warn(TAG, "startRecord::mAudioRecord is null.");
            return;
        }
        if (mRecordStatus == RecordStatus.STATUS_NO_READY) {
            HwLog.warn(TAG, "startRecord::The recording has not been initialized.");
        }

        if (mRecordStatus == RecordStatus.STATUS_START) {
            HwLog.warn(TAG, "startRecord::Recording is currently being.");
        }

        HwLog.info(TAG, "startRecord::mRecordStatus:" + mRecordStatus);
        // Status is not set to START here; the reading thread sets it once it runs.
        mAudioRecord.startRecording();

        new Thread(new Runnable() {
            @Override
            public void run() {
                processAudioData(listener);
            }
        }).start();
    }

    /**
     * Runs on the reading thread. It loops until status leaves START (through pause, stop or
     * release) or read reports an error code.
     */
    private void processAudioData(final RecordStreamListener listener) {
        if (listener == null) {
            HwLog.warn(TAG, "processAudioData::listener is null.");
            return;
        }
        // Keep a local reference so a concurrent release does not affect this loop
        final AudioRecord audioRecord = mAudioRecord;
        if (audioRecord == null) {
            HwLog.warn(TAG, "processAudioData::mAudioRecord is null.");
            return;
        }
        final byte[] mPCMBuffer = new byte[mBufferSizeInBytes];
        // Setting START lets the loop below run. A pause, stop or release on another thread
        // changes it and ends the loop after the current read returns.
        mRecordStatus = RecordStatus.STATUS_START;
        while (mRecordStatus == RecordStatus.STATUS_START) {
            int readSize = audioRecord.read(mPCMBuffer, 0, mBufferSizeInBytes);
            if (readSize < 0) {
                HwLog.warn(TAG, "startRecord::readSize is an audio record error code:" + readSize);
                break;
            }
            // A read of 0 bytes is passed on as a zero-length chunk. The buffer is reused for
            // every read, so the listener must consume or copy the bytes before returning.
            listener.recordOfByte(mPCMBuffer, 0, readSize);
        }
    }

    public void pauseRecord() {
        if (mRecordStatus != RecordStatus.STATUS_START) {
            HwLog.warn(TAG, "pauseRecord::Not recording at the moment.");
            return;
        } else {
            HwLog.info(TAG, "pauseRecord::status:" + mRecordStatus);
            // Leaving START ends the read loop; resuming means calling startRecord again, which
            // starts a new reading thread.
            mAudioRecord.stop();
            mRecordStatus = RecordStatus.STATUS_PAUSE;
        }
    }

    public void stopRecord() {
        if (mRecordStatus == RecordStatus.STATUS_NO_READY
                || mRecordStatus == RecordStatus.STATUS_READY) {
            HwLog.warn(TAG, "stopRecord::Recording has not started.");
            return;
        } else {
            HwLog.info(TAG, "stopRecord::status:" + mRecordStatus);
            // Reached from START or PAUSE. releaseRecord then resets status to NO_READY, so a
            // second stopRecord returns early.
            mAudioRecord.stop();
            mRecordStatus = RecordStatus.STATUS_STOP;
            releaseRecord();
        }
    }

    public void releaseRecord() {
        HwLog.info(TAG, "releaseRecord::status:" + mRecordStatus);
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        // This also ends any running read loop, and startRecord returns early until createAudio
        // builds a new recorder.
        mRecordStatus = RecordStatus.STATUS_NO_READY;
    }

}

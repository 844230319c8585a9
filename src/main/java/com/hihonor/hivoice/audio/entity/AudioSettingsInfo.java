/*
 * Holds the per-recording playback settings: the voice id, its file info, mute sections, volume
 * data with its frame time, play speed and whether silent parts are skipped. Fields that are set
 * while playback runs are volatile, so a value written on one thread is seen by readers on
 * another; the voice id and file info are plain fields. A new object starts at normal speed with
 * skip-mute off.
 */
package com.hihonor.hivoice.audio.entity;

import android.util.Pair;

import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.data.FileInfo;

import java.util.List;

/**
 * AudioSettingsInfo
 *
 */
public class AudioSettingsInfo {
    private String mVoiceUuid;

    private FileInfo mFileInfo;

    /**
     * Only the list reference is volatile; a list changed in place after being set gets no
     * visibility guarantee from this.
     */
    private volatile List<Pair<Long, Long>> mMuteSections;

    private volatile float mVolumeFrameTime;

    private volatile DataSource mVolumes;

    private volatile float mPlaySpeed;

    private volatile boolean mIsSkipMuteMode;

    public AudioSettingsInfo() {
        // Defaults: silence is played, not skipped, and speed 1.0 means normal playback.
        this.mIsSkipMuteMode = false;
        this.mPlaySpeed = 1.0f;
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public List<Pair<Long, Long>> getMuteSections() {
        return mMuteSections;
    }

    public float getPlaySpeed() {
        return mPlaySpeed;
    }

    public String getVoiceUuid() {
        return mVoiceUuid;
    }

    public float getVolumeFrameTime() {
        return mVolumeFrameTime;
    }

    public DataSource getVolumes() {
        return mVolumes;
    }

    public boolean isSkipMuteMode() {
        return mIsSkipMuteMode;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.mFileInfo = fileInfo;
    }

    public void setIsSkipMuteMode(boolean isSkipMuteMode) {
        this.mIsSkipMuteMode = isSkipMuteMode;
    }

    public void setMuteSections(List<Pair<Long, Long>> muteSections) {
        this.mMuteSections = muteSections;
    }

    public void setPlaySpeed(float playSpeed) {
        this.mPlaySpeed = playSpeed;
    }

    /**
     * The parameter is named musicId but it is stored as the voice uuid returned by getVoiceUuid.
     */
    public void setVoiceUuid(String musicId) {
        this.mVoiceUuid = musicId;
    }

    public void setVolumeFrameTime(float volumeFrameTime) {
        this.mVolumeFrameTime = volumeFrameTime;
    }

    public void setVolumes(DataSource volumes) {
        this.mVolumes = volumes;
    }
}

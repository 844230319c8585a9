/*
 * Describes one audio file for display: its path and duration are fixed at construction, while the
 * display name and the playing flag can change; the three-argument constructor leaves the flag
 * false.
 */
package com.hihonor.hivoice.asr.entity;

public class VoiceInfoEntity {
    private String filePath;
    private String displayName;
    private long duration;
    private boolean isPlaying;

    public VoiceInfoEntity(String filePath, String displayName, long duration) {
        this.filePath = filePath;
        this.displayName = displayName;
        this.duration = duration;
    }

    /**
     * Delegates to the three-argument constructor so the shared fields are set in one place.
     */
    public VoiceInfoEntity(String filePath, String displayName, long duration, boolean isPlaying) {
        this(filePath, displayName, duration);
        this.isPlaying = isPlaying;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}

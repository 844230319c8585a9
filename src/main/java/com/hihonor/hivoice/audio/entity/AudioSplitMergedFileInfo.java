/*
 * Describes one merged output file produced for a group of split audio: its group index, start
 * time relative to the source, duration, saved path and display name. It is filled only through
 * setters, so any field not set keeps 0 or null.
 */
package com.hihonor.hivoice.audio.entity;

/**
 * 分割音频合并信息
 *
 */
public class AudioSplitMergedFileInfo {
    private int groupIndex;

    private long startRelativeTime;

    private long duration;

    private String mergedFilePath;

    private String displayName;

    /**
     * No arguments; callers populate the object with setters, and unset fields stay at 0 or null.
     */
    public AudioSplitMergedFileInfo() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getMergedFilePath() {
        return mergedFilePath;
    }

    public long getStartRelativeTime() {
        return startRelativeTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * The path handed in as saveFilePath is what getMergedFilePath returns.
     */
    public void setMergedFilePath(String saveFilePath) {
        this.mergedFilePath = saveFilePath;
    }

    public void setStartRelativeTime(long startRelativeTime) {
        this.startRelativeTime = startRelativeTime;
    }
}

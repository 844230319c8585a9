/*
 * Holds one tag's time, display name, count, type, group index and string data as a mutable bean.
 * Fields are set through setters and read through getters, except groupIndex, which has a setter
 * only.
 */
package com.hihonor.soundrecorder.datasource.bean;

public class AsrTagBean {
    /**
     * Fields keep Java defaults (0, 0.0 or null) until set, and no setter checks its input.
     */
    private double absoluteTime;
    private String displayName;
    private int count;
    private int type;
    private int groupIndex;
    private String tagData;

    public double getAbsoluteTime() {
        return absoluteTime;
    }

    public void setAbsoluteTime(double absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getTagData() {
        return tagData;
    }

    public void setTagData(String tagData) {
        this.tagData = tagData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

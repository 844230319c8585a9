/*
 * Represents a mark placed at a time offset in a recording, with a display text, optional picture
 * paths and tag data, a group index and a text type. Instances sort by absoluteTime through
 * compareTo, so a list of marks can be ordered along the timeline with Collections.sort.
 */
package com.hihonor.hivoice.asr.entity;

import androidx.annotation.NonNull;

public class VoiceMarkEntity implements Comparable {
    /**
     * Stays -1 until a count is given through a constructor or setCount; toString prints this
     * value under the label index.
     */
    private int count = -1;

    private int groupIndex;

    private float absoluteTime;

    private String displayName;

    private String picPath;
    private String copyPicPath;
    private String tagData;

    private int type = TEXT_TYPE_DEFAULT;//文本类型 默认0，编辑后显示1

    public static final int TEXT_TYPE_DEFAULT = 0; //文本类型 默认文本
    public static final int TEXT_TYPE_EDITED = 1; //文本类型 编辑后
    private volatile boolean isCutOff = false;

    public VoiceMarkEntity() {

    }

    public VoiceMarkEntity(int count, String displayName, float absoluteTime) {
        this.count = count;
        this.displayName = displayName;
        this.absoluteTime = absoluteTime;
    }

    /**
     * Same as the three-argument constructor but also sets the text type, normally
     * TEXT_TYPE_DEFAULT or TEXT_TYPE_EDITED.
     */
    public VoiceMarkEntity(int count, String displayName, float absoluteTime, int type) {
        this.count = count;
        this.displayName = displayName;
        this.absoluteTime = absoluteTime;
        this.type = type;
    }

    public float getAbsoluteTime() {
        return absoluteTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAbsoluteTime(float absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable casts without a check, so comparing against any other type throws
        // ClassCastException. Float.compare orders by time, for example 1.5 before 3.0, and
        // returns 0 for equal times.
        VoiceMarkEntity voiceMarkEntity = (VoiceMarkEntity) o;
        return Float.compare(getAbsoluteTime(), voiceMarkEntity.getAbsoluteTime());
    }

    @NonNull
    @Override
    public String toString() {
        // picPath, copyPicPath, tagData and type are left out of this text.
        return "NewRecordVoiceMarkEntity{" + "index=" + count + ", groupIndex=" + groupIndex + ", displayName='" + displayName + '\''
                + ", absoluteTime=" + absoluteTime + '}';
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }


    public String getTagData() {
        return tagData;
    }

    public void setTagData(String tagData) {
        this.tagData = tagData;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getCopyPicPath() {
        return copyPicPath;
    }

    public void setCopyPicPath(String copyPicPath) {
        this.copyPicPath = copyPicPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}

/*
 * Holds one recognized speech sentence as handed to the JS page: its index, group, speaker, text
 * and time, plus flags for a new group, the user's own speech, a cut-off text, translation and an
 * empty first entry. The constructor sets index, group, speaker and text; every other field keeps
 * its default until a setter runs. newGroup and self are public fields with no accessors, so
 * callers read and write them directly.
 */
package com.hihonor.hivoice.audio.entity;

/**
 * 录音ASR的JS内容
 *
 */
public class RecordJsAsrContent {

    private int sentenceIndex;

    private String content;

    private float second;

    private String speaker;

    private int group;

    /**
     * Starts false; set only through setFirstEmpty.
     */
    private boolean isFirstEmpty;

    /**
     * Public and without accessors; code elsewhere assigns and reads it directly.
     */
    public boolean newGroup;

    public boolean self;

    /**
     * Starts empty rather than null, so getLang returns a non-null string until setLang is given
     * null.
     */
    private String lang = "";

    /* 该文本是否被截断 */
    private volatile boolean isCutOff = false;

    /**
     * Starts false; setTranslation switches the entry to a translation.
     */
    private boolean isTranslation = false;

    private String avatar;

    /**
     * RecordJsAsrContent
     *
     * @param sentenceIndex sentenceIndex
     * @param group group
     * @param speaker speaker
     * @param content content
     */
    public RecordJsAsrContent(int sentenceIndex, int group, String speaker, String content) {
        // second stays 0.0, lang stays empty and every flag stays false until their setters are
        // called.
        this.sentenceIndex = sentenceIndex;
        this.content = content;
        this.group = group;
        this.speaker = speaker;
    }

    public String getContent() {
        return this.content;
    }

    public int getGroup() {
        return group;
    }

    public String getLang() {
        return lang;
    }

    public float getSecond() {
        return second;
    }

    public int getSentenceIndex() {
        return sentenceIndex;
    }

    public String getSpeaker() {
        return speaker;
    }

    public boolean isCutOff() {
        return this.isCutOff;
    }

    public boolean isFirstEmpty() {
        return isFirstEmpty;
    }

    public boolean isTranslation() {
        return isTranslation;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCutOff(boolean cutOff) {
        isCutOff = cutOff;
    }

    public void setFirstEmpty(boolean firstEmpty) {
        isFirstEmpty = firstEmpty;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public void setSentenceIndex(int sentenceIndex) {
        this.sentenceIndex = sentenceIndex;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setTranslation(boolean translation) {
        isTranslation = translation;
    }
}

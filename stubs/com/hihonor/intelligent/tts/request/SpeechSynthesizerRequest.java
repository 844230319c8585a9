/*
 * Stand-in for the AI SDK's speech synthesis request (outside code, missing from the tree).
 */
package com.hihonor.intelligent.tts.request;

public class SpeechSynthesizerRequest {
    private String text;
    private String language;
    private String audioType = "pcm";
    private int volume = 50;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}

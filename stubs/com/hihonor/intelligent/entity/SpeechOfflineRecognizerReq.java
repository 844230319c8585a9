/*
 * Stand-in for the AI SDK's recording-file recognition request (outside code, missing from the tree).
 */
package com.hihonor.intelligent.entity;

import android.net.Uri;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.bean.CommonRequest;

public class SpeechOfflineRecognizerReq extends CommonRequest {
    private Uri audioUri;
    private SpeechRecognizerRequest.AudioFormatBean audioFormat;
    private String language;
    private boolean openCts;
    private boolean openWordOffset;

    public Uri getAudioUri() {
        return audioUri;
    }

    public void setAudioUri(Uri audioUri) {
        this.audioUri = audioUri;
    }

    public SpeechRecognizerRequest.AudioFormatBean getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(SpeechRecognizerRequest.AudioFormatBean audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isOpenCts() {
        return openCts;
    }

    public void setOpenCts(boolean openCts) {
        this.openCts = openCts;
    }

    public void setOpenWordOffset(boolean openWordOffset) {
        this.openWordOffset = openWordOffset;
    }
}

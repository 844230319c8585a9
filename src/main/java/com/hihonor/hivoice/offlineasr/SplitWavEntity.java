/*
 * Plain value holder for one split piece of an audio file, pairing its index, file path and split
 * voice id with the voice id of the whole recording.
 */
package com.hihonor.hivoice.offlineasr;

public final class SplitWavEntity {

    public String filePath;
    public int index;

    public String splitVoiceId;

    public String voiceId;

    public SplitWavEntity(int index, String filePath, String splitVoiceId, String voiceId) {
        this.index = index;
        this.splitVoiceId = splitVoiceId;
        this.filePath = filePath;
        this.voiceId = voiceId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return index;
    }

    public String getSplitVoiceId() {
        return splitVoiceId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    @Override
    public String toString() {
        // filePath is left out of the text, so log lines built from this show no file location.
        return "SplitWavEntity{" +
            "index=" + index +
            ", splitVoiceId='" + splitVoiceId + '\'' +
            ", voiceId='" + voiceId + '\'' +
            '}';
    }
}

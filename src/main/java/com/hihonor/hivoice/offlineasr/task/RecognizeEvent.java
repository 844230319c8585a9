/*
 * Describes one progress step of a recognition task. The event code says which stage was reached,
 * and the optional fields carry the upload percentage, recognized text and the ASR and speaker
 * JSON payloads for that stage. The voice, request type, task and group ids are fixed by the
 * constructor, the rest are set afterwards through setters, and copy() yields a separate event
 * with the same values so one instance can be changed without touching the other.
 */
package com.hihonor.hivoice.offlineasr.task;

/**
 * RecognizeEvent
 */
public class RecognizeEvent {
    /**
     * Stage codes are spaced by ten in the listed order, from started through upload and text
     * results to complete and cancel.
     */
    public static final int TASK_STARTED_EVENT = 10;
    public static final int TASK_UPLOADING_EVENT = 20;
    public static final int TASK_END_UPLOAD_EVENT = 30;
    public static final int TASK_START_TEXT_RESULT_EVENT = 40;
    public static final int TASK_END_TEXT_RESULT_EVENT = 50;
    public static final int TASK_END_TRANSLATE_TEXT_EVENT = 60;
    public static final int TASK_COMPLETE_EVENT = 70;
    public static final int TASK_CANCEL_EVENT = 80;

    /**
     * The audio processing codes 5 and 6 are below TASK_STARTED_EVENT, so a numeric comparison of
     * event codes puts them before the started stage.
     */
    public static final int TASK_START_AUDIO_PROCESS_EVENT = 5;
    public static final int TASK_END_AUDIO_PROCESS_EVENT = 6;

    private String taskId;
    private String voiceId;
    private String groupVoiceId;
    private int eventCode;
    private String requestType;
    /**
     * Stays 0.0 until setUploadPercent is called.
     */
    private double uploadPercent;
    private String recognizeText;
    private String asrJsonData;
    private String speakerJsonData;

    /**
     * RecognizeEvent
     *
     * @param voiceId      String
     * @param requestType  String
     * @param taskId       String
     * @param groupVoiceId String
     */
    public RecognizeEvent(String voiceId, String requestType, String taskId, String groupVoiceId) {
        this.voiceId = voiceId;
        this.requestType = requestType;
        this.taskId = taskId;
        this.groupVoiceId = groupVoiceId;
    }

    /**
     * Copies all nine fields; the String references are shared, but since Strings cannot change,
     * later setter calls on either event leave the other unaffected.
     */
    public RecognizeEvent copy() {
        RecognizeEvent recognizeEvent =
                new RecognizeEvent(voiceId, requestType, taskId, groupVoiceId);
        recognizeEvent.eventCode = eventCode;
        recognizeEvent.recognizeText = recognizeText;
        recognizeEvent.asrJsonData = asrJsonData;
        recognizeEvent.speakerJsonData = speakerJsonData;
        recognizeEvent.uploadPercent = uploadPercent;
        return recognizeEvent;
    }

    public String getAsrJsonData() {
        return asrJsonData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getGroupVoiceId() {
        return groupVoiceId;
    }

    /**
     * Only the ids, request type and event code are logged; text, JSON payloads and upload percent
     * are left out of the log line.
     */
    public String getLogInfo() {
        return "RecognizeEvent{"
                + "taskId="
                + this.taskId
                + ", eventCode="
                + this.eventCode
                + ", voiceId='"
                + this.voiceId
                + '\''
                + ", requestType='"
                + this.requestType
                + '\''
                + ", groupVoiceId='"
                + this.groupVoiceId
                + '\''
                + '}';
    }

    public String getRecognizeText() {
        return recognizeText;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSpeakerJsonData() {
        return speakerJsonData;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public double getUploadPercent() {
        return uploadPercent;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setAsrJsonData(String asrJsonData) {
        this.asrJsonData = asrJsonData;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setRecognizeText(String recognizeText) {
        this.recognizeText = recognizeText;
    }

    public void setSpeakerJsonData(String speakerJsonData) {
        this.speakerJsonData = speakerJsonData;
    }

    public void setUploadPercent(double uploadPercent) {
        this.uploadPercent = uploadPercent;
    }
}

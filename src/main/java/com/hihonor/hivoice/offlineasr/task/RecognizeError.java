/*
 * Carries one recognition task failure: an error code together with the voice id, group voice id,
 * task id and request type it belongs to. The constants list the known codes,
 * getErrorMessageByCode turns some of them into text, and getLogInfo formats every field for
 * logging.
 */
package com.hihonor.hivoice.offlineasr.task;

/**
 * RecognizeError
 */
public class RecognizeError {
    /**
     * The defined codes all lie in the 111xx range.
     */
    public static final int ERR_AUDIO_FILE_NOTSUPPORTED = 11101;
    public static final int ERR_AUDIO_LENGTH_OVERFLOW = 11102;
    public static final int ERR_TASK_NOT_EXISTED = 11103;
    public static final int ERR_TASK_ALREADY_INPROGRESS = 11104;
    public static final int ERROR_RECOGNIZER_INSTANCE = 11105;
    public static final int ERROR_RECOGNIZER_WRITE = 11106;
    public static final int ERROR_AUDIO_FILE_CONVERT = 11107;
    public static final int ERROR_TASK_EXPIRE = 11108;
    public static final int ERROR_NET_WORK_UN_CONNECTED = 11110;
    public static final int ERROR_AUDIO_FILE_INVALID = 11111;
    public static final int ERROR_RECOGNIZER_RESULT_EMPTY = 11112;
    public static final int ERROR_TRANSLATE_EMPTY_RESULT = 11113;

    private String taskId;
    private int errorCode;
    private String requestType;
    private String voiceId;
    private String groupVoiceId;

    /**
     * RecognizeError constructor
     *
     * @param errorCode    int
     * @param voiceId      String
     * @param requestType  String
     * @param taskId       String
     * @param groupVoiceId String
     */
    public RecognizeError(
            int errorCode, String voiceId, String requestType, String taskId, String groupVoiceId) {
        this.errorCode = errorCode;
        this.voiceId = voiceId;
        this.requestType = requestType;
        this.taskId = taskId;
        this.groupVoiceId = groupVoiceId;
    }

    /**
     * Only four codes map to a message: task expired, recognizer write error, task not existed and
     * recognizer instantiation failure. Any other code, including the other constants here, comes
     * back as its decimal string, so 11110 yields "11110".
     */
    public static String getErrorMessageByCode(int errorCode) {

        switch (errorCode) {
            case ERROR_TASK_EXPIRE:
                return "Recognition task has expired.";
            case ERROR_RECOGNIZER_WRITE:
                return "Recognizer writing error.";
            case ERR_TASK_NOT_EXISTED:
                return "Task not existed.";
            case ERROR_RECOGNIZER_INSTANCE:
                return "Recognizer instantiated failed.";
            default:
                break;
        }
        return String.valueOf(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getGroupVoiceId() {
        return groupVoiceId;
    }

    /**
     * taskId and errorCode are printed bare while the three string fields are quoted, so a null
     * string field appears as 'null' inside quotes.
     */
    public String getLogInfo() {
        return "RecognizeError{"
                + "taskId="
                + taskId
                + ", errorCode="
                + errorCode
                + ", requestType='"
                + requestType
                + '\''
                + ", voiceId='"
                + voiceId
                + '\''
                + ", groupVoiceId='"
                + groupVoiceId
                + '\''
                + '}';
    }

    public String getRequestType() {
        return requestType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    /**
     * errorCode is the only field with a setter; the identifying fields stay as the constructor
     * set them.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

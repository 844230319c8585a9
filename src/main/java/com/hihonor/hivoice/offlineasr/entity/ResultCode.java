/*
 * Result and error codes for offline recognition, with general outcomes at the top level and
 * recognition-specific codes in Recognize.
 */
package com.hihonor.hivoice.offlineasr.entity;

public final class ResultCode {

    public static final int SUCCESS = 0;
    public static final int FINISH = 1;
    public static final int CANCEL = 2;
    public static final int INVALID = -1;
    public static final int JSON_PARSE_ERROR = 5001;

    /**
     * Mixes String codes and int codes, so the String ones must be compared with equals and the
     * int ones with ==.
     */
    public static final class Recognize {

        /**
         * 上传结束
         */
        public static final String UPLOAD_STREAM_END = "20001";
        public static final String UPLOAD_STREAM_DURATION = "20002";
        /**
         * 没有识别结果
         */
        public static final String SPEECH_CAN_NOT_RECOGNIZE = "20000";
        /**
         * 离线识别结果无内容
         */
        public static final int OFFLINE_ASR_RESULT_CONTENT_NONE = 20003;
        public static final int OFFLINE_ASR_RESULT_CONTENT_TRY_LATER = 20004;
        public static final int ERROR_ASR_JSON_PARSE = 18;
        public static final int ERROR_ASR_101 = 101;
    }
}

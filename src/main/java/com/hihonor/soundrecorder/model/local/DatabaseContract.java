/*
 * Defines the column-name strings for three tables (recordings, tags and speech segments) as
 * constants grouped in nested classes, so that schema and query code share one spelling. The outer
 * class is never instantiated and serves only as a namespace.
 */
package com.hihonor.soundrecorder.model.local;

public final class DatabaseContract {

    /**
     * Private so the contract is used only through its static constants.
     */
    private DatabaseContract() {
    }

    public static final class RecorderDbColumns {
        /**
         * "_id" is also the key column name in TagColumns and SpeechColumns, so a column named
         * this way exists in each of the three tables.
         */
        public static final String ID = "_id";
        /**
         * Same string as TagColumns.TAG_DATA, so the recording and tag tables share this column
         * name.
         */
        public static final String DATA = "_data";
        public static final String TITLE = "title";
        public static final String FILE_SIZE = "file_size";
        public static final String RECORD_MODE = "record_mode";
        public static final String DURATION = "duration";
        public static final String DATE_ADDED = "date_added";
        public static final String DELETED_TIME = "deleted_time";
        public static final String TRANSFER_VOICE = "transfer_voice";
        public static final String IS_FILE_UPLOADED = "is_file_uploaded"; // is or not file uploaded
        public static final String DATA_FROM = "data_from";
        public static final String ANGLE_PATH = "angle_path";
        public static final String IS_SUPPORT_SESSION_CALIBRATION = "is_support_session_calibration"; // is or not support session recording calibration
        public static final String SPEECH_TEXT = "speech_text"; // speech text
    }

    public static final class TagColumns {
        public static final String TAG_ID = "_id";
        public static final String TAG_CONTENT = "content";
        public static final String TAG_PIC_PATH = "picpath";
        /**
         * The string, not the constant's name, is what the database sees, so any query on this
         * column must use the constant rather than a hand-typed name.
         */
        public static final String TAG_COPY_PIC_PATH = "copypicpach";
        public static final String TAG_TYPE = "type";
        public static final String TAG_SESSION_ID = "session_id";
        public static final String TAG_TIME_IN_SESSION = "time_in_session";
        public static final String TAG_DATA = "_data";
        public static final String TAG_BACK_UP_TEXT = "back_up_text";
        public static final String TAG_BACK_UP_NUM = "back_up_num";
        public static final String TAG_QUICK_TAG_TEXT_INDEX = "quick_tag_text_index";
    }

    /**
     * Column definition for speech table
     */
    public static final class SpeechColumns {
        public static final String SPEECH_ID = "_id";
        /**
         * Same column name as RecorderDbColumns.SPEECH_TEXT, so a join or projection across both
         * tables needs table-qualified names to tell them apart.
         */
        public static final String SPEECH_TEXT = "speech_text";
        public static final String SPEECH_TEXT_INDEX = "text_index";
        public static final String SPEECH_PATH = "file_path";
        public static final String SPEECH_START = "start_time";
        public static final String SPEECH_END = "end_time";
        public static final String SPEECH_ROLE = "role";
        public static final String SPEECH_ANGLE = "angle";
        public static final String SPEECH_ROLE_PRIORITY = "role_priority";
        public static final String SPEECH_IV = "iv";
        public static final String SPEECH_HMAC = "hmac";
    }
}

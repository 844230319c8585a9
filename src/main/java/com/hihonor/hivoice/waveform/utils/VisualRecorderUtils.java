/*
 * Holds shared string keys and integer codes for the recorder screens: text and picture types,
 * picture scale types and request codes. It also has one helper that flattens text by removing tab
 * and line-break characters.
 */
package com.hihonor.hivoice.waveform.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VisualRecorderUtils
 **/
public class VisualRecorderUtils {
    /**
     * Each constant's value equals its lowercased name, so the names can be matched directly with
     * stored or passed keys.
     */
    public static final String IS_CALL_RECORD = "is_call_record";
    public static final String VISUAL_EXTRA = "visual_extra";
    public static final String PLAY_DICTATION_TEXT = "play_dictation_text";
    public static final String PLAY_DICTATION_MODE = "play_dictation_mode";
    public static final String PLAY_ID = "play_id";
    public static final String SHOULD_PLAY = "should_play";
    public static final String IS_ENTER_EDIT_MODE_FROM_MULTI_SCREEN = "is_enter_edit_mode_from_multi_screen";
    public static final String IS_ENTER_EDIT_MODE = "is_enter_edit_mode";
    public static final String FILE_NAME = "file_name";
    public static final String CREATE_TIME = "create_time";
    public static final String FILE_SIZE = "file_size";
    public static final String DURATION = "duration";
    public static final String FILE_INFO_HAS_TEXT = "file_info_has_text";
    public static final String NAVIGATION_BAR_IS_MIN = "navigationbar_is_min";
    /**
     * Content type codes run from 0 to 3. The picture scale types 0 and 1 below form a separate
     * code set.
     */
    public static final int DEFAULT_TEXT_TYPE = 0;
    public static final int TEXT_TYPE = 1;
    public static final int PICTURE_TYPE = 2;
    public static final int MULTI_TAG_TYPE = 3;
    public static final int PICTURE_SCALE_TYPE_BTN = 0;
    public static final int PICTURE_SCALE_TYPE_TAG = 1;

    /**
     * REQUESTCODE_TAKE_PICTURE
     */
    public static final int REQUESTCODE_TAKE_PICTURE = 1;

    /**
     * REQUESTCODE_PERMISSIONS_GOTO_SETTINGS
     */
    public static final int REQUESTCODE_PERMISSIONS_GOTO_SETTINGS = 3;

    /**
     * REQUESTCODE_GOTO_VISUAL
     */
    public static final int REQUESTCODE_GOTO_VISUAL = 4;

    private static final int DEFAULT_BYTE_ARRAY_LENGTH = 1024;
    private static final String TAG = "VisualRecorderUtils";
    private static final String DIR_PICTURES = ".pictures";
    private static final String PICTRUE_NAME = "picture.jpg";

    private VisualRecorderUtils() {
    }


    /**
     * A null input returns "" rather than null. Each tab, carriage return and newline is removed
     * and spaces are kept, so "a\tb\r\nc" becomes "abc". The pattern is compiled again on every
     * call.
     */
    public static String replaceBlankEnterChars(String string) {
        if (string != null) {
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(string);
            return m.replaceAll("");
        } else {
            return "";
        }
    }
}

/*
 * Groups string constants for tip colors and ASR text types.
 */
package com.hihonor.hivoice.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NoteHiVoiceConstants {
    public static class TipsColorType {
        public static final String TYPE_DANGER = "danger";
        public static final String TYPE_PRIMARY = "primary";
    }

    /**
     * SOURCE retention means the compiler drops this annotation, while its string fields remain
     * usable as constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AsrTextType {
        String AUTO_ANSWER = "auto_answer";
        String SUMMARY = "summary";
        String SYSTEM = "system";
        String NORMAL = "normal";
    }
}

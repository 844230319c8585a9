/*
 * Groups the string and int values used as configuration options, each set in its own nested
 * holder: business types, text direction, time position, loading animation, playback status, item
 * and list types, tip colors, popup window styles and report sources.
 */
package com.hihonor.hivoice.manager.config;

public class ConfigConstant {

    public static class BusinessType {
        public static final String MICRO_NOTE = "micro";
        public static final String NOTE = "note";
        public static final String RECORDER = "recorder";

        public static final String CALL = "call";
        public static final String NOTE_RECORDER = "noteRecorder";

    }

    /**
     * These match the "ltr" and "rtl" strings that AiSummaryRenderConfig and its builder put in
     * their dir field.
     */
    public static class Direction {
        public static final String LTR = "ltr";
        public static final String RTL = "rtl";
    }

    public static class TimePosition {
        public static final String RIGHT = "right";
        public static final String TOP = "top";
        public static final String BOTTOM = "bottom";
    }

    public static class LoadingAnimType {
        public static final String STAR = "star";
        public static final String FLOW = "flow";

        public static final String DEFAULT = "default";
    }

    /**
     * Status.DEFAULT is the same string as the initial status value in AiSummaryRenderConfig.
     */
    public static final class Status {
        public static final String DEFAULT = "default";
        public static final String PLAYING = "playing";
        public static final String RECORDING = "recording";
    }

    public static final class ItemType {
        public static final String TEXT = "text";
        public static final String CONTROL = "control";
        public static final String PROGRESS = "progress";

        public static final String AI_BLOCK="ai_block";
    }

    public static class ListType {
        public static final String PLAIN_TEXT = "plainText";
        public static final String SPEAKER = "speaker";
        public static final String CHAT = "chat";
    }
    public static class TipsColorType{
        public static final String TYPE_LINK="link";
        public static final String TYPE_PRIMARY="primary";
        public static final String TYPE_DANGER="danger";
    }



    /**
     * Because these holders are declared as interfaces, their int fields are implicitly public
     * static final.
     */
    public static interface AsrPopWindowStyle{
        int STYLE_DEFAULT=1;
        int STYLE_V2=2;
    }

    public static interface ReportSource{
        int NOTE_OUTER_SMALL_CARD=0;
        int NOTE_SMALL_CARD=1;
        int NOTE_WAVE_CARD=2;
        /**
         * NONE uses -1, which lies outside the range 0 to 2 used by the card sources.
         */
        int NONE=-1;
    }

}

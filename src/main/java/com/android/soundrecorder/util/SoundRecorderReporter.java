/*
 * Builds each usage event's content string and hands it, with its id, to the reporting utility.
 * The app's context is used unless a caller passes one. The named report methods each pick an id
 * and encode their arguments, with booleans written as 1 or 0. The generic reportEvent overloads
 * take any id. Every overload ends in the three-argument reportEvent, so that one method is where
 * all events leave the app.
 */
package com.android.soundrecorder.util;

import android.content.Context;

import com.hihonor.hivoice.asr.utils.NoteReporterUtils;

import java.util.Locale;

/**
 * The app's usage events. Each is an id with content in the "{KEY:value}" form and goes through
 * HiVoice's NoteReporterUtils.reportHiEventByContext. The named reports below use ids 400 and up,
 * numbers no other event of the app uses.
 */
public final class SoundRecorderReporter {
    /**
     * Ids 400 to 410, one per named report method below, each used by exactly one of them.
     */
    private static final int EVENT_START_RECORDING = 400;
    private static final int EVENT_HIGH_DEFINITION_SAVED = 401;
    private static final int EVENT_PLAY_SINGLE_AUDIO = 402;
    private static final int EVENT_HEADSET = 403;
    private static final int EVENT_ADD_RECORDING = 404;
    private static final int EVENT_SET_RING_BY_SIM = 405;
    private static final int EVENT_SET_RING_BY_SIM_AT_VISUAL_UI = 406;
    private static final int EVENT_TAB_COUNTS = 407;
    private static final int EVENT_TRASH_COUNTS = 408;
    private static final int EVENT_VOICE_TO_TEXT_OPERATION = 409;
    private static final int EVENT_VOICE_TO_TEXT_SWITCH = 410;

    private SoundRecorderReporter() {
    }

    public static void reportEvent(int eventId) {
        // With no content, the event is sent with an empty string, not null.
        reportEvent(eventId, "");
    }

    public static void reportEvent(int eventId, String content) {
        // Uses the application context, so events can be reported where no activity is at hand.
        reportEvent(AppUtils.getApp(), eventId, content);
    }

    public static void reportEvent(Context context, int eventId, String content) {
        NoteReporterUtils.reportHiEventByContext(context, eventId, content);
    }

    public static void reportStartRecording() {
        reportEvent(EVENT_START_RECORDING);
    }

    public static void reportHighDefinitionWhenSaved(boolean isHighDefinition) {
        // Example: true gives "{HIGH_DEFINITION:1}" and false gives "{HIGH_DEFINITION:0}".
        reportEvent(EVENT_HIGH_DEFINITION_SAVED, "{HIGH_DEFINITION:" + (isHighDefinition ? 1 : 0) + "}");
    }

    public static void reportPlaySingleAudio() {
        reportEvent(EVENT_PLAY_SINGLE_AUDIO);
    }

    public static void reportHeadset(boolean isHandset) {
        reportEvent(EVENT_HEADSET, "{HANDSET:" + (isHandset ? 1 : 0) + "}");
    }

    public static void reportAddRecording() {
        reportEvent(EVENT_ADD_RECORDING);
    }

    public static void reportSetRingBySimId(Integer simId) {
        // String concatenation prints the Integer as it is, so a null id gives "{SIM:null}".
        reportEvent(EVENT_SET_RING_BY_SIM, "{SIM:" + simId + "}");
    }

    public static void reportSetRingBySimIdAtVisualUi(Integer simId) {
        reportEvent(EVENT_SET_RING_BY_SIM_AT_VISUAL_UI, "{SIM:" + simId + "}");
    }

    public static void reportTabCounts(int recordCount, int callRecordCount, int appRecordCount) {
        // Locale.ROOT keeps %d in ASCII digits whatever the device language is. Counts (3, 1, 0)
        // give "{RECORD:3,CALL_RECORD:1,APP_RECORD:0}".
        reportEvent(EVENT_TAB_COUNTS, String.format(Locale.ROOT, "{RECORD:%d,CALL_RECORD:%d,APP_RECORD:%d}",
                recordCount, callRecordCount, appRecordCount));
    }

    public static void reportTrashCounts(int trashCount) {
        reportEvent(EVENT_TRASH_COUNTS, "{TRASH:" + trashCount + "}");
    }

    public static void reportVoiceToTextOperation(int operation, String detail) {
        // Only the description is quoted: operation 2 with detail "copy" gives
        // {TYPE:2,DES:"copy"}.
        reportEvent(EVENT_VOICE_TO_TEXT_OPERATION, "{TYPE:" + operation + ",DES:\"" + detail + "\"}");
    }

    public static void reportVoiceToTextSwitch(int switchType, boolean isOn) {
        reportEvent(EVENT_VOICE_TO_TEXT_SWITCH, "{TYPE:" + switchType + ",ON:" + (isOn ? 1 : 0) + "}");
    }
}

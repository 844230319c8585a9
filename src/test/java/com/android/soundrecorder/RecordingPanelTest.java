/*
 * Runs the recording screen with a generated microphone signal and drives its web transcript panel
 * through its shadow. setUp grants permissions, fakes battery and storage, feeds a tone to the
 * audio recorder, starts the activity and then the recording service from the intent the activity
 * started; tearDown stops a recording still running. The tests tap panel buttons by id, wait with
 * run() until the panel's transcript map or the popups show the expected state, and read back what
 * was saved with the recording. run() both waits and pumps, so calls with a condition of false
 * simply let time pass.
 */
package com.android.soundrecorder;

import static com.android.soundrecorder.visual.PlaybackAiJobsTest.acceptDialogs;
import static com.android.soundrecorder.visual.PlaybackAiJobsTest.find;
import static com.android.soundrecorder.visual.PlaybackAiJobsTest.run;
import static com.android.soundrecorder.visual.PlaybackAiJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.PlaybackAiJobsTest;
import com.android.soundrecorder.visual.ShadowPageWebView;
import com.android.soundrecorder.visual.ShadowSpeedMediaPlayer;
import com.hihonor.hivoice.asr.entity.VoiceInfoEntity;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The transcript panel of the recording screen (the real page, run by ShadowPageWebView): what the
 * microphone hears goes to the stand-in of the streaming recognizer and its text into the panel,
 * and the marks added while recording are listed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlaybackAiJobsTest.ConfiguredApp.class,
    shadows = {ShadowPageWebView.class, ShadowSpeedMediaPlayer.class},
    instrumentedPackages = "com.hihonor.intelligent.standin")
public class RecordingPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SoundRecorder screen;
    private ServiceController<RecordService> service;
    private ShadowPageWebView panel;

    /**
     * Recording has started on the recording screen. The microphone hears a second of tone every
     * three seconds.
     */
    @Before
    public void setUp() {
        TestStorage.use();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS);
        // A battery capacity and free storage are set so the recording can start.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", true);
        // A one-element array so the reader callback can keep advancing the sample counter across
        // calls.
        long[] samples = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit samples low byte first; the bound stops before a trailing odd
                // byte.
                for (int i = offset; i + 1 < offset + size; i += 2, samples[0]++) {
                    // At 16000 samples per second, samples 0 to 15999 of each 48000 are a 440 Hz
                    // tone of amplitude 8000: one second of tone, then two seconds of silence.
                    double tone = samples[0] % 48000 < 16000 ? 8000 * Math.sin(samples[0] * 2 * Math.PI * 440 / 16000) : 0;
                    data[i] = (byte) (short) tone;
                    data[i + 1] = (byte) ((short) tone >> 8);
                }
                try {
                    // Sleeps size/32 ms, e.g. 3200 bytes are 1600 samples, 100 ms at 16 kHz, so
                    // the reader paces real time.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        screen = Robolectric.buildActivity(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"))
            .setup().get();
        // The service is built from the start intent the activity actually sent, and started with
        // start id 1.
        service = Robolectric.buildService(RecordService.class, nextStartedService("com.android.soundrecorder.Start"))
            .create().startCommand(0, 1);
        run(Duration.ofSeconds(1), () -> false);
        // The panel is the WebView inside the VoiceLayout of the screen, reached through its
        // shadow.
        panel = Shadow.extract(find(find(screen.getWindow().getDecorView(), VoiceLayout.class), WebView.class));
    }

    @After
    public void tearDown() {
        // Only a test that left recording running needs the stop and the Stop intent delivered to
        // the service.
        if (RecordController.getInstance().isWorking()) {
            RecordController.getInstance().stop();
            service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 3);
        }
        run(Duration.ofSeconds(1), () -> false);
    }

    private Intent nextStartedService(String action) {
        // A one-element holder lets the lambda pass back the intent it found.
        Intent[] found = new Intent[1];
        run(Duration.ofSeconds(5), () -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Started-service intents with other actions are taken off the queue and
                // discarded.
                found[0] = action.equals(intent.getAction()) ? intent : null;
            }
            return found[0] != null;
        });
        // Null if no matching intent arrived within 5 s.
        return found[0];
    }

    private String panelTranscript() {
        // Evaluates the expression in the panel page and returns its result as text.
        return panel.run("voiceBridge.getAsrMap(false)");
    }

    @Test
    public void speechIsTranscribedIntoThePanelWhileRecordingAndKept() throws Exception {
        tap(panel, "btnAsr");
        acceptDialogs();
        // Waits up to 30 s for a final transcript segment whose content begins "Speech 1 from";
        // the transcript is the failure message.
        assertTrue(panelTranscript(), run(Duration.ofSeconds(30),
            () -> panelTranscript().matches(".*\"content\":\"Speech 1 from [^\"]*\"[^}]*\"isFinal\":true.*")));

        // The user stops; the transcript is saved with the recording.
        File sample = RecordController.getInstance().getSampleFile();
        screen.findViewById(R.id.record_start_button_img).performClick();
        // The stop click makes the activity start the service's Stop action, which is delivered
        // with start id 2.
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        // The transcript is saved as asr.json in a folder named after the recording's shown name.
        File saved = new File(app.getFilesDir() + com.android.soundrecorder.util.Config.HIVOICE_PATH
            + FileUtils.getFileShowName(sample.getName()), "asr.json");
        assertTrue(run(Duration.ofSeconds(5), saved::exists));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Speech 1 from "));
    }

    @Test
    public void speechIsTranslatedIntoThePanelWhileRecording() {
        tap(panel, "btnAsr");
        // The filter is false for the language sheet, which has a trans_title view, so that sheet
        // stays open.
        acceptDialogs(dialog -> dialog.findViewById(R.id.trans_title) == null);
        // In the language sheet the user turns to translation and agrees to its languages.
        ShadowDialog.getLatestDialog().findViewById(R.id.trans_title).performClick();
        acceptDialogs();
        assertTrue(panelTranscript(), run(Duration.ofSeconds(30),
            () -> panelTranscript().matches(".*\\[[a-z]{2}-[A-Z]{2}\\] Speech 1 from .*")));
    }

    /**
     * Two marks are added while recording; in the panel's mark list the user renames the first and
     * deletes the second, and the recording keeps the renamed one.
     */
    @Test
    public void marksAreListedRenamedAndDeletedInThePanel() {
        for (int i = 0; i < 2; i++) {
            // Waits 2 s before each mark so the two marks fall at different points of the
            // recording.
            run(Duration.ofSeconds(2), () -> false);
            screen.findViewById(R.id.record_tag_button_layout).performClick();
        }
        run(Duration.ofSeconds(1), () -> false);
        tap(panel, "btnMarkList");
        run(Duration.ofSeconds(1), () -> false);
        RecyclerView marks = find(shadowOf(app).getLatestPopupWindow().getContentView(), RecyclerView.class);
        assertEquals(2, marks.getChildCount());
        // Marks get default names; the first is "Mark 001".
        assertEquals("Mark 001", ((TextView) marks.getChildAt(0).findViewById(R.id.mark_display_name)).getText().toString());

        // Entry 0 of the first row's menu renames it; entry 1 of the second row's menu deletes it.
        chooseFromMarkMenu(marks, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.change_name_input)).setText("Budget");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chooseFromMarkMenu(marks, 1, 1);

        String recording = FileUtils.getFileShowNameFromPath(RecordController.getInstance().getSampleFile().getPath());
        // The blocking query runs on a pool thread and join waits for its result.
        List<VoiceMarkEntity> kept = CompletableFuture.supplyAsync(() -> HiVoiceHelper.syncRequestAllMarkInfo(recording))
            .join().get();
        assertEquals(1, kept.size());
        assertEquals("Budget", kept.get(0).getDisplayName());
    }

    /**
     * With the navigation bar shown, the sheet of recordings ends in a spacer row; the recording
     * still in progress, the last of the list, is the one labelled as recording.
     */
    @Test
    public void theRecordingInProgressIsLabelledAboveTheNavigationBarSpacer() {
        // The navigation bar is enabled so the sheet adds its spacer row.
        Settings.Secure.putInt(app.getContentResolver(), "enable_navbar", 1);
        AudioInfoPopWindow sheet = new AudioInfoPopWindow(screen, screen.getWindow().getDecorView());
        sheet.setAudioEntityList(Arrays.asList(new VoiceInfoEntity("/a.m4a", "Meeting", 5000),
            new VoiceInfoEntity("/b.m4a", "Now", 0)));
        sheet.setIsRecording(true);
        sheet.showAudioList();
        run(Duration.ofSeconds(1), () -> false);
        RecyclerView audios = shadowOf(app).getLatestPopupWindow().getContentView()
            .findViewById(R.id.recyclerview_audio_list);
        String recordingText = app.getString(R.string.hvc_video_recording_text);
        assertNotEquals(recordingText, durationShownAt(audios, 0));
        // Scrolling binds the last row; an unbound position has no view holder to read.
        audios.scrollToPosition(1);
        run(Duration.ofMillis(500), () -> false);
        assertEquals(recordingText, durationShownAt(audios, 1));
    }

    private static String durationShownAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so the caller
        // scrolls first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.audio_duration)).getText().toString();
    }

    /**
     * Taps the "more" button of a row of the mark list and the given entry of its menu.
     */
    private void chooseFromMarkMenu(RecyclerView marks, int row, int entry) {
        marks.getChildAt(row).findViewById(R.id.mark_operation).performClick();
        run(Duration.ofMillis(500), () -> false);
        // The popup just shown is the row's menu, so the latest popup window is read again.
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        // Waits after the click so the chosen action and any dialog it opens are in place before
        // the caller goes on.
        run(Duration.ofMillis(500), () -> false);
    }
}

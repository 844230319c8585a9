/*
 * Tests the AI features of the playback screen end to end, through its web-based voice panel.
 * setUp writes a WAV recording into shared storage. openPlaybackScreen builds the list activity
 * and item-clicks that recording to show playback. Tests then run JavaScript in the panel's
 * WebView through ShadowPageWebView to press buttons and read the transcript, accepting the app's
 * dialogs along the way with acceptDialogs. run pumps the main looper and sleeps until a condition
 * holds, which lets the app's background jobs complete. Earlier transcripts are written with
 * StorageHelper under a key built from the Base64 of the file path.
 */
package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.file.FileInfo;
import com.hihonor.hivoice.aigc.view.AiSummaryContentView;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.manager.storage.StorageHelper;
import com.hihonor.soundrecorder.allowlist.AllowListUpdateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * The AI jobs of the playback screen, from a tap in its transcript panel (the real page, run by
 * ShadowPageWebView) through the app to the stand-ins of the AI services and back into the panel,
 * and the panel's edits. The recording is a WAV file with two stretches of sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlaybackAiJobsTest.ConfiguredApp.class,
    shadows = {ShadowPageWebView.class, ShadowSpeedMediaPlayer.class},
    // A sandbox of its own: the app's singletons, such as the feature flags read once, start fresh.
    // The tests that share it use the same shadows, as objects of one test may be called in the next.
    instrumentedPackages = "com.hihonor.intelligent.standin")
public class PlaybackAiJobsTest {
    // A saved transcript in the panel's stored format. It holds two sentences by Speaker 1, at
    // second 0 lasting 1000 ms and at second 2 lasting 800 ms.
    private static final String TRANSCRIPT = "{\"version\":\"2.0\",\"list\":[{\"content\":\"The budget is approved.\","
        + "\"second\":0,\"duration\":1000,\"sentenceIndex\":0,\"speaker\":\"Speaker 1\"},{\"content\":\"We meet on Monday.\","
        + "\"second\":2,\"duration\":800,\"sentenceIndex\":0,\"speaker\":\"Speaker 1\"}]}";

    /**
     * The device's configuration service pushed the file that switches the AI features on, before
     * the app started.
     */
    public static class ConfiguredApp extends SoundRecordApplication {
        @Override
        public void onCreate() {
            try {
                // The config file goes into a fresh temporary folder, under the subpath the
                // download directory is expected to contain.
                File folder = Files.createTempDirectory("cfg").toFile();
                File config = new File(folder, "soundrecorder/soundrecorder_config.xml");
                config.getParentFile().mkdirs();
                Files.write(config.toPath(), ("<config><int key=\"asrfile\">2</int><int key=\"aiconfig\">1</int>"
                    + "<int key=\"asrconfig\">2</int></config>").getBytes(StandardCharsets.UTF_8));
                // Points the download directory property at the folder. This must happen before
                // the receiver below and before super.onCreate, so both see the file.
                ShadowSystemProperties.override("persist.sys.cfg_download_dir", folder.getPath());
            } catch (IOException e) {
                // onCreate cannot throw a checked exception, so a failure to write stops the app
                // unchecked.
                throw new IllegalStateException(e);
            }
            // The update broadcast is handed straight to the receiver, so the file is read before
            // the app's own startup runs.
            new AllowListUpdateReceiver().onReceive(this, new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
            super.onCreate();
        }
    }

    // Built in setUp for the WAV file and passed to the activity's onItemClick to open playback.
    private FileInfo recording;
    // Replaced on each openPlaybackScreen call, so a reopened screen reloads its state from
    // storage.
    private RecordListActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has shared storage, and the user lets the app manage it and record.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        TestStorage.use();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The file's sections add up to 0.5 + 1 + 0.6 + 0.8 + 0.5 = 3.4 s. That is why the
        // duration below and the metadata are both 3400.
        File wav = writeWav(new File(Environment.getExternalStorageDirectory(), "Sounds/Meeting.wav"));
        recording = new FileInfo();
        // The canonical path matches the key writeWav used for the media metadata and is also the
        // text voiceId encodes.
        recording.setFilePath(wav.getCanonicalPath());
        recording.setFileName(wav.getName());
        recording.setDuration(3400);
    }

    private void openPlaybackScreen() {
        activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        activity.onItemClick(recording);
        // The condition is never true, so this is a fixed wait of 2 s of looper time while the
        // screen loads.
        run(Duration.ofSeconds(2), () -> false);
    }

    @Test
    public void recordingIsTranscribedIntoThePanel() {
        openPlaybackScreen();
        tap(voicePanel(), "btnAsr");
        acceptDialogs();
        // Waits for the second stretch of tone, which starts at 0.5 + 1 + 0.6 = 2.1 s and ends 0.8
        // s later at 2.9 s. The first stretch, from 0.5 s to 1.5 s, is checked after that.
        assertTrue(run(Duration.ofSeconds(60), () -> panelTranscript().contains("Speech 2 from 2.1 s to 2.9 s.")));
        assertTrue(panelTranscript(), panelTranscript().contains("Speech 1 from 0.5 s to 1.5 s."));
    }

    @Test
    public void canceledTranscriptionLeavesThePanelEmpty() {
        openPlaybackScreen();
        tap(voicePanel(), "btnAsr");
        // The user agrees to each dialog until the transcription shows its progress, and cancels it.
        assertTrue(run(Duration.ofSeconds(10), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return "\"function\"".equals(voicePanel().run("typeof document.getElementById('btnLoadingCancel').onclick"));
        }));
        tap(voicePanel(), "btnLoadingCancel");
        run(Duration.ofSeconds(10), () -> false);
        // Reopening loads the panel from storage, so the empty list shows that no partial
        // transcript was kept.
        openPlaybackScreen();
        assertEquals("{\"version\":\"2.0\",\"list\":[]}", panelTranscript());
    }

    @Test
    public void recordingIsTranslatedIntoThePanel() {
        openPlaybackScreen();
        tap(voicePanel(), "btnAsr");
        // Accepts dialogs until the language sheet, recognised by its translation title, appears,
        // then stops without pressing anything in it.
        acceptDialogs(dialog -> dialog.findViewById(com.hihonor.soundrecorder.R.id.trans_title) == null);
        // In the language sheet the user turns to translation and agrees to its languages.
        ShadowDialog.getLatestDialog().findViewById(com.hihonor.soundrecorder.R.id.trans_title).performClick();
        acceptDialogs();
        assertTrue(panelTranscript(), run(Duration.ofSeconds(60),
            () -> panelTranscript().matches(".*\\[[a-z]{2}-[A-Z]{2}\\] Speech 1 from 0.5 s to 1.5 s.*\"isTranslation\":true.*")));
    }

    @Test
    public void summaryOfTheTranscriptIsShownCopiedSharedAndExportedToTheNotesApp() throws Exception {
        saveTranscript();
        openPlaybackScreen();
        tap(voicePanel(), "btnSummary");
        acceptDialogs();
        // The user picks the regular-report kind of minutes.
        activity.findViewById(com.hihonor.soundrecorder.R.id.aigc_summary_prompt_regular).performClick();
        AiSummaryContentView content = find(activity.getWindow().getDecorView(), AiSummaryContentView.class);
        assertTrue(summaryPanel(content), run(Duration.ofSeconds(60), () -> summaryPanel(content).contains("The budget is approved.")));

        // The user copies it, shares it as a text file, and sends it to the notes app with the
        // recording and its transcript, as one voice card.
        activity.findViewById(com.hihonor.soundrecorder.R.id.ai_summary_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertTrue(run(Duration.ofSeconds(2), () -> clipboard.hasPrimaryClip()
            && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("The budget is approved.")));
        activity.findViewById(com.hihonor.soundrecorder.R.id.ai_summary_share).performClick();
        // One-element arrays let the lambdas keep the intent they found, because a captured local
        // must be effectively final.
        Intent[] chooser = new Intent[1];
        assertTrue(run(Duration.ofSeconds(5), () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null));
        Uri file = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The streamed URI's last segment names a file in the hiVoiceShare folder of the app
        // cache, which is read to check the summary text.
        File shared = new File(activity.getCacheDir(), "hiVoiceShare/" + file.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("The budget is approved."));
        // The notes app must be installed before the export button is pressed.
        installNotesApp();
        activity.findViewById(com.hihonor.soundrecorder.R.id.export_btn_one).performClick();
        Intent[] sent = new Intent[1];
        assertTrue(run(Duration.ofSeconds(10), () -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent[0].getAction());
        assertEquals("com.hihonor.notepad", sent[0].getPackage());
        String card = sent[0].getStringExtra("exportContent");
        // The card holds the voice card with the recording's path, the transcript's asr.json and
        // the summary text, in that order.
        assertTrue(card, card.matches(".*\"voiceCard\".*Sounds/Meeting.wav.*asr.json.*\"aiSummary\".*The budget is approved.*"));
    }

    @Test
    public void editedSentenceIsKeptWithTheRecording() throws Exception {
        saveTranscript();
        openPlaybackScreen();
        // The user changes the first sentence in the panel and leaves it.
        voicePanel().run("var s = document.getElementById('asr').children[0].children.filter("
            + "function (c) { return c.contentEditable; })[0]; s.textContent = 'The budget is doubled.'; s.oninput(); s.onblur();");
        run(Duration.ofSeconds(2), () -> false);
        // Reopening reads the transcript back from storage, which shows the edit was saved and not
        // only shown.
        openPlaybackScreen();
        assertTrue(panelTranscript(), run(Duration.ofSeconds(5), () -> panelTranscript().contains("The budget is doubled.")));
    }

    @Test
    public void speakerIsRenamedInThePanel() {
        openPlaybackScreen();
        tap(voicePanel(), "btnAsr");
        acceptDialogs();
        assertTrue(run(Duration.ofSeconds(60), () -> panelTranscript().contains("Speech 2 from")));
        // The user opens the speaker list of the panel and switches speakers on.
        tap(voicePanel(), "btnSpeakerList");
        run(Duration.ofSeconds(1), () -> false);
        // The speaker list opens as a popup window; its header switch turns speaker labels on.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(com.hihonor.soundrecorder.R.id.header_switch).performClick();
        run(Duration.ofSeconds(1), () -> false);
        // The user taps the speaker of the first sentence and names them, first with no name, then
        // with a name for all their sentences.
        renameFirstSpeaker("");
        // The empty name comes first, then a real name with the apply-to-all box checked.
        renameFirstSpeaker("Anna");
        openPlaybackScreen();
        // The first sentence shows its speaker's new name, and both sentences carry it.
        assertTrue(run(Duration.ofSeconds(5), () -> "\"Anna\"".equals(voicePanel().run(
            "var s = document.getElementById('asr').children; s.length ? s[0].children[0].textContent : ''"))));
        assertTrue(panelTranscript(), panelTranscript().matches("[^{]*(\\{[^}]*\"speaker\":\"Anna\"[^}]*}[^{]*){2}"));
    }

    private void renameFirstSpeaker(String name) {
        // The first child of the first sentence is its speaker label, whose click handler opens
        // the rename dialog.
        voicePanel().run("document.getElementById('asr').children[0].children[0].onclick()");
        run(Duration.ofSeconds(1), () -> false);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.hihonor.soundrecorder.R.id.change_speaker_input)).setText(name);
        ((CheckBox) rename.findViewById(com.hihonor.soundrecorder.R.id.hwcheckbox_change_speaker)).setChecked(true);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(Duration.ofSeconds(2), () -> false);
    }

    /**
     * The device's own notes app, a system app.
     */
    private void installNotesApp() {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.hihonor.notepad";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // Marked as a system app and enabled, so the export targets this package.
        notes.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        notes.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(notes);
    }

    @Test
    public void transcriptPanelExpandsAndCollapses() {
        openPlaybackScreen();
        tap(voicePanel(), "btnContent");
        // The first tap shows the transcript block and the second hides it. Each state is read
        // back as quoted JSON.
        assertTrue(run(Duration.ofSeconds(2), () -> "\"block\"".equals(transcriptDisplay())));
        tap(voicePanel(), "btnContent");
        assertTrue(run(Duration.ofSeconds(2), () -> "\"none\"".equals(transcriptDisplay())));
    }

    private String transcriptDisplay() {
        return voicePanel().run("document.getElementById('asr').style.display");
    }

    /**
     * The recording was transcribed in an earlier session.
     */
    private void saveTranscript() throws Exception {
        // Stored on a worker thread and waited for with get(), so the transcript is in storage
        // before the screen opens.
        CompletableFuture.runAsync(() -> StorageHelper.saveAsrMap(voiceId(), TRANSCRIPT)).get();
    }

    private String voiceId() {
        // Uses the platform's default charset for the path bytes. The China release test builds
        // the same key.
        return Base64.getEncoder().encodeToString(recording.getFilePath().getBytes());
    }

    private ShadowPageWebView voicePanel() {
        // The panel is the WebView inside the screen's VoiceLayout. Its shadow runs the page's
        // scripts.
        VoiceLayout layout = find(activity.getWindow().getDecorView(), VoiceLayout.class);
        return Shadow.extract(find(layout, WebView.class));
    }

    private String panelTranscript() {
        return voicePanel().run("voiceBridge.getAsrMap(false)");
    }

    private String summaryPanel(View content) {
        ShadowPageWebView page = Shadow.extract(find(content, WebView.class));
        // The summary has a WebView of its own, separate from the voice panel, with its own
        // bridge.
        return page.run("AIBridge.getAIPreviewState()");
    }

    public static void tap(ShadowPageWebView page, String buttonId) {
        // Calls the element's click handler directly, without dispatching a touch.
        page.run("document.getElementById('" + buttonId + "').onclick()");
    }

    public static void acceptDialogs() {
        acceptDialogs(dialog -> true);
    }

    /**
     * Agrees to each dialog the app shows, as long as the given check allows.
     */
    public static void acceptDialogs(Predicate<Dialog> accept) {
        // Up to 10 rounds, each waiting 500 ms first, so about 5 s in all. A round with no showing
        // dialog does nothing. The first showing dialog the check rejects ends the loop without
        // being pressed.
        for (int i = 0; i < 10; i++) {
            run(Duration.ofMillis(500), () -> false);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                if (!accept.test(dialog)) {
                    return;
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

    /**
     * Lets the main thread and the app's workers run until the condition holds or the time is up.
     */
    public static boolean run(Duration limit, java.util.function.BooleanSupplier done) {
        // Each round gives 100 ms of looper time and counts it against the limit. It checks the
        // condition, then sleeps 20 ms of real time for worker threads. For example, 60 s is 600
        // rounds.
        for (long waited = 0; waited < limit.toMillis(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and reports that the condition did not hold.
                return false;
            }
        }
        // One last check, after the final round of looper time.
        return done.getAsBoolean();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first with the parent before its children, and returns the first view of
        // the type, or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File writeWav(File file) throws IOException {
        // 16000 Hz mono by default.
        return writeWav(file, 16000, 1);
    }

    /**
     * 16-bit PCM at the given rate and channels: 0.5 s quiet, 1 s of tone, 0.6 s quiet, 0.8 s of
     * tone, 0.5 s quiet. The media framework knows its duration and format, as it does for a file
     * it has scanned.
     */
    static File writeWav(File file, int rate, int channels) throws IOException {
        // Each part is a length in seconds and a tone in Hz. A frequency of 0 gives sin(0) = 0,
        // which is silence.
        double[][] parts = {{0.5, 0}, {1.0, 440}, {0.6, 0}, {0.8, 660}, {0.5, 0}};
        int samples = 0;
        for (double[] part : parts) {
            // At 16000 Hz this is 8000 + 16000 + 9600 + 12800 + 8000 = 54400 samples per channel.
            samples += (int) (part[0] * rate);
        }
        // 2 bytes per 16-bit sample for each channel. Mono at 16000 Hz gives 108800 data bytes
        // after the 44-byte header.
        int frame = 2 * channels;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * frame).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the standard 44-byte WAV header: the RIFF size (36 plus the data size), a 16-byte
        // fmt chunk for PCM format 1, the channel count and rate, the byte rate (rate times
        // frame), the block align (frame), 16 bits, then the data chunk size.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * frame)
            .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
            .putShort((short) channels).putInt(rate).putInt(rate * frame).putShort((short) frame).putShort((short) 16)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * frame);
        for (double[] part : parts) {
            for (int i = 0; i < (int) (part[0] * rate); i++) {
                for (int channel = 0; channel < channels; channel++) {
                    // Amplitude 8000 stays well inside the 16-bit range. Each channel gets the
                    // same sample.
                    wav.putShort((short) (8000 * Math.sin(2 * Math.PI * part[1] * i / rate)));
                }
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        // The media shadows do not parse the file, so its duration, sample rate, bit depth and raw
        // audio track are registered under the canonical path the app will open.
        DataSource source = DataSource.toDataSource(file.getCanonicalPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, String.valueOf(rate));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE, "16");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", rate, channels), new byte[0]);
        return file;
    }
}

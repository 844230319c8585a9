/*
 * Drives the recorder's playback screen end to end under Robolectric: setUp binds the playback
 * service, starts the list activity and opens a WAV recording, so every test begins with that
 * recording already playing. The tests then act as a user would (clicks, touch drags, menu
 * actions, dialogs, notification buttons, a broadcast) and check the shared MultiPlayer and
 * PlayController singletons, the files in the recordings folder, and the marks HiVoice keeps.
 * Looper time is advanced in 50 ms steps with short real sleeps so the waveform's drawing thread
 * and background workers can progress. tearDown destroys the service after each test.
 */
package com.android.soundrecorder.visual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.PlaybackService;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.TestMediaStore;
import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The playback screen, opened from the list on a recording of 3.4 s, a WAV file as the recorder
 * writes in high quality: quiet until 0.5 s, sound until 1.5 s, quiet until 2.1 s, sound until 2.9 s. The playback service is bound as Android
 * would bind it, and the waveform gets its surface as the window gives it one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class PlaybackScreenTest {
    /**
     * The recording open on the screen; the trim test temporarily opens a second one.
     */
    private FileInfo recording;
    /**
     * List activity that hosts the playback fragment in R.id.visual_container.
     */
    private RecordListActivity activity;
    /**
     * Playback fragment, reassigned on each open() call because opening a recording replaces it.
     */
    private RecorderVisualFragment screen;
    /**
     * Waveform view of the current screen; it receives the surface callbacks and the synthetic
     * touch events.
     */
    private WaveformPlayAndEditorSurfaceView waveform;
    /**
     * Service created by hand so the binder it returns can be handed to any bindService call, and
     * so tearDown can destroy it.
     */
    private PlaybackService service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before wav(), which saves the recording through TestStorage.
        TestStorage.use();
        // A player that an earlier test of this sandbox left open is not one of this test's players.
        MultiPlayer.getInstance().release();
        // Registers 100000 total, free and available blocks for external storage, so any
        // free-space check sees room for recordings and edited copies.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The settings this user has: the edit hint seen, edits saved without asking for a name.
        PreferenceUtil.getInstance().putBoolean("RecorderEditorGuide", true);
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", true);
        // 48 kHz stereo, the format the pcmMillis and trim checks assume for this recording.
        recording = wav("Meeting.wav", 48000, 2);
        service = Robolectric.buildService(PlaybackService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PlaybackService.class));
        // Registered before the activity is built, so the activity's bind to PlaybackService
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), binder);
        activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        open(recording);
    }

    /**
     * A recording of 3.4 s in Sounds, as PlaybackAiJobsTest.writeWav writes it at the given rate.
     */
    private static FileInfo wav(String name, int rate, int channels) throws IOException {
        FileInfo info = TestStorage.saveRecording(name);
        PlaybackAiJobsTest.writeWav(new File(info.getFilePath()), rate, channels);
        // 3400 ms matches the 3.4 s of audio that writeWav writes, so duration-based layout and
        // the handle positions agree with the file.
        info.setDuration(3400);
        // MediaInfo(3400, 0) gives the shadow player a 3.4 s duration and no preparation delay, so
        // playback can start as soon as the screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getFilePath()), new ShadowMediaPlayer.MediaInfo(3400, 0));
        return info;
    }

    /**
     * Opens the recording from the list.
     */
    private void open(FileInfo recording) throws InterruptedException {
        activity.onItemClick(recording);
        // Gives the fragment transaction started by the click time to commit before the fragment
        // is looked up.
        idle(100);
        screen = (RecorderVisualFragment) activity.getSupportFragmentManager().findFragmentById(R.id.visual_container);
        waveform = (WaveformPlayAndEditorSurfaceView) view(R.id.waveform_view);
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that a 1000 x 600 surface exists; the 1000 px width is what the drag scale in the first
        // test relies on.
        for (SurfaceHolder.Callback callback : shadowOf(waveform).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(waveform.getHolder());
            callback.surfaceChanged(waveform.getHolder(), 0, 1000, 600);
        }
    }

    /**
     * The service ends, and its file observers with it (they outlive a test otherwise).
     */
    @After
    public void tearDown() {
        // Destroying the service stops its file observers; the idle then runs any work that
        // destroy posted to the main thread.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the clock run on, and the waveform's drawing thread with it.
     */
    private static void idle(long millis) throws InterruptedException {
        // Rounds up to whole 50 ms steps: idle(100) runs two steps and idle(30) runs one. Each
        // step advances looper time by 50 ms and then sleeps 5 ms of real time so the real drawing
        // thread can catch up.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private View view(int id) {
        return screen.requireView().findViewById(id);
    }

    private static long position() {
        // Reads the position from the singleton player, which the screen, the service and the
        // tests all share.
        return MultiPlayer.getInstance().position();
    }

    /**
     * A finger drags the waveform from x to x + dx, slowly enough not to fling it.
     */
    private void drag(float x, float dx) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Moves 1 to 10 go linearly to x + dx; moves 11 to 20 stay there. For example drag(800,
        // -80) passes 792 and 760 and holds at 720, so the finger is still at release and the
        // release velocity is zero.
        for (int i = 1; i <= 20; i++) {
            // Real 20 ms gaps between moves match the 20 ms event timestamps.
            Thread.sleep(20);
            float to = x + dx * Math.min(i, 10) / 10;
            waveform.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, to, 100, 0));
        }
        // Lifts 500 ms after touch-down, 100 ms after the last move, at the final point.
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }

    @Test
    public void playsPausesAndSeeksWhereTheWaveformIsDragged() throws Exception {
        // The recording starts playing when the screen opens, and the cursor follows it.
        assertTrue(PlayController.getInstance().isPlaying());
        idle(1000);
        // Confirms that the player advanced during the idle.
        assertTrue(position() >= 1000);
        // The cursor may trail the player by up to 200 ms because it is redrawn on the drawing
        // thread.
        assertEquals(position(), waveform.getCurrentTime(), 200);

        view(R.id.record_start_button_img).performClick();
        idle(100);
        // Asserts the controller state that is reported once the play button has been clicked a
        // second time.
        assertEquals(2, PlayController.getInstance().getPlayingState());
        long paused = position();
        // 1000 px of waveform show 12.5 s: dragging 80 px to the left moves on by a second.
        drag(800, -80);
        idle(100);
        // A 150 ms tolerance covers rounding of the pixel-to-time conversion.
        assertEquals(paused + 1000, position(), 150);

        // Half a second of idling while paused; the resume check below shows the dragged position
        // is kept.
        idle(500);
        view(R.id.record_start_button_img).performClick();
        idle(100);
        assertTrue(PlayController.getInstance().isPlaying());
        // Playback resumes from the dragged position, not from where it was paused.
        assertTrue(position() >= paused + 1000);
    }

    @Test
    public void screenReaderFocusStaysOnTheWaveformCursorUntilCleared() {
        ShadowAccessibilityManager accessibility = shadowOf(activity.getSystemService(AccessibilityManager.class));
        // The node provider's focus actions are tested with accessibility and touch exploration
        // both on.
        accessibility.setEnabled(true);
        accessibility.setTouchExplorationEnabled(true);
        // 100111 is the waveform's cursor, which the reader announces once focused.
        AccessibilityNodeProvider nodes = waveform.getAccessibilityNodeProvider();
        assertTrue(nodes.performAction(100111, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null));
        assertTrue(nodes.createAccessibilityNodeInfo(100111).isAccessibilityFocused());
        assertTrue(nodes.performAction(100111, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null));
        // After focus is cleared, no virtual node under the waveform reports accessibility focus.
        assertNull(nodes.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
    }

    @Test
    public void sheetSetsSpeedAndSkipsSilence() throws Exception {
        // The sidebar button opens the sheet as a popup window, which latestPopup() then finds.
        view(R.id.sidebar_button_layout).performClick();
        PopupWindow sheet = latestPopup();
        assertTrue(sheet.isShowing());
        SeekBar speed = sheet.getContentView().findViewById(R.id.seek_bar_speed);
        // The sheet's speed bar starts at progress 1.
        assertEquals(1, speed.getProgress());
        // Slid to its end, the bar plays at twice the speed.
        speed.setProgress(speed.getMax());
        // ShadowSpeedMediaPlayer records the speed the screen sets on the player.
        assertEquals(2f, ShadowSpeedMediaPlayer.speed, 0f);
        sheet.getContentView().findViewById(R.id.skip_mute_switch).performClick();
        // Played into the quiet stretch from 1.5 s to 2.1 s, the player skips to its end.
        MultiPlayer.getInstance().seek(1550);
        idle(100);
        // The message shows the actual position when the check fails.
        assertTrue(String.valueOf(position()), position() >= 2100);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMenuSetsSpeedAndSkipsSilence() throws Exception {
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        // Lets the toolbar menu finish updating before item visibility is checked.
        idle(100);
        assertTrue(toolbar.getMenu().findItem(R.id.meun_speed_play).isVisible());
        // A single speed menu action in landscape gives 1.5x, unlike the portrait sheet's bar,
        // which is slid to its end for 2x.
        toolbar.getMenu().performIdentifierAction(R.id.meun_speed_play, 0);
        assertEquals(1.5f, ShadowSpeedMediaPlayer.speed, 0f);
        // The landscape toolbar carries the silence skip that the portrait sheet offers as a
        // switch; the same seek into the quiet stretch checks it.
        toolbar.getMenu().performIdentifierAction(R.id.menu_skip_mute, 0);
        MultiPlayer.getInstance().seek(1550);
        idle(100);
        assertTrue(String.valueOf(position()), position() >= 2100);
    }

    /**
     * In edit mode a finger drags a handle of the selection by the given seconds; the handles
     * start at the ends of the recording, and the screen shows a second in a cell.
     */
    private void dragHandle(boolean start, float seconds) throws InterruptedException {
        // One cell holds one second, so this is pixels per second.
        float second = activity.getResources().getDimensionPixelSize(R.dimen.wave_view_cell_width);
        float touch = activity.getResources().getDimensionPixelSize(R.dimen.wave_view_touch_space_width);
        // The touch point sits half a touch width outside the handle: left of the start handle and
        // right of the end handle. For example, with 100 px per second, a 40 px touch width and
        // the start handle at 0 ms, x is the start offset minus 20 px.
        float x = activity.getResources().getDimensionPixelSize(R.dimen.wave_view_offset_start)
            + (start ? waveform.getStartHandleTime() * second / 1000 - touch / 2
                : waveform.getEndHandleTime() * second / 1000 + touch / 2);
        long t = SystemClock.uptimeMillis();
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Ten moves cover seconds times pixels per second in equal steps, and the finger lifts at
        // the full distance 100 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            waveform.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                x + seconds * second * i / 10, 100, 0));
        }
        waveform.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + seconds * second, 100, 0));
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown by the app: the sheet, the edit hint, a list of mark
        // actions or a cut menu, depending on the step.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void openEditMode() throws InterruptedException {
        view(R.id.sidebar_button_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.rl_edit_record).performClick();
        // A full second of idling lets the switch into edit mode finish before it is asserted.
        idle(1000);
        assertTrue(screen.isEditMode());
    }

    /**
     * Opens edit mode from the sheet and selects 1.0 s to 2.4 s of the recording.
     */
    private void selectInEditMode() throws InterruptedException {
        openEditMode();
        // Moves the start handle from 0 s to 1.0 s and the end handle from 3.4 s to 2.4 s.
        dragHandle(true, 1);
        dragHandle(false, -1);
    }

    /**
     * Cuts with the edit button's popup: item 0 keeps the selection, item 1 takes it out.
     */
    private void cut(int item) throws InterruptedException {
        EditButtonView edit = (EditButtonView) view(R.id.edit_button_view);
        // The click target is the inner layout from the HiVoice resources, not the EditButtonView
        // itself.
        edit.findViewById(com.hihonor.hivoice.R.id.edit_button_layout).performClick();
        edit.cutListPopup.performItemClick(item);
        // Polls up to 100 times, each with 50 ms of looper time and 20 ms of real time on top of
        // idle's own sleep, until the save item becomes enabled. It returns without failing if
        // that never happens, and the caller asserts.
        for (int i = 0; i < 100 && !menu(R.id.options_ok).isEnabled(); i++) {
            idle(50);
            Thread.sleep(20);
        }
    }

    private MenuItem menu(int id) {
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(id);
    }

    private static long pcmMillis(File wav) {
        // 48 kHz, 16 bit, stereo, after a 44-byte header
        return (wav.length() - 44) / 192;
    }

    /**
     * Whether the list shows a recording of that name, once its workers have had their time.
     */
    private boolean listed(String name) {
        // The result of PlaybackAiJobsTest.run for at most 2.5 s is returned as it stands.
        return PlaybackAiJobsTest.run(Duration.ofMillis(2500), () -> {
            ListView list = activity.findViewById(android.R.id.list);
            // Only rows that exist as child views, that is, rows on screen, are checked.
            for (int row = 0; row < list.getChildCount(); row++) {
                TextView text = list.getChildAt(row).findViewById(R.id.file_name);
                // contentEquals compares the name with the displayed CharSequence, whatever its
                // concrete type.
                if (text != null && name.contentEquals(text.getText())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void trimKeepsTheSelectionAndSavesItAsACopy() throws Exception {
        // The recorder's own 48 kHz stereo recording, then a 16 kHz mono one.
        for (FileInfo original : List.of(recording, wav("Memo.wav", 16000, 1))) {
            // On the first pass the recording from setUp is already open.
            if (original != recording) {
                open(original);
            }
            // The saved copy takes the original's name with _1 before the extension, for example
            // Meeting_1.wav.
            File copy = new File(original.getFilePath().replace(".wav", "_1.wav"));
            // What the media framework reads from the copy once it is saved.
            MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 16000, 1);
            // MediaFormat durations are in microseconds, so 1400000 is 1.4 s, the length of the
            // selection.
            format.setLong(MediaFormat.KEY_DURATION, 1400000);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy.getPath()), format, new byte[0]);
            selectInEditMode();
            cut(0);
            assertTrue(menu(R.id.options_ok).isEnabled());

            ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.options_ok, 0);
            idle(500);
            assertFalse(screen.isEditMode());
            // The copy holds 1.0 s to 2.4 s of the recording, which stays whole.
            byte[] whole = Files.readAllBytes(Paths.get(original.getFilePath()));
            byte[] kept = Files.readAllBytes(copy.toPath());
            // Offset 28 of the standard WAV header holds the byte rate, so second is bytes per
            // second: 192000 for the 48 kHz stereo file.
            int second = ByteBuffer.wrap(whole).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
            // Multiplying before dividing keeps the arithmetic exact; for 192000 bytes per second
            // the kept data runs from byte 192044 to 460844 of the original.
            assertArrayEquals(Arrays.copyOfRange(whole, 44 + second, 44 + second * 24 / 10),
                    Arrays.copyOfRange(kept, 44, kept.length));
            // The original still holds all 3.4 s: 44 + 652800 bytes at 48 kHz stereo.
            assertEquals(44 + second * 34 / 10, whole.length);
            // The list row shows the name without its extension.
            assertTrue(listed(copy.getName().replace(".wav", "")));
        }
    }

    @Test
    public void cutOutSelectionIsSavedUnderTheNameGiven() throws Exception {
        // With quick save off, saving asks for a name in a dialog.
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", false);
        selectInEditMode();
        cut(1);

        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.options_ok, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Short");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Cutting 1.0 s to 2.4 s out of 3.4 s leaves 2.0 s, saved next to the original under the
        // name typed in.
        assertEquals(2000, pcmMillis(new File(new File(recording.getFilePath()).getParent(), "Short.wav")));
    }

    @Test
    public void backWithAnEditedCopyAsksWhetherToSave() throws Exception {
        selectInEditMode();
        cut(0);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The back press raises the save-or-discard question.
        assertEquals(activity.getString(R.string.save_edited_file), shadowOf(dialog).getMessage().toString());
        // The negative button is the one that discards the edit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertFalse(screen.isEditMode());
        // The screen is back on the original file.
        assertEquals(recording.getFilePath(), screen.getFilePatch());
        // Only the original remains in the folder, so discarding leaves no edited copy behind.
        assertEquals(List.of("Meeting.wav"), recordings());
    }

    private List<String> recordings() {
        // Lists only files directly in the recordings folder, sorted by name, so the comparisons
        // do not depend on directory order.
        File[] files = new File(recording.getFilePath()).getParentFile().listFiles(File::isFile);
        return Arrays.stream(files).map(File::getName).sorted().collect(Collectors.toList());
    }

    private void menuAction(int id) throws InterruptedException {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Gives the menu action's dialog, toast or playback change time to take effect.
        idle(100);
    }

    private static AlertDialog dialog() {
        // The dialog most recently shown by the app, whether or not it is still open.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuShowsTheDetailsAndSwitchesToTheEarpiece() throws Exception {
        menuAction(R.id.detail);
        assertTrue(dialog().isShowing());
        assertEquals("Meeting.wav", ((TextView) dialog().findViewById(R.id.name_content)).getText().toString());
        dialog().dismiss();

        // The shadow records the audio usage the player was given: media until the earpiece is
        // chosen.
        assertEquals(AudioAttributes.USAGE_MEDIA, ShadowSpeedMediaPlayer.usage);
        menuAction(R.id.handset_mode);
        idle(500);
        // Switching to the earpiece keeps playback going.
        assertTrue(PlayController.getInstance().isPlaying());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, ShadowSpeedMediaPlayer.usage);
        assertEquals(activity.getString(R.string.speaker_and_speed_close), ShadowToast.getTextOfLatestToast());
        // A second use of the same item switches back to media usage.
        menuAction(R.id.handset_mode);
        idle(500);
        assertEquals(AudioAttributes.USAGE_MEDIA, ShadowSpeedMediaPlayer.usage);
    }

    @Test
    public void menuRenamesTheRecording() throws Exception {
        menuAction(R.id.rename);
        ((EditText) dialog().findViewById(R.id.rename)).setText("Budget");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of("Budget.wav"), recordings());
        // Characters of Unicode category Cf, such as directional marks, are stripped so only the
        // visible title is compared.
        assertEquals("Budget", ((Toolbar) view(R.id.toolbar)).getTitle().toString().replaceAll("\\p{Cf}", ""));
    }

    @Test
    public void menuDeletesTheRecordingAndClosesTheScreen() throws Exception {
        menuAction(R.id.delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 3 s for the fragment to go; the assertion below fails if it did not.
        PlaybackAiJobsTest.run(Duration.ofSeconds(3),
                () -> activity.getSupportFragmentManager().findFragmentById(R.id.visual_container) == null);
        // The deleted recording is no longer loaded in the controller.
        assertFalse(PlayController.getInstance().isWorking());
        // The file itself is gone, and the folder is empty.
        assertEquals(List.of(), recordings());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.visual_container));
    }

    @Test
    @Config(shadows = ShadowPhoneConnectivityManager.class)
    public void menuSetsTheRecordingAsRingtoneOnAPhone() throws Exception {
        // Queries and inserts against the MediaStore authority reach TestMediaStore, which is
        // where the ringtone row is read below.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        assertTrue(menu(R.id.ring).isVisible());
        menuAction(R.id.ring);
        // Confirms the dialog that the ring item opens.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The default ringtone setting must point to a MediaStore row whose data column is the
        // recording's path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = activity.getContentResolver().query(ringtone, new String[] {MediaStore.MediaColumns.DATA},
                null, null, null)) {
            assertTrue(row.moveToFirst());
            // Canonical paths are compared, so different path spellings of the same file still
            // match.
            assertEquals(new File(recording.getFilePath()).getCanonicalPath(), row.getString(0));
        }
    }

    @Test
    public void editHintShowsTheFirstTimeOnly() throws Exception {
        // Marks the hint as not yet seen, so entering edit mode shows it.
        PreferenceUtil.getInstance().putBoolean("RecorderEditorGuide", false);
        openEditMode();
        PopupWindow hint = latestPopup();
        assertTrue(hint.isShowing());
        ArrayList<View> message = new ArrayList<>();
        hint.getContentView().findViewsWithText(message, activity.getString(R.string.editor_hint), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        // The first back press only dismisses the hint; edit mode stays on.
        activity.onBackPressed();
        assertFalse(hint.isShowing());
        assertTrue(screen.isEditMode());
        // The second back press leaves edit mode.
        activity.onBackPressed();
        idle(1000);
        assertFalse(screen.isEditMode());

        openEditMode();
        // A second visit no longer shows the hint.
        assertFalse(latestPopup().isShowing());
    }

    /**
     * Picks a row of the list popup last shown, as a finger does.
     */
    private static void choose(int row) {
        ListView list = (ListView) latestPopup().getContentView();
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * The marks HiVoice keeps for the recording, read on a worker thread as the recorder does, once
     * they are as expected (they are written in the background) or after 5 s.
     */
    private List<VoiceMarkEntity> marks(Predicate<List<VoiceMarkEntity>> expected) throws Exception {
        List<VoiceMarkEntity> marks = null;
        // Polls up to 50 times with 100 ms of looper time each, about 5 s, and returns the last
        // list read even if it never matched; the caller asserts.
        for (int i = 0; i < 50 && (marks == null || !expected.test(marks)); i++) {
            idle(100);
            // Each read runs on the common pool and is awaited with get(); an empty Optional
            // counts as no marks. The recording is queried by its name without extension.
            marks = CompletableFuture.supplyAsync(() -> HiVoiceHelper.syncRequestAllMarkInfo("Meeting")
                    .orElse(List.of())).get();
        }
        return marks;
    }

    /**
     * Marks need the offline speech features, which the device's configuration switches on.
     */
    @Test
    @Config(application = PlaybackAiJobsTest.ConfiguredApp.class, shadows = ShadowPageWebView.class,
        instrumentedPackages = "com.hihonor.intelligent.standin")
    public void marksAreAddedDuringPlaybackThenRenamedAndRemoved() throws Exception {
        // Plays for a second so the mark lands well inside the recording.
        idle(1000);
        long cursor = waveform.getCurrentTime();
        view(R.id.record_tag_button_layout).performClick();
        List<VoiceMarkEntity> marks = marks(m -> m.size() == 1);
        assertEquals(1, marks.size());
        // The mark is placed at the cursor time, within 100 ms.
        assertEquals(cursor, marks.get(0).getAbsoluteTime(), 100);

        openEditMode();
        // Opens the popup that lists the marks.
        view(R.id.tag_list_button_layout).performClick();
        idle(100);
        RecyclerView list = latestPopup().getContentView().findViewById(R.id.recyclerview_tag_list);
        View row = list.getChildAt(0);
        // The new mark carries the default display name shown for the first mark.
        assertEquals("Mark 001", ((TextView) row.findViewById(R.id.mark_display_name)).getText().toString());
        row.findViewById(R.id.mark_operation).performClick();
        // Row 0 of the operation popup renames the mark.
        choose(0);
        ((EditText) dialog().findViewById(R.id.change_name_input)).setText("Budget");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        marks = marks(m -> m.size() == 1 && "Budget".equals(m.get(0).getDisplayName()));
        assertEquals(List.of("Budget"), marks.stream().map(VoiceMarkEntity::getDisplayName).collect(Collectors.toList()));

        list.getChildAt(0).findViewById(R.id.mark_operation).performClick();
        // Row 1 of the operation popup deletes the mark.
        choose(1);
        assertEquals(List.of(), marks(List::isEmpty));
    }

    /**
     * Taps a button of the playback notification the service shows.
     */
    private void tapInNotification(int button) throws InterruptedException {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's content view into a throwaway parent so its buttons can be
        // clicked like ordinary views.
        notification.contentView.apply(activity, new FrameLayout(activity)).findViewById(button).performClick();
        idle(100);
    }

    @Test
    public void notificationMarksPausesResumesAndClosesThePlayback() throws Exception {
        // Plays for half a second before marking, so the mark time is not zero.
        idle(500);
        long cursor = position();
        tapInNotification(R.id.notification_tag_button);
        List<VoiceMarkEntity> marks = marks(m -> m.size() == 1);
        assertEquals(1, marks.size());
        // A 200 ms tolerance, wider than in the screen's own mark test, since the cursor here is
        // read from the player before the tap.
        assertEquals(cursor, marks.get(0).getAbsoluteTime(), 200);

        // The play button toggles playback: the first tap pauses, the second resumes.
        tapInNotification(R.id.notification_play_button);
        assertEquals(2, PlayController.getInstance().getPlayingState());
        tapInNotification(R.id.notification_play_button);
        assertTrue(PlayController.getInstance().isPlaying());
        // The delete button ends the playback, and the controller no longer has a recording
        // loaded.
        tapInNotification(R.id.notification_delete_button);
        assertFalse(PlayController.getInstance().isWorking());
    }

    @Test
    public void unpluggingTheHeadsetPausesThePlayback() throws Exception {
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when audio output is about to
        // move from a headset to the speaker.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        // The receiver moves playback to the same state the pause button produces in the first
        // test.
        assertEquals(2, PlayController.getInstance().getPlayingState());
    }
}

/*
 * Tests the main record list by driving its activity the way a user does, then checking the rows
 * shown, the intents started, the dialogs shown and the preferences saved. Each test first saves
 * recordings through open(), which builds a new RecordListActivity over them. It then clicks
 * views, calls the list's long-press listener or invokes toolbar menu items. settle and
 * settleUntil advance the paused main looper while sleeping in real time, so the list's background
 * workers can finish before anything is asserted. The row helpers map a recording's index to the
 * ListView child that shows it. setUp resets the preference singleton, which outlives each test.
 */
package com.android.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPort;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.PlaybackService;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.RecordSearchListActivity;
import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.TestMediaStore;
import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.RecorderVisualFragmentEx;
import com.android.soundrecorder.visual.ShadowPhoneConnectivityManager;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs of the main record list, as the user reaches them: its tabs, its start button, the rows
 * (tap, long press, play button and seek bar, swipe buttons) and the toolbar menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListFragmentTest {
    /**
     * The Robolectric application, used for system services, string resources and the bind-service
     * and broadcast records.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by each call to open(), so a test that opens twice asserts on the newer activity.
     */
    private RecordListActivity mList;

    /**
     * A phone with storage, free space and a charged battery; the list's settings as a fresh install
     * has them (the app keeps its settings object for the whole run).
     */
    @Before
    public void setUp() {
        // PreferenceUtil keeps one instance for the whole run. Without these resets, a tab, sort
        // mode or earpiece setting left by one test (the tab, sort and earpiece tests all change
        // one) would carry into the next.
        PreferenceUtil.getInstance().setPageTabIndex(0);
        PreferenceUtil.getInstance().setSortMode(0);
        PreferenceUtil.getInstance().setHandset(false);
        TestStorage.use();
        // Registers the storage directory with 100000 blocks in total, free and available, so the
        // remaining-recording-time calculation sees free space.
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
        // Reports an 80 percent battery level, which gives the charged battery the setup above
        // describes.
        shadowOf(mApp.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    /**
     * Names may include a subfolder, such as CallRecord/, and the files are written before the
     * activity is built, so they are there when it loads. With no names, it only rebuilds the
     * activity over the files already saved.
     */
    private void open(String... names) throws Exception {
        for (String name : names) {
            TestStorage.saveRecording(name);
        }
        // setup() takes the activity through create, start, resume and visible before settle lets
        // its loaders finish.
        mList = Robolectric.buildActivity(RecordListActivity.class, new Intent()).setup().get();
        settle();
    }

    /**
     * Lets the list's workers and the main thread (with its animations) run for a while.
     */
    static void settle() throws InterruptedException {
        // The condition is always true, so this runs the minimum 10 rounds: about 200 ms of real
        // sleep and 500 ms of main-looper time.
        settleUntil(() -> true);
    }

    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked only from round 10 on, because the i < 10 test short-circuits
        // before it. After that, the loop continues while the condition is false, up to 100
        // rounds. For example, a condition that never holds costs 100 rounds: 2 s of sleep and 5 s
        // of looper time.
        for (int i = 0; i < 10 || (i < 100 && !done.getAsBoolean()); i++) {
            // The real sleep lets worker threads make progress. idleFor then moves the main
            // looper's clock forward, running posted tasks and animation frames that are due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private ListView list() {
        return mList.findViewById(android.R.id.list);
    }

    private View row(int index) {
        // ListView keeps children only for rows on screen, so the child index is the data index
        // plus the header count, minus the first visible position. It is null past the last child.
        return list().getChildAt(index + list().getHeaderViewsCount() - list().getFirstVisiblePosition());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Stops at the first missing child, or at a child with no file_name view such as a footer,
        // so only record rows on screen are collected.
        for (int i = 0; row(i) != null && row(i).findViewById(R.id.file_name) != null; i++) {
            names.add(((TextView) row(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private void longPress(int index) throws InterruptedException {
        // The adapter position counts the header views. It is passed as both the position and the
        // id.
        int position = index + list().getHeaderViewsCount();
        // Calls the listener directly instead of simulating a touch, then settles so that
        // selection mode and the toolbar menu have updated.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(index), position, position);
        settle();
    }

    private Menu menu() {
        return ((android.widget.Toolbar) mList.findViewById(R.id.hw_expanded_appbar_toolbar)).getMenu();
    }

    private void tapMenu(int id) throws InterruptedException {
        // Checking visibility first makes a test fail when an item is hidden in the current mode,
        // even though performIdentifierAction could still run it.
        assertTrue(menu().findItem(id).isVisible());
        // performIdentifierAction returns true only when the menu handled the item.
        assertTrue(menu().performIdentifierAction(id, 0));
        settle();
    }

    private void swipeAndTap(int index, int button) throws InterruptedException {
        // Settles first so that earlier list changes are applied before the row is looked up.
        settle();
        ((HnSwipeLayout) row(index).findViewById(R.id.record_swipe_layout)).open();
        // Gives the layout 50 ms to process the open, so the swipe buttons are showing before one
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        row(index).findViewById(button).performClick();
        settle();
    }

    private static AlertDialog dialog() {
        // Only the latest dialog is checked, and it must still be showing, so a dialog closed
        // earlier is never used by mistake.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Intent sharedIntent() {
        // Sharing goes through a chooser. What is actually sent is the intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mList).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File sounds(String name) {
        // The location where these tests expect a saved recording on disk: the Sounds folder of
        // external storage.
        return new File(new File(Environment.getExternalStorageDirectory(), "Sounds"), name);
    }

    /**
     * Opens the list with one minute-long recording, its play button bound to a running playback
     * service. The caller destroys the service at its end.
     */
    private ServiceController<PlaybackService> openMemoWithPlayback() throws Exception {
        // Builds the service and binds it by hand. Registering its binder for the component makes
        // the app's own bindService call receive this binder.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        IBinder binder = service.get().onBind(new Intent(mApp, PlaybackService.class));
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, PlaybackService.class), binder);
        open("Memo.m4a");
        // Registered after open() has saved the file, under that file's path: any shadow media
        // player given this source reports 60000 ms and prepares with no delay. The seek test's
        // expected 30000 is half of this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sounds("Memo.m4a").getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The caller must destroy it. Otherwise the playing state stays in the PlayController
        // singleton after the test.
        return service;
    }

    @Test
    public void tabsShowTheirRecordingsAndTheLastTabIsRestored() throws Exception {
        // Three recordings: one in the base folder and two under CallRecord. The first tab,
        // selected in setUp, lists all three. The other tabs split them, as the assertions below
        // show.
        open("Memo.m4a", "CallRecord/Alice.m4a", "CallRecord/WeChat Bob.m4a");
        assertEquals(3, names().size());
        mList.findViewById(R.id.rd_audio_record).performClick();
        settle();
        assertEquals(List.of("Memo"), names());
        mList.findViewById(R.id.rd_audio_call_record).performClick();
        settle();
        assertEquals(List.of("Alice"), names());
        mList.findViewById(R.id.rd_audio_app_record).performClick();
        settle();
        assertEquals(List.of("WeChat Bob"), names());

        // A second activity over the same files must open on the app recordings tab, which was the
        // last tab chosen, so the choice has to survive through the preferences.
        open();
        assertTrue(((android.widget.RadioButton) mList.findViewById(R.id.rd_audio_app_record)).isChecked());
        assertEquals(List.of("WeChat Bob"), names());
    }

    @Test
    public void startButtonOpensTheRecordingScreen() throws Exception {
        open("Memo.m4a");
        mList.findViewById(R.id.record_start_button_img).performClick();
        Intent start = shadowOf(mList).getNextStartedActivity();
        assertEquals(SoundRecorderInner.class.getName(), start.getComponent().getClassName());
        // The start button launches SoundRecorderInner with this action, not a plain launch.
        assertEquals("com.android.soundrecorder.Start", start.getAction());
    }

    @Test
    public void rowPlaysPausesAndSeeksInTheList() throws Exception {
        ServiceController<PlaybackService> service = openMemoWithPlayback();
        PlayController player = PlayController.getInstance();

        // The first click on the row's play button starts playback of that file. The second click
        // on the same button pauses it.
        row(0).findViewById(R.id.play).performClick();
        settle();
        assertTrue(player.isPlaying());
        assertEquals(sounds("Memo.m4a").getPath(), player.getPlayingFilePath());
        row(0).findViewById(R.id.play).performClick();
        settle();
        assertEquals(2, player.getPlayingState());

        // Touching down and up at the middle of the bar's width seeks to half of the 60000 ms
        // duration, which is 30000.
        View seekBar = row(0).findViewById(R.id.progress);
        long time = SystemClock.uptimeMillis();
        float x = seekBar.getWidth() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 1, 0));
        settle();
        assertEquals(30000, player.getPlayingPosition());
        // The service ends, and its player with it (the player outlives a test otherwise).
        service.destroy();
    }

    @Test
    public void tappingPlayInARowDoesNotStartSelection() throws Exception {
        ServiceController<PlaybackService> service = openMemoWithPlayback();
        View play = row(0).findViewById(R.id.play);
        int[] at = new int[2];
        int[] listAt = new int[2];
        play.getLocationInWindow(at);
        list().getLocationInWindow(listAt);
        // getLocationInWindow gives window coordinates. Subtracting the list's own position and
        // adding half the button's size gives the button's center in the list's coordinates.
        float x = at[0] - listAt[0] + play.getWidth() / 2f;
        float y = at[1] - listAt[1] + play.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The events go through the list rather than the button, so the list's own touch handling
        // (long press, selection) takes part.
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time is enough for a long-press timeout to fire. A still-visible
        // search item then shows that selection mode was not entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(PlayController.getInstance().isPlaying());
        assertTrue(menu().findItem(R.id.search).isVisible());
        service.destroy();
    }

    @Test
    public void selectAllThenShareSendsEveryRecording() throws Exception {
        open("Memo.m4a", "Talk.m4a");
        longPress(0);
        // Long press enters selection mode, in which search is hidden.
        assertFalse(menu().findItem(R.id.search).isVisible());
        tapMenu(R.id.selectall);
        // Rename needs exactly one selected row, so after select all it is disabled.
        assertFalse(menu().findItem(R.id.rename).isEnabled());

        tapMenu(R.id.share);
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The multiple-send intent carries one stream for each of the two recordings.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void renameFromTheMenuRenamesTheFile() throws Exception {
        open("Memo.m4a");
        longPress(0);
        tapMenu(R.id.rename);
        AlertDialog dialog = dialog();
        TextView name = dialog.findViewById(R.id.rename);
        // The rename field shows the name without its extension. The renamed file keeps .m4a, as
        // the file checks below show.
        assertEquals("Memo", name.getText().toString());
        name.setText("Talk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(sounds("Talk.m4a").exists());
        assertFalse(sounds("Memo.m4a").exists());
        assertEquals(List.of("Talk"), names());
    }

    @Test
    public void deleteFromTheMenuMovesTheRecordingToTheTrashAfterConfirming() throws Exception {
        open("Memo.m4a", "Talk.m4a");
        longPress(0);
        tapMenu(R.id.delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits, up to the 100-round limit, until select all is hidden, which shows that the
        // delete has finished and selection mode has ended.
        settleUntil(() -> !menu().findItem(R.id.selectall).isVisible());

        assertEquals(1, names().size());
        // The folder holds one .m4a afterwards, so the deleted recording has left it and not only
        // the list.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Sounds").list(
                (dir, file) -> file.endsWith(".m4a")).length);
        assertFalse(menu().findItem(R.id.selectall).isVisible());
    }

    @Test
    public void swipeButtonsShareRenameAndDelete() throws Exception {
        open("Memo.m4a");
        // Each swipe button is tested on the same row. The row is opened again before each tap.
        swipeAndTap(0, R.id.record_img_share);
        assertEquals(Intent.ACTION_SEND, sharedIntent().getAction());

        swipeAndTap(0, R.id.record_img_edit);
        assertEquals("Memo", ((TextView) dialog().findViewById(R.id.rename)).getText().toString());
        // Dismissed without renaming, so the file is still Memo.m4a for the delete below.
        dialog().dismiss();

        swipeAndTap(0, R.id.record_img_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(sounds("Memo.m4a").exists());
        assertEquals(List.of(), names());
    }

    @Test
    public void swipeCutOpensThePlaybackScreenInEditMode() throws Exception {
        open("Memo.m4a");
        swipeAndTap(0, R.id.record_img_cut);
        // The cut button shows the playback fragment in the activity's visual container, not a new
        // activity.
        RecorderVisualFragmentEx playback = (RecorderVisualFragmentEx) mList.getSupportFragmentManager()
                .findFragmentById(R.id.visual_container);
        assertEquals(sounds("Memo.m4a").getPath(), playback.getFilePatch());
        assertTrue(playback.isEditMode());
    }

    @Test
    @Config(shadows = ShadowPhoneConnectivityManager.class)
    public void ringtoneIsSetFromTheMenu() throws Exception {
        // Registers the test media provider under the MediaStore authority, so that the app's
        // insert for the ringtone has somewhere to go.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        open("Memo.m4a");
        longPress(0);
        tapMenu(R.id.ring);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // The default ringtone now points into external audio media content.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE).toString()
                .startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        // The toast wraps the name in the Unicode left-to-right embedding and pop directional
        // formatting marks.
        assertEquals(mApp.getString(R.string.set_as_card_ringtone, "\u202aMemo\u202c"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowTheSelectedRecording() throws Exception {
        open("Memo.m4a");
        longPress(0);
        tapMenu(R.id.detail);
        // The dialog's text views are collected from its decor view, so the check does not depend
        // on any layout id.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Memo.m4a"));
    }

    @Test
    public void sortDialogOrdersTheList() throws Exception {
        open("Zulu.m4a", "Alpha.m4a");
        // Zulu gets a much older modification time than Alpha, which was just written. open() then
        // rebuilds the list so it reads the new time.
        assertTrue(sounds("Zulu.m4a").setLastModified(1_000_000_000_000L));
        open();
        assertEquals(List.of("Alpha", "Zulu"), names());

        tapMenu(R.id.sort_record_files);
        ListView choices = dialog().getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Finds the option by its text instead of its position, so the order of the dialog's
            // choices does not matter.
            if (texts(choices.getAdapter().getView(i, null, choices)).contains("Oldest first")) {
                shadowOf(dialog()).clickOnItem(i);
            }
        }
        settle();
        assertEquals(List.of("Zulu", "Alpha"), names());
        // The choice is stored as sort mode 1, which setUp resets for the next test.
        assertEquals(1, PreferenceUtil.getInstance().getSortMode());
    }

    @Test
    public void recordingQualityIsChosenOnADeviceThatRecordsHighQuality() throws Exception {
        // The device's built-in microphone takes 24-bit samples.
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build();
        // The builder cannot set the port's type or formats, so they are set by reflection on the
        // device's port. The mic then advertises 24-bit packed PCM.
        Object port = ReflectionHelpers.getField(mic, "mPort");
        ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(
                AudioDeviceInfo.TYPE_BUILTIN_MIC));
        ReflectionHelpers.setField(AudioPort.class, port, "mFormats", new int[] {AudioFormat.ENCODING_PCM_24BIT_PACKED});
        // With this as the only input device, the high-quality item is visible, which tapMenu
        // asserts.
        shadowOf(mApp.getSystemService(AudioManager.class)).setInputDevices(Collections.singletonList(mic));
        open("Memo.m4a");

        tapMenu(R.id.high_quality_record_files);
        // Choosing the second option stores high mode 1.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(1, PreferenceUtil.getInstance().getHighMode());
    }

    @Test
    public void earpieceModeIsSwitchedFromTheMenu() throws Exception {
        open("Memo.m4a");
        tapMenu(R.id.handset_mode);
        // The first tap turns earpiece mode on and changes the item's title. The second tap turns
        // it off again.
        assertTrue(PreferenceUtil.getInstance().getHandset());
        assertEquals(mApp.getString(R.string.record_earpiece_mode), menu().findItem(R.id.handset_mode).getTitle());
        tapMenu(R.id.handset_mode);
        assertFalse(PreferenceUtil.getInstance().getHandset());
    }

    @Test
    public void menuOpensSearchAndRecentlyDeletedAndHidesSettingsWithoutSpeechToText() throws Exception {
        open("Memo.m4a");
        // Settings stays hidden in this build, while the same item is shown in the China release
        // test.
        assertFalse(menu().findItem(R.id.setting_title_view).isVisible());
        tapMenu(R.id.search);
        Intent search = shadowOf(mList).getNextStartedActivity();
        assertEquals(RecordSearchListActivity.class.getName(), search.getComponent().getClassName());
        // Search and recently deleted open the same list activity, told apart by the list_type
        // extra.
        assertEquals("search_list", search.getStringExtra("list_type"));
        tapMenu(R.id.recently_deleted_files);
        assertEquals("trash_list", shadowOf(mList).getNextStartedActivity().getStringExtra("list_type"));
    }

    @Test
    public void longPressInWindowsCastModeDragsTheRecording() throws Exception {
        // With PC window casting on, a long press starts a drag instead of only selecting.
        SystemProperties.set("persist.sys.pc_windows_cast", "true");
        open("Memo.m4a");
        longPress(0);
        assertEquals(1, ShadowWindowManagerGlobal.getLastDragClipData().getItemCount());
        // The dragged clip has one item, a URI from the app's file provider authority.
        assertEquals("com.android.soundrecorder.files",
                ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getUri().getAuthority());
    }

    /**
     * Collects the text of the view and all its descendants, depth first, the parent before its
     * children.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

/*
 * Robolectric tests that drive a recording from start to end through the recording screens, the
 * service's notification, system broadcasts, the voice assistant's tool and requests from other
 * apps. Robolectric does not run a started service by itself. Each click or broadcast that asks
 * RecordService for something leaves an intent with the shadow application. The tests take the
 * next intent with the expected action, hand it to a ServiceController with a start id, and idle
 * the main looper so the service's posted work runs. RecordController, Recorder, the preferences
 * and the phone state are singletons that outlive each test, so setUp rebuilds the phone and
 * preferences each time and tearDown stops any recording left running. The helpers set mScreen and
 * mService, which later taps and tearDown use.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.ShadowPageWebView;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.android.mcp.ExecuteMcpResponse;
import com.hihonor.soundrecorder.EntryPointsTest;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.viewmodel.PhoneStateLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Recording: the recording screen's start action has RecordController start RecordService,
 * which records through Recorder, with the marks added meanwhile, until it is told to stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, RecordingTest.ShadowAudioParameters.class})
public class RecordingTest {
    /**
     * The phone's audio answers the parameters it holds, as a device's audio hardware layer does.
     */
    @Implements(AudioManager.class)
    public static class ShadowAudioParameters extends ShadowAudioManager {
        /**
         * When the shadow holds a value stored through setParameters, this answers in the
         * key=value form. Otherwise it answers with an empty string, never null. For example,
         * after setUp, asking for RECORD_SUPPORTEDSCENE gives that key, an equals sign, then
         * whatever the shadow stored for it.
         */
        @Implementation
        @Override
        protected String getParameters(String keys) {
            String value = getParameter(keys);
            return value == null ? "" : keys + "=" + value;
        }
    }

    // The application Robolectric gives each test. Its shadow grants permissions, queues the
    // started services and holds the system services the tests adjust.
    private Application mApp;
    // The controller of the screen opened by startRecordingOnScreen. The power-button test pauses
    // and resumes it to hand the open screen new intents.
    private ActivityController<? extends SoundRecorder> mScreenController;
    // The screen whose buttons the tests click and whose result and started activities they check.
    // Every helper that opens a screen sets it.
    private SoundRecorder mScreen;
    // The RecordService the tests feed intents to. tearDown reuses it to stop a recording still
    // running. Every test that starts a recording sets it, either through a helper or directly.
    private ServiceController<RecordService> mService;

    /**
     * A phone with the permissions granted, its storage, a charged battery, free space and audio
     * that offers the high-definition scene (read once per process).
     */
    @Before
    public void setUp() {
        // Robolectric's log goes to standard output, so the app's log lines appear in the test
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mApp = RuntimeEnvironment.getApplication();
        TestStorage.use();
        // The platform requires these permissions for recording, reading the call state and
        // posting notifications. They are granted on the shadow application before any screen
        // opens.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        // Eighty percent is well above the 8 and 3 percent that the battery test sets later
        // through batteryAt.
        shadowOf(mApp.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Registers 100000 blocks as total, free and available for the recorder's directory. The
        // first test raises this tenfold, and the storage test drops free and available to a
        // single block.
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
        // The value is stored in the shadow and read back through
        // ShadowAudioParameters.getParameters. voiceEnhancementIsSwitchedFromTheMenu expects this
        // to make the menu item visible.
        mApp.getSystemService(AudioManager.class).setParameters("RECORD_SUPPORTEDSCENE=normal,high-definition-record;");
        // With quick save on, the start button asks for Stop directly.
        // finishingWithoutQuickSaveAsksForAName turns it off for its own run.
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", true);
        // Voice enhancement begins off in every test, so the menu test's single switch turns it
        // on.
        PreferenceUtil.getInstance().saveHighDefinitionRecordOn(false);
        // The phone state lives as long as the process, still listening to the phone of the earlier
        // test whose screens keep it observed: it listens to this test's phone.
        ReflectionHelpers.callInstanceMethod(PhoneStateLiveData.getInstance(), "onActive");
    }

    /**
     * The recorder lives as long as the process: a recording still running is stopped.
     */
    @After
    public void tearDown() throws InterruptedException {
        // Only a recording still working needs stopping. Tests that never start one, such as the
        // storage test, leave mService unset and skip this block.
        if (RecordController.getInstance().isWorking()) {
            RecordController.getInstance().stop();
            // The controller's stop only leaves a Stop intent. The service acts on it when the
            // intent reaches startCommand, here with start id 9, a higher id than the tests use.
            mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 9);
            // Idling lets the stop finish before the next test's setUp replaces the phone around
            // the singletons.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * What the app gives once it is there; some steps wait for work off the main thread.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // Tries at most 100 times, sleeping 10 ms and idling the main looper between tries. A
        // supplier that stays null fails the test after about a second of real time. The first try
        // comes before any sleep, so a value already present returns at once. Null means "not
        // yet", which is why waits on a condition map false to null.
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("nothing came");
    }

    /**
     * The next service started with this action.
     */
    private Intent nextStartedService(String action) throws InterruptedException {
        // Drains the started-service queue until an intent with the wanted action turns up.
        // Intents with other actions are taken off the queue and dropped. An empty queue yields
        // null, so await sleeps, idles and looks again.
        return await(() -> {
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                // Calling equals on the wanted action also copes with queued intents whose action
                // is null.
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /**
     * The recording screen opened to record, with its service running the recording.
     */
    private ServiceController<RecordService> startRecordingOnScreen(Class<? extends SoundRecorder> screen,
            Intent intent) throws InterruptedException {
        // setup takes the screen through create, start and resume with the given intent.
        mScreenController = Robolectric.buildActivity(screen, intent).setup();
        mScreen = mScreenController.get();
        // A second of main-looper time runs the screen's delayed work before its Start intent is
        // looked for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The Start intent goes to a newly created service with start id 1. Idling then lets the
        // service reach state 1, the state every caller begins from.
        mService = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordController.getInstance().currentState());
        return mService;
    }

    /**
     * Taps a button of the recording screen and has the service carry out what it asks for.
     */
    private void tap(int button, ServiceController<RecordService> service, String action)
            throws InterruptedException {
        // A second of main-looper time runs the delayed work of the step before, so the click
        // meets a settled screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(button).performClick();
        // Start id 2 is used for every tap. The intent taken is the one whose action the caller
        // expects.
        service.withIntent(nextStartedService(action)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A recording tells for its first ten seconds how long it can go on; it is marked, paused,
     * resumed and saved from the screen.
     */
    @Test
    public void recordMarkPauseResumeAndSaveFromTheRecordingScreen() throws InterruptedException {
        // The tenfold free space is set before the screen opens. The waveform text below is
        // formatted with 10, and it is empty once ten seconds of main-looper time have passed.
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 1000000, 1000000, 1000000);
        ServiceController<RecordService> service = startRecordingOnScreen(SoundRecorderInner.class,
                new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        // The file is kept before stopping so the saved name can be checked after the controller
        // moves on.
        File sample = controller.getSampleFile();
        assertTrue(sample.getPath().startsWith(RemainingTimeCalculator.getInstance().getSdcardDirectory()));
        WaveformBaseSurfaceView waveform = mScreen.findViewById(R.id.waveform_view);
        assertEquals(mApp.getString(R.string.battery_full_disk_full, 10), waveform.getExplainText());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("", waveform.getExplainText());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(R.id.record_tag_button_layout).performClick();
        // The mark is counted through TagUtils right after the click, with no service command in
        // between.
        assertEquals(1, TagUtils.getTagsCount());

        // In state 1 the complete button asks for Pause. In state 2 the same button asks for
        // Resume, so two taps bring the recording back.
        tap(R.id.record_complete_button_layout, service, "com.android.soundrecorder.Pause");
        assertEquals(2, controller.currentState());
        tap(R.id.record_complete_button_layout, service, "com.android.soundrecorder.Resume");
        assertEquals(1, controller.currentState());

        // With quick save on, the start button asks for Stop. The toast names the file by its
        // shown name from FileUtils, and await waits for the list screen to be started.
        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Stop");
        assertEquals(0, controller.currentState());
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.record_save_new,
                FileUtils.getFileShowName(sample.getName()))));
        assertEquals(RecordListActivity.class.getName(),
                await(shadowOf(mScreen)::getNextStartedActivity).getComponent().getClassName());
    }

    /**
     * A double press of the power button starts a recording; the shortcut's resume and stop go on
     * with it and save it.
     */
    @Test
    public void thePowerButtonStartsAndTheShortcutResumesAndStopsARecording() throws InterruptedException {
        // This start carries no action, only the channel extra, yet it still reaches state 1
        // through startRecordingOnScreen.
        ServiceController<RecordService> service = startRecordingOnScreen(SoundRecorderInner.class,
                new Intent().putExtra("channel", "doubleClickPowerBtn"));
        RecordController controller = RecordController.getInstance();
        File sample = controller.getSampleFile();
        tap(R.id.record_complete_button_layout, service, "com.android.soundrecorder.Pause");

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A shortcut reaches the open screen as a new intent. Pausing, delivering the intent and
        // resuming follows the order the platform uses. The screen then leaves a Resume intent for
        // the service, handled here with start id 3.
        mScreenController.pause().newIntent(new Intent("com.android.soundrecorder.Resume")).resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.withIntent(nextStartedService("com.android.soundrecorder.Resume")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());

        // The same path with Stop ends the recording, using start id 4. The sample must still
        // exist, and the list screen must open.
        mScreenController.pause().newIntent(new Intent("com.android.soundrecorder.Stop")).resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.currentState());
        assertTrue(sample.exists());
        assertEquals(RecordListActivity.class.getName(),
                await(shadowOf(mScreen)::getNextStartedActivity).getComponent().getClassName());
    }

    /**
     * The voice assistant's start tool opens the recorder kept for outside requests, which
     * records.
     */
    @Test
    public void theAssistantsStartToolRecords() throws InterruptedException {
        // The tool's response carries, in its data's action extras, the intent to launch, stored
        // under the tool's own name. The same intent then opens the screen it names.
        Intent start = ((ExecuteMcpResponse) EntryPointsTest.callTool("startRecorder")).getData()
                .getActionExtras().getParcelable("startRecorder");
        assertEquals(SoundRecorderOutside.class.getName(), start.getComponent().getClassName());

        startRecordingOnScreen(SoundRecorderOutside.class, start);
    }

    /**
     * Without quick save, finishing pauses the recording and asks for a name: "return" resumes it,
     * "finish" saves it under the name typed.
     */
    @Test
    public void finishingWithoutQuickSaveAsksForAName() throws InterruptedException {
        // Quick save is off for this test only. setUp turns it back on before the next test.
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", false);
        ServiceController<RecordService> service = startRecordingOnScreen(SoundRecorderInner.class,
                new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        File sample = controller.getSampleFile();

        // Without quick save, the start button asks for Pause rather than Stop and shows the
        // naming dialog.
        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Pause");
        assertEquals(2, controller.currentState());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button leaves a Resume intent, and the service takes it with start id 3.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        service.withIntent(nextStartedService("com.android.soundrecorder.Resume")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());

        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Pause");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Interview");
        // The positive button leaves a Stop intent, and the recording is saved under the typed
        // name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, controller.currentState());
        // The saved file sits in the sample's folder as the typed name plus .m4a. The sample's own
        // name no longer exists there.
        assertTrue(new File(sample.getParentFile(), "Interview.m4a").exists());
        assertFalse(sample.exists());
        assertEquals(RecordListActivity.class.getName(),
                await(shadowOf(mScreen)::getNextStartedActivity).getComponent().getClassName());
    }

    /**
     * The menu's voice enhancement switch, offered while recording on a phone whose audio supports
     * it.
     */
    @Test
    public void voiceEnhancementIsSwitchedFromTheMenu() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        Menu menu = ((Toolbar) mScreen.findViewById(R.id.toolbar)).getMenu();
        // Visibility depends on the high-definition scene that setUp stores in the audio
        // parameters.
        assertTrue(menu.findItem(R.id.high_definition_record).isVisible());

        // performIdentifierAction runs the item's action as a tap would. Idling lets the switch
        // reach the preference.
        menu.performIdentifierAction(R.id.high_definition_record, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceUtil.getInstance().getHighDefinitionRecordOn());
        // Once voice enhancement is on, the item's description offers turning it off.
        assertEquals(mScreen.getString(R.string.accessibility_turn_off_switch,
                mScreen.getString(R.string.voice_enhancement)),
                menu.findItem(R.id.high_definition_record).getContentDescription());
    }

    /**
     * Back while recording leaves the screen for the background and the recording goes on.
     */
    @Test
    public void backKeepsRecordingInTheBackground() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));

        mScreen.onBackPressed();

        // A finishing screen would show back closing it. Here it stays open to the app while state
        // 1 shows the recording still running.
        assertFalse(mScreen.isFinishing());
        assertEquals(1, RecordController.getInstance().currentState());
    }

    /**
     * A recording that reaches the longest allowed is saved, and a new one starts.
     */
    @Test
    public void aRecordingAtItsLongestIsSavedAndANewOneStarts() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        File first = RecordController.getInstance().getSampleFile();

        // The system clock jumps twelve hours, and idling runs whatever falls due. The app then
        // leaves a Stop intent, handled with start id 2.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.record_save_new,
                FileUtils.getFileShowName(first.getName()))));

        // A second later a Start intent for the next recording is waiting, and it is handled with
        // start id 3.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mService.withIntent(nextStartedService("com.android.soundrecorder.Start")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordController.getInstance().currentState());
        // The new recording writes a different sample file while the first one is kept.
        assertNotEquals(first, RecordController.getInstance().getSampleFile());
        assertTrue(first.exists());
    }

    /**
     * High quality, on a phone whose microphone takes 24-bit samples, records unprocessed sound to
     * a .wav file; one that reaches the largest file allowed is saved, and a new one starts.
     */
    @Test
    public void highQualityRecordsAWavAndAFullOneIsSavedAndANewOneStarts() throws InterruptedException {
        // AudioDeviceInfoBuilder gives a plain device. Its port's private fields are then set by
        // reflection so that its type is the built-in microphone and its only format is 24-bit
        // packed PCM.
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().build();
        Object micPort = ReflectionHelpers.getField(mic, "mPort");
        ReflectionHelpers.setField(micPort, "mType", AudioSystem.DEVICE_IN_BUILTIN_MIC);
        ReflectionHelpers.setField(micPort, "mFormats", new int[] {AudioFormat.ENCODING_PCM_24BIT_PACKED});
        shadowOf(mApp.getSystemService(AudioManager.class)).addInputDevice(mic, false);
        // High mode 1, together with that microphone, is expected to give a .wav sample recorded
        // from the UNPROCESSED source, as the assertions below check.
        PreferenceUtil.getInstance().setHighMode(1);
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        File first = RecordController.getInstance().getSampleFile();
        assertTrue(first.getName().endsWith(".wav"));
        // The MediaRecorder is read from Recorder's private field so its shadow can report the
        // audio source and the registered info listener.
        MediaRecorder recorder = ReflectionHelpers.getField(Recorder.getInstance(), "mMediaRecorder");
        assertEquals(MediaRecorder.AudioSource.UNPROCESSED, shadowOf(recorder).getAudioSource());

        // Calls the listener the app registered with MAX_FILESIZE_REACHED, as the platform would
        // on reaching the size limit. The app answers with a Stop intent and then a Start intent.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Start")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, RecordController.getInstance().currentState());
        assertNotEquals(first, RecordController.getInstance().getSampleFile());
        assertTrue(first.exists());
    }

    private void batteryAt(int percent) {
        // Sets the capacity the BatteryManager reports, then sends a sticky battery-changed
        // broadcast with a discharging status and idles so the receivers run. The broadcast
        // carries no level extra, so the percentage comes only from the capacity property.
        shadowOf(mApp.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A low battery is told on the waveform; an empty one stops and saves the recording, and the
     * phone tells why.
     */
    @Test
    public void aLowBatteryWarnsAndAnEmptyOneSavesTheRecording() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        WaveformBaseSurfaceView waveform = mScreen.findViewById(R.id.waveform_view);
        File sample = RecordController.getInstance().getSampleFile();

        // At 8 percent the waveform shows the warning and the recording carries on in state 1.
        batteryAt(8);
        assertEquals(mApp.getString(R.string.battery_warn_only), waveform.getExplainText());
        assertEquals(1, RecordController.getInstance().currentState());

        // At 3 percent the app asks for Stop. The sample stays on disk, and the notification
        // posted under id 6 carries the short-battery title.
        batteryAt(3);
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecordController.getInstance().currentState());
        assertTrue(sample.exists());
        Notification warning = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(6);
        assertEquals(mApp.getString(R.string.battery_short_only),
                warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * A call pauses the recording, which cannot be resumed while the call lasts; hanging up
     * resumes it.
     */
    @Test
    public void aCallPausesTheRecordingAndHangingUpResumesIt() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        TelephonyManager phone = mApp.getSystemService(TelephonyManager.class);

        // The call state reaches the app through PhoneStateLiveData, which setUp pointed at this
        // test's TelephonyManager. Going off hook leaves a Pause intent.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Pause")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.currentState());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While off hook, the complete button that would resume the recording shows the forbidden
        // toast instead.
        mScreen.findViewById(R.id.record_complete_button_layout).performClick();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.record_forbidden_when_offhook_Toast)));

        // Going back to idle leaves a Resume intent, handled with start id 3.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Resume")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());
    }

    /**
     * No recording starts while another app holds the microphone, nor while storage is short;
     * each is told.
     */
    @Test
    public void noRecordingStartsWhileTheMicrophoneIsBusyOrStorageIsShort() {
        ShadowAudioManager audio = shadowOf(mApp.getSystemService(AudioManager.class));
        // One active recording configuration, from another package using voice communication,
        // marks the microphone as busy. The false argument sets it without notifying callbacks.
        audio.setActiveRecordingConfigurations(List.of(audio.createActiveRecordingConfiguration(1,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION, "com.example.calls")), false);
        // The screen opens with no intent, so nothing asks for a recording until the button is
        // clicked.
        mScreen = Robolectric.buildActivity(SoundRecorderInner.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        mScreen.findViewById(R.id.record_start_button_img).performClick();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.audio_occupy_error_Toast)));

        audio.setActiveRecordingConfigurations(List.of(), false);
        // The microphone is freed, but free and available space drop to one block out of 100000.
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(R.id.record_start_button_img).performClick();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.disk_short_only_toast)));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Every service started during the test is drained. None may carry Start, so neither
        // refusal reached RecordService.
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            assertNotEquals("com.android.soundrecorder.Start", started.getAction());
        }
    }

    /**
     * Taps a button of the recording notification the service shows, once the service's
     * notification thread has drawn it, and has the service carry out what it asks for.
     */
    private void tapInNotification(int button, String serviceAction) throws InterruptedException {
        // After a second of main-looper time, any live thread named record_notification is idled.
        // The service's latest foreground notification is then the one that thread drew.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("record_notification".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        Notification notification = shadowOf(mService.get()).getLastForegroundNotification();
        // Applying the notification's RemoteViews into a FrameLayout inflates real views, and
        // clicking the button runs the click bound to it.
        notification.contentView.apply(mApp, new FrameLayout(mApp)).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null action is for buttons that need no service command, such as the mark.
        if (serviceAction != null) {
            mService.withIntent(nextStartedService(serviceAction)).startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The notification opens the recording screen, and its buttons mark, pause, resume and stop
     * the recording (a vertical fold phone shows pause and stop, others the mark); the ringer is
     * silent while it records.
     */
    @Test
    public void theNotificationButtonsDriveTheRecording() throws InterruptedException {
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        // The ringer is silent while recording. The assertions below expect normal mode after the
        // pause and after the stop.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        Notification shown = shadowOf(mService.get()).getLastForegroundNotification();
        // The saved intent behind contentIntent shows which screen the notification opens.
        assertEquals(SoundRecorderInner.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        tapInNotification(R.id.notification_tag_button, null);
        assertEquals(1, TagUtils.getTagsCount());

        // The property is set before the taps on operation_button_play and operation_button_stop,
        // the buttons the vertical fold layout carries.
        ShadowSystemProperties.override("persist.sys.fold_vertical_inward", "true");
        tapInNotification(R.id.operation_button_play, "com.android.soundrecorder.Pause");
        assertEquals(2, controller.currentState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tapInNotification(R.id.operation_button_play, "com.android.soundrecorder.Resume");
        assertEquals(1, controller.currentState());

        tapInNotification(R.id.operation_button_stop, "com.android.soundrecorder.Stop");
        assertEquals(0, controller.currentState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Waits for the screen to finish after the stop. False is mapped to null so that await
        // keeps trying.
        await(() -> mScreen.isFinishing() ? true : null);
    }

    /**
     * The outside record action (from the always-on display) starts a recording when none runs,
     * and stops one that runs, telling so in a notification.
     */
    @Test
    public void outsideRecordActionStartsAndStopsARecording() throws InterruptedException {
        // The outside service gets the record action with start id 1 while no recording runs. It
        // leaves a Start intent for RecordService.
        ServiceController<OutsideRecordService> outside = Robolectric.buildService(OutsideRecordService.class,
                new Intent("com.android.soundrecorder.outside.action.record")).create().startCommand(0, 1);
        mService = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordController.getInstance().currentState());

        // A second command to the same outside service, with the same intent, arrives while
        // recording. This time it leaves a Stop intent.
        outside.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecordController.getInstance().currentState());
        // The stop is told in the notification posted under id 5, whose title is checked.
        Notification stopped = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals(mApp.getString(R.string.outside_record_file_title),
                stopped.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * Another app asks for a recording with this intent, and the recording starts.
     */
    private File startRecordingForAnotherApp(Intent request) throws InterruptedException {
        // Opens the plain SoundRecorder with the other app's request. The recording starts only
        // when the start button is clicked.
        mScreen = Robolectric.buildActivity(SoundRecorder.class, request).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(R.id.record_start_button_img).performClick();
        mService = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The sample is returned so callers can check what happened to the file after the
        // recording ends.
        return RecordController.getInstance().getSampleFile();
    }

    /**
     * Another app asks for a recording: one is made and finished, and the choice is offered.
     */
    private File recordForAnotherApp() throws InterruptedException {
        // TestMediaStore is registered under the media store's authority, so the app's media-store
        // calls during these tests reach it.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File sample = startRecordingForAnotherApp(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr"));
        // After two seconds of recording, the start button is clicked again. For a request from
        // another app, this asks for Stop and leads to the choice dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        mScreen.findViewById(R.id.record_start_button_img).performClick();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        return sample;
    }

    /**
     * "Use" hands the recording back to the app that asked for it.
     */
    @Test
    public void aRecordingIsReturnedToTheAppThatAskedForIt() throws InterruptedException {
        recordForAnotherApp();
        // Item 0 of the choice hands the recording back: the result is OK and carries a data uri.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());
        assertNotNull(shadowOf(mScreen).getResultIntent().getData());
    }

    /**
     * "Discard" deletes the saved recording, file and row, and answers the app with nothing.
     */
    @Test
    public void aRecordingDiscardedForTheAppThatAskedForItIsDeleted() throws InterruptedException {
        File sample = recordForAnotherApp();
        String path = FileUtils.getCanonicalPath(sample);
        // Waits until the recording's row exists. That way, the row being absent afterwards shows
        // the discard removed it.
        await(() -> AppDataBase.getInstance().recordDao().queryFileInfo(path));
        // Item 3 of the choice discards the recording.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(mScreen).getResultCode());
        assertFalse(sample.exists());
        assertNull(AppDataBase.getInstance().recordDao().queryFileInfo(path));
    }

    /**
     * Back while recording for another app stops the recording and offers it.
     */
    @Test
    public void backWhileRecordingForAnotherAppStopsAndOffersTheRecording() throws InterruptedException {
        File sample = startRecordingForAnotherApp(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Back brings the controller to state 0 at once. The Recorder stops only once the service
        // handles the Stop intent, and the offer then appears, titled with the sample's name.
        mScreen.onBackPressed();
        assertEquals(0, RecordController.getInstance().currentState());
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Recorder.getInstance().isWorking());
        assertEquals(sample.getName(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /**
     * Another app asks for a recording of at most so many bytes: when the recording reaches it,
     * the phone tells so and offers the recording; dropping it deletes it, answers the app with
     * nothing and gives the ringer back the mode it had before recording.
     */
    @Test
    public void aRecordingAtTheSizeTheAppAllowsIsOffered() throws InterruptedException, IOException {
        // One minute at 12800 bits per second is 60 * 12800 / 8 = 96000 bytes. The limit passed is
        // 5 * 1024 + 96000 = 101120 bytes.
        int oneMinuteOfAmr = 60 * 12800 / 8;
        File sample = startRecordingForAnotherApp(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("audio/amr").putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 5 * 1024L + oneMinuteOfAmr));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds in, the recording is still under the limit, so the max-length toast has not
        // shown yet.
        assertFalse(ShadowToast.showedToast(mApp.getString(R.string.max_length_reached)));
        // Overwrites the sample with 96001 zero bytes, one past the minute. The assertions after a
        // further second expect the app to treat this as reaching the limit, with the toast and
        // the offer.
        Files.write(sample.toPath(), new byte[oneMinuteOfAmr + 1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.max_length_reached)));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sample.getName(), shadowOf(offer).getTitle().toString());

        // Dropping the recording through item 3 leaves a Cancel intent rather than a Stop.
        shadowOf(offer).clickOnItem(3);
        mService.withIntent(nextStartedService("com.android.soundrecorder.Cancel")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mScreen).getResultCode());
        assertFalse(sample.exists());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mApp.getSystemService(AudioManager.class).getRingerMode());
    }

    /**
     * The lock-screen recorder shows over the lock screen and closes when the screen goes off;
     * the recording started there goes on in the background.
     */
    @Test
    public void lockScreenRecorderClosesWhenTheScreenGoesOffAndTheRecordingGoesOn() throws InterruptedException {
        // The keyguard is locked, and the screen is opened with the secure-start action. The
        // assertion checks that it asks to be shown over the lock screen.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityController<SoundRecorderSecurity> lockScreen = Robolectric.buildActivity(SoundRecorderSecurity.class,
                new Intent("android.security.action.START_APP_SECURE")).setup();
        mScreen = lockScreen.get();
        assertTrue(shadowOf(mScreen).getShowWhenLocked());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(R.id.record_start_button_img).performClick();
        mService = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordController.getInstance().currentState());

        // The screen-off broadcast finishes the screen. The controller then takes it through
        // pause, stop and destroy, as the platform would.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mScreen.isFinishing());
        lockScreen.pause().stop().destroy();

        // A minute of main-looper time passes with no screen open. State 1, and a session time of
        // at least 60000 ms, show the recording kept going.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(1, RecordController.getInstance().currentState());
        assertTrue(RecordController.getInstance().getCurrentTimeInSession() >= TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Closing the app's last task stops the recording and saves it.
     */
    @Test
    public void closingTheLastTaskSavesTheRecording() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        File sample = RecordController.getInstance().getSampleFile();

        // onTaskRemoved is called directly, as the platform does when the last task is removed.
        // The service leaves a Stop intent and handles it with start id 2.
        mService.get().onTaskRemoved(new Intent());
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, RecordController.getInstance().currentState());
        assertTrue(sample.exists());
    }

    /**
     * The phone shutting down ends the recording and keeps it.
     */
    @Test
    public void shuttingDownSavesTheRecording() throws InterruptedException {
        startRecordingOnScreen(SoundRecorderInner.class, new Intent("com.android.soundrecorder.Start"));
        File sample = RecordController.getInstance().getSampleFile();

        // Only the broadcast is sent and idled; no intent reaches startCommand. Yet the Recorder
        // must stop and the sample must remain.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Recorder.getInstance().isWorking());
        assertTrue(sample.exists());
    }
}

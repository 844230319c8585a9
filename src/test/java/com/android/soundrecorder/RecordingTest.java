package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toolbar;

import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.ShadowPageWebView;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.TagUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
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
        @Implementation
        @Override
        protected String getParameters(String keys) {
            String value = getParameter(keys);
            return value == null ? "" : keys + "=" + value;
        }
    }

    private Application mApp;
    private SoundRecorder mScreen;
    private ServiceController<RecordService> mService;

    /**
     * A phone with the permissions granted, its storage, a charged battery, free space and audio
     * that offers the high-definition scene (read once per process).
     */
    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mApp = RuntimeEnvironment.getApplication();
        TestStorage.use();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(mApp.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
        mApp.getSystemService(AudioManager.class).setParameters("RECORD_SUPPORTEDSCENE=normal,high-definition-record;");
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", true);
        PreferenceUtil.getInstance().saveHighDefinitionRecordOn(false);
    }

    /**
     * The recorder lives as long as the process: a recording still running is stopped.
     */
    @After
    public void tearDown() throws InterruptedException {
        if (RecordController.getInstance().isWorking()) {
            RecordController.getInstance().stop();
            mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 9);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * What the app gives once it is there; some steps wait for work off the main thread.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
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
        return await(() -> {
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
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
        mScreen = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(button).performClick();
        service.withIntent(nextStartedService(action)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordMarkPauseResumeAndSaveFromTheRecordingScreen() throws InterruptedException {
        ServiceController<RecordService> service = startRecordingOnScreen(SoundRecorderInner.class,
                new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        File sample = controller.getSampleFile();
        assertTrue(sample.getPath().startsWith(RemainingTimeCalculator.getInstance().getSdcardDirectory()));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mScreen.findViewById(R.id.record_tag_button_layout).performClick();
        assertEquals(1, TagUtils.getTagsCount());

        tap(R.id.record_complete_button_layout, service, "com.android.soundrecorder.Pause");
        assertEquals(2, controller.currentState());
        tap(R.id.record_complete_button_layout, service, "com.android.soundrecorder.Resume");
        assertEquals(1, controller.currentState());

        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Stop");
        assertEquals(0, controller.currentState());
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.record_save_new,
                FileUtils.getFileShowName(sample.getName()))));
        assertEquals(RecordListActivity.class.getName(),
                await(shadowOf(mScreen)::getNextStartedActivity).getComponent().getClassName());
    }

    /**
     * Without quick save, finishing pauses the recording and asks for a name: "return" resumes it,
     * "finish" saves it under the name typed.
     */
    @Test
    public void finishingWithoutQuickSaveAsksForAName() throws InterruptedException {
        PreferenceUtil.getInstance().putBoolean("key_save_recorder_quickily", false);
        ServiceController<RecordService> service = startRecordingOnScreen(SoundRecorderInner.class,
                new Intent("com.android.soundrecorder.Start"));
        RecordController controller = RecordController.getInstance();
        File sample = controller.getSampleFile();

        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Pause");
        assertEquals(2, controller.currentState());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        service.withIntent(nextStartedService("com.android.soundrecorder.Resume")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());

        tap(R.id.record_start_button_img, service, "com.android.soundrecorder.Pause");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Interview");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, controller.currentState());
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
        assertTrue(menu.findItem(R.id.high_definition_record).isVisible());

        menu.performIdentifierAction(R.id.high_definition_record, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceUtil.getInstance().getHighDefinitionRecordOn());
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

        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.record_save_new,
                FileUtils.getFileShowName(first.getName()))));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mService.withIntent(nextStartedService("com.android.soundrecorder.Start")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordController.getInstance().currentState());
        assertNotEquals(first, RecordController.getInstance().getSampleFile());
        assertTrue(first.exists());
    }

    /**
     * The outside record action (from the always-on display) starts a recording when none runs.
     */
    @Test
    public void outsideRecordActionStartsARecording() throws InterruptedException {
        Robolectric.buildService(OutsideRecordService.class,
                new Intent("com.android.soundrecorder.outside.action.record")).create().startCommand(0, 1);
        assertEquals("com.android.soundrecorder.Start", nextStartedService("com.android.soundrecorder.Start").getAction());
    }

    /**
     * Another app asks for a recording: the one made is offered, and "use" hands it back.
     */
    @Test
    public void aRecordingIsReturnedToTheAppThatAskedForIt() throws InterruptedException {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        SoundRecorder screen = Robolectric.buildActivity(SoundRecorder.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr")).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.record_start_button_img).performClick();
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        screen.findViewById(R.id.record_start_button_img).performClick();
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getData());
    }

    @Test
    public void lockScreenRecorderShowsWhenLockedAndClosesWhenTheScreenGoesOff() {
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        SoundRecorderSecurity screen = Robolectric.buildActivity(SoundRecorderSecurity.class,
                new Intent("android.security.action.START_APP_SECURE")).setup().get();
        assertTrue(shadowOf(screen).getShowWhenLocked());

        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }
}

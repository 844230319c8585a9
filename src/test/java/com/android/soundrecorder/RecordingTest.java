package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.TagUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Recording: the recording screen's start action has RecordController start RecordService,
 * which records through Recorder, with the marks added meanwhile, until it is told to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private Application mApp;

    /**
     * A phone with the permissions granted, its storage, a charged battery and free space.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestStorage.use();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(mApp.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
    }

    /**
     * The next service started with this action; some starts wait for work off the main thread.
     */
    private Intent nextStartedService(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(action);
    }

    @Test
    public void recordMarkAndStopFromTheRecordingScreen() throws InterruptedException {
        SoundRecorderInner screen = Robolectric.buildActivity(SoundRecorderInner.class,
                new Intent("com.android.soundrecorder.Start")).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecordController controller = RecordController.getInstance();
        assertEquals(1, controller.currentState());
        File sample = controller.getSampleFile();
        assertTrue(sample.getPath().startsWith(RemainingTimeCalculator.getInstance().getSdcardDirectory()));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.record_tag_button_layout).performClick();
        assertEquals(1, TagUtils.getTagsCount());

        controller.stop();
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.currentState());
    }

    @Test
    public void pauseAndResumeARecording() throws InterruptedException {
        RecordController controller = RecordController.getInstance();
        controller.start(false, -1);
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                nextStartedService("com.android.soundrecorder.Start")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        service.withIntent(nextStartedService("com.android.soundrecorder.Pause")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.currentState());

        controller.resume();
        service.withIntent(nextStartedService("com.android.soundrecorder.Resume")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());

        controller.stop();
        service.withIntent(nextStartedService("com.android.soundrecorder.Stop")).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();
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

package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Recording: RecordController starts RecordService, which records through Recorder until it is
 * told to stop, and the recording is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    @Test
    public void startAndStopARecording() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestStorage.use();
        ShadowStatFs.registerStats(RemainingTimeCalculator.getInstance().getSdcardDirectory(), 100000, 100000, 100000);
        RecordController controller = RecordController.getInstance();

        controller.start(false, -1);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.android.soundrecorder.Start", start.getAction());
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, start).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.currentState());
        File sample = controller.getSampleFile();
        assertNotNull(sample);

        controller.stop();
        Intent stop = shadowOf(app).getNextStartedService();
        service.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.currentState());
        assertTrue(sample.getPath().startsWith(RemainingTimeCalculator.getInstance().getSdcardDirectory()));
        assertTrue(sample.getPath().endsWith(".m4a"));
    }
}

/*
 * Builds the data item that the watch sends for a recording, holding its name, size, path and the
 * sound bytes as an asset under /send_record_file/1. It wraps the item in a hand-made changed
 * event, optionally after earlier events, passes them to a created listener service, and waits
 * until the file appears in Sounds under the name the phone gives it. Both tests run the same
 * check and differ only in the events that come first.
 */
package com.android.soundrecorder.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.soundrecorder.TestStorage;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recording sent from the watch is saved among the phone's recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderWearableListenerServiceTest {
    @Test
    public void aRecordingFromTheWatchIsSaved() throws Exception {
        assertSavedAfter();
    }

    @Test
    public void aRecordingAfterADeletedItemIsSaved() throws Exception {
        // A deleted item at /send_record_file/0 comes first in the buffer; the recording after it
        // must still be saved.
        assertSavedAfter(event(DataEvent.TYPE_DELETED,
                PutDataMapRequest.create("/send_record_file/0").asPutDataRequest()));
    }

    private static void assertSavedAfter(DataEvent... earlier) throws Exception {
        // The service keeps the recordings folder it found first, so every test uses that volume.
        TestStorage.use();
        // Reports 100000 blocks for the volume, all free and available, so any free-space query on
        // it finds the volume empty rather than full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        byte[] sound = {1, 2, 3, 4};
        PutDataMapRequest request = PutDataMapRequest.create("/send_record_file/1");
        DataMap map = request.getDataMap();
        map.putString("record_file_name", "Walk_W.m4a");
        // The declared size matches the four asset bytes.
        map.putLong("record_file_size", sound.length);
        map.putString("record_file_path", "/watch/Walk_W.m4a");
        map.putAsset("record_file_data", Asset.createFromBytes(sound));
        List<DataEvent> events = new ArrayList<>(Arrays.asList(earlier));
        events.add(event(DataEvent.TYPE_CHANGED, request.asPutDataRequest()));

        // create runs the service's onCreate before the events are handed over.
        Robolectric.buildService(RecorderWearableListenerService.class).create().get()
                .onDataChanged(new DataEventBuffer(events));

        File saved = new File(Environment.getExternalStorageDirectory(), "Sounds/Walk_Watch.m4a");
        // The file is written off the main thread.
        for (int i = 0; i < 100 && saved.length() < sound.length; i++) {
            Thread.sleep(10);
        }
        // The wait above gives up after 100 rounds of 10 ms, about one second; File.length is 0
        // while the file is missing, so it covers the file's creation too, and a timeout still
        // falls through to these checks.
        assertTrue(saved.exists());
        assertArrayEquals(sound, Files.readAllBytes(saved.toPath()));
    }

    private static DataEvent event(int type, DataItem item) {
        // An event holding just the given type and item, enough for the buffer to pass to the
        // service.
        return new DataEvent() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
    }
}

package com.hihonor.hivoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.manager.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The marks of a recording, kept in its folder: added, renamed, removed, and read back by a new
 * manager of the same folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MarksTest {
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return value.get();
    }

    @Test
    public void marksAreKeptWithTheRecording() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getFilesDir(), "hivoice/marks");
        root.mkdirs();
        VoiceManager manager = new VoiceManager(context, root);
        AtomicReference<List<VoiceMarkEntity>> added = new AtomicReference<>();
        manager.addVoiceMarkInfos(Arrays.asList(new VoiceMarkEntity(1, "Intro", 1500f),
            new VoiceMarkEntity(2, "Budget", 62000f)), added::set);
        assertEquals(2, await(added::get).size());

        AtomicReference<VoiceMarkEntity> renamed = new AtomicReference<>();
        manager.renameVoiceMarkInfo(1, "Opening", renamed::set);
        await(renamed::get);
        AtomicReference<List<VoiceMarkEntity>> left = new AtomicReference<>();
        manager.removeVoiceMarkInfo(Arrays.asList(2), left::set);
        await(left::get);

        VoiceManager reopened = new VoiceManager(context, root);
        // Read on a worker thread, as the recorder's list does.
        List<VoiceMarkEntity> reread = CompletableFuture.supplyAsync(reopened::syncRequestAllMarkInfo).get();
        assertEquals(1, reread.size());
        assertEquals("Opening", reread.get(0).getDisplayName());
        assertEquals(1500f, reread.get(0).getAbsoluteTime(), 0f);
    }
}

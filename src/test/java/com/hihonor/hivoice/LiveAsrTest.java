/*
 * Runs a live recording through VoiceManager under Robolectric. startRecording binds a layout
 * whose callbacks collect each shown result string and each batch of final beans, sets up cloud
 * recognition for zh-CN and starts recording. speak then feeds two seconds of synthetic PCM, and
 * idle advances the main looper. The test pauses the display of results, speaks, and checks that
 * no final result is shown while paused. After resuming, exactly one final bean must arrive in a
 * single batch.
 */
package com.hihonor.hivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.HnAsrRequest;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.utils.HnAsrRequestFactory;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.layout.IVoiceLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LiveAsrTest {
    /**
     * Thread-safe lists: the test thread reads them while layout callbacks add to them.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private final List<AsrDataBean> batch = new CopyOnWriteArrayList<>();

    private VoiceManager startRecording() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getFilesDir(), "hivoice/live");
        root.mkdirs();
        VoiceManager manager = new VoiceManager(context, root);
        manager.onBindView(new IVoiceLayout() {
            @Override
            public void onAsrResult(String asrWord) {
                shown.add(asrWord);
            }

            @Override
            public void onAsrResults(List<AsrDataBean> finals, List<SaveAsrBean.AsrContentBean> changed) {
                batch.addAll(finals);
            }
        });
        HnAsrRequest request = HnAsrRequestFactory.getCloudHnAsrRequest();
        request.setSourceLanguage("zh-CN");
        request.setNeedStartRecognizer(true);
        manager.initAsr(request);
        manager.startRecord(false);
        // The supplier is always false, so all 20 rounds run: 2 s of looper time for startup to
        // settle.
        idle(20, () -> false);
        return manager;
    }

    private List<String> finals() {
        // A final result is recognised only by the text "isFinal":true inside the shown string.
        return shown.stream().filter(s -> s.contains("\"isFinal\":true")).collect(Collectors.toList());
    }

    private static void idle(int rounds, BooleanSupplier done) throws InterruptedException {
        // Ends early once done returns true. Running out of rounds returns silently, so callers
        // must assert afterwards.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // Moves the main looper's clock on by 100 ms; the real sleep lets background threads
            // progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void speak(VoiceManager manager) {
        // 1 s of tone then 1 s of silence, in 40 ms frames of 16 kHz 16-bit PCM
        for (int frame = 0; frame < 50; frame++) {
            // 640 samples of 2 bytes each make 1280 bytes, and 640 samples at 16000 Hz last 40 ms,
            // so 50 frames make 2 s.
            ByteBuffer b = ByteBuffer.allocate(1280).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 640; i++) {
                // Frames 0 to 24 carry a 440 Hz tone at amplitude 8000. The phase uses the
                // absolute sample index frame*640+i, so the sine runs on across frame edges.
                // Frames 25 to 49 are silent.
                b.putShort(frame < 25 ? (short) (8000 * Math.sin((frame * 640 + i) * 2 * Math.PI * 440 / 16000)) : 0);
            }
            manager.writeAudioBytes(b.array());
        }
    }

    @Test
    public void finalsHeldWhileThePageIsAwayComeBackTogether() throws Exception {
        VoiceManager manager = startRecording();
        manager.pauseShowAsrResult();
        speak(manager);
        // 100 rounds give 10 s of looper time for any final to be produced while display is
        // paused.
        idle(100, () -> false);
        assertTrue("shown " + shown, finals().isEmpty());
        manager.resumeShowAsrResult();
        // Waits up to 2 s of looper time, stopping as soon as a batch arrives.
        idle(20, () -> !batch.isEmpty());
        assertEquals(1, batch.size());
        assertTrue(batch.get(0).isFinal);
    }
}

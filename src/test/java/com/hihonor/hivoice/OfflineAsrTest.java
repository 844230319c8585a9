/*
 * Exercises offline recognition under Robolectric. setUp initialises the agent, sends every voice
 * id's output to one folder, writes a synthetic WAV and registers a listener that records event
 * and error codes from the manager singleton. runUntil advances the main looper until event 70 or
 * any error shows up. The tests cover translating a given transcript, resuming a request persisted
 * earlier, and the time limit on error 20003. Results are read back from asr.json in the shared
 * folder.
 */
package com.hihonor.hivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.offlineasr.RecognizeEngine;
import com.hihonor.hivoice.offlineasr.RecognizeResultListener;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.entity.RequestInfo;
import com.hihonor.hivoice.offlineasr.entity.SaveRequestInfo;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transcription and translation of a saved recording: the task queue, the cloud conversation and
 * the transcript saved for the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAsrTest {
    /**
     * Codes in arrival order, filled by the listener registered in setUp.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private File saveDir;
    private File wav;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NoteHiVoiceAgent.getInstance().init(context);
        saveDir = new File(context.getFilesDir(), "hivoice/v1");
        saveDir.mkdirs();
        // The provider ignores voiceId, so both "v1" and "v2" save into this one folder.
        NoteHiVoiceAgent.getInstance().setSaveDirProvider(voiceId -> saveDir);
        // Spans alternate, starting silent: 0.5 s silence, 0.5 s tone, 0.4 s silence, 0.6 s tone,
        // 0.3 s silence.
        wav = writeWav(new File(context.getFilesDir(), "rec.wav"), 0.5, 0.5, 0.4, 0.6, 0.3);
        OfflineRecognizerManager.getInstance().addEventListener(new EventListener<RecognizeEvent, RecognizeError>() {
            @Override
            public void onEvent(RecognizeEvent event) {
                events.add(event.getEventCode());
            }

            @Override
            public void onError(RecognizeError error) {
                errors.add(error.getErrorCode());
            }
        });
    }

    private void runUntil(int eventCode) throws InterruptedException {
        // Stops after 100 rounds (50 s of looper time), when the event code arrives, or at the
        // first error.
        for (int i = 0; i < 100 && !events.contains(eventCode) && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private String savedTranscript() throws Exception {
        // Reads the whole saved transcript as UTF-8 text.
        return new String(Files.readAllBytes(new File(saveDir, "asr.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void existingTranscriptIsTranslated() throws Exception {
        SaveAsrBean transcript = JsonUtils.fromJson(
            "{\"version\":\"2.0\",\"list\":[{\"content\":\"Hello there.\",\"sentenceIndex\":0,\"speaker\":\"Speaker 1\"}]}",
            SaveAsrBean.class);
        RequestInfo info = new RequestInfo("v1", "offline_asr_translate", wav.getCanonicalPath(), "zh-CN", "v1");
        info.setTranslateLanguage("en-US");
        info.setAsrBean(transcript);
        assertTrue(OfflineRecognizerManager.getInstance().addRecognizeTask(info));
        // Waits for event code 70, which the assertion below requires.
        runUntil(70);
        assertTrue("events " + events + " errors " + errors, events.contains(70));
        // The translation is saved beside the original sentence.
        assertTrue(savedTranscript(), savedTranscript().contains("Hello there."));
        // The test expects the translated sentence to be the original prefixed by its target
        // language tag.
        assertTrue(savedTranscript(), savedTranscript().contains("[en-US] Hello there."));
    }

    @Test
    public void transcriptionLeftPendingIsResumedAtTheNextStart() throws Exception {
        OfflineRecognizerManager manager = OfflineRecognizerManager.getInstance();
        RecognizeRequest left = new RecognizeRequest("offline_asr", wav.getCanonicalPath(), "v1", "zh-CN", null, "v1");
        // What an earlier run of the app persisted before it ended.
        CompletableFuture.runAsync(() -> manager.storage.saveRequestList(List.of(new SaveRequestInfo(left)))).get();
        manager.restoreIncompleteTasks();
        runUntil(70);
        assertTrue("events " + events + " errors " + errors, events.contains(70));
        assertTrue(savedTranscript(), savedTranscript().contains("Speech 2"));
    }

    @Test
    public void stillRecognizingIsAnErrorOnlyAfterThreeMinutes() throws Exception {
        RecognizeRequest request = new RecognizeRequest("offline_asr", wav.getCanonicalPath(), "v2", "zh-CN", null, "v2");
        // 100 s since querying began is under the three-minute limit, so error 20003 must not
        // reach the listener.
        request.setStartQueryTextTime(System.currentTimeMillis() - 100_000L);
        // The listener is built directly with the engine singleton and a null third argument,
        // bypassing the task queue.
        RecognizeResultListener listener = new RecognizeResultListener(RecognizeEngine.SingletonHolder.INSTANCE, request, null);
        listener.onError(20003, "recognizing");
        // Runs the tasks posted to the main looper, so any reported error is in the list before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errors.isEmpty());
        // 181 s is past 180 s, so the same error now reaches the listener as code 11108.
        request.setStartQueryTextTime(System.currentTimeMillis() - 181_000L);
        listener.onError(20003, "recognizing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(11108), errors);
    }

    static File writeWav(File file, double... spans) throws Exception {
        int rate = 16000;
        int total = 0;
        // Counts samples per span: 8000+8000+6400+9600+4800 = 36800 for the spans used in setUp.
        for (double s : spans) {
            total += (int) (s * rate);
        }
        // A 44-byte header plus 2 bytes per sample, 73644 bytes for 36800 samples.
        ByteBuffer b = ByteBuffer.allocate(44 + total * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical PCM header: RIFF size is 36 plus data bytes. The fmt chunk holds 16 bytes:
        // format 1 (PCM), one channel, the sample rate, a byte rate of rate*2, block align 2 and
        // 16 bits per sample. It is followed by the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + total * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
            .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(total * 2);
        // The first span is silent and each later span flips, so the spans alternate silence and
        // tone.
        boolean loud = false;
        for (double s : spans) {
            for (int i = 0; i < (int) (s * rate); i++) {
                // i restarts at 0 in each span, so each tone span begins at phase zero.
                b.putShort(loud ? (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate)) : 0);
            }
            loud = !loud;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // The device's media scanner is not there: the metadata it would read is registered.
        DataSource source = DataSource.toDataSource(file.getCanonicalPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
            String.valueOf(total * 1000 / rate));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "16000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE, "16");
        return file;
    }
}

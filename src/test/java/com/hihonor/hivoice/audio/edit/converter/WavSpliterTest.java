/*
 * Builds PCM WAV files by hand, registers their durations with Robolectric's metadata shadow and
 * tests the splitter and merger that AudioEditors returns for a MIME type. The splitter reports
 * through a callback: it asks for the path of each piece, announces each piece it writes, and
 * reports success, error or no-need-to-split, which Recorder logs in call order. The split test
 * compares every piece byte for byte with its slice of the source. The other tests cover a file
 * too small to split, a file with no known duration, and merges whose input or output cannot be
 * used.
 */
package com.hihonor.hivoice.audio.edit.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.hihonor.hivoice.audio.edit.AudioEditors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offline transcription splits a long WAV recording into pieces through AudioEditors.
 */
@RunWith(RobolectricTestRunner.class)
public class WavSpliterTest {
    /**
     * 8000 samples per second times 2 bytes times 1 channel, so each second of audio is 16000 data
     * bytes; the header below writes the same values.
     */
    private static final int BYTE_RATE = 16000; // 8 kHz, 16 bit, mono

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns a 44-byte header followed by seconds × 16000 data bytes, for example 48044 bytes for
     * three seconds.
     */
    private File wav(int seconds) throws Exception {
        byte[] data = new byte[seconds * BYTE_RATE];
        for (int i = 0; i < data.length; i++) {
            // A pattern that changes from byte to byte, so a piece cut from the wrong offset fails
            // the array comparison.
            data[i] = (byte) (i * 7);
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the file length minus the 8-byte RIFF
        // id and size; then a 16-byte fmt chunk with format 1 (PCM), 1 channel, 8000 Hz, the byte
        // rate, block align 2 and 16 bits, and the data chunk size.
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(BYTE_RATE).putShort((short) 2)
            .putShort((short) 16).put("data".getBytes()).putInt(data.length);
        // A fixed file name, so wav can be called only once per test, because
        // TemporaryFolder.newFile throws on a name that already exists.
        File file = folder.newFile("long.wav");
        Files.write(file.toPath(), concat(header.array(), data));
        // Robolectric's retriever reports a duration only when one is registered; it is keyed by
        // the canonical path and given in milliseconds, 3000 for three seconds.
        ShadowMediaMetadataRetriever.addMetadata(file.getCanonicalPath(),
            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Writes each piece as partN.wav in its own folder, named by split position, and logs created
     * paths and end events in call order.
     */
    private static class Recorder implements IAudioSpliter.Callback {
        final File dir;
        final List<String> created = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        Recorder(File dir) {
            this.dir = dir;
        }

        @Override
        public String getSplitFilePath(int total, int splitPos) {
            // total is ignored, because splitPos alone already keeps the names apart.
            return new File(dir, "part" + splitPos + ".wav").getPath();
        }

        @Override
        public void onSplitFileCreate(String path, int total, int splitIndex) {
            created.add(path);
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void noNeedSplit() {
            events.add("noNeedSplit");
        }
    }

    @Test
    public void longWavIsCutIntoWavPiecesOfTheThresholdsDuration() throws Exception {
        File src = wav(3);
        byte[] original = Files.readAllBytes(src.toPath());
        Recorder recorder = new Recorder(folder.newFolder());

        // 20000 bytes of a 48044-byte file are 1.25 s, so pieces of one second.
        AudioEditors.getSpliter("audio/x-wav").split(src, 20000, recorder);

        // Exactly one end event, and three pieces cover the three seconds.
        assertEquals(Arrays.asList("success"), recorder.events);
        assertEquals(3, recorder.created.size());
        for (int i = 0; i < 3; i++) {
            byte[] piece = Files.readAllBytes(new File(recorder.created.get(i)).toPath());
            ByteBuffer header = ByteBuffer.wrap(piece).order(ByteOrder.LITTLE_ENDIAN);
            // Each piece is a complete WAV: 44 header bytes plus 16000 data bytes, with RIFF size
            // 36 + 16000 = 16036 at offset 4 and data size 16000 at offset 40.
            assertEquals(44 + BYTE_RATE, piece.length);
            assertEquals(36 + BYTE_RATE, header.getInt(4));
            assertEquals(BYTE_RATE, header.getInt(40));
            // Piece i carries source bytes from 44 + i × 16000 up to 44 + (i + 1) × 16000, for
            // example 16044 to 32044 for i = 1.
            assertArrayEquals(Arrays.copyOfRange(original, 44 + i * BYTE_RATE, 44 + (i + 1) * BYTE_RATE),
                Arrays.copyOfRange(piece, 44, piece.length));
        }
    }

    @Test
    public void smallOrSilentFilesAreNotSplit() throws Exception {
        File src = wav(1);
        Recorder small = new Recorder(folder.newFolder());
        // A threshold equal to the whole file length, 16044 bytes, is expected to report that no
        // split is needed.
        AudioEditors.getSpliter("audio/x-wav").split(src, (int) src.length(), small);
        assertEquals(Arrays.asList("noNeedSplit"), small.events);

        File unknown = folder.newFile("unknown.wav");
        // 100 zero bytes with no registered duration; with a 10-byte threshold the splitter is
        // expected to report an error rather than cut.
        Files.write(unknown.toPath(), new byte[100]);
        Recorder noDuration = new Recorder(folder.newFolder());
        AudioEditors.getSpliter("audio/x-wav").split(unknown, 10, noDuration);
        assertEquals(Arrays.asList("error"), noDuration.events);
        // Neither case may have announced any piece.
        assertEquals(0, noDuration.created.size() + small.created.size());
    }

    @Test
    public void aMergeThatCannotReadOrWriteReportsIt() throws Exception {
        // This path under the temp root is never created, so the AAC merge has no input it can
        // read.
        List<File> deleted = Arrays.asList(new File(folder.getRoot(), "deleted.m4a"));
        assertThrows(IOException.class,
            () -> AudioEditors.getMerger(MediaFormat.MIMETYPE_AUDIO_AAC).merge(deleted, folder.newFile("merged.m4a")));
        List<File> wavs = Arrays.asList(wav(1));
        // The gone folder is never created, so the WAV merge cannot write its output even though
        // its one input is valid.
        File dst = new File(folder.getRoot(), "gone/merged.wav");
        assertThrows(IOException.class, () -> AudioEditors.getMerger("audio/x-wav").merge(wavs, dst));
    }
}

/*
 * Treats the first 44 bytes of a WAV file as its header. After a cut it writes the new RIFF size
 * into bytes 4 to 7 and the new data size into bytes 40 to 43, both little-endian. The header
 * array it is given is changed in place and returned.
 */
package com.hihonor.hivoice.audio.edit.editor;

import java.io.IOException;
import java.io.RandomAccessFile;

public class WavAudioEditor extends RawAudioEditor {

    private static final int WAV_HEADER_SIZE = 44;

    public WavAudioEditor() {
    }

    @Override
    public byte[] readHeader(RandomAccessFile src) throws IOException {
        byte[] header = new byte[WAV_HEADER_SIZE];
        src.readFully(header);
        return header;
    }

    @Override
    public byte[] writeHeader(byte[] src, long audioLength) {
        assert src != null && src.length == WAV_HEADER_SIZE;
        // The RIFF size counts everything after its own 8-byte field: the remaining 36 header
        // bytes plus the audio data.
        long totalDataLen = audioLength + 36;
        /* Header 4 - 7 */
        src[4] = (byte) (totalDataLen & 0xff);
        src[5] = (byte) ((totalDataLen >> 8) & 0xff);
        src[6] = (byte) ((totalDataLen >> 16) & 0xff);
        src[7] = (byte) ((totalDataLen >> 24) & 0xff);

        /* Header 40 - 43 */
        src[40] = (byte) (audioLength & 0xff);
        src[41] = (byte) ((audioLength >> 8) & 0xff);
        src[42] = (byte) ((audioLength >> 16) & 0xff);
        src[43] = (byte) ((audioLength >> 24) & 0xff);

        return src;
    }
}

/*
 * Produces pseudorandom bytes by hashing the accumulated seed together with a running block
 * counter, twenty bytes per hash. Seeding appends to the seed and restarts the counter. Each
 * output call continues from where the last one stopped, and engineGenerateSeed draws from the
 * same stream.
 */
package com.hihonor.hivoice.encrypt;

import java.nio.ByteBuffer;
import java.security.SecureRandomSpi;
import java.util.Arrays;

/**
 * Deterministic SHA-1 generator: the same seed always gives the same bytes, so a key derived from
 * a seed encrypts and decrypts alike. Block i of output is SHA-1(seed || i), hashed with
 * {@link SHA1Impl#transform}.
 */
public class SHA1PRNGSecureRandomImpl extends SecureRandomSpi {
    private static final int STATE_OFFSET = 82;

    private static final int[] INITIAL_STATE = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};

    private byte[] seed = new byte[0];

    private long counter;

    @Override
    public synchronized void engineSetSeed(byte[] bytes) {
        // Seeds accumulate: setting 4 bytes and then 3 bytes makes every later block hash all 7.
        // Resetting the counter restarts output from block 0.
        byte[] joined = Arrays.copyOf(seed, seed.length + bytes.length);
        System.arraycopy(bytes, 0, joined, seed.length, bytes.length);
        seed = joined;
        counter = 0;
    }

    @Override
    public synchronized void engineNextBytes(byte[] bytes) {
        int done = 0;
        while (done < bytes.length) {
            byte[] block = digest(ByteBuffer.allocate(seed.length + Long.BYTES).put(seed).putLong(counter++).array());
            // A request for 32 bytes takes block 0 whole and 12 bytes of block 1. The other 8
            // bytes of block 1 are dropped, and the next call starts at block 2.
            int count = Math.min(block.length, bytes.length - done);
            System.arraycopy(block, 0, bytes, done, count);
            done += count;
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] bytes = new byte[numBytes];
        engineNextBytes(bytes);
        return bytes;
    }

    private static byte[] digest(byte[] message) {
        int[] data = new int[STATE_OFFSET + INITIAL_STATE.length];
        System.arraycopy(INITIAL_STATE, 0, data, STATE_OFFSET, INITIAL_STATE.length);
        // Rounds up to whole 64-byte blocks with room for the 0x80 marker and the 8-byte length.
        // For example, 16 bytes fit in one block with bit length 128 at offset 56, while 56 bytes
        // need two blocks.
        int padded = ((message.length + 8) / 64 + 1) * 64;
        ByteBuffer input = ByteBuffer.wrap(Arrays.copyOf(message, padded));
        input.put(message.length, (byte) 0x80).putLong(padded - Long.BYTES, message.length * 8L);
        for (int block = 0; block < padded; block += 64) {
            for (int word = 0; word < 16; word++) {
                // The sixteen message words of a block go to indices 0 to 15. The running state
                // stays at STATE_OFFSET, where it is read back after the last block.
                data[word] = input.getInt(block + word * 4);
            }
            SHA1Impl.transform(data);
        }
        ByteBuffer out = ByteBuffer.allocate(INITIAL_STATE.length * 4);
        for (int i = 0; i < INITIAL_STATE.length; i++) {
            out.putInt(data[STATE_OFFSET + i]);
        }
        return out.array();
    }
}

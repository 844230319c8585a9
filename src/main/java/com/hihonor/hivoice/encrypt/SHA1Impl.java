/*
 * Runs one SHA-1 compression on an int array that holds the message schedule at indices 0..79 and
 * the five chaining values at 82..86. Words 0..15 must already hold the 16-word input block. The
 * method fills words 16..79, runs 80 rounds over local copies of the state, and adds the results
 * back in place, so the array needs at least 87 ints.
 */
package com.hihonor.hivoice.encrypt;

/**
 * SHA-1 算法。
 */
public class SHA1Impl {

    /**
     * This is the part of the SHA-1 algorithm that operates on
     * a single, 64-byte block of input.
     */
    public static void transform(int[] data) {
        // The state starts at stateOfs + 2, which is index 82. Indices 80 and 81 are never
        // touched.
        final int stateOfs = 80;
        final int data3 = 3;
        final int data8 = 8;
        final int data14 = 14;
        final int data16 = 16;
        final int data31 = 31;
        final int data0 = 0;
        final int data1 = 1;
        final int data20 = 20;
        final int data5 = 5;
        final int data27 = 27;
        final int data2 = 2;
        final int data30 = 30;
        final int data40 = 40;
        final int data60 = 60;
        final int data80 = 80;
        final int data39 = 0xCA62C1D6;
        final int data33 = 0x8F1BBCDC;
        final int data23 = 0x6ED9EBA1;
        final int data19 = 0x5A827999;

        int a = data[stateOfs + 2];
        int b = data[stateOfs + 3];
        int c = data[stateOfs + 4];
        int d = data[stateOfs + 5];
        int e = data[stateOfs + 6];

        // step 1: expand the message block
        for (int t = data16; t < data80; t++) {
            // Example: the last word, t = 79, XORs words 76, 71, 65 and 63 and rotates the result
            // left by one bit.
            int tmp = data[t - data3]
                    ^ data[t - data8]
                    ^ data[t - data14]
                    ^ data[t - data16];

            data[t] = (tmp << data1) | (tmp >>> data31);
        }

        // t carries on from one loop into the next, splitting the 80 rounds into four stages of
        // 20.
        int t = data0;
        for (; t < data20; t++) {
            // (a << 5) | (a >>> 27) rotates a left by 5. The stages differ only in their boolean
            // function of b, c and d and in their additive constant.
            int tmp = ((a << data5) | (a >>> data27))
                    + ((b & c) | ((~b) & d)) + e + data[t] + data19;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        for (; t < data40; t++) {
            int tmp = ((a << data5) | (a >>> data27))
                    + (b ^ c ^ d) + e + data[t] + data23;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        for (; t < data60; t++) {
            int tmp = ((a << data5) | (a >>> data27))
                    + ((b & c) | (b & d) | (c & d)) + e + data[t] + data33;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        for (; t < data80; t++) {
            int tmp = ((a << data5) | (a >>> data27))
                    + (b ^ c ^ d) + e + data[t] + data39;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        // step 2, Update the state values
        data[stateOfs + 2] += a;
        data[stateOfs + 3] += b;
        data[stateOfs + 4] += c;
        data[stateOfs + 5] += d;
        data[stateOfs + 6] += e;
    }

}

/*
 * Performs the same SHA-1 compression as SHA1Impl on the same array layout: schedule words at
 * 0..79, with the caller's 16-word block in 0..15, and the five chaining values at 82..86. The
 * schedule is expanded in place, 80 rounds run on local copies of the state, and the sums are
 * written back, so the array must hold at least 87 ints.
 */
package com.hihonor.hivoice.encrypt;

/**
 * SHA1 算法实现类
 *
 */
public class SHA1ImplNew implements SHA1Data {

    /**
     * 新版本算Sha1算法
     * @param data
     */
    public static void transform(int[] data) {
        // 82 is the index of chaining value A. stateA to stateE add 0 to 4, so E sits at 86.
        final int stateOfs = 82;  // 状态偏移位

        final int stateA = 0;  // A状态偏移
        final int stateB = 1; // B状态偏移
        final int stateC = 2; // C状态偏移
        final int stateD = 3; // D状态偏移
        final int stateE = 4; // E状态偏移

        final int data8 = 8;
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
        final int data13 = 13;

        // state
        int a = data[stateOfs + stateA];
        int b = data[stateOfs + stateB];
        int c = data[stateOfs + stateC];
        int d = data[stateOfs + stateD];
        int e = data[stateOfs + stateE];

        // block

        int tmp;
        // Words 16..79 are expanded here. For t = 16 the indices t-3, t-8, t-14 and t-16 are 13, 8,
        // 2 and 0, and each later word moves them on by one. The rounds read words 0..79.
        for (int i = data16; i < data80; i++) {
            tmp = data[i - data16 + data13] ^ data[i - data16 + data8]
                    ^ data[i - data16 + data2] ^ data[i - data16 + data0];
            data[i] = (tmp << data1) | (tmp >>> data31);
        }

        // step 1: run the 80 rounds
        int t = data0;

        // t is shared by all four loops, so each loop picks up where the previous one stopped, 20
        // rounds apart.
        for (; t < data20; t++) {
            // Rounds 0..19 use the choose function: each bit comes from c where b has a 1 and from
            // d where b has a 0.
            tmp = ((a << data5) | (a >>> data27))
                    + ((b & c) | ((~b) & d)) + e + data[t] + data19;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        for (; t < data40; t++) {
            tmp = ((a << data5) | (a >>> data27))
                    + (b ^ c ^ d) + e + data[t] + data23;
            e = d;
            d = c;
            // The operands are swapped here, but (b >>> 2) | (b << 30) is the same left rotation
            // by 30 as in the other stages.
            c = (b >>> data2) | (b << data30);
            b = a;
            a = tmp;
        }

        for (; t < data60; t++) {
            // Rounds 40..59 use the majority function: each bit takes the value held by at least
            // two of b, c and d.
            tmp = ((a << data5) | (a >>> data27))
                    + ((b & c) | (b & d) | (c & d)) + e + data[t] + data33;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        for (; t < data80; t++) {
            tmp = ((a << data5) | (a >>> data27))
                    + (b ^ c ^ d) + e + data[t] + data39;
            e = d;
            d = c;
            c = (b << data30) | (b >>> data2);
            b = a;
            a = tmp;
        }

        // step 2: update the state values
        data[stateOfs + stateA] += a;
        data[stateOfs + stateB] += b;
        data[stateOfs + stateC] += c;
        data[stateOfs + stateD] += d;
        data[stateOfs + stateE] += e;
    }
}

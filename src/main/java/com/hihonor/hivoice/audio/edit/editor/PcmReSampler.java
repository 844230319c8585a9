/*
 * Shortens 16-bit little-endian PCM by a factor of 1.5. It decodes the bytes to shorts and runs a
 * one-pole low-pass filter over them. It then reads the filtered signal at every 1.5th position
 * with linear interpolation and encodes the result back to little-endian bytes.
 */
package com.hihonor.hivoice.audio.edit.editor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class PcmReSampler {
    //声速变换
    public static byte[] resamplePcm(byte[] bytes){
        ShortBuffer sb = ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // A trailing odd byte is dropped, because the short view only covers whole byte pairs.
        short[] data = new short[sb.capacity()];
        sb.get(data);

        double rate = 1.5;
        int delta = 3;

        short[] newData = new short[data.length];
        double tmp = 0.0;
        // With delta 3, inputWeight is 2/3 and outputWeight is 1/3. Each output is 2/3 of the
        // current input plus 1/3 of the previous output, which smooths the signal before it is
        // decimated.
        double inputWeight = (delta - 1.0) / delta;
        double outputWeight = 1 - inputWeight;
        for (int i = 0; i < newData.length; i++) {
            if (i != 0) {
                tmp = inputWeight * data[i] + (outputWeight * newData[i - 1]);
            } else {
                tmp = data[i];
            }
            newData[i] = (short) tmp;
        }
        // For example, 10 filtered samples give (int)(10 / 1.5) = 6 output samples.
        int realSize = (int) (newData.length * (1 / rate));
        short[] interpolatedArr = new short[realSize];
        for (int i = 0; i < realSize; i++) {
            // Output sample 3 reads position 4.5, so it takes the midpoint of filtered samples 4
            // and 5; the bounds check stops the last position from reading past the end.
            double rawIndex = i * rate;
            int rawIndexInt = (int) rawIndex;
            double diff = rawIndex - rawIndexInt;
            tmp = newData[rawIndexInt];
            if (rawIndexInt + 1 < newData.length) {
                tmp = tmp + (diff * (newData[rawIndexInt + 1] - newData[rawIndexInt]));
            }
            interpolatedArr[i] = (short) tmp;
        }
        ByteBuffer target = ByteBuffer.allocate(interpolatedArr.length * 2)
                .order(ByteOrder.LITTLE_ENDIAN);
        target.asShortBuffer().put(interpolatedArr);
        return target.array();
    }
}

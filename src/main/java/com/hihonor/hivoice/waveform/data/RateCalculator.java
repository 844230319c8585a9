package com.hihonor.hivoice.waveform.data;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Rate calculator
 */
public class RateCalculator {
    private static final float HALF_FLOAT = 0.5f;
    private final AtomicLong sum;
    private final AtomicLong count;

    /**
     * Constructor of RateCalculator
     */
    public RateCalculator() {
        sum = new AtomicLong(0);
        count = new AtomicLong(0);
    }

    /**
     * Get the average count
     *
     * @return A rounded average
     */
    public long getAverageCeil() {
        long countValue = count.get();
        // Adding 0.5 before truncating rounds half up for non-negative averages. For example, sum
        // 7 and count 2 give 3.5 + 0.5, which is 4. No updates give 0.
        return countValue == 0 ? 0 : (long) (((float) sum.get() / countValue) + HALF_FLOAT);
    }

    /**
     * Update sum and count
     *
     * @param newVal new value
     */
    public void update(long newVal) {
        // Sum and count are updated separately, so a concurrent read may see one change without
        // the other.
        sum.addAndGet(newVal);
        count.incrementAndGet();
    }
}

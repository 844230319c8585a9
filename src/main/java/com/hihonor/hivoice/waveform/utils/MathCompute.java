package com.hihonor.hivoice.waveform.utils;

/**
 * Math Utility
 */
public class MathCompute {

    private MathCompute() {
        // private constructor
    }

    /**
     * 计算数值的十进制位数
     *
     * @param value 数值
     * @return 数值位数
     */
    public static int countDigits(long value) {
        // Zero has one digit but log10(0) is negative infinity, hence the special case. Example:
        // log10(12345) is about 4.09, plus 1 and truncated gives 5.
        return (value == 0) ? 1 : (int) (Math.log10(value) + 1);
    }

    /**
     * to confine the range. In case out of range or over boundary.
     *
     * @param value    the value to be confined.
     * @param lowLimit lower limit, a long value.
     * @param highNum  upper limit, a long value.
     * @return value after range identification.
     */
    public static long regionValue(long value, long lowLimit, long highNum) {
        // Reversed limits are swapped. For example, regionValue(15, 10, 0) clamps to 10.
        if (lowLimit > highNum) {
            return regionValue(value, highNum, lowLimit);
        }
        if (value >= highNum) {
            value = highNum;
        } else if (value <= lowLimit) {
            value = lowLimit;
        }
        return value;
    }

    /**
     * to confine the range. In case out of range or over boundary.
     *
     * @param value    the value to be confined.
     * @param lowLimit lower limit, a float value.
     * @param highNum  upper limit, a float value.
     * @return value after range identification.
     */
    public static float regionValue(float value, float lowLimit, float highNum) {
        // A NaN value fails both comparisons below and is returned unchanged.
        if (lowLimit > highNum) {
            return regionValue(value, highNum, lowLimit);
        }
        if (value >= highNum) {
            value = highNum;
        } else if (value <= lowLimit) {
            value = lowLimit;
        }
        return value;
    }

    /**
     * to confine the range. In case out of range or over boundary.
     *
     * @param value    the value to be confined.
     * @param lowLimit lower limit, a double value.
     * @param highNum  upper limit, a double value.
     * @return value after range identification.
     */
    public static double regionValue(double value, double lowLimit, double highNum) {
        // Bounds are inclusive, and a value equal to either limit is returned as that limit.
        if (lowLimit > highNum) {
            return regionValue(value, highNum, lowLimit);
        }
        if (value >= highNum) {
            value = highNum;
        } else if (value <= lowLimit) {
            value = lowLimit;
        }
        return value;
    }
}

/*
 * Conversion helper holder; the private constructor blocks instantiation.
 */
package com.hihonor.hivoice.audio.edit.util;

/**
 * 转化类
 */
public class ParseUtils {
    private ParseUtils() {
    }
}

/*
 * Recording helper holder that cannot be instantiated because its only constructor is private.
 */
package com.hihonor.hivoice.audio.edit.util;

/**
 * 录音相关工具类
 *
 */
public class RecorderUtils {
    private RecorderUtils() {
    }
}

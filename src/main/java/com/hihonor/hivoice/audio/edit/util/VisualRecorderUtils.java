/*
 * Holder for shared recorder helpers; its private constructor forbids instances.
 */
package com.hihonor.hivoice.audio.edit.util;

/**
 * column_ui录音模块的通用工具方法类
 *
 */
public class VisualRecorderUtils {

    private VisualRecorderUtils() {
    }
}

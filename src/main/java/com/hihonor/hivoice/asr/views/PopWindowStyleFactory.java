/*
 * Maps a type code to a style object. TYPE_NOTE gives the notepad style and TYPE_RECORDER the
 * recorder style. TYPE_NORMAL, or any unmatched code, gives the normal style. A new instance is
 * built on every call.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;

public class PopWindowStyleFactory {

    public static int TYPE_NORMAL = 0;

    public static int TYPE_NOTE = 1;

    public static int TYPE_RECORDER = 2;
    /**
     * getPopWindowStyle
     *
     * @param context context
     * @param type type
     * @return PopWindowStyle
     */
    public static PopWindowStyle getPopWindowStyle(Context context, int type) {
        if (type == TYPE_NORMAL) {
            return new NormalPopWindowStyle(context);
        } else if (type == TYPE_NOTE) {
            return new NotePopWindowStyle(context);
        } else if (type == TYPE_RECORDER) {
            return new RecorderPopWindowStyle(context);
        } else {
            return new NormalPopWindowStyle(context);
        }
    }
}

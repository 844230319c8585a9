/*
 * Stand-in for the ROM's extended event reporting (replaces com.hihonor.android.app.HiViewEx): an
 * event built from a text, taken and sent nowhere, as by HiView.
 */
package com.hihonor.android.app;

import android.content.Context;

public class HiViewEx {
    public static HiEvent byContent(int id, Context context, String content) {
        return new HiEvent(id).putString("content", content);
    }

    public static void report(HiEvent event) {
        HiView.report(event);
    }
}

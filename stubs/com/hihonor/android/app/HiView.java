/*
 * Stand-in for the ROM's event reporting service (replaces com.hihonor.android.app.HiView): it
 * takes the event and sends nothing anywhere.
 */
package com.hihonor.android.app;

import android.util.Log;

public class HiView {
    public static void report(HiEvent event) {
        Log.d("HiView", "event not sent: " + event);
    }
}

/*
 * Stand-in for the maker's analytics SDK (replaces com.hihonor.hianalytics.v2.HiAnalytics): it takes
 * the events and sends nothing anywhere.
 */
package com.hihonor.hianalytics.v2;

import android.util.Log;

import java.util.LinkedHashMap;

public class HiAnalytics {
    public static void onEvent(int eventType, String eventId, LinkedHashMap<String, String> values) {
        Log.d("HiAnalytics", "event not sent: " + eventType + " " + eventId + " " + values);
    }

    public static void onReport() {
    }
}

/*
 * Stand-in for the ROM's text-matching engine (replaces com.hihonor.android.tmr.util.TMRManagerProxy).
 * Phone numbers are found by the stock Linkify; a stock device has no recogniser of times, so none
 * is found. Results: element 0 is the count; a time takes three elements (kind, first, last index),
 * a phone number two (first index, end).
 */
package com.hihonor.android.tmr.util;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

public class TMRManagerProxy {
    public static int[] getTime(String content) {
        return new int[] {0};
    }

    public static int[] getMatchedPhoneNumber(String content, String country) {
        SpannableString text = new SpannableString(content);
        Linkify.addLinks(text, Linkify.PHONE_NUMBERS);
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        int[] result = new int[1 + 2 * spans.length];
        result[0] = spans.length;
        for (int i = 0; i < spans.length; i++) {
            result[1 + 2 * i] = text.getSpanStart(spans[i]);
            result[2 + 2 * i] = text.getSpanEnd(spans[i]);
        }
        return result;
    }
}

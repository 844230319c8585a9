package com.hihonor.soundrecorder.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class RtlJudger {
    /**
     * Returns true if the layout direction is right to left, false for left to
     * right.
     *
     * @return True if the layout direction is right to left, false for left to
     *         right.
     */
    public static boolean isLayoutRtl() {
        // Uses the default locale, not a view's own direction. A view with an explicit direction
        // can differ.
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
    }
}

/*
 * Wraps the platform Toast. makeText only builds a toast, while the show methods build and display
 * it at once and do nothing for a null context.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the app. makeText hands back the toast, so a caller can keep it and cancel it.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * A null context shows nothing and raises no error; the other two show methods behave the same
     * way.
     */
    public static void showShort(Context context, int resId) {
        if (context != null) {
            makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(Context context, CharSequence text) {
        if (context != null) {
            makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context context, int resId) {
        if (context != null) {
            makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}

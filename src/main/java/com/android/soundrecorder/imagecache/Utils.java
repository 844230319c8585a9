package com.android.soundrecorder.imagecache;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers for cached images and for windows drawn under the system bars.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * A file-name-safe key for a path: the hex MD5 of the key, or its hash code if MD5 is missing.
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest(key.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Lets the popup lie over the navigation bar, to the screen's bottom edge.
     */
    public static void makePopWindowImmersive(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.setIsLaidOutInScreen(true);
            popupWindow.setClippingEnabled(false);
        }
    }

    /**
     * The activity draws under a translucent navigation bar; the layout keeps its content clear
     * of it by padding itself with the bar's insets.
     */
    public static void addWindowInsetsListener(Activity activity, LinearLayout layout) {
        if (activity == null || layout == null) {
            return;
        }
        layout.setOnApplyWindowInsetsListener((view, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.navigationBars());
            view.setPadding(bars.left, view.getPaddingTop(), bars.right, bars.bottom);
            return insets;
        });
    }
}

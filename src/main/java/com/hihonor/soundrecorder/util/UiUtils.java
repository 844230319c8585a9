/*
 * Toolbar-based action bar setup and a preconfigured progress dialog. initActionBar installs the
 * toolbar as the action bar, copies its solid background color onto the status bar through
 * setStatusBarColor, then sets the title and up button.
 */
package com.hihonor.soundrecorder.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.app.HwProgressDialog;
import com.hihonor.android.widget.HwToolbar;

public class UiUtils {

    /**
     * Set status bar color.
     *
     * @param window  a {@link android.view.Window} object.
     * @param toolbar a {@link com.hihonor.android.widget.HwToolbar} object.
     */
    public static void setStatusBarColor(Window window, HwToolbar toolbar) {
        if (window == null || toolbar == null) {
            HwLog.warn("UiUtils", "setStatusBarColorByToolbar: null params.");
            return;
        }

        Drawable bgDrawable = toolbar.getBackground();
        // Only a plain color background can be copied. Gradients or images leave the status bar
        // color unchanged.
        if (bgDrawable instanceof ColorDrawable) {
            window.setStatusBarColor(((ColorDrawable) bgDrawable).getColor());
        }
    }

    /**
     * Init action bar.
     *
     * @param activity a {@link android.app.Activity} object.
     * @param toolbar  a {@link com.hihonor.android.widget.HwToolbar} object.
     * @param title    a {@link java.lang.String} object.
     */
    public static void initActionBar(Activity activity, HwToolbar toolbar, String title) {
        if (activity == null || toolbar == null || title == null) {
            HwLog.warn("UiUtils", "initActionBar: null params.");
            return;
        }

        // Must come before getActionBar so that the returned action bar is the one wrapping this
        // toolbar.
        activity.setActionBar(toolbar);
        setStatusBarColor(activity.getWindow(), toolbar);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @NonNull
    public static HwProgressDialog createHwProgressDialog(@NonNull Context context, @NonNull String msg) {
        // Returns a dialog that has not been shown yet. Back or outside taps cannot cancel it, and
        // its horizontal bar shows determinate progress, so the caller must update the progress
        // and dismiss the dialog.
        HwProgressDialog dialog = new HwProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

}

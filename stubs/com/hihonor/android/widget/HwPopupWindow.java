/*
 * Stand-in for the ROM's popup window (replaces com.hihonor.android.widget.HwPopupWindow): the
 * stock android.widget.PopupWindow.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow(Context context) {
        super(context);
    }

    public HwPopupWindow(int width, int height) {
        super(width, height);
    }

    public HwPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public HwPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}

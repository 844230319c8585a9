package com.hihonor.uikit.hwspinner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;

/**
 * Stand-in for the UI kit's list popup window (com.hihonor.uikit.hwspinner.widget.HwListPopupWindow),
 * which no registry serves: a plain ListPopupWindow.
 */
public class HwListPopupWindow extends ListPopupWindow {
    public HwListPopupWindow(Context context) {
        super(context);
    }

    public HwListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

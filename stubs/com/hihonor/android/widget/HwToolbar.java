/*
 * Stand-in for the ROM's toolbar widget (replaces com.hihonor.android.widget.HwToolbar): the stock
 * android.widget.Toolbar, usable in layouts and code alike. The ROM's own back and cancel
 * navigation icons (ids 33751078 and 33751079, in its resource package, which a stock device lacks)
 * show as the app's back and cancel icons.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.soundrecorder.R;

public class HwToolbar extends android.widget.Toolbar {
    private static final int ROM_BACK_ICON = 33751078;
    private static final int ROM_CANCEL_ICON = 33751079;

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNavigationIcon(int resId) {
        if (resId == ROM_BACK_ICON) {
            super.setNavigationIcon(R.drawable.recorder_toolbar);
        } else if (resId == ROM_CANCEL_ICON) {
            super.setNavigationIcon(R.drawable.icsvg_public_toolbar_cancel);
        } else {
            super.setNavigationIcon(resId);
        }
    }
}

/*
 * Stand-in for the ROM's toolbar widget (replaces com.hihonor.android.widget.HwToolbar): the stock
 * android.widget.Toolbar, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwToolbar extends android.widget.Toolbar {
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

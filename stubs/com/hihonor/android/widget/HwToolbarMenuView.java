/*
 * Stand-in for the ROM's toolbar menu view widget (replaces com.hihonor.android.widget.HwToolbarMenuView): the stock
 * android.widget.ActionMenuView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwToolbarMenuView extends android.widget.ActionMenuView {
    public HwToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the ROM's text view widget (replaces com.hihonor.android.widget.HwTextView): the stock
 * android.widget.TextView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends android.widget.TextView {
    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

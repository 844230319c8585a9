/*
 * Stand-in for the ROM's scroll view widget (replaces com.hihonor.android.widget.ScrollView): the stock
 * android.widget.ScrollView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

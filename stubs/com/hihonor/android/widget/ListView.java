/*
 * Stand-in for the ROM's list view widget (replaces com.hihonor.android.widget.ListView): the stock
 * android.widget.ListView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

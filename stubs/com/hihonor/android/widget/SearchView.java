/*
 * Stand-in for the ROM's search view widget (replaces com.hihonor.android.widget.SearchView): the stock
 * android.widget.SearchView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

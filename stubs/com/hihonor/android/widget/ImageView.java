/*
 * Stand-in for the ROM's image view widget (replaces com.hihonor.android.widget.ImageView): the stock
 * android.widget.ImageView, usable in layouts and code alike.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

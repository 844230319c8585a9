package com.hihonor.uikit.hwspinner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the UI kit's drop-down list view
 * (com.hihonor.uikit.hwspinner.widget.HwDropDownListView),
 * which no registry serves: a plain ListView.
 */
public class HwDropDownListView extends ListView {
    public HwDropDownListView(Context context) {
        super(context);
    }

    /**
     * A list that takes the focus when touched, as a drop-down list does.
     */
    public HwDropDownListView(Context context, boolean hijackFocus) {
        super(context);
        setFocusable(hijackFocus);
        setFocusableInTouchMode(hijackFocus);
    }

    public HwDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwDropDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

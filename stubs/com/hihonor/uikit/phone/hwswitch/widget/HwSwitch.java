package com.hihonor.uikit.phone.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone switch (com.hihonor.uikit.phone.hwswitch.widget.HwSwitch), which
 * no registry serves: a plain HwSwitch.
 */
public class HwSwitch extends com.hihonor.uikit.hwswitch.widget.HwSwitch {
    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

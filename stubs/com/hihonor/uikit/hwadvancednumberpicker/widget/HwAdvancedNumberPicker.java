package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for the UI kit's number picker
 * (com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker), which no registry
 * serves: a NumberPicker (it holds the value, its range and the shown names) that reports to a
 * listener typed with this class.
 */
public class HwAdvancedNumberPicker extends NumberPicker {
    public HwAdvancedNumberPicker(Context context) {
        super(context);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Told when the user changes the value.
     */
    public interface OnValueChangeListener {
        void onValueChange(HwAdvancedNumberPicker picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    /**
     * Colour of the selected row; NumberPicker draws every row in it.
     */
    public void setSelectorPaintColor(int color) {
        setTextColor(color);
    }

    /**
     * Colour of the rows around the selected one. NumberPicker draws them in the selector colour,
     * so this one is not used.
     */
    public void setSecondaryPaintColor(int color) {
    }
}

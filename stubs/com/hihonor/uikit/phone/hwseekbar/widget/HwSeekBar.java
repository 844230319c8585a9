package com.hihonor.uikit.phone.hwseekbar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone seek bar (com.hihonor.uikit.phone.hwseekbar.widget.HwSeekBar),
 * which no registry serves: the kit's seek bar, with a listener typed with this class.
 */
public class HwSeekBar extends com.hihonor.uikit.hwseekbar.widget.HwSeekBar {
    public HwSeekBar(Context context) {
        super(context);
    }

    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the changes of a phone HwSeekBar.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(HwSeekBar seekBar);

        void onStopTrackingTouch(HwSeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null
                : new com.hihonor.uikit.hwseekbar.widget.HwSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar,
                            int progress, boolean fromUser) {
                        listener.onProgressChanged(HwSeekBar.this, progress, fromUser);
                    }

                    @Override
                    public void onStartTrackingTouch(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar) {
                        listener.onStartTrackingTouch(HwSeekBar.this);
                    }

                    @Override
                    public void onStopTrackingTouch(com.hihonor.uikit.hwseekbar.widget.HwSeekBar seekBar) {
                        listener.onStopTrackingTouch(HwSeekBar.this);
                    }
                });
    }
}

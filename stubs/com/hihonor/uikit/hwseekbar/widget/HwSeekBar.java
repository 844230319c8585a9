package com.hihonor.uikit.hwseekbar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stand-in for the UI kit's seek bar (com.hihonor.uikit.hwseekbar.widget.HwSeekBar), which no
 * registry serves: a SeekBar that reports to a listener typed with this class, and draws a tick at
 * each of the levels given to setTip.
 */
public class HwSeekBar extends SeekBar {
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mTipLevels;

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
     * Receives the changes of an HwSeekBar.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(HwSeekBar seekBar);

        void onStopTrackingTouch(HwSeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(HwSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(HwSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(HwSeekBar.this);
            }
        });
    }

    /**
     * Marks the bar with levels ticks, from start to end. The tip bubble and the middle mark are
     * not drawn.
     */
    public void setTip(boolean showTip, int levels, boolean showMiddle) {
        mTipLevels = levels;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTipLevels < 2) {
            return;
        }
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        float radius = getResources().getDisplayMetrics().density * 2;
        mTickPaint.setColor(getProgressTintList() != null ? getProgressTintList().getDefaultColor() : 0xFF808080);
        for (int i = 0; i < mTipLevels; i++) {
            canvas.drawCircle(left + width * i / (float) (mTipLevels - 1), getHeight() / 2f, radius, mTickPaint);
        }
    }

    /**
     * Accessibility delegate of one seek bar, for subclasses that filter its events.
     */
    public class HwSeekbarAccessibilityDelegate extends View.AccessibilityDelegate {
    }
}

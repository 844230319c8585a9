package com.hihonor.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

/**
 * Stand-in for the UI kit's scrollbar view (com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView),
 * which no registry serves: draws, along its own right edge, a thumb showing which part of the bound
 * list is visible. It draws nothing while the whole list fits.
 */
public class HwScrollbarView extends View {
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::invalidate;

    private AbsListView mListView;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbPaint.setColor(0x66000000);
    }

    public void setScrollableView(AbsListView listView) {
        mListView = listView;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListView == null) {
            return;
        }
        int count = mListView.getCount();
        int visible = mListView.getChildCount();
        if (count == 0 || visible >= count) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float thumb = Math.max(height * visible / count, 24 * density);
        float top = getPaddingTop() + (height - thumb) * mListView.getFirstVisiblePosition() / (count - visible);
        float right = getWidth() - getPaddingRight();
        canvas.drawRoundRect(right - 4 * density, top, right, top + thumb, 2 * density, 2 * density, mThumbPaint);
    }
}

/*
 * Lays out one row of bottom buttons in equal-width slots. Measuring either sums the children's
 * widths or keeps the given size. Layout gives each child that is not GONE one slot and fills the
 * slots left to right in child order, or in reverse under right-to-left layout. The row is centred
 * when fewer than five buttons are visible.
 */
package com.android.soundrecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.soundrecorder.R;

public class BottomButtonsLinearLayout extends ViewGroup {

    /**
     * Padding taken from both ends of the row when fewer than five buttons share it; read once
     * from resources at construction.
     */
    private int mMinPadding;

    public BottomButtonsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMinPadding = getResources().getDimensionPixelSize(R.dimen.padding_l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.measureChildren(measureWidth, heightMeasureSpec);
        final int count = getChildCount();
        // With no children at all, the view measures zero by zero and skips the summing below.
        if (count == 0) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        // in AT_MOST mode the child widths are summed and the spec value is accumulated for height
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (measureWidthMode == MeasureSpec.AT_MOST) {
                totalWidth += child.getMeasuredWidth();
            }
            if (measureHeightMode == MeasureSpec.AT_MOST) {
                heightMeasureSpec = MathCompute.maxValue(heightMeasureSpec, child.getMeasuredHeight());
            }
        }
        // Only AT_MOST width shrinks to the children's summed widths; EXACTLY and UNSPECIFIED keep
        // the spec size.
        setMeasuredDimension(
                measureWidthMode == MeasureSpec.AT_MOST ? totalWidth : measureWidth,
                measureHeightMode == MeasureSpec.AT_MOST ? heightMeasureSpec : measureHeight);
    }

    /**
     * Counts children not marked GONE; INVISIBLE children still count and keep their slot.
     */
    private int getValidChildCount() {
        int validCount = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                validCount++;
            }
        }
        return validCount;
    }

    /**
     * Five or more visible buttons share the width equally, e.g. 1000 px over 6 gives 166 each.
     * Fewer than five always get a quarter of the width minus padding on both sides, so with 1000
     * px and 40 px padding each slot is 230 px whether one, two or three buttons show.
     */
    private int getChildWidth(int measureWidth) {
        int visibleChildCount = getValidChildCount();
        // Returning early avoids dividing by zero when every child is GONE.
        if (visibleChildCount == 0) {
            return 0;
        }
        int childWidth = measureWidth / visibleChildCount;
        if (visibleChildCount < 5) {
            childWidth = (measureWidth - mMinPadding - mMinPadding) / 4;
        }
        return childWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isLayoutRtl = RecorderUtils.isLayoutRtl();
        int left = 0;
        int top = 0;
        final int count = getChildCount();
        final int measureWidth = r - l;
        int childWidth = getChildWidth(measureWidth);
        // center the buttons when there are fewer than five
        if (getValidChildCount() < 5) {
            // The offset is half the unused width: 1000 px with three 230 px slots gives 155,
            // placing the slots at 155, 385 and 615.
            left = (int) (0.5f * (measureWidth - (getValidChildCount() * childWidth)));
        }
        int validChildViewCount = 0;
        int start = 0;
        int end = count;
        int step = 1;
        // Under right-to-left layout the children are walked from last to first, so the last child
        // takes the leftmost slot.
        if (isLayoutRtl) {
            start = count - 1;
            end = -1;
            step = -1;
        }
        for (int i = start; i != end; i += step) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childHeight = childView.getMeasuredHeight();
                // Slots advance only for visible children, so GONE children leave no gap. Each
                // child is forced to the slot width but keeps its measured height, starting from
                // the top edge.
                int startWidth = left + validChildViewCount * childWidth;
                childView.layout(startWidth, top, startWidth + childWidth, top + childHeight);
                validChildViewCount++;
            }
        }
    }
}

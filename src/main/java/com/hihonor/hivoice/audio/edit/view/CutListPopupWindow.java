/*
 * List popup that sizes itself to its widest row before showing. show does nothing until the
 * adapter field is set. After that, each row is measured without limits, the largest width is
 * clamped between the column system's minimum and maximum, and the popup opens at that width with
 * wrap-content height.
 */
package com.hihonor.hivoice.audio.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwspinner.widget.HwListPopupWindow;

public class CutListPopupWindow extends HwListPopupWindow {
    public final Context context;
    /**
     * Must be assigned before show, in addition to calling setAdapter, because show reads only
     * this field.
     */
    public CutPopupAdapter adapter;

    public CutListPopupWindow(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CutListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CutListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void show() {
        if (adapter != null) {
            measureAndShow(adapter);
        }
    }

    /**
     * For example, bounds of 200 to 600 px with rows of 150 and 320 px give 320, and rows that are
     * all 100 px give 200.
     */
    private void measureAndShow(CutPopupAdapter adapter) {
        HwColumnSystem columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(10);
        int minWidth = columnSystem.getMinColumnWidth();
        int maxWidth = columnSystem.getMaxColumnWidth();
        int itemWidth = 0;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View itemView = null;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Passes the previous row for reuse and no parent. The adapter must return a non-null
            // view, or measure throws.
            itemView = adapter.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int measuredWidth = itemView.getMeasuredWidth();
            if (measuredWidth < itemWidth && itemWidth != 0) {
                continue;
            }
            itemWidth = Math.max(0, measuredWidth);
        }

        int computedWidth = Math.max(minWidth, Math.min(maxWidth, itemWidth));
        setContentWidth(computedWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }
}

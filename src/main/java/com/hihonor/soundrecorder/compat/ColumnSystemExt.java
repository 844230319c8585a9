/*
 * Column-grid helpers for HwColumnSystem layouts: they detect wide grids, compute the left pane
 * width and add breakpoints on foldable devices.
 */
package com.hihonor.soundrecorder.compat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class ColumnSystemExt {
    public static boolean isSplitToMultiScreen(HwColumnSystem hwColumnSystem) {
        // A null grid counts as not split.
        return hwColumnSystem != null && hwColumnSystem.getTotalColumnCount() >= 8;
    }

    /**
     * 获得左侧容器宽度
     * @param hwColumnSystem 栅格
     * @return 左侧容器的宽度
     */
    public static float getLeftContainerWidth(@NonNull HwColumnSystem hwColumnSystem) {
        float leftContainerWidth = -1;

        int scTotalCount = hwColumnSystem.getTotalColumnCount();
        int margin = hwColumnSystem.getMargin();
        int gutter = hwColumnSystem.getGutter();

        // For example, a 12-column grid gives the width for 4 columns plus one margin and one
        // gutter. A 9-column grid uses 3 columns, and under 8 columns the result stays -1.
        if (scTotalCount >= 12) {
            leftContainerWidth = hwColumnSystem.getColumnWidth(4)
                + margin + gutter;
        } else if (scTotalCount >= 8) {
            leftContainerWidth = hwColumnSystem.getColumnWidth(3)
                + margin + gutter;
        }
        return leftContainerWidth;
    }

    public static void updateColumnSystemConfiguration(@NonNull HwColumnSystem hwColumnSystem, Context context) {
        hwColumnSystem.updateConfigation(context);
        // The breakpoints are added after updateConfigation. Their values 8 and 12 match the
        // thresholds tested by the other two methods.
        if (ScreenUtils.isFoldableDevice()) {
             hwColumnSystem.addBreakpoint(587, 0,
                 8);
             hwColumnSystem.addBreakpoint(840, 0,
                 12);
        }
    }
}

package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the UI kit's column system (com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem),
 * which no registry serves. It splits the window width into 4, 8 or 12 columns (below 600 dp, below
 * 840 dp, wider; addBreakpoint adds more), with 24 dp margins and 12 dp gutters, and gives the width
 * that a kind of view (its column type) spans.
 */
public class HwColumnSystem {
    /**
     * Column type of popup menus: from 2 to 3 columns.
     */
    private static final int TYPE_MENU = 10;

    /**
     * Column type of bottom sheets: the full width on 4 columns, 6 columns on wider windows.
     */
    private static final int TYPE_BOTTOM_SHEET = 4;

    private static final int MARGIN_DP = 24;

    private static final int GUTTER_DP = 12;

    /**
     * Least window width in dp, mapped to the number of columns from that width on.
     */
    private final Map<Integer, Integer> mBreakpoints = new TreeMap<>();

    private final Map<Integer, Integer> mBreakpointHeights = new TreeMap<>();

    private int mColumnType;

    private int mWidthPx;

    private int mHeightPx;

    private float mDensity = 1f;

    private int mTotalColumns;

    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    public HwColumnSystem(Context context, int columnType) {
        mBreakpoints.put(0, 4);
        mBreakpoints.put(600, 8);
        mBreakpoints.put(840, 12);
        mColumnType = columnType;
        updateConfigation(context);
    }

    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    /**
     * Reads the window size from the context's display metrics.
     */
    public void updateConfigation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        compute(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /**
     * Takes the given window size in pixels and density, and returns the suggested width for it.
     */
    public int updateConfigation(Context context, int widthPx, int heightPx, float density) {
        compute(widthPx, heightPx, density);
        return getSuggestWidth();
    }

    /**
     * From minWidthDp on (and while the window is at least minHeightDp high) the window has
     * totalColumns columns.
     */
    public void addBreakpoint(int minWidthDp, int minHeightDp, int totalColumns) {
        mBreakpoints.put(minWidthDp, totalColumns);
        mBreakpointHeights.put(minWidthDp, minHeightDp);
        compute(mWidthPx, mHeightPx, mDensity);
    }

    private void compute(int widthPx, int heightPx, float density) {
        mWidthPx = widthPx;
        mHeightPx = heightPx;
        mDensity = density > 0 ? density : 1f;
        float widthDp = widthPx / mDensity;
        float heightDp = heightPx / mDensity;
        for (Map.Entry<Integer, Integer> entry : mBreakpoints.entrySet()) {
            Integer minHeight = mBreakpointHeights.get(entry.getKey());
            if (widthDp >= entry.getKey() && (minHeight == null || heightDp >= minHeight)) {
                mTotalColumns = entry.getValue();
            }
        }
    }

    public int getTotalColumnCount() {
        return mTotalColumns;
    }

    public int getMargin() {
        return Math.round(MARGIN_DP * mDensity);
    }

    public int getGutter() {
        return Math.round(GUTTER_DP * mDensity);
    }

    /**
     * Width of count columns and the gutters between them, in pixels.
     */
    public int getColumnWidth(int count) {
        int span = Math.max(1, Math.min(count, mTotalColumns));
        float column = (mWidthPx - 2f * getMargin() - (mTotalColumns - 1) * getGutter()) / mTotalColumns;
        return Math.round(span * column + (span - 1) * getGutter());
    }

    public int getSuggestWidth() {
        if (mColumnType == TYPE_MENU) {
            return getMaxColumnWidth();
        }
        if (mColumnType == TYPE_BOTTOM_SHEET && mTotalColumns > 4) {
            return getColumnWidth(6);
        }
        return getColumnWidth(mTotalColumns);
    }

    public int getMinColumnWidth() {
        return mColumnType == TYPE_MENU ? getColumnWidth(2) : getColumnWidth(1);
    }

    public int getMaxColumnWidth() {
        return mColumnType == TYPE_MENU ? getColumnWidth(3) : getColumnWidth(mTotalColumns);
    }
}

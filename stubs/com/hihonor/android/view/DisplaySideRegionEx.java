/*
 * Stand-in for the ROM's curved-side display region (replaces com.hihonor.android.view.DisplaySideRegionEx):
 * the width of each side, indexed 0 left, 1 top, 2 right, 3 bottom.
 */
package com.hihonor.android.view;

import android.graphics.Rect;

public class DisplaySideRegionEx {
    private final Rect mSides;

    DisplaySideRegionEx(Rect sides) {
        mSides = sides;
    }

    public int getSideWidth(int side) {
        switch (side) {
            case 0:
                return mSides.left;
            case 1:
                return mSides.top;
            case 2:
                return mSides.right;
            default:
                return mSides.bottom;
        }
    }
}

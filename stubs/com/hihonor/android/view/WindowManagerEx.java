/*
 * Stand-in for the ROM's window-parameter extensions (replaces com.hihonor.android.view.WindowManagerEx).
 * Private flags go to the stock LayoutParams.privateFlags. A stock display has no curved sides: the
 * side mode has nothing to act on, and the side region is that of the window's display cutout.
 */
package com.hihonor.android.view;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams mParams;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            mParams = params;
        }

        public void setDisplaySideMode(int mode) {
        }

        public void addPrivateFlags(int flags) {
            mParams.privateFlags |= flags;
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return null;
            }
            return new DisplaySideRegionEx(new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()));
        }
    }
}

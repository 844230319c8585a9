/*
 * Stand-in for the ROM's action-bar extensions (replaces com.hihonor.android.widget.ActionBarEx).
 * The start icon is the stock toolbar's navigation button. A stock action bar has no split bar and
 * no blur, so those settings have nothing to act on.
 */
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarEx {
    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean isShown, Drawable icon,
            View.OnClickListener listener) {
        toolbar.setNavigationIcon(isShown ? icon : null);
        toolbar.setNavigationOnClickListener(isShown ? listener : null);
    }

    public static void setSplitBackgroundDrawable(Toolbar toolbar, Drawable background) {
    }

    public static void setDropdownBlurEnabled(Toolbar toolbar, boolean isEnabled) {
    }

    public static boolean isSpiltViewBlurEnable(Toolbar toolbar) {
        return false;
    }

    public static void setSplitViewLocation(ActionBar actionBar, Toolbar toolbar, int start, int end) {
    }

    public static void setDynamicSplitToolbar(Toolbar toolbar, boolean isDynamic) {
    }
}

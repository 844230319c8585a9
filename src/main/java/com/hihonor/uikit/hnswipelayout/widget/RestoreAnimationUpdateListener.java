package com.hihonor.uikit.hnswipelayout.widget;

import android.view.View;

/**
 * Part of the HnSwipeLayout stand-in (the UI kit is served by no registry): moves the delete item
 * back from the helper's last translation to its place among the items, and shrinks it from 1.1 to
 * its size, as the animation runs.
 */
class RestoreAnimationUpdateListener extends DeleteAnimationUpdateListener {
    RestoreAnimationUpdateListener(BottomViewAnimationHelper helper, View view) {
        super(helper, view, 1.1f, 1f);
    }
}

package com.hihonor.uikit.hnblurbasepattern.widget;

import android.widget.ListView;
import android.widget.ScrollView;

import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Stand-in for the UI kit's blur pattern (com.hihonor.uikit.hnblurbasepattern), which no registry
 * serves: binds the scrolling view of a page to its HnBlurBasePattern.
 */
public class HnPatternHelper {
    public static void bindScrollView(ScrollView scrollView, HnBlurBasePattern pattern) {
        if (pattern != null) {
            pattern.bindScrollableView(scrollView);
        }
    }

    /**
     * Also binds the list to the scrollbar view, as HwScrollbarHelper.bindListView does.
     */
    public static void bindListView(ListView listView, HnBlurBasePattern pattern, HwScrollbarView scrollbarView,
            boolean hideListScrollbar) {
        if (pattern != null) {
            pattern.bindScrollableView(listView);
        }
        if (scrollbarView != null) {
            HwScrollbarHelper.bindListView(listView, scrollbarView, hideListScrollbar);
        }
    }
}

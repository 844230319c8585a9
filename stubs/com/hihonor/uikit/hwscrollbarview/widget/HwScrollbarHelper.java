package com.hihonor.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;

import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Stand-in for the UI kit's scrollbar helper (com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper),
 * which no registry serves: makes a scrollbar view follow a list.
 */
public class HwScrollbarHelper {
    /**
     * The list's own scrollbar is hidden.
     */
    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        bindListView(listView, scrollbarView, true);
    }

    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView,
            boolean hideListScrollbar) {
        if (listView == null || scrollbarView == null) {
            return;
        }
        if (hideListScrollbar) {
            listView.setVerticalScrollBarEnabled(false);
        }
        scrollbarView.setScrollableView(listView);
    }
}

/*
 * Accessibility delegate that fills in the node info as usual and then clears its class name, so
 * the node reports no widget class.
 */
package com.hihonor.hivoice.utils;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 描述：清除className的delegate
 *
 */
public class ClassNameClearingDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(null);
    }
}

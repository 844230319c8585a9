/*
 * Accessibility helpers. One reports whether touch exploration is currently in effect. The other
 * walks a view tree and hides or restores the accessibility importance of every view except one. A
 * hide call stores each view's earlier importance in its tag, and a later restore call with the
 * YES flag reads it back, so the two calls are meant to be used as a pair on the same tree.
 */
package com.hihonor.hivoice.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

/**
 * 描述：accessibility utils
 *
 */
public class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * 判断是否开启触摸浏览功能
     *
     * @param context 上下文
     * @return 是否开启触摸浏览功能
     */
    public static boolean isTouchExplorationActive(Context context) {
        if (context == null) {
            return false;
        }

        boolean touchExploreActive = false;
        // Any service object that is not an AccessibilityManager, including null, leaves the
        // result false.
        Object service = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (service instanceof AccessibilityManager) {
            AccessibilityManager am = (AccessibilityManager) service;
            // Both conditions must hold: touch exploration counts only while accessibility as a
            // whole is enabled.
            touchExploreActive = am.isEnabled() && am.isTouchExplorationEnabled();
        }
        return touchExploreActive;
    }

    /**
     * 递归设置除指定view外其他子view的无障碍重要性，原值保存在tag中以便恢复
     */
    public static void setSiblingsImportantForAccessibility(ViewGroup parentView,
                                                            View exceptionView,
                                                            int flag) {
        if (parentView == null || exceptionView == null) {
            return;
        }
        for (int childIndex = 0; childIndex < parentView.getChildCount(); childIndex++) {
            View curSib = parentView.getChildAt(childIndex);
            // Views are matched by id, not by identity. If the excluded view has no id, every
            // child that also has none is skipped as well, and a skipped view's subtree is never
            // visited.
            if (curSib != null && curSib.getId() != exceptionView.getId()) {
                // Flags other than NO and YES change nothing and only recurse.
                if (flag == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                    // This overwrites whatever tag the view had. A later restore works only if the
                    // tag is still an Integer at that point.
                    curSib.setTag(curSib.getImportantForAccessibility());
                    curSib.setImportantForAccessibility(flag);
                }
                if (flag == View.IMPORTANT_FOR_ACCESSIBILITY_YES) {
                    Object tag = curSib.getTag();
                    if (tag instanceof Integer) {
                        curSib.setImportantForAccessibility((Integer) tag);
                    }
                }
                // Recursing here applies the same hide or restore to nested descendants, not just
                // direct children.
                if (curSib instanceof ViewGroup) {
                    setSiblingsImportantForAccessibility((ViewGroup) curSib, exceptionView, flag);
                }
            }
        }
    }

    public interface IAccessibilityCallback {}
}

/*
 * Speaks a given text through the accessibility service by sending a window-state-changed event
 * that carries the text. Nothing happens when accessibility is off or the inputs are empty.
 */
package com.hihonor.soundrecorder.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.android.soundrecorder.util.HwLog;

public class TalkbackUtils {
    public static void sendTalkBack(Context context, String content) {
        if (TextUtils.isEmpty(content) || context == null) {
            HwLog.error("TalkbackUtils", "sendTalkBack fail --> null params");
            return;
        }
        Object object = context.getSystemService("accessibility");
        if (object instanceof AccessibilityManager) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) object;
            // Events are built and sent only while accessibility is enabled, so no event is sent
            // when it is off.
            if (accessibilityManager.isEnabled()) {
                AccessibilityEvent talkBackEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                talkBackEvent.setClassName(context.getClass().getName());
                talkBackEvent.setPackageName(context.getPackageName());
                talkBackEvent.getText().add(content);
                // The added count matches the length of the one text entry added above.
                talkBackEvent.setAddedCount(content.length());
                accessibilityManager.sendAccessibilityEvent(talkBackEvent);
            }
        }
    }
}

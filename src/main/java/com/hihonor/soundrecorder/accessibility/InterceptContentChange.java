/*
 * Accessibility delegate that drops any event whose content-change types include the
 * content-description bit, so description updates on the host are not announced; null events are
 * dropped and every other event goes to the default sending.
 */
package com.hihonor.soundrecorder.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class InterceptContentChange extends View.AccessibilityDelegate {
    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        // intercept content description changes.
        if ((event.getContentChangeTypes() & AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION)
                != 0) {
            return;
        }
        super.sendAccessibilityEventUnchecked(host, event);
    }
}

package com.hihonor.hivoice.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

/**
 * 描述：事件过滤的delegate
 *
 */
public class EventFilterDelegate extends View.AccessibilityDelegate {
    /**
     * A click event a child asks to send is dropped here and never reaches the default
     * handling.
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(@NonNull ViewGroup host, @NonNull View child,
                                                   @NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            return false;
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}

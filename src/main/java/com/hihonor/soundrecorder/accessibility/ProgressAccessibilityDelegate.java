/*
 * Seek-bar accessibility delegate that drops window-content-changed events except while the user
 * drags the thumb. Callers report the start and end of a drag through the two tracking methods,
 * which move a three-value state that the event filter reads.
 */
package com.hihonor.soundrecorder.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.hihonor.uikit.hwseekbar.widget.HwSeekBar;

public class ProgressAccessibilityDelegate extends HwSeekBar.HwSeekbarAccessibilityDelegate {
    private static final int TALK_BACK_DISABLE = 0;
    private static final int TALK_BACK_START_TRACKING = 2;
    private static final int TALK_BACK_STOP_TRACKING = 1;

    /**
     * Starts disabled, so content-changed events are dropped until a drag begins.
     */
    private int mTalkBackState = TALK_BACK_DISABLE;

    public ProgressAccessibilityDelegate(HwSeekBar hwSeekBar) {
        // Qualified superclass call, needed because the parent delegate is an inner class bound to
        // the given seek bar instance.
        hwSeekBar.super();
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (host == null || event == null) {
            return;
        }
        int eventType = event.getEventType();
        if (mTalkBackState == TALK_BACK_DISABLE && eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return;
        }
        // After a drag ends, exactly one more event of any type passes, then the state returns to
        // disabled and content-changed events are dropped again.
        if (mTalkBackState == TALK_BACK_STOP_TRACKING) {
            mTalkBackState = TALK_BACK_DISABLE;
        }

        super.sendAccessibilityEventUnchecked(host, event);
    }

    public void onStartTrackingTouch() {
        mTalkBackState = TALK_BACK_START_TRACKING;
    }

    public void onStopTrackingTouch() {
        mTalkBackState = TALK_BACK_STOP_TRACKING;
    }
}

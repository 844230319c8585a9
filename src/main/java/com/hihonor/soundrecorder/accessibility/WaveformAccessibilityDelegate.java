/*
 * Exposes a host view's virtual children to accessibility services so that each child can be read
 * and take accessibility focus on its own. The delegate creates a node provider lazily, and
 * subclasses supply the child ids and fill in each child's node and event. Node requests and
 * actions are routed by id: View.NO_ID means the host and any other id means a child. The provider
 * tracks one focused child at a time, using Integer.MIN_VALUE as "none", and sends focused and
 * cleared events for it through the host's parent.
 */
package com.hihonor.soundrecorder.accessibility;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class WaveformAccessibilityDelegate extends View.AccessibilityDelegate {
    private static final String TAG = "PlaybackDelegate";

    /**
     * Created on first request and then reused, so the tracked focus survives repeated calls.
     */
    private AccessibilityNodeProvider mAccessibilityNodeProvider;

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        if (mAccessibilityNodeProvider == null) {
            mAccessibilityNodeProvider = new NodeProvider(host);
            // Makes the host reachable as an accessibility node; an explicit importance other than
            // auto is left unchanged.
            host.setFocusable(true);
            if (ViewCompat.getImportantForAccessibility(host)
                    == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                ViewCompat.setImportantForAccessibility(host,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        return mAccessibilityNodeProvider;
    }

    public class NodeProvider extends AccessibilityNodeProvider {
        private final AccessibilityManager mManager;
        /**
         * Inverted rectangle (left past right, top past bottom) with no area, set as a child's
         * default bounds before the subclass populates the node.
         */
        private final Rect mInvalidParentBounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE);
        private View mHost;
        /**
         * Id of the child holding accessibility focus, or Integer.MIN_VALUE when none; read by
         * findFocus and createNodeForChild and changed only by the request and clear paths.
         */
        private int mAccessibilityFocusedVirtualViewId = Integer.MIN_VALUE;

        private NodeProvider(@NonNull View view) {
            this.mHost = view;
            // May be null; every use checks it before reading its state.
            this.mManager = AppUtils.getAccessibilityService();
        }

        @Override
        public @NonNull
        AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            if (virtualViewId == View.NO_ID) {
                return createNodeForHost();
            } else {
                return createNodeForChild(virtualViewId);
            }
        }

        @Override
        public boolean performAction(int virtualViewId, int action, @Nullable Bundle arguments) {
            if (virtualViewId == View.NO_ID) {
                return performActionForHost(action, arguments);
            } else {
                return performActionForChild(virtualViewId, action);
            }
        }

        @Override
        public @Nullable
        AccessibilityNodeInfo findFocus(int focus) {
            // Only accessibility focus is tracked, so a request for input focus, or a state with
            // no focused child, gives null.
            int focusedId = focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY
                    ? mAccessibilityFocusedVirtualViewId : Integer.MIN_VALUE;
            if (focusedId == Integer.MIN_VALUE) {
                return null;
            }
            return createAccessibilityNodeInfo(focusedId);
        }

        private @NonNull
        AccessibilityNodeInfo createNodeForHost() {
            final AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(mHost);
            final ViewParent parent = mHost.getParentForAccessibility();
            if (parent instanceof View) {
                info.setParent((View) parent);
            }
            info.setEnabled(mHost.isEnabled());

            // The subclass fills the list; null entries are removed before each id is added as a
            // virtual child of the host.
            final List<Integer> ids = new ArrayList<>();
            collectVirtualViewIds(ids);
            ids.removeIf(Objects::isNull);
            for (final Integer id : ids) {
                info.addChild(mHost, id);
            }

            return info;
        }

        private @NonNull
        AccessibilityNodeInfo createNodeForChild(int virtualViewId) {
            final AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();

            info.setPackageName(mHost.getContext().getPackageName());
            info.setClassName("android.view.View");
            // Defaults applied before onPopulateNodeForVirtualView, so the subclass can override
            // class, bounds or enabled state.
            info.setBoundsInParent(mInvalidParentBounds);
            info.setBoundsInScreen(mInvalidParentBounds);
            info.setParent(mHost);
            info.setSource(mHost, virtualViewId);
            info.setFocusable(true);
            info.setEnabled(true);

            onPopulateNodeForVirtualView(virtualViewId, info);

            // Only the focused child is marked focused and offered the clear action; building its
            // node keeps the tracked id.
            if (mAccessibilityFocusedVirtualViewId == virtualViewId) {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
                info.setAccessibilityFocused(true);
            } else {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
            }

            return info;
        }

        private boolean performActionForHost(int action, @Nullable Bundle arguments) {
            // Host actions go to the view's normal accessibility action handling.
            return mHost.performAccessibilityAction(action, arguments);
        }

        private boolean performActionForChild(int virtualViewId, int action) {
            switch (action) {
                case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
                    return requestAccessibilityFocus(virtualViewId);
                case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
                    return clearAccessibilityFocus(virtualViewId);
                // Any action besides gaining or clearing accessibility focus is reported as not
                // handled.
                default:
                    return false;
            }
        }

        private boolean requestAccessibilityFocus(int virtualViewId) {
            // Focus is granted only when accessibility and touch exploration are both on;
            // otherwise the request fails.
            if (mManager == null || !mManager.isEnabled() || !mManager.isTouchExplorationEnabled()) {
                HwLog.warn(TAG, "requestAccessibilityFocus: accessibility not enabled.");
                return false;
            }
            // Requesting the child that already has focus returns false and sends no event.
            if (mAccessibilityFocusedVirtualViewId == virtualViewId) {
                return false;
            }
            // clear other focus.
            if (mAccessibilityFocusedVirtualViewId != Integer.MIN_VALUE) {
                clearAccessibilityFocus(mAccessibilityFocusedVirtualViewId);
            }
            mAccessibilityFocusedVirtualViewId = virtualViewId;
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            return true;
        }

        private boolean clearAccessibilityFocus(int virtualViewId) {
            // Clearing an id that is not the focused one returns false and changes nothing.
            if (mAccessibilityFocusedVirtualViewId == virtualViewId) {
                mAccessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                return true;
            }
            return false;
        }

        /**
         * Public so that code holding the provider can announce changes for a child. It skips the
         * "none" sentinel and does nothing while accessibility is off.
         */
        public void sendEventForVirtualView(int virtualViewId, int eventType) {
            if ((virtualViewId != Integer.MIN_VALUE) && mManager != null && mManager.isEnabled()) {
                // The event is dispatched upward through the parent, so a host without a parent
                // sends nothing.
                ViewParent parent = mHost.getParent();
                if (parent == null) {
                    HwLog.warn(TAG, "sendEventForVirtualView: parent is null");
                    return;
                }
                final AccessibilityEvent event = createEvent(virtualViewId, eventType);
                parent.requestSendAccessibilityEvent(mHost, event);
            }
        }

        private @NonNull
        AccessibilityEvent createEvent(int virtualViewId, int eventType) {
            // View.NO_ID builds the event from the host view itself, and any other id builds it
            // from that child's node.
            switch (virtualViewId) {
                case View.NO_ID:
                    return createEventForHost(eventType);
                default:
                    return createEventForChild(virtualViewId, eventType);
            }
        }

        private @NonNull
        AccessibilityEvent createEventForHost(int eventType) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            mHost.onInitializeAccessibilityEvent(event);
            return event;
        }

        private @NonNull
        AccessibilityEvent createEventForChild(int virtualViewId, int eventType) {
            // Builds the child's node first, which also runs onPopulateNodeForVirtualView, so the
            // event carries the same class, package, text and state as the node.
            AccessibilityNodeInfo info = createAccessibilityNodeInfo(virtualViewId);
            final AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            event.setClassName(info.getClassName());
            event.setPackageName(info.getPackageName());
            event.setSource(mHost, virtualViewId);
            event.getText().add(info.getText());
            event.setContentDescription(info.getContentDescription());
            event.setScrollable(info.isScrollable());
            event.setPassword(info.isPassword());
            event.setEnabled(info.isEnabled());
            event.setChecked(info.isChecked());

            // Runs after the copy from the node, so the subclass can replace any of those fields.
            onPopulateEventForVirtualView(virtualViewId, event);

            List<CharSequence> text = event.getText();
            CharSequence contentDescription = event.getContentDescription();
            // Empty text or an empty description is only logged; the event is still returned and
            // sent.
            if (text == null || text.isEmpty()) {
                HwLog.warn(TAG, "createEventForChild: text is empty");
            }
            if (TextUtils.isEmpty(contentDescription)) {
                HwLog.warn(TAG, "createEventForChild: content description is empty");
            }

            return event;
        }
    }

    /**
     * <p>This function should add all clickable id.</p>
     *
     * @param virtualViews List of virtual view ids
     */
    protected abstract void collectVirtualViewIds(@NonNull List<Integer> virtualViews);

    /**
     * <p>
     * This function should setup basic info for a virtual child node
     * (such as parent view, package, content description, or text).
     * </p>
     *
     * @param virtualViewId AccessibilityNodeInfo id(View id)
     * @param node          node instance
     */
    protected abstract void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfo node);

    /**
     * <p>
     * This function should setup basic info for a virtual child view event
     * (such as parent view, package, content description, or text).
     * </p>
     *
     * @param virtualViewId AccessibilityNodeInfo id (View id)
     * @param event         the accessibility event to populate; guaranteed to be non-null
     */
    protected abstract void onPopulateEventForVirtualView(int virtualViewId, @NonNull AccessibilityEvent event);
}

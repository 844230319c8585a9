/*
 * Binds list rows that hold an HnSwipeLayout and gives each layout one OpenTracker listener.
 * Trackers are stored in a WeakHashMap keyed by the layout, so a recycled row keeps its tracker
 * and a discarded layout drops out of the map. getView reuses or generates the row, attaches a
 * tracker once, stamps the row's current position on it, and then calls fillValues. When a layout
 * starts to open, its tracker closes every other tracked layout that is not closed. onOpen and
 * onClose keep the single open position that getOpenItems reports.
 */
package com.hihonor.uikit.hnswipelayout.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the UI kit's swipe adapter (com.hihonor.uikit.hnswipelayout.widget.BaseSwipeAdapter),
 * which no registry serves. A list adapter whose rows hold an HnSwipeLayout: it makes a row with
 * generateView, fills it with fillValues, and keeps at most one row open, closing the others when
 * one opens.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    /**
     * The tracker holds its layout only through a WeakReference. A strong value would keep its own
     * key reachable, and the entry would never clear.
     */
    private final Map<HnSwipeLayout, OpenTracker> mTrackers = new WeakHashMap<>();

    /**
     * Only one position is kept, matching the rule that at most one row is open.
     */
    private int mOpenPosition = -1;

    /**
     * Id of the row's HnSwipeLayout.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : generateView(position, parent);
        // A row whose view for this id is not an HnSwipeLayout is still filled, but it gets no
        // tracker and is never auto-closed.
        View found = view.findViewById(getSwipeLayoutResourceId(position));
        if (found instanceof HnSwipeLayout) {
            HnSwipeLayout layout = (HnSwipeLayout) found;
            OpenTracker tracker = mTrackers.get(layout);
            if (tracker == null) {
                tracker = new OpenTracker(layout);
                mTrackers.put(layout, tracker);
                layout.addSwipeListener(tracker);
            }
            // The position is set on every bind because a recycled row can now show another
            // position.
            tracker.mPosition = position;
        }
        fillValues(position, view);
        return view;
    }

    /**
     * Position of the open row, or -1 when none is open.
     */
    public List<Integer> getOpenItems() {
        // The list always has exactly one element, so a caller must test for -1 rather than for
        // emptiness.
        return Collections.singletonList(mOpenPosition);
    }

    public void closeAllItems() {
        // The loop walks a snapshot of the keys, not the live weak map, while each close() runs.
        for (HnSwipeLayout layout : new ArrayList<>(mTrackers.keySet())) {
            if (layout.getOpenStatus() != HnSwipeLayout.Status.Close) {
                layout.close();
            }
        }
    }

    private class OpenTracker implements HnSwipeLayout.SwipeListener {
        private final WeakReference<HnSwipeLayout> mLayout;

        private int mPosition;

        OpenTracker(HnSwipeLayout layout) {
            mLayout = new WeakReference<>(layout);
        }

        @Override
        public void onStartOpen(HnSwipeLayout layout) {
            for (HnSwipeLayout other : new ArrayList<>(mTrackers.keySet())) {
                // The comparison goes through the weak reference, so only the layout that started
                // opening is spared.
                if (other != mLayout.get() && other.getOpenStatus() != HnSwipeLayout.Status.Close) {
                    other.close();
                }
            }
        }

        @Override
        public void onOpen(HnSwipeLayout layout) {
            mOpenPosition = mPosition;
        }

        @Override
        public void onStartClose(HnSwipeLayout layout) {
        }

        @Override
        public void onClose(HnSwipeLayout layout) {
            // Clears only when this row still owns the slot. If row 2 is open and row 5 opens, row
            // 5's onStartOpen closes row 2, and row 2's later onClose must not wipe the 5 that
            // onOpen stored.
            if (mOpenPosition == mPosition) {
                mOpenPosition = -1;
            }
        }

        @Override
        public void onUpdate(HnSwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(HnSwipeLayout layout, float xvel, float yvel) {
        }

        @Override
        public void onDragThenClose(HnSwipeLayout layout, float progress) {
        }

        @Override
        public void onFull(HnSwipeLayout layout) {
        }

        @Override
        public void onDelete(HnSwipeLayout layout) {
        }
    }
}

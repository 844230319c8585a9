/*
 * The surface's place is kept as mSurfaceOffset, its left edge minus the left padding. onLayout
 * reapplies this offset after each layout so a row keeps its swipe position. Every status is
 * derived from the size of the offset, compared with the drag, limit and full distances. Touch
 * drags go through a ViewDragHelper whose callback clamps the surface to the current edge's range.
 * open(), close() and full() go through slideTo, which jumps at once when the view is not laid out
 * or attached and otherwise steps a smooth slide one frame at a time. Each move ends in
 * onSurfaceMoved, which relays out the bottom view, feeds the animation helper and fires listener
 * transitions by comparing the new status with the last one.
 */
package com.hihonor.uikit.hnswipelayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UI kit's swipe layout (com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout),
 * which no registry serves. Its last child is the surface; addDrag names the bottom view that a drag
 * from an edge uncovers. Dragging the surface (or open(), close(), full()) moves it between closed,
 * open by the bottom view's width, and fully off. In SwipeMode.Delete the surface can be pulled past
 * the limit (half way between open and full); let go there, it slides fully off and the listeners
 * hear onFull and onDelete. The tree's BottomViewAnimationHelper spreads and animates the bottom
 * view's image items while the surface moves. A tap or long press that is no drag goes to the list
 * that holds this row, as an item click or long click.
 */
public class HnSwipeLayout extends FrameLayout {
    /**
     * Whether passing the limit plays the delete animation of the bottom items.
     */
    boolean mDeleteAnimationEnabled = true;

    /**
     * Created in the constructor with DragCallback. It drives both finger drags and the smooth
     * slides started by slideTo.
     */
    private final ViewDragHelper mDragHelper;

    /**
     * Used only to spot taps and long presses that are not drags.
     */
    private final GestureDetector mGestureDetector;

    /**
     * Holds at most one bottom view per edge. Only the view for mCurrentDragEdge is laid out and
     * dragged toward.
     */
    private final Map<DragEdge, View> mDragEdges = new EnumMap<>(DragEdge.class);

    private final List<SwipeListener> mListeners = new ArrayList<>();

    /**
     * Rebuilt by updateBottomViewItems. getBottomViewItems hands out this live list itself.
     */
    private final ArrayList<BottomViewItem> mBottomViewItems = new ArrayList<>();

    /**
     * A reused rectangle for the bottom view's bounds, also passed to the animation helper.
     */
    private final Rect mBottomRect = new Rect();

    /**
     * Created lazily on the first surface move once a bottom view exists.
     */
    private BottomViewAnimationHelper mAnimationHelper;

    private DragEdge mCurrentDragEdge = DragEdge.Right;

    private ShowMode mShowMode = ShowMode.PullOut;

    private SwipeMode mSwipeMode = SwipeMode.Normal;

    private boolean mLeftSwipeEnabled = true;

    private boolean mRightSwipeEnabled = true;

    private boolean mClickToClose;

    /**
     * Set by slideTo and consumed by finishSettling, so onFull and onDelete fire once per full
     * slide and never for open or close.
     */
    private boolean mSettlingToFull;

    /**
     * Negative when the surface moves left, which is the Right edge. With a 200 px wide bottom
     * view, that edge is open at -200.
     */
    private int mSurfaceOffset;

    /**
     * The status seen at the previous move, used to detect transitions.
     */
    private Status mLastStatus = Status.Close;

    private final Runnable mSettleStep = new Runnable() {
        @Override
        public void run() {
            // Passing true makes the helper defer its callbacks. While it reports more to do, the
            // step is reposted for the next frame.
            if (mDragHelper.continueSettling(true)) {
                postOnAnimation(this);
            } else if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
                finishSettling();
            }
        }
    };

    /**
     * Edge from which the bottom view comes in.
     */
    public enum DragEdge {
        Left,
        Right
    }

    /**
     * PullOut moves the bottom view in beside the surface; LayDown leaves it under the surface.
     */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * How far the surface is open. The order matters: each state is further open than the one
     * before.
     */
    public enum Status {
        /**
         * onSurfaceMoved relies on this declaration order through compareTo.
         */
        Close,
        Middle,
        Open,
        Limit
    }

    /**
     * Delete lets the surface be pulled past the limit to delete the row.
     */
    public enum SwipeMode {
        Normal,
        Delete
    }

    /**
     * Told of the moves of the surface.
     */
    public interface SwipeListener {
        void onStartOpen(HnSwipeLayout layout);

        void onOpen(HnSwipeLayout layout);

        void onStartClose(HnSwipeLayout layout);

        void onClose(HnSwipeLayout layout);

        void onUpdate(HnSwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(HnSwipeLayout layout, float xvel, float yvel);

        /**
         * Let go and closing; progress is how far open it was, as a share of the bottom view.
         */
        void onDragThenClose(HnSwipeLayout layout, float progress);

        void onFull(HnSwipeLayout layout);

        void onDelete(HnSwipeLayout layout);
    }

    public HnSwipeLayout(Context context) {
        this(context, null);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // With click-to-close set, a tap on an open row closes it instead of clicking the
                // list item.
                if (mClickToClose && getOpenStatus() != Status.Close) {
                    close();
                } else {
                    performItemClick(false);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                // A long press counts only while the row is closed and not sliding.
                if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING && getOpenStatus() == Status.Close) {
                    performItemClick(true);
                }
            }
        });
    }

    public void addDrag(DragEdge edge, View bottomView) {
        if (edge == null || bottomView == null) {
            return;
        }
        mDragEdges.put(edge, bottomView);
        // The default Right edge stays current once it has a view. Otherwise the edge just added
        // becomes current, so adding only Left switches to Left, and adding Right afterwards keeps
        // Left.
        if (!mDragEdges.containsKey(mCurrentDragEdge)) {
            mCurrentDragEdge = edge;
        }
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return mShowMode;
    }

    public void setSwipeMode(SwipeMode swipeMode) {
        mSwipeMode = swipeMode;
    }

    public boolean isSwipeDeleteEnable() {
        return mSwipeMode == SwipeMode.Delete;
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        mLeftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        mRightSwipeEnabled = enabled;
    }

    public DragEdge getDragEdge() {
        return mCurrentDragEdge;
    }

    /**
     * The last child is drawn on top, which is why it serves as the surface.
     */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return mDragEdges.get(mCurrentDragEdge);
    }

    /**
     * First stop of the surface: the width of the bottom view.
     */
    public int getDragDistance() {
        View bottom = getCurrentBottomView();
        // This is the measured width, so it is 0 before measuring, and open() then slides to 0.
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /**
     * Past this distance a let-go deletes the row: half way from the first stop to fully off.
     */
    public int getDragLimitDistance() {
        // Example with width 1000, no padding and a 200 px bottom view: the limit is 200 + (1000 -
        // 200) / 2 = 600.
        return getDragDistance() + (getDragFullDistance() - getDragDistance()) / 2;
    }

    public int getDragFullDistance() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public Status getOpenStatus() {
        // Same example, in delete mode: offset 0 is Close, 100 is Middle, 300 is Open and 600 or
        // more is Limit. In normal mode it never reaches Limit.
        int offset = Math.abs(mSurfaceOffset);
        if (offset == 0) {
            return Status.Close;
        }
        if (offset < getDragDistance()) {
            return Status.Middle;
        }
        return isSwipeDeleteEnable() && offset >= getDragLimitDistance() ? Status.Limit : Status.Open;
    }

    /**
     * Collects the visible image views of the current bottom view, in layout order. In delete
     * mode the last one is the delete item.
     */
    public void updateBottomViewItems() {
        mBottomViewItems.clear();
        View bottom = getCurrentBottomView();
        if (bottom != null) {
            collectImageViews(bottom);
        }
        // BottomViewItem fields are final, so the last entry is replaced by a copy that carries
        // the delete flag.
        if (isSwipeDeleteEnable() && !mBottomViewItems.isEmpty()) {
            int last = mBottomViewItems.size() - 1;
            mBottomViewItems.set(last, new BottomViewItem(mBottomViewItems.get(last).getView(), true));
        }
    }

    public ArrayList<BottomViewItem> getBottomViewItems() {
        return mBottomViewItems;
    }

    public BottomViewItem getDeleteItem() {
        for (BottomViewItem item : mBottomViewItems) {
            if (item.isDeleteItem()) {
                return item;
            }
        }
        return null;
    }

    public void open() {
        // For the Right edge the target is negative, for example -200.
        slideTo(openSign() * getDragDistance(), false);
    }

    public void close() {
        slideTo(0, false);
    }

    /**
     * Slides the surface fully off; then the listeners hear onFull, and onDelete in delete mode.
     */
    public void full() {
        slideTo(openSign() * getDragFullDistance(), true);
    }

    private int openSign() {
        return mCurrentDragEdge == DragEdge.Right ? -1 : 1;
    }

    private boolean isSwipeEnabled() {
        if (getSurfaceView() == null || getCurrentBottomView() == null) {
            return false;
        }
        return mCurrentDragEdge == DragEdge.Left ? mLeftSwipeEnabled : mRightSwipeEnabled;
    }

    private void slideTo(int offset, boolean toFull) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        mSettlingToFull = toFull;
        // Without layout or a window there is nothing to animate. The surface is shifted by the
        // difference from its current offset, listeners are told, and any full notice goes out at
        // once.
        if (!isLaidOut() || !isAttachedToWindow()) {
            surface.offsetLeftAndRight(offset - mSurfaceOffset);
            onSurfaceMoved(surface.getLeft());
            finishSettling();
            return;
        }
        // smoothSlideViewTo returns false when the surface is already at the target, so the step
        // is skipped and the notice is sent now.
        if (mDragHelper.smoothSlideViewTo(surface, getPaddingLeft() + offset, surface.getTop())) {
            // Removing a queued step first keeps two step chains from running at the same frame
            // rate.
            removeCallbacks(mSettleStep);
            postOnAnimation(mSettleStep);
        } else {
            finishSettling();
        }
    }

    private void finishSettling() {
        if (!mSettlingToFull) {
            return;
        }
        mSettlingToFull = false;
        // Listeners are called from a snapshot, so one that adds another listener does not break
        // the loop.
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            listener.onFull(this);
        }
        if (isSwipeDeleteEnable()) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onDelete(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout puts the surface back at its unshifted place, so the saved offset must be
        // reapplied.
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(mSurfaceOffset);
        }
        layoutBottomView();
    }

    private void layoutBottomView() {
        View surface = getSurfaceView();
        View bottom = getCurrentBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        int width = bottom.getMeasuredWidth();
        int left;
        if (mShowMode == ShowMode.PullOut) {
            // In PullOut mode the bottom view follows the surface. For the Right edge with the
            // surface at -200 in a 1000 px row, the bottom view starts at 800.
            left = mCurrentDragEdge == DragEdge.Right ? surface.getRight() : surface.getLeft() - width;
        } else {
            // In LayDown mode the bottom view stays fixed against the edge while the surface
            // uncovers it.
            left = mCurrentDragEdge == DragEdge.Right ? getWidth() - getPaddingRight() - width : getPaddingLeft();
        }
        // The top and bottom come from the FrameLayout's own layout; only the horizontal bounds
        // change.
        mBottomRect.set(left, bottom.getTop(), left + width, bottom.getBottom());
        bottom.layout(mBottomRect.left, mBottomRect.top, mBottomRect.right, mBottomRect.bottom);
        if (mAnimationHelper != null) {
            mAnimationHelper.resetBottomViewPosition(mBottomRect);
        }
    }

    private void onSurfaceMoved(int surfaceLeft) {
        // The offset must be updated before getOpenStatus, which reads it.
        mSurfaceOffset = surfaceLeft - getPaddingLeft();
        layoutBottomView();
        if (mAnimationHelper == null && getCurrentBottomView() != null) {
            mAnimationHelper = new BottomViewAnimationHelper(this);
        }
        if (mAnimationHelper != null) {
            mAnimationHelper.onViewPositionChanged(surfaceLeft);
        }
        Status status = getOpenStatus();
        List<SwipeListener> listeners = new ArrayList<>(mListeners);
        // Several callbacks can fire in one pass. Close to Open fires onStartOpen and then onOpen;
        // Close to Middle fires only onStartOpen; Open to Middle fires onStartClose; Open or
        // Middle to Close fires onClose; Limit to Open fires nothing.
        if (status != mLastStatus) {
            for (SwipeListener listener : listeners) {
                if (mLastStatus == Status.Close) {
                    listener.onStartOpen(this);
                }
                if (status == Status.Close) {
                    listener.onClose(this);
                } else if (status.compareTo(Status.Open) >= 0 && mLastStatus.compareTo(Status.Open) < 0) {
                    listener.onOpen(this);
                } else if (status == Status.Middle && mLastStatus.compareTo(Status.Open) >= 0) {
                    listener.onStartClose(this);
                }
            }
        }
        for (SwipeListener listener : listeners) {
            // onUpdate fires on every move, even without a status change, and its top offset is
            // always 0.
            listener.onUpdate(this, mSurfaceOffset, 0);
        }
        mLastStatus = status;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isSwipeEnabled()) {
            return false;
        }
        // The detector sees the down here because a child may consume the rest of the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A copy marked as cancel resets the detector when the gesture ends, which drops its
            // pending long press.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mGestureDetector.onTouchEvent(cancel);
            cancel.recycle();
        }
        // With click-to-close set, a touch on the surface of an open row is taken here, so the tap
        // closes the row rather than reaching the surface's children.
        if (mClickToClose && getOpenStatus() != Status.Close && isOnSurface(event)) {
            return true;
        }
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSwipeEnabled()) {
            return super.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        mDragHelper.processTouchEvent(event);
        // Once a real drag has moved the surface, the parent list is asked not to intercept, so it
        // cannot steal the gesture for scrolling.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && mSurfaceOffset != 0) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private boolean isOnSurface(MotionEvent event) {
        View surface = getSurfaceView();
        return surface != null && event.getX() >= surface.getLeft() && event.getX() < surface.getRight();
    }

    /**
     * Hands a tap or long press to the list that holds this row.
     */
    private void performItemClick(boolean longClick) {
        View row = this;
        ViewParent parent = getParent();
        // The walk stops at the list's direct child, which is the row view whose position is
        // looked up.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView)) {
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        long id = list.getItemIdAtPosition(position);
        if (!longClick) {
            list.performItemClick(row, position, id);
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        }
    }

    private void collectImageViews(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != VISIBLE) {
            return;
        }
        if (view instanceof ImageView) {
            mBottomViewItems.add(new BottomViewItem((ImageView) view, false));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectImageViews(group.getChildAt(i));
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && isSwipeEnabled();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragFullDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example with width 1000, no padding, a 200 px bottom view and the Right edge: normal
            // mode allows -200 to 0, and delete mode allows -1000 to 0.
            int reach = isSwipeDeleteEnable() ? getDragFullDistance() : getDragDistance();
            int min = mCurrentDragEdge == DragEdge.Right ? getPaddingLeft() - reach : getPaddingLeft();
            int max = mCurrentDragEdge == DragEdge.Right ? getPaddingLeft() : getPaddingLeft() + reach;
            int position = Math.max(min, Math.min(max, left));
            if (isSwipeDeleteEnable() && mAnimationHelper != null) {
                // The helper may change the position it computes, so the result is clamped again.
                position = Math.max(min, Math.min(max, mAnimationHelper.computeBottomPosition(position, dx)));
            }
            return position;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical movement is locked at the current top.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onSurfaceMoved(left);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onHandRelease(HnSwipeLayout.this, xvel, yvel);
            }
            int offset = Math.abs(mSurfaceOffset);
            float openVelocity = openSign() * xvel;
            // Limit occurs only in delete mode, so only there does a let-go slide the row fully
            // off.
            if (getOpenStatus() == Status.Limit) {
                full();
            } else if (openVelocity > mDragHelper.getMinVelocity()
                    || (openVelocity >= -mDragHelper.getMinVelocity() && offset > getDragDistance() / 2)) {
                open();
            } else {
                // Example: a release at 80 of 200 gives 0.4. Nothing is reported when the surface
                // had not moved.
                float progress = getDragDistance() == 0 ? 0f : offset / (float) getDragDistance();
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    if (offset != 0) {
                        listener.onDragThenClose(HnSwipeLayout.this, progress);
                    }
                }
                close();
            }
        }
    }
}

/*
 * Moves the bottom views of HnSwipeLayout as its surface view is dragged sideways.
 * computeBottomPosition slows a drag once it passes the drag distance. onViewPositionChanged sizes
 * the current bottom view to the gap beside the surface view, then spreads its items, animates the
 * delete item, or resets them. Each move compares mStatus, the open status saved at the end of the
 * previous call, with the layout's current status, so crossing the Limit status in either
 * direction starts an AnimatorSet once. The checks rely on the declaration order of
 * HnSwipeLayout.Status through compareTo.
 */
package com.hihonor.uikit.hnswipelayout.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.hihonor.dynamicanimation.util.DynamicCurveRate;

import java.util.ArrayList;
import java.util.List;

/**
 * HnSwipeLayout辅助类，用于底部视图的动画效果
 */
public class BottomViewAnimationHelper {
    /**
     * Loaded once in the constructor and applied to every child of both the delete and the restore
     * animation sets.
     */
    private Interpolator mInterpolator;

    /**
     * Open status saved after the last layout pass. It is compared with the current status to
     * detect crossings of Limit and drops back to Middle.
     */
    private HnSwipeLayout.Status mStatus = HnSwipeLayout.Status.Close;

    @NonNull
    private HnSwipeLayout mSwipeLayout;

    /**
     * The layout's item list, read again on every horizontal position change.
     */
    @NonNull
    private ArrayList<BottomViewItem> mBottomViewItems;

    /**
     * Shared by the delete and restore animations. The move, show and reset paths check it before
     * touching views and either back off or cancel it, depending on mDeleteAnimationEnabled.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * 底部视图需要移动的距离
     */
    float mDeltaX = 0;

    /**
     * 上一次的移动距离，用于按动画进度插值
     */
    float mLastDeltaX = 0;

    /**
     * The 200 ms animator from 0 to 1 inside mAnimatorSet. resetItems reads its fraction to blend
     * the delete item's translation starting from mLastDeltaX.
     */
    ValueAnimator mProgressAnimator;

    /**
     * 前景视图
     */
    private View mSurfaceView;

    /**
     * 底部视图，即当前Show的底部视图
     */
    private View mBottomView;

    /**
     * Built anew on each slowed drag from the full drag distance with a factor of 2.
     */
    private DynamicCurveRate mCurveRate;

    /**
     * 更新底部视图项并加载插值器
     *
     * @param swipeLayout 左右滑动layout
     */
    public BottomViewAnimationHelper(@NonNull HnSwipeLayout swipeLayout) {
        // The layout refreshes its items before the list is read, so the helper starts from the
        // refreshed list.
        mSwipeLayout = swipeLayout;
        mSwipeLayout.updateBottomViewItems();
        mBottomViewItems = mSwipeLayout.getBottomViewItems();
        mInterpolator = AnimationUtils.loadInterpolator(
            mSwipeLayout.getContext(), R.anim.cubic_bezier_interpolator_type_20_80);
    }

    /**
     * 计算bottomViewPosition的位置
     *
     * @param top 拖动后的left位置
     * @param dy  水平拖动的增量
     * @return 返回bottomViewPosition的位置
     */
    public int computeBottomPosition(int top, int dy) {
        HnLog.debug("left = " + top + " dx = " + dy);
        // With no surface view, the proposed position is returned unchanged.
        mSurfaceView = mSwipeLayout.getSurfaceView();
        if (mSurfaceView == null) {
            return top;
        }

        HnSwipeLayout.DragEdge edge = mSwipeLayout.getDragEdge();
        // Slowing applies only once the new left passes the drag distance. For a Left edge that
        // means beyond paddingLeft + dragDistance, and for a Right edge below paddingLeft -
        // dragDistance. Inside that range the drag moves one to one.
        if (((edge == HnSwipeLayout.DragEdge.Right && top < mSwipeLayout.getPaddingLeft()
            - mSwipeLayout.getDragDistance()) || (edge == HnSwipeLayout.DragEdge.Left
            && top > mSwipeLayout.getPaddingLeft() + mSwipeLayout.getDragDistance()))) {
            mCurveRate = new DynamicCurveRate(mSwipeLayout.getDragFullDistance(), 2.0f);
            // How far the surface view's current left already lies beyond the same boundary. Its
            // absolute value selects the rate.
            int surfaceViewLeftDistance;
            if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
                surfaceViewLeftDistance = mSurfaceView.getLeft() - (mSwipeLayout
                    .getPaddingLeft() + mSwipeLayout.getDragDistance());
            } else {
                surfaceViewLeftDistance = mSurfaceView.getLeft()
                    - (mSwipeLayout.getPaddingLeft() - mSwipeLayout.getDragDistance());
            }

            HnLog.debug("distance = " + surfaceViewLeftDistance);
            float rate = mCurveRate.getRate(Math.abs(surfaceViewLeftDistance));
            // This step's dy is taken back and added again scaled by rate, then rounded by adding
            // 0.5 and truncating. Example: Left edge, top 300, dy 10, rate 0.4 gives 300 - 10 + 4
            // + 0.5 = 294.5, which returns 294.
            int ret = (int) (top - dy + dy * rate + 0.5f);
            HnLog.debug("ret = " + ret + " rate = " + rate);
            return ret;
        }

        return top;
    }

    /**
     * onViewPositionChanged改变
     *
     * @param fromXvelocity 前景视图的left位置
     */
    public void onViewPositionChanged(int fromXvelocity) {
        // Only horizontal edges are handled; any other edge leaves the views and mStatus
        // untouched.
        if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left
            || mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Right) {
            mSwipeLayout.updateBottomViewItems();
            mBottomViewItems = mSwipeLayout.getBottomViewItems();
            mSurfaceView = mSwipeLayout.getSurfaceView();
            mBottomView = mSwipeLayout.getCurrentBottomView();
            if (mSurfaceView == null || mBottomView == null) {
                return;
            }
            // leftDistance and rightDistance bound the gap the surface view has opened. For a Left
            // edge it runs from the left padding to the surface's left. For a Right edge it runs
            // from the surface's right to the inner right edge.
            int leftDistance;
            if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
                leftDistance = mSwipeLayout.getPaddingLeft();
            } else {
                leftDistance = mSurfaceView.getRight();
            }
            int rightDistance;
            if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
                rightDistance = mSurfaceView.getLeft();
            } else {
                rightDistance = mSwipeLayout.getWidth() - mSwipeLayout.getPaddingRight();
            }

            int distance = rightDistance - leftDistance; // 底部视图需要移动的距离

            // Past the drag distance, the items either follow the status-driven delete flow or
            // simply spread out. Inside it they go back to rest.
            if (isOverDragDistance(fromXvelocity)) {
                if (mSwipeLayout.isSwipeDeleteEnable()) {
                    animateByStatus(distance);
                } else {
                    moveNormalItems(distance);
                }
            } else {
                resetItems();
            }

            // The bottom view is stretched to exactly that gap on every move, so its width equals
            // distance.
            mBottomView.layout(
                leftDistance, mBottomView.getTop(), rightDistance, mBottomView.getBottom());

            // Saved last so that the next call's transition checks compare against this pass.
            mStatus = mSwipeLayout.getOpenStatus();
        }
    }

    /**
     * 重置底部位置
     *
     * @param bottomViewPosition 移动后边界四点的位置
     */
    public void resetBottomViewPosition(Rect bottomViewPosition) {
        if (bottomViewPosition == null) {
            HnLog.error("rect is null");
            return;
        }
        // Runs only when the status has just fallen from above Middle to Middle in LayDown mode.
        // Items are reset before the bottom view takes the given rectangle.
        if (mStatus.compareTo(HnSwipeLayout.Status.Middle) > 0
            && mSwipeLayout.getOpenStatus() == HnSwipeLayout.Status.Middle
            && mSwipeLayout.getShowMode() == HnSwipeLayout.ShowMode.LayDown) {
            resetItems();
            mBottomView.layout(bottomViewPosition.left, bottomViewPosition.top,
                bottomViewPosition.right, bottomViewPosition.bottom);
            mStatus = mSwipeLayout.getOpenStatus();
        }
    }

    /* 判断是否是向左 or 向右滑动，且超过了dragDistance */
    private boolean isOverDragDistance(int fromXvelocity) {
        boolean overDragDistance = false;
        // Uses the same thresholds as computeBottomPosition, with fromXvelocity taken as the
        // surface view's left. Edges other than Left and Right never count as over.
        switch (mSwipeLayout.getDragEdge()) {
            case Left:
                if (fromXvelocity > mSwipeLayout.getPaddingLeft() + mSwipeLayout.getDragDistance()) {
                    overDragDistance = true;
                } else {
                    overDragDistance = false;
                }
                break;
            case Right:
                if (fromXvelocity
                    < mSwipeLayout.getPaddingLeft() - mSwipeLayout.getDragDistance()) {
                    overDragDistance = true;
                } else {
                    overDragDistance = false;
                }
                break;
            default:
                overDragDistance = false;
        }
        return overDragDistance;
    }

    /**
     * 根据打开状态的变化进行对应动画：
     * 越过限制距离时播放删除动画
     * 从限制距离退回时播放恢复动画
     * 保持在限制距离以上时显示删除图标
     * 其余情况为常态滑动
     *
     * @param distance 底部视图需要移动的距离
     */
    private void animateByStatus(int distance) {
        // The transition checks come first, so each crossing of Limit starts its animation only
        // once. While the status stays at or above Limit, showDeleteTarget repositions the icon on
        // every move.
        if (isOpeningPastLimit()) {
            playDeleteAnimation(distance);
        } else if (isClosingFromLimit()) {
            playRestoreAnimation(distance);
        } else if (mSwipeLayout.getOpenStatus().compareTo(HnSwipeLayout.Status.Limit) >= 0) {
            showDeleteTarget(distance);
        } else {
            moveAllItems(distance);
        }
    }

    /**
     * Spreads every item by its share of the overshoot at full opacity. Used when swipe-delete is
     * off, so there is no delete-item or animator handling.
     */
    private void moveNormalItems(int distance) {
        // The overshoot past the drag distance, which is what the items share out.
        int currentBottomDistance = distance - mSwipeLayout.getDragDistance();
        int itemSize = mBottomViewItems.size();

        double rateScale = 0;
        if (itemSize > 1) {
            // Item i moves by 0.2 * 3^((n-1-i)/(n-1)) of the overshoot, so the first item gets 0.6
            // and the last gets 0.2. Three items get 0.6, about 0.35 and 0.2. A single item gets
            // 0.2 because rateScale stays 0.
            rateScale = Math.log(3) / (itemSize - 1);
        }

        for (int i = 0; i < itemSize; i++) {
            View curBottomView = mBottomViewItems.get(i).getView();
            int curRightDistance = mSwipeLayout.getDragDistance() - curBottomView.getRight();
            int curLeftDistance = curBottomView.getLeft();
            double rate = Math.exp((itemSize - 1 - i) * rateScale) * 0.2f;
            HnLog.debug("distance = " + currentBottomDistance + " rate = " + rate);
            // Example: distance 300, drag distance 200, overshoot 100. For a Left edge the first
            // of three items gets tmpDistance 60 and a translation of 60 - 100 = -40; the last
            // gets 20 and -80.
            int tmpDistance = (int) (currentBottomDistance * rate + 0.5f);
            int targetRightDistance = distance - curBottomView.getWidth() - (curRightDistance
                + tmpDistance);
            float targetLeftDistance;
            if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
                targetLeftDistance = tmpDistance - currentBottomDistance;
            } else {
                targetLeftDistance = targetRightDistance - curLeftDistance;
            }

            // After the loop, mDeltaX holds the last item's translation.
            mDeltaX = targetLeftDistance;
            curBottomView.setTranslationX(targetLeftDistance);
            curBottomView.setAlpha(1.0f);
        }
    }

    /**
     * Same spread as moveNormalItems, also covering the delete item while below Limit. The delete
     * item gets a translation and a drawable progress that grow with the overshoot. A running
     * AnimatorSet is either yielded to or cancelled.
     */
    private void moveAllItems(int distance) {
        HnLog.begin();
        int currentBottomDistance = distance - mSwipeLayout.getDragDistance();
        int itemSize = mBottomViewItems.size();

        double rateScale = 0;
        if (itemSize > 1) {
            rateScale = Math.log(3) / (itemSize - 1);
        }

        for (int i = 0; i < itemSize; i++) {
            if (mBottomViewItems.get(i) == null) {
                HnLog.warn("Bottom view item is null");
                continue;
            }
            View curBottomView = mBottomViewItems.get(i).getView();
            int curRightDistance = mSwipeLayout.getDragDistance() - curBottomView.getRight();
            int curLeftDistance = curBottomView.getLeft();

            double rate = Math.exp((itemSize - 1 - i) * rateScale) * 0.2f;
            int tmpDistance = (int) (currentBottomDistance * rate + 0.5f);

            int targetRightDistance = distance - curBottomView.getWidth() - (curRightDistance
                + tmpDistance);
            float targetLeftDistance;
            if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
                targetLeftDistance = tmpDistance - currentBottomDistance;
            } else {
                targetLeftDistance = targetRightDistance - curLeftDistance;
            }

            // The delete item's offset is only stored here. It is applied after the animator
            // check, so a running delete animation keeps control of it.
            if (mBottomViewItems.get(i).isDeleteItem()) {
                mDeltaX = targetLeftDistance;
            } else {
                curBottomView.setTranslationX(targetLeftDistance);
            }

            // While the set runs with mDeleteAnimationEnabled, the rest of this item's update is
            // skipped. With it disabled, the set is cancelled and the spread wins, and later items
            // in the loop then see it stopped.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                if (mSwipeLayout.mDeleteAnimationEnabled) {
                    continue;
                }
                mAnimatorSet.cancel();
            }

            if (mBottomViewItems.get(i).isDeleteItem()) {
                if (mBottomViewItems.get(i).getDeleteDrawable() == null) {
                    HnLog.error("Delete drawable is null");
                    continue;
                }
                curBottomView.setTranslationX(targetLeftDistance);
                // Progress rises from 0 at the drag distance to 1 at the drag limit and is halved,
                // so the drawable stops at its midpoint. Example: drag 200, limit 400 and
                // overshoot 100 give 0.5, then setProgress(0.25).
                float progress = (float) currentBottomDistance / (mSwipeLayout.getDragLimitDistance() - mSwipeLayout
                    .getDragDistance());
                mBottomViewItems.get(i).getDeleteDrawable().setProgress(progress * 0.5f);
                // Resetting the scale to 1 undoes the 1.1 that showDeleteTarget applies.
                curBottomView.setScaleX(1);
                curBottomView.setScaleY(1);
            } else {
                curBottomView.setAlpha(1.0f);
            }
        }
        HnLog.end();
    }

    /**
     * 状态从未达到限制距离变为达到限制距离时，播放删除item的动画
     *
     * @param distance 底部视图需要移动的距离
     */
    private void playDeleteAnimation(int distance) {
        HnLog.begin();
        // The old set is cancelled and replaced before the delete item is checked. An early return
        // therefore leaves a fresh, unstarted set in mAnimatorSet.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        int itemSize = mBottomViewItems.size();

        BottomViewItem deleteItem = mSwipeLayout.getDeleteItem();

        if (deleteItem == null || deleteItem.getDeleteDrawable() == null) {
            HnLog.error("Delete item or delete drawable is null");
            return;
        }
        // Progress 0.5 is set even when the animation is disabled. In DeleteDrawable that means
        // the head fully turned and the body still at its starting angle.
        deleteItem.getDeleteDrawable().setProgress(0.5f);

        if (!mSwipeLayout.mDeleteAnimationEnabled) {
            return;
        }

        ImageView deleteImageView = deleteItem.getView();
        int originLeftDistance;
        if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
            originLeftDistance = distance + deleteImageView.getLeft() - mBottomView.getWidth();
        } else {
            originLeftDistance = deleteImageView.getLeft();
        }
        // currentLeftDistance is the left that centres the icon in the gap, so mDeltaX is the
        // shift from its laid-out position to the centre. Example: distance 300, icon width 60,
        // Right edge, icon left 20 give 120 - 20 = 100.
        int targetWidth = distance - deleteImageView.getWidth();
        int currentLeftDistance = targetWidth / 2;
        // The previous target is kept before mDeltaX is overwritten. The update listener receives
        // this helper along with the icon.
        mLastDeltaX = mDeltaX;
        mDeltaX = currentLeftDistance - originLeftDistance;

        // 创建一个属性动画,用于记录平移动画的进度
        mProgressAnimator = ValueAnimator.ofFloat(0, 1);
        mProgressAnimator.setDuration(200L);
        mProgressAnimator.addUpdateListener(new DeleteAnimationUpdateListener(this, deleteImageView));
        animators.add(mProgressAnimator);

        // Every item except the last in the list fades from its current alpha to 0 over 50 ms
        // while the progress animator runs for 200 ms.
        for (int i = 0; i < itemSize - 1; i++) {
            if (mBottomViewItems.get(i) == null) {
                continue;
            }
            View curBottomView = mBottomViewItems.get(i).getView();
            float startAlpha = curBottomView.getAlpha();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(curBottomView, "alpha",
                startAlpha, 0.0f);
            alphaAnimator.setDuration(50L);
            animators.add(alphaAnimator);
        }

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.setInterpolator(mInterpolator);
        mAnimatorSet.start();
        HnLog.end();
    }

    /**
     * 状态从达到限制距离变为未达到限制距离时，需要回归原样的动画
     *
     * @param distance 底部视图需要移动的距离
     */
    private void playRestoreAnimation(int distance) {
        HnLog.begin();
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        BottomViewItem deleteItem = mSwipeLayout.getDeleteItem();
        if (deleteItem == null || deleteItem.getDeleteDrawable() == null) {
            HnLog.error("Delete item or delete drawable is null");
            return;
        }

        // Unlike the delete path, the drawable progress here follows the overshoot, halved as in
        // moveAllItems, instead of being fixed at 0.5.
        int currentBottomDistance = distance - mSwipeLayout.getDragDistance();
        float progress = (float) currentBottomDistance / (mSwipeLayout.getDragLimitDistance() - mSwipeLayout.getDragDistance());
        HnLog.debug("progress = " + progress);
        deleteItem.getDeleteDrawable().setProgress(progress * 0.5f);

        if (!mSwipeLayout.mDeleteAnimationEnabled) {
            return;
        }

        View deleteImageView = deleteItem.getView();

        int curRightDistance = mSwipeLayout.getDragDistance() - deleteImageView.getRight();
        int curLeftDistance = deleteImageView.getLeft();

        // The fixed rate 0.2 equals the rate moveAllItems gives the last item. The target is
        // therefore the spot the normal spread would give that item.
        int tmpDistance = (int) (0.2f * currentBottomDistance + 0.5f);
        int targetRightDistance = distance - deleteImageView.getWidth() - (curRightDistance
            + tmpDistance);
        float targetLeftDistance;
        if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
            targetLeftDistance = tmpDistance - currentBottomDistance;
        } else {
            targetLeftDistance = targetRightDistance - curLeftDistance;
        }
        mLastDeltaX = mDeltaX;
        mDeltaX = targetLeftDistance;

        // 创建一个属性动画,用于记录平移动画的进度
        mProgressAnimator = ValueAnimator.ofFloat(0, 1);
        mProgressAnimator.setDuration(200L);
        mProgressAnimator.addUpdateListener(new RestoreAnimationUpdateListener(this, deleteImageView));
        animators.add(mProgressAnimator);

        int itemSize = mBottomViewItems.size();
        // The other items fade back to full opacity from their current alpha.
        for (int i = 0; i < itemSize - 1; i++) {
            View curBottomView = mBottomViewItems.get(i).getView();
            float startAlpha = curBottomView.getAlpha();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(curBottomView, "alpha",
                startAlpha, 1.0f);
            alphaAnimator.setDuration(50L);
            animators.add(alphaAnimator);
        }

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.setInterpolator(mInterpolator);
        mAnimatorSet.start();
        HnLog.end();
    }

    /* 当打开距离超过限制距离（第二档）时触发 */
    private void showDeleteTarget(int distance) {
        HnLog.begin();

        int itemSize = mBottomViewItems.size();

        BottomViewItem deleteItem = mSwipeLayout.getDeleteItem();
        if (deleteItem == null || deleteItem.getDeleteDrawable() == null) {
            HnLog.error("Delete item or delete drawable is null");
            return;
        }

        ImageView deleteImageView = mSwipeLayout.getDeleteItem().getView();

        int originLeftDistance; // 删除图标距离底部View左边界的距离
        if (mSwipeLayout.getDragEdge() == HnSwipeLayout.DragEdge.Left) {
            originLeftDistance = distance + deleteImageView.getLeft() - mBottomView.getWidth();
        } else {
            originLeftDistance = deleteImageView.getLeft();
        }
        HnLog.debug("originLeftDistance = " + originLeftDistance);

        // The width uses the icon's current scaleX, so centring accounts for the 1.1 enlargement.
        // Example: distance 300 and a 60-wide icon at 1.1 give 300 - 66 = 234 and a centred left
        // of 117.
        int targetWidth = distance - (int) (deleteImageView.getWidth() * deleteImageView.getScaleX());
        int currentLeftDistance = (int) (targetWidth / 2 + 0.5f);
        HnLog.debug("targetWidth = " + distance);
        HnLog.debug("currentLeftDistance = " + currentLeftDistance);

        // Refreshed before the running-animation check, so mDeltaX holds the latest centred offset
        // even when this call returns early.
        mDeltaX = currentLeftDistance - originLeftDistance;

        // With delete animation enabled, a running set is left alone. Otherwise it is cancelled
        // and the final state is applied directly.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            if (mSwipeLayout.mDeleteAnimationEnabled) {
                return;
            }
            mAnimatorSet.cancel();
        }

        deleteImageView.setTranslationX(mDeltaX);
        HnLog.debug("setTranslationX mDeltaX = " + mDeltaX);

        deleteItem.getDeleteDrawable().setProgress(0.5f);
        deleteImageView.setScaleX(1.1f);
        deleteImageView.setScaleY(1.1f);

        // Every item except the last is hidden.
        for (int i = 0; i < itemSize - 1; i++) {
            if (mBottomViewItems.get(i) == null) {
                HnLog.warn("Bottom view item is null");
                continue;
            }
            View curBottomView = mBottomViewItems.get(i).getView();
            curBottomView.setAlpha(0.0f);
        }
        HnLog.end();
    }

    /**
     * True only on the move where the status drops from at or above Limit to below it.
     */
    private boolean isClosingFromLimit() {
        return mStatus.compareTo(HnSwipeLayout.Status.Limit) >= 0
            && mSwipeLayout.getOpenStatus().compareTo(HnSwipeLayout.Status.Limit) < 0;
    }

    /* 重置底部视图的位置 */
    private void resetItems() {
        HnLog.begin();
        int itemSize = mBottomViewItems.size();
        for (int i = 0; i < itemSize; i++) {
            if (mBottomViewItems.get(i) == null) {
                HnLog.warn("Bottom view item is null");
                continue;
            }
            View curBottomView = mBottomViewItems.get(i).getView();
            // Items already at rest are skipped. The exception is the move where the status falls
            // from above Middle to Middle; then every item is reset anyway to restore alpha and
            // drawable progress.
            if (Float.compare(curBottomView.getTranslationX(), 0) == 0
                && !(mStatus.compareTo(HnSwipeLayout.Status.Middle) > 0
                && mSwipeLayout.getOpenStatus() == HnSwipeLayout.Status.Middle)) {
                continue;
            }

            // Rest means zero translation.
            mDeltaX = 0;

            if (mBottomViewItems.get(i).isDeleteItem()) {
                // A delete item without a drawable ends the whole loop, not just this item.
                if (mBottomViewItems.get(i).getDeleteDrawable() == null) {
                    HnLog.error("Delete drawable is null");
                    return;
                }
                // While the set runs with delete animation disabled, the icon is placed part way.
                // With mLastDeltaX 100 and fraction 0.25 it lands at 100 + (0 - 100) * 0.25 = 75.
                // With delete animation enabled, the translation is left to the animation.
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    if (!mSwipeLayout.mDeleteAnimationEnabled) {
                        float fraction = mProgressAnimator.getAnimatedFraction();
                        curBottomView.setTranslationX(mLastDeltaX + (mDeltaX - mLastDeltaX) * fraction);
                    }
                } else {
                    curBottomView.setTranslationX(mDeltaX);
                }
                mBottomViewItems.get(i).getDeleteDrawable().setProgress(0.0f);
            } else {
                // Non-delete items are left to their running alpha animators.
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    continue;
                }
                curBottomView.setTranslationX(mDeltaX);
                curBottomView.setAlpha(1.0f);
            }
        }
        HnLog.end();
    }

    /**
     * True only on the move where the status first reaches Limit from below.
     */
    private boolean isOpeningPastLimit() {
        return mStatus.compareTo(HnSwipeLayout.Status.Limit) < 0
            && mSwipeLayout.getOpenStatus().compareTo(HnSwipeLayout.Status.Limit) >= 0;
    }
}

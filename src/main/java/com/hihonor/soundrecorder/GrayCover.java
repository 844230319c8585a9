/*
 * Lays a full-size gray view over a parent view group to block touches beneath it, adding it on
 * show and removing it on dismiss. An AtomicBoolean tracks the shown state, so repeated show or
 * dismiss calls add or remove the cover at most once.
 */
package com.hihonor.soundrecorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public class GrayCover {

    private AtomicBoolean mIsShowing = new AtomicBoolean(false);
    private Activity mActivity;
    private ViewGroup mParentView;
    private View mContentView;

    public GrayCover(Activity activity, View contentView) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // A content view that is not a ViewGroup leaves mParentView null, so show and dismiss then
        // never attach or detach anything.
        if (contentView instanceof ViewGroup) {
            mParentView = (ViewGroup) contentView;
        }
        mContentView = new View(mActivity);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Swallow clicks so the views beneath the cover are not reachable.
        mContentView.setOnClickListener((v) -> {
        });
        int grayColor = mActivity.getColor(R.color.color_gray_20);
        mContentView.setBackgroundColor(grayColor);
    }

    public void showSelectionPop() {
        if (mActivity == null) {
            return;
        }
        // The flag flips before the view checks, so it records the requested state even when the
        // view is not added.
        if (mIsShowing.compareAndSet(false, true)
                && mParentView != null && mContentView != null && mContentView.getParent() == null) {
            mParentView.addView(mContentView);
        }
    }

    public void dismissSelectionPop() {
        if (mActivity == null) {
            return;
        }
        if (mIsShowing.compareAndSet(true, false)
                && mParentView != null && mContentView != null && mContentView.getParent() == mParentView) {
            mParentView.removeView(mContentView);
        }
    }
}

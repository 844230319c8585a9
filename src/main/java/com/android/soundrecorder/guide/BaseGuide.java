/*
 * Shows a help bubble only once per help page. showHelpPop reads a boolean preference keyed by the
 * page. Only when that flag is unset and an activity is given does it show the bubble and set the
 * flag. The showing flag is set when the bubble is shown and cleared either by the bubble's own
 * dismiss callback or by dismiss, which also drops the bubble it holds.
 */
package com.android.soundrecorder.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop;

public class BaseGuide {
    private static final String TAG = "BaseGuide";
    private ViewGroup mParentView;
    private View mContentView;
    private HnBubblePop mBubblePop;
    private boolean mIsShowing = false;

    /**
     * The dismiss listener is registered before show so a bubble closed by the user also clears
     * mIsShowing; a null bubble leaves all state untouched.
     */
    private void showPop(HnBubblePop pop) {
        if (pop == null) {
            return;
        }
        mBubblePop = pop;
        mBubblePop.setOnBubbleDismissListener(() -> {
            mIsShowing = false;
        });
        mBubblePop.show();
        mIsShowing = true;
    }

    public void showHelpPop(HnBubblePop bubble, Activity activity, String helpPage) {
        boolean isShowed = PreferenceUtil.getInstance().getBoolean(helpPage, false);
        HwLog.debug(TAG, " helpPage : " + helpPage + " isShowed : " + isShowed);
        if (!isShowed && activity != null) {
            showPop(bubble);
            // The page is marked right after showing, so any later call with the same key skips
            // the bubble for good.
            PreferenceUtil.getInstance().putBoolean(helpPage, true);
        }
    }

    public void dismiss() {
        if (mParentView != null && mContentView != null) {
            mParentView.removeView(mContentView);
        }
        // Nulling the reference means a second dismiss call skips the bubble step and only resets
        // the flag.
        if (mBubblePop != null) {
            mBubblePop.dismiss();
            mBubblePop = null;
        }
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }
}

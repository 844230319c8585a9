/*
 * Stand-in for the ROM's expanding appbar (replaces
 * com.hihonor.android.widget.appbar.HwExpandedAppbarController): a fixed appbar, a toolbar with a
 * header below it (res/layout/hw_expanded_appbar.xml), above the screen's content. A stock appbar
 * does not collapse or blur, so it never drags and its height stays whole.
 */
package com.hihonor.android.widget.appbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.soundrecorder.R;

public class HwExpandedAppbarController {
    private final Activity mActivity;
    private View mRoot;
    private CharSequence mTitle;

    public HwExpandedAppbarController(Activity activity) {
        mActivity = activity;
    }

    public int getLayoutRes(int style) {
        return R.layout.hw_expanded_appbar;
    }

    public void setContentView(int layoutRes, View root) {
        mRoot = root;
        LayoutInflater.from(mActivity).inflate(layoutRes,
                (ViewGroup) root.findViewById(R.id.hw_expanded_appbar_content), true);
        if (mTitle != null) {
            getToolbar().setTitle(mTitle);
        }
    }

    public View getAppbar() {
        return mRoot.findViewById(R.id.hw_expanded_appbar);
    }

    public HwToolbar getToolbar() {
        return mRoot.findViewById(R.id.hw_expanded_appbar_toolbar);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mRoot != null) {
            getToolbar().setTitle(title);
        }
    }

    public void setupFollowHeaderView(View header) {
        ((ViewGroup) mRoot.findViewById(R.id.hw_expanded_appbar_header)).addView(header);
    }

    public void setupScrollableView(View scrollableView) {
    }

    public void setBlurContentView(View contentView) {
    }

    public void setOnDragListener(OnDragListener listener) {
    }

    public int getCurrentVisibleHeight() {
        return getAppbar().getHeight();
    }

    public int getMinVisibleHeight() {
        return getToolbar().getHeight();
    }

    public interface OnDragListener {
        void onDrag(int offset, int height);
    }
}

/*
 * Supplies a fixed list of fragments to a state-saving pager adapter: the page count is the list
 * size, and each page is looked up by its index in that list.
 */
package com.android.soundrecorder.visual;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.ListCompat;
import com.hihonor.uikit.hwviewpager.widget.HwFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment internal adapter class
 */
public class VisualFragmentAdapter extends HwFragmentStatePagerAdapter {
    private static final String TAG = "VisualFragmentAdapter";

    /**
     * Holds the list the caller passed in, not a copy, so later changes to that list change the
     * count and items the pager sees.
     */
    private List<Fragment> fragmentList;
    private int mChildCount = 0;

    /**
     * VisualFragmentAdapter
     *
     * @param fm      FragmentManager
     * @param fragments fragments
     */
    public VisualFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        fragmentList = fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        HwLog.debug(TAG, "getItemPosition mChildCount:" + mChildCount);
        // While mChildCount is positive, each call uses up one unit and reports POSITION_NONE, so
        // the queried page is treated as removed and rebuilt; once it reaches zero, the base class
        // decides.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // If ListCompat yields no element for the position, null is returned instead of a
        // fragment.
        return ListCompat.get(fragmentList, position).orElse(null);
    }
}

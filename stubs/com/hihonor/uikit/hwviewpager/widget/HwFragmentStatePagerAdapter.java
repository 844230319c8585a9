package com.hihonor.uikit.hwviewpager.widget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Stand-in for the UI kit's pager adapter
 * (com.hihonor.uikit.hwviewpager.widget.HwFragmentStatePagerAdapter), which no registry serves: a
 * FragmentStatePagerAdapter that resumes only the current page.
 */
public abstract class HwFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    public HwFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}

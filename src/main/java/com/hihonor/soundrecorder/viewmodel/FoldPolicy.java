/*
 * Keeps a bit set of flags and turns it into a layout policy: getPolicy returns -1 when any listed
 * flag is set and 1 otherwise, and the view model's editing and speech modes always force 1.
 */
package com.hihonor.soundrecorder.viewmodel;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.UiMode;

public class FoldPolicy {
    /**
     * Only these bits count; a bit outside the list, such as 2, can be set but never changes the
     * policy.
     */
    private static final int[] FLAGS_SHOW_LEFT = {1,4,8,16,32,64,128,256,512};

    private RecordListViewModel mViewModel;
    private int mFlag;

    public FoldPolicy(@NonNull RecordListViewModel viewModel) {
        mViewModel = viewModel;
    }

    public void addFlag(int flag) {
        mFlag = mFlag | flag;
    }

    public void removeFlag(int flag) {
        mFlag = mFlag & (~flag);
    }

    public void clearFocusRelatedFlag() {
        removeFlag(4);
        removeFlag(8);
        removeFlag(32);
        removeFlag(64);
        removeFlag(128);
    }

    public int getPolicy() {
        HwLog.info("FoldPolicy", "getPolicy: flag = " + mFlag);
        Integer uiMode = mViewModel.getUiMode();
        if (UiMode.isEditing(uiMode) || UiMode.isPendingSpeeching(uiMode) || UiMode.isSpeeching(uiMode)) {
            return 1;
        }
        for (int policy : FLAGS_SHOW_LEFT) {
            if ((policy & mFlag) != 0) {
                return -1;
            }
        }
        return 1;
    }
}

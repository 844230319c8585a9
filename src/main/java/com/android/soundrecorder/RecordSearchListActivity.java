package com.android.soundrecorder;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.ui.RecentlyDeletedFragment;
import com.android.soundrecorder.ui.RecordListBaseFragment;
import com.android.soundrecorder.ui.SearchRecordFragment;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

/**
 * The list screens that open from another list: search, and "recently deleted". Which one it is
 * comes from the intent's "list_type" extra ("search_list" or "trash_list"), which seeds the view
 * model's saved state together with "is_from_trash" (a search started in the trash).
 */
public class RecordSearchListActivity extends RecordBaseListActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean isTrashList = new ViewModelProvider(this).get(RecordListViewModelEx.class).isTrashList();
            Fragment fragment = isTrashList ? new RecentlyDeletedFragment() : new SearchRecordFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
        }
    }

    @Override
    protected boolean isListOnlyMode() {
        return true;
    }

    /**
     * The list takes back first, to leave selection mode.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment instanceof RecordListBaseFragment && ((RecordListBaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

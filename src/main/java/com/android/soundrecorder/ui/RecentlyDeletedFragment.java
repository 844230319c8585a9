/*
 * Shows the recently deleted recordings, reusing RecordListBaseFragment with its own layouts,
 * cache flag 3 and a menu inflated straight into the toolbar. A clear button at the bottom is
 * shown only outside selection mode, with a non-empty list and search state 1. While it is shown,
 * the list view's bottom margin equals the button height plus the button's own bottom margin. A
 * window insets listener raises that button margin by the navigation bar inset, except under
 * three-button navigation. The list content follows the activity-scoped view model's current file
 * list.
 */
package com.android.soundrecorder.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.hivoice.R;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

import java.util.List;

public class RecentlyDeletedFragment extends RecordListBaseFragment {
    private RecordListViewModelEx mRecordListViewModel;

    private View mRecentlyClear;

    /**
     * These are the layout params of the app bar's list view, captured in onViewCreated. Later
     * margin changes write into this object directly instead of fetching fresh params.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Created in onViewCreated, so it is null before the view exists. refreshOptionsMenu checks
     * for that.
     */
    private MenuHolder mMenuHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity returns the same view model instance that other
        // fragments of that activity get for this class.
        mRecordListViewModel = new ViewModelProvider(requireActivity()).get(RecordListViewModelEx.class);
    }

    @Override
    protected void initActionBar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn("RecentlyDeletedFragment", "initActionBar: activity is null");
            return;
        }

        // In selection mode the title shows the selected count and the navigation icon cancels the
        // selection. Otherwise it shows the screen title and acts as back.
        if (isSelectionMode()) {
            setSelectedTitle(mRecordListAdapter.selectItems().size());
            mHwToolbar.setNavigationIcon(R.drawable.icsvg_public_toolbar_cancel);
            mHwToolbar.setNavigationOnClickListener(view -> cancelSelectionMode());
            mHwToolbar.setNavigationContentDescription(com.hihonor.soundrecorder.R.string.cancel);
        } else {
            getAppbarCompat().setTitle(getString(com.hihonor.soundrecorder.R.string.recently_deleted_menu_files));
            mHwToolbar.setNavigationIcon(com.hihonor.soundrecorder.R.drawable.recorder_toolbar);
            mHwToolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
            mHwToolbar.setNavigationContentDescription(com.hihonor.soundrecorder.R.string.record_return_btn);
        }
        // refreshOptionsMenu also recomputes the clear button's visibility and the list margin.
        refreshOptionsMenu();
        setSplitMenuWidth();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecentlyClear = view.findViewById(com.hihonor.soundrecorder.R.id.recently_clear);
        HwTextView recentlyDeletedTextView =
                view.findViewById(com.hihonor.soundrecorder.R.id.recently_deleted_text);
        if (recentlyDeletedTextView != null) {
            // The value 30 is passed as the format argument of the expiration text.
            recentlyDeletedTextView.setText(
                    getString(com.hihonor.soundrecorder.R.string.expiration_time_clear_details, 30));
        }
        // The cast requires the list view's parent to be a RelativeLayout.
        layoutParams = (RelativeLayout.LayoutParams) getAppbarCompat().getListView().getLayoutParams();
        if (mRecentlyClear != null) {
            mRecentlyClear.setOnClickListener(v -> handleClearRecords());
        }
        // The menu is cleared before inflating so that a recreated view does not add the same
        // items a second time.
        mHwToolbar.getMenu().clear();
        mHwToolbar.inflateMenu(getMenuResourceId());
        mMenuHolder = new MenuHolder(mHwToolbar.getMenu());
        // Toolbar item clicks and menu preparation both go through MenuHolder to the base class
        // handlers.
        mHwToolbar.setOnMenuItemClickListener(mMenuHolder::onItemClick);
        mMenuHolder.prepareMenu();
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(com.hihonor.soundrecorder.R.id.record_list_main),
                (v, insets) -> {
                    if (mRecentlyClear != null) {
                        ViewGroup.LayoutParams layoutParams = mRecentlyClear.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams
                                && !ScreenUtils.isThreeGestureNavigation(getActivity())) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) layoutParams;
                            params.bottomMargin = insets.getInsets(
                                    WindowInsetsCompat.Type.navigationBars()).bottom;
                            mRecentlyClear.setLayoutParams(layoutParams);
                            // The list margin is the button height plus its bottom margin, or 0
                            // when the button is not visible. For example, a 56 px button with a
                            // 48 px inset gives 104 px.
                            this.layoutParams.bottomMargin =
                                    mRecentlyClear.getVisibility() != View.VISIBLE ? 0
                                            : mRecentlyClear.getMeasuredHeight() +
                                                    params.bottomMargin;
                        }
                    }

                    // The insets are returned unchanged.
                    return insets;
                });
    }

    /**
     * Binds the toolbar's own Menu to the base class's prepareOptionsMenu and
     * handleOptionsItemSelected.
     */
    private class MenuHolder {
        @NonNull
        private final Menu mMenu;

        private MenuHolder(@NonNull Menu menu) {
            mMenu = menu;
        }

        private void prepareMenu() {
            prepareOptionsMenu(mMenu);
        }

        private boolean onItemClick(MenuItem menuItem) {
            return handleOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // onRecordListChanged only runs while the view exists.
        mRecordListViewModel.getCurrentFileInfoList().observe(getViewLifecycleOwner(), this::onRecordListChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start asks the shared cache to reload list 3, the same flag that
        // getFileListCacheFlag returns.
        FileListCache.getInstance().refreshNow(3);
    }

    @Override
    protected int getListSize() {
        List<FileInfo> listFiles = FileListCache.getInstance().getFileList(getFileListCacheFlag());
        // A missing cached list counts as size 0.
        return listFiles != null ? listFiles.size() : 0;
    }

    @Override
    protected void refreshOptionsMenu() {
        // Skipped when called before onViewCreated has built the menu holder.
        if (mMenuHolder != null) {
            mMenuHolder.prepareMenu();
        }
        refreshClearBtnVisibility(getAppbarCompat().mSearchState);
    }

    @Override
    protected void onSearchStateChange(int newState) {
        refreshClearBtnVisibility(newState);
    }

    private void refreshClearBtnVisibility(int searchState) {
        HwLog.info("RecentlyDeletedFragment", "refreshClearBtnVisibility searchState: " + searchState);
        if (mRecentlyClear != null) {
            // All three conditions must hold: not in selection mode, the adapter holds at least
            // one file, and the search state equals 1.
            if (!isSelectionMode() && mRecordListAdapter.getFileInfoList().size() > 0
                    && searchState == 1) {
                mRecentlyClear.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = mRecentlyClear.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // This uses the height from the last measure pass. For example, a 60 px button
                    // with a 20 px bottom margin gives the list an 80 px bottom margin.
                    this.layoutParams.bottomMargin = mRecentlyClear.getMeasuredHeight() +
                            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                } else {
                    // Without margin params, a fixed dimension resource is used as the list's
                    // bottom margin.
                    this.layoutParams.bottomMargin = (int) AppUtils.
                            getDimension(com.hihonor.soundrecorder.R.dimen.recorder_list_bottom_height);
                }
            } else {
                // INVISIBLE keeps the button's space in its parent, while the list margin drops to
                // 0.
                mRecentlyClear.setVisibility(View.INVISIBLE);
                this.layoutParams.bottomMargin = 0;
            }
        }
    }

    @Override
    public void setNoRecordText() {
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        // The app bar on this screen is not allowed to collapse.
        return false;
    }

    /**
     * The same value 3 is passed to refreshNow in onStart, so the size check and the refresh use
     * the same cached list.
     */
    public int getFileListCacheFlag() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return com.hihonor.soundrecorder.R.layout.recently_deleted_files_container;
    }

    @Override
    public int getListLayoutId() {
        return com.hihonor.soundrecorder.R.layout.recently_record_list;
    }

    @Override
    protected void updateNoRecordMarginBottomForAppBar() {
    }
}

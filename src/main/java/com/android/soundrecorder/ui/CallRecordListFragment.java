/*
 * Shows the list of call recordings on top of the shared record-list base fragment. An
 * activity-scoped view model supplies the file list, and the fragment observes it for as long as
 * its view exists. The toolbar menu is inflated in onViewCreated and wrapped in MenuHolder, which
 * routes menu preparation and item clicks to the base class's options-menu methods. initActionBar
 * switches the title and navigation button between selection mode and normal browsing. In one
 * release variant, each onStart sends a package-targeted broadcast to a phone recorder app.
 */
package com.android.soundrecorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

public class CallRecordListFragment extends RecordListBaseFragment {

    private static final String TAG = "CallRecordListFragment";

    /**
     * Obtained from the activity's ViewModelProvider, so fragments of the same activity that
     * request this class share one instance; it must be set in onCreate before onActivityCreated
     * observes it.
     */
    private RecordListViewModelEx mRecordListViewModel;
    private MenuHolder mMenuHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecordListViewModel = new ViewModelProvider(getActivity()).get(RecordListViewModelEx.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create toolbar menu
        Toolbar toolbar = mHwToolbar;
        // Clearing first keeps a repeated inflate into the same menu from adding duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(getMenuResourceId());
        MenuHolder holder = new MenuHolder(toolbar.getMenu());
        mMenuHolder = holder;
        // The lambda captures the local holder, so clicks reach the holder built for this view
        // even if the field is later replaced.
        mHwToolbar.setOnMenuItemClickListener(item -> holder.onItemClick(item));
        mMenuHolder.prepareMenu();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observer is bound to the view's lifecycle, so it is removed when the view is destroyed.
        mRecordListViewModel.getCurrentFileInfoList().observe(getViewLifecycleOwner(), this::onRecordListChanged);
    }

    @Override
    protected void initActionBar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "initActionBar: activity is null");
            return;
        }

        // Selection mode titles the bar with the number of selected URIs and makes navigation
        // cancel the selection; otherwise the title is fixed and navigation acts as back.
        if (isSelectionMode()) {
            setSelectedTitle(mRecordListAdapter.getSelectedUris().size());

            mHwToolbar.setNavigationIcon(33751079);
            mHwToolbar.setNavigationOnClickListener((v) -> cancelSelectionMode());
            mHwToolbar.setNavigationContentDescription(R.string.cancel);
        } else {
            getAppbarCompat().setTitle(getResources().getString(R.string.record_call));

            mHwToolbar.setNavigationIcon(33751078);
            mHwToolbar.setNavigationOnClickListener((v) -> activity.onBackPressed());
            mHwToolbar.setNavigationContentDescription(R.string.record_return_btn);
        }
        // Re-prepares the menu so its items match the mode just applied.
        refreshOptionsMenu();

        setSplitMenuWidth();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is a static constant, so the broadcast is sent on every start or on none.
        if (PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            sendReturnCallRecordBroadcast();
        }
    }

    protected int showNoViewByNumber() {
        // Falls back to 0 if the view model has not been created yet, so callers before onCreate
        // see an empty list.
        return mRecordListViewModel != null ? mRecordListViewModel.getCallRecordListSize() : 0;
    }

    protected boolean canShowAbout() {
        return PreferenceUtil.isChinaArea();
    }

    @Override
    protected void refreshOptionsMenu() {
        // Does nothing until onViewCreated has built the holder, so an earlier call leaves the
        // menu untouched.
        if (mMenuHolder != null) {
            mMenuHolder.prepareMenu();
        }
    }

    private void sendReturnCallRecordBroadcast() {
        HwLog.info(TAG, "sendReturnCallRecordBroadcast: ");
        Intent intent = new Intent("com.android.soundrecorder.RecordListActivity.returnCallRecord");
        // The first package is used when installed, and the other serves as the fallback;
        // setPackage makes the broadcast explicit to that one package.
        if (AppUtils.isAppExist("com.hihonor.phone.recorder")) {
            intent.setPackage("com.hihonor.phone.recorder");
        } else {
            intent.setPackage("com.android.phone.recorder");
        }
        AppUtils.getApp().sendBroadcast(intent);
    }

    public int getFileListCacheFlag() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.call_record_list_container;
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        return false;
    }

    protected boolean canShowTranslate() {
        return false;
    }

    @Override
    protected void updateNoRecordMarginBottomForAppBar() {
        // do nothing
    }

    @Override
    public int getListLayoutId() {
        return R.layout.record_list;
    }

    @Override
    protected int getListSize() {
        // The empty-state count comes from the view model's call-record count rather than from the
        // adapter.
        return showNoViewByNumber();
    }

    @Override
    public void setNoRecordText() {
        if (mTextViewNoRecordText != null) {
            mTextViewNoRecordText.setText(R.string.no_record_file);
        }
    }

    @Override
    protected void onSearchStateChange(int searchState) {
    }

    /**
     * Holds the inflated toolbar menu so the toolbar uses the same prepare and select path as a
     * regular options menu.
     */
    private class MenuHolder {
        private final Menu mMenu;

        private MenuHolder(@NonNull Menu menu) {
            mMenu = menu;
        }

        private void prepareMenu() {
            CallRecordListFragment.this.prepareOptionsMenu(mMenu);
        }

        private boolean onItemClick(MenuItem item) {
            // Returns the base class's result so the toolbar knows whether the click was consumed.
            return CallRecordListFragment.this.handleOptionsItemSelected(item);
        }
    }

}

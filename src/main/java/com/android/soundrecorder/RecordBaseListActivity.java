/*
 * Hosts a record list pane and a playback pane whose visibility and widths follow a UI mode kept
 * in an activity-scoped view model. onCreate registers two receivers, sets up the column system,
 * gets the view model and observes its UI mode, file list and current file. Mode or list changes
 * go to handleScreenChange, which picks list only, playback only or both panes; current-file
 * changes go to onCurrentFileInfoChanged, which adds, replaces or removes the playback fragment.
 * List clicks and edit requests write a start parameter and then a current file into the view
 * model, so those observers do the fragment work; subclasses decide through isListOnlyMode whether
 * playback may ever share the screen.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.imagecache.Utils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.visual.RecorderVisualFragmentEx;
import com.hihonor.soundrecorder.FragmentCallback;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.StartParameter;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.compat.ColumnSystemExt;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.List;
import java.util.Objects;

/**
 * Shows the record list and the playback view, side by side or one at a time.
 */
public abstract class RecordBaseListActivity extends FragmentActivity
        implements FragmentCallback, PlayController.OnPlayStateChangedListener {
    private static final String TAG = "RecordBaseListActivity";

    private RecordListViewModelEx mRecordListViewModel;
    /**
     * Gate read by onCurrentFileInfoChanged. handleViewModel sets it false only when the activity
     * is recreated from saved state while the view model reports list-play, so the first
     * current-file emission after that opens no new playback fragment; that emission then sets it
     * back to true.
     */
    private boolean isSavedInstanceStateNullOrUsed;
    private HwColumnSystem mHwColumnSystem;
    private View mRecordListContainer;
    private View mDivider;
    private View mPlaybackContainer;
    /**
     * Playback fragment shown in visual_container. onCreate finds it again by tag after
     * recreation, and startVisualFragment replaces it.
     */
    protected RecorderVisualFragmentEx mCurrentVisualFragment;
    /**
     * Token from bindToService in onCreate, handed back in onDestroy to unbind.
     */
    private PlayController.ServiceToken mToken;

    /**
     * Does the same work as onConfigurationChanged, but driven by the system configuration-changed
     * broadcast: reapply orientation, refresh the column system, then pick a new UI mode from the
     * column count.
     */
    private final BroadcastReceiver configurationChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                return;
            }
            // A finishing activity pushes no new mode into the view model.
            if (RecordBaseListActivity.this.isFinishing()) {
                return;
            }

            ActivityUtils.applyOrientation(RecordBaseListActivity.this);

            if (mHwColumnSystem != null) {
                ColumnSystemExt.updateColumnSystemConfiguration(mHwColumnSystem, RecordBaseListActivity.this);
            }

            if (mRecordListViewModel != null) {
                // List-only subclasses always get mode 2, whatever the screen width.
                if (isListOnlyMode()) {
                    mRecordListViewModel.setUiMode(2);
                } else {
                    mRecordListViewModel.setUiMode(newUiMode(mRecordListViewModel.getUiMode()));
                }
            }
        }
    };

    /**
     * On a "refresh_file_info" broadcast, selects the first entry of the view model's file list as
     * the current file, with a start parameter that opens playback without playing. An empty or
     * missing list clears the current file, which removes the playback fragment through
     * onCurrentFileInfoChanged.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRecordListViewModel == null) {
                return;
            }
            mRecordListViewModel.notifyCurrentFileInfo();
            List<FileInfo> currentFileInfoList = mRecordListViewModel.getCurrentFileInfoList().getValue();
            FileInfo currentFileInfo = null;
            if (currentFileInfoList != null && !currentFileInfoList.isEmpty()) {
                currentFileInfo = currentFileInfoList.get(0);
            }
            if (currentFileInfo != null) {
                // The start parameter is set before the current file because the current-file
                // observer reads it when the new value arrives.
                mRecordListViewModel.setStartParameter(
                        new StartParameter.Builder(currentFileInfo)
                                .setStartVisual(true)
                                .setShouldPlay(false)
                                .build());
                mRecordListViewModel.setCurrentFileInfo(currentFileInfo);
            } else {
                mRecordListViewModel.setCurrentFileInfo(null);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate");

        // Both receivers registered here are unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configurationChangedBroadcastReceiver, intentFilter);

        IntentFilter refreshIntentFilter = new IntentFilter("refresh_file_info");
        registerReceiver(mRefreshReceiver, refreshIntentFilter, Context.RECEIVER_EXPORTED);

        RecorderExclusion.getInstance().setVolumeControlStream(this);
        ActivityUtils.applyOrientation(this);

        setContentView(R.layout.activity_record_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Utils.addWindowInsetsListener(this, this.findViewById(R.id.record_linear));

        mHwColumnSystem = new HwColumnSystem(this);
        ColumnSystemExt.updateColumnSystemConfiguration(mHwColumnSystem, this);
        RecorderUtils.setTranslucentStatus(this, true);

        // After recreation the fragment manager restores the playback fragment;
        // startVisualFragment uses the same tag, so this lookup reconnects the field to it.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(RecorderVisualFragmentEx.class.getSimpleName());
        if (fragment instanceof RecorderVisualFragmentEx) {
            mCurrentVisualFragment = (RecorderVisualFragmentEx) fragment;
        }

        // Scoped to this activity, so the UI mode and current file outlive configuration
        // recreation; the lifecycle observer added here is removed in onDestroy.
        mRecordListViewModel = new ViewModelProvider(RecordBaseListActivity.this).get(RecordListViewModelEx.class);
        getLifecycle().addObserver(mRecordListViewModel);

        // The container views must be found before handleViewModel registers the observers that
        // show and hide them.
        initViews();
        handleIntent(getIntent());
        handleViewModel(savedInstanceState);

        // Both the listener and the service binding last until onDestroy.
        PlayController.getInstance().addPlayStateChangedListener(this);
        // The list plays recordings itself (its rows' play buttons), through the playback service.
        mToken = PlayController.getInstance().bindToService(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.info(TAG, "onConfigurationChanged");
        if (isFinishing()) {
            return;
        }
        ActivityUtils.applyOrientation(this);

        if (mHwColumnSystem != null) {
            ColumnSystemExt.updateColumnSystemConfiguration(mHwColumnSystem, this);
        }

        // Same mode choice as the configuration receiver: forced 2 for list-only subclasses,
        // otherwise derived from the previous mode by newUiMode.
        if (mRecordListViewModel != null) {
            if (isListOnlyMode()) {
                mRecordListViewModel.setUiMode(2);
            } else {
                mRecordListViewModel.setUiMode(newUiMode(mRecordListViewModel.getUiMode()));
            }
        }
    }

    @Override
    protected void onPause() {
        HwLog.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStart() {
        HwLog.info(TAG, "onStart");
        super.onStart();
        if (mRecordListViewModel != null) {
            mRecordListViewModel.removeFoldFlag(512);
            // Reloads the record list each time the activity becomes visible.
            mRecordListViewModel.loadAllRecordList();
        }
    }

    @Override
    protected void onStop() {
        HwLog.info(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        HwLog.info(TAG, "onResume");
        super.onResume();
        PlayController.getInstance().updateNotification();
    }

    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        if (configurationChangedBroadcastReceiver != null) {
            unregisterReceiver(configurationChangedBroadcastReceiver);
        }
        // Undoes the registration in onCreate; the view-model observer and the play-controller
        // listener and binding are released after it.
        unregisterReceiver(mRefreshReceiver);
        getLifecycle().removeObserver(mRecordListViewModel);

        PlayController.getInstance().removePlayStateChangedListener(this);
        PlayController.getInstance().unbindFromService(mToken);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than through the default back handling; handleCancelSounder
        // also calls this to close the screen.
        HwLog.info(TAG, "onBackPressed");
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwLog.info(TAG, "onNewIntent");
        // Stored so that a later getIntent returns the newest intent, not the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRecentlyViewClicked() {
        // Opens the search list activity in trash mode.
        startActivity(new Intent(this, RecordSearchListActivity.class).putExtra("list_type", "trash_list"));
    }

    /**
     * A search started in the trash searches the trash.
     */
    @Override
    public void onSearchViewClicked() {
        startActivity(new Intent(this, RecordSearchListActivity.class).putExtra("list_type", "search_list")
                .putExtra("is_from_trash", mRecordListViewModel != null && mRecordListViewModel.isTrashList()));
    }

    /**
     * When true, configuration changes force mode 2, getInitUiMode returns 2 and
     * handleScreenChange shows only the list whatever the mode.
     */
    protected abstract boolean isListOnlyMode();

    private void initViews() {
        mRecordListContainer = findViewById(R.id.contentFrame);
        mDivider = findViewById(R.id.divider);
        mPlaybackContainer = findViewById(R.id.visual_container);
    }

    /**
     * Null intents are ignored; otherwise only the action is logged.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        HwLog.info(TAG, "handleIntent, action = " + intent.getAction());
    }

    private void handleViewModel(Bundle savedInstanceState) {
        if (mRecordListViewModel == null) {
            return;
        }
        // A mode carried over in the view model that doesn't fit the current column layout is
        // replaced by the initial mode, e.g. mode 1 kept from a wide layout after the screen
        // narrows becomes 2.
        if (!isUiModeValid(mRecordListViewModel.getUiMode())) {
            HwLog.info(TAG, "UiMode need to reset.");
            mRecordListViewModel.setUiMode(getInitUiMode());
        }

        // False only for a list-play view model restored from saved state; see the field.
        isSavedInstanceStateNullOrUsed = !mRecordListViewModel.isListPlay() || savedInstanceState == null;

        mRecordListViewModel.getUiModeLiveData().observe(this, this::onUiModeChanged);
        mRecordListViewModel.getCurrentFileInfoList()
                .observe(RecordBaseListActivity.this, this::onAllRecordFileListChanged);
        mRecordListViewModel.getCurrentFileInfo().observe(RecordBaseListActivity.this, this::onCurrentFileInfoChanged);
    }

    /**
     * Null is invalid. On a multi-column screen modes 2 and 4 are rejected; on a single column
     * mode 1 is rejected; all other values pass.
     */
    private boolean isUiModeValid(final Integer lastUiMode) {
        if (lastUiMode == null) {
            return false;
        }
        if (isMultiScreen()) {
            return lastUiMode != 2 && lastUiMode != 4;
        } else {
            return lastUiMode != 1;
        }
    }

    /**
     * Null maps to the initial mode. Multi-column: start at 1 and add bit 16, 32 or 8 when the
     * last mode has pending speech, speech or editing, e.g. editing gives 1|8 = 9. Single column:
     * 2, or when the fold policy isn't -1, the first matching state in the order pending speech,
     * speech, editing, play gives 20 = 4+16, 36 = 4+32, 12 = 4+8 or 4.
     */
    private int newUiMode(Integer lastMode) {
        int newMode;
        if (lastMode == null) {
            return getInitUiMode();
        }

        if (isMultiScreen()) {
            newMode = 1;
            if (UiMode.isPendingSpeeching(lastMode)) {
                newMode |= 16;
            }
            if (UiMode.isSpeeching(lastMode)) {
                newMode |= 32;
            }
            if (UiMode.isEditing(lastMode)) {
                newMode |= 8;
            }
        } else {
            if (mRecordListViewModel == null) {
                return 2;
            }
            newMode = 2;
            if (mRecordListViewModel.getFoldPolicy() != -1) {
                if (UiMode.isPendingSpeeching(lastMode)) {
                    newMode = 20;
                } else if (UiMode.isSpeeching(lastMode)) {
                    newMode = 36;
                } else if (UiMode.isEditing(lastMode)) {
                    newMode = 12;
                } else if (UiMode.isPlayOnly(lastMode) || UiMode.isListPlay(lastMode)) {
                    newMode = 4;
                }
            }
        }
        return newMode;
    }

    private boolean isMultiScreen() {
        return ColumnSystemExt.isSplitToMultiScreen(mHwColumnSystem);
    }

    /**
     * List-only subclasses start at 2; others start at 1 on a multi-column screen and 2 otherwise.
     */
    private int getInitUiMode() {
        if (isListOnlyMode()) {
            return 2;
        }
        return isMultiScreen() ? 1 : 2;
    }

    private void onCurrentFileInfoChanged(FileInfo currentFileInfo) {
        HwLog.info(TAG, "onCurrentFileInfoChanged: " + (currentFileInfo == null));
        // No current file: the playback fragment is removed if it is attached, and nothing is
        // opened.
        if (currentFileInfo == null) {
            if (mCurrentVisualFragment != null && mCurrentVisualFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .remove(mCurrentVisualFragment)
                        .commitAllowingStateLoss();
                ActivityUtils.executeFragmentTransactions(this);
            }
            return;
        }

        // The same file already visible needs no new fragment, so its playback state is left
        // alone.
        if (mCurrentVisualFragment != null
                && mCurrentVisualFragment.isVisible()
                && Objects.equals(mCurrentVisualFragment.getFilePatch(), currentFileInfo.getFilePath())) {
            return;
        }

        if (mRecordListViewModel != null) {
            StartParameter startParameter = mRecordListViewModel.getStartParameter();
            // A fragment opens only when the start parameter asks for it and the restore gate is
            // open.
            if (startParameter.isStartVisual() && isSavedInstanceStateNullOrUsed) {
                startVisualFragment(startParameter);
            }
            // Reached on every non-null emission: the gate opens and the start parameter's extras
            // are cleared whether or not a fragment was started.
            isSavedInstanceStateNullOrUsed = true;
            startParameter.clearExtras();
        }
    }

    /**
     * Replaces any playback fragment with a new one built from the start parameter; a start
     * parameter without a file does nothing.
     */
    protected void startVisualFragment(@NonNull StartParameter start) {
        HwLog.warn(TAG, "startVisualFragment, start: " + start.getFileInfo());
        if (start.getFileInfo() == null) {
            return;
        }
        if (mCurrentVisualFragment != null) {
            // The outgoing fragment is flagged before the replace so it can tell it is about to be
            // destroyed.
            mCurrentVisualFragment.setWillDestroy(true);
        }
        RecorderVisualFragmentEx visualFragment = RecorderVisualFragmentEx.newInstance(start);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Slide-in from the right only when the view model reports list-only; otherwise a
        // cross-fade.
        if (mRecordListViewModel == null || !mRecordListViewModel.isListOnly()) {
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out);
        }

        // The tag is the one onCreate searches for after recreation.
        fragmentTransaction.replace(R.id.visual_container,
                        visualFragment,
                        RecorderVisualFragmentEx.class.getSimpleName())
                .commitAllowingStateLoss();
        ActivityUtils.executeFragmentTransactions(this);
        mCurrentVisualFragment = visualFragment;
        HwLog.warn(TAG, "startVisualFragment: end");
    }

    /**
     * The list contents are ignored; a list change only re-runs the layout for the current mode,
     * and a null mode does nothing.
     */
    private void onAllRecordFileListChanged(@Nullable List<FileInfo> fileInfos) {
        Integer uiMode = null;
        if (mRecordListViewModel != null) {
            uiMode = mRecordListViewModel.getUiMode();
        }
        if (uiMode == null) {
            return;
        }
        handleScreenChange(uiMode);
    }

    private void onUiModeChanged(Integer uiMode) {
        if (uiMode == null) {
            return;
        }
        handleScreenChange(uiMode);
    }

    /**
     * List-only subclasses always show the list. List-play shows both panes, unless editing or
     * speech is active, in which case only playback shows. Any mode that is none of list-play,
     * list-only or play-only falls back to the list.
     */
    private void handleScreenChange(int uiMode) {
        boolean showListOnly = false;
        boolean showPlayOnly = false;
        boolean showAll = false;

        if (isListOnlyMode()) {
            showListOnly = true;
        } else if (UiMode.isListPlay(uiMode)) {
            if (UiMode.isEditing(uiMode) || UiMode.isSpeeching(uiMode)) {
                showPlayOnly = true;
            } else {
                showAll = true;
            }
        } else if (UiMode.isListOnly(uiMode)) {
            showListOnly = true;
        } else if (UiMode.isPlayOnly(uiMode)) {
            showPlayOnly = true;
        } else {
            HwLog.warn(TAG, "handleScreenChange: not main ui mode.");
            showListOnly = true;
        }
        if (showAll) {
            showAll();
        } else if (showPlayOnly) {
            showPlaybackOnly();
        } else if (showListOnly) {
            showListOnly();
        }
    }

    /**
     * The list takes full width, and the playback fragment is removed with commitNow so it is gone
     * before this method returns.
     */
    private void showListOnly() {
        mRecordListContainer.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.GONE);
        mPlaybackContainer.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = mRecordListContainer.getLayoutParams();
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecordListContainer.setLayoutParams(layoutParams);
        }

        if (mCurrentVisualFragment != null && mCurrentVisualFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(mCurrentVisualFragment)
                    .commitNowAllowingStateLoss();
            ActivityUtils.executeFragmentTransactions(this);
        }
    }

    /**
     * The playback fragment is kept; only the list and divider are hidden and playback takes full
     * width.
     */
    private void showPlaybackOnly() {
        mRecordListContainer.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        mPlaybackContainer.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = mPlaybackContainer.getLayoutParams();
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mPlaybackContainer.setLayoutParams(layoutParams);
        }
    }

    private void showAll() {
        mRecordListContainer.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mPlaybackContainer.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = mRecordListContainer.getLayoutParams();
        // The list gets the column-based width from getLeftContainerWidth; playback fills the
        // rest.
        int width = (int) getLeftContainerWidth();
        if (layoutParams.width != width) {
            layoutParams.width = width;
            mRecordListContainer.setLayoutParams(layoutParams);
        }

        ViewGroup.LayoutParams visualParams = mPlaybackContainer.getLayoutParams();
        if (visualParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            visualParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mPlaybackContainer.setLayoutParams(visualParams);
        }

        // With no visible playback fragment, the start parameter is set to open one, playing only
        // if the controller is already playing, and the current file is re-emitted so
        // onCurrentFileInfoChanged opens it.
        if (mCurrentVisualFragment == null || !mCurrentVisualFragment.isVisible()) {
            // Multi screen mode start visual fragment.
            if (mRecordListViewModel != null) {
                mRecordListViewModel.getStartParameter()
                        .setStartVisual(true)
                        .setShouldPlay(PlayController.getInstance().isPlaying());
                mRecordListViewModel.notifyCurrentFileInfo();
            }
        }
    }

    // 两栏显示，获取左侧列表容器的宽度
    private float getLeftContainerWidth() {
        // 12 or more columns: margin plus the width of 4 columns plus one gutter, e.g. 24 + 300 +
        // 12 = 336 px. 8 to 11 columns use 3 columns. Fewer than 8 returns -1, the value of
        // MATCH_PARENT, so the list fills the width.
        float leftWidth;
        int totalColumnCount = mHwColumnSystem.getTotalColumnCount();
        int marginSize = mHwColumnSystem.getMargin();
        int gutterSize = mHwColumnSystem.getGutter();
        if (totalColumnCount >= 12) {
            final int span = 4;
            leftWidth = marginSize + mHwColumnSystem.getColumnWidth(span) + gutterSize;
        } else if (totalColumnCount >= 8) {
            final int span = 3;
            leftWidth = marginSize + mHwColumnSystem.getColumnWidth(span) + gutterSize;
        } else {
            leftWidth = -1;
        }
        return leftWidth;
    }

    @Override
    public void onPlayStateChanged(int state) {
        // Only state 4 is handled; every other state is ignored here.
        if (state == 4) {
            handleCancelSounder();
        }
    }

    /**
     * Passes state 4 to the playback fragment, then closes the activity when the view model
     * reports play-only and the fragment isn't in edit mode.
     */
    private void handleCancelSounder() {
        if (mCurrentVisualFragment == null) {
            return;
        }
        mCurrentVisualFragment.updateUiWithPlayingState(4);

        if (mRecordListViewModel != null
                && mRecordListViewModel.isPlayOnly()
                && !mCurrentVisualFragment.isEditMode()) {
            onBackPressed();
        }
    }

    /**
     * In list-only mode a click on a non-trash file sets a start parameter that opens and plays
     * it, sets the current file and switches to mode 4; trash files are ignored. In list-play mode
     * only a different file is loaded. In other modes the click is ignored.
     */
    @Override
    public void onItemClick(FileInfo info) {
        HwLog.info(TAG, "onItemClick");
        if (mRecordListViewModel == null) {
            return;
        }
        StartParameter startParameter = new StartParameter.Builder(info)
                .setStartVisual(true)
                .setShouldPlay(true)
                .build();
        Integer uiMode = mRecordListViewModel.getUiMode();
        if (UiMode.isListOnly(uiMode)) {
            if (info.isFileFromTrash()) {
                return;
            }
            mRecordListViewModel.setStartParameter(startParameter);
            mRecordListViewModel.setCurrentFileInfo(info);
            mRecordListViewModel.setUiMode(4);
        } else if (UiMode.isListPlay(uiMode)) {
            if (!mRecordListViewModel.equalsCurrentFileInfo(info)) {
                mRecordListViewModel.setStartParameter(startParameter);
                mRecordListViewModel.setCurrentFileInfo(info);
            }
        } else {
            HwLog.debug(TAG, "onItemClick: ignore");
        }
    }

    @Override
    public void onEditButtonClick(FileInfo info) {
        HwLog.info(TAG, "onEditButtonClick");
        if (mRecordListViewModel == null) {
            return;
        }
        // Editing never starts playback. List-play marks entry from the multi-screen layout;
        // list-only marks plain edit entry and switches to mode 4.
        StartParameter.Builder parameterBuilder = new StartParameter.Builder(info)
                .setShouldPlay(false);
        if (mRecordListViewModel.isListPlay()) {
            parameterBuilder.setEnterEditFromMultiScreen(true);
        } else if (mRecordListViewModel.isListOnly()) {
            parameterBuilder.setEnterEdit(true);
            mRecordListViewModel.setUiMode(4);
        } else {
            HwLog.warn(TAG, "onEditButtonClick: ignore");
        }

        // For the file already current, the fragment is replaced directly instead of through the
        // view model's current-file observer; otherwise the start parameter and file go through
        // the view model.
        if (mRecordListViewModel.equalsCurrentFileInfo(info)) {
            startVisualFragment(parameterBuilder.setStartVisual(true).build());
        } else {
            mRecordListViewModel.setStartParameter(parameterBuilder.setStartVisual(true).build());
            mRecordListViewModel.setCurrentFileInfo(info);
        }
    }

    @Override
    public boolean onRenamed(FileInfo fileInfo, String newName) {
        // True only when a visible playback fragment accepts the rename; false when there is none.
        return mCurrentVisualFragment != null
                && mCurrentVisualFragment.isVisible()
                && mCurrentVisualFragment.onFileInfoRename(fileInfo, newName);
    }

    @Override
    public void onDeleted(FileInfo fileInfo) {
        // Forwarded to the playback fragment whether or not it is visible.
        if (mCurrentVisualFragment != null) {
            mCurrentVisualFragment.onFileInfoDelete(fileInfo);
        }
    }
}

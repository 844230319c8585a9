/*
 * Shared base for the recording list screens. It hosts the list, the app bar, the floating record
 * button and the toolbar menus, and turns menu clicks, item clicks, long presses and adapter
 * callbacks into dialogs and file work. State flows through a RecordListViewModelEx scoped to the
 * activity: headset, phone, network and UI-mode changes come in from it, and tab, sort, selection
 * and fold flags go out to it. List data arrives through onRecordListChanged and is pushed into
 * RecordListThreadAdapter, whose multi-select flag defines selection mode; entering or leaving
 * that mode goes through enterInSelectionMode so the view model, footer spacing and action bar
 * stay in step. Delete, restore and share work runs off the main thread and reports back through
 * handlers or task callbacks, and subclasses supply the layouts, action bar, menu refresh and
 * empty-list text.
 */
package com.android.soundrecorder.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.AboutActivity;
import com.hihonor.android.app.HwProgressDialog;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.HwToolbarMenuView;
import com.hihonor.android.widget.ListView;
import com.hihonor.android.widget.SearchView;
import com.hihonor.soundrecorder.FragmentCallback;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.StartParameter;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.compat.ColumnSystemExt;
import com.hihonor.soundrecorder.drag.DragTask;
import com.hihonor.soundrecorder.model.local.SearchProviderSender;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;
import com.hihonor.soundrecorder.ui.SettingActivity;
import com.hihonor.soundrecorder.ui.adapter.SortDialogListAdapter;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.DeviceUtil;
import com.hihonor.soundrecorder.util.DialogUtils;
import com.hihonor.soundrecorder.util.FabAnimUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.soundrecorder.util.PermissionUtils;
import com.hihonor.soundrecorder.util.ReflectionUtil;
import com.hihonor.soundrecorder.util.RtlJudger;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.viewmodel.NetworkState;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;
import com.hihonor.soundrecorder.widget.taglist.views.HwCustomProgressDialog;
import com.hihonor.uikit.hnswipelayout.widget.BaseSwipeAdapter;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;
import com.hihonor.uikit.phone.hwradiobutton.widget.HnRadioGroup;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * BaseFragment
 */
public abstract class RecordListBaseFragment extends Fragment implements RecordListThreadAdapter.Callbacks,
        PlayController.OnPlayStateChangedListener, AdapterView.OnItemClickListener {
    private static final String TAG = "RecordListBaseFragment";

    // 录音转文本分享过程中相关消息标志位
    private static final int MESSAGE_UPDATE_SHARE_PROGRESS = 5;
    /**
     * Paired with the progress code above. UiHandler routes this code to onFinishTranslate, which
     * expects the exported text file's Uri in msg.obj and ignores any other payload.
     */
    private static final int MESSAGE_FINISH_SHARE = 6;

    /**
     * Used twice: as the debounce before call recordings are reloaded once the phone goes idle,
     * and as the minimum time the delete progress dialog stays up, counted from the start of
     * DeleteFileThread.run.
     */
    private static final int HP_DELAY_TIME = 500;

    /**
     * Delay before the toolbar is laid out again after a configuration change that happens while
     * its overflow menu is open.
     */
    private static final int SET_DELAY_TIME = 200;

    /**
     * Bottom margin that setHwToolbarBottomMargin applies to the toolbar's split view; it starts
     * at zero.
     */
    protected int mSystemWindowInsetBottomHeight = 0;
    /**
     * Distance the app bar can still collapse. It is measured once, on the first drag (see
     * initAppbarCompat), and then kept; zero means it has not been measured yet.
     */
    protected int mAppBarHeightOffset = 0;

    protected TextView mTextViewNoRecordText;

    protected View mTextViewNoRecordTips;

    protected View mStartBtnContainer;

    protected HwColumnSystem mHwColumnSystem;

    /**
     * the flag of long click.
     */
    private boolean mIsLongClick = false;

    /**
     * Created in onViewCreated. Many handlers check it for null because callbacks can arrive
     * before the view exists or after it is torn down.
     */
    protected RecordListThreadAdapter mRecordListAdapter;

    /**
     * These no-argument handlers bind to the looper of the thread that builds the fragment, so
     * work posted to them from worker threads runs on that thread. mMainHandler holds the
     * call-record refresh and the toolbar relayout, and it is cleared as a whole on configuration
     * change and before a delete starts.
     */
    private final Handler mMainHandler = new Handler();

    /**
     * Receives the progress updates, playback stops and final cleanup posted by DeleteFileThread.
     * dismissDialog clears it only in the branch where the detail dialog was showing.
     */
    private final Handler mDeleteHandler = new Handler();

    /**
     * Delete confirmation dialog. It is rebuilt on each showDeleteDialog call and dismissed by
     * closeAllItems.
     */
    private AlertDialog mAlertDialog;

    private Context mContext;

    private View mBlankView;

    private Toast mSpeakerOnOffToast;

    private boolean mIsVisible = true;

    /**
     * Scroll position that the scroll listener saves when the list comes to rest: the first
     * visible row here and its top offset in mHeightOffSet. Both are restored after playback
     * preparation and after list updates.
     */
    private int mListViewPosition = 0;

    protected ListView mListView;

    private ViewGroup mListContainer;

    private int mHeightOffSet = 0;

    @NonNull
    protected AppbarCompat mAppbarCompat;

    protected HwToolbar mHwToolbar;

    /**
     * mSortMode is the applied sort and mCheckSortMode the one last picked in the dialog;
     * setSortOrder re-sorts only when they differ. Both start from the saved preference.
     */
    private int mSortMode = 0;

    /**
     * Selected recording quality row, 0 or 1 in the quality dialog. It is saved through
     * PreferenceUtil when a row is picked.
     */
    private int mHighMode = 0;

    private int mCheckSortMode = 0;

    /**
     * Read from a boolean resource in onCreate; when false, the sort menu item stays hidden.
     */
    private boolean mIsSortEnable = false;

    private AlertDialog mSortDialog;

    private AlertDialog mHighQualityDialog;

    private AlertDialog mShareOptionsDialog;

    private AlertDialog mRenameDialog;

    private AlertDialog mFileDetailDialog;

    private AlertDialog mRingtoneAlertDialog;

    /**
     * mIsHeadsetIn and mIsPhoneOffHook mirror view model observations. prepareHandsetMenu uses
     * them to disable the earpiece toggle while a headset is in, or while playback runs during an
     * off-hook call.
     */
    private boolean mIsHeadsetIn = false;

    private boolean mIsPhoneOffHook = false;

    private FragmentCallback mFragmentCallback;

    /**
     * Files being deleted by DeleteFileThread. That thread fills, reads and clears this list, and
     * copies it before posting the UI cleanup.
     */
    private final List<FileInfo> mRemoveFileList = new ArrayList<>(16);

    /**
     * Runs DragTask for cast-mode dragging; any pending drag is removed before each new one is
     * posted.
     */
    private final Handler mDragHandler = new Handler();

    /**
     * Receives share-export messages through a weak reference, so a pending message does not keep
     * a destroyed fragment alive.
     */
    private final Handler mHandler = new UiHandler(this);

    private HnRadioGroup mRadioGroup;

    private SearchView mSearchView;

    /**
     * Dispatches the two share-export message codes to the fragment. Any other code is ignored,
     * and so is every message once the fragment has been garbage collected.
     */
    private static class UiHandler extends Handler {
        WeakReference<RecordListBaseFragment> listReference;

        UiHandler(RecordListBaseFragment fragment) {
            listReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RecordListBaseFragment fragment = listReference.get();

            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_UPDATE_SHARE_PROGRESS:
                    fragment.updateTranslateProgress(msg);
                    break;
                case MESSAGE_FINISH_SHARE:
                    fragment.onFinishTranslate(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the export progress dialog and shares the generated text file. The executor check
     * means a finish message that arrives after the user pressed cancel shares nothing, because
     * cancel shuts the executor down and sets it to null.
     */
    private void onFinishTranslate(Message msg) {
        // Dismiss the progress dialog
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (!(msg.obj instanceof Uri)) {
            return;
        }
        if (mThreadPoolExecutor != null && !mThreadPoolExecutor.isShutdown()) {
            Uri uri = (Uri) (msg.obj);
            ShareCommon.shareTextFile(getActivity(), uri);
        }
    }

    /**
     * The progress dialog is created hidden by showTranslateProgressDialog. The first progress
     * message shows it, and every message sets arg1 as the current progress; a null message or a
     * missing dialog is ignored.
     */
    private void updateTranslateProgress(Message msg) {
        if (null != msg) {
            if (null != mProgressDialog) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                mProgressDialog.setProgress(msg.arg1);
            }
        }
    }

    private AlertDialog mCopyrightDialog;

    private AlertDialog mExpiringTimeDialog;

    private AlertDialog mNetworkDialog;

    /**
     * Last orientation seen. onConfigurationChanged compares against it so dialogs are re-shown
     * only on a real rotation, not on other configuration changes. It is -1 until onCreate reads
     * it.
     */
    private int mOrientation = -1;

    private HwProgressDialog mDeleteProgressDialog;

    private HwProgressDialog mRestoreProgressDialog;

    private HwCustomProgressDialog mProgressDialog;

    /**
     * Built lazily by startSingleThreadExecutor for document export. It is set back to null when
     * the user cancels, so the next export gets a fresh pool.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;

    private Toast mRenameToast;

    /**
     * Edit text of the rename dialog built most recently; the dialog's positive click reads the
     * new name from it.
     */
    private HwEditText mRenameEditText;

    /**
     * Last safe insets passed to displaySafeInsets. They are kept so that the adapter, built later
     * in onViewCreated, starts with them.
     */
    private int mPaddingLeft;

    private int mPaddingRight;

    /**
     * True when the subclass is the recently deleted screen. It decides whether deletes are
     * permanent and which menu items apply; delete(true) can also set it.
     */
    private boolean mCurrentFragmentIsRecentlyDeletedFragment = false;

    private boolean mCurrentFragmentIsSearchRecordFragment = false;

    /**
     * Refreshed from the view model on each menu preparation. When true, a search screen acts on
     * trash items: deletes become permanent, and restore replaces share and rename.
     */
    private boolean mIsFromTrash = false;

    // 录音转文本文件的临时路径
    private String mVoiceTextFilePath;

    /**
     * Id of the pending share-URI task in ThreadManager, or -1 before the first share. It is used
     * to cancel the older task when a new share starts, and again on destroy.
     */
    private int shareUriTaskId = -1;

    private RecordListViewModelEx mRecordListViewModel;

    /**
     * Reloads call recordings, but only while storage permission is held. It is posted with a
     * delay when the phone returns to idle.
     */
    private final Runnable mRefreshCall = () -> {
        if (mRecordListViewModel != null && PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
            mRecordListViewModel.refreshCallRecordList(true);
        }
    };

    /**
     * Common way out of selection mode, used by rename, ringtone, back and list cleanup. It clears
     * the adapter's selection, drops multi-select and redraws, then updates the view model and
     * layout through enterInSelectionMode. It does nothing when not in selection mode.
     */
    private final Runnable mExitSelectionModeRunnable = () -> {
        if (isSelectionMode()) {
            if (mRecordListAdapter != null) {
                mRecordListAdapter.clearSelectSet();
                mRecordListAdapter.setMultiSelectMode(false);
                mRecordListAdapter.notifyDataSetChanged();
            }
            enterInSelectionMode(false);
        }
    };

    /**
     * Saves the resting position only when scrolling goes idle, not on every scroll frame. The top
     * offset keeps a partly hidden first row at the same pixel position when the position is
     * restored.
     */
    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mListViewPosition = mListView.getFirstVisiblePosition();
                View firstChild = mListView.getChildAt(0);
                if (firstChild != null) {
                    mHeightOffSet = firstChild.getTop();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Turns a long press into selection. Outside selection mode it starts a fresh selection
     * holding this one item, stops playback, hides the record button, switches the adapter to
     * multi-select and tries a cast drag. It returns false when the row cannot be resolved, so the
     * press is not consumed.
     */
    private final AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, final long id) {
            if (parent == null || view == null || mRecordListAdapter == null) {
                return false;
            }
            // Get the listview header counts
            int index = position - mListView.getHeaderViewsCount();
            if (mRecordListAdapter.getCount() <= index) {
                return false;
            }

            clearLastRecordFlag();

            FileInfo fileInfo = mRecordListAdapter.getItem(index).orElse(null);
            if (fileInfo == null) {
                HwLog.error(TAG, "onItemLongClick: FileInfo is null");
                return false;
            }

            HwCheckBox checkBox = view.findViewById(R.id.select_file_CheckBox);
            if (checkBox == null) {
                return false;
            }

            // In selection mode, a long press drags the selection when casting and otherwise
            // toggles this item. When casting, returning false lets the normal click follow.
            if (isSelectionMode()) {
                if ((AppUtils.isAtLeastQ() && ReflectionUtil.isWindowsCastMode())) {
                    dragSelectFile();
                } else {
                    mRecordListAdapter.toggle(checkBox, fileInfo.getFilePath());
                    return true;
                }
                return false;
            } else {
                mRecordListAdapter.clearSelectSet();
                mRecordListAdapter.toggle(checkBox, fileInfo.getFilePath());
                // Stop the play back.
                PlayController.getInstance().stop();
                if (mStartBtnContainer != null) {
                    mStartBtnContainer.setVisibility(View.GONE);
                }
                mRecordListAdapter.setMultiSelectMode(true);
                mRecordListAdapter.notifyDataSetChanged();
                enterInSelectionMode(true); // show check boxes
                SoundRecorderReporter.reportEvent(23);
                // Makes the next onItemClick return early, so this press is not also treated as a
                // tap. dragSelectFile clears the flag again when it starts a drag.
                mIsLongClick = true;
                dragSelectFile();
            }
            return true;
        }
    };

    private final PlayController.OnPlayPreparedListener mPlayPreparedListener =
            new PlayController.OnPlayPreparedListener() {

        // Runs when playback is ready. It re-applies the volume stream for the activity, refreshes
        // the menu so the handset state is current, redraws rows so the playing item shows its
        // state, and restores the saved scroll position.
        @Override
        public void onPrepared() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                RecorderExclusion.getInstance().setVolumeControlStream(activity);
            }
            refreshOptionsMenu();
            // add for record items states sync when start playback
            if (mRecordListAdapter != null) {
                mRecordListAdapter.notifyDataSetChanged();
            }
            if (mListView != null) {
                mListView.setSelectionFromTop(mListViewPosition, mHeightOffSet);
            }

        }
    };

    /**
     * Only curved-side screens get list margins: left and right from the reported padding, top
     * from a dimension resource, bottom zero. Safe-inset changes go to displaySafeInsets whatever
     * the screen type.
     */
    private final ScreenUtils.CutoutLayoutListener mCutoutLayoutListener = new ScreenUtils.CutoutLayoutListener() {
        @Override
        public void setCutout(int paddingLeft, int paddingRight) {
            if (!ScreenUtils.IS_CURVED_SIDE || mListView == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                int topMargin = (int) getResources()
                        .getDimension(com.hihonor.hivoice.R.dimen.magic_dimens_element_vertical_middle_2);
                params.setMargins(paddingLeft, topMargin, paddingRight, 0);
                mListView.setLayoutParams(params);
            }
        }

        @Override
        public void displaySafeInsets(int paddingLeft, int paddingRight) {
            RecordListBaseFragment.this.displaySafeInsets(paddingLeft, paddingRight);
        }
    };

    private String mCallPlayPath;

    private boolean mIsStartFromCall;

    /**
     * Hooks each list screen supplies. initActionBar is re-run whenever selection mode, the
     * visible state or the lifecycle changes, and refreshOptionsMenu after any state that affects
     * menu items.
     */
    protected abstract void initActionBar();

    protected abstract void refreshOptionsMenu();

    /**
     * 更新无录音文件文本提示
     */
    public abstract void setNoRecordText();

    /**
     * Size of this screen's own list. Only the search item uses it; the other menu rules use
     * getAllListSize.
     */
    protected abstract int getListSize();

    public abstract int getListLayoutId();

    /**
     * Called last in onSearchStateChanged, after the view model flags and the record button
     * visibility are updated.
     */
    protected abstract void onSearchStateChange(int searchState);

    /**
     * Called once, when the collapsible app bar's height offset is first measured.
     */
    protected abstract void updateNoRecordMarginBottomForAppBar();

    /**
     * Read once, when the AppbarCompat is created in initAppbarCompat.
     */
    protected abstract boolean isAppbarCollapsePermitted();

    /**
     * 获取菜单 Id
     *
     * @return 菜单资源 Id
     */
    @MenuRes
    protected int getMenuResourceId() {
        return R.menu.record_add_menu;
    }

    /**
     * getLayoutId
     *
     * @return layoutid
     */
    public abstract int getLayoutId();

    /**
     * Sets up everything that does not need views: subclass flags, the activity-scoped view model
     * and its observers, the saved sort and quality modes, and the playback listener. Without an
     * activity it returns early and leaves mContext and the view model null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof RecentlyDeletedFragment) {
            mCurrentFragmentIsRecentlyDeletedFragment = true;
        }

        if (this instanceof SearchRecordFragment) {
            mCurrentFragmentIsSearchRecordFragment = true;
        }
        HwLog.info(TAG, "onCreate: ");
        // enable handle options menu
        setHasOptionsMenu(true);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onCreate: activity is null.");
            return;
        }
        mContext = activity;
        if (getActivity() instanceof FragmentCallback) {
            mFragmentCallback = (FragmentCallback) getActivity();
        }

        mHwColumnSystem = new HwColumnSystem(activity);

        mOrientation = getResources().getConfiguration().orientation;

        mRenameToast = ToastUtils.makeText(mContext, R.string.rename_toast, Toast.LENGTH_SHORT);

        // Scoped to the activity, so every fragment of that activity shares this view model
        // instance and its flags.
        mRecordListViewModel = new ViewModelProvider(activity).get(RecordListViewModelEx.class);
        // 耳机状态观察
        mRecordListViewModel.getHeadSetState().observe(this, isHeadsetIn -> {
            if (isHeadsetIn == null) {
                return;
            }
            mIsHeadsetIn = isHeadsetIn;
            HwLog.info(TAG, "observe HeadsetIn = " + mIsHeadsetIn);
            refreshOptionsMenu();
        });

        // 通话状态观察
        mRecordListViewModel.getPhoneState().observe(this, phoneState -> {
            if (phoneState == null) {
                return;
            }
            mIsPhoneOffHook = PhoneUtils.isPhoneOffHook(phoneState);
            HwLog.info(TAG, "observe PhoneOffHook = " + mIsPhoneOffHook);
            refreshOptionsMenu();
            // Debounced: each idle report cancels the pending refresh and posts it again, so a
            // burst of idle reports within 500 ms triggers a single reload.
            if (PhoneUtils.isPhoneIdle(phoneState)) {
                mMainHandler.removeCallbacks(mRefreshCall);
                mMainHandler.postDelayed(mRefreshCall, HP_DELAY_TIME);
            }
        });

        // 网络状态变化观察
        mRecordListViewModel.getConnectionState().observe(this, connectionState -> {
            if (!NetworkState.isConnected(connectionState)) {
                // 断开连接，关闭对话框
                if (mCopyrightDialog != null && mCopyrightDialog.isShowing()) {
                    mCopyrightDialog.dismiss();
                }
            }
        });

        mIsSortEnable = AppUtils.getResources().getBoolean(com.hihonor.hivoice.R.bool.list_sort_enable);
        // restore sort mode in preference
        mCheckSortMode = mSortMode = PreferenceUtil.getInstance().getSortMode();
        mHighMode = PreferenceUtil.getInstance().getHighMode();

        // Registered here and removed in onDestroy, so it follows the fragment's whole life rather
        // than its view's.
        PlayController.getInstance().addPlayStateChangedListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        HwLog.info(TAG, "onCreateView");
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Order matters. initAppbarCompat assigns mListView and mRadioGroup, which the radio group
     * setup and the list listeners below rely on. The adapter is built afterwards, and it picks up
     * any safe insets stored before it existed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onViewCreated: activity is null.");
            return;
        }

        // init app bar
        initAppbarCompat(view, activity);
        // init radio group
        initRadioGroup();

        // setup record start button
        HwFloatingActionButton recordStartButton = view.findViewById(R.id.record_start_button_img);
        if (recordStartButton != null) {
            recordStartButton.setLightColors(null);
            recordStartButton.setOnClickListener(v -> gotoRecordUi());
            FabAnimUtils.setFabAnim(recordStartButton, 3, getContext());
        }
        // setup list view
        mListView.setOnItemLongClickListener(mLongClickListener);
        mListView.setOnScrollListener(mScrollListener);
        showStartBtnContainer();

        // setup adapter
        mRecordListAdapter = new RecordListThreadAdapter(activity, this);
        // Applies insets that displaySafeInsets may have received before the adapter existed.
        mRecordListAdapter.setDisplaySafeInsets(mPaddingLeft, mPaddingRight);
        mRecordListAdapter.initUiMode(mRecordListViewModel.getUiMode());
        // The adapter follows the fragment's own lifecycle events, alongside the app bar.
        getLifecycle().addObserver(mRecordListAdapter);

        // setup no record view
        mTextViewNoRecordTips = view.findViewById(R.id.label_no_record);
        mTextViewNoRecordText = view.findViewById(R.id.no_record_text);
        // Both observers use the view lifecycle, so they stop when the view is destroyed and are
        // added again on the next onViewCreated.
        mRecordListViewModel.getUiModeLiveData().observe(getViewLifecycleOwner(), this::onUiModeChanged);
        mRecordListViewModel.getCurrentFileInfo().observe(getViewLifecycleOwner(), this::onCurrentFileInfoChanged);

        // A zero left safe inset selects the plain divider; any other value selects the curved
        // one. onConfigurationChanged repeats the same choice.
        if (ScreenUtils.getDisplaySafeInsets().left == 0) {
            mListView.setDivider(getResources().getDrawable(R.drawable.divider_magic, getContext().getTheme()));
        } else {
            mListView.setDivider(getResources().getDrawable(R.drawable.divider_magic_curve, getContext().getTheme()));
        }
    }

    /**
     * Builds the collapsible app bar and inserts the subclass list layout into the list container.
     * It then takes the toolbar, list, search view and radio group from the app bar, so these
     * getters must run after installViews.
     */
    private void initAppbarCompat(View rootView, FragmentActivity activity) {
        mListContainer = rootView.findViewById(R.id.list_container);
        mAppbarCompat = AppbarCompat.create(activity, isAppbarCollapsePermitted());
        // add to lifecycle observers
        getLifecycle().addObserver(mAppbarCompat);
        // add list view to app bar collapsing layout
        mAppbarCompat.installViews(mListContainer, getListLayoutId());
        mStartBtnContainer = rootView.findViewById(R.id.record_start_button);

        mAppbarCompat.setOnSearchStateChangedListener(this::onSearchStateChanged);
        // Measures the collapse range once. For example, a visible height of 300 px and a minimum
        // of 120 px give an offset of 180, and then the subclass adjusts the empty-list margin.
        // Later drags skip this because the offset is no longer zero.
        mAppbarCompat.setOnDragListener((oldHeight, newHeight) -> {
            if (mAppBarHeightOffset == 0) {
                mAppBarHeightOffset = mAppbarCompat.getCurrentVisibleHeight() - mAppbarCompat.getMinVisibleHeight();
                updateNoRecordMarginBottomForAppBar();
            }
        });
        mHwToolbar = mAppbarCompat.getToolbar();
        mListView = mAppbarCompat.getListView();
        mSearchView = mAppbarCompat.getSearchView();
        mRadioGroup = mAppbarCompat.getRadioGroup();

        ActionBarEx.setSplitBackgroundDrawable(mHwToolbar,
                getActivity().getDrawable(com.hihonor.hivoice.R.color.magic_color_bg_cardview));
        ActionBarEx.setDropdownBlurEnabled(mHwToolbar, true);
        View mSpliteView = ScreenUtils.getSplitView(getActivity());
        if (mSpliteView != null) {
            // Pads the split toolbar view by the navigation bar inset at the bottom and keeps its
            // other padding.
            ViewCompat.setOnApplyWindowInsetsListener(mSpliteView, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
                    return insets;
                }
            });
        }
    }

    /**
     * State 2 marks the search as empty in the view model. States 1 and 2 remove fold flag 16 and
     * show the record button; any other state adds the flag and hides the button. A null state is
     * ignored, and the subclass hook runs last.
     */
    private void onSearchStateChanged(Integer state) {
        if (state == null) {
            return;
        }
        // 根据搜索状态更改搜索为空标志位
        mRecordListViewModel.setSearchingEmpty(state == 2);
        // 搜索状态为打开和搜索为空时不折叠，此时录音按钮显示
        if (state == 1 || state == 2) {
            mRecordListViewModel.removeFoldFlag(16);
        } else {
            mRecordListViewModel.addFoldFlag(16);
        }
        if (mStartBtnContainer != null) {
            int visibility =
                    (state == 1 || state == 2)
                            ? View.VISIBLE : View.GONE;
            mStartBtnContainer.setVisibility(visibility);
        }
        onSearchStateChange(state);
    }

    /**
     * Highlights the row of the file the view model treats as current.
     */
    private void onCurrentFileInfoChanged(FileInfo fileInfo) {
        mRecordListAdapter.setHighlightItem(fileInfo);
    }

    /**
     * Paired with the unregister in cleanUpListeners, which onDestroy calls.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PreferenceUtil.getInstance().registerOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    /**
     * The record button is hidden in selection mode and when the app bar reports match state;
     * otherwise it is shown.
     */
    public void showStartBtnContainer() {
        if (mStartBtnContainer == null) {
            return;
        }
        HwLog.info(TAG, "showStartBtnContainer:");
        if (isSelectionMode()) {
            mStartBtnContainer.setVisibility(View.GONE);
        } else {
            mStartBtnContainer.setVisibility(mAppbarCompat.isMatchState() ? View.GONE : View.VISIBLE);
        }
    }

    public AppbarCompat getAppbarCompat() {
        return mAppbarCompat;
    }

    /**
     * Stops the adapter's pending progress updates. It is called on stop, on destroy, on
     * configuration change, and when the controller's playing state is not 1.
     */
    private void removeProgressMessages() {
        if (mRecordListAdapter != null) {
            mRecordListAdapter.removeMessages();
        }
    }

    /**
     * On rotation only, the five option dialogs are handed to ScreenUtils to be re-shown for the
     * new layout. Every configuration change closes swiped rows and the delete dialog, refreshes
     * the navigation bar and divider, drops progress messages and all mMainHandler work, relays
     * out the selection title, and updates the column and split-menu sizes.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOrientation != newConfig.orientation) {
            ScreenUtils.processDialogDismissToShow(mHighQualityDialog);
            ScreenUtils.processDialogDismissToShow(mSortDialog);
            ScreenUtils.processDialogDismissToShow(mShareOptionsDialog);
            ScreenUtils.processDialogDismissToShow(mRingtoneAlertDialog);
            ScreenUtils.processDialogDismissToShow(mFileDetailDialog);
            mOrientation = newConfig.orientation;
        }
        closeAllItems();
        setNavigationBarColor();
        if (mListView != null) {
            if (ScreenUtils.getDisplaySafeInsets().left == 0) {
                mListView.setDivider(getResources().getDrawable(R.drawable.divider_magic, getContext().getTheme()));
            } else {
                mListView.setDivider(getResources().getDrawable(R.drawable.divider_magic_curve, getContext().getTheme()));
            }
        }
        removeProgressMessages();
        // This also clears a pending call-record refresh. The toolbar relayout below is posted
        // after the clear, so it survives.
        mMainHandler.removeCallbacksAndMessages(null);
        relayoutSelectionTitleIfNeeded();
        if (mHwToolbar != null) {
            // While the overflow menu is open, fold flag 4 is held and the toolbar is laid out
            // again after 200 ms; otherwise the flag is dropped.
            if (mHwToolbar.isOverflowMenuShowing()) {
                mRecordListViewModel.addFoldFlag(4);
                mMainHandler.postDelayed(() -> mHwToolbar.requestLayout(), SET_DELAY_TIME);
            } else {
                mRecordListViewModel.removeFoldFlag(4);
            }
        }
        mHwColumnSystem.updateConfigation(getActivity());
        setSplitMenuWidth();
    }

    /**
     * Rebuilds the action bar only while the fragment is marked visible and in selection mode;
     * otherwise it does nothing.
     */
    private void relayoutSelectionTitleIfNeeded() {
        if (!mIsVisible || !isSelectionMode()) {
            return;
        }
        initActionBar();
    }

    /**
     * In selection mode the list container is lifted by the action bar height, and an invisible
     * footer of the record button height minus that margin is added once. For example, 200 px and
     * 120 px give an 80 px footer. Leaving selection mode removes the footer and resets the margin
     * to 0. The footer consumes touches, so taps on it do nothing.
     */
    private void setListContainerBottomMargin(boolean isSelected) {
        if (mListContainer == null) {
            return;
        }
        int listContainerBottomMargin = 0;
        if (isSelected) {
            listContainerBottomMargin = RecorderUtils.getActionBarHeight(mContext);
            if (mContext != null && mListView.getFooterViewsCount() == 0) {
                // footer view
                mBlankView = new View(mContext);
                mBlankView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getResources()
                        .getDimensionPixelSize(R.dimen.record_start_button_height)
                        - listContainerBottomMargin));
                mListView.addFooterView(mBlankView);
                mBlankView.setClickable(false);
                mBlankView.setVisibility(View.INVISIBLE);
                mBlankView.setOnTouchListener((v, event) -> true);
            }
        } else {
            mListView.removeFooterView(mBlankView);
        }
        ViewGroup.LayoutParams layoutParams = mListContainer.getLayoutParams();
        // The margin is applied only when the container sits in a LinearLayout; other parents keep
        // their existing margin.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            HwLog.info(TAG, "set ListContainer BottomMargin");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.bottomMargin = listContainerBottomMargin;
            mListContainer.setLayoutParams(params);
        }
    }

    /**
     * goto record ui to start record
     */
    private void gotoRecordUi() {
        // Nothing happens when the memory and power check fails.
        if (!RecorderUtils.calculateMemoryAndPower(getActivity(), false)) {
            return;
        }
        if (RecorderUtils.isHighRecordMode()) {
            ToastUtils.showShort(getActivity(), R.string.high_quality_audio_displayed_in_segments);

        }
        NotificationHelper.getInstance().cancelRecordLimitNotification();
        // Clears any previous sample file before the recording screen starts.
        Recorder.getInstance().setSampleFile(null);
        SoundRecorderReporter.reportAddRecording();
        Intent intent = new Intent(getActivity(), SoundRecorderInner.class);
        // CLEAR_TOP brings an existing recording screen in the task to the front instead of
        // stacking another one. Playback is stopped once the launch has been requested.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.android.soundrecorder.Start");
        startActivity(intent);
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof RecordListActivity) {
            RecordListActivity recordListActivity = (RecordListActivity) activity;
            // launchFromSecurity,finish activity to Recording Mode.
            if (recordListActivity.launchFromSecurity()) {
                HwLog.info(TAG, "finished activity because launchFromSecurity .");
                recordListActivity.finish();
            }
        }
    }

    /**
     * Flips the saved earpiece preference and updates the item and toast, then re-routes audio. A
     * running player re-applies its stream type and calls mPlayPreparedListener when ready; an
     * idle one just resets the activity's volume stream. The preference write also reaches
     * mPreferenceChangeListener, which sets the same icon.
     */
    private void switchHandsetMode(MenuItem item) {
        HwLog.info(TAG, "switchHandsetMode");
        boolean isEarPiece = !PreferenceUtil.getInstance().getHandset();
        PreferenceUtil.getInstance().setHandset(isEarPiece);
        SoundRecorderReporter.reportHeadset(isEarPiece);
        setHandsetMenu(item, isEarPiece);
        sendSpeakerOnOffToast(isEarPiece);
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().setAudioStreamType(mPlayPreparedListener);
        } else {
            RecorderExclusion.getInstance().setVolumeControlStream(getActivity());
        }
    }

    @SuppressLint("WrongConstant")
    private void sendSpeakerOnOffToast(boolean isEarPiece) {
        // Cancelling the previous toast keeps rapid toggles from queueing a stack of toasts.
        if (mSpeakerOnOffToast != null) {
            mSpeakerOnOffToast.cancel();
        }
        if (isEarPiece) {
            mSpeakerOnOffToast = ToastUtils.makeText(getActivity(), R.string.record_speaker_close,
                    Toast.LENGTH_LONG);
            SoundRecorderReporter.reportEvent(253);
        } else {
            mSpeakerOnOffToast = ToastUtils.makeText(getActivity(), R.string.record_speaker_open,
                    Toast.LENGTH_LONG);
            SoundRecorderReporter.reportEvent(252);
        }
        mSpeakerOnOffToast.show();
    }

    /**
     * Starts a drag of the adapter's shared URIs only on Android Q or later in window-cast mode.
     * Elsewhere it does nothing and leaves mIsLongClick as it was.
     */
    private void dragSelectFile() {
        if (AppUtils.isAtLeastQ() && ReflectionUtil.isWindowsCastMode()) {
            HwLog.info(TAG, "start drag file");
            DragTask dragRunnable = new DragTask(getActivity(), mListView, mRecordListAdapter.getSharedUris());
            mDragHandler.removeCallbacksAndMessages(null);
            mDragHandler.post(dragRunnable);
            mIsLongClick = false;
        }
    }

    /**
     * Undoes the preference registration made in onActivityCreated and closes any delete or
     * restore progress dialog still on screen.
     */
    private void cleanUpListeners() {
        PreferenceUtil.getInstance().unregisterOnPreferenceChangeListener(mPreferenceChangeListener);
        if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
            mDeleteProgressDialog.dismiss();
        }
        if (mRestoreProgressDialog != null && mRestoreProgressDialog.isShowing()) {
            mRestoreProgressDialog.dismiss();
        }
    }

    /**
     * 点击"来电铃声".
     */
    private void onSetRingtoneClick() {
        // Each guard returns silently: missing storage permission, no context, and both Wi-Fi-only
        // checks. The dialog callback leaves selection mode and reports the chosen SIM when one is
        // given.
        if (!PermissionUtils.requestStoragePermission(getActivity())) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (RecorderUtils.isWifiOnlyMode()) {
            HwLog.warn(TAG, "onSetRingtoneClick : isWifiOnlyMode.");
            return;
        }

        if (RecorderUtils.isWifiOnly(mContext)) {
            HwLog.warn(TAG, "onSetRingtoneClick : isWifiOnly.");
            return;
        }

        FileInfo fileInfo = mRecordListAdapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onShowFileDetail: fileInfo is null");
            return;
        }

        SoundRecorderReporter.reportEvent(27);

        mRingtoneAlertDialog = PhoneUtils.setAsRingtone(mContext, fileInfo, 0,
                chooseSimId -> {
                    mExitSelectionModeRunnable.run();
                    chooseSimId.ifPresent(SoundRecorderReporter::reportSetRingBySimId);
                });
        if (getActivity() != null) {
            ViewGroup contentView = getActivity().findViewById(android.R.id.content);
            // Anchors the dialog to the activity's content view before it is shown.
            ScreenUtils.setAnchorViewGroup(mContext, contentView, mRingtoneAlertDialog);
        }
        if (mRingtoneAlertDialog != null) {
            mRingtoneAlertDialog.show();
        }
    }

    private void onShowFileDetail() {
        // The event is reported before the guards, so it counts even when no dialog appears. The
        // dialog shows only if it exists, is not already showing, and the activity is alive.
        SoundRecorderReporter.reportEvent(280);
        if (mContext == null) {
            return;
        }
        FileInfo fileInfo =
                mRecordListAdapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onShowFileDetail: fileInfo is null");
            return;
        }

        mFileDetailDialog = RecorderUtils.createRecordDetailDialog(mContext, fileInfo, null);
        if (getActivity() != null) {
            ViewGroup contentView = getActivity().findViewById(android.R.id.content);
            ScreenUtils.setAnchorViewGroup(mContext, contentView, mFileDetailDialog);
        }
        if (mFileDetailDialog != null && !mFileDetailDialog.isShowing() && !isActivityDestroyed()) {
            mFileDetailDialog.show();
        }
    }

    @Override
    public void onResume() {
        // Each time the screen returns, this re-applies the volume stream and menu and registers
        // the cutout listener with the current window.
        HwLog.info(TAG, " onResume ");
        super.onResume();
        initHandsetMode();
        if (getActivity() != null) {
            ScreenUtils.setCutoutLayoutMode(getActivity().getWindow(), mCutoutLayoutListener);
        }
    }

    /**
     * A missing activity counts as not destroyed.
     */
    private boolean isActivityDestroyed() {
        Activity activity = getActivity();
        boolean isDestroyed = false;
        if (activity != null) {
            // applicable from API17.
            isDestroyed = activity.isDestroyed();
        }
        return isDestroyed;
    }

    /**
     * isClickedBySwipe changes only which event is reported after a successful rename.
     */
    private void onRenameClick(boolean isClickedBySwipe) {
        if (mContext == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            return;
        }

        FileInfo fileInfo = mRecordListAdapter.getFirstSelectedItem().orElse(null);
        if (fileInfo == null) {
            HwLog.warn(TAG, "onRenameClick: fileInfo is null");
            return;
        }
        String title = fileInfo.getFileName();
        // The name must contain a dot. The part before the last dot is offered for editing, so
        // 'note.m4a' becomes 'note'; a name without a dot cannot be renamed here.
        int pos = title.lastIndexOf(".");
        if (pos < 0) {
            return;
        }
        // 单个文件语音转文本过程中弹框提示not allow rename.
        if (PreferenceUtil.isSpeech2TextAvailable()
                && FileListCache.getInstance().isPathRecognizeIng(fileInfo.getFilePath())) {
            mRenameToast.show();
            return;
        }
        title = title.substring(0, pos);
        // The dialog is built before its view is attached, because the view is inflated from the
        // dialog's own inflater.
        createRenameDialog(fileInfo, isClickedBySwipe);
        LayoutInflater inflater = mRenameDialog.getLayoutInflater();
        View subView = inflater.inflate(R.layout.rename, null);
        mRenameDialog.setView(subView);
        HwEditText editText = subView.findViewById(R.id.rename);
        mRenameEditText = editText;
        if (mRenameEditText != null) {
            mRenameEditText.setText(title);
            mRenameEditText.selectAll();
            mRenameEditText.requestFocus();
            RecorderUtils.openInputMethod(mRenameEditText);
            // Builds an EditTextInputFilter from the value 83 and the dialog, and attaches it to
            // the field.
            EditTextInputFilter textInputFilter = new EditTextInputFilter(mContext, 83,
                    mRenameDialog);
            textInputFilter.addTextInputListener(mRenameEditText);
        }

        // Fold flag 64 is added only when the file being renamed is not the current one; the
        // dismiss listener in createRenameDialog removes it under the same test.
        if (mRenameDialog != null && !mRenameDialog.isShowing() && !isActivityDestroyed()) {
            mRenameDialog.show();
            if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                mRecordListViewModel.addFoldFlag(64);
            }
        }
    }

    /**
     * Wires the three callbacks into RecordEditCommon. The first and last call changeDialogField
     * with true; the positive one validates the name and renames the file.
     */
    private void createRenameDialog(final FileInfo fileInfo, boolean isClickedBySwipe) {
        mRenameDialog = RecordEditCommon.createRenameDialog(mContext, (dialogInterface, anInt) ->
                        changeDialogField(mRenameDialog, true),
                (dialog, which) -> {
                    PlayController.getInstance().stop();
                    changeDialogField(mRenameDialog, true);
                    // The name is trimmed first, so leading and trailing spaces never reach the
                    // checks or the file name.
                    String newName = mRenameEditText.getText().toString().trim();
                    String oldPath = fileInfo.getFilePath();
                    // rename file.
                    if (!RecordEditCommon.checkName(mContext, fileInfo, newName)) {
                        mRenameEditText.clearFocus();
                        changeDialogField(mRenameDialog, false);
                        return;
                    }
                    // When the file is the current one and the activity's callback accepts the
                    // rename, this fragment only leaves selection mode and clears the search.
                    if (mRecordListViewModel.equalsCurrentFileInfo(fileInfo) &&
                            redirectRenameEventToVisualFragment(fileInfo, newName)) {
                        mExitSelectionModeRunnable.run();
                        resetSearch();
                        return;
                    }
                    // The old name is read before renameRecord, because the tag files are replaced
                    // from it; fileInfo is read again afterwards for the new name.
                    String oldName = fileInfo.getFileName();
                    boolean isRenameSucc = RecordEditCommon.renameRecord(mContext, fileInfo, newName);
                    if (isRenameSucc) {
                        // 重命名成功需更新tag文件，系统搜索等
                        TagUtils.replaceTagPromptFiles(oldName, fileInfo.getFileName());
                        mRecordListViewModel.onFileInfoChanged(fileInfo, oldPath);
                        // The current file may match by its old path or by the updated info.
                        // Either way the view model gets a fresh start parameter that does not
                        // play, and that opens the visual view unless the UI is list-only.
                        if (mRecordListViewModel.equalsCurrentFileInfo(oldPath)
                                || mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                            mRecordListViewModel.setStartParameter(new StartParameter.Builder(fileInfo)
                                    .setStartVisual(!UiMode.isListOnly(mRecordListViewModel.getUiMode()))
                                    .setShouldPlay(false).build());
                            mRecordListViewModel.setCurrentFileInfo(fileInfo);
                        }
                        mExitSelectionModeRunnable.run();
                        ToastUtils.makeText(mContext, R.string.success_rename_Toast, Toast.LENGTH_SHORT)
                                .show();
                        HwLog.info(TAG, "mRenameDialog : Rename file is success.");
                        changeDialogField(mRenameDialog, true);
                        resetSearch();
                        if (isClickedBySwipe) {
                            SoundRecorderReporter.reportEvent(273);
                        } else {
                            SoundRecorderReporter.reportEvent(274);
                        }
                    } else {
                        mRenameEditText.clearFocus();
                        changeDialogField(mRenameDialog, false);
                    }
                }, dialogInterface -> changeDialogField(mRenameDialog, true));
        mRenameDialog.setOnDismissListener(dialog -> {
            if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                mRecordListViewModel.removeFoldFlag(64);
            }
        });
    }

    private void onTipsClick() {
        // Opens an external tips screen by intent action, category, package and feature extra,
        // with FLAG_ACTIVITY_NEW_TASK; nothing happens without a context.
        HwLog.info(TAG, "onTipsClick");
        if (mContext == null) {
            return;
        }
        Intent tpIntent = new Intent("com.hihonor.tips.JUMP_TO_TIPS");
        tpIntent.addCategory("android.intent.category.DEFAULT");
        tpIntent.setPackage("com.hihonor.suggestion");
        tpIntent.putExtra("featureID", "SF-10044773_f001");
        tpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(mContext, tpIntent);
    }

    /**
     * Fetches the selected URIs off the main thread, then shares by count. One URI goes through
     * shareVoiceText, which may offer text sharing; several go straight to the system chooser;
     * none only logs. An older share task that is still queued is cancelled first, so only the
     * latest selection is shared.
     */
    private void onShareClick() {
        HwLog.info(TAG, "onShareClick");
        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            return;
        }
        if (shareUriTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(shareUriTaskId);
        }
        shareUriTaskId = ThreadManager.getInstance().enqueue(new EventAsyncTask<String, Void, ArrayList<Uri>>() {

            @Override
            protected ArrayList<Uri> doInBackground(String... params) {
                if (mRecordListAdapter == null) {
                    return null;
                }
                return mRecordListAdapter.getSelectedUris();
            }

            @Override
            protected void onPostExecute(ArrayList<Uri> uris) {
                if (uris == null) {
                    HwLog.warn(TAG, "onShareClick : uris is null");
                    return;
                }
                if (uris.isEmpty()) {
                    HwLog.info(TAG, "onShareClick : size = " + uris.size());
                } else if (uris.size() == 1) {
                    shareVoiceText(uris);
                } else {
                    // 选中多个，调用第三方
                    startAnotherApplication(uris);
                }
            }
        });
    }

    /**
     * 显示分享弹窗，选择分享方式
     */
    private void showShareDialog(final ArrayList<Uri> uris) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "showShareDialog: activity is null");
            return;
        }

        if (!PermissionUtils.requestStoragePermission(activity)) {
            return;
        }

        SoundRecorderReporter.reportEvent(105);

        final FileInfo fileInfo = mRecordListAdapter.getFirstSelectedInfo();
        if (fileInfo == null) {
            HwLog.warn(TAG, "showShareDialog: fileInfo is null");
            return;
        }
        // Counts the speech text lines in the background, then builds the share options on the
        // main thread; textLimit passes that result to the adapter. Choosing a row hands its index
        // to sendShareFile, then the dialog closes.
        ThreadManager.getInstance().enqueue(new EventAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void[] params) {
                return ShareCommon.checkSpeechTextLines(fileInfo);
            }

            @Override
            protected void onPostExecute(Boolean textLimit) {
                mShareOptionsDialog = new AlertDialog.Builder(activity).setAdapter(
                        new ShareCommon.ShareDialogListAdapter(RecordListBaseFragment.this, textLimit),
                        (dialog, which) -> {
                            sendShareFile(which, uris);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                ScreenUtils.setFollowHandEnabled(activity, mShareOptionsDialog);
                mShareOptionsDialog.show();
            }
        });
    }

    /**
     * The pool has one thread and a one-slot queue with DiscardOldestPolicy: one export runs, one
     * waits, and a further submission evicts the waiting one. The idle thread may exit after 60
     * seconds because core thread timeout is allowed.
     */
    private void startSingleThreadExecutor(Runnable runnable) {
        if (mThreadPoolExecutor == null) {
            mThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
            mThreadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        mThreadPoolExecutor.execute(runnable);
    }

    /**
     * Replaces any showing progress dialog with a new, non-cancelable one that is created but not
     * shown. updateTranslateProgress shows it on the first progress message.
     */
    private void showTranslateProgressDialog(Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Create a new progress dialog
        mProgressDialog = new HwCustomProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(context.getString(R.string.generating_documents));
        mShareOptionsDialog.setOnCancelListener(dialog -> dialog.dismiss());
        mProgressDialog.create();
        final HwCustomProgressDialog progressDialog = mProgressDialog;
        View cancelButton = mProgressDialog.getCancelButton();
        if (cancelButton != null) {
            // Cancel closes the dialog, interrupts the export with shutdownNow, and drops the
            // executor so onFinishTranslate ignores a late result. It then deletes the partial
            // document.
            cancelButton.setOnClickListener(view -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null != mThreadPoolExecutor) {
                    mThreadPoolExecutor.shutdownNow();
                    mThreadPoolExecutor = null;
                }
                deleteTextDocCacheFile();
            });
        }
    }

    // 如果录音转文本任务取消，删除生成的文档缓存文件
    private void deleteTextDocCacheFile() {
        // A failed delete is only logged. A null path means no export has started, so there is
        // nothing to delete.
        if (mVoiceTextFilePath != null && !new File(mVoiceTextFilePath).delete()) {
            HwLog.error(TAG, "deleteTextDocCacheFile failed");
        }
    }

    // 录音转文本分享
    private void shareVoiceText(final ArrayList<Uri> uris) {
        // The share options dialog is offered only when the first selected file has speech flag 2
        // and speech mode is supported. Any other file is shared as audio directly.
        FileInfo fileInfo = mRecordListAdapter.getFirstSelectedInfo();
        if (fileInfo == null) {
            return;
        }

        if (fileInfo.getSpeechFlag() == 2) {
            if (PreferenceUtil.isSupportSpeechMode()) {
                showShareDialog(uris);
                return;
            }
        }

        startAnotherApplication(uris);

    }

    /**
     * Row 0 shares the audio, row 1 shares text with code 101, and row 2 exports a document. Rows
     * 1 and 2 do nothing unless the file has speech flag 2, and other rows only log.
     */
    private void sendShareFile(int index, final ArrayList<Uri> uris) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "sendShareFile: activity is null");
            return;
        }

        FileInfo fileInfo = mRecordListAdapter.getFirstSelectedInfo();
        if (fileInfo == null) {
            HwLog.warn(TAG, "sendShareFile: fileInfo is null");
            return;
        }
        if (index == 0) {
            startAnotherApplication(uris);
        } else if (index == 1) {
            if (fileInfo.getSpeechFlag() == 2) {
                ShareCommon.shareText(fileInfo.getFilePath(), 101);
            }
        } else if (index == 2) {
            if (fileInfo.getSpeechFlag() == 2) {
                SoundRecorderReporter.reportEvent(activity, 103, "");
                // 删除上一次的录音转文本文件
                mVoiceTextFilePath = ShareCommon.createSharingPath(fileInfo.getFilePath());
                // 文档分享失败时有缓存文件
                if (FileUtils.checkFilePath(mVoiceTextFilePath)) {
                    FileUtils.deleteFile(mVoiceTextFilePath);
                }
                // 开启子线程，触发录音转文本
                Runnable runnable =
                        new ShareCommon.ExportToTextFileRunnable(() -> mRecordListAdapter.getFirstSelectedInfo(),
                                () -> mHandler, () -> mVoiceTextFilePath);
                // The suppliers read the selection, handler and path when the runnable calls them,
                // not when it is built.
                startSingleThreadExecutor(runnable);
                // 显示进度对话框
                showTranslateProgressDialog(getActivity());
            }
        } else {
            HwLog.info(TAG, "sendShareFile: Do nothing.");
        }
    }

    /**
     * One URI uses ACTION_SEND with a single EXTRA_STREAM, several use ACTION_SEND_MULTIPLE with a
     * list, and both are typed audio/amr. The first selected path decides the share category, and
     * the chooser starts with the source package and category as extras.
     */
    private void startAnotherApplication(final ArrayList<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            HwLog.info(TAG, "startAnotherApplication : uris = " + uris);

            boolean isManyUris = uris.size() > 1;
            Intent intent = new Intent(isManyUris ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (isManyUris) {
                intent.setType("audio/amr");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.setType("audio/amr");
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                // A single share outside multi-select holds fold flag 32, unless the shared file
                // is the current one.
                if (!mRecordListAdapter.isMultiSelectMode()) {
                    getFirstFromSet(mRecordListAdapter.selectItems()).ifPresent(filePath -> {
                        FileInfo shareFileInfo = mRecordListViewModel.getFileInfo(filePath);
                        if (!mRecordListViewModel.equalsCurrentFileInfo(shareFileInfo)) {
                            mRecordListViewModel.addFoldFlag(32);
                        }
                    });
                }
            }
            String fileName = getFirstFromSet(mRecordListAdapter.selectItems()).get();
            String shareCategory = ShareCommon.shareAudioRule(fileName);
            intent.putExtra("FromRecoderShare", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromPackage", getActivity().getPackageName());
            intent.putExtra("fromCategory", shareCategory);
            ActivityUtils.startActivity(getActivity(),
                    Intent.createChooser(intent, AppUtils.getString(R.string.share)));
        } else {
            HwLog.verbose(TAG, "startAnotherApplication : the input uris is null or the uris size is zero.");
        }
    }

    private void changeDialogField(AlertDialog dialog, boolean isChanged) {
        RecordEditCommon.changeDialogField(dialog, isChanged);
    }

    /**
     * The dialog is built once and reused, starts at progress 0, and is shown with its cancel
     * button disabled. Pending main-handler work is dropped before the thread starts. Deletes are
     * permanent on the trash screen or in a search entered from trash.
     */
    private void showDeleteProgressDialog(Set<String> filePaths) {
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = UiUtils.createHwProgressDialog(mContext, getString(R.string.delete));
            mDeleteProgressDialog.setProgress(0);
        }
        if (!mDeleteProgressDialog.isShowing() && !isActivityDestroyed()) {
            mDeleteProgressDialog.show();
            mDeleteProgressDialog.disableCancelButton();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        boolean isFromTrash = mCurrentFragmentIsRecentlyDeletedFragment || mIsFromTrash;
        new DeleteFileThread(isFromTrash, filePaths).start();
    }

    /**
     * Only prepares and shows the restore dialog; the callers run the restore and dismiss the
     * dialog themselves.
     */
    private void showRestoreProgressDialog() {
        if (mRestoreProgressDialog == null) {
            mRestoreProgressDialog = UiUtils.createHwProgressDialog(mContext, getString(R.string.restore_menu));
            mRestoreProgressDialog.setProgress(0);
        }
        if (!mRestoreProgressDialog.isShowing() && !isActivityDestroyed()) {
            mRestoreProgressDialog.show();
            mRestoreProgressDialog.disableCancelButton();
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Chooses the title and message by count and permanence: one item, all items, or some items
     * with a plural title. Non-permanent messages are formatted with the number 30. For example,
     * three of five items selected on the main list give the plural title for 3 and the message
     * formatted with 30.
     */
    private void showDeleteDialog(boolean isClickedBySwipe, final Set<String> deleteItems,
                                  boolean isTotalDelete) {
        if (mContext == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && !PermissionUtils.requestStoragePermission(activity)) {
            return;
        }
        String title;
        String msg;
        int selectCount = deleteItems.size();
        boolean isPermanent = mCurrentFragmentIsRecentlyDeletedFragment || mIsFromTrash;
        // An empty set logs and returns, so no dialog appears.
        if (selectCount <= 0) {
            HwLog.error(TAG, "can not find delete item");
            return;
        }
        if (selectCount == 1) {
            title = isPermanent ? AppUtils.getString(R.string.delete_dialog_one_permanently_title)
                    : AppUtils.getString(R.string.delete_current_recording);
            msg = isPermanent ? AppUtils.getString(R.string.delete_dialog_one_permanently_message)
                    : AppUtils.getApp()
                    .getString(R.string.delete_dialog_file_message, 30);
        } else if (isTotalDelete) {
            title = isPermanent ? AppUtils.getString(R.string.delete_dialog_all_permanently_title)
                    : AppUtils.getString(R.string.Dialog_Delete_recording_whole_content);
            msg = isPermanent ? AppUtils.getString(R.string.delete_dialog_all_permanently_message)
                    : AppUtils.getApp()
                    .getString(R.string.delete_dialog_file_message, 30);
        } else {
            title = getResources()
                    .getQuantityString(R.plurals.Dialog_Delete_recording_multiple_content_1, selectCount,
                            selectCount);
            msg = isPermanent ? getResources()
                    .getQuantityString(R.plurals.delete_dialog_some_permanently_message, selectCount,
                            selectCount)
                    : AppUtils.getApp()
                    .getString(R.string.delete_dialog_file_message, 30);
        }
        createDeleteDialog(deleteItems, isClickedBySwipe, title, msg);

        // For a single swipe delete, fold flag 128 is set when the dialog shows and cleared on
        // dismiss, and dismissing also closes the swiped rows.
        if (selectCount == 1 && isClickedBySwipe) {
            mAlertDialog.setOnDismissListener(dialog -> {
                handleDeleteFlag(deleteItems, false);
                ((BaseSwipeAdapter) mRecordListAdapter).closeAllItems();
            });
        }
        ScreenUtils.setFollowHandEnabled(getContext(), mAlertDialog);
        if (!mAlertDialog.isShowing() && !isActivityDestroyed()) {
            mAlertDialog.show();
            if (selectCount == 1 && isClickedBySwipe) {
                handleDeleteFlag(deleteItems, true);
            }
        }
        // Button colours are applied after show; the positive button uses the error colour.
        mAlertDialog.getButton(Dialog.BUTTON_POSITIVE)
                .setTextColor(mContext.getColor(com.hihonor.hivoice.R.color.color_error));
        mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE)
                .setTextColor(mContext.getColor(R.color.color_dialog_alert_button_text));
    }

    /**
     * Changes fold flag 128 only when the first path is not the current file; an empty set does
     * nothing.
     */
    private void handleDeleteFlag(Set<String> deleteItems, boolean hasSetFlag) {
        getFirstFromSet(deleteItems).ifPresent(filePath -> {
            FileInfo fileInfo = mRecordListViewModel.getFileInfo(filePath);
            if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                if (hasSetFlag) {
                    mRecordListViewModel.addFoldFlag(128);
                } else {
                    mRecordListViewModel.removeFoldFlag(128);
                }
            }
        });
    }

    /**
     * Returns whatever element the set's iterator yields first, so the result depends on the set's
     * iteration order. A null set, an empty set and a null first element all give an empty
     * Optional.
     */
    private <T> Optional<T> getFirstFromSet(@Nullable Set<T> set) {
        if (set == null) {
            return Optional.empty();
        }
        Iterator<T> iterator = set.iterator();
        if (iterator.hasNext()) {
            return Optional.ofNullable(iterator.next());
        }
        return Optional.empty();
    }

    /**
     * The positive button first offers the delete to the visual fragment, and only when that
     * declines does it start the progress dialog and the delete thread. Cancel resets the
     * adapter's swipe-deleted flag.
     */
    private void createDeleteDialog(final Set<String> deleteItems, boolean isClickedBySwipe, String title, String msg) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_delete_dialog, null);
        HwTextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        HwTextView tvMessage = view.findViewById(R.id.tv_dialog_message);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvMessage != null) {
            tvMessage.setText(msg);
        }
        mAlertDialog = DialogUtils.createAlertDialogWithView(mContext, view, R.string.delete, R.string.cancel,
                new DialogUtils.OnClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        if (redirectDeleteEventToVisualFragment()) {
                            return;
                        }
                        showDeleteProgressDialog(deleteItems);
                        if (isClickedBySwipe) {
                            SoundRecorderReporter.reportEvent(277);
                        } else {
                            SoundRecorderReporter.reportEvent(276);
                        }
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        mRecordListAdapter.setSwipeDeletedCalled(false);
                    }
                }).create();
    }

    /**
     * Hands the delete to the activity only in play-only mode, with exactly one selected file that
     * is also the current one, and an activity that implements FragmentCallback. True means the
     * caller should do nothing more.
     */
    private boolean redirectDeleteEventToVisualFragment() {
        if (!mRecordListViewModel.isPlayOnly()) {
            return false;
        }
        Set<String> selectItems = mRecordListAdapter.selectItems();
        if (selectItems == null || selectItems.size() != 1) {
            return false;
        }
        FileInfo fileInfo = getFirstFromSet(selectItems).map(filePath -> mRecordListViewModel.getFileInfo(filePath))
                .filter(currentFileInfo -> mRecordListViewModel.equalsCurrentFileInfo(currentFileInfo)).orElse(null);
        if (fileInfo != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FragmentCallback) {
                ((FragmentCallback) activity).onDeleted(fileInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Used only in list-play mode. It returns whatever the activity's onRenamed returns, and false
     * when the activity is not a FragmentCallback or the file is null.
     */
    private boolean redirectRenameEventToVisualFragment(FileInfo fileInfo, String newName) {
        if (!mRecordListViewModel.isListPlay()) {
            return false;
        }
        if (fileInfo != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FragmentCallback) {
                return ((FragmentCallback) activity).onRenamed(fileInfo, newName);
            }
        }
        return false;
    }

    /**
     * 初始化主副tab切换
     */
    private void initRadioGroup() {
        // Restores the last saved tab and maps the four radio ids to tab indexes 0 to 3; other ids
        // are ignored.
        if (mRadioGroup == null) {
            return;
        }

        int lastIndex = PreferenceUtil.getInstance().getLastPageTabIndex();
        setCurrentTabView(lastIndex);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (mRecordListViewModel == null) {
                return;
            }
            switch (checkedId) {
                case R.id.rd_audio_all:
                    mRecordListViewModel.setCurrentTabIndex(0);
                    break;
                case R.id.rd_audio_record:
                    mRecordListViewModel.setCurrentTabIndex(1);
                    break;
                case R.id.rd_audio_call_record:
                    mRecordListViewModel.setCurrentTabIndex(2);
                    break;
                case R.id.rd_audio_app_record:
                    mRecordListViewModel.setCurrentTabIndex(3);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 设置当前主副tab并且切换页面
     *
     * @param position index
     */
    public void setCurrentTab(int position) {
        // Writes the index to the view model and checks the matching button. If the check changes
        // the selection, the radio listener writes the same index again.
        if (mRecordListViewModel != null) {
            mRecordListViewModel.setCurrentTabIndex(position);
        }
        setCurrentTabView(position);
    }

    /**
     * 切换tab页面显示
     *
     * @param position index
     */
    private void setCurrentTabView(int position) {
        if (mRadioGroup == null) {
            return;
        }
        // Positions outside 0 to 3 leave the radio group unchanged.
        switch (position) {
            case 1:
                mRadioGroup.check(R.id.rd_audio_record);
                break;
            case 0:
                mRadioGroup.check(R.id.rd_audio_all);
                break;
            case 2:
                mRadioGroup.check(R.id.rd_audio_call_record);
                break;
            case 3:
                mRadioGroup.check(R.id.rd_audio_app_record);
                break;
            default:
                break;
        }
    }

    /**
     * enter in selection mode UI adaptation
     *
     * @param enterInSelect true means enter in selection mode, false is normal
     */
    public void enterInSelectionMode(boolean enterInSelect) {
        // Fold flag 1 tracks selection mode. Swiping rows is disabled while selecting, and the
        // footer and bottom margin are adjusted before the action bar is rebuilt. This method does
        // not touch the adapter's selection; callers change that first.
        mRecordListViewModel.setSelectionMode(enterInSelect);
        if (enterInSelect) {
            mRecordListViewModel.addFoldFlag(1);
        } else {
            mRecordListViewModel.removeFoldFlag(1);
        }
        mRecordListAdapter.setSwipeEnabled(!enterInSelect);
        setListContainerBottomMargin(enterInSelect);
        initActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        HwLog.info(TAG, "onStart: ");
        // Colours are set before initActionBar; the status bar copies the toolbar's current
        // background colour.
        setStateBarColor();
        setNavigationBarColor();
        initActionBar();
    }

    /**
     * make the navigation bar translucent
     */
    protected void setNavigationBarColor() {
        // Adds FLAG_TRANSLUCENT_NAVIGATION to the activity window. It runs on start and on each
        // configuration change.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getColor(com.hihonor.hivoice.R.color.color_toolbar_bg);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * 应用顶部显示系统栏的背景区域(电池栏，时钟等)背景颜色
     */
    protected void setStateBarColor() {
        // Works only when the toolbar background is a plain ColorDrawable. Any other drawable is
        // logged, and the status bar keeps its colour.
        Activity activity = getActivity();
        if (mHwToolbar != null && activity != null) {
            Drawable background = mHwToolbar.getBackground();
            if (background instanceof ColorDrawable) {
                int backgroundColor = ((ColorDrawable) background).getColor();
                activity.getWindow().setStatusBarColor(backgroundColor);
            } else {
                HwLog.error(TAG, "setStateBarColor: can not get toolbar color");
            }
        } else {
            HwLog.error(TAG, "setStateBarColor: HwToolbar or activity is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HwLog.info(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        HwLog.info(TAG, "onStop: ");
        // Stops adapter progress messages while the screen is not visible.
        removeProgressMessages();
    }

    /**
     * OnBackPressed callback
     *
     * @return true if back press handled, or false.
     */
    public boolean onBackPressed() {
        // Back first leaves selection mode, then closes an open search; false lets the activity
        // handle it.
        if (isSelectionMode()) {
            cancelSelectionMode();
            return true;
        }
        boolean closeSearchSucc = mAppbarCompat != null && mAppbarCompat.tryCloseSearch();
        if (closeSearchSucc) {
            return closeSearchSucc;
        }
        return false;
    }

    /**
     * Total of the three lists in the view model: for example, 3 recordings, 2 calls and 0 app
     * recordings give 5. Zero hides the sort and handset items. The search item uses the
     * subclass's getListSize instead.
     */
    private int getAllListSize() {
        if (mRecordListViewModel == null) {
            return 0;
        }
        int recordSize = mRecordListViewModel.getRecordListSize();
        int callRecordSize = mRecordListViewModel.getCallRecordListSize();
        int appRecordSize = mRecordListViewModel.getAppRecordListSize();
        return recordSize + callRecordSize + appRecordSize;
    }

    /**
     * Shows the empty-list tips and refreshes their text when the adapter does not exist or
     * displays nothing.
     */
    private void setListVisibility() {
        boolean visibility = mRecordListAdapter != null && mRecordListAdapter.getDisplayItemSize() != 0;
        if (visibility) {
            setNoRecordTipsVisibility(false);
        } else {
            setNoRecordTipsVisibility(true);
            setNoRecordText();
        }
    }

    private void setNoRecordTipsVisibility(boolean isVisible) {
        if (mTextViewNoRecordTips != null) {
            mTextViewNoRecordTips.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setMenuItemVisibility(MenuItem item, boolean show) {
        if (item != null) {
            item.setVisible(show);
        }
    }

    private void setMenuItemEnable(MenuItem item, boolean enable) {
        if (item != null) {
            item.setEnabled(enable);
        }
    }

    /**
     * Recomputes every menu item from the current mode. Outside selection mode it offers the list
     * actions (search, handset, quality, sort, recently deleted, setting). In selection mode it
     * offers share, ringtone, delete, rename and detail on normal lists, or restore and delete on
     * trash lists, plus select all. About and tips are always hidden.
     */
    protected void prepareOptionsMenu(@NonNull final Menu menu) {
        HwLog.info(TAG, "prepareOptionsMenu");
        boolean isSelectionMode = isSelectionMode();
        MenuItem sortItem = menu.findItem(R.id.sort_record_files);
        MenuItem about = menu.findItem(R.id.about);
        MenuItem tips = menu.findItem(R.id.tips);
        MenuItem share = menu.findItem(R.id.share);
        MenuItem callRing = menu.findItem(R.id.ring);
        MenuItem delete = menu.findItem(R.id.delete);
        MenuItem rename = menu.findItem(R.id.rename);
        MenuItem selectAllItem = menu.findItem(R.id.selectall);
        MenuItem detail = menu.findItem(R.id.detail);
        MenuItem setting = menu.findItem(R.id.setting_title_view);
        MenuItem highQualityMenu = menu.findItem(R.id.high_quality_record_files);
        MenuItem recentlyDeletedFileItem = menu.findItem(R.id.recently_deleted_files);
        MenuItem mRecentlyDeletedRestoreItem = menu.findItem(R.id.restore);
        MenuItem recentlyDeletedItem = menu.findItem(R.id.recently_fragment_delete);

        share.setContentDescription(getString(R.string.talkback_speak_button_text, getString(R.string.share)));
        delete.setContentDescription(getString(R.string.talkback_speak_button_text, getString(R.string.delete)));
        rename.setContentDescription(getString(R.string.talkback_speak_button_text, getString(R.string.rename)));
        int allListSize = getAllListSize();
        if (mRecordListViewModel != null) {
            // Refreshed on each preparation, so the trash checks below and in showDeleteDialog
            // follow the current search source.
            mIsFromTrash = mRecordListViewModel.isTrashEnterSearchFlag();
        }
        // search menu visible
        prepareSearchMenu(menu, isSelectionMode);

        // prepare handset menu
        prepareHandsetMenu(menu, isSelectionMode, allListSize);

        // prepare high quality menu
        boolean isShowHighQuality =
                !isSelectionMode && RecorderUtils.ifDeviceSupportHighRecord()
                        && !mCurrentFragmentIsRecentlyDeletedFragment
                        && !mCurrentFragmentIsSearchRecordFragment;
        setMenuItemVisibility(highQualityMenu, isShowHighQuality);
        // prepare sort menu
        prepareSortMenu(sortItem, isSelectionMode, allListSize);
        // prepare recently deleted file menu
        boolean isShowRecentlyDeletedFileMenuItem =
                !isSelectionMode && !mCurrentFragmentIsRecentlyDeletedFragment
                        && !mCurrentFragmentIsSearchRecordFragment;
        setMenuItemVisibility(recentlyDeletedFileItem, isShowRecentlyDeletedFileMenuItem);

        setMenuItemVisibility(about, false);
        setMenuItemVisibility(tips, false);
        setMenuItemVisibility(share, isSelectionMode
                && !mCurrentFragmentIsRecentlyDeletedFragment && !mIsFromTrash);
        boolean settingVisibility =
                !isSelectionMode && PreferenceUtil.isSupportSpeechMode()
                        && !mCurrentFragmentIsRecentlyDeletedFragment
                        && !mCurrentFragmentIsSearchRecordFragment;
        setMenuItemVisibility(setting, settingVisibility);

        // The ringtone item is hidden entirely on Wi-Fi-only or data-only devices.
        if (!RecorderUtils.isWifiOnlyMode() && !RecorderUtils.isDataOnlyMode()) {
            setMenuItemVisibility(callRing, isSelectionMode
                    && !mCurrentFragmentIsRecentlyDeletedFragment && !mIsFromTrash);
        } else {
            callRing.setVisible(false);
        }
        setMenuItemVisibility(delete, isSelectionMode
                && !mCurrentFragmentIsRecentlyDeletedFragment && !mIsFromTrash);
        setMenuItemVisibility(rename, isSelectionMode
                && !mCurrentFragmentIsRecentlyDeletedFragment && !mIsFromTrash);
        setMenuItemVisibility(detail, isSelectionMode
                && !mCurrentFragmentIsRecentlyDeletedFragment && !mIsFromTrash);
        setMenuItemVisibility(selectAllItem, isSelectionMode);
        setMenuItemVisibility(mRecentlyDeletedRestoreItem, isSelectionMode
                && (mCurrentFragmentIsRecentlyDeletedFragment || mIsFromTrash));
        setMenuItemVisibility(recentlyDeletedItem, isSelectionMode
                && (mCurrentFragmentIsRecentlyDeletedFragment || mIsFromTrash));

        prepareSelectAllMenu(selectAllItem);
        // selection mode
        if (isSelectionMode && mRecordListAdapter != null) {
            int selectedCount = mRecordListAdapter.selectItems().size();
            boolean isAllowCallRing = selectedCount == 1;
            // reflect to UI
            setMenuItemEnable(callRing, isAllowCallRing);
            setMenuItemEnable(rename, isAllowCallRing);
            setMenuItemEnable(detail, isAllowCallRing);
            setMenuItemEnable(share, selectedCount > 0 && selectedCount <= 100);
            setMenuItemEnable(delete, selectedCount > 0);
            setMenuItemEnable(mRecentlyDeletedRestoreItem, selectedCount > 0);
            setMenuItemEnable(recentlyDeletedItem, selectedCount > 0);
            setSelectedTitle(selectedCount);
        }
    }

    /**
     * A count of zero uses the nothing-selected string; any other count uses the plural string
     * with the count.
     */
    protected void setSelectedTitle(int selectedItemsCount) {
        if (selectedItemsCount == 0) {
            mAppbarCompat.setTitle(getResources().getString(R.string.Actionbar_Selectview_select_nothing));
        } else {
            mAppbarCompat.setTitle(getResources().getQuantityString(
                    R.plurals.selected_90, selectedItemsCount, selectedItemsCount));
        }
    }

    /**
     * Label, icon, spoken description and checked state all follow isAllSelected, so the item
     * reads as unselect-all when everything is selected. In list-play mode it moves to the
     * overflow.
     */
    private void prepareSelectAllMenu(MenuItem selectAll) {
        if (selectAll != null) {
            selectAll.setShowAsAction(mRecordListViewModel.isListPlay() ? MenuItem.SHOW_AS_ACTION_NEVER
                    : MenuItem.SHOW_AS_ACTION_ALWAYS);
            boolean isAllSelected = mRecordListAdapter.isAllSelected();
            int textId = isAllSelected ? R.string.unselectall : R.string.selectall;
            String text = getResources().getString(textId);
            selectAll.setTitle(text);
            int iconId =
                    isAllSelected ? R.drawable.ic_menu_select_all : R.drawable.ic_menu_select_all_not;
            selectAll.setContentDescription(getResources().getString(R.string.talkback_speak_button_text, text));
            selectAll.setIcon(iconId);
            selectAll.setChecked(isAllSelected);
        }
    }

    /**
     * Hidden when sorting is disabled by resource, in selection mode, or when all lists are empty.
     * Otherwise it is shown except on the trash and search screens: in the overflow for the China
     * area, as an action elsewhere.
     */
    private void prepareSortMenu(MenuItem menuItem, boolean isSelectionModel, int allListSize) {
        if (menuItem != null) {
            int iconId = RecorderUtils.isLayoutRtl() ? R.drawable.ic_menu_sort_rtl : R.drawable.ic_menu_sort;
            menuItem.setIcon(iconId);

            if (!mIsSortEnable || isSelectionModel || allListSize <= 0) {
                setMenuItemVisibility(menuItem, false);
            } else {
                setMenuItemVisibility(menuItem, !mCurrentFragmentIsRecentlyDeletedFragment
                        && !mCurrentFragmentIsSearchRecordFragment);
                setMenuItemEnable(menuItem, true);
                int showAction = PreferenceUtil.isChinaArea()
                        ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS;
                menuItem.setShowAsAction(showAction);
            }
        }
    }

    /**
     * Uses the subclass list size, so search is hidden when this screen's list is empty even if
     * other lists have items.
     */
    private void prepareSearchMenu(Menu menu, boolean isSelectionModel) {
        MenuItem searchItem = menu.findItem(R.id.search);
        int allListSize = getListSize();
        if (searchItem == null) {
            return;
        }

        if (isSelectionModel || allListSize <= 0) {
            setMenuItemVisibility(searchItem, false);
        } else {
            setMenuItemVisibility(searchItem, !mCurrentFragmentIsSearchRecordFragment);
        }
    }

    /**
     * Hidden when the device has no earpiece. Otherwise it is shown outside selection mode when
     * any list has items, except on the trash and search screens. List-play mode is checked last
     * and always hides it.
     */
    private void prepareHandsetMenu(Menu menu, boolean isSelectionModel, int allListSize) {
        MenuItem handsetItem = menu.findItem(R.id.handset_mode);
        if (handsetItem != null) {
            if (!DeviceUtil.isEarpieceAvailable()) {
                handsetItem.setVisible(false);
                return;
            }

            // refresh menu view
            if (isSelectionModel || allListSize <= 0) {
                setMenuItemVisibility(handsetItem, false);
            } else {
                setMenuItemVisibility(handsetItem, !mCurrentFragmentIsRecentlyDeletedFragment
                        && !mCurrentFragmentIsSearchRecordFragment);
                setHandsetMenu(handsetItem, PreferenceUtil.getInstance().getHandset());
                boolean isInCall = PlayController.getInstance().isWorking() && mIsPhoneOffHook;
                // earpiece switch is disabled when a headset is in or playing during a call
                handsetItem.setEnabled(!mIsHeadsetIn && !isInCall);
            }
            if (mRecordListViewModel.isListPlay()) {
                setMenuItemVisibility(handsetItem, false);
            }
        }
    }

    /**
     * Picks one of four icons from the earpiece state and the RTL progress bar layout, and sets a
     * title and spoken description matching the mode.
     */
    private void setHandsetMenu(MenuItem item, boolean earpiece) {
        boolean rtl = RecorderUtils.isProgressBarLayoutRtl();
        int iconId = earpiece ? (rtl ? R.drawable.ic_menu_volume_close_rtl : R.drawable.ic_menu_volume_close)
                : (rtl ? R.drawable.ic_menu_volume_open_rtl : R.drawable.ic_menu_volume_open);
        item.setIcon(iconId);
        String title = getString(earpiece ? R.string.record_earpiece_mode : R.string.record_speaker_mode);
        item.setTitle(title);
        item.setContentDescription(getString(R.string.talkback_speak_button_text, title));
    }

    /**
     * handle clicking event for option menu.
     *
     * @param item the item that selected from the options menu
     * @return true if processed by fragment, or false.
     */
    @SuppressLint("NonConstantResourceId")
    protected boolean handleOptionsItemSelected(@NonNull MenuItem item) {
        // Without an activity the item goes to the default handling. Toolbar items are handled
        // here; selection actions fall through to handleSplitMenuItemSelected, which passes
        // unknown ids to the default handler.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.search:
                startSearchView();
                return true;
            case R.id.handset_mode:
                switchHandsetMode(item);
                return true;
            case R.id.high_quality_record_files:
                handleHighQualityRecords();
                return true;
            case R.id.sort_record_files:
                handleSortRecords();
                return true;
            case R.id.about:
                handleStartAboutActivity();
                return true;
            case R.id.tips:
                onTipsClick();
                return true;
            case R.id.setting_title_view:
                startRecorderSettingActivity();
                return true;
            case R.id.recently_deleted_files:
                handleRecentlyDeletedFiles();
                return true;
            default:
                return handleSplitMenuItemSelected(activity, item);
        }
    }

    @SuppressLint("NonConstantResourceId")
    private boolean handleSplitMenuItemSelected(@NonNull Activity activity, @NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.selectall:
                handleSelectAll();
                return true;

            case R.id.recently_fragment_delete:
            case R.id.delete:
                // A denied storage permission still consumes the click and skips the event report.
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                Set<String> filePathSet = mRecordListAdapter.selectItems();
                boolean isSelectAll = mRecordListAdapter.isAllSelected();
                showDeleteDialog(false, filePathSet, isSelectAll);
                SoundRecorderReporter.reportEvent(28);
                return true;

            case R.id.share:
                onShareClick();
                SoundRecorderReporter.reportEvent(26);
                return true;
            case R.id.rename:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                onRenameClick(false);
                SoundRecorderReporter.reportEvent(29);
                return true;
            case R.id.detail:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                onShowFileDetail();
                return true;
            case R.id.restore:
                handleRestore();
                return true;
            case R.id.ring:
                if (!PermissionUtils.requestStoragePermission(activity)) {
                    return true;
                }
                onSetRingtoneClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Any open quality dialog is replaced. Fold flag 1024 is added only when the new dialog shows,
     * and its dismiss listener removes it.
     */
    private void handleHighQualityRecords() {
        SoundRecorderReporter.reportEvent(333);
        if (mHighQualityDialog != null && mHighQualityDialog.isShowing()) {
            mHighQualityDialog.dismiss();
        }
        mHighQualityDialog = createHighQualityDialog();
        ScreenUtils.setAnchorHwToolbar(mContext, mHwToolbar, mHighQualityDialog);
        if (!mHighQualityDialog.isShowing() && !isActivityDestroyed()) {
            mHighQualityDialog.show();
            mRecordListViewModel.addFoldFlag(1024);
        }
    }

    /**
     * Two rows, standard and high, each with a summary quoting a size built from 1.5 or 16.5,
     * formatted with the platform's fileSizeSuffix string and a unit string. The saved mode
     * selects the starting row. Picking a row saves it, reports which one was picked, and closes
     * the dialog.
     */
    private AlertDialog createHighQualityDialog() {
        int clickId = mHighMode;
        List<Map<String, Object>> adapterList = new ArrayList<>();
        double size = 1.5;
        String numberFormatSize = RecorderUtils.getNumberFormat(size);
        String unit = AppUtils.getStringFromAndroid(2);
        String formatSize = AppUtils.getStringFromAndroid("fileSizeSuffix", numberFormatSize, unit);
        Map<String, Object> standardRow = new HashMap<>();
        standardRow.put("text1", getString(R.string.standard_quality));
        standardRow.put("text2", AppUtils.getResources().getString(R.string.standard_quality_summary, formatSize));
        standardRow.put("checked", clickId == 0);
        adapterList.add(standardRow);
        size = 16.5;
        numberFormatSize = RecorderUtils.getNumberFormat(size);
        formatSize = AppUtils.getStringFromAndroid("fileSizeSuffix", numberFormatSize, unit);
        Map<String, Object> highRow = new HashMap<>();
        highRow.put("text1", getString(R.string.high_quality));
        highRow.put("text2", AppUtils.getResources().getString(R.string.high_quality_summary, formatSize));
        highRow.put("checked", clickId == 1);
        adapterList.add(highRow);
        // A saved mode outside 0 to 1 preselects row 0; for example, a mode of 5 starts on row 0.
        if (clickId < 0 || clickId >= adapterList.size()) {
            clickId = 0;
        }
        SimpleAdapter simpleAdapter =
                new SimpleAdapter(mContext, adapterList, R.layout.layout_high_quality_dialog, new String[] {"text1",
                        "text2", "checked"}, new int[] {androidx.media.R.id.title, R.id.summary,
                        androidx.appcompat.R.id.radio});
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.high_quality_menu_title))
                .setSingleChoiceItems(simpleAdapter, clickId, (dialog, which) -> {
                    mHighMode = which;
                    if (mHighMode == 0) {
                        SoundRecorderReporter.reportEvent(334);
                    } else {
                        SoundRecorderReporter.reportEvent(335);
                    }
                    PreferenceUtil.getInstance().setHighMode(mHighMode);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                (dialog, which) -> SoundRecorderReporter.reportEvent(336));
        builder.setOnDismissListener(dialog -> mRecordListViewModel.removeFoldFlag(1024));
        return builder.create();
    }

    private void handleSortRecords() {
        sortRecordFiles();
    }

    private void handleRecentlyDeletedFiles() {
        // Closes the options menu before telling the activity to show recently deleted files.
        if (getActivity() != null) {
            getActivity().closeOptionsMenu();
        }
        if (mFragmentCallback != null) {
            mFragmentCallback.onRecentlyViewClicked();
        }
        SoundRecorderReporter.reportEvent(340);
    }

    private void startSearchView() {
        if (getActivity() != null) {
            getActivity().closeOptionsMenu();
        }
        if (mFragmentCallback != null) {
            mFragmentCallback.onSearchViewClicked();
        }
    }

    /**
     * delete file list.
     */
    protected void handleClearRecords() {
        // get all file path in current list
        Set<String> allFilePathList = new HashSet<>(16);
        // Collects every path in the adapter's list, not only the selected ones, and asks for a
        // total delete.
        mRecordListAdapter.getFileInfoList().forEach(fileInfo -> allFilePathList.add(fileInfo.getFilePath()));
        showDeleteDialog(false, allFilePathList, true);
    }

    private void startRecorderSettingActivity() {
        if (null != mContext) {
            Intent intent = new Intent(mContext, SettingActivity.class);
            // Fold flag 512 is set before the settings screen starts, as it is in
            // handleStartAboutActivity.
            mRecordListViewModel.addFoldFlag(512);
            startActivity(intent);
        }
    }

    private void handleStartAboutActivity() {
        if (null != mContext) {
            SoundRecorderReporter.reportEvent(265);
            mRecordListViewModel.addFoldFlag(512);
            Intent intent = new Intent(mContext, AboutActivity.class);
            startActivity(intent);
        }
    }

    private void handleSelectAll() {
        // Selects everything when not all items are selected; otherwise clears the selection.
        boolean isSelectAllNow = mRecordListAdapter.isAllSelected();
        mRecordListAdapter.selectAll(!isSelectAllNow);
        SoundRecorderReporter.reportEvent(30);
    }

    private void handleRestore() {
        // Collects the selected items by walking the list from the end, so the restore list is in
        // reverse list order. The background task restores each file and advances the progress
        // bar, then removes the old paths from search and adds the restored entries. Afterwards
        // selection mode ends, the cache reloads with refreshNow(3), and the dialog closes.
        List<FileInfo> needRestoreList = new ArrayList<>();
        Set<String> selectedRestorePaths = mRecordListAdapter.selectItems();
        List<FileInfo> recentlyDeletedList = getFileInfoList();
        for (int i = recentlyDeletedList.size() - 1; i >= 0; i--) {
            FileInfo fileInfo = recentlyDeletedList.get(i);
            if (selectedRestorePaths.contains(fileInfo.getFilePath())) {
                needRestoreList.add(fileInfo);
            }
        }
        showRestoreProgressDialog();
        ThreadManager.getInstance().enqueue(new EventAsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                // An empty selection still runs onPostExecute, which closes the dialog.
                if (CollectionUtils.isEmpty(needRestoreList)) {
                    return null;
                }
                int needRestoreFileCount = CollectionUtils.getSize(needRestoreList);
                if (mRestoreProgressDialog != null) {
                    mRestoreProgressDialog.setMax(needRestoreFileCount);
                }
                List<String> deletePaths = new ArrayList<>();
                for (int i = 0; i < needRestoreFileCount; i++) {
                    FileInfo fileInfo = needRestoreList.get(i);
                    deletePaths.add(fileInfo.getFilePath());
                    FileUtils.restoreTrashFileToSounds(fileInfo);
                    if (mRestoreProgressDialog != null) {
                        mRestoreProgressDialog.setProgress(i + 1);
                    }
                }
                SearchProviderSender searchUtils = SearchProviderSender.INSTANCE;
                searchUtils.delete(deletePaths);
                searchUtils.update(needRestoreList);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (isSelectionMode()) {
                    cancelSelectionMode();
                }
                FileListCache.getInstance().refreshNow(3);
                if (mRestoreProgressDialog != null) {
                    mRestoreProgressDialog.dismiss();
                }
            }
        });
    }

    private void sortRecordFiles() {
        // Replaces any open sort dialog; fold flag 8 is held while the new dialog shows and
        // removed on dismiss.
        SoundRecorderReporter.reportEvent(261);
        if (mSortDialog != null && mSortDialog.isShowing()) {
            mSortDialog.dismiss();
        }
        mSortDialog = createSortDialog();
        ScreenUtils.setAnchorHwToolbar(mContext, mHwToolbar, mSortDialog);
        if (!mSortDialog.isShowing() && !isActivityDestroyed()) {
            mSortDialog.show();
            mRecordListViewModel.addFoldFlag(8);
        }
    }

    private AlertDialog createSortDialog() {
        int clickId = mSortMode;
        List<String> adapterList = Arrays.asList(getString(R.string.file_time_asc), getString(R.string.file_time_desc),
                getString(R.string.filename_sort));
        // Sort modes are indexes into this list: 0 newest first, 1 oldest first, 2 name.
        // Other values preselect 0.
        if (clickId < 0 || clickId >= adapterList.size()) {
            clickId = 0;
        }
        SortDialogListAdapter adapter = new SortDialogListAdapter(adapterList, clickId, getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Picking a row only records the choice; setSortOrder decides whether to re-sort.
        builder.setTitle(getString(R.string.sort_record_files)).setAdapter(adapter, (dialog, which) -> {
            mCheckSortMode = which;
            setSortOrder();
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), null);
        builder.setOnDismissListener(dialog -> mRecordListViewModel.removeFoldFlag(8));
        return builder.create();
    }

    /**
     * set sort order.
     */
    private void setSortOrder() {
        // Re-sorts only on a change. Picking mode 2 while mode 0 is applied sets both fields to 2,
        // reports it and sorts; picking 2 again returns at once.
        if (mCheckSortMode == mSortMode) {
            return;
        }
        mSortMode = mCheckSortMode;
        reportSortType(mSortMode);
        mRecordListViewModel.sort(mSortMode);
    }

    private void reportSortType(int sortMode) {
        // Unknown modes report the same event as mode 0.
        switch (sortMode) {
            case 0:
                SoundRecorderReporter.reportEvent(262);
                break;
            case 1:
                SoundRecorderReporter.reportEvent(263);
                break;
            case 2:
                SoundRecorderReporter.reportEvent(264);
                break;
            default:
                SoundRecorderReporter.reportEvent(262);
                break;
        }
    }

    /**
     * cancelSelectionMode
     */
    public void cancelSelectionMode() {
        HwLog.info(TAG, "cancelSelectionMode isSelectionMode() = " + isSelectionMode());
        if (isSelectionMode()) {
            mExitSelectionModeRunnable.run();
        }
    }

    /**
     * The adapter's current list; delete and restore search it for the selected paths.
     */
    protected List<FileInfo> getFileInfoList() {
        return mRecordListAdapter.getFileInfoList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
        // In selection mode a tap toggles the row's checkbox. Otherwise it closes swiped rows,
        // reports the tap (plus a search-hit event when the query is not empty), and lets the
        // activity open the file.
        if (mRecordListAdapter == null) {
            HwLog.error(TAG, "onItemClick. adapter is empty:");
            return;
        }
        // Swallows the click that follows a long press once, then resets the flag.
        if (mIsLongClick) {
            mIsLongClick = false;
            HwLog.info(TAG, "long click");
            return;
        }

        // Get the listview header counts
        int index = position - mListView.getHeaderViewsCount();
        // The saved expand path is cleared on every tap, before the index check.
        clearLastRecordFlag();

        if (mRecordListAdapter.getCount() <= index) {
            return;
        }
        FileInfo fileInfo = mRecordListAdapter.getItem(index).orElse(null);
        if (fileInfo == null) {
            HwLog.error(TAG, "onItemClick. FileInfo is error");
            return;
        }

        HwCheckBox checkBox = view.findViewById(R.id.select_file_CheckBox);
        if (checkBox == null) {
            return;
        }

        if (isSelectionMode()) {
            mRecordListAdapter.toggle(checkBox, fileInfo.getFilePath());
        } else {
            // if click the item, need to close all exist swipe item.
            ((BaseSwipeAdapter) mRecordListAdapter).closeAllItems();
            SoundRecorderReporter.reportEvent(5);
            if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
                SoundRecorderReporter.reportEvent(267);
            }
            if (mFragmentCallback != null) {
                mFragmentCallback.onItemClick(fileInfo);
            }
        }
    }

    protected boolean isSelectionMode() {
        // Selection mode is defined by the adapter's multi-select flag; with no adapter it is
        // false.
        return mRecordListAdapter != null && mRecordListAdapter.isMultiSelectMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HwLog.info(TAG, "onDestroyView: ");
        // Removes the app bar observer added in initAppbarCompat, because the next view creates a
        // new app bar.
        getLifecycle().removeObserver(mAppbarCompat);
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed first. Then listeners, progress messages, selection mode, the play
        // listener and any queued share task are released.
        HwLog.info(TAG, "onDestroy");
        dismissDialog();
        super.onDestroy();
        cleanUpListeners();
        removeProgressMessages();
        cancelSelectionMode();
        PlayController.getInstance().removePlayStateChangedListener(this);
        if (shareUriTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(shareUriTaskId);
        }
    }

    /**
     * Each showing dialog is dismissed and its field cleared; dialogs that are not showing keep
     * their reference. The delete handler is cleared only when the detail dialog was showing.
     */
    private void dismissDialog() {
        if (isNeedToDismiss(mAlertDialog)) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (isNeedToDismiss(mRenameDialog)) {
            mRenameDialog.dismiss();
            mRenameDialog = null;
        }
        if (isNeedToDismiss(mSortDialog)) {
            mSortDialog.dismiss();
            mSortDialog = null;
        }
        if (isNeedToDismiss(mHighQualityDialog)) {
            mHighQualityDialog.dismiss();
            mHighQualityDialog = null;
        }
        if (isNeedToDismiss(mFileDetailDialog)) {
            mFileDetailDialog.dismiss();
            mFileDetailDialog = null;
            mDeleteHandler.removeCallbacksAndMessages(null);
        }
        if (isNeedToDismiss(mDeleteProgressDialog)) {
            mDeleteProgressDialog.dismiss();
            mDeleteProgressDialog = null;
        }
        if (isNeedToDismiss(mRestoreProgressDialog)) {
            mRestoreProgressDialog.dismiss();
            mRestoreProgressDialog = null;
        }
        if (isNeedToDismiss(mCopyrightDialog)) {
            mCopyrightDialog.dismiss();
            mCopyrightDialog = null;
        }
        if (isNeedToDismiss(mShareOptionsDialog)) {
            mShareOptionsDialog.dismiss();
            mShareOptionsDialog = null;
        }
        if (isNeedToDismiss(mProgressDialog)) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (isNeedToDismiss(mExpiringTimeDialog)) {
            mExpiringTimeDialog.dismiss();
            mExpiringTimeDialog = null;
        }
        if (isNeedToDismiss(mNetworkDialog)) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }
    }

    private boolean isNeedToDismiss(AlertDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Keeps the handset icon and sort order in step with preferences written anywhere in the app.
     * A sort key change closes an open sort dialog, copies the stored mode into both sort fields
     * so setSortOrder sees no change, and re-sorts.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
            (sharedPreferences, key) -> {
                if (mHwToolbar == null) {
                    return;
                }
                if (PreferenceUtil.isHandsetKey(key)) {
                    MenuItem item = mHwToolbar.getMenu().findItem(R.id.handset_mode);
                    if (item != null) {
                        setHandsetMenu(item, PreferenceUtil.getInstance().getHandset());
                    }
                } else if (PreferenceUtil.isSortModeKey(key)) {
                    if (mRecordListViewModel != null) {
                        if (mSortDialog != null && mSortDialog.isShowing()) {
                            mSortDialog.dismiss();
                        }
                        mSortMode = PreferenceUtil.getInstance().getSortMode();
                        mCheckSortMode = mSortMode;
                        mRecordListViewModel.sort(mSortMode);
                    }
                } else {
                    HwLog.info(TAG, "onPreferenceChanged: ignore");
                }
            };

    public void onRecordListChanged(List<FileInfo> fileInfoList) {
        // A null list only updates the empty view. Otherwise the adapter gets the list and is
        // attached to the list view the first time, and selection mode ends if no record items
        // remain. The view model then re-resolves its current file, and the list scrolls once to
        // the call app's file or back to the saved position. The menu refreshes last.
        HwLog.warn(TAG, "onRecordListChanged size: " + CollectionUtils.getSize(fileInfoList));
        if (fileInfoList == null) {
            setListVisibility();
            return;
        }
        if (mRecordListAdapter != null && mListView != null) {
            // Set adapter list.
            mRecordListAdapter.setFileList(fileInfoList);
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mRecordListAdapter);
            }
            mListView.setOnItemClickListener(this);
            mRecordListAdapter.notifyDataSetChanged();
            if (mRecordListAdapter.getRecordItemCount() == 0) {
                enterInSelectionMode(false);
            }
        }
        if (mRecordListViewModel != null) {
            mRecordListViewModel.updateCurrentFileInfoByListChange(fileInfoList);
        }
        setListVisibility();

        if (mIsStartFromCall) {
            scrollToSelectedItem(fileInfoList, mCallPlayPath);
        } else {
            if (null != mListView) {
                mListView.setSelectionFromTop(mListViewPosition, mHeightOffSet);
            }
        }

        refreshOptionsMenu();
    }

    @Override
    public void onPlayStateChanged(int state) {
        // Progress updates stop whenever the controller's playing state is not 1. Entering state 1
        // also leaves selection mode and clears the adapter's invalidate flag. Rows always redraw,
        // and the menu refreshes for every state except 2.
        if (mRecordListAdapter == null) {
            return;
        }
        if (PlayController.getInstance().getPlayingState() != 1) {
            removeProgressMessages();
        }
        if (state == 1) {
            cancelSelectionMode();
            if (mRecordListAdapter.getInvalidateFlag()) {
                mRecordListAdapter.setInvalidateFlag(false);
            }
        }
        mRecordListAdapter.notifyDataSetChanged();
        if (state != 2) {
            refreshOptionsMenu();
        }
    }

    @Override
    public void reportSelectChanged() {
        // Each selection change rebuilds the menu, so the enabling rules and the count title
        // follow it.
        refreshOptionsMenu();
    }

    @Override
    public void share() {
        onShareClick();
    }

    @Override
    public void rename() {
        onRenameClick(true);
    }

    @Override
    public void delete(boolean isDelete) {
        // A true argument sets the trash flag, which nothing in this class resets, so later
        // deletes from this fragment count as permanent. The dialog covers the adapter's current
        // selection and is marked as a swipe delete.
        if (isDelete) {
            mCurrentFragmentIsRecentlyDeletedFragment = true;
        }
        showDeleteDialog(true, mRecordListAdapter.selectItems(), mRecordListAdapter.isAllSelected());
    }

    @Override
    public void restore(FileInfo fileInfo) {
        // Single-file counterpart of handleRestore. The progress maximum is 1 and the search
        // entries are swapped for this one file; afterwards the cache refresh uses refresh(3) and
        // the adapter's swipe-deleted flag is set.
        showRestoreProgressDialog();
        ThreadManager.getInstance().enqueue(new EventAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (mRestoreProgressDialog != null) {
                    mRestoreProgressDialog.setMax(1);
                }
                String deletePath = fileInfo.getFilePath();

                FileUtils.restoreTrashFileToSounds(fileInfo);
                if (mRestoreProgressDialog != null) {
                    mRestoreProgressDialog.setProgress(1);
                }
                SearchProviderSender searchUtils = SearchProviderSender.INSTANCE;
                searchUtils.delete(Collections.singletonList(deletePath));
                searchUtils.update(Collections.singletonList(fileInfo));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                FileListCache.getInstance().refresh(3);
                mRecordListAdapter.setSwipeDeletedCalled(true);
                if (mRestoreProgressDialog != null) {
                    mRestoreProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void gotoEdit(FileInfo fileInfo) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onEditButtonClick(fileInfo);
        }
    }

    @Override
    public void onPlayButtonClick(FileInfo fileInfo) {
        // In list-only mode the file becomes current without the visual view and plays here. In
        // list-play mode the current file plays directly; any other file becomes current with the
        // visual view and a play request, and this method does not start playback itself.
        Integer uiMode = mRecordListViewModel.getUiMode();
        if (UiMode.isListOnly(uiMode)) {
            mRecordListViewModel.setStartParameter(
                    new StartParameter.Builder(fileInfo).setStartVisual(false).setShouldPlay(true).build());
            mRecordListViewModel.setCurrentFileInfo(fileInfo);
            mRecordListAdapter.startPlayBackInternal(fileInfo);
        }
        if (UiMode.isListPlay(uiMode)) {
            if (mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
                mRecordListAdapter.startPlayBackInternal(fileInfo);
            } else {
                mRecordListViewModel.setStartParameter(
                        new StartParameter.Builder(fileInfo).setStartVisual(true).setShouldPlay(true).build());
                mRecordListViewModel.setCurrentFileInfo(fileInfo);
            }
        }
    }

    @Override
    public void scrollToEnd() {
        // Scrolls to the last position the list's adapter reports, including any footer row.
        mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
    }

    @Override
    public void clearLastRecordFlag() {
        // The expand path is stored in preferences under one key; clearing it writes the same
        // empty string that getLastRecordFlag returns as its default.
        PreferenceUtil.getInstance().putString("file_path_to_be_expanded", "");
    }

    @Override
    public String getLastRecordFlag() {
        return PreferenceUtil.getInstance().getString("file_path_to_be_expanded", "");
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter's data-change callback closes swiped rows and the delete dialog.
        closeAllItems();
    }

    private void initHandsetMode() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            RecorderExclusion.getInstance().setVolumeControlStream(activity);
        }
        refreshOptionsMenu();
    }

    /**
     * reset SearchView
     */
    public void resetSearch() {
        // Clears a non-empty query, and the true argument submits the cleared query. Without a
        // search view it does nothing.
        if (mSearchView == null) {
            return;
        }

        CharSequence currentSearchText = mSearchView.getQuery();
        if (!TextUtils.isEmpty(currentSearchText)) {
            mSearchView.setQuery(null, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * displaySafeInsets
     *
     * @param start start
     * @param end   end
     */
    public void displaySafeInsets(int start, int end) {
        // Stores the insets for later, passes the left-side value to the app bar and both values
        // to the adapter. In RTL the end inset is the left one, so start 40 and end 0 give the app
        // bar 0.
        mPaddingLeft = start;
        mPaddingRight = end;
        if (mAppbarCompat != null) {
            int leftPaddingInsets = RecorderUtils.isLayoutRtl() ? end : start;
            mAppbarCompat.displaySafeInsets(leftPaddingInsets);
        }

        if (mRecordListAdapter != null) {
            mRecordListAdapter.setDisplaySafeInsets(start, end);
        }
    }

    /**
     * closeAllItems
     */
    public void closeAllItems() {
        // Closes swiped rows and any showing delete confirmation.
        if (mRecordListAdapter != null) {
            mRecordListAdapter.closeAllItems();
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

    }

    // scrolls the list to the file given when started from the call app
    private void scrollToSelectedItem(List<FileInfo> fileInfoList, String selectedFilePath) {
        // One-shot: once both inputs are present, it clears the call-app request, finds the index
        // of the file with the matching path and scrolls there. With no match it stays at the
        // saved position. For example, a match at index 4 stores 4 and selects row 4.
        if (CollectionUtils.isEmpty(fileInfoList)) {
            HwLog.warn(TAG, "scrollToSelectedItem. fileInfoList is null or empty");
            return;
        }

        if (TextUtils.isEmpty(selectedFilePath)) {
            HwLog.warn(TAG, "scrollToSelectedItem. selectedFilePath is null or empty");
            return;
        }

        mIsStartFromCall = false;
        mCallPlayPath = null;

        int position = fileInfoList.stream()
                .filter(fileInfo -> fileInfo.getFilePath().equals(selectedFilePath))
                .mapToInt(fileInfo -> fileInfoList.indexOf(fileInfo))
                .findAny().orElseGet(() -> {
                    return mListViewPosition;
                });
        HwLog.info(TAG, "scrollToSelectedItem. position = " + position + ", selectedFilePath = " + selectedFilePath);
        mListViewPosition = position;
        if (null != mListView) {
            mListView.setSelection(position);
        }
    }

    /**
     * Read by the next onRecordListChanged; scrollToSelectedItem clears it after use.
     */
    public void setStartFromCallApp(boolean isStartFromCall, String playingFile) {
        mIsStartFromCall = isStartFromCall;
        mCallPlayPath = playingFile;
    }

    private void onUiModeChanged(Integer uiMode) {
        // A null mode is ignored. Otherwise the adapter switches mode and the menu is rebuilt,
        // since the handset and select-all items depend on it.
        if (uiMode == null) {
            return;
        }
        mRecordListAdapter.setUiMode(uiMode);
        refreshOptionsMenu();
    }

    /**
     * Resets split menu width for split menu/searchView.
     */
    protected void setSplitMenuWidth() {
        // In selection mode the split toolbar spans the full window on the trash screen and in a
        // search entered from trash; elsewhere it spans the left container width. In RTL it sits
        // at the right end, so a window of 1000 and a width of 600 give 400 to 1000. Outside
        // selection mode it spans the full window.
        if (getActivity() == null) {
            HwLog.warn(TAG, "setSplitMenuWidth: activity is null");
            return;
        }

        if (mHwToolbar != null) {
            if (isSelectionMode()) {
                ActionBarEx.isSpiltViewBlurEnable(mHwToolbar);
                int splitViewWidth;
                if (this instanceof RecentlyDeletedFragment && getView() != null) {
                    splitViewWidth = ScreenUtils.getWindowWidth();
                } else if (this instanceof SearchRecordFragment && getView() != null) {
                    splitViewWidth = mIsFromTrash ? ScreenUtils.getWindowWidth() : (int) getLeftContainerWidth();
                } else {
                    splitViewWidth = (int) getLeftContainerWidth();
                }
                if (RtlJudger.isLayoutRtl()) {
                    ActionBarEx.setSplitViewLocation(null, mHwToolbar, ScreenUtils.getWindowWidth() - splitViewWidth,
                            ScreenUtils.getWindowWidth());
                } else {
                    ActionBarEx.setSplitViewLocation(null, mHwToolbar, 0, splitViewWidth);
                }
            } else {
                ActionBarEx.setSplitViewLocation(null, mHwToolbar, 0, ScreenUtils.getWindowWidth());
            }
            ActionBarEx.setDynamicSplitToolbar(mHwToolbar, isSelectionMode());
        }
    }

    private float getLeftContainerWidth() {
        // Left pane width when the column system splits the screen; otherwise the full window
        // width.
        if (ColumnSystemExt.isSplitToMultiScreen(mHwColumnSystem)) {
            return ColumnSystemExt.getLeftContainerWidth(mHwColumnSystem);
        } else {
            return ScreenUtils.getWindowWidth();
        }
    }

    /**
     * Sets the hyphenation frequency of text items in toolbar menu views.
     *
     * @param viewObject the root view
     */
    protected void traversalView(View viewObject) {
        // Walks the view tree breadth first using a queue. Only TextViews whose direct parent is
        // an HwToolbarMenuView get full-fast hyphenation, and a root that is not a ViewGroup does
        // nothing.
        if (viewObject == null) {
            return;
        }
        if (viewObject instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewObject;
            LinkedList<ViewGroup> viewParentQueue = new LinkedList<>();
            viewParentQueue.add(viewGroup);
            while (true) {
                if (viewParentQueue.isEmpty()) {
                    return;
                }
                ViewGroup poll = viewParentQueue.removeFirst();
                for (int count = 0; count < poll.getChildCount(); count++) {
                    if (poll.getChildAt(count) instanceof ViewGroup) {
                        viewParentQueue.addLast((ViewGroup) poll.getChildAt(count));
                    } else {
                        View childAt = poll.getChildAt(count);
                        if ((childAt instanceof TextView) && (poll instanceof HwToolbarMenuView)) {
                            ((TextView) childAt).setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL_FAST);
                        }
                    }
                }
            }
        }
    }

    protected void setHwToolbarBottomMargin() {
        // Reaches the toolbar's split view through its declared method getSplieView by reflection
        // and sets that view's bottom margin. Any failure, such as a missing method or layout
        // params that are not FrameLayout params, is logged and leaves the layout unchanged.
        try {
            if (mHwToolbar != null) {
                Method method = mHwToolbar.getClass().getDeclaredMethod("getSplieView");
                method.setAccessible(true);
                ViewGroup mToolbarSpliteView = (ViewGroup) method.invoke(mHwToolbar);
                if (mToolbarSpliteView != null) {
                    ((FrameLayout.LayoutParams) mToolbarSpliteView.getLayoutParams()).bottomMargin =
                            mSystemWindowInsetBottomHeight;
                }
            }
        } catch (Exception e) {
            HwLog.error(TAG, "RecordListBaseFragment ViewCompat error:" + e.getClass());
        }
    }

    /**
     * Runs the delete on a worker thread named after TAG and hands all UI work back through
     * mDeleteHandler. It collects the FileInfo items whose paths are in the set, deletes them, and
     * reloads the cache with refreshNow(2). It then posts a cleanup that closes the dialog, ends
     * selection mode and removes the items from the view model.
     */
    class DeleteFileThread extends Thread {
        private boolean mIsRunning;
        private boolean mIsStop;
        private boolean mIsFromTrash;
        private Set<String> mDeletePaths;

        DeleteFileThread(boolean isFromTrash, Set<String> filePaths) {
            super(TAG);
            mIsFromTrash = isFromTrash;
            mDeletePaths = filePaths;
        }

        public void run() {
            HwLog.info(TAG, "run DeleteFileThread " + Thread.currentThread().getName());
            // Start time for the minimum dialog display time applied at the end.
            long mStartTime = System.currentTimeMillis();
            mIsRunning = true;
            mRemoveFileList.clear();
            Set<String> filePathsToDelete = mDeletePaths;
            List<FileInfo> fileInfoList = getFileInfoList();
            // Walking backwards gathers the matches in reverse list order; paths that are not in
            // the list are skipped.
            for (int i = fileInfoList.size() - 1; i >= 0; i--) {
                FileInfo fileInfo = fileInfoList.get(i);
                if (filePathsToDelete.contains(fileInfo.getFilePath())) {
                    mRemoveFileList.add(fileInfo);
                }
            }
            int removeNum = mRemoveFileList.size();
            if (mDeleteProgressDialog != null) {
                mDeleteProgressDialog.setMax(removeNum);
            }

            FragmentActivity activity = getActivity();
            // Without an activity the thread returns before deleting anything.
            if (activity == null) {
                HwLog.error(TAG, "getActivity() returns null.");
                return;
            }
            deleteInternal(activity, removeNum);
            FileListCache.getInstance().refreshNow(2);
            HwLog.info(TAG, "DeleteFileThread end.");
            mIsStop = false;

            // Copied before clearing, because the posted cleanup runs later on another thread.
            final List<FileInfo> fileInfos = new ArrayList<>(mRemoveFileList);
            mRemoveFileList.clear();
            mIsRunning = false;
            mDeleteHandler.postDelayed(() -> {
                if (mDeleteProgressDialog != null) {
                    mDeleteProgressDialog.dismiss();
                }
                if (mRecordListAdapter != null) {
                    mRecordListAdapter.clearSelectSet();
                    mRecordListAdapter.setMultiSelectMode(false);
                }
                enterInSelectionMode(false);
                mRecordListViewModel.removeFileInfoList(fileInfos);
            }, HP_DELAY_TIME - System.currentTimeMillis() + mStartTime);
            HwLog.info(TAG, "run end DeleteFileThread " + Thread.currentThread().getName());
        }


        /**
         * For each item: stop playback if it is the playing file, clear its tag prompt files, then
         * delete it for good when it comes from trash or move it to trash otherwise, and post
         * progress i + 1. Moved files are then re-indexed: their old paths leave search, and their
         * trash paths, built from the trash directory and the file name, are added.
         */
        private void deleteInternal(Context context, int removeNum) {
            List<FileInfo> sharedUriList = new ArrayList<>();
            for (int i = 0; i < removeNum && !mIsStop; i++) {
                final FileInfo removeItem = mRemoveFileList.get(i);
                if (removeItem.getFilePath() != null
                        && removeItem.getFilePath().equals(PlayController.getInstance().getPlayingFilePath())) {
                    // Stopping playback is posted to the handler rather than done on this worker
                    // thread.
                    mDeleteHandler.post(() -> PlayController.getInstance().stop());
                }
                // we need to delete all tagPrompt files, if we delete a record file,
                // or its corresponding recognition file.
                TagUtils.replaceTagPromptFiles(removeItem.getFileName(), "");

                if (mIsFromTrash) { // delete from recently deleted files.
                    RecordEditCommon.deleteRecord(context.getApplicationContext(), removeItem, mIsFromTrash);
                } else {
                    // delete from all files: move the sound file to trash.
                    FileUtils.moveSoundsFileToTrash(removeItem);
                    sharedUriList.add(removeItem);
                }
                // Copied into a final local so that each posted update shows its own count.
                final int progress = i + 1;
                mDeleteHandler.post(() -> {
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.setProgress(progress);
                    }
                });
            }
            Map<String, FileInfo> fileInfoMap = new HashMap<>();
            List<String> filePathList = new ArrayList<>(sharedUriList.size());
            for (FileInfo fileInfo : sharedUriList) {
                String trashFilePath =
                        FileUtils.buildTrashDirPath(fileInfo.getFilePath(), fileInfo.getDeletedTime())
                                + "/" + fileInfo.getFileName();
                fileInfoMap.put(trashFilePath, fileInfo);
                filePathList.add(fileInfo.getFilePath());
            }
            SearchProviderSender searchUtils = SearchProviderSender.INSTANCE;
            searchUtils.delete(filePathList);
            searchUtils.update(fileInfoMap);
        }
    }
}

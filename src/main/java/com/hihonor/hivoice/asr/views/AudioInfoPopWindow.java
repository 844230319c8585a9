/*
 * Shows a full-window bottom sheet that lists a recording's marks and its audio files, with a
 * radio group to switch between the two lists. Callers set the data lists, callbacks and flags,
 * then call showTagList or showAudioList. Each show inflates a new sheet, fills only the visible
 * list's adapter, and places the sheet in a popup at the bottom of the parent view. Rows are drawn
 * by ListAdapter, which hands each data type to a matching ItemViewRender. The renders pass user
 * actions through OperationCallbackProxy objects, so the caller's callbacks can be swapped at any
 * time. Closing goes through a forced collapse; the sheet's state listener then tears down the
 * popup and runs the dismiss listeners.
 */
package com.hihonor.hivoice.asr.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.gson.JsonObject;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.entity.VoiceInfoEntity;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.VoiceMarkUtils;
import com.hihonor.hivoice.datareport.DataReportUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.HwBottomSheetHelper;
import com.hihonor.hivoice.utils.PopupWindowUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.hnlistpopupwindow.widget.ItemData;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwradiobutton.widget.HnRadioGroup;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Owns one popup at a time. The data lists, callbacks and renders outlive a single show, but the
 * sheet, its views and the popup are rebuilt on every show and the sheet reference is cleared on
 * teardown.
 */
public class AudioInfoPopWindow {
    private static final String TAG = "TagListPopWindow";

    /**
     * Context used for inflation, resources, unit conversion and the column calculations.
     */
    private final Context mContext;
    /**
     * Anchor for showAtLocation; show also uses it to look up the hosting Activity.
     */
    private final View mParentView;
    /**
     * Non-null only from initView until dismissBottomSheetPopupWindow clears it. Later dismiss
     * calls and the posted layout work check it for null.
     */
    private HwBottomSheet mBottomSheet;
    private HwBottomSheetHelper mBottomSheetHelper;
    private HwPopupWindow mBottomSheetPopupWindow;
    private HwRecyclerView recyclerViewTagList; // 展示标签列表
    private HwRecyclerView recyclerViewAudioList; // 展示录音文件列表

    private View noDataTextview;
    private HwTextView titleTextView;
    private HnRadioGroup radioGroup;
    /**
     * Stored by reference, and initMarkRecyclerView sorts this same list in place, so the caller's
     * list is reordered. It is read only when a mark adapter is first created, so a new list set
     * while the sheet is open shows up only on the next show.
     */
    private List<VoiceMarkEntity> mMarkEntityList = new ArrayList<>();
    /**
     * Read only when the audio adapter is built. The wrappers hold these same entity objects, so
     * updatePlayingItem can change a row by flipping its entity's flag and then refreshing the
     * adapter.
     */
    private List<VoiceInfoEntity> mVoiceInfoList = new ArrayList<>();
    private Runnable mDismissListener;
    /**
     * Read only inside initView, so it must be set before showTagList or showAudioList to have any
     * effect.
     */
    private boolean mShowTabLayout = true;
    /**
     * Bind code never reads this copy. AudioItemViewRender keeps its own flag, which
     * setIsRecording updates at the same time.
     */
    private boolean isRecording;
    /**
     * Keyed by DataType and filled once by the constructor. The same keys are the RecyclerView
     * view types that ListAdapter asks for.
     */
    private final SparseArray<ItemViewRender> itemViewRenderMap = new SparseArray<>();
    /**
     * Updated by the radio listener so the title and visible list follow the checked tab.
     */
    private int tabPosition = TabID.ID_MARK_LIST;

    /**
     * The proxies exist from construction and are handed to the renders once. Setting a real
     * callback later only changes the proxy's target and never needs the renders to be rebuilt.
     */
    private OperationCallbackProxy<VoiceMarkEntity> mTagItemOperationCallbackWrapper = new OperationCallbackProxy<>();
    private OperationCallbackProxy<VoiceInfoEntity> mAudioItemOperationCallbackWrapper =
            new OperationCallbackProxy<>();

    /**
     * Renders are created here, not per show, so their cached width and recording flag carry over
     * between shows.
     */
    public AudioInfoPopWindow(Context context, View view) {
        this.mContext = context;
        this.mParentView = view;
        initItemViewRenders();
        mBottomSheetHelper = new HwBottomSheetHelper(context);
    }

    /**
     * Returns null for an unknown type. ListAdapter then creates an EmptyViewHolder and skips
     * binding.
     */
    private ItemViewRender getRender(@DataType int dataType) {
        return itemViewRenderMap.get(dataType);
    }

    /**
     * Last configuration seen. The layout listener compares against it so that only real
     * configuration changes trigger a recalculation.
     */
    private Configuration mLastConfigration;
    /**
     * One-shot callback from dismiss(Runnable). It runs once on the next teardown and is then
     * cleared, while mDismissListener runs on every teardown.
     */
    private Runnable mTempDismissListener;
    /**
     * Source value sent with every report. It stays 2 unless setReportSource changes it.
     */
    private int mReportSource = 2;

    /**
     * Builds the payload for both renders' menu reports. For example, source 2 with the audio tab
     * gives {"SOURCE":2,"TAB":2}.
     */
    private JsonObject getReportData(int type) {
        JsonObject reportData = new JsonObject();
        reportData.addProperty("SOURCE", mReportSource);
        reportData.addProperty("TAB", type);
        return reportData;
    }

    /**
     * Builds the audio adapter at most once per inflated sheet, so switching tabs back and forth
     * keeps the existing adapter and its rows. A new sheet from the next show has no adapter, so
     * the list is rebuilt from the current mVoiceInfoList.
     */
    private void initAudioRecyclerView() {
        if (recyclerViewAudioList.getAdapter() != null) {
            return;
        }
        // Render lookup goes through getRender, so the adapter uses the same render instances that
        // setIsRecording and requestAudioItemReRender update.
        ListAdapter listAdapter = new ListAdapter(this::getRender);
        listAdapter.setDataList(
                mVoiceInfoList.stream().map(item -> new ItemDataWrapper(DataType.TYPE_AUDIO_INFO, item))
                        .collect(Collectors.toList()));
        recyclerViewAudioList.setAdapter(listAdapter);
    }

    /**
     * Each render gets its proxy here. Menu and click actions reach the caller only through these
     * proxies.
     */
    private void initItemViewRenders() {
        MarkItemViewRender markItemViewRender = new MarkItemViewRender();
        markItemViewRender.setOperationCallback(mTagItemOperationCallbackWrapper);
        itemViewRenderMap.put(DataType.TYPE_MARK_INFO, markItemViewRender);

        AudioItemViewRender audioItemViewRender = new AudioItemViewRender();
        audioItemViewRender.setOperationCallback(mAudioItemOperationCallbackWrapper);
        itemViewRenderMap.put(DataType.TYPE_AUDIO_INFO, audioItemViewRender);
    }

    /**
     * Like initAudioRecyclerView, this runs at most once per sheet. It also orders the marks
     * through VoiceMarkEntity's natural ordering, adds the insets listener and sets the empty-text
     * state.
     */
    private void initMarkRecyclerView() {
        if (recyclerViewTagList.getAdapter() != null) {
            return;
        }
        Collections.sort(mMarkEntityList);
        ListAdapter listAdapter = new ListAdapter(this::getRender);
        listAdapter.setDataList(
                mMarkEntityList.stream().map(item -> new ItemDataWrapper(DataType.TYPE_MARK_INFO, item))
                        .collect(Collectors.toList()));
        recyclerViewTagList.setAdapter(listAdapter);

        // Both values are captured once, when the adapter is first set, and the insets listener
        // below reuses them. The Activity is found through the audio list view, which initView has
        // already looked up.
        boolean threeGesture = UiUtils.isNavigationBarHidden(mContext);
        Activity activity = UiUtils.getActivity(recyclerViewAudioList);
        recyclerViewTagList.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                // Only when the Activity is known and the captured flag is true, the tag list gets
                // bottom padding equal to the decor view's bottom system inset. If the root insets
                // are not available it falls back to the navigation bar height, so with null
                // insets and a height of 120 the padding becomes 120. The insets are returned
                // unconsumed either way.
                if (activity != null && threeGesture) {
                    WindowInsets systemWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                    int navHeight = UiUtils.getNavigationBarHeight(mContext);
                    int bottom = systemWindowInsets != null ? systemWindowInsets.getSystemWindowInsetBottom() : navHeight;
                    v.setPadding(0, 0, 0, bottom);
                }
                return insets;
            }
        });
        // Must run after setAdapter, because updateMarkEmptyView reads the adapter's data list and
        // does nothing while the adapter is missing.
        updateMarkEmptyView();
    }

    /**
     * Inflates a new sheet on each call and wires its listeners and views. showTabID only picks
     * the first title; the visible list is chosen by the caller through showTab.
     */
    private void initView(int showTabID) {
        mBottomSheet = (HwBottomSheet) LayoutInflater.from(mContext)
                .inflate(R.layout.hvc_audio_info_pop_window_layout, null);
        if (mBottomSheetHelper != null) {
            mBottomSheetHelper.setBottomSheet(mBottomSheet);
        }
        mBottomSheet.setDragViewBackgroundColor(mContext.getResources().getColor(R.color.hvc_audio_info_pop_window_bg_color));
        // This listener is the only path that turns dismiss(Runnable)'s forced collapse into a
        // teardown. Reaching either COLLAPSED or HIDDEN closes the popup and runs the listeners.
        mBottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {
            @Override
            public void onSheetSlide(View view, float percent) {
            }

            @Override
            public void onSheetStateChanged(View view, HwBottomSheet.SheetState oldState,
                    HwBottomSheet.SheetState newState) {
                if (newState == HwBottomSheet.SheetState.COLLAPSED
                        || newState == HwBottomSheet.SheetState.HIDDEN) {
                    LogUtils.logInfo(TAG, "onSheetStateChanged COLLAPSED");
                    dismissBottomSheetPopupWindow();
                }
            }
        });

        // Sets the starting height gap for the current orientation before any layout change has
        // been seen.
        if (mContext != null) {
            mLastConfigration = mContext.getResources().getConfiguration();
            updateHeightGapByConfiguration(mLastConfigration);
        }

        // Layout changes come often, so work happens only when the resource configuration no
        // longer equals the saved one, for example after a rotation. The update is posted so it
        // runs after the current layout pass. It then recalculates the height gap and asks the
        // audio rows to measure their name width again.
        mBottomSheet.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                    int oldTop, int oldRight, int oldBottom) {
                LogUtils.logInfo(TAG, "onLayoutChange");
                Resources resources = mContext.getResources();
                Configuration configuration = resources.getConfiguration();
                if (configuration != null && !configuration.equals(mLastConfigration)) {
                    LogUtils.logInfo(TAG, "onLayoutChange configuration changed");
                    mLastConfigration = configuration;
                    if (mBottomSheet == null) {
                        return;
                    }
                    mBottomSheet.post(() -> {
                        updateHeightGapByConfiguration(mLastConfigration);
                        requestAudioItemReRender();
                    });
                }
            }
        });

        // Both lists get the same 12dp item spacing and have overscroll and physical fling turned
        // off. Later code such as setRecyclerVisibility uses these views without null checks.
        noDataTextview = mBottomSheet.findViewById(R.id.no_data_textview);
        titleTextView = mBottomSheet.findViewById(R.id.pop_window_title);
        recyclerViewTagList = mBottomSheet.findViewById(R.id.recyclerview_tag_list);
        if (recyclerViewTagList != null) {
            recyclerViewTagList.setLayoutManager(new LinearLayoutManager(mContext));
            int avertMargin = CommonUtils.dip2px(mContext, 12);
            recyclerViewTagList.addItemDecoration(new VerticalSpaceItemDecoration(avertMargin));
            recyclerViewTagList.enableOverScroll(false);
            recyclerViewTagList.enablePhysicalFling(false);
        }
        recyclerViewAudioList = mBottomSheet.findViewById(R.id.recyclerview_audio_list);
        if (recyclerViewAudioList != null) {
            recyclerViewAudioList.setLayoutManager(new LinearLayoutManager(mContext));
            int avertMargin = CommonUtils.dip2px(mContext, 12);
            recyclerViewAudioList.addItemDecoration(new VerticalSpaceItemDecoration(avertMargin));
            recyclerViewAudioList.enableOverScroll(false);
            recyclerViewAudioList.enablePhysicalFling(false);
        }
        radioGroup = mBottomSheet.findViewById(R.id.rg_viewpager);
        // Gives the checked button the highlight color and resets the other button, then records
        // the tab, retitles the sheet and shows that tab's list. The audio tab hides the empty
        // text because it only reflects the mark list.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HwRadioButton rb = group.findViewById(checkedId);
                int color = mContext.getResources().getColor(R.color.notepad_magic_functional);
                rb.setTextColor(color);
                // Holds the id of the button that was not checked, so its text color can be reset.
                int id = 0;
                if (checkedId == R.id.radio_tag) {
                    tabPosition = TabID.ID_MARK_LIST;
                    id = R.id.radio_audio;
                    updateMarkEmptyView();
                } else {
                    tabPosition = TabID.ID_AUDIO_LIST;
                    id = R.id.radio_tag;
                    noDataTextview.setVisibility(View.GONE);
                }
                HwRadioButton otherButton = group.findViewById(id);
                int otherColor = mContext.getResources().getColor(R.color.magic_selector_text_primary);
                otherButton.setTextColor(otherColor);
                // showTab ends by calling radioGroup.check for the button that is already checked.
                // RadioGroup ignores a check of the current id, so this does not loop back into
                // the listener.
                setTitle(tabPosition);
                showTab(tabPosition);
            }
        });
        // Hiding the radio group leaves the user on whichever tab show opened, with no way to
        // switch.
        if (mShowTabLayout) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
        setTitle(showTabID);
    }

    /**
     * Sets the audio render's flag so the next bind measures the name width again. It then posts a
     * full refresh so every visible row is rebound with the new width. The posted code checks the
     * list and adapter again because it runs later.
     */
    private void requestAudioItemReRender() {
        ItemViewRender render = itemViewRenderMap.get(DataType.TYPE_AUDIO_INFO);
        if (render instanceof AudioItemViewRender) {
            ((AudioItemViewRender) render).requestCalculateDisplayNameWidth();
            MainHandler.post(() -> {
                if (recyclerViewAudioList == null || recyclerViewAudioList.getAdapter() == null) {
                    return;
                }
                recyclerViewAudioList.getAdapter().notifyDataSetChanged();
            });
        }
    }

    /**
     * Shows one list, hides the other and registers the visible one as the sheet's scrollable
     * view. It then checks the matching radio button. On the first show this may fire the radio
     * listener, which repeats setTitle and showTab; the adapter guards make that second pass only
     * re-apply visibility.
     */
    private void setRecyclerVisibility(int anchorCodeType) {
        if (mBottomSheet == null) {
            LogUtils.logWarn(TAG, "setRecyclerVisibility mBottomSheet == null");
            return;
        }
        if (anchorCodeType == TabID.ID_MARK_LIST) {
            recyclerViewTagList.setVisibility(View.VISIBLE);
            recyclerViewAudioList.setVisibility(View.GONE);
            mBottomSheet.setScrollableView(recyclerViewTagList);
            radioGroup.check(R.id.radio_tag);
        } else {
            mBottomSheet.setScrollableView(recyclerViewAudioList);
            recyclerViewTagList.setVisibility(View.GONE);
            recyclerViewAudioList.setVisibility(View.VISIBLE);
            radioGroup.check(R.id.radio_audio);
        }
    }

    /**
     * The title always matches the tab: mark list or audio file list.
     */
    private void setTitle(int showTabID) {
        if (showTabID == TabID.ID_MARK_LIST) {
            titleTextView.setText(ContextUtils.getAppString(R.string.mask_list));
        } else {
            titleTextView.setText(ContextUtils.getAppString(R.string.hvc_audio_info_list));
        }
    }

    /**
     * initView must come first, because showTab uses the views it looks up. A new popup is created
     * on every show. If the hosting Activity is finishing, the method returns before
     * showAtLocation and the popup is never shown.
     */
    private void show(int showTabID) {
        initView(showTabID);
        if (mBottomSheet == null) {
            LogUtils.logWarn(TAG, "mBottomSheet == null");
            return;
        }
        showTab(showTabID);
        // The popup ends up full width and full height whatever size it was created with, and the
        // sheet's height gap decides how much of it the sheet covers. Focusable lets it receive
        // key input such as Back, and disabling clipping lets the window extend past the screen
        // bounds.
        mBottomSheetPopupWindow = new HwPopupWindow(mBottomSheet, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetPopupWindow.setFocusable(true);
        if (mBottomSheetPopupWindow != null) {
            mBottomSheetPopupWindow.setClippingEnabled(false);
            mBottomSheetPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mBottomSheetPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        }
        Activity activity = UiUtils.getActivity(mParentView);
        if (activity != null && activity.isFinishing()) {
            LogUtils.logError(TAG, "activity isFinishing!");
            return;
        }
        mBottomSheetPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the adapter only for the requested tab. The other tab's adapter is built on the first
     * switch to it.
     */
    private void showTab(int anchorCodeType) {
        if (anchorCodeType == TabID.ID_MARK_LIST) {
            initMarkRecyclerView();
        } else {
            initAudioRecyclerView();
        }
        setRecyclerVisibility(anchorCodeType);
    }

    /**
     * Starts from half the screen height. In landscape the gap becomes 0 when the device is inward
     * folded, or when it is neither in full foldable mode nor a tablet (&& binds before ||). For
     * example, a 2400px-tall screen gives 1200 in portrait, and a landscape phone gives 0.
     */
    private void updateHeightGapByConfiguration(Configuration configuration) {
        if (configuration == null) {
            return;
        }
        int heightGap = CommonUtils.getScreenHeight(mContext) / 2;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (UiUtils.isInwardFolded() || !CommonUtils.isFlodeScreenFullMode()
                    && !CommonUtils.isTablets()) {
                heightGap = 0;
            }
        }
        if (mBottomSheet != null) {
            mBottomSheet.setHeightGap(heightGap);
        }
    }

    /**
     * Checks only the data list, not getItemCount, so the navigation spacer row never hides the
     * empty text. Nothing happens before the tag adapter exists.
     */
    private void updateMarkEmptyView() {
        if (recyclerViewTagList != null && recyclerViewTagList.getAdapter() instanceof ListAdapter) {
            boolean isEmpty = CollectionUtils.isNullOrEmpty(
                    ((ListAdapter) recyclerViewTagList.getAdapter()).getDataList());
            noDataTextview.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    public void dismiss() {
        dismiss(null);
    }

    /**
     * Public and also called by the state listener. It closes the popup if it is showing and
     * notifies the helper. Clearing mBottomSheet makes later dismiss calls do nothing. The
     * persistent listener runs on every teardown; the one-shot listener runs once and is cleared
     * before the next show can set it again.
     */
    public void dismissBottomSheetPopupWindow() {
        if (mBottomSheetPopupWindow != null && mBottomSheetPopupWindow.isShowing()) {
            mBottomSheetPopupWindow.dismiss();
            mBottomSheetPopupWindow = null;
        }
        if (mBottomSheetHelper != null) {
            mBottomSheetHelper.onDismiss();
        }
        mBottomSheet = null;
        if (mDismissListener != null) {
            mDismissListener.run();
        }
        if (mTempDismissListener != null) {
            mTempDismissListener.run();
            mTempDismissListener = null;
        }
    }

    /**
     * False before the first show, and after a teardown that found the popup showing.
     */
    public boolean isShowing() {
        if (mBottomSheetPopupWindow != null) {
            return mBottomSheetPopupWindow.isShowing();
        }
        return false;
    }

    // 设置录音文件列表数据源
    public void setAudioEntityList(List<VoiceInfoEntity> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.mVoiceInfoList = list;
    }

    // 设置录音文件条目的回调
    public void setAudioOperationCallback(AudioOperationCallback callback) {
        // The render holds the proxy, so this works before or after the sheet is shown, and
        // passing null silences the callbacks.
        this.mAudioItemOperationCallbackWrapper.setRealCallback(callback);
    }

    public void setDismissListener(Runnable dismissListener) {
        mDismissListener = dismissListener;
    }

    /**
     * Only updates the flags. Rows already bound keep their look until something rebinds them, for
     * example updatePlayingItem or a configuration change.
     */
    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
        ItemViewRender render = getRender(DataType.TYPE_AUDIO_INFO);
        if (render instanceof AudioItemViewRender) {
            ((AudioItemViewRender) render).setIsRecording(isRecording);
        }
    }

    // 设置标签列表数据源
    public void setMarkData(List<VoiceMarkEntity> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.mMarkEntityList = list;
    }

    public void setReportSource(int source) {
        mReportSource = source;
    }

    public void setShowTabLayout(boolean showTabLayout) {
        mShowTabLayout = showTabLayout;
    }

    // 设置标签条目的回调
    public void setTagOperationCallback(TagOperationCallback tagOperationCallback) {
        this.mTagItemOperationCallbackWrapper.setRealCallback(tagOperationCallback);
    }

    public void showAudioList() {
        show(TabID.ID_AUDIO_LIST);
    }

    public void showTagList() {
        show(TabID.ID_MARK_LIST);
    }

    /**
     * Marks every entity whose file path equals filePath as playing and clears all others. Only
     * real changes count: with A playing, a call for B clears A, sets B and refreshes; a repeat
     * call for B changes nothing and skips the refresh. A null path clears every flag. Nothing
     * changes while the sheet is hidden.
     */
    public void updatePlayingItem(String filePath) {
        if (CollectionUtils.isNullOrEmpty(mVoiceInfoList)) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        boolean needNotify = false;
        for (int i = 0; i < mVoiceInfoList.size(); i++) {
            VoiceInfoEntity itemInfo = mVoiceInfoList.get(i);
            if (filePath != null && filePath.equals(itemInfo.getFilePath())) {
                if (itemInfo.isPlaying()) {
                    continue;
                }
                itemInfo.setPlaying(true);
            } else {
                if (!itemInfo.isPlaying()) {
                    continue;
                }
                itemInfo.setPlaying(false);
            }
            needNotify = true;
        }
        if (needNotify && recyclerViewAudioList != null
                && recyclerViewAudioList.getAdapter() != null) {
            // Posted through MainHandler, so the refresh runs on the main thread whichever thread
            // called this method.
            MainHandler.post(() -> recyclerViewAudioList.getAdapter().notifyDataSetChanged());
        }
    }

    /**
     * Replaces any earlier one-shot callback, then forces the sheet to collapse. The callback runs
     * later, from the state listener's teardown. With no sheet showing, the callback is only
     * stored and runs at the next teardown.
     */
    public void dismiss(Runnable dismisssedCall) {
        LogUtils.logInfo(TAG, "dismiss");
        mTempDismissListener = dismisssedCall;
        if (mBottomSheet != null) {
            mBottomSheet.collapseByForce();
        }
    }

    /**
     * These values are also RecyclerView view types, so they must stay distinct from
     * ListAdapter.VIEW_TYPE_NAV (1000).
     */
    public @interface DataType {
        int TYPE_MARK_INFO = 1;
        int TYPE_AUDIO_INFO = 2;
    }

    /**
     * Selects the tab for show, the title, the visible list and the TAB field of reports.
     */
    public @interface TabID {
        int ID_MARK_LIST = 1; // 标签列表
        int ID_AUDIO_LIST = 2; // 录音文件列表
    }

    /**
     * Pairs a row's data with its DataType. ListAdapter returns that type as the view type and
     * gives the render only the data.
     */
    public static final class ItemDataWrapper {
        private int dataType;
        private Object data;

        public ItemDataWrapper(@DataType int dataType, Object data) {
            this.dataType = dataType;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getDataType() {
            return dataType;
        }
    }

    /**
     * Every method defaults to doing nothing, so implementers override only what they need. The
     * audio menu calls the two-argument onDelete, whose Runnable removes the row; the mark menu
     * calls the one-argument form after it has removed the row itself.
     */
    public interface ItemOperationCallback<T> {

        default void onItemClick(T item) {
        }

        default void onBatchEdit(T item) {
        }

        default void onRename(T item) {
        }

        default void onShare(T item) {
        }

        default void onDelete(T item) {
        }

        default void onDelete(T t, Runnable r) {

        }
    }

    /**
     * onCreateViewHolder must return the holder type that the same render's onBindViewHolder
     * accepts. Otherwise bind logs a warning and leaves the row unfilled.
     */
    public interface ItemViewRender {

        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

        void onBindViewHolder(ListAdapter adapter, @NonNull RecyclerView.ViewHolder holder, Object data,
                int position);
    }

    public interface TagOperationCallback extends ItemOperationCallback<VoiceMarkEntity> {
    }

    public interface AudioOperationCallback extends ItemOperationCallback<VoiceInfoEntity> {
    }

    /**
     * Holder for the blank spacer row at the end of the list. ListAdapter sets its height when
     * binding.
     */
    public static class NavViewHolder extends RecyclerView.ViewHolder {

        public NavViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Blank row used when no render exists for a view type, so the adapter never returns null from
     * onCreateViewHolder.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the name, time and menu views of a mark row so each bind avoids new lookups.
     */
    public static class MarkItemViewHolder extends RecyclerView.ViewHolder {

        public HwTextView markDisplayName;
        public HwTextView markTime;
        public HwImageView markOperation;

        public MarkItemViewHolder(@NonNull View itemView) {
            super(itemView);

            markDisplayName = itemView.findViewById(R.id.mark_display_name);
            markTime = itemView.findViewById(R.id.mark_time);
            markOperation = itemView.findViewById(R.id.mark_operation);
        }
    }

    /**
     * Caches the views of an audio row. The prefix view is shown only when the name is too wide
     * for the full duration label.
     */
    public static class AudioItemViewHolder extends RecyclerView.ViewHolder {

        public HwTextView displayName;
        public HwTextView audioDuration;
        public HwImageView audioWavePlaying;
        public HwImageView operationIcon;
        public HwTextView audioDurationPrefix;

        public AudioItemViewHolder(@NonNull View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.audio_display_name);
            audioDuration = itemView.findViewById(R.id.audio_duration);
            audioWavePlaying = itemView.findViewById(R.id.audio_wave_playing);
            operationIcon = itemView.findViewById(R.id.audio_operation);
            audioDurationPrefix = itemView.findViewById(R.id.audio_duration_prefix);
        }
    }

    /**
     * Generic list whose rows are drawn by renders chosen by data type. When the navigation-bar
     * condition holds, one spacer row follows the data rows.
     */
    public static class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_NAV = 1000;

        /**
         * Both values are read once from the app context in the constructor, so the spacer follows
         * the state at the time the adapter was created.
         */
        private final boolean mIsThreeGesture;
        private final int mNavHeight;
        private final List<ItemDataWrapper> mDataList = new ArrayList<>();
        /**
         * The default supplier returns null for every type, so a null supplier gives only empty
         * rows and never a NullPointerException.
         */
        private Function<Integer, ItemViewRender> mItemRenderSupplier = integer -> null;

        public ListAdapter(Function<Integer, ItemViewRender> renderSupplier) {
            if (renderSupplier != null) {
                this.mItemRenderSupplier = renderSupplier;
            }
            mIsThreeGesture = UiUtils.isNavigationBarHidden(
                    ContextUtils.getAppContext());
            mNavHeight = UiUtils.getNavigationBarHeight(ContextUtils.getAppContext());
        }

        /**
         * Returns the live backing list, without the spacer row. Renders use its size to find the
         * last data row.
         */
        public List<ItemDataWrapper> getDataList() {
            return mDataList;
        }

        // 非三键导航且导航栏有高度时，在列表末尾追加一个导航栏高度的占位项
        @Override
        public int getItemCount() {
            int count = mDataList.size();
            return (!mIsThreeGesture && mNavHeight > 0) ? ++count : count;
        }

        @Override
        public int getItemViewType(int position) {
            return (!mIsThreeGesture && mNavHeight > 0 && position == getItemCount() - 1)
                    ? VIEW_TYPE_NAV : mDataList.get(position).getDataType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof NavViewHolder) {
                viewHolder.itemView
                        .setLayoutParams(new ViewGroup.LayoutParams(0, mNavHeight));
            } else {
                ItemViewRender render = mItemRenderSupplier.apply(viewHolder.getItemViewType());
                if (render != null) {
                    render.onBindViewHolder(this, viewHolder, mDataList.get(position).getData(), position);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemViewRender render = mItemRenderSupplier.apply(viewType);
            if (viewType == VIEW_TYPE_NAV) {
                return new NavViewHolder(new View(parent.getContext()));
            }
            if (render == null) {
                return new EmptyViewHolder(new View(parent.getContext()));
            }
            return render.onCreateViewHolder(parent);
        }

        /**
         * Out-of-range positions are ignored. Refreshing the whole list, not just one item,
         * rebinds every row, so the positions captured by the renders' click handlers match the
         * shifted indices again.
         */
        public void removeItem(int position) {
            if (mDataList == null || position < 0 || position >= mDataList.size()) {
                return;
            }
            mDataList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Adds the given wrappers to the current rows instead of replacing them, while null clears
         * them. Both paths refresh the whole list.
         */
        public void setDataList(List<ItemDataWrapper> dataList) {
            if (dataList == null) {
                this.mDataList.clear();
            } else {
                this.mDataList.addAll(dataList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Inner, not static, so its menu handlers can call the outer getReportData.
     */
    public class AudioItemViewRender implements ItemViewRender {

        private static final String TAG = "AudioItemViewRender";

        private boolean isRecording;
        /**
         * Starts true so the first bind measures. It is reset to true by
         * requestCalculateDisplayNameWidth after configuration changes.
         */
        private boolean mRequestCalculateDisplayNameWidth = true;
        /**
         * Zero means no limit is known yet, and bind then always shows the single combined
         * duration label.
         */
        private int mAudioDisplayNameMaxWidth = 0;
        private ItemOperationCallback<VoiceInfoEntity> mAudioOperationCallback;

        /**
         * Works out how wide a row's name can be before it would crowd a full duration label. It
         * picks a content width from the column layout, then lays out a row that is never shown
         * with a 10-second sample duration and reads the name view's measured width. A
         * non-positive row width leaves the limit at 0.
         */
        private void calculateAudioDisplayNameWidth(Context context) {
            mAudioDisplayNameMaxWidth = 0;
            if (context == null) {
                return;
            }

            HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
            hwColumnSystem.setColumnType(4);
            hwColumnSystem.updateConfigation(context);
            int width = 0;
            // With 4 columns the full screen width is used. Otherwise the 559dp width is kept for
            // 8 columns, the 899dp-based 4-column result is used for 12 columns, and any other
            // count takes the column system's suggested width.
            if (hwColumnSystem.getTotalColumnCount() == 4) {
                width = CommonUtils.getScreenWidth(context);
            } else {
                width = CommonUtils.dip2px(context, 559);
                int widthExtraLarge = CommonUtils.dip2px(context, 899);
                HwColumnSystem extraLargeColumnSystem = new HwColumnSystem(context, 4);
                float fontSizeScale = context.getResources().getDisplayMetrics().density;
                int extraLargeWidth = extraLargeColumnSystem.updateConfigation(context, widthExtraLarge,
                        CommonUtils.getScreenHeight(context), fontSizeScale);
                boolean colEqual8 = hwColumnSystem.getTotalColumnCount() == 8 && width > 0;
                boolean colEqual12 = hwColumnSystem.getTotalColumnCount() == 12 && extraLargeWidth > 0;
                if (!colEqual8) {
                    if (colEqual12) {
                        width = extraLargeWidth;
                    } else {
                        width = hwColumnSystem.getSuggestWidth();
                    }
                }
            }

            // Removes 24dp from the content width to get the row width. For example, 559dp at
            // density 3 is about 1677px, minus 72px gives about 1605px.
            int itemLayoutWith = width - CommonUtils.dip2px(context, 24);
            LogUtils.logInfo(TAG, "calculateAudioDisplayNameWidth:" + width + "," + itemLayoutWith);
            if (itemLayoutWith <= 0) {
                LogUtils.logWarn(TAG, "audioItemLayoutWidth <= 0");
                return;
            }
            View mHiddenView = LayoutInflater.from(context)
                    .inflate(R.layout.hvc_audio_info_pop_window_audio_list_item, null, false);

            HwTextView audioDuration = mHiddenView.findViewById(R.id.audio_duration);
            HwTextView audioDisplayName = mHiddenView.findViewById(R.id.audio_display_name);
            audioDuration.setText(formatDuration(10 * 1000L));
            int widthSpec = View.MeasureSpec.makeMeasureSpec(itemLayoutWith, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(CommonUtils.getScreenHeight(context), View.MeasureSpec.UNSPECIFIED);
            // The height is UNSPECIFIED, so only the exact width limits the measurement.
            mHiddenView.measure(widthSpec, heightSpec);
            mAudioDisplayNameMaxWidth = audioDisplayName.getMeasuredWidth();
            LogUtils.logInfo(TAG, "mAudioDisplayNameMaxWidth:" + mAudioDisplayNameMaxWidth);
        }

        /**
         * Joins the duration label and the formatted time with one space, so the same text appears
         * in rows and in the measuring pass.
         */
        private String formatDuration(long absoluteTime) {
            return ContextUtils.getAppString(R.string.hvc_audio_duration) + " "
                    + VoiceMarkUtils.formatDuration(absoluteTime, true);
        }

        /**
         * Counts against the data list, so the spacer row is never treated as the last item.
         */
        public boolean isLastItem(ListAdapter adapter, int position) {
            return adapter.getDataList().size() - 1 == position;
        }

        @Override
        public void onBindViewHolder(ListAdapter adapter, @NonNull RecyclerView.ViewHolder viewHolder,
                Object data, int position) {
            // Guards against a holder or data of another type. Returns before setting any
            // listener.
            if (!(viewHolder instanceof AudioItemViewHolder) || !(data instanceof VoiceInfoEntity)) {
                LogUtils.logWarn(TAG, "onBindViewHolder error");
                return;
            }
            final Context context = viewHolder.itemView.getContext();
            // Measures at most once per request, using the first bound row's context, and reuses
            // the result for the later rows.
            if (mRequestCalculateDisplayNameWidth) {
                mRequestCalculateDisplayNameWidth = false;
                calculateAudioDisplayNameWidth(context);
            }

            final AudioItemViewHolder audioHolder = (AudioItemViewHolder) viewHolder;
            final VoiceInfoEntity info = (VoiceInfoEntity) data;
            // The click listener is replaced on every bind, so a recycled row always reports the
            // entity it is showing now.
            viewHolder.itemView.setOnClickListener(v -> {
                if (mAudioOperationCallback != null) {
                    LogUtils.logInfo(TAG, "audio onItemClick callback");
                    mAudioOperationCallback.onItemClick(info);
                }
            });
            audioHolder.displayName.setText(info.getDisplayName());
            boolean lastItem = isLastItem(adapter, position);
            // While recording, the last entry of the list (above any navigation bar spacer) shows
            // the recording text instead of a duration.
            if (isRecording && lastItem) {
                audioHolder.audioDurationPrefix.setVisibility(View.GONE);
                audioHolder.audioDuration.setText(context.getString(R.string.hvc_video_recording_text));
            } else {
                // Holders are recycled, so the prefix is hidden first and shown again only when
                // this row's name overflows.
                audioHolder.audioDurationPrefix.setVisibility(View.GONE);
                audioHolder.audioDuration.setText(formatDuration(info.getDuration()));

                // If the measured name width is larger than the limit, the label moves to the
                // prefix view and the duration view shows only the time. For example, with a 600px
                // limit a 750px name switches to the split form.
                if (mAudioDisplayNameMaxWidth > 0) {
                    Paint audioNamePaint = audioHolder.displayName.getPaint();
                    String audioDisplayName = String.valueOf(audioHolder.displayName.getText());
                    float fNameWidth = 0;
                    if (audioNamePaint != null && !TextUtils.isEmpty(audioDisplayName)) {
                        fNameWidth = audioNamePaint.measureText(audioDisplayName);
                    }
                    if (fNameWidth > mAudioDisplayNameMaxWidth) {
                        audioHolder.audioDurationPrefix.setVisibility(View.VISIBLE);
                        audioHolder.audioDurationPrefix.setText(ContextUtils.getAppString(R.string.hvc_audio_duration));
                        audioHolder.audioDuration.setText(VoiceMarkUtils.formatDuration(info.getDuration(), true));
                    }
                }
            }

            // A playing row, or the last row while recording, gets the accent colors and a new
            // animated wave drawable. The drawable restarts itself whenever it ends, so it loops,
            // and its first start is posted to run after the image view has it.
            if (info.isPlaying() || (isRecording && lastItem)) {
                audioHolder.displayName
                        .setTextColor(context.getColor(R.color.notepad_magic_functional));
                audioHolder.audioDurationPrefix
                        .setTextColor(context.getColor(R.color.notepad_magic_functional));
                audioHolder.audioDuration
                        .setTextColor(context.getColor(R.color.notepad_magic_functional));
                AnimatedVectorDrawableCompat mAudioPlayingDrawable =
                        AnimatedVectorDrawableCompat.create(context, R.drawable.hvc_audio_playing);

                if (mAudioPlayingDrawable != null) {
                    mAudioPlayingDrawable.registerAnimationCallback(
                            new Animatable2Compat.AnimationCallback() {
                                @Override
                                public void onAnimationEnd(Drawable drawable) {
                                    mAudioPlayingDrawable.start();
                                }
                            });
                    audioHolder.audioWavePlaying.setVisibility(View.VISIBLE);
                    audioHolder.audioWavePlaying.setImageDrawable(mAudioPlayingDrawable);
                    audioHolder.audioWavePlaying.post(() -> mAudioPlayingDrawable.start());
                }
                // Other rows use INVISIBLE rather than GONE, so the wave keeps its space and the
                // row layout does not shift.
                audioHolder.audioWavePlaying.setVisibility(View.VISIBLE);
            } else {
                audioHolder.displayName
                        .setTextColor(context.getColor(R.color.magic_color_text_primary));
                audioHolder.audioDuration
                        .setTextColor(context.getColor(R.color.magic_color_text_primary));
                audioHolder.audioDurationPrefix
                        .setTextColor(context.getColor(R.color.magic_color_text_primary));
                audioHolder.audioWavePlaying.setVisibility(View.INVISIBLE);
            }
            // The menu is built at click time, so the enabled flags read the render's recording
            // flag then. Batch edit, share and delete are disabled while recording; rename is
            // always enabled. Indices 0 to 3 match the branches below.
            audioHolder.operationIcon.setOnClickListener(v -> {
                List<PopupWindowUtils.PopListItemDataWrapper> dataList = new ArrayList<>();
                dataList.add(new PopupWindowUtils.PopListItemDataWrapper(0, null,
                        context.getString(R.string.hvc_audio_batch_edit), !isRecording));
                dataList.add(new PopupWindowUtils.PopListItemDataWrapper(1, null,
                        context.getString(R.string.Dialog_NoteDetail_ShareTo), !isRecording));
                dataList.add(new PopupWindowUtils.PopListItemDataWrapper(2, null,
                        context.getString(R.string.audio_perform_tool_bar_rename), true));
                dataList.add(new PopupWindowUtils.PopListItemDataWrapper(3, null,
                        context.getString(R.string.Delete_466), !isRecording));
                PopupWindowUtils.showListPopupWindow(context, audioHolder.operationIcon, dataList,
                        (listPopupWindow, itemIndex) -> {
                            LogUtils.logInfo(TAG,
                                    "popupWindow callback, itemIndex = " + itemIndex);
                            // Choosing a disabled entry keeps the menu open and sends no report.
                            boolean isEnable = dataList.get(itemIndex).enabled;
                            if (!isEnable) {
                                LogUtils.logInfo(TAG,
                                        "popupWindow callback, itemIndex =" + itemIndex
                                                + " is disable");
                                return;
                            }
                            listPopupWindow.dismiss();
                            String reportAction = "";
                            if (itemIndex == 0) {
                                if (mAudioOperationCallback != null) {
                                    mAudioOperationCallback.onBatchEdit(info);
                                }
                                reportAction = "tag_window_batch_edit";
                            } else if (itemIndex == 1) {
                                if (mAudioOperationCallback != null) {
                                    mAudioOperationCallback.onShare(info);
                                }
                                reportAction = "tag_window_share";
                            } else if (itemIndex == 2) {
                                // The row is renamed only if the dialog returns a different name.
                                // Then the entity is updated, the row at the captured position is
                                // refreshed and the rename callback runs. The report below is sent
                                // as soon as the dialog opens.
                                DialogUtils.showRenameDialog(context,
                                        context.getString(R.string.audio_perform_tool_bar_rename),
                                        info.getDisplayName(), 15, s -> {
                                            if (TextUtils.equals(info.getDisplayName(), s)) {
                                                LogUtils.logInfo(TAG,
                                                        "new name is equals old name");
                                                return;
                                            }
                                            info.setDisplayName(s);
                                            adapter.notifyItemChanged(position);
                                            if (mAudioOperationCallback != null) {
                                                LogUtils.logInfo(TAG, "onRename callback");
                                                mAudioOperationCallback.onRename(info);
                                            }
                                        });
                                reportAction = "tag_window_rename";
                            } else if (itemIndex == 3) {
                                // Removing the row is left to the callback, which gets a Runnable
                                // that removes the captured position. With no callback set,
                                // nothing is removed, but the report is still sent.
                                if (mAudioOperationCallback != null) {
                                    LogUtils.logInfo(TAG, "onDelete callback");
                                    mAudioOperationCallback.onDelete(info, () -> adapter.removeItem(position));
                                }
                                reportAction = "tag_window_delete";
                            }
                            // Every enabled choice sends one report with the audio tab, after the
                            // action has started.
                            JsonObject reportData = getReportData(TabID.ID_AUDIO_LIST);
                            DataReportUtils.reporterWrapper.report(reportAction, reportData);
                        });
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hvc_audio_info_pop_window_audio_list_item, parent, false);
            return new AudioItemViewHolder(itemView);
        }

        /**
         * Only sets the flag; the width is measured again during the next bind.
         */
        public void requestCalculateDisplayNameWidth() {
            this.mRequestCalculateDisplayNameWidth = true;
        }

        /**
         * Read by the next bind and by the next menu build, so callers must refresh the list to
         * update rows already shown.
         */
        public void setIsRecording(boolean isRecording) {
            this.isRecording = isRecording;
        }

        public void setOperationCallback(ItemOperationCallback<VoiceInfoEntity> callback) {
            this.mAudioOperationCallback = callback;
        }
    }

    /**
     * Inner for the same reason as the audio render, and also so that delete can call the outer
     * updateMarkEmptyView.
     */
    public class MarkItemViewRender implements ItemViewRender {

        private static final String TAG = "MarkItemViewRender";
        private ItemOperationCallback<VoiceMarkEntity> mTagOperationCallback;

        /**
         * Private, so only the outer class can create it.
         */
        private MarkItemViewRender() {
        }

        @Override
        public void onBindViewHolder(ListAdapter adapter, @NonNull RecyclerView.ViewHolder viewHolder,
                Object data, int position) {
            if (!(viewHolder instanceof MarkItemViewHolder) || !(data instanceof VoiceMarkEntity)) {
                LogUtils.logWarn(TAG, "onBindViewHolder error");
                return;
            }

            MarkItemViewHolder markItemViewHolder = (MarkItemViewHolder) viewHolder;
            final VoiceMarkEntity markData = (VoiceMarkEntity) data;

            viewHolder.itemView.setOnClickListener(v -> {
                if (mTagOperationCallback != null) {
                    LogUtils.logInfo(TAG, "onItemClick callback");
                    mTagOperationCallback.onItemClick(markData);
                }
            });
            // 自定义名称的标签直接显示名称，默认标签按序号生成名称
            Context itemContext = viewHolder.itemView.getContext();
            String markName;
            if (markData != null) {
                // TEXT_TYPE_EDITED shows the stored name, TEXT_TYPE_DEFAULT a numbered default, and any
                // other type an empty name.
                if (markData.getType() == VoiceMarkEntity.TEXT_TYPE_EDITED) {
                    markName = markData.getDisplayName();
                } else if (markData.getType() == VoiceMarkEntity.TEXT_TYPE_DEFAULT && itemContext != null) {
                    // The count is zero-padded to three digits, so a count of 7 gives "007" inside
                    // the default name format.
                    markName = itemContext.getString(R.string.new_default_text_tag,
                            String.format("%03d", markData.getCount()));
                } else {
                    markName = "";
                }
            } else {
                markName = "";
            }
            markItemViewHolder.markDisplayName.setText(markName);

            // The time label is the mark's absolute time cast to long and formatted by
            // VoiceMarkUtils.
            final Context context = markItemViewHolder.markDisplayName.getContext();
            markItemViewHolder.markTime.setText(
                    VoiceMarkUtils.formatDuration((long) markData.getAbsoluteTime(), true));

            markItemViewHolder.markOperation.setImageResource(R.drawable.icsvg_public_more24_regular);
            markItemViewHolder.markOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two entries, rename (0) and delete (1). Both are always enabled, so no
                    // recording check is needed here.
                    ArrayList<ItemData> dataList = new ArrayList<>();
                    dataList.add(new ItemData(0, null,
                            context.getString(R.string.audio_perform_tool_bar_rename)));
                    dataList.add(new ItemData(1, null, context.getString(R.string.Delete_466)));
                    PopupWindowUtils.showListPopupWindow(context, markItemViewHolder.markOperation, dataList,
                            (listPopupWindow, itemIndex) -> {
                                // The menu closes before any action runs, including before the
                                // rename dialog opens.
                                listPopupWindow.dismiss();
                                String reportAction = "";
                                if (itemIndex == 0) {
                                    DialogUtils.showRenameDialog(context,
                                            context.getString(R.string.audio_perform_tool_bar_rename),
                                            markData.getDisplayName(), 15, s -> {
                                                if (TextUtils.equals(markData.getDisplayName(), s)) {
                                                    LogUtils.logInfo(TAG,
                                                            "new name is equals old name");
                                                    return;
                                                }
                                                markData.setDisplayName(s);
                                                // Switching to TEXT_TYPE_EDITED makes later binds show the new
                                                // name instead of the numbered default.
                                                markData.setType(VoiceMarkEntity.TEXT_TYPE_EDITED);
                                                adapter.notifyItemChanged(position);
                                                if (mTagOperationCallback != null) {
                                                    LogUtils.logInfo(TAG, "onRename callback");
                                                    mTagOperationCallback.onRename(markData);
                                                }
                                            });
                                    reportAction = "tag_window_rename";
                                } else if (itemIndex == 1) {
                                    // Delete removes the row right away and updates the empty
                                    // text, which may now appear. Only then is the caller told
                                    // through the one-argument onDelete.
                                    adapter.removeItem(position);
                                    updateMarkEmptyView();
                                    if (mTagOperationCallback != null) {
                                        LogUtils.logInfo(TAG, "onDelete callback");
                                        mTagOperationCallback.onDelete(markData);
                                    }
                                    reportAction = "tag_window_delete";
                                }
                                // Both choices report with the mark tab. The rename report is sent
                                // even if the dialog later keeps the old name.
                                JsonObject reportData = getReportData(TabID.ID_MARK_LIST);
                                DataReportUtils.reporterWrapper.report(reportAction, reportData);
                            });
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hvc_audio_info_pop_window_tag_list_item, parent, false);
            return new MarkItemViewHolder(itemView);
        }

        public void setOperationCallback(ItemOperationCallback<VoiceMarkEntity> callback) {
            this.mTagOperationCallback = callback;
        }
    }

    /**
     * Forwards each call to realCallback when it is set and drops it otherwise. Both two delete
     * variants are forwarded separately. The constructor is private, so only the outer class
     * creates proxies.
     */
    public static class OperationCallbackProxy<T> implements ItemOperationCallback<T> {

        public ItemOperationCallback<T> realCallback;

        private OperationCallbackProxy() {
        }

        @Override
        public void onBatchEdit(T bean) {
            if (realCallback != null) {
                realCallback.onBatchEdit(bean);
            }
        }

        @Override
        public void onDelete(T bean) {
            if (realCallback != null) {
                realCallback.onDelete(bean);
            }
        }

        @Override
        public void onItemClick(T bean) {
            if (realCallback != null) {
                realCallback.onItemClick(bean);
            }
        }

        @Override
        public void onRename(T bean) {
            if (realCallback != null) {
                realCallback.onRename(bean);
            }
        }

        @Override
        public void onShare(T bean) {
            if (realCallback != null) {
                realCallback.onShare(bean);
            }
        }

        @Override
        public void onDelete(T t, Runnable r) {
            if (realCallback != null) {
                realCallback.onDelete(t, r);
            }
        }

        /**
         * May be called at any time. Later actions go to the new target.
         */
        public void setRealCallback(ItemOperationCallback<T> realCallback) {
            this.realCallback = realCallback;
        }
    }
}

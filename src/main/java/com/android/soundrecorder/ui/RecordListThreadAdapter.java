/*
 * Backs a swipeable list of recordings. It holds the file list and the set of selected paths,
 * builds and binds each row, and drives inline playback through the shared PlayController
 * singleton. generateView creates rows and stores a LoadContainer holder in each view's tag;
 * fillValues fills them through bindView, which calls one setter per part of the row. While a file
 * plays, a handler message loop keeps rescheduling refreshProgressBar to move the seek bar. A seek
 * made before the player is working is stored and applied in onPrepared, which runs only once
 * onCreate has registered the adapter. Row actions reach the host through Callbacks, some only
 * after the swipe panel finishes closing, and a placeholder row follows the records when the
 * navigation bar has a height.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.accessibility.ProgressAccessibilityDelegate;
import com.hihonor.soundrecorder.util.RtlJudger;
import com.hihonor.soundrecorder.viewmodel.NetworkState;
import com.hihonor.uikit.hnswipelayout.widget.BaseSwipeAdapter;
import com.hihonor.uikit.hwcardview.widget.HnCardAnimLinearLayout;
import com.hihonor.uikit.hwseekbar.widget.HwSeekBar;
import com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class RecordListThreadAdapter extends BaseSwipeAdapter
        implements PlayController.OnPlayPreparedListener, DefaultLifecycleObserver, HnCardGroupCallback {
    private static final String TAG = "RecordListThreadAdapter";
    /**
     * Paths of the selected recordings. Selection is keyed by file path, so setFileList drops
     * entries whose path is missing from a new list.
     */
    private final Set<String> mSelectedSet = new HashSet<>(16);
    /**
     * Height of the placeholder row after the records. It is zero under three-button navigation,
     * and then getCount and getItemViewType add no placeholder.
     */
    private final int mNavigationBarHeight;
    /**
     * Runs the progress refresh loop. Message what 1 carries a LoadContainer and its position to
     * refreshProgressBar, which queues the next message.
     */
    private final Handler mRefreshHandler;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final Callbacks mCallbacks;
    /**
     * When false, the next notifyDataSetChanged made while playback is stopped is skipped once.
     * startPlayBackImpl clears it when it switches to a different file.
     */
    private boolean refreshAtStop = true;
    /**
     * Seek target saved while the player was not working. onPrepared applies it only when it is
     * positive, then resets it to -1.
     */
    private long mFirstPlaySeekPosition;
    /**
     * Path the saved seek belongs to. onPrepared seeks only if the prepared file has this path.
     */
    private String mSeekFile;
    /**
     * When set, doubles the refresh delays in refreshProgressBar and the first tick in
     * showPlayLayout.
     */
    private boolean mIsEnlargeDelay = false;
    private int mListMode = 0;
    private boolean mIsSwipeEnabled = true;
    private boolean isShowAnimation = false;
    private float mx = 0f;
    private float my = 0f;

    /**
     * Set true by startPlayBackInternal; the host reads and resets it through getInvalidateFlag
     * and setInvalidateFlag.
     */
    private boolean mIsInvalidateListView = false;
    private final List<FileInfo> mFileInfoList = new ArrayList<>(16);
    /**
     * Number of record rows, cached from the list size by setFileList and selectAll. getCount adds
     * the placeholder row to it.
     */
    private int mRecordItemCount;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mUiMode;
    /**
     * File drawn as selected in list-play mode, compared by file path.
     */
    private FileInfo mHighlightFileInfo;
    private int mProgressOnSeekBar;
    /**
     * True while the user drags the seek bar, so onProgressChanged leaves the seek to
     * onStopTrackingTouch.
     */
    private boolean mIsDrag;
    private boolean mIsInMultiSelectMode;
    /**
     * Measured width of the parent when the last row view was created. It is passed to each
     * FileInfo when its text is bound.
     */
    private int parentWidth;
    /**
     * Guards onDelete against running twice for one swipe. It is cleared on touch up or cancel, or
     * by setSwipeDeletedCalled(false).
     */
    private boolean isSwipeDeletedCalled = false;
    /**
     * Posts the delayed refresh queued by setSwipeDeletedCalled.
     */
    private final Handler mNotifyHandler = new Handler();

    /**
     * RecordListThreadAdapter.
     *
     * @param context context
     * @param callbacks callbacks
     */
    public RecordListThreadAdapter(Context context, Callbacks callbacks) {
        // The height is nonzero only when the device is not using three-button navigation.
        this.mNavigationBarHeight = !ScreenUtils.isThreeGestureNavigation(context)
                ? ScreenUtils.getNavigationBarHeight()
                : 0;

        this.mContext = context;
        this.mCallbacks = callbacks;
        this.inflater = LayoutInflater.from(context);

        this.mRefreshHandler = new Handler(msg -> {
            boolean isHandled = false;
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof LoadContainer) {
                        final LoadContainer container = (LoadContainer) msg.obj;
                        final int position = msg.arg1;
                        // The view is a weak reference; if it has been cleared, get() yields null
                        // and refreshProgressBar returns without rescheduling.
                        if (container.view != null) {
                            refreshProgressBar(position, container.view.get());
                        }
                    }
                    // Message 1 is reported handled even when obj is not a container. Any other
                    // code returns false.
                    isHandled = true;
                    break;
                default:
                    break;
            }
            return isHandled;
        });
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Registers for prepare events so a seek stored before playback can be applied in
        // onPrepared. This runs only if the adapter is added as a lifecycle observer.
        PlayController.getInstance().addPlayPreparedListener(this);
    }

    /**
     * getSharedUris.
     *
     * @return items
     */
    public List<Uri> getSharedUris() {
        // Builds content URIs through the FileProvider authority and grants read and write access
        // on each one to a fixed external package. Missing paths are logged and skipped, and
        // directories are skipped silently. Any exception ends the loop, so the list holds only
        // the URIs built before the failure.
        List<Uri> uris = new ArrayList<>(this.mSelectedSet.size());
        try {
            for (String path : mSelectedSet) {
                File file = new File(path);
                if (!file.exists()) {
                    HwLog.error(TAG, path + " not exists!");
                    continue;
                }
                if (file.isFile()) {
                    Uri uri = FileProvider.getUriForFile(this.mContext, "com.android.soundrecorder.files", file);
                    this.mContext.grantUriPermission("com.hihonor.pcassistant", uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uris.add(uri);
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error(TAG, "get file uri error!");
        } catch (Exception e) {
            HwLog.error(TAG, "unknown exception");
        }
        return uris;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Unregisters from the player and detaches from the lifecycle, so later prepare events no
        // longer reach this adapter.
        PlayController.getInstance().removePlayPreparedListener(this);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onPrepared() {
        final PlayController playController = PlayController.getInstance();
        String playingFilePath = playController.getPlayingFilePath();
        HwLog.info(TAG, "onPrepared. mSeekFile: " + mSeekFile + " PlayingFilePath: " + playingFilePath);
        // The saved seek applies only to the file that just prepared; for any other file it is
        // discarded.
        if (mSeekFile != null && mSeekFile.equals(playingFilePath)) {
            HwLog.info(TAG, "onPrepared.");
            if (mFirstPlaySeekPosition > 0) {
                playController.seek(mFirstPlaySeekPosition);
            }
        }
        // Both values are reset on every prepare, so a saved seek is used at most once.
        mFirstPlaySeekPosition = -1;
        mSeekFile = null;
    }

    public void setUiMode(int uiMode) {
        // Only a change in list-play status is stored and triggers a refresh. A new mode with the
        // same list-play status leaves mUiMode unchanged and draws nothing.
        boolean isDataSetChanged = (UiMode.isListPlay(uiMode) && !UiMode.isListPlay(mUiMode))
                || (!UiMode.isListPlay(uiMode) && UiMode.isListPlay(mUiMode));
        if (isDataSetChanged) {
            mUiMode = uiMode;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Stores the mode directly, with no comparison and no refresh.
     */
    public void initUiMode(int uiMode) {
        this.mUiMode = uiMode;
    }

    public void setHighlightItem(@Nullable FileInfo fileInfo) {
        // A file with the same path as the current highlight, or null when there is none, is a
        // no-op.
        if (isEqualsToHighlightFileInfo(fileInfo)) {
            return;
        }
        this.mHighlightFileInfo = fileInfo;
        // The highlight is stored in every mode, but rows are redrawn only in list-play mode, the
        // only mode in which bindView draws it.
        if (!UiMode.isListPlay(this.mUiMode)) {
            return;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Two nulls count as equal, and non-null items are compared by file path only, so two FileInfo
     * objects for one file match.
     */
    private boolean isEqualsToHighlightFileInfo(@Nullable FileInfo fileInfo) {
        if (fileInfo == null && this.mHighlightFileInfo == null) {
            return true;
        }
        if (fileInfo == null || this.mHighlightFileInfo == null) {
            return false;
        }
        return Objects.equals(fileInfo.getFilePath(), this.mHighlightFileInfo.getFilePath());
    }

    public void setFileList(List<FileInfo> fileInfoList) {
        // A null list keeps the current items but still recounts and prunes the selection.
        if (fileInfoList != null) {
            this.mFileInfoList.clear();
            this.mFileInfoList.addAll(fileInfoList);
        }
        this.mRecordItemCount = this.mFileInfoList.size();
        // An empty list also leaves multi-select mode, so no checkbox is shown for a list with
        // nothing to select.
        if (this.mRecordItemCount == 0) {
            this.clearSelectSet();
            this.setMultiSelectMode(false);
        } else {
            // Example: with {a, b} selected and a new list holding paths {b, c}, the selection
            // becomes {b}.
            Set<String> setPaths = new HashSet<>(this.mFileInfoList.size());
            for (FileInfo fileInfo : this.mFileInfoList) {
                setPaths.add(this.getFileInfoFilePath(fileInfo));
            }
            // The loop runs over a copy because removing from mSelectedSet while iterating it
            // would throw ConcurrentModificationException.
            final Set<String> tempSet = new HashSet<>(this.mSelectedSet);
            for (String selFile : tempSet) {
                if (!setPaths.contains(selFile)) {
                    this.mSelectedSet.remove(selFile);
                }
            }
        }
        // Drops queued progress refreshes, whose container and position belong to rows of the old
        // list.
        this.mRefreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyDataSetChanged() {
        // 3: playback stopped
        if (PlayController.getInstance().getPlayingState() == 3
                && !this.refreshAtStop) {
            this.refreshAtStop = true;
            return;
        }
        this.refreshAtStop = true;
        this.mCallbacks.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    /**
     * setMultiSelectMode.
     *
     * @param isMultiSelectMode isMultiSelectMode
     */
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        this.mIsInMultiSelectMode = isMultiSelectMode;
    }

    /**
     * isMultiSelectMode.
     *
     * @return whether multi-select mode is on
     */
    public boolean isMultiSelectMode() {
        return this.mIsInMultiSelectMode;
    }

    /**
     * selectItems.
     *
     * @return selectItems
     */
    public Set<String> selectItems() {
        // Returns the live set, not a copy, so a caller that changes it changes the selection.
        return this.mSelectedSet;
    }

    /**
     * getFirstSelectedItem.
     *
     * @return getFirstSelectedItem
     */
    public Optional<FileInfo> getFirstSelectedItem() {
        // Walks the items in list order and returns the first whose path is selected. The result
        // follows display order, not the set's order.
        return Optional.ofNullable(this.mFileInfoList).orElse(Collections.emptyList()).stream()
                .filter(info -> this.mSelectedSet.contains(getFileInfoFilePath(info)))
                .limit(1)
                .findFirst(); // get the first selected item
    }

    /**
     * clearSelectSet.
     */
    public void clearSelectSet() {
        if (this.mSelectedSet != null) {
            this.mSelectedSet.clear();
        }
    }

    /**
     * selectAll.
     *
     * @param isCheck isCheck
     */
    public void selectAll(boolean isCheck) {
        // Clearing first makes selectAll(false) a full deselect.
        this.mSelectedSet.clear();
        if (isCheck) {
            // Example: four items with distinct paths give a set of four, and isAllSelected then
            // returns true.
            this.mRecordItemCount = this.mFileInfoList.size();
            for (FileInfo info : this.mFileInfoList) {
                final String path = this.getFileInfoFilePath(info);
                if (!this.mSelectedSet.contains(path)) {
                    this.mSelectedSet.add(path);
                }
            }
        }
        this.notifyDataSetChanged();
        this.reportStatus();
    }

    private void addToSelect(String path) {
        this.mSelectedSet.add(path);
    }

    /**
     * Replaces the whole selection with one file. Share, rename and delete use it so they act on
     * the swiped row only.
     */
    private void addSingleSelect(FileInfo info) {
        this.clearSelectSet();
        if (info != null) {
            this.addToSelect(info.getFilePath());
        }
    }

    private void reportStatus() {
        if (this.mCallbacks != null) {
            this.mCallbacks.reportSelectChanged();
        }
    }

    /**
     * getFileInfoList.
     *
     * @return getFileInfoList
     */
    public List<FileInfo> getFileInfoList() {
        return this.mFileInfoList;
    }

    /**
     * isAllSelected.
     *
     * @return isAllSelected
     */
    public boolean isAllSelected() {
        int size = this.selectItems().size();
        // Compares the selected count with the record count. An empty list never counts as all
        // selected.
        return size == this.getRecordItemCount() && size != 0;
    }

    /**
     * getSelectedUris.
     *
     * @return getSelectedUris
     */
    public ArrayList<Uri> getSelectedUris() {
        final ArrayList<Uri> listUris = new ArrayList<>(16);
        // Loops over a copy of the selection, skips empty paths and maps each remaining path to a
        // URI through RecorderUtils.
        final HashSet<String> selectedSet = new HashSet<>(this.mSelectedSet);
        for (String path : selectedSet) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            listUris.add(RecorderUtils.getSampleUriByPosition(this.mContext.getApplicationContext(), path));
        }
        return listUris;
    }

    /**
     * getFirstSelectedInfo.
     *
     * @return FileInfo
     */
    @Nullable
    public FileInfo getFirstSelectedInfo() {
        // Same rule as getFirstSelectedItem, but it skips null items and returns null instead of
        // an empty Optional.
        for (FileInfo info : this.mFileInfoList) {
            if (info == null) {
                continue;
            }
            final String path = this.getFileInfoFilePath(info);
            if (this.mSelectedSet.contains(path)) {
                return info;
            }
        }
        return null;
    }

    /**
     * getInvalidateFlag.
     *
     * @return mIsInvalidateListView
     */
    public boolean getInvalidateFlag() {
        return this.mIsInvalidateListView;
    }

    /**
     * setInvalidateFlag.
     *
     * @param isInvalidFlag isInvalidFlag
     */
    public void setInvalidateFlag(boolean isInvalidFlag) {
        this.mIsInvalidateListView = isInvalidFlag;
    }

    /**
     * start playback.
     *
     * @param fileInfo record file
     */
    public void startPlayBackInternal(FileInfo fileInfo) {
        // A null file is only logged. Otherwise this reads the player's current path and state,
        // marks the list for invalidation and classifies the file by its parent folder before
        // calling startPlayBackImpl.
        if (fileInfo == null) {
            HwLog.error(TAG, "startPlayBackInternal fileInfo == null");
        } else {
            HwLog.info(TAG, "startPlayBackInternal");
            final String tempPath = this.getFileInfoFilePath(fileInfo);
            final String playingFilePath = PlayController.getInstance().getPlayingFilePath();
            this.setInvalidateFlag(true);
            final int playState = getPlayingState();
            HwLog.info(TAG,
                    "playingFilePath = " + playingFilePath + "; tempPath = " + tempPath);
            HwLog.info(TAG, "playState = " + playState);
            // Type 0 is any path whose parent folder is not CallRecord.
            final boolean isInnerRecord = getRecordType(this.getFileInfoFilePath(fileInfo)) == 0;
            this.startPlayBackImpl(playingFilePath, tempPath, isInnerRecord, playState);
        }
    }

    private void startPlayBackImpl(
            final String playingFilePath, final String tempPath, boolean isInnerRecord, int state) {
        // For the file already loaded, the state picks the action. Playing (1) and paused (2)
        // toggle pause and resume; idle (0), stopped (3) and cancel (4) call startPlayback again;
        // any other state does nothing. Each branch reports one event code for inner records and
        // another for call records.
        if (playingFilePath != null && playingFilePath.equals(tempPath)) {
            // same path
            if (state == 1) {
                // playing
                SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 19 : 22, "");
                PlayController.getInstance().doPauseResume();
            } else if (state == 2) {
                // paused
                SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 18 : 21, "");
                PlayController.getInstance().doPauseResume();
            } else if (state == 0) {
                SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 18 : 21, "");
                SoundRecorderReporter.reportPlaySingleAudio();
                HwLog.info(TAG, "startPlayBackImpl STATE_IDLE path: " + tempPath);

                PlayController.getInstance().startPlayback(tempPath);
            } else if (state == 3) {
                SoundRecorderReporter.reportPlaySingleAudio();
                SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 18 : 21, "");
                HwLog.info(TAG, "startPlayBackImpl STATE_STOPPED path: " + tempPath);

                PlayController.getInstance().startPlayback(tempPath);
            } else if (state == 4) {
                SoundRecorderReporter.reportPlaySingleAudio();
                SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 18 : 21, "");
                HwLog.info(TAG, "startPlayBackImpl STATE_CANCEL path: " + tempPath);

                PlayController.getInstance().startPlayback(tempPath);
            } else {
                HwLog.debug(TAG, "startPlayBackImpl: do nothing");
            }
        } else {
            // A different file always starts playback. refreshAtStop is cleared so that one
            // refresh arriving while the player reports stopped is skipped.
            SoundRecorderReporter.reportPlaySingleAudio();
            SoundRecorderReporter.reportEvent(this.mContext, isInnerRecord ? 18 : 21, "");
            this.refreshAtStop = false;
            HwLog.info(TAG, "startPlayBackImpl path: " + tempPath);

            PlayController.getInstance().startPlayback(tempPath);
        }
    }

    /**
     * newView.
     *
     * @param context context
     * @param parent  parent
     * @return view
     */
    public View newView(Context context, ViewGroup parent) {
        // Inflates without attaching, so the list attaches the view itself.
        return this.inflater.inflate(R.layout.view_record_item, parent, false);
    }

    private void bindView(View view, final int position) {
        // The holder comes from the tag set in generateRecordView; a view without one is left
        // unbound.
        LoadContainer container = Optional.ofNullable(view.getTag(R.id.load_object))
                .filter(tagObject -> tagObject instanceof LoadContainer)
                .map(tagObject -> (LoadContainer) tagObject)
                .orElse(null);
        if (container == null) {
            HwLog.error(TAG, "bindView: container is null!");
            return;
        }

        // getItem is bounds-checked, so a stale position logs and leaves the view as it was.
        FileInfo fileInfo = this.getItem(position).orElse(null);
        if (fileInfo == null) {
            HwLog.error(TAG, "bindView: fileInfo is null!");
            return;
        }
        // Swipe state is set first, then text, seek bar, play controls, checkbox, speech icon and
        // action buttons. Every setter works on the same container.
        this.initSwipeLayout(view, container, position);
        this.setItemTouchChangeBackgroundColor(view, fileInfo);

        this.setFileBasicInfo(view, container, fileInfo);
        this.setSeekBar(container, fileInfo);
        this.setPlayButton(position, container, fileInfo);
        this.setCheckBox(container, fileInfo);
        this.setRecordMode(container, fileInfo);
        this.setShareButton(container, fileInfo);
        this.setRenameButton(container, fileInfo);
        this.setDeleteButton(container, fileInfo);
        this.setCutButton(container, fileInfo);
        this.setRestoreButton(container, fileInfo);
        // The row is drawn selected only outside multi-select, in list-play mode, and when it is
        // the highlighted file.
        displayItemSafeInsets(container, !this.isMultiSelectMode()
                && this.isEqualsToHighlightFileInfo(fileInfo) && UiMode.isListPlay(this.mUiMode));
    }

    private void setItemTouchChangeBackgroundColor(View view, FileInfo fileInfo) {
        // Only up and cancel clear isSwipeDeletedCalled, which re-arms onDelete for the next
        // gesture. Every case returns false, so the event still reaches the view's normal
        // handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        HwLog.debug(TAG, "onTouch: ACTION_UP");
                        isSwipeDeletedCalled = false;
                        break;
                    default:
                        return false;
                }

                return false;
            }
        });
    }

    private void initSwipeLayout(View view, LoadContainer container, int position) {
        HnSwipeLayout swipeLayout = container.swipeLayout;
        swipeLayout.setShowMode(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.ShowMode.PullOut);
        swipeLayout.setClickToClose(true);
        // Under RTL the action panel is dragged from the left edge, otherwise from the right. Only
        // that side's swipe flag follows mIsSwipeEnabled.
        if (RtlJudger.isLayoutRtl()) {
            swipeLayout.addDrag(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.DragEdge.Left,
                    swipeLayout.findViewById(R.id.record_bottom_view));
            swipeLayout.setLeftSwipeEnabled(this.mIsSwipeEnabled);
        } else {
            swipeLayout.addDrag(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.DragEdge.Right,
                    swipeLayout.findViewById(R.id.record_bottom_view));
            swipeLayout.setRightSwipeEnabled(this.mIsSwipeEnabled);
        }
        // A recycled view may still be open or half open from its previous row, so it is closed
        // after 200 ms.
        if (com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.Status.Open.equals(swipeLayout.getOpenStatus())
                || com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.Status.Middle
                        .equals(swipeLayout.getOpenStatus())) {
            view.postDelayed(swipeLayout::close, 200L);
        }
        swipeLayout.setSwipeMode(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.SwipeMode.Delete);
        // The position lives in a tag because the listener below is added once per holder and must
        // read the row the view shows now.
        swipeLayout.setTag(R.id.list_position, position);
        // Keeps one listener per recycled holder; a second one would run every action twice.
        if (container.isSwipeListenerAdded) {
            return;
        }
        container.isSwipeListenerAdded = true;
        swipeLayout.addSwipeListener(new com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout) {
            }

            @Override
            public void onStartClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout) {
            }

            @Override
            public void onUpdate(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout, int left,
                    int top) {
            }

            @Override
            public void onOpen(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout) {
                SoundRecorderReporter.reportEvent(270);
            }

            @Override
            public void onClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout) {
                // The rename and edit buttons store an event id in the tag and close the layout,
                // so their actions run only once the panel has closed. Id 101 calls rename and 102
                // opens the editor for the stored file if it is editable. Any other id, such as
                // 103 from restore, only logs.
                final Object swipeEventId = swipeLayout.getTag(R.id.swipe_event_id);
                if (Objects.equals(swipeEventId, 101)) {
                    // rename
                    mCallbacks.rename();
                } else if (Objects.equals(swipeEventId, 102)) {
                    // cut edit
                    Optional.ofNullable(swipeLayout.getTag(R.id.swipe_event_file_info))
                        .filter(tagObject -> tagObject instanceof FileInfo)
                        .map(tagObject -> (FileInfo) tagObject)
                        .ifPresent(info -> {
                            if (FileUtils.checkIsEditable(info)) {
                                mCallbacks.gotoEdit(info);
                            }
                        });
                } else {
                    HwLog.debug(TAG, "onClose: do nothing");
                }
                // Clearing the id keeps a later ordinary close from repeating the last action.
                swipeLayout.setTag(R.id.swipe_event_id, null);
            }

            @Override
            public void onHandRelease(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout, float xvel,
                    float yvel) {
            }

            @Override
            public void onDragThenClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout, float value) {
            }

            @Override
            public void onFull(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {
            }

            @Override
            public void onDelete(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout swipeLayout) {
                // Only the first delete per gesture is handled.
                if (isSwipeDeletedCalled) {
                    return;
                }
                isSwipeDeletedCalled = true;
                // Reads the position tagged in initSwipeLayout, selects that single file and asks
                // the host to delete it. The host is told whether the file came from the trash; a
                // missing item passes false.
                final int position = (int) swipeLayout.getTag(R.id.list_position);
                final FileInfo fileInfo = getItem(position).orElse(null);
                addSingleSelect(fileInfo);
                if (mCallbacks != null) {
                    mCallbacks.delete((fileInfo != null && fileInfo.isFileFromTrash()));
                }
                SoundRecorderReporter.reportEvent(275);
            }
        });
    }

    /**
     * Passing true also posts a full refresh 100 ms later; passing false only re-arms onDelete.
     */
    public void setSwipeDeletedCalled(boolean isSwipeDeletedCalled) {
        this.isSwipeDeletedCalled = isSwipeDeletedCalled;
        if (!isSwipeDeletedCalled) {
            return;
        }
        mNotifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 100);
    }

    private void setFileBasicInfo(View view, LoadContainer container, FileInfo info) {
        // The views are looked up once per holder, and the time view's compound drawables are
        // cleared at that point only.
        if (container.fileCreateTime == null) {
            container.fileCreateTime = view.findViewById(R.id.file_time);
            container.fileCreateTime.setCompoundDrawablesRelative(null, null, null, null);
        }

        if (container.fileDuration == null) {
            container.fileDuration = view.findViewById(R.id.file_duration);
        }
        final int startPadding = container.fileDuration.getPaddingStart();
        final int top = container.fileDuration.getPaddingTop();
        // In list-play mode the duration text gets end padding from a resource dimension;
        // otherwise its end padding is zero. Start, top and bottom padding are kept in both cases.
        final int endPadding = AppUtils.getResources()
                .getDimensionPixelSize(com.hihonor.hivoice.R.dimen.magic_dimens_element_horizontal_middle);
        final int bottom = container.fileDuration.getPaddingBottom();
        if (UiMode.isListPlay(this.mUiMode)) {
            container.fileDuration.setPaddingRelative(startPadding, top, endPadding, bottom);
        } else {
            container.fileDuration.setPaddingRelative(startPadding, top, 0, bottom);
        }

        // FileInfo fills the name, duration and time itself, using the current list mode and
        // parent width.
        info.bindListItemContainer(this.mContext, this.mListMode, container.fileName,
                container.fileDuration, container.fileCreateTime, this.parentWidth);
    }

    private void setPlayButton(final int position, final LoadContainer container, final FileInfo fileInfo) {
        // Arms the expand animation only when this file is not already playing. A pending
        // last-record flag disables the animation and is cleared. An open swipe panel is closed
        // before the file goes to the host, unless this file is the one playing.
        container.play.setOnClickListener(view -> {
            if (!this.isFilePlaying(fileInfo)) {
                this.isShowAnimation = true;
            }
            if (!TextUtils.isEmpty(this.mCallbacks.getLastRecordFlag())) {
                this.isShowAnimation = false;
                this.mCallbacks.clearLastRecordFlag();
            }
            if (this.isSwipeOpen() && !this.isFilePlaying(fileInfo)) {
                this.closeAllItems();
            }
            if (this.mCallbacks != null) {
                this.mCallbacks.onPlayButtonClick(fileInfo);
            }
        });
        final boolean isListPlay = UiMode.isListPlay(this.mUiMode);
        // The play button shows only outside multi-select and outside list-play mode. In list-play
        // mode the inline player is hidden as well.
        container.play.setVisibility(!this.mIsInMultiSelectMode && !isListPlay ? View.VISIBLE : View.GONE);
        if (isListPlay) {
            container.layoutPlay.setVisibility(View.GONE);
        } else {
            // While the player is working, only the row of the playing file shows the inline
            // player; every other row collapses.
            if (PlayController.getInstance().isWorking()) {
                if (this.isFilePlaying(fileInfo)) {
                    // set listener
                    this.setPlayAndProgressListener(container, fileInfo);
                    this.showPlayLayout(fileInfo, container, position);
                } else {
                    this.hidePlayLayout(container);
                }
            } else if (this.mCallbacks.getLastRecordFlag().equals(fileInfo.getFilePath())) {
                container.elapsedTime.setText(TimeUtils.secToTime(0));
                container.elapsedTime.setContentDescription(TimeUtils.formatDuration(0));
                container.leftTime.setText(TimeUtils.secToTime(fileInfo.getDuration()));
                container.leftTime.setContentDescription(TimeUtils.formatDuration(fileInfo.getDuration()));
                if (PreferenceUtil.getInstance().getBoolean("need_expand_animation", false)) {
                    container.play.postDelayed(() -> {
                        this.showAnimation(position, container);
                    }, 100L);
                    HwLog.debug(TAG, "New recording Animation started");
                } else {
                    this.showPlayLayout(container);
                    HwLog.debug(TAG, "New recording Direct Show");
                }
                this.setPlayAndProgressListener(container, fileInfo);
            } else {
                this.hidePlayLayout(container);
            }
        }
    }

    private void showPlayLayout(FileInfo fileInfo, LoadContainer container, int position) {
        // Playing (1) shows pause and may run the expand animation once. Paused (2) shows play and
        // opens the player at once. Stopped (3) shows play without changing the layout.
        int playingState = this.getPlayingState();
        if (playingState == 1) {
            container.play.setImageResource(R.drawable.ic_list_pause);
            container.play.setContentDescription(this.mContext.getResources()
                    .getString(R.string.pause_record_file));
            if (this.isShowAnimation) {
                this.isShowAnimation = false;
                this.showAnimation(position, container);
            } else {
                this.showPlayLayout(container);
            }
        } else if (playingState == 2) {
            container.play.setImageResource(R.drawable.ic_list_play);
            container.play.setContentDescription(this.mContext.getResources()
                    .getString(R.string.play_record_file));
            this.showPlayLayout(container);
        } else if (playingState == 3) {
            container.play.setImageResource(R.drawable.ic_list_play);
            container.play.setContentDescription(this.mContext.getResources()
                    .getString(R.string.play_record_file));

        } else {
            HwLog.debug(TAG, "showPlayLayout: do nothing");
        }
        final long playingPosition = PlayController.getInstance().getPlayingPosition();
        container.elapsedTime.setText(TimeUtils.secToTime(playingPosition));
        container.elapsedTime.setContentDescription(TimeUtils.formatDuration(playingPosition));
        container.leftTime.setText(TimeUtils.secToTime(fileInfo.getDuration()));
        container.leftTime.setContentDescription(TimeUtils.formatDuration(fileInfo.getDuration()));
        // Clears any queued refresh before deciding whether to start one, so one row runs at most
        // one loop.
        this.removeMessages();
        final long duration = PlayController.getInstance().getPlayingDuration();
        // Progress runs from 0 to 1000; for example, position 30000 of 120000 gives 250. It is
        // skipped when the duration is zero, which avoids a division by zero.
        if (playingPosition >= 0 && duration > 0) {
            int progress = (int) (playingPosition * 1000L / duration);
            container.progress.setProgress(progress);
        }
        // Only the playing state starts the loop. The first tick comes after 500 ms, or 1000 ms
        // with mIsEnlargeDelay.
        if (playingState == 1) {
            final Message message = this.mRefreshHandler.obtainMessage();
            message.what = 1;
            message.obj = container;
            message.arg1 = position;
            this.mRefreshHandler.sendMessageDelayed(message, this.mIsEnlargeDelay ? 1000L : 500L);
            HwLog.debug(TAG, "sendMessageDelayed in bind view");
        }
    }

    private void showPlayLayout(LoadContainer container) {
        // Opens the inline player with no animation.
        if (container.layoutPlay != null) {
            container.layoutPlay.expandCardView(0);
        }
    }

    private void showAnimation(int position, LoadContainer holder) {
        // Clears the preference so later binds do not animate again, then expands over 350 ms. It
        // scrolls when the row is among the last two; for example, getCount 6 scrolls for
        // positions 4 and 5.
        PreferenceUtil.getInstance().putBoolean("need_expand_animation", false);
        holder.layoutPlay.expandCardView(350L);
        if (position >= this.getCount() - 2) {
            this.mCallbacks.scrollToEnd();
        }
    }

    private void setPlayAndProgressListener(final LoadContainer container, final FileInfo info) {
        // The seek bar uses a 0 to 1000 scale. The duration is taken from this file when the
        // listener is set and used for every conversion.
        if (container == null || info == null) {
            return;
        }
        final long duration = info.getDuration();
        if (container.progress != null) {
            container.progress.setMax(1000);
            container.progress.setOnSeekBarChangeListener(new HwSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(@NonNull HwSeekBar seekBar) {
                    mIsDrag = false;
                    RecordListThreadAdapter.this.onStopTrackingTouch(seekBar, duration, container, info);
                }

                @Override
                public void onStartTrackingTouch(@NonNull HwSeekBar seekbar) {
                    HwLog.debug(TAG, "onStartTrackingTouch");
                    mIsDrag = true;
                    Object delegate = seekbar.getTag(R.id.accessibility_delegate);
                    if (delegate instanceof ProgressAccessibilityDelegate) {
                        ((ProgressAccessibilityDelegate) delegate).onStartTrackingTouch();
                    }
                }

                @Override
                public void onProgressChanged(@NonNull HwSeekBar seekBar, int progress, boolean fromUser) {
                    HwLog.error(TAG, "isFromUser =" + fromUser);
                    if (fromUser) {
                        // Example: progress 250 with duration 120000 gives 30000 as the elapsed
                        // text. A user change made outside a drag is committed at once through
                        // onStopTrackingTouch.
                        mProgressOnSeekBar = progress;
                        // progress converted to playback time
                        long temp = (mProgressOnSeekBar) * duration / 1000L;
                        mFirstPlaySeekPosition = temp;
                        if (container.elapsedTime != null) {
                            container.elapsedTime.setText(TimeUtils.secToTime(temp));
                        }
                        if (!mIsDrag) {
                            onStopTrackingTouch(seekBar);
                        }
                    }
                }
            });
        }
    }

    /**
     * Converts the progress back to time and updates both texts. If the player is working it
     * reports and seeks now; otherwise it stores the target and path for onPrepared.
     */
    private void onStopTrackingTouch(@NonNull HwSeekBar seekBar, long duration, LoadContainer container,
                                     FileInfo info) {
        HwLog.info(TAG, "onStopTrackingTouch");
        if (container == null || info == null) {
            HwLog.warn(TAG, "onStopTrackingTouch: invalid parameter");
            return;
        }

        this.mProgressOnSeekBar = seekBar.getProgress();
        long temp = (this.mProgressOnSeekBar) * duration / 1000L;
        if (container.elapsedTime != null) {
            container.elapsedTime.setText(TimeUtils.secToTime(temp));
            container.elapsedTime.setContentDescription(TimeUtils.formatDuration(temp));
        }
        if (container.leftTime != null) {
            container.leftTime.setText(TimeUtils.secToTime(duration));
            container.leftTime.setContentDescription(TimeUtils.formatDuration(duration));
        }
        if (PlayController.getInstance().isWorking()) {
            // The reported event code depends on whether the playing file sits in a CallRecord
            // folder.
            final boolean isInnerRecord = getRecordType(PlayController.getInstance().getPlayingFilePath()) == 0;
            SoundRecorderReporter.reportEvent(isInnerRecord ? 20 : 31);
            PlayController.getInstance().seek(temp);
        } else {
            this.mFirstPlaySeekPosition = temp;
            this.mSeekFile = info.getFilePath();
        }
        // Tells the accessibility delegate that tracking ended, pairing with the start call in
        // onStartTrackingTouch.
        Object delegate = seekBar.getTag(R.id.accessibility_delegate);
        if (delegate instanceof ProgressAccessibilityDelegate) {
            ((ProgressAccessibilityDelegate) delegate).onStopTrackingTouch();
        }
    }

    private void hidePlayLayout(LoadContainer container) {
        if (container == null) {
            return;
        }
        if (container.play != null) {
            container.play.setImageResource(R.drawable.ic_list_play);
            container.play.setContentDescription(this.mContext.getResources()
                    .getString(R.string.play_record_file));
        }
        // Collapses over 350 ms only when visible, so rows that are already hidden are not
        // animated again.
        if (container.layoutPlay != null && container.layoutPlay.getVisibility() == View.VISIBLE) {
            container.layoutPlay.collapseCardView(350L);
        }
    }

    private void setCheckBox(LoadContainer container, final FileInfo info) {
        // Visible only in multi-select mode, where its checked state comes from the selection by
        // path.
        container.chk.setVisibility(this.mIsInMultiSelectMode ? View.VISIBLE : View.GONE);
        if (this.mIsInMultiSelectMode) {
            boolean isChecked = this.mSelectedSet.contains(this.getFileInfoFilePath(info));
            container.chk.setChecked(isChecked);
        }
    }

    /**
     * Flips the path's membership and shows it on the box. A null box returns before the selection
     * changes.
     */
    public void toggle(HwCheckBox img, String path) {
        if (img == null) {
            return;
        }
        if (this.mSelectedSet.contains(path)) {
            this.mSelectedSet.remove(path); // remove select
            img.setChecked(false);
        } else {
            this.mSelectedSet.add(path); // select add
            img.setChecked(true);
        }
        SoundRecorderReporter.reportEvent(24);
        this.reportStatus();
    }

    private void setRecordMode(LoadContainer container, FileInfo info) {
        // With speech mode unsupported, both the icon and the spinner are hidden and nothing else
        // is checked.
        boolean isSupportSpeech = PreferenceUtil.getInstance().isSupportSpeechMode();
        if (!isSupportSpeech) {
            container.imgRecordMode.setVisibility(View.GONE);
            container.progressBar.setVisibility(View.GONE);
            return;
        }
        final long modeFlag = info.getSpeechFlag();

        if (container.imgRecordMode == null || container.progressBar == null) {
            return;
        }
        // While recognition runs for this path the spinner shows, but only with a network
        // connection; without one both are hidden.
        if (FileListCache.getInstance().isPathRecognizeIng(info.getFilePath())) {
            if (!NetworkState.isConnected()) {
                container.imgRecordMode.setVisibility(View.GONE);
                container.progressBar.setVisibility(View.GONE);
                return;
            }
            container.progressBar.setVisibility(View.VISIBLE);
            container.imgRecordMode.setVisibility(View.GONE);
            return;
        }
        container.progressBar.setVisibility(View.GONE);
        // Flag -2 hides both views, 2 or more shows the icon, and any other value hides the icon.
        if (modeFlag == -2L) {
            container.imgRecordMode.setVisibility(View.GONE);
            container.progressBar.setVisibility(View.GONE);
            return;
        }
        if (modeFlag >= 2L) {
            container.imgRecordMode.setVisibility(View.VISIBLE);

            container.imgRecordMode.setImageResource(R.drawable.ic_combined_shape);
        } else {
            container.imgRecordMode.setVisibility(View.GONE);
        }
    }

    private void setShareButton(LoadContainer container, FileInfo info) {
        final HwImageView shareLayout = container.shareButton;
        // Share is hidden for trash items. A click selects only this file, asks the host to share
        // and closes the panel after 200 ms.
        if (info.isFileFromTrash()) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }

        shareLayout.setOnClickListener(view -> {
            addSingleSelect(info);
            shareLayout.postDelayed(() -> container.swipeLayout.close(), 200L);
            mCallbacks.share();
            SoundRecorderReporter.reportEvent(271);
        });
    }

    private void setRenameButton(LoadContainer container, FileInfo info) {
        final View renameButton = container.editButton;
        if (info.isFileFromTrash()) {
            renameButton.setVisibility(View.GONE);
        } else {
            renameButton.setVisibility(View.VISIBLE);
        }

        // Rename does not call the host directly. It tags event 101 and closes the panel, and
        // onClose then calls rename.
        renameButton.setOnClickListener(view -> {
            addSingleSelect(info);
            container.swipeLayout.setTag(R.id.swipe_event_id, 101);
            container.swipeLayout.close();
            SoundRecorderReporter.reportEvent(272);
        });
    }

    private void setCutButton(LoadContainer container, FileInfo info) {
        final HwImageView cutEditButton = container.cutEditButton;
        if (info.isFileFromTrash()) {
            cutEditButton.setVisibility(View.GONE);
        } else {
            cutEditButton.setVisibility(View.VISIBLE);
        }

        cutEditButton.setOnClickListener(view -> {
            // Tags event 102 and the file for onClose. A file that fails checkIsEditable shows a
            // toast here, and onClose then skips the editor.
            container.swipeLayout.setTag(R.id.swipe_event_id, 102);
            container.swipeLayout.setTag(R.id.swipe_event_file_info, info);
            container.swipeLayout.close();
            if (!FileUtils.checkIsEditable(info)) {
                ToastUtils.makeText(mContext, R.string.file_too_short, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setRestoreButton(LoadContainer container, FileInfo info) {
        final HwImageView restoreButton = container.restoreButton;
        // Restore shows only for trash items, the inverse of share, rename and edit. Its click
        // calls the host at once and closes the panel after 200 ms.
        if (info.isFileFromTrash()) {
            restoreButton.setVisibility(View.VISIBLE);
        } else {
            restoreButton.setVisibility(View.GONE);
        }

        restoreButton.setOnClickListener(view -> {
            container.swipeLayout.setTag(R.id.swipe_event_id, 103);
            container.swipeLayout.setTag(R.id.swipe_event_file_info, info);
            mCallbacks.restore(info);
            restoreButton.postDelayed(() -> container.swipeLayout.close(), 200L);
        });
    }

    private void setDeleteButton(LoadContainer container, FileInfo fileInfo) {
        final HwImageView deleteButton = container.deleteButton;
        // Delete does not call the host here. It calls full() on the swipe layout after 200 ms;
        // the host is asked to delete only from the listener's onDelete.
        deleteButton.setOnClickListener(view -> {
            deleteButton.postDelayed(() -> container.swipeLayout.full(), 200L);
        });
    }

    private void setSeekBar(LoadContainer container, FileInfo fileInfo) {
        // The seek bar remembers the path it was last bound to. Progress resets to 0 only when a
        // recycled bar shows a different file, so the playing row keeps its position between
        // binds.
        if (!Objects.equals(container.progress.getTag(R.id.file_path),
                fileInfo.getFilePath())) {
            container.progress.setProgress(0);
            container.progress.setTag(R.id.file_path, fileInfo.getFilePath());
        }
    }

    private void refreshProgressBar(final int position, View view) {
        if (view == null) {
            return;
        }
        final LoadContainer container = Optional.ofNullable(view.getTag(R.id.load_object))
                .filter(tagObject -> tagObject instanceof LoadContainer)
                .map(tagObject -> (LoadContainer) tagObject)
                .orElse(null);
        if (container == null) {
            return;
        }
        final HwSeekBar seekBar = container.progress;
        if (seekBar == null) {
            HwLog.info(TAG, "refreshProgressBar: seekBar == null");
            return;
        }
        final long duration = PlayController.getInstance().getPlayingDuration();
        // The loop ends, with nothing updated, when the player reports no duration.
        if (duration <= 0) {
            return;
        }
        final long elapsedTime = PlayController.getInstance().getPlayingPosition();
        if (elapsedTime >= 0) {
            final int setProgress = (int) (elapsedTime * 1000L / duration);
            seekBar.setProgress(setProgress);
            HwLog.warn(TAG,
                    "setProgress = " + (setProgress) + " max = " + seekBar.getMax());
        }
        if (container.elapsedTime != null) {
            container.elapsedTime.setText(TimeUtils.secToTime(elapsedTime));
            container.elapsedTime.setContentDescription(TimeUtils.formatDuration(elapsedTime));
        }
        if (container.leftTime != null) {
            container.leftTime.setText(TimeUtils.secToTime(duration));
            container.leftTime.setContentDescription(TimeUtils.formatDuration(duration));
        }
        // longer recordings refresh less often
        final long delayTime;
        // Example: a duration of 300000 falls in the middle tier and waits 500 ms, or 1000 ms with
        // mIsEnlargeDelay.
        if (duration <= 60000L) {
            delayTime = 300L;
        } else if (duration <= 600000L) {
            delayTime = 500L;
        } else {
            delayTime = 800L;
        }
        final long adaptiveTime = this.mIsEnlargeDelay ? delayTime * 2L : delayTime;

        // Paused stops the loop. Any other state clears the queue and sends one new tick, so at
        // most one message is pending.
        if (this.getPlayingState() == 2) {
            this.removeMessages();
        } else {
            // remove all message
            this.removeMessages();
            // arg1 and arg2 both carry the position; the handler reads arg1.
            final Message msg = mRefreshHandler.obtainMessage(1, position, position, container);
            this.mRefreshHandler.sendMessageDelayed(msg, adaptiveTime);
        }
    }

    private int getPlayingState() {
        return PlayController.getInstance().getPlayingState();
    }

    /**
     * Returns null for a null item, so a selection lookup with it finds nothing unless a null path
     * was added.
     */
    private String getFileInfoFilePath(FileInfo fileInfo) {
        String path = null;
        if (fileInfo == null) {
            return path;
        }
        return fileInfo.getFilePath();
    }

    /**
     * Stop refreshing seek bar progress.
     */
    public void removeMessages() {
        // Clears every queued message, which also ends the progress loop.
        if (this.mRefreshHandler != null) {
            this.mRefreshHandler.removeCallbacksAndMessages(null);
            HwLog.debug(TAG, "removeMessages");
        }
    }

    /**
     * ChangeListMode.
     *
     * @param listMode currentListMode
     */
    public void changeListMode(int listMode) {
        // Only stored; FileInfo uses it at the next bind, and no refresh is triggered here.
        this.mListMode = listMode;
    }
    /**
     * based on FilePath mapping to Record Type.
     * @param path File Path
     * @return Call or NormalRecord
     */
    private int getRecordType(String path) {
        // Looks at the parent folder name. Example: "/a/CallRecord/x.m4a" trims to
        // "/a/CallRecord", then to "CallRecord", giving 1. "x.m4a" and "/x.m4a" have no parent
        // folder name and give 0.
        if (!TextUtils.isEmpty(path)) {
            int lastSlash = path.lastIndexOf(File.separator);
            if (lastSlash == -1) {
                return 0;
            }
            String subString = path.substring(0, lastSlash);
            lastSlash = subString.lastIndexOf(File.separator);
            if (lastSlash == -1) {
                return 0;
            }
            String folderName = subString.substring(lastSlash + 1);
            if (Objects.equals(folderName, "CallRecord")) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * setSwipeEnabled.
     *
     * @param enabled enabled
     */
    public void setSwipeEnabled(boolean enabled) {
        // Takes effect at the next bind, when initSwipeLayout applies it to the drag side.
        mIsSwipeEnabled = enabled;
    }

    /**
     * isSwipeOpen.
     *
     * @return isSwipeOpen
     */
    public boolean isSwipeOpen() {
        List<Integer> intList = super.getOpenItems();
        // A first open-item entry of -1 counts as nothing open.
        return intList != null && !intList.isEmpty() && intList.get(0) != -1;
    }

    private boolean isFilePlaying(FileInfo info) {
        final String playingPath = PlayController.getInstance().getPlayingFilePath();
        // Compares paths; a null info gives a null path and returns false.
        return playingPath != null && playingPath.equals(this.getFileInfoFilePath(info));
    }

    /**
     * Host hooks for row actions. Delete, share and rename act on the selection set by
     * addSingleSelect, while edit and restore receive the file directly.
     */
    public interface Callbacks {
        /**
         * delete files.
         */
        void delete(boolean isShowTips);

        /**
         * share files.
         */
        void share();

        /**
         * rename record.
         */
        void rename();

        /**
         * goto edit.
         */
        void gotoEdit(FileInfo info);

        /**
         * restore files.
         */
        void restore(FileInfo fileInfo);

        /**
         * notifyDataSetChanged.
         */
        void notifyDataSetChanged();

        /**
         * reportSelectChanged.
         */
        void reportSelectChanged();

        /**
         * A tap on play hands the file to the host here; the adapter does not start playback
         * itself.
         */
        void onPlayButtonClick(FileInfo fileInfo);

        /**
         * Path of the newest recording, compared with each row in setPlayButton; an empty value
         * means none.
         */
        String getLastRecordFlag();

        void clearLastRecordFlag();

        /**
         * Called when an expanding row is among the last two rows.
         */
        void scrollToEnd();
    }

    /**
     * LoadContainer.
     */
    public static class LoadContainer {
        HwProgressBar progressBar;
        HwImageView imgRecordMode;
        HnCardAnimLinearLayout layoutPlay;
        HwSeekBar progress;
        /**
         * Set to the bound position on each fillRecordView.
         */
        int position;
        HnSwipeLayout swipeLayout;
        HwImageView shareButton;
        HwImageView cutEditButton;
        HwImageView editButton;
        HwImageView restoreButton;
        HwImageView deleteButton;
        HwTextView fileName;
        HwTextView fileDuration;
        HwTextView fileCreateTime;
        HwCheckBox chk;
        HwImageView play;
        HwTextView seekBarStartText;
        HwTextView seekBarEndText;
        /**
         * elapsedTime and leftTime point at the start and end texts, swapped in generateRecordView
         * when the directions differ.
         */
        HwTextView elapsedTime;
        HwTextView leftTime;
        WeakReference<View> view;
        /**
         * Makes initSwipeLayout add its listener only once per holder.
         */
        boolean isSwipeListenerAdded;
    }

    public void setDisplaySafeInsets(int paddingLeft, int paddingRight) {
        // Refreshes only when either inset changes.
        if (this.mPaddingLeft == paddingLeft && this.mPaddingRight == paddingRight) {
            return;
        }
        this.mPaddingLeft = paddingLeft;
        this.mPaddingRight = paddingRight;
        this.notifyDataSetChanged();
    }

    private void displayItemSafeInsets(LoadContainer container, boolean selected) {
        // The view with this id gets both insets and the highlight state. The action panel gets
        // only the inset on its outer side: left under RTL, right otherwise.
        View cardView = container.swipeLayout.findViewById(34603225);
        if (cardView != null) {
            cardView.setPadding(this.mPaddingLeft, 0, this.mPaddingRight, 0);

            cardView.setSelected(selected);
        }
        View bottomView = container.swipeLayout.findViewById(R.id.record_bottom_view);
        if (bottomView != null) {
            if (RecorderUtils.isLayoutRtl()) {
                bottomView.setPadding(this.mPaddingLeft, 0, 0, 0);
            } else {
                bottomView.setPadding(0, 0, this.mPaddingRight, 0);
            }
        }
    }

    /**
     * get list size.
     *
     * @return list size
     */
    public int getDisplayItemSize() {
        // Counts records only, unlike getCount, which may add the placeholder row.
        if (this.getFileInfoList() == null) {
            return 0;
        }
        return this.getFileInfoList().size();
    }

    @Override
    public int getDividerPaddingStart(int groupPosition) {
        // Each position forms its own card group, and dividers get no start or end inset.
        return 0;
    }

    @Override
    public int getDividerPaddingEnd(int groupPosition) {
        return 0;
    }

    @Override
    public int getCardGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the file, so they change when the list changes.
        return position;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // 2: navigation bar placeholder item
        if (this.getItemViewType(position) == 2) {
            // The placeholder is an empty row sized to the navigation bar height.
            final View view = this.inflater.inflate(R.layout.view_record_navigation_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(0, this.mNavigationBarHeight));
            return view;
        }

        return this.generateRecordView(parent);
    }

    @NonNull
    private View generateRecordView(ViewGroup parent) {
        final View view = this.newView(this.mContext, parent);
        // Overwritten with the parent's measured width each time a row view is created.
        parentWidth = parent.getMeasuredWidth();
        LoadContainer holder = new LoadContainer();
        holder.view = new WeakReference<>(view);
        holder.swipeLayout = view.findViewById(R.id.record_swipe_layout);
        // share
        holder.shareButton = view.findViewById(R.id.record_img_share);
        // cut edit
        holder.cutEditButton = view.findViewById(R.id.record_img_cut);
        // edit
        holder.editButton = view.findViewById(R.id.record_img_edit);
        // restore
        holder.restoreButton = view.findViewById(R.id.record_img_restore);
        // delete
        holder.deleteButton = view.findViewById(R.id.record_img_delete);
        // file name
        final boolean isSimplifyChinese = PreferenceUtil.isChinese();
        holder.fileName = view.findViewById(R.id.file_name);
        // Names get one line in Chinese and two lines otherwise.
        holder.fileName.setMaxLines(isSimplifyChinese ? 1 : 2);
        holder.chk = view.findViewById(R.id.select_file_CheckBox);
        // start play
        holder.play = view.findViewById(R.id.play);
        holder.imgRecordMode = view.findViewById(R.id.translate);
        holder.progressBar = view.findViewById(R.id.speech_progressbar);
        holder.layoutPlay = view.findViewById(R.id.layout_play);
        holder.seekBarStartText = view.findViewById(R.id.seek_bar_start_text);
        holder.seekBarEndText = view.findViewById(R.id.seek_bar_end_text);

        // The texts swap when the progress bar's direction differs from the layout's. Example: an
        // RTL layout with an LTR bar gives true, so elapsed time goes to the end text.
        if (RecorderUtils.isProgressBarLayoutRtl() ^ RecorderUtils.isLayoutRtl()) {
            holder.elapsedTime = holder.seekBarEndText;
            holder.leftTime = holder.seekBarStartText;
        } else {
            holder.elapsedTime = holder.seekBarStartText;
            holder.leftTime = holder.seekBarEndText;
        }
        holder.progress = view.findViewById(R.id.progress);
        ProgressAccessibilityDelegate progressAccessibilityDelegate = new ProgressAccessibilityDelegate(
                holder.progress);
        holder.progress.setAccessibilityDelegate(progressAccessibilityDelegate);
        // The delegate is also kept in a tag so the seek listeners can notify it when tracking
        // starts and stops.
        holder.progress.setTag(R.id.accessibility_delegate, progressAccessibilityDelegate);
        view.setTag(R.id.load_object, holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        if (view == null) {
            return;
        }
        // The placeholder row has nothing to bind.
        if (this.getItemViewType(position) == 2) {
            return;
        }
        this.fillRecordView(position, view);
    }

    private void fillRecordView(final int position, View view) {
        Object tag = view.getTag(R.id.load_object);
        // Records the position on the holder before binding; a view without a holder is only
        // logged.
        if (tag instanceof LoadContainer) {
            ((LoadContainer) tag).position = position;
            this.bindView(view, position);
        } else {
            HwLog.warn(TAG, "fillValues: record position but not record item");
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        int count = this.getRecordItemCount();
        // Example: 5 records with a 48-pixel bar give 6. An empty list stays 0, so there is never
        // a lone placeholder.
        if (count > 0 && this.mNavigationBarHeight > 0) {
            count++;
        }
        return count;
    }

    /**
     * getRecordItemCount.
     *
     * @return RecordItemCount
     */
    public int getRecordItemCount() {
        return this.mRecordItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // last item is the navigation bar placeholder when the bar has height
        if (this.getCount() > 0 && position == (this.getCount() - 1) && this.mNavigationBarHeight > 0) {
            return 2;
        }
        return 1;
    }

    @Override
    @NonNull
    public Optional<FileInfo> getItem(int position) {
        // Positions at or past the list size, including the placeholder, yield an empty Optional.
        if (position < 0 || position >= this.mFileInfoList.size()) {
            HwLog.warn(TAG, "Invalid index:" + position + ", actual size is:" + this.mFileInfoList.size());
            return Optional.empty();
        }
        return Optional.ofNullable(this.mFileInfoList.get(position));
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.record_swipe_layout;
    }
}

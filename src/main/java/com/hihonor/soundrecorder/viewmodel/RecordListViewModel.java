/*
 * Holds the record list screen's state: the list type, the sort order, the chosen tab, the UI mode
 * and the file currently shown for playback, most of it exposed as LiveData. As a lifecycle
 * observer, it registers three change listeners with the shared FileListCache in onCreate and
 * removes them in onDestroy. Each listener reads the list type kept in the SavedStateHandle and
 * the tab index to pick which cached list to re-sort. Sorting runs as a background task queued on
 * ThreadManager, and the result is published to mCurrentFileInfoList. Delete, rename and bulk
 * removal change the shown list in place and then republish it.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.soundrecorder.StartParameter;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * RecordListViewModel
 */
public class RecordListViewModel extends AndroidViewModel implements DefaultLifecycleObserver {
    private static final String TAG = "RecordListViewModel";
    /**
     * Keys and values stored in the SavedStateHandle, so the list type and the trash-search flag
     * are restored with the saved state instead of living in plain fields.
     */
    private static final String SD_KEY_LIST_TYPE = "list_type";
    private static final String SD_KEY_SEARCH_FROM_TRASH = "is_from_trash";
    private static final String TYPE_TRASH_LIST = "trash_list";
    private static final String TYPE_SEARCH_LIST = "search_list";

    /**
     * The list the screen shows; every write goes through setCurrentFileInfoList, which keeps the
     * main-thread check in one place.
     */
    private final MediatorLiveData<List<FileInfo>> mCurrentFileInfoList = new MediatorLiveData<>();
    private final MutableLiveData<Integer> mUiMode = new MutableLiveData<>();
    /*
     * Mark the LiveData data set whether multiple selection mode is currently active
     */
    private final MutableLiveData<Boolean> mIsSelectionMode = new MutableLiveData<>();
    /*
     * Mark whether the currently displayed data collection is an empty set in the search state
     */
    private final MutableLiveData<Boolean> mIsSearchingEmpty = new MutableLiveData<>();

    /**
     * Taken from shared singletons in the constructor; this view model only hands them out and
     * never sets them.
     */
    private final LiveData<Boolean> mHeadSetState;
    private final LiveData<Integer> mPhoneState;
    private final LiveData<Integer> mConnectionState;
    private final MutableLiveData<FileInfo> mCurrentFileInfo = new MutableLiveData<>();
    private final SavedStateHandle mSavedStateHandle;
    private StartParameter mStartParameter = StartParameter.EMPTY;
    private final FoldPolicy mFoldPolicy = new FoldPolicy(this);
    /**
     * Loaded from preferences in onCreate and written back by sort.
     */
    private int mSortMode = 0;
    /**
     * Id of the last queued sort task, -1 before any sort; sortList cancels this id before queuing
     * a new one, and onDestroy cancels it as well.
     */
    private int mRecordSortTaskId = -1;
    private int mSearchSortTaskId = -1;
    /**
     * Tab chosen on the list page, restored from preferences in onCreate; the change listeners
     * route by it.
     */
    private int mPageTabIndex = 0;

    // File list types: 0 records, 1 call records, 2 all records, 3 trash, 4 app records
    private final FileListCache.OnChangedListener mTrashRecordChangedListener = () -> {
        // Acts only when the trash list is shown or a search was entered from the trash; the trash
        // list is then republished unsorted and its size is reported.
        if ((isSearchList() && isTrashEnterSearchFlag()) || isTrashList()) {
            List<FileInfo> trashList = FileListCache.getInstance().getFileList(3);
            setCurrentFileInfoList(trashList, true);
            SoundRecorderReporter.reportTrashCounts(CollectionUtils.getSize(trashList));
        }
    };

    /**
     * Ignored for the trash list and for a search entered from the trash; a normal search re-sorts
     * all records (type 2), tab 0 re-sorts all records and tab 1 re-sorts plain records (type 0),
     * while tabs 2 and 3 do not react here.
     */
    private final FileListCache.OnChangedListener mOnRecordChangedListener = () -> {
        if (isTrashList()) {
            return;
        }
        if (isSearchList()) {
            if (isTrashEnterSearchFlag()) {
                return;
            }
            sortList(FileListCache.getInstance().getFileList(2));
            return;
        }
        if (mPageTabIndex == 0) {
            sortList(FileListCache.getInstance().getFileList(2));
        } else if (mPageTabIndex == 1) {
            sortList(FileListCache.getInstance().getFileList(0));
        }
    };

    /**
     * Same routing as the record listener, but tab 2 re-sorts call records (type 1) and tab 3
     * re-sorts app records (type 4); tab 1 is not re-sorted here.
     */
    private FileListCache.OnChangedListener mOnCallRecordChangedListener = () -> {
        if (isTrashList()) {
            return;
        }
        if (isSearchList()) {
            if (isTrashEnterSearchFlag()) {
                return;
            }
            sortList(FileListCache.getInstance().getFileList(2));
            return;
        }
        if (mPageTabIndex == 0) {
            sortList(FileListCache.getInstance().getFileList(2));
        } else if (mPageTabIndex == 3) {
            sortList(FileListCache.getInstance().getFileList(4));
        } else if (mPageTabIndex == 2) {
            sortList(FileListCache.getInstance().getFileList(1));
        }
    };

    /**
     * create
     *
     * @param application Application
     */
    public RecordListViewModel(@NonNull Application application, @NonNull SavedStateHandle savedStateHandle) {
        super(application);
        mSavedStateHandle = savedStateHandle;
        mHeadSetState = HeadSetLiveData.getInstance();
        mPhoneState = PhoneStateLiveData.getInstance();
        mConnectionState = NetworkState.getInstance();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Listeners are added only here, so cache changes reach this view model only after it is
        // added as an observer to a lifecycle, and they stop at onDestroy.
        HwLog.info(TAG, "onCreate");
        FileListCache.getInstance().addOnRecordChangedListener(mOnRecordChangedListener);
        FileListCache.getInstance().addOnCallRecordChangedListener(mOnCallRecordChangedListener);
        FileListCache.getInstance().addOnTrashRecordChangedListener(mTrashRecordChangedListener);
        // Only restores settings; no list is sorted here, the first publish comes from
        // setCurrentTabIndex or a cache change callback.
        mSortMode = PreferenceUtil.getInstance().getSortMode();
        mPageTabIndex = PreferenceUtil.getInstance().getLastPageTabIndex();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        HwLog.info(TAG, "onDestroy");
        FileListCache.getInstance().removeOnRecordChangedListener(mOnRecordChangedListener);
        FileListCache.getInstance().removeOnCallRecordChangedListener(mOnCallRecordChangedListener);
        FileListCache.getInstance().removeOnTrashRecordChangedListener(mTrashRecordChangedListener);

        // Cancels a sort still queued so it cannot publish after the listeners are gone.
        if (mRecordSortTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(mRecordSortTaskId);
        }
        if (mSearchSortTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(mSearchSortTaskId);
        }
    }

    /**
     * 获取耳机连接状态
     *
     * @return LiveData<Boolean> 获取耳机连接状态
     */
    @NonNull
    public LiveData<Boolean> getHeadSetState() {
        // Each call wraps the source in a new LiveData that drops repeated equal values, so
        // observers are told only of real changes.
        return Transformations.distinctUntilChanged(mHeadSetState);
    }

    /**
     * 获取电话连接状态
     *
     * @return LiveData<Integer> 获取电话连接状态
     */
    @NonNull
    public LiveData<Integer> getPhoneState() {
        return Transformations.distinctUntilChanged(mPhoneState);
    }

    /**
     * 设置当前的界面模式
     *
     * @param uiMode 界面模式
     */
    public void setUiMode(int uiMode) {
        // LiveData.setValue must run on the main thread; from other threads postValue hands the
        // value over later, so getUiMode can still return the old value right after such a call.
        if (AppUtils.isMainThread()) {
            mUiMode.setValue(uiMode);
        } else {
            mUiMode.postValue(uiMode);
        }
    }

    /**
     * 返回当前的界面模式的数据
     *
     * @return LiveData<Integer> 界面模式数据
     */
    public LiveData<Integer> getUiModeLiveData() {
        return mUiMode;
    }

    /**
     * 返回当前的界面模式
     *
     * @return Integer 界面模式
     */
    public Integer getUiMode() {
        // Null until setUiMode has been called and its value delivered.
        return mUiMode.getValue();
    }

    /**
     * setSearchListFrom
     *
     * @param trashEnterSearchFlag trashEnterSearchFlag
     */
    public void setSearchListFrom(boolean trashEnterSearchFlag) {
        // Read by isTrashEnterSearchFlag, which the change listeners use to decide whether a
        // search shows trash or records.
        mSavedStateHandle.set(SD_KEY_SEARCH_FROM_TRASH, trashEnterSearchFlag);
    }

    /**
     * setListType
     *
     * @param listType listType
     */
    public void setListType(String listType) {
        // Only TYPE_TRASH_LIST and TYPE_SEARCH_LIST are recognised; any other value, or none, is
        // treated as the normal tabbed list.
        mSavedStateHandle.set(SD_KEY_LIST_TYPE, listType);
    }

    /**
     * isTrashList
     *
     * @return true isTrashList
     */
    public boolean isTrashList() {
        Object value = mSavedStateHandle.get(SD_KEY_LIST_TYPE);
        // A missing key or a non-String value counts as not trash.
        return value instanceof String && TextUtils.equals(value.toString(), TYPE_TRASH_LIST);
    }

    /**
     * isTrashEnterSearchFlag
     *
     * @return true isTrashEnterSearchFlag
     */
    public boolean isTrashEnterSearchFlag() {
        Object value = mSavedStateHandle.get(SD_KEY_SEARCH_FROM_TRASH);
        // A missing key or a non-Boolean value reads as false.
        return value instanceof Boolean &&
                (Boolean) value;
    }

    /**
     * isSearchList
     *
     * @return true searchList
     */
    public boolean isSearchList() {
        Object value = mSavedStateHandle.get(SD_KEY_LIST_TYPE);
        return value instanceof String && TextUtils.equals(value.toString(), TYPE_SEARCH_LIST);
    }

    /**
     * 判断是否是仅有列表的模式
     *
     * @return boolean 判断是否是仅有列表的模式
     */
    public boolean isListOnly() {
        return UiMode.isListOnly(mUiMode.getValue());
    }

    /**
     * 判断是否是仅有播放页的模式
     *
     * @return boolean 判断是否是仅有播放页的模式
     */
    public boolean isPlayOnly() {
        return UiMode.isPlayOnly(mUiMode.getValue());
    }

    /**
     * 判断是否是列表和播放页同时显示的模式
     *
     * @return boolean 判断是否是列表和播放页同时显示的模式
     */
    public boolean isListPlay() {
        return UiMode.isListPlay(mUiMode.getValue());
    }

    /**
     * 获取当前的文件信息列表
     *
     * @return LiveData<List < FileInfo>>
     */
    public LiveData<List<FileInfo>> getCurrentFileInfoList() {
        return mCurrentFileInfoList;
    }

    /**
     * getCurrentTabIndex
     *
     * @return index
     */
    public int getCurrentTabIndex() {
        return mPageTabIndex;
    }

    /**
     * setCurrentTabIndex
     *
     * @param index index
     */
    public void setCurrentTabIndex(int index) {
        // The index is stored before sorting, so the change listeners route any later cache update
        // by the new tab, and the choice is saved for the next onCreate.
        mPageTabIndex = index;
        PreferenceUtil.getInstance().setPageTabIndex(index);
        List<FileInfo> fileList;
        // Tabs: 1 records, 2 call records, 3 app records, otherwise all records
        if (index == 1) {
            FileListCache.getInstance().refresh(0);
            fileList = FileListCache.getInstance().getFileList(0);
            sortList(fileList);
        } else if (index == 2) {
            FileListCache.getInstance().refresh(1);
            fileList = FileListCache.getInstance().getFileList(1);
            sortList(fileList);
        } else if (index == 3) {
            FileListCache.getInstance().refresh(1);
            fileList = FileListCache.getInstance().getFileList(4);
            sortList(fileList);
        } else {
            // Any index other than 1 to 3, including 0, shows all records; only this branch
            // reports the per-tab counts.
            FileListCache.getInstance().refresh(2);
            fileList = FileListCache.getInstance().getFileList(2);
            sortList(fileList);
            SoundRecorderReporter.reportTabCounts(getRecordListSize(), getCallRecordListSize(),
                    getAppRecordListSize());
        }
    }

    /**
     * 删除一个FileInfo
     *
     * @param fileInfo 要移除的FileInfo
     */
    public void deleteFileInfo(FileInfo fileInfo) {
        // A null argument is ignored.
        if (fileInfo == null) {
            return;
        }
        List<FileInfo> fileInfoList = mCurrentFileInfoList.getValue();
        // remove matches with FileInfo.equals and drops only the first match; the same list object
        // is republished only when something was removed.
        if (fileInfoList != null && fileInfoList.remove(fileInfo)) {
            setCurrentFileInfoList(fileInfoList);
        }
    }

    /**
     * onFileInfoChanged
     *
     * @param fileInfo fileInfo
     * @param oldPath oldPath
     */
    public void onFileInfoChanged(@Nullable FileInfo fileInfo, String oldPath) {
        if (fileInfo == null) {
            return;
        }
        // The cache is updated first; the shown list is then searched by the old path, because the
        // entry there still holds it.
        FileListCache.getInstance().updateCache(fileInfo.getFilePath(), oldPath, fileInfo);
        List<FileInfo> fileInfoList = mCurrentFileInfoList.getValue();
        if (CollectionUtils.isNotEmpty(fileInfoList)) {
            // Only the first entry with the old path is changed, field by field, so it keeps its
            // place and identity in the list; session calibration support is reset to 0 rather
            // than copied.
            fileInfoList.stream()
                    .filter(streamOne -> Objects.equals(streamOne.getFilePath(), oldPath))
                    .findFirst()
                    .ifPresent(streamOne -> {
                        streamOne.setFilePath(fileInfo.getFilePath());
                        streamOne.setFileName(fileInfo.getFileName());
                        streamOne.setFileSize(fileInfo.getFileSize());
                        streamOne.setAnglePath(fileInfo.getAnglePath());
                        streamOne.setTransferVoice(fileInfo.getTransferVoice());
                        streamOne.setDuration(fileInfo.getDuration());
                        streamOne.setIsSupportSessionCalibration(0L);
                    });
            // Republished whenever the list is not empty, even when no entry matched the old path.
            setCurrentFileInfoList(fileInfoList);
        }
    }

    /**
     * 查询所有的文件
     */
    public void loadAllRecordList() {
        // Uses the application context, so the sync does not hold on to an activity.
        FileListCache.getInstance().syncFileDir(getApplication());
    }

    /**
     * 刷新录音文件列表
     *
     * @param clearCache 未使用
     */
    public void refreshRecordList(boolean clearCache) {
        FileListCache.getInstance().refresh(0);
    }

    /**
     * refreshCallRecordList
     *
     * @param clearCache clearCache
     */
    public void refreshCallRecordList(boolean clearCache) {
        FileListCache.getInstance().refresh(1);
    }

    /**
     * 获取录音数
     *
     * @return int 录音数
     */
    public int getRecordListSize() {
        // A null list from the cache counts as zero.
        List<FileInfo> fileInfoList = FileListCache.getInstance().getFileList(0);
        return fileInfoList != null ? fileInfoList.size() : 0;
    }

    /**
     * 获取通话录音数
     *
     * @return int 通话录音数
     */
    public int getCallRecordListSize() {
        List<FileInfo> fileInfoList = FileListCache.getInstance().getFileList(1);
        return fileInfoList != null ? fileInfoList.size() : 0;
    }

    /**
     * 获取应用录音数
     *
     * @return int 应用录音数
     */
    public int getAppRecordListSize() {
        List<FileInfo> fileInfoList = FileListCache.getInstance().getFileList(4);
        return fileInfoList != null ? fileInfoList.size() : 0;
    }

    /**
     * 获取全部列表数
     *
     * @return int 获取全部列表数
     */
    public int getAllRecordListSize() {
        // Sum of the plain, call and app record lists (types 0, 1 and 4); the combined list of
        // type 2 is not read.
        return getRecordListSize()
                + getCallRecordListSize()
                + getAppRecordListSize();
    }

    /**
     * 获取启动入口参数
     *
     * @return 入口参数
     */
    @NonNull
    public StartParameter getStartParameter() {
        return mStartParameter;
    }

    /**
     * 设置启动入口参数
     *
     * @param parameter 入口参数
     */
    public void setStartParameter(@NonNull StartParameter parameter) {
        mStartParameter = parameter;
    }

    /**
     * 获取当前正在播放的文件信息
     *
     * @return LiveData<FileInfo> 当前文件信息
     */
    public LiveData<FileInfo> getCurrentFileInfo() {
        return mCurrentFileInfo;
    }

    /**
     * setCurrentFileInfo
     */
    public void setCurrentFileInfo(FileInfo fileInfo) {
        if (AppUtils.isMainThread()) {
            mCurrentFileInfo.setValue(fileInfo);
        } else {
            mCurrentFileInfo.postValue(fileInfo);
        }
    }

    /**
     * 当列表更新后，更新当前播放的文件信息
     */
    public void updateCurrentFileInfoByListChange(List<FileInfo> fileInfoList) {
        // Acts only in the layout that shows list and playback together; in other modes the
        // current file is left unchanged.
        if (!isListPlay()) {
            return;
        }
        // An empty or null list clears the current file.
        if (CollectionUtils.isEmpty(fileInfoList)) {
            setCurrentFileInfo(null);
            return;
        }

        FileInfo currentFileInfo = getCurrentFileInfo().getValue();
        if (currentFileInfo == null) {
            // With nothing selected, the first entry becomes current, with a start parameter built
            // to start the visual page without playing.
            FileInfo fileInfo = fileInfoList.get(0);
            mStartParameter = new StartParameter.Builder(fileInfo)
                    .setStartVisual(true)
                    .setShouldPlay(false)
                    .build();
            setCurrentFileInfo(fileInfo);
        } else {
            // Matching is by path with equals, so the current file stays selected when any entry
            // has the same path, even if it is a different FileInfo object.
            for (FileInfo it : fileInfoList) {
                if (it.getFilePath().equals(currentFileInfo.getFilePath())) {
                    // 已经包含
                    return;
                }
            }

            // 不包含
            // 使用前端数据中的第一个音频，替换退出前的音频
            FileInfo fileInfo = fileInfoList.get(0);
            mStartParameter = new StartParameter.Builder(fileInfo)
                    .setStartVisual(true)
                    .setShouldPlay(false)
                    .build();
            setCurrentFileInfo(fileInfo);
        }
    }

    /**
     * 通知更新当前的音频信息
     */
    public void notifyCurrentFileInfo() {
        // Sets the same value again; LiveData calls observers on every set, so this pushes out a
        // change made inside the current FileInfo object.
        FileInfo fileInfo = mCurrentFileInfo.getValue();
        if (AppUtils.isMainThread()) {
            mCurrentFileInfo.setValue(fileInfo);
        } else {
            mCurrentFileInfo.postValue(fileInfo);
        }
    }

    /**
     * 是否是当前正在播放的文件信息
     *
     * @param filePath 文件路径
     * @return true 相同
     */
    public boolean equalsCurrentFileInfo(String filePath) {
        // Compares by path only; a null current file never matches.
        FileInfo fileInfo = mCurrentFileInfo.getValue();
        return fileInfo != null && Objects.equals(fileInfo.getFilePath(), filePath);
    }

    /**
     * 是否是当前正在播放的文件信息
     *
     * @param fileInfo fileInfo
     * @return true 相同
     */
    public boolean equalsCurrentFileInfo(FileInfo fileInfo) {
        FileInfo currentFileInfo = mCurrentFileInfo.getValue();
        // Compares with FileInfo.equals, unlike the path-based overload.
        return currentFileInfo != null && currentFileInfo.equals(fileInfo);
    }

    /**
     * 根据指定的排序方式重置列表数据
     *
     * @param sortMode 指定的排序方式
     */
    public void sort(int sortMode) {
        HwLog.info(TAG, "sort: " + sortMode);
        // An unchanged mode returns early, so no sort task is queued.
        if (sortMode == mSortMode) {
            return;
        }

        mSortMode = sortMode;
        // Saved before sorting because the background step reads the mode from preferences, not
        // from mSortMode.
        PreferenceUtil.getInstance().setSortMode(mSortMode);
        // Re-sorts the list currently shown, whatever tab or list type it came from.
        sortList(mCurrentFileInfoList.getValue());

    }

    private void sortList(List<FileInfo> unSortList) {
        // Cancels the earlier task so it is not left queued alongside the new sort.
        if (mRecordSortTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(mRecordSortTaskId);
        }

        mRecordSortTaskId = ThreadManager.getInstance()
                .enqueue(new EventAsyncTask<String, Void, List<FileInfo>>(new String[0]) {
            @Override
            protected List<FileInfo> doInBackground(String... params) {
                // Runs off the main thread; a null or empty input gives an empty list without
                // sorting.
                if (CollectionUtils.isEmpty(unSortList)) {
                    return Collections.emptyList();
                }
                int sortMode = PreferenceUtil.getInstance().getSortMode();
                return FileListCache.sortFileList(unSortList, sortMode);
            }

            @Override
            protected void onPostExecute(List<FileInfo> sortedList) {
                // setCurrentFileInfoList picks setValue or postValue by thread, so this works on
                // whichever thread delivers the result; an empty result is published as
                // Collections.emptyList().
                if (CollectionUtils.isEmpty(sortedList)) {
                    setCurrentFileInfoList(Collections.emptyList());
                } else {
                    setCurrentFileInfoList(sortedList, true);
                }
            }
        });
    }

    /*
     * 设置是否进入了多选模式
     * @isSelectionMode true标示进入了多选模式
     */
    public void setSelectionMode(boolean isSelectionMode) {
        // Always uses postValue, so even on the main thread the value arrives asynchronously.
        mIsSelectionMode.postValue(isSelectionMode);
    }

    /*
     * 查询是否进入了多选模式
     * @return LiveData<Boolean> 多选模式的相关数据
     */
    public LiveData<Boolean> getSelectionMode() {
        return Transformations.distinctUntilChanged(mIsSelectionMode);
    }

    /*
     * 设置对于LiveData<Boolean> 返回的数据，当前collection是否是空集合
     * @param isSearchingEmpty empty为search的无搜索结果状态标志
     */
    public void setSearchingEmpty(boolean isSearchingEmpty) {
        mIsSearchingEmpty.postValue(isSearchingEmpty);
    }

    /**
     * removeFileInfoList
     *
     * @param needRemoveItems 需要删除的文件信息列表
     */
    public void removeFileInfoList(List<FileInfo> needRemoveItems) {
        // A null or empty argument is ignored.
        if (needRemoveItems == null || needRemoveItems.size() == 0) {
            return;
        }
        boolean removeSuccess = false;
        List<FileInfo> fileInfoList = mCurrentFileInfoList.getValue();
        for (FileInfo fileInfo : needRemoveItems) {
            // Null items are skipped; a null shown list makes every item skip, so nothing is
            // published.
            if (fileInfo == null || fileInfoList == null) {
                continue;
            }
            if (fileInfoList.remove(fileInfo)) {
                removeSuccess = true;
            }
        }
        // Republished only when at least one item was actually removed.
        if (removeSuccess) {
            setCurrentFileInfoList(fileInfoList);
        }
    }

    /**
     * addFoldFlag
     *
     * @param policyFlag policyFlag
     */
    public void addFoldFlag(int policyFlag) {
        mFoldPolicy.addFlag(policyFlag);
    }

    /**
     * removeFoldFlag
     *
     * @param policyFlag policyFlag
     */
    public void removeFoldFlag(int policyFlag) {
        mFoldPolicy.removeFlag(policyFlag);
    }

    /**
     * clearFocusRelatedFoldFlag
     */
    public void clearFocusRelatedFoldFlag() {
        mFoldPolicy.clearFocusRelatedFlag();
    }

    /**
     * getFoldPolicy
     *
     * @return foldPolicy
     */
    public int getFoldPolicy() {
        return mFoldPolicy.getPolicy();
    }

    /**
     * 根据路径获取文件对象
     *
     * @param filePath String
     * @return FileInfo
     */
    @Nullable
    public FileInfo getFileInfo(String filePath) {
        // Looks in all records (type 2) first and then in the trash (type 3); returns null when
        // neither cached list has an entry with that path, including when both lists are null.
        FileInfo info = null;
        Collection<FileInfo> allFileList = FileListCache.getInstance().getFileList(2);
        if (allFileList != null) {
            Optional<FileInfo> first = allFileList.stream()
                    .filter(streamOne -> Objects.equals(filePath, streamOne.getFilePath()))
                    .findFirst();
            if (first.isPresent()) {
                info = first.get();
            }
        }
        if (info == null) {
            Collection<FileInfo> trashList = FileListCache.getInstance().getFileList(3);
            if (trashList != null) {
                Optional<FileInfo> first = trashList.stream()
                        .filter(streamOne -> Objects.equals(filePath, streamOne.getFilePath()))
                        .findFirst();
                if (first.isPresent()) {
                    info = first.get();
                }
            }
        }
        return info;
    }

    private void setCurrentFileInfoList(List<FileInfo> fullFileList, boolean pushOldValueForce) {
        // Single write point for the shown list: setValue on the main thread and postValue
        // elsewhere, so callers on any thread can use it.
        if (AppUtils.isMainThread()) {
            mCurrentFileInfoList.setValue(fullFileList);
        } else {
            mCurrentFileInfoList.postValue(fullFileList);
        }
    }

    private void setCurrentFileInfoList(List<FileInfo> fullFileList) {
        setCurrentFileInfoList(fullFileList, false);
    }

    /**
     * 获取网络状态
     *
     * @return LiveData<Integer>
     */
    @NonNull
    public LiveData<Integer> getConnectionState() {
        // Returned as is, without the distinctUntilChanged wrapping used for headset and phone
        // state.
        return mConnectionState;
    }
}

/*
 * Shows the recordings from the activity-scoped list view model, filtered by the text typed into a
 * search view. Each list the view model publishes is filtered at once. The same list also starts a
 * background task that fills pinyin fields on those FileInfo objects, and its result is filtered
 * again. Query changes filter the view model's latest list, and a MenuHolder routes the toolbar
 * menu to the base class's prepare and select handlers.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.HanziToPinyin;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.SearchUtil;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.android.widget.SearchView;
import com.hihonor.hivoice.R;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SearchRecordFragment extends RecordListBaseFragment {

    private static final String TAG = "SearchRecordListFragment";

    private RecordListViewModelEx mRecordListViewModel;
    private EditText mSearchViewEditText;
    /**
     * At most one task is tracked: a newer list cancels and replaces it, and the task clears this
     * field itself when it completes.
     */
    private HanziToPinyinTask mHanziToPinyinTask;
    private Context mContext;

    private MenuHolder mMenuHolder;

    private SearchView mSearchView;

    /**
     * Cancelling makes the background loop stop between items and keeps AsyncTask from calling
     * onPostExecute, so no re-search reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHanziToPinyinTask != null && !mHanziToPinyinTask.isCancelled()) {
            mHanziToPinyinTask.cancel(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HwLog.info(TAG, "onCreate");
        // Scoped to the activity, so this fragment reads the same list and flags as other
        // fragments of that activity.
        mRecordListViewModel =
                new ViewModelProvider(requireActivity()).get(RecordListViewModelEx.class);
        mContext = getContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HwLog.info(TAG, "onActivityCreated");
        // Bound to the view lifecycle, so each list change calls setSearchList only while the view
        // exists.
        mRecordListViewModel
                .getCurrentFileInfoList()
                .observe(
                        getViewLifecycleOwner(),
                        this::setSearchList
                );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HwLog.info(TAG, "onViewCreated");
        // Clearing first keeps a recreated view from stacking a second copy of the menu items.
        mHwToolbar.getMenu().clear();
        mHwToolbar.inflateMenu(getMenuResourceId());
        // The local holder is what the click lambda captures; mMenuHolder is the one
        // refreshOptionsMenu later re-prepares.
        MenuHolder holder = new MenuHolder(mHwToolbar.getMenu());
        mMenuHolder = holder;
        mHwToolbar.setOnMenuItemClickListener(item -> holder.onItemClick(item));
        mMenuHolder.prepareMenu();

        initSearchView(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        HwLog.info(TAG, "onStart");
        // The cache refresh gets a different argument when search was entered from the trash
        // screen.
        if (mRecordListViewModel != null && mRecordListViewModel.isTrashEnterSearchFlag()) {
            FileListCache.getInstance().refreshNow(3);
        } else {
            FileListCache.getInstance().refreshNow(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HwLog.info(TAG, "onResume");
        if (mSearchView == null || mRecordListViewModel == null) {
            return;
        }

        // In play-only mode the keyboard is not raised.
        if (UiMode.isPlayOnly(mRecordListViewModel.getUiMode())) {
            return;
        }

        // Focus and the soft keyboard are requested 200 ms after resume rather than at once; the
        // runnable re-checks the view before using it.
        mSearchView.postDelayed(
                () -> {
                    if (mSearchView == null) {
                        return;
                    }

                    mSearchView.requestFocus();
                    InputMethodManager imm =
                            AppUtils.getSystemService(InputMethodManager.class);
                    if (imm != null) {
                        imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
                    }
                },
                200L);
    }

    @Override
    protected void initActionBar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "initActionBar: activity is null");
            return;
        }

        if (mSearchView == null) {
            HwLog.warn(TAG, "mSearchView is null");
            return;
        }

        // Selection mode hides the search view and turns the toolbar into a selected-count title
        // with a cancel button that leaves selection mode.
        if (isSelectionMode()) {
            int count = mRecordListAdapter.selectItems().size();
            mSearchView.setVisibility(View.GONE);
            setSelectedTitle(count);

            mHwToolbar.setNavigationIcon(R.drawable.icsvg_public_toolbar_cancel);
            mHwToolbar.setNavigationOnClickListener(view -> cancelSelectionMode());
            mHwToolbar.setNavigationContentDescription(com.hihonor.soundrecorder.R.string.cancel);
        } else {
            // Outside selection mode the title is empty, or the trash title when search was
            // entered from the trash screen.
            getAppbarCompat().setTitle(mRecordListViewModel != null
                    && mRecordListViewModel.isTrashEnterSearchFlag()
                    ? getString(com.hihonor.soundrecorder.R.string.recently_deleted_menu_files)
                    : "");
            mHwToolbar.setNavigationIcon(com.hihonor.soundrecorder.R.drawable.recorder_toolbar);
            mHwToolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
            mHwToolbar.setNavigationContentDescription(
                    com.hihonor.soundrecorder.R.string.record_return_btn);
            mSearchView.setVisibility(View.VISIBLE);
        }

        // Both branches end by re-preparing the menu, so item visibility follows the mode just
        // set.
        refreshOptionsMenu();
        setSplitMenuWidth();
    }

    private void initSearchView(View view) {
        if (mContext == null) {
            HwLog.warn(TAG, "initSearchView: mContext is null");
            return;
        }

        if (view == null) {
            HwLog.warn(TAG, "initSearchView: view is null");
            return;
        }

        mSearchView = view.findViewById(com.hihonor.soundrecorder.R.id.search_view);
        if (mSearchView == null) {
            HwLog.warn(TAG, "initSearchView: mSearchView is null");
            return;
        }

        mSearchView.setSubmitButtonEnabled(false);

        // The framework SearchView keeps its text field private, so its id is looked up by
        // resource name; if none is found, the lookup yields null and no listeners are attached.
        int edtSrcTxtviewId =
                AppUtils.getResources()
                        .getIdentifier(
                                "android:id/search_src_text", null, null);
        mSearchViewEditText = mSearchView.findViewById(edtSrcTxtviewId);
        if (mSearchViewEditText == null) {
            return;
        }

        if (mSearchView != null) {
            mSearchView.setVisibility(View.VISIBLE);
        }

        new EditTextInputFilter(mContext, 83, null)
                .addTextInputListener(mSearchViewEditText);
        mSearchViewEditText.clearFocus();
        // Each text change is reported, with an extra event when the text is empty, then trimmed
        // and filtered against the view model's current list; submit is consumed and does nothing
        // more.
        mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                HwLog.info(TAG, "onQueryTextChange.");
                if (TextUtils.isEmpty(text)) {
                    SoundRecorderReporter.reportEvent(268);
                }

                doSearch(text.trim());
                SoundRecorderReporter.reportEvent(266);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return true;
            }
        });

        // Clearing the query with submit set fires onQueryTextChange with empty text, which
        // restores the full list; returning true suppresses the default close behaviour.
        mSearchView.setOnCloseListener(() -> {
            HwLog.info(TAG, "onClose.");
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                mSearchView.setQuery(null, true);
            }
            return true;
        });
    }

    /**
     * Filters right away with whatever pinyin fields the objects already hold. A non-empty list
     * also restarts the transliteration task so that only the newest list's result comes back to
     * reSearch.
     */
    private void setSearchList(List<FileInfo> fileInfoList) {
        int size = CollectionUtils.getSize(fileInfoList);
        if (size > 0) {
            // The array holds references, so the task writes into the same FileInfo objects the
            // view model lists.
            FileInfo[] change = new FileInfo[size];
            fileInfoList.toArray(change);
            if (mHanziToPinyinTask != null && !mHanziToPinyinTask.isCancelled()) {
                mHanziToPinyinTask.cancel(true);
            }
            mHanziToPinyinTask = new HanziToPinyinTask();
            mHanziToPinyinTask.execute(change);
        }

        doSearch(fileInfoList, getSearchName());
    }

    @Nullable
    private String getSearchName() {
        if (mSearchView == null) {
            return null;
        }

        return mSearchView.getQuery().toString().trim();
    }

    private void reSearch(List<FileInfo> fileInfoList) {
        doSearch(fileInfoList, getSearchName());
    }

    private void doSearch(String name) {
        if (mRecordListViewModel == null) {
            HwLog.warn(TAG, "doSearch: mRecordListViewModel is null");
            return;
        }

        doSearch(mRecordListViewModel.getCurrentFileInfoList().getValue(), name);
    }

    /**
     * Cases: null list shows nothing, null name shows the list as is, and an empty name shows the
     * full list in mode 0, moving a searching app bar to state 2. Any other name keeps the entries
     * SearchUtil matches and sets the count. For example, 5 files with 2 matches give mode 1,
     * count 2 and state 4; no matches give state 3 and an extra report event.
     */
    private void doSearch(List<FileInfo> fileInfoList, String name) {
        if (mRecordListAdapter == null) {
            return;
        }

        if (fileInfoList == null) {
            HwLog.warn(TAG, "doSearch: fileInfoList is null");
            onRecordListChanged(null);
            return;
        }

        if (name == null) {
            HwLog.warn(TAG, "doSearch: name is null");
            onRecordListChanged(fileInfoList);
            return;
        }

        HwLog.info(TAG, "doSearch: " + fileInfoList.size());
        if (name.isEmpty()) {
            mRecordListAdapter.changeListMode(0);
            if (mAppbarCompat.isSearching()) {
                mAppbarCompat.setSearchState(2);
            }
        } else {
            mRecordListAdapter.changeListMode(1);
            fileInfoList =
                    fileInfoList.stream()
                            .filter(info -> SearchUtil.isContainName(name, info))
                            .collect(Collectors.toList());
            if (fileInfoList.isEmpty()) {
                SoundRecorderReporter.reportEvent(269);
            }
            mAppbarCompat.setSearchNumber(fileInfoList.size());
            mAppbarCompat.setSearchState(fileInfoList.isEmpty() ? 3 : 4);
        }

        onRecordListChanged(fileInfoList);
    }

    @Override
    public void setNoRecordText() {
        if (mTextViewNoRecordText == null) {
            HwLog.warn(TAG, "setNoRecordText: mTextViewNoRecordText is null");
            return;
        }

        String text = getString(com.hihonor.soundrecorder.R.string.search_result_none);
        mTextViewNoRecordText.setText(text);
    }

    @Override
    protected int getListSize() {
        // Reports the total record count from the view model, not the filtered count, and 0
        // without a view model.
        return mRecordListViewModel != null ? mRecordListViewModel.getAllRecordListSize() : 0;
    }

    @Override
    protected void refreshOptionsMenu() {
        if (mMenuHolder != null) {
            mMenuHolder.prepareMenu();
        }
    }

    @Override
    protected void onSearchStateChange(int state) {
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        // The app bar stays expanded on the search screen.
        return false;
    }

    @Override
    public int getLayoutId() {
        return com.hihonor.soundrecorder.R.layout.search_record_files_container;
    }

    @Override
    public int getListLayoutId() {
        return com.hihonor.soundrecorder.R.layout.search_record_list;
    }

    @Override
    protected void updateNoRecordMarginBottomForAppBar() {
    }

    /**
     * Takes the FileInfo objects as varargs, fills their pinyin, first-letter and per-character
     * fields, and hands the same objects back as a list.
     */
    private class HanziToPinyinTask extends AsyncTask<FileInfo, Void, List<FileInfo>> {
        @Override
        @Nullable
        protected List<FileInfo> doInBackground(FileInfo... params) {
            HwLog.info(TAG, "run HanZiToPinyinTask " + Thread.currentThread().getName());
            // 16 is only an initial capacity; the list grows to fit every parameter.
            List<FileInfo> newList = new ArrayList<>(16);
            Collections.addAll(newList, params);
            if (isCancelled()) {
                return null;
            }

            return doChangeListToSortList(newList);
        }

        @Override
        protected void onPostExecute(List<FileInfo> result) {
            super.onPostExecute(result);
            // Cleared before re-searching, so a later list does not cancel a task that has already
            // finished.
            mHanziToPinyinTask = null;
            if (result != null) {
                reSearch(result);
            }
            HwLog.info(TAG, "run end HanZiToPinyinTask " + Thread.currentThread().getName());
        }

        @Nullable
        public List<FileInfo> doChangeListToSortList(List<FileInfo> oldList) {
            HwLog.info(TAG, "doChangeListToSortList");
            if (oldList == null) {
                return null;
            }

            HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
            for (FileInfo info : oldList) {
                String showName = info.getShowName();
                if (showName == null) {
                    continue;
                }

                transliterate(hanziToPinyin, info, showName);
                if (isCancelled()) {
                    HwLog.info(TAG, "cancel doChangeListToSortList");
                    return null;
                }
            }
            return oldList;
        }

        /**
         * Stores the whole name's lowercase transliteration plus one array slot per character. A
         * character whose transliteration is null or empty leaves its slot null and adds no
         * letter. For example, characters giving "X", "" and "Yz" produce the array ["x", null,
         * "yz"] and first letters "xy".
         */
        private void transliterate(HanziToPinyin hanziToPinyin, FileInfo info, String fileName) {
            // The caller already skips null names, so in practice this branch handles only the
            // empty name, resetting all three fields.
            if (fileName == null || fileName.isEmpty()) {
                info.setPinyin("");
                info.setFirstLetter("");
                info.setPinyinArray(new String[]{});
                return;
            }

            String name = hanziToPinyin.transliterate(fileName);
            // A null whole-name result leaves the previously stored pinyin untouched.
            if (name != null) {
                info.setPinyin(name.toLowerCase(Locale.ENGLISH));
            }
            // Sized to the name's char count, so each slot index matches the character's position
            // in the name.
            String[] pinyin = new String[fileName.length()];
            StringBuilder firstLetter = new StringBuilder(fileName.length());
            for (int i = 0; i < fileName.length(); i++) {
                name = hanziToPinyin.transliterate(String.valueOf(fileName.charAt(i)));
                if (name == null || name.isEmpty()) {
                    continue;
                }

                pinyin[i] = name.toLowerCase(Locale.ENGLISH);
                if (!pinyin[i].isEmpty()) {
                    firstLetter.append(pinyin[i].charAt(0));
                }
            }
            info.setFirstLetter(firstLetter.toString());
            info.setPinyinArray(pinyin);
        }
    }

    /**
     * Holds the one inflated toolbar Menu instance, so later refreshes re-prepare the same items
     * the click listener serves.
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
}

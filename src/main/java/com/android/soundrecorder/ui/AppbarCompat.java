/*
 * Wraps a screen's top bar, search view and recording list behind one abstract type, and create
 * picks either a plain toolbar variant or a collapsing app bar variant. Callers create it, then
 * call installViews with a container and a layout; this inflates the layout and finds the views.
 * Search is then driven through setSearchState, which sets list visibility, records the state and
 * notifies the listener set by setOnSearchStateChangedListener. State 1 means not searching, and
 * the toolbar variant also adds or removes a result-count header per state. As a lifecycle
 * observer it tracks whether the activity is resumed, so search focus can be refused while it is
 * not.
 */
package com.android.soundrecorder.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ListView;
import com.hihonor.android.widget.SearchView;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ViewKt;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwradiobutton.widget.HnRadioGroup;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A class collects all about views who is all need collapse.
 */
public abstract class AppbarCompat implements DefaultLifecycleObserver {
    private static final String TAG = "AppbarCompat";

    /**
     * Starts at 1, the idle value that isSearching treats as not searching.
     */
    protected int mSearchState = 1;

    /**
     * Set by onResume and cleared by onPause once the object is registered with a lifecycle; the
     * search focus listener reads it.
     */
    protected boolean mIsActivityResumed = false;

    protected Activity mActivity;

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        mIsActivityResumed = true;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        mIsActivityResumed = false;
    }

    /**
     * Create specific implementation according to the way of using android's framework.
     * @param activity current activity instance
     * @return new object
     */
    @NonNull
    public static AppbarCompat create(@NonNull Activity activity, boolean isAppbar) {
        // True picks the collapsing app bar variant and false picks the plain toolbar one.
        if (isAppbar) {
            return ActionBarImpl29.newInstance(activity);
        } else {
            return ToolbarImpl29.newInstance(activity);
        }
    }

    public HwToolbar getToolbar() {
        return mHwToolbar;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public HnRadioGroup getRadioGroup() {
        return mRadioGroup;
    }

    public ListView getListView() {
        return mListView;
    }
    /**
     * These are filled by a subclass's installViews, so the getters return null before that call.
     * The app bar variant never sets the search view.
     */
    protected HwToolbar mHwToolbar;
    protected HnRadioGroup mRadioGroup;
    protected SearchView mSearchView;
    protected ListView mListView;
    /**
     * Holds the last left inset given to displaySafeInsets; the toolbar variant applies it as
     * extra start padding when views are installed.
     */
    protected int mPaddingStart;
    protected HwScrollbarView mScrollbarView;

    /**
     * The constructor is private, so only the nested variants can extend this class, and instances
     * come only from create.
     */
    private AppbarCompat(@NonNull Activity activity) {
        mActivity = activity;
    }

    private static class ToolbarImpl29 extends AppbarCompat {
        private HwTextView mTvSearchResult;
        private View mSearchResultHeaderView;
        private View mListMaskLayer;

        private ToolbarImpl29(@NonNull Activity activity) {
            super(activity);
        }

        private static AppbarCompat newInstance(@NonNull Activity activity) {
            return new ToolbarImpl29(activity);
        }

        @Override
        public void installViews(@NonNull ViewGroup container, @LayoutRes int layoutRes) {
            // The base call is required by CallSuper but does nothing here.
            super.installViews(container, layoutRes);
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Attaching to the container at inflate time puts the layout in place before the ids
            // below are looked up.
            inflater.inflate(layoutRes, container, true);
            mHwToolbar = container.findViewById(R.id.toolbar);
            mSearchView = container.findViewById(R.id.search_view);
            mListView = container.findViewById(android.R.id.list);
            // Saving is disabled on the list here and on the search view in initSearchView, so the
            // framework does not save or restore their view state.
            mListView.setSaveEnabled(false);
            mScrollbarView = container.findViewById(R.id.scrollbar);
            // Inflated with the list as parent only for layout params and not attached; it is
            // added as a list header only in state 4.
            mSearchResultHeaderView = inflater.inflate(R.layout.searching_result, mListView, false);
            mTvSearchResult = mSearchResultHeaderView.findViewById(R.id.tv_search_result);
            HwScrollbarHelper.bindListView(mListView, mScrollbarView, false);
            ViewKt.setPaddingStart(mTvSearchResult, mPaddingStart);
            initSearchView();
        }

        private void initSearchView() {
            if (mSearchView == null) {
                return;
            }
            mSearchView.setSaveEnabled(false);
            // Padding is changed only when not searching, which matches displaySafeInsets leaving
            // the search view alone during a search.
            if (!isSearching()) {
                ViewKt.setPaddingStart(mSearchView, ViewKt.getDefaultPaddingStart(mActivity) + mPaddingStart);
            }
            // Add listener to expand and hide the search state view.
            mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                // revert focus operation if activity not resumed
                if (hasFocus && !mIsActivityResumed) {
                    // Focus gained while the activity is not resumed is dropped, so search is
                    // never entered in the background.
                    mSearchView.clearFocus();
                    return;
                }
                // Only a focus gain from the idle state moves to state 2. Losing focus never
                // leaves search here; state 1, set by tryCloseSearch or a caller, does.
                if (isSearching()) {
                    return;
                }
                if (hasFocus) {
                    setSearchState(2);
                }
            });
        }

        @Override
        public void displaySafeInsets(int leftInset) {
            super.displaySafeInsets(leftInset);
            // Both views are null before installViews, and the search view also when the layout
            // lacks it, hence the Optional guards.
            Optional.ofNullable(mTvSearchResult).ifPresent(it -> {
                ViewKt.setPaddingStart(it, leftInset);
            });

            Optional.ofNullable(mSearchView)
                    .filter(it -> !isSearching()).ifPresent(it -> {
                ViewKt.setPaddingStart(it, ViewKt.getDefaultPaddingStart(mActivity) + leftInset);
                // The left inset is added to both start and end padding, on top of the default
                // padding for each side.
                ViewKt.setPaddingEnd(it, ViewKt.getDefaultPaddingEnd(mActivity) + leftInset);
            });
        }

        @Override
        public void setTitle(CharSequence title) {
            mHwToolbar.setTitle(title);
        }

        @Override
        public void setSearchNumber(int number) {
            // Zero clears the text instead of using the plural string. For example, 3 selects the
            // plural form for 3 and formats 3 into it.
            if (number == 0) {
                mTvSearchResult.setText("");
            } else {
                String displayContent = mActivity.getResources().getQuantityString(
                        R.plurals.search_result_exist, number, number);
                mTvSearchResult.setText(displayContent);
            }
        }

        @Override
        public void setSearchState(int status) {
            // The switch runs even when the base returned early for an unchanged state, so the
            // header is re-added or re-removed every call.
            super.setSearchState(status);
            switch (status) {
                case 1:
                    if (mSearchView != null) {
                        mSearchView.clearFocus();
                        // Focus is cleared first and the query is then emptied without submitting
                        // it, which returns the field to idle.
                        mSearchView.setQuery("", false);
                    }
                    removeSearchResultHeaderView();
                    if (mListMaskLayer != null) {
                        mListMaskLayer.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    removeSearchResultHeaderView();
                    if (mListMaskLayer != null) {
                        mListMaskLayer.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    removeSearchResultHeaderView();
                    if (mListMaskLayer != null) {
                        mListMaskLayer.setVisibility(View.GONE);
                    }
                    break;
                // State 4 is the only state that adds the result header; every other state removes
                // it, and only state 2 shows the mask.
                case 4:
                    addSearchResultHeaderView();
                    if (mListMaskLayer != null) {
                        mListMaskLayer.setVisibility(View.GONE);
                    }
                    break;
                default:
                    HwLog.warn(TAG, "setSearchState: unknown state");
            }
        }

        @Override
        public boolean tryCloseSearch() {
            // Returns whether a search was closed, so false means there was nothing to close.
            if (isSearching()) {
                setSearchState(1);
                return true;
            }
            return false;
        }

        private void addSearchResultHeaderView() {
            // A tag on the header records whether it is attached, so repeated calls never add it
            // twice and removal only acts when it is present.
            if (!AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mSearchResultHeaderView.setTag(R.id.is_header_view, Boolean.TRUE);
                mListView.addHeaderView(mSearchResultHeaderView);
                if (mListView.areHeaderDividersEnabled()) {
                    mListView.setHeaderDividersEnabled(false);
                }
            }
        }

        private void removeSearchResultHeaderView() {
            if (AppUtils.isTrue(mSearchResultHeaderView.getTag(R.id.is_header_view))) {
                mListView.removeHeaderView(mSearchResultHeaderView);
                mSearchResultHeaderView.setTag(R.id.is_header_view, Boolean.FALSE);
            }
        }
    }

    private static class ActionBarImpl29 extends AppbarCompat {
        private HwExpandedAppbarController mAppbarController;

        private ActionBarImpl29(@NonNull Activity activity) {
            super(activity);
            // The controller exists from construction, so setTitle can be forwarded to it even
            // before installViews.
            mAppbarController = new HwExpandedAppbarController(activity);
        }

        private static AppbarCompat newInstance(@NonNull Activity activity) {
            return new ActionBarImpl29(activity);
        }

        @Override
        public void setTitle(CharSequence title) {
            mAppbarController.setTitle(title);
        }

        @Override
        public void installViews(@NonNull ViewGroup container, @LayoutRes int layoutRes) {
            super.installViews(container, layoutRes);
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // The controller's root layout is inflated into the container first, and the caller's
            // layout is then installed as its content inside that root.
            View rootContainer = inflater.inflate(mAppbarController.getLayoutRes(2), container);
            mAppbarController.setContentView(layoutRes, rootContainer);

            mAppbarController.getAppbar().setBackgroundColor(AppUtils.getResources().getColor(
                    com.hihonor.hivoice.R.color.magic_color_bg_cardview));
            // On every insets pass the app bar's top margin is set to the top system-bar inset,
            // and the insets are passed on unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(mAppbarController.getAppbar(), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    final ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        mlp.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                    }
                    return insets;
                }
            });


            // Hide old toolbar
            View toolbar = container.findViewById(R.id.toolbar);
            // The caller's layout carries its own toolbar; it is hidden and the controller's
            // toolbar becomes the activity's action bar instead.
            toolbar.setVisibility(View.GONE);

            View list = container.findViewById(android.R.id.list);
            mHwToolbar = mAppbarController.getToolbar();
            mActivity.setActionBar(mHwToolbar);
            mListView = (ListView) list;

            // The tab layout is inflated without a parent and given to the controller as the
            // header that follows the collapsing bar.
            View followedHeaderView = inflater.inflate(R.layout.dashboard_tabs, null);
            mAppbarController.setupFollowHeaderView(followedHeaderView);
            mAppbarController.setupScrollableView(mListView);
            // Only this variant sets mRadioGroup; in the toolbar variant getRadioGroup returns
            // null.
            mRadioGroup = container.findViewById(R.id.rg_viewpager);
            mScrollbarView = container.findViewById(R.id.scrollbar);
            mAppbarController.setBlurContentView(container.getRootView());
            HwScrollbarHelper.bindListView(mListView, mScrollbarView, false);
            mListView.setSaveEnabled(false);
        }

        @Override
        public void displaySafeInsets(int leftInset) {
            super.displaySafeInsets(leftInset);
        }

        @Override
        public void setOnDragListener(BiConsumer<Integer, Integer> consumer) {
            // The caller's BiConsumer is adapted to the controller's drag listener through a
            // method reference.
            mAppbarController.setOnDragListener(consumer::accept);
        }

        @Override
        public int getCurrentVisibleHeight() {
            return mAppbarController.getCurrentVisibleHeight();
        }

        @Override
        public int getMinVisibleHeight() {
            return mAppbarController.getMinVisibleHeight();
        }

        /**
         * Only the base behaviour applies here: list visibility, the state record and the
         * notification, with no header or mask handling.
         */
        @Override
        public void setSearchState(int status) {
            super.setSearchState(status);
        }

        @Override
        public void setSearchNumber(int number) {

        }

        /**
         * Always false, so this variant never reports closing a search.
         */
        @Override
        public boolean tryCloseSearch() {
            return false;
        }
    }

    /**
     * The toolbar variant keeps these zero defaults because it has no collapsing bar.
     */
    public int getCurrentVisibleHeight() {
        return 0;
    }

    public int getMinVisibleHeight() {
        return 0;
    }

    public void setOnDragListener(BiConsumer<Integer, Integer> consumer) {
    }
    public abstract void setTitle(CharSequence title);

    @CallSuper
    public void installViews(@NonNull ViewGroup container, @LayoutRes int layoutRes) {
    }

    public void setSearchNumber(int number) {
    }

    /**
     * List visibility is applied before the equality check, so a repeated state still shows or
     * hides the list; only a change records the state and calls the listener. For example, 3 hides
     * the list, while 1, 2 and 4 show it.
     */
    @CallSuper
    public void setSearchState(int status) {
        if (mListView != null) {
            if (status != 3) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
        }
        HwLog.info(TAG, "setSearchState: " + status);
        if (mSearchState == status) {
            return;
        }
        mSearchState = status;
        // The listener is called without a null check, so it must be set before the first state
        // change.
        mSearchStateChangedListener.accept(status);
    }

    public boolean tryCloseSearch() {
        return false;
    }

    public void setOnSearchStateChangedListener(Consumer<Integer> stateChangedListener) {
        mSearchStateChangedListener = stateChangedListener;
    }

    /**
     * Any state other than 1 counts as searching.
     */
    public boolean isSearching() {
        return mSearchState != 1;
    }

    /**
     * True only when the state is neither 1 nor 2, which leaves 3 and 4 among the values
     * setSearchState handles.
     */
    public boolean isMatchState() {
        return mSearchState != 1 && mSearchState != 2;
    }

    /**
     * The base only records the inset. Subclasses apply it to their own views, and the toolbar
     * variant reuses it when it installs views.
     */
    public void displaySafeInsets(int leftInset) {
        mPaddingStart = leftInset;
    }

    private Consumer<Integer> mSearchStateChangedListener;
}

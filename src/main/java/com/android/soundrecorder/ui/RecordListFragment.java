/*
 * Main recordings list screen built on RecordListBaseFragment; it reads list 2 of FileListCache
 * and reloads it on every start. A configuration-change receiver is registered on the activity in
 * onCreate and removed in onDestroy. On each change it reapplies the orientation, updates the
 * column system and relayouts the list. The menu goes through the activity options menu:
 * refreshOptionsMenu invalidates it, and the options callbacks forward to the base class. For an
 * empty list, setNoRecordText picks a message by the current tab. In China release builds, tabs 2
 * and 3 can add a tappable link that opens a recording settings screen, with fallbacks.
 */
package com.android.soundrecorder.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.hivoice.R;
import com.hihonor.soundrecorder.compat.ColumnSystemExt;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

import java.util.List;

public class RecordListFragment extends RecordListBaseFragment {

    private RecordListViewModelEx mRecordListViewModel;

    /**
     * Lives as long as the fragment; it is registered on the activity for the time between
     * onCreate and onDestroy.
     */
    private BroadcastReceiver configurationChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, as is any broadcast that arrives while the activity is
            // finishing.
            if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            ActivityUtils.applyOrientation(getActivity());
            // The column system is updated only when the base class has created one.
            if (mHwColumnSystem != null) {
                ColumnSystemExt.updateColumnSystemConfiguration(mHwColumnSystem, getActivity());
            }

            // A new layout pass lets the list measure itself under the new configuration.
            if (getAppbarCompat() != null && getAppbarCompat().mListView != null) {
                getAppbarCompat().mListView.requestLayout();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        // The receiver is registered on the activity, so onDestroy has to unregister it on that
        // same activity.
        getActivity().registerReceiver(configurationChangedBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        FileListCache.getInstance().refreshNow(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configurationChangedBroadcastReceiver != null) {
            getActivity().unregisterReceiver(configurationChangedBroadcastReceiver);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn("RecordListFragment", "onActivityCreated: activity is null");
            return;
        }
        // setNoRecordText reads this field, so it must not run before this point. The activity
        // scope shares the instance with other fragments of the same activity.
        mRecordListViewModel = new ViewModelProvider(activity).get(RecordListViewModelEx.class);
        mRecordListViewModel.getCurrentFileInfoList().observe(getViewLifecycleOwner(), this::onRecordListChanged);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initActionBar() {
        Activity activity = getActivity();
        if (activity == null) {
            HwLog.warn("RecordListFragment", "initActionBar: activity is null");
            return;
        }

        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        // With no context the cancel icon is null.
        Drawable cancelIcon =  getContext() != null ?
                getResources().getDrawable(R.drawable.icsvg_public_toolbar_cancel, getContext().getTheme()) : null;
        // The selection state, cancel icon and a listener that cancels selection mode are all
        // passed to ActionBarEx.setStartIcon.
        ActionBarEx.setStartIcon(actionBar, mHwToolbar, isSelectionMode(), cancelIcon,
                view -> cancelSelectionMode());
        // In selection mode the title shows the selected count and the home-as-up arrow is hidden.
        // Otherwise the app name is shown and the start button container is displayed.
        if (isSelectionMode()) {
            setSelectedTitle(mRecordListAdapter.selectItems().size());
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            getAppbarCompat().setTitle(getResources().getString(R.string.app_name));
            showStartBtnContainer();
        }
        // The menu is rebuilt by invalidation and then the split menu width is set.
        refreshOptionsMenu();
        setSplitMenuWidth();
    }

    @Override
    public void setNoRecordText() {
        // This can run before the no-record text view exists; in that case it only logs.
        if (mTextViewNoRecordText == null) {
            HwLog.warn("RecordListFragment", "setNoRecordText: mTextViewNoRecordText is null");
            return;
        }

        String initData;
        int currentPageIndex = mRecordListViewModel.getCurrentTabIndex();
        // Outside China release builds, every tab gets the same plain no-record message and no
        // link.
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            initData = getString(com.hihonor.soundrecorder.R.string.no_record_file);
            mTextViewNoRecordText.setText(initData);
            return;
        }
        // Both installation checks run before the switch, whatever the tab.
        boolean isInstallRecordAssistant = IntentUtils.isAppInstalled(getContext(), "com.hihonor.recordassistant");
        boolean isInstallPhoneRecorder = IntentUtils.isAppInstalled(getContext(), "com.hihonor.phone.recorder");
        // Tabs 0 and 1 show the plain message. Tab 2 covers call recordings and tab 3 covers app
        // recordings. Any other index leaves the text as it was.
        switch (currentPageIndex) {
            case 0:
            case 1:
                initData = getString(com.hihonor.soundrecorder.R.string.no_record_file);
                mTextViewNoRecordText.setText(initData);
                break;
            case 2:
                String clickTip = getString(com.hihonor.soundrecorder.R.string.no_app_record_click_tip);
                String needCallRecord = getString(com.hihonor.soundrecorder.R.string.no_app_call_record_tip, clickTip);
                String noAiCallRecord = getString(
                        com.hihonor.soundrecorder.R.string.no_app_call_record_and_no_ai_as_assistant_tip);
                if (isInstallPhoneRecorder) {
                    StringBuilder stringBuilder = new StringBuilder(needCallRecord);
                    // clickTip is the same string that was inserted into needCallRecord. It is
                    // passed so that setClickableSpan can attach the span to that part of the
                    // message.
                    SpannableString noRecordTip = new SpannableString(stringBuilder);
                    CopyRightHelper.getInstance().setClickableSpan(getActivity(), noRecordTip, clickTip,
                       new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    "com.hihonor.phone.recorder",
                                    "com.android.phone.recorder.autorecord.AutoRecordCall"));
                            // The link tries three targets in order: the recorder component, then
                            // the phone call feature settings screen, then the system settings
                            // app. Any exception from startActivity moves on to the next target.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                HwLog.info("RecordListFragment", "Primary activity not found activity name.");
                                intent.setComponent(new ComponentName("com.android.phone",
                                        "com.android.phone.MSimCallFeaturesSetting"));
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    HwLog.info("RecordListFragment", "Backup activity not found activity name.");
                                    AppUtils.startSystemApp("com.android.settings", getActivity());
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link keeps the span's draw state but without an underline.
                            ds.setUnderlineText(false);
                        }
                    });
                    mTextViewNoRecordText.setText(noRecordTip);
                    // Without LinkMovementMethod the TextView would not send taps to the
                    // ClickableSpan.
                    mTextViewNoRecordText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Without the recorder package, the tab shows a plain hint with no link.
                    StringBuilder stringBuilder = new StringBuilder(noAiCallRecord);
                    SpannableString noRecordTip = new SpannableString(stringBuilder);
                    mTextViewNoRecordText.setText(noRecordTip);
                }
                break;
            case 3:
                String clickTipApp = getString(com.hihonor.soundrecorder.R.string.no_app_record_click_tip);
                String needCallRecordApp = getString(com.hihonor.soundrecorder.R.string.no_app_record_tip, clickTipApp);
                String noAiCallRecordApp = getString(
                        com.hihonor.soundrecorder.R.string.no_app_record_and_no_ai_as_assistant_tip);
                // This repeats the tab 2 pattern. The link is added only when the assistant
                // package is installed.
                if (isInstallRecordAssistant) {
                    StringBuilder stringBuilder = new StringBuilder(needCallRecordApp);
                    SpannableString noRecordTip = new SpannableString(stringBuilder);
                    CopyRightHelper.getInstance().setClickableSpan(getActivity(), noRecordTip,
                            clickTipApp, new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    "com.hihonor.recordassistant",
                                    "com.hihonor.recordassistant.activity.AppCallRecordActivity"));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                HwLog.info("RecordListFragment", "Primary activity not found activity name. ");
                                // The fallback stays in the same package but opens a different
                                // activity, before falling back to system settings.
                                intent.setComponent(new ComponentName(
                                        "com.hihonor.recordassistant",
                                        "com.hihonor.recordassistant.activity.AiCallActivity"));
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    HwLog.info("RecordListFragment", "Backup activity not found activity name.");
                                    AppUtils.startSystemApp("com.android.settings", getActivity());
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    });
                    mTextViewNoRecordText.setText(noRecordTip);
                    mTextViewNoRecordText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Without the assistant package, the tab shows a plain hint with no link.
                    StringBuilder stringBuilder = new StringBuilder(noAiCallRecordApp);
                    SpannableString noRecordTip = new SpannableString(stringBuilder);
                    mTextViewNoRecordText.setText(noRecordTip);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isAppbarCollapsePermitted() {
        return true;
    }

    @Override
    protected void updateNoRecordMarginBottomForAppBar() {
        // The empty-list tips move up by the app bar's height offset. Nothing changes if the
        // parent is not a RelativeLayout.
        ViewGroup.LayoutParams layoutParams = mTextViewNoRecordTips.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.bottomMargin = mAppBarHeightOffset;
            mTextViewNoRecordTips.setLayoutParams(lp);
        }
    }

    @Override
    protected int getListSize() {
        List<FileInfo> listFiles = FileListCache.getInstance().getFileList(2);
        // Reads the fixed list 2, the same one that onStart refreshes. A missing list counts as 0.
        return listFiles == null ? 0 : listFiles.size();
    }

    @Override
    protected void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            // Invalidation makes the system call onCreateOptionsMenu and onPrepareOptionsMenu
            // again.
            activity.invalidateOptionsMenu();
        }
        // The toolbar's bottom margin is reset after every menu refresh.
        setHwToolbarBottomMargin();
    }

    @Override
    protected void onSearchStateChange(int newState) {
    }

    @Override
    public int getLayoutId() {
        return com.hihonor.soundrecorder.R.layout.record_list_container;
    }

    @Override
    public int getListLayoutId() {
        return com.hihonor.soundrecorder.R.layout.record_list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (inflater != null) {
            // The menu is inflated only when an inflater is supplied.
            inflater.inflate(getMenuResourceId(), menu);
        }

        // This listener runs once: it removes itself on the first layout after the menu is
        // inflated, then traverses the decor view, which is only complete once the toolbar has
        // been laid out.
        mHwToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHwToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                traversalView(getActivity().getWindow().getDecorView());
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        HwLog.info("RecordListFragment", "onPrepareOptionsMenu");
        // Menu item visibility is delegated to the shared base logic.
        prepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Item handling is delegated to the base class, whose return value reports whether the
        // item was consumed.
        return handleOptionsItemSelected(item);
    }
}

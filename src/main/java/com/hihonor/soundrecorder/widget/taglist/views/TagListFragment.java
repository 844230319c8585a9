/*
 * Shows the tags of one recording in a list, keeps the tag reached by playback highlighted and
 * scrolled into view, and lets the user rename a tag, attach a picture to it or delete it. Tag
 * data lives in the shared TagRepo singleton: refresh asks it to sync for the current file path,
 * item clicks read from it by list position, and onDelete removes from it, each followed by a
 * redraw of the TagAdapter. A runnable on the main looper polls PlayController from onResume until
 * onPause. Renaming builds a fresh AlertDialog per click; its edit text, camera thumbnail and
 * click handler share mRenameEditText, mCurHandleTag and mTemBitmap with onActivityResult. Root
 * padding follows the column system and the UI mode published by the activity's view model.
 */
package com.hihonor.soundrecorder.widget.taglist.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.soundrecorder.PlayController;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.VisualRecorderUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.compat.ColumnSystemExt;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TagListFragment extends ListFragment implements TagAdapter.Callback {
    private static final String TAG = "TagListFragment";
    /**
     * Read once when the class loads, defaulting to false; when false, every picture-tag path is
     * skipped: the camera view in the dialog, picture reset and delete on dialog buttons, and the
     * activity result handling.
     */
    private static final boolean IS_SUPPORT_PIC_TAG = SystemPropertiesEx.getBoolean("ro.build.soundrecorder.imgtag"
            , false);
    private TagAdapter mTagAdapter;
    private String mCurFilePath = "";
    private AlertDialog mTagRenameDialog;
    private HwEditText mRenameEditText;
    /**
     * True when the last poll saw playback running, so the stopped branch clears the highlight and
     * redraws once instead of on every 800 ms poll.
     */
    private boolean mIsEndLoopUpdated = true;
    private ListView mScrollView;
    private HnBlurBasePattern mHnBlurBasePattern;
    private HwScrollbarView scrollbarView;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tag whose picture capture is in progress; set by the camera click and read and cleared by
     * onActivityResult.
     */
    private MultiTag mCurHandleTag;
    private boolean mIsTakingPicture;
    /**
     * Picks which of three event ids reportEventByScene sends (0, 1 or 2) and is returned by
     * getScene; starts at 1.
     */
    private int mCurrentScene = 1;
    /**
     * Last thumbnail shown in the rename dialog; restored when a new capture produces no bitmap,
     * and cleared when the tag has no picture or its picture was marked deleted.
     */
    private Bitmap mTemBitmap = null;
    /**
     * Click handler for the dialog's camera area; it holds the tag and fragment only weakly, and
     * if either has been collected the click does nothing.
     */
    private static class CameraOnClickListener implements View.OnClickListener {
        private WeakReference<MultiTag> tagWrapper;
        private WeakReference<TagListFragment> contextWrapper;
        private HwImageView cameraView;

        private CameraOnClickListener(MultiTag tag, TagListFragment context, HwImageView cameraView) {
            this.tagWrapper = new WeakReference<>(tag);
            this.contextWrapper = new WeakReference<>(context);
            this.cameraView = cameraView;
        }

        @Override
        public void onClick(View view) {
            MultiTag tag = tagWrapper.get();
            TagListFragment context = contextWrapper.get();
            if (tag == null || context == null) {
                return;
            }
            // Recorded before the capture starts so that onActivityResult knows which tag's
            // picture to reload, and so that setTakingPicture below can forward the flag to this
            // tag.
            context.mCurHandleTag = tag;
            context.hideSoftInput();
            tag.getPicTag().setContext(context.getActivity());
            tag.getPicTag().doActualWork(cameraView, tag.getCurFile());
            context.setTakingPicture(tag.getPicTag().isTakingPicture());
        }

    }

    /**
     * Builds the tag's thumbnail on a background thread; onPostExecute, on the main thread, puts
     * it into the open dialog's camera image and keeps it as the fallback bitmap.
     */
    private static class AsyncPicLoader extends AsyncTask<Void, Void, Bitmap> {
        WeakReference<MultiTag> tagWrapper;
        WeakReference<TagListFragment> fragmentWrapper;

        /**
         * async pic loader async task
         * @param tag tag
         * @param fragment fragment
         */
        AsyncPicLoader(MultiTag tag, TagListFragment fragment) {
            this.tagWrapper = new WeakReference<>(tag);
            this.fragmentWrapper = new WeakReference<>(fragment);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            HwLog.debug(TAG, "run Bitmap " + Thread.currentThread().getName());
            MultiTag tag = tagWrapper.get();
            if (tag == null) {
                return null;
            }
            return tag.getPicTag().buildThumbnail(0);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            TagListFragment fragment = fragmentWrapper.get();
            // The fragment may be gone or the dialog never built by the time loading finishes; in
            // either case the bitmap is dropped.
            if (fragment != null && fragment.mTagRenameDialog != null) {
                HwImageView cameraView = fragment.mTagRenameDialog.findViewById(R.id.img_camera);
                if (cameraView != null) {
                    cameraView.setImageBitmap(bitmap);
                }
                fragment.mTemBitmap = bitmap;
            }
            HwLog.debug(TAG, "run end Bitmap " + Thread.currentThread().getName());
        }
    }

    /**
     * Polling loop on the main looper. While playing it fetches the tags adjacent to the playback
     * position, highlights one through jumpActiveTagIfNeed and polls again after 500 ms; while
     * stopped it clears the active time once and polls every 800 ms. onResume starts it and
     * onPause removes pending runs.
     */
    private Runnable mJumpToTagRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayController.getInstance().isPlaying()) {
                MultiTag tagLeft = null;
                MultiTag tagRight = null;
                long currentPlayingTime = PlayController.getInstance().getPlayingPosition();
                int leftPos = 0;
                int rightPos = 0;
                AdjacentTags adjacentTags = TagRepo.INSTANCE.getAdjacentTags(currentPlayingTime);
                if (adjacentTags.getLeft() != null) {
                    tagLeft = adjacentTags.getLeft();
                    leftPos = adjacentTags.getLeftPosition();
                } else if (adjacentTags.getRight() != null) {
                    tagRight = adjacentTags.getRight();
                    rightPos = adjacentTags.getRightPosition();
                } else {
                    HwLog.info(TAG, "Just has 1 tag, will not jump to a tag.");
                }
                // The left tag takes priority, because the right one is only read when there is no
                // left tag; with neither, tag is null and jumpActiveTagIfNeed returns at once.
                MultiTag tag = tagLeft != null ? tagLeft : tagRight;
                int tagPos = 0;
                if (tagLeft != null) {
                    tagPos = leftPos;
                } else if (tagRight != null) {
                    tagPos = rightPos;
                }
                jumpActiveTagIfNeed(tag, tagPos);
                mIsEndLoopUpdated = true;
                mMainHandler.postDelayed(mJumpToTagRunnable, 500);
            } else {
                if (mIsEndLoopUpdated) {
                    mIsEndLoopUpdated = false;
                    mTagAdapter.setCurrentActiveTime(0);
                    notifyDataSetChanged();
                }
                mMainHandler.postDelayed(mJumpToTagRunnable, 800);
            }
        }
    };

    /**
     * Highlights a tag by setting the adapter's active time to the tag's start, but only when that
     * time differs from the current one and playback has reached the tag's start, so a tag ahead
     * of the position waits until it is reached. A row outside the visible range is then scrolled
     * into view.
     */
    private void jumpActiveTagIfNeed(MultiTag tag, int position) {
        if (tag == null) {
            return;
        }

        long currentPlayingTime = PlayController.getInstance().getPlayingPosition();
        long tagEntityTime = tag.getStartInSession();
        if (mTagAdapter.getCurrentActiveTime() != tagEntityTime && currentPlayingTime >= tagEntityTime) {
            mTagAdapter.setCurrentActiveTime(tag.getStartInSession());
            notifyDataSetChanged();
            ListView trackList = getListView();
            if (trackList.getChildCount() > 0) {
                int listViewHeight = trackList.getHeight();
                int firstVisibleRowHeight = trackList.getChildAt(0).getMeasuredHeight();

                if (position < trackList.getFirstVisiblePosition() || position > trackList.getLastVisiblePosition()) {
                    int destScrollPosition = position;
                    // Places the row so the rows from it to the end fill the bottom of the list.
                    // Example: height 1000, 10 rows, row height 100, position 8 gives 1000 - 2*100
                    // = 800 px from the top; with 20 rows and position 0 the result is negative
                    // and is clamped to 0.
                    int destHeight = listViewHeight - ((mTagAdapter.getCount() - destScrollPosition) * firstVisibleRowHeight);
                    trackList.smoothScrollToPositionFromTop(destScrollPosition, destHeight > 0 ? destHeight : 0, 500);
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * new TagListPage
     *
     * @param filePath file path of the recording
     * @return fragment
     */
    public static TagListFragment newInstance(String filePath) {
        TagListFragment fragment = new TagListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("play_id", filePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View mRootView;
    private int mUiMode;
    private HwColumnSystem mHwColumnSystem;
    private RecordListViewModelEx mRecordListViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHwColumnSystem = new HwColumnSystem(getContext(), 0);
        // The view model is scoped to the activity so its UI mode data is shared; on
        // IllegalArgumentException the field stays null and onViewCreated skips observing UI mode.
        try {
            mRecordListViewModel = ViewModelProviders
                    .of(getActivity())
                    .get(RecordListViewModelEx.class);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "IllegalArgument when get mRecordListViewModel");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only here, so insets passed to displaySafeInsets before this
        // point are applied now from the stored fields.
        mTagAdapter = new TagAdapter(getActivity(), this);
        mTagAdapter.setDisplaySafeInsets(mItemPaddingLeft, mItemPaddingRight);
        setListAdapter(mTagAdapter);
        if (getArguments() != null) {
            mCurFilePath = getArguments().getString("play_id");
        }
        // Listeners go on the list first; refresh then needs mCurFilePath, which was read from the
        // arguments just above.
        addListeners();
        refresh();
        notifyDataSetChanged();
        HwLog.debug(TAG, "Init Finished !");
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Binds the list to the blur pattern again each time this fragment becomes shown with its
        // menu visible, because onCreateView only binds when that is already true.
        if (!this.isHidden() && this.isMenuVisible()) {
            HnPatternHelper.bindListView(mScrollView, mHnBlurBasePattern, scrollbarView, false);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_tag_list, container, false);
        mScrollView = view.findViewById(android.R.id.list);
        scrollbarView = view.findViewById(R.id.scrollbar);
        // 获取模糊视图，并绑定滚动视图。
        View hnBlurPattern = container.getRootView().findViewById(R.id.hn_blur_pattern);
        if (hnBlurPattern instanceof HnBlurBasePattern) {
            mHnBlurBasePattern = (HnBlurBasePattern) hnBlurPattern;
            // Top blur is turned off, and the view is given the pattern's padding and bottom
            // background colour.
            mHnBlurBasePattern.setTopBlurEnabled(false);
            mHnBlurBasePattern.setPaddingForView(mScrollView);
            mHnBlurBasePattern.setBottomOriginalBackground(new ColorDrawable(
                    getResources().getColor(R.color.magic_color_bg_cardview)));
            if (!this.isHidden() && this.isMenuVisible()) {
                HnPatternHelper.bindListView(mScrollView, mHnBlurBasePattern, scrollbarView, false);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view.findViewById(R.id.tag_root_view);
        HwScrollbarView scrollbarView = view.findViewById(R.id.scrollbar);
        if (scrollbarView != null) {
            HwScrollbarHelper.bindListView(getListView(), scrollbarView);
        }

        // A zero left safe inset selects the plain divider; any other value selects the curve
        // divider.
        if (ScreenUtils.getDisplaySafeInsets().left == 0) {
            getListView().setDivider(getResources().getDrawable(R.drawable.divider_magic, getContext().getTheme()));
        } else { // Curve
            getListView().setDivider(getResources()
                    .getDrawable(R.drawable.divider_magic_curve, getContext().getTheme()));
        }
        if (mRecordListViewModel != null) {
            mRecordListViewModel.getUiModeLiveData().observe(getViewLifecycleOwner(), this::onUiModeChanged);
        }
        updateWidthByScreenWidth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHwColumnSystem.updateConfigation(getContext());
        updateWidthByScreenWidth();
    }

    private void onUiModeChanged(@Nullable Integer mode) {
        if (mode == null) {
            return;
        }
        mUiMode = mode;
        updateWidthByScreenWidth();
    }

    /**
     * When the column system splits the screen and the UI is not in list-play mode (or is
     * editing), pads the root equally on both sides. Example: window 2000, suggested width 1200,
     * detail padding 48 and toolbar margin 32 give (2000-1200-48-32)/2 = 360 px per side,
     * truncated to int. In any other case the padding is reset to zero.
     */
    private void updateWidthByScreenWidth() {
        if (mRootView == null) {
            return;
        }
        Context context = getContext();
        // False only in list-play mode while not editing.
        boolean notLargeScreenListPlay = !UiMode.isListPlay(mUiMode) || UiMode.isEditing(mUiMode);
        if (ColumnSystemExt.isSplitToMultiScreen(mHwColumnSystem) && (context != null) && notLargeScreenListPlay) {
            int width = mHwColumnSystem.getSuggestWidth();
            float tagDetailPadding = AppUtils.getDimenByAttributeId(context, 33620168, 0);
            float toolbarMargin = AppUtils.getDimenByAttributeId(context, 33620170, 0);
            int paddingVal = (int) ((ScreenUtils.getWindowWidth()
                    - width
                    - tagDetailPadding
                    - toolbarMargin) / 2);
            mRootView.setPaddingRelative(paddingVal, 0, paddingVal, 0);
        } else {
            mRootView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * notify data set changed
     */
    public void notifyDataSetChanged() {
        // Compares thread ids only to log the error; the adapter is notified either way.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            HwLog.error(TAG, "Invalid call from non-UI thread !");
        }
        if (mTagAdapter != null) {
            mTagAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToLastAddedTag() {
        // The list scrolls to the position TagRepo reports for the most recently added tag.
        getListView().smoothScrollToPosition(TagRepo.INSTANCE.getLatestAddPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the rename field still has focus, the keyboard is shown again after 200 ms.
        if (mRenameEditText != null && mRenameEditText.hasFocus()) {
            mRenameEditText.postDelayed(this::showSoftInput, 200);
        }
        mMainHandler.post(mJumpToTagRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMainHandler.removeCallbacks(mJumpToTagRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rename dialog still open when the view goes is dismissed.
        if (mTagRenameDialog != null) {
            mTagRenameDialog.dismiss();
        }
    }

    private void onRename(MultiTag tag) {
        if (tag == null) {
            return;
        }
        Activity activity = getActivity();
        // The dialog is only built when the fragment has an activity and keyguard does not
        // restrict input; each call builds a new dialog and replaces mTagRenameDialog.
        if (activity != null && !AppUtils.inKeyguardRestrictedInputMode()) {
            mTagRenameDialog = configRenameDialog(tag);
            setRenameDialogView(tag);
            if (!mTagRenameDialog.isShowing() && !activity.isFinishing()) {
                mTagRenameDialog.show();
            }
            // Argument order maps to scenes as first for scene 0, second for scene 2 and third for
            // scene 1.
            reportEventByScene(259, 283, 314);
        }
    }

    /**
     * Cancel and dismissal by back/outside both undo picture changes on the tag and hide the
     * keyboard; only OK commits the text, the picture deletion and the voice mark rename.
     */
    private AlertDialog configRenameDialog(MultiTag tag) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_tag)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (IS_SUPPORT_PIC_TAG) {
                        tag.getPicTag().reset();
                        notifyDataSetChanged();
                    }
                    hideSoftInput();
                })
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    String oldName = tag.getTextTag().getContent();
                    String newName = mRenameEditText.getText().toString().trim();
                    String defaultName = String.format(Locale.ROOT, getResources().
                            getString(R.string.default_text_tag_new), oldName);
                    // setEditText prefills type-0 tags with the default string formatted around
                    // the old content; if the user confirms that prefill unchanged, content and
                    // type are kept, otherwise the trimmed text is stored and the type becomes 1.
                    if (!newName.equals(defaultName)) {
                        tag.getTextTag().setContent(newName);
                        tag.setTagType(1);
                    }

                    // A picture the user marked as deleted in the dialog is only removed when OK
                    // is pressed.
                    if (IS_SUPPORT_PIC_TAG && tag.getPicTag().isDeleted()) {
                        tag.getPicTag().delete();
                    }
                    // The voice mark is keyed by the recording's shown name and the tag's quick
                    // text index, and gets the tag's final text whether or not it changed.
                    HiVoiceHelper.renameVoiceMarkInfo(FileUtils.getFileShowNameFromPath(mCurFilePath),
                            (int) tag.getQuickTagTextIndex(), tag.getTextTag().getContent(), null);
                    if (mTagAdapter != null) {
                        // Turns on the add animation for the redraw below; the list's layout
                        // listener turns it off again on the next layout change.
                        mTagAdapter.setUseAddAnim(true);
                    }
                    notifyDataSetChanged();
                    reportEventByScene(260, 311, 315);
                    hideSoftInput();
                })
                .setOnCancelListener(dialog -> {
                    if (IS_SUPPORT_PIC_TAG) {
                        tag.getPicTag().reset();
                        notifyDataSetChanged();
                    }
                    hideSoftInput();
                })
                .create();
    }

    private void reportEventByScene(int eventNum1, int eventNum2, int eventNum3) {
        // Scene 0 sends the first id, scene 1 the third and scene 2 the second; other scenes send
        // nothing.
        switch (mCurrentScene) {
            case 0:
                SoundRecorderReporter.reportEvent(eventNum1);
                break;
            case 1:
                SoundRecorderReporter.reportEvent(eventNum3);
                break;
            case 2:
                SoundRecorderReporter.reportEvent(eventNum2);
                break;
            default:
                break;
        }
    }

    private void showSoftInput() {
        if (mRenameEditText != null) {
            InputMethodManager inputMethodManager = AppUtils.getSystemService(InputMethodManager.class);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(mRenameEditText, 0);
            }
        }
    }

    private void hideSoftInput() {
        if (mRenameEditText != null) {
            InputMethodManager inputMethodManager = AppUtils.getSystemService(InputMethodManager.class);
            // Hiding is only requested while the input method is active, using the edit text's
            // window token.
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
            }
        }
    }

    private void setRenameDialogView(MultiTag tag) {
        if (mTagRenameDialog != null) {
            // Each dialog gets a newly inflated layout before it is shown, so mRenameEditText
            // always points at the current dialog's field.
            View dialogView = mTagRenameDialog.getLayoutInflater().inflate(R.layout.edit_tag, null);
            mTagRenameDialog.setView(dialogView);
            mRenameEditText = dialogView.findViewById(R.id.rename);
            if (tag.getTextTag() != null) {
                setEditText(tag.getTextTag().getContent(), tag.getTagType());
            }
            if (IS_SUPPORT_PIC_TAG) {
                setCameraView(dialogView, tag);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is handled as the camera result, and only while a rename dialog exists;
        // the camera icon is restored first and replaced by a thumbnail if one can be built.
        if (IS_SUPPORT_PIC_TAG && requestCode == 1 && (mTagRenameDialog != null)) {
            HwImageView cameraView = mTagRenameDialog.findViewById(R.id.img_camera);
            if (cameraView != null) {
                cameraView.setImageResource(R.drawable.ic_public_camera);
            }
            if (mTagRenameDialog.isShowing() && (mCurHandleTag != null)) {
                // If the picture was marked deleted in this dialog, the old fallback is dropped so
                // a failed capture leaves the plain icon.
                if (mCurHandleTag.getPicTag().isDeleted()) {
                    mTemBitmap = null;
                }
                Bitmap pic = mCurHandleTag.getPicTag().buildThumbnail(0);
                if (pic != null) {
                    if (cameraView != null) {
                        cameraView.setImageBitmap(pic);
                    }
                    mCurHandleTag.getPicTag().setDeleted(false);
                    mTemBitmap = pic;
                } else {
                    // No thumbnail could be built: the empty picture file is removed and the
                    // previous thumbnail, if any, is shown again.
                    mCurHandleTag.getPicTag().deleteEmptyPicFile();
                    if (mTemBitmap != null && cameraView != null) {
                        cameraView.setImageBitmap(mTemBitmap);
                    }
                }
                mCurHandleTag = null;
            }
        }
    }

    private void setEditText(String tagName, int tagType) {
        if (mRenameEditText == null) {
            return;
        }
        String defaultName = String.format(Locale.ROOT, getResources().getString(R.string.default_text_tag_new),
                tagName);
        // Type 0 shows the default string formatted with the content; other types show the content
        // itself.
        if (tagType == 0) {
            mRenameEditText.setText(defaultName);
        } else {
            mRenameEditText.setText(tagName);
        }
        mRenameEditText.selectAll();
        mRenameEditText.requestFocus();
        mRenameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is disabled while the trimmed text is empty, so a blank name cannot be
                // confirmed.
                Button positiveButton = mTagRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (TextUtils.isEmpty(s.toString().trim())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        });
        mRenameEditText.postDelayed(this::showSoftInput, 200);
        // limit editText input length
        EditTextInputFilter limitInput = new EditTextInputFilter(getActivity(), 83, mTagRenameDialog);
        limitInput.addTextInputListener(mRenameEditText);
    }

    private void setCameraView(View dialogView, MultiTag tag) {
        View cameraWrapper = dialogView.findViewById(R.id.img_camera_wrapper);
        // The camera area is only shown when picture tags are enabled; it is hidden in the layout
        // otherwise.
        cameraWrapper.setVisibility(View.VISIBLE);
        HwImageView cameraView = dialogView.findViewById(R.id.img_camera);
        cameraWrapper.setOnClickListener(new CameraOnClickListener(tag, this, cameraView));
        // The picture tag is initialised before its content is read; a non-empty content path
        // starts async thumbnail loading, and an empty one clears the fallback bitmap.
        tag.getPicTag().init();
        if (!TextUtils.isEmpty(tag.getPicTag().getContent())) {
            new AsyncPicLoader(tag, this).execute();
        } else {
            mTemBitmap = null;
        }
    }

    public boolean isTakingPicture() {
        return mIsTakingPicture;
    }

    public void setTakingPicture(boolean isTakingPicture) {
        this.mIsTakingPicture = isTakingPicture;
        // The flag is forwarded to the tag whose capture is in progress, so it stays in step with
        // the fragment's own field.
        if (mCurHandleTag != null && mCurHandleTag.getPicTag() != null) {
            mCurHandleTag.getPicTag().setTakingPicture(isTakingPicture);
        }
    }

    @Override
    public void onDelete(MultiTag tag, long mapKey) {
        if (tag == null) {
            return;
        }
        // Deletion order: report, drop the waveform tag in speech mode, delete both image files,
        // remove the MediaStore row for the copy path, remove the voice mark, then remove the tag
        // from the repository.
        SoundRecorderReporter.reportEvent(258);
        long deleteTime = tag.getStartInSession();
        if (PreferenceUtil.getInstance().isSupportSpeechMode()) {
            SpeechManager.getInstance().removeWaveTag(deleteTime);
        }

        String copyPicPathTag = tag.getPicTag().getContent();
        String showPicPathTag = tag.getPicTag().getCopyPicPath();
        VisualRecorderUtils.deleteImageFile(copyPicPathTag);
        VisualRecorderUtils.deleteImageFile(showPicPathTag);
        Context context = getActivity();
        // The MediaStore row is matched on its DATA column equal to the copy path.
        if (context != null && showPicPathTag != null) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{showPicPathTag});
        }
        HiVoiceHelper.removeVoiceMarkInfo(FileUtils.getFileShowNameFromPath(mCurFilePath),
                Collections.singletonList((int) tag.getQuickTagTextIndex()), null);
        MultiTag deleteTag = TagRepo.INSTANCE.removeItem(mapKey);
        // A redraw and the speech observer refresh only happen when the repository actually
        // removed a tag for this key.
        if (deleteTag != null) {
            notifyDataSetChanged();
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
        }
    }

    @Override
    public int getScene() {
        return mCurrentScene;
    }

    /**
     * cut out
     *
     * @param soundFile soundFile
     * @param cutInfoList cut ranges
     */
    public void cutOut(String soundFile, List<Pair<Long, Long>> cutInfoList) {
        // The path is only taken when none is set yet; the cut itself is delegated to TagRepo.
        setFilePath(soundFile);
        TagRepo.INSTANCE.cutOut(soundFile, cutInfoList);
    }

    private void setFilePath(String filePath) {
        if (TextUtils.isEmpty(mCurFilePath)) {
            mCurFilePath = filePath;
        }
    }

    private void addListeners() {
        // Any layout change switches off the add animation, so it only affects the layout pass
        // that follows a rename.
        getListView().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                                                 oldBottom) -> {
            if (mTagAdapter != null) {
                mTagAdapter.setUseAddAnim(false);
            }
        });
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            // The clicked list position is used directly as the repository index; a position with
            // no tag does nothing.
            MultiTag takeTag = TagRepo.INSTANCE.getItem(position);
            if (takeTag != null) {
                onRename(takeTag);
            }
        });
    }

    /**
     * refresh taglist
     */
    public void refresh() {
        HwLog.info(TAG, "refresh");
        // Without a file path nothing is synced and the list keeps its current contents.
        if (TextUtils.isEmpty(mCurFilePath)) {
            HwLog.warn(TAG, "FilePath is isEmpty.");
            return;
        }
        TagRepo.INSTANCE.syncTags(mCurFilePath, () -> {
            // The sync callback can arrive after the view is destroyed; in that case it does
            // nothing. Otherwise it redraws and selects the last row.
            View view = getView();
            if (view == null) {
                return;
            }
            notifyDataSetChanged();
            getListView().setSelection(getListView().getAdapter().getCount() - 1);
        });
    }

    public void setCurrentScene(int currentScene) {
        mCurrentScene = currentScene;
    }

    private int mItemPaddingLeft;
    private int mItemPaddingRight;

    /**
     * The insets are stored so that an adapter created later in onActivityCreated receives them,
     * and pushed at once if the adapter already exists.
     */
    public void displaySafeInsets(int left, int right) {
        this.mItemPaddingLeft = left;
        this.mItemPaddingRight = right;
        if (mTagAdapter != null) {
            mTagAdapter.setDisplaySafeInsets(mItemPaddingLeft, mItemPaddingRight);
        }
    }
}

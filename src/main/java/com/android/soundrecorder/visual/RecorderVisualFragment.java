/*
 * Drives the playback and cut-editing screen for one recording: it shows the file's waveform,
 * plays it through the shared PlayController, adds tags at the cursor, and trims or deletes
 * selected ranges into a copy that can be saved under a new name. Lifecycle callbacks bind views,
 * register with PlayController, preferences and a local broadcast, and observe two activity-scoped
 * view models, and onDestroyView undoes those registrations. Player state changes arrive in
 * onPlayStateChanged and are funnelled into updateUiWithPlayingState. Background work such as
 * cutting, deleting and text export reports back through mUiHandler messages, so UI changes run on
 * the handler's looper. Edit mode starts in enterEditMode, each successful cut makes its output
 * the source of the next cut, and quitEditMode or saveEditedFile end it by discarding or keeping
 * that copy.
 */
package com.android.soundrecorder.visual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.RecorderExclusion;
import com.android.soundrecorder.anim.AnimatorHelper;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.guide.RecorderEditorGuide;
import com.android.soundrecorder.imagecache.Utils;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.ShortcutController;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.hihonor.android.app.HwProgressDialog;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.soundrecorder.FragmentCallback;
import com.hihonor.soundrecorder.GrayCover;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.StartParameter;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.accessibility.InterceptContentChange;
import com.hihonor.soundrecorder.common.AudioType;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.edit.AudioEditor;
import com.hihonor.soundrecorder.edit.AudioEditors;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.hivoice.HiVoicePresenter;
import com.hihonor.soundrecorder.hivoice.VoiceLayoutCardCallback;
import com.hihonor.soundrecorder.model.local.SearchProviderSender;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.sample.AudioSamplers;
import com.hihonor.soundrecorder.sample.DataSource;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.DeviceUtil;
import com.hihonor.soundrecorder.util.DialogUtils;
import com.hihonor.soundrecorder.util.FabAnimUtils;
import com.hihonor.soundrecorder.util.PermissionUtils;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;
import com.hihonor.soundrecorder.viewmodel.RecordVisualViewModelEx;
import com.hihonor.soundrecorder.widget.taglist.views.HwCustomProgressDialog;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcardview.widget.HwCardView;
import com.hihonor.uikit.hwseekbar.widget.HwSeekBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class RecorderVisualFragment extends Fragment implements PlayController.TagCallback,
        View.OnClickListener, PlayController.OnPlayStateChangedListener,
        ScreenUtils.CutoutLayoutListener, WaveformPlayAndEditorSurfaceView.MediaController {
    private static final String TAG = "RecorderVisualFragment";
    /**
     * Message codes handled by UiHandler. Each is one more than the previous, so
     * MESSAGE_TYPE_EDIT_FINISH is 2 and MESSAGE_TYPE_FINISH_TRANSLATE is 6; MESSAGE_TYPE_BASE
     * itself is not sent or handled by this class.
     */
    private static final int MESSAGE_TYPE_BASE = 1;
    private static final int MESSAGE_TYPE_EDIT_FINISH = MESSAGE_TYPE_BASE + 1;
    private static final int MESSAGE_TYPE_EDIT_ERROR = MESSAGE_TYPE_EDIT_FINISH + 1;
    private static final int MESSAGE_TYPE_ENABLED_MARK_BUTTON = MESSAGE_TYPE_EDIT_ERROR + 1;
    private static final int MESSAGE_TYPE_UPDATE_TEXT_PROGRESS = MESSAGE_TYPE_ENABLED_MARK_BUTTON + 1;
    private static final int MESSAGE_TYPE_FINISH_TRANSLATE = MESSAGE_TYPE_UPDATE_TEXT_PROGRESS + 1;
    /**
     * Debounce window for the play/pause buttons: handleStartPlay clears mIsStartButtonCanClick
     * and re-arms it after this many milliseconds, so a second tap within 500 ms is dropped.
     */
    private static final int CLICK_ENABLE_DELAY_MILLIS = 500;
    /**
     * Suffix appended to the record directory path to form the scratch directory (mCutParentFile)
     * that holds intermediate cut results.
     */
    private static final String PREFIX_MIX = ".cut";
    /**
     * Delay in milliseconds between giving the waveform a flat background color and entering or
     * leaving edit mode, after which the saved background drawable is put back.
     */
    private static final long EXTEND_DELAY_TIME = 50;
    /**
     * Remaining-time threshold in milliseconds. resetPlaySpeed applies a speed only when at least
     * this much is left, and position() drops back to normal speed when less than this but more
     * than 100 ms remains.
     */
    private static final int ENABLED_TIME_THRESHOLD = 500;
    private static final int ONE_SECOND = 1000;
    /**
     * When fewer than this many milliseconds remain, position() reports the full duration, so the
     * cursor lands exactly on the end.
     */
    private static final long STOP_MILLIS_THRESHOLD = 30;
    /**
     * Minimum amount of audio in microseconds (one second) that a cut must produce: a trim must
     * keep at least this much of the selection and a delete must leave at least this much outside
     * it.
     */
    private static final long SELECT_MIN_THRESHOLD = 1000000;
    /**
     * Free-space multiplier used by enterEditMode: editing needs three times the audio file's
     * size, plus three times the raw companion file's size when one exists.
     */
    private static final int AUDIO_FILE_OVER_SIZE = 3;
    private static final int RECORDER_TOOLBAR_COLOR = com.hihonor.hivoice.R.color.color_toolbar_bg;
    /**
     * Initial capacity of the time-slice list; a delete produces at most two slices, one before
     * and one after the selection, and a trim produces one.
     */
    private static final int ITEM_PADDING_COUNT = 2;

    /**
     * Chooses how onCutItemClick turns the selected range into kept slices: EDIT_DELETE keeps
     * everything outside the selection, EDIT_TRIM keeps only the selection.
     */
    private enum EditOperation {
        EDIT_DELETE, EDIT_TRIM
    }

    /**
     * Activity-scoped view model fetched in onAttach; because it comes from the activity's
     * provider it outlives this fragment's view and is shared with anything else using that
     * provider.
     */
    protected RecordVisualViewModelEx mViewModel;
    /**
     * Arguments parsed from the fragment bundle in onCreate; quitEditMode reloads the original
     * FileInfo from here after an unsaved cut copy is thrown away.
     */
    protected StartParameter mStartParameter;
    /**
     * File currently shown. After each successful cut it is replaced by a FileInfo describing the
     * edited copy, and it is restored from mStartParameter when the copy is discarded.
     */
    protected FileInfo mFileInfo;
    /**
     * Path of the shown file, kept in step with mFileInfo. It changes on rename, cut and discard,
     * and is written to and read back from the saved instance state.
     */
    protected String mFilePath = "";
    private FragmentCallback mFragmentCallback;
    private AlertDialog mRenameDialog;
    protected AlertDialog mCopyrightDialog = null;
    protected AlertDialog mNetworkDialog;
    private AlertDialog mDeleteDialog;
    private HwProgressDialog mCutProgressDialog;
    private HwCustomProgressDialog mProgressDialog;
    private RecordListViewModelEx mRecordListViewModel;
    /**
     * Editor for the playable file during a cut; mRawAudioEditor below handles the optional raw
     * companion file. Both are stopped and dropped in onDestroyView.
     */
    private AudioEditor mAudioEditor;
    private AudioEditor mRawAudioEditor;
    /**
     * Sampler that feeds volume data to the waveform; setWaveformVolumes stops the previous one
     * before creating a replacement, and onDestroyView stops the last.
     */
    private AudioSampler mAudioSampler;
    private PopupMenu mCutModePopupMenu;
    private HwEditText mEditText;
    private HwEditText mRenameEditText;
    private MenuHolder mMenuHolder;
    private HwToolbar mHwToolbar;
    private HwCardView mWaveformContainer;
    private WaveformPlayAndEditorSurfaceView mWaveformView;
    private HwCardView mHiVoiceContainer;
    private HwButton mViewMarkListBtn;
    protected AlertDialog mTimeLimitAlertDialog = null;
    protected Toast mRenameToast;
    private int mSurfaceViewBackgroundColor = Color.WHITE;
    private Drawable mBackgroundDrawable = null;
    private View mRootView;
    private AnimatorHelper mAnimatorHelper;
    private HiVoicePresenter mHiVoicePresenter;
    /**
     * Last play state handled by updateUiWithPlayingState, compared with the incoming state so a
     * stop only reaches the waveform's onPlayStop on an actual transition.
     */
    private int mCacheState = -1;
    /**
     * Play state restored from the saved bundle. -1 means none; any other value makes
     * initStartPlayBackInternal refresh the button only instead of starting playback.
     */
    private int mSavedPlayState = -1;
    /**
     * Position in milliseconds to seek to once the player reports prepared; values of 0 or below
     * mean no seek. Stops reset it to 0.
     */
    private long mCachePosition = -1;
    /**
     * Set in onDestroyView; the dialog show methods check it so a dialog is not shown after the
     * view has gone.
     */
    private boolean mIsDestroyed = false;
    private boolean mIsFullScreen;
    /**
     * Pending request to start playback once the play service connects; the service-state observer
     * starts playback and clears it.
     */
    private boolean mIsNeedPlay = false;
    /**
     * Set in onCreate when no file was supplied; most later lifecycle callbacks then return early
     * and the fragment stays inert.
     */
    private boolean mIsRemoving;
    private boolean mIsEnterEditFromMultiScreen;
    private boolean mIsHandsetCanClick = true;
    /**
     * Debounce flag for the play buttons, cleared on a tap and restored by a delayed post of
     * CLICK_ENABLE_DELAY_MILLIS.
     */
    private boolean mIsStartButtonCanClick = true;
    private boolean mIsTipsClosed;
    private boolean mIsTipsNeedShowNextTime;
    /**
     * Last tag-enable state pushed to the landscape menu, cached so setTagButtonEnabled refreshes
     * the menu only when the state really changes.
     */
    private boolean mIsTagEnable = true;
    private boolean mIsEnterEdit = false;
    /**
     * Whether playback jumps over silent stretches; position() checks it on each call and the
     * bottom sheet switch and menu item toggle it.
     */
    private boolean mIsSkipMuteMode;
    private boolean mIsDeleted = false;
    private boolean mIsRegisterUserChangeReceiver = false;
    private boolean mIsHeadsetIn = false;
    private boolean mIsPhoneOffHook = false;
    /**
     * Silent ranges as (start, end) pairs in milliseconds, computed the first time skip-mute is
     * turned on and reused afterwards. It is volatile because it is assigned inside the sampler
     * callback and read by position().
     */
    private volatile List<Pair<Long, Long>> muteSections;
    private List<String> mLocalBackupTags = null;
    private AlertDialog mShareOptionsDialog = null;
    private AlertDialog mFileDetailDialog = null;
    private AlertDialog mStartSpeechDialog = null;
    private AlertDialog mStopSpeechDialog = null;
    private ConstraintLayout mNewStartPauseBtn = null;
    private LinearLayout mNewEditButtonLayout = null;
    private EditButtonView mHiVoiceEditButtonView = null;
    private View mMarginView = null;
    private ImageTextLinearLayout mSidebarButtonLayout = null;
    private HwFloatingActionButton mNewStartPauseView = null;
    private HwFloatingActionButton mNewEditStartPauseView = null;
    /**
     * Handler bound to the creating thread's looper. It holds the fragment through a weak
     * reference, so queued messages do not keep a released fragment reachable.
     */
    private final Handler mUiHandler = new UiHandler(this);
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private LinearLayout mRecordBtnLayoutContainer;
    /**
     * Cut working files. mCutOriginFile is the source of the next cut (the original file first,
     * then each edited copy), mCutDestFile the target of the next cut inside mCutParentFile, and
     * the Raw pair mirrors this for the raw companion file.
     */
    private File mCutOriginFile;
    private File mCutOriginRawFile;
    private File mCutParentFile;
    private File mCutDestFile;
    private File mCutDestRawFile;
    private PopupWindow mBottomSheetPopupWindow;
    /**
     * Show name of the file when edit mode began; it is the base for cut file names and the
     * edit-mode subtitle.
     */
    private String mPreShowName;
    /**
     * True while the editing controls are shown; it switches which play button switchToPauseButton
     * targets and which menu items are visible.
     */
    private boolean mIsEditMode = false;
    /**
     * True once a cut has produced a copy that is neither saved nor discarded; it enables the OK
     * menu item and makes back ask whether to save.
     */
    private boolean mIsHasEditedCopy = false;
    /**
     * Path of the file when edit mode began; saveEditedFile derives the default save name from it,
     * and both save and quit clear it.
     */
    private String mPreFilePath;
    /**
     * Extension of the original file including the dot, such as ".m4a"; every cut copy and the
     * saved file reuse it.
     */
    private String mPreExtension = "";
    private AlertDialog mSetRingtoneDialog;
    private AlertDialog mCutNameDialog = null;
    /**
     * Prepared listener handed to PlayController.setAudioStreamType when handset mode is switched
     * during playback; it holds this fragment weakly.
     */
    private final PlayController.OnPlayPreparedListener mPlayPreparedListener =
            new OnPlayPreparedListener(this);
    private int mOrientation = -1;
    private ImageTextLinearLayout mQuickTagLayout = null;
    private AlertDialog mCancelCutDialog;
    private Context mContext = null;
    private GrayCover mSelectionCover;
    /**
     * True while the text card is collapsed and ASR text is hidden. expandHiVoice sets it false
     * and collapseHiVoice sets it true, and expandOrCollapseWaveform picks the opposite action
     * from it, so it acts as a toggle.
     */
    private boolean mIsWaveformExpand = true;
    /**
     * Set by onTagAdd when a tag add is reported as supported and cleared on the next onResume.
     */
    private boolean mIsAddFromLockScreen = false;
    /**
     * Single-thread executor for deletes and text export, created on first use so such jobs run
     * one at a time in submission order. onDestroyView and the export cancel button shut it down
     * and null it.
     */
    private ExecutorService mSingleExecutorService;
    /**
     * Set through setWillDestroy; while true, stop transitions do not call onPlayStop on the
     * waveform.
     */
    private boolean mWillDestroy = false;

    /**
     * Receiver for the local state-change broadcast registered in onActivityCreated and removed in
     * onDestroyView.
     */
    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.info(TAG, "mLocalChangedReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "local changed action: " + action);
            if ("com.android.soundrecorder.local.statechange".equals(action)) {
                boolean isFinish = mFileInfo == null || mFileInfo.getSpeechFlag() >= 1;
                if (isNeedToDismiss(mCopyrightDialog) || isFinish) {
                    PlayController.getInstance().stop();
                    finish();
                }
            }
        }
    };
    /**
     * Kept so a new speaker/earpiece toast can cancel the previous one instead of queueing behind
     * it.
     */
    private Toast mSpeakerOnOffToast;
    /**
     * Runs when the player is prepared: re-enables the play button that startPlaybackSession
     * disabled, then seeks to the cached position when it is positive, so playback resumes where
     * the cursor was rather than at 0.
     */
    private final PlayController.OnPlayPreparedListener mPreparedListener = () -> {
        setButtonEnable(true);
        long cachePosition = getCachePosition();
        HwLog.info(TAG, "CachePosition = " + cachePosition);
        if (cachePosition > 0) {
            PlayController.getInstance().seek(cachePosition);
        }
    };

    /**
     * Handles MESSAGE_TYPE_FINISH_TRANSLATE. It closes the progress dialog and shares the exported
     * file from msg.obj only while the executor is still alive; the export cancel button shuts
     * down and nulls the executor, so a cancelled export is not shared.
     */
    private void onFinishTranslate(Message msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (msg.obj instanceof Uri && mSingleExecutorService != null
                && !mSingleExecutorService.isShutdown()) {
            Uri uri = (Uri) msg.obj;
            ShareCommon.shareTextFile(getActivity(), uri);
        }
    }

    /**
     * Handles MESSAGE_TYPE_UPDATE_TEXT_PROGRESS, where arg1 carries the progress value. The dialog
     * is shown on the first update, so showTranslateProgressDialog only needs to build it.
     */
    private void updateTranslateProgress(Message msg) {
        if (msg == null || mProgressDialog == null) {
            return;
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mProgressDialog.setProgress(msg.arg1);
    }

    /**
     * Reacts only to the handset preference key, syncing the handset menu item's icon and title
     * when the setting changes; before the toolbar exists the change is ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
            (preferences, key) -> {
        if (mHwToolbar == null) {
            HwLog.info(TAG, "mPreferenceChangeListener mHwToolbar is null");
            return;
        }
        if (PreferenceUtil.isHandsetKey(key) && mMenuHolder != null) {
            mMenuHolder.setHandsetMenu(PreferenceUtil.getInstance().getHandset());
        }
    };
    /**
     * One-shot layout listener. Passes where the container still measures zero or less just return
     * and leave it registered; the first pass with a real height adjusts the floating waveform for
     * the current expand state and then removes the listener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mWaveformContainer == null) {
                HwLog.info(TAG, "mOnGlobalLayoutListener onGlobalLayout mWaveformContainer is null");
                return;
            }
            if (mWaveformContainer.getMeasuredHeight() <= 0) {
                HwLog.info(TAG, "mOnGlobalLayoutListener onGlobalLayout getMeasuredHeight is "
                        + mWaveformContainer.getMeasuredHeight());
                return;
            }
            if (mAnimatorHelper != null) {
                mAnimatorHelper.adjustWaveform(mIsWaveformExpand);
            }
            mWaveformContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Runs on the UI handler after a cut completes: drops the progress dialog with a success
     * toast, refreshes title and subtitle, then points the waveform at the new copy's duration and
     * samples and re-enters editor mode. mFileInfo already describes the copy when this runs.
     */
    private void onAudioEditCompletion() {
        if (isNeedToDismiss(mCutProgressDialog)) {
            mCutProgressDialog.dismiss();
            ToastUtils.showShort(getActivity(), R.string.tailored);
        }
        initActionBar();
        if (mWaveformView == null) {
            HwLog.info(TAG, "onAudioEditCompletion mWaveformView is null");
            return;
        }
        setRecordTime(mFileInfo.getDuration());
        setWaveformVolumes(mFileInfo.getFilePath(), mFileInfo.getTransferVoice());
        mWaveformView.enterEditorMode();
    }

    /**
     * Runs on the UI handler after a cut fails; it leaves edit mode entirely, which also throws
     * away any earlier unsaved copy through quitEditMode.
     */
    private void onAudioEditError() {
        if (isNeedToDismiss(mCutProgressDialog)) {
            mCutProgressDialog.dismiss();
        }
        ToastUtils.showShort(getActivity(), R.string.cut_failed);
        quitEditMode();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change rebuilds the share, ringtone, delete and detail dialogs
        // through processDialogDismissToShow; the waveform, colors, buttons and menu below are
        // refreshed on every configuration change.
        if (mOrientation != newConfig.orientation) {
            ScreenUtils.processDialogDismissToShow(mShareOptionsDialog);
            ScreenUtils.processDialogDismissToShow(mSetRingtoneDialog);
            ScreenUtils.processDialogDismissToShow(mDeleteDialog);
            ScreenUtils.processDialogDismissToShow(mFileDetailDialog);
            HwLog.info(TAG, "onConfigurationChanged orientation new: " + newConfig.orientation
                    + ", old: " + mOrientation);
            mOrientation = newConfig.orientation;
        }

        if (mAnimatorHelper != null) {
            mAnimatorHelper.adjustWaveform(mIsWaveformExpand, true);
        }

        // The waveform background used during edit transitions follows day/night mode: black at
        // night, white otherwise.
        mSurfaceViewBackgroundColor = AppUtils.isNightMode(getCurrContext()) ? Color.BLACK : Color.WHITE;
        updateUiWithPlayingState(PlayController.getInstance().getPlayingState());
        invalidateMenu();

        // An open bottom sheet is rebuilt for the new configuration; showBottomSheet dismisses the
        // old popup before inflating a new one.
        if (mBottomSheetPopupWindow != null && mBottomSheetPopupWindow.isShowing()) {
            showBottomSheet();
        }
    }

    /**
     * Prepared listener used by switchHandsetMode. The weak reference lets a late callback find
     * the fragment gone and only log; otherwise it resets the volume stream and refreshes the
     * menu.
     */
    private static class OnPlayPreparedListener implements PlayController.OnPlayPreparedListener {
        private final WeakReference<RecorderVisualFragment> contextWeakReference;

        private OnPlayPreparedListener(RecorderVisualFragment host) {
            this.contextWeakReference = new WeakReference<>(host);
        }

        @Override
        public void onPrepared() {
            RecorderVisualFragment host = contextWeakReference.get();
            if (host != null) {
                RecorderExclusion.getInstance().setVolumeControlStream(host.getActivity());
                host.invalidateMenu();
            } else {
                HwLog.info(TAG, "OnPlayPreparedListener onPrepared host is null");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HwLog.warn(TAG, "onPause");
        if (mIsRemoving) {
            HwLog.info(TAG, "onPause mIsRemoving");
            return;
        }
    }

    /**
     * Returns mFilePath, which follows renames, cut copies and discards, so it names the file
     * currently shown.
     */
    public String getFilePatch() {
        return mFilePath;
    }

    @Override
    public void onStart() {
        HwLog.info(TAG, "onStart().");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fragment created without a file skips all stop work.
        if (mIsRemoving) {
            HwLog.info(TAG, "onStop mIsRemoving");
            return;
        }
        // Marking the screen invisible lets later stop transitions reach the waveform's onPlayStop
        // in updateUiWithPlayingState.
        setActivityVisible(false);
        if (mWaveformView == null) {
            HwLog.info(TAG, "onStop mWaveformView is null");
            return;
        }

        HwLog.info(TAG, "SkipMuteMode : " + mIsSkipMuteMode);
        // Drawing continues in the background only while playing and in skip-mute or edit mode;
        // any other combination stops it. The waveform is then placed on top of the window's Z
        // order.
        if ((!mIsSkipMuteMode && !mIsEditMode)
                || !PlayController.getInstance().isPlaying()) {
            mWaveformView.stopDrawing();
        } else {
            mWaveformView.startDrawing();
        }
        if (mWaveformView != null) {
            mWaveformView.setZOrderOnTop(true);
        }
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onStop();
        }
    }

    /**
     * Both view models come from the activity's provider and must be fetched here, because
     * onCreate already reads mRecordListViewModel.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        HwLog.info(TAG, "onAttach: ");
        mContext = context;
        mRecordListViewModel =
                new ViewModelProvider(getActivity()).get(RecordListViewModelEx.class);
        mViewModel = new ViewModelProvider(getActivity()).get(RecordVisualViewModelEx.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        mOrientation = getResources().getConfiguration().orientation;
        mStartParameter = StartParameter.fromBundle(getArguments());
        // Without a file the fragment marks itself as removing and, in play-only mode, asks the
        // activity to go back; later callbacks see mIsRemoving and skip setup.
        if (mStartParameter == null || mStartParameter.getFileInfo() == null) {
            mIsRemoving = true;
            if (UiMode.isPlayOnly(mRecordListViewModel.getUiMode())) {
                Optional.ofNullable(getActivity()).ifPresent(Activity::onBackPressed);
            }
            HwLog.info(TAG, "onCreate: destroying");
            return;
        }

        setActivityVisible(true);

        mFileInfo = mStartParameter.getFileInfo();
        mFilePath = mFileInfo.getFilePath();
        mIsEnterEdit = mStartParameter.isEnterEdit();
        mIsEnterEditFromMultiScreen = mStartParameter.isEnterEditFromMultiScreen();
        mIsDeleted = mStartParameter.isDeleted();
        // Auto-play is wanted only when the screen was not opened straight into edit (by either
        // route) and the start parameter asks to play; it is fulfilled once the play service
        // connects.
        mIsNeedPlay = (mIsEnterEdit || mIsEnterEditFromMultiScreen || !mStartParameter.isShouldPlay())
                ? false : true;
        // Takes the text from the last dot of the whole path, so "/x/memo.m4a" gives ".m4a"; with
        // no dot at all mPreExtension stays empty.
        int pos = mFilePath.lastIndexOf(".");
        if (pos != -1) {
            mPreExtension = mFilePath.substring(pos);
        }
        // A saved play state means the fragment is being recreated, so initStartPlayBackInternal
        // will not restart playback; a fresh start instead tells speech observers "play_on_clear".
        if (savedInstanceState != null) {
            mSavedPlayState = savedInstanceState.getInt("playstate");
        } else {
            SpeechManager.getInstance().notifyObserver("play_on_clear");
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallback) {
            mFragmentCallback = (FragmentCallback) activity;
        }

        mSurfaceViewBackgroundColor = AppUtils.isNightMode(getCurrContext()) ? Color.BLACK : Color.WHITE;
        // The playback speed index is reset only on a fresh start, so the chosen speed survives
        // recreation.
        if (savedInstanceState == null && mViewModel != null) {
            mViewModel.resetSpeedPlayIndex();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        HwLog.info(TAG, "onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_visual_record, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is set up for a fragment created without a file.
        if (mIsRemoving) {
            HwLog.info(TAG, "onViewCreated mIsRemoving");
            return;
        }
        mOrientation = getResources().getConfiguration().orientation;
        // Restoring first lets the later steps see the restored path and edit flags; a restored
        // edit mode is then left a few lines below, so a recreated screen starts outside edit mode
        // unless onActivityCreated enters it again.
        restoreInstance(savedInstanceState);
        initResources(view);
        doStateChooseWork();
        initActionBar();
        changeMarkButtonState(getPlayingState());
        createFragments();
        SoundRecorderReporter.reportEvent(51);
        // The player is told which file this screen shows before the waveform is loaded for the
        // same path.
        PlayController.getInstance().setOutputFile(mFilePath);
        setRecordTime(mFileInfo.getDuration());
        setWaveformVolumes(mFilePath, mFileInfo.getTransferVoice());
        handleViewModels();
        mRenameToast = ToastUtils.makeText(getActivity(), R.string.rename_toast,
                Toast.LENGTH_SHORT);
        // Edit mode carried over from the bundle is exited here, which also discards an unsaved
        // copy and reloads the original.
        if (mIsEditMode) {
            quitEditMode();
        }
        // 播放页默认展开浮动音波，待布局绘制完成后，对浮动音波位置进行调整
        if (mIsWaveformExpand) {
            // Only the expanded waveform needs its position corrected after the first layout, so
            // the one-shot listener is registered just in that case.
            mWaveformContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    /**
     * All observers use the view lifecycle owner, so they stop at onDestroyView and are added
     * again if the view is recreated.
     */
    private void handleViewModels() {
        viewModelHeadSetStateObserve();
        viewModelPhoneStateObserve();
        viewModelCurrentSpeedIndexObserve();
        viewModelServiceConnectStateObserve();
        viewModelNetworkStateObserve();
        mRecordListViewModel.getSelectionMode()
                .observe(getViewLifecycleOwner(), this::onSelectionModeChanged);
        mRecordListViewModel.getUiModeLiveData()
                .observe(getViewLifecycleOwner(), this::onUiModeChanged);
    }

    private void viewModelHeadSetStateObserve() {
        // A null headset value is ignored; otherwise the flag feeds prepareHandsetMenu, which
        // disables the handset item while a headset is in.
        mViewModel.getHeadSetState().observe(getViewLifecycleOwner(), isHeadsetIn -> {
            if (isHeadsetIn == null) {
                HwLog.info(TAG, "handleViewModels getHeadSetState is null");
                return;
            }
            mIsHeadsetIn = isHeadsetIn;
            HwLog.info(TAG, "observe HeadsetIn = " + mIsHeadsetIn);
            invalidateMenu();
        });
    }

    private void viewModelPhoneStateObserve() {
        // The phone state is reduced to an off-hook flag; prepareHandsetMenu disables the handset
        // item when the player is working during a call.
        mViewModel.getPhoneState().observe(getViewLifecycleOwner(), phoneState -> {
            if (phoneState == null) {
                HwLog.info(TAG, "handleViewModels getPhoneStates is null");
                return;
            }
            mIsPhoneOffHook = PhoneUtils.isPhoneOffHook(phoneState);
            HwLog.info(TAG, "observe PhoneOffHook = " + mIsPhoneOffHook);
            invalidateMenu();
        });
    }

    private void viewModelCurrentSpeedIndexObserve() {
        mViewModel.getCurrentSpeedIndex().observe(getViewLifecycleOwner(), speedIndex -> {
            // Speed shows as a menu item only in landscape, so only then does a speed change
            // refresh the menu.
            if (ScreenUtils.isLandscape()) {
                invalidateMenu();
            }
        });
    }

    private void viewModelServiceConnectStateObserve() {
        mViewModel.getServiceConnectState().observe(getViewLifecycleOwner(), isConnected -> {
            if (isConnected == null) {
                return;
            }
            if (isConnected) {
                // If the player is on another file, it is stopped first so this screen does not
                // carry on someone else's playback.
                String frag_path = PlayController.getInstance().getPlayingFilePath();
                if (!TextUtils.isEmpty(mFilePath)
                        && !TextUtils.isEmpty(frag_path)
                        && !TextUtils.equals(frag_path, mFilePath)) {
                    PlayController.getInstance().stop();
                }
                // Playback is started at most once per request; clearing the flag keeps later
                // reconnects from restarting it.
                if (!mIsNeedPlay) {
                    HwLog.info(TAG, "handleViewModels getServiceConnectState mIsNeedPlay is false");
                    return;
                }
                initStartPlayBackInternal(mFileInfo);
                mIsNeedPlay = false;
            }
        });
    }

    private void viewModelNetworkStateObserve() {
        if (mViewModel == null) {
            return;
        }
        // Network changes are only forwarded to the presenter when it exists.
        mViewModel.getNetworkState().observe(getViewLifecycleOwner(), networkState -> {
            if (mHiVoicePresenter != null) {
                mHiVoicePresenter.notifyNetworkStateChanged(networkState);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment created without a file registers nothing here, so onDestroyView's
        // unregistering is skipped to match.
        if (mIsRemoving) {
            return;
        }
        // Each registration below has a matching removal in onDestroyView.
        LocalBroadcastManager.getInstance(AppUtils.getApp()).registerReceiver(mLocalChangedReceiver,
                new IntentFilter("com.android.soundrecorder.local.statechange"));
        PlayController.getInstance().addPlayStateChangedListener(this);
        PlayController.getInstance().addPlayPreparedListener(mPreparedListener);
        PlayController.getInstance().registerTagCallback(this);
        PreferenceUtil.getInstance().registerOnPreferenceChangeListener(mPreferenceChangeListener);
        final Activity activity = getActivity();
        if (activity != null) {
            ScreenUtils.setCutoutLayoutMode(activity.getWindow(), this);
        }
        // A direct request to edit enters edit mode here; if the storage and size checks in
        // enterEditMode pass, the waveform is switched to quick-edit as well.
        if (mIsEnterEdit) {
            enterEditMode();
            if (mIsEditMode) {
                mWaveformView.setQuickEditMode(true);
            }
        }

        refreshTagData();
    }

    /**
     * Reloads this file's tags into the shared TagRepo and notifies its observers once the sync
     * finishes; an empty path skips the sync.
     */
    private void refreshTagData() {
        HwLog.info(TAG, "refreshTagData");

        if (TextUtils.isEmpty(mFilePath)) {
            HwLog.warn(TAG, "FilePath is isEmpty.");
            return;
        }
        TagRepo tagRepo = TagRepo.INSTANCE;
        tagRepo.syncTags(mFilePath, tagRepo::notifyChange);
    }

    private Optional<Activity> getParentActivity() {
        return Optional.ofNullable(getActivity());
    }

    /**
     * Binds views and listeners from the inflated layout. This fragment is the click listener for
     * the play buttons, waveform, side button and quick-tag button, and the waveform's media
     * controller.
     */
    private void initResources(@NonNull View rootView) {
        // 标题栏
        mHwToolbar = rootView.findViewById(R.id.toolbar);
        mHwToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        ActionBarEx.setDynamicSplitToolbar(mHwToolbar,false);
        ActionBarEx.setDropdownBlurEnabled(mHwToolbar, false);
        getParentActivity().ifPresent(activity -> {
            // The navigation bar takes the toolbar color and the window is made translucent behind
            // it.
            activity.getWindow()
                    .setNavigationBarColor(getActivity().getColor(RECORDER_TOOLBAR_COLOR));
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        });

        // 浮动声波
        mWaveformContainer = rootView.findViewById(R.id.waveform_container);
        mWaveformView = rootView.findViewById(R.id.waveform_view);
        // 设置播放控制器
        mWaveformView.setMediaController(this);
        // 音波区域
        mWaveformView.setOnClickListener(this);

        mRecordBtnLayoutContainer = rootView.findViewById(R.id.record_button_layout_container);
        // 播放按钮&侧边栏容器
        mNewStartPauseBtn = rootView.findViewById(R.id.new_record_button_layout);
        mNewEditButtonLayout = rootView.findViewById(R.id.new_edit_button_layout);
        mMarginView = rootView.findViewById(R.id.margin_view);
        mHiVoiceEditButtonView = rootView.findViewById(R.id.edit_button_view);
        // 播放按钮
        mNewStartPauseView = rootView.findViewById(R.id.record_start_button_img);
        mNewEditStartPauseView = rootView.findViewById(R.id.edit_start_button_img);
        mSidebarButtonLayout = rootView.findViewById(R.id.sidebar_button_layout);
        mViewMarkListBtn = rootView.findViewById(R.id.btn_view_mark_list);

        // The play icon is shown initially; doStateChooseWork later switches it to pause if the
        // player is already running.
        initSoundSettingBtn();
        initStartPauseView();
        switchToPauseButton(false);

        mHiVoiceContainer = rootView.findViewById(R.id.voice_container_card);
        initHiVoiceContainer();
        mQuickTagLayout = rootView.findViewById(R.id.record_tag_button_layout);
        initQuickTagLayout();
        initEditButtonListeners();
    }

    /**
     * Creates the animator helper and the voice presenter for this file and wires the card's
     * sizing and expand/collapse callbacks; a missing card skips all of it.
     */
    private void initHiVoiceContainer() {
        if (mHiVoiceContainer == null) {
            HwLog.info(TAG, "initHiVoiceLayoutCard mHiVoiceContainer is null");
            return;
        }
        mAnimatorHelper = new AnimatorHelper(getContext(), mRootView, false);
        mHiVoicePresenter = new HiVoicePresenter(getActivity(), mRootView, false, mFileInfo);
        // The minimum card height is read after a layout pass through post, then applied to the
        // card's layout params and to the animator helper so both agree.
        mHiVoiceContainer.post(() -> {
            if (mHiVoicePresenter == null) {
                return;
            }
            int voiceLayoutMinHeight = mHiVoicePresenter.getVoiceLayoutMinHeight();
            if (mHiVoiceContainer != null) {
                mHiVoiceContainer.setMinimumHeight(voiceLayoutMinHeight);
                ViewGroup.LayoutParams hiVoiceContainerParams = mHiVoiceContainer.getLayoutParams();
                hiVoiceContainerParams.height = voiceLayoutMinHeight;
                mHiVoiceContainer.setLayoutParams(hiVoiceContainerParams);
            }
            mAnimatorHelper.setVoiceContainerCardMinHeight(voiceLayoutMinHeight);
        });

        // 监听布局变化，设置展开动画时放大WebView布局的最大高度
        mHiVoiceContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Unchanged bounds are ignored so the WebView maximum is recomputed only on real
                // size changes.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                if (mHiVoicePresenter != null && mAnimatorHelper != null) {
                    int maxHeight = mAnimatorHelper.getVoiceToTextContainerExpandHeight();
                    mHiVoicePresenter.setWebViewMaxHeight(maxHeight);
                }
            }
        });
        mHiVoicePresenter.setVoiceLayoutCallBack(new VoiceLayoutCardCallback() {
            @Override
            public void onShowContentBtnClk() {
                AppExecutors.main().execute(() -> expandOrCollapseWaveform());
            }

            @Override
            public void onExpandOrCollapse(boolean isShow) {
                // Expand/collapse requests are ignored when the screen was opened straight into
                // edit; otherwise they run on the main thread, directly if already there and
                // posted if not.
                if (!mIsEnterEditFromMultiScreen && !mIsEnterEdit) {
                    if (AppUtils.isMainThread()) {
                        if (isShow) {
                            expandHiVoice();
                        } else {
                            collapseHiVoice(true);
                        }
                    } else {
                        AppExecutors.main().execute(() -> {
                            if (isShow) {
                                expandHiVoice();
                            } else {
                                collapseHiVoice(true);
                            }
                        });
                    }
                } else {
                    HwLog.info(TAG, "onExpandOrCollapse from edit. ");
                }
            }

            @Override
            public void onJsLoaded() {
                HwLog.info(TAG, "onJsLoaded");
                if (mHiVoicePresenter != null) {
                    // Once the page script has loaded, text visibility follows the current card
                    // state: hidden while mIsWaveformExpand is true.
                    mHiVoicePresenter.setAsrTextVisible(!mIsWaveformExpand);
                }
            }

            @Override
            public void onVoiceLayoutHeightChanged(int height) {
                // A new card height is applied to both the animator helper and the card's layout
                // params, matching the initial sizing in the post above.
                if (mAnimatorHelper != null) {
                    mAnimatorHelper.setVoiceContainerCardMinHeight(height);
                }
                if (mHiVoiceContainer != null) {
                    mHiVoiceContainer.setMinimumHeight(height);
                    ViewGroup.LayoutParams hiVoiceContainerParams = mHiVoiceContainer.getLayoutParams();
                    hiVoiceContainerParams.height = height;
                    mHiVoiceContainer.setLayoutParams(hiVoiceContainerParams);
                }
            }
        });

        // 传递录音文件路径给hivoice
        mHiVoicePresenter.setAudioSampler(AudioSamplers.of(Arrays.asList(mFilePath, mFileInfo.getTransferVoice())));
        mHiVoicePresenter.initHiVoice();

        // Wires the mark-list button to the card and waveform; its visibility later decides
        // whether waveform taps toggle the card in onClick.
        mHiVoicePresenter.setViewMarkListFunc(mViewMarkListBtn, mHiVoiceContainer, mWaveformView);
    }

    private void expandOrCollapseWaveform() {
        HwLog.info(TAG, "expandOrCollapseWaveform mIsWaveformExpand: " + mIsWaveformExpand
                + ", mIsEditMode:" + mIsEditMode);
        // In edit mode the card may only close: with mIsWaveformExpand false it is collapsed,
        // otherwise nothing happens.
        if (mIsEditMode) {
            if (!mIsWaveformExpand) {
                collapseHiVoice(true);
            }
            return;
        }
        // Outside edit mode this acts as a toggle, since expandHiVoice and collapseHiVoice flip
        // mIsWaveformExpand.
        if (mIsWaveformExpand) {
            expandHiVoice();
        } else {
            collapseHiVoice(true);
        }
    }

    private void initSoundSettingBtn() {
        if (mSidebarButtonLayout == null) {
            HwLog.info(TAG, "initSoundSettingBtn mSidebarButtonLayout is null");
            return;
        }
        // For a deleted recording the side button is hidden but keeps its space, so the layout
        // does not shift.
        if (mIsDeleted) {
            HwLog.info(TAG, "initSoundSettingBtn mIsDeleted is true");
            mSidebarButtonLayout.setVisibility(View.INVISIBLE);
            return;
        }
        mSidebarButtonLayout.setVisibility(View.VISIBLE);
        mSidebarButtonLayout.setOnClickListener(this);
    }

    /**
     * Connects the editing button bar: mark removal and renaming, save and delete of the
     * selection, and generic button clicks. Each mark action updates the helper, then the tag
     * backup, then TagRepo.
     */
    private void initEditButtonListeners() {
        if (mHiVoiceEditButtonView != null) {
            mHiVoiceEditButtonView.setOnButtonClickListener(new EditButtonView.OnButtonClickListener() {
                @Override
                public void onRemoveVoiceMarkInfo(VoiceMarkEntity voiceMarkEntity) {
                    // 1. 判断文件路径是否有效
                    if (TextUtils.isEmpty(mFilePath)) {
                        HwLog.info(TAG, "onMarkListItemDelete filePath is null");
                        return;
                    }
                    if (voiceMarkEntity == null) {
                        HwLog.info(TAG, "onMarkListItemDelete voiceMarkEntity is null");
                        return;
                    }
                    // The mark's absolute time is truncated to a long and used as the key for
                    // TagRepo.removeItem below.
                    long absoluteTime = (long) voiceMarkEntity.getAbsoluteTime();
                    HwLog.info(TAG, "onRemoveVoiceMarkInfo: " + voiceMarkEntity);
                    // for static report
                    SoundRecorderReporter.reportEvent(258);
                    //2. 删除图
                    String picPath = voiceMarkEntity.getPicPath();
                    String copyPicPath = voiceMarkEntity.getCopyPicPath();
                    VisualRecorderUtils.deleteImageFile(picPath);
                    VisualRecorderUtils.deleteImageFile(copyPicPath);
                    Context activity = getActivity();
                    // Only the copy's path is matched when removing the gallery entry from
                    // MediaStore; the first picture is only deleted from disk above.
                    if (activity != null && copyPicPath != null) {
                        // Also delete the copy media picture for system gallery.
                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "_data=?", new String[]{copyPicPath});
                    }
                    //3. hivoice 删除音频标记和markid
                    List<Integer> countList = new ArrayList<>();
                    countList.add(voiceMarkEntity.getCount());
                    // The tag backup runs in the helper's callback, after it reports the remaining
                    // marks, so the backup reflects the removal.
                    HiVoiceHelper.removeVoiceMarkInfo(FileUtils.getFileShowNameFromPath(mFilePath), countList,
                            voiceMarkEntityList -> {
                                HwLog.info(TAG, "removeVoiceMarkInfo " + (voiceMarkEntityList != null ?
                                        voiceMarkEntityList.size() : 0));
                                // tags备份，更新数据库
                                TagUtils.startBackupCurTags(mFilePath);
                            });
                    //4. sdk 层删除
                    TagRepo tagRepo = TagRepo.INSTANCE;
                    // The in-memory repository is updated without waiting for the helper, so the
                    // mark list refreshes at once.
                    MultiTag item = tagRepo.removeItem(absoluteTime);
                    //更新UI
                    tagRepo.notifyChange();
                    HwLog.info(TAG, "removeItem tag: " + (item != null));
                }

                @Override
                public void onRenameVoiceMarkInfo(VoiceMarkEntity voiceMarkEntity) {
                    if (TextUtils.isEmpty(mFilePath)) {
                        HwLog.info(TAG, "onMarkListItemRename filePath is null");
                        return;
                    }
                    if (voiceMarkEntity == null) {
                        HwLog.info(TAG, "onMarkListItemRename voiceMarkEntity is null");
                        return;
                    }
                    // for statis report
                    SoundRecorderReporter.reportEvent(283);
                    HwLog.info(TAG, "onRenameVoiceMarkInfo: " + voiceMarkEntity);
                    // 1. hivoice 修改audiomark和mark的名称
                    HiVoiceHelper.renameVoiceMarkInfo(FileUtils.getFileShowNameFromPath(mFilePath), voiceMarkEntity.getCount(),
                            voiceMarkEntity.getDisplayName(), audioMarkEntity -> {
                                HwLog.info(TAG, "renameVoiceMarkInfo " +
                                        (audioMarkEntity != null ? audioMarkEntity.getDisplayName() : ""));
                                // 2. tags更新，同步到数据库
                                TagUtils.startBackupCurTags(mFilePath);
                            });
                    // 3. 自我更新UI
                    TagRepo.INSTANCE.notifyChange();
                }

                @Override
                public void onMarkListItemClick(VoiceMarkEntity voiceMarkEntity) {
                    HwLog.info(TAG, "onMarkListItemClick");
                }

                @Override
                public void onSaveSelectedAudio() {
                    HwLog.info(TAG, "onSaveSelectedAudio");
                    // Save keeps only the selected range; delete below keeps everything outside
                    // it.
                    onCutItemClick(EditOperation.EDIT_TRIM);
                }

                @Override
                public void onDeleteSelectedAudio() {
                    HwLog.info(TAG, "onDeleteSelectedAudio");
                    onCutItemClick(EditOperation.EDIT_DELETE);
                }

                @Override
                public void onClickButton(int id, @NonNull Consumer<Integer> consumer) {
                    HwLog.info(TAG, "onClickButton id: " + id);
                    // id 1: hand the current marks over to the edit view
                    if (id == 1) {
                        List<VoiceMarkEntity> allList = TagRepo.INSTANCE.getTags()
                                .stream().map(TagUtils::mapMultiTagToVoiceMarkEntity)
                                .collect(Collectors.toList());
                        mHiVoiceEditButtonView.setMaskList(allList);
                    }
                    // The consumer is called for every id, including 1, after any mark hand-over.
                    if (consumer != null) {
                        consumer.accept(id);
                    }
                }
            });
        }
    }

    /**
     * Turns the waveform selection into kept time slices and starts the cut. It needs the scratch
     * directory and the source file from enterEditMode, and stops playback before reading the
     * handles.
     */
    private void onCutItemClick(EditOperation editOperation) {
        if (!FileUtils.checkDirectory(mCutParentFile)
                || !FileUtils.checkFile(mCutOriginFile)
                || mWaveformView == null) {
            HwLog.info(TAG, "onCutItemClick check parameters fail");
            return;
        }

        stopPlay();
        // Handle and duration values are milliseconds; multiplying by 1000 gives microseconds, the
        // unit of the slices and of SELECT_MIN_THRESHOLD. Example: a 10 s file with handles at 2 s
        // and 5 s gives start 2,000,000, stop 5,000,000, duration 10,000,000 and cut 3,000,000.
        long startMicroTime = mWaveformView.getStartHandleTime() * ONE_SECOND;
        long stopMicroTime = mWaveformView.getEndHandleTime() * ONE_SECOND;
        long durationMicroTime = mFileInfo.getDuration() * ONE_SECOND;
        long cutMicroTime = stopMicroTime - startMicroTime;

        // A selection covering the whole file changes nothing for either operation, so it is
        // refused with a toast.
        if (cutMicroTime >= durationMicroTime) {
            ToastUtils.showShort(getActivity(), R.string.no_change_no_cut);
            return;
        }

        final List<Pair<Long, Long>> timeSlice = new ArrayList<>(ITEM_PADDING_COUNT);
        HwLog.info(TAG, "durationUs" + durationMicroTime +
                ", startTime" + startMicroTime + ", endTime" + stopMicroTime);
        if (editOperation == EditOperation.EDIT_DELETE) {
            // At least one second must remain after deleting: with the example, 10,000,000 −
            // 5,000,000 + 2,000,000 = 7,000,000 passes, giving slices (0, 2,000,000) and
            // (5,000,000, 10,000,000). A handle sitting on an edge drops that empty slice.
            if (durationMicroTime - stopMicroTime + startMicroTime < SELECT_MIN_THRESHOLD) {
                ToastUtils.showShort(getActivity(), R.string.file_too_short);
                return;
            }
            if (startMicroTime > 0) {
                timeSlice.add(new Pair<>(0L, startMicroTime));
            }
            if (stopMicroTime < durationMicroTime) {
                timeSlice.add(new Pair<>(stopMicroTime, durationMicroTime));
            }
            // for statis report
            SoundRecorderReporter.reportEvent(288);
        } else if (editOperation == EditOperation.EDIT_TRIM) {
            // Trim keeps just the selection, which must itself be one second or more; the
            // example's 3,000,000 passes as a single slice (2,000,000, 5,000,000).
            if (cutMicroTime < SELECT_MIN_THRESHOLD) {
                ToastUtils.showShort(getActivity(), R.string.file_too_short);
                return;
            }
            timeSlice.add(new Pair<>(startMicroTime, stopMicroTime));
            // for statis report
            SoundRecorderReporter.reportEvent(287);
        } else {
            HwLog.info(TAG, "Invalid edit operation: " + editOperation);
        }

        // An empty list, as for an unknown operation, starts no cut.
        if (!timeSlice.isEmpty()) {
            cutOut(timeSlice);
        }
    }

    private void initStartPauseView() {
        // Either play button may be absent from the layout; only when both are missing is setup
        // skipped.
        if (mNewStartPauseView == null && mNewEditStartPauseView == null) {
            HwLog.info(TAG, "initStartPauseView mNewStartPauseView or "
                    + "mNewEditStartPauseView is null");
            return;
        }
        if (mNewStartPauseView != null) {
            mNewStartPauseView.setAccessibilityDelegate(new InterceptContentChange());
            mNewStartPauseView.setOnClickListener(this);
            mNewStartPauseView.setLightColors(null);
            // Animation type 0 is the plain play icon, matching what switchToPauseButton uses for
            // play in a left-to-right layout.
            FabAnimUtils.setFabAnim(mNewStartPauseView, 0, getCurrContext());
        }
        if (mNewEditStartPauseView != null) {
            mNewEditStartPauseView.setAccessibilityDelegate(new InterceptContentChange());
            mNewEditStartPauseView.setOnClickListener(this);
            mNewEditStartPauseView.setLightColors(null);
            FabAnimUtils.setFabAnim(mNewEditStartPauseView, 0, getCurrContext());
        }
    }

    private void initQuickTagLayout() {
        if (mQuickTagLayout == null) {
            HwLog.info(TAG, "initQuickTagLayout mQuickTagLayout is null");
            return;
        }
        // For a deleted recording tagging is not offered: the button is hidden but keeps its
        // space.
        if (mIsDeleted) {
            mQuickTagLayout.setVisibility(View.INVISIBLE);
            HwLog.info(TAG, "initQuickTagLayout mIsDeleted setVisibility INVISIBLE");
            return;
        }
        mQuickTagLayout.setContentDescription(getString(
                R.string.talkback_speak_button_text, getString(R.string.quick_mark_btn_new)));
        mQuickTagLayout.setOnClickListener(this);
        mQuickTagLayout.setEnabled(true);
    }

    @Override
    public void setCutout(int left, int right) {
        // In list-play layout the toolbar ignores the left cutout inset and only takes the right
        // one; otherwise both apply.
        if (mRecordListViewModel.isListPlay()) {
            ScreenUtils.setViewsCutout(0, right, mHwToolbar);
        } else {
            ScreenUtils.setViewsCutout(left, right, mHwToolbar);
        }
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        // Safe insets are applied to the button container so the play controls stay clear of the
        // cutout.
        ScreenUtils.setViewsCutout(left, right, mRecordBtnLayoutContainer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the keys written by saveInstance, so the key strings must match. Dialogs that were
     * open are reopened by calling their normal show paths again.
     */
    protected void restoreInstance(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            HwLog.info(TAG, "restoreInstance savedInstanceState is null");
            return;
        }
        mIsFullScreen = savedInstanceState.getBoolean("is_full_screen");
        mIsTipsClosed = savedInstanceState.getBoolean("key_speech_tips_closed");
        mIsTipsNeedShowNextTime = savedInstanceState.getBoolean("key_speech_tips_need_show_net_time");
        // Overrides the path from the arguments, so a renamed or cut file is shown again after
        // recreation.
        mFilePath = savedInstanceState.getString("key_speech_record_file_path");
        if (savedInstanceState.getBoolean("delete_dialog_status")) {
            showDeleteDialog();
        }
        if (savedInstanceState.getBoolean("rename_dialog_status")) {
            onRenameClick();
        }
        if (savedInstanceState.getBoolean("file_detail_dialog_status")) {
            showFileDetailDlg();
        }
        if (savedInstanceState.getBoolean("set_ringtone_dialog_status")) {
            onSetRingtoneClick();
        }
        mIsHasEditedCopy = savedInstanceState.getBoolean("key_is_has_edit_copy", false);
        mIsEditMode = savedInstanceState.getBoolean("key_is_edit_model", false);
    }

    private void releaseUiViewResource() {
        mNewStartPauseBtn = null;
        mNewStartPauseView = null;
        mNewEditStartPauseView = null;
    }

    private void setActivityVisible(boolean isVisible) {
        mIsActivityVisible = isVisible;
    }

    /**
     * True from onCreate or onResume until onStop; when false, stop transitions call the
     * waveform's onPlayStop.
     */
    private boolean mIsActivityVisible;

    private boolean isActivityVisible() {
        return mIsActivityVisible;
    }

    @Override
    public void onResume() {
        HwLog.info(TAG, "onResume");
        super.onResume();
        // A fragment created without a file does nothing on resume.
        if (mIsRemoving) {
            HwLog.info(TAG, "onResume mIsRemoving");
            return;
        }
        // A recording in progress takes priority: playback is stopped and this screen's dialogs
        // are dismissed.
        if (RecordController.getInstance().isWorking()) {
            stopPlay();
            finish();
            HwLog.info(TAG, "onResume isWorking");
            return;
        }
        // Accessibility data is refreshed and the current background captured, so the edit
        // transitions can restore it after their flat color.
        mWaveformView.initTalkBackData(ScreenUtils.isTalkbackEnabled(getCurrContext()));
        mBackgroundDrawable = mWaveformView.getBackground();
        mSurfaceViewBackgroundColor = AppUtils.isNightMode(getCurrContext()) ? Color.BLACK : Color.WHITE;
        setActivityVisible(true);
        PlayController.getInstance().updateNotification();
        // A missing file, for example deleted or moved while the screen was away, dismisses the
        // dialogs and skips the rest of resume.
        if (TextUtils.isEmpty(mFilePath) || !new File(mFilePath).exists()) {
            HwLog.info(TAG, "mFilePath not exists.");
            finish();
            return;
        }

        // The refresh from the player's state waits until the message queue is idle; returning
        // false removes the idle handler after one run.
        Looper.myQueue().addIdleHandler(() -> {
            updateUiWithPlayingState(PlayController.getInstance().getPlayingState());
            return false;
        });
        // An edit request from multi-screen is served once, posted so it runs after resume
        // completes.
        if (mIsEnterEditFromMultiScreen) {
            mIsEnterEditFromMultiScreen = false;
            mUiHandler.post(this::handleEditRecord);
        }
        // The menu is inflated once per fragment; MenuHolder caches its items for later
        // onPrepareMenu calls.
        if (mMenuHolder == null) {
            mHwToolbar.inflateMenu(R.menu.visual_playback_menu);
            mMenuHolder = new MenuHolder(mHwToolbar.getMenu());
        }
        if (mIsAddFromLockScreen) {
            mIsAddFromLockScreen = false;
        }
        invalidateMenu();
        if (mWaveformView != null) {
            // Re-applies the waveform's current Z-order flag.
            mWaveformView.setZOrderOnTop(mWaveformView.isZOrderOnTop());
        }
    }

    /**
     * Stops waveform drawing before stopping the player; the stop state then arrives through
     * onPlayStateChanged.
     */
    private void stopPlay() {
        if (mWaveformView != null) {
            mWaveformView.stopDrawing();
        } else {
            HwLog.info(TAG, "stopPlay mWaveformView is null");
        }
        PlayController.getInstance().stop();
    }

    private void initActionBar() {
        setFileNameToTitle();
        setActionBarSubtitle();
    }

    private void setActionBarSubtitle() {
        // In edit mode with an unsaved copy the subtitle shows the name a save would use, computed
        // from the pre-edit file, or nothing if that file is gone; without a copy it shows the
        // pre-edit name; outside edit mode there is none.
        if (mIsEditMode && mIsHasEditedCopy && mPreFilePath != null) {
            File preFile = new File(mPreFilePath);
            if (preFile.exists() && preFile.isFile()) {
                String showName = getCutFileShowName(FileUtils.getFileShowName(preFile.getName()));
                mHwToolbar.setSubtitle(RecorderUtils.forceLtrString(showName));
            } else {
                mHwToolbar.setSubtitle(null);
            }
        } else if (mIsEditMode) {
            mHwToolbar.setSubtitle(RecorderUtils.forceLtrString(mPreShowName));
        } else {
            mHwToolbar.setSubtitle(null);
        }
    }

    private void setFileNameToTitle() {
        if (mIsEditMode) {
            mHwToolbar.setTitle(R.string.tag_edit);
        } else {
            // Outside edit mode the title comes from the list view model's current file, so it
            // follows renames made elsewhere; a null value leaves the title as it was.
            if (mRecordListViewModel.getCurrentFileInfo() != null) {
                FileInfo fileInfo = mRecordListViewModel.getCurrentFileInfo().getValue();
                if (fileInfo != null) {
                    mHwToolbar.setTitle(RecorderUtils.forceLtrString(fileInfo.getShowName()));
                }
            }
        }
    }

    private void shareRecordFile() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "shareRecordFile mFileInfo is null");
            return;
        }
        // The content URI is looked up from the file path and shared through the application
        // context.
        Uri sampleUri = RecorderUtils
                .getSampleUriByPosition(AppUtils.getApp(), mFileInfo.getFilePath());
        ShareCommon.shareAudio(AppUtils.getApp(), sampleUri, mFileInfo.getFilePath());
    }

    private void shareVoice() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "shareVoice: activity is null");
            return;
        }
        // Sharing stops here if storage permission is not granted.
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "shareVoice requestStoragePermission is fail");
            return;
        }
        SoundRecorderReporter.reportEvent(activity, 105, "");
        shareRecordFile();
    }

    private void shareText() {
        if (getActivity() == null) {
            HwLog.warn(TAG, "shareText: activity is null");
            return;
        }
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "shareText requestStoragePermission is fail");
            return;
        }
        // Text sharing uses the current path, which after a cut is the edited copy.
        ShareCommon.shareText(mFilePath, 105);
    }

    /**
     * Back is consumed in this order: the voice presenter, an open bottom sheet, then edit mode
     * (first closing the editor guide if shown). Returns true when consumed.
     */
    public boolean onBackPressed() {
        if (mHiVoicePresenter != null && mHiVoicePresenter.onBackPressed()) {
            return true;
        }
        if (mBottomSheetPopupWindow != null && mBottomSheetPopupWindow.isShowing()) {
            dismissBottomSheetPopupWindow();
            return true;
        }
        if (mIsEditMode) {
            if (dismissRecorderEditorGuide()) {
                return true;
            }
            // for statis report
            SoundRecorderReporter.reportEvent(292);
            // With an unsaved copy the user chooses save or discard; without one, edit mode ends
            // after the background-swap delay.
            if (mIsHasEditedCopy) {
                showCancelCutDialog();
            } else {
                if (mWaveformView != null) {
                    mWaveformView.setBackgroundColor(mSurfaceViewBackgroundColor);
                }

                mUiHandler.postDelayed(() -> {
                    quitEditMode();
                    if (mWaveformView != null) {
                        mWaveformView.setBackground(mBackgroundDrawable);
                    }
                }, EXTEND_DELAY_TIME);
            }
            return true;
        }
        // Outside edit mode back stops playback and returns false so the caller handles
        // navigation.
        stopPlay();
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        HwLog.info(TAG, "onSaveInstanceState");
        // The play state saved here becomes mSavedPlayState in onCreate and stops auto-play on
        // recreation.
        outState.putInt("playstate", getPlayingState());
        saveInstance(outState);
    }

    /**
     * Writes dialog visibility and screen flags into the bundle; restoreInstance reads back the
     * delete, rename, detail and ringtone dialog flags, the tips flags, path, full-screen and edit
     * flags.
     */
    private void saveInstance(Bundle bundle) {
        if (bundle == null) {
            HwLog.info(TAG, "saveInstance bundle is null");
            return;
        }
        // The tag dialog's state is taken from PlayController, which owns that dialog.
        boolean isTagDialogShowing = PlayController.getInstance().isDialogShowing();
        bundle.putBoolean("tag_dialog_status",
                isTagDialogShowing);
        bundle.putBoolean("key_speech_tips_need_show_net_time",
                mIsTipsNeedShowNextTime);
        if (mCopyrightDialog != null) {
            bundle.putBoolean("privacy_dialog_status",
                    mCopyrightDialog.isShowing());
        }
        if (mDeleteDialog != null) {
            bundle.putBoolean("delete_dialog_status",
                    mDeleteDialog.isShowing());
        }
        if (mRenameDialog != null) {
            bundle.putBoolean("rename_dialog_status",
                    mRenameDialog.isShowing());
        }
        if (mSetRingtoneDialog != null) {
            bundle.putBoolean("set_ringtone_dialog_status",
                    mSetRingtoneDialog.isShowing());
        }
        if (mShareOptionsDialog != null) {
            bundle.putBoolean("0",
                    mShareOptionsDialog.isShowing());
        }
        if (mFileDetailDialog != null) {
            bundle.putBoolean("file_detail_dialog_status",
                    mFileDetailDialog.isShowing());
        }
        bundle.putBoolean("key_speech_tips_closed", mIsTipsClosed);
        bundle.putString("key_speech_record_file_path", mFilePath);
        bundle.putBoolean("is_full_screen", mIsFullScreen);
        bundle.putBoolean("key_is_has_edit_copy", mIsHasEditedCopy);
        bundle.putBoolean("key_is_edit_model", mIsEditMode);
        bundle.putBoolean("save_is_waveform_expand", mIsWaveformExpand);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HwLog.info(TAG, "onDestroyView");
        // A fragment created without a file registered nothing, so there is nothing to undo.
        if (mIsRemoving) {
            HwLog.info(TAG, "onDestroyView mIsRemoving");
            return;
        }
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onDestroy();
        }
        if (mSelectionCover != null) {
            mSelectionCover.dismissSelectionPop();
        }
        // Set before the dialogs are dismissed so show methods reached later see the destroyed
        // state.
        mIsDestroyed = true;
        // Tags for this path are cleared from the shared repository when the view goes.
        TagUtils.clearTags(mFilePath);
        if (mWaveformView != null) {
            // The waveform is cleared and dropped; callbacks that read mWaveformView check for
            // null after this.
            mWaveformView.clear();
            mWaveformView = null;
        }
        if (mWaveformContainer != null) {
            // 音波体绘制完成监听器Listener移除
            mWaveformContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        PreferenceUtil.getInstance().unregisterOnPreferenceChangeListener(mPreferenceChangeListener);
        LocalBroadcastManager.getInstance(AppUtils.getApp()).unregisterReceiver(mLocalChangedReceiver);
        PlayController.getInstance().unregisterTagCallback(this);
        dismissDialog();
        PlayController.getInstance().removePlayStateChangedListener(this);
        PlayController.getInstance().removePlayPreparedListener(mPreparedListener);
        // Drops every pending message and posted runnable, including menu refreshes and the button
        // re-arm, so none run against the torn-down view.
        mUiHandler.removeCallbacksAndMessages(null);
        releaseUiSource();
        if (mAudioSampler != null) {
            mAudioSampler.stop();
            mAudioSampler = null;
        }
        if (mAudioEditor != null) {
            mAudioEditor.stop();
            mAudioEditor = null;
        }
        if (mRawAudioEditor != null) {
            mRawAudioEditor.stop();
            mRawAudioEditor = null;
        }
        // Shutting the executor down lets a running delete or export finish but accepts no new
        // jobs.
        if (mSingleExecutorService != null) {
            mSingleExecutorService.shutdown();
            mSingleExecutorService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HwLog.info(TAG, "onDetach");
    }

    /**
     * Only dismisses this fragment's dialogs and popup menu; it does not close the activity or
     * remove the fragment.
     */
    public void finish() {
        HwLog.info(TAG, "finish();");
        dismissDialog();
    }

    /**
     * Each dialog reference is nulled only if it was showing and got dismissed; a hidden dialog
     * keeps its instance for reuse.
     */
    private void dismissDialog() {
        HwLog.info(TAG, "dismiss AlertDialog.");
        if (mCutModePopupMenu != null) {
            mCutModePopupMenu.dismiss();
            mCutModePopupMenu = null;
        }
        mDeleteDialog = dismissDialogIfNeeded(mDeleteDialog) ? null : mDeleteDialog;
        mRenameDialog = dismissDialogIfNeeded(mRenameDialog) ? null : mRenameDialog;
        mProgressDialog = dismissDialogIfNeeded(mProgressDialog) ? null : mProgressDialog;
        mSetRingtoneDialog = dismissDialogIfNeeded(mSetRingtoneDialog) ? null : mSetRingtoneDialog;
        mCopyrightDialog = dismissDialogIfNeeded(mCopyrightDialog) ? null : mCopyrightDialog;
        mStartSpeechDialog = dismissDialogIfNeeded(mStartSpeechDialog) ? null : mStartSpeechDialog;
        mStopSpeechDialog = dismissDialogIfNeeded(mStopSpeechDialog) ? null : mStopSpeechDialog;
        mShareOptionsDialog = dismissDialogIfNeeded(mShareOptionsDialog) ? null : mShareOptionsDialog;
        mFileDetailDialog = dismissDialogIfNeeded(mFileDetailDialog) ? null : mFileDetailDialog;
        mCutProgressDialog = dismissDialogIfNeeded(mCutProgressDialog) ? null : mCutProgressDialog;
        mCancelCutDialog = dismissDialogIfNeeded(mCancelCutDialog) ? null : mCancelCutDialog;
        mNetworkDialog = dismissDialogIfNeeded(mNetworkDialog) ? null : mNetworkDialog;
    }

    private boolean dismissDialogIfNeeded(AlertDialog dialog) {
        boolean isNeedToDismiss = isNeedToDismiss(dialog);
        if (isNeedToDismiss) {
            dialog.dismiss();
        }
        return isNeedToDismiss;
    }

    private boolean isNeedToDismiss(AlertDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private boolean isSupportVoiceToText() {
        return CloudParaUtils.getInstance().isSupportOffLineToText();
    }

    private void releaseUiSource() {
        releaseUiViewResource();
    }

    /**
     * Schedules an enable refresh only when the button's current state differs from the wanted
     * one; pending refreshes are removed first so at most one is queued.
     */
    public void changeMarkButtonState(int curState) {
        if (getTagButtonEnabled() != isTagButtonShouldEnable(curState)) {
            mUiHandler.removeMessages(MESSAGE_TYPE_ENABLED_MARK_BUTTON);
            mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ENABLED_MARK_BUTTON);
        }
    }

    private boolean getTagButtonEnabled() {
        return ((mQuickTagLayout != null) && mQuickTagLayout.isEnabled());
    }

    /**
     * Tagging needs offline speech-to-text support, no tag sync in progress, and a playing or
     * paused player; even then it is refused while PlayController.isInOneSecondInsertTag reports
     * true for the cursor time.
     */
    public boolean isTagButtonShouldEnable(int state) {
        // 1: playing, 2: paused
        boolean result = (isSupportVoiceToText() && !TagUtils.isTagsSyncing())
                        && ((state == 1) || (state == 2));
        if (result) {
            return !PlayController.getInstance().
                        isInOneSecondInsertTag(getCursorTime());
        }
        return false;
    }

    /**
     * Applies the wanted state to the quick-tag button; the tag menu item only exists in
     * landscape, so in portrait the cached menu state is left alone.
     */
    private void setTagButtonEnabled() {
        boolean newState = isTagButtonShouldEnable(getPlayingState());
        if (mQuickTagLayout != null) {
            mQuickTagLayout.setEnabled(newState);
        }
        if (ScreenUtils.isPortrait()) {
            return;
        }
        if (mIsTagEnable == newState) {
            return;
        }
        mIsTagEnable = newState;
        invalidateMenu();
    }

    /**
     * Adds a tag at the cursor. The tag is added only when the player works on this file; the save
     * callback backs up tags only on success.
     */
    private void markRecordFile() {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "markRecordFile requestStoragePermission is fail");
            return;
        }

        long curTime = getCursorTime();
        boolean needAddTag = beginAddMultiTagWork(curTime);
        if (needAddTag) {
            finishAddMultiTagWork(true, result -> {
                if (result) {
                    TagUtils.startBackupCurTags(mFilePath);
                }
            });
            TagRepo.INSTANCE.notifyChange();

            // A cursor time of -1 is not passed on as a waveform tag.
            if (curTime != -1) {
                SpeechManager.getInstance().addWaveTag(curTime);
            }
            // Re-evaluated at once, so the one-second rule can disable the button right after this
            // tag.
            changeMarkButtonState(getPlayingState());
            PlayController.getInstance().initTempContent();

            mQuickTagLayout.announceForAccessibility(getString(R.string.quick_mark_btn_new));
            SoundRecorderReporter.reportEvent(78);
        } else {
            HwLog.info(TAG, "markRecordFile needAddTag is false");
        }
    }

    public int getPlayingState() {
        return PlayController.getInstance().getPlayingState();
    }

    /**
     * Refuses when the player's file is not this screen's file or the player is not working;
     * otherwise PlayController starts the tag at curTime.
     */
    private boolean beginAddMultiTagWork(long curTime) {
        String playingFilePath = PlayController.getInstance().getPlayingFilePath();
        boolean isCurrentFile = (playingFilePath != null)
                && (mFileInfo != null)
                && playingFilePath.equals(mFileInfo.getFilePath());
        if (!isCurrentFile || !PlayController.getInstance().isWorking()) {
            return false;
        }
        return PlayController.getInstance().beginAddMultiTagWork(AppUtils.getApp(),
                    null, curTime, mFilePath);
    }

    private void finishAddMultiTagWork(boolean needSave, Consumer<Boolean> callback) {
        HwLog.info(TAG, "addTag " + mFilePath);
        PlayController.getInstance().finishAddMultiTagWork(needSave, callback);
    }

    @Override
    public void onTagAdd(boolean isSupport) {
        if (isSupport) {
            mIsAddFromLockScreen = true;
        }
    }

    /**
     * isPause true shows the pause icon (player running) and false the play icon. The edit-mode
     * button is targeted in edit mode and the normal one otherwise; a missing target or context
     * makes this a no-op.
     */
    protected void switchToPauseButton(boolean isPause) {
        HwLog.info(TAG, "switchToPauseButton isPauseButton = " + isPause);
        Context context = getCurrContext();

        int type;
        if (mIsEditMode && (mNewEditStartPauseView == null || context == null)) {
            HwLog.warn(TAG, "mStartPauseView is null ");
            return;
        }
        if (!mIsEditMode && (mNewStartPauseView == null || context == null)) {
            HwLog.warn(TAG, "mStartPauseView is null ");
            return;
        }
        boolean rtl = RecorderUtils.isProgressBarLayoutRtl();
        // 2: pause icon, 1: play icon (rtl), 0: play icon
        if (isPause) {
            type = 2;
        } else {
            if (rtl) {
                type = 1;
            } else {
                type = 0;
            }
        }

        if (isPause) {
            int pauseDescription = R.string.record_pause_btn;
            if (mIsEditMode) {
                FabAnimUtils.setFabAnim(mNewEditStartPauseView, type, getCurrContext());
                mNewEditStartPauseView.setContentDescription(getString(pauseDescription));
                return;
            } else {
                FabAnimUtils.setFabAnim(mNewStartPauseView, type, getCurrContext());
                mNewStartPauseView.setContentDescription(getString(pauseDescription));
                return;
            }
        }

        int playDescription = R.string.visual_play;
        if (mIsEditMode) {
            FabAnimUtils.setFabAnim(mNewEditStartPauseView, type, getCurrContext());
            mNewEditStartPauseView.setContentDescription(getString(playDescription));
        } else {
            FabAnimUtils.setFabAnim(mNewStartPauseView, type, getCurrContext());
            mNewStartPauseView.setContentDescription(getString(playDescription));
        }
    }

    /**
     * Syncs the button only while the player is working; state 1 (playing) shows the pause icon.
     */
    private void doStateChooseWork() {
        if (PlayController.getInstance().isWorking()) {
            switchToPauseButton(getPlayingState() == 1);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Disabled views are ignored even if a click reaches this listener.
        if (v == null || !v.isEnabled()) {
            HwLog.info(TAG, "onClick view is null or is not enabled");
            return;
        }
        HwLog.info(TAG, "on click: " + v.getId());
        switch (v.getId()) {
            case R.id.edit_start_button_img:
            case R.id.record_start_button_img:
                handleStartPlay();
                break;
            case R.id.sidebar_button_layout:
                showBottomSheet();
                break;
            case R.id.rl_edit_record:
                handleEditRecord();
                break;
            case R.id.waveform_view:
                // Waveform taps toggle the text card only when
                // PreferenceUtil.IS_CHINA_RELEASE_VERSION is set and the mark-list button is
                // hidden.
                if (PreferenceUtil.IS_CHINA_RELEASE_VERSION &&
                        mViewMarkListBtn != null && mViewMarkListBtn.getVisibility() == View.GONE) {
                    expandOrCollapseWaveform();
                }
                break;
            case R.id.record_tag_button_layout:
                markRecordFile();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the waveform a flat color, then after EXTEND_DELAY_TIME closes the bottom sheet,
     * enters edit mode if its checks pass, restores the saved background and settles the card
     * through expandOrCollapseWaveform.
     */
    private void handleEditRecord() {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "handleEditRecord requestStoragePermission is fail");
            return;
        }
        if (mWaveformView != null) {
            mWaveformView.setBackgroundColor(mSurfaceViewBackgroundColor);
        }
        mUiHandler.postDelayed(() -> {
            if (mWaveformView != null) {
                dismissBottomSheetPopupWindow();
                enterEditMode();
                if (mIsEditMode) {
                    mWaveformView.enterEditorMode();
                }
                mWaveformView.setBackground(mBackgroundDrawable);
                expandOrCollapseWaveform();
            }
        }, EXTEND_DELAY_TIME);
    }

    /**
     * The reference is dropped after dismissal, so the next showBottomSheet builds a fresh popup.
     */
    private void dismissBottomSheetPopupWindow() {
        if (mBottomSheetPopupWindow != null && mBottomSheetPopupWindow.isShowing()) {
            mBottomSheetPopupWindow.dismiss();
            mBottomSheetPopupWindow = null;
        }
    }

    /**
     * Builds the playback options sheet (edit entry, skip-silence switch, speed bar) as a bottom
     * popup; any earlier sheet is dismissed first.
     */
    @SuppressLint("InflateParams")
    private void showBottomSheet() {
        dismissBottomSheetPopupWindow();
        HwBottomSheet bottomSheet = (HwBottomSheet) LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_play_menu,  null);
        RelativeLayout oprContainer = bottomSheet.findViewById(R.id.rl_edit_record);
        HwSwitch skipMuteSwitch = bottomSheet.findViewById(R.id.skip_mute_switch);
        HwSeekBar speedBar = bottomSheet.findViewById(R.id.seek_bar_speed);
        HwTextView startText = bottomSheet.findViewById(R.id.tv_speed_start);
        HwTextView endText = bottomSheet.findViewById(R.id.tv_speed_end);
        bottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {

            @Override
            public void onSheetStateChanged(View bottomSheet, HwBottomSheet.SheetState previousState,
                    HwBottomSheet.SheetState newState) {
                // Collapsing or hiding the sheet by sliding closes the popup too.
                if (newState == HwBottomSheet.SheetState.COLLAPSED
                        || newState == HwBottomSheet.SheetState.HIDDEN) {
                    dismissBottomSheetPopupWindow();
                }
            }

            @Override
            public void onSheetSlide(View bottomSheet, float slideOffset) {
                // do nothing
            }
        });
        oprContainer.setOnClickListener(this);
        skipMuteSwitch.setChecked(mIsSkipMuteMode);
        skipMuteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setSkipMuteMode(isChecked));
        if (mViewModel == null) {
            // Without a view model the speed bar starts at index 1.
            speedBar.setProgress(1);
        } else {
            speedBar.setProgress(mViewModel.getCurrentSpeedIndexValue());
        }
        speedBar.setOnSeekBarChangeListener(new HwSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(HwSeekBar seekBar) {}

            @Override
            public void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser) {
                if (mViewModel == null) {
                    return;
                }
                // Each bar step is forwarded to the view model as the new speed index.
                mViewModel.setCurrentSpeed(progress);
            }

            @Override
            public void onStopTrackingTouch(HwSeekBar seekBar) {}
        });
        speedBar.setTip(false, 3, true);
        // Speed is locked while in handset mode, matching the normal-speed switch in
        // switchHandsetMode.
        if (PreferenceUtil.getInstance().getHandset()) {
            speedBar.setEnabled(false);
        }
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // Start and end labels are pinned to their edges with a minimum width of twice the bar's
        // padding on that side and centered text, so each label's center sits at the bar's padding
        // edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        startText.setLayoutParams(layoutParams);
        startText.setGravity(Gravity.CENTER);
        startText.setMinWidth(speedBar.getPaddingLeft() * 2);
        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        endText.setLayoutParams(layoutParams);
        endText.setGravity(Gravity.CENTER);
        endText.setMinWidth(speedBar.getPaddingRight() * 2);
        mBottomSheetPopupWindow =
                new PopupWindow(bottomSheet, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        Utils.makePopWindowImmersive(mBottomSheetPopupWindow);
        mBottomSheetPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the text card with animation; it returns early if the card is already open. The
     * presenter is told when the animation ends.
     */
    private void expandHiVoice() {
        if (!mIsWaveformExpand) {
            HwLog.info(TAG, "expandHiVoice:already show hivoice");
            return;
        }
        if (mAnimatorHelper == null) {
            HwLog.info(TAG, "collapseHiVoice mAnimatorHelper is null");
            return;
        }
        HwLog.info(TAG, "expandHiVoice:show hivoice");
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.setAsrTextVisible(true);
        }
        mAnimatorHelper.voiceToTextAnimator(true, "from_play_fragment", finish -> {
            if (mHiVoicePresenter != null && finish) {
                // 开始动画结束,通知presenter做一些销毁
                mHiVoicePresenter.endAnimation();
            }
        });
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.startAnimation(true);
        }
        mIsWaveformExpand = false;
    }

    /**
     * Closes the text card. With animation false the waveform is restored at once without running
     * the card animator.
     */
    private void collapseHiVoice(boolean animation) {
        if (mAnimatorHelper == null) {
            HwLog.info(TAG, "collapseHiVoice mAnimatorHelper is null");
            return;
        }
        HwLog.info(TAG, "collapseHiVoice:hide hivoice");
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.setAsrTextVisible(false);
        }
        if (!animation) {
            mAnimatorHelper.adjustWaveform(true);
            mAnimatorHelper.expandWaveformNoAnimator();
            mIsWaveformExpand = true;
            return;
        }
        mAnimatorHelper.voiceToTextAnimator(false, "from_play_fragment", finish -> {
            if (mHiVoicePresenter != null && finish) {
                // 开始动画结束,通知presenter做一些销毁
                mHiVoicePresenter.endAnimation();
            }
        });
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.startAnimation(false);
        }
        mIsWaveformExpand = true;
    }

    /**
     * Handles a play/pause tap: debounced, reported by mode, then the icon and player are updated.
     */
    private void handleStartPlay() {
        if (!mIsHandsetCanClick || !mIsStartButtonCanClick) {
            HwLog.info(TAG, "handleStartPlay mIsHandsetCanClick or mIsStartButtonCanClick is false");
            return;
        }
        mIsStartButtonCanClick = false;
        mUiHandler.postDelayed(() -> mIsStartButtonCanClick = true, CLICK_ENABLE_DELAY_MILLIS);
        // The icon switches before the player acts: in state 1 (playing) the tap pauses, so play
        // shows; in any other state drawing starts and pause shows.
        if (getPlayingState() == 1) {
            if (mIsEditMode) {
                SoundRecorderReporter.reportEvent(284);
            } else {
                SoundRecorderReporter.reportEvent(108);
            }
            switchToPauseButton(false);
        } else {
            if (mIsEditMode) {
                SoundRecorderReporter.reportEvent(285);
            } else {
                SoundRecorderReporter.reportEvent(107);
            }
            mWaveformView.startDrawing();
            switchToPauseButton(true);
        }
        // If the play service is not connected yet the request is parked in mIsNeedPlay and served
        // by the connection observer.
        if (mViewModel.isServiceConnected()) {
            startPlayBackInternal(mFileInfo);
        } else {
            mIsNeedPlay = true;
        }
    }

    private void showDeleteDialog() {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "showDeleteDialog requestStoragePermission is fail");
            return;
        }
        SoundRecorderReporter.reportEvent(304);
        // The dialog is built once and reused; the buttons are recolored after each show.
        if (mDeleteDialog == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            final View dialogView = inflater.inflate(R.layout.layout_delete_dialog, null);
            com.hihonor.uikit.phone.hwtextview.widget.HwTextView tvTitle =
                    dialogView.findViewById(R.id.tv_dialog_title);
            com.hihonor.uikit.phone.hwtextview.widget.HwTextView tvMessage =
                    dialogView.findViewById(R.id.tv_dialog_message);
            if (tvTitle != null) {
                tvTitle.setText(R.string.delete_current_recording);
            }
            if (tvMessage != null) {
                tvMessage.setText(AppUtils.getApp()
                        .getString(R.string.delete_dialog_file_message, 30));
            }
            mDeleteDialog =
                    DialogUtils.createAlertDialogWithView(getCurrContext(),
                            dialogView,
                            R.string.delete,
                            android.R.string.cancel,
                            new DialogUtils.OnClickListener() {
                                @Override
                                public void onPositiveButtonClick() {
                                    // Playback is stopped before the file is moved to the trash on
                                    // the single-thread executor.
                                    if (PlayController.getInstance().isPlaying()) {
                                        stopPlay();
                                    }
                                    startSingleThreadExecutor(new DeleteFileRunnable());
                                    // for statis report
                                    SoundRecorderReporter.reportEvent(305);
                                }
                    }).create();
        }
        ScreenUtils.setAnchorHwToolbar(getCurrContext(), mHwToolbar, mDeleteDialog);
        if (!isDetached() && !mIsDestroyed) {
            if (!mDeleteDialog.isShowing()) {
                mDeleteDialog.show();
            }
        }
        TextView positiveButton = mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(getCurrContext().getColor(
                    com.hihonor.hivoice.R.color.color_error));
        }
        TextView negativeButton = mDeleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getCurrContext().getColor(
                    R.color.color_dialog_alert_button_text));
        }
    }

    /**
     * Entry for deletes started elsewhere; it acts only when the given file is the one shown by
     * the list view model.
     */
    public void onFileInfoDelete(FileInfo fileInfo) {
        if (!mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
            return;
        }
        if (PlayController.getInstance().isPlaying()) {
            stopPlay();
        }
        startSingleThreadExecutor(new DeleteFileRunnable());
        // for statis report
        SoundRecorderReporter.reportEvent(305);
    }

    /**
     * Moves the current file to the trash off the UI thread, refreshes the file cache, updates the
     * search index and the list view model, then leaves play-only mode.
     */
    private class DeleteFileRunnable implements Runnable {
        @Override
        public void run() {
            if (mFileInfo == null) {
                HwLog.info(TAG, "DeleteFileRunnable mFileInfo is null");
                return;
            }
            HwLog.info(TAG, "run " + Thread.currentThread().getName());
            FileUtils.moveSoundsFileToTrash(mFileInfo);
            FileListCache.getInstance().refreshNow(2);
            // The trash path is built from the original path and deletion time plus the file name;
            // it replaces the old path in the search provider.
            String targetPath = FileUtils.buildTrashDirPath(mFileInfo.getFilePath(),
                    mFileInfo.getDeletedTime()) + "/" + mFileInfo.getFileName();
            SearchProviderSender.INSTANCE.delete(Collections.singletonList(mFileInfo.getFilePath()));
            Map<String, FileInfo> map = new HashMap<>();
            map.put(targetPath, mFileInfo);
            SearchProviderSender.INSTANCE.update(map);
            mRecordListViewModel.deleteFileInfo(mFileInfo);
            if (UiMode.isPlayOnly(mRecordListViewModel.getUiMode())) {
                // quit play only
                mRecordListViewModel.setUiMode(2);
            }
            HwLog.info(TAG, "run end " + Thread.currentThread().getName());
        }
    }

    /**
     * single thread excuse runnable
     *
     * @param runnable runnable
     */
    private void startSingleThreadExecutor(Runnable runnable) {
        // Created on first use and reused; after onDestroyView or an export cancel has shut it
        // down and nulled it, the next call makes a new one.
        if (mSingleExecutorService == null) {
            mSingleExecutorService = Executors.newSingleThreadExecutor();
        }
        mSingleExecutorService.execute(runnable);
    }

    protected void onRenameClick() {
        if (mFileInfo != null && !isForbidStorageAccess()) {
            // While the file is being recognized, renaming is refused with a toast.
            if (FileListCache.getInstance().isPathRecognizeIng(mFileInfo.getFilePath())) {
                mRenameToast.show();
                return;
            }
            // Despite the names, extension holds the full file name and fileExtension the part
            // before the last dot: "memo.m4a" becomes "memo". A name without a dot is rejected.
            final String extension = mFileInfo.getFileName();

            if (extension == null || extension.isEmpty() || extension.lastIndexOf(".") < 0) {
                HwLog.error(TAG, "file name is invalid");
                return;
            }
            final String fileExtension =
                    extension.substring(0, extension.lastIndexOf("."));


            // for statis report
            SoundRecorderReporter.reportEvent(302);
            // Cancel and dismiss call changeDialogField with true and hide the keyboard; confirm
            // runs onRenameConfirm.
            mRenameDialog = RecordEditCommon.createRenameDialog(getCurrContext(), (dialog, which) -> {
                        changeDialogField(mRenameDialog, true);
                        myHideSoftInput(mRenameEditText);
                    }, (dialog, which) -> onRenameConfirm(),
                    dialog -> changeDialogField(mRenameDialog, true));
            final LayoutInflater inflaterRename = mRenameDialog.getLayoutInflater();
            final View layoutRename = inflaterRename.inflate(R.layout.rename, null);
            mRenameDialog.setView(layoutRename);
            if (!isDetached() && !mIsDestroyed) {
                if (!mRenameDialog.isShowing()) {
                    mRenameDialog.show();
                }
            }
            // The edit field is looked up after show, filled with the current name, fully selected
            // and focused, and the keyboard is requested after a short delay.
            mRenameEditText = layoutRename.findViewById(R.id.rename);
            if (mRenameEditText != null) {
                mRenameEditText.setText(fileExtension);
                mRenameEditText.selectAll();
                mRenameEditText.requestFocus();
                showInput(mRenameEditText);
                new EditTextInputFilter(AppUtils.getApp(), 83, mRenameDialog)
                        .addTextInputListener(mRenameEditText);
            }
        } else {
            HwLog.info(TAG, "No storage permission or mFileInfo is null");
        }
    }

    /**
     * Renames the shown file to the typed name and updates the list, start parameter and current
     * file. On failure the field loses focus and changeDialogField gets false.
     */
    protected void onRenameConfirm() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "onRenameConfirm mFileInfo is null");
            return;
        }
        stopPlay();
        changeDialogField(mRenameDialog, true);
        final String newName = mRenameEditText.getText().toString().trim();
        // The old path is read before renaming, because mFileInfo's path is read back afterwards
        // as the new one and the view model needs the old key.
        final String originkey = mFileInfo.getFilePath();
        final boolean isSuccess = RecordEditCommon.renameRecord(
                AppUtils.getApp(), mFileInfo, newName);
        SoundRecorderReporter.reportEvent(303);
        if (!isSuccess) {
            mRenameEditText.clearFocus();
            changeDialogField(mRenameDialog, false);
            HwLog.info(TAG, "onRenameConfirm isSuccess is false");
            return;
        }
        mRecordListViewModel.onFileInfoChanged(mFileInfo, originkey);
        refreshRecordList();
        mRecordListViewModel
                .setStartParameter(new StartParameter.Builder(mFileInfo).build());
        mRecordListViewModel.setCurrentFileInfo(mFileInfo);
        mFilePath = mFileInfo.getFilePath();
        myHideSoftInput(mRenameEditText);
        ToastUtils.showShort(getActivity(), R.string.success_rename_Toast);
        HwLog.info(TAG, "mRenameDialog : Rename file is success.");
        changeDialogField(mRenameDialog, true);
        renameActionBarAndIntent();
    }

    /**
     * Rename started from outside this screen; returns false when there is no activity, the file
     * is not the one shown, or renaming fails.
     */
    public boolean onFileInfoRename(FileInfo fileInfo, String newName) {
        Activity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "onFileInfoRename: activity is null");
            return false;
        }
        if (fileInfo == null || !mRecordListViewModel.equalsCurrentFileInfo(fileInfo)) {
            HwLog.info(TAG, "onFileInfoRename fileInfo is null or is not equal");
            return false;
        }
        // The cached list entry for the old path is fetched before the rename and given the new
        // path after it.
        final FileInfo fileInfoLast = mRecordListViewModel.getFileInfo(fileInfo.getFilePath());
        stopPlay();
        final boolean isSuccess = RecordEditCommon.renameRecord(
                AppUtils.getApp(), mFileInfo, newName);
        SoundRecorderReporter.reportEvent(303);
        if (!isSuccess) {
            HwLog.info(TAG, "onFileInfoRename isSuccess is false");
            return false;
        }
        if (fileInfoLast != null) {
            fileInfoLast.setFilePath(mFileInfo.getFilePath());
        }
        mRecordListViewModel.onFileInfoChanged(mFileInfo, fileInfo.getFilePath());
        refreshRecordList();
        mRecordListViewModel
                .setStartParameter(new StartParameter.Builder(mFileInfo).build());
        mRecordListViewModel.setCurrentFileInfo(mFileInfo);
        ToastUtils.showShort(activity, R.string.success_rename_Toast);
        renameActionBarAndIntent();
        return true;
    }

    private void showInput(final HwEditText editText) {
        HwLog.info(TAG, "showInput");
        if (mUiHandler != null) {
            // The keyboard is requested 450 ms later, once the dialog has had time to attach its
            // window.
            mUiHandler.postDelayed(() -> {
                if (editText != null) {
                    InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
                    if (imm != null) {
                        imm.showSoftInput(editText, 0);
                    }
                }
            }, 450L);
        }
    }

    private void myHideSoftInput(HwEditText editText) {
        if (editText == null) {
            HwLog.info(TAG, "myHideSoftInput editText is null");
            return;
        }
        InputMethodManager imm = AppUtils.getSystemService(InputMethodManager.class);
        // The keyboard is hidden only when the input method is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Reloads mFilePath from the renamed FileInfo and refreshes the title.
     */
    private void renameActionBarAndIntent() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "renameActionBarAndIntent mFileInfo is null");
            return;
        }
        HwLog.info(TAG, "renameActionBarAndIntent");
        mFilePath = mFileInfo.getFilePath();
        setFileNameToTitle();
    }

    private void changeDialogField(AlertDialog dialog, boolean isAbleChange) {
        RecordEditCommon.changeDialogField(dialog, isAbleChange);
    }

    /**
     * Chooses the action from the player's file and state: another file or states 0 and 3 start a
     * new session, 1 pauses, 2 resumes and reapplies speed, and other states do nothing.
     */
    private void startPlayBackInternal(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.info(TAG, "startPlayBackInternal fileInfo is null");
            return;
        }
        String path = fileInfo.getFilePath();
        String frag_path = PlayController.getInstance().getPlayingFilePath();
        int playState = getPlayingState();
        HwLog.info(TAG, "startPlayBackInternal: playState = " + playState);
        if ((frag_path == null) || !frag_path.equals(path)) {
            startPlaybackSession(path);
        } else if (playState == 1) {
            PlayController.getInstance().doPauseResume();
        } else if (playState == 2) {
            PlayController.getInstance().doPauseResume();
            resetPlaySpeed();
        } else if (playState == 0) {
            startPlaybackSession(path);
        } else if (playState == 3) {
            startPlaybackSession(path);
        } else {
            HwLog.info(TAG, "Do nothing.");
        }
    }

    /**
     * Disables the play button until prepared, caches a resume position from the cursor, then
     * starts the player on path and applies the speed.
     */
    private void startPlaybackSession(String path) {
        HwLog.info(TAG, "startPlaybackSession " + getCachePosition());
        setButtonEnable(false);
        if (mWaveformView != null && mFileInfo != null) {
            HwLog.info(TAG, "startPlaybackSession " + mFileInfo.getDuration()
                    + ", " + mWaveformView.getCurrentTime()
                    + ", " + (mFileInfo.getDuration() - mWaveformView.getCurrentTime()));

            // Example for a 60,000 ms file: a cursor at 30,000 ms caches 30,000; at 59,500 ms only
            // 500 remain, not over 800, so 59,200 is cached; at or past 60,000 the cache is left
            // unchanged.
            if (mWaveformView.getCurrentTime() < mFileInfo.getDuration()) {
                //当前进度距离结束时长大于0.8s时记录为下一次播放开始时间,否则从结束前0.8s开始播放
                if (mFileInfo.getDuration() - mWaveformView.getCurrentTime() > 800L) {
                    setCachePosition(mWaveformView.getCurrentTime());
                } else {
                    setCachePosition(mFileInfo.getDuration() - 800L);
                }
            }
        }
        HwLog.info(TAG, "startPlaybackSession path: " + path);
        PlayController.getInstance().startPlayback(path);
        resetPlaySpeed();
    }

    /**
     * 剩余时长足够时，编辑模式按正常速度播放，否则按当前倍速播放
     */
    private void resetPlaySpeed() {
        // Example for a 10,000 ms file: at 9,600 ms only 400 remain, under 500, so no speed is
        // applied; at 5,000 ms edit mode plays at normal speed and playback mode at the chosen
        // speed.
        if (mFileInfo == null) {
            HwLog.info(TAG, "resetPlaySpeed mFileInfo is null");
            return;
        }
        long curPos = MultiPlayer.getInstance().position();
        if (mFileInfo.getDuration() - curPos >= ENABLED_TIME_THRESHOLD) {
            if (mIsEditMode) {
                mViewModel.playWithNormalSpeed();
            } else {
                mViewModel.playWithCurrentSpeed();
            }
        }
    }

    private void setButtonEnable(boolean enable) {
        if (mNewStartPauseBtn == null) {
            HwLog.info(TAG, "setButtonEnable mNewStartPauseBtn is null");
            return;
        }
        mNewStartPauseBtn.setEnabled(enable);
    }

    /**
     * First start after the service connects. It caches the player's position (negative becomes
     * 0); after recreation it only syncs the button; otherwise it starts unless this file is
     * already playing or paused.
     */
    private void initStartPlayBackInternal(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.info(TAG, "initStartPlayBackInternal fileInfo is null");
            return;
        }
        setCachePosition(PlayController.getInstance().getPlayingPosition() >= 0 ?
                PlayController.getInstance().getPlayingPosition() : 0);
        if (mSavedPlayState != -1) {
            doStateChooseWork();
            HwLog.info(TAG, "initStartPlayBackInternal mSavedPlayState: " + mSavedPlayState);
            return;
        }
        String path = fileInfo.getFilePath();
        String frag_path = PlayController.getInstance().getPlayingFilePath();
        int playState = getPlayingState();
        HwLog.info(TAG, "playState:" + playState + ", path: " + path);
        if ((frag_path == null) || !(frag_path.equals(path))) {
            startPlaybackSession(path);
        } else if (playState == 1) {
            // do nothing
        } else if (playState == 2) {
            // do nothing
        } else {
            startPlaybackSession(path);
        }
    }

    /**
     * Maps a player state to UI: 1 and 2 notify speech observers and refresh tag and button state;
     * 0 and 3 and 4 also reset the cache position and scroll speech to the top.
     */
    public void updateUiWithPlayingState(int veryNewState) {
        HwLog.info(TAG, "onPlayStateChanged state:" + veryNewState);
        switch (veryNewState) {
            case 1:
                SpeechManager.getInstance().notifyObserver("play_on_start");
                changeMarkButtonState(veryNewState);
                mCacheState = veryNewState;
                doStateChooseWork();
                break;
            case 2:
                SpeechManager.getInstance().notifyObserver("play_on_pause");
                changeMarkButtonState(veryNewState);
                mCacheState = veryNewState;
                doStateChooseWork();
                break;
            case 0:
            case 3:
                switchToPauseButton(false);
                // onPlayStop reaches the waveform only when the screen is not visible, the state
                // actually changed, and the fragment is not about to be destroyed.
                if (!isActivityVisible() && mCacheState != veryNewState && mWaveformView != null && !mWillDestroy) {
                    mWaveformView.onPlayStop();
                }
                // A stop resets the cached seek position, so the next start begins at 0 unless
                // startPlaybackSession caches the cursor first.
                setCachePosition(0);
                SpeechManager.getInstance().notifyObserver("play_on_stop");
                SpeechManager.getInstance().notifyObserver("scroll_to_top");
                changeMarkButtonState(veryNewState);
                mCacheState = veryNewState;
                doStateChooseWork();
                break;
            case 4:
                switchToPauseButton(false);
                if (mWaveformView != null) {
                    mWaveformView.onPlayCancel();
                }
                setCachePosition(0);
                SpeechManager.getInstance().notifyObserver("play_on_stop");
                SpeechManager.getInstance().notifyObserver("scroll_to_top");
                changeMarkButtonState(veryNewState);
                mCacheState = veryNewState;
                doStateChooseWork();
                break;
            default:
                HwLog.warn(TAG, "invalid state do nothing. state : " + veryNewState);
                changeMarkButtonState(veryNewState);
                mCacheState = veryNewState;
                doStateChooseWork();
                break;
        }
    }

    public void setWillDestroy(boolean willDestroy) {
        mWillDestroy = willDestroy;
    }

    @Override
    public void onPlayStateChanged(int veryNewState) {
        // 4: playback cancelled
        if (veryNewState == 4) {
            finish();
            HwLog.info(TAG, "onPlayStateChanged state is cancel");
            return;
        }
        updateUiWithPlayingState(veryNewState);
        // Pausing leaves the menu as is; other states refresh it.
        if (veryNewState != 2) {
            invalidateMenu();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    private void showFileDetailDlg() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "showFileDetailDlg mFileInfo is null");
            return;
        }
        SoundRecorderReporter.reportEvent(306);
        // A new detail dialog is built on each call from the current FileInfo and anchored to the
        // toolbar.
        mFileDetailDialog = RecorderUtils.createRecordDetailDialog(getActivity(),
                mFileInfo, null);
        ScreenUtils.setAnchorHwToolbar(getCurrContext(), mHwToolbar, mFileDetailDialog);
        if (mFileDetailDialog != null && !isDetached() && !mIsDestroyed) {
            if (!mFileDetailDialog.isShowing()) {
                mFileDetailDialog.show();
            }
        }
    }

    private void onSetRingtoneClick() {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "onSetRingtoneClick requestStoragePermission is fail");
            return;
        }
        // Ringtones are not offered on Wi-Fi-only devices or in Wi-Fi-only mode;
        // prepareLandscapeMenu hides the menu item for the same cases.
        if (RecorderUtils.isWifiOnlyMode()) {
            HwLog.info(TAG, "onSetRingtoneClick : isWifiOnlyMode.");
            return;
        }
        if (RecorderUtils.isWifiOnly(AppUtils.getApp())) {
            HwLog.info(TAG, "onSetRingtoneClick : isWifiOnly.");
            return;
        }
        SoundRecorderReporter.reportEvent(299);
        // The chosen SIM id, when present, is reported through the callback.
        mSetRingtoneDialog = PhoneUtils.setAsRingtone(getActivity(), mFileInfo, 0,
                simId -> simId.ifPresent(SoundRecorderReporter::reportSetRingBySimIdAtVisualUi));
        ScreenUtils.setAnchorHwToolbar(getCurrContext(), mHwToolbar, mSetRingtoneDialog);
        if (mSetRingtoneDialog != null && !isDetached() && !mIsDestroyed) {
            if (!mSetRingtoneDialog.isShowing()) {
                mSetRingtoneDialog.show();
            }
        }
    }

    /**
     * Moves a position inside a silent section to that section's end; bounds are inclusive.
     * Example: sections [(2,000, 3,500)] map 2,500 to 3,500 and 3,500 to 3,500, while 4,000 stays
     * 4,000.
     */
    private long fixNextNonMutePosition(long position) {
        long fixedPosition = position;
        if (muteSections != null) {
            for (Pair<Long, Long> s : muteSections) {
                if (position >= s.first && position <= s.second) {
                    fixedPosition = s.second;
                    break;
                }
            }
        } else {
            HwLog.info(TAG, "fixNextNonMutePosition muteSections is null");
        }

        return fixedPosition;
    }

    /**
     * The skip-silence menu icon shows open when the mode is on and closed when off, with mirrored
     * icons for a right-to-left layout.
     */
    private int getSkipMuteDrawable() {
        boolean isRtl = RecorderUtils.isProgressBarLayoutRtl();
        int closeIcon = isRtl ? R.drawable.ic_menu_skip_silence_close_rtl :
                R.drawable.ic_menu_skip_silence_close;
        int openIcon = isRtl ? R.drawable.ic_menu_skip_silence_open_rtl :
                R.drawable.ic_menu_skip_silence_open;
        int drawable;
        if (mIsSkipMuteMode) {
            drawable = openIcon;
        } else {
            drawable = closeIcon;
        }
        return drawable;
    }

    /**
     * Toggles skip-silence. The silent sections are computed only the first time the mode is
     * turned on and the waveform has volumes; later toggles reuse them.
     */
    private void setSkipMuteMode(boolean isInSkipMuteMode) {
        HwLog.warn(TAG, "skip mute mode, isInSkipMuteMode state:" + isInSkipMuteMode);
        mIsSkipMuteMode = isInSkipMuteMode;
        if (muteSections == null && mIsSkipMuteMode && mWaveformView != null) {
            DataSource volumes = mWaveformView.getVolumes();
            HwLog.warn(TAG, "Volumes::" + volumes);
            if (volumes != null) {
                float frameTime = mWaveformView.getVolumeFrameTime();
                // Frame indices are scaled by the frame time in microseconds and converted to
                // milliseconds. Example: frames (10, 20) with a frame time of 20,000 give 200,000
                // and 400,000 µs, that is (200, 400) ms.
                volumes.peekMuteSections(900, muteFrames ->
                        muteSections = muteFrames.parallelStream()
                                .map(s -> new Pair<>(TimeUnit.MICROSECONDS.toMillis((long) (s.first * frameTime)),
                                        TimeUnit.MICROSECONDS.toMillis((long) (s.second * frameTime))))
                                .collect(Collectors.toList()));
            }
        }
    }

    /**
     * Enters cut editing for the shown file after checking that it is editable and that storage
     * has room; sets the editing bit and prepares scratch paths and the first cut target.
     */
    private void enterEditMode() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "enterEditMode mFileInfo is null");
            return;
        }
        SoundRecorderReporter.reportEvent(255);
        if (!FileUtils.checkIsEditable(mFileInfo)) {
            ToastUtils.makeText(getCurrContext(), R.string.file_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        mCutOriginFile = new File(mFileInfo.getFilePath());
        // Example: a 4 MB audio file with a 2 MB raw file needs 4 × 3 + 2 × 3 = 18 MB free.
        long needSize = mCutOriginFile.length() * AUDIO_FILE_OVER_SIZE;
        String transferVoice = mFileInfo.getTransferVoice();
        if (!TextUtils.isEmpty(transferVoice)) {
            mCutOriginRawFile = new File(transferVoice);
            needSize += mCutOriginRawFile.length() * AUDIO_FILE_OVER_SIZE;
        }
        RemainingTimeCalculator remainingTimeCalculator =
                RemainingTimeCalculator.getInstance();

        // If the current storage is short, the calculator switches storage path and checks again;
        // failing twice clears the origin files and aborts.
        boolean available = remainingTimeCalculator.diskSpaceAvailable(needSize);
        if (!available) {
            remainingTimeCalculator.switchStoragePath(needSize);
            available = remainingTimeCalculator.diskSpaceAvailable(needSize);
            if (!available) {
                ToastUtils.showShort(getActivity(), R.string.storage_is_full);
                mCutOriginFile = null;
                mCutOriginRawFile = null;
                return;
            }
        }
        Integer uiMode = mRecordListViewModel.getUiMode();
        // The editing bit is added only when missing, keeping the other mode bits.
        if (uiMode != null && !UiMode.isEditing(uiMode)) {
            // 8: editing flag
            mRecordListViewModel.setUiMode(uiMode | 8);
        }

        // The pre-edit path and name are captured before any cut replaces mFilePath and mFileInfo.
        mPreFilePath = mFilePath;
        mPreShowName = mFileInfo.getShowName();
        mCutParentFile = FileUtils.getCutParentFile(remainingTimeCalculator.getSdcardDirectory() + Config.RECORD_DIR_PATH + PREFIX_MIX);
        // The first cut writes a copy named from the pre-edit show name inside the scratch
        // directory; handleCutout gives later cuts temporary names.
        mCutDestFile = new File(mCutParentFile, getCutFileShowName(mPreShowName) + mPreExtension);
        // The editor guide is shown once the queue is idle, after the edit UI has been laid out.
        Looper.myQueue().addIdleHandler(() -> {
            showRecorderEditorGuide();
            return false;
        });
        switchToPauseButton(false);
        // The flag is set after switchToPauseButton ran in normal mode, so the normal button shows
        // play before it is hidden.
        mIsEditMode = true;
        updateEditModeUi();
    }

    /**
     * Swaps the playback controls for the editing controls, pauses the player and refreshes the
     * menu and toolbar.
     */
    private void updateEditModeUi() {
        invalidateMenu();
        mIsHasEditedCopy = false;
        PlayController.getInstance().pause();
        Utils.setVisibility(mNewStartPauseBtn, View.GONE);
        Utils.setVisibility(mNewEditButtonLayout, View.VISIBLE);
        Utils.setVisibility(mHiVoiceEditButtonView, View.VISIBLE);
        Utils.setVisibility(mMarginView, View.GONE);
        Utils.setVisibility(mHiVoiceContainer, View.GONE);
        initActionBar();
        // The cut progress dialog is created once and reused for later cuts.
        if (isAdded() && mCutProgressDialog == null) {
            mCutProgressDialog = UiUtils
                    .createHwProgressDialog(getCurrContext(),
                            getString(R.string.cutting));
        }
    }

    private RecorderEditorGuide mRecorderEditorGuide;

    private void showRecorderEditorGuide() {
        // The guide is skipped while TalkBack is on.
        if (ScreenUtils.isTalkbackEnabled(getCurrContext())) {
            HwLog.info(TAG, "showRecorderEditorGuide isTalkbackEnabled");
            return;
        }
        if (mRecorderEditorGuide == null) {
            mRecorderEditorGuide = new RecorderEditorGuide();
        }
        // The pop is placed above the waveform's drawn bottom plus a small vertical margin, passed
        // as a negative offset.
        int marginToBottom = mWaveformView.getBottom() - mWaveformView.getWaveformBottom()
                + getResources().getDimensionPixelSize(com.hihonor.hivoice.R.dimen.magic_dimens_element_vertical_small);
        mRecorderEditorGuide.showHelpPop(getActivity(), mWaveformView, -marginToBottom);
        mRecorderEditorGuide.setOnButtonClickListener(this::dismissRecorderEditorGuide);
    }

    /**
     * Returns true when a showing guide was dismissed, so back is consumed by that alone.
     */
    private boolean dismissRecorderEditorGuide() {
        if (mRecorderEditorGuide != null && mRecorderEditorGuide.isShowing()) {
            mRecorderEditorGuide.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves edit mode: clears the editing bit, throws away any unsaved copy and reloads the
     * original, then restores the playback UI and clears the edit paths.
     */
    public void quitEditMode() {
        HwLog.info(TAG, "quitEditMode ");
        switchToPauseButton(false);
        mIsEditMode = false;
        Integer uiMode = mRecordListViewModel.getUiMode();
        if (UiMode.isEditing(uiMode)) {
            mRecordListViewModel.setUiMode(uiMode & ~8);
        }
        // A play-only screen opened straight into edit mode is left by setting mode 2, as
        // DeleteFileRunnable does, instead of returning to playback.
        if (UiMode.isPlayOnly(uiMode) && mIsEnterEdit) {
            stopPlay();
            dismissDialog();
            mRecordListViewModel.setUiMode(2);
            return;
        }
        if (mRecorderEditorGuide != null && mRecorderEditorGuide.isShowing()) {
            mRecorderEditorGuide.dismiss();
        }
        quitEditModeUpdateUi();

        // With an unsaved copy, the scratch directory is emptied and the original FileInfo from
        // the start parameter is reloaded along with its tags and waveform.
        if (mIsHasEditedCopy) {
            stopPlay();
            mIsHasEditedCopy = false;
            // Clear cache files
            if (mCutParentFile == null) {
                mCutParentFile = FileUtils.getCutParentFile(RemainingTimeCalculator.getInstance()
                                .getSdcardDirectory() + Config.RECORD_DIR_PATH + PREFIX_MIX);
            }
            if (mCutParentFile != null) {
                FileUtils.clearDirectory(mCutParentFile);
            }
            mFileInfo = mStartParameter.getFileInfo();
            if (mFileInfo == null) {
                HwLog.error(TAG, "mFileInfo == null");
                finish();
                return;
            }
            mFilePath = mFileInfo.getFilePath();
            setCachePosition(0);
            //to refresh tags
            refreshTagData();
            // Reload the original file
            if (mWaveformView != null) {
                setWaveformVolumes(mFileInfo.getFilePath(), mFileInfo.getTransferVoice());
            }
        }
        ShortcutController.getInstance().changeRecordShortcuts(true);
        initActionBar();
        if (mWaveformView != null) {
            setRecordTime(mFileInfo.getDuration());
            mWaveformView.quiteEditorMode();
        }
        mPreFilePath = null;
        mCutOriginFile = null;
        mCutOriginRawFile = null;
    }

    /**
     * Inverse of updateEditModeUi: pauses the player and shows the playback controls and text card
     * again.
     */
    private void quitEditModeUpdateUi() {
        invalidateMenu();
        PlayController.getInstance().pause();
        mNewStartPauseBtn.setVisibility(View.VISIBLE);
        mNewEditButtonLayout.setVisibility(View.GONE);
        mHiVoiceEditButtonView.setVisibility(View.GONE);
        mMarginView.setVisibility(View.VISIBLE);
        mHiVoiceContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the edited copy into the recordings directory under fileName (or the default cut name)
     * and leaves edit mode; on failure edit mode is restored.
     */
    private void saveEditedFile(String fileName) {
        mIsEditMode = false;
        ShortcutController.getInstance().changeRecordShortcuts(true);
        stopPlay();
        // Gives up only when neither the cut source file nor the pre-edit path is a file.
        if (!FileUtils.checkFile(mCutOriginFile) && !FileUtils.checkFilePath(mPreFilePath)) {
            HwLog.error(TAG, "mCutOriginFile or mPreFilePath is not file.");
            return;
        }
        // With no cut made there is nothing to save, so this just leaves edit mode.
        if (!mIsHasEditedCopy) {
            quitEditMode();
            HwLog.info(TAG, "saveEditedFile mIsHasEditedCopy is false");
            return;
        }
        File preFile = new File(mPreFilePath);
        if (TextUtils.isEmpty(fileName)) {
            fileName = getCutFileShowName(FileUtils.getFileShowName(preFile.getName()));
        }

        // The copy goes into the Sounds directory of the current storage root and keeps the
        // original extension.
        String base = RemainingTimeCalculator.getInstance().getSdcardDirectory() + File.separator + "Sounds";
        File destFile = new File(base, fileName + mPreExtension);
        // mCutOriginFile holds the latest cut output, so renameTo moves that copy; the raw copy
        // follows to the text-recorder path for the same name, and the FileInfo is saved in the
        // background.
        if (mCutOriginFile.renameTo(destFile) && mFileInfo != null) {
            mIsHasEditedCopy = false;
            mFileInfo.setFilePath(destFile.getAbsolutePath());
            mFileInfo.setFileName(destFile.getName());
            if (FileUtils.checkFile(mCutOriginRawFile)) {
                String destRaw = VtUtil.getTextRecorderFilePath(fileName);
                File destRawFile = new File(destRaw);
                if (mCutOriginRawFile.renameTo(destRawFile)) {
                    mFileInfo.setTransferVoice(destRaw);
                }
            }
            ToastUtils.showShort(getActivity(), getString(R.string.save_as, fileName));
            CompletableFuture.runAsync(new Recorder.SaveRunnable(mFileInfo, true, true));
        } else {
            HwLog.error(TAG, "saveEditedFile move to destination failed");
            ToastUtils.showShort(getActivity(), R.string.cut_failed);
            // On failure edit mode is turned back on and shortcuts are changed as during editing,
            // so the user can retry.
            mIsEditMode = true;
            ShortcutController.getInstance().changeRecordShortcuts(false);
            return;
        }
        // The saved path and an animation request are stored in preferences for whichever screen
        // reads them.
        PreferenceUtil.getInstance().putString("file_path_to_be_expanded",
                destFile.getAbsolutePath());
        PreferenceUtil.getInstance().putBoolean("need_expand_animation", true);

        mPreFilePath = null;
        mCutOriginFile = null;
        mCutOriginRawFile = null;
        // In list-play mode the editing bit is cleared and the list is pointed at the saved file
        // without auto-play; play-only mode is left by setting mode 2.
        Integer uiMode = mRecordListViewModel.getUiMode();
        if (UiMode.isListPlay(uiMode)) {
            mRecordListViewModel.setUiMode(uiMode & ~8);
            mRecordListViewModel.setStartParameter(new StartParameter.Builder(mFileInfo)
                    .setStartVisual(true).setShouldPlay(false).build());
            mRecordListViewModel.setCurrentFileInfo(mFileInfo);
        }
        if (UiMode.isPlayOnly(uiMode)) {
            mRecordListViewModel.setUiMode(2);
        }
    }

    /**
     * Starts cutting mCutOriginFile into mCutDestFile, keeping the given slices; the progress
     * dialog is reset, shown and made non-cancelable.
     */
    private void cutOut(List<Pair<Long, Long>> timeSlice) {
        if (timeSlice == null || timeSlice.isEmpty()) {
            HwLog.error(TAG, "sections error");
            return;
        }
        if (!FileUtils.checkDirectory(mCutParentFile)
                || !FileUtils.checkFile(mCutOriginFile)
                || mCutDestFile == null) {
            HwLog.error(TAG, "File is error");
            return;
        }
        if (mCutProgressDialog != null) {
            mCutProgressDialog.setProgress(0);
            mCutProgressDialog.show();
            mCutProgressDialog.disableCancelButton();
        }
        // When a raw companion exists it is cut with the same slices; handleCutout's completion
        // then takes whatever mCutDestRawFile holds as the new raw source.
        if (FileUtils.checkFile(mCutOriginRawFile)) {
            handleRawCutout(timeSlice);
        }
        handleCutout(timeSlice);
    }

    private void handleCutout(List<Pair<Long, Long>> timeSlice) {
        // Editor type follows the file name: ".wav" and ".amr" map to their types and anything
        // else to W4A.
        mAudioEditor = AudioEditors.of(mCutOriginFile.getName().endsWith(".wav") ? AudioType.WAV
                : mCutOriginFile.getName().endsWith(".amr") ? AudioType.AMR : AudioType.W4A)
                .setTimeSlice(timeSlice)
                .cutOut(mCutOriginFile.getAbsolutePath(), mCutDestFile.getAbsolutePath(),
                        new AudioEditor.ProgressListener() {
                    @Override
                    public void onCompletion() {
                        HwLog.info(TAG, "onCompletion");
                        // The new copy becomes the source of the next cut, and the next target
                        // gets a name not yet used in the scratch directory, so cuts chain on each
                        // other.
                        mCutOriginFile = mCutDestFile;
                        mCutDestFile = new File(mCutParentFile, getCutTempFileShowName(mPreShowName) + mPreExtension);
                        mIsHasEditedCopy = true;
                        invalidateMenu();
                        ShortcutController.getInstance().changeRecordShortcuts(false);
                        mFilePath = mCutOriginFile.getAbsolutePath();
                        // A fresh FileInfo describes the copy, with its duration measured from the
                        // file.
                        mFileInfo = createFileInfo();
                        mFileInfo.setDuration(RecorderUtils.getFileDuration(mCutOriginFile.getAbsolutePath()));
                        // The raw source advances only if one existed; if the raw cut failed,
                        // mCutDestRawFile is null and so becomes the new raw source.
                        if (FileUtils.checkFile(mCutOriginRawFile)) {
                            mCutOriginRawFile = mCutDestRawFile;
                            if (mCutOriginRawFile != null) {
                                mFileInfo.setTransferVoice(mCutOriginRawFile.getAbsolutePath());
                            }
                        }
                        // 更新tags
                        TagRepo.INSTANCE.cutOut(mFileInfo.getFilePath(), timeSlice);
                        // UI work is handed to mUiHandler; the scratch directory is then pruned of
                        // everything except the current source and raw source.
                        Message.obtain(mUiHandler, MESSAGE_TYPE_EDIT_FINISH).sendToTarget();
                        FileUtils.clearDirectoryPassFiles(mCutParentFile, mCutOriginFile, mCutOriginRawFile);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Progress is posted to the handler before touching the dialog.
                        mUiHandler.post(() -> {
                            if (mCutProgressDialog != null) {
                                mCutProgressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onException(@NonNull Exception e) {
                        HwLog.error(TAG, "onException: ");
                        Message.obtain(mUiHandler, MESSAGE_TYPE_EDIT_ERROR).sendToTarget();
                    }
                });
    }

    private void handleRawCutout(List<Pair<Long, Long>> timeSlice) {
        // 针对原始音频文件进行裁剪
        try {
            // The raw target gets a random name in the scratch directory; a failure in path
            // resolution or in the editor leaves mCutDestRawFile null.
            mCutDestRawFile = new File(mCutParentFile, UUID.randomUUID().toString());
            String sourceFilePath = mCutOriginRawFile.getCanonicalPath();
            String destFilePath = mCutDestRawFile.getCanonicalPath();
            mRawAudioEditor = AudioEditors.of(AudioType.RAW)
                    .setTimeSlice(timeSlice)
                    .cutOut(sourceFilePath, destFilePath, new AudioEditor.ProgressListener() {
                        @Override
                        public void onCompletion() {
                            HwLog.info(TAG, "AudioType.RAW onCompletion");
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onException(@NonNull Exception exception) {
                            HwLog.error(TAG, "onException: error");
                            mCutDestRawFile = null;
                        }
                    });
        } catch (IOException e) {
            HwLog.error(TAG, "handleRawCutout: getCanonicalPath failed.");
            mCutDestRawFile = null;
        }
    }

    @NonNull
    private FileInfo createFileInfo() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(mCutOriginFile.getAbsolutePath());
        fileInfo.setFileName(mCutOriginFile.getName());
        fileInfo.setFileSize("" + mCutOriginFile.length());
        fileInfo.setCreateTime(mCutOriginFile.lastModified());
        fileInfo.setRecordMode(mFileInfo.getRecordMode());
        long speechFlag = mFileInfo.getSpeechFlag();
        // A speech flag of -1 stays -1 and any other value becomes 0, for example 2 becomes 0.
        fileInfo.setSpeechFlag((speechFlag != -1L) ? 0L : -1L);
        return fileInfo;
    }

    /**
     * Replaces the waveform's sampler with one for path and rawFilePath; an invalid path leaves
     * the current one in place.
     */
    private void setWaveformVolumes(String path, String rawFilePath) {
        if (!FileUtils.checkFilePath(path)) {
            HwLog.error(TAG, "setWaveformVolumes checkFilePath");
            return;
        }
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        mAudioSampler = AudioSamplers.of(Arrays.asList(path, rawFilePath));
        // The local copy lets the background task use the sampler made by this call even if
        // another call replaces mAudioSampler; the waveform is read at run time and may be null by
        // then.
        final AudioSampler sampler = mAudioSampler;
        CompletableFuture.runAsync(() -> {
            WaveformPlayAndEditorSurfaceView waveformView = mWaveformView;
            if (waveformView != null) {
                waveformView.setVolumes(sampler);
            }
        });
    }

    /**
     * Takes the file from mFileInfo rather than an argument, so mFileInfo must already describe
     * the file being shown.
     */
    private void setRecordTime(long time) {
        if (mWaveformView != null && mFileInfo != null) {
            File recordFile = new File(mFileInfo.getFilePath());
            mWaveformView.setDuration(time);
            mWaveformView.setFile(recordFile);
        }
    }

    /**
     * Picks a cut name from the origin name that is free among all recording show names; the
     * temporary variant below only checks files in the scratch directory.
     */
    private String getCutFileShowName(String originShowName) {
        return FileUtils.getCutName(FileOperator.getAllRecordShowNames(), originShowName);
    }

    private String getCutTempFileShowName(String originShowName) {
        return FileUtils.getCutName(FileUtils.getFilesInDirectory(mCutParentFile), originShowName);
    }

    /**
     * Asks for the name of the edited copy before saving; the field is filled with the default cut
     * name.
     */
    private void showRenameDialog() {
        mCutNameDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_save_dialog_title)
                .setNeutralButton(R.string.record_return_btn, (dialog, which) -> {
                    changeDialogField(mCutNameDialog, true);
                    myHideSoftInput(mEditText);
                    mCutNameDialog.dismiss();
                }).setPositiveButton(R.string.record_complete_btn, (dialog, which) -> {
                    String editedName = mEditText.getText().toString().trim();
                    String preFileShowName = mPreFilePath.substring(0, mPreFilePath.lastIndexOf("."));
                    // Saving proceeds only if checkName accepts the name; otherwise
                    // changeDialogField gets false and the keyboard is hidden.
                    if (mPreFilePath != null && checkName(mPreFilePath, preFileShowName, editedName)) {
                        saveEditedFile(editedName);
                    } else {
                        changeDialogField(mCutNameDialog, false);
                        myHideSoftInput(mEditText);
                    }
                }).create();
        mCutNameDialog.setOnShowListener(dialog -> {
                    changeDialogField(mCutNameDialog, true);
                });
        mCutNameDialog.setOnDismissListener(dialog -> {
                    changeDialogField(mCutNameDialog, false);
                });
        final LayoutInflater inflaterRename = mCutNameDialog.getLayoutInflater();
        final View layoutRename = inflaterRename.inflate(R.layout.rename, null);
        mCutNameDialog.setView(layoutRename);
        if (!isDetached() && !mIsDestroyed) {
            if (!mCutNameDialog.isShowing()) {
                mCutNameDialog.show();
            }
        }
        mEditText = layoutRename.findViewById(R.id.rename);
        if (mEditText != null) {
            mEditText.setText(getCutFileShowName(mPreShowName));
            mEditText.selectAll();
            mEditText.requestFocus();
            showInput(mEditText);
            new EditTextInputFilter(AppUtils.getApp(), 83, mCutNameDialog)
                    .addTextInputListener(mEditText);
        }
    }

    /**
     * Rejects an empty name, a name FileUtils.isNameAvailable refuses, or a name whose target file
     * already exists, each with its own toast.
     */
    private boolean checkName(String sourceFileName, String preFileName, String editedName) {
        if (!TextUtils.isEmpty(editedName)
                && !TextUtils.isEmpty(preFileName)) {
            if (!FileUtils.isNameAvailable(editedName)) {
                ToastUtils.showShort(getActivity(), R.string.msg_invalid_symbols);
                return false;
            }
            File f = new File(RecorderUtils.getRenameFileName(sourceFileName, editedName));
            if (f.exists()) {
                ToastUtils.showShort(getActivity(), R.string.msg_name_in_use);
                return false;
            }
        } else {
            ToastUtils.showShort(getActivity(), R.string.msg_input_nothing);
            return false;
        }
        return true;
    }

    private void showCancelCutDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            HwLog.warn(TAG, "showCancelCutDialog: activity is null");
            return;
        }
        // The cancel dialog is built once; save uses the default cut name and discard leaves edit
        // mode.
        if (mCancelCutDialog == null) {
            mCancelCutDialog = new AlertDialog.Builder(activity).setMessage(R.string.save_edited_file)
                    .setPositiveButton(R.string.record_complete_btn, (dialog, which) -> {
                        // for statis report
                        SoundRecorderReporter.reportEvent(294);
                        saveEditedFile("");
                    }).setNegativeButton(R.string.drop_record_file, (dialog, which) -> {
                        // for statis report
                        SoundRecorderReporter.reportEvent(293);
                        quitEditMode();
                    }).create();
        }
        if (!isDetached() && !mIsDestroyed) {
            if (!mCancelCutDialog.isShowing()) {
                mCancelCutDialog.show();
            }
        }
    }

    private void judgeRename() {
        // for statis report
        SoundRecorderReporter.reportEvent(291);
        // Quick-save mode saves under the default cut name; otherwise the user is asked for a
        // name.
        if (PreferenceUtil.getInstance().isQuickSaveMode()) {
            saveEditedFile("");
        } else {
            showRenameDialog();
        }
    }

    /**
     * Posting defers the menu update to the handler, so it runs after the current state change and
     * after MenuHolder exists.
     */
    protected void invalidateMenu() {
        mUiHandler.post(this::onPrepareMenu);
    }

    private void onPrepareMenu() {
        HwLog.info(TAG, "onPrepareMenu " + mIsEditMode);
        // A deleted recording keeps its menu as is; without a holder or attachment nothing is
        // prepared.
        if (mIsDeleted) {
            HwLog.info(TAG, "onPrepareMenu mIsDeleted");
            return;
        }
        if (mMenuHolder == null || !isAdded()) {
            HwLog.warn(TAG, "mMenuHolder is null or fragment not attached.");
            return;
        }
        mMenuHolder.prepareHandsetMenu();
        mMenuHolder.prepareLandscapeMenu();
        mMenuHolder.prepareOthers();
    }

    /**
     * Flips the handset preference, updates menu and toast, then reroutes the audio stream; while
     * playing, drawing pauses around the change and speed is reapplied 50 ms later.
     */
    private void switchHandsetMode(MenuItem handsetItem) {
        HwLog.info(TAG, "switchHandsetMode");
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        boolean isHandsetMode = !preferenceUtil.getHandset();
        PreferenceUtil.getInstance().setHandset(isHandsetMode);
        SoundRecorderReporter.reportHeadset(isHandsetMode);
        // Handset mode forces the normal speed.
        if (isHandsetMode) {
            mViewModel.showNormalSpeedForPlay();
        }
        // In landscape the whole menu is refreshed; in portrait only the handset item changes.
        if (ScreenUtils.isLandscape()) {
            invalidateMenu();
        } else {
            if (mMenuHolder != null) {
                mMenuHolder.setHandsetMenu(isHandsetMode);
            }
        }
        sendSpeakerOnOffToast(isHandsetMode);
        boolean isPlaying = (PlayController.getInstance().getPlayingState() == 1);
        if (isPlaying) {
            if (mWaveformView != null) {
                mWaveformView.stopDrawing();
            }
        }
        // A working player gets its stream type changed with mPlayPreparedListener; otherwise only
        // the activity's volume stream is reset.
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().setAudioStreamType(mPlayPreparedListener);
        } else {
            RecorderExclusion.getInstance().setVolumeControlStream(getActivity());
        }
        if (isPlaying) {
            if (mWaveformView != null) {
                mWaveformView.startDrawing();
                mUiHandler.postDelayed(this::resetPlaySpeed, EXTEND_DELAY_TIME);
            }
        }
    }

    private void sendSpeakerOnOffToast(boolean isHandsetMode) {
        if (mSpeakerOnOffToast != null) {
            mSpeakerOnOffToast.cancel();
        }
        if (isHandsetMode) {
            mSpeakerOnOffToast = ToastUtils.makeText(getActivity(), R.string.speaker_and_speed_close, Toast.LENGTH_LONG);
            SoundRecorderReporter.reportEvent(253);
        } else {
            mSpeakerOnOffToast = ToastUtils.makeText(getActivity(), R.string.record_speaker_open, Toast.LENGTH_LONG);
            SoundRecorderReporter.reportEvent(252);
        }
        mSpeakerOnOffToast.show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true for every item, including unknown ones.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.meun_speed_play:
                mViewModel.enterSpeedPlayMode(item);
                break;
            case R.id.rename:
                onRenameClick();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.menu_skip_mute:
                onSkipMuteClick();
                break;
            case R.id.meun_cut:
                onCutClick();
                break;
            case R.id.meun_tag:
                markRecordFile();
                break;
            case R.id.options_ok:
                judgeRename();
                break;
            case R.id.ring:
                onSetRingtoneClick();
                break;
            case R.id.detail:
                showFileDetailDlg();
                break;
            case R.id.handset_mode:
                switchHandsetMode(item);
                break;
            case R.id.share_voice:
                shareVoiceText();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True when PermissionUtils.requestStoragePermission returns false; a detached fragment falls
     * back to the current context if it is an Activity.
     */
    private boolean isForbidStorageAccess() {
        Activity activity = getActivity();
        if (activity == null) {
            Context ctx = getCurrContext();
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }
        }
        return !PermissionUtils.requestStoragePermission(activity);
    }

    /**
     * Menu entry to editing: enters edit mode and, if its checks pass, puts the waveform in editor
     * mode.
     */
    private void onCutClick() {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "onCutClick requestStoragePermission is fail");
            return;
        }
        enterEditMode();
        if (mIsEditMode) {
            mWaveformView.enterEditorMode();
        }
    }

    private void onSkipMuteClick() {
        SoundRecorderReporter.reportEvent(254);
        HwLog.warn(TAG, "onOptionsItemSelected::menu_skip_mute");
        setSkipMuteMode(!mIsSkipMuteMode);
    }

    private void shareVoiceText() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "shareVoiceText mFileInfo is null");
            return;
        }
        // Audio-only sharing unless the file has speech-to-text content and speech mode is
        // supported, in which case the user picks among audio, text and document.
        if (AsrFileUtils.hasAsrContent(mFileInfo) && PreferenceUtil.isSupportSpeechMode()) {
            showShareDialog(getActivity());
        } else {
            shareVoice();
        }
    }

    /**
     * 显示分享对话框
     *
     * @param context 上下文
     */
    private void showShareDialog(Context context) {
        if (isForbidStorageAccess()) {
            HwLog.info(TAG, "showShareDialog requestStoragePermission is fail");
            return;
        }
        SoundRecorderReporter.reportEvent(105);

        EventAsyncTask<Void, Void, Boolean> task;
        task = new EventAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                // The line-count check runs off the UI thread; its result tells the adapter
                // whether the text exceeds the limit.
                return ShareCommon.checkSpeechTextLines(mFileInfo);
            }

            @Override
            protected void onPostExecute(Boolean isExceedLimit) {
                ListAdapter adapter = new ShareCommon.ShareDialogListAdapter(RecorderVisualFragment.this,
                        isExceedLimit);
                // 0: share audio, 1: share text, 2: export text document
                DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                    if (which == 0) {
                        shareVoice();
                    } else if (which == 1) {
                        shareText();
                    } else if (which == 2) {
                        if (dialog != null && mShareOptionsDialog != null
                                && mShareOptionsDialog.isShowing()) {
                            dialog.dismiss();
                        }
                        SoundRecorderReporter.reportEvent(getCurrContext(), 103, "");
                        if (mFileInfo == null || TextUtils.isEmpty(mFileInfo.getFilePath())) {
                            HwLog.error(TAG, "showShareRecordDialog: mFileInfo is null");
                        } else {
                            // Any earlier export at the same path is deleted first; the runnable
                            // gets suppliers so it reads the record info, handler and path when it
                            // runs.
                            mVoiceTextFilePath = ShareCommon.createSharingPath(mFileInfo.getFilePath());
                            if (FileUtils.checkFilePath(mVoiceTextFilePath)) {
                                FileUtils.deleteFile(mVoiceTextFilePath);
                            }

                            // start export
                            ShareCommon.ExportToTextFileRunnable runnable = new ShareCommon
                                    .ExportToTextFileRunnable(
                                    () -> RecordRepository.getInstance().getRecIdFileInfo(mFilePath),
                                    () -> mUiHandler,
                                    () -> mVoiceTextFilePath);
                            startSingleThreadExecutor(runnable);
                            // The progress dialog is built now and shown on the first progress
                            // message.
                            showTranslateProgressDialog(context);
                        }
                    } else {
                        HwLog.error(TAG, "showShareRecordDialog: unknown option");
                    }

                    // Every option closes the options dialog afterwards.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                };

                mShareOptionsDialog = new AlertDialog.Builder(context)
                        .setAdapter(adapter, clickListener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                ScreenUtils.setAnchorHwToolbar(context, mHwToolbar, mShareOptionsDialog);
                if (mShareOptionsDialog != null) {
                    mShareOptionsDialog.show();
                }
            }
        };
        ThreadManager.getInstance().enqueue(task);
    }

    /**
     * Target path of the current text export, set when an export starts and deleted by the export
     * cancel button.
     */
    private String mVoiceTextFilePath;

    /**
     * delete text doc file cache.
     */
    private void deleteTextDocCacheFile() {
        // delete sharing docx file
        if (mVoiceTextFilePath != null) {
            File file = new File(mVoiceTextFilePath);
            // A failed delete is only logged.
            if (!file.delete()) {
                HwLog.error(TAG, "deleteTextDocCacheFile failed");
            }
        }
    }

    /**
     * 转档进度框
     * @param context 上下文
     */
    private void showTranslateProgressDialog(Context context) {
        // A previous progress dialog is dismissed and replaced; the new one cannot be cancelled by
        // back, only through its cancel button.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new HwCustomProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(context.getString(R.string.generating_documents));
        mShareOptionsDialog.setOnCancelListener(DialogInterface::dismiss);

        // create() builds the dialog so getCancelButton can find the button before it is shown.
        mProgressDialog.create();
        View cancelButton = mProgressDialog.getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> {
                // 1. 消除进度框
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // 2. 停止转档
                if (mSingleExecutorService != null) {
                    mSingleExecutorService.shutdownNow();
                    mSingleExecutorService = null;
                    // 3. 删除缓存文件
                    deleteTextDocCacheFile();
                }
            });
        }
    }

    /**
     * 是否优先显示底部按钮布局而非菜单项
     * @return ture 显示，否则 false
     */
    private boolean isPreferShowButtonLayout() {
        // Portrait, foldables, and pads in list-play layout favor the bottom buttons over menu
        // items.
        return ScreenUtils.isPortrait()
                || ScreenUtils.isFoldableDevice()
                || (mRecordListViewModel.isListPlay()
                && ScreenUtils.isPad());
    }

    /**
     * Called by the waveform; pausing is posted to the UI handler and happens only if something
     * was playing at call time.
     */
    @Override
    public void pause() {
        if (PlayController.getInstance().isPlaying()) {
            mUiHandler.post(() -> {
                PlayController.getInstance().pause();
                switchToPauseButton(false);
            });
        }
    }

    @Override
    public void seek(long position) {
        // Waveform seeks go straight to the player.
        PlayController.getInstance().seek(position);
    }

    @Override
    public boolean isPlaying() {
        return PlayController.getInstance().isPlaying();
    }

    @Override
    public long position() {
        // Reports the playback position clamped to the duration, with end-of-file snapping, normal
        // speed near the end, and skip-silence jumps.
        long position = MultiPlayer.getInstance().position();
        if (mFileInfo == null) {
            HwLog.error(TAG, "getOuterTime error, mFileInfo is null !");
            return 0;
        }
        long duration = mFileInfo.getDuration();
        if (position > duration) {
            return duration;
        }
        // Example for a 10,000 ms file: at 9,600 ms 400 remain, between 100 and 500, so normal
        // speed is set while playing; at 9,980 ms only 20 remain, under 30, so 10,000 is returned.
        long remaining = duration - position;
        // 接近结束时恢复正常速度
        if (remaining < ENABLED_TIME_THRESHOLD && remaining > 100 && PlayController.getInstance().isPlaying()) {
            mViewModel.playWithNormalSpeed();
        }
        if (remaining < STOP_MILLIS_THRESHOLD) {
            position = duration;
        }
        PlayController playController = PlayController.getInstance();
        // In skip-silence mode a position inside a silent section seeks the player to the
        // section's end and reports that end.
        if (mIsSkipMuteMode && position > 0) {
            long nextPosition = fixNextNonMutePosition(position);
            if (nextPosition != position) {
                playController.seek(nextPosition);
                position = nextPosition;
            }
        }
        return position;
    }

    /**
     * The waveform cursor moved: the time becomes the resume position and the tag button is
     * re-evaluated for the new time.
     */
    @Override
    public void setCursorTime(long time) {
        setCachePosition(time);
        changeMarkButtonState(PlayController.getInstance().getPlayingState());
    }

    public long getCachePosition() {
        return mCachePosition;
    }

    public void setCachePosition(long cachePosition) {
        mCachePosition = cachePosition;
    }

    /**
     * Prefers the waveform's cursor and falls back to the player's position when the view is gone.
     */
    private long getCursorTime() {
        if (mWaveformView != null) {
            return mWaveformView.getCurrentTime();
        }
        return PlayController.getInstance().getPlayingPosition();
    }

    private void refreshRecordList() {
        if (mFileInfo == null) {
            HwLog.info(TAG, "refreshRecordList mFileInfo is null");
            return;
        }
        // Call and app recordings live in a separate list, so that list is refreshed for them
        // instead.
        if (!mFileInfo.isFileFromCall() && !mFileInfo.isFileFromApp()) {
            mRecordListViewModel.refreshRecordList(true);
        } else {
            mRecordListViewModel.refreshCallRecordList(true);
        }
    }

    private void onSelectionModeChanged(Boolean isSelection) {
        if (isSelection == null) {
            HwLog.info(TAG, "onSelectionModeChanged isSelection is null");
            return;
        }
        // The gray cover is created once and shown or hidden as selection mode changes.
        if (isSelection) {
            if (mSelectionCover == null) {
                mSelectionCover = new GrayCover(getActivity(), getView());
            }
            mSelectionCover.showSelectionPop();
        } else {
            if (mSelectionCover != null) {
                mSelectionCover.dismissSelectionPop();
            }
        }
    }

    /**
     * Updates the toolbar navigation icon and its back handler for the list-play and play-only
     * layouts, passes the mode to the presenter, then refreshes title and menu.
     */
    private void onUiModeChanged(Integer uiMode) {
        if (uiMode == null) {
            HwLog.info(TAG, "onUiModeChanged uiMode is null");
            return;
        }
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onUiModeChanged(uiMode);
        }
        if (UiMode.isListPlay(uiMode)) {
            if (UiMode.isEditing(uiMode)) {
                mHwToolbar.setNavigationIcon(com.hihonor.hivoice.R.drawable.icsvg_public_toolbar_cancel);
                mHwToolbar.setNavigationOnClickListener(new NavigationClickListener());
                mHwToolbar.setNavigationContentDescription(R.string.cancel);
            } else if (UiMode.isSpeeching(uiMode)) {
                mHwToolbar.setNavigationIcon(33751078);
                mHwToolbar.setNavigationOnClickListener(new NavigationClickListener());
                mHwToolbar.setNavigationContentDescription(R.string.record_return_btn);
            } else {
                mHwToolbar.setNavigationIcon(null);
            }
        } else if (UiMode.isListOnly(uiMode)) {
            // Switching to list-only closes this screen's dialogs.
            dismissDialog();
        } else if (UiMode.isPlayOnly(uiMode)) {
            if (UiMode.isEditing(uiMode)) {
                mHwToolbar.setNavigationIcon(com.hihonor.hivoice.R.drawable.icsvg_public_toolbar_cancel);
                mHwToolbar.setNavigationOnClickListener(new NavigationClickListener());
                mHwToolbar.setNavigationContentDescription(R.string.cancel);
            } else {
                mHwToolbar.setNavigationIcon(R.drawable.recorder_toolbar);
                mHwToolbar.setNavigationOnClickListener(new NavigationClickListener());
                mHwToolbar.setNavigationContentDescription(R.string.record_return_btn);
            }
        } else {
            HwLog.info(TAG, "onUiModeChanged: no need handled " + uiMode);
        }
        initActionBar();
        invalidateMenu();
    }

    /**
     * Falls back from the fragment's context to the one saved in onAttach, then to the activity,
     * so callers still get a context while detaching.
     */
    private Context getCurrContext() {
        Context context = getContext();
        if (context != null) {
            return context;
        }
        if (mContext != null) {
            return mContext;
        }
        return getActivity();
    }

    private void createFragments() {}

    /**
     * Toolbar navigation goes through the activity's back handling, so the fragment's
     * onBackPressed rules apply.
     */
    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getParentActivity().ifPresent(Activity::onBackPressed);
        }
    }

    /**
     * Routes message codes to fragment methods on the handler's looper; a fragment already
     * released drops the message.
     */
    private static class UiHandler extends Handler {
        WeakReference<RecorderVisualFragment> mReference;

        UiHandler(RecorderVisualFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RecorderVisualFragment fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_TYPE_ENABLED_MARK_BUTTON:
                    fragment.setTagButtonEnabled();
                    break;
                case MESSAGE_TYPE_EDIT_FINISH:
                    fragment.onAudioEditCompletion();
                    break;
                case MESSAGE_TYPE_EDIT_ERROR:
                    fragment.onAudioEditError();
                    break;
                case MESSAGE_TYPE_UPDATE_TEXT_PROGRESS:
                    fragment.updateTranslateProgress(msg);
                    break;
                case MESSAGE_TYPE_FINISH_TRANSLATE:
                    fragment.onFinishTranslate(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches the toolbar menu items once and sets their visibility and state from the fragment's
     * flags on each onPrepareMenu.
     */
    private class MenuHolder {
        private final MenuItem handsetMode;
        private final MenuItem translate;
        private final MenuItem cut;
        private final MenuItem skipMute;
        private final MenuItem speedPlay;
        private final MenuItem tag;
        private final MenuItem ok;
        private final MenuItem cutPop;
        private final MenuItem share;
        private final MenuItem ring;
        private final MenuItem rename;
        private final MenuItem delete;
        private final MenuItem detail;

        private MenuHolder(@NonNull Menu menu) {
            handsetMode = menu.findItem(R.id.handset_mode);
            translate = menu.findItem(R.id.menu_translate);
            cut = menu.findItem(R.id.meun_cut);
            skipMute = menu.findItem(R.id.menu_skip_mute);
            speedPlay = menu.findItem(R.id.meun_speed_play);
            tag = menu.findItem(R.id.meun_tag);
            ok = menu.findItem(R.id.options_ok);
            cutPop = menu.findItem(R.id.menu_cut_pop);
            share = menu.findItem(R.id.share_voice);
            ring = menu.findItem(R.id.ring);
            rename = menu.findItem(R.id.rename);
            delete = menu.findItem(R.id.delete);
            detail = menu.findItem(R.id.detail);
        }

        private void prepareHandsetMenu() {
            if (handsetMode == null) {
                return;
            }
            // Devices without an earpiece never show the handset item.
            if (!DeviceUtil.isEarpieceAvailable()) {
                handsetMode.setVisible(false);
                HwLog.info(TAG, "prepareHandsetMenu isEarpieceAvailable is false");
                return;
            }
            setHandsetMenu(PreferenceUtil.getInstance().getHandset());
            // The item is disabled while a headset is in or a call is active during playback, and
            // hidden in edit mode.
            boolean inCall = PlayController.getInstance().isWorking() &&
                    mIsPhoneOffHook;
            handsetMode.setEnabled(!mIsHeadsetIn && !inCall);
            handsetMode.setVisible(!mIsEditMode);
        }

        /**
         * Shows the closed-volume icon and earpiece title in handset mode and the open icon and
         * speaker title otherwise, mirrored for right-to-left.
         */
        private void setHandsetMenu(boolean isHandset) {
            if (handsetMode == null) {
                HwLog.info(TAG, "setHandsetMenu handsetMode is null");
                return;
            }
            boolean isRtl = RecorderUtils.isProgressBarLayoutRtl();
            int closeIcon = isRtl ? R.drawable.ic_menu_volume_close_rtl
                    : R.drawable.ic_menu_volume_close;
            int openIcon = isRtl ? R.drawable.ic_menu_volume_open_rtl
                    : R.drawable.ic_menu_volume_open;
            handsetMode.setIcon(isHandset ? closeIcon : openIcon);
            String title = getString(isHandset ? R.string.record_earpiece_mode
                    : R.string.record_speaker_mode);
            handsetMode.setTitle(getString(R.string.talkback_speak_button_text, title));
        }

        private void prepareLandscapeMenu() {
            // 优先显示按钮布局或正在编辑时隐藏菜单项, 否则显示菜单项
            ring.setVisible(!RecorderUtils.isWifiOnly(AppUtils.getApp())
                    && !RecorderUtils.isWifiOnlyMode() && !mIsEditMode);
            // When bottom buttons are preferred or editing is active, the play-time items are
            // hidden; otherwise they are shown with current tag and skip-silence state.
            boolean isPreferShowButtonLayout = isPreferShowButtonLayout();
            if (isPreferShowButtonLayout || mIsEditMode) {
                translate.setVisible(false);
                cut.setVisible(false);
                speedPlay.setVisible(false);
                tag.setVisible(false);
                skipMute.setVisible(false);
                // The cut-confirm pop item shows only in edit mode, and then only when menu items
                // are preferred or on a pad in the larger landscape display mode.
                cutPop.setVisible(mIsEditMode
                        && (!isPreferShowButtonLayout || ScreenUtils.isPadInLandscapeBiggerDisplayMode()));
            } else {
                translate.setVisible(PreferenceUtil.isSpeech2TextAvailable());
                cut.setVisible(true);
                mViewModel.showMenuItem(speedPlay);
                tag.setVisible(true);
                tag.setEnabled(mIsTagEnable);
                cutPop.setVisible(false);
                skipMute.setVisible(true);
                skipMute.setIcon(getSkipMuteDrawable());
            }
        }

        private void prepareOthers() {
            // File actions show only outside edit mode; OK shows only in edit mode and is enabled
            // once an unsaved copy exists.
            boolean isVisible = !mIsEditMode;
            share.setVisible(isVisible);
            rename.setVisible(isVisible);
            delete.setVisible(isVisible);
            detail.setVisible(isVisible);

            ok.setVisible(mIsEditMode);
            ok.setEnabled(mIsEditMode && mIsHasEditedCopy);
        }
    }
}

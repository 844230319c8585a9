/*
 * Drives the recording screen: it turns button presses, launch intents and recorder callbacks into
 * calls on the shared RecordController singleton, and redraws buttons, waveform and dialogs from
 * what that controller reports back through onStateChange, onError and onMemoryFull. Starting
 * spans two threads: a start counts existing records on a single background executor, posts
 * MSG_START_RECORD to mMainHandler, and that handler checks limits before startRecord() begins
 * capture. Stopping either pauses and opens a rename dialog or saves at once, after which the
 * HiVoicePresenter writes its data and the record list opens or the activity finishes. Launches
 * from other apps take a separate path that ends in a four-option dialog and returns a media Uri
 * as the activity result. Flags, paths and open dialogs survive recreation through the instance
 * Bundle and, for the rename dialog, through PreferenceUtil keys.
 */
package com.android.soundrecorder;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.anim.AnimatorHelper;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.FileOperator;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.EditTextInputFilter;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MultiDpiUtils;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.accessibility.InterceptContentChange;
import com.hihonor.soundrecorder.common.AudioType;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.hivoice.HiVoicePresenter;
import com.hihonor.soundrecorder.hivoice.VoiceLayoutCardCallback;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.sample.AudioSamplers;
import com.hihonor.soundrecorder.ui.PrivacyWelcomeActivity;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.FabAnimUtils;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.util.PermissionUtils;
import com.hihonor.soundrecorder.util.RecordScene;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Activity behind the recording screen. It implements the recorder, play-state, dialog-click and
 * cutout callbacks itself, so the listeners it hands to RecordController, PlayController and its
 * dialogs all route back into this object; the record callback is removed in onDestroy and the
 * play-state listener in onStop, onBackPressed and onPlayStateChanged.
 */
public class SoundRecorder extends FragmentActivity implements
        View.OnClickListener, RecordController.Callback,
        DialogInterface.OnClickListener,
        PlayController.OnPlayStateChangedListener,
        ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "SoundRecorderActivity";

    /**
     * Set by the secure-start action or restored from the Bundle. Such launches skip the
     * play-service binding, always save without the rename dialog, and after saving send the local
     * finish broadcast that closes the other instances.
     */
    protected boolean mIsSecurityLaunched = false;

    /**
     * True for ACTION_GET_CONTENT or RECORD_SOUND_ACTION launches. It switches the flow: recording
     * honours mMaxFileSize, the wake lock is taken, stopping shows the use/play/again/drop dialog
     * instead of saving, and leaving the screen stops the recorder.
     */
    private boolean mIsFromOtherApp = false;
    private WaveformBaseSurfaceView mWaveformView;
    /**
     * Screen-dim wake lock created in onCreate. Only the other-app paths acquire it (mMainHandler
     * and handleRecordAgain); stopRecord, onStart, onStop and onDestroy release it when it is
     * held.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private final static String WAKE_LOCK_TAG = "sound:record";

    private boolean mIsShowSpeechEditDialog = false;
    private String mSpeechEditText = null;

    /**
     * Finished recording of an other-app launch, copied from the controller when recording stops;
     * the dialog and result paths check it for null and existence first, since the file can
     * disappear while the activity is in the background.
     */
    private File mSampleFile;
    /**
     * Bound to the thread that created the activity; it carries the delayed start, the keyboard
     * task, the explain-text clearing and the tag button updates, all cancelled together in
     * onDestroy.
     */
    private final Handler mHandler = new Handler();
    private HwFloatingActionButton mStartBtn = null;
    private ImageTextLinearLayout mQuickTagLayout = null;
    private ImageTextLinearLayout mCompleteLayout = null;
    /**
     * Shared singleton, so a recording outlives this activity. currentState() returns 0, 1 or 2,
     * which this class treats as idle, recording (the complete button pauses it) and paused (the
     * complete button resumes it).
     */
    private final RecordController mRecordController = RecordController.getInstance();
    /**
     * Kept so onDestroy can detach it; it stays attached while a recording is still running, so a
     * restart or stop of that recording still reaches this instance's methods.
     */
    private RecordController.RestartListener mRestartListener;
    private HwEditText mRenameEditText;

    private AlertDialog mUsingFileDialog = null;
    private AlertDialog mRecordingNameDialog = null;
    private AlertDialog mPermissionDialog = null;
    private AlertDialog mShowRecordDialog;

    /**
     * Controller state captured just before the rename dialog opened; backToRecord uses it to
     * decide whether to resume, and it is saved and restored together with the dialog.
     */
    private int mRecordStateBeforeRenameDialog;
    private boolean mIsHeadSetMode;

    // Used to handle dual-click events
    private boolean mIsCanClick = true;

    // for max file size
    private long mMaxFileSize = -1; // can be specified in the intent
    /**
     * Bytes taken off the caller's EXTRA_MAX_BYTES: a limit of 100000 becomes 100000 - 5120 =
     * 94880.
     */
    private final static int REMAINED_LEAST_STORAGE = 5 * 1024;
    public static final String REFRESH_FILE_INFO = "refresh_file_info";

    private static final long DELAY_ADJUST_RECORD_TAG_LAYOUT = 200L;

    /**
     * True from the rename dialog's show until its dismiss, and set again after a rejected or
     * failed rename, so needShowDialog() keeps stopRecord, onSaveInstanceState and refreshButton
     * treating the dialog as open.
     */
    private boolean mIsNeedShowDialog = false;
    /**
     * Marks that the rename dialog closed through a user choice. When it is false at dismiss, the
     * dismiss listener persists the dialog flag and the typed text in preferences so the dialog
     * can be rebuilt later; the listener then resets it to false.
     */
    private boolean mIsUserDismissRecordingDialog = false;
    /**
     * Only carried through the instance Bundle; nothing else in this class reads it.
     */
    private boolean mIsHasLrcTextForInstance = false;

    private static final int PRESERVATION_ACCURACY = 10;
    private static final float PRESERVATION_ACCURACY_FLOAT = 10.0f;
    private static final int DELAY_SHOW_HIVOICE = 1000;
    private static final String SAVE_FROM_OTHER_APP = "save_from_otherapp";
    private static final String SAVE_PREVIOUS_RECORD_STATE = "save_previous_record_state";
    private static final String SAVE_SHOW_RENAME_DIALOG = "save_show_rename_dialog";
    private static final String SAVE_SHOW_RENAME_DIALOG_CLEAR = "save_show_rename_dialog_clear";
    private static final String SAVE_OLD_NAME_DIALOG = "save_old_name_dialog";
    private static final String SAVE_SHOW_RENAME_DIALOG_FROM_OTHER_APP
            = "save_show_list_dialog_from_otherapp";
    private static final String SAVE_DATA_ITEM = "save_data_item";
    private static final String SAVE_NEED_SHOW_COPY_RIGHT = "save_need_show_copy_right";
    private static final String SAVE_MAX_FILE_SIZE = "save_max_file_size";
    private static final String SAVE_SPEECH_EDIT_DIALOG = "speech_edit_dialog";
    private static final String SAVE_SPEECH_EDIT_DIALOG_CONTENT = "speech_edit_dialog_content";
    private static final String SAVE_SPEECH_LRC_LIST_HAVE_TEXT = "save_speech_lrclist_have_text";
    private static final String SAVE_START_RECORDING_TIME = "save_start_recording_time";
    private static final String SHOW_NAME_RECORDING_DIALOG = "is_recording_dialog_showing";
    private static final String SHOW_NAME_RECORDING_DIALOG_TXT = "recording_diaolg_name";
    private static final String SAVE_PERMISSION_DIALOG = "permission_dialog_status";
    private static final String SAVE_TAG_DIALOG_STATUS = "tag_dialog_status";
    private static final String SAVE_SECURITY_LAUNCHED = "save_secury_launched";
    private static final String SAVE_VOICE_MANAGER = "save_voice_manager";
    private static final String SAVE_IS_WAVEFORM_EXPAND = "save_is_waveform_expand";
    private static final String SAVE_IS_SHOW_TAG_VIEW = "save_is_show_tag_view";
    private static final String SAVE_FULL_TIME_DIALOG = "full_time_dialog_status";
    private static final String IS_START_ACTION = "is_start_action";
    /**
     * Debounce window in milliseconds: after one accepted button click, further clicks are ignored
     * for 400 ms.
     */
    private final static int CLICK_INTERNAL = 400;
    /**
     * What code of the start request that the background record count posts to mMainHandler.
     */
    private static final int MSG_START_RECORD = 2;

    private static final int STATUS_NOL = 0;
    private static final int STATUS_TO_TEXT = 1;
    private static final int STATUS_TO_TRANSLATE = 2;

    private final Handler mClickHandler = new Handler();
    /**
     * Remaining recording time in hours, rounded to one decimal by setRemainTimeText.
     */
    private float hoursRemained = 0;
    /**
     * Whether the remaining-time hint has been shown for the current recorded hour. The warning
     * branches of onMemoryFull and handleBatteryLimit clear it, which lets the hint show again and
     * stops setEmptyText from wiping their warning text.
     */
    private boolean mIsHaveShowRecordTime = false;
    /**
     * Whole recorded hours at which the hint was last re-armed.
     */
    private long mLastRecorderRemainTime = 0;
    /**
     * The hint is only visible during the first 10 seconds after mStartRecordTime.
     */
    private static final int SHOW_RECORD_TIME = 10;
    private static final int TEN_HOURS = 10;

    private static final int SHOW_INPUT_DELAY = 150;
    private static final int DELAY_DRAW_WAVE = 30;

    /**
     * Delay in milliseconds before renameSampleFile updates the database and media store after the
     * file was renamed on disk.
     */
    private final static int RENAME_TASK_DELAY = 300;
    /**
     * Delay before the start button is enabled again after a return to idle, which blocks an
     * immediate restart tap.
     */
    private static final int START_LAYOUT_ENABLE_DELAY = 100;
    private static final int START_RECORD_BUTTON_DELAY = 300;
    /**
     * Longer delay used by onError when a new recording follows the automatic save;
     * START_RECORD_BUTTON_DELAY is the default for other programmatic starts.
     */
    private static final int START_RECORD_DELAY = 500;
    private final Handler mRenameDelayHandler = new Handler();
    private boolean mIsNeedShowCopyRight = false;
    private boolean mIsDialogShowing = false;
    /**
     * Wall-clock start of the current recording, saved across recreation; setRecordTimeForSeconds
     * measures the hint window from it.
     */
    private long mStartRecordTime = 0;
    private static final int MIN_NOTICE_RECORD_HOURS = 10;
    private HwCardView mWaveformContainer;
    /**
     * True while the waveform card is expanded and the HiVoice text area collapsed. expandHiVoice
     * sets it to false and collapseHiVoice back to true, each only when mAnimatorHelper exists;
     * the value is saved across recreation.
     */
    private boolean mIsWaveformExpand = true;
    private Toast mHighDefVoiceOnOffToast;
    private HwToolbar mHwToolbar;
    private HnBubblePop mTagPromptPop = null;
    private boolean isShowedTagPrompt = false;
    // input mode before keyboard show
    private int mLocalSoftInputMode;
    // Orientation
    private static final int ORIENTATION_INVALID = -1;
    /**
     * Last seen orientation, compared and updated in onConfigurationChanged.
     */
    private int mOrientation = ORIENTATION_INVALID;
    private BatteryBroadcastReceiver mBatteryBroadcastReceiver;
    /**
     * Path name for the HiVoice data of the current recording; taken from the Bundle when present,
     * otherwise freshly from HiVoicePresenter, and replaced on each restart.
     */
    private String mVoicePathName;
    public static final String PATH_NAME_TEMP = "_temp";
    /**
     * Cleared in onStop and set in onStart; restarts pass its negation to restartRecording so the
     * presenter knows whether the screen is in the background.
     */
    private boolean isActivityVisible = true;

    /**
     * Local-broadcast receiver, registered only for launches not from another app;
     * enterInfoFileList sends its action after a secure launch so those instances finish.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            if (context == null || receiverIntent == null) {
                return;
            }
            String receiverAction = receiverIntent.getAction();
            if ("finish_sound_recorder_include_security".equals(receiverAction)) {
                HwLog.info(TAG, "finish activities");
                finish();
            }
        }
    };

    public boolean isFromOtherApp() {
        return mIsFromOtherApp;
    }

    protected void setFromOtherApp(boolean isFromOtherApp) {
        mIsFromOtherApp = isFromOtherApp;
    }

    /**
     * Order matters: handleIntent sets mIsFromOtherApp before initViews hands it to the waveform
     * view, restoreInstance runs after initViews so restored dialogs find their views, and
     * mAudioSampler is built before initHiVoiceLayoutCard passes it to the presenter.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        HwLog.info(TAG, "onCreate ");
        ActivityUtils.applyOrientation(this);
        // record old orientation
        mOrientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_record);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        ScreenUtils.hideOverlayWindows(getWindow());
        if (!handleIntent()) {
            finish();
            return;
        }
        PrivacyWelcomeActivity.checkShowPrivacyWelcome(this);
        saveFirstEnterTime();
        initViews();
        restoreInstance(icicle);
        if (TextUtils.isEmpty(mVoicePathName)) {
            mVoicePathName = HiVoicePresenter.getVoicePathName(this);
        } else {
            HwLog.info(TAG, "onCreate: restore hivoice");
        }
        // Stereo sampler at SAMPLE_RATE 48000 Hz with 2-byte samples, shared by the waveform view,
        // the presenter and the controller's wave calculation.
        mAudioSampler = AudioSamplers.of(AudioType.REALTIME).setChannelCount(
                        AudioSampler.Channel.STEREO)
                .setOriginSampleRate(SAMPLE_RATE).setByteDepth(BYTE_DEPTH);
        initHiVoiceLayoutCard();
        initActionBar();
        // Secure launches report an event and, when any permission or storage access is missing,
        // show a dialog that finishes the activity; other launches bind to the play service and
        // keep the token for onDestroy.
        if (mIsSecurityLaunched) {
            SoundRecorderReporter.reportEvent(this, 62, "");
            String[] deniedPermissions = PermissionUtils.getAllDeniedPermissions(this);
            if (deniedPermissions.length > 0 || !PermissionUtils.hasStoragePermission(getApplication())) {
                showPermissionDenyDialog();
            }
        } else {
            mToken = PlayController.getInstance().bindToService(this);
        }
        // Rebuilds a rename dialog that was open when an earlier instance went away, provided the
        // recording is paused.
        showRecordingDialogByErr();
        // Tags from an earlier session are dropped only when nothing is recording, so a running
        // session keeps its tags.
        if (mRecordController.isIdleState()) {
            TagUtils.clearAllTags();
        }
        // stop play
        if (PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
        }
        mWakeLock = getSystemService(PowerManager.class).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_LOCK_TAG);
        initListeners();
        if (!mIsWaveformExpand) {
            expandHiVoice();
        }
    }

    /**
     * Pins the soft-input mode to the first value seen. A stored 0 counts as not captured yet, so
     * the first non-zero mode becomes the reference, and any later different mode is overwritten
     * with it before the framework applies the params.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (mLocalSoftInputMode == 0) {
            mLocalSoftInputMode = params.softInputMode;
        } else if (mLocalSoftInputMode != params.softInputMode) {
            params.softInputMode = mLocalSoftInputMode;
            HwLog.info(TAG, " softInputMode is changed do reset wrong mode is "
                    + params.softInputMode);
        } else {
            HwLog.debug(TAG, "onWindowAttributesChanged: do nothing");
        }
        super.onWindowAttributesChanged(params);
    }

    /**
     * Classifies the launch intent. For other-app launches the caller's byte limit is read with -1
     * as the no-limit default and reduced by REMAINED_LEAST_STORAGE; a limit that ends at 0 or
     * below makes handleRecordStartButton refuse to start and finish the activity.
     */
    private boolean handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if ("android.security.action.START_APP_SECURE".equals(action)) {
                mIsSecurityLaunched = true;
            } else if (Intent.ACTION_GET_CONTENT.equals(action)
                    || MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(action)) {
                mIsFromOtherApp = true;
                // get the maximum size of the file to be recorded
                mMaxFileSize = IntentUtils.getExtraLong(intent,
                        MediaStore.Audio.Media.EXTRA_MAX_BYTES, -1L);

                if (mMaxFileSize != -1) {
                    mMaxFileSize -= REMAINED_LEAST_STORAGE;
                }
            } else {
                HwLog.warn(TAG, "onCreate: known action.");
            }
        } else {
            mIsFromOtherApp = false;
        }
        return true;
    }

    /**
     * Registers this activity for recorder callbacks, installs the restart listener, tells a
     * running conversion to stop through a local broadcast, and registers the finish, battery and
     * local state-change receivers that onDestroy unregisters.
     */
    private void initListeners() {
        mRecordController.registerRecordCallback(this);
        mRestartListener = new RecordController.RestartListener() {
            // On a controller restart a new HiVoice path is taken and the presenter restarted
            // here, then the start request is posted like a button press but with arg1 left at 0,
            // so mMainHandler does not start presenter recording and ASR a second time.
            @Override
            public void recordRestart() {
                if (mHiVoicePresenter != null) {
                    mVoicePathName = HiVoicePresenter.getVoicePathName(SoundRecorder.this);
                    mHiVoicePresenter.restartRecording(!isActivityVisible, mVoicePathName);
                }
                // The record count is read off the main thread: the cached count first, and only
                // when it is 0 a full scan of the Sounds folder; mMainHandler then uses it to
                // allow or block the start.
                AppExecutors.single().execute(() -> {
                    int recordsSize = FileListCache.getInstance().getNormalRecordNum();
                    if (recordsSize == 0) {
                        final List<FileInfo> fileList = FileOperator.getRecordFileList(
                                "Sounds", true);
                        recordsSize = fileList.size();
                    }
                    Message msg = new Message();
                    msg.obj = recordsSize;
                    msg.what = MSG_START_RECORD;
                    mMainHandler.sendMessage(msg);
                });
            }

            // Passes isFromMaxFileSize true, so finishRecord keeps the activity open instead of
            // finishing; stopFuncInResume is handed on to run when the stop completes.
            @Override
            public void stopRecord(Runnable stopFuncInResume) {
                SoundRecorder.this.stopRecord(false, true, stopFuncInResume);
            }

            // Stops without opening the list and broadcasts REFRESH_FILE_INFO so record lists
            // reload.
            @Override
            public void quitRecord() {
                SoundRecorder.this.stopRecord(false, false);
                Intent intent = new Intent(REFRESH_FILE_INFO);
                sendBroadcast(intent);
            }
        };
        mRecordController.setRecordRestartListener(mRestartListener);
        Intent closeIntent = new Intent("com.android.soundrecorder.stopconversion");
        LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
        if (!isFromOtherApp()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                    new IntentFilter("finish_sound_recorder_include_security"));
        }
        registerBatteryReceiver();
        registerLocalChangedReceiver();
    }

    /**
     * Each battery change broadcast makes the controller recheck power and disk.
     */
    private void registerBatteryReceiver() {
        final IntentFilter intentBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
        registerReceiver(mBatteryBroadcastReceiver,
                intentBattery, Context.RECEIVER_EXPORTED);
    }

    /**
     * Runs on the common pool. The tags stored for the current sample file are written to a
     * backup file named from that file's disk hash.
     */
    private void startBackupCurTags() {
        File file = Recorder.getInstance().getSampleFile();
        if (file != null) {
            TagUtils.startBackupCurTags(file.getName());
        }
    }

    /**
     * The insets listener turns system bar insets into margins on root_container, e.g. a 24 px
     * status bar and 48 px navigation bar give top 24 and bottom 48. The title depends on the
     * launch type, so this must run after restoreInstance.
     */
    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(mHwToolbar, (v, insets) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(
                    com.hihonor.hivoice.R.id.root_container).getLayoutParams();
            lp.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            lp.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            return insets;
        });
        setActionBar(mHwToolbar);
        UiUtils.setStatusBarColor(getWindow(), mHwToolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (mIsFromOtherApp || mIsSecurityLaunched) {
            actionBar.setTitle(com.hihonor.hivoice.R.string.app_name);
        } else {
            actionBar.setTitle(R.string.record_title_new);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sound_recorder_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The high-definition toggle is visible only when the scene supports it, the launch is not
     * from another app and a recording is running or paused; icon and description follow the
     * stored switch, with mirrored icons for right-to-left layouts.
     */
    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.high_definition_record);
        boolean visible = RecordScene.getInstance().isHighRecordSupported()
                && !isFromOtherApp() && !mRecordController.isIdleState();
        item.setVisible(visible);
        if (visible) {
            boolean isHighDefVoiceOn =
                    PreferenceUtil.getInstance().getHighDefinitionRecordOn();
            int highRecordResourceId;
            int stringResourceId;
            if (RecorderUtils.isLayoutRtl()) {
                highRecordResourceId = isHighDefVoiceOn ? R.drawable.ic_menu_voiceup_open_rtl :
                        R.drawable.ic_menu_voiceup_close_rtl;
                stringResourceId = isHighDefVoiceOn ? R.string.accessibility_turn_off_switch :
                        R.string.accessibility_turn_on_switch;
            } else {
                highRecordResourceId = isHighDefVoiceOn ? R.drawable.ic_menu_voiceup_open :
                        R.drawable.ic_menu_voiceup_close;
                stringResourceId = isHighDefVoiceOn ? R.string.accessibility_turn_off_switch :
                        R.string.accessibility_turn_on_switch;
            }
            String voiceEnhance = getString(R.string.voice_enhancement);
            item.setIcon(highRecordResourceId);
            item.setContentDescription(
                    getResources().getString(stringResourceId, voiceEnhance));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home acts like back. The high-definition item flips the stored switch, updates the record
     * scene, shows a toast and rebuilds the menu so the icon follows the new value.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.high_definition_record:
                boolean currentOn =
                        PreferenceUtil.getInstance().getHighDefinitionRecordOn();
                boolean newOn = !currentOn;
                PreferenceUtil.getInstance().saveHighDefinitionRecordOn(newOn);
                RecordScene.getInstance().setSceneByM4a();
                sendHighDefVoiceOnOffToast(newOn);
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels a toast still visible from an earlier toggle so rapid taps show only the latest
     * state; on and off report separate events.
     */
    private void sendHighDefVoiceOnOffToast(boolean isOn) {
        if (mHighDefVoiceOnOffToast != null) {
            mHighDefVoiceOnOffToast.cancel();
        }
        String voiceEnhance = getString(R.string.voice_enhancement);
        if (isOn) {
            mHighDefVoiceOnOffToast = ToastUtils.makeText(this,
                    getResources().getString(R.string.accessibility_switch_on,
                            voiceEnhance), Toast.LENGTH_SHORT);
            SoundRecorderReporter.reportEvent(111);
        } else {
            mHighDefVoiceOnOffToast = ToastUtils.makeText(this,
                    getResources().getString(R.string.accessibility_switch_off,
                            voiceEnhance), Toast.LENGTH_SHORT);
            SoundRecorderReporter.reportEvent(110);
        }
        mHighDefVoiceOnOffToast.show();
    }

    /**
     * Restores flags from the Bundle written by onSaveInstanceState and reopens the dialog that
     * was showing: the use-file dialog for other-app launches, the rename dialog otherwise. The
     * permission and full-time keys are read by literal strings equal to SAVE_PERMISSION_DIALOG
     * and SAVE_FULL_TIME_DIALOG.
     */
    private void restoreInstance(Bundle icicle) {
        if (icicle != null) {
            mStartRecordTime = icicle.getLong(SAVE_START_RECORDING_TIME);
            if (icicle.getBoolean(SAVE_SECURITY_LAUNCHED, false)) {
                mIsSecurityLaunched = true;
            }
            mIsHasLrcTextForInstance = icicle.getBoolean(SAVE_SPEECH_LRC_LIST_HAVE_TEXT);
            // An instance recreated for the start action finishes when the saved flag says the
            // intent was not the start action at save time and nothing is recording.
            if (getIntent() != null && "com.android.soundrecorder.Start".equals(
                    getIntent().getAction()) && !icicle.getBoolean(IS_START_ACTION)
                    && mRecordController.isIdleState()) {
                HwLog.warn(TAG, "finish for unexpected starting");
                finish();
            }
            mIsFromOtherApp = icicle.getBoolean(SAVE_FROM_OTHER_APP);
            mMaxFileSize = icicle.getLong(SAVE_MAX_FILE_SIZE, -1);
            mDataItem = icicle.getInt(SAVE_DATA_ITEM);
            mIsNeedShowCopyRight = icicle.getBoolean(SAVE_NEED_SHOW_COPY_RIGHT, false);
            if (mIsFromOtherApp) {
                // The sample file lives in the controller, so it is read back from there rather
                // than from the Bundle.
                mSampleFile = mRecordController.getSampleFile();
                if (icicle.getBoolean(SAVE_SHOW_RENAME_DIALOG_FROM_OTHER_APP)) {
                    showUserChooseFileDialog();
                }
            } else {
                boolean resumeFromDialog
                        = icicle.getBoolean(SAVE_SHOW_RENAME_DIALOG);
                mRecordStateBeforeRenameDialog =
                        icicle.getInt(SAVE_PREVIOUS_RECORD_STATE);
                if (resumeFromDialog) {
                    renameInternal(icicle);
                }
            }

            if (icicle.getBoolean("permission_dialog_status")) {
                showPermissionDenyDialog();
            }
            if (icicle.getBoolean("full_time_dialog_status")) {
                showRecordDialog();
            }
            mIsShowSpeechEditDialog = icicle.getBoolean(SAVE_SPEECH_EDIT_DIALOG);
            if (mIsShowSpeechEditDialog) {
                mSpeechEditText = icicle.getString(SAVE_SPEECH_EDIT_DIALOG_CONTENT);
            }
            // we will show hivoice if is not expand.
            mIsWaveformExpand = icicle.getBoolean(SAVE_IS_WAVEFORM_EXPAND);
            mVoicePathName = icicle.getString(SAVE_VOICE_MANAGER);
            mIsShowTagView = icicle.getBoolean(SAVE_IS_SHOW_TAG_VIEW);
        }
    }

    /**
     * Reopens the rename dialog with the saved text, or the file's display name when none was
     * saved. If the user had emptied the field, onSaveInstanceState saved the display name plus
     * the clear flag, because showNameRecordingDialog opens nothing for an empty name; the text is
     * cleared again here, so an empty field survives recreation.
     */
    private void renameInternal(@NonNull Bundle icicle) {
        final File file = mRecordController.getSampleFile();
        if (file != null) {
            final String[] filePath = new String[1];
            filePath[0] = icicle.getString(SAVE_OLD_NAME_DIALOG, null);
            if (filePath[0] != null) {
                showNameRecordingDialog(file, filePath[0], false);
            } else {
                showNameRecordingDialog(file, FileUtils.getFileShowName(file.getName()), false);
            }
        }
        if (icicle.getBoolean(SAVE_SHOW_RENAME_DIALOG_CLEAR, false)) {
            if (mRenameEditText != null) {
                mRenameEditText.setText("");
            }
        }
    }

    /**
     * Stores the first-launch time once: the flag goes from 0 to 1 and first_enter_date is written
     * only on that transition.
     */
    private void saveFirstEnterTime() {
        int homePageLabelCode =
                PreferenceUtil.getInstance().getFirstEnterAppFlag();
        if (homePageLabelCode == 0) {
            PreferenceUtil.getInstance().saveFirstEnterAppFlag(1);
            PreferenceUtil.getInstance().putLong("first_enter_date", System.currentTimeMillis());
        }

    }

    /**
     * Built once and reused; it cannot be cancelled, finishes the activity on confirm and may show
     * over the lock screen.
     */
    private void showPermissionDenyDialog() {
        HwLog.debug(TAG, "showPermissionDenyDialog");
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this).setMessage(R.string.dialog_permmision_grant_tip)
                    .setTitle(R.string.recorder_permission_deny_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Iknow, (dialog, which)
                            -> finish()).create();
            mPermissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        mPermissionDialog.show();
    }

    /**
     * Other-app launches never keep a recording across a stop and start: a use-file dialog whose
     * file is gone is dismissed, the wake lock released, the controller stopped and playback
     * stopped by broadcast. The waveform is re-bound to the sampler on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
        FileListCache.getInstance().syncFileDir(this);
        if (mIsFromOtherApp) {
            if (mSampleFile == null || !mSampleFile.exists()) {
                if (mUsingFileDialog != null && mUsingFileDialog.isShowing()) {
                    mUsingFileDialog.dismiss();
                }

            }
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mRecordController.stop();
            if (PlayController.getInstance().isWorking()) {
                sendBroadcast(new Intent("com.android.soundrecorder.play.action.stop").setPackage
                        (AppUtils.getPackageName()));
            }
        }
        mWaveformView.setVolumes(mAudioSampler);
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onStart();
        }
    }

    /**
     * refreshViews runs DELAY_DRAW_WAVE ms later through mHandler rather than inline.
     */
    @Override
    protected void onResume() {
        HwLog.info(TAG, "onResume: ");
        super.onResume();
        mHandler.postDelayed(this::refreshViews, SoundRecorder.DELAY_DRAW_WAVE);
    }

    /**
     * Re-evaluates the tag button when focus returns, and when the rename dialog should be showing
     * rebuilds it with its current text, replacing the old dialog object.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HwLog.warn(TAG,
                "RETURN_IDLE onWindowFocusChanged:" + hasFocus + " end :"
                        + System.currentTimeMillis());
        if (hasFocus) {
            changeMarkButtonState(mRecordController.currentState());
        }
        if (mRecordingNameDialog != null && mRenameEditText != null) {
            if (hasFocus && needShowDialog()) {
                File file = mRecordController.getSampleFile();
                if (file != null) {
                    String curName = mRenameEditText.getText().toString();
                    if (!TextUtils.isEmpty(curName)) {
                        showNameRecordingDialog(file, curName, false);
                    }
                }
            }
        }
    }

    /**
     * When idle, capture work is stopped and the waveform cleared, except for an other-app launch
     * whose recorded file still exists. The launch intent is handled once and then replaced with
     * an empty one, so a later resume does not repeat a start or stop.
     */
    private void refreshViews() {
        HwLog.info(TAG, "refreshViews: ");
        boolean stopRecorder = false;
        if (mRecordController.isIdleState()) {
            mRecordController.stopCaptureWork();
            stopRecorder = isFromOtherApp() ? mSampleFile == null || !mSampleFile.exists()
                    : true;
            if (stopRecorder) {
                resetSample();
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            handleIntentAction(intent);
            intent.setAction(null);
        }
        setIntent(new Intent());
        mayStartWave();
        if (!mIsWaveformExpand) {
            HwLog.info(TAG, "refreshViews: show hivoice view");
            expandHiVoice();
        }
    }

    /**
     * Maps intent actions to recorder commands: stop saves and opens the list; start, and a VIEW
     * uri whose last segment is start (e.g. .../record/start, compared case-insensitively), press
     * the start button; resume presses the complete button; three channel extras from hardware
     * shortcuts also press start.
     */
    private void handleIntentAction(@NonNull Intent intent) {
        boolean fromShortCut = IntentUtils.getExtraBoolean(intent, "intent_from_shortcut",
                false);
        final String action = intent.getAction();
        if ("com.android.soundrecorder.Stop".equals(action)) {
            HwLog.info(TAG, "ACTION_STOP_RECORD");
            if (fromShortCut) {
                SoundRecorderReporter.reportEvent(313);
            }
            stopRecord(true, false);
        } else if ("com.android.soundrecorder.Start".equals(action)) {
            HwLog.info(TAG, "ACTION_START_RECORD");
            if (fromShortCut) {
                SoundRecorderReporter.reportEvent(312);
            }
            startRecord(mStartBtn);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            HwLog.info(TAG, "ACTION_VIEW");
            final String scheme = intent.getDataString();
            if (!TextUtils.isEmpty(scheme) && "start".equalsIgnoreCase(
                    scheme.substring(scheme.lastIndexOf("/") + 1))) {
                startRecord(mStartBtn);
            }
        } else if ("com.android.soundrecorder.Resume".equals(action)) {
            if (fromShortCut) {
                SoundRecorderReporter.reportEvent(312);
            }
            startRecord(mCompleteLayout);
        } else {
            String channel = IntentUtils.getExtraString(intent, "channel").orElse("");
            if (TextUtils.equals(channel, "doubleClickPowerBtn")
                    || TextUtils.equals(channel, "doubleClickVolumeDownBtn")
                    || TextUtils.equals(channel, "triggerAssistiveBall")) {
                HwLog.info(TAG, "received power/volume-down/trigger-ball "
                        + "button event, channel: " + channel);
                startRecord(mStartBtn);
            } else {
                HwLog.warn(TAG, "handleIntentAction: unknown action.");
            }
        }
    }

    private void stopRecord(boolean enterFileList, boolean isFromMaxFileSize) {
        stopRecord(enterFileList, isFromMaxFileSize, null);
    }

    /**
     * Three outcomes: other-app launches stop and show the use-file dialog; normal launches
     * without quick save pause a running recording and open the rename dialog; quick save or
     * secure launches stop, toast the saved name and let the presenter write its data before
     * finishRecord. The runnable runs on each early return and after the other-app stop, and in
     * the quick-save branch from inside the write-completion callback.
     */
    private void stopRecord(boolean enterFileList, boolean isFromMaxFileSize, Runnable finish) {
        HwLog.info(TAG, "stopRecord");

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mIsFromOtherApp) {
            mRecordController.stop();
            mSampleFile = mRecordController.getSampleFile();
            showUserChooseFileDialog();
            if (finish != null) {
                finish.run();
            }
        } else {
            // An open rename dialog already owns this stop, so a repeated request only runs the
            // callback.
            if (needShowDialog()) {
                if (finish != null) {
                    finish.run();
                }
                return;
            }
            mRecordStateBeforeRenameDialog = mRecordController.currentState();
            File sampleFile = mRecordController.getSampleFile();
            if (sampleFile == null) {
                if (finish != null) {
                    finish.run();
                }
                return;
            }
            String curName = FileUtils.getFileShowName(sampleFile.getName());
            if (!PreferenceUtil.getInstance().isQuickSaveMode() && !mIsSecurityLaunched) {
                // State 1 is recording; pausing keeps audio from continuing while the user names
                // the file, and backToRecord resumes it.
                if (mRecordStateBeforeRenameDialog == 1) {
                    mRecordController.pause();
                }
                showNameRecordingDialog(sampleFile, curName, true);
            } else {
                mRecordController.stop();
                mRecordController.reportScene();
                if (isWorkInSpeechMode()) {
                    clearWaveAndLrcRowList();
                }
                ToastUtils.makeText(this, AppUtils.getResources().getString(
                        R.string.record_save_new, curName), Toast.LENGTH_LONG).show();
                if (mHiVoicePresenter != null) {
                    mHiVoicePresenter.stopRecording();
                    mHiVoicePresenter.writeHiVoiceToFile(sampleFile, () -> {
                        finishRecord(enterFileList, sampleFile, isFromMaxFileSize);
                        if (finish != null) {
                            finish.run();
                        }
                    });
                }
            }
        }
    }

    /**
     * Chooses between opening the record list and only marking the file for the list's expand
     * animation.
     */
    private void finishRecord(boolean enterFileList, File sampleFile, boolean isFromMaxFileSize) {
        if (enterFileList) {
            enterInfoFileList(FileUtils.getCanonicalPath(sampleFile));
        } else {
            finishRecord(FileUtils.getCanonicalPath(sampleFile), isFromMaxFileSize);
        }
    }

    /**
     * The preferences tell the record list which file to expand with an animation; a max-file-size
     * stop keeps the activity alive so recording can restart.
     */
    private void finishRecord(String filePath, boolean isFromMaxFileSize) {
        PreferenceUtil.getInstance().putString(
                "file_path_to_be_expanded", filePath);
        PreferenceUtil.getInstance().putBoolean("need_expand_animation", true);
        if (!isFromMaxFileSize) {
            finish();
        }
    }

    private void startRecord(View startBtn) {
        startRecord(startBtn, START_RECORD_BUTTON_DELAY);
    }

    /**
     * Programmatic start: ignored while recording or when not permitted; otherwise tags are
     * cleared and, after the delay, the button is re-enabled and clicked through handleButtonClick
     * so the same state checks and debounce apply, then wave calculation starts.
     */
    private void startRecord(View startBtn, int delay) {
        if (mRecordController.isRecordingState() ||
                !isRecordingPermitted()) {
            return;
        }
        TagUtils.clearAllTags();

        mHandler.postDelayed(() -> {
            if (mStartBtn == null) {
                return;
            }
            mStartBtn.setEnabled(true);
            handleButtonClick(startBtn);
            mRecordController.startCalculateWave(mAudioSampler);
        }, delay);

    }

    /**
     * Gate for programmatic starts; this class returns false, so startRecord(View, int) returns at
     * once unless a subclass overrides it.
     */
    protected boolean isRecordingPermitted() {
        return false;
    }

    /**
     * Last step of a start through mMainHandler: clears the waveform, stamps mStartRecordTime for
     * the remaining-time hint, starts the controller with the other-app flag and byte limit, and
     * resets the speech text list.
     */
    private void startRecord() {
        resetSample();
        if (mWaveformView != null) {
            mWaveformView.setVolumes(mAudioSampler);
        }
        mStartRecordTime = System.currentTimeMillis();
        mRecordController.start(mIsFromOtherApp, mMaxFileSize);
        if (mWaveformView != null) {
            mWaveformView.startDrawing();
        }
        SoundRecorderReporter.reportStartRecording();
        clearWaveAndLrcRowList();
    }

    private void tryToDismissNameDialog() {
        if (mRecordingNameDialog != null
                && mRecordingNameDialog.isShowing()) {
            mRecordingNameDialog.dismiss();
        }
    }

    /**
     * Only stores the intent; refreshViews acts on it after the resume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        HwLog.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent == null) {
            HwLog.error(TAG, "intent is null");
            return;
        }
        setIntent(intent);
    }

    /**
     * Writes the keys restoreInstance reads. The use-file dialog flag comes from the dialog when
     * it exists, or is forced true for an other-app launch that is not idle so the dialog appears
     * after recreation; presenter ASR data is saved by the presenter itself.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        HwLog.info(TAG, "onSaveInstanceState");
        outState.putLong(SAVE_START_RECORDING_TIME, mStartRecordTime);
        if (mShowRecordDialog != null) {
            outState.putBoolean(SAVE_FULL_TIME_DIALOG, mShowRecordDialog.isShowing());
        }
        outState.putBoolean(SAVE_FROM_OTHER_APP, mIsFromOtherApp);
        outState.putBoolean(SAVE_SECURITY_LAUNCHED, mIsSecurityLaunched);
        outState.putLong(SAVE_MAX_FILE_SIZE, mMaxFileSize);
        if (mRecordingNameDialog != null && needShowDialog()) {
            outState.putBoolean(SAVE_SHOW_RENAME_DIALOG, true);
            outState.putInt(SAVE_PREVIOUS_RECORD_STATE,
                    mRecordStateBeforeRenameDialog);
            // An empty field cannot be restored directly, so the display name plus a clear flag
            // are saved instead.
            if (!TextUtils.isEmpty(mRenameEditText.getText().toString())) {
                outState.putString(SAVE_OLD_NAME_DIALOG,
                        mRenameEditText.getText().toString());
            } else {
                File file = mRecordController.getSampleFile();
                if (file != null) {
                    outState.putString(SAVE_OLD_NAME_DIALOG,
                            FileUtils.getFileShowName(file.getName()));
                }
                outState.putBoolean(SAVE_SHOW_RENAME_DIALOG_CLEAR, true);
            }
        }
        if (mUsingFileDialog != null) {
            outState.putBoolean(SAVE_SHOW_RENAME_DIALOG_FROM_OTHER_APP,
                    mUsingFileDialog.isShowing());
        } else if (mIsFromOtherApp && mRecordController.currentState() != 0) {
            outState.putBoolean(SAVE_SHOW_RENAME_DIALOG_FROM_OTHER_APP, true);
        } else {
            HwLog.debug(TAG, "onSaveInstanceState: do nothing");
        }

        if (mPermissionDialog != null) {
            outState.putBoolean(SAVE_PERMISSION_DIALOG, mPermissionDialog.isShowing());
        }
        outState.putBoolean(SAVE_SPEECH_LRC_LIST_HAVE_TEXT, mIsHasLrcTextForInstance);

        if (getIntent() != null) {
            outState.putBoolean(IS_START_ACTION, "com.android.soundrecorder.Start".equals(
                    getIntent().getAction()));
        }
        outState.putBoolean(SAVE_IS_WAVEFORM_EXPAND, mIsWaveformExpand);
        outState.putBoolean(SAVE_IS_SHOW_TAG_VIEW, mIsShowTagView);
        outState.putString(SAVE_VOICE_MANAGER, mVoicePathName);
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.saveAsrMapData();
        }
        saveInstance(outState);
    }

    /**
     * True when the rename dialog is showing or marked to be shown again.
     */
    private boolean needShowDialog() {
        return (mRecordingNameDialog != null && mRecordingNameDialog.isShowing())
                || mIsNeedShowDialog;
    }

    private void saveInstance(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putBoolean(SAVE_TAG_DIALOG_STATUS, mRecordController.isDialogShowing());
        outState.putInt(SAVE_DATA_ITEM, mDataItem);
        outState.putBoolean(SAVE_NEED_SHOW_COPY_RIGHT, mIsNeedShowCopyRight);
    }

    /**
     * Finds the controls, makes this activity the click listener of the buttons and waveform, and
     * installs the one-shot layout listener on the waveform card.
     */
    private void initViews() {
        mCompleteLayout =
                findViewById(R.id.record_complete_button_layout);
        mStartBtn = findViewById(R.id.record_start_button_img);
        mQuickTagLayout = findViewById(R.id.record_tag_button_layout);
        mQuickTagLayout.setContentDescription(getString(R.string.talkback_speak_button_text,
                getString(R.string.quick_mark_btn_new)));
        mWaveformContainer = findViewById(R.id.waveform_container);
        mWaveformView = findViewById(R.id.waveform_view);
        mWaveformView.setIsHighRecord(!mIsFromOtherApp);
        mWaveformContainer.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mHiVoiceContainer = findViewById(R.id.voice_container_card);
        mViewMarkListBtn = findViewById(R.id.btn_view_mark_list);
        mCompleteLayout.setOnClickListener(this);
        mCompleteLayout.setAccessibilityDelegate(new InterceptContentChange());
        mStartBtn.setOnClickListener(this);
        mStartBtn.setLightColors(null);
        mQuickTagLayout.setOnClickListener(this);
        invalidateOptionsMenu();
        mWaveformContainer.setOnClickListener(this);
        mWaveformView.setOnClickListener(this);
        mWaveformView.setWaveCallback(mWaveCallback);
        // Window-content-changed events from the constantly redrawn waveform are dropped; when the
        // view gains accessibility focus its description is rebuilt from the current timer and
        // explain text.
        mWaveformView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(@NonNull View host,
                    @NonNull AccessibilityEvent event) {
                if (host == null || event == null) {
                    return;
                }
                int eventType = event.getEventType();
                if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    return;
                } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    SoundRecorder.this.mWaveformView.setContentDescription(
                            SoundRecorder.this.mWaveformView.getTimerText()
                                    + SoundRecorder.this.mWaveformView.getExplainText());
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });
    }

    /**
     * Creates the animator helper and presenter around the current voice path. The card height is
     * set after the first layout pass, when the presenter can report its minimum height, and
     * presenter callbacks that touch views are moved to the main executor.
     */
    private void initHiVoiceLayoutCard() {
        if (mHiVoiceContainer == null) {
            HwLog.info(TAG, "initHiVoiceLayoutCard is null");
            return;
        }
        if (isDestroyed()) {
            HwLog.info(TAG, "initHiVoice activity is destroyed");
            return;
        }
        mAnimatorHelper = new AnimatorHelper(this,
                findViewById(com.hihonor.hivoice.R.id.root_container), true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(mVoicePathName);
        View rootView = mHiVoiceContainer.getRootView();
        mHiVoicePresenter = new HiVoicePresenter(this, rootView, true, fileInfo);
        mHiVoiceContainer.post(() -> {
            int min = mHiVoicePresenter.getVoiceLayoutMinHeight();
            if (mHiVoiceContainer != null) {
                mHiVoiceContainer.setMinimumHeight(min);
                ViewGroup.LayoutParams layoutParams =
                        mHiVoiceContainer.getLayoutParams();
                layoutParams.height = min;
                mHiVoiceContainer.setLayoutParams(layoutParams);
            }
            mAnimatorHelper.setVoiceContainerCardMinHeight(min);
        });

        mHiVoiceContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft
                    , int oldTop, int oldRight, int oldBottom) {
                // Unchanged bounds mean nothing moved, so the WebView height is left alone.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }

                if (mHiVoicePresenter == null || mAnimatorHelper == null) {
                    return;
                }
                int height = mAnimatorHelper.getVoiceToTextContainerExpandHeight();
                mHiVoicePresenter.setWebViewMaxHeight(height);
            }
        });
        mHiVoicePresenter.setVoiceLayoutCallBack(new VoiceLayoutCardCallback() {
            @Override
            public void onShowContentBtnClk() {
                AppExecutors.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        expandOrCollapseWaveform();
                    }
                });
            }

            @Override
            public void onExpandOrCollapse(boolean isExpand) {
                AppExecutors.main().execute(() -> {
                    if (isExpand) {
                        expandHiVoice();
                    } else {
                        collapseHiVoice();
                    }
                });
            }

            @Override
            public void onJsLoaded() {
                HwLog.info(TAG, "onJsLoaded");
                if (mHiVoicePresenter != null) {
                    mHiVoicePresenter.setAsrTextVisible(!mIsWaveformExpand);
                }
            }

            @Override
            public void onVoiceLayoutHeightChanged(int minHeight) {
                if (mAnimatorHelper != null) {
                    mAnimatorHelper.setVoiceContainerCardMinHeight(minHeight);
                }
                if (mHiVoiceContainer != null) {
                    mHiVoiceContainer.setMinimumHeight(minHeight);
                    ViewGroup.LayoutParams layoutParams =
                            mHiVoiceContainer.getLayoutParams();
                    layoutParams.height = minHeight;
                    mHiVoiceContainer.setLayoutParams(layoutParams);
                }
            }
        });
        mHiVoicePresenter.setAudioSampler(mAudioSampler);
        mHiVoicePresenter.initHiVoice();
        mHiVoicePresenter.setViewMarkListFunc(mViewMarkListBtn, mHiVoiceContainer, mWaveformView);
    }

    /**
     * Toggles the HiVoice area: an expanded waveform means HiVoice is collapsed, so it is
     * expanded, and the reverse.
     */
    private void expandOrCollapseWaveform() {
        HwLog.info(TAG, "expandOrCollapseWaveform mIsWaveformExpand: " + mIsWaveformExpand);
        if (mIsWaveformExpand) {
            expandHiVoice();
        } else {
            collapseHiVoice();
        }
    }

    /**
     * Clears the waveform and detaches click listeners, nulling the fields so later callbacks see
     * null and skip their work.
     */
    private void releaseResources() {
        if (mWaveformView != null) {
            mWaveformView.clear();
            mWaveformView = null;
        }
        if (mCompleteLayout != null) {
            mCompleteLayout.setOnClickListener(null);
            mCompleteLayout = null;
        }
        if (mStartBtn != null) {
            mStartBtn.setOnClickListener(null);
            mStartBtn = null;
        }
    }

    /**
     * Shared by direct and programmatic clicks. Null or disabled buttons are ignored, and a click
     * within CLICK_INTERNAL of the last accepted one is dropped: two taps 200 ms apart act once.
     * The action depends on the button id and the current controller state.
     */
    @SuppressLint("NonConstantResourceId")
    private void handleButtonClick(View button) {
        HwLog.info(TAG, "handleButtonClick");
        if (button == null || !button.isEnabled()) {
            return;
        }

        // handle dual-click
        if (!mIsCanClick) {
            return;
        }
        mIsCanClick = false;
        mClickHandler.postDelayed(()
                -> mIsCanClick = true, CLICK_INTERNAL);

        int state = mRecordController.currentState();
        HwLog.info(TAG, "handleButtonClick: state = " + state);
        switch (button.getId()) {
            case R.id.record_start_button_img:
                HwLog.info(TAG, "start button state = " + state);
                handleRecordStartButton(state);
                break;
            case R.id.record_complete_button_layout:
                handlePauseButton(state);
                break;
            case R.id.record_tag_button_layout:
                handleRecordTagButton(state);
                break;
            case R.id.waveform_view:
                // Tapping the waveform toggles HiVoice only when
                // PreferenceUtil.IS_CHINA_RELEASE_VERSION is set and the mark-list button is gone.
                if (PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
                    if (mViewMarkListBtn != null && mViewMarkListBtn.getVisibility() == View.GONE) {
                        expandOrCollapseWaveform();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns when mIsWaveformExpand is already false. Otherwise it shows the ASR text, runs the
     * animation, ending the presenter's animation only on success, and flips the flag; without an
     * animator helper the flag stays unchanged.
     */
    private void expandHiVoice() {
        if (!mIsWaveformExpand) {
            HwLog.info(TAG, "expandHiVoice:already show hivoice");
            return;
        }
        HwLog.info(TAG, "expandHiVoice:show hivoice");
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.setAsrTextVisible(true);
        }
        if (mAnimatorHelper != null) {
            mAnimatorHelper.voiceToTextAnimator(true, "from_record_activity", isSuccess -> {
                if (mHiVoicePresenter != null && isSuccess) {
                    mHiVoicePresenter.endAnimation();
                }
            });
            if (mHiVoicePresenter != null) {
                mHiVoicePresenter.startAnimation(true);
            }
            mIsWaveformExpand = false;
        }
    }


    /**
     * Mirror of expandHiVoice: hides the ASR text, animates back and sets mIsWaveformExpand to
     * true.
     */
    private void collapseHiVoice() {
        if (mIsWaveformExpand) {
            return;
        }
        HwLog.info(TAG, "collapseHiVoice:hide hivoice");
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.setAsrTextVisible(false);
        }
        if (mAnimatorHelper != null) {
            mAnimatorHelper.voiceToTextAnimator(false, "from_record_activity", isSuccess -> {
                if (mHiVoicePresenter != null && isSuccess) {
                    mHiVoicePresenter.endAnimation();
                }
            });
            if (mHiVoicePresenter != null) {
                mHiVoicePresenter.startAnimation(false);
            }
            mIsWaveformExpand = true;
        }
    }

    private boolean isSupportVoiceToText() {
        return CloudParaUtils.getInstance().isSupportOnLineToText();
    }

    /**
     * Ignored while idle. A tag is added only if the controller accepts it; once the tags are
     * stored they are backed up, tag lists are told to reload, and the button state is recomputed,
     * which may disable it while RecorderSessionManager reports the one-second tag window.
     */
    private void handleRecordTagButton(int state) {
        if (state == 0) {
            return;
        }
        if (mRecordController.beginAddMultiTagWork(this, null)) {
            mRecordController.finishAddMultiTagWork(true,
                    isFinish -> {
                        if (isFinish) {
                            startBackupCurTags();
                        }
                    });
            TagRepo.INSTANCE.notifyChange();
            SoundRecorderReporter.reportEvent(77);
        }
        changeMarkButtonState(state);
    }

    /**
     * In idle state the start checks run in order (permissions, storage permission, memory and
     * power, active call, busy audio source, exhausted byte limit), each failure aborting; then
     * records are counted in the background and the start posted with arg1 1 so the presenter
     * starts recording and ASR. In any other state the button means finish: it reports, sets the
     * list tab to 0 and saves with the list opened.
     */
    private void handleRecordStartButton(int state) {
        if (state == 0) {
            if (!PermissionUtils.requestAllPermission(this)) {
                HwLog.error(TAG, "requestAllPermission not grant.");
                return;
            }
            if (!PermissionUtils.requestStoragePermission(this)) {
                HwLog.error(TAG, "requestStoragePermission not grant.");
                return;
            }
            if (!RecorderUtils.calculateMemoryAndPower(this, true)) {
                return;
            }
            if (PhoneUtils.isPhoneOffHook(this)) {
                HwLog.error(TAG, "can't start recording, CALL_STATE_OFF_HOOK.");
                ToastUtils.makeText(this, R.string.record_forbidden_when_offhook_Toast,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (RecorderUtils.isAudioSourceActive()) {
                ToastUtils.makeText(this, R.string.audio_occupy_error_Toast, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Example: a caller limit of 4000 bytes became 4000 - 5120 = -1120 in handleIntent, so
            // the start is refused and the activity finishes.
            if (mIsFromOtherApp && mMaxFileSize != -1 && mMaxFileSize <= 0) {
                ToastUtils.makeText(this, R.string.max_length_reached, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            AppExecutors.single().execute(() -> {
                int recordsSize = FileListCache.getInstance().getNormalRecordNum();
                if (recordsSize == 0) {
                    final List<FileInfo> fileList = FileOperator.getRecordFileList(
                            "Sounds", true);
                    recordsSize = fileList.size();
                }
                Message msg = new Message();
                msg.obj = recordsSize;
                msg.arg1 = 1;
                msg.what = MSG_START_RECORD;
                mMainHandler.sendMessage(msg);
            });
        } else { // click "Finish"
            SoundRecorderReporter.reportEvent(13);
            PreferenceUtil.getInstance().setPageTabIndex(0);
            stopRecord(true, false);
        }
    }

    /**
     * Pauses in state 1 and resumes in state 2, keeping the presenter's recording in step;
     * resuming applies the same audio-source and call checks as a fresh start.
     */
    private void handlePauseButton(int state) {
        if (state == 1) {
            mRecordController.pause();
            if (mHiVoicePresenter != null) {
                mHiVoicePresenter.stopRecording();
            }
            SoundRecorderReporter.reportEvent(11);
        } else if (state == 2) {
            if (RecorderUtils.isAudioSourceActive()) {
                ToastUtils.makeText(this, R.string.audio_occupy_error_Toast, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            if (PhoneUtils.isPhoneOffHook(this)) {
                ToastUtils.makeText(this, R.string.record_forbidden_when_offhook_Toast,
                        Toast.LENGTH_LONG).show();
                return;
            }
            mRecordController.resume();
            if (mHiVoicePresenter != null) {
                mHiVoicePresenter.startRecording();
                mHiVoicePresenter.reStartAsr();
            }
            SoundRecorderReporter.reportEvent(12);
        } else {
            HwLog.debug(TAG, "handlePauseButton: do nothing");
        }
    }

    /**
     * Re-applies the orientation policy, re-fits the waveform for the current expand state and
     * restarts drawing; it returns early once views have been released.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
        if (mOrientation != newConfig.orientation) {
            HwLog.info(TAG, "onConfigurationChanged orientation new: " +
                    newConfig.orientation + ", old: " + mOrientation);
            mOrientation = newConfig.orientation;
        }
        if (mWaveformView == null) {
            return;
        }
        if (mAnimatorHelper != null) {
            mAnimatorHelper.adjustWaveform(mIsWaveformExpand, true);
        }

        mWaveformView.startDrawing();
    }

    /**
     * Turns the remaining time into hours with one decimal: 16100 / 3600 = 4.47, then round(44.7)
     * / 10 = 4.5. Above 10 hours the text shows a fixed 10; otherwise the plural form is picked by
     * the rounded value (5 for 4.5) while 4.5 is printed. The text is shown at most once per
     * recorded hour.
     */
    private void setRemainTimeText() {
        hoursRemained = (1f * RemainingTimeCalculator.getInstance().timeRemaining() / 3600);
        hoursRemained = Math.round(hoursRemained * PRESERVATION_ACCURACY) /
                PRESERVATION_ACCURACY_FLOAT;
        // allow the remaining time to be shown again once per recorded hour
        long hoursRecorded = TimeUnit.MILLISECONDS.toHours(
                RecordController.getInstance().getCurrentTimeInSession());
        long lastTime = mLastRecorderRemainTime;
        // Re-arms the hint whenever the recorded whole hours differ from the last re-arm.
        if (lastTime != hoursRecorded) {
            mLastRecorderRemainTime = hoursRecorded;
            mIsHaveShowRecordTime = false;
        }
        String remainTime;
        if (hoursRemained > TEN_HOURS) {
            remainTime = getResources().getString(R.string.battery_full_disk_full, TEN_HOURS);
        } else {
            remainTime = getResources().getQuantityString(
                    R.plurals.battery_enough_disk_enough, Math.round(hoursRemained),
                    hoursRemained);
        }
        // First call in an hour sets the flag and shows; later calls in the same hour return here.
        if (!mIsHaveShowRecordTime) {
            mIsHaveShowRecordTime = true;
        } else {
            return;
        }
        setRecordTimeForSeconds(remainTime);
    }

    /**
     * Shows the hint only during the first SHOW_RECORD_TIME seconds of a recording and schedules
     * its removal at the end of that window: 3 s in, it shows and clears after 7000 ms; at 10 s or
     * more the text is cleared. Other-app launches never show it.
     */
    private void setRecordTimeForSeconds(String remainTime) {
        if (mWaveformView != null && !mIsFromOtherApp) {
            long elapseTime = TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis() - mStartRecordTime);
            if (elapseTime >= SHOW_RECORD_TIME) {
                mWaveformView.setExplainText("");
            } else {
                mWaveformView.setExplainText(remainTime);
                mHandler.removeCallbacks(setEmptyText);
                mHandler.postDelayed(setEmptyText, TimeUnit.SECONDS.toMillis(
                        SHOW_RECORD_TIME - elapseTime));
            }
        }
    }

    @Override
    public void onClick(View button) {
        handleButtonClick(button);
    }

    /**
     * Swallows back and search in the use-file dialog so it cannot be closed without a choice;
     * back also clears mIsDialogShowing.
     */
    private class KeyTouchListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mIsDialogShowing) {
                    mIsDialogShowing = false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Handles the use-file dialog; which is the item index, in the order showUserChooseFileDialog
     * placed the items. Drop deletes the sample and its record, then cancels the caller's request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mUsingFileDialog != null && mUsingFileDialog.isShowing()) {
            mUsingFileDialog.dismiss();
        }
        switch (which) {
            case OPTION_USE_RECORD_FILE:
                handleUseRecordFile();
                break;
            case OPTION_PLAY_RECORD_FILE:
                handlePlayRecordFile();
                break;
            case OPTION_RECORD_AGAIN:
                handleRecordAgain();
                break;
            case OPTION_DROP_RECORD_FILE:
                mRecordController.deleteSample();
                RecordEditCommon.deleteRecord(this, createFileInfo(), true);
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the cutout insets for the root container to ScreenUtils.
     */
    @Override
    public void setCutout(int leftInset, int rightInset) {
        View rootView = findViewById(com.hihonor.hivoice.R.id.root_container);
        ScreenUtils.setViewsCutout(leftInset, rightInset, rootView);
    }

    /*
     * Opens the record list activity.
     */
    private void enterInfoFileList(String filePath) {
        HwLog.info(TAG, "enterInfoFileList");
        // Only when nothing is recording; a running or paused session keeps this screen.
        if (mRecordController.isIdleState()) {
            PreferenceUtil.getInstance().putString(
                    "file_path_to_be_expanded", filePath);
            PreferenceUtil.getInstance().putBoolean(
                    "need_expand_animation", true);
            ActivityUtils.startActivity(this, new Intent().setClassName(
                    AppUtils.getPackageName(),
                    "com.android.soundrecorder.RecordListActivity"));
            // A secure launch also finishes the instances listening for the finish broadcast and
            // asks the system to dismiss the keyguard so the list can open.
            if (mIsSecurityLaunched) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("finish_sound_recorder_include_security"));
                KeyguardManager keyguardManager =
                        AppUtils.getSystemService(KeyguardManager.class);
                if (keyguardManager != null) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            }
        }
    }

    /**
     * Hides the keyboard only while the input method is active.
     */
    private void tryHideSoftInput(HwEditText view) {
        InputMethodManager inputMethodManager = getSystemService(
                InputMethodManager.class);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Built once; its positive button re-enables start and clicks it, so the start still passes
     * every start check.
     */
    private void showRecordDialog() {
        if (mShowRecordDialog == null) {
            mShowRecordDialog = new AlertDialog.Builder(this).setMessage(
                    R.string.turn_on_new_record).setNegativeButton(
                    R.string.record_cancel_btn, (dialog, which)
                            -> mShowRecordDialog.dismiss())
                    .setPositiveButton(R.string.cloud_backup_button_open_text,
                            (dialog, which) -> {
                                if (mStartBtn != null) {
                                    mStartBtn.setEnabled(true);
                                    handleButtonClick(mStartBtn);
                                }
                            })
                    .create();
        }
        if (!mShowRecordDialog.isShowing()) {
            mShowRecordDialog.show();
        }
    }

    /**
     * Rebuilds the rename dialog from scratch on each call, dropping any old one. Save runs
     * onRename; return and cancel run backToRecord. Show and dismiss listeners keep
     * mIsDialogShowing and mIsNeedShowDialog in step, and a dismiss not caused by the user
     * persists the flag and typed text for showRecordingDialogByErr. A null file or empty name
     * opens nothing.
     */
    private void showNameRecordingDialog(final File file, final String oldName,
            boolean isShowIme) {
        if (file == null || TextUtils.isEmpty(oldName)) {
            return;
        }
        final String canonicalPath = file.getAbsolutePath();
        tryToDismissNameDialog();
        mRecordingNameDialog = null;
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setTitle(R.string.dialog_save_dialog_title)
                .setNeutralButton(R.string.record_return_btn,
                        (dialog, which) -> backToRecord())
                .setPositiveButton(R.string.record_complete_btn,
                        (dialog, which) -> onRename(file, oldName, canonicalPath));
        mRecordingNameDialog = builder.create();
        View rootView = mRecordingNameDialog.getLayoutInflater().inflate(R.layout.rename,
                null);
        mRenameEditText = rootView.findViewById(R.id.rename);
        mRenameEditText.setText(oldName);
        mRenameEditText.selectAll();
        mRenameEditText.setShowSoftInputOnFocus(true);
        // With isShowIme the keyboard is requested SHOW_INPUT_DELAY ms later; restored dialogs
        // pass false and open without it.
        showInput(isShowIme);
        mIsDialogShowing = true;
        EditTextInputFilter mFileNameFilter = new EditTextInputFilter(this,
                83, mRecordingNameDialog);
        mFileNameFilter.addTextInputListener(mRenameEditText);
        mRecordingNameDialog.setView(rootView);
        mRecordingNameDialog.setOnCancelListener((dialog) -> {
            backToRecord();
            mRecordingNameDialog.dismiss();
            mRecordingNameDialog = null;
        });
        mRecordingNameDialog.setOnDismissListener((dialog) -> {
            changeDialogField(mRecordingNameDialog, false);
            mIsDialogShowing = false;
            mIsNeedShowDialog = false;
            if (!mIsUserDismissRecordingDialog) {
                PreferenceUtil.getInstance().putBoolean(SHOW_NAME_RECORDING_DIALOG,
                        true);
                PreferenceUtil.getInstance().putString(SHOW_NAME_RECORDING_DIALOG_TXT,
                        mRenameEditText.getText().toString());
            }
            mIsUserDismissRecordingDialog = false;

        });
        mRecordingNameDialog.setOnShowListener((dialog) -> {
            changeDialogField(mRecordingNameDialog, true);
            mIsDialogShowing = true;
            mIsNeedShowDialog = true;
        });
        if (!mRecordingNameDialog.isShowing() && !isFinishing()) {
            mRecordingNameDialog.show();
        }
        mRecordingNameDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getColor(com.hihonor.hivoice.R.color.color_error));
        // In large display mode and landscape the dialog sizes are locked.
        if (MultiDpiUtils.isLargeMode(this)) {
            if (!RecorderUtils.isPortrait()) {
                lockDialog();
            }
        }
    }

    /**
     * Three outcomes: a name left unchanged and equal to the file's name stops and goes to the
     * list without renaming; a name passing checkName renames the file; a rejected name keeps the
     * dialog marked to show and persists the text. Example: file Rec_1 with Rec_1 typed goes to
     * cancelRename, with Meeting typed to renameInternal.
     */
    private void onRename(File file, String oldName, String filePath) {
        HwLog.info(TAG, "onRename: ");
        SoundRecorderReporter.reportEvent(15);
        SoundRecorderReporter.reportEvent(16);
        changeDialogField(mRecordingNameDialog, true);
        String newName = mRenameEditText.getText().toString().trim();
        String oldFileName = FileUtils.getFileShowName(file.getName());
        if (oldName.equals(newName) && oldName.equals(oldFileName)) {
            cancelRename(filePath);
            return;
        }
        if (checkName(filePath, oldName, newName)) {
            if (!renameInternal(file, filePath, newName, oldFileName)) {
                return;
            }
        } else {
            changeDialogField(mRecordingNameDialog, false);
            mIsNeedShowDialog = true;
            if (!mIsUserDismissRecordingDialog) {
                PreferenceUtil.getInstance().putBoolean(SHOW_NAME_RECORDING_DIALOG,
                        true);
                PreferenceUtil.getInstance().putString(SHOW_NAME_RECORDING_DIALOG_TXT,
                        mRenameEditText.getText().toString());
            }
        }
        mIsDialogShowing = false;
        tryHideSoftInput(mRenameEditText);
        PreferenceUtil.getInstance().putString(SHOW_NAME_RECORDING_DIALOG_TXT,
                mRenameEditText.getText().toString());
    }

    /**
     * Renames on disk first; on failure the dialog stays marked as needed and false is returned.
     * On success related files follow, the recorder points at the new file, the controller stops,
     * database and media-store updates run RENAME_TASK_DELAY ms later with both paths, and unless
     * quick save is on the list opens on the new path.
     */
    private boolean renameInternal(File file, String filePath, String newName, String oldFileName) {
        File oldFile = new File(filePath);
        File newFile = new File(RecorderUtils.getRenameFileName(filePath, newName));
        if (!oldFile.renameTo(newFile)) {
            mRenameEditText.clearFocus();
            changeDialogField(mRecordingNameDialog, false);
            mIsNeedShowDialog = true;
            mIsUserDismissRecordingDialog = true;
            return false;
        }

        RecordEditCommon.renameRelativeFiles(oldFileName, newName);
        String newFilePath = newFile.getAbsolutePath();
        Recorder.getInstance().setSampleFile(newFile);
        mRecordController.stop();
        mRecordController.reportScene();
        mRenameDelayHandler.postDelayed(() -> renameSampleFile(filePath, newFilePath),
                RENAME_TASK_DELAY);
        changeDialogField(mRecordingNameDialog, true);
        mIsNeedShowDialog = false;
        mIsUserDismissRecordingDialog = true;

        if (isWorkInSpeechMode()) {
            clearWaveAndLrcRowList();
        }
        if (!PreferenceUtil.getInstance().isQuickSaveMode()) {
            enterInfoFileList(newFilePath);
        }
        return true;
    }

    /**
     * Saves without renaming: stops, resets the speech list in speech mode and opens the list at
     * the original path unless quick save is on.
     */
    private void cancelRename(String filePath) {
        tryHideSoftInput(mRenameEditText);
        mIsDialogShowing = false;
        mIsNeedShowDialog = false;
        mIsUserDismissRecordingDialog = true;
        mRecordController.stop();
        mRecordController.reportScene();
        if (isWorkInSpeechMode()) {
            clearWaveAndLrcRowList();
        }
        if (!PreferenceUtil.getInstance().isQuickSaveMode()) {
            enterInfoFileList(filePath);
        }
    }

    /**
     * Resumes if recording was running when the dialog opened (state 1), or if it was paused
     * (state 2) and the persisted dialog flag is set, as after a rebuild by
     * showRecordingDialogByErr. A recording the user had paused before stopping stays paused.
     */
    private void backToRecord() {
        HwLog.info(TAG, "backToRecord method");
        boolean removeDialog =
                ((mRecordStateBeforeRenameDialog == 2)
                        && (PreferenceUtil.getInstance().getBoolean(
                        SHOW_NAME_RECORDING_DIALOG, false)));
        if ((mRecordStateBeforeRenameDialog == 1)
                || removeDialog) {
            mRecordController.resume();
        }
        changeDialogField(mRecordingNameDialog, true);
        mIsDialogShowing = false;
        mIsNeedShowDialog = false;
        mIsUserDismissRecordingDialog = true;
        tryHideSoftInput(mRenameEditText);
    }

    /**
     * Locks button and edit-text heights, the edit-text top margin and its text size to fixed
     * dimensions, with a separate button height on tablets, where button text sizes are locked
     * too.
     */
    private void lockDialog() {
        final Button btnPos = mRecordingNameDialog.getButton(
                AlertDialog.BUTTON_POSITIVE);
        ViewGroup.LayoutParams posLp = btnPos.getLayoutParams();
        ViewGroup.LayoutParams editLp = mRenameEditText.getLayoutParams();
        int button_height = 0;
        if (ScreenUtils.isPad()) {
            button_height = MultiDpiUtils.lockDimenSize(this,
                    R.dimen.dialog_button_height_pad);
        } else {
            button_height = MultiDpiUtils.lockDimenSize(this,
                    R.dimen.dialog_button_height_phone);
        }
        int top_margin = MultiDpiUtils.lockDimenSize(this,
                R.dimen.file_rename_margin_top);
        float text_size = MultiDpiUtils.lockTextSize(this,
                R.dimen.dialog_button_text_size);
        posLp.height = button_height;
        editLp.height = button_height;
        mRenameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        if (editLp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) editLp).setMargins(0, top_margin, 0, 0);
        }
        final Button btnNeg = mRecordingNameDialog.getButton(
                AlertDialog.BUTTON_NEGATIVE);
        final Button btnNeu = mRecordingNameDialog.getButton(
                AlertDialog.BUTTON_NEUTRAL);
        btnPos.setLayoutParams(posLp);
        btnNeg.setLayoutParams(posLp);
        btnNeu.setLayoutParams(posLp);
        if (ScreenUtils.isPad()) {
            btnPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            btnNeu.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        }
        mRenameEditText.setLayoutParams(editLp);
    }

    /**
     * Database work goes to the common ForkJoin pool through SaveRunnable while the media store
     * update runs on the calling thread.
     */
    private void renameSampleFile(String oldFilePath, String newFilePath) {
        CompletableFuture.runAsync(new SaveRunnable(oldFilePath, newFilePath));
        RecorderUtils.updateFileForMediaProvider(this, new File(oldFilePath), new File(newFilePath));
    }

    private void showInput(boolean isShowIme) {
        if (isShowIme) {
            mHandler.postDelayed(mShowInputTask, SHOW_INPUT_DELAY);
        }
    }

    private void changeDialogField(AlertDialog dialog, boolean changeTo) {
        RecordEditCommon.changeDialogField(dialog, changeTo);
    }

    public boolean checkName(String filePath, String oldName, String newName) {
        return RecordEditCommon.checkName(this, filePath, oldName, newName);
    }

    /**
     * Adds the finished file to the media database and returns its Uri; a missing file or an
     * UnsupportedOperationException from the insert yields null.
     */
    private Uri saveSample() {
        if (mSampleFile == null || !mSampleFile.exists()) {
            return null;
        }
        final FileInfo fileInfo = createFileInfo();
        try {
            return RecorderUtils.addToMediaDb(fileInfo);
        } catch (final UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Builds a new non-cancelable list dialog titled with the file name, the four items at their
     * OPTION indices and this activity handling clicks. Nothing appears if the file is missing or
     * the activity is finishing; a failed show is logged.
     */
    private void showUserChooseFileDialog() {
        if (mSampleFile == null || !mSampleFile.exists()) {
            return;
        }
        final String[] items = new String[4];
        items[OPTION_USE_RECORD_FILE] = getResources().getString(
                R.string.use_record_file);
        items[OPTION_PLAY_RECORD_FILE] = getResources().getString(
                R.string.play_record_file);
        items[OPTION_RECORD_AGAIN] = getResources().getString(
                R.string.record_again);
        items[OPTION_DROP_RECORD_FILE] = getResources().getString(
                R.string.drop_record_file);

        mUsingFileDialog = new AlertDialog.Builder(this)
                .setTitle(mSampleFile.getName())
                .setCancelable(false).setItems(items, this)
                .create();
        mUsingFileDialog.setOnKeyListener(new KeyTouchListener());

        if (!isFinishing()) {
            try {
                mUsingFileDialog.show();
            } catch (Exception e) {
                HwLog.error(TAG, "Activity is not running");
            }
        }
    }

    /**
     * Records again for the caller: refused during a call; otherwise the wake lock is taken, the
     * waveform cleared and the controller and wave calculation started directly, without the
     * record-count and microphone checks of mMainHandler.
     */
    private void handleRecordAgain() {
        mUsingFileDialog = null;
        if (PhoneUtils.isPhoneOffHook(this)) {
            ToastUtils.showLong(this, R.string.record_forbidden_when_offhook_Toast);
            return;
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        mStartBtn.setEnabled(true);
        resetSample();
        mWaveformView.setVolumes(mAudioSampler);
        mRecordController.start(mIsFromOtherApp, mMaxFileSize);
        mRecordController.startCalculateWave(mAudioSampler);
    }

    /**
     * Plays the recording for review. If handset output is on it is switched off for playback and
     * remembered in mIsHeadSetMode so onPlayStateChanged can switch it back; the start button is
     * disabled while playing.
     */
    private void handlePlayRecordFile() {
        if (mSampleFile != null && mSampleFile.exists()) {
            mIsHeadSetMode = PreferenceUtil.getInstance().getHandset();
            if (mIsHeadSetMode) {
                PreferenceUtil.getInstance().setHandset(!mIsHeadSetMode);
            }
            HwLog.info(TAG,
                    "handlePlayRecordFile path: " + mSampleFile.getName());
            PlayController.getInstance().startPlayback(mSampleFile.getAbsolutePath(), true);
            mStartBtn.setEnabled(false);
            PlayController.getInstance().addPlayStateChangedListener(this);
        } else {
            HwLog.error(TAG,
                    "handlePlayRecordFile mSampleFile is null or not exists");
        }
    }

    /**
     * Returns the media Uri with read permission granted and finishes; if the file is gone or the
     * insert fails, nothing is returned and the activity stays open.
     */
    private void handleUseRecordFile() {
        if (mSampleFile == null || !mSampleFile.exists()) {
            return;
        }
        final Uri uri = saveSample();
        if (uri == null) {
            return;
        }
        setResult(RESULT_OK, new Intent().setPackage(getCallingPackage()).setData(uri)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    /**
     * For request code 2 the first-request flags for audio and storage are cleared and the file
     * directory synced, whatever the grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        HwLog.info(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == 2) {
            PreferenceUtil.getInstance().putBoolean(
                    "first_request_audio_permission", false);
            PreferenceUtil.getInstance().putBoolean(
                    "first_request_storage_permission", false);
            FileListCache.getInstance().syncFileDir(this);
        }
    }

    /**
     * Maps error codes: 11, 12 and 13 show a blocking message dialog, 15 a toast, 17 finishes. For
     * 16 the saved name is toasted, the presenter writes its data, and then a new recording starts
     * after START_RECORD_DELAY with a fresh voice path.
     */
    @Override
    public void onError(int error) {
        String expMsg = null;
        switch (error) {
            case 11:
                expMsg = getResources().getString(R.string.error_sdcard_access_90);
                break;
            case 12:
            case 13:
                expMsg = getResources().getString(R.string.error_app_internal);
                break;
            case 15:
                ToastUtils.makeText(this, R.string.audio_occupy_error_Toast, Toast.LENGTH_LONG)
                        .show();
                break;
            case 16: {
                HwLog.info(TAG, " exceed max record duration ");
                File file = mRecordController.getSampleFile();
                if (file != null) {
                    String fileName = FileUtils.getFileShowName(file.getName());
                    ToastUtils.makeText(this, getResources().getString(
                            R.string.record_save_new, fileName), Toast.LENGTH_LONG).show();
                }
                if (mHiVoicePresenter != null) {
                    mHiVoicePresenter.writeHiVoiceToFile(file, () -> {
                        startRecord(mStartBtn, START_RECORD_DELAY);
                        if (mHiVoicePresenter != null) {
                            mVoicePathName = HiVoicePresenter.getVoicePathName(SoundRecorder.this);
                            mHiVoicePresenter.restartRecording(!isActivityVisible,
                                    mVoicePathName);
                        }
                    });
                }
                break;
            }
            case 17:
                finish();
                break;
            default:
                break;
        }
        if (expMsg != null && !isFinishing()) {
            new AlertDialog.Builder(this).setTitle(com.hihonor.hivoice.R.string.app_name)
                    .setMessage(expMsg).setPositiveButton(R.string.button_ok, null)
                    .setCancelable(false).show();
        }

    }

    /**
     * Tears down what onCreate and initListeners set up: dialogs, wake lock, views, record
     * callback, pending handler work, play-service binding, receivers and the presenter.
     */
    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        tryToDismissNameDialog();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        releaseResources();
        mRecordController.unregisterRecordCallback(this);
        // A recording that goes on in the background is still stopped through this listener.
        if (mRecordController.isIdleState()) {
            mRecordController.removeRecordRestartListener(mRestartListener);
        }
        // Drops all pending work on mHandler, including delayed starts, setEmptyText and the
        // keyboard task, since they reference released views.
        mHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacks(mShowHiVoiceTask);
        PlayController.getInstance().unbindFromService(mToken);
        unRegisterLocalChangedReceiver();
        if (!isFromOtherApp()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        }
        super.onDestroy();
        if (mSpeechEditText != null) {
            mSpeechEditText = null;
        }
        dismissDialog();
        RecordController.getInstance().releaseMultiTag();

        if (mBatteryBroadcastReceiver != null) {
            unregisterReceiver(mBatteryBroadcastReceiver);
        }
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onDestroy();
        }
    }

    /**
     * When a paused recording is found and the preferences say the rename dialog was open, the
     * dialog is rebuilt with the stored text, falling back to the file's display name; the current
     * state is recorded as the state before the dialog.
     */
    protected void showRecordingDialogByErr() {
        mRecordStateBeforeRenameDialog = mRecordController.currentState();
        if (mRecordController.isPauseState()) {
            if (PreferenceUtil.getInstance().getBoolean(
                    SHOW_NAME_RECORDING_DIALOG, false)) {
                File file = mRecordController.getSampleFile();
                if (file != null) {
                    String oldFileName = FileUtils.getFileShowName(file.getName());
                    String curName = PreferenceUtil.getInstance().getString(
                            SHOW_NAME_RECORDING_DIALOG_TXT, oldFileName);
                    if (!TextUtils.isEmpty(curName) && mRecordingNameDialog == null) {
                        showNameRecordingDialog(file, curName, false);
                    }
                }
            }
        }
    }

    /**
     * Each state change notifies speech observers, clears the persisted rename-dialog state unless
     * the new state is 2 (paused), runs wave calculation only in state 1 and refreshes the
     * buttons.
     */
    @Override
    public void onStateChange(int state) {
        HwLog.debug(TAG, "onStateChange state : " + state);
        mayStartWave();
        if (state != 2) {
            PreferenceUtil.getInstance()
                    .putBoolean(SHOW_NAME_RECORDING_DIALOG, false);
            PreferenceUtil.getInstance().putString(
                    SHOW_NAME_RECORDING_DIALOG_TXT, null);
        }
        if (state == 1) {
            mRecordController.startCalculateWave(mAudioSampler);
        } else {
            mRecordController.stopCalculateWave();
        }
        refreshButton(state);
    }

    /**
     * Sends record_on_start or record_on_pause to speech observers; idle sends nothing.
     */
    private void mayStartWave() {
        if (mRecordController.isRecordingState()) {
            SpeechManager.getInstance().notifyObserver("record_on_start");
        } else if (mRecordController.isPauseState()) {
            SpeechManager.getInstance().notifyObserver("record_on_pause");
        } else {
            HwLog.warn(TAG, "mayStartWave: unknown state");
        }
    }

    /**
     * Sets the FAB animation, icons and descriptions per state. Idle disables both buttons and
     * re-enables start after START_LAYOUT_ENABLE_DELAY; recording shows pause and closes an open
     * rename dialog, since recording has resumed; paused shows play.
     */
    private void refreshButton(int state) {
        HwLog.debug(TAG, "refreshButton state = " + state);
        invalidateOptionsMenu();
        switch (state) {
            case 0:
                changeMarkButtonState(state);
                FabAnimUtils.setFabAnim(mStartBtn, 3, getBaseContext());
                mStartBtn.setContentDescription(getString(R.string.record_start_btn));
                mCompleteLayout.setImage(com.hihonor.hivoice.R.drawable.ic_menu_play);
                mCompleteLayout.setContentDescription(getString(R.string.talkback_speak_button_text,
                        getString(R.string.record_resume_btn)));
                mCompleteLayout.setEnabled(false);
                mStartBtn.setEnabled(false);
                mHandler.postDelayed(() -> mStartBtn.setEnabled(true), START_LAYOUT_ENABLE_DELAY);
                break;
            case 1:
                FabAnimUtils.setFabAnim(mStartBtn, 4, getBaseContext());
                mStartBtn.setContentDescription(getString(R.string.record_btn_text_finish));
                mCompleteLayout.setImage(com.hihonor.hivoice.R.drawable.ic_menu_pause);
                mCompleteLayout.setContentDescription(getString(R.string.talkback_speak_button_text,
                        getString(R.string.record_pause_btn)));
                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                if (mRecordingNameDialog != null && needShowDialog()) {
                    tryHideSoftInput(mRenameEditText);
                    changeDialogField(mRecordingNameDialog, true);
                    mRecordingNameDialog.dismiss();
                }
                break;
            case 2:
                FabAnimUtils.setFabAnim(mStartBtn, 4, getBaseContext());
                mStartBtn.setContentDescription(getString(R.string.record_btn_text_finish));
                mCompleteLayout.setImage(com.hihonor.hivoice.R.drawable.ic_menu_play);
                mCompleteLayout.setContentDescription(getString(R.string.talkback_speak_button_text,
                        getString(R.string.record_resume_btn)));

                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Stops waveform drawing while hidden and resets the tag-prompt flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWaveformView != null) {
            mWaveformView.stopDrawing();
        }
        if (isShowedTagPrompt) {
            isShowedTagPrompt = false;
        }
    }

    /**
     * Other-app launches end recording or playback when the screen leaves and show the use-file
     * dialog for what was recorded; the presenter is told in all cases.
     */
    @Override
    protected void onStop() {
        super.onStop();
        HwLog.info(TAG, "onStop");
        isActivityVisible = false;
        PlayController.getInstance().removePlayStateChangedListener(this);
        if (mIsFromOtherApp) {
            if (mRecordController.currentState() != 0) {
                mSampleFile = mRecordController.getSampleFile();
                showUserChooseFileDialog();
            }
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mRecordController.stop();
            mStartBtn.setEnabled(true);
            if (PlayController.getInstance().isWorking()) {
                PlayController.getInstance().stop();
                showUserChooseFileDialog();
            }
        }
        if (mHiVoicePresenter != null) {
            mHiVoicePresenter.onStop();
        }
    }

    /**
     * Only for other-app launches and state 0: stop listening, restore handset output if playback
     * switched it off, and show the use-file dialog again.
     */
    @Override
    public void onPlayStateChanged(int state) {
        if (mIsFromOtherApp && state == 0) {
            PlayController.getInstance().removePlayStateChangedListener(this);
            if (mIsHeadSetMode) {
                PreferenceUtil.getInstance().setHandset(true);
            }
            showUserChooseFileDialog();
        }
    }

    /**
     * Battery types go to handleBatteryLimit first. Otherwise 1 shows the max-length text and, for
     * other-app launches, the use-file dialog; 2 storage full; 6 a disk warning in the waveform; 7
     * a disk shortage that also stops recording. Only types 1 and 2 leave non-empty text, so only
     * they toast.
     */
    @Override
    public void onMemoryFull(int type) {
        String explain = null;
        if (!handleBatteryLimit(type)) {
            if (type == 1) {
                explain = getResources().getString(R.string.max_length_reached);
                if (mIsFromOtherApp) {
                    mSampleFile = mRecordController.getSampleFile();
                    showUserChooseFileDialog();
                }
            } else if (type == 2) {
                explain = getResources().getString(R.string.storage_is_full);
            } else if (type == 6) {
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.disk_warn_only));
                }
                explain = "";
            } else if (type == 7) {
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.disk_short_only));
                }
                stopRecord(false, false);
                SoundRecorderReporter.reportEvent(13);
                explain = "";
            }
        } else {
            explain = "";
        }

        if (!TextUtils.isEmpty(explain)) {
            ToastUtils.makeText(this, explain, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for the types it handles: 4 and 8 show warnings, 5 and 9 show shortage text and
     * stop recording, 10 shows the remaining-time hint. Clearing mIsHaveShowRecordTime first keeps
     * setEmptyText from erasing the warning.
     */
    private boolean handleBatteryLimit(int type) {
        switch (type) {
            case 4:
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.battery_warn_only));
                }
                return true;
            case 5:
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.battery_short_only));
                }
                stopRecord(false, false);
                SoundRecorderReporter.reportEvent(13);
                return true;
            case 8:
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.battery_warn_disk_warn));
                }
                return true;
            case 9:
                mIsHaveShowRecordTime = false;
                if (mWaveformView != null && !mIsFromOtherApp) {
                    mWaveformView.setExplainText(getString(R.string.battery_short_disk_short));
                }
                stopRecord(false, false);
                SoundRecorderReporter.reportEvent(13);
                return true;
            case 10:
                setRemainTimeText();
                return true;
            default:
                return false;
        }
    }

    /**
     * Other-app launches stop playback and show the dialog, or stop a running recording; a normal
     * launch with a recording in progress moves the task to the background so recording continues;
     * only an idle screen takes the default back.
     */
    @Override
    public void onBackPressed() {
        PlayController.getInstance().removePlayStateChangedListener(this);
        if (mIsFromOtherApp && PlayController.getInstance().isWorking()) {
            PlayController.getInstance().stop();
            showUserChooseFileDialog();
        } else if (mIsFromOtherApp
                && !mRecordController.isIdleState()) {
            stopRecord(false, false);
        } else if (!mIsFromOtherApp
                && !mRecordController.isIdleState()) {
            HwLog.info(TAG, "onBackPressed: moveTaskToBack " + moveTaskToBack(true));
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * While recording or paused the tag button is enabled unless RecorderSessionManager reports
     * the current session time inside its one-second tag window; idle disables it.
     */
    private void changeMarkButtonState(int state) {
        switch (state) {
            case 1:
            case 2:
                long curSessionTime =
                        RecordController.getInstance().getCurrentTimeInSession();
                boolean changeMarkState =
                        !RecorderSessionManager.getInstance().isInOneSecondInsertTag(
                                curSessionTime);
                setTagButtonEnabled(changeMarkState);
                break;
            case 0:
                setTagButtonEnabled(false);
                break;
            default:
                // do nothing
        }
    }

    private boolean getTagButtonEnabled() {
        return mQuickTagLayout.isEnabled();
    }

    private void setTagButtonEnabled(boolean enabled) {
        mQuickTagLayout.setEnabled(enabled);
    }

    /**
     * Only logs the outcome of request code 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_CANCELED) {
                HwLog.info(TAG, "onActivityResult: RESULT_CANCELED");
            } else if (resultCode == RESULT_OK) {
                HwLog.info(TAG, "onActivityResult: RESULT_OK");
            } else {
                HwLog.debug(TAG, "onActivityResult: do nothing");
            }
        } else {
            HwLog.warn(TAG, "onActivityResult: unknown code.");
        }
    }

    /**
     * Moves the database record of a renamed recording to its new path. It needs a file name
     * containing a dot; it loads the record by the old path, rewrites path, name, size, time and
     * the derived angle and text paths, replaces the stored row, renames backup files and sends
     * the sync broadcast.
     */
    private static class SaveRunnable implements Runnable {
        String oldFilePath;
        String newFilePath;

        SaveRunnable(String oldFilePath, String newFilePath) {
            this.oldFilePath = oldFilePath;
            this.newFilePath = newFilePath;
        }

        @Override
        public void run() {
            HwLog.info(TAG, "run: saveFile; " + Thread.currentThread().getName());
            File newFile = new File(newFilePath);
            String newName = newFile.getName();
            if (newName != null && !newName.isEmpty() && newName.lastIndexOf(".") >= 0) {
                String fileName = FileUtils.getFileShowName(newName);
                FileInfo fileInfo = RecordRepository.getInstance().getRecIdFileInfo(oldFilePath);
                if (fileInfo == null) {
                    HwLog.error(TAG, "Old file error!!!");
                    return;
                }
                fileInfo.setFilePath(newFilePath);
                fileInfo.setFileName(newFile.getName());
                fileInfo.setFileSize("" + newFile.length());
                fileInfo.setCreateTime(newFile.lastModified());
                fileInfo.setAnglePath(VtUtil.getAngleFilePath(fileName));
                fileInfo.setTransferVoice(VtUtil.getTextRecorderFilePath(fileName));
                // deleteRecord gets the new path, because setFilePath already ran, so a row stored
                // under that path is cleared before saveRecord.
                RecordRepository.getInstance().deleteRecord(fileInfo.getFilePath());
                RecordRepository.getInstance().saveRecord(fileInfo);
                RecordBackupUtils.renameBackupFiles(oldFilePath, newFilePath);
                HwLog.info(TAG, "Save record task: sendCloudSyncBroadcast");
                AppUtils.sendHihonorcloudSyncBroadcast();
            } else {
                HwLog.error(TAG, "file name is invalid");
                return;
            }
            HwLog.info(TAG, "run end" + Thread.currentThread().getName());
        }
    }

    /**
     * Speech mode needs the preference and a launch not from another app.
     */
    private boolean isWorkInSpeechMode() {
        return PreferenceUtil.getInstance().isSupportSpeechMode() && !isFromOtherApp();
    }

    private void clearWaveAndLrcRowList() {
        if (isWorkInSpeechMode()) {
            SpeechManager.getInstance().notifyObserver("record_on_stop");
        }
    }

    /**
     * Local state-change broadcasts finish this activity; onDestroy unregisters the receiver.
     */
    private void registerLocalChangedReceiver() {
        IntentFilter mLocalIntentFilter = new IntentFilter(
                "com.android.soundrecorder.local.statechange");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mLocalChangedReceiver, mLocalIntentFilter);
    }

    private void unRegisterLocalChangedReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalChangedReceiver);
    }

    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            if (receiverIntent == null) {
                return;
            }
            final String action = receiverIntent.getAction();
            HwLog.error(TAG, "action received, action:" + action);
            if ("com.android.soundrecorder.local.statechange".equals(action)) {
                finish();
            }
        }
    };
    /**
     * Closes and drops each dialog still showing, then lets PermissionUtils release its own
     * dialog.
     */
    private void dismissDialog() {
        HwLog.debug(TAG, "dismissDialog.");
        if (mUsingFileDialog != null && mUsingFileDialog.isShowing()) {
            mUsingFileDialog.dismiss();
            mUsingFileDialog = null;
        }

        if (mRecordingNameDialog != null && mRecordingNameDialog.isShowing()) {
            mRecordingNameDialog.dismiss();
            mRecordingNameDialog = null;
        }

        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        if (mShowRecordDialog != null && mShowRecordDialog.isShowing()) {
            mShowRecordDialog.dismiss();
            mShowRecordDialog = null;
        }

        PermissionUtils.releaseDialog();
    }

    private void resetSample() {
        if (mWaveformView != null) {
            mWaveformView.reset();
            HwLog.info(TAG, "reset mWaveformView ");
        }
    }

    /**
     * Describes mSampleFile for the media database or deletion; the caller must hold a non-null
     * file.
     */
    @NonNull
    private FileInfo createFileInfo() {
        final FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(mSampleFile.getAbsolutePath());
        fileInfo.setFileName(mSampleFile.getName());
        fileInfo.setFileSize("" + mSampleFile.length());
        fileInfo.setCreateTime(mSampleFile.lastModified());
        fileInfo.setRecordMode(0L);
        fileInfo.setSpeechFlag(-1L);
        return fileInfo;
    }

    private void showTagPromptIfNeeded(View markButtonLayout) {
        if (mTagPromptPop != null || markButtonLayout == null) {
            HwLog.info(TAG, "showTagPromptIfNeeded mTagPromptPop is showed or view is null");
            return;
        }
        int times = PreferenceUtil.getInstance().getInt("tag_prompt_times", 0);
        if (times >= 3) {
            if (!isShowedTagPrompt) {
                isShowedTagPrompt = true;
                File sampleFile = Recorder.getInstance().getSampleFile();
                HwLog.info(TAG, "showTagPromptIfNeeded times: " + times +
                        ", file: " + (sampleFile != null ? sampleFile.getName() : ""));
            }
            return;
        }
        TagUtils.getHnBubblePop(this, markButtonLayout).ifPresent(
                pop -> mTagPromptPop = pop);
        if (mTagPromptPop == null) {
            HwLog.info(TAG, "showTagPromptIfNeeded mTagPromptPop is null");
            return;
        }
        markButtonLayout.postDelayed(() -> mTagPromptPop.show(), DELAY_ADJUST_RECORD_TAG_LAYOUT);
        PreferenceUtil.getInstance().putInt("tag_prompt_times", times + 1);
        mTagPromptPop.dismissDelay(3000);
    }

    /**
     * Static so the system can construct it; it only asks the controller to recheck power and
     * disk.
     */
    public static class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecordController.getInstance().checkPowerAndDisk();
        }
    }

    /**
     * Item indices in the use-file dialog; showUserChooseFileDialog fills its array by them and
     * onClick switches on them, so they must stay 0 to 3 without gaps.
     */
    private static final int OPTION_DROP_RECORD_FILE = 3;
    private static final int OPTION_RECORD_AGAIN = 2;
    /**
     * Sampler format: 48000 Hz with 2 bytes per sample.
     */
    private static final int SAMPLE_RATE = 48000;
    private static final int BYTE_DEPTH = 2;
    private static final int OPTION_USE_RECORD_FILE = 0;
    private static final int OPTION_PLAY_RECORD_FILE = 1;
    private HwCardView mHiVoiceContainer;

    private HiVoicePresenter mHiVoicePresenter;
    /**
     * Only saved and restored through the instance Bundle.
     */
    private int mDataItem;
    private PlayController.ServiceToken mToken;
    private AudioSampler mAudioSampler;
    private AnimatorHelper mAnimatorHelper;
    /**
     * One-shot: waits for the first layout that gives the waveform card a positive height, fits
     * the waveform to the expand state and removes itself.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mWaveformContainer == null) {
                return;
            }
            if (mWaveformContainer.getMeasuredHeight() <= 0) {
                return;
            }
            if (mAnimatorHelper != null) {
                mAnimatorHelper.adjustWaveform(mIsWaveformExpand);
            }
            mWaveformContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
    /**
     * Called by the waveform view while drawing, so view changes are posted to mHandler. It
     * disables the tag button when the controller is not working and otherwise toggles it against
     * the one-second tag window, posting only when the state must change.
     */
    private final WaveformBaseSurfaceView.WaveCallback mWaveCallback = () -> {
        boolean tagEnabled = getTagButtonEnabled();

        // disable the tag button when not in recording or playing status
        if (!mRecordController.isWorking()) {
            if (tagEnabled) {
                mHandler.post(() -> setTagButtonEnabled(false));
            } else {
                HwLog.debug(TAG, "WaveCallback: do nothing.");
            }
            return;
        }

        long timeInSession = RecordController.getInstance().getCurrentTimeInSession();
        boolean isInOneSecondTag = RecorderSessionManager.getInstance().isInOneSecondInsertTag(
                timeInSession);
        if (tagEnabled && isInOneSecondTag) {
            mHandler.post(() -> setTagButtonEnabled(false));
        } else if (!tagEnabled && !isInOneSecondTag) {
            mHandler.post(() -> setTagButtonEnabled(true));
        } else {
            HwLog.debug(TAG, "WaveCallback: do nothing");
        }
    };

    private HwButton mViewMarkListBtn;

    private boolean mIsShowTagView;

    private void startRecordWithAsr(boolean isAsrOn, AsrStatus asrStatus) {
    }

    /**
     * Requests the keyboard for the rename field through the application context.
     */
    private final Runnable mShowInputTask = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            if (context != null) {
                final InputMethodManager imm =
                    context.getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.showSoftInput(mRenameEditText, 0);
                }
            }
        }
    };

    /**
     * Clears the hint only while it is still the shown hint; warnings reset mIsHaveShowRecordTime
     * and so survive this task.
     */
    private final Runnable setEmptyText = new Runnable() {
        @Override
        public void run() {
            if (mWaveformView != null && mIsHaveShowRecordTime) {
                mWaveformView.setExplainText("");
            }
        }
    };

    /**
     * Runs the start on the main thread after the background count. 1500 or more records block it
     * with a toast, an occupied microphone blocks it silently, otherwise audio focus is requested.
     * arg1 1 (start button) also starts presenter recording and ASR, and other-app launches take
     * the wake lock before startRecord().
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == MSG_START_RECORD) {
                int recordNum = (int) message.obj;

                if (recordNum >= 1500) {
                    ToastUtils.makeText(SoundRecorder.this, R.string.audio_max_number_reached_Toast,
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (RecorderUtils.isMicrophoneOccupied()) {
                    HwLog.error(TAG, "MicroPhone disable.");
                    return;
                } else {
                    RecorderExclusion.getInstance().requestAudioFocus(SoundRecorder.this);
                }
                if (message.arg1 == 1 && mHiVoicePresenter != null) {
                    mHiVoicePresenter.startRecording();
                    mHiVoicePresenter.startAsr(false, null);
                }
                boolean shouldAcquireWakeLock = mWakeLock != null && !mWakeLock.isHeld();
                if (mIsFromOtherApp && shouldAcquireWakeLock) {
                    mWakeLock.acquire();
                }
                startRecord();
            }
        }
    };

    /**
     * Removed from mMainHandler in onDestroy, and skips its work once the activity is destroyed.
     */
    private Runnable mShowHiVoiceTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) {
                HwLog.info(TAG, "mShowHiVoice : activity is destroyed");
                return;
            }
            expandHiVoice();
        }
    };

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        // to do nothing
    }
}

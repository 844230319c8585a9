/*
 * Connects a recording or playback screen to the voice-to-text layer. It finds the VoiceLayout in
 * the given root view, builds a VoiceManager for the audio file's root directory, and passes
 * lifecycle, recording, ASR and mark-list events between them and a VoiceLayoutCardCallback. The
 * constructor resolves the layout and creates the manager. initHiVoice must then be called to
 * start either live recording (recording page) or playback display, which adds an AI summary panel
 * to the window's decor view. User actions from the layout arrive through one anonymous
 * FunctionClickListener, and a time_asr_record.json file under the HiVoice folder decides whether
 * restart-ASR is enabled after rendering. Public methods that touch the layout or manager return
 * early when it is null, since onDestroy clears them.
 */
package com.hihonor.soundrecorder.hivoice;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.android.soundrecorder.visual.VisualRecorderUtils;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.view.AiSummaryLayout;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.export.ExportHelper;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.callback.AsrStateChangeListener;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.utils.FeedbackUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.UiMode;
import com.hihonor.soundrecorder.model.bean.RecordTimeBean;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.FastClickUtil;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.viewmodel.NetworkState;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;
import com.hihonor.uikit.hwbutton.widget.HwButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class HiVoicePresenter {
    private static final String TAG = "HiVoicePresenter";
    /**
     * Cleared in onDestroy, so every posted runnable and dialog callback below checks it again
     * before use instead of relying on the check made when the work was queued.
     */
    @Nullable
    private FragmentActivity mActivity;
    /**
     * Describes the audio being shown. restartRecording rewrites its path in place, and the
     * playback branch of initHiVoice stops early when it is null.
     */
    @Nullable
    private FileInfo mCurrentFileInfo;
    /**
     * Set to null in onDestroy; initHiVoice only adds the AI summary panel while it is still
     * non-null.
     */
    private View mRootView; // view bind rootView
    /**
     * Looked up once by id in initViews. It stays null when the root view is missing or lacks that
     * id, and then initByFileInfo creates no manager.
     */
    @Nullable
    private VoiceLayout mVoiceLayout;
    /**
     * Lives inside the panel that initHiVoice inflates into the decor view; onDestroy removes that
     * panel's parent from the decor view through this reference.
     */
    private AiSummaryLayout mAiSummaryLayout;
    /**
     * Only set through setAudioSampler. While it is null, saveWeatherShowRestartAsr writes
     * nothing, so the restart-ASR record keeps its old value.
     */
    private AudioSampler mAudioSampler;
    /**
     * Replaced each time initByFileInfo runs. It stays null until HiVoiceHelper yields a manager,
     * and most methods treat null as "do nothing".
     */
    private VoiceManager mVoiceManager;
    /**
     * Stays 0 until onUiModeChanged supplies a value; it is read only through UiMode.isEditing,
     * for mark renames and mark clicks.
     */
    private int mUiMode;
    /**
     * Chooses between the live-recording and playback paths in initHiVoice, onStop,
     * getCurrentFilePath, the mark callbacks and setViewMarkListFunc.
     */
    private boolean mIsRecordingPage = false;
    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * presenter must be built on a thread with a looper for the meeting-minute dialog posts to
     * run.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Holds the last bean passed to onChangeAsrLanguage; reStartAsr uses it to pick translation
     * languages or to rebuild mLastStatus.
     */
    private AsrResultBean mAsrBean;
    /**
     * Written by startAsrInner, or rebuilt from mAsrBean in reStartAsr when still null.
     */
    private AsrStatus mLastStatus; // 缓存前一个Asr状态
    /**
     * Optional; every call through it is guarded, so the presenter works without a callback but
     * then never reports height or expand changes.
     */
    private VoiceLayoutCardCallback mCallback;
    /**
     * Written by the callback that initHiVoice passes on the recording page, so
     * setViewMarkListFunc only sees the right value when called after that callback has run.
     */
    private boolean mIsShowViewMarkList = false; // 判断是否是从WebView标记入口过来, 如果是，则需要页面做些测量调整

    /**
     * Registered on the manager in initByFileInfo and detached in onDestroy.
     */
    private final AsrStateChangeListener mAsrStateChangeListener = new AsrStateChangeListener() {
        @Override
        public void onStateChange(int state) {
            HwLog.info(TAG, "onStateChange: state = " + state);
            switch (state) {
                // Only STATE_OFFLINE_SUCCESS is handled, and it disables restart. All other states are logged
                // and ignored.
                case AsrStateChangeListener.STATE_OFFLINE_SUCCESS:
                    if (mVoiceLayout == null) {
                        return;
                    }
                    mVoiceLayout.setRestartAsrEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initViews must run before initByFileInfo, because the latter needs mVoiceLayout to bind the
     * manager; with a null root view no manager is created and later calls become no-ops.
     */
    public HiVoicePresenter(FragmentActivity activity, View rootView,
                            boolean isRecordingPage, FileInfo fileInfo) {
        mActivity = activity;
        mRootView = rootView;
        mIsRecordingPage = isRecordingPage;
        mCurrentFileInfo = fileInfo;
        initViews();
        initByFileInfo(mCurrentFileInfo);
    }

    public void setVoiceLayoutCallBack(VoiceLayoutCardCallback callback) {
        mCallback = callback;
    }

    /**
     * A null mode is ignored, so the previous mode keeps controlling the edit-mode checks.
     */
    public void onUiModeChanged(Integer uiMode) {
        if (uiMode == null) {
            HwLog.info(TAG, "onUiModeChanged uiMode is null");
            return;
        }
        this.mUiMode = uiMode;
    }

    /**
     * Pairs with onStop: only the recording page pauses the result display there, but resuming is
     * unconditional.
     */
    public void onStart() {
        if (mVoiceManager == null) {
            return;
        }
        mVoiceManager.resumeShowAsrResult();
    }

    /**
     * On the recording page only the ASR display is paused. On a playback page ASR is left alone
     * and only a visible AI summary has its generation stopped.
     */
    public void onStop() {
        if (mVoiceManager == null) {
            return;
        }
        if (mIsRecordingPage) {
            mVoiceManager.pauseShowAsrResult();
        } else {
            AISummaryManager aiSummaryManager = mVoiceManager.getAiSummaryManager();
            if (aiSummaryManager != null  && !aiSummaryManager.isHidden()) {
                aiSummaryManager.stopGenerate();
            }
        }
    }

    /**
     * 页面销毁，需要回收资源
     */
    public void onDestroy() {
        // Releases in dependency order: manager first (listener, helper reference, own resources),
        // then layout, then the decor-view panel, and finally the activity, root view and callback
        // references.
        HwLog.info(TAG, "onDestroy");
        if (mVoiceManager != null) {
            // The listener and helper reference are dropped before the manager's own onDestroy,
            // and the field is nulled so later calls hit the null guards.
            mVoiceManager.setAsrStateChangeListener(null, false);
            HiVoiceHelper.clearVoiceManagerRef(mVoiceManager);
            mVoiceManager.onDestroy();
            mVoiceManager = null;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.onDestroy();
            mVoiceLayout = null;
        }
        if (mAiSummaryLayout != null) {
            if (mActivity != null) {
                // The summary layout's parent is the inflated container that initHiVoice added to
                // the decor view, so removing it takes the whole panel off the window.
                ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                decorView.removeView((View) mAiSummaryLayout.getParent());
            }
            mAiSummaryLayout = null;
        }
        mRootView = null;
        mActivity = null;
        mCallback = null;
    }

    /**
     * Returns true when the back press was consumed: a visible AI summary closes with animation
     * first; otherwise the manager's popup-window result decides; with no manager the press is not
     * consumed.
     */
    public boolean onBackPressed() {
        if (mVoiceManager == null) {
            return false;
        }
        AISummaryManager aiSummaryManager = mVoiceManager.getAiSummaryManager();
        if (aiSummaryManager != null  && !aiSummaryManager.isHidden()) {
            aiSummaryManager.closeWithAnimation();
            return true;
        }
        return mVoiceManager.closePopUpWindow();
    }

    public void setAsrTextVisible(boolean isShow) {
        if (mVoiceLayout == null) {
            return;
        }
        HwLog.info(TAG, "setAsrTextVisible " + isShow);
        mVoiceLayout.showContentVisible(isShow);
    }

    public void startAnimation(boolean isExpand) {
        if (mVoiceLayout == null) {
            return;
        }
        HwLog.info(TAG, "startAnimation " + isExpand);
        mVoiceLayout.startAnimation(isExpand);
    }

    public void endAnimation() {
        if (mVoiceLayout == null) {
            return;
        }
        HwLog.info(TAG, "endAnimation ");
        mVoiceLayout.endAnimation();
    }

    /**
     * Starts both the manager's recording and the layout's recording display; stopRecording undoes
     * the same pair.
     */
    public void startRecording() {
        if (mVoiceManager == null) {
            HwLog.info(TAG, "startRecording mVoiceManager is null");
            return;
        }
        mVoiceManager.startRecord(false);
        mVoiceManager.startLayoutRecord();
    }

    /**
     * The status sent to the agent and layout is the closed status unless isOpenAsr is true; e.g.
     * isOpenAsr=false with a Chinese status still starts the agent closed, while the posted height
     * uses that status's display name.
     */
    public void startAsr(boolean isOpenAsr, AsrStatus finalInitAsrStatus) {
        if (mVoiceManager == null) {
            HwLog.info(TAG, "startAsr mVoiceManager is null");
            return;
        }
        if (mVoiceLayout == null) {
            HwLog.info(TAG, "startAsr mVoiceLayout is null");
            return;
        }
        AsrStatus finalAsrStatus = NoteHiVoiceAgent.getInstance().createCloseAsrStatus();
        if (isOpenAsr) {
            finalAsrStatus = finalInitAsrStatus;
        }
        HiVoiceHelper.startAsrAgent(mVoiceManager, finalAsrStatus);
        mVoiceLayout.syncAsrState(JsonUtils.getJsonString(finalAsrStatus));
        // Posted to the layout's queue so the height is measured after the current layout pass; a
        // null initial status or a destroyed layout skips the height report.
        mVoiceLayout.post(new Runnable() {
            @Override
            public void run() {
                if (finalInitAsrStatus == null) {
                    HwLog.warn(TAG, "run::finalInitAsrStatus is null.");
                    return;
                }
                if (mVoiceLayout == null) {
                    HwLog.info(TAG, "startAsr run::mVoiceLayout is null");
                    return;
                }
                float height = mVoiceLayout.getVoiceLayoutMinHeight(finalInitAsrStatus.getDisplayName());
                if (mCallback != null) {
                    mCallback.onVoiceLayoutHeightChanged((int) height);
                }
            }
        });
    }

    public void stopRecording() {
        HwLog.info(TAG, "stopRecording mVoiceManager：" + mVoiceManager);
        if (mVoiceManager == null) {
            return;
        }
        mVoiceManager.stopRecord(false);
        mVoiceManager.stopLayoutRecord();
    }

    /**
     * Moves the presenter to a new audio path: it updates the helper's root dir, rewrites the file
     * info path, rebuilds the manager through initByFileInfo, then clears the web view on the main
     * executor.
     */
    public void restartRecording(boolean isPauseAsrText, String voicePathName) {
        if (mVoiceManager == null) {
            HwLog.info(TAG, "restartRecording mVoiceManager is null");
            return;
        }
        if (mActivity == null) {
            HwLog.info(TAG, "restartRecording mActivity is null");
            return;
        }
        HwLog.info(TAG, "restartRecording isPauseAsrText = " + isPauseAsrText);
        // The trash flag is passed as false and the data source as an empty string here, unlike
        // initByFileInfo, which takes both from the file info.
        String rootDir =
                HiVoiceHelper.getInstance().getRootDirByFilePath(voicePathName, false, "");
        HiVoiceHelper.getInstance().setRootDir(rootDir);
        if (mCurrentFileInfo != null) {
            mCurrentFileInfo.setFilePath(voicePathName);
        }
        initByFileInfo(mCurrentFileInfo);
        AppExecutors.main().execute(() -> {
            if (mVoiceLayout != null) {
                mVoiceLayout.resetWebviewContent();
            }
        });
        // Pausing happens after the manager is rebuilt, so it applies to the new manager.
        if (isPauseAsrText) {
            mVoiceManager.pauseShowAsrResult();
        }
    }

    /**
     * The timestamp is appended straight onto the cache directory path with no separator, e.g.
     * "<cacheDir>_12345_temp", and a null activity gives an empty string.
     */
    public static String getVoicePathName(Activity activity) {
        if (activity == null) {
            return "";
        }
        return activity.getCacheDir() + "_" + System.currentTimeMillis() + "_temp";
    }

    public void saveAsrMapData() {
        if (mVoiceManager == null) {
            return;
        }
        mVoiceManager.saveAsrCacheMapData();
    }

    /**
     * Nothing is written, and the finish callback is not run, when the manager or file is null.
     */
    public void writeHiVoiceToFile(File file, Runnable writeFinishCallback) {
        if (mVoiceManager == null || file == null) {
            HwLog.warn(TAG, "writeHiVoiceToFile:mVoiceManager or file is null");
            return;
        }
        HiVoiceHelper.writeHiVoiceToFile(mVoiceManager, file, writeFinishCallback);
    }

    /**
     * Ignored before the layout is found or after onDestroy.
     */
    public void setWebViewMaxHeight(int webViewMaxHeight) {
        if (mVoiceLayout != null) {
            mVoiceLayout.setVoiceLayoutMaxHeight(webViewMaxHeight);
        }
    }

    private void initViews() {
        HwLog.info(TAG, "initViews");
        if (mRootView == null) {
            HwLog.warn(TAG, "mRootView is null");
            return;
        }
        mVoiceLayout = mRootView.findViewById(R.id.voice_layout);
    }

    /**
     * The baseline height is the one the layout reports for the closed-ASR display name; it
     * returns 0 when the layout or activity is gone.
     */
    public int getVoiceLayoutMinHeight() {
        if (mVoiceLayout == null || mActivity == null) {
            HwLog.info(TAG, "initVoiceLayout mVoiceLayout or mActivity is null");
            return 0;
        }
        AsrStatus finalAsrStatus = NoteHiVoiceAgent.getInstance().createCloseAsrStatus();
        final float height = mVoiceLayout.getVoiceLayoutMinHeight(finalAsrStatus.getDisplayName());
        return (int) height;
    }

    /**
     * Needs a file info with a non-empty path and a bound layout. Any missing piece leaves the
     * current manager untouched and only logs.
     */
    private void initByFileInfo(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.info(TAG, "initByFileInfo fileInfo is null");
            return;
        }
        String filePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            HwLog.info(TAG, "initByFileInfo filePath is empty");
            return;
        }
        if (mVoiceLayout == null) {
            HwLog.info(TAG, "initByFileInfo mVoiceLayout is null");
            return;
        }
        mVoiceLayout.setSpeechFlag(fileInfo.getSpeechFlag());
        // The root dir depends on the path, on whether the file comes from the trash, and on the
        // file's data source.
        String rootDir =
                HiVoiceHelper.getInstance().getRootDirByFilePath(filePath, isDeleteFile(),
                        fileInfo.getDataFrom());
        HiVoiceHelper.getInstance().setRootDir(rootDir);
        // The helper's reference to the old manager is cleared before a new one is created for the
        // new root dir.
        if (mVoiceManager != null) {
            HiVoiceHelper.clearVoiceManagerRef(mVoiceManager);
        }
        // When a manager is created, it is wired to the layout both ways and the state listener is
        // registered; an empty Optional assigns nothing.
        HiVoiceHelper.getInstance().createHiVoiceManager(mActivity, rootDir).ifPresent(voiceManager -> {
            mVoiceManager = voiceManager;
            mVoiceManager.onBindView(mVoiceLayout);
            mVoiceLayout.setVoiceManager(voiceManager);
            mVoiceManager.setAsrStateChangeListener(mAsrStateChangeListener, false);
        });
    }

    /**
     * Must run after construction has produced a manager. The recording page hands off to
     * HiVoiceHelper, while playback also configures IDs, directories, URI provider and the AI
     * summary panel; both paths then install the render callback and click listener.
     */
    public void initHiVoice() {
        if (mVoiceManager == null || mVoiceLayout == null) {
            HwLog.warn(TAG, "onViewCreated: mVoiceManager or mVoiceLayout is null");
            return;
        }
        // A one-element array so the anonymous listener can read the voice ID later; it stays null
        // on the recording page, which makes startAsrInner skip the recognizing check there.
        String[] voiceIdArr = new String[1];
        if (mIsRecordingPage) {
            HiVoiceHelper.startRecordingWithHiVoice(mVoiceManager, mVoiceLayout,
                    isShowViewMarkList -> {
                        mIsShowViewMarkList = isShowViewMarkList;
                    });
        } else {
            if (mCurrentFileInfo == null) {
                HwLog.warn(TAG, "initHiVoice::mCurrentFileInfo is null.");
                return;
            }
            String filePath = getCurrentFilePath();
            if (TextUtils.isEmpty(filePath)) {
                HwLog.warn(TAG, "initHiVoice::filePath is null.");
                return;
            }
            HiVoiceHelper.showPlayFileWithHiVoice(mVoiceManager, mVoiceLayout, isDeleteFile());
            String fileShowName = mCurrentFileInfo.getShowName();
            File voiceNoteUnzipFilePath = null;
            // Call recordings and other files unpack into different folders under the app files
            // dir, both keyed by the file's show name.
            if (filePath.contains(Config.CALL_RECORD_DIR)) {
                voiceNoteUnzipFilePath =
                        new File(AppUtils.getApp().getFilesDir() + Config.CALLRECORD_PATH + fileShowName);
            } else {
                voiceNoteUnzipFilePath =
                        new File(AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH + fileShowName);
            }
            if (!voiceNoteUnzipFilePath.exists()) {
                voiceNoteUnzipFilePath.mkdirs();
            }
            // The voice ID is the Base64 of the path bytes, so the same path always yields the
            // same ID and the offline recognizer can be queried by it later.
            voiceIdArr[0] =
                    Base64.getEncoder().encodeToString(filePath.getBytes());
            mVoiceManager.setVoiceId(voiceIdArr[0]);
            mVoiceManager.setRootDir(voiceNoteUnzipFilePath);
            mVoiceManager.setAudioFile(new File(filePath));
            // Uses the app's FileProvider authority; after onDestroy clears the activity it
            // returns null instead of a URI.
            NoteHiVoiceAgent.getInstance().setUriProvider(new Function<File, Uri>() {
                @Override
                public Uri apply(File file) {
                    if (mActivity == null) {
                        HwLog.warn(TAG, "initHiVoice apply: mActivity is null");
                        return null;
                    }
                    return FileProvider.getUriForFile(mActivity, "com.android.soundrecorder.files", file);
                }
            });
            setAiSummaryReport();
            AISummaryManager aiSummaryManager = mVoiceManager.getAiSummaryManager();
            aiSummaryManager.setDismissListener(() -> {
            });
            // Any panel left by an earlier call is removed by id before a new one is inflated, so
            // repeated initHiVoice calls do not stack panels on the decor view.
            if (mRootView != null && mActivity != null) {
                ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                View viewById = mActivity.findViewById(R.id.ai_summary_container_parent);
                if (viewById != null) {
                    decorView.removeView(viewById);
                }
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                View summaryLayout = inflater.inflate(R.layout.layout_view_ai_summary_layout,
                        null, false);
                decorView.addView(summaryLayout);
                mAiSummaryLayout = decorView.findViewById(R.id.ai_summary_container);
                if (mAiSummaryLayout != null) {
                    // With three-button navigation the bottom sheet is padded by the navigation
                    // bar's bottom inset, so its content is not drawn under the buttons.
                    if (ScreenUtils.isThreeGestureNavigation(mActivity)) {
                        View view = decorView.findViewById(R.id.bottom_sheet_content);
                        if (view != null) {
                            ViewCompat.setOnApplyWindowInsetsListener(
                                    view, new OnApplyWindowInsetsListener() {
                                        @Override
                                        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                                            Insets navigationBars =
                                                    insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                                            v.setPadding(0, 0, 0, navigationBars.bottom);
                                            return insets;
                                        }
                                    });
                        }
                    }
                    mAiSummaryLayout.setExportListener(() -> {
                        exportToNote();
                    });
                    aiSummaryManager.bindView(mAiSummaryLayout);
                }
            }
            NoteHiVoiceAgent.getInstance().setSaveDirProvider(HiVoiceHelper::getSaveDirProvider);
            // The card starts expanded when the file is currently being recognized or already has
            // cached ASR data.
            if (FileListCache.getInstance().isPathRecognizeIng(filePath) || !TextUtils.isEmpty(mVoiceManager.getAsrMapData())) {
                if (mCallback != null) {
                    mCallback.onExpandOrCollapse(true);
                }
            }
        }
        // Safe to dereference the manager inside, because the guard at the top of this method
        // returned when it was null.
        setRenderedCallback();
        mVoiceLayout.setFunctionClickListener(new DefaultFunctionClickListener() {
            // Becomes true only after the agreement flow in the BooleanConsumer overload accepts;
            // the Supplier overload passes it to startAsrInner, which does nothing while it is
            // false.
            boolean isAsrAvailable = false;

            @Override
            public void clickAsrBtn(BooleanConsumer pickSpeakerConsumer) {
                HwLog.info("FunctionClickListener", "clickAsrBtn");
                AppExecutors.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            HwLog.warn("FunctionClickListener", "handleVoiceToTextButtonClick:mActivity is null");
                            return;
                        }
                        // An offline device gets a toast and no dialog, so no consent is recorded
                        // without a network.
                        if (!NetworkState.isConnected()) {
                            HwLog.warn("FunctionClickListener", "voiceToText:network not connected");
                            ToastUtils.showShort(mActivity, R.string.network_unavailable_transfer_text);
                            return;
                        }
                        CopyRightHelper copyRightHelper = CopyRightHelper.getInstance();
                        if (copyRightHelper == null) {
                            return;
                        }
                        if (!copyRightHelper.isCopyRightAgreement()) {
                            if (mActivity != null) {
                                copyRightHelper.createAgreementCopyright(mActivity, isPositive -> {
                                    if (isPositive == null) {
                                    } else if (!isPositive) {
                                        return;
                                    } else {
                                        copyRightHelper.setIsPrivacyWelcomed(true);
                                        copyRightHelper.setVoice2TextAgreed(true);
                                        copyRightHelper.setAllowedAiMeetingMinutes(true);
                                    }
                                    if (pickSpeakerConsumer != null) {
                                        // The consumer gets true only when the build is not a
                                        // China release.
                                        pickSpeakerConsumer.accept(!PreferenceUtil.IS_CHINA_RELEASE_VERSION);
                                        isAsrAvailable = true;
                                    }
                                });
                            }
                        } else if (!copyRightHelper.isVoice2TextAgreed()) {
                            if (mActivity != null) {
                                copyRightHelper.createVoice2TextDialog(mActivity, isPositive -> {
                                    if (isPositive == null) {
                                    } else if (!isPositive) {
                                        return;
                                    } else {
                                        HwLog.info("FunctionClickListener", "createVoice2TextDialog:isPositive");
                                        copyRightHelper.setVoice2TextAgreed(true);
                                        if (pickSpeakerConsumer != null) {
                                            pickSpeakerConsumer.accept(!PreferenceUtil.IS_CHINA_RELEASE_VERSION);
                                            isAsrAvailable = true;
                                        }
                                    }
                                });
                                HwLog.info("FunctionClickListener", "handleVoiceToTextButtonClick:voice2TextAgreed is false");
                            }
                        } else {
                            if (pickSpeakerConsumer != null) {
                                pickSpeakerConsumer.accept(!PreferenceUtil.IS_CHINA_RELEASE_VERSION);
                                isAsrAvailable = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void clickAsrBtn(Supplier<String> supplier) {
                if (FastClickUtil.isFastClick()) {
                    HwLog.info("FunctionClickListener", "clickAsrBtn:isFastClick");
                    return;
                }
                AppExecutors.main().execute(() -> startAsrInner(isAsrAvailable, supplier, voiceIdArr[0]));
            }

            @Override
            public boolean onSpeakSelect(SpeakerInfo speakerInfo) {
                HwLog.info("FunctionClickListener", "onSpeakSelect:speakerInfo: " + speakerInfo);
                AppExecutors.io().execute(() -> {
                    VoiceManager voiceManager = mVoiceManager;
                    if (speakerInfo != null && voiceManager != null) {
                        voiceManager.switchShowSpeakerAndCtsStatus(speakerInfo.isShowSpeaker());
                        voiceManager.saveAsrSpeakMapData(JsonUtils.getJsonString(speakerInfo));
                    }
                });
                return super.onSpeakSelect(speakerInfo);
            }

            @Override
            public boolean onChangeAsrLanguage(AsrResultBean asrResultBean) {
                if (asrResultBean == null) {
                    HwLog.warn("FunctionClickListener", "onChangeAsrLanguage:asrResultBean is null");
                    return false;
                }
                mAsrBean = asrResultBean;
                if (mVoiceLayout == null) {
                    HwLog.warn("FunctionClickListener", "onChangeAsrLanguage:mVoiceLayout is null");
                    return false;
                }
                HwLog.info("FunctionClickListener", "onChangeAsrLanguage: " + asrResultBean.getDisplayName());
                // Posted so the new language's height is measured after layout; the same bean's on
                // flag then expands or collapses the card.
                mVoiceLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mVoiceLayout == null) {
                            HwLog.warn("FunctionClickListener", "onChangeAsrLanguage run::mVoiceLayout is null");
                            return;
                        }
                        float height = mVoiceLayout.getVoiceLayoutMinHeight(asrResultBean.getDisplayName());
                        if (mCallback != null) {
                            mCallback.onVoiceLayoutHeightChanged((int) height);
                        }
                        if (mCallback != null) {
                            mCallback.onExpandOrCollapse(asrResultBean.isOn());
                        }
                    }
                });
                return super.onChangeAsrLanguage(asrResultBean);
            }

            @Override
            public void onShowContentBtnClk() {
                super.onShowContentBtnClk();
                if (mCallback != null) {
                    mCallback.onShowContentBtnClk();
                }
            }

            @Override
            public boolean onLoaded() {
                HwLog.info("FunctionClickListener", "---onLoaded: ");
                if (mCallback != null) {
                    mCallback.onJsLoaded();
                }
                updateSpeakerAfterLoaded();
                return super.onLoaded();
            }

            @Override
            public void onRestartAsr() {
                HwLog.info("FunctionClickListener", "onRestartAsr");
                if (mCurrentFileInfo != null && !TextUtils.isEmpty(mCurrentFileInfo.getShowName())) {
                    FileUtils.deleteFile(new File(AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH
                            + mCurrentFileInfo.getShowName(), "time_asr_record.json"));
                }
            }

            @Override
            public boolean onMeetingSummaryBtnClk() {
                HwLog.info("FunctionClickListener", "onMeetingSummaryBtnClk");
                if (mVoiceManager == null) {
                    HwLog.warn("FunctionClickListener", "onMeetingSummaryBtnClk::mVoiceManager is null.");
                    return false;
                }
                AISummaryManager aiSummaryManager = mVoiceManager.getAiSummaryManager();
                if (aiSummaryManager == null) {
                    HwLog.warn("FunctionClickListener", "onMeetingSummaryBtnClk::aiSummaryManager is null.");
                    return false;
                }
                if (CopyRightHelper.getInstance().isAiMeetingMinuteAgreed()) {
                    return aiSummaryManager.showChooseListView();
                }
                HwLog.info("FunctionClickListener", "onMeetingSummaryBtnClk::" + " Ai meeting minute not agreed"
                        + "  show dialog");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            HwLog.warn("FunctionClickListener", "mAiMeetingRunnable::mActivity is null.");
                            return;
                        }
                        CopyRightHelper.getInstance().createAiMeetingMinuteDialog(mActivity, isPositive -> {
                            if (isPositive != null && isPositive) {
                                CopyRightHelper.getInstance().setAllowedAiMeetingMinutes(true);
                                if (aiSummaryManager == null) {
                                    HwLog.warn("FunctionClickListener", "mAiMeetingRunnable::aiSummaryManager is null.");
                                    return;
                                }
                                aiSummaryManager.showChooseListView();
                            } else {
                                HwLog.info("FunctionClickListener", "mAiMeetingRunnable:: isPositive is null or false.");
                                return;
                            }
                        });
                    }
                });
                return false;
            }

            @Override
            public boolean changePlayProgress(double v) {
                if (PlayController.getInstance() != null) {
                    if (PlayController.getInstance().getPlayingDuration() > 0) {
                        SpeechManager.getInstance().notifyObserver("refresh_invalidate",
                                (long) (v * PlayController.getInstance().getPlayingDuration()));
                    } else {
                        String filePath = getCurrentFilePath();
                        if (TextUtils.isEmpty(filePath)) {
                            HwLog.warn("FunctionClickListener", "changePlayProgress::filePath is null.");
                            return true;
                        }
                        SpeechManager.getInstance().notifyObserver("refresh_invalidate",
                                (long) (v * 1.0 * RecorderUtils.getFileDuration(filePath)));
                    }
                }
                return true;
            }

            @Override
            public boolean onMarkListItemRename(VoiceMarkEntity voiceMarkEntity) {
                String filePath = getCurrentFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    HwLog.info("FunctionClickListener", "onMarkListItemRename filePath is null");
                    return false;
                }
                if (voiceMarkEntity == null) {
                    HwLog.info("FunctionClickListener", "onMarkListItemRename voiceMarkEntity is null");
                    return false;
                }
                if (mIsRecordingPage) {
                    SoundRecorderReporter.reportEvent(259);
                } else {
                    SoundRecorderReporter.reportEvent(UiMode.isEditing(mUiMode) ? 283 : 314);
                }
                HwLog.info("FunctionClickListener", "onMarkListItemRename: " + voiceMarkEntity);
                HiVoiceHelper.renameVoiceMarkInfo(FileUtils.getFileShowNameFromPath(filePath),
                        voiceMarkEntity.getCount(), voiceMarkEntity.getDisplayName(), voiceMarkInfoBean -> {
                            HwLog.info("FunctionClickListener", "renameVoiceMarkInfo "
                                    + (voiceMarkInfoBean == null ? "" : voiceMarkInfoBean.getDisplayName()));
                            TagUtils.startBackupCurTags(filePath);
                        });
                return true;
            }

            @Override
            public boolean onMarkListItemDelete(VoiceMarkEntity voiceMarkEntity) {
                String filePath = getCurrentFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    HwLog.info("FunctionClickListener", "onMarkListItemDelete filePath is null");
                    return false;
                }
                if (voiceMarkEntity == null) {
                    HwLog.info("FunctionClickListener", "onMarkListItemDelete voiceMarkEntity is null");
                    return false;
                }
                // The absolute time is truncated to a long before it is used as the TagRepo key.
                long voiceMarkTime = (long) voiceMarkEntity.getAbsoluteTime();
                HwLog.info("FunctionClickListener", "onMarkListItemDelete: " + voiceMarkEntity);
                SoundRecorderReporter.reportEvent(258);
                String voiceMarkPicPath = voiceMarkEntity.getPicPath();
                String voiceMarkCopyPicPath = voiceMarkEntity.getCopyPicPath();
                VisualRecorderUtils.deleteImageFile(voiceMarkPicPath);
                VisualRecorderUtils.deleteImageFile(voiceMarkCopyPicPath);
                if (mActivity != null && voiceMarkCopyPicPath != null) {
                    mActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "_data=?", new String[]{voiceMarkCopyPicPath});
                }
                List<Integer> counts = new ArrayList<>();
                counts.add(voiceMarkEntity.getCount());
                HiVoiceHelper.removeVoiceMarkInfo(FileUtils.getFileShowNameFromPath(filePath), counts, voiceMarkInfoBean -> {
                    HwLog.info("FunctionClickListener", "removeVoiceMarkInfo "
                            + (voiceMarkInfoBean == null ? 0 : voiceMarkInfoBean.size()));
                    TagUtils.startBackupCurTags(filePath);
                });
                MultiTag tag = TagRepo.INSTANCE.removeItem(voiceMarkTime);
                HwLog.info("FunctionClickListener", "removeItem tag: " + (tag != null));
                return true;
            }

            @Override
            public boolean clickSpeakerBtn(boolean isShowSpeaker) {
                if (mVoiceManager != null) {
                    mVoiceManager.switchShowSpeakerAndCtsStatus(isShowSpeaker);
                }
                return false;
            }

            @Override
            public boolean onMarkListItemClick(VoiceMarkEntity voiceMarkEntity) {
                if (voiceMarkEntity == null) {
                    HwLog.info("FunctionClickListener", "onMarkListItemClick voiceMarkEntity is null");
                    return false;
                }
                boolean isRecording = RecordController.getInstance().isRecordingState();
                HwLog.info("FunctionClickListener", "onMarkListItemClick: " + voiceMarkEntity
                        + ",isRecording: " + isRecording);
                if (isRecording) {
                    return true;
                }
                long tarClickTime = (long) voiceMarkEntity.getAbsoluteTime();
                if (mIsRecordingPage) {
                    TagRepo.INSTANCE.setActiveTagTime(tarClickTime);
                    return true;
                }
                // In edit mode the click neither changes the active tag nor seeks.
                boolean isSelectState = UiMode.isEditing(mUiMode);
                if (!isSelectState) {
                    TagRepo.INSTANCE.setActiveTagTime(tarClickTime);
                }
                if (PlayController.getInstance() == null) {
                    return true;
                }
                if (!isSelectState) {
                    SpeechManager.getInstance().notifyObserver("refresh_invalidate",
                            tarClickTime);
                }
                return true;
            }

            @Override
            public void contentsHasEdited() {
                super.contentsHasEdited();
                showRestartAsrStatusAfterEdit();
            }

            @Override
            public boolean onMarkListBtnClk() {
                return false;
            }
        });
    }

    /**
     * Enables restart and deletes the record so that the next render cannot disable it again from
     * an old duration.
     */
    private void showRestartAsrStatusAfterEdit() {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            return;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.setRestartAsrEnabled(true);
        }
        if (mCurrentFileInfo != null) {
            FileUtils.deleteFile(new File(AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH
                    + mCurrentFileInfo.getShowName(), "time_asr_record.json"));
        }
    }

    /**
     * When the manager reports a rendered result, an IO task restores the saved speaker selection
     * and, on China releases, sets the restart control from the stored duration.
     */
    private void setRenderedCallback() {
        // 使用接口回调的方式，监听asr结果是否渲染成功
        mVoiceManager.setRenderViewCallBack(() -> {
            HwLog.info(TAG, "renderSuccess");
            AppExecutors.io().execute(() -> {
                // Fields are copied to locals so a concurrent onDestroy cannot null them mid-task.
                VoiceLayout voiceLayout = mVoiceLayout;
                if (voiceLayout == null) {
                    return;
                }
                if (mCurrentFileInfo == null) {
                    return;
                }
                // 同步说话人信息
                VoiceManager voiceManager = mVoiceManager;
                if (voiceManager != null) {
                    String asrSpeakMapData = voiceManager.getAsrSpeakMapData();
                    if (!TextUtils.isEmpty(asrSpeakMapData)) {
                        SpeakerInfo speakerInfo =
                                JsonUtils.parseJson2Object(asrSpeakMapData, SpeakerInfo.class);
                        if (speakerInfo != null) {
                            // Duplicate selected speakers are removed before syncing.
                            if (speakerInfo.getSelected() != null) {
                                speakerInfo.setSelected(CollectionUtils.removeDuplicates(speakerInfo.getSelected()));
                            }
                            voiceLayout.syncSpeakerInfo(speakerInfo);
                        }
                    }
                }
                if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
                    return;
                }
                // 根据记录的录音时长判断是否允许重新转写
                File file = new File(AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH
                        + mCurrentFileInfo.getShowName(), "time_asr_record.json");
                // A missing or empty record returns early and leaves the restart control
                // unchanged.
                String readFileToString = FileUtils.readFileToString(file.getPath());
                if (TextUtils.isEmpty(readFileToString)) {
                    return;
                }
                RecordTimeBean recordTimeBean =
                        JsonUtils.parseJson2Object(readFileToString, RecordTimeBean.class);
                if (recordTimeBean != null) {
                    // Durations of 10000 or more enable restart, e.g. 12000 enables it and 9500
                    // disables it.
                    boolean showRestartAsr = recordTimeBean.getDuration() >= 10000L;
                    HwLog.info(TAG, "renderSuccess showRestartAsr: " + showRestartAsr);
                    voiceLayout.setRestartAsrEnabled(showRestartAsr);
                }
            });
        });
    }

    // 保存录音时长, 用于判断是否允许重新转写
    private void saveWeatherShowRestartAsr(boolean isClose) {
        // Writes the sampled duration when ASR starts and a fixed 10000 when it closes, so a later
        // render check (>= 10000) always enables restart after a close.
        if (mAudioSampler == null) {
            return;
        }
        RecordTimeBean recordTimeBean = RecordTimeBean.Builder
                .newBuilder().withDuration(
                        isClose ? 10000L : mAudioSampler.getDuration()).build();
        HwLog.info(TAG, "saveWeatherShowRestartAsr, duration:" + recordTimeBean.getDuration());
        // No file is written when the current path has no show name, e.g. when the recorder has no
        // sample file.
        String fileShowName = FileUtils.getFileShowNameFromPath(getCurrentFilePath());
        if (!TextUtils.isEmpty(fileShowName)) {
            FileUtils.writeStringToNewFile(AppUtils.getApp().getFilesDir()
                            + Config.HIVOICE_PATH + fileShowName, "time_asr_record.json",
                    JsonUtils.getJsonString(recordTimeBean));
        }
    }

    /**
     * Each guard returns silently in order: a file already being recognized offline, non-China
     * release, ASR not yet available, no supplier, empty language, and no layout; only then is ASR
     * started or toggled.
     */
    private void startAsrInner(boolean isAsrAvailable, Supplier<String> supplier, String voiceId) {
        if (!TextUtils.isEmpty(voiceId)) {
            boolean isRecognize = !TextUtils.isEmpty(OfflineRecognizerManager.getInstance().getRecognizingType(voiceId));
            if (isRecognize) {
                return;
            }
        }
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            return;
        }
        if (!isAsrAvailable) {
            return;
        }
        if (supplier == null) {
            return;
        }
        String asrLanguage = supplier.get();
        if (TextUtils.isEmpty(asrLanguage)) {
            return;
        }
        if (mVoiceLayout == null) {
            return;
        }
        // In offline ASR state the window is hidden and ASR always starts with the Chinese item,
        // whatever language the supplier gave.
        if (mVoiceLayout.isOfflineAsrState()) {
            mVoiceLayout.setShowAsrWindow(false);
            AsrStatus asrItemCn = getAsrItemCn();
            mLastStatus = asrItemCn;
            if (mLastStatus == null) {
                return;
            }
            mVoiceLayout.startAsrInner(mLastStatus);
        } else {
            // Otherwise the supplied state is toggled: an "on" bean yields the close status,
            // anything else yields the Chinese start status, and the duration record is saved to
            // match.
            AsrStatus asrCloseStatus = getAsrStatus(asrLanguage);
            mLastStatus = asrCloseStatus;
            if (mLastStatus == null) {
                return;
            }
            if (mLastStatus.on) {
                mVoiceLayout.startAsrInner(mLastStatus);
                saveWeatherShowRestartAsr(false);
            } else {
                mVoiceLayout.closeAsrInner(mLastStatus);
                saveWeatherShowRestartAsr(true);
            }
        }
        // mLastStatus is non-null here, since both branches returned when it was null.
        if (mCallback != null) {
            mCallback.onExpandOrCollapse(mLastStatus.on);
        }
    }

    /**
     * Returns the close status when the parsed bean is on and the layout exists; an unparsable
     * bean, an off bean or a missing layout all give the Chinese start status, which may itself be
     * null.
     */
    @Nullable
    public AsrStatus getAsrStatus(String asrLanguage) {
        AsrResultBean asrResultBean = JsonUtils.parseJson2Object(asrLanguage,
                AsrResultBean.class);
        return asrResultBean != null && asrResultBean.on && mVoiceLayout != null
                ? CommonUtils.getAsrCloseStatus(AppUtils.getApp()) : getAsrItemCn();
    }

    /**
     * Picks the first item whose mId equals 2 and builds an "on" status with source language CN
     * and the record-to-text display name; it returns null when no item matches.
     */
    @Nullable
    private AsrStatus getAsrItemCn() {
        Optional<AsrItem> asrItemOptional = AsrItem
                .getAllAsrItemData().stream().filter(item -> item.mId == 2).findFirst();
        AsrItem asrItemCn = asrItemOptional.orElse(null);
        AsrStatus asrCnStatus = null;
        if (asrItemCn != null) {
            asrCnStatus = new AsrStatus(true, String.valueOf(asrItemCn.mId),
                    CommonUtils.getStrResource(AppUtils.getApp(), asrItemCn.mTitle));
            asrCnStatus.setSrcLanguage(Language.CN);
            asrCnStatus.setDisplayName(AppUtils.getApp().getString(R.string.asr_record_to_text));
        }
        return asrCnStatus;
    }

    /**
     * Outside offline ASR state, speaker display is switched off.
     */
    private void updateSpeakerAfterLoaded() {
        if (mVoiceLayout == null) {
            return;
        }
        if (!mVoiceLayout.isOfflineAsrState()) {
            SpeakerInfo speakerInfo = new SpeakerInfo();
            speakerInfo.setShowSpeaker(false);
            mVoiceLayout.syncSpeakerInfo(speakerInfo);
        }
    }

    /**
     * On the recording page the path comes from the recorder's sample file rather than the file
     * info, and an empty string means no path.
     */
    private String getCurrentFilePath() {
        if (mCurrentFileInfo == null) {
            HwLog.warn(TAG, "getCurrentFilePath::mCurrentFileInfo is null.");
            return "";
        }
        if (mIsRecordingPage) {
            Recorder recorder = Recorder.getInstance();
            File sampleFile = recorder.getSampleFile();
            return sampleFile != null ? sampleFile.getPath() : "";
        } else {
            return mCurrentFileInfo.getFilePath();
        }
    }

    /**
     * Asks the manager for export data and, when it arrives, titles it from the file name and
     * starts the export; each needed reference is checked again because the callback can arrive
     * later.
     */
    private void exportToNote() {
        if (mVoiceManager == null) {
            HwLog.warn(TAG, "exportToNote::voiceManager is null.");
            return;
        }
        if (mActivity == null) {
            HwLog.warn(TAG, "exportToNote::mActivity is null.");
            return;
        }
        mVoiceManager.createExportInfo(mActivity, "audio/mp4a-latm",
                sharedMaterials -> {
                    if (sharedMaterials == null) {
                        HwLog.warn(TAG, "exportToNote::sharedMaterials is null.");
                        return;
                    }
                    if (mCurrentFileInfo == null) {
                        HwLog.warn(TAG, "exportToNote::mCurrentFileInfo is null.");
                        return;
                    }
                    if (mActivity == null) {
                        HwLog.warn(TAG, "exportToNote::mActivity is null.");
                        return;
                    }
                    HwLog.info(TAG, "exportToNote:: start export to note");
                    SoundRecorderReporter.reportVoiceToTextOperation(4, "none");
                    String filePath = getCurrentFilePath();
                    if (TextUtils.isEmpty(filePath)) {
                        HwLog.warn(TAG, "exportToNote::filePath is null.");
                        return;
                    }
                    // The title is the text between the last "/" and the last ".", e.g.
                    // "/a/b/rec.m4a" gives "rec".
                    String title = filePath.substring(filePath.lastIndexOf("/") + 1,
                            filePath.lastIndexOf("."));
                    sharedMaterials.setTitle(title);
                    sharedMaterials.setFromCategory(ShareCommon.shareAudioRule(filePath));
                    ExportHelper.startExport(mActivity, sharedMaterials);
                });
    }

    private void setAiSummaryReport() {
        FeedbackUtils.setInfoProvider(new FeedbackProviderClz());
    }

    /**
     * Only a file info marked as from the trash counts; a null file info counts as not deleted.
     */
    private boolean isDeleteFile() {
        return mCurrentFileInfo != null && mCurrentFileInfo.isFileFromTrash();
    }

    public void setAudioSampler(AudioSampler audioSampler) {
        mAudioSampler = audioSampler;
    }

    /**
     * A translator bean updates source and target languages from their item ids and then returns.
     * Otherwise the last status (rebuilt from the bean if needed) updates the ASR language, and
     * non-numeric ids are logged instead of thrown.
     */
    public void reStartAsr() {
        if (mVoiceManager == null) {
            HwLog.info(TAG, "reStartAsr mVoiceManager is null");
            return;
        }
        if (mAsrBean != null && mAsrBean.isTranslator()) {
            try {
                AsrItem srcAsrLanItem = AsrItem.getChildItem(Integer.parseInt(mAsrBean.getLanguage()));
                AsrItem dstAsrLanItem = AsrItem.getChildItem(Integer.parseInt(mAsrBean.getToLanguage()));
                if (srcAsrLanItem == null || dstAsrLanItem == null) {
                    HwLog.error(TAG, "reStartAsr src or to is null");
                    return;
                }
                mVoiceManager.updateTransLanguage(srcAsrLanItem.translateLan, dstAsrLanItem.language);
                HwLog.info(TAG, "reStartAsr updateTransLanguage");
            } catch (NumberFormatException e) {
                HwLog.error(TAG, "reStartAsr updateTransLanguage asrItem error.");
            }
            return;
        }
        // An existing mLastStatus takes precedence over the bean.
        if (mLastStatus == null && mAsrBean != null) {
            mLastStatus = new AsrStatus(mAsrBean.isOn(), mAsrBean.getLanguage(), mAsrBean.getDisplayName());
        }
        if (mLastStatus == null) {
            HwLog.error(TAG, "reStartAsr mLastStatus is null");
            return;
        }
        try {
            AsrItem asrItem = AsrItem.getChildItem(Integer.parseInt(mLastStatus.getLanguage()));
            if (asrItem == null) {
                HwLog.error(TAG, "reStartAsr src is null");
                return;
            }
            mVoiceManager.updateAsrLanguage(asrItem.language);
            HwLog.info(TAG, "reStartAsr updateAsrLanguage");
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "reStartAsr updateAsrLanguage asrItem error.");
        }
    }

    /**
     * China release, recording page and non-null views are required. The mark-list button shows,
     * and the web view container and voice layout hide, exactly when the screen was opened from
     * the mark list.
     */
    public void setViewMarkListFunc(HwButton btn, View webviewContainer, View waveView) {
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            return;
        }
        if (!mIsRecordingPage) {
            // 目前仅支持对话页面中需要处理view的遮挡重叠关系
            return;
        }
        if (btn == null || webviewContainer == null || waveView == null) {
            return;
        }
        btn.setVisibility(mIsShowViewMarkList ? View.VISIBLE : View.GONE);

        // Pads use the body2 text size and other devices body3, both read as pixels.
        float textSize = ScreenUtils.isPad()
                ? btn.getResources().getDimensionPixelSize(R.dimen.magic_text_size_body2)
                : btn.getResources().getDimensionPixelSize(R.dimen.magic_text_size_body3);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Pads double both paddings, e.g. a dimension of 8px becomes 16px.
        int factor = ScreenUtils.isPad() ? 2 : 1;
        int verticalPadding = btn.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_small);
        int horizontalPadding = btn.getResources().getDimensionPixelSize(R.dimen.magic_dimens_default_start);
        horizontalPadding *= factor;
        verticalPadding *= factor;
        btn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // 根据是否是从VisualMark入口进入过来，调整IAsrView和VisualMarkView的UI显示和布局
        webviewContainer.setVisibility(mIsShowViewMarkList ? View.GONE : View.VISIBLE);
        btn.setOnClickListener(v -> {
            if (mVoiceLayout != null) {
                mVoiceLayout.clickMarkListBtn();
            }
        });
        if (mVoiceLayout != null) {
            mVoiceLayout.setVisibility(mIsShowViewMarkList ? View.GONE : View.VISIBLE);
        }
        if (mIsShowViewMarkList) {
            ViewGroup waveParent = (ViewGroup) waveView.getParent();
            ViewGroup parent = (ViewGroup) btn.getParent();
            // Moves the waveform above the button's parent once layout shows a size difference
            // between waveform and its parent.
            waveView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                    View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                    // E.g. parent height 800 and waveform 700 give a difference of 100; with a
                    // button parent of 120, 50 < 120, so the bottom margin becomes 120.
                    int diffHeight = waveParent.getMeasuredHeight() - waveView.getMeasuredHeight();
                    if (diffHeight != 0 && parent.getMeasuredHeight() > 0) {
                        // 如果不再使用监听，必须移除，防止循环调用到多余view上
                        v.removeOnLayoutChangeListener(this);
                    }
                    // The margin is only applied when half the difference is smaller than the
                    // button parent's height.
                    if (diffHeight != 0 && (diffHeight / 2) < parent.getMeasuredHeight()) {
                        ViewGroup.LayoutParams lps = waveView.getLayoutParams();
                        if (lps instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) lps).bottomMargin = parent.getMeasuredHeight();
                            waveView.setLayoutParams(lps);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwarded as-is to the layout; ignored once the layout is gone.
     */
    public void notifyNetworkStateChanged(int state) {
        if (mVoiceLayout == null) {
            return;
        }
        mVoiceLayout.notifyNetworkStateChanged(state);
    }

    /**
     * Feedback provider installed by setAiSummaryReport; it returns a fixed classify string and
     * accepts every version code.
     */
    private static class FeedbackProviderClz implements FeedbackUtils.IFeedbackInfoProvider {
        @Override
        public String getClassify() {
            return "1090";
        }

        @Override
        public boolean isVersionValid(long versionCode) {
            return true;
        }
    }
}

/*
 * Hosts a recording waveform, a playback and cut-editing waveform, three floating buttons, a
 * toolbar and an embedded voice card, and switches the screen between recording, playing and
 * editing. Taps go through handleButtonClick, which branches on the integer mCurrentState, changes
 * it, and then calls refreshButton and updateUiWithPlayingState so the button icons and the
 * SpeechManager observers move together. Playback is driven by the host: the view reports what the
 * user asked for through OnPlayStateChangeListener and reads the position back through the
 * MediaController methods. Editing starts in enterEditMode, which snapshots the marks and the
 * FileInfo. onCutItemClick then turns the handle times into kept ranges, shifts marks and ASR
 * text, and asks AudioSettingsManager to cut. The edit ends through quitEditMode, a save dialog or
 * exitEditMode, and the static isEnterOrExitEditMode flag is shared by every instance and by
 * RecordLayoutChangeListener.
 */
package com.hihonor.hivoice.waveform;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ImageView;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.views.PopWindowStyle;
import com.hihonor.hivoice.audio.edit.util.TagUtils;
import com.hihonor.hivoice.audio.edit.util.ToastUtils;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.entity.AudioInfo;
import com.hihonor.hivoice.audio.entity.AudioSplitMergedFileInfo;
import com.hihonor.hivoice.audio.entity.RecordJsAsrContent;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.datareport.DataReportUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.layout.IVoiceLayout;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.player.AudioPlayerController;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.waveform.data.AudioType;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.data.FileInfo;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.hihonor.hivoice.waveform.sample.AudioSampler;
import com.hihonor.hivoice.waveform.sample.AudioSamplers;
import com.hihonor.hivoice.waveform.sample.realtime.MediaPlayerSampleCache;
import com.hihonor.hivoice.waveform.utils.AnimationUtils;
import com.hihonor.hivoice.waveform.utils.AudioWaveAnimHelper;
import com.hihonor.hivoice.waveform.utils.FabAnimUtils;
import com.hihonor.hivoice.waveform.utils.RecorderUtils;
import com.hihonor.hivoice.waveform.view.IScrollableChild;
import com.hihonor.hivoice.waveform.view.WavLinearLayout;
import com.hihonor.hivoice.waveform.view.WaveScrollView;
import com.hihonor.hivoice.waveform.view.WaveformBaseSurfaceView;
import com.hihonor.hivoice.waveform.view.WaveformPlayAndEditorSurfaceView;
import com.hihonor.uikit.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The layout is its own click listener, the media controller of the playing waveform, the
 * voice-edit listener of AudioSettingsManager, the listener of the edit button card and the
 * recording callback of the recording waveform. Each of these roles ends in the same mutable
 * fields, so any of those callers can change mCurrentState or mFileInfo.
 */
public class AudioWaveLayout extends FrameLayout implements View.OnClickListener, WaveformPlayAndEditorSurfaceView.MediaController,
    AudioSettingsManager.VoiceEditListener, EditButtonView.OnButtonClickListener, IVoiceLayout,
    WaveformBaseSurfaceView.RecordingCallback, IScrollableChild {
    /**
     * refreshButton disables the start button when it shows state 0 and posts a runnable that
     * enables it again after this many milliseconds. release drops that runnable along with every
     * other pending message on mHandler.
     */
    public static final int START_LAYOUT_ENABLE_DELAY = 100;
    /**
     * In onCutItemClick this factor multiplies handle times into the second list of pairs and
     * divides them into the third list. For example, a handle at 2500 gives 2500000 in the first
     * case and 2 in the second, because long division truncates.
     */
    public static final long MIL_TO_SECONDS_FRACTOR = 1000L;
    /**
     * Passed to updateMarkChange by handleRecordTagButton, and also stored as the type of a newly
     * created mark.
     */
    public static final int MARK_FLAG_ADD = 0;
    /**
     * Sent by onRemoveVoiceMarkInfo, so both waveform views drop the mark.
     */
    public static final int MARK_FLAG_DELETE = 1;
    /**
     * Sent by onRenameVoiceMarkInfo, so both waveform views refresh the mark's name.
     */
    public static final int MARK_FLAG_RENAME = 2;
    private static final String TAG = "AudioWaveLayout";
    /**
     * Together with SAMPLE_RATE and the mono channel set in setAudioSampler, this gives the
     * realtime sampler 16000 × 2 × 1 = 32000 bytes of PCM per second.
     */
    private static final int BYTE_DEPTH = 2;
    private static final int SAMPLE_RATE = 16000;
    /**
     * position() jumps to the end when fewer than this many milliseconds remain. With a 60000
     * duration, a reported 59975 becomes 60000, so playback is seen as finished.
     */
    private static final long LAST_MILSECONDS_IN_RECORD_ERROR = 30L;
    private static final int EDIT_VIEW_ANIMATE_HALF_TIME = 200;
    private static final int EDIT_VIEW_ANIMATE_BUTTON_TIME = 50;
    private static final int MIN_SCROLL_CONTENT_HEIGHT = 360;
    private static final float SPACE_MULT = 1.6f;
    private static final String HEIGHT_KEY = "height";
    private static final int CONTENT_PADDING = 24;
    private static final int TEXT_SIZE = 10;
    private static final int ICON_SIZE = 24;
    private static final int ASR_TAIANGLE_WIDTH = 14;
    private static final int ICON_MARGIN_BOT = 2;
    private static final int TEXT_MARGIN_BOT = 16;
    /**
     * Process-wide typefaces that initTypefaces fills in. Every constructed layout calls it again,
     * so the last context used decides the font objects that are stored.
     */
    public static Typeface HONOR_DIGIT_LITE;
    public static Typeface HONOR_DIGIT_REGULAR;
    public static Typeface HONOR_DIGIT_MEDIUM;
    public static Typeface HONOR_DIGIT_DEMI_BOLD;
    /**
     * Static, so an edit transition in one instance is visible to all others. isEditMode treats it
     * as edit mode even while the playing view is hidden, and RecordLayoutChangeListener skips
     * height updates while it is true. release, a finished save and setEnterOrExitEditMode reset
     * it.
     */
    private static boolean isEnterOrExitEditMode = false;
    /**
     * Sent as the TYPE field by reportAudioEdit when the user keeps the selected range.
     */
    private static final int EDIT_TYPE_SAVE_SELECTED = 1;
    /**
     * Sent as the TYPE field by reportAudioEdit when the user deletes the selected range and keeps
     * both sides.
     */
    private static final int EDIT_TYPE_DELETE_SELECTED = 2;
    private static final long CUT_OUT_MIN_DURATION = 1000000L;
    private static final int MAX_CUT_OUT_SLICES = 2;
    /**
     * Starting value of the running offset in cutMark. Because it is 0, the first kept range maps
     * marks to their distance from its start.
     */
    private static final int DEFAULT_MARK_COUNT = 0;
    private View mWaveScrollContent;
    private WaveScrollView mWaveScrollView;
    private View mWaveToolbar;
    private HwToolbar mToolbar;
    private ImageView mMoreButton;
    private ImageView mCutSaveButton;
    /**
     * Receives taps on the back icon and the more button. initWaveLayoutToolBar installs lambdas
     * that call it without a null check, so it must be set before those toolbar items can be
     * tapped.
     */
    private WaveToolBarLock mWaveToolBarCallBack;
    /**
     * 开始录音/暂停按钮
     */
    private HwFloatingActionButton mStartPauseView;
    /**
     * 标记按钮
     */
    private HwFloatingActionButton mQuickTagLayout;
    /**
     * 完成按钮
     */
    private HwFloatingActionButton mCompleteLayout;
    /**
     * Center card whose top and bottom margins count in the height calculations. It is also handed
     * to AudioWaveEditAnimator.
     */
    private View mVoiceCenterView;
    /**
     * 前面播放界面
     */
    private WaveformPlayAndEditorSurfaceView mWaveformPlayingView;
    /**
     * 后面的录音界面
     */
    private WaveformBaseSurfaceView mWaveformRecoringView;
    /**
     * Row holding the waveforms. Tapping it collapses the voice card, and
     * setCanNoteClickSurfaceView adds or removes that click listener.
     */
    private WavLinearLayout mWaveformLinearlayout;
    /**
     * Shared RecordController instance taken from getInstance. release stops it and clears this
     * reference, while the singleton itself stays alive.
     */
    private RecordController mRecordController;
    private Context mContext;
    private EditButtonView mEditBtnCardView;
    /**
     * Current audio file. It can be replaced by a cut result in onAudioEditCompletion and is reset
     * from mFileInfo's path on exit from edit mode.
     */
    private File mAudioFile;
    /**
     * Snapshot of mFileInfo taken when edit mode is entered. quitEditMode compares against it to
     * detect a cut, and createCurrentFileInfo copies it back to undo one.
     */
    private FileInfo mOriginalFileInfo;
    /**
     * Metadata of the file now shown. Its duration drives seek, position, the cut arithmetic and
     * the recording-limit check.
     */
    private FileInfo mFileInfo;
    /**
     * Player used for edit-mode preview. A host can supply it, or enterEditMode creates one
     * lazily; setWaveformAndExit and onAudioEditCompletion call it without checks.
     */
    private IAudioPlayer mAudioPlayerController;
    /**
     * Cursor time last pushed by setCursorTime. onCutItemClick derives mRemainingPosition from it,
     * and it is overwritten when a cut completes.
     */
    private long mCurrentPosition;
    /**
     * Cursor position precomputed for after the cut. mAudioCutListener copies it into
     * mCurrentPosition only when the cut succeeds.
     */
    private long mRemainingPosition;
    /**
     * Playback fraction from 0 to 1 handed to onPlayStarted. seek and onPlayProgressUpdate set it,
     * and onPlayingCompleted resets it to 0 so the next start begins at the beginning.
     */
    private float mPlayPercent = 0F;
    private OnPlayStateChangeListener mPlayStateChangeListener;
    private OnRecordStateChangeListener mRecordStateChangeListener;
    private HwButton mAsrContentWatchBtn;
    private VoiceLayoutCallback mVoiceLayoutCallback;
    private AudioSettingsManager mAudioSettingsManager;
    private VoiceLayout mVoiceLayoutPlay;
    private AudioSampler mAudioSamplerRecording; // 实时录音采样器
    private RecordLayoutChangeListener mChangeListener;
    private String mVoiceId;
    private String mRootPath;
    private RenderConfig mRenderConfig;
    /**
     * Volatile because the runnable posted in updateVoiceLayoutHeight writes it.
     * getVoiceCardMinHeight returns it and updateSurfaceViewShowStatus uses it as the card height
     * when the waveform is expanded.
     */
    private volatile int mVoiceCardHeight = 0;
    /**
     * True while the voice card content is shown and the waveform is compact.
     * updateSurfaceViewShowStatus sets it to the inverse of its isExpand argument.
     */
    private boolean isShowContented = true;
    private EditVoiceCallback mEditVoiceCallback;
    /**
     * Kept so a second tap does not open a second dialog; release dismisses it.
     */
    private AlertDialog mCutTextDialog;
    private AlertDialog mEditBackDialog;
    /**
     * Handed to onSaveCut by both save paths. A successful save posts to the main thread, clears
     * the static edit flag and shows the save toast. A failure logs the code and posts the
     * cut-failed toast.
     */
    private final VoiceCutCallback mCutCallback = new VoiceCutCallback() {
        @Override
        public void onCutComplete() {
        }

        @Override
        public void onSaveComplete() {
            MainHandler.post(() -> {
                isEnterOrExitEditMode = false;
                if (mContext != null) {
                    ToastUtils.showToast(mContext, R.string.save_as_new_record);
                }
            });
        }

        @Override
        public void onSaveFail(int message) {
            Log.e(TAG, "save fail errorCode = " + message);
            MainHandler.post(AudioWaveLayout.this::showCutFailToast);
        }
    };
    /**
     * Shared cache of recorded samples. prepareRecording seeds it from an existing file, playback
     * adjusts its duration, and position() uses its duration when the file info has none.
     */
    private final MediaPlayerSampleCache mSampleCache = MediaPlayerSampleCache.getInstance();
    /**
     * Built in setEditVoiceCallback from the views and the voice id that exist at that moment, so
     * a later setVoiceId does not reach it.
     */
    private AudioWaveEditAnimator mEditManager;

    // 录音时长上限
    private long mMaxRecordingTime = 0L;
    /**
     * ASR sentences with their start seconds. setAsrContent replaces the whole list object,
     * cutAsrList shifts the entries or marks them cut-off, and the two content getters serialize
     * it.
     */
    private List<RecordJsAsrContent> mAsrList = new CopyOnWriteArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructed the view. Button, mark and progress updates are routed through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Screen state that every click branch tests. The shown code sets 5 when recording starts, 6
     * when recording pauses, 1 when playback starts, 2 when playback pauses and 3 when playback or
     * recording stops. Hosts can also push 0, 4 or 7 through refreshStateByOther or
     * setCurrentState.
     */
    private int mCurrentState = 0;
    /**
     * Starts as a default implementation so handleButtonClick can call waveStartRecording without
     * a null check. setFunctionClickListener replaces it only with a non-null value.
     */
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    /**
     * Sampler over the playback file that feeds the playing waveform. It is stopped before
     * replacement in setWaveformVolumes and release.
     */
    private AudioSampler mAudioSampler;
    /**
     * When false, the complete button opens the voice card settings instead of recording.
     * refreshButton also gives it icon type 5 in every state.
     */
    private boolean mSupportRecording = true;
    // 主要用来记录标记的快照
    private List<VoiceMarkEntity> mOriginalTags = new CopyOnWriteArrayList<>();
    /**
     * When true, updateSurfaceViewShowStatus treats the waveform as expanded and the watch-content
     * button stays invisible. startVoiceLayoutRecord clears it once the network is allowed.
     */
    private boolean mIsShowEmptyCard = false;
    /**
     * Volatile flag set by updateYoYoSheetShowStatus. While it is true, setCanNoteClickSurfaceView
     * keeps the waveform row unclickable whatever argument it gets.
     */
    private volatile boolean mIsShowByBottomSheet = false;
    /**
     * Each constructor runs init, which inflates the layout and looks up the child views. Many
     * later methods dereference those views without checks, so the layout must contain every id
     * that init looks for.
     */
    public AudioWaveLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AudioWaveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds four typefaces from font family names stored in string resources and writes them to
     * the static fields. A null context leaves the previous values in place.
     */
    public static void initTypefaces(Context context) {
        if (context == null) {
            Log.w(TAG, "initTypefaces: context is null");
            return;
        }
        HONOR_DIGIT_LITE = Typeface.create(context.getString(R.string.magic_text_font_family_light),
            Typeface.NORMAL);
        HONOR_DIGIT_REGULAR = Typeface.create(context.getString(R.string.magic_text_font_family_regular),
            Typeface.NORMAL);
        HONOR_DIGIT_MEDIUM = Typeface.create(context.getString(R.string.magic_text_font_family_medium),
            Typeface.NORMAL);
        HONOR_DIGIT_DEMI_BOLD = Typeface.create(context.getString(R.string.magic_text_font_family_demibold),
            Typeface.NORMAL);
    }

    /**
     * 采样已有录音文件（若有）后开始录音
     */
    public void prepareRecording(File audioFile, boolean keepFile) {
        // The realtime sampler is created first. When a file already exists, it is sampled in full
        // before recording resumes, so the shared cache holds the old waveform and new audio is
        // drawn after it. The keepFile argument is not read here.
        Log.i(TAG, "prepareRecording");
        setAudioSampler();
        if (audioFile != null) {
            // The sampler reads this one file path; sampling finishes asynchronously through the
            // ProgressListener below.
            AudioSampler audioSampler = AudioSamplers.of(Collections.singletonList(audioFile.getPath()));
            mFileInfo = createFileInfo(audioFile);
            mAudioFile = audioFile;
            int waveFrameWidth = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_frame_width);
            int waveCellWidth = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_cell_width);
            int cellTimeLength = mContext.getResources().getInteger(R.integer.wave_cell_time_length);
            // 防止分母为0的程序防御校验
            float caculateVolumeSamplePeriod = waveCellWidth != 0
                ? waveFrameWidth * (float) (cellTimeLength * TimeUnit.SECONDS.toMillis(1)) / waveCellWidth
                : 200000.0f;
            // The sample period is frameWidth × cellTimeLength × 1000 / cellWidth. For example, a
            // frame width of 1080, a cell width of 60 and a cell length of 1 give 1080 × 1000 / 60
            // = 18000. A cell width of 0 selects the fixed 200000 instead of dividing by zero.
            audioSampler.setSamplePeriod(caculateVolumeSamplePeriod)
                .sample(new AudioSampler.ProgressListener() {
                    @Override
                    public void onCompletion() {
                        // The completion callback hands its work to mHandler, so the cache, views
                        // and controller are updated on the handler's thread rather than the
                        // sampler's.
                        mHandler.post(() -> {
                            long duration = RecorderUtils.getFileDuration(audioFile.getPath());
                            DataSource samples = audioSampler.samples;
                            // The longer of the two durations wins. If the file reports 9000 and
                            // the cache 9500, the cache duration is used, and the cache samples
                            // replace the file samples only when the cache also holds more of
                            // them.
                            if (duration < mSampleCache.getDuration()) {
                                duration = mSampleCache.getDuration();
                                if (mSampleCache.getSamples().length() > samples.length()) {
                                    samples = mSampleCache.getSamples();
                                }
                            }
                            // The cache is reseeded before the recording view reads from it and
                            // before start, so new samples append after the existing ones.
                            mSampleCache.initWithExistingSamples(samples, duration);
                            if (mWaveformRecoringView != null) {
                                mWaveformRecoringView.setDuration(duration);
                                mWaveformRecoringView.setVolumes(mSampleCache.getSamples(), mAudioSamplerRecording);
                            }
                            // The order is cache start, then wave calculation, then controller
                            // start, then setRecordingIfRecording. The last call moves the state
                            // to 5 and makes the recording view visible.
                            mSampleCache.start();
                            mRecordController = RecordController.getInstance();
                            mRecordController.startCalculateWave();
                            mRecordController.start();
                            setRecordingIfRecording();
                        });
                    }
                });
        } else {
            // Without an existing file, recording begins from duration 0 with whatever the cache
            // already holds.
            if (mWaveformRecoringView != null) {
                mWaveformRecoringView.setDuration(0);
                mWaveformRecoringView.setVolumes(mSampleCache.getSamples(), mAudioSamplerRecording);
            }
            mSampleCache.start();
            mRecordController = RecordController.getInstance();
            mRecordController.startCalculateWave();
            mRecordController.start();
            setRecordingIfRecording();
        }
    }

    /**
     * Switches to the playback waveform for the given file and wires the three buttons to this
     * listener. The duration lookup, the cache adjustment and the creation of the file sampler run
     * on the common ForkJoin pool through CompletableFuture.runAsync, so they finish after this
     * method returns.
     */
    public void changePlayingWavePage(File audioFile) {
        Log.i(TAG, "changePlayingWavePage");
        mWaveformPlayingView.setVisibility(VISIBLE);
        mWaveformRecoringView.setVisibility(GONE);
        mStartPauseView.setOnClickListener(this);
        mQuickTagLayout.setOnClickListener(this);
        mCompleteLayout.setOnClickListener(this);
        this.setButtonClickable(true);
        refreshButton(mCurrentState);
        mStartPauseView.setLightColors(null);
        if (mWaveformPlayingView == null) {
            mWaveformPlayingView = findViewById(R.id.waveform_playing_view);
        }
        mAudioFile = audioFile;
        mFileInfo = createFileInfo(audioFile);
        mWaveformPlayingView.setMediaController(this);
        if (mWaveformPlayingView != null && mSampleCache != null) {
            CompletableFuture.runAsync(() -> {
                if (mWaveformPlayingView != null) {

                    // Duration is read from the file itself rather than from mFileInfo, and the
                    // same value is written to the view, the player time and the shared sample
                    // cache.
                    long fileDuration = RecorderUtils.getFileDuration(mAudioFile.getPath());
                    setPlayTime(fileDuration);
                    mSampleCache.adjustDuration(fileDuration);
                    mWaveformPlayingView.setDuration(fileDuration);
                    mAudioSampler = AudioSamplers.of(Collections.singletonList(FileUtils.getFileCanonicalPath(audioFile)));
                    mWaveformPlayingView.setVolumes(mAudioSampler);
                    if (mAudioSettingsManager != null) {
                        mAudioSettingsManager.setAudioParams(mVoiceId, mFileInfo, mWaveformPlayingView.getVolumes(),
                            mWaveformPlayingView.getVolumeFrameTime());
                    }
                }
            });
        }
        // Notifies observers with record_on_stop, then sets the expanded or collapsed look. The
        // waveform counts as expanded in edit mode, when content is hidden or when the empty card
        // is shown.
        clearWaveAndLrcRowList();
        updateSurfaceViewShowStatus(mWaveformPlayingView, isEditMode() || !isShowContented || mIsShowEmptyCard);
    }

    public void changeToRecordingWavePage(File audioFile) {
        Log.i(TAG, "changeToRecordingWavePage");
        // State 5 is set before refreshButton and updateUiWithPlayingState so the icons and
        // observers see the recording state. The explain text is set to a single space.
        mCurrentState = 5;
        mWaveformPlayingView.setVisibility(GONE);
        if (mWaveformRecoringView == null) {
            mWaveformRecoringView = findViewById(R.id.waveform_recording_view);
        }
        mWaveformRecoringView.setExplainText(" ");
        mStartPauseView.setOnClickListener(this);
        mQuickTagLayout.setOnClickListener(this);
        mCompleteLayout.setOnClickListener(this);
        mRecordController = RecordController.getInstance();
        refreshButton(mCurrentState);
        mStartPauseView.setLightColors(null);
        updateUiWithPlayingState(mCurrentState);
        setRecordingIfRecording();
    }

    /**
     * Returns 0 when the playing view is absent, for example after release.
     */
    public long getCurrentTime() {
        if (mWaveformPlayingView != null) {
            return mWaveformPlayingView.getCurrentTime();
        }
        return 0;
    }

    public File getAudioFile() {
        return mAudioFile;
    }

    /**
     * 设置文件路径
     *
     * @param audioFile 音频文件
     */
    public void setAudioFile(File audioFile) {
        // The voice card gets the canonical path. If resolving it throws IOException, the error is
        // only logged, and mAudioFile and mFileInfo are still replaced below.
        try {
            if (mVoiceLayoutPlay != null && audioFile != null) {
                mVoiceLayoutPlay.setAudioFile(audioFile.getCanonicalPath());
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "setAudioFile getCanonicalPath is error ");
        }
        mAudioFile = audioFile;
        mFileInfo = createFileInfo(audioFile);
    }

    /**
     * 设置播放器
     *
     * @param audioPlayerController 音频播放控制器
     */
    public void setAudioPlayer(IAudioPlayer audioPlayerController) {
        // A null player is rejected and the previous player is kept.
        if (audioPlayerController == null) {
            Log.w(TAG, "setAudioPlayer: player is null");
            return;
        }
        mAudioPlayerController = audioPlayerController;
    }

    /**
     * 设置播放状态监听
     *
     * @param onPlayStateChangeListener 播放状态监听
     */
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        // A null listener is ignored and the previous one stays. isPlaying, position and seek
        // dereference this field directly, so it must be set before the waveform calls them.
        if (onPlayStateChangeListener == null) {
            Log.w(TAG, "setOnPlayStateChangeListener: listener is null");
            return;
        }
        mPlayStateChangeListener = onPlayStateChangeListener;
    }

    /**
     * 设置录音状态监听
     *
     * @param onRecordStateChangeListener 录音状态监听
     */
    public void setOnRecordStateChangeListener(OnRecordStateChangeListener onRecordStateChangeListener) {
        // A null listener is ignored and the previous listener stays active.
        if (onRecordStateChangeListener == null) {
            Log.w(TAG, "setOnRecordStateChangeListener: listener is null");
            return;
        }
        mRecordStateChangeListener = onRecordStateChangeListener;
    }

    private void reportAudioEdit(int type) {
        // Runs on the common pool and reports one edit event with the type, the audio format, the
        // file size, the channel count and the sample rate, in that insertion order. Nothing is
        // reported if the file cannot be parsed or the context is null.
        CompletableFuture.runAsync(() -> {
            AudioInfo audioInfo = MediaUtils.parseAudioInfo(mAudioFile);
            if (audioInfo == null) {
                LogUtils.logError(TAG, "parse audio info failed");
                return;
            }
            Context context = getContext();
            // The file length is cast to int, so for lengths beyond Integer.MAX_VALUE only the low
            // 32 bits are reported.
            int size = (int) FileUtils.getFileLength(mAudioFile);
            String audioType = audioInfo.getType() == null ? "" : audioInfo.getType().toString();
            int channelCount = audioInfo.getChannelCount();
            int audioSampleRate = audioInfo.getSampleRate();
            Range<Integer> failureReasonRange = NoteReporterUtils.failureReasonRange;
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportOfflineRecognizeStatus context null.");
            } else {
                LogUtils.logInfo("NoteReporterUtils", "reportAudioEditClick.");
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("TYPE", type);
                map.put("AUDIO_TYPE", audioType);
                map.put("AUDIO_SIZE", size);
                map.put("CHANNEL", channelCount);
                map.put("SAMPLE_RATE", audioSampleRate);
                NoteReporterUtils.reportOnceEventWithMap(context, 922, map, true);
            }
        });
    }

    /**
     * 进入编辑模式
     */
    public int enterEditMode() {
        // Starts at -1 so a missing settings manager counts as failure. Any nonzero result shows
        // the no-change toast and is returned unchanged, and the snapshot and state below are
        // skipped.
        int result = -1;
        if (mAudioSettingsManager != null) {
            result = mAudioSettingsManager.enterEditMode(mVoiceId, getVoiceFileRootPath(), mFileInfo);
        }
        if (result != 0) {
            Log.e(TAG, "enter edit fail: " + result);
            ToastUtils.showToast(mContext, R.string.no_change_no_cut);
            return result;
        }
        // The marks and the file info are snapshotted before any cut can run, so quitEditMode can
        // detect a change and exitEditMode can restore both.
        backupOriginalData();

        mCurrentState = 3;
        // A player is created on demand from mAudioFile's path, which means mAudioFile must be
        // non-null at this point.
        if (mAudioPlayerController == null) {
            mAudioPlayerController = new AudioPlayerController(mContext);
            mAudioPlayerController.setAudioFile(mAudioFile.getPath());
        }

        if (mAudioFile != null && mAudioPlayerController != null) {
            setAudioFile(mAudioFile);
            if (mAudioSettingsManager != null) {
                mAudioSettingsManager.setAudioPlayer(mAudioPlayerController);
            }
            mWaveformPlayingView.setMediaController(this);
            // The file info is rebuilt from disk after setAudioFile, so the duration that
            // setPlayTime uses matches the file handed to the player.
            mFileInfo = createFileInfo(mAudioFile);
            setPlayTime(RecorderUtils.getFileDuration(mAudioFile.getPath()));
            // Existing volumes are pushed to the settings manager only when a playback sampler
            // already exists, which happens after changePlayingWavePage or setWaveformVolumes.
            if (mWaveformPlayingView != null && mAudioSampler != null) {
                mWaveformPlayingView.setVolumes(mAudioSampler);
                if (mAudioSettingsManager != null) {
                    mAudioSettingsManager.setAudioParams(mVoiceId, mFileInfo, mWaveformPlayingView.getVolumes(),
                        mWaveformPlayingView.getVolumeFrameTime());
                }
            }
            clearWaveAndLrcRowList();
            // Replaces the waveform's tag callback with the no-op one from
            // initWaveformViewTagListCallBack.
            initWaveformViewTagListCallBack();
        }
        if (mEditManager != null) {
            mEditManager.startEnterEditModeAnimation(isShowContented);
        }
        // Returns 0 once the manager has accepted the edit, even if the player or file steps above
        // were skipped.
        return 0;
    }

    /**
     * 退出编辑模式，有裁切时先询问是否保存
     */
    public void quitEditMode() {
        // With both file infos null there is nothing to compare. The exit animation callback still
        // runs, with a null callback, so the UI can leave edit mode.
        if (mFileInfo == null && mOriginalFileInfo == null) {
            if (mEditVoiceCallback != null) {
                mEditVoiceCallback.onExitEditModeAnimate(mVoiceId, null);
            }
            Log.e(TAG, "quit fail, all file info is null");
            return;
        }
        // Identical file info means no cut was made, and the edit closes silently. Any difference
        // in time, duration, path or name opens the save-or-discard dialog.
        boolean sameFileInfo = isSameFileInfo(mFileInfo, mOriginalFileInfo);
        Log.i(TAG, "exit btn click, is not cut off: " + sameFileInfo);
        if (sameFileInfo) {
            exitEditMode();
        } else {
            showBackPressDialog();
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // Tears down in order: recorder, voice card, waveform surfaces, references, pending
        // messages, layout listener, dialogs and playback sampler. Methods that use the waveform
        // views without a check, such as changePlayingWavePage or setPlayingViewByPlayer, must not
        // run after this.
        if (mRecordController != null) {
            mRecordController.stop();
            mRecordController = null;
        }
        if (this.mVoiceLayoutPlay != null) {
            this.mVoiceLayoutPlay.release();
            this.mVoiceLayoutPlay.onDestroy();
        }

        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.clear();
            mWaveformPlayingView.setmIsEditorModeAnimator(false);
        }

        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.clear();
        }
        mWaveformPlayingView = null;
        mWaveformRecoringView = null;
        this.mVoiceLayoutPlay = null;
        mAudioFile = null;
        mFileInfo = null;
        mOriginalFileInfo = null;
        // Passing null removes every pending runnable, including the delayed start-button enable
        // and the delayed tag animation.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        if (mChangeListener != null) {
            if (mWaveScrollView != null) {
                mWaveScrollView.removeOnLayoutChangeListener(mChangeListener);
            }
            mChangeListener = null;
        }
        if (mCutTextDialog != null && mCutTextDialog.isShowing()) {
            mCutTextDialog.dismiss();
        }
        mCutTextDialog = null;

        if (mEditBackDialog != null && mEditBackDialog.isShowing()) {
            mEditBackDialog.dismiss();
        }
        if (this.mAudioSampler != null) {
            this.mAudioSampler.stop();
            this.mAudioSampler = null;
        }
        // Resetting the static flag also ends any edit transition flagged by another instance.
        isEnterOrExitEditMode = false;
        mEditBackDialog = null;
    }

    @Override
    public void onAttachedToWindow() {
        // A new listener holding only a weak reference is registered on each attach and removed on
        // detach, so the scroll view does not keep this layout alive through it.
        super.onAttachedToWindow();
        mChangeListener = new RecordLayoutChangeListener(this);
        if (mWaveScrollView != null) {
            mWaveScrollView.addOnLayoutChangeListener(mChangeListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The listener is removed and cleared so a later attach installs a new one instead of
        // adding a duplicate.
        super.onDetachedFromWindow();
        if (mChangeListener != null) {
            if (mWaveScrollView != null) {
                mWaveScrollView.removeOnLayoutChangeListener(mChangeListener);
            }
            mChangeListener = null;
        }
    }

    public void notifyAnimationStart() {
        showContentVisible(true);
    }

    public void notifyAnimationEnd(boolean show) {
        showContentVisible(show);
    }

    @Override
    public void updateRecordStatus(boolean isRecording) {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.updateRecordStatus(isRecording);
        }
    }

    public void updateShowContentStatus(boolean showContent) {
        this.isShowContented = showContent;
    }

    public boolean isShowContent() {
        return isShowContented;
    }

    public void showAiAnimTextBg(boolean isListening, String isText) {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.showAiAnimTextBg(isListening, isText);
        }
    }

    /**
     * Turns the card's live ASR off and marks it offline. updateAsrLoading also calls this once
     * loading ends.
     */
    public void stopOfflineAsr() {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.updateAsrStatus(false, false);
            mVoiceLayoutPlay.updateOfflineStatus(true);
        }
    }

    @Override
    public void updateAsrLoading(boolean loading, String content, String source, String offlineType) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        if (mCompleteLayout != null && mSupportRecording) {
            mCompleteLayout.setClickable(!loading);
            mCompleteLayout.setEnabled(!loading);
            mCompleteLayout.setAlpha(loading ? 0.38F : 1F);
        }
        mVoiceLayoutPlay.updateAsrLoading(loading, content, source, offlineType);
        // Once loading ends, the card is switched to offline mode.
        if (!loading) {
            this.stopOfflineAsr();
        }
    }

    public void onEnterEditModeAnimate(String voiceId) {
        if (mEditVoiceCallback != null) {
            // The static flag is set only when the callback answers, not at the moment the
            // animation is requested.
            mEditVoiceCallback.onEnterEditModeAnimate(voiceId, value -> setEnterOrExitEditMode(true));
        }
    }

    /**
     * Updates the shared static flag and mirrors it into the playing view's animator mode so its
     * drawing matches.
     */
    public void setEnterOrExitEditMode(boolean isOrExit) {
        isEnterOrExitEditMode = isOrExit;
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setmIsEditorModeAnimator(isEnterOrExitEditMode);
        }
    }

    public void onExitEditModeAnimate(String voiceId) {
        if (mEditVoiceCallback != null) {
            // Passes a null callback, so nothing here is told when the exit animation ends.
            mEditVoiceCallback.onExitEditModeAnimate(voiceId, null);
        }
    }

    public String getVoiceFileRootPathString() {
        return mRootPath;
    }

    private File getVoiceFileRootPath() {
        // Returns the configured root directory and creates it when missing. When the path is
        // empty or mkdirs fails, the app's cache directory is returned instead, so callers always
        // get a directory object.
        if (!TextUtils.isEmpty(mRootPath)) {
            File destFilePath = new File(mRootPath);
            if (!destFilePath.exists()) {
                if (!destFilePath.mkdirs()) {
                    Log.e("FileUtils", "getDestFilePath destParentFile.mkdirs() fail");
                    destFilePath = null;
                }
            }
            if (destFilePath != null) {
                return destFilePath;
            }
        }
        Log.w(TAG, "use cache dir, get file root path fail: " + mRootPath);
        return mContext.getCacheDir();
    }

    /**
     * 进入编辑模式
     */
    @Override
    public void onEditCallback() {
        // Cutting is allowed only for a file whose name the edit FileUtils accepts as audio.
        // Playback stops without resetting the cursor, and the request is refused while recording
        // (state 5).
        if (mFileInfo == null
            || !com.hihonor.hivoice.audio.edit.util.FileUtils.isAudioFile(mFileInfo.getFileName())) {
            Log.w(TAG, "cut fail, not support." + (mFileInfo == null ? "file is null" : mFileInfo.getFileName()));
            showCutFailToast();
            return;
        }
        stopPlayOnly();
        if (mWaveformPlayingView != null && mCurrentState != 5) {
            // The static flag and the animator mode are set before enterEditMode. If entry fails,
            // enterEditMode's no-change toast and this method's cut-failed toast are both
            // requested.
            isEnterOrExitEditMode = true;
            mWaveformPlayingView.setmIsEditorModeAnimator(true);
            int result = enterEditMode();
            Log.i(TAG, "enter edit mode: " + result);
            if (result != 0) {
                showCutFailToast();
                Log.w(TAG, "enter edit mode fail.");
            }
        } else {
            Log.w(TAG, "current mode is: " + mCurrentState + " , can not edit.");
            showCutFailToast();
        }
    }

    private void stopPlayOnly() {
        // Stops drawing and tells the host to stop, but keeps the cursor where it is. stopPlay
        // also resets the playing view.
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.stopDrawing();
        }
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayStopped();
        }
    }

    public void onResumeWaveform() {
        // Drawing restarts only when the player reports that it is playing; observers then get the
        // current state again.
        if (mAudioPlayerController != null && mAudioPlayerController.isPlaying()) {
            if (mWaveformPlayingView != null) {
                mWaveformPlayingView.startDrawing();
            }
        }
        updateUiWithPlayingState(mCurrentState);
    }

    @Override
    public void setVoiceId(String voiceId) {
        // The id is stored even without a voice card, but the card and the settings manager learn
        // it only when the card exists.
        mVoiceId = voiceId;
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.setVoiceId(voiceId);
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.bindCurrentVoiceUuid(voiceId);
        }
    }

    @Override
    public void getSpeakerList(ValueCallback<SpeakerInfo> speakerInfoCallback) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.getSpeakerList(speakerInfoCallback);
    }

    @Override
    public void onDestroy() {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.onDestroy();
    }

    @Override
    public void onAsrResult(String result) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.onAsrResult(result);
    }

    @Override
    public void onAsrResults(List<AsrDataBean> resultList, List<SaveAsrBean.AsrContentBean> contentList) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.onAsrResults(resultList, contentList);
    }

    @Override
    public void changeSelectSpeaker(List<String> historyVoiceId) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.changeSelectSpeaker(historyVoiceId);
    }

    @Override
    public boolean isContentsEdited() {
        if (mVoiceLayoutPlay == null) {
            return false;
        }
        return mVoiceLayoutPlay.isContentsEdited();
    }

    @Override
    public void syncSpeakerInfo(String speakerInfo) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.syncSpeakerInfo(speakerInfo);
    }

    /**
     * Overload that takes a parsed SpeakerInfo instead of a JSON string and forwards it the same
     * way.
     */
    public void syncSpeakerInfo(SpeakerInfo speakerInfo) {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.syncSpeakerInfo(speakerInfo);
        }
    }

    @Override
    public void syncAsrMap(String value) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.syncAsrMap(value);
    }

    @Override
    public void syncAsrMap(String value, long audioDuration) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.syncAsrMap(value, audioDuration);
    }

    @Override
    public void syncAsrState(String state) {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.syncAsrState(state);
        }
    }

    @Override
    public void getAsrText(ValueCallback<String> callback) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.getAsrText(callback);
    }

    @Override
    public void getAsrMap(ValueCallback<String> callback) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.getAsrMap(callback);
    }

    @Override
    public void closeAsrToJs() {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.closeAsrToJs();
        }
    }

    /**
     * 恢复转写数据
     */
    @Override
    public void restoreAsrData() {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.restoreAsrData();
    }

    @Override
    public void syncMarkInfo(String markInfo) {
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.syncMarkInfo(markInfo);
        }
    }

    public void updateMarkChange(int changeType, VoiceMarkEntity markEntity) {
        // The visible view applies the change as a user change, and the hidden view gets a plain
        // update, so both keep the same marks. The recording branch also touches the playing view,
        // and the playing branch the recording view, so both views must exist.
        if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
            mWaveformRecoringView.updateMarkOnChange(changeType, markEntity);
            mWaveformPlayingView.updateMark(changeType, markEntity);
        } else if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            mWaveformRecoringView.updateMark(changeType, markEntity);
            mWaveformPlayingView.updateMarkOnChange(changeType, markEntity);
        }
    }

    public void setIsShowEmptyCard(boolean isShowEmpty) {
        // Only stored here; it takes effect at the next updateSurfaceViewShowStatus or
        // startVoiceLayoutRecord.
        mIsShowEmptyCard = isShowEmpty;
    }

    public void startCardAnimation(boolean isExpand, float currentDurationScale,
        Animator.AnimatorListener animatorListener) {
        // Shows the cover, records the new content state and duration scale, and toggles the
        // content. The animation itself starts only after hideKeyBoard reports that the keyboard
        // is gone, with isAnimator false.
        AudioWaveAnimHelper.showCoverView(this);
        updateShowContentStatus(isExpand);
        AudioWaveAnimHelper.setDurationScale(currentDurationScale);
        showContentVisible(isExpand);
        CommonUtils.hideKeyBoard(mContext, new Handler(),
            keyboardHeight -> AudioWaveAnimHelper.startAudioWaveAnim(this, isExpand, false, animatorListener));
    }

    public void startCardAnimation(boolean isExpand, float currentDurationScale, boolean isAnimator,
        Animator.AnimatorListener animatorListener) {
        // Same sequence as the other overload, but the caller's isAnimator flag is passed on to
        // the animation.
        AudioWaveAnimHelper.showCoverView(this);
        updateShowContentStatus(isExpand);
        AudioWaveAnimHelper.setDurationScale(currentDurationScale);
        showContentVisible(isExpand);
        CommonUtils.hideKeyBoard(
            mContext,
            new Handler(),
            keyboardHeight -> AudioWaveAnimHelper.startAudioWaveAnim(this, isExpand, isAnimator, animatorListener));
    }

    /**
     * 播放完成时，界面更新
     */
    public void onPlayingCompleted() {
        // State 3 and a percent of 0 make the next play start from the beginning. refreshButton
        // and updateUiWithPlayingState then show the idle icons and notify play_on_stop.
        mCurrentState = 3;
        mPlayPercent = 0F;
        refreshButton(3);
        updateUiWithPlayingState(mCurrentState);
    }

    /**
     * 获取当前播放状态
     *
     * @return true: 正在播放; fasle：未播放
     */
    @Override
    public boolean isPlaying() {
        // Delegates to the host listener without a null check.
        return mPlayStateChangeListener.isPlaying();
    }

    @Override
    public long position() {
        // The duration comes from mFileInfo and falls back to the sample cache when it is 0 or
        // less. With a duration of 60000, a reported 61000 returns 60000 and skips
        // skipMuteWhilePlaying. A reported 59980 is within 30 of the end, so it becomes 60000 and
        // is then passed on.
        long songPosition = mPlayStateChangeListener.getCurrentPosition();
        long duration = mFileInfo != null ? mFileInfo.getDuration() : 0L;
        if (duration <= 0) {
            duration = Math.max(duration, mSampleCache.getDuration());
        }
        if (songPosition > duration) {
            return duration;
        }
        // 若剩余的播放时长小于预设阈值，把当前位置调整至最后一毫秒，以触发播放结束回调
        if (duration - songPosition < LAST_MILSECONDS_IN_RECORD_ERROR) {
            songPosition = duration;
        }
        // 设置播放跳过
        if (mAudioSettingsManager != null) {
            // The settings manager gets the adjusted position and may skip muted parts during
            // playback.
            mAudioSettingsManager.skipMuteWhilePlaying(songPosition);
        }
        return songPosition;
    }

    @Override
    public void seek(long mesc) {
        // The target is clamped to the range 0 to duration. Duration 10000 and a seek to 4000 give
        // a percent of 0.4. A seek to 9500 lands within 1000 of the end, so playback completes and
        // the host gets 10000.
        long duration = mFileInfo != null ? mFileInfo.getDuration() : 0L;
        if (mesc < 0) {
            mesc = 0L;
        } else if (mesc > duration) {
            mesc = duration;
        }
        // When mFileInfo is null, the duration is 0, the target clamps to 0, the division 0/0f
        // yields NaN and the end branch completes playback.
        mPlayPercent = mesc / (float) duration;
        long progress = mesc;
        if (duration - mesc < 1000L) {
            onPlayingCompleted();
            progress = duration;
        }
        mPlayStateChangeListener.onPlayProgressUpdateToJS(progress);
    }

    @Override
    public void pause() {
        // The MediaController pause from the waveform follows the same path as the pause button.
        pausePlaying();
    }

    public void onPlayProgressUpdate(float fProgress) {
        // Converts the fraction to a time on the waveform: 0.25 of an 8000 duration puts the
        // cursor at 2000. Without file info the update is dropped and the percent keeps its old
        // value.
        if (mWaveformPlayingView != null && mFileInfo != null) {
            long currentTime = (long) (mFileInfo.getDuration() * fProgress);
            mWaveformPlayingView.setCurrentTime(currentTime);
            mPlayPercent = fProgress;
        }
    }

    public void refreshStateByOther(int currentState) {
        // Lets a host push a state value, then refreshes the icons and observers from it.
        mCurrentState = currentState;
        refreshButton(mCurrentState);
        updateUiWithPlayingState(mCurrentState);
    }

    /**
     * 绑定音频配置控制器
     *
     * @param audioSettingsManager 音频设置管理类
     */
    public void bindAudioSettingsManager(AudioSettingsManager audioSettingsManager) {
        // Registers this layout as the manager's voice-edit listener. Passing null clears the
        // field but does not unregister this layout from the previous manager.
        mAudioSettingsManager = audioSettingsManager;
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.bindAudioSettingsManager(audioSettingsManager);
        }
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.setVoiceEditListener(this);
        }
    }

    @Override
    public void setVoiceLayoutCallback(VoiceLayoutCallback callBack) {
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutCallback = callBack;
        mVoiceLayoutPlay.setVoiceLayoutCallback(callBack);
    }

    /**
     * A null listener keeps the previous local one but is still forwarded to the voice card.
     */
    public void setFunctionClickListener(FunctionClickListener functionClickListener) {
        if (mVoiceLayoutPlay == null) {
            LogUtils.logWarn(TAG, "mVoiceLayoutPlay is null");
            return;
        }
        if (functionClickListener != null) {
            mFunctionClickListener = functionClickListener;
        }
        mVoiceLayoutPlay.setFunctionClickListener(functionClickListener);
    }

    /**
     * 设置录音渲染配置
     *
     * @param renderConfig 录音渲染配置表
     */
    public void setVoiceLayoutPlayRender(RenderConfig renderConfig) {
        // A null config is ignored. Otherwise the voice card is rendered without a null check,
        // after which the watch button color and the offline state of the complete button are
        // refreshed.
        if (renderConfig == null) {
            Log.w(TAG, "setVoiceLayoutPlayRender: config is null");
            return;
        }
        mRenderConfig = renderConfig;
        mVoiceLayoutPlay.renderView(renderConfig);
        updateAsrWatchContentBtnTextColor();
        setOfflineRecordCompleteBtnState();
    }

    public void setVoiceLayoutMaxHeight() {
        // Called by RecordLayoutChangeListener when the scroll view's bounds change. It pushes the
        // new maximum to the card, then reapplies the expanded or collapsed layout.
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.setVoiceLayoutMaxHeight(getVoiceLayoutMaxHeight());
        updateSurfaceViewShowStatus(isEditMode() || !isShowContented);
    }

    public boolean isShowEmptyCard() {
        return mIsShowEmptyCard;
    }

    public boolean isEditMode() {
        // Edit mode means the playing view is visible and in editor mode, or the static transition
        // flag is set. It is false whenever the playing view is null, even while the flag is set.
        return (mWaveformPlayingView != null) && ((mWaveformPlayingView.getVisibility() == VISIBLE
            && mWaveformPlayingView.isEditorMode())
            || isEnterOrExitEditMode);
    }

    public void stopRecording() {
        // Stops in order: the realtime sampler is stopped and dropped so the next prepareRecording
        // creates a new one, the buttons are disabled, the cache is released and stopped, the
        // state becomes 3 and the controller stops. Listeners and drawing are stopped next, and
        // the observer update is posted to the main thread.
        Log.i(TAG, "stopRecording");
        if (mAudioSamplerRecording != null) {
            mAudioSamplerRecording.stop();
            mAudioSamplerRecording = null;
        }
        this.setButtonClickable(false);
        if (mSampleCache != null) {
            mSampleCache.release();
            mSampleCache.stop();
        }
        mCurrentState = 3;
        if (mRecordController != null) {
            mRecordController.stop();
        }
        clearWaveAndLrcRowList();
        notifyRecordStopped();
        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.stopDrawing();
        }
        MainHandler.post(() -> updateUiWithPlayingState(mCurrentState));
    }

    public void updateYoYoSheetShowStatus(boolean isShowBottomSheet) {
        // Disables the waveform tap, dims the more button to 0.38, blocks voice card events and
        // tints the navigation icon tertiary while the bottom sheet shows; these are reversed when
        // it hides.
        this.mIsShowByBottomSheet = isShowBottomSheet;
        setCanNoteClickSurfaceView(mIsShowByBottomSheet);
        if (mMoreButton != null) {
            mMoreButton.setEnabled(!isShowBottomSheet);
            mMoreButton.setAlpha(isShowBottomSheet ? 0.38F : 1F);
        }
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.disableEvent(isShowBottomSheet);
        }
        if (mToolbar != null) {
            Drawable navDrawable = mToolbar.getNavigationIcon();
            if (navDrawable != null && mContext != null) {
                int color = mContext.getColor(
                    isShowBottomSheet ? R.color.magic_color_tertiary : R.color.magic_color_primary);
                // The drawable is mutated before tinting so the color does not spread to other
                // users of the same cached drawable.
                navDrawable.mutate();
                navDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                navDrawable.setTint(color);
                mToolbar.setNavigationIcon(navDrawable);
            }
            // While the sheet shows, back taps are ignored. Afterwards the back handler is
            // reattached only if a toolbar callback is set.
            if (isShowBottomSheet) {
                mToolbar.setNavigationOnClickListener(null);
            } else {
                if (mWaveToolBarCallBack != null) {
                    mToolbar.setNavigationOnClickListener(
                        v -> mWaveToolBarCallBack.onClickBackIcon());
                }
            }
        }
    }

    @Nullable
    public VoiceLayout getVoiceCardView() {
        return mVoiceLayoutPlay;
    }

    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    public View getWaveLayoutToolBar() {
        return mWaveToolbar;
    }

    public void setWaveToolBarCallBack(WaveToolBarLock waveToolBarCallBack) {
        mWaveToolBarCallBack = waveToolBarCallBack;
    }

    /**
     * 初始化波形页的标题栏
     */
    public void initWaveLayoutToolBar(String id, String title, boolean level) {
        // Returns silently when any toolbar part is missing. The level argument is not read.
        if (mWaveToolbar == null || mToolbar == null || mMoreButton == null) {
            return;
        }
        mWaveToolbar.setVisibility(VISIBLE);
        mToolbar.setTitle(title);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_back));
        mToolbar.setNavigationOnClickListener(v -> mWaveToolBarCallBack.onClickBackIcon());
        mMoreButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_list_menu_more_tool_bar));
        mMoreButton.setEnabled(true);
        mMoreButton.setOnClickListener(v -> mWaveToolBarCallBack.onMoreButtonClick(id));
    }

    /**
     * 设置编辑模式的状态栏
     */
    public void initWaveLayoutToolBarEdit(String title, boolean isRealFileedite) {
        // Changes the toolbar only when the real file is being edited: the close icon quits edit
        // mode, and the more button becomes a disabled save button until a cut succeeds and
        // mAudioCutListener enables it.
        if (mWaveToolbar == null || mToolbar == null || mMoreButton == null) {
            return;
        }
        if (isRealFileedite) {
            mToolbar.setTitle(title);
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_close_btn));
            mToolbar.setNavigationOnClickListener(v -> quitEditMode());
            if (mMoreButton != null) {
                updateToolbarSaveEnable(false);
                mMoreButton.setOnClickListener(v -> onClickCutSave());
            }
        }
    }

    @Nullable
    public HwToolbar getToolBar() {
        if (mWaveToolbar != null) {
            mToolbar = mWaveToolbar.findViewById(R.id.wave_detail_toolbar);
            return mToolbar;
        }
        return null;
    }

    @Nullable
    public ImageView getToolBarMoreButton() {
        if (mWaveToolbar != null) {
            mMoreButton = mWaveToolbar.findViewById(R.id.wave_action_bar_more);
            return mMoreButton;
        }
        return null;
    }

    /**
     * @return 播放波形的时长
     */
    public long getDuration() {
        // Returns 0 without a playing view.
        if (mWaveformPlayingView != null) {
            return mWaveformPlayingView.getDuration();
        }
        return 0;
    }

    /**
     * 启动录音波形的绘制
     */
    public void startRecordingDrawing() {
        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.startDrawing();
        }
    }

    public void setSupportRecording(boolean supportRecording) {
        mSupportRecording = supportRecording;
    }

    /**
     * Gives both waveform views the same list object.
     */
    public void setMarkList(List<VoiceMarkEntity> markList) {
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setMarkList(markList);
        }
        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.setMarkList(markList);
        }
    }

    /**
     * 录音文件时长限制
     *
     * @param second 时长上限
     */
    public void setRecordLimitTime(long second) {
        // Only stored; handleButtonClick compares it with mFileInfo's duration and blocks
        // recording once that is reached.
        mMaxRecordingTime = second;
    }

    public boolean isRecordingViewShow() {
        return mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE;
    }

    @Override
    public void setCursorTime(long cursorTime) {
        mCurrentPosition = cursorTime;
        mHandler.post(() -> changeMarkButtonState(mCurrentState));
    }

    public List<VoiceMarkEntity> getMarkList() {
        // The playing view is checked first, so if both are visible its marks win. An empty new
        // list means neither view is visible.
        if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            return mWaveformPlayingView.getMarkList();
        } else if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
            return mWaveformRecoringView.getMarkList();
        }
        return new ArrayList<>();
    }

    // 获取当前录音路径
    public String getMergedFilePath() {
        if (mFileInfo != null) {
            return mFileInfo.getFilePath();
        }
        return "";
    }

    /**
     * Marks held by the edit button card, which cutMark has already shifted; these are the marks
     * sent with a save.
     */
    public List<VoiceMarkEntity> getSavedMarkList() {
        if (mEditBtnCardView != null) {
            return mEditBtnCardView.getMarkList();
        }
        return new ArrayList<>();
    }

    /**
     * Split and merged file pieces from the edit button card; mAudioCutListener updates them after
     * each cut.
     */
    public List<AudioSplitMergedFileInfo> getSavedMergedFile() {
        if (mEditBtnCardView != null) {
            return mEditBtnCardView.getAudioSplitFileList();
        }
        return new ArrayList<>();
    }

    public void setMergedFileList(List<AudioSplitMergedFileInfo> mergedFileList) {
        if (mEditBtnCardView != null) {
            mEditBtnCardView.setMergedFileList(mergedFileList);
        }
    }

    public boolean getIsExpanded() {
        // Content hidden always counts as expanded; otherwise the visible view's own flag decides.
        // With neither view visible the result is false.
        if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            return !isShowContented || mWaveformPlayingView.isExpand();
        }
        if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
            return !isShowContented || mWaveformRecoringView.isExpand();
        }
        return false;
    }

    public void setEditVoiceCallback(EditVoiceCallback callback) {
        // The animator captures the views and the current mVoiceId now, so setVoiceId should come
        // first.
        mEditVoiceCallback = callback;
        mEditManager = new AudioWaveEditAnimator(mContext, this, mCompleteLayout, mQuickTagLayout,
            mWaveformRecoringView, mVoiceCenterView, mAsrContentWatchBtn, mWaveToolbar, mEditBtnCardView,
            mWaveformPlayingView, mVoiceId, isShowContented);
    }

    /**
     * 裁剪音频界面的播放状态
     *
     * @param duration 文件裁剪后的时长
     */
    public void setWaveformAndExit(long duration) {
        // Restores the original marks and button state, deletes temporary pass files and copies
        // the snapshot back into mFileInfo. The player is then pointed at the restored file with
        // the given duration. mAudioPlayerController must be non-null here.
        stopPlayOnly();
        mCurrentState = 3;
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setMarkList(mOriginalTags);
        }
        this.setButtonClickable(true);
        if (mStartPauseView != null && mCompleteLayout != null) {
            refreshButton(mCurrentState);
            Log.i(TAG, "exit edit mode, refresh button: " + mCurrentState);
            mStartPauseView.setLightColors(null);
        }
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.clearDirectoryPassFiles();
        }

        // The snapshot is copied back before the new File is built, so mAudioFile points to the
        // original path again.
        createCurrentFileInfo();
        if (mFileInfo != null) {
            mAudioFile = new File(mFileInfo.getFilePath());
        }
        if (mWaveformPlayingView == null) {
            Log.e(TAG, "setWaveformAndExit: mWaveformPlayingView is null");
            return;
        }
        setPlayTime(duration);
        mSampleCache.adjustDuration(duration);
        mWaveformPlayingView.setDuration(duration);
        mAudioPlayerController.setAudioFile(mAudioFile.getPath());
        mAudioPlayerController.prepare();
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
    }

    public void startPlayingIfIsPlaying() {
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.startDrawing();
        }
        // State 1 is set after drawing starts, and observers get play_on_start.
        mCurrentState = 1;
        updateUiWithPlayingState(mCurrentState);
    }

    public void setWaveOrderOnTop(boolean isOnTop) {
        // Applies the same z-order to both waveform surfaces.
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setOrderOnTop(isOnTop);
        }
        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.setOrderOnTop(isOnTop);
        }
    }

    public void showSurfaceViewToTop(boolean isShowToTop) {
        // Applies only to the surface that getSurfaceView picks.
        WaveformBaseSurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(isShowToTop);
        }
    }

    /**
     * 以弹性动画淡入或淡出当前可见的波形视图
     */
    public void showSurfaceViewWithAnim(boolean isShow) {
        // Uses a spring interpolator with fixed parameters and 200 ms fades: fade-in runs from 0.1
        // to 1.0 alpha and fade-out goes to 0. Only views that are visible are animated.
        SpringInterpolator interpolator = new SpringInterpolator(275.0F, 32.0F, 1.0F, 0.0F, 0.001F);
        if (isShow) {
            if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
                AnimationUtils.fadeInView(mWaveformPlayingView, 200, interpolator, null, 0.1F, 1.0F);
            }
            if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
                AnimationUtils.fadeInView(mWaveformRecoringView, 200, interpolator, null, 0.1F, 1.0F);
            }
        } else {
            if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
                AnimationUtils.fadeOutView(mWaveformPlayingView, 200, interpolator, null, 0.0F);
            }
            if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
                AnimationUtils.fadeOutView(mWaveformRecoringView, 200, interpolator, null, 0.0F);
            }
        }
    }

    public void setVoiceFileRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public WaveformBaseSurfaceView getSurfaceView() {
        // The recording view is chosen only if it is visible and all its ancestors are shown.
        // Otherwise the playing view is returned, which can be hidden or null.
        if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE
            && mWaveformRecoringView.isShown()) {
            return mWaveformRecoringView;
        }
        return mWaveformPlayingView;
    }

    @Override
    public void onChange() {
        // Posted through mHandler so the mark button update runs on the handler's thread.
        mHandler.post(() -> changeMarkButtonState(mCurrentState));
    }

    @Override
    public void onMarkListItemClick(VoiceMarkEntity mark) {
        if (mEditVoiceCallback != null) {
            mEditVoiceCallback.onClickMark(mVoiceId, mark);
        }
    }

    @Override
    public void onClickButton(int type, @NonNull Consumer<Integer> action) {
        action.accept(type);
    }

    @Override
    public void onSaveSelectedAudio() {
        onCutItemClick(true);
    }

    @Override
    public void onDeleteSelectedAudio() {
        onCutItemClick(false);
    }

    @Override
    public void onEditPrepared() {
    }

    @Override
    public void onRemoveVoiceMarkInfo(VoiceMarkEntity mark) {
        // Both views drop the mark first. In edit mode it is not persisted through the callback,
        // because the edit card's list is saved with the cut.
        updateMarkChange(MARK_FLAG_DELETE, mark);
        if (isEditMode()) {
            Log.i(TAG, "delete mark, is edit mode.");
            return;
        }
        if (mEditVoiceCallback != null) {
            mEditVoiceCallback.onDeleteMark(mVoiceId, Collections.singletonList(mark));
        }
    }

    @Override
    public void onRenameVoiceMarkInfo(VoiceMarkEntity mark) {
        // Both views are renamed first; outside edit mode the rename is persisted through the
        // callback.
        updateMarkChange(MARK_FLAG_RENAME, mark);
        if (isEditMode()) {
            Log.i(TAG, "rename mark, is edit mode.");
            return;
        }
        if (mEditVoiceCallback != null) {
            mEditVoiceCallback.onRenameMark(mVoiceId, Collections.singletonList(mark));
        }
    }

    private void updateToolbarSaveEnable(boolean enabled) {
        // Enables or disables the more button and swaps its save icon to match. Without a context
        // the icon is left as it is.
        if (mMoreButton != null) {
            mMoreButton.setEnabled(enabled);
        }
        if (mContext == null) {
            return;
        }
        Drawable drawable = enabled ? mContext.getDrawable(R.drawable.ic_save_btn_enable)
            : mContext.getDrawable(R.drawable.ic_save_btn_disable);
        if (mMoreButton != null) {
            mMoreButton.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View view) {
        handleButtonClick(view);
    }

    public String getAsrContent() {
        // Serializes every ASR entry, including entries that cutAsrList marked as cut off. Returns
        // an empty string when there is nothing to serialize.
        if (CommonUtils.isEmpty(mAsrList)) {
            return "";
        }
        return JsonUtils.toJsonString(mAsrList);
    }

    public String getCutOffAsrContent() {
        // Drops null entries and entries marked as cut off. Returns an empty string when none
        // remain, not a JSON empty array.
        if (CommonUtils.isEmpty(mAsrList)) {
            return "";
        }
        List<RecordJsAsrContent> nonCutOffList = new ArrayList<>();
        for (RecordJsAsrContent asr : mAsrList) {
            if (asr == null) {
                continue;
            }
            if (!asr.isCutOff()) {
                nonCutOffList.add(asr);
            }
        }
        if (nonCutOffList.isEmpty()) {
            return "";
        }
        return JsonUtils.toJsonString(nonCutOffList);
    }

    public void setAsrContent(String asrJson) {
        // Replaces mAsrList with the parsed object through an unchecked cast. If parsing gives
        // null, mAsrList becomes null, and cutAsrList then returns early.
        mAsrList = (List<RecordJsAsrContent>) JsonUtils.fromJsonWithType(asrJson,
            new TypeToken<List<RecordJsAsrContent>>() {}.getType());
    }

    public int getVoiceCardMinHeight() {
        return mVoiceCardHeight;
    }

    public float getVoiceCardMenuHeight(String source) {
        // Returns 0 when no voice card exists; the source string is passed through to it.
        if (mVoiceLayoutPlay != null) {
            return mVoiceLayoutPlay.getVoiceLayoutMinHeight(source);
        }
        return 0;
    }

    @Override
    public boolean canScrollVertically(MotionEvent event, int direct) {
        // Answers only for touches inside the scroll view and delegates to it; otherwise the
        // answer is false.
        if (event == null) {
            return false;
        }
        if (mWaveScrollView != null && UiUtils.isTouchInside(mWaveScrollView, event)) {
            return mWaveScrollView.canScrollVertically(event, direct);
        }
        return false;
    }

    public void setCanNoteClickSurfaceView(boolean close) {
        // The bottom-sheet flag overrides the argument: while it is set, the waveform row stays
        // unclickable even when close is false.
        boolean showByBottomSheet = close || mIsShowByBottomSheet;
        if (mWaveformLinearlayout != null) {
            if (showByBottomSheet) {
                mWaveformLinearlayout.setOnClickListener(null);
            } else {
                mWaveformLinearlayout.setOnClickListener(this);
            }
        }
    }

    public void updateUiWithPlayingState(int state) {
        // Maps states to observer events. State 3 also stores the state, refreshes the buttons and
        // asks observers to scroll to the top. States 0, 4, 7 and any other value only log a
        // warning.
        LogUtils.logInfo(TAG, "onPlayStateChanged state:" + state);
        switch (state) {
            case 5:
                SpeechManager.getInstance().notifyObserver("record_on_start");
                break;
            case 3:
                mCurrentState = state;
                refreshButton(mCurrentState);
                SpeechManager.getInstance().notifyObserver("play_on_stop");
                SpeechManager.getInstance().notifyObserver("scroll_to_top");
                break;
            case 1:
                SpeechManager.getInstance().notifyObserver("play_on_start");
                break;
            case 6:
                SpeechManager.getInstance().notifyObserver("record_on_pause");
                break;
            case 2:
                SpeechManager.getInstance().notifyObserver("play_on_pause");
                break;
            default:
                LogUtils.logWarn(TAG, "invalid state do nothing. state : " + state);
        }
    }

    private void onClickCutSave() {
        // When ASR text exists, the dialog decides whether cut-off text is kept. Without ASR text
        // the save runs at once with the edit card's marks and files, and the static flag is
        // cleared.
        if (!CommonUtils.isEmpty(mAsrList)) {
            showCutTextDialog();
        } else if (mEditVoiceCallback != null) {
            mEditVoiceCallback.onSaveCut(mVoiceId, getMergedFilePath(),
                getSavedMergedFile(), getAsrContent(),
                getSavedMarkList(), mCutCallback);
            setEnterOrExitEditMode(false);
        }
    }

    private void clearWaveAndLrcRowList() {
        // Sends record_on_stop to the SpeechManager observers.
        SpeechManager.getInstance().notifyObserver("record_on_stop");
    }

    private void backupOriginalData() {
        // The list is cleared before copying, so an empty mark list yields an empty snapshot and
        // no stale marks are left.
        if (mWaveformPlayingView != null) {
            List<VoiceMarkEntity> markList = mWaveformPlayingView.getMarkList();
            mOriginalTags.clear();
            if (!CommonUtils.isEmpty(markList)) {
                mOriginalTags.addAll(markList);
                Log.i(TAG, "original tag size is: " + mOriginalTags.size());
            }
        }
        createOriginalFileInfo();
    }

    /**
     * 保存文件信息
     */
    private void createOriginalFileInfo() {
        // Reuses the snapshot object and copies field by field. If mFileInfo is null, copyFileInfo
        // does nothing and the snapshot keeps its earlier values.
        if (mOriginalFileInfo == null) {
            mOriginalFileInfo = new FileInfo();
        }
        copyFileInfo(mFileInfo, mOriginalFileInfo);
    }

    /**
     * 裁剪后的文件信息
     */
    private void createCurrentFileInfo() {
        // Reverse of createOriginalFileInfo: the snapshot values are copied back into mFileInfo,
        // undoing any cut.
        if (mFileInfo == null) {
            mFileInfo = new FileInfo();
        }
        copyFileInfo(mOriginalFileInfo, mFileInfo);
    }

    @NonNull
    private FileInfo createFileInfo(File audioFile) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(FileUtils.getFileCanonicalPath(audioFile));
        fileInfo.setFileName(audioFile.getName());
        fileInfo.setFileSize("" + audioFile.length());
        fileInfo.setCreateTime(audioFile.lastModified());
        fileInfo.setDuration(RecorderUtils.getFileDuration(FileUtils.getFileCanonicalPath(audioFile)));
        return fileInfo;
    }

    /**
     * 初始化实时录音的采样器
     */
    private void setAudioSampler() {
        // The realtime sampler is created once and reused until stopRecording nulls it: mono,
        // 16000 Hz, 2 bytes per sample.
        if (mAudioSamplerRecording == null) {
            mAudioSamplerRecording = AudioSamplers.of(AudioType.REALTIME)
                .setChannelCount(AudioSampler.Channel.MONO)
                .setOriginSampleRate(SAMPLE_RATE)
                .setByteDepth(BYTE_DEPTH);
        }
    }

    private void showBackPressDialog() {
        // Needs an Activity context and is not stacked when already showing. The positive button
        // saves the cut and the negative button discards it and exits. A finishing Activity gets
        // no dialog, but the field still holds it.
        Log.i(TAG, "on cut back");
        if (mEditBackDialog != null && mEditBackDialog.isShowing()) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.save_edited_file);
        builder.setPositiveButton(R.string.record_complete_btn,
            (dialog, which) -> {
                dialog.dismiss();
                onClickCutSave();
            });
        builder.setNegativeButton(R.string.hvc_discard_change,
            (dialog, which) -> {
                dialog.dismiss();
                exitEditMode();
            });
        mEditBackDialog = builder.create();
        if (!activity.isFinishing()) {
            mEditBackDialog.show();
            DialogUtils.updateDialogButtonColors(activity, mEditBackDialog, false);
        }
    }

    /**
     * 点击裁切按钮时的回调
     *
     * @param isSelected true: 保存选中区域，false：删除选中区域
     * @return true：已处理，false：未进行裁切
     */
    private boolean onCutItemClick(boolean isSelected) {
        // The context is cast to Activity without a check. Handle times and the file duration are
        // read before validation, and the report is sent first, so rejected attempts are reported
        // too.
        Activity activity = ((Activity) getContext());
        stopPlayOnly();
        long startTime = mWaveformPlayingView.getStartHandleTime();
        long endTime = mWaveformPlayingView.getEndHandleTime();
        long durationUs = mFileInfo.getDuration();

        reportAudioEdit(isSelected ? EDIT_TYPE_SAVE_SELECTED : EDIT_TYPE_DELETE_SELECTED);

        long durationMs = endTime - startTime;
        // Selecting the whole file changes nothing. The no-change toast is shown and true is
        // returned, so callers treat the click as handled.
        if (durationMs >= durationUs) {
            ToastUtils.showToast(activity, R.string.no_change_no_cut);
            return true;
        }

        List<Pair<Long, Long>> listUs = new ArrayList<>();
        List<Pair<Long, Long>> listMs = new ArrayList<>();
        List<Pair<Long, Long>> listSeconds = new ArrayList<>();
        Log.i(TAG, "durationUs" + durationUs + ", startTime" + startTime + ", endTime" + endTime);
        long cutDuration = 0L;
        if (isSelected) {
            /*
                保存所选区域，仅存在一个裁切区间
             */
            if (durationMs >= 1000L) {
                // Keep selection with duration 10000 and handles at 2000 and 7000: the length 5000
                // is at least 1000. Ranges (2000,7000), (2000000,7000000) and (2,7) are recorded,
                // and a cursor at 3500 maps to 1500. Lengths under 1000 show the too-short toast.
                cutDuration += durationMs;
                listMs.add(new Pair<>(startTime, endTime));
                listUs.add(new Pair<>(startTime * MIL_TO_SECONDS_FRACTOR, endTime * MIL_TO_SECONDS_FRACTOR));
                listSeconds.add(new Pair<>(startTime / MIL_TO_SECONDS_FRACTOR, endTime / MIL_TO_SECONDS_FRACTOR));
                // The cursor is shifted back by startTime. mAudioCutListener moves the
                // cursor to this value once the cut succeeds.
                mRemainingPosition = mCurrentPosition - startTime;
            } else {
                ToastUtils.showToast(activity, R.string.file_too_short);
                return true;
            }
        } else {
            /*
                删除所选区域，可能存在两个裁切区间(左右)
            */
            long leftTime = startTime;
            // Delete selection with duration 10000 and handles at 2000 and 7000: the left piece is
            // 2000 and the right piece 3000. Their sum 5000 is at least 1000, so (0,2000) and
            // (7000,10000) are kept and cutDuration becomes 5000. A start at 0 keeps only the
            // right piece.
            long rightTime = durationUs - endTime;
            if (leftTime + rightTime >= 1000L) {
                if (startTime > 0) {
                    cutDuration += leftTime;
                    listMs.add(new Pair<>(0L, startTime));
                    listUs.add(new Pair<>(0L, startTime * MIL_TO_SECONDS_FRACTOR));
                    listSeconds.add(new Pair<>(0L, startTime / MIL_TO_SECONDS_FRACTOR));
                    // mRemainingPosition is updated only when the cursor test matches. Otherwise
                    // it keeps the value from an earlier cut.
                    if (mCurrentPosition <= startTime / MIL_TO_SECONDS_FRACTOR) {
                        mRemainingPosition = mCurrentPosition;
                    }
                }
                if (endTime < durationUs) {
                    long leftDurationMS = endTime;
                    // The cursor is shifted by the start of the right piece and offset by
                    // cutDuration, which at this point holds only the left piece's length, because
                    // rightTime is added after this line.
                    if (mCurrentPosition >= leftDurationMS / MIL_TO_SECONDS_FRACTOR) {
                        mRemainingPosition = mCurrentPosition - leftDurationMS / MIL_TO_SECONDS_FRACTOR + cutDuration;
                    }
                    cutDuration += rightTime;
                    listMs.add(new Pair<>(leftDurationMS, durationUs));
                    listUs.add(new Pair<>(leftDurationMS * MIL_TO_SECONDS_FRACTOR, durationUs * MIL_TO_SECONDS_FRACTOR));
                    listSeconds.add(new Pair<>(leftDurationMS / MIL_TO_SECONDS_FRACTOR,
                            durationUs / MIL_TO_SECONDS_FRACTOR));
                }
            } else {
                ToastUtils.showToast(activity, R.string.file_too_short);
                return true;
            }
        }
        // With no ranges or no settings manager, false is returned and the marks and ASR text stay
        // untouched.
        if (listUs.isEmpty() || mAudioSettingsManager == null) {
            return false;
        }
        /*
            裁切文本文件
        */
        cutMark(listMs);
        // Marks and ASR text are shifted before the audio cut is requested, so they already
        // changed when mAudioCutListener reports a failure. The total is divided as a long, so
        // 5500 becomes 5 seconds.
        cutAsrList(listSeconds, cutDuration / MIL_TO_SECONDS_FRACTOR);
        //开始裁切、保存裁切文件
        mAudioSettingsManager.cutOut(mContext, mVoiceId, listUs, listMs,
            mEditBtnCardView.getAudioSplitFileList(), mAudioCutListener);
        return true;
    }

    /**
     * 按保留区域偏移转写文本的时间，不在保留区域内的文本标记为已裁掉
     *
     * @param listSeconds 所有保留区域（秒）
     * @param cutDuration 裁切后的总时长（秒）
     */
    private void cutAsrList(List<Pair<Long, Long>> listSeconds, float cutDuration) {
        // With kept ranges (0,2) and (7,10) and a total of 5: an entry at 8 misses the first
        // range, whose length 2 becomes the offset, and falls in the second, giving 8 − 7 + 2 = 3.
        // An entry at 4 lies between the ranges and is marked cut off at 2, the length of the last
        // range it passed. An entry at 12 is marked cut off at 5.
        Log.i(TAG, "cut asr list: " + cutDuration);
        List<RecordJsAsrContent> asrList = mAsrList;
        if (asrList == null) {
            return;
        }
        for (RecordJsAsrContent asr : asrList) {
            if (asr == null) {
                continue;
            }
            float second = asr.getSecond();
            Iterator<Pair<Long, Long>> iterator = listSeconds.iterator();
            // 已遍历的保留区域累计时长
            float keptOffset = 0F;
            float lastPassedDuration = 0F;
            boolean isAfterRange = false;
            boolean isBeforeRange = false;
            boolean isInRange = false;
            while (iterator.hasNext()) {
                Pair<Long, Long> pair = iterator.next();
                float left = pair.first;
                float right = pair.second;
                if (second >= left && second <= right) {
                    asr.setSecond(second - left + keptOffset);
                    isInRange = true;
                    break;
                }
                float rangeDuration = right - left;
                keptOffset += rangeDuration;
                if (second >= right) {
                    lastPassedDuration = rangeDuration;
                    isAfterRange = true;
                }
                if (second <= left) {
                    isBeforeRange = true;
                }
            }
            Log.i(TAG, "cut asr, is left: " + isAfterRange + " , is right: " + isAfterRange + " , first second: "
                + lastPassedDuration + " , duration: " + cutDuration + " , " + keptOffset + " , " + isInRange);
            // A cut-off entry goes to 0 when it lies before all ranges, to the total when it lies
            // after all of them, and to the last passed range's length when it lies between two.
            // If there are no ranges at all, it goes to 0.
            if (!isInRange) {
                asr.setCutOff(true);
                if (isAfterRange && isBeforeRange) {
                    asr.setSecond(lastPassedDuration);
                } else if (isBeforeRange) {
                    asr.setSecond(0.0F);
                } else if (isAfterRange) {
                    asr.setSecond(cutDuration);
                } else {
                    asr.setSecond(0.0F);
                }
            }
        }
    }

    /**
     * 1.偏移标签时间戳；2.视图上复位被删的标签；3.将未被删除的标签同步至编辑器中
     *
     * @param listMs 所有保留区域
     * @return 未被删除的标签
     */
    public List<VoiceMarkEntity> cutMark(List<Pair<Long, Long>> listMs) {
        // A copy of the edit card's list is iterated. Marks inside a kept range get new times in
        // place; with ranges (0,2000) and (7000,10000), a mark at 8000 moves to 8000 − 7000 + 2000
        // = 3000. A mark at 5000 is dropped.
        List<VoiceMarkEntity> markList = new ArrayList<>(mEditBtnCardView.getMarkList());

        // 如果为空则不进行操作
        if (markList.size() == 0) {
            // An empty list is returned without touching the views.
            return markList;
        }
        List<VoiceMarkEntity> validList = new ArrayList<>();
        for (VoiceMarkEntity mark : markList) {
            // 删除标记后时间的偏移
            long deleteOffset = DEFAULT_MARK_COUNT;
            // 标记时间
            long markTime = (long) mark.getAbsoluteTime();
            // 遍历所有保留片段
            for (Pair<Long, Long> pair : listMs) {
                Long left = pair.first;
                Long right = pair.second;
                if (markTime >= left && markTime <= right) {
                    // 直接在这里设置时间
                    mark.setAbsoluteTime(markTime - left + deleteOffset);
                    validList.add(mark);
                    break;
                }
                deleteOffset += (right - left);
            }
        }
        // Both the playing view and the edit card get the surviving marks, so a later save sends
        // only these.
        mWaveformPlayingView.setMarkList(validList);
        mEditBtnCardView.setMaskList(validList);
        LogUtils.logInfo(TAG, "cut mark, cut size: " + validList.size() + " , left size: " + markList.size());
        return validList;
    }

    private void notifyRecordStarted() {
        // Tells the host, then the card, and sets the card's status to recording.
        // startVoiceLayoutRecord also calls startRecord on the card, so the start paths call it
        // twice.
        if (mRecordStateChangeListener != null) {
            mRecordStateChangeListener.onRecordStarted();
        }
        if (this.mVoiceLayoutPlay != null) {
            this.mVoiceLayoutPlay.startRecord();
        }
        if (mVoiceLayoutPlay != null) {
            updateVoiceLayoutPlayingStatus("recording");
        }
    }

    private void notifyRecordPaused() {
        // Pausing records also calls stopRecord on the card; the card's play status is not changed
        // here.
        if (mRecordStateChangeListener != null) {
            mRecordStateChangeListener.onRecordPaused();
        }
        if (this.mVoiceLayoutPlay != null) {
            this.mVoiceLayoutPlay.stopRecord();
        }
    }

    private void notifyRecordStopped() {
        // Tells the host first, then stops the card's recording.
        if (mRecordStateChangeListener != null) {
            mRecordStateChangeListener.onRecordStopped();
        }
        if (this.mVoiceLayoutPlay != null) {
            this.mVoiceLayoutPlay.stopRecord();
        }
    }

    public void updateVoiceLayoutHeight(String voiceType) {
        // Runs after the card's next layout pass through post. The min height is applied only when
        // it changed and content is hidden; the stored height is always updated, so the next call
        // compares against the newest value.
        if (mVoiceLayoutPlay == null) {
            return;
        }
        mVoiceLayoutPlay.post(() -> {
            View approveLayout = mVoiceLayoutPlay;
            if (approveLayout == null) {
                Log.e(TAG, "mVoiceLayoutPlay is null inside post");
                return;
            }
            ViewGroup.LayoutParams layoutParams = approveLayout.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            int cardMenuHeight = (int) mVoiceLayoutPlay.getVoiceLayoutMinHeight(voiceType);
            if (cardMenuHeight != mVoiceCardHeight && !isShowContented) {
                layoutParams.height = cardMenuHeight;
                mVoiceLayoutPlay.setLayoutParams(layoutParams);
            }
            mVoiceCardHeight = cardMenuHeight;
        });
    }

    public void setButtonClickable(boolean enable) {
        // Posted through mHandler, so calls take effect in the order made: a disable from
        // stopRecording is not overtaken by a later enable.
        mHandler.post(
            () -> {
                if (mQuickTagLayout != null) {
                    mQuickTagLayout.setClickable(enable);
                    mQuickTagLayout.setEnabled(enable);
                }
                if (mStartPauseView != null) {
                    mStartPauseView.setClickable(enable);
                    mStartPauseView.setEnabled(enable);
                }
                if (mCompleteLayout != null) {
                    mCompleteLayout.setClickable(enable);
                    mCompleteLayout.setEnabled(enable);
                }
            });
    }

    /**
     * Installs a tag callback whose methods do nothing and whose cursor time is always 0, so tag
     * popups and prompts stay silent in this layout.
     */
    private void initWaveformViewTagListCallBack() {
        if (this.mWaveformPlayingView == null) {
            Log.i(TAG, "initWaveformViewTagListCallBack mWaveformView is null");
            return;
        }
        this.mWaveformPlayingView.setTagListCallBack(
            new TagUtils.TagListCallBack() {
                public void onVisibleChanged(boolean isShow) {
                }

                @Override
                public void refreshTagList(long currentCursorTime) {
                }

                public void dismissPopupWindow() {
                }

                public long getCursorTime() {
                    return 0L;
                }

                public void backupTags() {
                }

                public void showTagPromptIfNeeded(View anchorView) {
                }
            });
    }

    public int getVoiceLayoutMaxHeight() {
        // Delegates to the scroll-view calculation; mWaveScrollView must exist.
        return getVoiceLayoutMaxHeightScrollView();
    }

    private int getVoiceLayoutMaxHeightScrollView() {
        // At 3× density, a 1500 px scroll view is 500 dp, above the 360 dp floor. The result is
        // 1500 minus the container margins, the center card margins and 82 dp (246 px). Below the
        // floor, 360 dp is used as the height instead.
        int waveScrollViewHeight = mWaveScrollView.getHeight();
        if (CommonUtils.pxToDip(getContext(), waveScrollViewHeight) > MIN_SCROLL_CONTENT_HEIGHT) {
            return (int) (waveScrollViewHeight - getWavFormViewMargin() - getVoiceLayoutMargin()
                - getWavFormViewMinHeight());
        } else {
            return (int) (CommonUtils.dip2px(getContext(), MIN_SCROLL_CONTENT_HEIGHT) - getWavFormViewMargin()
                - getVoiceLayoutMargin() - getWavFormViewMinHeight());
        }
    }

    private float getOtherTotalMinHeight() {
        // Sum of the waveform container margins, the button row's height and margins, the center
        // card margins, the toolbar height and the 82 dp minimum waveform height.
        return getWavFormViewMargin() + getLayoutButtonViewHeight() + getVoiceLayoutMargin()
            + getLayoutButtonViewMargin() + getWavFormToolBarHeight() + getWavFormViewMinHeight();
    }

    private float getTotalHeight() {
        return getHeight();
    }

    private float getWavFormViewMargin() {
        View view = findViewById(R.id.waveform_container);
        return getTargetViewMargin(view);
    }

    /**
     * A null view or null layout params count as 0. The params are cast to MarginLayoutParams, so
     * the view's parent must provide them.
     */
    private float getTargetViewMargin(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return 0F;
        }
        return layoutParams.topMargin + layoutParams.bottomMargin;
    }

    private float getLayoutButtonViewMargin() {
        View view = findViewById(R.id.record_button_layout);
        return getTargetViewMargin(view);
    }

    private float getLayoutButtonViewHeight() {
        View view = findViewById(R.id.record_button_layout);
        return view != null ? view.getHeight() : 0F;
    }

    private float getWavFormToolBarHeight() {
        View view = findViewById(R.id.wave_tool_bar_layout);
        return view != null ? view.getHeight() : 0F;
    }

    private float getVoiceLayoutMargin() {
        return getTargetViewMargin(mVoiceCenterView);
    }

    /**
     * Minimum waveform height used in the max-height calculation: 82 dp in pixels.
     */
    private int getWavFormViewMinHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dimen_82dp);
    }

    private void compactWaveScroll() {
        // Wired once from init, and only if the scroll view, the card and the waveform row all
        // exist. Scrolling lowers the active surface below the window. A scroll view under 360 dp
        // disables the waveform tap, and a waveform row that overlaps the button row also lowers
        // the surface.
        if (mWaveScrollView != null && mVoiceLayoutPlay != null && mWaveformLinearlayout != null) {
            mWaveScrollView.setVoiceLayout(mVoiceLayoutPlay);
            mWaveScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A SurfaceView placed on top draws over the window, so it is pushed back
                    // whenever the content scrolls.
                    getSurfaceView().setZOrderOnTop(false);
                }
            });
            mWaveScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                    if (mWaveScrollView != null) {
                        int waveScrollViewHeight = mWaveScrollView.getHeight();
                        boolean canNoteClick = CommonUtils.pxToDip(getContext(),
                            waveScrollViewHeight) < MIN_SCROLL_CONTENT_HEIGHT;
                        setCanNoteClickSurfaceView(canNoteClick);
                    }
                }
            });
            mWaveformLinearlayout.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                        View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom) {
                        // Screen rectangles of the waveform row and the button row are compared.
                        // If they intersect, the surface goes below the window so the buttons stay
                        // visible on top.
                        View recordButton = findViewById(R.id.record_button_layout);
                        View waveformLayoutView = mWaveformLinearlayout;
                        int[] waveLoc = new int[2];
                        waveformLayoutView.getLocationOnScreen(waveLoc);
                        int waveLocX = waveLoc[0];
                        int waveLocY = waveLoc[1];
                        int waveRight = waveLocX + waveformLayoutView.getWidth();
                        int waveBottom = waveLocY + waveformLayoutView.getHeight();
                        int[] recordButtonLoc = new int[2];
                        recordButton.getLocationOnScreen(recordButtonLoc);
                        int recordButtonLocX = recordButtonLoc[0];
                        int recordButtonLocY = recordButtonLoc[1];
                        int recordButtonRight = recordButtonLocX + recordButton.getWidth();
                        int recordButtonBottom = recordButtonLocY + recordButton.getHeight();
                        Rect waveRect = new Rect(waveLocX, waveLocY, waveRight, waveBottom);
                        Rect recordButtonRect = new Rect(recordButtonLocX, recordButtonLocY, recordButtonRight, recordButtonBottom);
                        if (Rect.intersects(waveRect, recordButtonRect)) {
                            WaveformBaseSurfaceView surfaceView = getSurfaceView();
                            if (surfaceView != null) {
                                surfaceView.setZOrderOnTop(false);
                            }
                        }
                    }
                });
        }
    }

    private void setTagButtonEnabled(boolean isEnabled) {
        // Posted through mHandler. A disabled button is dimmed to 0.38 alpha. Enabling it switches
        // the FAB animation to type 6 unless that type is already current.
        mHandler.post(
            () -> {
                if (mQuickTagLayout != null) {
                    mQuickTagLayout.setEnabled(isEnabled);
                    mQuickTagLayout.setAlpha(isEnabled ? 1.0f : 0.38f);
                }
                if (isEnabled) {
                    if (FabAnimUtils.getmTagType() != 6) {
                        FabAnimUtils.setFabAnimForRight(mQuickTagLayout, 6, mContext);
                    }
                }
            });
    }

    private void showCutFailToast() {
        // Needs a context; without one no toast is shown.
        if (mContext != null) {
            ToastUtils.showToast(mContext, R.string.cut_failed);
        }
    }

    /**
     * 改变标记按钮状态，包括属性和样式
     *
     * @param state 当前录音状态
     */
    private void changeMarkButtonState(int state) {
        // States 0, 4 and 7 disable the mark button. In states 1 to 3 the playing view's time and
        // marks decide, and in states 5 and 6 the recording view's. The button is enabled only
        // when getAddedMarkCount would allow a new mark.
        switch (state) {
            case 0:
            case 4:
            case 7:
                setTagButtonEnabled(false);
                break;
            case 1:
            case 2:
            case 3:
                if (mWaveformPlayingView != null) {
                    int markCount = getAddedMarkCount(
                        mWaveformPlayingView.getCurrentTime(), mWaveformPlayingView.getMarkList());
                    setTagButtonEnabled(markCount > 0);
                } else {
                    setTagButtonEnabled(false);
                }
                break;
            case 5:
            case 6:
                if (mWaveformRecoringView != null) {
                    int markCount = getAddedMarkCount(
                        mWaveformRecoringView.getCurrentTime(), mWaveformRecoringView.getMarkList());
                    setTagButtonEnabled(markCount > 0);
                } else {
                    setTagButtonEnabled(false);
                }
                break;
            default:
                setTagButtonEnabled(false);
        }
    }

    /**
     * 获取添加的标记的数量
     *
     * @param curPos   当前传入标记的时间
     * @param markList 标记列表
     * @return add 标记数量，0表示无效
     */
    private int getAddedMarkCount(long curPos, List<VoiceMarkEntity> markList) {
        // A cursor at 0 or before gives 0. An empty list gives 1. Any mark within 2000 of the
        // cursor gives 0. Otherwise the result is the highest count plus one: marks with counts 1
        // at 5000 and 3 at 20000 and a cursor at 12000 give 4, while a cursor at 6500 gives 0.
        if (curPos <= 0) {
            Log.e(TAG, "params is invalid: " + curPos);
            return 0;
        }
        if (CommonUtils.isEmpty(markList)) {
            return 1;
        }
        int maxMarkCount = 0;
        for (VoiceMarkEntity markEntity : markList) {
            if (Math.abs(markEntity.getAbsoluteTime() - curPos) <= 2000) {
                return 0;
            }
            maxMarkCount = Math.max(markEntity.getCount(), maxMarkCount);
        }
        return maxMarkCount + 1;
    }

    /**
     * In both branches the marks come from the playing view; updateMarkChange keeps that list in
     * step with the recording view.
     */
    private int getAddedMarkCount() {
        long currentTime;
        List<VoiceMarkEntity> markList;
        if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
            currentTime = mWaveformRecoringView.getCurrentTime();
            markList = mWaveformPlayingView.getMarkList();
        } else if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            currentTime = mWaveformPlayingView.getCurrentTime();
            markList = mWaveformPlayingView.getMarkList();
        } else {
            currentTime = 0L;
            markList = null;
        }
        return getAddedMarkCount(currentTime, markList);
    }

    /**
     * 在当前时间添加标记
     */
    private void handleRecordTagButton() {
        // Builds a mark at the visible view's time, using the playing view's marks for numbering.
        // An invalid position or a mark within 2000 aborts. The name is the count padded to three
        // digits, so 4 becomes 004.
        Log.i(TAG, "handle add mark.");
        if (mWaveformPlayingView == null && mWaveformRecoringView == null) {
            Log.e(TAG, "waveform view is null.");
            return;
        }
        long startTime = 0;
        List<VoiceMarkEntity> markList = null;
        if (mWaveformRecoringView != null && mWaveformRecoringView.getVisibility() == VISIBLE) {
            startTime = mWaveformRecoringView.getCurrentTime();
            markList = mWaveformPlayingView.getMarkList();
        } else if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            startTime = mWaveformPlayingView.getCurrentTime();
            markList = mWaveformPlayingView.getMarkList();
        }

        int markCount = getAddedMarkCount(startTime, markList);
        if (markCount == 0) {
            Log.e(TAG, "mark is invalid.");
            return;
        }
        VoiceMarkEntity markEntity = new VoiceMarkEntity();
        markEntity.setCount(markCount);
        markEntity.setAbsoluteTime(startTime);
        markEntity.setGroupIndex(0);
        markEntity.setDisplayName(
            mContext.getString(R.string.new_default_text_tag, String.format("%03d", markEntity.getCount())));
        markEntity.setType(MARK_FLAG_ADD);
        updateMarkChange(MARK_FLAG_ADD, markEntity);
        if (mEditVoiceCallback != null) {
            mEditVoiceCallback.onAddMark(mVoiceId, markEntity);
        }
        // The button is disabled right after adding, because the new mark is now within 2000 of
        // the cursor. After 300 ms the FAB switches to animation type 7 unless it is already
        // there.
        setTagButtonEnabled(false);
        if (FabAnimUtils.getmTagType() != 7) {
            mHandler.postDelayed(
                ()
                    -> FabAnimUtils.setFabAnimForRight(mQuickTagLayout, 7, mContext),
                300);
        }
    }

    private int getReportSource() {
        // -1 stands for a missing render config in the report payload.
        if (this.mRenderConfig == null) {
            return -1;
        }
        return this.mRenderConfig.getReportSource();
    }

    private JsonObject getReportSourceData() {
        // Wraps the report source in a JSON object under the key SOURCE.
        HashMap<String, Object> data = new HashMap<>();
        data.put("SOURCE", getReportSource());
        return JsonUtils.toJsonObject(data);
    }

    private void updateAsrWatchContentBtnTextColor() {
        // The watch button takes the pop window's check color, so it matches the rendered card
        // style.
        if (mAsrContentWatchBtn != null && mVoiceLayoutPlay != null) {
            PopWindowStyle popWindowStyle = mVoiceLayoutPlay.getPopWindowStyle();
            if (popWindowStyle != null) {
                mAsrContentWatchBtn.setTextColor(popWindowStyle.getCheckColor());
            }
        }
    }

    private void setOfflineRecordCompleteBtnState() {
        // Posted so it runs after the current layout pass. When the host reports any non-empty
        // offline recognizing type for this voice, the complete button is disabled and dimmed.
        post(() -> {
            if (mVoiceLayoutCallback != null && !TextUtils.isEmpty(mVoiceId)) {
                String type = mVoiceLayoutCallback.getOfflineRecognizingType(mVoiceId);
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                setRecordCompleteBtnEnable(false);
            }
        });
    }

    private void setRecordCompleteBtnEnable(boolean enable) {
        // Has no effect when recording is not supported, so the settings button keeps its look.
        if (mCompleteLayout != null && mSupportRecording) {
            mCompleteLayout.setClickable(enable);
            mCompleteLayout.setEnabled(enable);
            mCompleteLayout.setAlpha(enable ? 1F : 0.38F);
        }
    }

    public void updateSurfaceViewShowStatus(boolean isExpand) {
        // Showing the empty card forces the expanded waveform, whatever the caller passes.
        updateSurfaceViewShowStatus(getSurfaceView(), isExpand || mIsShowEmptyCard);
    }

    private void updateSurfaceViewShowStatus(WaveformBaseSurfaceView playingWaveView, boolean isExpand) {
        // isExpand here means a large waveform with hidden content. It sets isShowContented to its
        // inverse and picks the card height, the insets, the label alphas and the corner and text
        // sizes for that mode.
        LogUtils.logInfo(TAG, "updateSurfaceViewShowStatus " + isExpand);
        if (playingWaveView == null || mContext == null) {
            return;
        }

        boolean isShowAI = !isExpand;
        isShowContented = isShowAI;
        showContentVisible(isShowAI);
        // The watch button is left alone during edit transitions. It is invisible in edit mode or
        // with the empty card, visible when expanded and gone otherwise.
        if (mAsrContentWatchBtn != null && !isEnterOrExitEditMode) {
            mAsrContentWatchBtn.setVisibility(
                (isEditMode() || mIsShowEmptyCard)
                    ? View.INVISIBLE
                    : isExpand ? View.VISIBLE : View.GONE);
        }
        playingWaveView.setIsExpand(isExpand);
        View voiceCardVIew = getVoiceCardView();
        if (voiceCardVIew != null) {
            // Expanded gives the card the stored min height, and collapsed gives the computed
            // maximum.
            voiceCardVIew.getLayoutParams().height = isExpand ? getVoiceCardMinHeight() : getVoiceLayoutMaxHeight();
        }
        CardView wavFormCardView = getWavFormCardView();

        int left;
        // Expanded uses a 16 dp left inset in free-form windows and 42 dp otherwise; collapsed
        // uses 12 dp. Only the bottom padding of the card changes, to 24 dp or 0.
        if (isExpand) {
            boolean isInFreeFormMode = UiUtils.isInFreeFormMode(UiUtils.getActivity(AudioWaveLayout.this));
            left =
                isInFreeFormMode ? mContext.getResources().getDimensionPixelSize(R.dimen.dimen_16dp)
                    : mContext.getResources().getDimensionPixelSize(R.dimen.dimen_42dp);
        } else {
            left = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        }

        int bottom;
        if (isExpand) {
            bottom = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        } else {
            bottom = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0dp);
        }
        wavFormCardView.setContentPadding(
            wavFormCardView.getContentPaddingLeft(),
            wavFormCardView.getContentPaddingTop(),
            wavFormCardView.getContentPaddingRight(),
            bottom);

        // The current graduation and explain-text alphas are multiplied by 1 or 0, so collapsing
        // hides those labels.
        float alpha = isExpand ? 1f : 0f;
        int mGraduationTimeColorAlpha = playingWaveView.getGraduationTimeColorAlpha();
        int mGraduationLineColorAlpha = playingWaveView.getGraduationLineColorAlpha();
        int mGraduationLineShortColorAlpha = playingWaveView.getGraduationLineShortColorAlpha();
        int mExplainTextColorAlpha = playingWaveView.getExplainTextColorAlpha();
        playingWaveView.setGraduationTimeColorAlpha((int) (mGraduationTimeColorAlpha * alpha));
        playingWaveView.setGraduationLineColorAlpha((int) (mGraduationLineColorAlpha * alpha));
        playingWaveView.setTimerExplainTextAlpha((int) (mExplainTextColorAlpha * alpha));
        playingWaveView.setGraduationShortLineColorAlpha((int) (mGraduationLineShortColorAlpha * alpha));
        int mCornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);
        int mCornerRadiusSmall = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top_small);
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size);
        int textSizeSmall =
            mContext.getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size_small);
        int explainTextTopMarginText =
            mContext.getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
        int explainTextTopMarginTextSmall = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0dp);
        int timerProgressSmallPadding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_xs);
        int timerProgressSmallPaddingSmall = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0dp);
        int contentPadding =
            mContext.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        int contentPaddingSmall = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        playingWaveView.setAnimatorParma(left,
            isExpand ? mCornerRadius : mCornerRadiusSmall,
            isExpand ? mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0dp)
                : mContext.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_card),
            isExpand ? textSize : textSizeSmall,
            isExpand ? explainTextTopMarginText : explainTextTopMarginTextSmall,
            isExpand ? timerProgressSmallPadding : timerProgressSmallPaddingSmall,
            isExpand ? contentPadding : contentPaddingSmall);
        getSurfaceView();
        playingWaveView.drawCursorTimeWave();
        // Drawing restarts after the layout change only while playing (state 1) or recording
        // (state 5).
        if (mCurrentState == 1) {
            playingWaveView.start();
        }

        if (mCurrentState == 5) {
            playingWaveView.start();
        }
    }

    @NonNull
    public HwCardView getWavFormCardView() {
        return findViewById(R.id.waveform_container);
    }

    public void setVoiceCardLocalWav(boolean localWav) {
        // Forwards the local-file flag to the voice card when it exists.
        LogUtils.logInfo(TAG, "setVoiceCardLocalWav: isLocal = " + localWav);
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.setVoiceCardLocalWav(localWav);
        }
    }

    private void init(Context context) {
        // Inflates and looks up every child, hides both waveforms and starts in state 3. It
        // registers the recording callback and gives RecordController the context.
        // compactWaveScroll runs last because it needs the scroll view, the card and the waveform
        // row.
        mContext = context;
        initTypefaces(mContext);
        inflate(context, R.layout.wave_detail_record_play_layout, this);
        mStartPauseView = findViewById(R.id.record_start_button_img);
        mVoiceLayoutPlay = findViewById(R.id.voice_layout_play);
        mQuickTagLayout = findViewById(R.id.record_tag_button_layout);
        mCompleteLayout = findViewById(R.id.record_complete_button_layout);
        mWaveformPlayingView = findViewById(R.id.waveform_playing_view);

        mWaveformPlayingView.setVisibility(GONE);
        mCurrentState = 3;
        mWaveformRecoringView = findViewById(R.id.waveform_recording_view);
        mWaveformRecoringView.setVisibility(GONE);
        mWaveformRecoringView.setRecordingCallback(AudioWaveLayout.this);
        mWaveformPlayingView.setIsHighRecord(false);
        mAsrContentWatchBtn = findViewById(R.id.asr_watch_content_btn);
        mAsrContentWatchBtn.setOnClickListener(this);
        mWaveformLinearlayout = findViewById(R.id.waveform_linearlayout);
        mWaveformLinearlayout.setOnClickListener(this);
        this.mPlayPercent = 0;
        RecordController.getInstance().setContext(mContext);
        mEditBtnCardView = findViewById(R.id.voice_edit_btn);
        mVoiceCenterView = findViewById(R.id.voice_container_card);
        mEditBtnCardView.setOnButtonClickListener(this);
        mWaveToolbar = findViewById(R.id.wave_tool_bar_layout);
        mToolbar = mWaveToolbar.findViewById(R.id.wave_detail_toolbar);
        mMoreButton = mWaveToolbar.findViewById(R.id.wave_action_bar_more);
        mWaveScrollContent = findViewById(R.id.wave_scroll_content);
        mWaveScrollView = findViewById(R.id.wave_scroll_view);
        compactWaveScroll();
    }

    private void handleButtonClick(View v) {
        // Taps on disabled views are ignored, which lets the alpha and enabled changes elsewhere
        // act as guards.
        LogUtils.logInfo(TAG, "handleButtonClick");
        if (v == null || !v.isEnabled()) {
            return;
        }

        int id = v.getId();
        LogUtils.logInfo(TAG, "Current state: " + mCurrentState);
        if (id == R.id.record_complete_button_layout) { // 完成按钮
            // Without recording support, the complete button opens the voice card settings and
            // stops here.
            if (!mSupportRecording) {
                mVoiceLayoutPlay.clickSettingBtn();
                refreshButton(mCurrentState);
                return;
            }
            long duration = mFileInfo != null ? mFileInfo.getDuration() : 0;
            LogUtils.logInfo(
                TAG, "currentState:" + mCurrentState + " , current duration: " + duration);
            // At the limit, the host's onRecordStarted is still called, but the state does not
            // change and recording does not restart.
            if (mMaxRecordingTime > 0 && duration >= mMaxRecordingTime) { // 录音时长限制
                if (mRecordStateChangeListener != null) {
                    mRecordStateChangeListener.onRecordStarted();
                }
                Log.w(TAG, "Recording length limit reached");
                return;
            }
            // Outside recording, the function listener may take over the start. If it returns
            // true, nothing else happens.
            if (mCurrentState != 5) {
                if (mFunctionClickListener.waveStartRecording()) {
                    LogUtils.logWarn(TAG, "waveStartRecording use handled!");
                    return;
                }
            }
            // From state 6 recording resumes, from 5 it stops, and from 1, 2 or 3 playback stops
            // and recording starts. refreshButton receives mCurrentState as it stands after each
            // branch.
            if (mCurrentState == 6) { // 恢复录音
                this.startVoiceLayoutRecord();
                restartRecord();
                refreshButton(mCurrentState);
            } else if (mCurrentState == 5) { // 停止录音
                stopVoiceLayoutRecord();
                this.stopRecording();
                refreshButton(mCurrentState);
            } else if (mCurrentState == 3
                || mCurrentState == 2
                || mCurrentState == 1) { // 开始录音
                stopPlay();
                this.startVoiceLayoutRecord();
                this.notifyRecordStarted();
                refreshButton(mCurrentState);
            }
        } else if (id == R.id.record_start_button_img) { // 开始/暂停按钮
            // From state 0 recording starts, from 2 or 3 playback starts after the host is told,
            // and from 1 playback pauses. States 5 and 6 do nothing here.
            if (mCurrentState == 0) {
                // 开始录音
                this.startVoiceLayoutRecord();
                this.notifyRecordStarted();
                refreshButton(mCurrentState);
            } else {
                if (mCurrentState == 3
                    || mCurrentState == 2) {
                    mPlayStateChangeListener.onStartPlayView();
                    startPlaying();
                    refreshButton(mCurrentState);
                } else {
                    if (mCurrentState == 1) {
                        pausePlaying();
                        refreshButton(mCurrentState);
                    }
                }
            }
        } else if (id == R.id.record_tag_button_layout) {
            LogUtils.logInfo(TAG, "tag click");
            handleRecordTagButton();
        } else if (id == R.id.asr_watch_content_btn) {
            // Expands the card with a duration scale of 1 and reports which source asked for the
            // ASR content.
            startCardAnimation(true, 1F, null);
            JsonObject sourceData = getReportSourceData();
            DataReportUtils.reporterWrapper.reportEvent("asr_control_show_asr_content", sourceData);
        } else if (id == R.id.waveform_linearlayout) {
            // Acts only while content is shown. An open keyboard is hidden first and the collapse
            // is delayed 100 ms; the card then loses focus.
            if (isShowContented) {
                if (UiUtils.getKeyboardHeight(this) > 0) {
                    UiUtils.hideSoftInput(getContext(), this);
                    postDelayed(() -> startCardAnimation(false, 1F, null), 100);
                } else {
                    startCardAnimation(false, 1F, null);
                }
                if (mVoiceLayoutPlay != null) {
                    mVoiceLayoutPlay.clearFocus();
                }
            }
        }
    }

    /**
     * 暂停录音
     */
    private void pauseRecording() {
        // Pauses the controller, stops the realtime sampler and the cache, sets state 6, tells the
        // host and the card, stops drawing, disables the buttons and notifies observers.
        if (mRecordController != null) {
            mRecordController.pause();
        }
        if (mAudioSamplerRecording != null) {
            mAudioSamplerRecording.stop();
        }
        if (mSampleCache != null) {
            mSampleCache.pause();
        }
        mCurrentState = 6;
        notifyRecordPaused();
        if (mWaveformRecoringView != null) {
            mWaveformRecoringView.stopDrawing();
        }
        this.setButtonClickable(false);
        updateUiWithPlayingState(mCurrentState);
    }

    /**
     * 重新开始录音
     */
    private void restartRecord() {
        // Resumes the controller and the cache without null checks, so it relies on a prior
        // prepareRecording or setRecordingViewByOther.
        mRecordController.resume();
        mSampleCache.resume();
        this.notifyRecordStarted();
    }

    private void stopPlay() {
        // Unlike stopPlayOnly, the playing view is reset here as well.
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.stopDrawing();
        }
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.reset();
        }
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayStopped();
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlaying() {
        // The host is told first; drawing stops and the state becomes 2 before observers are
        // notified.
        Log.i(TAG, "pausePlaying");
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayPaused();
        }
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.stopDrawing();
        }
        mCurrentState = 2;
        updateUiWithPlayingState(mCurrentState);
    }

    /**
     * 重新开始播放
     */
    private void startPlaying() {
        // The host starts from mPlayPercent. The card shows playing, and startPlayingIfIsPlaying
        // sets state 1.
        Log.i(TAG, "startPlaying");
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayStarted(mPlayPercent);
        }
        if (mVoiceLayoutPlay != null) {
            updateVoiceLayoutPlayingStatus("playing");
        }
        startPlayingIfIsPlaying();
    }

    private void setRecordTime(long time) {
        // Points the playing view at mFileInfo's file with the given duration; mFileInfo must be
        // non-null.
        File srcFile = new File(mFileInfo.getFilePath());
        mWaveformPlayingView.setDuration(time);
        mWaveformPlayingView.setFile(srcFile);
    }

    private void setPlayTime(long time) {
        // Skipped when the playing view is missing.
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setDuration(time);
        }
    }

    private void setWaveformVolumes() {
        // The old sampler is stopped on the calling thread. The new one is built on the common
        // pool from mFileInfo's path, and the waveform's volume ceiling comes from the parsed bits
        // per sample.
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        CompletableFuture.runAsync(() -> {
            if (mWaveformPlayingView != null) {
                mAudioSampler = AudioSamplers.of(Collections.singletonList(mFileInfo.getFilePath()));
                AudioInfo audioInfo = MediaUtils.parseAudioInfo(mAudioFile);
                if (audioInfo != null) {
                    mWaveformPlayingView.setVolumeMax(audioInfo.getBitsPerSample());
                }
                mWaveformPlayingView.setVolumes(mAudioSampler);
                if (mAudioSettingsManager != null) {
                    mAudioSettingsManager.setAudioParams(mVoiceId, mFileInfo, mWaveformPlayingView.getVolumes(),
                        mWaveformPlayingView.getVolumeFrameTime());
                }
            }
        });
    }

    private void refreshButton(int state) {
        // Asks the Activity to rebuild its options menu, then resets the tag FAB to type 6 before
        // the per-state icons are chosen.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).invalidateOptionsMenu();
        }
        FabAnimUtils.setFabAnimForRight(mQuickTagLayout, 6, mContext);
        switch (state) {
            case 1:
                FabAnimUtils.setFabAnim(mStartPauseView, 2, mContext);
                // Each state picks a FAB animation type for the start and complete buttons. The
                // complete button uses type 5 whenever recording is not supported, and recording
                // (state 5) dims the start button to 0.38.
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 2 : 5, mContext);
                mCompleteLayout.setSoundEffectsEnabled(false);
                mStartPauseView.setAlpha(1F);
                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                updateVoiceLayoutPlayingStatus("playing");
                break;
            case 2:
                FabAnimUtils.setFabAnim(mStartPauseView, CommonUtils.isRtl() ? 1 : 0, mContext);
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 0 : 5, mContext);
                mCompleteLayout.setSoundEffectsEnabled(false);
                mStartPauseView.setAlpha(1F);
                mCompleteLayout.setEnabled(true);
                changeMarkButtonState(state);
                updateVoiceLayoutPlayingStatus("default");
                break;
            case 5:
                FabAnimUtils.setFabAnim(mStartPauseView, 3, mContext);
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 3 : 5, mContext);
                mStartPauseView.setAlpha(0.38F);
                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                updateVoiceLayoutPlayingStatus("recording");
                break;
            case 6:
                FabAnimUtils.setFabAnim(mStartPauseView, 4, mContext);
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 4 : 5, mContext);
                mStartPauseView.setAlpha(1F);
                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                updateVoiceLayoutPlayingStatus("default");
                break;
            case 3:
            case 7:
                FabAnimUtils.setFabAnim(mStartPauseView, CommonUtils.isRtl() ? 1 : 0, mContext);
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 0 : 5, mContext);
                mStartPauseView.setAlpha(1F);
                changeMarkButtonState(state);
                mCompleteLayout.setEnabled(true);
                updateVoiceLayoutPlayingStatus("default");
                break;
            // State 0 disables the complete button and the start button. The start button comes
            // back after START_LAYOUT_ENABLE_DELAY through mHandler.
            case 0:
                changeMarkButtonState(state);
                FabAnimUtils.setFabAnim(mStartPauseView, 0, mContext);
                FabAnimUtils.setFabAnimForRight(mCompleteLayout, mSupportRecording ? 0 : 5, mContext);
                mCompleteLayout.setEnabled(false);
                mStartPauseView.setAlpha(1F);
                mStartPauseView.setEnabled(false);
                // The start button stays disabled for START_LAYOUT_ENABLE_DELAY after entering state 0.
                mHandler.postDelayed(() -> mStartPauseView.setEnabled(true), START_LAYOUT_ENABLE_DELAY);
                updateVoiceLayoutPlayingStatus("default");
                break;
            default:
                break;
        }
    }

    private void updateVoiceLayoutPlayingStatus(String status) {
        // Forwards the status string to the card when present.
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.updatePlayStatus(status);
        }
    }

    private boolean isSameFileInfo(FileInfo fileInfo1, FileInfo fileInfo2) {
        // Null on either side means not the same. Creation time, duration, path and name are
        // compared; size is not.
        return !(fileInfo1 == null || fileInfo2 == null)
            && (fileInfo1.getCreateTime() == fileInfo2.getCreateTime())
            && (fileInfo1.getDuration() == fileInfo2.getDuration())
            && TextUtils.equals(fileInfo1.getFilePath(), fileInfo2.getFilePath())
            && TextUtils.equals(fileInfo1.getFileName(), fileInfo2.getFileName());
    }

    private void copyFileInfo(FileInfo srcFile, FileInfo dstFile) {
        // Copies the five fields in place; a null source or target leaves everything unchanged.
        if (srcFile == null || dstFile == null) {
            return;
        }
        dstFile.setFilePath(srcFile.getFilePath());
        dstFile.setFileName(srcFile.getFileName());
        dstFile.setFileSize(srcFile.getFileSize());
        dstFile.setCreateTime(srcFile.getCreateTime());
        dstFile.setDuration(srcFile.getDuration());
    }

    private void showCutTextDialog() {
        // Needs an Activity context and is not stacked. The save button keeps every ASR entry,
        // including cut-off ones, while the delete button saves only entries still inside the kept
        // audio. Both clear the static edit flag.
        if (mCutTextDialog != null && mCutTextDialog.isShowing()) {
            return;
        }
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialog_remove_speech_text);
        builder.setPositiveButton(R.string.btn_dialog_save,
            (dialog, which) -> {
                dialog.dismiss();

                if (mEditVoiceCallback != null) {
                    mEditVoiceCallback.onSaveCut(mVoiceId, getMergedFilePath(),
                        getSavedMergedFile(),
                        getAsrContent(), getSavedMarkList(), mCutCallback);
                }

                setEnterOrExitEditMode(false);
            });

        builder.setNegativeButton(R.string.Delete_466,
            (dialog, which) -> {
                dialog.dismiss();
                if (mEditVoiceCallback != null) {
                    mEditVoiceCallback.onSaveCut(mVoiceId, getMergedFilePath(),
                        getSavedMergedFile(),
                        getCutOffAsrContent(), getSavedMarkList(), mCutCallback);
                }
                setEnterOrExitEditMode(false);
            });
        mCutTextDialog = builder.create();
        if (!activity.isFinishing()) {
            mCutTextDialog.show();
            DialogUtils.updateDialogButtonColors(activity, mCutTextDialog, false);
        }
    }

    private void exitEditMode() {
        // Leaves edit mode by restoring marks and buttons and deleting temporary files. It copies
        // the snapshot back into mFileInfo and reloads the player, resamples the waveform when a
        // cut was made and runs the exit animation with that result.
        Log.i(TAG, "exit edit mode");
        stopPlayOnly();
        mCurrentState = 3;
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setMarkList(mOriginalTags);
        }
        this.setButtonClickable(true);
        if (mStartPauseView != null && mCompleteLayout != null) {
            refreshButton(mCurrentState);
            Log.i(TAG, "exit edit mode, refresh button: " + mCurrentState);
            mStartPauseView.setLightColors(null);
        }
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.clearDirectoryPassFiles();
        }

        // The comparison must happen before createCurrentFileInfo overwrites mFileInfo; afterwards
        // the two would always match.
        boolean isCutOff = !isSameFileInfo(mFileInfo, mOriginalFileInfo);
        Log.i(TAG, "exit edit mode, is cut off: " + isCutOff);
        createCurrentFileInfo();
        mAudioFile = new File(mFileInfo.getFilePath());
        setWaveformAndExit(mFileInfo.getDuration());
        // Without a cut the existing sampler is reused. After a cut, or without a sampler, a new
        // one is built on the common pool from the restored path.
        if (!isCutOff && mAudioSampler != null) {
            updateWaveformVolumesAndSettings();
        } else {
            CompletableFuture.runAsync(() -> {
                mAudioSampler = AudioSamplers.of(Collections.singletonList(mFileInfo.getFilePath()));
                updateWaveformVolumesAndSettings();
            });
        }

        if (mEditManager != null) {
            mEditManager.startQuitEditModeAnimation(isCutOff);
        }
        Log.i(TAG, "exit edit mode, show contented:" + isShowContented);
    }

    private void updateWaveformVolumesAndSettings() {
        if (mWaveformPlayingView != null) {
            mWaveformPlayingView.setVolumes(mAudioSampler);
        }
        if (mAudioSettingsManager != null && mWaveformPlayingView != null) {
            mAudioSettingsManager.setAudioParams(mVoiceId, mFileInfo, mWaveformPlayingView.getVolumes(),
                mWaveformPlayingView.getVolumeFrameTime());
        }
    }

    /**
     * 裁切完成回调
     */
    private final AudioCutListener mAudioCutListener = new AudioCutListener() {
        // Cut completion callback. A null manager ends it silently, and a null fileInfo means
        // failure and posts the cut-failed toast. On success the cursor is moved to
        // mRemainingPosition, the new file and pieces are installed and saving is enabled.
        @Override
        public void onAudioCut(String filePath, FileInfo fileInfo,
            List<AudioSplitMergedFileInfo> splitFileList) {
            Log.i(TAG, "onCompletion");
            if (mAudioSettingsManager == null) {
                return;
            }
            if (fileInfo == null) {
                Log.e(TAG, "cut completion , but file is null.");
                MainHandler.post(() -> {
                    if (mContext != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.cut_failed), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            mCurrentPosition = mRemainingPosition;
            Log.i(TAG, "current play time is: " + mCurrentPosition);
            mFileInfo = fileInfo;
            // The new pieces go to the edit card, so a later save sends the latest split list.
            mEditBtnCardView.setMergedFileList(splitFileList);
            onAudioEditCompletion();
            MainHandler.post(() -> {
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.tailored), Toast.LENGTH_SHORT)
                        .show();
                }
                // Saving becomes possible only after at least one successful cut.
                updateToolbarSaveEnable(true);
            });
        }
    };

    /**
     * 裁切完成后刷新播放界面
     */
    private void onAudioEditCompletion() {
        // Runs only while the playing view is visible. It loads the cut file into the player,
        // updates the duration and file, resamples the volumes and reenters editor mode so further
        // cuts work on the new file.
        if (mWaveformPlayingView != null && mWaveformPlayingView.getVisibility() == VISIBLE) {
            if (mFileInfo != null) {
                setAudioFile(new File(mFileInfo.getFilePath()));
                mAudioPlayerController.setAudioFile(mAudioFile.getPath());
                mAudioPlayerController.prepare();
                setRecordTime(mFileInfo.getDuration());
                setWaveformVolumes();
                mWaveformPlayingView.enterEditorMode();
            }
        }
    }

    public void setRecordingIfRecording() {
        // Enables the buttons and shows the recording view with the current layout mode. The state
        // becomes 5 even if the recording view is missing.
        setButtonClickable(true);
        if (mWaveformRecoringView != null) {
            boolean isEditModeShow
                = isEditMode() || !isShowContented || mIsShowEmptyCard;
            updateSurfaceViewShowStatus(mWaveformRecoringView, isEditModeShow);
            mWaveformRecoringView.setVisibility(VISIBLE);
        }
        mCurrentState = 5;
        updateUiWithPlayingState(mCurrentState);
    }

    public void setPlayingViewByPlayer(File file, IAudioPlayer audioPlayer) {
        // Shows the playing view and wires the buttons. A null file or null player only zeroes the
        // duration. Otherwise the player is stored and the file info, duration and waveform are
        // rebuilt from the file.
        mWaveformPlayingView.setVisibility(VISIBLE);
        mWaveformRecoringView.setVisibility(GONE);
        this.setButtonClickable(true);
        mStartPauseView.setOnClickListener(this);
        mQuickTagLayout.setOnClickListener(this);
        mCompleteLayout.setOnClickListener(this);
        refreshButton(mCurrentState);
        mStartPauseView.setLightColors(null);
        this.setWaveOrderOnTop(false);
        if (file == null || audioPlayer == null) {
            if (mWaveformPlayingView != null) {
                mWaveformPlayingView.setDuration(0);
            }
        } else {
            setAudioFile(file);
            mAudioPlayerController = audioPlayer;
            if (mAudioSettingsManager != null) {
                mAudioSettingsManager.setAudioPlayer(audioPlayer);
            }
            mWaveformPlayingView.setMediaController(this);
            mFileInfo = createFileInfo(mAudioFile);
            setPlayTime(RecorderUtils.getFileDuration(mAudioFile.getPath()));
            setWaveformVolumes();
            clearWaveAndLrcRowList();
            initWaveformViewTagListCallBack();
        }
        updateSurfaceViewShowStatus(mWaveformPlayingView, isEditMode() || !isShowContented || mIsShowEmptyCard);
    }

    public void setRecordingViewByOther(int currentState) {
        // Shows the recording view with icons for the given state, but mCurrentState itself is not
        // changed here.
        mWaveformPlayingView.setVisibility(GONE);
        mWaveformRecoringView.setVisibility(VISIBLE);
        mWaveformRecoringView.setExplainText(" ");
        this.setWaveOrderOnTop(false);
        mStartPauseView.setOnClickListener(this);
        mQuickTagLayout.setOnClickListener(this);
        mCompleteLayout.setOnClickListener(this);
        refreshButton(currentState);
        mStartPauseView.setLightColors(null);
        RecordController.getInstance().setContext(mContext);
        mRecordController = RecordController.getInstance();
        updateSurfaceViewShowStatus(mWaveformRecoringView, isEditMode() || !isShowContented || mIsShowEmptyCard);
    }

    @Override
    public void showContentVisible(boolean isVisible) {
        // Forwards content visibility to the voice card.
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.showContentVisible(isVisible);
        }
    }

    /**
     * 启动开始录音
     */
    public void startVoiceLayoutRecord() {
        // ASR is on only when the render config supports it and the network may be used. The card
        // starts recording and its height follows the ASR display name. If the network is allowed,
        // the empty card is dropped and the card expands if content is hidden.
        if (mVoiceLayoutPlay != null) {
            boolean captionSwitch = mRenderConfig != null && mRenderConfig.isSupportAsrAbility();
            mVoiceLayoutPlay.updateAsrStatus(
                captionSwitch && NetWorkUtils.isAllowConnectNetwork(mContext), true);
            mVoiceLayoutPlay.updateOfflineStatus(false);
            mVoiceLayoutPlay.startRecord();
            mVoiceLayoutPlay.updateRecordStatus(true);
            this.updateVoiceLayoutHeight(mVoiceLayoutPlay.getAsrDisplayName());
            if (NetWorkUtils.isAllowConnectNetwork(mContext) && mIsShowEmptyCard) {
                mIsShowEmptyCard = false;
                if (!isShowContented) {
                    startCardAnimation(true, 1F, null);
                }
            }
        }
    }

    public void stopVoiceLayoutRecord() {
        // Switches the card to offline mode, stops its recording and resets its height with an
        // empty type.
        if (mVoiceLayoutPlay != null) {
            mVoiceLayoutPlay.updateAsrStatus(false, false);
            mVoiceLayoutPlay.updateOfflineStatus(true);
            mVoiceLayoutPlay.stopRecord();
            mVoiceLayoutPlay.updateRecordStatus(false);
            this.updateVoiceLayoutHeight("");
        }
    }

    /**
     * Static so it holds no hidden reference to the layout. It holds only a weak one, which lets
     * the layout be collected while the scroll view still has the listener.
     */
    public static class RecordLayoutChangeListener implements View.OnLayoutChangeListener {
        public WeakReference<AudioWaveLayout> mReference;

        public RecordLayoutChangeListener(AudioWaveLayout audioWaveLayout) {
            this.mReference = new WeakReference<>(audioWaveLayout);
        }

        @Override
        public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
            // Unchanged bounds and edit transitions are skipped. A collected layout also ends the
            // call; otherwise the card's maximum height is recomputed.
            if (oldBottom == bottom && top == oldTop && left == oldLeft && oldRight == right) {
                return;
            }
            if (mReference == null || isEnterOrExitEditMode) {
                return;
            }
            AudioWaveLayout waveLayout = mReference.get();
            if (waveLayout == null) {
                return;
            }
            waveLayout.setVoiceLayoutMaxHeight();
        }
    }

    /**
     * Implemented by the host. This layout reports play intents through it and reads the position
     * and playing state from it.
     */
    public interface OnPlayStateChangeListener {
        /**
         * onPlayStarted:
         *
         * @param fPercent : play percent
         * @descrption Callback for audio play start
         */
        void onPlayStarted(float fPercent);

        /**
         * onPlayPaused
         *
         * @descrption Callback for audio play pause
         */
        void onPlayPaused();

        /**
         * onPlayStopped
         *
         * @descrption Callback for audio play stop
         */
        void onPlayStopped();

        /**
         * onPlayCompleted
         *
         * @descrption Callback for audio play complete
         */
        void onPlayCompleted();

        /**
         * onPlayProgressUpdateToJS
         *
         * @param nMilSecond 进度
         */
        void onPlayProgressUpdateToJS(long nMilSecond);

        /**
         * Read by position(), which clamps it to the file duration.
         */
        long getCurrentPosition();

        /**
         * isPlaying
         *
         * @descrption Get if the audio is playing(true) or not(false)
         * @return : If the audio is playing(true) or not(false)
         */
        boolean isPlaying();

        /**
         * Called on a start tap before startPlaying sends onPlayStarted.
         */
        void onStartPlayView();
    }

    /**
     * Implemented by the host to follow recording. onRecordStarted is also called when the
     * recording limit blocks a start.
     */
    public interface OnRecordStateChangeListener {
        /**
         * onRecordStarted:
         *
         * @descrption Callback for audio record start
         */
        void onRecordStarted();

        /**
         * onRecordPaused
         *
         * @descrption Callback for audio record pause
         */
        void onRecordPaused();

        /**
         * onRecordStopped
         *
         * @descrption Callback for audio record stop
         */
        void onRecordStopped();
    }

    /**
     * 编辑保存的回调
     */
    public interface VoiceCutCallback {
        /**
         * Given to onSaveCut by both save paths; this layout's onCutComplete does nothing.
         */
        void onCutComplete();

        void onSaveComplete();

        void onSaveFail(int message);
    }

    public interface OnExitHalfCompleteCallback {
        void onComplete(boolean mode);
    }

    /**
     * A null fileInfo is the failure signal handled by mAudioCutListener. The other arguments are
     * used only on success.
     */
    public interface AudioCutListener {
        void onAudioCut(String fileShareUrl, FileInfo fileInfo, List<AudioSplitMergedFileInfo> splitFileList);
    }

    /**
     * Implemented by the host for the toolbar. onMoreButtonClick receives the id given to
     * initWaveLayoutToolBar.
     */
    public interface WaveToolBarLock {
        void onClickBackIcon();

        void onMoreButtonClick(String id);
    }
}

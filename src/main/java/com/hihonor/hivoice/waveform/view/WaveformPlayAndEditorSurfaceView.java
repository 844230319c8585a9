/*
 * Draws a recording's waveform on a surface view and turns touch input into playback seeking,
 * inertial scrolling, pinch zoom, a vertical drag that expands or collapses the parent panel, and
 * an editor mode with two trim handles. dispatchTouchEvent routes each event to the editor-mode
 * handlers first and falls back to the horizontal or vertical move handlers. Those update shared
 * state (cursor time, handle times, editor scroll offset, scale) and then call drawWave, while the
 * onDrawWave, drawWaveform, drawTags and drawExplainText overrides add the editor layers. An
 * optional MediaController supplied by the host is kept in step through seek, pause and position
 * calls. Inertia frames and volume refreshes run as delayed UI messages in handleUiMessage, and
 * accessibility is served by virtual views whose bounds come from getRectInParent.
 */
package com.hihonor.hivoice.waveform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.audio.edit.tag.TagRepo;
import com.hihonor.hivoice.audio.edit.util.TagUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.TagCallback;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.sample.AudioSampler;
import com.hihonor.hivoice.waveform.utils.MathCompute;
import com.hihonor.hivoice.waveform.utils.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.TimeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 控制录音波形展示以及交互逻辑
 */
public class WaveformPlayAndEditorSurfaceView extends WaveformBaseSurfaceView
        implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "WaveformPlayAndEditorSurfaceView";

    /**
     * Smallest gap kept between the start and end handle times; every handle drag clamps against
     * it.
     */
    private static final int MIN_TIME_SPACE = 1000;

    /**
     * If playback starts within this distance of mDuration, onChange rewinds the cursor to 0
     * before drawing.
     */
    private static final int MIN_PLAY_TIME = 100;

    /**
     * Bound for the inertia deceleration, applied symmetrically as [-0.001, 0.001].
     */
    private static final double MAX_ACCELERATION_VALUE = 0.001;

    /**
     * Release speed, in pixels per millisecond, that a horizontal drag must exceed to start an
     * inertial scroll.
     */
    private static final double MIN_SPEED = 0.5;

    /**
     * Divisor turning release speed into deceleration: a speed of 1.6 gives 0.005, which is then
     * clamped to MAX_ACCELERATION_VALUE.
     */
    private static final double MIN_ACCELERATION_ANIM_TIME = 320;

    private static final int INVALID_TIME = -1;

    /**
     * Length of the SuspensionAnimation in milliseconds, as passed to Animation.setDuration.
     */
    private static final long ANIMATION_DURATION = 280;

    /**
     * Added to 1/scale before truncating to an int in showScale, so scale 0.3 gives 3.33 + 0.8 =
     * 4.13 and a time scale of 4.
     */
    private static final float SCALE_OFFSET = 0.8f;

    /**
     * General factor of two, used both to halve widths into radii and to double margins.
     */
    private static final int DIAMETER_RADIUS_SCALE = 2;

    /**
     * UI message ids: one frame of inertial scrolling, and the periodic time refresh while volumes
     * are sampled.
     */
    private static final int INERTIA_ANIM = 2001;

    private static final int UPDATE_VOLUMES = 2002;

    /**
     * Pixel distance a finger must move from its down point before drags act; editor taps must
     * also stay within it.
     */
    private static final int MIN_DISTANCE = 10;

    /**
     * Minimum interval in milliseconds between refreshes of the speed sample (mLastTime,
     * mLastMoveX) used to measure release speed.
     */
    private static final int MIN_MOVE_TIME = 200;

    /**
     * Extra pixels added to handle hit rectangles, INSIDE on the side facing the other handle and
     * OUTSIDE on the far side.
     */
    private static final int RECT_AREA_LENGTH_INSIDE = 2;

    private static final int RECT_AREA_LENGTH_OUTSIDE = 1;

    /**
     * More than this many rapid releases in a row boost inertia speed; also the factor two in the
     * stop test of drawInertiaAnim.
     */
    private static final int MAX_SPEED_TIMES = 2;

    /**
     * A release within 800 ms of the previous one counts as consecutive for the speed boost.
     */
    private static final int SPEED_SEEK_TIME = 800;

    /**
     * Delay in milliseconds between inertia frames once scrolling has started.
     */
    private static final long ANIMATION_REFRESH_RATE = 5;

    private static final int REFRESH_HIGHLIGHT_TIME = 300;

    /**
     * Accessibility virtual view ids; they must stay distinct from each other and from the 128 id
     * used for the dragged handle.
     */
    private static final int VIRTUAL_ID_CUT_OUT_START_TIME = 100110;

    private static final int VIRTUAL_ID_CUT_OUT_END_TIME = 100112;

    private static final int VIRTUAL_ID_PLAYED_DURATION = 100113;

    private static final int VIRTUAL_ID_CUT_OUT_DURATION = 100114;

    private static final int VIRTUAL_ID_PLAY_TIME = 100111;

    /**
     * An editor-mode tap moves the cursor only if it is released within this many milliseconds of
     * the down event.
     */
    private static final int MIN_TOUCH_TIME = 300;

    /**
     * Divisor for the largest parent top margin, so a vertical drag can push the panel down by at
     * most a third of the window height.
     */
    private static final int ZOOM_MAX_TOP_MARGIN = 3;

    /**
     * Values of mTouchMode; EDITOR_SCALE is set when a pinch begins, so handle and cursor drags
     * fall through to their default branch.
     */
    private static final int EDITOR_SCALE = 6;

    private static final int NONE_SELECTED = 0;

    private static final int START_HANDLE_SELECTED = 1;

    private static final int END_HANDLE_SELECTED = 2;

    private static final int CURSOR_SELECTED = 3;

    private static final int MOVE_HORIZONTAL = 4;

    private static final int MOVE_VERTICAL = 5;

    /**
     * Fill for the area between the trim handles, a copy of mTagPaint given its own alpha.
     */
    private Paint mHandleBackPaint;

    /**
     * Paint for the short vertical divider between the two explain texts in editor mode.
     */
    private Paint mSplitLinePaint;

    /**
     * Text alignments for the explain texts, swapped for right-to-left layouts in surfaceChanged.
     */
    private Paint.Align mAlignStart;

    private Paint.Align mAlignEnd;

    /**
     * Paint for the handle time labels; its colour is switched per handle depending on which one
     * is being dragged.
     */
    private Paint mHandleTimePaint;

    /**
     * Current gesture kind; the up handlers reset it to NONE_SELECTED.
     */
    private int mTouchMode = NONE_SELECTED;

    /**
     * Vertical drags below the waveform act only while this is true; enterEditorMode clears it.
     */
    private boolean mIsEnableFullScreen = false;

    /**
     * Trim range, kept within 0 to mDuration and at least MIN_TIME_SPACE apart by the drag
     * handlers.
     */
    private long mStartHandleTime;

    private long mEndHandleTime;

    /**
     * File size from setFile, passed with the handle times to RecorderUtils.getCutMemory for the
     * second explain text.
     */
    private long mFileLength;

    /**
     * Screen X of the handles, recomputed from their times by handleCursorTime on each editor-mode
     * drawWave.
     */
    private float mStartHandleX;

    private float mEndHandleX;

    /**
     * Left margin of the visible editor window: the scroll offset minus the leading blank width.
     */
    private float mStartX;

    /**
     * Raw positions from the previous event; the difference to the current event is the per-event
     * move length.
     */
    private float mMoveX;

    private float mMoveY;

    /**
     * Raw position at ACTION_DOWN, used for the slop and MIN_DISTANCE tests.
     */
    private float mDownX;

    private float mDownY;

    /**
     * Position and time of the last speed sample; mLastTime of 0 means no sample, and then the up
     * handler skips seeking and inertia.
     */
    private float mLastMoveX;

    private long mLastTime;

    /**
     * Cursor time an inertial scroll starts from outside editor mode; each frame offsets from it
     * rather than accumulating.
     */
    private long mStartAnimTime;

    /**
     * Wall-clock start of the current inertial scroll, used to compute elapsed time per frame.
     */
    private long mLasInertiaAnimTime;

    /**
     * Release speed in pixels per millisecond and its clamped deceleration, both with the sign of
     * the finger movement.
     */
    private double mSpeed;

    private double mAcceleration;

    /**
     * Time of the previous horizontal release and the count of consecutive quick releases.
     */
    private long mLastSeekTime;

    private int mSpeedTimes = 0;

    /**
     * Latched true once the finger leaves the system touch slop; a release without it is treated
     * as a click.
     */
    private boolean isDragging;

    private int mTouchSlop;

    /**
     * Voice marks drawn on the waveform; the copy-on-write list lets drawTags iterate a snapshot
     * even if marks change meanwhile.
     */
    public List<VoiceMarkEntity> mTags = new CopyOnWriteArrayList<>();

    private MediaController mMediaController;

    /**
     * Tag-snapped X at editor-mode down and at the last editor-mode move.
     */
    private float mDownEditorMode;

    private float mMoveEditorMode;

    /**
     * Editor scroll offset at the start of an inertial scroll in editor mode.
     */
    private float mStartEditorModeMoveX;

    /**
     * Horizontal scroll of the editor waveform, kept within [0, maxMoveX] by setEditorModeMoveX.
     */
    private float mEditorModeMoveX = 0;

    /**
     * 是否处于波形编辑模式
     */
    public volatile boolean mIsEditorMode = false;

    /**
     * Time of the editor-mode down event, used for the tap test on release.
     */
    private long mDownTime;

    /**
     * Blank width before the waveform in editor mode; counted twice in the scroll limit and the
     * fit-to-window scale.
     */
    private int mBlankDefaultWidth;

    private String mFileName;

    /**
     * Second explain text in editor mode; it keeps its previous value when getCutMemory returns an
     * empty string.
     */
    private String mExplainText2;

    /**
     * Formatted mDuration, cached by setDuration and shown as the explain text outside editor
     * mode.
     */
    private String mDurationText;

    /**
     * Told the cursor time on each drawTags call that has marks.
     */
    private TagUtils.TagListCallBack mTagListCallBack = null;

    /**
     * Pinch detector, fed only in editor mode and only when TalkBack mode is off.
     */
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Paint for the zoom percentage drawn during a pinch.
     */
    private Paint mPercentPaint;

    /**
     * Baseline that vertically centres the zoom percentage on the waveform area.
     */
    private float mTextCenterVerticalBaselineY;

    /**
     * Created on first use and reused for each expand or collapse.
     */
    private SuspensionAnimation mSuspensionAnimation;

    /**
     * Formats the scale as a whole percentage, e.g. 0.25 as "25%".
     */
    private final DecimalFormat mPercentFormat = new DecimalFormat("####0%");

    /**
     * Limits for the parent top margin during vertical drags: up to a third of the height down,
     * and up to one pixel short of the full height up.
     */
    private int mMaxTopMargin;

    private int mMinTopMargin;

    /**
     * While true, each UPDATE_VOLUMES message reposts itself every 16 ms.
     */
    private boolean mIsUpdateVolumes = false;

    /**
     * Request to enter editor mode once the surface has a size; surfaceChanged consumes it.
     */
    private boolean mIsQuickEditMode = false;

    /**
     * Gap between the centre line and each of the two editor explain texts.
     */
    private float mCenterPadding;

    // 是否当前为RTL布局
    private boolean mIsLayoutRtl = false;

    /**
     * Virtual view last reported as hovered, or -1 when none.
     */
    private int mLastHoveredChildVirtualViewId = -1;

    /**
     * When true, pinch zoom is ignored in editor mode and handleTalkBackWithAction logs actions.
     */
    private boolean mIsTalkBackMode = false;

    /**
     * Height of the divider drawn between the editor explain texts.
     */
    private float mSplitLineLength;

    /**
     * Progress listener passed to the sampler, created on the first setVolumes call.
     */
    private SampleProgressListener mSampleProgressListener;

    private long mCurrentTimeMillis;

    /**
     * Which handle the 128 virtual id refers to: true for the start handle, false for the end
     * handle.
     */
    private boolean mIsStartMove = false;

    private TagCallback mTagCallback = null;

    /**
     * 是否在surfaceView最上层显示
     */
    public boolean mIsZOrderOnTop = true;

    /**
     * While not -1, setScanningState writes here instead of mScanningState.
     */
    private int mScanningStateForAnimator = -1;

    private Context mContext;

    public WaveformPlayAndEditorSurfaceView(Context context) {
        super(context);
        mContext = context;
        // init copies paints set up by the base class, so it must run after the super constructor.
        init();
    }

    public WaveformPlayAndEditorSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WaveformPlayAndEditorSurfaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mBlankDefaultWidth = getResources()
                .getDimensionPixelSize(R.dimen.wave_view_offset_start);
        mTimerExplainTextNormalSize = getResources()
                .getDimensionPixelOffset(R.dimen.record_duration_explain_size);
        mTimerExplainTextSize = mTimerExplainTextNormalSize;
        mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
        // A copy, so the alpha set next does not change how tags are drawn.
        mHandleBackPaint = new Paint(mTagPaint);

        // Alpha out of 255 for the trimmed-range fill, stronger in night mode.
        mHandleBackPaint.setAlpha(RecorderUtils.isNightMode(getContext()) ? 97 : 26);

        // A copy, so recolouring handle labels leaves the graduation labels unchanged.
        mHandleTimePaint = new Paint(mGraduationTimePaint);
        final int textSize = getResources().getDimensionPixelSize(R.dimen.wave_view_scale_text_size);
        mPercentPaint = new Paint(mTimerTextPaint);
        mPercentPaint.setTextSize(textSize);
        mCenterPadding = getResources()
                .getDimensionPixelOffset(R.dimen.padding_m);
        // 在构造方法中初始化放缩手势监听
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Touch slop used by dispatchTouchEvent to decide when a touch becomes a drag.
        mTouchSlop = viewConfiguration.getScaledTouchSlop();

        // 分隔线
        mSplitLinePaint = new Paint();
        mSplitLinePaint.setStrokeWidth(1f);
        mSplitLinePaint.setColor(mGraduationLineColor);
        mSplitLinePaint.setStyle(Paint.Style.STROKE);
        Paint.FontMetrics fontMetrics = mTimerExplainTextPaint.getFontMetrics();
        // The absolute sum of ascent and descent; for example ascent -30 and descent 8 give a 22
        // px divider.
        mSplitLineLength = Math.abs(fontMetrics.ascent + fontMetrics.descent);

        // Supplies the virtual accessibility nodes for handles, cursor and duration texts.
        setAccessibilityDelegate(new PlaybackDelegateImpl());
    }

    /**
     * Enables TalkBack behaviour: pinch zoom is skipped and handle actions are logged.
     */
    public void initTalkBackData(boolean isTalkBackMode) {
        mIsTalkBackMode = isTalkBackMode;
    }

    /**
     * Reacts to player notifications keyed by string; unknown keys are ignored.
     */
    @Override
    public void onChange(String key, Object o) {
        switch (key) {
            case "refresh_invalidate":
                long curTime = -1;
                if (o instanceof Long) {
                    curTime = (Long) o;
                }
                // A non-negative Long stops cursor animation unless editor mode is on and the time
                // lies outside the handles; a null payload, as from updateMarkOnChange, only
                // redraws.
                if (curTime >= 0) {
                    if (!mIsEditorMode || (mEndHandleTime >= curTime && mStartHandleTime <= curTime)) {
                        stopDrawing();
                    }
                }

                if (mScanningState == SCANNING_STATE_IDLE) {
                    drawWave();
                }
                break;
            case "play_on_pause":
                pause();
                break;
            case "play_on_stop":
                stop();
                break;
            case "play_on_start":
                // With duration 60000 a cursor at 59950 exceeds 59900, so playback restarts from 0
                // through this class's startDrawing, which seeks; otherwise the base startDrawing
                // runs without a seek.
                if (mCursorTime > (mDuration - MIN_PLAY_TIME) && null != mMediaController) {
                    mCursorTime = 0;
                    startDrawing();
                } else {
                    super.startDrawing();
                }
                break;
            case "play_on_reset":
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * Turns a sample bit depth into the largest signed sample value, e.g. 16 bits gives 32767;
     * zero or negative depths are ignored.
     */
    public void setVolumeMax(int bit) {
        if (bit > 0) {
            mVolumeMax = (1 << (bit - 1)) - 1;
        }
    }

    /**
     * Also caches the formatted duration for the normal explain text.
     */
    @Override
    public void setDuration(long duration) {
        LogUtils.logInfo(TAG, "setDuration : " + duration);
        mDuration = duration;
        mDurationText = TimeUtils.getTimeText(mDuration, true);
    }

    /**
     * After the base recalculation, stores the full-duration margin, which setEditorModeMoveX uses
     * as its scroll limit.
     */
    @Override
    public void calcInit() {
        super.calcInit();
        mDurationMaxX = time2Margin(mDuration);
    }

    /**
     * Samples the audio at mVolumeFrameTime and stores the result as the volume data; a null
     * sampler is logged and ignored.
     */
    @Override
    public void setVolumes(AudioSampler audioSampler) {
        if (audioSampler == null) {
            LogUtils.logError(TAG, "AudioSampler is null");
            return;
        }
        if (mSampleProgressListener == null) {
            mSampleProgressListener = new SampleProgressListener(this);
        }
        // Set before sampling so the UPDATE_VOLUMES loop keeps running; an exception from the
        // sampler clears it again.
        mIsUpdateVolumes = true;
        try {
            mVolumes = audioSampler.setSamplePeriod(mVolumeFrameTime).sample(mSampleProgressListener);

            // 播放切换声纹编辑模式的时候不需要走这步
            if (!mIsEditorModeAnimator) {
                drawWave();
            }
        } catch (Exception r) {
            mIsUpdateVolumes = false;
            LogUtils.logError(TAG, "setVolumes exception: " + r);
        }
    }

    /**
     * Handles this class's own messages and passes the rest to the base class.
     */
    @Override
    public void handleUiMessage(Message msg) {
        // An INERTIA_ANIM message arriving while not idle falls to the base handler, so no inertia
        // frame is drawn.
        if (msg.what == INERTIA_ANIM && mScanningState == SCANNING_STATE_IDLE) {
            drawInertiaAnim();
        } else if (msg.what == UPDATE_VOLUMES) {
            // The time display is redrawn only when idle and no inertia or update-info message is
            // pending.
            if (mScanningState == SCANNING_STATE_IDLE
                    && !hasMsg(INERTIA_ANIM) && !hasMsg(MSG_UPDATE_INFO)) {
                drawTime();
            }
            if (mIsUpdateVolumes) {
                postUiMsgDelay(UPDATE_VOLUMES, 16L);
            }
        } else {
            super.handleUiMessage(msg);
        }
    }

    /**
     * Scales by the gesture factor, clamped to [mMinScale, 1], keeping the content under the
     * previous span X fixed on screen.
     */
    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        float scale = MathCompute.regionValue(mCurrentScale * detector.getScaleFactor(), mMinScale, 1);
        float spanX = detector.getPreviousSpanX();
        // With scroll 100, span 200 and scale going from 0.5 to 1.0, the new scroll is (100 + 200)
        // × 2 − 200 = 400.
        setEditorModeMoveX((mEditorModeMoveX + spanX) * scale / mCurrentScale - spanX);
        mCurrentScale = scale;
        if (mCurrentScale <= 0) {
            mCurrentScale = 1;
        }
        showScale();
        return true;
    }

    /**
     * Remembers the scale at pinch start and marks the gesture as scaling.
     */
    @Override
    public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
        mLastScale = mCurrentScale;
        mTouchMode = EDITOR_SCALE;
        return true;
    }

    /**
     * Restarts drawing, which in editor mode moves a cursor outside the handles back to the start
     * handle and seeks the player.
     */
    @Override
    public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        startDrawing();
    }

    /**
     * Places the surface below the window and makes it translucent, recording that in
     * mIsZOrderOnTop.
     */
    @Override
    public void initHolder() {
        if (getHolder() != null) {
            mIsZOrderOnTop = false;
            setZOrderOnTop(false);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    /**
     * Recomputes layout-dependent values once the surface has a size, then applies a pending
     * quick-edit request.
     */
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        if (mContext == null) {
            Log.e(TAG, "surfaceChanged: mContext is null, aborting");
            return;
        }
        if (mPercentPaint == null) {
            Log.e(TAG, "surfaceChanged: mPercentPaint is null, aborting");
            return;
        }

        boolean isRtl = RecorderUtils.isLayoutRtl(mContext);

        mIsLayoutRtl = isRtl;

        mAlignStart = mIsLayoutRtl ? Paint.Align.RIGHT : Paint.Align.LEFT;
        mAlignEnd = mIsLayoutRtl ? Paint.Align.LEFT : Paint.Align.RIGHT;

        if (mWindowHeight <= 0) {
            Log.e(TAG, "surfaceChanged: mWindowHeight is invalid: " + mWindowHeight);
            return;
        }
        // With a 600 px window the parent margin may range from -599 to 200.
        mMaxTopMargin = mWindowHeight / ZOOM_MAX_TOP_MARGIN;
        mMinTopMargin = -mWindowHeight + 1;

        // 保证竖直居中显示
        Paint.FontMetrics fontMetrics = mPercentPaint == null ? null : mPercentPaint.getFontMetrics();
        if (fontMetrics == null) {
            Log.e(TAG, "surfaceChanged: FontMetrics is null, aborting");
            return;
        }
        // Centres the text box on the waveform area: with top 0, bottom 200, no padding, ascent
        // -30 and descent 8 the baseline is (200 + 22) / 2 = 111.
        float centerVerticalBaselineY = (mWaveformBottom + mWaveformTop + mViewTopPadding
                - fontMetrics.descent - fontMetrics.ascent) / 2;
        mTextCenterVerticalBaselineY = centerVerticalBaselineY;
        if (mIsQuickEditMode && !mIsEditorMode) {
            mIsQuickEditMode = false;
            enterEditorMode();
        }
    }

    /**
     * Derives the integer time scale and the width scale from mCurrentScale, then recalculates
     * geometry and redraws at the player position.
     */
    private void showScale() {
        if (mCurrentScale <= 0) {
            mCurrentScale = 1;
        }
        float scale = 1 / mCurrentScale + SCALE_OFFSET;
        // Scale 0.25 gives int(4 + 0.8) = 4 and a width scale of 1.0; scale 0.3 gives 4 and 1.2.
        mWidthScale = mCurrentScale * (mTimeScale = (int) scale);
        calcInit();
        drawCursorTimeWave();
    }

    /**
     * Draws the zoom percentage centred on the waveform only while a pinch is in progress.
     */
    private void drawScaleText(Canvas canvas) {
        if (mScaleGestureDetector != null && !mScaleGestureDetector.isInProgress()) {
            return;
        }
        canvas.drawText(mPercentFormat.format(mCurrentScale), mWindowHalfWidth, mTextCenterVerticalBaselineY,
                mPercentPaint);
    }

    /**
     * In editor mode, derives the left edge time from the scroll offset, pulls the player
     * position, clamps the cursor into the handles, then draws.
     */
    @Override
    public void drawWave() {
        if (mIsEditorMode) {
            mStartX = mEditorModeMoveX - mBlankDefaultWidth;
            mWaveformLeftTime = margin2Time(mStartX);
            updateDrawingTime();
            handleCursorTime();
            drawTime();
        } else {
            super.drawWave();
        }
    }

    @Override
    public void onDrawWave(Canvas canvas) {
        super.onDrawWave(canvas);
        if (mIsEditorMode) {
            drawHandle(canvas);
            drawScaleText(canvas);
        }
    }

    /**
     * Keeps the cursor inside the trim range and sets mCursorX to match.
     */
    private void handleCursorTime() {
        mStartHandleX = time2X(mStartHandleTime);
        mEndHandleX = time2X(mEndHandleTime);
        mCursorX = 0f;
        // With handles 2000 to 8000 and cursor 1500, the cursor snaps to 2000, drawing stops, and
        // an idle player is seeked there unless a touch is active.
        if (mStartHandleTime >= mCursorTime) {
            mCursorX = mStartHandleX;
            if (mStartHandleTime > mCursorTime) {
                stopDrawing();
            }
            if (mTouchMode == NONE_SELECTED && null != mMediaController && !mMediaController.isPlaying()) {
                mMediaController.seek(mStartHandleTime);
            }
            mCursorTime = mStartHandleTime;
        } else if (mEndHandleTime > mCursorTime) {
            mCursorX = time2X(mCursorTime);
        } else {
            mCursorX = mEndHandleX;
            if (mEndHandleTime < mCursorTime) {
                stopDrawing();
            }
            if (null != mMediaController) {
                mMediaController.pause();
                if (!mMediaController.isPlaying()) {
                    mMediaController.seek(mEndHandleTime);
                }
            }
            mCursorTime = mEndHandleTime;
        }
    }

    /**
     * Draws the full-height handle lines, their rounded grips offset from the lines by
     * mHandleSpaceWidth times mDir, the handle times, and the fill between them.
     */
    private void drawHandle(Canvas canvas) {
        if (mHandleTimePaint != null) {
            // The label of the handle being dragged uses mHandleTimeColor, the other one
            // mHandleTimeStillColor.
            mHandleTimePaint.setColor(
                    mTouchMode == START_HANDLE_SELECTED ? mHandleTimeColor : mHandleTimeStillColor);
        }
        mHandlePaint.setColor(mLongHandleColor);
        canvas.drawLine(mStartHandleX, mWaveformTop + mViewTopPadding,
                mStartHandleX, mWaveformBottom, mHandlePaint);
        canvas.drawLine(mEndHandleX, mWaveformTop + mViewTopPadding,
                mEndHandleX, mWaveformBottom, mHandlePaint);
        mHandlePaint.setColor(mHandleColor);
        float startHandleAreaX = mStartHandleX - mHandleSpaceWidth * mDir;
        canvas.drawRoundRect(
                startHandleAreaX - mHandleLineHalfWidth, mWaveformCenterY - mHandleLineHalfHeight,
                startHandleAreaX + mHandleLineHalfWidth, mWaveformCenterY + mHandleLineHalfHeight,
                mHandleLineHalfWidth, mHandleLineHalfWidth,
                mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mStartHandleTime, false), mStartHandleX,
                mGraduationTimeHeight + mViewTopPadding, mHandleTimePaint);
        if (mHandleTimePaint != null) {
            mHandleTimePaint.setColor(
                    mTouchMode == END_HANDLE_SELECTED ? mHandleTimeColor : mHandleTimeStillColor);
        }
        float endHandleAreaX = mEndHandleX + mHandleSpaceWidth * mDir;
        canvas.drawRoundRect(
                endHandleAreaX - mHandleLineHalfWidth, mWaveformCenterY - mHandleLineHalfHeight,
                endHandleAreaX + mHandleLineHalfWidth, mWaveformCenterY + mHandleLineHalfHeight,
                mHandleLineHalfWidth, mHandleLineHalfWidth,
                mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mEndHandleTime, false), mEndHandleX,
                mGraduationTimeHeight + mViewTopPadding, mHandleTimePaint);

        // 绘制半透明背景
        canvas.drawRect(mStartHandleX, mPaddingTop + mViewTopPadding, mEndHandleX, mWaveformBottom,
                mHandleBackPaint);
    }

    /**
     * Sets the cursor directly, without the range clamp or the player notification that
     * setCursorTime does.
     */
    public void setCurrentTime(long time) {
        mCursorTime = time;
    }

    /**
     * Only logs the time; callers assign the handle field themselves inside the argument
     * expression.
     */
    private void setStartHandleTime(long time) {
        LogUtils.logInfo(TAG, "setStartHandleTime: " + time);
    }

    private void setEndHandleTime(long time) {
        LogUtils.logInfo(TAG, "setEndHandleTime: " + time);
    }

    /**
     * Clamps the time into [0, mDuration] and returns false when clamping occurred, without
     * telling the player in that case.
     */
    private boolean setCursorTime(long time) {
        // With duration 60000, time 61000 sets the cursor to 60000 and returns false; when
        // mDuration is 0 only the lower bound applies.
        if (mDuration > 0 && time > mDuration) {
            mCursorTime = mDuration;
            return false;
        }
        if (time < 0) {
            mCursorTime = 0;
            return false;
        }
        if (null != mMediaController) {
            mMediaController.setCursorTime(time);
        }
        mCursorTime = time;
        return true;
    }

    /**
     * Clamps the editor scroll to [0, full content width plus both blanks minus the window width]
     * and returns false when clamped.
     */
    private boolean setEditorModeMoveX(float moveX) {
        // With content 3000 px, blank 40 and window 1080 the limit is 2000; content narrower than
        // the window gives a negative limit, so the scroll is pinned at 0.
        float maxMoveX = mDurationMaxX + mBlankDefaultWidth * DIAMETER_RADIUS_SCALE - mWindowWidth;
        if (moveX < 0 || maxMoveX < 0) {
            mEditorModeMoveX = 0;
            return false;
        }
        if (moveX > maxMoveX) {
            mEditorModeMoveX = maxMoveX;
            return false;
        }
        mEditorModeMoveX = moveX;
        return true;
    }

    /**
     * Hit-tests hover positions against the virtual view rectangles so accessibility focus follows
     * the finger, only while accessibility is enabled.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        AccessibilityManager accessibilityManager = ContextCompat.getSystemService(mContext,
                AccessibilityManager.class);
        if (accessibilityManager == null || !accessibilityManager.isEnabled() || event == null) {
            // 无障碍未开启时不处理
            return false;
        }
        float eventY = event.getY();
        float eventX = event.getX();
        int hoverChildVirtualViewId;
        AccessibilityNodeProvider nodeProvider = getAccessibilityNodeProvider();
        if (!(nodeProvider instanceof WaveformAccessibilityDelegate.NodeProvider)) {
            // 不规范情况处理
            LogUtils.logWarn(TAG, "dispatchHoverEvent: nodeProvider not instance of NodeProvider");
            return false;
        }

        Rect rectPlayTextInParent = getRectInParent(VIRTUAL_ID_PLAYED_DURATION);
        Rect rectCutOutTextInParent = getRectInParent(VIRTUAL_ID_CUT_OUT_DURATION);
        Rect rectCutOutStartRectInParent = getRectInParent(VIRTUAL_ID_CUT_OUT_START_TIME);
        Rect rectPlayTimeRectInParent = getRectInParent(VIRTUAL_ID_PLAY_TIME);
        Rect rectCutOutEndRectInParent = getRectInParent(VIRTUAL_ID_CUT_OUT_END_TIME);

        // The rectangles are checked in this fixed order and the first match wins.
        if (isInRect(eventY, eventX, rectPlayTextInParent)) {
            hoverChildVirtualViewId = VIRTUAL_ID_PLAYED_DURATION;
        } else if (isInRect(eventY, eventX, rectCutOutTextInParent)) {
            hoverChildVirtualViewId = VIRTUAL_ID_CUT_OUT_DURATION;
        } else if (isInRect(eventY, eventX, rectCutOutStartRectInParent)) {
            // Records which handle is being hovered so the 128 id in getRectInParent resolves to
            // the same handle.
            mIsStartMove = true;
            hoverChildVirtualViewId = VIRTUAL_ID_CUT_OUT_START_TIME;
        } else if (isInRect(eventY, eventX, rectPlayTimeRectInParent)) {
            hoverChildVirtualViewId = VIRTUAL_ID_PLAY_TIME;
        } else if (isInRect(eventY, eventX, rectCutOutEndRectInParent)) {
            mIsStartMove = false;
            hoverChildVirtualViewId = VIRTUAL_ID_CUT_OUT_END_TIME;
        } else {
            // Outside every rectangle the last hovered view receives a hover exit; with none
            // recorded, the base class handles the event unchanged.
            hoverChildVirtualViewId = mLastHoveredChildVirtualViewId;
            if (hoverChildVirtualViewId == -1) {
                return super.dispatchHoverEvent(event);
            }
            // The action is rewritten on the event itself, so the base dispatch below also sees a
            // hover exit.
            event.setAction(MotionEvent.ACTION_HOVER_EXIT);
        }
        handleMotionEvent(event, hoverChildVirtualViewId, (WaveformAccessibilityDelegate.NodeProvider) nodeProvider);
        return super.dispatchHoverEvent(event);
    }

    /**
     * Builds a square of side mTagTextWidth centred on the mark's X and ending at mLineTop, the
     * same box getTouchedRawX hit-tests.
     */
    @Nullable
    private Rect getMaskRect(VoiceMarkEntity markEntity) {
        if (markEntity == null) {
            return null;
        }
        int markerX = (int) time2X((long) markEntity.getAbsoluteTime());
        Rect rect = new Rect();
        int halfTagTextWidth = mTagTextWidth / DIAMETER_RADIUS_SCALE;
        rect.set(markerX - halfTagTextWidth, mLineTop - mTagTextWidth, markerX + halfTagTextWidth, mLineTop);
        return rect;
    }

    /**
     * Returns each virtual view's bounds in this view's coordinates; an unknown id gives an empty
     * rectangle.
     */
    @NonNull
    private Rect getRectInParent(int virtualViewId) {
        Rect rect = new Rect();
        switch (virtualViewId) {
            case VIRTUAL_ID_CUT_OUT_START_TIME:
                float startHandleAreaX = mStartHandleX - mHandleSpaceWidth * mDir;
                // The start grip's box is padded by RECT_AREA_LENGTH_OUTSIDE on the left and
                // RECT_AREA_LENGTH_INSIDE on the right; the end grip is mirrored.
                rect.left = (int) ((startHandleAreaX - mHandleLineHalfWidth) - RECT_AREA_LENGTH_OUTSIDE);
                rect.top = mWaveformTop;
                rect.right = (int) ((startHandleAreaX + mHandleLineHalfWidth) + RECT_AREA_LENGTH_INSIDE);
                rect.bottom = mWaveformBottom;
                break;
            case VIRTUAL_ID_CUT_OUT_END_TIME:
                float endHandleAreaX = mEndHandleX + mHandleSpaceWidth * mDir;
                rect.left = (int) ((endHandleAreaX - mHandleLineHalfWidth) - RECT_AREA_LENGTH_INSIDE);
                rect.top = mWaveformTop;
                rect.right = (int) ((endHandleAreaX + mHandleLineHalfWidth) + RECT_AREA_LENGTH_OUTSIDE);
                rect.bottom = mWaveformBottom;
                break;
            case VIRTUAL_ID_PLAYED_DURATION:
                // The played duration text occupies a full-width band from below the waveform to
                // the timer text baseline.
                rect.left = 0;
                rect.top = mWaveformBottom + mTimerTextMarginTop;
                rect.right = mWindowWidth;
                rect.bottom = mTimerTextY;
                break;
            case VIRTUAL_ID_CUT_OUT_DURATION:
                rect.left = 0;
                rect.top = mTimerTextY;
                rect.right = mWindowWidth;
                rect.bottom = mWindowHeight;
                break;
            case VIRTUAL_ID_PLAY_TIME:
                // The cursor target is a 4 px wide strip from the graduation line to one
                // cursor-circle diameter below the waveform.
                rect.left = (int) (mCursorX - RECT_AREA_LENGTH_INSIDE);
                rect.top = mGraduationLineTop;
                rect.right = (int) (mCursorX + RECT_AREA_LENGTH_INSIDE);
                rect.bottom = mWaveformBottom + DIAMETER_RADIUS_SCALE * mCursorCircleRadius;
                break;
            // Id 128 stands for whichever handle mIsStartMove selects and reuses that handle's
            // box.
            case 128:
                if (mIsStartMove) {
                    float startHandleXDir = mStartHandleX - mHandleSpaceWidth * mDir;
                    rect.left = (int) ((startHandleXDir - mHandleLineHalfWidth) - RECT_AREA_LENGTH_OUTSIDE);
                    rect.top = mWaveformTop;
                    rect.right = (int) ((startHandleXDir + mHandleLineHalfWidth) + RECT_AREA_LENGTH_INSIDE);
                    rect.bottom = mWaveformBottom;
                } else {
                    float endHandleXDir = mEndHandleX + mHandleSpaceWidth * mDir;
                    rect.left = (int) ((endHandleXDir - mHandleLineHalfWidth) - RECT_AREA_LENGTH_INSIDE);
                    rect.top = mWaveformTop;
                    rect.right = (int) ((endHandleXDir + mHandleLineHalfWidth) + RECT_AREA_LENGTH_OUTSIDE);
                    rect.bottom = mWaveformBottom;
                }
                break;
            default:
                // 不规范情况处理
                LogUtils.logWarn(TAG, "onPopulateNodeForVirtualView: do nothing.");
                break;
        }
        return rect;
    }

    /**
     * Bounds are inclusive on all four sides, unlike Rect.contains, which excludes the right and
     * bottom edges.
     */
    private boolean isInRect(float eventY, float eventX, Rect rect) {
        return eventY >= rect.top && eventY <= rect.bottom && eventX >= rect.left && eventX <= rect.right;
    }

    /**
     * Converts a hover or touch action into accessibility hover events for the given virtual view
     * and tracks the last hovered id.
     */
    private void handleMotionEvent(MotionEvent event, int hoverChildVirtualViewId,
            WaveformAccessibilityDelegate.NodeProvider nodeProvider) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                // 仅移动至不同view时再执行后续操作
                int lastHoveredChildVirtualViewId = mLastHoveredChildVirtualViewId;
                if (lastHoveredChildVirtualViewId != hoverChildVirtualViewId) {
                    // The exit is sent for the previous id even when it is -1, the id meaning no
                    // view.
                    nodeProvider.sendEventForVirtualView(
                            lastHoveredChildVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                    nodeProvider.sendEventForVirtualView(
                            hoverChildVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    mLastHoveredChildVirtualViewId = hoverChildVirtualViewId;
                }
                break;
            // A touch release also reports a hover enter, so focus lands on the view just touched.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_ENTER:
                nodeProvider.sendEventForVirtualView(hoverChildVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                mLastHoveredChildVirtualViewId = hoverChildVirtualViewId;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                mLastHoveredChildVirtualViewId = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Player interface supplied by the host: the view seeks after cursor changes, pauses when the
     * cursor passes the end handle, and polls position to follow playback.
     */
    @SuppressWarnings("JavadocMethod")
    public interface MediaController {
        /**
         * 系统播放后的数值
         *
         * @return 当前时间
         */
        long position();

        /**
         * setCursorTime
         *
         * @param time 时间
         */
        void setCursorTime(long time);

        /**
         * seek
         *
         * @param time 时间
         */
        void seek(long time);

        /**
         * pause
         */
        void pause();

        /**
         * whether play
         *
         * @return boolean
         */
        boolean isPlaying();
    }

    /**
     * setMediaController
     *
     * @param mediaController 播放器
     */
    public void setMediaController(MediaController mediaController) {
        // May be null; each use in this class checks for null first.
        mMediaController = mediaController;
    }

    /**
     * getCurrentTime
     *
     * @return long 当前时间
     */
    @Override
    public long getCurrentTime() {
        return mCursorTime;
    }

    /**
     * Returns the data produced by the last setVolumes call.
     */
    public DataSource getVolumes() {
        return mVolumes;
    }

    public float getVolumeFrameTime() {
        return mVolumeFrameTime;
    }

    /**
     * In editor mode a cursor outside [start, end) jumps to the start handle; e.g. handles 1000 to
     * 5000 and cursor 5000 restart at 1000.
     */
    @Override
    public void startDrawing() {
        if (mIsEditorMode && (mCursorTime >= mEndHandleTime || mCursorTime < mStartHandleTime)) {
            mCursorTime = mStartHandleTime;
        }
        // The player is seeked to the cursor before the base class starts animating it.
        if (null != mMediaController) {
            mMediaController.seek(mCursorTime);
        }
        super.startDrawing();
    }

    /**
     * Stops the cursor, and if no inertial scroll is pending pulls the player position and forces
     * an info redraw, then seeks the player to the cursor.
     */
    @Override
    public void pause() {
        stopDrawing();
        if (!hasMsg(INERTIA_ANIM)) {
            updateDrawingTime();
            postUiMsgDelay(MSG_FORCE_UPDATE_INFO, 0);
        }
        if (null != mMediaController) {
            mMediaController.seek(mCursorTime);
        }
        LogUtils.logInfo(TAG, "pause : " + mCursorTime);
    }

    @Override
    public void stop() {
        LogUtils.logInfo(TAG, "stop");
        stopDrawing();
    }

    /**
     * Also cancels a pending inertial scroll; outside editor mode the player is first seeked to
     * where the scroll left the cursor.
     */
    @Override
    public void stopDrawing() {
        super.stopDrawing();
        if (hasMsg(INERTIA_ANIM)) {
            if (!mIsEditorMode && null != mMediaController) {
                mMediaController.seek(mCursorTime);
            }
            removeMsg(INERTIA_ANIM);
        }
    }

    /**
     * Copies the player position into the cursor; a position of 0 or less leaves the cursor
     * unchanged.
     */
    @Override
    public void updateDrawingTime() {
        if (null != mMediaController) {
            long position = mMediaController.position();
            if (position > 0) {
                setCursorTime(position);
            }
        }
    }

    /**
     * Ignored during an inertial scroll; otherwise goes idle, drops pending cursor updates, moves
     * the cursor to 0 and forces a redraw.
     */
    public void onPlayCancel() {
        if (hasMsg(INERTIA_ANIM)) {
            return;
        }
        LogUtils.logInfo(TAG, "onPlayCancel");
        mScanningState = SCANNING_STATE_IDLE;
        removeMsg(MSG_UPDATE_INFO);
        mCursorTime = 0;
        postUiMsgDelay(MSG_FORCE_UPDATE_INFO, 0);
    }

    /**
     * Same as onPlayCancel but leaves the cursor at the end of the recording.
     */
    public void onPlayStop() {
        if (hasMsg(INERTIA_ANIM)) {
            return;
        }
        LogUtils.logInfo(TAG, "onPlayStop");
        mScanningState = SCANNING_STATE_IDLE;
        removeMsg(MSG_UPDATE_INFO);
        mCursorTime = mDuration;
        postUiMsgDelay(MSG_FORCE_UPDATE_INFO, 0);
    }

    /**
     * SampleProgressListener
     */
    @SuppressWarnings("JavadocMethod")
    public static class SampleProgressListener implements AudioSampler.ProgressListener {
        /**
         * Holds the view weakly, so a sampler keeping this listener does not keep the view alive.
         */
        private final WeakReference<WaveformPlayAndEditorSurfaceView> mHostView;

        public SampleProgressListener(WaveformPlayAndEditorSurfaceView hostView) {
            mHostView = new WeakReference<>(hostView);
        }

        @Override
        public void onCompletion() {
            WaveformPlayAndEditorSurfaceView hostView = mHostView.get();
        }
    }

    /**
     * 添加标签
     *
     * @param marrEntity marrEntity
     */
    @Override
    public void addMark(VoiceMarkEntity marrEntity) {
        if (marrEntity == null) {
            return;
        }

        Log.i(TAG, "add mask: " + marrEntity.getCount() + " , " + marrEntity.getAbsoluteTime());
        mTags.add(marrEntity);
    }

    /**
     * 删除标签
     *
     * @param marrEntity marrEntity
     */
    @Override
    public void deleteMark(VoiceMarkEntity marrEntity) {
        // Removes the first stored mark with the same count and absolute time; with no match
        // nothing changes.
        if (marrEntity == null) {
            return;
        }

        VoiceMarkEntity deleteMarkEntity = null;
        for (VoiceMarkEntity mask : mTags) {
            if (mask.getCount() == marrEntity.getCount()
                    && mask.getAbsoluteTime() == marrEntity.getAbsoluteTime()) {
                deleteMarkEntity = mask;
                break;
            }
        }
        if (deleteMarkEntity != null) {
            mTags.remove(deleteMarkEntity);
            Log.i(TAG, "delete mask: " + deleteMarkEntity.getCount() + " , "
                    + deleteMarkEntity.getAbsoluteTime());
        }
    }

    /**
     * Flag 0 adds the mark, flag 1 deletes it, and any other value is only logged.
     */
    @Override
    public void updateMark(int flag, VoiceMarkEntity markEntity) {
        if (flag == 0) {
            addMark(markEntity);
        } else if (flag == 1) {
            deleteMark(markEntity);
        } else {
            Log.w(TAG, "unknown flag: " + flag);
        }
    }

    /**
     * As updateMark, then asks for a redraw with a null payload, which redraws when idle without
     * stopping the cursor.
     */
    @Override
    public void updateMarkOnChange(int flag, VoiceMarkEntity markEntity) {
        if (flag == 0) {
            addMark(markEntity);
        } else if (flag == 1) {
            deleteMark(markEntity);
        } else {
            Log.w(TAG, "unknown flag: " + flag);
        }
        onChange("refresh_invalidate", null);
    }

    /**
     * Drops the paints, gesture detector, animation and player owned here before calling the base
     * clear.
     */
    @Override
    public void clear() {
        mHandleBackPaint = null;
        mHandleTimePaint = null;
        mScaleGestureDetector = null;
        mPercentPaint = null;
        mSuspensionAnimation = null;
        mMediaController = null;

        super.clear();
    }

    /**
     * Trim start and end times, read by the host to perform the cut.
     */
    public long getStartHandleTime() {
        return mStartHandleTime;
    }

    public long getEndHandleTime() {
        return mEndHandleTime;
    }

    /**
     * While mScanningStateForAnimator is not -1, the new state goes there and mScanningState is
     * left unchanged.
     */
    @Override
    public void setScanningState(int state) {
        if (mScanningStateForAnimator != -1) {
            mScanningStateForAnimator = state;
        } else {
            mScanningState = state;
        }
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller show up in the next draw.
     */
    @Override
    public List<VoiceMarkEntity> getMarkList() {
        return mTags;
    }

    /**
     * Clears first, so a null or empty list leaves no marks.
     */
    @Override
    public void setMarkList(List<VoiceMarkEntity> marrEntities) {
        mTags.clear();
        if (CommonUtils.isEmpty(marrEntities)) {
            return;
        }
        mTags.addAll(marrEntities);
    }

    /**
     * Entry point for all touches; every event is consumed, and a null event is swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return true;
        }
        // Editor mode gets the event first; when it declines, e.g. a touch below the editing area
        // or away from the handles and cursor, the general handling below scrolls the editor
        // waveform.
        if (mIsEditorMode && onTouchEventEditorMode(ev)) {
            return true;
        }
        // Raw screen coordinates are used, so moving the parent's top margin during a vertical
        // drag does not alter the measured distances.
        final float currentX = ev.getRawX();
        final float currentY = ev.getRawY();
        int action = ev.getAction();
        // Any touch stops a running inertial scroll.
        if (hasMsg(INERTIA_ANIM)) {
            stopDrawing();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                mDownY = currentY;
                mMoveY = currentY;
                mDownX = currentX;
                mMoveX = currentX;
                float y = ev.getY();
                // A down below the waveform starts a vertical drag only when full-screen dragging
                // is enabled; above it, a horizontal drag unless a pinch is in progress.
                if (y >= mWaveformBottom && y <= mWindowHeight && mIsEnableFullScreen) {
                    mTouchMode = MOVE_VERTICAL;
                }
                if (y < mWaveformBottom && mScaleGestureDetector != null
                        && !mScaleGestureDetector.isInProgress()) {
                    mTouchMode = MOVE_HORIZONTAL;
                }
                mLastTime = System.currentTimeMillis();
                mLastMoveX = currentX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    performClick();
                    return true;
                }
                // 拖动中抬起时继续按移动处理
            case MotionEvent.ACTION_MOVE:
                // Once dragging, the parent is kept from stealing the gesture.
                if (isDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!isDragging) {
                    float deltaX = currentX - mDownX;
                    float deltaY = currentY - mDownY;
                    // With a slop of 24, a move of (15, 20) gives a distance of 25, which starts
                    // dragging; the flag then stays set until the next down.
                    float distance = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                    isDragging = (distance > mTouchSlop);
                }
                if (mTouchMode == MOVE_HORIZONTAL) {
                    return onMoveHorizontal(action, currentX);
                }
                if (mTouchMode == MOVE_VERTICAL) {
                    return onMoveVertical(action, currentY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the parent by each event's delta once the finger is more than MIN_DISTANCE from its
     * down point, and settles the panel on release.
     */
    private boolean onMoveVertical(int action, float y) {
        if (!mIsEnableFullScreen) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float moveLen = y - mMoveY;
                mMoveY = y;
                if (Math.abs(y - mDownY) <= MIN_DISTANCE) {
                    break;
                }
                applyTransformation(moveLen);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onMoveVerticalUp(y);
            default:
                break;
        }
        return true;
    }

    /**
     * A clear drag decides by direction, down expanding and up collapsing; a short drag snaps to
     * whichever end is nearer.
     */
    private void onMoveVerticalUp(float y) {
        float moveLen = y - mDownY;
        if (Math.abs(moveLen) > MIN_DISTANCE) {
            startAnimation(moveLen > 0 ? SuspensionAnimation.EXPAND : SuspensionAnimation.COLLAPSE);
        } else {
            ViewParent parent = getParent();
            if (!(parent instanceof View)) {
                LogUtils.logWarn(TAG, "onMoveVerticalUp: not view");
                return;
            }
            ViewGroup.LayoutParams layoutParams = ((View) parent).getLayoutParams();
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                LogUtils.logWarn(TAG, "onMoveVerticalUp: not RelativeLayout.LayoutParams");
                return;
            }
            // With a 400 px panel, a top margin of -150 gives 300 < 400 and expands, while -250
            // gives 500 and collapses.
            if (mWaveformAreaBottom + RECT_AREA_LENGTH_OUTSIDE
                    > Math.abs(((RelativeLayout.LayoutParams) layoutParams).topMargin) * DIAMETER_RADIUS_SCALE) {
                startAnimation(SuspensionAnimation.EXPAND);
            } else {
                startAnimation(SuspensionAnimation.COLLAPSE);
            }
        }
    }

    /**
     * Scrolls by the delta since the previous event once the finger has left MIN_DISTANCE; outside
     * editor mode the cursor time moves against the finger.
     */
    private boolean onMoveHorizontal(int action, float currentX) {
        float moveLen = currentX - mMoveX;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mMoveX = currentX;
                if (Math.abs(currentX - mDownX) > MIN_DISTANCE) {
                    if (!mIsEditorMode) {
                        setCursorTime(mCursorTime - margin2Time(moveLen) * mDir);
                    } else {
                        setEditorModeMoveX(mEditorModeMoveX - moveLen * mDir);
                    }
                    stopDrawing();
                    drawWave();
                }
                long curTime = System.currentTimeMillis();
                // The speed sample is refreshed at most every MIN_MOVE_TIME, so release speed
                // reflects roughly the last 200 ms of movement.
                if (mLastTime > 0 && mLastTime + MIN_MOVE_TIME < curTime) {
                    mLastTime = System.currentTimeMillis();
                    mLastMoveX = currentX;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handleOnMoveHorizontalActionUp(moveLen, currentX)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Decides on release between an inertial scroll and a direct seek; returns true only when an
     * inertial scroll was started.
     */
    private boolean handleOnMoveHorizontalActionUp(float moveLenX, float currentX) {
        long now = System.currentTimeMillis();
        // Releases less than 800 ms apart increase mSpeedTimes, which drawInertiaAnim uses to
        // boost speed.
        if (now - mLastSeekTime < SPEED_SEEK_TIME) {
            ++mSpeedTimes;
        } else {
            mSpeedTimes = 0;
        }
        mLastSeekTime = now;
        if (mLastTime > 0) {
            long curTime = System.currentTimeMillis();
            long releasedTime = curTime - mLastTime;
            mLastTime = 0;
            long targetTime = mCursorTime - margin2Time(moveLenX) * mDir;
            if (releasedTime > 0) {
                // Pixels per millisecond since the last sample: 300 px in 150 ms gives 2, above
                // MIN_SPEED, with deceleration 2 / 320 clamped to 0.001.
                mSpeed = (currentX - mLastMoveX) / releasedTime;
                if (mIsEditorMode) {
                    mStartEditorModeMoveX = mEditorModeMoveX;
                } else {
                    mStartAnimTime = targetTime;
                }
                if (Math.abs(mSpeed) > MIN_SPEED) {
                    mLasInertiaAnimTime = System.currentTimeMillis();
                    stopDrawing();
                    setScanningState(SCANNING_STATE_IDLE);
                    mAcceleration = MathCompute.regionValue((mSpeed / MIN_ACCELERATION_ANIM_TIME),
                            -MAX_ACCELERATION_VALUE, MAX_ACCELERATION_VALUE);
                    postUiMsgDelay(INERTIA_ANIM, 16L);
                    mTouchMode = NONE_SELECTED;
                    return true;
                }
                // Without inertia, outside editor mode the player is seeked to the released
                // position before playback drawing restarts.
                if (!mIsEditorMode) {
                    if (mMediaController != null) {
                        setCursorTime(targetTime);
                        mMediaController.seek(mCursorTime);
                    }
                }
            }
            start();
        }
        mTouchMode = NONE_SELECTED;
        return false;
    }

    /**
     * Shifts the parent's top margin by the given amount, clamped to [mMinTopMargin,
     * mMaxTopMargin]; only parents laid out with RelativeLayout params are moved.
     */
    private void applyTransformation(float moveLen) {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View view = (View) parent;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        int topMargin = params.topMargin + (int) moveLen;
        if (topMargin > mMaxTopMargin) {
            topMargin = mMaxTopMargin;
        }
        if (topMargin < mMinTopMargin) {
            topMargin = mMinTopMargin;
        }
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    /**
     * Animates the parent panel to fully expanded or collapsed from its current margin.
     */
    private void startAnimation(int type) {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View view = (View) parent;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        int topMargin = ((RelativeLayout.LayoutParams) layoutParams).topMargin;
        // The visible part of the panel: height 400 with top margin -150 gives 250.
        int distance = topMargin + mWaveformAreaBottom + RECT_AREA_LENGTH_OUTSIDE;
        if (mSuspensionAnimation == null) {
            mSuspensionAnimation = new SuspensionAnimation();
        }
        mSuspensionAnimation.setAnimatedView(view);
        mSuspensionAnimation.setViewHeight(mWaveformAreaBottom + RECT_AREA_LENGTH_OUTSIDE);
        mSuspensionAnimation.setDistance(distance);
        mSuspensionAnimation.setType(type);
        mSuspensionAnimation.setDuration(ANIMATION_DURATION);
        // The animation runs on this view but rewrites the parent's layout params in each frame.
        startAnimation(mSuspensionAnimation);
    }

    /**
     * Handles touches in editor mode; returning false hands the event to the general scroll
     * handling in dispatchTouchEvent.
     */
    private boolean onTouchEventEditorMode(@NonNull MotionEvent event) {
        int actionMasked = event.getAction();
        // 点击到声纹编辑栏以下区域时不处理
        if (actionMasked == MotionEvent.ACTION_DOWN && event.getY() > mWaveformBottom + mTouchSpaceWidth) {
            return false;
        }
        // While a pinch is in progress its events go only to the scale detector.
        if (mScaleGestureDetector != null && !mIsTalkBackMode) {
            mScaleGestureDetector.onTouchEvent(event);
            if (mScaleGestureDetector.isInProgress()) {
                return true;
            }
        }
        // 获取添加后的x坐标
        float rawX = getTouchedRawX(event.getX(), event.getY());
        Log.i(TAG, "touch x: " + event.getX() + " , raw x: " + rawX);
        float moveLenX = rawX - mMoveEditorMode;
        // Unlike plain scrolling, the cursor target moves with the finger.
        long targetTime = mCursorTime + margin2Time(moveLenX) * mDir;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                return handleOnTouchEventEditorModeActionDown(rawX);
            case MotionEvent.ACTION_MOVE:
                mMoveEditorMode = rawX;
                // With no handle or cursor selected the move falls back to scrolling the editor
                // waveform.
                if (!handleActionDown(moveLenX, targetTime)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reports a hover on the handle chosen by mIsStartMove through the shared 128 id.
                AccessibilityNodeProvider nodeProvider = getAccessibilityNodeProvider();
                if (nodeProvider != null) {
                    handleMotionEvent(event, 128,
                            (WaveformAccessibilityDelegate.NodeProvider) nodeProvider);
                }
                return handleOnTouchEventEditorModeActionUp(rawX, moveLenX, targetTime);
            default:
                break;
        }
        return true;
    }

    /**
     * Applies one move to the selected handle or to the cursor; returns false when nothing is
     * selected, including during a pinch.
     */
    private boolean handleActionDown(float moveLen, long targetTime) {
        if (mTouchMode == START_HANDLE_SELECTED || mTouchMode == END_HANDLE_SELECTED
                || mTouchMode == CURSOR_SELECTED) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        switch (mTouchMode) {
            case START_HANDLE_SELECTED:
                // Start stays within [0, end − 1000]: with end 10000 and start 8500, a +1000 drag
                // gives 9500, clamped to 9000.
                setStartHandleTime(
                        mStartHandleTime = MathCompute.regionValue(mStartHandleTime + margin2Time(moveLen) * mDir, 0L,
                                mEndHandleTime - MIN_TIME_SPACE));
                drawCursorTimeWave();
                break;
            case END_HANDLE_SELECTED:
                setEndHandleTime(
                        mEndHandleTime = MathCompute.regionValue(mEndHandleTime + margin2Time(moveLen) * mDir,
                                mStartHandleTime + MIN_TIME_SPACE, mDuration));
                drawCursorTimeWave();
                break;
            case CURSOR_SELECTED:
                stopDrawing();
                // The cursor follows the finger, then handleCursorTime keeps it between the
                // handles.
                mCursorTime = targetTime;
                handleCursorTime();
                drawTime();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Finishes an editor gesture with the last delta and syncs the player; returns false when the
     * release was neither a drag nor a tap, letting the general handler act on it.
     */
    private boolean handleOnTouchEventEditorModeActionUp(float rawX, float moveLenX, long targetTime) {
        switch (mTouchMode) {
            case END_HANDLE_SELECTED:
                setEndHandleTime(mEndHandleTime = MathCompute.regionValue(mEndHandleTime + margin2Time(moveLenX) * mDir,
                        mStartHandleTime + MIN_TIME_SPACE, mDuration));
                // An end handle dragged onto or before the cursor pauses the player.
                if (mEndHandleTime <= mCursorTime) {
                    if (null != mMediaController) {
                        mMediaController.pause();
                    }
                }
                handleTalkBackWithAction(END_HANDLE_SELECTED);
                break;
            case START_HANDLE_SELECTED:
                setStartHandleTime(
                        mStartHandleTime = MathCompute.regionValue(mStartHandleTime + margin2Time(moveLenX) * mDir, 0L,
                                mEndHandleTime - MIN_TIME_SPACE));
                // A start handle dragged onto or past the cursor seeks the player to the new
                // start.
                if (mStartHandleTime >= mCursorTime) {
                    if (null != mMediaController) {
                        mMediaController.seek(mStartHandleTime);
                    }
                }
                handleTalkBackWithAction(START_HANDLE_SELECTED);
                break;
            case CURSOR_SELECTED:
                mCursorTime = targetTime;
                handleTalkBackWithAction(CURSOR_SELECTED);
                // Whenever a controller is set, the player is seeked to the cursor and drawing
                // restarts, returning early; without one the view only redraws.
                if (Optional.ofNullable(mMediaController)
                        .map((controller) -> {
                            mMediaController.seek(mCursorTime);
                            return controller.isPlaying();
                        })
                        .isPresent()) {
                    startDrawing();
                    mTouchMode = NONE_SELECTED;
                    return true;
                }
                drawWave();
                break;
            default:
                // A tap counts only between the handles, within MIN_DISTANCE of the down point and
                // released within MIN_TOUCH_TIME.
                if (!isBetweenHandle(rawX) || !(Math.abs(mDownEditorMode - rawX) < MIN_DISTANCE)
                        || System.currentTimeMillis() - mDownTime >= MIN_TOUCH_TIME) {
                    return false;
                }
                // Maps the tapped X to a time relative to the visible left edge and moves the
                // cursor and player there.
                setCursorTime(margin2Time(rawX * mDir + mDrawingStartX) + mWaveformLeftTime);
                if (null != mMediaController) {
                    mMediaController.seek(mCursorTime);
                }
                break;
        }
        mTouchMode = NONE_SELECTED;
        super.startDrawing();
        return true;
    }

    /**
     * 获取添加后的坐标位置，若该点击点命中某一标签点，则直接返回该标签中心点坐标
     *
     * @param x 待计算的x坐标位置
     * @param y 待计算的y坐标位置
     * @return 显示在原始x坐标位置对应的中心标签位置点
     */
    private float getTouchedRawX(float x, float y) {
        if (!mIsEditorMode) {
            // 仅在声纹编辑模式下才针对标签坐标进行命中检测
            return x;
        }
        if (CommonUtils.isEmpty(mTags)) {
            // 无标签时也未进行命中检测，直接返回原始x点击位置即可
            return x;
        }
        // The first mark whose box contains the point wins, and its centre X is returned, so
        // touches near a mark snap onto it.
        int halfTagTextWidth = mTagTextWidth / DIAMETER_RADIUS_SCALE;
        for (VoiceMarkEntity mask : mTags) {
            int xMask = (int) time2X((long) mask.getAbsoluteTime());
            int rectLeft = xMask - halfTagTextWidth;
            int rectTop = mLineTop - mTagTextWidth;
            if (x >= rectLeft && x <= xMask + halfTagTextWidth && y >= rectTop && y <= mLineTop) {
                // 判定命中后，直接返回中心点位置x坐标
                return rectLeft + halfTagTextWidth;
            }
        }
        // 其余情况这返回原始x坐标
        return x;
    }

    /**
     * Records the down point and time, then picks what the touch grabs; returns false when it
     * grabs nothing.
     */
    private boolean handleOnTouchEventEditorModeActionDown(float realX) {
        mDownEditorMode = realX;
        mMoveEditorMode = realX;
        mDownTime = System.currentTimeMillis();
        // The start zone is centred half a touch width left of the handle with a full touch width
        // radius: width 40 and handle at 300 cover 240 to 320; the end zone is mirrored to the
        // right, and start wins on overlap.
        if (Math.abs((time2X(mStartHandleTime) - mTouchSpaceWidth / 2.0F) - realX) <= mTouchSpaceWidth) {
            mTouchMode = START_HANDLE_SELECTED;
        } else if (Math.abs((time2X(mEndHandleTime) + mTouchSpaceWidth / 2.0F) - realX) <= mTouchSpaceWidth) {
            mTouchMode = END_HANDLE_SELECTED;
        } else {
            // The cursor is grabbed within half a touch width, and its movement stops at once.
            if (Math.abs(time2X(mCursorTime) - realX) <= mTouchSpaceWidth / 2.0F) {
                mTouchMode = CURSOR_SELECTED;
                stopDrawing();
            } else {
                mTouchMode = NONE_SELECTED;
                return false;
            }
        }
        return true;
    }

    /**
     * Only logs the action, and only in TalkBack mode.
     */
    private void handleTalkBackWithAction(int virtualId) {
        if (!mIsTalkBackMode) {
            return;
        }
        LogUtils.logInfo(TAG, "talkBack action : " + virtualId);
    }

    /**
     * Advances one inertia frame from the release values, stopping at the range limits or once the
     * speed has decayed.
     */
    private void drawInertiaAnim() {
        if (Math.abs(mSpeed) <= MIN_SPEED) {
            return;
        }
        long period = System.currentTimeMillis() - mLasInertiaAnimTime;
        double speed = mSpeed;
        // After more than two quick releases in a row the speed is multiplied by n × (n − 1);
        // three gives ×6.
        if (mSpeedTimes > MAX_SPEED_TIMES) {
            speed *= mSpeedTimes;
            speed *= (mSpeedTimes - 1);
        }
        // Displacement is v·t − a·t², measured from the scroll start: v 2, a 0.001 and t 100 give
        // 190 px.
        float animLen = (float) (speed * period - (period * period * mAcceleration));
        // The scroll ends once |v| − 2·|a|·t reaches 0; with v 2 and a 0.001 that is after 1000
        // ms.
        double finalSpeed = Math.abs(speed) - Math.abs(mAcceleration) * period * MAX_SPEED_TIMES;
        if (!mIsEditorMode) {
            long animTime = mStartAnimTime - margin2Time(animLen) * mDir;
            // setCursorTime returns false when it clamps to 0 or to the duration. The fling then
            // ends by seeking to the clamped cursor time and starting playback.
            if (!setCursorTime(animTime) || finalSpeed <= 0) {
                removeMsg(INERTIA_ANIM);
                if (null != mMediaController) {
                    mMediaController.seek(mCursorTime);
                }
                start();
                return;
            }
        } else {
            // In editor mode the scroll ends at either scroll limit.
            if (!setEditorModeMoveX(mStartEditorModeMoveX - animLen * mDir) || finalSpeed <= 0) {
                removeMsg(INERTIA_ANIM);
                start();
                return;
            }
            updateDrawingTime();
        }
        drawWave();
        postUiMsgDelay(INERTIA_ANIM, ANIMATION_REFRESH_RATE);
    }

    /**
     * Switches to editor mode: expands the panel, resets the handles to the whole recording, and
     * zooms out so the recording fits the window.
     */
    public void enterEditorMode() {
        LogUtils.logInfo(TAG, "enterEditorMode");
        stopDrawing();
        startAnimation(SuspensionAnimation.EXPAND);
        // 首先修改颜色属性，再设置修改的状态参数
        if (mGraduationTimePaint != null) {
            mGraduationTimePaint.setColor(mGraduationTimeColorInEditMode);
        }
        mStartHandleTime = 0;
        mEndHandleTime = mDuration;
        setStartHandleTime(mStartHandleTime);
        setEndHandleTime(mEndHandleTime);
        mEditorModeMoveX = 0;

        // Time covered by the window minus both blanks at the current scale; if that is 10000 and
        // the duration 40000, the minimum scale is 0.25.
        final long scaleDuration = (long) (margin2Time(mWindowWidth - mBlankDefaultWidth * DIAMETER_RADIUS_SCALE)
                * mCurrentScale);
        // Set before showScale so its redraw takes the editor path.
        mIsEditorMode = true;
        mIsEnableFullScreen = false;
        // Recordings that already fit keep a minimum scale of 1, so no zoom out is allowed.
        if (scaleDuration > mDuration) {
            mMinScale = 1;
        } else {
            mMinScale = (float) scaleDuration / mDuration;
        }
        mCurrentScale = mMinScale;
        if (mCurrentScale <= 0) {
            mCurrentScale = 1;
        }
        showScale();
    }

    /**
     * Leaves editor mode, restores the graduation colour and unit scales, recentres the cursor and
     * redraws.
     */
    public void quiteEditorMode() {
        LogUtils.logInfo(TAG, "quiteEditorMode");
        stopDrawing();
        mGraduationTimePaint.setColor(mGraduationTimeColor);
        mIsEditorMode = false;
        mTimeScale = 1;
        mWidthScale = 1;
        mCurrentScale = 1;
        calcInit();
        mCursorX = mWindowHalfWidth;
        drawCursorTimeWave();
    }

    /**
     * setFile
     *
     * @param file file
     */
    public void setFile(File file) {
        if (file == null) {
            mFileLength = 0;
            return;
        }
        mFileLength = file.length();
        mFileName = file.getName();
    }

    /**
     * Syncs the cursor to the player before redrawing.
     */
    @Override
    public void drawCursorTimeWave() {
        updateDrawingTime();
        drawWave();
    }

    /**
     * Outside editor mode shows the total duration; in editor mode shows the trimmed length and
     * the getCutMemory text side by side around the centre.
     */
    @Override
    public void drawExplainText(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (mIsEditorMode) {
            String cutDuration = RecorderUtils.getCutMemory(mStartHandleTime, mEndHandleTime, mDuration, mFileLength);
            mExplainText2 = TextUtils.isEmpty(cutDuration) ? mExplainText2 : cutDuration;
            mExplainText = TimeUtils.getTimeText(mEndHandleTime - mStartHandleTime, true);
        } else {
            mExplainText = mDurationText;
            mExplainText2 = null;
        }
        // If getCutMemory has never produced text, the base class draws the single trimmed-length
        // text.
        if (!mIsEditorMode || TextUtils.isEmpty(mExplainText2)) {
            super.drawExplainText(canvas);
            return;
        }
        // In right-to-left layouts the offset flips and the alignments from surfaceChanged swap,
        // so each text still grows away from the centre.
        int dir = mIsLayoutRtl ? -1 : 1;
        float explainTextY = mTimerExplainTextY;
        float centerX = mWindowHalfWidth;
        float offset = mCenterPadding * dir;

        mTimerExplainTextPaint.setTextAlign(mAlignStart);
        canvas.drawText(mExplainText2, centerX + offset, explainTextY, mTimerExplainTextPaint);
        mTimerExplainTextPaint.setTextAlign(mAlignEnd);
        canvas.drawText(mExplainText, centerX - offset, explainTextY, mTimerExplainTextPaint);
        // The divider rises from the text baseline by the height measured in init.
        canvas.drawLine(mWindowHalfWidth, mTimerExplainTextY,
                mWindowHalfWidth, mTimerExplainTextY - mSplitLineLength, mSplitLinePaint);
    }

    /**
     * Draws nothing, replacing whatever the base class would draw here.
     */
    @Override
    public void drawHighText(Canvas canvas) {
    }

    @Override
    public void drawTimer(Canvas canvas, long curTime) {
        super.drawTimer(canvas, curTime);
    }

    public boolean isEditorMode() {
        return mIsEditorMode;
    }

    @Override
    public void cleanCanvas(Canvas canvas) {
        super.cleanCanvas(canvas);
    }

    /**
     * In editor mode draws one bar per group of mTimeScale samples across the visible range,
     * coloured by whether it lies between the handles.
     */
    @Override
    public void drawWaveform(Canvas canvas) {
        if (canvas == null || mVolumes == null) {
            LogUtils.logWarn(TAG, "drawWaveform --> canvas is null!");
            return;
        }

        // 非声纹编辑模式，调原调用逻辑，并且直接返回
        if (!mIsEditorMode) {
            super.drawWaveform(canvas);
            return;
        }

        float leftMargin = time2Margin(mWaveformLeftTime);
        int leftVolumesPosition = Math.max((int) (leftMargin / mVolumeFrameWidth), 0);
        int rightVolumesPosition = Math.min((int) ((leftMargin + mWindowWidth) * mTimeScale / mVolumeFrameWidth),
                mVolumes.length());
        // Aligning the first index to a multiple of mTimeScale keeps the same samples grouped into
        // each bar while scrolling.
        if (mTimeScale > 1) {
            leftVolumesPosition -= leftVolumesPosition % mTimeScale;
        }
        for (int i = leftVolumesPosition; i < rightVolumesPosition; i += mTimeScale) {
            int volume = mVolumes.get(i);
            // Each bar shows the loudest sample of its group: with time scale 3 the bar at index 6
            // takes the maximum of samples 6, 5 and 4.
            for (int t = 1; t < mTimeScale && (i - t >= 0); t++) {
                int v = mVolumes.get(i - t);
                if (volume < v) {
                    volume = v;
                }
            }
            float xPos = (mVolumeFrameWidth * i / mTimeScale - mStartX) * mDir + mDrawingStartX;
            // Half the bar height is the volume divided by mRateY, kept within [mVolumeMinHeight,
            // mVolumeMaxHeight].
            float half = volume / mRateY;
            half = (half < mVolumeMinHeight) ? mVolumeMinHeight : half;
            half = (half > mVolumeMaxHeight) ? mVolumeMaxHeight : half;
            if (isBetweenHandle(xPos)) {
                // 当前线条在截取的范围内
                mWaveLinePaint.setColor(mWaveLineColor);
                mWaveLinePaint.setAlpha(Color.alpha(getContext().getColor(R.color.magic_color_text_tertiary)));
            } else {
                mWaveLinePaint.setColor(mWaveLineHandleColor);
            }
            if (isEditorMode()) {
                mWaveLinePaint.setShader(null);
                mWaveLinePaint.setAlpha(Color.alpha(getContext().getColor(R.color.magic_color_text_tertiary)));
            }
            canvas.drawLine(xPos, mWaveformCenterY - half,
                    xPos, mWaveformCenterY + half, mWaveLinePaint);
        }
    }

    /**
     * Inclusive at both handles; multiplying by mDir reverses both comparisons when mDir is
     * negative.
     */
    private boolean isBetweenHandle(float x) {
        return x * mDir >= mStartHandleX * mDir && x * mDir <= mEndHandleX * mDir;
    }

    /**
     * Animates a view's top margin from its current partly shown position to 0 for EXPAND or to
     * minus its height for COLLAPSE; setAnimatedView must be called first, since each frame reads
     * that view.
     */
    public static class SuspensionAnimation extends Animation {
        /**
         * 展开
         */
        public static final int EXPAND = 0;

        /**
         * 折叠
         */
        public static final int COLLAPSE = 1;

        private View mAnimatedView;

        private int mAnimateViewHeight;

        private int mType;

        private int mDistance;

        private SuspensionAnimation() {
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            ViewGroup.LayoutParams p = mAnimatedView.getLayoutParams();
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;
                if (interpolatedTime < 1.0f) {
                    if (mType == EXPAND) {
                        // With height 400 and distance 250, expanding goes -150 at the start, -75
                        // at half time, then 0.
                        params.topMargin = (int) (-(mAnimateViewHeight - mDistance) * (1.0f - interpolatedTime));
                    } else {
                        // Collapsing from the same state goes -150, then -275 at half time, then
                        // -400.
                        params.topMargin = (int) (-mAnimateViewHeight + mDistance - mDistance * interpolatedTime);
                    }
                } else {
                    // The last frame sets the exact end margin so rounding in earlier frames does
                    // not leave an offset.
                    if (mType == EXPAND) {
                        params.topMargin = 0;
                    } else {
                        params.topMargin = -mAnimateViewHeight;
                    }
                }
                mAnimatedView.setLayoutParams(params);
            }
        }

        /**
         * 设置view
         *
         * @param view 执行动画的view
         */
        public void setAnimatedView(View view) {
            mAnimatedView = view;
        }

        /**
         * 设置位移
         *
         * @param distance 位移
         */
        public void setDistance(int distance) {
            mDistance = distance;
        }

        /**
         * 设置高
         *
         * @param height 高
         */
        public void setViewHeight(int height) {
            mAnimateViewHeight = height;
        }

        /**
         * 设置类型
         *
         * @param type 类型
         */
        public void setType(int type) {
            mType = type;
        }
    }

    /**
     * The callback is given the cursor time on each drawTags call that has marks.
     */
    public void setTagListCallBack(TagUtils.TagListCallBack tagListCallBack) {
        mTagListCallBack = tagListCallBack;
    }

    /**
     * Draws a mark's vertical line and, when expanded, a numbered circle on top; the line colour
     * must already be set on mTagPaint by the caller.
     */
    @Override
    public void drawTag(Canvas canvas, VoiceMarkEntity tag) {
        if (canvas == null) {
            return;
        }
        if (tag == null) {
            return;
        }
        int markerX = (int) time2X((long) tag.getAbsoluteTime());
        long mCount = tag.getCount();
        float textSize = getTagTextSize(mCount);
        String text = String.valueOf(mCount);

        // 画标记线
        if (isExpand()) {
            // 画文字背景圆
            int markerY = mLineTop - mTagTextWidth / DIAMETER_RADIUS_SCALE + mViewTopPadding;
            canvas.drawCircle(markerX, markerY, mTagTextWidth / DIAMETER_RADIUS_SCALE, mTagPaint);
        }
        canvas.drawLine(markerX, mLineTop + mViewTopPadding,
                markerX, mWaveformBottom, mTagPaint);

        // 画文字
        mTagPaint.setTextSize(textSize);
        // The paint is switched to text size and colour here, so drawTags sets the line colour
        // again before each mark.
        mTagPaint.setColor(mTagTextColor);
        float textWidth = mTagPaint.measureText(String.valueOf(mCount));
        // Shifting the baseline by half of |ascent + descent| centres the digits vertically on the
        // circle.
        float textOffset = Math.abs(mTagPaint.ascent() + mTagPaint.descent()) / DIAMETER_RADIUS_SCALE;
        if (isExpand()) {
            canvas.drawText(text, markerX - textWidth / DIAMETER_RADIUS_SCALE,
                    mLineTop - mTagTextWidth / DIAMETER_RADIUS_SCALE + textOffset + mViewTopPadding,
                    mTagPaint);
        }
    }

    /**
     * Draws the marks in the visible time window, highlighting those near the reference time or,
     * in editor mode, inside the trim range.
     */
    @Override
    public void drawTags(Canvas canvas) {
        if (mTags.size() <= 0) {
            return;
        }

        if (mTagListCallBack != null) {
            mTagListCallBack.refreshTagList(mCursorTime);
        }

        mTags.stream().filter((mark) -> mark.getAbsoluteTime() >= mWaveformLeftTime
                && mark.getAbsoluteTime() <= mWaveformLeftTime + mWindowTime).forEach(tag -> {
            TagRepo tagRepo = TagRepo.INSTANCE;
            long lastSyncTime = tagRepo.lastSyncTime;
            // The synced time from TagRepo is the reference while it is set and differs from the
            // cursor; once the cursor reaches it exactly, it is reset and the cursor takes over.
            boolean syncFlag = (lastSyncTime != Long.MIN_VALUE) && (lastSyncTime != mCursorTime);
            boolean inRange;
            if (syncFlag) {
                // 存在同步时间时，以同步时间判断标签是否高亮
                long minimumTime = 500;
                // With a reference of 12000, a mark at 12400 is highlighted and one at 12600 is
                // not.
                inRange = (Math.abs((long) tag.getAbsoluteTime() - lastSyncTime) < minimumTime);
                if ((mIsEditorMode && tag.getAbsoluteTime() >= mStartHandleTime &&
                        tag.getAbsoluteTime() <= mEndHandleTime) || inRange) {
                    mTagPaint.setColor(mTagColor);
                } else {
                    mTagPaint.setColor(mTagUncheckColor);
                }
            } else {
                if (lastSyncTime != Long.MIN_VALUE) {
                    tagRepo.lastSyncTime = Long.MIN_VALUE;
                }
                long minimumTime = 500;
                inRange = (Math.abs((long) tag.getAbsoluteTime() - mCursorTime) < minimumTime);
                if ((mIsEditorMode && tag.getAbsoluteTime() >= mStartHandleTime &&
                        tag.getAbsoluteTime() <= mEndHandleTime) || inRange) {
                    mTagPaint.setColor(mTagColor);
                } else {
                    mTagPaint.setColor(mTagUncheckColor);
                }
            }

            drawTag(canvas, tag);
        });
    }

    /**
     * Takes effect at the next surfaceChanged, which then enters editor mode and clears the
     * request.
     */
    public void setQuickEditMode(boolean mode) {
        mIsQuickEditMode = mode;
    }

    /**
     * Replaces the event's text list and description with the same string.
     */
    private void clearAndSetContent(@NonNull AccessibilityEvent event, String content) {
        event.getText().clear();
        event.getText().add(content);
        event.setContentDescription(content);
    }

    /**
     * Inner class so it can read the view's editor state and geometry when accessibility asks for
     * nodes.
     */
    public class PlaybackDelegateImpl extends WaveformAccessibilityDelegate {

        private PlaybackDelegateImpl() {
        }

        @Override
        public void collectVirtualViewIds(@NonNull List<Integer> virtualViewIds) {
            if (virtualViewIds != null) {
                // Editor mode exposes five virtual views, start handle, cursor, end handle and the
                // two duration texts; otherwise only the last three.
                if (mIsEditorMode) {
                    // 编辑模式共五个选项，非编辑模式无左右剪辑点
                    virtualViewIds.add(VIRTUAL_ID_CUT_OUT_START_TIME);
                }
                virtualViewIds.add(VIRTUAL_ID_PLAY_TIME);
                if (mIsEditorMode) {
                    // 编辑模式共五个选项，非编辑模式无左右剪辑点
                    virtualViewIds.add(VIRTUAL_ID_CUT_OUT_END_TIME);
                }
                virtualViewIds.add(VIRTUAL_ID_PLAYED_DURATION);
                virtualViewIds.add(VIRTUAL_ID_CUT_OUT_DURATION);
            }
        }

        @Override
        public void onPopulateEventForVirtualView(int virtualViewId, @NonNull AccessibilityEvent event) {
            // isInEditMode here is the platform check for design-time tools, not the waveform
            // editor flag mIsEditorMode.
            if (isInEditMode() || event == null) {
                return;
            }
            clearAndSetContent(event, "234");
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfo node) {
            if (isInEditMode()) {
                return;
            }
            if (node == null) {
                return;
            }
            initNodeInfo(node, virtualViewId, "123");
        }

        /**
         * Fills a node with the given text, this delegate's class name, and bounds from
         * getRectInParent; empty content leaves the node untouched.
         */
        private void initNodeInfo(AccessibilityNodeInfo node, int virtualViewId, String content) {
            if (TextUtils.isEmpty(content)) {
                LogUtils.logWarn(TAG, "initNodeInfo failed: content is empty.");
                return;
            }
            node.setText(content);
            node.setContentDescription(content);
            node.setClassName(getClass().getName());
            Rect bounds = getRectInParent(virtualViewId);
            node.setBoundsInParent(bounds);

            int[] locationOnScreen = new int[2];
            getLocationOnScreen(locationOnScreen);
            Rect boundsInScreen = new Rect(bounds);
            // Screen bounds are the in-view bounds shifted by this view's position on screen.
            boundsInScreen.offset(locationOnScreen[0], locationOnScreen[1]);
            node.setBoundsInScreen(boundsInScreen);
            node.setVisibleToUser(true);
        }
    }

    /**
     * Stores the callback; nothing else in this class reads it.
     */
    public void setTagCallback(TagCallback tagCallback) {
        mTagCallback = tagCallback;
    }
}

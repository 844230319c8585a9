/*
 * Draws a scrollable audio waveform with a playback cursor and, in editor mode, a pair of
 * draggable trim handles, and turns touch, pinch and accessibility hover input into cursor, handle
 * and scale changes. Playback itself lives behind the MediaController interface: the view reads
 * its position while drawing, seeks it after drags, flings and taps, and pauses it when the cursor
 * reaches the end handle. Horizontal drags either move the cursor time directly or, in editor
 * mode, move the pixel offset mEditorModeMoveX, and fast releases hand off to a MSG_SMOOTH loop
 * that decelerates the motion. Vertical drags below the waveform move the parent layout's top
 * margin and snap it open or closed with SuspensionAnimation. Editor mode must be entered through
 * enterEditorMode, which resets the handles to the full recording and computes the minimum zoom
 * before any handle or pinch input is handled.
 */
package com.android.soundrecorder.speech.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.android.soundrecorder.anim.AnimatorHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.accessibility.WaveformAccessibilityDelegate;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.sample.DataSource;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.util.TalkbackUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;

/**
 * Extends the base waveform surface view with playback seeking, an editor mode with start and end
 * handles, pinch zoom, a pull-down panel gesture and virtual accessibility nodes; it listens to
 * pinch gestures itself so the scale gesture detector can call back into it.
 */
public class WaveformPlayAndEditorSurfaceView extends WaveformBaseSurfaceView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "WaveformPlayAndEditorSurfaceView";
    private static final String PLAY_ON_PAUSE = "play_on_pause";
    private static final String PLAY_ON_RESET = "play_on_reset";
    private static final String PLAY_ON_START = "play_on_start";
    private static final String PLAY_ON_STOP = "play_on_stop";
    private static final String REFRESH_INVALIDATE = "refresh_invalidate";
    private static final String SPEECH_AUDIO_FORMAT = ".wav";
    private static final int TIME_INTERVAL_FOR_PLAYBACK_PROGRESS = 300;
    private static final long DRAG_CLICK_DURATION = 300;
    private static final int MSG_AUTO_SCANNING = 1;
    private static final int MSG_DRAWING = 2;
    private static final int MSG_SMOOTH = 2001;
    private static final int MSG_DRAWING_WAVE = 2002;
    private static final int SCANNING_NORMAL = 0;
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_START = 1;
    private static final int TOUCH_MODE_END = 2;
    private static final int TOUCH_MODE_CENTER = 3;
    private static final int TOUCH_MODE_SCROLL_HORIZONTAL = 4;
    private static final int TOUCH_MODE_SCROLL_VERTICAL = 5;
    private static final int TOUCH_MODE_SCROLL_SCALE = 6;
    private static final int TO_UP = 0;
    private static final int TO_DOWN = 1;
    private static final int INVALID_VIRTUAL_VIEW_ID = -1;
    private static final int EVENT_CHOOSE_START_POINT = 281;
    private static final int EVENT_CHOOSE_END_POINT = 282;
    private static final int EVENT_SCALE_UP = 289;
    private static final int EVENT_SCALE_DOWN = 290;
    private static final int EVENT_PLAY_PROGRESS_WAVE_MOVE = 310;
    /**
     * Text alignment for the start and end sides of the explain text, swapped in surfaceChanged
     * when the layout is right-to-left.
     */
    private Paint.Align mAlignEnd;
    private Paint.Align mAlignStart;
    /**
     * Pixel gap kept at each end of the scrollable content in editor mode; it appears twice in the
     * scroll limit and the zoom computation.
     */
    private int mBlankDefaultWidth;
    private float mCenterPadding;
    private long mCurrentTimeMillis;
    private long mEndHandleTime;
    private float mEndHandleX;
    private String mExplainText2;
    private long mFileLength;
    private String mFileName;
    private Paint mHandleBackPaint;
    private Paint mHandleTimePaint;
    private long mLasInertiaAnimTime;
    private float mMoveY;
    private float mSplitLineLength;
    private Paint mSplitLinePaint;
    private long mStartAnimTime;
    private long mStartHandleTime;
    private float mStartHandleX;
    /**
     * Created lazily on the first snap animation and reused for later ones.
     */
    private SuspensionAnimation mSuspensionAnimation;
    /**
     * One of the TOUCH_MODE_ constants; set on ACTION_DOWN or pinch begin and read by the move and
     * up handlers, and by drawHandle to highlight the handle being dragged.
     */
    private int mTouchMode = 0;
    private boolean mIsEnableFullScreen = true;
    /**
     * Start of the current speed-sampling window for a horizontal drag; zero once the release has
     * been processed.
     */
    private long mLastTime;
    /**
     * Finger x at the start of the speed-sampling window; the release speed is measured from here,
     * not from the down point.
     */
    private float mLastMoveX;
    private long mLastSeekTime;
    /**
     * Number of horizontal releases in a row that came less than 800 ms apart; from three upward
     * it multiplies the fling speed.
     */
    private int mSpeedTimes = 0;
    private float mMoveX;
    private float mStartX;
    private long mDownTime;
    private float mDownX;
    private float mDownY;
    /**
     * Release speed in pixels per millisecond; its magnitude must exceed 0.5 for the fling loop to
     * run.
     */
    private double mSpeed;
    private double mAcceleration;
    /**
     * Horizontal scroll offset in pixels in editor mode, kept within the range enforced by
     * setEditorModeMoveX.
     */
    private float mEditorModeMoveX = 0;
    private float mMoveEditorMode;
    private float mDownEditorMode;
    private SampleProgressListener mSampleProgressListener;
    private boolean mIsEditorMode = false;
    /**
     * Bounds for the parent's top margin while it is dragged vertically, computed from the window
     * height in surfaceChanged.
     */
    private int mMaxTopMargin;
    private int mMinTopMargin;
    private MediaController mMediaController;
    private String mDurationText;
    private final DecimalFormat mPercentFormat = new DecimalFormat("####0%");
    private ScaleGestureDetector mScaleGestureDetector;
    private int mTouchSlop;
    private Paint mPercentPaint;
    private float mTextCenterVerticalBaselineY;
    private boolean mIsUpdateVolumes = false;
    private boolean mIsQuickEditMode = false;
    private boolean mIsLayoutRtl = false;
    /**
     * Last virtual accessibility node the hover pointer entered, or INVALID_VIRTUAL_VIEW_ID when
     * none, so that exit events can be sent to it.
     */
    private int mLastHoveredChildVirtualViewId = INVALID_VIRTUAL_VIEW_ID;
    private boolean mIsTalkBackMode = false;
    /**
     * Becomes true once the finger has moved farther than the touch slop from the down point; a
     * release that never became a drag counts as a click.
     */
    private boolean isDragging;
    /**
     * Set when hovering the start or end handle and read by virtual id 128 to choose which
     * handle's text and bounds to report.
     */
    private boolean mIsStartMove = false;
    /**
     * Editor-mode scroll offset captured at release; the fling loop measures its displacement from
     * this value.
     */
    private float mStartEditorModeMoveX;

    public WaveformPlayAndEditorSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the paints this subclass adds on top of the base view's paints, reads dimensions, and
     * installs the scale detector and the accessibility delegate; runs once from the constructor.
     */
    private void init() {
        mBlankDefaultWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_offset_start);
        int timerNormalSize = getResources().getDimensionPixelOffset(R.dimen.record_duration_explain_size);
        mTimerExplainTextNormalSize = timerNormalSize;
        mTimerExplainTextSize = timerNormalSize;
        mTimerExplainTextPaint.setTextSize(timerNormalSize);
        // The band between the handles reuses the tag paint with a night-mode-dependent alpha, so
        // it is drawn translucent over the waveform.
        mHandleBackPaint = new Paint(mTagPaint);
        mHandleBackPaint.setAlpha(AppUtils.isNightMode(getContext()) ? 0x61 : 0x1a);
        mHandleTimePaint = new Paint(mGraduationTimePaint);
        int percentSize = getResources().getDimensionPixelSize(R.dimen.wave_view_scale_text_size);
        mPercentPaint = new Paint(mTimerTextPaint);
        mPercentPaint.setTextSize(percentSize);
        mCenterPadding = getResources().getDimensionPixelOffset(R.dimen.padding_m);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mSplitLinePaint = new Paint();
        mSplitLinePaint.setStrokeWidth(1);
        mSplitLinePaint.setColor(mGraduationLineColor);
        mSplitLinePaint.setStyle(Paint.Style.STROKE);
        Paint.FontMetrics metrics = mTimerExplainTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so the absolute sum is roughly the glyph height
        // above the baseline, used as the length of the separator line between the two explain
        // texts.
        mSplitLineLength = Math.abs(metrics.ascent + metrics.descent);
        setAccessibilityDelegate(new PlaybackDelegateImpl());
    }

    @Override
    protected void initHolder() {
        // The surface stays below the window with a transparent pixel format so views behind it
        // show through the undrawn areas.
        if (getHolder() != null) {
            mIsZOrderOnTop = false;
            setZOrderOnTop(mIsZOrderOnTop);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    /**
     * Drops this subclass's references before the base cleanup; the view is not meant to be drawn
     * again after this.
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

    public void setQuickEditMode(boolean isQuickEditMode) {
        mIsQuickEditMode = isQuickEditMode;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        mIsLayoutRtl = RecorderUtils.isLayoutRtl();
        mAlignStart = mIsLayoutRtl ? Paint.Align.RIGHT : Paint.Align.LEFT;
        mAlignEnd = mIsLayoutRtl ? Paint.Align.LEFT : Paint.Align.RIGHT;
        // Clamp range for the vertical drag; for a 900 px window the top margin may move from -899
        // up to 300.
        mMaxTopMargin = mWindowHeight / 3;
        mMinTopMargin = -mWindowHeight + 1;
        Paint.FontMetrics percentMetrics = mPercentPaint.getFontMetrics();
        // Baseline that centers text vertically in the waveform band; with top 100, bottom 300,
        // ascent -30 and descent 8 it gives (400 - 8 + 30) / 2 = 211.
        mTextCenterVerticalBaselineY = (mWaveformBottom + mWaveformTop - percentMetrics.descent - percentMetrics.ascent) / 2;
        // The quick-edit request is consumed once: the flag is cleared so later surface changes do
        // not enter editor mode again.
        if (mIsQuickEditMode && !mIsEditorMode) {
            mIsQuickEditMode = false;
            enterEditorMode();
        }
    }

    @Override
    protected void updateDrawingTime() {
        if (mMediaController != null) {
            long position = mMediaController.position();
            if (position > 0) {
                setCursorTime(position);
            }
        }
    }

    /**
     * Stores the total length in milliseconds and caches its display text, which drawExplainText
     * shows outside editor mode.
     */
    public void setDuration(long duration) {
        HwLog.info(TAG, "setDuration : " + duration);
        mDuration = duration;
        mDurationText = TimeUtils.getTimeText(duration, true);
    }

    @Override
    protected void stop() {
        HwLog.info(TAG, "stop");
        stopDrawing();
        syncHivoicePausePlay();
    }

    /**
     * Moves the cursor to the end of the recording and redraws once; ignored while a fling message
     * is queued so it does not fight the inertia animation.
     */
    public void onPlayStop() {
        if (hasMsg(MSG_SMOOTH)) {
            return;
        }
        HwLog.info(TAG, "onPlayStop");
        setScanningState(SCANNING_NORMAL);
        removeMsg(MSG_AUTO_SCANNING);
        this.mCursorTime = mDuration;
        postUiMsgDelay(MSG_DRAWING, 0);
    }

    /**
     * Same as onPlayStop but parks the cursor at zero.
     */
    public void onPlayCancel() {
        if (hasMsg(MSG_SMOOTH)) {
            return;
        }
        HwLog.info(TAG, "onPlayCancel");
        setScanningState(SCANNING_NORMAL);
        removeMsg(MSG_AUTO_SCANNING);
        this.mCursorTime = 0;
        postUiMsgDelay(MSG_DRAWING, 0);
    }

    @Override
    public void startDrawing() {
        if (mIsEditorMode && (mCursorTime >= mEndHandleTime || mCursorTime < mStartHandleTime)) {
            mCursorTime = mStartHandleTime;
        }
        if (mMediaController != null) {
            mMediaController.seek(mCursorTime);
        }
        super.startDrawing();
    }

    @Override
    public void pause() {
        stopDrawing();
        if (!hasMsg(MSG_SMOOTH)) {
            updateDrawingTime();
            postUiMsgDelay(MSG_DRAWING, 0);
        }
        HwLog.info(TAG, "pause : " + mCursorTime);
        syncHivoicePausePlay();
    }

    /**
     * Bridge to the playback engine; the view seeks, pauses and queries it, and pushes each
     * accepted cursor time to it through setCursorTime.
     */
    public interface MediaController {
        boolean isPlaying();

        void pause();

        long position();

        void seek(long position);

        void setCursorTime(long time);
    }

    @Override
    protected void drawCursorTimeWave() {
        updateDrawingTime();
        drawWave();
    }

    @Override
    public void drawWave() {
        if (mIsEditorMode) {
            mStartX = mEditorModeMoveX - mBlankDefaultWidth;
            mWaveformLeftTime = margin2Time(mEditorModeMoveX - mBlankDefaultWidth);
            updateDrawingTime();
            handleCursorTime();
            drawTime();
            return;
        }
        super.drawWave();
    }

    /**
     * Receives sampling progress from the audio sampler while holding the view weakly; if the view
     * has been collected, completion is ignored.
     */
    private static class SampleProgressListener implements AudioSampler.ProgressListener {
        private final WeakReference<WaveformPlayAndEditorSurfaceView> mHostView;

        SampleProgressListener(WaveformPlayAndEditorSurfaceView waveformPlayAndEditorSurfaceView) {
            mHostView = new WeakReference<>(waveformPlayAndEditorSurfaceView);
        }

        @Override // com.hihonor.soundrecorder.sample.AudioSampler.ProgressListener
        public void onCompletion() {
            WaveformPlayAndEditorSurfaceView waveformPlayAndEditorSurfaceView = mHostView.get();
            if (waveformPlayAndEditorSurfaceView != null) {
                waveformPlayAndEditorSurfaceView.mIsUpdateVolumes = false;
                waveformPlayAndEditorSurfaceView.removeMsg(MSG_DRAWING_WAVE);
                waveformPlayAndEditorSurfaceView.showScale();
            }
        }
    }

    @Override
    protected void drawTimer(Canvas canvas, long time) {
        super.drawTimer(canvas, time);
        if (System.currentTimeMillis() - mCurrentTimeMillis > TIME_INTERVAL_FOR_PLAYBACK_PROGRESS) {
            mCurrentTimeMillis = System.currentTimeMillis();
            if (HiVoiceHelper.getVoiceManager().isPresent()) {
                HiVoiceHelper.getVoiceManager().get()
                        .syncPlayProgress(((mCursorTime * 1.0) / mDuration) * 1.0);
            }
        }
    }

    public long getCurrentTime() {
        return mCursorTime;
    }

    public void setCurrentTime(long currentTime) {
        mCursorTime = currentTime;
    }

    public DataSource getVolumes() {
        return mVolumes;
    }

    public float getVolumeFrameTime() {
        return mVolumeFrameTime;
    }

    public void initTalkBackData(boolean isTalkBack) {
        mIsTalkBackMode = isTalkBack;
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return true;
        }
        if (mIsEditorMode && onTouchEventEditorMode(ev)) {
            return true;
        }
        float y = ev.getRawY();
        float x = ev.getRawX();
        int action = ev.getAction();
        // Only down, up, move and cancel are handled. Every other action is
        // consumed and ignored.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            // a release without dragging counts as a click
            if (action != MotionEvent.ACTION_MOVE && !isDragging) {
                performClick();
                return true;
            }
            if (!isDragging) {
                // Raw screen coordinates are used so that moving the parent layout during a
                // vertical drag does not shift the finger's measured position.
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                // Euclidean distance against the touch slop; with a slop of 24 a move of 15 by 20
                // px gives 25 and starts a drag.
                isDragging = ((float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY))) > ((float) mTouchSlop);
            }
            if (mTouchMode == TOUCH_MODE_SCROLL_HORIZONTAL) {
                return onMoveHorizontal(action, x);
            }
            if (mTouchMode == TOUCH_MODE_SCROLL_VERTICAL) {
                return onMoveVertical(action, y);
            }
            return true;
        }
        mDownY = y;
        mMoveY = y;
        mDownX = x;
        mMoveX = x;
        isDragging = false;
        // The region test uses view-local y: below the waveform and within the window starts a
        // vertical drag when full-screen dragging is enabled; above the waveform bottom starts a
        // horizontal scroll unless a pinch is in progress.
        float downYPosition = ev.getY();
        if (downYPosition >= mWaveformBottom && downYPosition <= mWindowHeight && mIsEnableFullScreen) {
            mTouchMode = TOUCH_MODE_SCROLL_VERTICAL;
        }
        if (downYPosition < mWaveformBottom && !mScaleGestureDetector.isInProgress()) {
            mTouchMode = TOUCH_MODE_SCROLL_HORIZONTAL;
        }
        mLastTime = System.currentTimeMillis();
        mLastMoveX = x;
        return true;
    }

    /**
     * Handles move, up and cancel for a horizontal drag. distanceX is measured from the previous
     * move event, so each move applies only its own increment.
     */
    private boolean onMoveHorizontal(int action, float x) {
        float distanceX = x - mMoveX;
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
            if (action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
        }
        if (action != MotionEvent.ACTION_MOVE) {
            handleOnMoveHorizontalActionUp(distanceX, x);
            return true;
        }
        mMoveX = x;
        // Nothing moves until the finger is more than 10 px from the down point, so small jitters
        // during a tap do not seek.
        if (Math.abs(x - mDownX) > 10) {
            if (!mIsEditorMode) {
                // Outside editor mode the drag shifts the cursor time against the finger; in
                // editor mode it shifts the scroll offset, which setEditorModeMoveX clamps.
                setCursorTime(mCursorTime - (margin2Time(distanceX) * mDir));
            } else {
                setEditorModeMoveX(mEditorModeMoveX - (distanceX * mDir));
            }
            stopDrawing();
            drawWave();
        }
        // Restarts the speed-sampling window every 200 ms so the release speed reflects only the
        // last part of the drag.
        if (mLastTime > 0 && mLastTime + 200 < System.currentTimeMillis()) {
            mLastTime = System.currentTimeMillis();
            mLastMoveX = x;
        }
        return true;
    }

    /**
     * Processes the release of a horizontal drag: either starts a fling or applies the final
     * position and resumes drawing. Returns true only when a fling was started.
     */
    private boolean handleOnMoveHorizontalActionUp(float distanceX, float x) {
        // quick repeated flings accelerate the inertia
        if (System.currentTimeMillis() - mLastSeekTime < 800) {
            mSpeedTimes++;
        } else {
            mSpeedTimes = 0;
        }
        mLastSeekTime = System.currentTimeMillis();
        if (mLastTime > 0) {
            long moveDuration = System.currentTimeMillis() - mLastTime;
            mLastTime = 0;
            long targetTime = mCursorTime - margin2Time(distanceX) * mDir;
            if (moveDuration > 0) {
                // Speed in pixels per millisecond over the last sampling window; 120 px in 100 ms
                // gives 1.2, which exceeds 0.5 and starts a fling.
                mSpeed = (x - mLastMoveX) / moveDuration;
                if (mIsEditorMode) {
                    // The fling is measured from a fixed origin: the scroll offset in editor mode,
                    // otherwise the cursor time the drag ended on.
                    mStartEditorModeMoveX = mEditorModeMoveX;
                } else {
                    mStartAnimTime = targetTime;
                }
                if (Math.abs(mSpeed) > 0.5) {
                    mLasInertiaAnimTime = System.currentTimeMillis();
                    stopDrawing();
                    setScanningState(SCANNING_NORMAL);
                    // Deceleration takes the sign of the speed and is clamped to at most 0.001 in
                    // magnitude; a speed of 1.2 gives 1.2 / 320 = 0.00375, clamped to 0.001.
                    mAcceleration = MathCompute.regionValue(mSpeed / 320.0, -0.001, 0.001);
                    postUiMsgDelay(MSG_SMOOTH, 33);
                    mTouchMode = TOUCH_MODE_NONE;
                    return true;
                }
                // A slow release outside editor mode seeks the player to where the drag ended and
                // records the move.
                if (!mIsEditorMode && mMediaController != null) {
                    setCursorTime(targetTime);
                    mMediaController.seek(mCursorTime);
                    SoundRecorderReporter.reportEvent(EVENT_PLAY_PROGRESS_WAVE_MOVE);
                }
            }
            // Resumes the drawing loop after a slow release; a release with zero duration skips
            // the speed computation but still resumes.
            start();
        }
        mTouchMode = TOUCH_MODE_NONE;
        return false;
    }

    /**
     * Handles move, up and cancel for a vertical drag of the parent panel; ignored entirely when
     * full-screen dragging is disabled, as it is in editor mode.
     */
    private boolean onMoveVertical(int action, float y) {
        if (!mIsEnableFullScreen) {
            return true;
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
            if (action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float dy = y - mMoveY;
            mMoveY = y;
            // The margin follows the finger by the per-event delta, but only after the finger is
            // more than 10 px from the down point.
            if (Math.abs(y - mDownY) > 10) {
                applyTransformation(dy);
            }
            return true;
        }
        onMoveVerticalUp(y);
        return true;
    }

    /**
     * Chooses the snap direction on release. A drag of more than 10 px decides by direction alone:
     * downward finger motion opens the panel and upward closes it.
     */
    private void onMoveVerticalUp(float y) {
        float dy = y - mDownY;
        if (Math.abs(dy) > 10) {
            startAnimation(dy > 0 ? TO_UP : TO_DOWN);
            return;
        }
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            HwLog.warn(TAG, "onMoveVerticalUp: not view");
            return;
        }
        ViewGroup.LayoutParams params = ((View) parent).getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            HwLog.warn(TAG, "onMoveVerticalUp: not RelativeLayout.LayoutParams");
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        // For a small drag the panel snaps to whichever end is nearer: with a height of 301 px and
        // a top margin of -100, 200 is less than 301, so it opens.
        if (mWaveformAreaBottom + 1 > Math.abs(layoutParams.topMargin) * 2) {
            startAnimation(TO_UP);
        } else {
            startAnimation(TO_DOWN);
        }
    }

    /**
     * Editor-mode touch handling. A down below the waveform plus the touch margin is left to
     * dispatchTouchEvent; everything else first feeds the pinch detector, unless TalkBack is
     * active, and is consumed while a pinch runs.
     */
    private boolean onTouchEventEditorMode(@NonNull MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN || event.getY() <= mWaveformBottom + mTouchSpaceWidth) {
            if (mScaleGestureDetector != null && !mIsTalkBackMode) {
                mScaleGestureDetector.onTouchEvent(event);
                if (mScaleGestureDetector.isInProgress()) {
                    return true;
                }
            }
            float eventX = event.getX();
            // dX is the distance since the last handled event, so move events apply increments;
            // dragToTime is the cursor time shifted by that increment.
            float dX = eventX - mMoveEditorMode;
            long dragToTime = mCursorTime + (margin2Time(dX) * mDir);
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    mMoveEditorMode = eventX;
                    return handleActionDown(dX, dragToTime);
                }
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                // ACTION_UP or ACTION_CANCEL
                AccessibilityNodeProvider provider = getAccessibilityNodeProvider();
                if (provider != null) {
                    // On release, an accessibility node provider is told about the handle node so
                    // TalkBack can announce the handle that was just moved.
                    handleMotionEvent(event, 128, (WaveformAccessibilityDelegate.NodeProvider) provider);
                }
                return handleOnTouchEventEditorModeActionUp(eventX, dX, dragToTime);
            } else {
                // ACTION_DOWN
                return handleOnTouchEventEditorModeActionDown(eventX);
            }
        }
        return false;
    }

    /**
     * Hit-tests the down position against the start handle, end handle and cursor in that order,
     * so the start handle wins where zones overlap. The handle zones are centered half a touch
     * width outside each handle; with the start handle at x=200 and a touch width of 40, downs
     * from 140 to 220 pick it.
     */
    private boolean handleOnTouchEventEditorModeActionDown(float x) {
        mMoveEditorMode = x;
        mDownEditorMode = x;
        mDownTime = System.currentTimeMillis();
        if (Math.abs((time2X(mStartHandleTime) - mTouchSpaceWidth / 2.0f) - x) <= mTouchSpaceWidth) {
            mTouchMode = TOUCH_MODE_START;
            SoundRecorderReporter.reportEvent(EVENT_CHOOSE_START_POINT);
        } else if (Math.abs((time2X(mEndHandleTime) + mTouchSpaceWidth / 2.0f) - x) <= mTouchSpaceWidth) {
            mTouchMode = TOUCH_MODE_END;
            SoundRecorderReporter.reportEvent(EVENT_CHOOSE_END_POINT);
        } else if (Math.abs(time2X(mCursorTime) - x) <= mTouchSpaceWidth / 2.0f) {
            mTouchMode = TOUCH_MODE_CENTER;
            stopDrawing();
        } else {
            mTouchMode = TOUCH_MODE_NONE;
            // Returning false lets dispatchTouchEvent treat the touch as a horizontal scroll of
            // the editor view.
            return false;
        }
        return true;
    }

    /**
     * Applies the final increment for the active mode on release, then restarts drawing without
     * seeking. Returns false only for a release in TOUCH_MODE_NONE that is not a short tap between
     * the handles, which hands the event back to the scroll handling.
     */
    private boolean handleOnTouchEventEditorModeActionUp(float x, float dX, long dragToTime) {
        switch (mTouchMode) {
            case TOUCH_MODE_START:
                // The start handle stays between zero and one second before the end handle,
                // keeping the selection at least 1000 ms long.
                mStartHandleTime = MathCompute.regionValue(mStartHandleTime + (margin2Time(dX) * mDir),
                        0L, mEndHandleTime - 1000);
                // If the start handle is dropped at or past the cursor, the player is sent to the
                // start handle.
                if (mStartHandleTime >= mCursorTime && mMediaController != null) {
                    mMediaController.seek(mStartHandleTime);
                }
                handleTalkBackWithAction(TOUCH_MODE_START);
                break;
            case TOUCH_MODE_END:
                // The end handle stays between one second after the start handle and the recording
                // length.
                mEndHandleTime = MathCompute.regionValue(mEndHandleTime + (margin2Time(dX) * mDir),
                        mStartHandleTime + 1000, mDuration);
                // If the end handle lands on or before the cursor, playback is paused so it does
                // not continue past the selection.
                if (mEndHandleTime <= mCursorTime && mMediaController != null) {
                    mMediaController.pause();
                }
                handleTalkBackWithAction(TOUCH_MODE_END);
                break;
            case TOUCH_MODE_CENTER:
                mCursorTime = dragToTime;
                handleTalkBackWithAction(TOUCH_MODE_CENTER);
                // When a controller exists the player is seeked to the dragged time, the move is
                // reported, and drawing restarts through startDrawing, which also keeps the cursor
                // inside the handles.
                if (Optional.ofNullable(mMediaController)
                        .map(mediaController -> {
                            mMediaController.seek(mCursorTime);
                            SoundRecorderReporter.reportEvent(EVENT_PLAY_PROGRESS_WAVE_MOVE);
                            return mediaController.isPlaying();
                        })
                        .isPresent()) {
                    startDrawing();
                    mTouchMode = TOUCH_MODE_NONE;
                    return true;
                }
                drawWave();
                break;
            default:
                if (!isBetweenHandle(x)) {
                    return false;
                }
                // A tap is a release within 10 px of the down point and within DRAG_CLICK_DURATION
                // of it; the tapped x is converted back to a time relative to the left edge of the
                // visible window.
                if (Math.abs(mDownEditorMode - x) < 10
                        && System.currentTimeMillis() - mDownTime < DRAG_CLICK_DURATION) {
                    setCursorTime(margin2Time(mDir * x + mDrawingStartX) + mWaveformLeftTime);
                    if (mMediaController != null) {
                        mMediaController.seek(mCursorTime);
                        SoundRecorderReporter.reportEvent(EVENT_PLAY_PROGRESS_WAVE_MOVE);
                    }
                } else {
                    return false;
                }
                break;
        }
        mTouchMode = TOUCH_MODE_NONE;
        super.startDrawing();
        return true;
    }

    /**
     * Announces the time of the element just moved through TalkBack; does nothing when TalkBack
     * mode is off.
     */
    private void handleTalkBackWithAction(int actionType) {
        if (!mIsTalkBackMode) {
            return;
        }
        String timeTextForTalkback;
        switch (actionType) {
            case TOUCH_MODE_CENTER:
                timeTextForTalkback = TimeUtils.getTimeTextForTalkBack(mCursorTime);
                break;
            case TOUCH_MODE_START:
                timeTextForTalkback = TimeUtils.getTimeTextForTalkBack(mStartHandleTime);
                break;
            case TOUCH_MODE_END:
                timeTextForTalkback = TimeUtils.getTimeTextForTalkBack(mEndHandleTime);
                break;
            default:
                HwLog.warn(TAG, "handleActionUpTalkBack: do nothing");
                timeTextForTalkback = "";
                break;
        }
        TalkbackUtils.sendTalkBack(getContext(), timeTextForTalkback);
    }

    /**
     * Applies a move increment for the active touch mode: handles are clamped as on release and
     * redrawn, while the cursor moves without seeking and stops the drawing loop. Returns false
     * when no handle or cursor is being dragged.
     */
    private boolean handleActionDown(float dX, long dragToTime) {
        switch (mTouchMode) {
            case TOUCH_MODE_START:
                mStartHandleTime = MathCompute.regionValue(mStartHandleTime + margin2Time(dX) * mDir,
                        0L, mEndHandleTime - 1000);
                drawCursorTimeWave();
                break;
            case TOUCH_MODE_END:
                mEndHandleTime = MathCompute.regionValue(mEndHandleTime + (margin2Time(dX) * mDir),
                        mStartHandleTime + 1000, mDuration);
                drawCursorTimeWave();
                break;
            case TOUCH_MODE_CENTER:
                stopDrawing();
                mCursorTime = dragToTime;
                handleCursorTime();
                drawTime();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        float scaleFactor = MathCompute.regionValue(mCurrentScale * detector.getScaleFactor(), mMinScale, 1.0f);
        float spanX = detector.getPreviousSpanX();
        setEditorModeMoveX((mEditorModeMoveX + spanX) * scaleFactor / mCurrentScale - spanX);
        mCurrentScale = scaleFactor;
        showScale();
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
        mLastScale = mCurrentScale;
        mTouchMode = TOUCH_MODE_SCROLL_SCALE;
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        // Reports the zoom direction once per pinch and resumes drawing, which also keeps the
        // cursor inside the handles.
        if (mCurrentScale > mLastScale) {
            SoundRecorderReporter.reportEvent(EVENT_SCALE_UP);
        } else if (mCurrentScale < mLastScale) {
            SoundRecorderReporter.reportEvent(EVENT_SCALE_DOWN);
        } else {
            HwLog.debug(TAG, "onScaleEnd: do nothing");
        }
        startDrawing();
    }

    /**
     * Clamps a requested cursor time to [0, mDuration] and returns false when clamping was needed;
     * only an in-range time is pushed to the controller. The upper check is skipped while
     * mDuration is zero or less.
     */
    private boolean setCursorTime(long time) {
        if (mDuration > 0 && time > mDuration) {
            mCursorTime = mDuration;
            return false;
        }
        if (time < 0) {
            mCursorTime = 0;
            return false;
        }
        HwLog.debug(TAG, "setCursorTime: do nothing");
        // The field is assigned first, so the controller and its reads of the view see the new time.
        mCursorTime = time;
        if (mMediaController != null) {
            mMediaController.setCursorTime(mCursorTime);
        }
        return true;
    }

    /**
     * Starts the snap animation of the parent panel toward the open (TO_UP) or closed (TO_DOWN)
     * position; does nothing unless the parent is a view with RelativeLayout parameters.
     */
    private void startAnimation(final int type) {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View animationView = (View) parent;
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams animationLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // Distance is how far the panel currently is from fully closed; with a panel height of
            // 301 and a top margin of -101 it is 200.
            int distance = animationLayoutParams.topMargin + mWaveformAreaBottom + 1;
            if (mSuspensionAnimation == null) {
                mSuspensionAnimation = new SuspensionAnimation();
            }
            mSuspensionAnimation.setAnimatedView(animationView);
            mSuspensionAnimation.setViewHeight(mWaveformAreaBottom + 1);
            mSuspensionAnimation.setDistance(distance);
            mSuspensionAnimation.setType(type);
            mSuspensionAnimation.setDuration(280);
            startAnimation(mSuspensionAnimation);
        }
    }

    /**
     * Moves the parent panel by dy pixels, clamped to the margin range computed in surfaceChanged.
     */
    private void applyTransformation(float dy) {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View transformationView = (View) parent;
        ViewGroup.LayoutParams layoutParams = transformationView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams transformationLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            int newTopMargin = transformationLayoutParams.topMargin + (int) dy;
            if (newTopMargin > mMaxTopMargin) {
                newTopMargin = mMaxTopMargin;
            }
            if (newTopMargin < mMinTopMargin) {
                newTopMargin = mMinTopMargin;
            }
            transformationLayoutParams.topMargin = newTopMargin;
            transformationView.setLayoutParams(transformationLayoutParams);
        }
    }

    /**
     * Keeps the file size and name for the cut-size text and the .wav check in drawHighText; a
     * null file only resets the size.
     */
    public void setFile(File file) {
        if (file == null) {
            mFileLength = 0;
            return;
        }
        this.mFileLength = file.length();
        this.mFileName = file.getName();
        mExplainText2 = RecorderUtils.getCutMemory(mStartHandleTime, mEndHandleTime, mDuration, mFileLength);
    }

    /**
     * MSG_SMOOTH runs the fling loop while scanning is normal. MSG_DRAWING_WAVE repeats every 33
     * ms while samples are still arriving and redraws only when no fling or auto scan is pending.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_SMOOTH:
                if (mScanningState == SCANNING_NORMAL) {
                    drawInertiaAnim();
                    return;
                }
                super.handleUiMessage(msg);
                return;
            case MSG_DRAWING_WAVE:
                if (mScanningState == SCANNING_NORMAL && !hasMsg(MSG_SMOOTH) && !hasMsg(MSG_AUTO_SCANNING)) {
                    drawTime();
                }
                if (mIsUpdateVolumes) {
                    postUiMsgDelay(MSG_DRAWING_WAVE, 33);
                    return;
                }
                return;
            default:
                super.handleUiMessage(msg);
        }
    }

    /**
     * One step of the fling. Displacement is v*t - a*t² and the remaining speed is |v| - 2|a|t;
     * with v = 1.2 and a = 0.001 the fling ends after 600 ms, having moved 720 - 360 = 360 px.
     */
    private void drawInertiaAnim() {
        if (Math.abs(mSpeed) <= 0.5) {
            return;
        }
        long inertialTime = System.currentTimeMillis() - mLasInertiaAnimTime;
        double multipleSpeed = mSpeed;
        // From the third quick release onward the speed grows with n(n-1); three releases in a row
        // multiply it by 6.
        if (mSpeedTimes > 2) {
            multipleSpeed = mSpeed * mSpeedTimes * (mSpeedTimes - 1);
        }
        float dx = (float) ((multipleSpeed * inertialTime) - ((inertialTime * mAcceleration) * inertialTime));
        double speed = Math.abs(multipleSpeed) - (Math.abs(mAcceleration) * inertialTime * 2);
        if (!mIsEditorMode) {
            // Outside editor mode the fling continues every 5 ms while the cursor stays in range
            // and speed remains; when either ends, the player is seeked to the final cursor and
            // drawing resumes.
            long targetTime = mStartAnimTime - (margin2Time(dx) * mDir);
            if (setCursorTime(targetTime) && speed > 0.0d) {
                drawWave();
                postUiMsgDelay(MSG_SMOOTH, 5);
                return;
            }
            removeMsg(MSG_SMOOTH);
            if (mMediaController != null) {
                mMediaController.seek(mCursorTime);
            }
            start();
            return;
        }
        // In editor mode the fling moves the scroll offset instead and stops when the offset hits
        // a limit or the speed runs out.
        if (setEditorModeMoveX(mStartEditorModeMoveX - (dx * mDir)) && speed > 0.0d) {
            updateDrawingTime();
            drawWave();
            postUiMsgDelay(MSG_SMOOTH, 5);
            return;
        }
        removeMsg(MSG_SMOOTH);
        start();
    }

    /**
     * Clamps the editor scroll offset to [0, content width plus both blank margins minus window
     * width] and returns false when clamped. With content 2000 px, margins 40 and a 1080 px window
     * the limit is 1000; if the content is narrower than the window the offset is pinned to 0.
     */
    private boolean setEditorModeMoveX(float moveX) {
        float maxValue = (mDurationMaxX + mBlankDefaultWidth * 2) - mWindowWidth;
        if (moveX < 0 || maxValue < 0) {
            mEditorModeMoveX = 0;
            return false;
        }
        if (moveX > maxValue) {
            mEditorModeMoveX = maxValue;
            return false;
        }
        mEditorModeMoveX = moveX;
        return true;
    }

    /**
     * Also cancels a pending fling; outside editor mode the player is first seeked to where the
     * fling got to.
     */
    @Override
    public void stopDrawing() {
        super.stopDrawing();
        if (hasMsg(MSG_SMOOTH)) {
            if (!mIsEditorMode && mMediaController != null) {
                mMediaController.seek(mCursorTime);
            }
            removeMsg(MSG_SMOOTH);
        }
    }

    /**
     * Switches to editor mode: the handles span the whole recording, the scroll offset resets, and
     * the panel is snapped open with vertical dragging disabled.
     */
    public void enterEditorMode() {
        HwLog.info(TAG, "enterEditorMode");
        stopDrawing();
        startAnimation(TO_UP);
        mGraduationTimePaint.setColor(mGraduationTimeColorInEditMode);
        mStartHandleTime = 0;
        mEndHandleTime = mDuration;
        mEditorModeMoveX = 0;
        // Time that fits between the blank margins at the current scale. mMinScale is chosen so
        // that the whole recording fits at full zoom-out: 60000 ms visible of a 240000 ms
        // recording gives 0.25; a recording shorter than the window keeps it at 1.
        long scanWidth = (long) (margin2Time(mWindowWidth - (mBlankDefaultWidth * 2)) * mCurrentScale);
        mIsEditorMode = true;
        mIsEnableFullScreen = false;
        if (scanWidth > mDuration) {
            mMinScale = 1f;
        } else {
            mMinScale = (float) scanWidth / mDuration;
        }
        mCurrentScale = mMinScale;
        showScale();
    }

    /**
     * Leaves editor mode, restoring scale 1, vertical dragging and a centered cursor before
     * redrawing.
     */
    public void quiteEditorMode() {
        HwLog.info(TAG, "quiteEditorMode");
        stopDrawing();
        mGraduationTimePaint.setColor(mGraduationTimeColor);
        mIsEditorMode = false;
        mIsEnableFullScreen = true;
        mWidthScale = mTimeScale = 1;
        mCurrentScale = 1f;
        calcInit();
        mCursorX = mWindowHalfWidth;
        drawCursorTimeWave();
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    public void setVolumes(AudioSampler sampler) {
        if (sampler == null) {
            HwLog.error(TAG, "AudioSampler is null");
            return;
        }
        if (null == mSampleProgressListener) {
            mSampleProgressListener = new SampleProgressListener(this);
        }
        mIsUpdateVolumes = true;
        mVolumes = sampler.setSamplePeriod(mVolumeFrameTime).sample(mSampleProgressListener);
        postUiMsgDelay(MSG_DRAWING_WAVE, 33);
    }

    /**
     * mTimeScale is how many volume frames one bar covers, rounding 1/scale up when its fraction
     * is 0.2 or more: scale 0.4 gives 2.5 + 0.8 = 3.3, so 3 frames and a width scale of 1.2. Scale
     * 1 gives 1.
     */
    private void showScale() {
        mTimeScale = (int) (1f / mCurrentScale + 0.8f);
        mWidthScale = mTimeScale * mCurrentScale;
        calcInit();
        drawCursorTimeWave();
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    public void calcInit() {
        // mDurationMaxX is the pixel width of the whole recording at the current scale and bounds
        // the editor scroll offset.
        super.calcInit();
        mDurationMaxX = time2Margin(mDuration);
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void onDrawWave(Canvas canvas) {
        // In editor mode, handles and the pinch percentage are drawn over the base waveform.
        super.onDrawWave(canvas);
        if (mIsEditorMode) {
            drawHandle(canvas);
            drawScaleText(canvas);
        }
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void cleanCanvas(Canvas canvas) {
        super.cleanCanvas(canvas);
    }

    /**
     * Computes the handle x positions and keeps the cursor inside [start, end]. A cursor at or
     * before the start handle snaps to it, and the player is seeked there only when no touch is
     * active and it is not playing.
     */
    private void handleCursorTime() {
        mStartHandleX = time2X(mStartHandleTime);
        mEndHandleX = time2X(mEndHandleTime);
        mCursorX = 0;
        // Keeps the cursor within [start, end]. Reaching the start handle snaps the cursor to it.
        // When idle and not playing, the player seeks to the start handle first.
        if (mStartHandleTime >= mCursorTime) {
            mCursorX = mStartHandleX;
            if (mStartHandleTime > mCursorTime) {
                stopDrawing();
            }
            if (mTouchMode == TOUCH_MODE_NONE && mMediaController != null && !mMediaController.isPlaying()) {
                mMediaController.seek(mStartHandleTime);
            }
            mCursorTime = mStartHandleTime;
            return;
        } else if (mEndHandleTime > mCursorTime) {
            mCursorX = time2X(mCursorTime);
        } else {
            mCursorX = mEndHandleX;
            if (mEndHandleTime < mCursorTime) {
                stopDrawing();
            }
            if (mMediaController != null) {
                mMediaController.pause();
                if (!mMediaController.isPlaying()) {
                    mMediaController.seek(mEndHandleTime);
                }
            }
            this.mCursorTime = mEndHandleTime;
        }
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void drawWaveform(Canvas canvas) {
        if (canvas == null) {
            HwLog.warn(TAG, "drawWaveform --> canvas is null!");
            return;
        }
        // In editor mode each bar covers mTimeScale frames and shows their loudest value.
        // startIndex comes from the left edge of the window; endIndex is capped at the number of
        // frames.
        if (mIsEditorMode) {
            float margin = time2Margin(mWaveformLeftTime);
            int startIndex = MathCompute.maxValue((int) (margin / mVolumeFrameWidth), 0);
            int endIndex = MathCompute.minValue((int) ((((float) mTimeScale) * (margin + mWindowWidth)) / mVolumeFrameWidth), mVolumes.length());
            if (mTimeScale > 1) {
                // Aligns the first bar to a multiple of mTimeScale so bars keep their positions
                // while scrolling; with mTimeScale 3, index 10 becomes 9.
                startIndex -= startIndex % mTimeScale;
            }
            for (int i = startIndex; i < endIndex; i += mTimeScale) {
                int maxVolumeValue = mVolumes.get(i);
                // Looks back over the frames this bar covers, stopping at index 0; bar 12 at
                // mTimeScale 3 takes the maximum of frames 12, 11 and 10.
                for (int j = 1; j < mTimeScale; j++) {
                    int index = i - j;
                    if (index >= 0) {
                        int volumeValue = mVolumes.get(index);
                        if (maxVolumeValue < volumeValue) {
                            maxVolumeValue = volumeValue;
                        }
                    } else {
                        break;
                    }
                }
                // Frame position in pixels, divided by mTimeScale for the zoom, shifted by the
                // scroll start, multiplied by mDir and offset to the drawing origin.
                float startX = (((mVolumeFrameWidth * i) / ((float) mTimeScale)) - mStartX) * mDir + mDrawingStartX;
                // Bar half-height is the volume divided by mRateY, clamped between the minimum and
                // maximum bar heights.
                float halfLength = ((float) maxVolumeValue) / mRateY;
                if (halfLength < ((float) mVolumeMinHeight)) {
                    halfLength = (float) mVolumeMinHeight;
                }
                if (halfLength > mVolumeMaxHeight) {
                    halfLength = mVolumeMaxHeight;
                }
                // Bars inside the selection use the normal wave color and bars outside it the
                // handle color.
                if (isBetweenHandle(startX)) {
                    mWaveLinePaint.setColor(mWaveLineColor);
                } else {
                    mWaveLinePaint.setColor(mWaveLineHandleColor);
                }
                canvas.drawLine(startX, mWaveformCenterY - halfLength, startX, mWaveformCenterY + halfLength, mWaveLinePaint);
            }
            return;
        }
        super.drawWaveform(canvas);
    }

    /**
     * Multiplying both sides by mDir flips the inequalities when mDir is negative, so the test
     * holds in either drawing direction.
     */
    private boolean isBetweenHandle(float x) {
        return mDir * x >= mDir * mStartHandleX && x * mDir <= mDir * mEndHandleX;
    }

    /**
     * Draws each handle as a full-height line with a rounded grip offset outward by
     * mHandleSpaceWidth and its time label, then a translucent band between the handles; the label
     * of the handle being dragged uses the active color.
     */
    private void drawHandle(Canvas canvas) {
        mHandleTimePaint.setColor(mTouchMode == TOUCH_MODE_START ? mHandleTimeColor : mHandleTimeStillColor);
        mHandlePaint.setColor(mLongHandleColor);
        canvas.drawLine(mStartHandleX, mWaveformTop, mStartHandleX, mWaveformBottom, mHandlePaint);
        canvas.drawLine(mEndHandleX, mWaveformTop, mEndHandleX, mWaveformBottom, mHandlePaint);
        mHandlePaint.setColor(mHandleColor);
        canvas.drawRoundRect(mStartHandleX - (mHandleSpaceWidth * mDir) - mHandleLineHalfWidth, mWaveformCenterY - mHandleLineHalfHeight, (mStartHandleX - (mHandleSpaceWidth * mDir)) + mHandleLineHalfWidth, mWaveformCenterY + mHandleLineHalfHeight, mHandleLineHalfWidth, mHandleLineHalfWidth, mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mStartHandleTime, false), mStartHandleX, mGraduationTimeHeight, mHandleTimePaint);
        mHandleTimePaint.setColor(mTouchMode == TOUCH_MODE_END ? mHandleTimeColor : mHandleTimeStillColor);
        canvas.drawRoundRect((mEndHandleX + (mHandleSpaceWidth * mDir)) - mHandleLineHalfWidth, mWaveformCenterY - mHandleLineHalfHeight, mEndHandleX + (mHandleSpaceWidth * mDir) + mHandleLineHalfWidth, mWaveformCenterY + mHandleLineHalfHeight, mHandleLineHalfWidth, mHandleLineHalfWidth, mHandlePaint);
        canvas.drawText(TimeUtils.secToTime(mEndHandleTime, false), mEndHandleX, mGraduationTimeHeight, mHandleTimePaint);
        canvas.drawRect(mStartHandleX, (float) mPaddingTop, mEndHandleX, (float) mWaveformBottom, mHandleBackPaint);
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void drawTags(Canvas canvas) {
        mTags = TagUtils.getAllTags();
        if (mTags.size() <= 0) {
            return;
        }
        mTags.stream()
                .filter(tag -> tag.getStartInSession() >= mWaveformLeftTime && tag.getStartInSession() <= (mWaveformLeftTime + mWindowTime))
                .forEach(tag -> {
                    long activeTagTime = TagUtils.getActiveTagTime();
                    // An active tag time equal to the cursor means the seek to it has arrived, so
                    // it is cleared; later tags in the same pass then see no active tag.
                    if (activeTagTime == Long.MIN_VALUE || activeTagTime == mCursorTime) {
                        if (activeTagTime != Long.MIN_VALUE) {
                            TagUtils.setActiveTagTime(Long.MIN_VALUE);
                        }
                        if ((mIsEditorMode && tag.getStartInSession() >= mStartHandleTime && tag.getStartInSession() <= mEndHandleTime)
                                || TagUtils.isTimeInHalfSecond(tag.getStartInSession(), mCursorTime)) {
                            mTagPaint.setColor(mTagColor);
                        } else {
                            mTagPaint.setColor(mTagUncheckColor);
                        }
                    } else {
                        if ((mIsEditorMode && tag.getStartInSession() >= mStartHandleTime && tag.getStartInSession() <= mEndHandleTime)
                                || TagUtils.isTimeInHalfSecond(tag.getStartInSession(), activeTagTime)) {
                            mTagPaint.setColor(mTagColor);
                        } else {
                            mTagPaint.setColor(mTagUncheckColor);
                        }
                    }
                    drawTag(canvas, tag);
                });
    }

    /**
     * Shows the zoom as a percentage at the window center while a pinch runs, for example "25%" at
     * scale 0.25.
     */
    private void drawScaleText(Canvas canvas) {
        if (!mScaleGestureDetector.isInProgress()) {
            return;
        }
        canvas.drawText(mPercentFormat.format(mCurrentScale), mWindowHalfWidth, mTextCenterVerticalBaselineY, mPercentPaint);
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void drawHighText(Canvas canvas) {
        if (mFileName != null && mFileName.endsWith(SPEECH_AUDIO_FORMAT)) {
            super.drawHighTextDetail(canvas);
        }
    }

    @Override // com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView
    protected void drawExplainText(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (mIsEditorMode) {
            String explainText2 = RecorderUtils.getCutMemory(mStartHandleTime, mEndHandleTime, mDuration, mFileLength);
            // An empty cut-size result keeps the previous text rather than blanking it.
            mExplainText2 = TextUtils.isEmpty(explainText2) ? mExplainText2 : explainText2;
            mExplainText = TimeUtils.getTimeText(mEndHandleTime - mStartHandleTime, true);
        } else {
            mExplainText = mDurationText;
            mExplainText2 = null;
        }
        if (mIsEditorMode && !TextUtils.isEmpty(mExplainText2)) {
            // Start-aligned text goes after the center and end-aligned text before it; in
            // right-to-left layouts both the offset sign and the alignments flip.
            int dir = mIsLayoutRtl ? -1 : 1;
            float middle = mWindowHalfWidth;
            mTimerExplainTextPaint.setTextAlign(mAlignStart);
            canvas.drawText(mExplainText2, middle + (mCenterPadding * dir), mTimerExplainTextY, mTimerExplainTextPaint);
            mTimerExplainTextPaint.setTextAlign(mAlignEnd);
            canvas.drawText(mExplainText, middle - (mCenterPadding * dir), mTimerExplainTextY, mTimerExplainTextPaint);
            canvas.drawLine(mWindowHalfWidth, mTimerExplainTextY, mWindowHalfWidth, mTimerExplainTextY - mSplitLineLength, mSplitLinePaint);
            return;
        }
        super.drawExplainText(canvas);
    }

    public long getStartHandleTime() {
        return mStartHandleTime;
    }

    public long getEndHandleTime() {
        return mEndHandleTime;
    }

    public void setMediaController(MediaController mediaController) {
        mMediaController = mediaController;
    }

    /**
     * Animates the parent panel's top margin from its current value to 0 (TO_UP) or to minus the
     * view height (TO_DOWN). At t=0 the TO_UP formula gives -(height - distance), which equals the
     * starting margin; with height 300 and distance 200 the margin is -50 at t=0.5.
     */
    private static class SuspensionAnimation extends Animation {
        private int mAnimateViewHeight;
        private View mAnimatedView;
        private int mDistance;
        private int mType;

        @Override // android.view.animation.Animation
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            ViewGroup.LayoutParams layoutParams = mAnimatedView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams animationLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                if (interpolatedTime < 1.0f) {
                    if (mType == TO_UP) {
                        animationLayoutParams.topMargin = (int) (((float) (-(mAnimateViewHeight - mDistance))) * (1.0f - interpolatedTime));
                    } else {
                        animationLayoutParams.topMargin = (int) (((float) (-mAnimateViewHeight)) + (((float) mDistance) - (((float) mDistance) * interpolatedTime)));
                    }
                } else if (mType == TO_UP) {
                    animationLayoutParams.topMargin = 0;
                } else {
                    animationLayoutParams.topMargin = -mAnimateViewHeight;
                }
                mAnimatedView.setLayoutParams(animationLayoutParams);
            }
        }

        void setDistance(int distance) {
            mDistance = distance;
        }

        void setType(int type) {
            mType = type;
        }

        void setViewHeight(int height) {
            mAnimateViewHeight = height;
        }

        void setAnimatedView(View animatedView) {
            mAnimatedView = animatedView;
        }
    }

    private void syncHivoicePausePlay() {
        if (HiVoiceHelper.getVoiceManager().isPresent()) {
            HiVoiceHelper.getVoiceManager().get().syncPausePlay();
        }
    }

    @Override
    public void onChange(String key, Object value) {
        switch (key) {
            case PLAY_ON_START:
                if (mCursorTime > (mDuration - 100) && mMediaController != null) {
                    this.mCursorTime = 0;
                    startDrawing();
                } else {
                    super.startDrawing();
                }
                if (HiVoiceHelper.getVoiceManager().isPresent()) {
                    HiVoiceHelper.getVoiceManager().get()
                            .syncPlayVoice(((mCursorTime * 1.0) / mDuration) * 1.0);
                }
                break;
            case PLAY_ON_PAUSE:
                pause();
                break;
            case PLAY_ON_STOP:
                stop();
                break;
            case PLAY_ON_RESET:
                reset();
                break;
            case REFRESH_INVALIDATE:
                // REFRESH_INVALIDATE may carry a Long target time; a non-negative target inside
                // the selection (or any target outside editor mode) animates the cursor there
                // through AnimatorHelper.
                long fastSeekTime = -1;
                if (value instanceof Long) {
                    fastSeekTime = (long) value;
                }
                if (fastSeekTime >= 0 && (!mIsEditorMode || (mEndHandleTime >= fastSeekTime && mStartHandleTime <= fastSeekTime))) {
                    stopDrawing();
                    AnimatorHelper.seekTagAnimator(mCursorTime, fastSeekTime, mMediaController, this);
                }
                if (mScanningState == SCANNING_NORMAL) {
                    drawWave();
                    break;
                }
                break;
            default:
                HwLog.debug(TAG, "onChange: do nothing");
                break;
        }
    }

    private class PlaybackDelegateImpl extends WaveformAccessibilityDelegate {
        @Override // com.hihonor.soundrecorder.accessibility.WaveformAccessibilityDelegate
        protected void collectVirtualViewIds(@NonNull List<Integer> virtualViewIds) {
            if (virtualViewIds == null) {
                return;
            }
            if (mIsEditorMode) {
                virtualViewIds.add(100110);
            }
            virtualViewIds.add(100111);
            if (mIsEditorMode) {
                virtualViewIds.add(100112);
            }
            virtualViewIds.add(100113);
            virtualViewIds.add(100114);
        }

        @Override // com.hihonor.soundrecorder.accessibility.WaveformAccessibilityDelegate
        @SuppressLint("DefaultLocale")
        protected void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfo node) {
            if (isInEditMode() || node == null) {
                return;
            }
            String content;
            switch (virtualViewId) {
                // Id 128 describes whichever handle was last hovered, chosen by mIsStartMove.
                case 128:
                    content = mIsStartMove
                            ? AppUtils.getResources().getString(R.string.selected_beginning_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mStartHandleTime))
                            : AppUtils.getResources().getString(R.string.selected_end_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mEndHandleTime));
                    break;
                case 100110:
                    String startTimeContent = TimeUtils.getTimeTextForTalkBack(mStartHandleTime);
                    startTimeContent += AppUtils.getResources().getString(R.string.double_finger_drag_to_execute);
                    content = AppUtils.getResources().getString(R.string.selected_beginning_and_swipe_to_edit, startTimeContent);
                    break;
                case 100111:
                    content = AppUtils.getResources().getString(R.string.current_location_and_swipe_to_change_play_position, TimeUtils.getTimeTextForTalkBack(mCursorTime));
                    break;
                case 100112:
                    String endTimeContent = TimeUtils.getTimeTextForTalkBack(mEndHandleTime);
                    endTimeContent += AppUtils.getResources().getString(R.string.double_finger_drag_to_execute);
                    content = AppUtils.getResources().getString(R.string.selected_end_and_swipe_to_edit, endTimeContent);
                    break;
                case 100113:
                    content = AppUtils.getResources().getString(R.string.content_already_played, TimeUtils.getTimeTextForTalkBack(mCursorTime));
                    break;
                case 100114:
                    // In editor mode the duration node reads the selection length and cut size;
                    // otherwise the total recording length.
                    if (mIsEditorMode) {
                        String duration = TimeUtils.getTimeTextForTalkBack(mEndHandleTime - mStartHandleTime);
                        content = AppUtils.getResources().getString(R.string.selected_duration_and_size, duration, mExplainText2);
                        break;
                    } else {
                        content = AppUtils.getResources().getString(R.string.content_total_duration, TimeUtils.getTimeTextForTalkBack(mDuration));
                        break;
                    }
                default:
                    HwLog.warn(WaveformPlayAndEditorSurfaceView.TAG, "onPopulateNodeForVirtualView: do nothing.");
                    return;
            }
            initNodeInfo(node, virtualViewId, content);
        }

        /**
         * Fills a virtual node with the content and its bounds; screen bounds are the
         * parent-relative rectangle shifted by this view's location on screen. Empty content
         * leaves the node untouched.
         */
        private void initNodeInfo(AccessibilityNodeInfo node, int virtualViewId, String content) {
            if (TextUtils.isEmpty(content)) {
                HwLog.warn(WaveformPlayAndEditorSurfaceView.TAG, "initNodeInfo failed: content is empty.");
                return;
            }
            node.setText(content);
            node.setContentDescription(content);
            node.setClassName(getClass().getName());
            Rect rectInParent = getRectInParent(virtualViewId);
            node.setBoundsInParent(rectInParent);
            int[] location = new int[2];
            getLocationOnScreen(location);
            Rect rectInScreen = new Rect(rectInParent);
            rectInScreen.offset(location[0], location[1]);
            node.setBoundsInScreen(rectInScreen);
            node.setVisibleToUser(true);
        }

        @Override // com.hihonor.soundrecorder.accessibility.WaveformAccessibilityDelegate
        protected void onPopulateEventForVirtualView(int virtualViewId, @NonNull AccessibilityEvent event) {
            if (isInEditMode() || event == null) {
                return;
            }
            String content;
            switch (virtualViewId) {
                case 128:
                    content = mIsStartMove
                            ? AppUtils.getResources().getString(R.string.selected_beginning_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mStartHandleTime))
                            : AppUtils.getResources().getString(R.string.selected_end_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mEndHandleTime));
                    break;
                case 100110:
                    content = AppUtils.getResources().getString(R.string.selected_beginning_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mStartHandleTime));
                    break;
                case 100111:
                    content = AppUtils.getResources().getString(R.string.current_location_and_swipe_to_change_play_position, TimeUtils.getTimeTextForTalkBack(mCursorTime));
                    break;
                case 100112:
                    content = AppUtils.getResources().getString(R.string.selected_end_and_swipe_to_edit, TimeUtils.getTimeTextForTalkBack(mEndHandleTime));
                    break;
                case 100113:
                    content = AppUtils.getResources().getString(R.string.content_already_played, TimeUtils.getTimeTextForTalkBack(mCursorTime));
                    break;
                case 100114:
                    String duration = TimeUtils.getTimeTextForTalkBack(mIsEditorMode ? mEndHandleTime - mStartHandleTime : mDuration);
                    content = mIsEditorMode ?
                            AppUtils.getResources().getString(R.string.selected_duration_and_size, duration, mExplainText2)
                            : AppUtils.getResources().getString(R.string.content_total_duration, duration);
                    break;
                default:
                    HwLog.warn(WaveformPlayAndEditorSurfaceView.TAG, "onPopulateEventForVirtualView: do nothing.");
                    return;
            }
            clearAndSetContent(event, content);
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        AccessibilityManager accessibilityManager = AppUtils.getAccessibilityService();
        if (accessibilityManager == null || !accessibilityManager.isEnabled() || event == null) {
            return false;
        }
        float dispatchY = event.getY();
        float dispatchX = event.getX();
        int hoveredVirtualViewId;
        AccessibilityNodeProvider provider = getAccessibilityNodeProvider();
        if (!(provider instanceof WaveformAccessibilityDelegate.NodeProvider)) {
            HwLog.warn(TAG, "dispatchHoverEvent: nodeProvider not instance of NodeProvider");
            return false;
        }
        Rect totalAudio = getRectInParent(100113);
        Rect totalSize = getRectInParent(100114);
        Rect leftHandleRect = getRectInParent(100110);
        Rect cursorRect = getRectInParent(100111);
        Rect rightHandleRect = getRectInParent(100112);
        if (isInRect(dispatchY, dispatchX, totalAudio)) {
            // 已播放时长区域
            hoveredVirtualViewId = 100113;
        } else if (isInRect(dispatchY, dispatchX, totalSize)) {
            // 时长区域
            hoveredVirtualViewId = 100114;
        } else if (isInRect(dispatchY, dispatchX, leftHandleRect)) {
            // 起点滑块区域
            mIsStartMove = true;
            hoveredVirtualViewId = 100110;
        } else if (isInRect(dispatchY, dispatchX, cursorRect)) {
            // 游标区域
            hoveredVirtualViewId = 100111;
        } else if (isInRect(dispatchY, dispatchX, rightHandleRect)) {
            // 终点滑块区域
            mIsStartMove = false;
            hoveredVirtualViewId = 100112;
        } else if (mLastHoveredChildVirtualViewId != INVALID_VIRTUAL_VIEW_ID) {
            // 离开所有区域时, 对上次悬停的区域发送退出事件
            hoveredVirtualViewId = mLastHoveredChildVirtualViewId;
            event.setAction(MotionEvent.ACTION_HOVER_EXIT);
        } else {
            return super.dispatchHoverEvent(event);
        }
        handleMotionEvent(event, hoveredVirtualViewId, (WaveformAccessibilityDelegate.NodeProvider) provider);
        return super.dispatchHoverEvent(event);
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    private boolean isInRect(float dispatchY, float dispatchX, Rect rect) {
        return dispatchY >= rect.top && dispatchY <= rect.bottom && dispatchX >= rect.left && dispatchX <= rect.right;
    }

    /**
     * Sends hover-enter and hover-exit accessibility events for virtual nodes and tracks which
     * node is currently hovered. A move into a different node sends exit for the old one and enter
     * for the new one.
     */
    private void handleMotionEvent(MotionEvent event, int hoveredVirtualViewId, WaveformAccessibilityDelegate.NodeProvider nodeProvider) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                nodeProvider.sendEventForVirtualView(hoveredVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                mLastHoveredChildVirtualViewId = hoveredVirtualViewId;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                mLastHoveredChildVirtualViewId = INVALID_VIRTUAL_VIEW_ID;
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                if (mLastHoveredChildVirtualViewId != hoveredVirtualViewId) {
                    nodeProvider.sendEventForVirtualView(mLastHoveredChildVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                    nodeProvider.sendEventForVirtualView(hoveredVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    mLastHoveredChildVirtualViewId = hoveredVirtualViewId;
                }
                break;
            case MotionEvent.ACTION_UP:
                nodeProvider.sendEventForVirtualView(hoveredVirtualViewId, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                mLastHoveredChildVirtualViewId = hoveredVirtualViewId;
                break;
            default:
                break;
        }
    }

    @NonNull
    private Rect getRectInParent(int virtualViewId) {
        Rect rect = new Rect();
        switch (virtualViewId) {
            case 128:
                if (mIsStartMove) {
                    rect.left = (int) (mStartHandleX - mHandleSpaceWidth * mDir - mHandleLineHalfWidth - 1);
                    rect.top = mWaveformTop;
                    rect.right = (int) (mStartHandleX - mHandleSpaceWidth * mDir + mHandleLineHalfWidth + 2);
                    rect.bottom = mWaveformBottom;
                } else {
                    rect.left = (int) (mEndHandleX + mHandleSpaceWidth * mDir - mHandleLineHalfWidth - 2);
                    rect.top = mWaveformTop;
                    rect.right = (int) (mEndHandleX + mHandleSpaceWidth * mDir + mHandleLineHalfWidth + 1);
                    rect.bottom = mWaveformBottom;
                }
                break;
            case 100110:
                rect.left = (int) (mStartHandleX - mHandleSpaceWidth * mDir - mHandleLineHalfWidth - 1);
                rect.top = mWaveformTop;
                rect.right = (int) (mStartHandleX - mHandleSpaceWidth * mDir + mHandleLineHalfWidth + 2);
                rect.bottom = mWaveformBottom;
                break;
            case 100111:
                rect.left = (int) (mCursorX - 2);
                rect.top = mGraduationLineTop;
                rect.right = (int) (mCursorX + 2);
                rect.bottom = mWaveformBottom + mCursorCircleRadius * 2;
                break;
            case 100112:
                rect.left = (int) (mEndHandleX + mHandleSpaceWidth * mDir - mHandleLineHalfWidth - 2);
                rect.top = mWaveformTop;
                rect.right = (int) (mEndHandleX + mHandleSpaceWidth * mDir + mHandleLineHalfWidth + 1);
                rect.bottom = mWaveformBottom;
                break;
            case 100113:
                rect.left = 0;
                rect.top = mWaveformBottom + mTimerTextMarginTop;
                rect.right = mWindowWidth;
                rect.bottom = mTimerTextY;
                break;
            case 100114:
                rect.left = 0;
                rect.top = mTimerTextY;
                rect.right = mWindowWidth;
                rect.bottom = mWindowHeight;
                break;
            default:
                HwLog.warn(TAG, "onPopulateNodeForVirtualView: do nothing.");
                break;
        }
        return rect;
    }

    /**
     * Replaces any existing event text so the event carries only this content.
     */
    private void clearAndSetContent(@NonNull AccessibilityEvent event, String content) {
        event.getText().clear();
        event.getText().add(content);
        event.setContentDescription(content);
    }
}

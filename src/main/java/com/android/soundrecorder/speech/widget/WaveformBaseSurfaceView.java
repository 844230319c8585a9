/*
 * Draws a live recording display on a SurfaceView: a time ruler along the top, volume bars around
 * a centred cursor, tag markers and a high-quality badge, with a timer and an explanation line
 * below. Recording events from SpeechManager call start, pause, stop and reset, which switch the
 * scanning state. While that state is START, a background HandlerThread repeatedly reads the
 * sampler's duration, moves the cursor time to it and renders a frame, then reschedules itself
 * aiming at about 33 ms per frame. The vertical layout is derived in surfaceChanged from the
 * surface size and paddings. Time and pixels convert through the graduation interval that calcInit
 * sets. Frames are rendered while holding the view's monitor, which also guards the surface
 * visibility flag.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.R.styleable;
import com.hihonor.hivoice.waveform.observer.EventObserver;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.sample.DataSource;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.hivoice.waveform.data.RateCalculator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * WaveformBaseSurfaceView :: surface view to draw wave , time label and timer
 */
public class WaveformBaseSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, EventObserver {
    private static final String TAG = "WaveformBaseSurfaceView";

    /**
     * Gradient stop positions for the bars left of the cursor; the array must have as many entries
     * as mFrameLineColor, because LinearGradient rejects mismatched colour and position arrays.
     */
    private static final float[] FRAME_LINE_COLOR_RATIO = {0f, 0.4f, 0.6f, 0.75f, 1f};

    /**
     * Message that renders one frame and reschedules itself, but only while mScanningState is
     * START; a single frame is drawn without touching the cursor time through MESSAGE_INVALIDATE.
     */
    private static final int MESSAGE_DRAW_WAVE = 1;

    private static final int MESSAGE_INVALIDATE = 2;

    /**
     * Marks that no animation is holding a saved scanning state; STOP and START are the real
     * states kept in mScanningState.
     */
    private static final int SCANNING_STATE_INVALID = -1;

    private static final int SCANNING_STATE_STOP = 0;

    private static final int SCANNING_STATE_START = 1;

    /**
     * Target frame period in milliseconds; handleUiMessage subtracts the average draw cost from it
     * to get the delay before the next frame.
     */
    private static final int FPS_INV = 33;

    /**
     * Notified after each time update and after an invalidate event drawn while stopped.
     */
    private WaveCallback mWaveCallback;

    private HandlerThread mHandlerThread;

    private WorkHandler mWorkHandler;

    private SurfaceHolder mSurfaceHolder;

    private Canvas mCanvas;

    private AudioSampler mAudioSampler;

    /**
     * Stays 1.0f if the default cell width dimension is zero; otherwise init derives it from the
     * frame and cell sizes and setVolumes hands it to the sampler as its sample period.
     */
    protected float mVolumeFrameTime = 1.0f;

    protected long mSecondCellTime;

    /**
     * Number of consecutive samples merged into one bar in drawWaveform; with 1 each sample is its
     * own bar.
     */
    protected int mTimeScale = 1;

    /**
     * Multiplies the default cell and frame widths in calcInit, so changing it stretches both
     * time-to-pixel conversions together.
     */
    protected float mWidthScale = 1;

    protected float mMinScale = 1f;

    protected float mCurrentScale = 1f;

    protected float mLastScale = 1f;

    /**
     * Volume samples from the sampler, indexed by frame; null until setVolumes succeeds and again
     * after clear.
     */
    protected DataSource mVolumes;

    /**
     * Refilled from TagUtils on every drawTags pass, so it only mirrors the last fetched list.
     */
    protected List<MultiTag> mTags;

    /**
     * Total recorded time; zero or less makes drawWaveform and drawTags skip, which is how reset
     * blanks them.
     */
    protected long mDuration;

    /**
     * Time shown at the left edge of the window (the right edge in RTL), set so the cursor time
     * sits mid-window.
     */
    protected long mWaveformLeftTime;

    /**
     * Time span covered by the whole surface width, recomputed by calcInit from the graduation
     * interval.
     */
    protected long mWindowTime;

    protected float mTagLineHalfWidth;

    protected int mTagTextWidth;

    /**
     * Width available to explanation text: surface width minus the padding on both sides, set in
     * surfaceChanged.
     */
    private int mTextMaxWidth;

    protected int mPaddingTop;

    protected int mWaveformTop;

    protected int mLineTop;

    /**
     * Lower edge of the bar area; it sits two cursor-circle radii above mWaveformAreaBottom so the
     * circle under the cursor line fits.
     */
    protected int mWaveformBottom;

    /**
     * Top of the timer row minus its margin; exposed through getWaveformBottom.
     */
    protected int mWaveformAreaBottom;

    protected int mGraduationTimeHeight;

    protected int mGraduationLineTop;

    protected int mGraduationShortLineTop;

    protected int mGraduationLineHeight;

    protected int mGraduationShortLineHeight;

    /**
     * Alpha forced onto ruler lines after each colour change; -1 means keep the colour's own
     * alpha.
     */
    protected int mGraduationLinePaintAlpha = -1;

    protected int mVolumeLineWidth;

    protected int mVolumeMinHeight;

    protected int mCursorLineWidth;

    protected int mCursorCircleRadius;

    /**
     * Vertical midpoint between mWaveformTop and mWaveformBottom; bars extend symmetrically up and
     * down from it.
     */
    protected float mWaveformCenterY;

    protected int mWindowWidth;

    protected int mWindowHeight;

    protected float mWindowHalfWidth;

    protected Paint mBackgroundPaint;

    protected Paint mGraduationLinePaint;

    protected Paint mGraduationShotLinePaint;

    protected Paint mGraduationTimePaint;

    protected Paint mWaveLinePaint;

    protected Paint mTagPaint;

    private int mTextPadding;

    protected Paint mCursorPaint;

    protected Paint mHandlePaint;

    protected Paint mTimerTextPaint;

    protected TextPaint mTimerExplainTextPaint;

    protected Paint mHighTextPaint;

    protected Paint mHighTextBackgroundPaint;

    protected String mTimerText;

    protected long mCursorTime;

    /**
     * Cursor x, always the surface's horizontal centre after surfaceChanged.
     */
    protected float mCursorX;

    /**
     * Sample value per pixel of half bar height, chosen so a full-scale 16-bit sample reaches
     * mVolumeMaxHeight.
     */
    protected float mRateY;

    protected Path mPath;

    /**
     * Pixel x where time offset zero is drawn: 0 for left-to-right, the surface width for RTL.
     */
    protected int mDrawingStartX;

    /**
     * Direction sign applied to offsets: 1 for left-to-right, -1 for RTL, so x = offset * mDir +
     * mDrawingStartX.
     */
    protected int mDir;

    /**
     * Upper limit of a bar's half height, 45% of the bar area height, so a full bar spans 90% of
     * it.
     */
    protected float mVolumeMaxHeight;

    protected int mTouchSpaceWidth;

    protected int mHandleSpaceWidth;

    protected int mSecondCellDefaultWidth;

    protected int mSecondCellDefaultTime;

    protected int mVolumeFrameDefaultWidth;

    protected int mHandleLineHalfWidth; //手柄线宽度的一半

    protected int mHandleLineHalfHeight;

    /**
     * One ruler cell in pixels; each cell has four graduation intervals and one labelled long
     * tick.
     */
    protected float mSecondCellWidth;

    /**
     * Time between adjacent ruler ticks, a quarter of the cell time; with mGraduationIntervalWidth
     * it defines every time/pixel conversion.
     */
    protected long mGraduationIntervalTime;

    protected float mGraduationIntervalWidth;

    protected float mVolumeFrameWidth; //波形宽度

    protected float mDurationMaxX;

    protected String mExplainText; //解释性文字

    protected  int mBackgroundColor;

    protected int mWaveformBackgroundColor;

    protected int mGraduationLineColor;

    protected int mGraduationLineShortColor;

    protected int mGraduationTimeColor;

    protected int mGraduationTimeColorInEditMode;

    protected int mGraduationTextSize;

    protected int mWaveLineColor;

    protected int mWaveLineHandleColor;

    protected int mTagColor;

    protected int mTagUncheckColor;

    protected int mTagTextColor;

    protected int mCursorColor;

    protected int mHandleColor;

    protected int mHandleTimeColor;

    protected int mHandleTimeStillColor;

    protected int mLongHandleColor;

    protected int mTimerTextColor;

    protected int mExplainTextColor;

    protected int mTimerTextSize;

    protected int mTimerExplainTextNormalSize;

    protected int mTimerExplainTextSize;

    protected int mTimerExplainTextMarginTop;

    protected int mTimerTextMarginTop;

    /**
     * Bottom of the explanation line, equal to the surface height.
     */
    protected int mTimerExplainTextY;

    /**
     * Bottom of the timer row: the surface height when explanation text is off, otherwise above
     * the explanation line and its margin.
     */
    protected int mTimerTextY;

    private boolean mIsExplainTextEnable = true;

    private boolean mIsGraduationEnable = true;

    private boolean mIsExpand = true;

    private float mExplainTextHeight;

    private float mTimerTextHeight;

    private float mExplainTextBaseline;

    private float mTimerTextBaseline;

    /**
     * Non-null only when the explanation text still overflows at the minimum size; drawExplainText
     * then draws it wrapped instead of as one line.
     */
    private StaticLayout mTimerExplainTextLayout;

    private Rect mExplainTextRect;

    private int mTimerExplainTextMinSize;

    /**
     * Live drawing state read by handleUiMessage; while an animation holds a saved state,
     * setScanningState writes there instead.
     */
    protected int mScanningState = SCANNING_STATE_STOP;

    /**
     * Guarded by this view's monitor; drawTime renders nothing while it is false, between
     * surfaceDestroyed and the next surfaceCreated.
     */
    private boolean mIsViewVisible = true;

    /**
     * Running average of frame render times, used to shorten the delay before the next frame.
     */
    private final RateCalculator mRateCalculator = new RateCalculator();

    /**
     * Starts from the global high-quality mode and can only be switched off later through
     * setIsHighRecord.
     */
    private Boolean isHighRecord = RecorderUtils.isHighRecordMode();

    /**
     * Applied by initHolder and restored by the height-adjust runnable after adjustWaveformHeight
     * forces z-order on top.
     */
    protected boolean mIsZOrderOnTop = true;

    // scanning state saved while an animation runs
    private int mScanningStateForAnimator = SCANNING_STATE_INVALID;

    /**
     * Gradient colours for the bars left of the cursor, one per stop in FRAME_LINE_COLOR_RATIO.
     */
    private final int[] mFrameLineColor;

    /**
     * Height requested through adjustWaveformHeight; in expanded mode it must be positive or the
     * adjustment is skipped.
     */
    private int mExpandHeight;

    /**
     * Cached by getBelowWaveformHeight on its first non-zero result and never recomputed.
     */
    private int mWaveformBelowHeight;


    /**
     * Colours and sizes come from the view's styled attributes, each defaulting to 0 when absent;
     * init then loads the remaining dimensions and creates paints, surface callback and worker
     * thread.
     */
    public WaveformBaseSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                styleable.WaveformBaseSurfaceView, defStyleAttr, 0);
        mBackgroundColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_background_color, 0);
        mWaveformBackgroundColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_waveform_area_background_color, 0);
        mGraduationLineColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_graduation_normal_color, 0);
        mGraduationLineShortColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_graduation_short_color, 0);
        mGraduationTimeColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_graduation_time_color, 0);
        mGraduationTimeColorInEditMode = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_graduation_time_edit_color, 0);
        mGraduationTextSize = typedArray.getDimensionPixelOffset(
                styleable.WaveformBaseSurfaceView_wave_view_graduation_time_size, 0);
        mWaveLineColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_wave_line_color, 0);
        mWaveLineHandleColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_wave_line_handle_color, 0);
        mTagColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_tag_color, 0);
        mTagUncheckColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_tag_uncheck_color, 0);
        mTagTextColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_tag_text_color, 0);
        mCursorColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_cursor_color, 0);
        mHandleColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_handle_color, 0);
        mHandleTimeColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_handle_time_color, 0);
        mHandleTimeStillColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_handle_time_still_color, 0);
        mTimerTextColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_timer_text_color, 0);
        mExplainTextColor = typedArray.getColor(
                styleable.WaveformBaseSurfaceView_wave_view_time_explain_text_color, 0);
        mTimerTextSize = typedArray.getDimensionPixelOffset(
                styleable.WaveformBaseSurfaceView_wave_view_timer_text_size, 0);
        mTimerExplainTextNormalSize = typedArray.getDimensionPixelOffset(
                styleable.WaveformBaseSurfaceView_wave_view_time_explain_text_normal_size, 0);
        mTextPadding = typedArray.getDimensionPixelOffset(
                styleable.WaveformBaseSurfaceView_wave_view_time_explain_text_padding, 0);
        // Exactly five colours, matching the five gradient stops used by setShader.
        mFrameLineColor = new int[]{context.getColor(R.color.color_frame_line_one),
                context.getColor(R.color.color_frame_line_two),
                context.getColor(R.color.color_frame_line_three),
                context.getColor(R.color.color_frame_line_four),
                context.getColor(R.color.color_frame_line_five)
        };
        // Recycled only after every attribute has been read; the array must not be touched
        // afterwards.
        typedArray.recycle();

        init();
    }

    public WaveformBaseSurfaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads fixed dimensions, derives the frame time, builds paints, registers the surface
     * callback and starts the worker thread, in that order.
     */
    private void init() {
        mTimerExplainTextMarginTop =
                getResources().getDimensionPixelSize(R.dimen.margin_xs);

        // Uses the expanded margin because mIsExpand starts true.
        mTimerTextMarginTop = getTimerTextMarginTop(mIsExpand);

        mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);

        mGraduationLineHeight = getResources().getDimensionPixelSize(
                R.dimen.wave_view_graduation_vertical_line_height);
        mGraduationShortLineHeight = getResources().getDimensionPixelSize(
                R.dimen.wave_view_graduation_vertical_short_line_height);

        mVolumeLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_frame_line_width);

        mVolumeMinHeight = getResources().getDimensionPixelSize(R.dimen.wave_min_volume_height);

        mCursorLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_line_width);
        mCursorCircleRadius =
                getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius);

        mVolumeFrameDefaultWidth =  getResources().getDimensionPixelSize(R.dimen.wave_view_frame_width);

        mHandleSpaceWidth =  getResources().getDimensionPixelSize(R.dimen.wave_view_handle_space_width);
        mTouchSpaceWidth =  getResources().getDimensionPixelSize(R.dimen.wave_view_touch_space_width);

        mSecondCellDefaultWidth =  getResources().getDimensionPixelSize(R.dimen.wave_view_cell_width);
        mSecondCellDefaultTime = getResources().getInteger(R.integer.wave_cell_time_length);

        mLongHandleColor = getResources().getColor(R.color.color_waveform_handle_long_color, getContext().getTheme());

        if (mSecondCellDefaultWidth != 0) {
            // Microseconds covered by one volume frame: frame width times the cell's milliseconds
            // in microseconds, divided by the cell width. For example, a 4 px frame in an 80 px
            // cell of 1000 ms gives 4 * 1000 * 1000 / 80 = 50,000 us. A zero cell width would
            // divide by zero, so the 1.0f default is kept instead.
            mVolumeFrameTime = (float) (mVolumeFrameDefaultWidth * mSecondCellDefaultTime * TimeUnit.SECONDS.toMillis(1))
                    / mSecondCellDefaultWidth;
        }

        // Paints are created before the surface callback is registered, so callbacks that draw
        // always find them.
        initPaints();

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        // Started last; postUiMsgDelay and removeMsg ignore requests until mWorkHandler exists.
        initHandlerThread();
    }

    /**
     * The ruler, tag, cursor and handle paints take the colours read in the constructor; the timer
     * paints follow in initTimerPaints.
     */
    private void initPaints() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mWaveformBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        int graduationHeight = getResources().getDimensionPixelSize(R.dimen.wave_view_horizontal_line_height);
        mGraduationLinePaint = new Paint();
        mGraduationLinePaint.setStrokeWidth(graduationHeight);
        mGraduationLinePaint.setColor(mGraduationLineColor);
        mGraduationLinePaint.setStyle(Paint.Style.STROKE);

        mGraduationShotLinePaint = new Paint();
        mGraduationShotLinePaint.setStrokeWidth(graduationHeight);
        mGraduationShotLinePaint.setColor(mGraduationLineShortColor);
        mGraduationShotLinePaint.setStyle(Paint.Style.STROKE);

        //标尺文字位于顶部留白高度的一半处
        mGraduationTimeHeight = mPaddingTop >> 1;

        // The label paint centres text on the tick x because drawGraduation passes the tick
        // position directly.
        mGraduationTimePaint = new Paint();
        RecorderUtils.setHonorDigitForPaint(getContext(), mGraduationTimePaint, RecorderUtils.HONOR_DIGIT_LITE);
        mGraduationTimePaint.setAntiAlias(true);
        mGraduationTimePaint.setTextSize(mGraduationTextSize);
        mGraduationTimePaint.setTextAlign(Paint.Align.CENTER);
        mGraduationTimePaint.setColor(mGraduationTimeColor);
        mGraduationTimePaint.setStyle(Paint.Style.FILL);

        mWaveLinePaint = new Paint();
        mWaveLinePaint.setStrokeWidth(mVolumeLineWidth);
        mWaveLinePaint.setColor(mWaveLineColor);
        mWaveLinePaint.setStyle(Paint.Style.STROKE);
        mWaveLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // Tag line width is kept whole for stroking and halved into mTagLineHalfWidth.
        int tagLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_tag_line_width);
        mTagLineHalfWidth = tagLineWidth >> 1;
        mTagTextWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_tag_text_width);

        mPath = new Path();
        mTagPaint = new Paint();
        mTagPaint.setAntiAlias(true);
        mTagPaint.setStrokeWidth(tagLineWidth);
        mTagPaint.setColor(mTagColor);
        mTagPaint.setStyle(Paint.Style.FILL);

        mCursorPaint = new Paint();
        mCursorPaint.setAntiAlias(true);
        mCursorPaint.setStrokeWidth(mCursorLineWidth);
        mCursorPaint.setColor(mCursorColor);
        mCursorPaint.setStyle(Paint.Style.FILL);

        // Half the handle line width, derived from the dimension by a right shift.
        mHandleLineHalfWidth = getResources().getDimensionPixelSize(
                R.dimen.wave_view_handle_line_width) >> 1;
        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);
        mHandlePaint.setStrokeWidth(mVolumeLineWidth);
        mHandlePaint.setColor(mHandleColor);
        mHandlePaint.setStyle(Paint.Style.FILL);

        initTimerPaints();
        initHolder();
    }

    /**
     * Timer text is centred on the x it is drawn at; the explanation paint starts at the normal
     * size, which setExplainText may shrink later.
     */
    private void initTimerPaints() {
        mTimerTextPaint = new Paint();
        RecorderUtils.setHonorDigitForPaint(getContext(), mTimerTextPaint, RecorderUtils.HONOR_DIGIT_DEMI_BOLD);
        mTimerTextPaint.setAntiAlias(true);
        mTimerTextPaint.setTextSize(mTimerTextSize);
        mTimerTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerTextPaint.setColor(mTimerTextColor);
        mTimerTextPaint.setStyle(Paint.Style.FILL);

        // Both fields start at the same normal size; mTimerExplainTextSize diverges only when
        // setExplainText has to shrink long text.
        mTimerExplainTextSize = mTimerExplainTextNormalSize = getResources()
                .getDimensionPixelOffset(R.dimen.record_duration_explain_time);
        mTimerExplainTextMinSize = getResources()
                .getDimensionPixelOffset(R.dimen.record_duration_explain_min_size);
        mTimerExplainTextPaint = new TextPaint();
        mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
        mTimerExplainTextPaint.setAntiAlias(true);
        mTimerExplainTextPaint.setStyle(Paint.Style.FILL);
        mTimerExplainTextPaint.setColor(mExplainTextColor);


        //高品质录音模式标志画笔
        mHighTextPaint = new TextPaint();
        // The badge text and its rounded background use application colours rather than styled
        // attributes.
        mHighTextPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.magic_text_size_caption));
        mHighTextPaint.setColor(AppUtils.getApp().getColor(R.color.magic_color_bg));
        mHighTextPaint.setAntiAlias(true);
        mHighTextPaint.setStyle(Paint.Style.FILL);

        mHighTextBackgroundPaint = new Paint();
        mHighTextBackgroundPaint.setAntiAlias(true);
        mHighTextBackgroundPaint.setColor(AppUtils.getApp().getColor(R.color.high_text_bg));
        mHighTextBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Must run before any time/pixel conversion, since those divide by the interval values set
     * here. For example, an 80 px cell of 1000 time units gives 20 px and 250 units per interval,
     * and a 1080 px window then spans 1080 * 250 / 20 = 13500 units.
     */
    protected void calcInit() {
        mSecondCellWidth = mSecondCellDefaultWidth * mWidthScale;
        mVolumeFrameWidth = mVolumeFrameDefaultWidth * mWidthScale;
        mSecondCellTime = (long) mSecondCellDefaultTime * mTimeScale;
        // Each cell is split into four graduation intervals; drawGraduation labels every fourth
        // tick.
        mGraduationIntervalWidth = mSecondCellWidth / 4.0f;
        mGraduationIntervalTime = mSecondCellTime / 4L;

        // Window time depends on the interval just computed, so this line must stay after the
        // assignments above.
        mWindowTime = margin2Time(mWindowWidth);
    }

    /**
     * initHolder
     */
    protected void initHolder() {
        // Applies the stored z-order flag and keeps the surface transparent so views behind it
        // show through the cleared canvas.
        if (getHolder() != null) {
            setZOrderOnTop(mIsZOrderOnTop);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    public boolean isZOrderOnTop() {
        return mIsZOrderOnTop;
    }

    /**
     * Marks the surface visible under the same lock drawTime uses, then asks for a frame; that
     * message only renders if drawing is in the START state.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        HwLog.info(TAG, "surfaceCreated");

        synchronized (this) {
            mIsViewVisible = true;
        }

        postUiMsgDelay(MESSAGE_DRAW_WAVE, 0);
    }

    /**
     * Rebuilds all vertical geometry from the surface size, working upward from the bottom edge:
     * explanation line, timer row, bar area, then the bar midpoint and height limits.
     */
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        HwLog.info(TAG, "surfaceChanged width = " + width + " height = " + height);

        mWindowWidth = width;
        mWindowHeight = height;
        //记录基础尺寸
        mWindowHalfWidth = mWindowWidth / 2.0f;

        // The cursor is pinned to the horizontal centre; drawWave sets the left time so the cursor
        // time lands here.
        mCursorX = mWindowHalfWidth;

        // The bar area starts right after the top padding, and ruler ticks hang above it by their
        // long or short height.
        mWaveformTop = mPaddingTop;
        mGraduationLineTop = mWaveformTop - mGraduationLineHeight;
        mLineTop = mWaveformTop;
        mGraduationShortLineTop = mWaveformTop - mGraduationShortLineHeight;

        // Text heights and baselines are measured now, so they follow the sizes the paints carry
        // at this moment.
        mTimerExplainTextY = height;
        mExplainTextHeight = getTextHeightWithFontPadding(mTimerExplainTextPaint);
        mExplainTextBaseline = getTextBaseline(mTimerExplainTextPaint);
        mTimerTextHeight = getTextHeightWithFontPadding(mTimerTextPaint);
        mTimerTextBaseline = getTextBaseline(mTimerTextPaint);

        // The timer row sits above the explanation line and its margin when that line is enabled;
        // otherwise it ends at the surface bottom.
        mTimerTextY = mIsExplainTextEnable ? (int) (mTimerExplainTextY - mTimerExplainTextMarginTop - mExplainTextHeight) : mWindowHeight;
        // Everything above the timer row and its margin belongs to the waveform area.
        mWaveformAreaBottom = (int) (mTimerTextY - mTimerTextMarginTop - mTimerTextHeight);
        // Leaves room for the circle drawn under the cursor line, whose centre is one radius below
        // mWaveformBottom.
        mWaveformBottom = mWaveformAreaBottom - mCursorCircleRadius * 2;
        mWaveformCenterY = (mWaveformBottom + mWaveformTop) * 0.5f;
        // For example, a bar area from y=100 to y=400 gives 300 * 0.45 = 135 px of maximum half
        // height.
        mVolumeMaxHeight = (mWaveformBottom - mWaveformTop) * 0.45f;
        // With that 135 px limit, 32768 / 135 ≈ 242.7, so a sample of 16384 draws a half height of
        // about 67.5 px.
        mRateY = (1 + Short.MAX_VALUE) / mVolumeMaxHeight / 1;
        // Explanation text must fit between equal side paddings; setExplainText measures against
        // this width.
        mTextMaxWidth = mWindowWidth - mTextPadding * 2;

        // Handle half height is one sixth of the bar area height, using integer division.
        mHandleLineHalfHeight = (mWaveformBottom - mWaveformTop) / 6;
        // Runs after mWindowWidth is set, because the window time is derived from it.
        calcInit();
        // RTL mirrors every drawn x around the right edge through mDrawingStartX and mDir.
        boolean isRtl = RecorderUtils.isProgressBarLayoutRtl();
        mDrawingStartX = isRtl ? mWindowWidth : 0;
        mDir = isRtl ? -1 : 1;

        // Draws one frame immediately so the resized surface is not left blank until the next
        // message.
        drawCursorTimeWave();
    }

    /**
     * Stops the frame loop first, then clears the visibility flag under the lock so an in-progress
     * drawTime finishes before the surface goes away.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        HwLog.info(TAG, "surfaceDestroyed");

        stopDrawing();
        synchronized (this) {
            mIsViewVisible = false;
        }
    }

    /**
     * setExplainTextEnable
     *
     * @param enable enable explain text
     */
    public void setExplainTextEnable(boolean enable) {
        // Takes effect on the next surfaceChanged for the timer position and on the next frame for
        // whether the explanation text is drawn.
        mIsExplainTextEnable = enable;
    }

    /**
     * setGraduationEnable
     *
     * @param enable enable graduation
     */
    public void setGraduationEnable(boolean enable) {
        // Checked at the start of each drawGraduation call.
        mIsGraduationEnable = enable;
    }

    /**
     * Subscribes to recording events and adds a one-shot pre-draw check; both are undone in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, "onAttachedToWindow");
        SpeechManager.getInstance().registerObserver(this);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    /**
     * After unsubscribing it stops the frame loop; the worker thread keeps running until clear is
     * called.
     */
    @Override
    protected void onDetachedFromWindow() {
        HwLog.info(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        SpeechManager.getInstance().removeObserver(this);
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        stop();
    }

    /**
     * A null sampler is logged and ignored, leaving any previous sampler and samples in place.
     */
    public void setVolumes(AudioSampler audioSampler) {
        if (audioSampler == null) {
            HwLog.error(TAG, "AudioSampler is null");
            return;
        }

        mAudioSampler = audioSampler;
        // The frame time is already in microseconds, the unit of the sampler's period.
        mVolumes = audioSampler.setSamplePeriod(mVolumeFrameTime)
                .sample();
    }

    /**
     * Maps recording events to the drawing controls; only the record events and refresh_invalidate
     * have branches, so the play events listed in getObserverEventType reach the final branch and
     * only log.
     */
    @Override
    public void onChange(String eventType, Object data) {
        if ("record_on_start".equals(eventType)) {
            start();

        } else if ("record_on_pause".equals(eventType)) {
            pause();

        } else if ("record_on_stop".equals(eventType)) {
            stop();

        } else if ("record_on_reset".equals(eventType)) {
            reset();

        } else if ("refresh_invalidate".equals(eventType)) {
            // Only redraws when the loop is stopped; while it runs, the next scheduled frame
            // already reflects new data. This redraw runs on the caller's thread.
            if (mScanningState == SCANNING_STATE_STOP) {
                drawWave();

                if (mWaveCallback != null) {
                    mWaveCallback.onDrawWave();
                }
            }

        } else {
            HwLog.debug(TAG, "onChange: do nothing");
        }
    }

    /**
     * Event names this observer subscribes to in SpeechManager.
     */
    @Override
    public String[] getObserverEventType() {
        return new String[]{
                "record_on_start",
                "record_on_pause",
                "record_on_reset",
                "record_on_stop",
                "refresh_invalidate",
                "play_on_start",
                "play_on_pause",
                "play_on_reset",
                "play_on_stop"
        };
    }

    /**
     * Moves the cursor to the end of the recording, so the view follows the live edge. A duration
     * of zero or less leaves the previous times in place, but the callback still fires whenever a
     * sampler is set.
     */
    protected void updateDrawingTime() {
        if (mAudioSampler != null) {
            final long duration = mAudioSampler.getDuration();
            if (duration > 0) {
                mDuration = duration;
                mCursorTime = mDuration;
            }

            if (mWaveCallback != null) {
                mWaveCallback.onDrawWave();
            }
        }
    }

    /**
     * For example, a cursor at 20000 with a 13500-unit window gives a left time of 13250, putting
     * the cursor at mid-window.
     */
    protected void drawWave() {
        mWaveformLeftTime = mCursorTime - mWindowTime / 2;
        drawTime();
    }

    /**
     * Refreshes the time from the sampler before rendering; MESSAGE_INVALIDATE skips that refresh
     * and calls drawWave alone.
     */
    protected void drawCursorTimeWave() {
        updateDrawingTime();
        drawWave();
    }

    /**
     * 在画布上绘制一帧
     */
    public void drawTime() {
        // Holds the view's monitor for the visibility check and the whole render, so
        // surfaceCreated and surfaceDestroyed cannot change the flag mid-frame.
        synchronized (this) {
            if (!mIsViewVisible) {
                return;
            }
            mCanvas = null;
            try {
                //获取画布
                mCanvas = mSurfaceHolder.lockCanvas();
                // lockCanvas can return null when the surface is not ready; the frame is then
                // simply skipped.
                if (mCanvas != null) {
                    onDrawWave(mCanvas); //绘制波形
                }
            } catch (Exception e) {
                HwLog.error(TAG, "draw Exception");
            } finally {
                //解锁画布
                if (mCanvas != null) {
                    // A locked canvas is posted only if the surface is still valid; errors from
                    // posting are logged rather than thrown.
                    try {
                        if (mSurfaceHolder.getSurface().isValid()) {
                            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        HwLog.error(TAG, "UnlockCanvasAndPost Exception e:" + e.getClass());
                    }
                }
            }
        }
    }

    /**
     * onDrawWave
     *
     * @param canvas the draw canvas
     */
    protected void onDrawWave(Canvas canvas) {
        // Layers are painted back to front: cleared canvas, background, ruler, timer, explanation
        // text, bars, tags, cursor and finally the badge, so later layers cover earlier ones.
        if (canvas == null) {
            return;
        }

        //清空画布
        cleanCanvas(canvas);
        //画背景
        drawBackground(canvas);
        //画刻度线
        drawGraduation(canvas);
        //画计时器
        drawTimer(canvas, mCursorTime);
        //画解释文字
        drawExplainText(canvas);
        //画声压波
        drawWaveform(canvas);
        //画标签
        drawTags(canvas);
        //画游标
        drawCursor(canvas, mCursorX);
        // The badge is drawn last so it sits above the bars.
        drawHighText(canvas);
    }

    /**
     * 清空画布
     *
     * @param canvas the draw canvas
     */
    protected void cleanCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * 设置当前是否为高品质录音模式，与初始读取的高品质录音模式取与
     *
     * @param entry 是否处于高品质录音模式
     */
    public void setIsHighRecord(boolean entry) {
        // An AND with the stored value means a false entry permanently turns the badge off; for
        // example true after false stays false.
        isHighRecord = entry & isHighRecord;
    }

    /**
     * The badge is drawn only while high-quality mode is on and, inside drawHighTextDetail, only
     * when expanded.
     */
    protected void drawHighText(Canvas canvas) {
        if (isHighRecord) {
            drawHighTextDetail(canvas);
        }
    }

    /**
     * 画背景
     *
     * @param canvas the draw canvas
     */
    protected void drawBackground(Canvas canvas) {
        // The whole canvas takes the view background, and the bar area band gets its own fill only
        // when expanded.
        if (canvas == null) {
            return;
        }

        canvas.drawColor(mBackgroundColor);
        if (mIsExpand) {
            canvas.drawRect(0, mWaveformTop, mWindowWidth, mWaveformBottom, mBackgroundPaint);
        }
    }

    /**
     * Draws one vertical bar per visible frame, or per group of mTimeScale frames, around the
     * centre line; bars left of the cursor use a gradient and bars past it use the plain paint
     * colour.
     */
    protected void drawWaveform(Canvas canvas) {
        if (mVolumes == null || canvas == null || mVolumes.length() <= 0 || mDuration <= 0) {
            return;
        }

        // If the duration's pixel width differs from frames times frame width by more than three
        // frames, the frame width snaps to the per-frame average, but only when that average is
        // between 1 px and twice the default width. For example, 100 frames over 520 px with a 4
        // px frame gives a 120 px gap, so each bar moves 5.2 px apart. The adjusted width is kept
        // for later frames.
        float waveFullWidth = time2Margin(mDuration);
        float waveAverageWidth = waveFullWidth / mVolumes.length();
        float waveFullWidthDiff = Math.abs(mVolumes.length() * mVolumeFrameWidth - waveFullWidth);

        if (waveAverageWidth < mVolumeFrameDefaultWidth * 2 && waveAverageWidth > 1
                && waveFullWidthDiff > 3 * mVolumeFrameWidth) {
            mVolumeFrameWidth = waveAverageWidth;
        }

        // The first visible index comes from the pixel offset of the left time, clamped at 0 for
        // negative times; the last is capped at the sample count.
        float beginX = time2Margin(mWaveformLeftTime);
        int beginIndex = MathCompute.maxValue((int) (beginX / mVolumeFrameWidth), 0);
        int endIndex = MathCompute.minValue((int) ((beginX + mWindowWidth) * mTimeScale / mVolumeFrameWidth),
                mVolumes.length());

        // A new gradient is installed every frame because the loop below removes it once a bar
        // passes the cursor.
        setShader();
        int maxValue;
        float lineHeight;
        float lineX;
        // Steps by mTimeScale and keeps the loudest of that sample and the mTimeScale - 1 samples
        // before it, stopping at index 0.
        for (int i = beginIndex; i < endIndex; i += mTimeScale) {
            maxValue = mVolumes.get(i);
            for (int j = 1; j < mTimeScale && (i - j) >= 0; j++) {
                int value = mVolumes.get(i - j);
                maxValue = (maxValue > value) ? maxValue : value;
            }
            // Half height is clamped to the range between mVolumeMinHeight and mVolumeMaxHeight,
            // so silent frames still show a short bar.
            lineHeight = maxValue / mRateY;
            lineHeight = lineHeight < mVolumeMinHeight ? mVolumeMinHeight : lineHeight;
            lineHeight = lineHeight > mVolumeMaxHeight ? mVolumeMaxHeight : lineHeight;
            // Converts the index to an offset from the left edge, then mirrors it for RTL.
            lineX = mVolumeFrameWidth * i / mTimeScale - beginX;
            lineX = lineX * mDir + mDrawingStartX;

            // Bars are visited in drawing order, so once one lies past the cursor (right in LTR,
            // left in RTL) every later bar is too, and clearing the shader once covers the rest of
            // this frame.
            if ((lineX > mCursorX && mDir == 1) || (lineX < mCursorX && mDir != 1)) {
                mWaveLinePaint.setShader(null);
            }
            canvas.drawLine(
                    lineX,
                    mWaveformCenterY - lineHeight,
                    lineX,
                    mWaveformCenterY + lineHeight,
                    mWaveLinePaint);
        }
    }

    /**
     * The gradient runs horizontally from the drawing start edge to the cursor, with CLAMP holding
     * the end colours outside that span.
     */
    private void setShader() {
        if (mWaveLinePaint == null) {
            return;
        }

        Shader shader =
                new LinearGradient(
                        mDrawingStartX,
                        mWaveformCenterY - mVolumeMaxHeight / 2.0f,
                        mCursorX,
                        mWaveformCenterY - mVolumeMaxHeight / 2.0f,
                        mFrameLineColor,
                        FRAME_LINE_COLOR_RATIO,
                        Shader.TileMode.CLAMP
                );

        mWaveLinePaint.setShader(shader);
    }

    /**
     * Draws one tick per graduation interval across the window, starting at the first interval
     * multiple at or after the left time. Every fourth tick gets a time label and a long line; the
     * others get a short line.
     */
    protected void drawGraduation(Canvas canvas) {
        if (!mIsGraduationEnable) {
            return;
        }

        if (canvas == null) {
            return;
        }

        // Number of intervals that fit in the width; the loop runs while i is below this fraction,
        // so a partial interval still gets a tick.
        float timeCount = mWindowWidth / mGraduationIntervalWidth;
        // Pixel shift from the left edge to the first tick. For example, an interval of 250 and a
        // left time of 1100 give (250 - 100) % 250 = 150 units, which is 12 px at 20 px per
        // interval. A left time on an exact multiple gives 0.
        float intervalOffset = time2Margin(
                (mGraduationIntervalTime - mWaveformLeftTime % mGraduationIntervalTime)
                        % mGraduationIntervalTime);
        // Time of that first tick. For a negative left time such as -1100, Java's signed remainder
        // still lands on -1000, a multiple of the interval.
        long firstTime = mWaveformLeftTime + (mGraduationIntervalTime
                - mWaveformLeftTime % mGraduationIntervalTime) % mGraduationIntervalTime;
        float lineX;
        long time;
        long timeIndex;
        for (int i = 0; i < timeCount; i++) {
            time = firstTime + i * mGraduationIntervalTime;
            lineX = i * mGraduationIntervalWidth + intervalOffset;
            lineX = lineX * mDir + mDrawingStartX;

            // Ticks at negative times are skipped so the ruler starts at zero, and a tick index
            // divisible by 4 marks a whole cell.
            timeIndex = time / mGraduationIntervalTime;
            if (time >= 0) {
                if (timeIndex % 4 == 0) {
                    canvas.drawText(
                            TimeUtils.secToTime(time, false),
                            lineX,
                            mGraduationTimeHeight,
                            mGraduationTimePaint);

                    // setColor also resets the alpha, so the optional alpha override is reapplied
                    // after every colour change.
                    mGraduationLinePaint.setColor(mGraduationLineColor);
                    if (mGraduationLinePaintAlpha != -1) {
                        mGraduationLinePaint.setAlpha(mGraduationLinePaintAlpha);
                    }
                    canvas.drawLine(lineX, mGraduationLineTop, lineX, mWaveformTop, mGraduationLinePaint);
                } else {
                    mGraduationLinePaint.setColor(mGraduationLineShortColor);
                    if (mGraduationLinePaintAlpha != -1) {
                        mGraduationLinePaint.setAlpha(mGraduationLinePaintAlpha);
                    }
                    canvas.drawLine(
                            lineX, mGraduationShortLineTop, lineX, mWaveformTop, mGraduationLinePaint);
                }
            }
        }
    }

    /**
     * Fetches the current tags on every pass and draws only those whose start time lies inside the
     * visible window; nothing is drawn without a sampler, duration or tags.
     */
    protected void drawTags(Canvas canvas) {
        if (mAudioSampler == null || mDuration <= 0
                || (mTags = TagUtils.getAllTags()).size() <= 0) {
            return;
        }

        mTags.stream()
                .filter(tag -> tag.getStartInSession() >= mWaveformLeftTime
                        && tag.getStartInSession() <= mWaveformLeftTime + mWindowTime)
                .forEach(tag -> {
                    // A pending active tag time forces its nearby tag to be highlighted once. When
                    // it is unset or equals the cursor time, tags within half a second of the
                    // cursor are highlighted and the pending value is cleared after that single
                    // use.
                    long activeTagTime = TagUtils.getActiveTagTime();
                    if (activeTagTime == Long.MIN_VALUE || activeTagTime == mCursorTime) {
                        if (activeTagTime != Long.MIN_VALUE) { //每次激活使用过后记得把该激活时间清除
                            TagUtils.setActiveTagTime(Long.MIN_VALUE);
                        }

                        mTagPaint.setColor(TagUtils.isTimeLessThanHalfSecond(tag.getStartInSession(), mCursorTime) ? mTagColor : mTagUncheckColor);
                    } else {
                        // Otherwise the highlight follows tags within half a second of the pending
                        // active time.
                        mTagPaint.setColor(
                                TagUtils.isTimeLessThanHalfSecond(tag.getStartInSession(), activeTagTime) ? mTagColor
                                        : mTagUncheckColor);
                    }
                    drawTag(canvas, tag);
                });
    }

    /**
     * Draws a filled circle above the bar area, a vertical line down to the bar bottom, and the
     * tag number centred in the circle. The paint colour changes to the text colour partway
     * through, so callers must set the marker colour before each call.
     */
    protected void drawTag(Canvas canvas, MultiTag tag) {
        if (canvas == null || tag == null) {
            return;
        }

        int tagX = (int) time2X(tag.getStartInSession());

        long indexValue = tag.getQuickTagTextIndex();

        canvas.drawCircle(
                tagX, mLineTop - mTagTextWidth / 2,
                mTagTextWidth / 2, mTagPaint);
        canvas.drawLine(tagX, mLineTop, tagX, mWaveformBottom, mTagPaint);
        mTagPaint.setTextSize(getTagTextSize(tag.getQuickTagTextIndex()));
        mTagPaint.setColor(mTagTextColor);
        float textLength = mTagPaint.measureText(String.valueOf(indexValue));
        // Half of |ascent + descent| shifts the baseline down so the digits sit vertically centred
        // on the circle's centre.
        float textHeight = Math.abs(mTagPaint.ascent() + mTagPaint.descent()) / 2;
        canvas.drawText(String.valueOf(indexValue),
                tagX - textLength / 2,
                mLineTop - mTagTextWidth / 2 + textHeight,
                mTagPaint);

    }

    /**
     * Chooses the text size from the digit count so the number fits the circle: up to two digits
     * large, three middle, four or more small.
     */
    private int getTagTextSize(long tagIndex) {
        int digitIndex = MathCompute.countDigits(tagIndex);
        if (digitIndex < 3) {
            return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_large);
        } else if (digitIndex < 4) {
            return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_middle);
        } else {
            return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_small);
        }
    }

    /**
     * The line spans the bar area and the circle hangs below it in the space kept free by
     * surfaceChanged.
     */
    protected void drawCursor(Canvas canvas, float x) {
        if (canvas == null) {
            return;
        }

        canvas.drawLine(x, mLineTop, x, mWaveformBottom, mCursorPaint);
        canvas.drawCircle(x, mWaveformBottom + mCursorCircleRadius, mCursorCircleRadius,
                mCursorPaint);
    }

    /**
     * Draws a rounded badge in the bottom-right corner of the bar area, one margin in from the
     * right and one padding above the bar bottom, with the text centred horizontally in it.
     * Resource errors are logged instead of thrown.
     */
    protected void drawHighTextDetail(Canvas canvas) {
        if (!mIsExpand) {
            return;
        }
        try {
            if (canvas != null) {
                String text = AppUtils.getResources().getString(R.string.high_quality_short);
                float textWidth = mHighTextPaint.measureText(text);
                int margin = getResources().getDimensionPixelSize(com.hihonor.hivoice.R.dimen.margin_l);
                int padding = getResources().getDimensionPixelSize(com.hihonor.hivoice.R.dimen.margin_m);
                float rectWidth = textWidth + padding;
                int midRadius = getResources().getDimensionPixelSize(com.hihonor.hivoice.R.dimen.radius_s);
                // The badge is as wide as the text plus one padding and one margin tall.
                canvas.drawRoundRect(mWindowWidth - rectWidth - margin, mWaveformBottom - padding - margin,
                        mWindowWidth - margin, mWaveformBottom - padding, midRadius, midRadius, mHighTextBackgroundPaint);
                float textBaseline = margin - Math.abs(mHighTextPaint.ascent() + mHighTextPaint.descent()) / 2;
                canvas.drawText(text, mWindowWidth - (rectWidth / 2 + margin + textWidth / 2), mWaveformBottom - textBaseline, mHighTextPaint);
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "IllegalArgumentException e:");
        }
    }

    /**
     * 绘制录音时间
     *
     * @param canvas the draw canvas
     * @param time   the time to draw
     */
    protected void drawTimer(Canvas canvas, long time) {
        // The text is rebuilt every frame from the given time; the baseline is placed by moving up
        // one text height from the row bottom and then down by the baseline offset.
        mTimerText = TimeUtils.getTimeText(time, true);
        if (canvas != null) {
            canvas.drawText(mTimerText, mWindowHalfWidth,
                    mTimerTextY - mTimerTextHeight + mTimerTextBaseline, mTimerTextPaint);
        }

    }

    /**
     * 绘制描述性文字
     *
     * @param canvas the draw canvas
     */
    protected void drawExplainText(Canvas canvas) {
        // Draws the explanation either as the wrapped layout set up by setExplainText or as one
        // centred line. Nothing is drawn for empty text or when the line is disabled.
        if (canvas == null || TextUtils.isEmpty(mExplainText) || !mIsExplainTextEnable) {
            return;
        }

        if (mTimerExplainTextLayout != null) {
            // The layout is drawn at the origin, so the canvas is moved to the left padding and up
            // by the text size, then restored.
            canvas.save();
            mTimerExplainTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.translate(mTextPadding,
                    mTimerExplainTextY - mTimerExplainTextSize);
            mTimerExplainTextLayout.draw(canvas);
            canvas.restore();
        } else {
            mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
            int y = mTimerExplainTextY;
            // When the line was shrunk, its reference moves up by the size difference; for
            // example, a normal size of 14 and a reduced size of 12 move it 2 px higher.
            if (mTimerExplainTextSize != mTimerExplainTextNormalSize) {
                y = mTimerExplainTextY - mTimerExplainTextNormalSize + mTimerExplainTextSize;
            }
            canvas.drawText(mExplainText, mWindowHalfWidth,
                    y - mExplainTextHeight + mExplainTextBaseline, mTimerExplainTextPaint);
        }
    }

    /**
     * Returns the bottom of the whole waveform area, which includes the cursor-circle space, not
     * mWaveformBottom.
     */
    public int getWaveformBottom() {
        return mWaveformAreaBottom;
    }

    /**
     * getTimerText
     *
     * @return the time text
     */
    public String getTimerText() {
        // Formats the cursor time with a different helper than drawTimer, so the two strings need
        // not match.
        return TimeUtils.secToTime(mCursorTime);
    }

    /**
     * getExplainText
     *
     * @return the explain text
     */
    public String getExplainText() {
        return mExplainText;
    }

    /**
     * 开始绘制波形
     */
    public void startDrawing() {
        // Puts the view in START and queues a frame only if none is pending; from then on
        // handleUiMessage keeps the loop going.
        HwLog.info(TAG, "startDrawing");
        setScanningState(SCANNING_STATE_START);
        if (!mWorkHandler.hasMessages(MESSAGE_DRAW_WAVE)) {
            mWorkHandler.sendEmptyMessage(MESSAGE_DRAW_WAVE);
        }
    }

    /**
     * isStartDrawing
     *
     * @return true if start drawing
     */
    public boolean isStartDrawing() {
        // Reads only the live state, so during an animation it reports the state as it was when
        // the animation started.
        return mScanningState == SCANNING_STATE_START;
    }

    /**
     * 动画开始时，停止刷新
     */
    public void notifyAnimationStart() {
        // Saves the live state once per animation and pauses a running loop. Pausing happens
        // before the state is saved, so stopDrawing still writes STOP into the live state. A
        // second start without an end in between is ignored.
        if (mScanningStateForAnimator != SCANNING_STATE_INVALID) {
            HwLog.info(TAG, "notifyAnimationStart:INVALID before");
            return;
        }

        int recordState = mScanningState;
        if (isStartDrawing()) {
            pause();
        }
        mScanningStateForAnimator = recordState;
    }

    /**
     * 动画结束时，恢复刷新
     */
    public void notifyAnimationEnd() {
        // Restores the state saved at animation start, or the one a later start or stop wrote into
        // the saved slot. For example, drawing when the animation started and stopped during it
        // leaves live STOP equal to saved STOP, so nothing is called.
        int recordState = mScanningStateForAnimator;
        if (recordState == SCANNING_STATE_INVALID) {
            return;
        }

        // 如果动画开始时状态和动画结束时一样，就什么都不做
        if (mScanningState == recordState) {
            mScanningStateForAnimator = SCANNING_STATE_INVALID;
            return;
        }

        //还原
        mScanningState = recordState;
        // The saved slot is cleared before start or pause runs, so their setScanningState calls
        // reach the live state.
        mScanningStateForAnimator = SCANNING_STATE_INVALID;

        switch (recordState) {
            case SCANNING_STATE_START:
                start();
                break;
            case SCANNING_STATE_STOP:
                pause();
                break;
        }
    }

    /**
     * While an animation holds a saved state, state changes go to that slot and the live state
     * stays unchanged until notifyAnimationEnd.
     */
    protected void setScanningState(int state) {
        if (mScanningStateForAnimator != SCANNING_STATE_INVALID) {
            mScanningStateForAnimator = state;
        } else {
            mScanningState = state;
        }
    }

    /**
     * 停止绘制波形
     */
    public void stopDrawing() {
        // Removes any queued frame so the loop ends even if a message is pending.
        HwLog.info(TAG, "stopDrawing");
        setScanningState(SCANNING_STATE_STOP);
        removeMsg(MESSAGE_DRAW_WAVE);
    }

    /**
     * start
     */
    public void start() {
        startDrawing();
    }

    /**
     * pause
     */
    public void pause() {
        // Stops the loop, pulls the final duration and queues one redraw without a time refresh,
        // so the frozen frame shows the latest length.
        stopDrawing();
        updateDrawingTime();
        //绘图标记
        postUiMsgDelay(MESSAGE_INVALIDATE, 0);
        HwLog.info(TAG, "pause : " + String.valueOf(mCursorTime));
    }

    /**
     * stop
     */
    protected void stop() {
        // Unlike pause, leaves the last drawn frame as is.
        HwLog.info(TAG, "stop");
        stopDrawing();
    }

    /**
     * reset
     */
    public void reset() {
        // Stops the sampler and zeroes the times; the queued redraw then has no duration, so bars
        // and tags are not drawn and the timer shows zero.
        HwLog.info(TAG, "reset");
        stopDrawing();
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        mCursorTime = 0;
        mDuration = 0;

        //绘图标记
        postUiMsgDelay(MESSAGE_INVALIDATE, 0);
    }

    /**
     * clear
     */
    public void clear() {
        // Releases samples, tags and paints and quits the worker thread. Drawing methods use these
        // paints, so no frame may be drawn after this call.
        HwLog.info(TAG, "clear");

        setScanningState(SCANNING_STATE_STOP);
        mVolumes = null;
        mTags = null;
        mBackgroundPaint = null;
        mGraduationLinePaint = null;
        mGraduationShotLinePaint = null;
        mGraduationTimePaint = null;
        mWaveLinePaint = null;
        mTagPaint = null;
        mCursorPaint = null;
        mHandlePaint = null;
        mTimerTextPaint = null;
        mTimerExplainTextPaint = null;
        mPath = null;
        quiteHandlerThread();
    }

    /**
     * setExplainText
     *
     * @param explanText the text will show on the wave view
     */
    public void setExplainText(String explanText) {
        // Fits the text to mTextMaxWidth, which surfaceChanged sets. It shrinks the size in
        // proportion to the overflow and falls back to a centred wrapped layout at the minimum
        // size. The contentDescription follows the text.
        mExplainText = explanText;
        setContentDescription(mExplainText);
        // the two-line layout holds the previous text, so drop it before measuring the new one
        mTimerExplainTextLayout = null;
        if (!TextUtils.isEmpty(mExplainText)) {
            if (mExplainTextRect == null) {
                mExplainTextRect = new Rect();
            }
            mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
            mTimerExplainTextPaint
                    .getTextBounds(mExplainText, 0, mExplainText.length(), mExplainTextRect);
            int textWidth = mExplainTextRect.width();
            if (mTextMaxWidth < textWidth) {
                // For example, a 40 px normal size with text measuring 1250 px against a 1000 px
                // limit gives 1000 * 40 / 1250 = 32 px.
                mTimerExplainTextSize = mTextMaxWidth * mTimerExplainTextNormalSize / textWidth;
                if (mTimerExplainTextSize >= mTimerExplainTextMinSize) {
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
                } else {
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextMinSize);
                    mTimerExplainTextLayout = new StaticLayout(mExplainText,
                            mTimerExplainTextPaint,
                            mTextMaxWidth,
                            Layout.Alignment.ALIGN_CENTER,
                            1.0f,
                            0.0f,
                            true);
                }
            } else {
                // Text that fits goes back to the normal size, undoing any earlier shrink.
                mTimerExplainTextSize = mTimerExplainTextNormalSize;
                mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
            }
        }

        //重新绘图
        if (mScanningState == SCANNING_STATE_STOP) {
            // While the loop is running the next frame picks up the text, so the immediate redraw
            // is only needed when stopped.
            drawWave();
        }
    }

    /**
     * Creates one worker thread per view; its looper runs every handleUiMessage, so frames render
     * off the main thread.
     */
    private void initHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("WaveformBaseSurfaceView");
            mHandlerThread.start();
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper(), this);
        } else {
            HwLog.error(TAG, "initHandlerThread mHandlerThread != null");
        }
    }

    /**
     * Removes pending frames before quitting so the thread stops without a queued frame.
     */
    private void quiteHandlerThread() {
        stopDrawing();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Runs on the worker thread. A frame is drawn only in the START state and the message is
     * reposted with a delay of 33 ms minus the average render time, never below 0. For example, a
     * 10 ms average gives a 23 ms delay.
     */
    protected void handleUiMessage(Message msg) {
        int id = msg.what;
        if (id == MESSAGE_DRAW_WAVE && mScanningState == SCANNING_STATE_START) {
            long startTime = System.currentTimeMillis();
            drawCursorTimeWave();
            long endTime = System.currentTimeMillis();
            mRateCalculator.update(endTime - startTime);
            postUiMsgDelay(MESSAGE_DRAW_WAVE, Math.max(FPS_INV - mRateCalculator.getAverageCeil(), 0));
        } else if (id == MESSAGE_INVALIDATE) {
            drawWave();
        } else {
            HwLog.debug(TAG, "handleUiMessage: do nothing");
        }
    }

    /**
     * Skips the request when a message of the same type is already queued, so repeated calls never
     * stack frames.
     */
    protected void postUiMsgDelay(int messageType, long delayTime) {
        if (mWorkHandler != null && !mWorkHandler.hasMessages(messageType)) {
            mWorkHandler.sendEmptyMessageDelayed(messageType, delayTime);
        }
    }

    /**
     * Does nothing before the worker exists or when no such message is queued.
     */
    protected void removeMsg(int msgType) {
        if (mWorkHandler != null && mWorkHandler.hasMessages(msgType)) {
            mWorkHandler.removeMessages(msgType);
        }
    }

    /**
     * Reports false before the worker handler exists.
     */
    protected boolean hasMsg(int msgType) {
        if (mWorkHandler == null) {
            return false;
        }
        return mWorkHandler.hasMessages(msgType);
    }

    /**
     * time2X
     *
     * @param time a point in time
     * @return the x coordinate
     */
    protected float time2X(long time) {
        // Time is measured from the left time, so the left time maps to mDrawingStartX; in RTL on
        // a 1080 px surface a 100 px offset lands at x = 980.
        float retMargin = time2Margin(time - mWaveformLeftTime);
        return retMargin * mDir + mDrawingStartX;
    }

    /**
     * margin2Time
     *
     * @param x a point in margin
     * @return the time
     */
    public long margin2Time(float x) {
        // Converts a pixel distance to time using the ratio set by calcInit; for example, 1080 px
        // at 250 units per 20 px gives 13500.
        return (long) (x * mGraduationIntervalTime / mGraduationIntervalWidth);
    }

    /**
     * time2Margin
     *
     * @param time a point in time
     * @return the margin
     */
    public float time2Margin(long time) {
        // Inverse of margin2Time with the same interval ratio; for example, 150 units at 20 px per
        // 250 units gives 12 px.
        return time * mGraduationIntervalWidth / mGraduationIntervalTime;
    }

    /**
     * Full line height including leading; returns 0 for a null paint.
     */
    private float getTextHeightWithFontPadding(Paint paint) {
        if (paint == null) {
            HwLog.warn(TAG, "getTextHeightWithFontPadding: paint is null");
            return 0;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
    }

    /**
     * @param paint paint
     * @return the text baseline in baseline mode
     */
    private float getTextBaseline(@NonNull Paint paint) {
        // Returns how far below the top of a line box the baseline goes so the glyphs sit centred
        // in it. For example, top -40, bottom 10 and no leading give 25 + (25 - 10) = 40, which is
        // exactly -top.
        if (paint == null) {
            HwLog.warn(TAG, "getTextHeightWithFontPadding: paint is null");
            return 0;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading) / 2.0f +
                ((fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.bottom);
    }

    public void setWaveCallback(WaveCallback waveCallback) {
        mWaveCallback = waveCallback;
    }

    /**
     * use handler to avoid memory leak
     */
    private static class WorkHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the view alive; once it is collected, messages are
         * dropped.
         */
        WeakReference<WaveformBaseSurfaceView> mReference;

        WorkHandler(Looper looper, WaveformBaseSurfaceView surfaceView) {
            super(looper);
            mReference = new WeakReference<WaveformBaseSurfaceView>(surfaceView);
        }

        /**
         * Forwards to handleUiMessage on this handler's looper thread.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            WaveformBaseSurfaceView waveformBaseSurfaceView = mReference.get();
            if (waveformBaseSurfaceView != null) {
                waveformBaseSurfaceView.handleUiMessage(msg);
            }
        }
    }

    /**
     * Posted to the UI thread by adjustWaveformHeight. It sets padding, timer size and cursor
     * radius for the expanded or collapsed mode, and turns the ruler and explanation line on only
     * when expanded. It also resizes the view; the geometry derived from these values is
     * recalculated in surfaceChanged.
     */
    private final Runnable mAdjustWaveformHeightRunnable = new Runnable() {
        @Override
        public void run() {
            // By operator precedence this reads (expanded and no positive height) or no timer
            // paint.
            if (mIsExpand && mExpandHeight <= 0 || mTimerTextPaint == null) {
                HwLog.warn(TAG, "adjustWaveformHeight:mTimerTextPaint is null or mExpandHeight <= 0.");
                return;
            }

            int height = 0;
            //修改波形区的位置参数
            if (mIsExpand) {
                mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);
                mTimerTextSize = getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size);
                mTimerTextPaint.setTextSize(mTimerTextSize);
                mCursorCircleRadius = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius);
                //展开高度、顶部留白与游标圆直径之和的一半，再加上波形下方区域的高度
                int waveHeight = mExpandHeight + mPaddingTop + 2 * mCursorCircleRadius;
                // For example, a 400 px request, 60 px padding and an 8 px radius give (400 + 60 +
                // 16) / 2 = 238 px plus the height below the waveform.
                height = waveHeight / 2 + getHeightBelowWaveform();
            } else {
                height = getResources().getDimensionPixelSize(R.dimen.wave_view_height_small);
                mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top_small);
                mTimerTextSize = getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size_small);
                mTimerTextPaint.setTextSize(mTimerTextSize);
                mCursorCircleRadius = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius_small);
            }

            HwLog.info(TAG, "adjustWaveformHeight: height = " + height);
            // The timer margin follows the mode, so the below-waveform height and the timer
            // position match the new layout.
            mTimerTextMarginTop = getTimerTextMarginTop(mIsExpand);
            setGraduationEnable(mIsExpand);
            setExplainTextEnable(mIsExpand);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The height is applied only for margin layout params; other parent types keep their
            // current height.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            }

            // Restores the stored z-order after adjustWaveformHeight forced it on top.
            setZOrderOnTop(isZOrderOnTop());
        }
    };

    /**
     * Cancels a draw while the laid-out height still differs from the requested height, so a frame
     * at the old size is not shown.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() { //布局高度尚未生效时跳过本次绘制
            // Removed on its first call, so only the first draw after each attach is checked.
            getViewTreeObserver().removeOnPreDrawListener(this);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && layoutParams.height != getHeight()) {
                HwLog.info(TAG, "onPreDraw :: height = " + getHeight() + " params.height = " + layoutParams.height);
                return false;
            }

            return true;
        }
    };

    /**
     * Records the mode and height, then defers the layout change to the UI thread through the
     * runnable.
     */
    public void adjustWaveformHeight(boolean isExpand, int waveformHeight) {
        setZOrderOnTop(true);
        mIsExpand = isExpand;
        mExpandHeight = waveformHeight;
        post(mAdjustWaveformHeightRunnable);
    }

    /**
     * @param isExpand 是否为展开状态
     */
    public void setIsExpand(boolean isExpand) {
        // Only sets the flag; unlike adjustWaveformHeight it changes no sizes or layout.
        mIsExpand = isExpand;
    }

    /**
     * Sets spacing and text sizes for animation frames. Positions computed in surfaceChanged are
     * not recalculated here, while text sizes and the explanation size take effect on the next
     * frame.
     */
    public void setAnimatorParma(int paddingTop, int timeMarginTop, int cursorTextSize, int explainTextSize, int explainMarginTop) {
        mTimerTextMarginTop = timeMarginTop;
        mTimerExplainTextMarginTop = explainMarginTop;
        mTimerExplainTextSize = explainTextSize;
        mPaddingTop = paddingTop;
        mTimerTextSize = cursorTextSize;
        if (mTimerTextPaint != null) {
            mTimerTextPaint.setTextSize(cursorTextSize);
        }
        if (mTimerExplainTextPaint != null) {
            mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
        }
    }

    /**
     * 设置标尺颜色透明度
     *
     * @param alpha 透明度
     */
    public void setGraduationLineColorAlpha(int alpha) {
        // Stored and reapplied after each colour change in drawGraduation, because setColor would
        // otherwise reset the alpha.
        mGraduationLinePaintAlpha = alpha;
    }

    /**
     * 设置标尺文字颜色透明度
     *
     * @param alpha 透明度
     */
    public void setGraduationTimeColorAlpha(int alpha) {
        // Ignored after clear has released the paint.
        if (mGraduationTimePaint == null) {
            return;
        }
        mGraduationTimePaint.setAlpha(alpha);
    }


    /**
     * 设置中间文字颜色透明度
     *
     * @param alpha 透明度
     */
    public void setTimerExplainTextAlpha(int alpha) {
        if (mTimerExplainTextPaint == null) {
            return;
        }
        mTimerExplainTextPaint.setAlpha(alpha);
    }

    /**
     * 获取标尺文字透明度
     *
     * @return 标尺文字透明度
     */
    public int getGraduationTimeColorAlpha() {
        // Reports the alpha of the styled colour, not any alpha set later on the paint.
        return Color.alpha(mGraduationTimeColor);
    }


    /**
     * 获取文字透明度
     *
     * @return 获取文字透明度
     */
    public int getExplainTextColorAlpha() {
        return Color.alpha(mExplainTextColor);
    }

    /**
     * 获取标尺颜色透明度
     *
     * @return 不透明度
     */
    public int getGraduationLineColorAlpha() {
        return Color.alpha(mGraduationLineColor);
    }

    /**
     * 获取波形显示区域下方高度区域
     *
     * @return 波形显示区域下方高度区域
     */
    public int getBelowWaveformHeight() {
        //计时文字上边距+计时文字高度+解释文字上边距+解释文字高度
        if (mWaveformBelowHeight == 0) {
            // Computed from the current margins and text sizes the first time it is non-zero, then
            // cached; later size changes do not update it.
            mWaveformBelowHeight = (int) (
                            mTimerTextMarginTop + getTextHeightWithFontPadding(mTimerTextPaint) +
                            mTimerExplainTextMarginTop + getTextHeightWithFontPadding(mTimerExplainTextPaint));
        }
        return mWaveformBelowHeight;
    }

    /**
     * Callback run after the cursor time is refreshed and after a stopped-state invalidate redraw.
     */
    public interface WaveCallback {
        void onDrawWave();
    }

    /**
     * Collapsed mode always uses the small margin; expanded mode uses a simple-mode value, then a
     * portrait-tablet value, then the default.
     */
    public int getTimerTextMarginTop(boolean isExpend) {
        if (!isExpend) {
            return getResources().getDimensionPixelSize(R.dimen.margin_xs);
        }
        if (AppUtils.isSimpleMode()) {
            return getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
        }
        if (ScreenUtils.isPad() && ScreenUtils.isPortrait()) {
            return getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_xlarge);
        }
        return getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_large);
    }

    /**
     * Unlike getBelowWaveformHeight, this is recomputed on each call and always uses the expanded
     * timer margin.
     */
    private int getHeightBelowWaveform() {
        return  (int) (this.getTimerTextMarginTop(true) + getTextHeightWithFontPadding(mTimerTextPaint) +
                mTimerExplainTextMarginTop + getTextHeightWithFontPadding(mTimerExplainTextPaint));
    }

}

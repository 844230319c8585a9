/*
 * Renders a scrolling audio waveform on a transparent SurfaceView, drawing from a background
 * HandlerThread rather than the UI thread. surfaceChanged lays out the geometry and calls calcInit
 * to set the time-to-pixel scale. While the scanning state is START, WorkHandler keeps re-posting
 * MSG_UPDATE_INFO. Each pass reads the duration from the AudioSampler, moves the cursor to it,
 * centres the visible window on the cursor and repaints every layer onto a locked canvas. Observer
 * events from SpeechManager start, pause, stop or reset that loop. While an animation runs, state
 * changes are parked in mScanningStateForAnimator and applied by notifyAnimationEnd.
 */
package com.hihonor.hivoice.waveform.view;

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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.audio.edit.tag.TagRepo;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.AudioWaveLayout;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.data.RateCalculator;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.hihonor.hivoice.waveform.observer.EventObserver;
import com.hihonor.hivoice.waveform.sample.AudioSampler;
import com.hihonor.hivoice.waveform.utils.MathCompute;
import com.hihonor.hivoice.waveform.utils.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.ScreenUtils;
import com.hihonor.hivoice.waveform.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own SurfaceHolder.Callback to learn the surface size and lifetime, and as an
 * EventObserver so SpeechManager can drive it. Drawing holds this object's monitor while a canvas
 * is locked, and the surface callbacks take the same monitor.
 */
public class WaveformBaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback, EventObserver {
    public static final int DEFAULT_SCALE = 1;
    /**
     * 波形图缩放标题
     */
    private static final int ZOOM_TAG_HEIGHT = 3;
    /**
     * 三位数
     */
    private static final int DIGIT_NUM_3 = 3;
    /**
     * 四位数
     */
    private static final int DIGIT_NUM_4 = 4;
    /**
     * SCANNING_STATE 0 未开始的
     */
    public static final int SCANNING_STATE_IDLE = 0;
    /**
     * SCANNING_STATE 1 开始
     */
    public static final int SCANNING_STATE_START = 1;
    /**
     * MSG_UPDATE_INFO
     */
    public static final int MSG_UPDATE_INFO = 1;
    /**
     * MSG_FORCE_UPDATE_INFO
     */
    public static final int MSG_FORCE_UPDATE_INFO = 2;
    /**
     * 刷新间隔（ms）
     */
    public static final int REFRESH_RATE = 16;
    /**
     * LTR_DIRECTION LTR 从左向右
     */
    public static final int LTR_DIR = 1;
    /**
     * RTL_DIR RTL布局
     */
    public static final int RTL_DIR = -1;
    /**
     * NUM_2
     */
    private static final int NUM_2 = 2;

    /**
     * Number of graduation intervals in one second cell. drawGraduation also uses it so that only
     * every fourth graduation index gets a long line and a time label.
     */
    public static final int GRADUATION_HAS_CELL = 4 ;
    /**
     * INVALID invalid -1
     */
    private static final int INVALID = -1;
    /**
     * VOLUME_MAX
     */
    private static final int VOLUME_MAX = 32768;
    /**
     * HANDLE_LINE_ONE_SIXTH 把手线半高为波形高度的 1/6
     */
    private static final short HANDLE_LINE_ONE_SIXTH = 6;
    /**
     * Used both as the log tag and as the name of the drawing HandlerThread.
     */
    private static final String TAG = "WaveformBaseSurfaceView";
    /**
     * zoom 默认缩放比例
     */
    private static final float ZOOM = 1.0f;
    /**
     * 音量大波形比例
     */
    private static final float ZOOM_VOLUME_MAX_HEIGHT = 0.45f;
    /**
     * 渐变色的颜色占比
     */
    private static final float[] FRAME_LINE_COLOR_RATIO = {0.0F, 0.4F, 0.6F, 0.75F, 1.0F};
    /**
     * 背景画笔
     */
    public Paint mBackgroundPaint;
    /**
     * 刻度长线画笔
     */
    public Paint mGraduationLinePaint;
    /**
     * 小排线画笔
     */
    public Paint mGraduationShotLinePaint;
    /**
     * 时间刻度文字画笔
     */
    public Paint mGraduationTimePaint;
    /**
     * 波线画笔
     */
    public Paint mWaveLinePaint;
    /**
     * 标记画笔
     */
    public Paint mTagPaint;
    /**
     * 光标画笔
     */
    public Paint mCursorPaint;
    /**
     * 把手画笔
     */
    public Paint mHandlePaint;
    /**
     * 时间画笔
     */
    public Paint mTimerTextPaint;
    /**
     * 解释文本画笔
     */
    public TextPaint mTimerExplainTextPaint;
    /**
     * 高保真录音文本画笔
     */
    public Paint mHighTextPaint;
    /**
     * 高级录音模式文字背景画笔
     */
    public Paint mHighTextBackgroundPaint;
    /**
     * 路径
     */
    public Path mPath;
    /**
     * A copy-on-write list, so drawTags can stream over it on the drawing thread while addMark,
     * deleteMark and setMarkList change it from other threads without a
     * ConcurrentModificationException.
     */
    public List<VoiceMarkEntity> mTags = new CopyOnWriteArrayList<>();
    /**
     * Per-frame volume values, each covering mVolumeFrameTime milliseconds of audio. It is null
     * until a setVolumes call, and clear sets it back to null; drawWaveform skips drawing while it
     * is null or empty.
     */
    public DataSource mVolumes;

    /**
     * 每帧的时长
     */
    public float mVolumeFrameTime = 1;
    /**
     * 时间刻度
     */
    public int mTimeScale = 1;
    /**
     * 缩放比
     */
    public volatile float mWidthScale = ZOOM;

    /**
     * 最小缩放比例
     */
    public float mMinScale = ZOOM;

    /**
     * 当前缩放值
     */
    public float mCurrentScale = ZOOM;
    public float mLastScale = ZOOM;
    /**
     * 解释文本是否显示
     */
    private boolean mIsExplainTextEnable = true;
    /**
     * 刻度是否打开
     */
    private boolean mIsGraduationEnable = true;

    /**
     * 是否处于展开模式（非编辑模式）
     */
    private boolean mIsExpand = true;

    /**
     * -1 means no alpha override. Any other value is applied by drawGraduation after it resets the
     * paint colour on every graduation line it draws.
     */
    public int mGraduationLinePaintAlpha = -1;
    /**
     * Same rule as mGraduationLinePaintAlpha, but for the short graduation lines.
     */
    public int mGraduationShortLinePaintAlpha = -1;

    /**
     * Volatile because handleUiMessage reads it on the drawing thread while start, pause and the
     * animation hooks write it from other threads.
     */
    public volatile int mScanningState = SCANNING_STATE_IDLE;
    /**
     * The volume value that maps to mVolumeMaxHeight; surfaceChanged divides it by that height to
     * get mRateY.
     */
    public float mVolumeMax = VOLUME_MAX;
    /**
     * Set by every constructor and read by the RecorderUtils and ScreenUtils mode checks.
     */
    private Context mContext;
    /**
     * 高级录音模式变量名字
     */
    private Boolean isHighRecord = RecorderUtils.isHighRecordMode(mContext);

    /**
     * surfaceView 是否显示在窗口的上方
     */
    public volatile boolean mIsZOrderOnTop = true;
    /**
     * 不为 INVALID 时表示动画执行中，保存动画结束后要恢复的扫描状态
     */
    private int mScanningStateForAnimator = INVALID;

    /**
     * 在编辑模式进行移动和缩放动画的标识
     */
    public boolean mIsEditorModeAnimator = false;
    /**
     * 绘制结束回调
     */
    private RecordingCallback mRecordingCallback;
    /**
     * 波纹线的渐变背景颜色
     */
    private final int[] mFrameLineColor;
    /**
     *
     *  波纹线的渐变背景颜色
     */
    private final int[] mFrameLineColorNew;
    /**
     * 取样器
     */
    private AudioSampler mAudioSampler;
    /**
     * 绘制耗时统计
     */
    private final RateCalculator mRateCalculator = new RateCalculator();
    /**
     * Thread whose looper runs WorkHandler. It is created by initHandlerThread, rebuilt by
     * postUiMsgDelay or startDrawing when its thread is no longer alive, and quit by clear.
     */
    private HandlerThread mHandlerThread;
    /**
     * Only holds a weak reference back to the view, so the drawing thread does not keep a detached
     * view reachable.
     */
    private WorkHandler mWorkHandler;
    /**
     * Set once in init; drawTime locks and posts canvases through it.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * onPreDraw回调
     */
    private final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        /**
         * 当view树的View完成了绘制过程的 measure 和 layout 后调用
         *
         * @return 如果返回 true，绘制过程继续;如果返回 false，本次view树的绘制取消
         */
        @Override
        public boolean onPreDraw() {
            // Removes itself first so it runs once per attach. If the layout height has not yet
            // caught up with a new params.height (for example one set by
            // mAdjustWaveformHeightRunnable), returning false cancels this frame, so nothing is
            // drawn at the stale size.
            getViewTreeObserver().removeOnPreDrawListener(this);
            final ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.height != getHeight()) {
                LogUtils.logInfo(TAG, "onPreDraw :: height = " + getHeight() + " params.height = " + params.height);
                return false;
            }
            return true;
        }
    };
    /**
     * Notified after each duration refresh in updateDrawingTime and after an idle
     * refresh_invalidate redraw.
     */
    private WaveCallback mWaveCallback;
    /**
     * Only valid between lockCanvas and unlockCanvasAndPost inside drawTime; it is reset to null
     * before each lock.
     */
    private Canvas mCanvas;
    /**
     * Guarded by this object's monitor. surfaceDestroyed sets it to false so that drawTime stops
     * touching the surface.
     */
    private boolean mIsViewVisible = true;
    /**
     * Makes init run only once, even if more than one constructor path reaches it.
     */
    private boolean mIsInitialized = false;
    /**
     * 时间解释文本，例如：录音、播放等
     */
    public String mExplainText;
    /**
     * Holds the last text formatted by drawTimer; it updates even when no canvas was passed.
     */
    public String mTimerText;
    /**
     * 解释文本的高度
     */
    private float mExplainTextHeight;
    /**
     * Timer font height including leading. It is measured in surfaceChanged with the paint size in
     * effect at that moment.
     */
    private float mTimerTextHeight;
    /**
     * 解释文本的baseline,相对于 mExplainTextHeight 顶底的高度
     */
    private float mExplainTextBaseline;
    /**
     * Offset from the top of the timer text box to its baseline, computed by getTextBaseline in
     * surfaceChanged.
     */
    private float mTimerTextBaseline;
    /**
     * 解释文本解释宽高
     */
    private Rect mExplainTextRect;

    /**
     * Non-null only when setExplainText found the text too wide even at the minimum size.
     * drawExplainText then draws this wrapped, centred layout instead of a single line.
     */
    private StaticLayout mTimerExplainTextLayout;

    /**
     * 开始画波形图的x位置的缓存值
     */
    public int mDrawingStartX;
    /**
     * 绘制方向，LTR_DIR 或 RTL_DIR
     */
    public int mDir;

    /**
     * 窗口宽
     */
    public int mWindowWidth;
    /**
     * 窗口高
     */
    public int mWindowHeight;
    /**
     * 窗口一半宽
     */
    public float mWindowHalfWidth;
    /**
     * 窗口宽对应的时长
     */
    public long mWindowTime;
    /**
     * 中心点x坐标
     */
    public float mCursorX;
    /**
     * 中心点对应的时长
     */
    public long mCursorTime;
    /**
     * 音频时长
     */
    public long mDuration;
    /**
     * 最大音频时长时的 x 坐标
     */
    public float mDurationMaxX;
    /**
     * 中心点y坐标
     */
    public float mWaveformCenterY;
    /**
     * 波形左边缘对应的时长
     */
    public long mWaveformLeftTime;
    /**
     * 秒单元宽，中间默认宽=一秒的宽度
     */
    public float mSecondCellWidth;
    /**
     * 秒单元时间，中间默认宽=一秒的时间
     */
    public long mSecondCellTime;
    /**
     * 默认单元格的宽
     */
    public int mSecondCellDefaultWidth;
    /**
     * 默认单元格的时间范围
     */
    public int mSecondCellDefaultTime;
    /**
     * 刻度间距宽
     */
    public float mGraduationIntervalWidth;
    /**
     * 刻度间距时长
     */
    public long mGraduationIntervalTime;
    /**
     * 刻度时间top y
     */
    public int mGraduationTimeHeight;
    /**
     * 刻度长线高
     */
    public int mGraduationLineHeight;
    /**
     * 刻度长线 top y
     */
    public int mGraduationLineTop;
    /**
     * 刻度短线高
     */
    public int mGraduationShortLineHeight;
    /**
     * 刻度短线 top y
     */
    public int mGraduationShortLineTop;
    /**
     * 音量与高度的比例
     */
    public float mRateY;
    /**
     * Lower bound on a bar's half-height, so silent frames still draw a short mark.
     */
    public int mVolumeMinHeight;
    /**
     * 容器最上方和第一条刻线之间的距离
     */
    public int mPaddingTop;
    /**
     * Equal to mPaddingTop after surfaceChanged; it is the top of the waveform band before
     * mViewTopPadding is added.
     */
    public int mWaveformTop;
    /**
     * Bottom of the bars and cursor line. It sits two cursor radii above mWaveformAreaBottom,
     * leaving room for the cursor circle.
     */
    public int mWaveformBottom;
    /**
     * 波线top y
     */
    public int mLineTop;
    /**
     * 标签宽
     */
    public int mTagTextWidth;

    /**
     * Smallest explain text size. Below it, setExplainText wraps the text into
     * mTimerExplainTextLayout instead of shrinking it further.
     */
    private int mTimerExplainTextMinSize;
    /**
     * 底圆半径
     */
    private float mBackRadius;
    /**
     * 设置动画参数
     */
    public void setAnimatorParma(int mViewTopPadding, int mPadTopValue, int mBottomRadius, int mCurrentWaveTextViewSize, int mTimeExplainTime, int mTimerExplainMarginTopTick, int mTimerTextMarginTop) {
        // Takes effect without relayout for some values and not for others. mViewTopPadding,
        // mBackRadius and the two text paint sizes change the very next frame. mPaddingTop and the
        // two top margins only feed geometry that surfaceChanged recomputes.
        this.mViewTopPadding = mViewTopPadding;
        this.mPaddingTop = mPadTopValue;
        this.mTimerTextSize = mCurrentWaveTextViewSize;
        this.mTimerExplainTextSize = mTimeExplainTime;
        this.mTimerExplainTextMarginTop = mTimerExplainMarginTopTick;
        this.mTimerTextMarginTop = mTimerTextMarginTop;
        this.mBackRadius = mBottomRadius;
        if (mTimerTextPaint != null) {
            mTimerTextPaint.setTextSize(mCurrentWaveTextViewSize);
        }
        if (mTimerExplainTextPaint != null) {
            mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
        }
    }

    /**
     * Colour of a tag that drawTags treats as selected; mTagUncheckColor is used for the others.
     */
    public int mTagColor;
    public int mTagUncheckColor;
    public float mTagLineHalfWidth;
    /**
     * drawTag switches mTagPaint to this colour before drawing the count. That is why drawTags
     * sets the line colour again before every tag.
     */
    public int mTagTextColor;
    public int mCursorColor;
    /**
     * 光标线宽
     */
    public int mCursorLineWidth;
    /**
     * Switched between the normal and small resource by mAdjustWaveformHeightRunnable.
     * surfaceChanged reserves twice this radius below mWaveformBottom.
     */
    public int mCursorCircleRadius;
    public int mHandleColor;
    /**
     * 把手线半宽
     */
    public int mHandleLineHalfWidth;
    /**
     * 把手线半高
     */
    public int mHandleLineHalfHeight;
    /**
     * Only used when expanded. Half of it becomes the waveform part of the view height in
     * mAdjustWaveformHeightRunnable.
     */
    private int mExpandHeight;
    /**
     * 把手间距
     */
    public int mHandleSpaceWidth;
    /**
     * 平移误差值
     */
    public int mTouchSpaceWidth;
    /**
     * 波纹线宽
     */
    public int mVolumeLineWidth;
    /**
     * 波纹默认总宽
     */
    public int mVolumeFrameDefaultWidth;
    /**
     * 波纹总宽
     */
    public float mVolumeFrameWidth;
    /**
     * 波纹最大高度
     */
    public float mVolumeMaxHeight;
    /**
     * 波形区域底部 y
     */
    public int mWaveformAreaBottom;
    public int mExplainTextColor;
    /**
     * 时间文本 top y
     */
    public int mTimerTextY;
    public int mTimerTextColor;
    public int mTimerTextSize;
    /**
     * 时间文本边距
     */
    public int mTimerTextMarginTop;
    /**
     * 时间解释文本 y
     */
    public int mTimerExplainTextY;
    public int mTimerExplainTextSize;
    /**
     * 时间解释文本常规大小
     */
    public int mTimerExplainTextNormalSize;
    /**
     * 时间解释文本边距
     */
    public int mTimerExplainTextMarginTop;
    /**
     * 波纹线颜色
     */
    public int mWaveLineColor;
    public int mWaveLineHandleColor;
    public int mLongHandleColor;
    public int mHandleTimeColor;

    public int mHandleTimeStillColor;
    /**
     * 底栏底边距
     */
    private float mViewBottomPadding;

    /**
     * Fills the whole clipped canvas in drawBackground. mWaveformBackgroundColor fills only the
     * waveform band, through mBackgroundPaint.
     */
    public int mBackgroundColor;
    public int mWaveformBackgroundColor;
    public int mGraduationLineColor;
    public int mGraduationLineShortColor;
    /**
     * 刻度颜色
     */
    public int mGraduationTimeColor;
    /**
     * 编辑模式下的刻度颜色
     */
    public int mGraduationTimeColorInEditMode;
    /**
     * 刻度文本大小
     */
    public int mGraduationTextSize;
    /**
     * Horizontal padding on each side of the explain text; mTextMaxWidth is the window width minus
     * twice this value.
     */
    private int mTextPadding;
    /**
     * Extra vertical offset added to nearly every y coordinate at draw time, so changing it shifts
     * graduations, tags, cursor and background without a new surfaceChanged.
     */
    public float mViewTopPadding;
    /**
     * 解释文本的最大可用宽度
     */
    private int mTextMaxWidth;
    /**
     * 波形图下面的高度
     */
    private int mWaveformBelowHeight;
    /**
     * Posted to the UI thread by adjustWaveformHeight, so it reads whatever mIsExpand and
     * mExpandHeight hold when it runs. When expanded, height is half of mExpandHeight plus the
     * text area below it. Example: mExpandHeight 800 with 120 px of text below gives 400 + 120 =
     * 520 px.
     */
    private final Runnable mAdjustWaveformHeightRunnable = new Runnable() {
        @Override
        public void run() {
            // By operator precedence this reads as (expanded and height not positive) or paint
            // missing; a collapsed view ignores mExpandHeight.
            if (mIsExpand && mExpandHeight <= 0 || mTimerTextPaint == null) {
                LogUtils.logWarn(TAG, "adjustWaveformHeight:mTimerTextPaint is null or mExpandHeight <= 0.");
                return;
            }
            int height;
            if (mIsExpand) {
                mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);
                mTimerTextSize = getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size);
                mTimerTextPaint.setTextSize(mTimerTextSize);
                mCursorCircleRadius = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius);
                height = mExpandHeight / NUM_2 + getHeightBelowWaveform();
            } else {
                height = getResources().getDimensionPixelSize(R.dimen.wave_view_height_small);
                mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top_small);
                mTimerTextSize = getResources().getDimensionPixelSize(R.dimen.custom_wave_view_time_text_size_small);
                mTimerTextPaint.setTextSize(mTimerTextSize);
                mCursorCircleRadius = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius_small);
            }
            LogUtils.logInfo(TAG, "adjustWaveformHeight: height = " + height);
            // Recomputed here because the top margin depends on the expand mode, and
            // surfaceChanged uses it to place the waveform bottom.
            mTimerTextMarginTop = getTimerTextMarginTop(mIsExpand);
            setGraduationEnable(mIsExpand);
            setExplainTextEnable(mIsExpand);
            final ViewGroup.LayoutParams params = getLayoutParams();
            // Only MarginLayoutParams get the new height; any other params type is left unchanged.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                params.height = height;
                setLayoutParams(marginLayoutParams);
            }
            // Reapplies mIsZOrderOnTop, which adjustWaveformHeight set to true unless something
            // changed it before this ran.
            setZOrderOnTop(isZOrderOnTop());
        }
    };

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public WaveformBaseSurfaceView(Context context) {
        this(context, null);
    }

    public WaveformBaseSurfaceView(Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0); // 典型二参构造函数调用三参
        // Repeats the mContext assignment that the three-argument constructor already made.
        this.mContext = context;
    }

    public WaveformBaseSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(context == null){
            this.mContext = getContext();
        }else {
            this.mContext = context;
        }
        // 获取资源文件中定义的自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveformBaseSurfaceView, defStyleAttr, 0);
        mBackgroundColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_backgroundColor, 0);
        mWaveformBackgroundColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_waveformBackgroundColor, 0);
        mGraduationLineColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_graduationLineColor, 0);
        mGraduationLineShortColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_graduationLineShortColor, 0);
        mGraduationTimeColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_graduationTimeColor, 0);
        mGraduationTimeColorInEditMode = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_graduationTimeColorInEditMode, 0);
        mGraduationTextSize = typedArray.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_graduationTextSize, 0);
        mWaveLineColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_waveLineColor, 0);
        mWaveLineHandleColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_waveLineHandleColor, 0);
        mTagColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_tagColor, 0);
        mTagUncheckColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_tagUncheckColor, 0);
        mTagTextColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_tagTextColor, 0);
        mCursorColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_cursorColor, 0);
        mHandleColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_handleColor, 0);
        mHandleTimeColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_handleTimeColor, 0);
        mHandleTimeStillColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_handleTimeStillColor, 0);
        mTimerTextColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_timerTextColor, 0);
        mExplainTextColor = typedArray.getColor(R.styleable.WaveformBaseSurfaceView_explainTextColor, 0);

        mTimerTextSize = typedArray.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_durationSize, 0);
        mTimerExplainTextNormalSize = typedArray.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_explainTimeSize, 0);
        mTextPadding = typedArray.getDimensionPixelOffset(R.styleable.WaveformBaseSurfaceView_textPadding, 0);
        // Five colours to pair with the five stops in FRAME_LINE_COLOR_RATIO; LinearGradient needs
        // both arrays to have the same length.
        mFrameLineColor = new int[]{
                context.getColor(R.color.color_frame_line_one),
                context.getColor(R.color.color_frame_line_two),
                context.getColor(R.color.color_frame_line_two),
                context.getColor(R.color.color_frame_line_three),
                context.getColor(R.color.color_frame_line_four)
        };
        // All five entries are the same colour, so the gradient built from this array in setShader
        // draws as one flat colour.
        mFrameLineColorNew = new int[]{
                context.getColor(R.color.color_frame_line_new),
                context.getColor(R.color.color_frame_line_new),
                context.getColor(R.color.color_frame_line_new),
                context.getColor(R.color.color_frame_line_new),
                context.getColor(R.color.color_frame_line_new)
        };
        // Space kept below the explain text; surfaceChanged measures the text layout upward from
        // height minus this value.
        mViewBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
        mViewTopPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_42dp);
        // 释放TypedArray
        typedArray.recycle();
        // Runs after the attributes are read, because initPaints copies those colours and sizes
        // into the paints.
        this.init();
    }

    /**
     * 画圆角底图
     *
     * @param canvas 画布
     */
    private void drawBottomCorner(Canvas canvas) {
        //底部矩形截取
        Path clipPath = new Path();
        // Builds a rectangle whose two bottom corners are quadratic curves of size mBackRadius.
        // canvas.clipPath intersects it with the top-corner clip already set, so both sets of
        // rounded corners apply.
        clipPath.moveTo(0, 0);
        clipPath.lineTo(mWindowWidth, 0);
        clipPath.lineTo(mWindowWidth, mWindowHeight - mBackRadius);
        clipPath.quadTo(mWindowWidth, mWindowHeight, mWindowWidth - mBackRadius, mWindowHeight);
        clipPath.lineTo(mBackRadius, mWindowHeight);
        clipPath.quadTo(0, mWindowHeight, 0, mWindowHeight - mBackRadius);
        clipPath.lineTo(0, 0);
        canvas.clipPath(clipPath);
    }

    /**
     * 画圆角底图
     *
     * @param canvas 画布
     */
    private void drawTopCorner(Canvas canvas) {
        //顶部圆角截取
        float cornerSize = getContext().getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_card);
        // Rounds the two top corners with the card corner radius from resources; the bottom edge
        // stays square until drawBottomCorner clips it.
        Path clipPath = new Path();
        clipPath.moveTo(0, cornerSize);
        clipPath.quadTo(0, 0, cornerSize, 0);
        clipPath.lineTo(mWindowWidth - cornerSize, 0);
        clipPath.quadTo(mWindowWidth, 0, mWindowWidth, cornerSize);
        clipPath.lineTo(mWindowWidth, mWindowHeight);
        clipPath.lineTo(0, mWindowHeight);
        clipPath.close();
        canvas.clipPath(clipPath);
    }
    /**
     * 获取波形视图下方内容的高度
     *
     * @return 波形视图下方内容的高度
     */
    private int getHeightBelowWaveform() {
        // Always uses the expanded timer margin, so the result describes the expanded layout
        // regardless of the current mode. It adds the timer margin, timer text height, explain
        // margin and explain text height.
        return (int) (getTimerTextMarginTop(true) + getTextHeightWithFontPadding(mTimerTextPaint)
                + mTimerExplainTextMarginTop + getTextHeightWithFontPadding(mTimerExplainTextPaint));
    }

    /**
     * 获取文字 baseline
     *
     * @param textPaint 文本画笔
     * @return baseline 相对文字顶部的偏移
     */
    private float getTextBaseline(@NonNull Paint textPaint) {
        // Finds the baseline's distance from the top of a line box that includes leading: (h +
        // leading)/2 + (h/2 - bottom). Example: top -30, bottom 8, leading 0 gives h 38 and 19 +
        // 11 = 30, which is exactly -top. Leading 4 gives 32, moving the baseline down by half the
        // leading.
        if (textPaint == null) {
            LogUtils.logWarn(TAG, "getTextHeightWithFontPadding: paint is null");
            return 0F;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float textMax = textHeight / NUM_2;
        return (textHeight + fontMetrics.leading) / NUM_2 + (textMax - fontMetrics.bottom);
    }

    /**
     * 获取文字高度
     *
     * @param textPaint 文本画笔
     * @return 文字高度
     */
    private float getTextHeightWithFontPadding(Paint textPaint) {
        // Line height including leading. Example: top -30, bottom 8, leading 4 gives 38 + 4 = 42
        // px.
        if (textPaint == null) {
            LogUtils.logWarn(TAG, "getTextHeightWithFontPadding: paint is null");
            return 0F;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
    }

    private boolean isEditorModeAnimator(){
        return mIsEditorModeAnimator;
    }

    public void cleanCanvas(Canvas canvas) {
        // Resets every pixel to transparent before the corner clips are applied, so areas outside
        // the rounded shape show through the transparent surface format.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Reads sizes from resources first, because initPaints and the frame time below depend on
     * them.
     */
    private void init() {
        // 只初始化一次
        if (mIsInitialized) {
            return;
        }
        mTimerExplainTextMarginTop = getResources().getDimensionPixelSize(R.dimen.margin_xs);
        // 时间文本边距，用于波形底部的动态高度计算。
        mTimerTextMarginTop = getTimerTextMarginTop(mIsExpand);
        mPaddingTop = getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);
        mGraduationLineHeight = getResources().getDimensionPixelSize(R.dimen.wave_view_graduation_vertical_line_height);
        mGraduationShortLineHeight = getResources().getDimensionPixelSize(R.dimen.wave_view_graduation_vertical_short_line_height);
        mVolumeLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_frame_line_width);
        mVolumeMinHeight = getResources().getDimensionPixelSize(R.dimen.wave_min_volume_height);
        mCursorLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_line_width);
        mCursorCircleRadius = getResources().getDimensionPixelSize(R.dimen.wave_view_cursor_radius);
        mVolumeFrameDefaultWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_frame_width);
        mHandleSpaceWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_handle_space_width);
        mTouchSpaceWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_touch_space_width);
        // 获取单元格的宽度
        mSecondCellDefaultWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_cell_width);
        // 获取单元格的时间长度
        mSecondCellDefaultTime = getResources().getInteger(R.integer.wave_cell_time_length);
        mLongHandleColor = getResources().getColor(R.color.color_waveform_handle_long_color, getContext().getTheme());
        // Frame time is frame width times cell seconds converted to milliseconds, divided by cell
        // width. Example: 6 px frames, 2-second cells, 120 px cells gives 6*2*1000/120 = 100 ms
        // per frame. A zero cell width keeps the default of 1.
        if (mSecondCellDefaultWidth != 0) {
            // 每帧波纹对应的时长
            mVolumeFrameTime = (float) (mVolumeFrameDefaultWidth * mSecondCellDefaultTime * TimeUnit.SECONDS.toMillis(1)) / mSecondCellDefaultWidth;
        }
        initPaints();
        mSurfaceHolder = getHolder();
        // Registers for surface callbacks; the drawing loop depends on surfaceChanged for all of
        // its geometry.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        initHandlerThread();
        // Read again here because the field initialiser ran before mContext was assigned.
        isHighRecord = RecorderUtils.isHighRecordMode(mContext);
        mIsInitialized = true;
    }

    private void initHandlerThread() {
        // Creates the thread and handler only when no thread is held. quiteHandlerThread nulls the
        // field, so a later post can build a new one.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper(), this);
        } else {
            LogUtils.logError(TAG, "initHandlerThread mHandlerThread != null");
        }
    }

    /**
     * Reapplies the stored z-order and the transparent pixel format to the current holder.
     */
    public void initHolder() {
        if (getHolder() != null) {
            setZOrderOnTop(mIsZOrderOnTop);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Also called again by drawBackground after clear has nulled the paints. It then recreates
        // every paint and calls initHolder.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mWaveformBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        int graduationLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_horizontal_line_height);
        mGraduationLinePaint = new Paint();
        mGraduationLinePaint.setStrokeWidth(graduationLineWidth);
        mGraduationLinePaint.setColor(mGraduationLineColor);
        mGraduationLinePaint.setStyle(Paint.Style.STROKE);

        mGraduationShotLinePaint = new Paint();
        mGraduationShotLinePaint.setStrokeWidth(graduationLineWidth);
        mGraduationShotLinePaint.setColor(mGraduationLineShortColor);
        mGraduationShotLinePaint.setStyle(Paint.Style.STROKE);

        // Places the graduation labels' baseline at half the top padding. Example: 40 px padding
        // puts labels at y 20, before mViewTopPadding is added.
        mGraduationTimeHeight = mPaddingTop >> 1; //除2
        mGraduationTimePaint = new Paint();
        // 设置数字字体
        RecorderUtils.setHonorDigitForPaint(getContext(), mGraduationTimePaint, AudioWaveLayout.HONOR_DIGIT_REGULAR);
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

        int tagLineWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_tag_line_width);
        // Half the tag line width; the shift is an integer divide by 2.
        mTagLineHalfWidth = tagLineWidth >> 1; //除2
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

        // Half the handle line width, computed with the same shift.
        mHandleLineHalfWidth = getResources().getDimensionPixelSize(R.dimen.wave_view_handle_line_width) >> 1; //除2
        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);
        mHandlePaint.setStrokeWidth(mVolumeLineWidth);
        mHandlePaint.setColor(mHandleColor);
        mHandlePaint.setStyle(Paint.Style.FILL);
        initTimerPaints();
        initHolder();
    }

    private void initTimerPaints(){
        mTimerTextPaint = new Paint();
        RecorderUtils.setHonorDigitForPaint(getContext(), mTimerTextPaint, AudioWaveLayout.HONOR_DIGIT_DEMI_BOLD);
        mTimerTextPaint.setAntiAlias(true);
        mTimerTextPaint.setTextSize(mTimerTextSize);
        mTimerTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerTextPaint.setColor(mTimerTextColor);
        mTimerTextPaint.setStyle(Paint.Style.FILL);

        // Overwrites the value the constructor read from the explainTimeSize attribute with the
        // resource dimension, and starts the current size at that normal size.
        mTimerExplainTextSize = mTimerExplainTextNormalSize = getResources().getDimensionPixelOffset(R.dimen.record_duration_explain_time);
        mTimerExplainTextMinSize = getResources().getDimensionPixelOffset(R.dimen.record_duration_explain_min_size);
        mTimerExplainTextPaint = new TextPaint();
        mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
        mTimerExplainTextPaint.setAntiAlias(true);
        mTimerExplainTextPaint.setStyle(Paint.Style.FILL);
        mTimerExplainTextPaint.setColor(mExplainTextColor);

        mHighTextPaint = new TextPaint();
        mHighTextPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.magic_text_size_caption));
        mHighTextPaint.setColor(getContext().getColor(R.color.magic_color_bg));
        mHighTextPaint.setAntiAlias(true);
        mHighTextPaint.setStyle(Paint.Style.FILL);

        mHighTextBackgroundPaint = new Paint();
        mHighTextBackgroundPaint.setAntiAlias(true);
        mHighTextBackgroundPaint.setColor(getContext().getColor(R.color.high_text_bg));
        mHighTextBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Stops the update loop first so no MSG_UPDATE_INFO is left queued. quit then drops any
     * remaining messages. mWorkHandler itself is kept, but postUiMsgDelay and startDrawing rebuild
     * it once its thread is dead.
     */
    private void quiteHandlerThread() {
        stopDrawing();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Rebuilt on every drawWaveform call. The gradient runs from mDrawingStartX to the cursor and
     * spans the full bar height around mWaveformCenterY, so it follows layout and direction
     * changes.
     */
    private void setShader() {
        if (mWaveLinePaint == null) {
            return;
        }
        LinearGradient linearGradientW = new LinearGradient(mDrawingStartX, mWaveformCenterY - mVolumeMaxHeight / 2,
                mCursorX, mWaveformCenterY + mVolumeMaxHeight / 2,
                mFrameLineColorNew, FRAME_LINE_COLOR_RATIO,
                Shader.TileMode.CLAMP);
        mWaveLinePaint.setShader(linearGradientW);
    }

    /**
     * 添加标记
     *
     * @param voiceMarkEntity 标记
     */
    public void addMark(VoiceMarkEntity voiceMarkEntity) {
        // A null mark is ignored; there is no duplicate check, so adding the same mark twice draws
        // it twice.
        if (voiceMarkEntity == null) {
            return;
        }
        Log.i(TAG, "add mask: " + voiceMarkEntity.getCount() + " , " + voiceMarkEntity.getAbsoluteTime());
        mTags.add(voiceMarkEntity);
    }

    /**
     * 调整波形视图的高度
     *
     * @param isExpand  是否展开
     * @param expandHeight 要设置的高度，仅当 isExpand 为 true 时有效
     */
    public void adjustWaveformHeight(boolean isExpand, int expandHeight) {
        // Stores the request and posts the runnable. A second call made before the runnable runs
        // overwrites the fields, so every pending run uses the latest values.
        setZOrderOnTop(true);
        mIsExpand = isExpand;
        mExpandHeight = expandHeight;
        post(mAdjustWaveformHeightRunnable);
    }

    /**
     * Derives the pixel-per-time scale. Example: 48 px cells at scale 1.0 with 4000 cell time
     * gives graduations every 12 px and 1000 time units. A 1080 px window then spans 1080*1000/12
     * = 90000. mWindowTime stays 0 until surfaceChanged sets mWindowWidth.
     */
    public void calcInit() {
        if (mWidthScale == 0) {
            mWidthScale = ZOOM;
        }

        mSecondCellWidth = mSecondCellDefaultWidth * mWidthScale;
        mVolumeFrameWidth = mVolumeFrameDefaultWidth * mWidthScale;
        mSecondCellTime = (long) mSecondCellDefaultTime * mTimeScale;

        mGraduationIntervalWidth = mSecondCellWidth / GRADUATION_HAS_CELL;
        mGraduationIntervalTime = mSecondCellTime / GRADUATION_HAS_CELL;
        mWindowTime = margin2Time(mWindowWidth);
    }

    /**
     * 释放资源
     */
    public void clear() {
        // Goes through setScanningState, so during an animation idle is only parked. It drops data
        // and paints (drawBackground can recreate the paints) and finally ends the drawing thread.
        LogUtils.logInfo(TAG, "clear");
        // The same animation rule as setScanningState applies.
        setScanningState(SCANNING_STATE_IDLE);

        mVolumes = null;
        mTags.clear();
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
     * Matches by count and absolute time rather than by identity, and removes only the first
     * matching mark.
     */
    public void deleteMark(VoiceMarkEntity voiceMarkEntity) {
        if (voiceMarkEntity == null) {
            return;
        }
        VoiceMarkEntity removeMark = null;
        for (VoiceMarkEntity entity : mTags) {
            if (entity.getCount() == voiceMarkEntity.getCount() && entity.getAbsoluteTime() == voiceMarkEntity.getAbsoluteTime()) {
                removeMark = entity;
                break;
            }
        }
        if (removeMark != null) {
            mTags.remove(removeMark);
            Log.i(TAG, "delete mask: " + removeMark.getCount() + " , " + removeMark.getAbsoluteTime());
        }
    }

    /**
     * 画波形的背景图
     *
     * @param canvas 画布
     */
    public void drawBackground(Canvas canvas) {
        // Re-creates the paints if clear nulled them. Clips to the rounded shape, fills it with
        // mBackgroundColor, then paints the waveform band from mWaveformTop plus the top padding
        // down to mWaveformBottom.
        if(canvas == null) {
            return;
        }
        if (mBackgroundPaint == null) {
            initPaints();
        }
        drawTopCorner(canvas);
        drawBottomCorner(canvas);
        canvas.drawColor(mBackgroundColor);
        canvas.drawRect(0, mWaveformTop + mViewTopPadding, mWindowWidth, mWaveformBottom, mBackgroundPaint);
    }

    /**
     * Draws the cursor line from the waveform top to mWaveformBottom. The circle's centre sits one
     * radius below that, so it fits the two radii surfaceChanged reserved.
     */
    public void drawCursor(Canvas canvas, float curCorX) {
        if (canvas == null){
            return;
        }
        canvas.drawLine(curCorX, mLineTop + mViewTopPadding, curCorX, mWaveformBottom, mCursorPaint);
        canvas.drawCircle(curCorX, mWaveformBottom+ mCursorCircleRadius, mCursorCircleRadius, mCursorPaint);
    }

    /**
     * 绘制开始时绘制当前的时间和波形
     */
    public void drawCursorTimeWave() {
        // Refreshes duration and cursor time before drawing, so every frame of the running loop
        // shows the latest recorded length.
        updateDrawingTime();
        drawWave();
    }

    public void drawExplainText(Canvas canvas) {
        if (canvas == null || !mIsExplainTextEnable || TextUtils.isEmpty(mExplainText)) {
            return;
        }
        // A wrapped layout is translated to the left padding, with its top at mTimerExplainTextY
        // minus the current text size.
        if (mTimerExplainTextLayout != null) {
            canvas.save();
            // StaticLayout centres each line through ALIGN_CENTER, so the paint is set to LEFT to
            // stop its own alignment from shifting the lines.
            mTimerExplainTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.translate(mTextPadding, mTimerExplainTextY - mTimerExplainTextSize);
            mTimerExplainTextLayout.draw(canvas);
            canvas.restore();
        } else {
            mTimerExplainTextPaint.setTextAlign(Paint.Align.CENTER);
            int timerExplainTextYCur = mTimerExplainTextY;
            // A shrunk single line is raised by the size difference. Example: normal 14 and
            // current 12 moves it up 2 px; mExplainTextHeight and mExplainTextBaseline were
            // measured at surfaceChanged time.
            if (mTimerExplainTextSize != mTimerExplainTextNormalSize) {
                timerExplainTextYCur -= mTimerExplainTextNormalSize - mTimerExplainTextSize;
            }
            canvas.drawText(mExplainText, mWindowHalfWidth, timerExplainTextYCur - mExplainTextHeight + mExplainTextBaseline, mTimerExplainTextPaint);
        }
    }
    /**
     * Calls calcInit lazily if the scale is not set yet, and gives up while the interval width or
     * time is still 0 to avoid dividing by zero.
     */
    public void drawGraduation(Canvas canvas) {
        if(!mIsGraduationEnable || canvas == null){
            return;
        }
        if (mGraduationIntervalWidth == 0) {
            calcInit();
            if(mGraduationIntervalWidth == 0){
                return;
            }
        }
        if (mGraduationIntervalTime == 0) {
            return;
        }
        // Number of graduations that fit across the window. Example: 1080 px at 12 px each gives
        // 90.
        float drawCount = mWindowWidth / mGraduationIntervalWidth;
        // Distance to the first graduation at or after the window's left time. Example: interval
        // 1000 and left time 2300 give (1000-300)%1000 = 700, so the first mark is time 3000 at
        // 8.4 px. Left time -2300 gives a remainder of -300 in Java, so timeLeft is -2000; the
        // negative marks are skipped below.
        float marginLeft = time2Margin((mGraduationIntervalTime - mWaveformLeftTime % mGraduationIntervalTime) % mGraduationIntervalTime);
        long timeLeft = mWaveformLeftTime + (mGraduationIntervalTime - mWaveformLeftTime % mGraduationIntervalTime) % mGraduationIntervalTime;

        for (int index = 0; index < drawCount; index++) {
            long currentTime = timeLeft + mGraduationIntervalTime * index;
            // mDir is -1 in RTL, so offsets are subtracted from a start x at the right edge.
            float gradationMargin = (marginLeft + mGraduationIntervalWidth * index) * mDir;
            float drawX = mDrawingStartX + gradationMargin;
            long gradeIdx = currentTime / mGraduationIntervalTime;
            if(currentTime < 0){
                // 跳过负时间的绘制
                continue;
            }
            // Every GRADUATION_HAS_CELL-th index gets a time label and a long line. Example: with
            // interval 1000, times 0, 4000 and 8000 get labels.
            if (gradeIdx % GRADUATION_HAS_CELL == 0) {
                String timeText = TimeUtils.secToTime(currentTime, false);
                canvas.drawText(timeText, drawX, mGraduationTimeHeight + mViewTopPadding, mGraduationTimePaint);
                // The colour is reset each time because setAlpha changes the paint's colour. This
                // restores the original alpha before any override is applied.
                mGraduationLinePaint.setColor(mGraduationLineColor);
                if (mGraduationLinePaintAlpha != -1) {
                    mGraduationLinePaint.setAlpha(mGraduationLinePaintAlpha);
                }
                canvas.drawLine(drawX, mGraduationLineTop + mViewTopPadding, drawX, mWaveformTop + mViewTopPadding, mGraduationLinePaint);
            } else {
                mGraduationShotLinePaint.setColor(mGraduationLineShortColor);
                if (mGraduationShortLinePaintAlpha != -1) {
                    mGraduationShotLinePaint.setAlpha(mGraduationShortLinePaintAlpha);
                }
                canvas.drawLine(drawX, mGraduationShortLineTop + mViewTopPadding, drawX, mWaveformTop + mViewTopPadding, mGraduationShotLinePaint);
            }
        }
    }
    public void drawHighText(Canvas canvas) {
    }

    /**
     * The marker line is always drawn. Only in expanded mode do a bubble of diameter mTagTextWidth
     * above mLineTop and the count inside it appear. The caller's colour applies to the line and
     * bubble; the text uses mTagTextColor.
     */
    public void drawTag(Canvas canvas, VoiceMarkEntity voiceMarkEntity) {
        if (canvas == null || voiceMarkEntity == null) {
            return;
        }
        int x = (int) time2X((long) voiceMarkEntity.getAbsoluteTime());
        long marksCount = voiceMarkEntity.getCount();

        if (isExpand()) {
            canvas.drawCircle(x, mLineTop - mTagTextWidth / 2 + mViewTopPadding, mTagTextWidth / 2,
                    mTagPaint);
        }
        canvas.drawLine(x, mLineTop + mViewTopPadding, x, mWaveformBottom,
                mTagPaint);
        // Text size depends on the number of digits in the count (see getTagTextSize). The colour
        // switch below is why drawTags recolours mTagPaint before each tag.
        mTagPaint.setTextSize(getTagTextSize(voiceMarkEntity.getCount()));
        mTagPaint.setColor(mTagTextColor);
        float markTextWidth = mTagPaint.measureText(String.valueOf(marksCount));
        // Half of |ascent + descent| centres the digits vertically on the bubble. Example: ascent
        // -20 and descent 5 give 7.5 px below the bubble centre.
        float markTextHeight = Math.abs(mTagPaint.ascent() + mTagPaint.descent()) / NUM_2;
        if (isExpand()) {
            canvas.drawText(String.valueOf(marksCount), x - markTextWidth / NUM_2, mLineTop - mTagTextWidth / 2 + markTextHeight + mViewTopPadding,
                    mTagPaint);
        }
    }

    public void drawTags(Canvas canvas) {
        // Nothing is drawn without a sampler, a positive duration and at least one mark; only
        // marks inside [left time, left time + window time] are passed on.
        if (mAudioSampler == null || mDuration <= 0 || mTags.size() <= 0) {
            return;
        }

        mTags.stream().filter(entity -> entity.getAbsoluteTime() >= mWaveformLeftTime
                && entity.getAbsoluteTime() <= (mWaveformLeftTime + mWindowTime))
                .forEach(tag -> {
                    // Long.MIN_VALUE in TagRepo.lastSyncTime means no pending sync. When the sync
                    // time equals the cursor time, the first visible tag resets it, and all tags
                    // compare against the cursor. Otherwise the sync time is the reference for the
                    // selected colour.
                    if (TagRepo.INSTANCE.lastSyncTime == Long.MIN_VALUE || TagRepo.INSTANCE.lastSyncTime == mCursorTime) {
                        if (TagRepo.INSTANCE.lastSyncTime != Long.MIN_VALUE) {
                            TagRepo.INSTANCE.lastSyncTime = Long.MIN_VALUE;
                        }
                        // 光标时间超过标记时间不多于 500ms 时显示选中颜色
                        boolean isWithinRange = mCursorTime - (long) tag.getAbsoluteTime() <= 500;
                        if (isWithinRange) {
                            mTagPaint.setColor(mTagColor);
                        } else {
                            mTagPaint.setColor(mTagUncheckColor);
                        }
                    } else {
                        boolean isWithinRange = TagRepo.INSTANCE.lastSyncTime - (long) tag.getAbsoluteTime() <= 500;
                        if (isWithinRange) {
                            mTagPaint.setColor(mTagColor);
                        } else {
                            mTagPaint.setColor(mTagUncheckColor);
                        }
                    }
                    drawTag(canvas, tag);
                });

    }

    /**
     * Holds the monitor for the whole lock-draw-post cycle, so it never overlaps another drawTime
     * or a surface visibility change. Exceptions are logged and not rethrown, so the handler loop
     * keeps running. The canvas is posted only if the surface is still valid.
     */
    public void drawTime() {
        synchronized (this) {
            if (!mIsViewVisible) {
                return;
            }
            if (mSurfaceHolder.getSurface() == null || !mSurfaceHolder.getSurface().isValid()) {
                return;
            }
            mCanvas = null;
            try {
                mCanvas = mSurfaceHolder.lockCanvas();
                if (mCanvas == null) {
                    return;
                }
                onDrawWave(mCanvas);
            } catch (Exception e) {
                LogUtils.logError(TAG, "draw Exception: " + e.getMessage());
            } finally {
                if (mCanvas != null) {
                    try {
                        if (mSurfaceHolder.getSurface().isValid()) {
                            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        LogUtils.logError(TAG, "UnlockCanvasAndPost Exception e:" + e.getClass());
                    }
                }
            }
        }
    }

    /**
     * 画正中间波形图上面的时间
     *
     * @param canvas 画布
     * @param time   时长
     */
    public void drawTimer(Canvas canvas, long time) {
        // mTimerTextY is the bottom of the timer text box; subtracting its height and adding the
        // baseline gives the drawText baseline.
        mTimerText = TimeUtils.getTimeText(time, true);
        if (canvas != null) {
            canvas.drawText(mTimerText, mWindowHalfWidth, mTimerTextY - mTimerTextHeight + mTimerTextBaseline, mTimerTextPaint);
        }
    }

    /**
     * Centres the window on the cursor. Example: cursor 30000 with a 90000 window gives left time
     * -15000; the negative part stays empty because graduations skip negative times and bar
     * indices are clamped at 0.
     */
    public void drawWave() {
        mWaveformLeftTime = mCursorTime - (mWindowTime / 2);
        drawTime();
    }

    /**
     * 画波纹
     *
     * @param canvas 画布
     */
    public void drawWaveform(Canvas canvas) {
        // Converts the full duration to pixels to check how the sample count fits that width.
        if (mVolumes == null || canvas == null || mVolumes.length() <= 0 || mDuration <= 0) {
            return;
        }
        float currentWidth = time2Margin(mDuration);

        // Average pixels per sample that would exactly cover the duration width.
        float onePeriodWith = currentWidth / mVolumes.length();

        float gapWithPeroid = Math.abs((mVolumes.length() * mVolumeFrameWidth - currentWidth));

        // Uses the measured spacing when it lies between 1 px and twice the default width and the
        // bars would miss the duration width by more than three frames. Example: 100 samples over
        // 450 px at width 3 gives 300 vs 450, a gap of 150 > 9, and 4.5 < 6, so the width becomes
        // 4.5. It stays that way until calcInit runs again.
        if (onePeriodWith < NUM_2 * mVolumeFrameDefaultWidth && onePeriodWith > 1 && gapWithPeroid > 3 * mVolumeFrameWidth) {
            mVolumeFrameWidth = onePeriodWith;
        }

        float windowLeft = time2Margin(mWaveformLeftTime);

        // Index range of the visible samples: from the window's left pixel to its right pixel
        // scaled by mTimeScale, clamped to [0, length].
        int startLimit = Math.max((int) (windowLeft / mVolumeFrameWidth), 0);
        int endLimit = Math.min((int) ((windowLeft + mWindowWidth) * mTimeScale / mVolumeFrameWidth), mVolumes.length());

        setShader();
        // 绘制波形线
        for (int index = startLimit; index < endLimit; index += mTimeScale) {
            // 取当前点及之前 mTimeScale 个点中的最大音量
            int maxVolume = mVolumes.get(index);
            // With mTimeScale above 1, each drawn bar shows the loudest of itself and the
            // mTimeScale-1 samples before it, never reading below index 0.
            for (int letIndex = 1; letIndex < mTimeScale && index - letIndex >= 0; letIndex++) {
                int tempVolume = mVolumes.get(index - letIndex);
                maxVolume = Math.max(maxVolume, tempVolume);
            }
            // Half-height is volume divided by mRateY, clamped to [mVolumeMinHeight,
            // mVolumeMaxHeight]. Example: mVolumeMax 32768 over a 100 px max gives 327.68, so
            // volume 16384 draws 50 px each side of centre.
            float length = maxVolume / mRateY;
            float centerHeight = length < mVolumeMinHeight ? mVolumeMinHeight : length;
            centerHeight = centerHeight > mVolumeMaxHeight ? mVolumeMaxHeight : centerHeight;
            // The sample's pixel offset minus the window's left pixel, flipped by mDir so RTL
            // grows leftward from the right edge.
            float x = mDrawingStartX + (((index * mVolumeFrameWidth / mTimeScale) - windowLeft) * mDir);
            mWaveLinePaint.setColor(mWaveLineColor);
            // Bars past the cursor lose the gradient and take the tertiary text colour's alpha. x
            // moves steadily away from the start as the index grows, so once a bar passes the
            // cursor every later bar does too. setColor above restores the alpha for each bar.
            if (mDir == LTR_DIR ? x > mCursorX : x < mCursorX) {
                mWaveLinePaint.setShader(null);
                mWaveLinePaint.setAlpha(Color.alpha(getContext().getColor(R.color.magic_color_text_tertiary)));
            }
            canvas.drawLine(x, mWaveformCenterY - centerHeight, x, mWaveformCenterY + centerHeight, mWaveLinePaint);
        }
    }

    /**
     * 获取波形视图下方的高度
     *
     * @return 波形视图下方的高度
     */
    public int getBelowWaveformHeight() {
        // Cached on first call using the margins and paint sizes at that time; later text-size or
        // margin changes do not update it.
        if (mWaveformBelowHeight == 0) {
            // 时间文本和时间解释文本都应带上 FontPadding
            mWaveformBelowHeight = (int) (mTimerTextMarginTop + getTextHeightWithFontPadding(mTimerTextPaint) + mTimerExplainTextMarginTop
                    + getTextHeightWithFontPadding(mTimerExplainTextPaint));
        }
        return mWaveformBelowHeight;
    }

    public long getCurrentTime() {
        return mCursorTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getExplainText() {
        return mExplainText;
    }

    public int getExplainTextColorAlpha() {
        return Color.alpha(mExplainTextColor);
    }

    public int getGraduationLineColorAlpha() {
        return Color.alpha(mGraduationLineColor);
    }

    public int getGraduationLineShortColorAlpha() {
        return Color.alpha(mGraduationLineShortColor);
    }

    public int getGraduationTimeColorAlpha() {
        return Color.alpha(mGraduationTimeColor);
    }

    public List<VoiceMarkEntity> getMarkList() {
        return mTags;
    }

    /**
     * Subscribes to nine event names. onChange acts on the four record events and
     * refresh_invalidate; the play events match none of its branches.
     */
    @Override
    public String[] getObserverEventType() {
        return new String[] { "record_on_start", "record_on_pause", "record_on_reset", "record_on_stop",
                "refresh_invalidate", "play_on_start", "play_on_pause",
                "play_on_reset", "play_on_stop"};
    }

    /**
     * Example: count 7 or 42 uses the large size, 123 the middle size, and 1234 or more the small
     * size.
     */
    public int getTagTextSize(long count) {
        int digitCount = MathCompute.countDigits(count);
        boolean isUnderThreeDigits = digitCount < DIGIT_NUM_3;
        boolean isUnderFourDigits = digitCount < DIGIT_NUM_4;
        if (isUnderThreeDigits) {
            return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_large);
        }
        if (isUnderFourDigits) {
            return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_middle);
        }
        return getResources().getDimensionPixelOffset(R.dimen.wave_view_tag_size_small);
    }

    public String getTimerText() {
        return TimeUtils.secToTime(mCursorTime);
    }

    /**
     * 获取时间文本边距。
     *
     * @param isExpand 是否展开
     * @return 时间文本边距
     */
    public int getTimerTextMarginTop(boolean isExpand) {
        // Simple mode uses 6dp. Otherwise a portrait tablet gets the extra-large spacing and
        // anything else the large spacing. Collapsed mode always uses the extra-small margin.
        if (isExpand) {
            if (RecorderUtils.isSimpleMode(mContext)) {
                return getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
            } else {
                if (ScreenUtils.isPad() && ScreenUtils.isPortrait(mContext)) {
                    return getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_xlarge);
                }
                return getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_large);
            }
        } else {
            return getResources().getDimensionPixelSize(R.dimen.margin_xs);
        }
    }

    public int getWaveformBottom() {
        return mWaveformAreaBottom;
    }

    /**
     * 处理 UI 消息
     *
     * @param msg 消息
     */
    public void handleUiMessage(Message msg) {
        // Runs on the drawing thread. After each START frame it records the draw time and
        // schedules the next frame after max(16 - average, 0) ms, capped at 10. Example: a 4 ms
        // average gives min(12, 10) = 10 ms, 9 ms gives 7 ms, 20 ms gives 0. The loop ends once
        // the state leaves START, because nothing re-posts.
        if (msg.what == MSG_UPDATE_INFO && mScanningState == SCANNING_STATE_START) {
            long startTime = System.currentTimeMillis();
            drawCursorTimeWave();
            long endTime = System.currentTimeMillis();
            mRateCalculator.update(endTime - startTime);
            long rateTime = Math.max(REFRESH_RATE - mRateCalculator.getAverageCeil(), 0);
            postUiMsgDelay(MSG_UPDATE_INFO, Math.min(rateTime, 10));
            if (mRecordingCallback != null) {
                mRecordingCallback.onChange();
            }
        } else if (msg.what == MSG_FORCE_UPDATE_INFO) {
            drawWave();
            if (mRecordingCallback != null) {
                mRecordingCallback.onChange();
            }
        }
    }

    /**
     * Reports false when no handler exists yet, instead of creating one.
     */
    public boolean hasMsg(int what) {
        if (mWorkHandler == null) {
            return false;
        }
        return mWorkHandler.hasMessages(what);
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public boolean isStartDrawing() {
        return mScanningState == SCANNING_STATE_START;
    }

    public boolean isZOrderOnTop() {
        return mIsZOrderOnTop;
    }

    /**
     * Inverse of time2Margin. Example: with 1000 time units per 12 px, 1080 px maps to 90000.
     */
    public long margin2Time(float margin) {
        return (long) (margin * mGraduationIntervalTime / mGraduationIntervalWidth);
    }

    /**
     * 通知动画结束
     */
    public void notifyAnimationEnd() {
        // Clears the parked state before calling start or pause; otherwise their setScanningState
        // calls would be parked again. A parked START restarts the loop. A parked IDLE pauses,
        // which also forces one redraw. Any other value is written directly.
        if (mScanningStateForAnimator == INVALID) {
            return;
        }
        if (mScanningState == mScanningStateForAnimator) {
            mScanningStateForAnimator = INVALID;
            return;
        }
        int targetState = mScanningStateForAnimator;
        mScanningStateForAnimator = INVALID;
        switch (targetState) {
            case SCANNING_STATE_START:
                start();
                break;
            case SCANNING_STATE_IDLE:
                pause();
                break;
            default:
                mScanningState = targetState;
                break;
        }
    }

    /**
     * 通知动画开始
     */
    public void notifyAnimationStart() {
        // A nested start is ignored. pause runs while nothing is parked, so it really sets the
        // state to idle; the pre-animation state is saved only afterwards, for notifyAnimationEnd
        // to restore.
        if (mScanningStateForAnimator != INVALID) {
            LogUtils.logInfo(TAG, "notifyAnimationStart:INVALID before");
            return;
        }
        int needSaveMode = mScanningState;
        if (isStartDrawing()) {
            pause();
        }
        mScanningStateForAnimator = needSaveMode;
    }

    /**
     * Registers for speech events and adds the one-shot pre-draw check each time the view is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.logInfo(TAG, "onAttachedToWindow");
        SpeechManager.getInstance().registerObserver(this);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    /**
     * A refresh only redraws while idle, because a running loop redraws on its own.
     */
    @Override
    public void onChange(String eventType, Object data) {
        LogUtils.logInfo(TAG, "onChange: eventType = " + eventType);
        if ("record_on_start".equals(eventType)) {
            start();
        } else if ("record_on_pause".equals(eventType)) {
            pause();
        } else if ("record_on_stop".equals(eventType)) {
            stop();
        } else if ("record_on_reset".equals(eventType)) {
            reset();
        } else if ("refresh_invalidate".equals(eventType)) {
            if (mScanningState == SCANNING_STATE_IDLE) {
                drawWave();
                if (mWaveCallback != null) {
                    mWaveCallback.onDrawWave();
                }
            }
        }
    }

    /**
     * Unregisters and stops the loop, but leaves the drawing thread alive; only clear ends it.
     */
    @Override
    public void onDetachedFromWindow() {
        LogUtils.logInfo(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        SpeechManager.getInstance().removeObserver(this);
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        stop();
    }

    /**
     * 画整个波形图
     *
     * @param canvas 画布
     */
    public void onDrawWave(Canvas canvas) {
        // Layers are painted back to front, so the cursor lies over the tags and the tags over the
        // bars. The clip set by drawBackground applies to every later layer.
        if (canvas == null) {
            return;
        }
        cleanCanvas(canvas);
        drawBackground(canvas);
        drawGraduation(canvas);
        drawTimer(canvas, mCursorTime);
        drawExplainText(canvas);
        drawWaveform(canvas);
        drawTags(canvas);
        drawCursor(canvas, mCursorX);
    }

    /**
     * Stops the loop, takes the final duration, and queues one forced redraw so the last frame
     * matches the paused time.
     */
    public void pause() {
        stopDrawing();
        updateDrawingTime();
        postUiMsgDelay(MSG_FORCE_UPDATE_INFO, 0);
        LogUtils.logInfo(TAG, "pause : " + mCursorTime);
    }

    /**
     * Rebuilds the thread if it is gone. A message whose what value is already queued is not added
     * again, so repeated requests merge into one.
     */
    public void postUiMsgDelay(int what, long delayTime) {
        if (mWorkHandler == null || !mWorkHandler.getLooper().getThread().isAlive()) {
            initHandlerThread();
        }
        if (mWorkHandler != null && !mWorkHandler.hasMessages(what)) {
            mWorkHandler.sendEmptyMessageDelayed(what, delayTime);
        }
    }

    public void removeMsg(int what) {
        if (mWorkHandler != null && mWorkHandler.hasMessages(what)) {
            mWorkHandler.removeMessages(what);
        }
    }

    /**
     * Zeroes cursor and duration without re-reading the sampler, so the forced redraw draws no
     * waveform or tags while mDuration stays 0.
     */
    public void reset() {
        LogUtils.logInfo(TAG, "reset");
        stopDrawing();
        if (mAudioSampler != null) {
            mAudioSampler.stop();
        }
        mCursorTime = 0L;
        mDuration = 0L;
        postUiMsgDelay(MSG_FORCE_UPDATE_INFO, 0);
    }

    /**
     * Measures at normal size. If the text is wider than mTextMaxWidth (set in surfaceChanged), it
     * scales the size down in proportion. Example: max 600, normal 14, width 700 gives 8400/700 =
     * 12. Below the minimum it wraps into a StaticLayout at the minimum size. The text also
     * becomes the accessibility description.
     */
    public void setExplainText(String explainText) {
        mExplainText = explainText;
        setContentDescription(mExplainText);
        if (!TextUtils.isEmpty(mExplainText)) {
            if (mExplainTextRect == null) {
                mExplainTextRect = new Rect();
            }
            if (mTimerExplainTextPaint == null) {
                initTimerPaints();
            }
            mTimerExplainTextPaint.setTextSize(mTimerExplainTextNormalSize);
            mTimerExplainTextPaint.getTextBounds(mExplainText, 0, mExplainText.length(), mExplainTextRect);
            int textWidth = mExplainTextRect.width();
            // 旧文本的多行布局不再适用
            mTimerExplainTextLayout = null;
            if (mTextMaxWidth < textWidth) {
                mTimerExplainTextSize = mTextMaxWidth * mTimerExplainTextNormalSize / textWidth;
                if (mTimerExplainTextSize < mTimerExplainTextMinSize) {
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextMinSize);
                    mTimerExplainTextLayout = new StaticLayout(mExplainText, mTimerExplainTextPaint, mTextMaxWidth,
                            Layout.Alignment.ALIGN_CENTER,
                            1.0f, 0.0f,
                            true);
                } else {
                    mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
                }
            } else {
                mTimerExplainTextSize = mTimerExplainTextNormalSize;
                mTimerExplainTextPaint.setTextSize(mTimerExplainTextSize);
            }
        }
        // While the loop is running, the next frame shows the new text anyway; when idle, one
        // redraw is done here.
        if (mScanningState == SCANNING_STATE_IDLE) {
            drawWave();
        }
    }

    /**
     * Read by drawExplainText and by surfaceChanged, which places the timer text lower when the
     * explain text is off.
     */
    public void setExplainTextEnable(boolean enable) {
        mIsExplainTextEnable = enable;
    }

    /**
     * When false, drawGraduation returns at once.
     */
    public void setGraduationEnable(boolean enable) {
        mIsGraduationEnable = enable;
    }

    /**
     * Passing -1 removes the override.
     */
    public void setGraduationLineColorAlpha(int alpha) {
        this.mGraduationLinePaintAlpha = alpha;
    }

    public void setGraduationShortLineColorAlpha(int alpha) {
        this.mGraduationShortLinePaintAlpha = alpha;
    }

    /**
     * Changes the paint directly, so it lasts until initPaints recreates the paint.
     */
    public void setGraduationTimeColorAlpha(int alpha) {
        if (mGraduationTimePaint == null) {
            return;
        }
        mGraduationTimePaint.setAlpha(alpha);
    }

    /**
     * 恢复波形图上部的缩小大小
     *
     * @param isExpand 是否恢复到正常大小
     */
    public void setIsExpand(boolean isExpand) {
        // Only sets the flag; the view's height changes only through adjustWaveformHeight. drawTag
        // reads it for the bubble.
        this.mIsExpand = isExpand;
    }

    public void setIsHighRecord(boolean isHighRecord) {
       // Combines with AND, so this can turn the flag off but never back on.
       this.isHighRecord = isHighRecord & this.isHighRecord;
    }

    /**
     * Replaces every mark; a null or empty list just leaves the list cleared.
     */
    public void setMarkList(List<VoiceMarkEntity> marks) {
        mTags.clear();
        if (CommonUtils.isEmpty(marks)) {
            return;
        }
        mTags.addAll(marks);
    }

    /**
     * 设置 ZOrderOnTop
     *
     * @param onTop surface 是否置于窗口最上方
     */
    public void setOrderOnTop(boolean onTop) {
        // Goes through the override below so the stored z-order flag stays in step.
        setZOrderOnTop(onTop);
    }

    public void setRecordingCallback(RecordingCallback recordingCallback) {
        mRecordingCallback = recordingCallback;
    }

    /**
     * 设置扫描状态，动画执行中时先暂存，动画结束后再生效
     *
     * @param scanState 扫描状态
     */
    public void setScanningState(int scanState) {
        // While an animation is running, the new state is parked for notifyAnimationEnd and
        // mScanningState keeps its old value.
        if (mScanningStateForAnimator != INVALID) {
            mScanningStateForAnimator = scanState;
        } else {
            mScanningState = scanState;
        }
    }

    public void setTimerExplainTextAlpha(int alpha) {
        if (mTimerExplainTextPaint == null) {
            return;
        }
        mTimerExplainTextPaint.setAlpha(alpha);
    }

    /**
     * Sets the sampler's period to one frame's duration, so each sampled value lines up with one
     * bar of width mVolumeFrameWidth.
     */
    public void setVolumes(AudioSampler audioSampler) {
        if (audioSampler == null) {
            LogUtils.logError(TAG, "AudioSampler is null");
            return;
        }
        mAudioSampler = audioSampler;
        mVolumes = mAudioSampler.setSamplePeriod(mVolumeFrameTime).sample();
    }


    /**
     * 设置波形回调
     *
     * @param waveCallback 波形回调
     */
    public void setWaveCallback(WaveCallback waveCallback) {
        mWaveCallback = waveCallback;
    }

    /**
     * Records the value so that isZOrderOnTop, initHolder and the height runnable can reapply it
     * later.
     */
    @Override
    public void setZOrderOnTop(boolean onTop) {
        super.setZOrderOnTop(onTop);
        mIsZOrderOnTop = onTop;
    }

    /**
     * Takes volumes that are already sampled. The sampler is not checked; with a null sampler,
     * drawTags skips and updateDrawingTime does nothing.
     */
    public void setVolumes(AudioSampler.AtomicArrayDataSource volumes, AudioSampler audioSampler) {
        if (volumes == null) {
            LogUtils.logError(TAG, "Volumes is null");
            return;
        }
        mAudioSampler = audioSampler;
        mVolumes = volumes;
    }

    public void setmIsEditorModeAnimator(boolean mIsEditorModeAnimator) {
        this.mIsEditorModeAnimator = mIsEditorModeAnimator;
    }

    public void start() {
        startDrawing();
    }

    /**
     * Does nothing if already running. During an animation the state is only parked, so
     * handleUiMessage ignores the message sent here until notifyAnimationEnd calls start again.
     */
    public void startDrawing() {
        LogUtils.logInfo(TAG, "startDrawing");
        if (mScanningState == SCANNING_STATE_START) {
            LogUtils.logInfo(TAG, "startDrawing is started");
            return;
        }
        setScanningState(SCANNING_STATE_START);
        if (mWorkHandler == null || !mWorkHandler.getLooper().getThread().isAlive()) {
            initHandlerThread();
        }
        if (!mWorkHandler.hasMessages(MSG_UPDATE_INFO)) {
            mWorkHandler.sendEmptyMessage(MSG_UPDATE_INFO);
        }
    }

    /**
     * Only stops the loop; the time and data are kept.
     */
    public void stop() {
        LogUtils.logInfo(TAG, "stop");
        stopDrawing();
    }

    /**
     * 停止绘图和更新
     */
    public void stopDrawing() {
        // Returns early when already idle, so any queued MSG_UPDATE_INFO is removed only when the
        // state changes from START.
        LogUtils.logInfo(TAG, "stopDrawing");
        if (mScanningState == SCANNING_STATE_IDLE) {
            LogUtils.logInfo(TAG, "stopDrawing is stopped");
            return;
        }
        setScanningState(SCANNING_STATE_IDLE);
        removeMsg(MSG_UPDATE_INFO);
    }


    /**
     * Lays out the regions from the bottom up. Example: height 600 with bottom padding 18 puts the
     * explain text at 582; an explain margin of 8 and a 40 px explain line give a timer bottom of
     * 534. A 24 px margin and 90 px timer text give an area bottom of 420, and a radius of 8 gives
     * a waveform bottom of 404. With top padding 60 and view padding 126, the centre is
     * (404+60+126)/2 = 295.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int widthViewInt, int heightViewInt) {
        LogUtils.logInfo(TAG, "surfaceChanged");
        mWindowWidth = widthViewInt;
        mWindowHeight = heightViewInt;
        mWindowHalfWidth = widthViewInt / 2f;
        // 光标位置恢复为中间
        mCursorX = mWindowHalfWidth;
        mWaveformTop = mPaddingTop;
        mGraduationLineTop = mPaddingTop - mGraduationLineHeight;
        mLineTop = mPaddingTop;
        mGraduationShortLineTop = mPaddingTop - mGraduationShortLineHeight;
        mTimerExplainTextY = (int) (mWindowHeight - mViewBottomPadding);
        mExplainTextHeight = getTextHeightWithFontPadding(mTimerExplainTextPaint);
        mExplainTextBaseline = getTextBaseline(mTimerExplainTextPaint);
        mTimerTextHeight = getTextHeightWithFontPadding(mTimerTextPaint);
        mTimerTextBaseline = getTextBaseline(mTimerTextPaint);
        float timeTextBottom = mIsExplainTextEnable ?
                (mTimerExplainTextY - mTimerExplainTextMarginTop - mExplainTextHeight) : (mWindowHeight - mViewBottomPadding);
        mTimerTextY = (int) timeTextBottom;
        mWaveformAreaBottom = (int) (mTimerTextY - mTimerTextMarginTop - mTimerTextHeight);
        mWaveformBottom = mWaveformAreaBottom - mCursorCircleRadius * NUM_2;
        int waveformAreaTop = mWaveformTop;
        mWaveformCenterY = (mWaveformBottom + waveformAreaTop + mViewTopPadding) / 2.0F;
        int waveformHeight = mWaveformBottom - mWaveformTop;
        // Bars may reach 45% of the band height after the view top padding is taken away. Example:
        // (344-126)*0.45 = 98.1 px.
        mVolumeMaxHeight = (waveformHeight - mViewTopPadding) * ZOOM_VOLUME_MAX_HEIGHT;
        // 最大音量对应波纹最大高度
        mRateY = mVolumeMax / mVolumeMaxHeight / 1.0f;
        mTextMaxWidth = mWindowWidth - mTextPadding * NUM_2;
        // Handle half-height is one sixth of the waveform band, as an integer division.
        mHandleLineHalfHeight = waveformHeight / HANDLE_LINE_ONE_SIXTH;
        // Must follow the width assignment, because mWindowTime is derived from mWindowWidth.
        calcInit();
        boolean isProgressBarLayoutRtl = RecorderUtils.isProgressBarLayoutRtl(mContext);
        // In RTL, drawing starts at the right edge and moves left.
        mDrawingStartX = isProgressBarLayoutRtl ? mWindowWidth : 0;
        mDir = isProgressBarLayoutRtl ? RTL_DIR : LTR_DIR;
        // Draws at once on the calling thread; drawTime's lock keeps this from overlapping a
        // worker frame.
        drawCursorTimeWave();
    }

    /**
     * Marks the view visible under the lock and posts an update, which draws only if the state is
     * already START.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        LogUtils.logInfo(TAG, "surfaceCreated");
        synchronized (this) {
            mIsViewVisible = true;
        }
        postUiMsgDelay(MSG_UPDATE_INFO, 0);
    }

    /**
     * Stops the loop first. Taking the monitor then waits for any drawTime in progress, so no
     * canvas is still locked when the flag turns false.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.logInfo(TAG, "surfaceDestroyed");
        stopDrawing();
        synchronized (this) {
            mIsViewVisible = false;
        }
    }

    /**
     * Example: with 12 px per 1000 units, time 2500 maps to 30 px.
     */
    public float time2Margin(long time) {
        return time * mGraduationIntervalWidth / mGraduationIntervalTime;
    }

    /**
     * Converts to a window-relative pixel offset from the left time, then flips it by mDir for
     * RTL.
     */
    public float time2X(long time) {
        return mDrawingStartX + time2Margin(time - mWaveformLeftTime) * mDir;
    }

    /**
     * 从 AudioSampler 获取音频时长
     */
    public void updateDrawingTime() {
        // The cursor follows the end of the recorded audio. A non-positive duration keeps the
        // previous values, yet the callback still fires.
        if (mAudioSampler != null) {
            long duration = mAudioSampler.getDuration();
            if (duration > 0) {
                mDuration = duration;
                mCursorTime = duration;
            }
            if (mWaveCallback != null) {
                mWaveCallback.onDrawWave();
            }
        }
    }

    /**
     * 添加或删除标记线
     *
     * @param flag 0：添加 1：删除
     * @param streamVoiceMarks 标记
     */
    public void updateMark(int flag, VoiceMarkEntity streamVoiceMarks) {
        // 0 adds a mark, 1 removes it, and any other value is only logged; no redraw is requested.
        if (flag == 0) {
            addMark(streamVoiceMarks);
        } else if (flag == 1) {
            deleteMark(streamVoiceMarks);
        } else {
            Log.w(TAG, "unknown flag: " + flag);
        }
    }

    /**
     * 通知波形图根据标记状态改变重绘
     *
     * @param flag 0：添加 1：删除
     * @param marks 标记结构体
     */
    public void updateMarkOnChange(int flag, VoiceMarkEntity marks) {
        // Same flags as updateMark, followed by a refresh that redraws only while idle.
        if (flag == 0) {
            addMark(marks);
        } else if (flag == 1){
            deleteMark(marks);
        } else {
            Log.w(TAG, "unknown flag: " + flag);
        }
        onChange("refresh_invalidate", null);
    }

    /**
     * The weak reference lets a detached view be collected even if the thread still holds
     * messages. Catching every exception keeps a failing frame from ending the looper.
     */
    public static class WorkHandler extends Handler {
        public WeakReference<WaveformBaseSurfaceView> mReference;
        public WorkHandler(Looper looper, WaveformBaseSurfaceView surfaceView) {
            super(looper);
            mReference = new WeakReference<>(surfaceView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                WaveformBaseSurfaceView surfaceView = mReference.get();
                if (surfaceView == null) {
                    return;
                }
                surfaceView.handleUiMessage(msg);
            } catch (Exception e) {
                Log.i(TAG, "e: " + e.getMessage());
            }
        }
    }

    /**
     * Called on the drawing thread after each running frame and each forced redraw.
     */
    public interface RecordingCallback {
        void onChange();
    }

    /**
     * Called on the thread that calls updateDrawingTime or onChange.
     */
    public interface WaveCallback {
        void onDrawWave();
    }

}

package com.hihonor.uikit.hwbottomsheet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UI kit's bottom sheet (com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet),
 * which no registry serves. A full-size frame holding a dimming cover and, at its bottom, the sheet:
 * a drag indicator above the views the layout puts in this frame. Once attached, the sheet slides up
 * (EXPANDED), to at most the frame's height less the height gap. Dragging it down by a third of its
 * height, a tap on the cover (unless switched off) or collapseByForce slides it down (COLLAPSED).
 * Listeners hear each slide step and each change of state.
 */
public class HwBottomSheet extends FrameLayout {
    private static final long SLIDE_DURATION = 250L;

    private static final int COVER_COLOR = 0x66000000;

    private final List<SheetSlideListener> mListeners = new ArrayList<>();

    private final View mCover;

    private final LinearLayout mSheet;

    private final View mIndicator;

    private final FrameLayout mContent;

    private final int mTouchSlop;

    private SheetState mState = SheetState.HIDDEN;

    private int mHeightGap;

    private boolean mTouchOutsideEnabled = true;

    private View mScrollableView;

    private float mDownY;

    private boolean mDragging;

    private ValueAnimator mAnimator;

    /**
     * States of the sheet. HIDDEN is the state before it was first shown.
     */
    public enum SheetState {
        EXPANDED,
        COLLAPSED,
        HIDDEN
    }

    /**
     * Told of each slide step (offset 0 collapsed to 1 expanded) and each change of state.
     */
    public interface SheetSlideListener {
        void onSheetSlide(View bottomSheet, float slideOffset);

        void onSheetStateChanged(View bottomSheet, SheetState oldState, SheetState newState);
    }

    public HwBottomSheet(Context context) {
        this(context, null);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCover = new View(context);
        mCover.setBackgroundColor(COVER_COLOR);
        mCover.setAlpha(0f);
        mCover.setOnClickListener(view -> {
            if (mTouchOutsideEnabled) {
                collapseByForce();
            }
        });
        mSheet = new LinearLayout(context);
        mSheet.setOrientation(LinearLayout.VERTICAL);
        mSheet.setClickable(true);
        mIndicator = new View(context);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(0x33000000);
        bar.setCornerRadius(2 * density);
        mIndicator.setBackground(bar);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        barParams.gravity = Gravity.CENTER_HORIZONTAL;
        barParams.topMargin = (int) (8 * density);
        barParams.bottomMargin = (int) (8 * density);
        mSheet.addView(mIndicator, barParams);
        mContent = new FrameLayout(context);
        mSheet.addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setDragViewBackgroundColor(0xFFFFFFFF);
        super.addView(mCover, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(mSheet, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Views of the layout go into the sheet, below the indicator.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        mContent.addView(child, index, params);
    }

    public View getIndicateView() {
        return mIndicator;
    }

    public View getCoverAlphaView() {
        return mCover;
    }

    public void setDragViewBackgroundColor(int color) {
        float radius = 16 * getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        mSheet.setBackground(background);
    }

    /**
     * Space left above the expanded sheet, in pixels.
     */
    public void setHeightGap(int heightGap) {
        mHeightGap = heightGap;
        requestLayout();
    }

    /**
     * A downward drag inside this view moves the sheet only once the view is scrolled to its top.
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    /**
     * Whether the sheet rises above the soft keyboard. There is no keyboard to follow here.
     */
    public void setEnableKeyboardListen(boolean enabled) {
    }

    public void setEnableTouchOutside(boolean enabled) {
        mTouchOutsideEnabled = enabled;
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSheetSlideListener(SheetSlideListener listener) {
        mListeners.remove(listener);
    }

    public SheetState getSheetState() {
        return mState;
    }

    public void setSheetState(SheetState state) {
        if (state == null || state == mState) {
            return;
        }
        SheetState old = mState;
        mState = state;
        slideTo(state == SheetState.EXPANDED ? 1f : 0f);
        for (SheetSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onSheetStateChanged(this, old, state);
        }
    }

    public void collapseByForce() {
        setSheetState(SheetState.COLLAPSED);
    }

    public void notifyConfigurationChanged(Configuration configuration) {
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mState != SheetState.EXPANDED) {
            mSheet.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        }
        post(() -> {
            if (mState == SheetState.HIDDEN) {
                setSheetState(SheetState.EXPANDED);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = getMeasuredHeight() - Math.max(mHeightGap, 0);
        if (mSheet.getMeasuredHeight() > maxHeight) {
            mSheet.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mState == SheetState.EXPANDED
                && event.getY() - mDownY > mTouchSlop && mDownY >= mSheet.getTop()
                && (mScrollableView == null || !mScrollableView.canScrollVertically(-1))) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        float dragged = Math.max(0f, event.getY() - mDownY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setSlide(1f - dragged / Math.max(1, mSheet.getHeight()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (dragged > mSheet.getHeight() / 3f) {
                    collapseByForce();
                } else {
                    slideTo(1f);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void slideTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float from = mSheet.getHeight() == 0 ? 1f - target : 1f - mSheet.getTranslationY() / mSheet.getHeight();
        mAnimator = ValueAnimator.ofFloat(Math.max(0f, Math.min(1f, from)), target);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(animation -> setSlide((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void setSlide(float offset) {
        mSheet.setTranslationY((1f - offset) * mSheet.getHeight());
        mCover.setAlpha(offset);
        for (SheetSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onSheetSlide(this, offset);
        }
    }
}

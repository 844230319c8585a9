/*
 * Lays out a toolbar row with a title, an optional left icon, a close icon and an export button,
 * and picks one of two arrangements from measured widths. Once the view is attached, a
 * layout-change listener recomputes the arrangement whenever the view's bounds change, and
 * setButtonVisible posts the same recompute. If the button would need more than a third of the
 * row, or the title would wrap past about two lines, the inline button one is hidden and button
 * two is shown, and both the title and button two get a larger text size. Otherwise the title
 * width is clamped between computed bounds, and button one's background is sized to the button.
 * All text measurement shares one TextPaint, whose size each helper resets before it measures.
 */
package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.hihonor.android.widget.HwTextView;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;

/**
 * Both export buttons and the close frame send their clicks through onClick to a single
 * OnAutoLayoutClickListener.
 */
public class AutoTitleLayoutView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "AutoTitleLayoutView";

    /**
     * Divisor for the share of the row the export button may take: with a 900px row, the limit is
     * 300px.
     */
    private static final int THIRD = 3;

    /**
     * Threshold for the ratio of estimated title width to available width; the boxed Float is
     * unboxed when compared.
     */
    private static final Float DOUBLE = 2.0f;

    private Context mContext;

    private AutoTitleLayoutListener mLayoutListener;

    private ConstraintLayout mRootView;

    private HwTextView mTitleView;

    private HwImageView mTitleLeftIcon;

    private HwButton mExportBtnOne;

    private HwButton mExportBtnTwo;

    private FrameLayout mIconFrame;

    private FrameLayout mExportFrameOne;

    private FrameLayout mExportFrameTwo;

    private View mExportBtnOneBg;

    private View mExportBtnTwoBg;

    /**
     * Set only by setButtonVisible; while false, updateExportShowState hides both export frames
     * whatever the measurements say.
     */
    private boolean isNeedShowExport = false;

    private View mIconIv;

    /**
     * Scratch paint reused by getExportMinWidth, getExportMaxWidth and isTitleOverLimit, each of
     * which sets its own text size first. measureSingleMaxWidth in updateTitleAndExportLLocation
     * measures with whatever size was set last, which there is the caption size from
     * getExportMinWidth when button one exists.
     */
    private TextPaint mTextPaint = new TextPaint();

    private OnAutoLayoutClickListener mOnAutoLayoutListener;

    public AutoTitleLayoutView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AutoTitleLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoTitleLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeLayoutListener in onDetachedFromWindow, so each attach registers a
        // fresh listener and each detach unregisters it.
        addLayoutListener();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeLayoutListener();
    }

    private void addLayoutListener() {
        mLayoutListener = new AutoTitleLayoutListener(this);
        addOnLayoutChangeListener(mLayoutListener);
    }

    /**
     * Sums the title's start and end margins; falls back to 8dp only when the title view is
     * absent.
     */
    private int getExportStartMargin() {
        if (mTitleView != null) {
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
            return titleParams.getMarginStart() + titleParams.getMarginEnd();
        }
        return mContext.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
    }

    private void removeLayoutListener() {
        if (mLayoutListener != null) {
            removeOnLayoutChangeListener(mLayoutListener);
        }
        mLayoutListener = null;
    }

    private void initView(Context context) {
        mContext = context;
        // Because this view is passed as the root, the inflated layout is attached here and the
        // returned view is this FrameLayout, so the lookups below search its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.auto_title_view_layout, this);
        mRootView = rootView.findViewById(R.id.rootView);
        mTitleView = rootView.findViewById(R.id.bottomsheet_tool_bar_title);
        mExportBtnOne = rootView.findViewById(R.id.export_btn_one);
        mExportBtnTwo = rootView.findViewById(R.id.export_btn_two);
        mIconFrame = rootView.findViewById(R.id.right_bottomsheet_tool_bar_close);
        mIconIv = rootView.findViewById(R.id.icon_iV);
        mExportFrameOne = rootView.findViewById(R.id.export_btn_container_one);
        mExportFrameTwo = rootView.findViewById(R.id.export_btn_container_two);
        mExportBtnOneBg = rootView.findViewById(R.id.export_btn_one_bg);
        mExportBtnTwoBg = rootView.findViewById(R.id.export_btn_two_bg);
        // Click listeners are set only on views the layout actually contains.
        if (mExportBtnTwo != null) {
            mExportBtnTwo.setOnClickListener(this);
        }
        if (mExportBtnOne != null) {
            mExportBtnOne.setOnClickListener(this);
        }
        if (mIconFrame != null) {
            mIconFrame.setOnClickListener(this);
        }
        mTitleLeftIcon = rootView.findViewById(R.id.bottomsheet_tool_bar_left_icon);
    }

    /**
     * isOver true shows frame two and makes frame one INVISIBLE; false shows frame one and makes
     * frame two GONE. INVISIBLE keeps frame one's space in the constraints, while GONE frees frame
     * two's.
     */
    private void updateExportShowState(boolean isOver) {
        if (mExportFrameOne != null) {
            mExportFrameOne.setVisibility(!isOver && isNeedShowExport ? VISIBLE : INVISIBLE);
        }
        if (mExportFrameTwo != null) {
            mExportFrameTwo.setVisibility(isOver && isNeedShowExport ? VISIBLE : GONE);
        }
    }

    /**
     * Compares the larger of the caption-size button width and 80dp with a third of the row. For
     * example, at 3x density 80dp is 240px: a 900px row has a limit of 300 and passes, while a
     * 600px row has a limit of 200 and is over.
     */
    private boolean isExportBtnOverLimit() {
        float minExportBtnMaxWidth = getExportMinWidth();
        float maxWidthLimit = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
        int maxLimit = getWidth() / THIRD;
        if (Math.max(minExportBtnMaxWidth, maxWidthLimit) > maxLimit) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the title or button one is missing or has empty text, so the inline
     * arrangement is kept.
     */
    private boolean isTitleOverLimit() {
        if  (mTitleView == null || mExportBtnOne == null) {
            return false;
        }
        if (TextUtils.isEmpty(mTitleView.getText()) || TextUtils.isEmpty(mExportBtnOne.getText())) {
            return false;
        }
        mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.magic_text_size_body2));
        mTextPaint.setStrokeWidth(mTitleView.getPaint().getStrokeWidth());
        float exportWidth = getExportWidth();
        // The button's share is capped at a third of the row before the title's room is computed.
        float maxExportWidth = getWidth() * 1.0f / THIRD;
        if (exportWidth > maxExportWidth) {
            exportWidth = maxExportWidth;
        }
        // Example: a 1000px row, a 400px button capped to 333.3, 50px of margins and an 84px icon
        // leave (int)532.7 = 532px for the title.
        int remainWidth = (int) (getWidth() - exportWidth - getMarginSize() - getIconWidth());
        int maxLineWidth = measureWidth(mTitleView.getText().toString(), mTextPaint, remainWidth);
        LogUtils.logInfo(TAG, "maxLineWidth = " + maxLineWidth + " remainWidth = " + remainWidth);
        // With 532px of room, three wrapped lines whose widest is 520 give 1560/532 ≈ 2.93, which
        // is over; two such lines give 1040/532 ≈ 1.95, which is not.
        if (maxLineWidth * 1.0f / remainWidth > DOUBLE) {
            return true;
        }
        return false;
    }

    private void showLayoutMuchLines() {
        showTitleMuchLines();
        showExportMuchLine();
    }

    /**
     * In this arrangement the title spans the row apart from the close icon and the outer margins,
     * since the button has moved to its own row.
     */
    private void showTitleMuchLines() {
        if (mTitleView != null) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.magic_text_size_headline7));
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
            titleParams.width = (int) getTitleMaxWidth();
            mTitleView.setLayoutParams(titleParams);
        }
    }

    private void showExportMuchLine() {
        if (mExportBtnTwo != null) {
            mExportBtnTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.magic_text_size_headline7));
        }
        if (mExportBtnTwoBg != null && mExportBtnTwo != null) {
            // Posted so it runs after the layout pass applies the new text size; a width of 0
            // means the button has not been laid out yet, so nothing is resized.
            mExportBtnTwo.post(() -> {
                if (mExportBtnTwo.getWidth() <= 0) {
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExportBtnTwoBg.getLayoutParams();
                params.width = mExportBtnTwo.getWidth();
                mExportBtnTwoBg.setLayoutParams(params);
            });
        }
    }

    // Estimated total text width: widest wrapped line times the line count
    private int measureWidth(CharSequence text, TextPaint paint, int maxLineWidth) {
        // A zero or negative width leaves no room to wrap (for example, before layout when
        // getWidth is 0), so the unwrapped single-line width is returned instead, or 0 without a
        // paint.
        if (maxLineWidth <= 0) {
            return paint != null ? (int) paint.measureText(text, 0, text.length()) : 0;
        }
        final StaticLayout staticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxLineWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
        int maxLineCount = staticLayout.getLineCount();
        LogUtils.logInfo(TAG, "count = " + maxLineCount);
        int currentWidthLine = 0;
        for (int i = 0; i < maxLineCount; i++) {
            currentWidthLine = (int) Math.max(currentWidthLine, staticLayout.getLineWidth(i));
        }
        // Lines of 300, 280 and 120px give 300 × 3 = 900, which overestimates when the last line
        // is short.
        return currentWidthLine * maxLineCount;
    }

    /**
     * Same wrapping as measureWidth, but returns only the widest line: for lines of 300, 280 and
     * 120px, that is 300.
     */
    private int measureSingleMaxWidth(CharSequence text, TextPaint paint, int maxLineWidth) {
        if (maxLineWidth <= 0) {
            return paint != null ? (int) paint.measureText(text, 0, text.length()) : 0;
        }
        final StaticLayout staticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxLineWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
        int maxLineCount = staticLayout.getLineCount();
        int currentWidthLine = 0;
        for (int i = 0; i < maxLineCount; i++) {
            currentWidthLine = (int) Math.max(currentWidthLine, staticLayout.getLineWidth(i));
        }
        return currentWidthLine;
    }

    private void updateTitleAndExportLLocation() {
        // Either the button being too wide or the title being too long switches to the two-row
        // arrangement.
        boolean isTitleOverLimit = isExportBtnOverLimit() || isTitleOverLimit();
        LogUtils.logInfo(TAG, "updateTitleAndExportLLocation isTitleOverLimit = " + isTitleOverLimit);
        updateExportShowState(isTitleOverLimit);
        if (isTitleOverLimit) {
            showLayoutMuchLines();
            return;
        }
        float minWidth = getTitleMinWidth();
        // The maximum reserves room only for the smaller caption-size button, and the minimum
        // reserves room for the larger body-size one, so the title can grow into the gap between
        // them.
        float maxWidth = getWidth() - getExportMinWidth() - getIconWidth() - getMarginSize() - getLeftIconWidth();
        if (mTitleView != null) {
            String charSequence = mTitleView.getText().toString();
            // Measured against the title's current width, so a title already narrowed cannot
            // measure wider than that width; at width 0 the unwrapped width is used.
            float oneLineWidth = measureSingleMaxWidth(charSequence, mTextPaint, mTitleView.getWidth());
            LogUtils.logInfo(TAG, "updateTitleAndExportLLocation minWidth = " + minWidth + " " + "width = "
                + oneLineWidth + "  maxWidth = " + maxWidth);
            // The minimum is checked first. With min 400 and max 600, a width of 350 becomes 400,
            // 500 stays 500, and 700 becomes 600.
            if (oneLineWidth < minWidth) {
                oneLineWidth = minWidth;
            } else if (oneLineWidth > maxWidth) {
                oneLineWidth = maxWidth;
            }
            setTitleWidth(oneLineWidth);
        }
        showExportOneBg();
    }

    private void showExportOneBg() {
        if (mExportBtnOneBg == null || mExportBtnOne == null) {
            return;
        }
        // Posted so the button has its laid-out size. Left and right are set directly so the
        // background lines up at once, and the width goes into the layout params so later layout
        // passes keep it.
        mExportBtnOne.post(() -> {
            if (mExportBtnOne.getWidth() <= 0) {
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExportBtnOneBg.getLayoutParams();
            params.width = mExportBtnOne.getWidth();
            mExportBtnOneBg.setLeft(mExportBtnOne.getLeft());
            mExportBtnOneBg.setRight(mExportBtnOne.getRight());
            mExportBtnOneBg.setLayoutParams(params);
            mExportBtnOneBg.setClipToOutline(true);
            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large);
            // Clips the background to a rounded rectangle of the view's full size, using the large
            // corner radius.
            mExportBtnOneBg.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        });
    }

    /**
     * Sums the root's start and end margins with export frame one's; the root's parent is this
     * FrameLayout, whose params extend MarginLayoutParams.
     */
    private float getMinMarginSize() {
        int size = 0;
        if (mRootView != null) {
            MarginLayoutParams rootParams = (MarginLayoutParams) mRootView.getLayoutParams();
            size = rootParams.getMarginStart() + rootParams.getMarginEnd();
        }
        if (mExportFrameOne != null) {
            ConstraintLayout.LayoutParams exportOneParams =
                (ConstraintLayout.LayoutParams) mExportFrameOne.getLayoutParams();
            size += exportOneParams.getMarginEnd() + exportOneParams.getMarginStart();
        }
        return size;
    }

    /**
     * Adds the title's own margins to the outer and button margins.
     */
    private float getMarginSize() {
        return getMinMarginSize() + getExportStartMargin();
    }

    private void setTitleWidth(float width) {
        if (mTitleView != null) {
            ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) mTitleView.getLayoutParams();
            textParams.width = (int) width;
            // While frame one is not visible, the given width is ignored and the title takes the
            // full maximum width.
            if (mExportFrameOne != null && mExportFrameOne.getVisibility() != View.VISIBLE) {
                textParams.width = (int) getTitleMaxWidth();
            }
            mTitleView.setLayoutParams(textParams);
        }
    }

    private float getTitleMaxWidth() {
        return getWidth() - getIconWidth() - getMinMarginSize();
    }

    /**
     * Reserves room for the button measured at the larger body text size, as well as for the close
     * icon, margins and left icon.
     */
    private float getTitleMinWidth() {
        return getWidth() - getExportMaxWidth() - getIconWidth() - getMarginSize() - getLeftIconWidth();
    }

    private int getLeftIconWidth() {
        if (mTitleLeftIcon == null || mTitleLeftIcon.getVisibility() != VISIBLE) {
            return 0;
        }
        // Adds an 8dp gap next to the icon; returns 0 when the icon is missing or not VISIBLE.
        return mTitleLeftIcon.getWidth() + CommonUtils.dip2px(getContext(), 8.0);
    }

    /**
     * Measures the button label at the caption size, giving the smaller of the two estimates, and
     * adds the button's start and end padding.
     */
    private float getExportMinWidth() {
        if (mExportBtnOne == null) {
            return 0;
        }
        mTextPaint.setTextSize(mContext.getResources()
            .getDimensionPixelSize(R.dimen.magic_text_size_caption1));
        mTextPaint.setStrokeWidth(mExportBtnOne.getPaint().getStrokeWidth());
        return mTextPaint.measureText(mExportBtnOne.getText().toString()) + (mExportBtnOne.getPaddingStart()
            + mExportBtnOne.getPaddingEnd());
    }

    private float getExportMaxWidth() {
        if (mExportBtnOne == null) {
            return 0;
        }
        mTextPaint.setTextSize(mContext.getResources()
            .getDimensionPixelSize(R.dimen.magic_text_size_body2));
        mTextPaint.setStrokeWidth(mExportBtnOne.getPaint().getStrokeWidth());
        return mTextPaint.measureText(mExportBtnOne.getText().toString()) + (mExportBtnOne.getPaddingStart()
            + mExportBtnOne.getPaddingEnd());
    }

    /**
     * Uses the button's own paint at its current text size, rather than the shared scratch paint.
     */
    private float getExportWidth() {
        if (mExportBtnOne == null) {
            return 0;
        }
        return mExportBtnOne.getPaint().measureText(mExportBtnOne.getText().toString())
            + mExportBtnOne.getPaddingStart() + mExportBtnOne.getPaddingEnd();
    }

    private float getIconWidth() {
        // The 28dp fallback applies only when the icon view is absent; before layout a present
        // icon reports 0.
        return mIconIv != null ? mIconIv.getWidth() : mContext.getResources()
            .getDimensionPixelSize(R.dimen.dimen_28dp);
    }

    public void setAutoLayoutClickListener(OnAutoLayoutClickListener clickListener) {
        mOnAutoLayoutListener = clickListener;
    }

    public void setButtonEnable(boolean enable) {
        if (mExportBtnOne == null) {
            return;
        }
        mExportBtnOne.setEnabled(enable);
        // The background bitmap is decoded on every call. Enabled uses alpha 1.0 and 255; disabled
        // uses 0.38 and 96, and 96/255 ≈ 0.38, so the button and its background fade alike.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ai_sumy_shape_add_into_note_bg);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        if (enable) {
            mExportBtnOne.setAlpha(1.0f);
            if (mExportBtnOneBg != null) {
                drawable.setAlpha(255);
                mExportBtnOneBg.setBackground(drawable);
            }
        } else {
            mExportBtnOne.setAlpha(0.38f);
            if (mExportBtnOneBg != null) {
                drawable.setAlpha(96);
                mExportBtnOneBg.setBackground(drawable);
            }
        }
    }

    public void setButtonVisible(boolean visible) {
        if (mExportFrameOne != null) {
            // Frame two is forced GONE here and stays so until the posted recompute decides which
            // frame to show.
            mExportFrameOne.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mExportFrameTwo != null) {
            mExportFrameTwo.setVisibility(View.GONE);
        }
        isNeedShowExport = visible;
        LogUtils.logInfo(TAG, "setButtonVisible visible = " + visible);
        post(this::updateTitleAndExportLLocation);
    }

    public void setIconVisible(boolean visible) {
        if (mIconFrame != null) {
            mIconFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleText(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    public void setTitleTextId(int resId) {
        // Returns without change when no context is held.
        if (mContext == null) {
            return;
        }
        setTitleText(mContext.getString(resId));
    }

    public void setButtonText(CharSequence text) {
        if (mExportBtnOne != null) {
            // Both buttons get the same text, so either arrangement shows the same label.
            mExportBtnOne.setText(text);
        }
        if (mExportBtnTwo != null) {
            mExportBtnTwo.setText(text);
        }
    }

    public void setButtonTextId(int resId) {
        if (mContext == null) {
            return;
        }
        setButtonText(mContext.getString(resId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either export button triggers onExport, and the close frame triggers onClose; nothing is
        // called when no listener is set.
        if (id == R.id.export_btn_two || id == R.id.export_btn_one) {
            if (mOnAutoLayoutListener != null) {
                mOnAutoLayoutListener.onExport();
            }
        } else if (id == R.id.right_bottomsheet_tool_bar_close) {
            if (mOnAutoLayoutListener != null) {
                mOnAutoLayoutListener.onClose();
            }
        }
    }

    public void setLeftIconVisibility(int visibility) {
        if (mTitleLeftIcon == null) {
            return;
        }
        mTitleLeftIcon.setVisibility(visibility);
    }

    public interface OnAutoLayoutClickListener {
        void onClose();

        void onExport();
    }

    /**
     * Static and holding only a weak reference, so a registered listener does not keep the view
     * reachable; it does nothing once the view has been collected.
     */
    public static class AutoTitleLayoutListener implements View.OnLayoutChangeListener {
        private final WeakReference<AutoTitleLayoutView> weakReference;

        public AutoTitleLayoutListener(AutoTitleLayoutView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
            // Only a change of bounds triggers a recompute, so a relayout that leaves this view's
            // bounds unchanged does not run it again.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                AutoTitleLayoutView tipsView = weakReference.get();
                if (tipsView == null) {
                    return;
                }
                tipsView.updateTitleAndExportLLocation();
            }
        }
    }
}

/*
 * Wraps an inflated layout holding an HwSeekBar and paints the value labels itself. init, called
 * from every constructor, sets up the label paint from the theme, inflates and attaches the
 * layout, finds the seek bar, tints its progress layer and applies the level count. onDraw then
 * draws one label for each progress step from 0 to the bar's maximum, spread across the track
 * width and centred on the tip text's row. minValue, maxValue and scale are public so a subclass
 * such as the play-speed bar can map progress to real values.
 */
package com.hihonor.hivoice.audio.settings.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.audio.edit.util.ChangeViewColorController;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.phone.hwseekbar.widget.HwSeekBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 带刻度的滑动条
 *
 */
public class SeekBarLayout extends FrameLayout {
    private static final String TAG = "SeekBarLayout";

    public TextPaint textPaint;
    public View contentView;
    public HwSeekBar seekBar;
    public View container;
    public HwTextView tipText;

    /**
     * 最小值、最大值与每档步长
     */
    public float minValue = 0.5f;
    public float maxValue = 2.0f;
    public float scale = 0.5f;

    /** 档位 */
    public int levels = 3;

    /**
     * Null until onDraw or a subclass loads the string resource; appended to every label.
     */
    public String suffix;

    /**
     * SeekBarLayout 构造
     *
     * @param context context
     */
    public SeekBarLayout(Context context) {
        super(context);
        init();
    }

    /**
     * SeekBarLayout 构造1
     *
     * @param context context
     * @param attrs attrs
     */
    public SeekBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * SeekBarLayout 构造2
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public SeekBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * SeekBarLayout 构造3
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public SeekBarLayout(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The order matters: the seek bar must be found before it is tinted and given its levels, and
     * tipText and container are looked up last because onDraw uses both without null checks.
     */
    public void init() {
        Log.i(TAG, " init");
        textPaint = new TextPaint();
        // Falls back to Color.TRANSPARENT when the theme does not resolve textColorSecondary.
        int currentTextColor = Color.TRANSPARENT;
        Context myContext = getContext();
        if (myContext != null) {
            // 取得当前文本显示样式中对应的属性
            final int [] attrs = new int[] {android.R.attr.textColorSecondary };
            // Reads textColorSecondary from the current theme; the TypedArray is recycled right
            // after the color is read.
            final TypedArray typedArray = myContext.getTheme().obtainStyledAttributes(attrs);
            currentTextColor = typedArray.getColor(0, currentTextColor);
            typedArray.recycle();
        }
        textPaint.setColor(currentTextColor);
        float textSize = getContext().getResources().
                getDimension(R.dimen.textSizeCaption);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // A FrameLayout skips onDraw by default, and the labels would never appear without this.
        setWillNotDraw(false);

        // Inflated with no root, so the layout gets explicit MATCH_PARENT params when it is added.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.seekbar_layout, null);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(contentView,layoutParams);
        // findViewById searches the child tree, so it has to come after addView.
        seekBar = findViewById(R.id.seek_bar);

        int bacColor = getContext().getColor(R.color.notepad_high_bright_color);
        setSeekBarBackground(bacColor);

        if (this.seekBar != null) {
            this.seekBar.setTip(false, levels, false);
        }
        this.tipText = findViewById(R.id.seekbar_text_view);
        container = findViewById(R.id.seekbar_layout);
    }


    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (seekBar != null) {
            // The first label's x is the seek bar's start padding plus the container's, and
            // drawWidth is the width of the track alone.
            int drawStart = seekBar.getPaddingStart() + container.getPaddingStart();
            int drawWidth = seekBar.getWidth()
                    - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
            // Vertical centre of tipText, used as the text baseline for every label.
            float drawPointY = (tipText.getBottom() - tipText.getTop()) * 0.5F
                    + tipText.getTop();

            int maxProgress = seekBar.getMax();
            // Value per progress unit; with max 3 the step is (2.0 - 0.5) / 3 = 0.5, giving labels
            // 0.5, 1.0, 1.5 and 2.0.
            float step = (maxValue - minValue) / maxProgress;
            if (TextUtils.isEmpty(suffix)){
                this.suffix = getContext().getString(R.string.seek_bar_suffix);
            }

            for (int index = 0; index <= maxProgress; ++index) {
                // Labels are spaced evenly along the track; with drawWidth 300, drawStart 20 and
                // max 3, index 1 sits at x = 120.
                float drawPointX = index / (float) (maxProgress) * drawWidth + drawStart;
                String drawText;
                // In right-to-left layouts the values are reversed, so the leftmost label shows
                // maxValue and the rightmost shows minValue.
                if (UiUtils.isRtl()) {
                    drawText = String.format("%.1f",
                            maxValue - (index * step)) + suffix;
                } else {
                    drawText = String.format("%.1f",
                            minValue + (index * step)) + suffix;
                }

                // The end labels are aligned inward so their text stays within the drawn width;
                // x positions run left to right in either layout direction.
                if (index == 0) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                } else if (index == maxProgress) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }
                canvas.drawText(drawText, drawPointX, drawPointY, textPaint);
            }
        }
    }

    /**
     * 设置档位
     *
     * @param levels 档位
     */
    public void setLevels(int levels) {
        // Changes only the tick count; minValue, maxValue, scale and the drawn labels are
        // untouched.
        this.levels = levels;
        Log.i(TAG, "set levels :" + this.levels);
        if (this.seekBar != null) {
            this.seekBar.setTip(false, this.levels, false);
        }
    }

    /**
     * 设置背景
     *
     * @param color color
     */
    public void setSeekBarBackground(int color) {
        // Returns without tinting when there is no seek bar, context or resources.
        if (null == this.seekBar) {
            return;
        }
        Context context = seekBar.getContext();

        if (context == null) {
            return;
        }
        Resources resources = context.getResources();

        if (resources == null) {
            return;
        }

        Drawable drawable = seekBar.getProgressDrawable();

        // Only a LayerDrawable exposes the progress layer by id; any other drawable keeps its
        // colors.
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;

            Drawable progressDrawable =
                    layerDrawable.findDrawableByLayerId(android.R.id.progress);
            ChangeViewColorController.tintDrawable(progressDrawable, color);
        }
    }
}

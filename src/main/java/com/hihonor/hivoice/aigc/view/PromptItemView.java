package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * 展示Prompt选项UI
 */
public class PromptItemView extends LinearLayout {
    private static final String TAG = "PromptItemView";

    private View mRootView;

    private HwImageView mTitleIcon;

    private HwTextView mTitleText;

    private HwTextView mLine1Text;

    private View mLine1Shape;

    private HwTextView mLine2Text;

    private HwTextView mLine3Text;

    private View mLine3Shape;

    private HwTextView mLine4Text;

    private View mLine4Shape;

    private HwTextView mLine5Text;

    private View mLine5Shape;

    private HwTextView mLine6Text;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public PromptItemView(@NonNull Context context) {
        super(context);
        // Code-created instances pass null attrs, so initAttrs returns early and the layout's own
        // content stays in place.
        init(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public PromptItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr Style资源
     */
    public PromptItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 获取背景
     *
     * @param context 上下文
     * @param backgroundColor 背景颜色
     * @return 背景
     */
    @Nullable
    private GradientDrawable getShapeDrawable(Context context, int backgroundColor) {
        // Returns null for colour 0, so 0 means no background. Otherwise it builds a rectangle
        // with the 2dp corner radius, filled with the given colour.
        if (context == null || backgroundColor == 0) {
            return null;
        }
        GradientDrawable dotBackground = new GradientDrawable();
        dotBackground.setShape(GradientDrawable.RECTANGLE);
        float cornerRadius = context.getResources().getDimension(R.dimen.dimen_2dp);
        dotBackground.setCornerRadius(cornerRadius);
        dotBackground.setColor(backgroundColor);
        return dotBackground;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    private void init(Context context, AttributeSet attrs) {
        // Inflated with a null parent, then added with MATCH_PARENT params so the content fills
        // this LinearLayout.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.hvc_meeting_summary_prompt_item_layout, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mRootView, params);

        mTitleIcon = mRootView.findViewById(R.id.title_icon);
        mTitleText = mRootView.findViewById(R.id.title_text);
        mLine1Text = mRootView.findViewById(R.id.line_1_text);
        mLine1Shape = mRootView.findViewById(R.id.line_1_shape);
        mLine2Text = mRootView.findViewById(R.id.line_2_text);
        mLine3Text = mRootView.findViewById(R.id.line_3_text);
        mLine3Shape = mRootView.findViewById(R.id.line_3_shape);
        mLine4Text = mRootView.findViewById(R.id.line_4_text);
        mLine4Shape = mRootView.findViewById(R.id.line_4_shape);
        mLine5Text = mRootView.findViewById(R.id.line_5_text);
        mLine5Shape = mRootView.findViewById(R.id.line_5_shape);
        mLine6Text = mRootView.findViewById(R.id.line_6_text);

        // Must run after the lookups above, because it writes into the views they found.
        initAttrs(context, attrs);
    }

    /**
     * 初始化属性集
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // Without attributes nothing is read; an error is logged and the layout defaults remain.
        if (context == null || attrs == null) {
            LogUtils.logError(TAG, "initAttrs: context or attrs is null");
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.PromptItemView);
        // The icon is set only when the attribute names a resource; 0 keeps the layout's icon.
        int titleIcon = typedArray.getResourceId(R.styleable.PromptItemView_title_icon, 0);
        if (titleIcon != 0) {
            mTitleIcon.setImageResource(titleIcon);
        }
        // getString yields null for an attribute that is not set, so a missing text attribute
        // clears its line rather than keeping the layout's text.
        mTitleText.setText(typedArray.getString(R.styleable.PromptItemView_title_text));
        mLine1Text.setText(typedArray.getString(R.styleable.PromptItemView_line_1_text));
        mLine2Text.setText(typedArray.getString(R.styleable.PromptItemView_line_2_text));
        mLine3Text.setText(typedArray.getString(R.styleable.PromptItemView_line_3_text));
        mLine4Text.setText(typedArray.getString(R.styleable.PromptItemView_line_4_text));
        mLine5Text.setText(typedArray.getString(R.styleable.PromptItemView_line_5_text));
        mLine6Text.setText(typedArray.getString(R.styleable.PromptItemView_line_6_text));
        // Colour attributes default to 0, which setShapeColor treats as unset, so a shape keeps
        // its layout background unless given a non-zero colour. A fully transparent value of 0
        // therefore cannot be applied.
        setShapeColor(context, mLine1Shape,
                typedArray.getColor(R.styleable.PromptItemView_line_1_shape_color, 0));
        setShapeColor(context, mLine3Shape,
                typedArray.getColor(R.styleable.PromptItemView_line_3_shape_color, 0));
        setShapeColor(context, mLine4Shape,
                typedArray.getColor(R.styleable.PromptItemView_line_4_shape_color, 0));
        setShapeColor(context, mLine5Shape,
                typedArray.getColor(R.styleable.PromptItemView_line_5_shape_color, 0));
        // Recycled after the last read; the TypedArray must not be used afterwards.
        typedArray.recycle();
    }

    /**
     * 设置背景颜色
     *
     * @param context 上下文
     * @param shapeView 背景展示自定义View
     * @param shapeColor 背景颜色
     */
    private void setShapeColor(Context context, View shapeView, int shapeColor) {
        // Both this check and getShapeDrawable reject colour 0. Each shape view gets its own new
        // drawable rather than a shared one.
        if (context == null || shapeView == null || shapeColor == 0) {
            return;
        }
        GradientDrawable shapeDrawable = getShapeDrawable(context, shapeColor);
        if (shapeDrawable == null) {
            return;
        }
        shapeView.setBackground(shapeDrawable);
    }
}
